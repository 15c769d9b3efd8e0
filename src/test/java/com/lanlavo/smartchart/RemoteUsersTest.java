/*
 * Checks that another user's posted position is drawn on the users layer next to the own vessel,
 * and that tapping it shows a callout with the user's name. The info button must open userInfoView
 * carrying that user's and vessel's ids and showing their details. Closing the layer manager is
 * then tested by posting a third user and running a pulse by hand: the online layer captured
 * before closing must stay empty.
 */
package com.lanlavo.smartchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.lanlavo.chart.Chart;
import com.lanlavo.chart.ChartActivity;
import com.lanlavo.chart.MapManager;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.data.managers.UserManager;
import com.lanlavo.data.managers.VesselInfoManager;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.userInfo.userInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteUsersTest
{
	@Test
	public void anotherUsersPositionShowsOnTheMapAndOpensItsInfo()
	{
		ChartActivity act = Chart.signIn("alice", "alice1");
		// bob's app posts its position as the app does (GlobalManager.GetOwnJSON)
		Chart.http("POST", "usertelemetry", "{\"UserID\":\"2\",\"Lat\":\"41.492\",\"Lon\":\"-71.318\",\"horizontalAcc\":\"5.0\","
			+ "\"horizAcc\":\"5.0\",\"Heading\":\"90.0\",\"SOG\":\"0.0\",\"VesselID\":\"201\"}");
		Chart.gpsFix(act, 41.49, -71.32);
		RemoteUserLayerMgr users = (RemoteUserLayerMgr) MapManager.Instance().getObjectLayer("Users");
		// own vessel and bob, after the users poll on GlobalManager's pulse
		Chart.waitFor(() -> users.mGraphicsLayer.getGraphicIDs().length == 2);

		MapView map = act.findViewById(R.id.chart_map);
		// Projected from WGS84 (4326) into the map's spatial reference so the tap lands on the
		// marker.
		Point bob = (Point) GeometryEngine.project(new Point(-71.318, 41.492), SpatialReference.create(4326), map.getSpatialReference());
		Chart.tapMap(map, bob);
		assertTrue(map.getCallout().isShowing());
		assertTrue(Chart.texts(map).contains("Bob"));
		// Waits for the user and vessel info the tap asks for, so the info screen has both when it
		// opens.
		Chart.waitFor(() -> UserInfoManager.Instance().GetObject(2) != null && VesselInfoManager.Instance().GetObject(201) != null);

		map.findViewById(R.id.mapItemInfo).performClick();
		Intent info = shadowOf(act).getNextStartedActivity();
		assertEquals(userInfoView.class.getName(), info.getComponent().getClassName());
		// getIntExtra falls back to 0, so a missing extra fails these checks.
		assertEquals(2, info.getIntExtra("USERID", 0));
		assertEquals(201, info.getIntExtra("VESSELID", 0));
		userInfoView view = Robolectric.buildActivity(userInfoView.class, info).setup().get();
		String shown = Chart.texts(view.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Bob") && shown.contains("Blue Heron"));

		// a closed layer takes no later users pulse
		GraphicsLayer closed = users.mRemUsersLayer_online;
		users.Close();
		Chart.http("POST", "usertelemetry", "{\"UserID\":\"3\",\"Lat\":\"41.488\",\"Lon\":\"-71.322\",\"horizAcc\":\"5.0\","
			+ "\"Heading\":\"0.0\",\"SOG\":\"0.0\",\"VesselID\":\"301\"}");
		// Waits for user 3's record so the manual pulse below has new data to offer the closed
		// layer.
		Chart.waitFor(() -> UserManager.Instance().GetObject(3) != null);
		// The pulse is run directly and idle lets any posted drawing work run before the layer is
		// counted.
		DataManager.Instance().updatePulse(5);
		Chart.idle();
		assertEquals(0, closed.getGraphicIDs().length);
	}
}
