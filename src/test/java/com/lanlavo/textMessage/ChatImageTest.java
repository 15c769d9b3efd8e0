package com.lanlavo.textMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanlavo.chart.Chart;
import com.lanlavo.chart.ChartActivity;
import com.lanlavo.chatRoom.ChatRoomView;
import com.lanlavo.smartchart.R;
import com.lanlavo.smartchart.ReceivedImageTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatImageTest
{
	@Test
	public void receivedPictureInTheSendersChatOpensFromItsThumbnail() throws Exception
	{
		ChartActivity act = Chart.signIn("carol", "carol1");
		ReceivedImageTest.postPicture(1, 3, 41.492, -71.318);
		Chart.waitFor(() -> TxtMsgManager.Instance().getChatroomList().stream().anyMatch(r -> r.getName().equals("Alice")));

		act.findViewById(R.id.chatButton).performClick();
		ChatRoomView rooms = Chat.next(act, ChatRoomView.class);
		Chat.row(rooms.findViewById(R.id.chatRoomList), "Alice").performClick();
		TxtMsgView chat = Chat.next(rooms, TxtMsgView.class);
		ListView rows = chat.findViewById(R.id.txtMsgList);
		View thumb = Chat.row(rows, "Alice").findViewById(R.id.txtMsgButton);
		assertEquals(View.VISIBLE, thumb.getVisibility());
		thumb.performClick();
		Intent show = shadowOf(chat).getNextStartedActivity();
		assertTrue(show.hasExtra("TXTUUID"));
		assertEquals("300x400", ReceivedImageTest.shown(show, false));
	}
}
