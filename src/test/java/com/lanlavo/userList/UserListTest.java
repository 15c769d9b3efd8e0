/*
 * Exercises the user list screen and its adapter. The first test posts two positions with
 * different accuracy and opens the list from the users menu. It checks the order by status and in
 * both alphabetical directions, opens a user's info screen and checks that its rows are not
 * duplicated after a restart. It also checks that the adapter shows a list handed to it. The
 * second test checks that a group row in a browse-only list starts nothing, and that a
 * userInfoValue stays findable in a HashSet after another is made. position builds the input
 * bodies and rows reads the shown titles.
 */
package com.lanlavo.userList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlavo.chart.Chart;
import com.lanlavo.chart.ChartActivity;
import com.lanlavo.data.managers.GroupManager;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.data.managers.UserManager;
import com.lanlavo.data.objects.BaseObject;
import com.lanlavo.smartchart.R;
import com.lanlavo.textMessage.Chat;
import com.lanlavo.userInfo.userInfoValue;
import com.lanlavo.userInfo.userInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UserListTest
{
	/**
	 * Builds a telemetry body at one fixed place; only the user id and horizontal accuracy vary,
	 * and the accuracy decides the status order.
	 */
	private static String position(String id, String acc)
	{
		return "{\"UserID\":\"" + id + "\",\"Lat\":\"41.491\",\"Lon\":\"-71.319\",\"horizAcc\":\"" + acc + "\",\"Heading\":\"0\",\"SOG\":\"0\",\"VesselID\":\"0\"}";
	}

	/**
	 * Returns the title text of each row currently laid out, in display order.
	 */
	private static List<String> rows(userListView list)
	{
		ListView lv = list.findViewById(R.id.userList);
		// Called before the children are read, as Chat.row does; its returned text is dropped.
		Chart.texts(lv);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++)
			names.add(((TextView) lv.getChildAt(i).findViewById(R.id.titleText)).getText().toString());
		return names;
	}

	@Test
	public void usersMenuListsSortsAndOpensAUser()
	{
		ChartActivity act = Chart.signIn("alice", "alice1");
		Chart.http("POST", "usertelemetry", position("2", "5"));
		Chart.http("POST", "usertelemetry", position("3", "50"));
		Chart.gpsFix(act, 41.49, -71.32);
		// Three objects: the two posted users plus the own user.
		Chart.waitFor(() -> UserManager.Instance().GetObjects() != null && UserManager.Instance().GetObjects().size() == 3);

		shadowOf(act).clickMenuItem(R.id.action_users);
		Intent intent = shadowOf(act).getNextStartedActivity();
		userListView list = Robolectric.buildActivity(userListView.class, intent).setup().get();
		Chart.idle();
		// by status, best first: carol's 50 m accuracy ranks below bob's and the own 5 m
		assertEquals("Carol", rows(list).get(2));
		list.findViewById(R.id.sortAlphButton).performClick();
		Chart.idle();
		// The first tap sorts A to Z, with the own user shown as You; the second tap reverses the
		// order.
		assertEquals(List.of("Bob", "Carol", "You"), rows(list));
		list.findViewById(R.id.sortAlphButton).performClick();
		Chart.idle();
		assertEquals(List.of("You", "Carol", "Bob"), rows(list));

		ListView lv = list.findViewById(R.id.userList);
		// After the descending sort, row 2 is user 2, which the USERID extra below confirms.
		list.onUserClick(lv.getChildAt(2));
		Intent info = shadowOf(list).getNextStartedActivity();
		assertEquals(userInfoView.class.getName(), info.getComponent().getClassName());
		assertEquals(2, info.getIntExtra("USERID", 0));

		// the user's screen, back in front after another screen, shows its rows once
		Chart.waitFor(() -> UserInfoManager.Instance().GetObject(2) != null);
		ActivityController<userInfoView> shown = Robolectric.buildActivity(userInfoView.class, info).setup();
		ListView infoRows = shown.get().findViewById(R.id.userInfoList);
		int count = infoRows.getAdapter().getCount();
		assertTrue(count > 0);
		// A full pause, stop, restart and resume; an unchanged count shows that coming back does
		// not append the rows again.
		shown.pause().stop().restart().start().resume();
		assertEquals(count, infoRows.getAdapter().getCount());

		// a list of another size handed to the adapter is the one shown
		userListAdapter adapter = (userListAdapter) lv.getAdapter();
		// A one-element sublist copied into a new ArrayList, so the list must go from three rows
		// to one.
		adapter.setUsers(new ArrayList<BaseObject>(UserManager.Instance().GetObjects().subList(0, 1)));
		adapter.notifyDataSetChanged();
		assertEquals(1, rows(list).size());
	}

	@Test
	public void groupsShownForBrowsingOpenNoUserScreen()
	{
		ChartActivity act = Chart.signIn("alice", "alice1");
		Chart.waitFor(() -> GroupManager.Instance().GetObjects() != null && GroupManager.Instance().GetObjects().size() == 2);
		Intent browse = new Intent(act, userListView.class).putExtra("DISPLAY_GROUPS", true);
		userListView list = Robolectric.buildActivity(userListView.class, browse).setup().get();
		Chat.row(list.findViewById(R.id.userList), "Harbour").performClick();
		// Null means the group row started no screen.
		assertNull(shadowOf(list).getNextStartedActivity());

		// a stored info row is still found after more rows are made
		Set<userInfoValue> stored = new HashSet<userInfoValue>();
		userInfoValue row = new userInfoValue();
		row.setTitle("Screen name");
		stored.add(row);
		// Making another value must leave the stored one's hash and equality unchanged, or
		// contains would miss it.
		new userInfoValue();
		assertTrue(stored.contains(row));
	}
}
