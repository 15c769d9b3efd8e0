/*
 * Checks the images menu. A picture posted to the signed-in user reaches the local store, and the
 * list screen shows it under its sender's name. Tapping a row opens the viewer with that image's
 * id, and the sort buttons reorder the rows. The list activity is built from the captured intent
 * each time, so its rows reflect what the store holds at that moment.
 */
package com.lanlavo.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lanlavo.chart.Chart;
import com.lanlavo.chart.ChartActivity;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.smartchart.R;
import com.lanlavo.smartchart.ReceivedImageTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageListTest
{
	@Test
	public void imagesMenuListsReceivedPicturesBySenderAndOpensThem() throws Exception
	{
		ChartActivity act = Chart.signIn("carol", "carol1");
		int id = ReceivedImageTest.postPicture(1, 3, 41.492, -71.318);
		// the poll brings the picture; its sender's user info is asked for on arrival
		Chart.waitFor(() -> DataManager.Instance().getImage(id) != null && UserInfoManager.Instance().GetObject(1) != null);

		shadowOf(act).clickMenuItem(R.id.action_images);
		Intent open = shadowOf(act).getNextStartedActivity();
		assertEquals(imageListView.class.getName(), open.getComponent().getClassName());
		// The menu click only records the intent, so buildActivity starts the list screen from it
		// to read its views.
		imageListView list = Robolectric.buildActivity(imageListView.class, open).setup().get();
		ListView rows = list.findViewById(R.id.userList);
		String shown = Chart.texts(rows);
		assertTrue(shown, shown.startsWith("From: Alice\n"));

		rows.getChildAt(0).performClick();
		Intent show = shadowOf(list).getNextStartedActivity();
		assertEquals(Integer.toString(id), show.getStringExtra("IMAGEID"));
		// The false argument skips waiting for a download, since the wait above already showed the
		// picture is held locally.
		assertEquals("300x400", ReceivedImageTest.shown(show, false));

		// a later picture from Bob: Status lists the newest first, A-Z orders by sender and
		// pressing it again reverses
		int later = ReceivedImageTest.postPicture(2, 3, 41.5, -71.3);
		Chart.waitFor(() -> DataManager.Instance().getImage(later) != null && UserInfoManager.Instance().GetObject(2) != null);
		// Rebuilt so the second picture is among the rows; the earlier instance was created before
		// it arrived.
		list = Robolectric.buildActivity(imageListView.class, open).setup().get();
		ListView sorted = list.findViewById(R.id.userList);
		shown = Chart.texts(sorted);
		assertTrue(shown, shown.startsWith("From: Bob\n"));
		list.findViewById(R.id.sortAlphButton).performClick();
		shown = Chart.texts(sorted);
		assertTrue(shown, shown.startsWith("From: Alice\n"));
		list.findViewById(R.id.sortAlphButton).performClick();
		shown = Chart.texts(sorted);
		assertTrue(shown, shown.startsWith("From: Bob\n"));
	}
}
