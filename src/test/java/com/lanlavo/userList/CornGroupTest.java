/*
 * Checks that a corn user can add another user to the corn group. User 3's position is posted, and
 * the own fix loads it and makes the corn button visible. A first interaction swaps in a menu
 * whose first item starts the list with DISPLAY_GROUPADD. The button then opens the list, where
 * user 3's add control asks for confirmation, and Yes makes the server list user 3 among the
 * group's users.
 */
package com.lanlavo.userList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.lanlavo.chart.Chart;
import com.lanlavo.chart.ChartActivity;
import com.lanlavo.data.managers.UserManager;
import com.lanlavo.smartchart.R;
import com.lanlavo.textMessage.Chat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CornGroupTest
{
	@Test
	public void cornUserAddsAUserToTheCornGroup()
	{
		ChartActivity act = Chart.signIn("alice", "alice1");
		// carol's app posts its position as the app does (GlobalManager.GetOwnJSON)
		Chart.http("POST", "usertelemetry", "{\"UserID\":\"3\",\"Lat\":\"41.491\",\"Lon\":\"-71.319\",\"horizAcc\":\"5.0\",\"VesselID\":\"301\"}");
		Chart.gpsFix(act, 41.49, -71.32);
		View corn = act.findViewById(R.id.cornButton);
		// The add row clicked below needs user 3 loaded, and the visible button shows the
		// signed-in user is handled as a corn user.
		Chart.waitFor(() -> UserManager.Instance().GetObject(3) != null && corn.getVisibility() == View.VISIBLE);

		// the first touch swaps in the corn menu, whose first item opens the same list
		act.onUserInteraction();
		assertEquals(R.id.action_corn, shadowOf(act).getOptionsMenu().getItem(0).getItemId());
		shadowOf(act).clickMenuItem(R.id.action_corn);
		// getNextStartedActivity consumes the menu item's intent here, so the Chat.next below gets
		// the one the button starts.
		assertTrue(shadowOf(act).getNextStartedActivity().getBooleanExtra("DISPLAY_GROUPADD", false));
		corn.performClick();
		userListView list = Chat.next(act, userListView.class);
		Chat.row(list.findViewById(R.id.userList), "Carol").findViewById(R.id.addToGroup).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The confirmation names the user from the clicked row.
		assertEquals("Would you like to add (Carol) to CORN?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The wait lasts until the server's member list for this group id holds user 3.
		Chart.waitFor(() -> Chart.http("GET", "groupusers?guid=6f1c2a4e-8b3d-4c7a-9e21-3d5b7a9c1f02", null).contains("\"UserID\":3"));
	}
}
