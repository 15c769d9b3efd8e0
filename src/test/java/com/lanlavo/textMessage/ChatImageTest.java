/*
 * Covers pictures in chats. The first test signs in user 3, loads user 1's info and then has user
 * 1 post a picture. It waits until the sender's room shows one unread text, opens the room list,
 * the room and the row's thumbnail, and checks that the started intent carries a TXTUUID and shows
 * a 300x400 image. The second test builds a TxtMsgAdapter by hand. It checks that a row view
 * recycled from a picture to a plain text starts nothing when clicked.
 */
package com.lanlavo.textMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanlavo.chart.Chart;
import com.lanlavo.chart.ChartActivity;
import com.lanlavo.chatRoom.ChatRoomView;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.data_old.ImageDataObject;
import com.lanlavo.data_old.TextDataObject;
import com.lanlavo.rest.RestAISiManager;
import com.lanlavo.smartchart.R;
import com.lanlavo.smartchart.ReceivedImageTest;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatImageTest
{
	@Test
	public void receivedPictureInTheSendersChatOpensFromItsThumbnail() throws Exception
	{
		ChartActivity act = Chart.signIn("carol", "carol1");
		// the sender's info, as a picture's parse asks for it, comes back before the picture
		RestAISiManager.Instance().getUserInfo(1, null);
		Chart.waitFor(() -> UserInfoManager.Instance().GetObject(1) != null);
		ReceivedImageTest.postPicture(1, 3, 41.492, -71.318);
		// The room is found by the sender's display name; an unread count of exactly 1 shows the
		// picture arrived once.
		Chart.waitFor(() -> TxtMsgManager.Instance().getChatroomList().stream().anyMatch(r -> r.getName().equals("Alice")
			&& TxtMsgManager.Instance().getUnreadCount(r.getID()) == 1));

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

	/**
	 * Builds an own text with a fresh id and the current time; setSelf marks it as sent by the
	 * signed-in user.
	 */
	private static TextDataObject own(String message)
	{
		TextDataObject t = new TextDataObject();
		t.set_id(UUID.randomUUID());
		t.set_msg(message);
		t.set_time(System.currentTimeMillis());
		t.setSelf(true);
		return t;
	}

	@Test
	public void aRowReusedForATextWithoutPictureOpensNoPicture()
	{
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TextDataObject picture = own("Image received (click to view)");
		// its image data is not loaded yet, so the row itself opens it
		picture.set_image(new ImageDataObject());
		TxtMsgAdapter adapter = new TxtMsgAdapter(host, R.layout.txtmsg_item, new ArrayList<TextDataObject>(List.of(picture, own("Plain"))));
		ListView parent = new ListView(host);
		// Row 0 is built fresh and then passed back as convertView for row 1, so the click
		// handling set up for the picture must be replaced when the view is reused.
		View row = adapter.getView(0, null, parent);
		adapter.getView(1, row, parent).performClick();
		// Null means the click on the reused plain-text row started no activity.
		assertNull(shadowOf(host).getNextStartedActivity());
	}
}
