/*
 * Checks two vessel sources drawn on the chart: an AIS report posted to the server and a vessel
 * reported by another app user. Each ends up as one graphic in its own layer manager. Tapping
 * either position shows a callout whose info button opens userInfoView, and the text of that
 * screen is checked. After both managers are closed, a new AIS report and a pulse are driven by
 * hand, and the layers captured before closing must stay empty.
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
import com.lanlavo.data.managers.VesselInfoManager;
import com.lanlavo.data.managers.VesselManager;
import com.lanlavo.data_old.AisDataObject;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.userInfo.userInfoView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AisTest
{
	// ready: what the tap's own query must have brought before the info button is pressed
	private static String openInfo(ChartActivity act, MapView map, double lon, double lat, BooleanSupplier ready)
	{
		// The lon/lat pair is projected from WGS84 (4326) into the map's spatial reference before
		// the tap, with longitude as x and latitude as y.
		Chart.tapMap(map, (Point) GeometryEngine.project(new Point(lon, lat), SpatialReference.create(4326), map.getSpatialReference()));
		assertTrue(map.getCallout().isShowing());
		// Runs after the callout shows and before the info button is pressed, so the info screen
		// can read the record the tap's query fetched.
		Chart.waitFor(ready);
		map.findViewById(R.id.mapItemInfo).performClick();
		Intent info = shadowOf(act).getNextStartedActivity();
		assertEquals(userInfoView.class.getName(), info.getComponent().getClassName());
		// The click only records the intent; building the activity from it renders the info screen
		// so its whole window text can be returned.
		userInfoView view = Robolectric.buildActivity(userInfoView.class, info).setup().get();
		return Chart.texts(view.getWindow().getDecorView());
	}

	@Test
	public void aisTargetsAndAppUsersVesselsAreDrawnAndOpenTheirInfo()
	{
		ChartActivity act = Chart.signIn("alice", "alice1");
		Chart.http("POST", "aisabtelemetry", "{\"MMSI\":366123456,\"Name\":\"TUG MARY\",\"Latitude\":41.493,\"Longitude\":-71.317,"
			+ "\"TrueHeading\":45,\"IMOnumber\":9123456,\"DimA\":20,\"DimB\":10,\"Draught\":4.5}");
		// carol's app reports her vessel only
		Chart.http("POST", "vesseltelemetry", "{\"UserID\":\"3\",\"Lat\":\"41.488\",\"Lon\":\"-71.322\",\"horizAcc\":\"5\",\"Heading\":\"0\",\"SOG\":\"0\",\"VesselID\":\"301\"}");
		Chart.gpsFix(act, 41.49, -71.32);
		AisLayerMgr ais = (AisLayerMgr) MapManager.Instance().getObjectLayer("AIS");
		AISiLayerMgr aisi = (AISiLayerMgr) MapManager.Instance().getObjectLayer("AIS-i");
		// Exactly one graphic in each layer: the AIS target in one and the app user's vessel in
		// the other.
		Chart.waitFor(() -> ais.mGraphicsLayer.getGraphicIDs().length == 1 && aisi.mGraphicsLayer.getGraphicIDs().length == 1);

		MapView map = act.findViewById(R.id.chart_map);
		String tug = openInfo(act, map, -71.317, 41.493, () -> DataManager.Instance().getAisVessel(366123456) != null);
		assertTrue(tug, tug.contains("TUG MARY") && tug.contains("9123456"));
		// Hidden so the second tap opens a fresh callout for the other vessel.
		map.getCallout().hide();
		String gull = openInfo(act, map, -71.322, 41.488, () -> VesselInfoManager.Instance().GetObject(301) != null);
		assertTrue(gull, gull.contains("Gull Wing"));

		// closed layers take no later AIS batch or vessel pulse
		GraphicsLayer aisLayer = ais._aisVesselLayer;
		GraphicsLayer aisiLayer = aisi._aisVesselLayer;
		ais.Close();
		aisi.Close();
		Chart.http("POST", "aisabtelemetry", "{\"MMSI\":366654321,\"Name\":\"SEA LARK\",\"Latitude\":41.491,\"Longitude\":-71.319,\"TrueHeading\":90}");
		Chart.http("POST", "vesseltelemetry", "{\"UserID\":\"3\",\"Lat\":\"41.487\",\"Lon\":\"-71.323\",\"horizAcc\":\"5\",\"Heading\":\"0\",\"SOG\":\"0\",\"VesselID\":\"302\"}");
		Chart.waitFor(() -> VesselManager.Instance().GetObject(302) != null);
		// The AIS query, the end-of-update notice for AIS objects and a pulse are run directly, so
		// the closed layers are offered a new batch without depending on a timer.
		MapManager.Instance().queryAIS();
		Chart.waitFor(() -> DataManager.Instance().getAisVessel(366654321) != null);
		DataManager.Instance().finishedUpdating(AisDataObject.class);
		DataManager.Instance().updatePulse(10);
		Chart.idle();
		// The sum is zero only if neither closed layer gained a graphic.
		assertEquals(0, aisLayer.getGraphicIDs().length + aisiLayer.getGraphicIDs().length);
	}
}
