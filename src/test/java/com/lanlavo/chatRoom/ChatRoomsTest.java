/*
 * Drives the chat screens under Robolectric. A second user's telemetry reaches the signed-in user.
 * The chat-room list is opened from the chart, a room is added by picking that user in the user
 * list, and the new room is opened. The picker is started for result from the room list, and the
 * test hands its result intent back itself through receiveResult.
 */
package com.lanlavo.chatRoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlavo.chart.Chart;
import com.lanlavo.chart.ChartActivity;
import com.lanlavo.data.managers.UserManager;
import com.lanlavo.smartchart.R;
import com.lanlavo.textMessage.Chat;
import com.lanlavo.textMessage.TxtMsgManager;
import com.lanlavo.textMessage.TxtMsgView;
import com.lanlavo.userList.userListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomsTest
{
	@Test
	public void chatButtonListsRoomsAddsAUsersRoomAndOpensIt()
	{
		ChartActivity act = Chart.signIn("alice", "alice1");
		// bob's app posts its position as the app does (GlobalManager.GetOwnJSON)
		Chart.http("POST", "usertelemetry", "{\"UserID\":\"2\",\"Lat\":\"41.492\",\"Lon\":\"-71.318\",\"horizontalAcc\":\"5.0\",\"VesselID\":\"201\"}");
		Chart.gpsFix(act, 41.49, -71.32);
		// The wait covers the record for user id 2 and a chatroom list of two entries, matching
		// the two group rows checked below.
		Chart.waitFor(() -> UserManager.Instance().GetObject(2) != null && TxtMsgManager.Instance().getChatroomList().size() == 2);

		act.findViewById(R.id.chatButton).performClick();
		ChatRoomView rooms = Chat.next(act, ChatRoomView.class);
		ListView list = rooms.findViewById(R.id.chatRoomList);
		// the groups of alice's login answer, nothing unread
		assertTrue(Chart.texts(Chat.row(list, "CORN Watch")).startsWith("CORN Watch\n0\n"));
		assertTrue(Chart.texts(Chat.row(list, "Harbour")).startsWith("Harbour\n0\n"));

		rooms.findViewById(R.id.addChatRoom).performClick();
		Intent pick = shadowOf(rooms).peekNextStartedActivityForResult().intent;
		// Request code 2 is the code the room list uses to start the picker; the same recorded
		// intent is passed back in receiveResult below.
		assertEquals(2, shadowOf(rooms).peekNextStartedActivityForResult().requestCode);
		userListView users = Chat.next(rooms, userListView.class);
		Chat.row(users.findViewById(R.id.userList), "Bob").performClick();
		assertTrue(users.isFinishing());
		// Replays the picker's result into the room list, and Chart.idle lets the resulting work
		// run, so the new "Bob" row exists before it is clicked.
		shadowOf(rooms).receiveResult(pick, Activity.RESULT_OK, shadowOf(users).getResultIntent());
		Chart.idle();

		Chat.row(list, "Bob").performClick();
		TxtMsgView chat = Chat.next(rooms, TxtMsgView.class);
		assertEquals("Bob", ((TextView) chat.findViewById(R.id.txtRoomTitle)).getText().toString());
	}
}
