/*
 * Drives a point-of-interest round trip between two accounts against the test server behind
 * Chart.http. The signed-in user (id 1) places a POI, opens its info screen from the map callout,
 * gives it a title and sends it through the user list. The test then reads the POI back from user
 * 2's POI endpoint. In the other direction, a POI addressed to user 1 is posted straight to the
 * server. The app's poll shows it in a dialog, and accepting the dialog centres the map on it and
 * adds it as the layer's second graphic. drag turns auto-centring off first, so only the accepted
 * POI moves the map.
 */
package com.lanlavo.smartchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.lanlavo.chart.Chart;
import com.lanlavo.chart.ChartActivity;
import com.lanlavo.chart.MapManager;
import com.lanlavo.data.managers.UserManager;
import com.lanlavo.poiinfo.POIInfoView;
import com.lanlavo.userList.userListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Alice's app sends a POI to Bob (checked on the server, where Bob's poll reads it); Bob's app is
 * played through Chart.http, posting a POI to Alice the way POIDataObject.getJSON builds it.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePOITest
{
	@Test
	public void sentPoiReachesTheOtherAccountAndAReceivedOneIsOfferedAndShown() throws Exception
	{
		ChartActivity act = Chart.signIn("alice", "alice1");
		// Puts user 2 about 0.002° from the fix below, so the user list opened later has a second
		// entry to pick.
		Chart.http("POST", "usertelemetry", "{\"UserID\":\"2\",\"Lat\":\"41.492\",\"Lon\":\"-71.318\",\"horizontalAcc\":\"5.0\","
			+ "\"horizAcc\":\"5.0\",\"Heading\":\"90.0\",\"SOG\":\"0.0\",\"VesselID\":\"201\"}");
		Chart.gpsFix(act, 41.49, -71.32); // the users poll covers the chart around the own position
		// The user list needs user 2 loaded; without this wait the row clicked below could be
		// missing.
		Chart.waitFor(() -> UserManager.Instance().GetObject(2) != null);
		MapView map = act.findViewById(R.id.chart_map);
		drag(map); // the user looks around: auto-centre off
		POILayerMgr layer = (POILayerMgr) MapManager.Instance().getObjectLayer("POI");
		// Placed at longitude -71.30, latitude 41.50, the values later read back from user 2's
		// endpoint.
		layer.addPOI(new Point(-71.30, 41.50), 0);
		// Tapping the first graphic's own geometry opens its callout, whose info button starts
		// POIInfoView for a result.
		Chart.tapMap(map, (Point) layer.mPOILayer.getGraphic(layer.mPOILayer.getGraphicIDs()[0]).getGeometry());
		map.findViewById(R.id.mapItemInfo).performClick();
		// Robolectric records started activities without launching them, so the info screen is
		// built from the recorded intent.
		ActivityController<POIInfoView> c = Robolectric.buildActivity(POIInfoView.class,
			shadowOf(act).getNextStartedActivityForResult().intent).setup();
		POIInfoView info = c.get();
		((EditText) info.findViewById(R.id.poiTitleValue)).setText("Wreck");

		// Send picks a user (request 2); the user list covers the screen
		info.findViewById(R.id.poiSend).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(2, pick.requestCode);
		c.pause().stop();
		Activity list = Robolectric.buildActivity(userListView.class, pick.intent).setup().get();
		ListView users = list.findViewById(R.id.userList);
		assertTrue(Chart.texts(users).contains("Bob"));
		// Every row whose texts include the name is clicked, so a second matching row would be
		// clicked as well.
		for (int i = 0; i < users.getChildCount(); i++)
			if (Chart.texts(users.getChildAt(i)).contains("Bob"))
				users.getChildAt(i).performClick();
		// The list's result is handed to the info screen by hand, because Robolectric does not
		// deliver setResult back to the caller.
		shadowOf(info).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// A finishing info screen shows that the pick led to a send.
		assertTrue(info.isFinishing());

		// Sending is asynchronous, so the endpoint is polled until the title appears; the next
		// line reads it again to parse the first entry.
		Chart.waitFor(() -> Chart.http("GET", "poi/2", null).contains("Wreck"));
		JSONObject sent = new JSONArray(Chart.http("GET", "poi/2", null)).getJSONObject(0);
		assertEquals(1, sent.getInt("FromID"));
		// The 1e-9 tolerance requires the stored position to equal the placed one, not just come
		// close.
		assertEquals(41.50, sent.getDouble("Latitude"), 1e-9);
		assertEquals(-71.30, sent.getDouble("Longitude"), 1e-9);

		// Bob's app sends one to Alice: her POI poll asks to centre on it
		Chart.http("POST", "poi", "{\"objectId\":\"6f1c2b9e-3d1a-4c55-9a3e-2b7c8d9e0f11\",\"fromId\":\"2\",\"toId\":\"1\","
			+ "\"latitude\":41.47,\"longitude\":-71.35,\"title\":\"Mooring\",\"subTitle\":\"Bob's\",\"iconName\":\"pin_red\"}");
		// Matching the title in parentheses keeps an earlier, unrelated alert from ending the
		// wait.
		Chart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
			&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("(Mooring)"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Chart.idle();
		// The centre is projected from the layer's spatial reference back to WGS84 so it can be
		// compared with the posted latitude and longitude.
		Point centre = (Point) GeometryEngine.project(map.getCenter(), layer.mMapSR, PlacePOITest.WGS84);
		assertEquals(-71.35, centre.getX(), 1e-6);
		assertEquals(41.47, centre.getY(), 1e-6);
		int[] ids = layer.mPOILayer.getGraphicIDs();
		// There are two graphics, the one placed above and the received one, which the next lines
		// expect at index 1.
		assertEquals(2, ids.length);
		Graphic received = layer.mPOILayer.getGraphic(ids[1]);
		assertEquals("Mooring", received.getAttributes().get("TITLE"));
		// The received POI is also stored, and POICalloutTest.stored lists it as title and
		// subtitle joined by a slash.
		assertTrue(POICalloutTest.stored(act).contains("Mooring/Bob's"));
	}

	/**
	 * Simulates a one-finger pan: down at (100, 100), a move 60 px to the right at 50 ms and up at
	 * 100 ms, all sharing one down time so the view sees a single gesture.
	 */
	static void drag(ViewGroup map)
	{
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 100, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160, 100, 0));
		Chart.idle();
	}
}
