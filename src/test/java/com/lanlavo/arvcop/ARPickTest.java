/*
 * Opens the AR view through ARSession, with four objects placed ahead of the camera. A touch at
 * 10% of the renderer's width opens no list. A touch at the centre opens a "Select object" list
 * holding all four objects, and choosing each entry starts its own screen with the expected id
 * extra.
 */
package com.lanlavo.arvcop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.lanlavo.activeCaptain.ActiveCaptainActivity;
import com.lanlavo.chart.Chart;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.data.managers.VesselInfoManager;
import com.lanlavo.poiinfo.POIInfoView;
import com.lanlavo.poiinfo.POIMgr;
import com.lanlavo.userInfo.userInfoView;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The qualifiers fix the screen size, so touch positions given as fractions of the renderer's
 * width land in known bands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class ARPickTest
{
	@Test
	public void touchInTheCentreListsTheObjectsAheadAndOpensTheChosenOnesScreen()
	{
		ARSession ar = new ARSession();
		// the view's pulse picks the four objects just ahead of the camera
		ar.waitFor(() -> ar.picked().size() == 4);

		// a touch away from the centre band lists nothing
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ar.touch(0.1f);
		// Comparing by identity shows that no new dialog was created by the off-centre touch.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		// The only POI in POIMgr's list is the one ARSession sent, and its UUID's high bits are
		// the extra expected at index 2.
		UUID poi = POIMgr.Instance(null).getPOIlist().get(0).getObjectUUID();
		String[] items = { "Vessel: Blue Heron", "AIS: 366000001", "POI: Fuel dock", "Marker: South Marina" };
		// Each entry holds the screen class, the extra's key and the expected value, in the same
		// order as items.
		Object[][] opens = { { userInfoView.class, "USERID", 2L }, { userInfoView.class, "USERID", 366000001L },
			{ POIInfoView.class, "MSB", poi.getMostSignificantBits() }, { ActiveCaptainActivity.class, "AC_ID", 9001L } };
		for (int i = 0; i < items.length; i++)
		{
			// Each round touches again to get a fresh list before choosing the next entry.
			ar.touch(0.5f);
			AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(list.isShowing());
			assertEquals("Select object", shadowOf(list).getTitle());
			List<CharSequence> shown = Arrays.asList(shadowOf(list).getItems());
			assertEquals(4, shown.size());
			assertTrue(shown + "", shown.contains(items[i]));

			if (i == 0) // listing bob's vessel fetches it and its user, as a tap on the map's vessel does
				ar.waitFor(() -> UserInfoManager.Instance().GetObject(2) != null && VesselInfoManager.Instance().GetObject(201) != null);
			shadowOf(list).clickOnItem(shown.indexOf(items[i]));
			Intent intent = shadowOf(ar.view).getNextStartedActivity();
			assertEquals(((Class<?>) opens[i][0]).getName(), intent.getComponent().getClassName());
			// Reading the extra through Number compares int and long extras alike as long values.
			assertEquals(opens[i][2], ((Number) intent.getExtras().get((String) opens[i][1])).longValue());
			if (i == 0)
			{
				// the screen the map's callout opens for bob: his vessel and him
				assertEquals(201, intent.getIntExtra("VESSELID", 0));
				userInfoView info = Robolectric.buildActivity(userInfoView.class, intent).setup().get();
				// Chart.texts gathers the texts of the whole window, so the check does not depend
				// on which views hold the names.
				String screen = Chart.texts(info.getWindow().getDecorView());
				assertTrue(screen, screen.contains("Blue Heron") && screen.contains("Bob"));
			}
		}
	}
}
