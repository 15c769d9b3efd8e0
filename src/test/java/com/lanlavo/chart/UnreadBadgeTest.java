package com.lanlavo.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlavo.chatRoom.ChatRoomView;
import com.lanlavo.smartchart.R;
import com.lanlavo.textMessage.Chat;
import com.lanlavo.textMessage.TxtMsgManager;
import com.lanlavo.textMessage.TxtMsgView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnreadBadgeTest
{
	private static String read(ActivityController<ChatRoomView> rooms, String room)
	{
		Chat.row(rooms.get().findViewById(R.id.chatRoomList), room).performClick();
		rooms.pause().stop();
		ActivityController<TxtMsgView> chat = Robolectric.buildActivity(TxtMsgView.class, shadowOf(rooms.get()).getNextStartedActivity()).setup();
		String shown = Chart.texts(chat.get().getWindow().getDecorView());
		chat.pause().stop().destroy();
		rooms.restart().start().resume();
		return shown;
	}

	@Test
	public void receivedTextsShowUnreadOnTheBadgeAndInTheirRoomsUntilRead()
	{
		ChartActivity act = Chart.signIn("carol", "carol1");
		TextView badge = act.findViewById(R.id.chatUnread);
		// alice's app sends carol a text and one to their Harbour group
		Chat.post(1, 3, "00000000-0000-0000-0000-000000000000", "Hello Carol");
		Chat.post(1, 0, "0b7e5d3c-2a1f-4e8d-b6c9-7f4a2e1d9c35", "Harbour closes at six");
		Chart.waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("2"));
		// the sender's room is named once her user info has come
		Chart.waitFor(() -> TxtMsgManager.Instance().getChatroomList().stream().anyMatch(r -> r.getName().equals("Alice")));
		// carol is in no CORN group
		assertEquals(View.INVISIBLE, act.findViewById(R.id.cornButton).getVisibility());

		act.findViewById(R.id.chatButton).performClick();
		ActivityController<ChatRoomView> rooms = Robolectric.buildActivity(ChatRoomView.class, shadowOf(act).getNextStartedActivity()).setup();
		ListView list = rooms.get().findViewById(R.id.chatRoomList);
		assertTrue(Chart.texts(Chat.row(list, "Alice")).startsWith("Alice\n1\n"));
		assertTrue(Chart.texts(Chat.row(list, "Harbour")).startsWith("Harbour\n1\n"));

		String shown = read(rooms, "Alice");
		assertTrue(shown, shown.startsWith("Alice\n") && shown.contains("Hello Carol"));
		assertTrue(Chart.texts(Chat.row(list, "Alice")).startsWith("Alice\n0\n"));
		Chart.waitFor(() -> badge.getText().toString().equals("1"));
		assertTrue(read(rooms, "Harbour").contains("Harbour closes at six"));
		Chart.waitFor(() -> badge.getVisibility() == View.GONE);
	}
}
