/*
 * Checks that a GPS fix given to the chart is posted to the server as both vessel and user
 * telemetry, and that the own vessel is drawn at that spot. The drawn graphic is projected from
 * the map's reference back to WGS84 (4326) and compared within 1e-6 degrees.
 */
package com.lanlavo.smartchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.lanlavo.chart.Chart;
import com.lanlavo.chart.ChartActivity;
import com.lanlavo.chart.MapManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OwnPositionTest
{
	@Test
	public void gpsFixIsPostedAndTheOwnVesselShows()
	{
		ChartActivity act = Chart.signIn("alice", "alice1");
		Chart.gpsFix(act, 41.49, -71.32);
		// Waiting on vessel 101 covers the asynchronous post, after which the user record is read
		// once without waiting.
		Chart.waitFor(() -> Chart.http("GET", "vesseltelemetry/101", null).contains("41.49"));
		assertTrue(Chart.http("GET", "usertelemetry/1", null).contains("\"Longitude\":-71.32"));

		RemoteUserLayerMgr users = (RemoteUserLayerMgr) MapManager.Instance().getObjectLayer("Users");
		Chart.waitFor(() -> users.mGraphicsLayer.getGraphicIDs().length == 1);
		int own = users.mGraphicsLayer.getGraphicIDs()[0];
		Point p = (Point) GeometryEngine.project(users.mGraphicsLayer.getGraphic(own).getGeometry(),
			users.mMapSR, SpatialReference.create(4326));
		assertEquals(-71.32, p.getX(), 1e-6);
		assertEquals(41.49, p.getY(), 1e-6);
	}
}
