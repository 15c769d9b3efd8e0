/*
 * Checks that groups from login become chat rooms. The signed-in user ends up with two rooms. A
 * text typed in the group room is stored for a member's poll with ToID 0 and the group id. Picking
 * a group in the user list for request 2 returns that group id with user id 0.
 */
package com.lanlavo.textMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlavo.chart.Chart;
import com.lanlavo.chart.ChartActivity;
import com.lanlavo.chatRoom.ChatRoomView;
import com.lanlavo.smartchart.R;
import com.lanlavo.userList.userListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupRoomsTest
{
	/**
	 * The group's id on the server, compared with both the stored text and the pick result.
	 */
	static final String HARBOUR = "0b7e5d3c-2a1f-4e8d-b6c9-7f4a2e1d9c35";

	@Test
	public void loginGroupsBecomeRoomsWhoseTextsGoToTheGroupAndAGroupCanBePicked()
	{
		ChartActivity act = Chart.signIn("alice", "alice1");
		// Two rooms are expected from login, and the row looked up below needs them loaded.
		Chart.waitFor(() -> TxtMsgManager.Instance().getChatroomList().size() == 2);
		act.findViewById(R.id.chatButton).performClick();
		ChatRoomView rooms = Chat.next(act, ChatRoomView.class);
		Chat.row(rooms.findViewById(R.id.chatRoomList), "Harbour").performClick();

		TxtMsgView chat = Chat.next(rooms, TxtMsgView.class);
		assertEquals("Harbour", ((TextView) chat.findViewById(R.id.txtRoomTitle)).getText().toString());
		EditText field = chat.findViewById(R.id.txtMsgEnter);
		field.setText("Meet at the dock");
		// Only the Enter key-down event is dispatched, and it sends the text.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// sent to the group: carol, a member, gets it on her next text poll
		Chart.waitFor(() -> Chart.http("GET", "texts/3", null).contains("Meet at the dock"));
		assertTrue(Chart.http("GET", "texts/3", null).contains("\"ToID\":0,\"ToGroupID\":\"" + HARBOUR + "\""));

		// a group picked as recipient (as SelectImagesView asks) comes back with its id
		Intent pick = new Intent(act, userListView.class).putExtra("REQ_CODE", 2).putExtra("DISPLAY_GROUPS", true);
		userListView users = Robolectric.buildActivity(userListView.class, pick).setup().get();
		Chat.row(users.findViewById(R.id.userList), "Harbour").performClick();
		Intent result = shadowOf(users).getResultIntent();
		assertEquals(HARBOUR, result.getStringExtra("GROUPID"));
		// USERID 0 next to a GROUPID marks a group recipient; -1 is only the fallback for a
		// missing extra.
		assertEquals(0, result.getIntExtra("USERID", -1));
	}
}
