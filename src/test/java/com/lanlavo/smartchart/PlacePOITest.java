/*
 * Checks placing a POI by tapping in place mode. The POI lands at the tapped spot, and a second
 * tap adds nothing. It is saved to the database on exit through the app's quit dialog. A fresh
 * chart reloads it after the POI cache is cleared by reflection. WGS84 is shared with other tests
 * in the package for turning map points into latitude and longitude.
 */
package com.lanlavo.smartchart;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.List;

import android.app.AlertDialog;
import android.view.View;

import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.lanlavo.chart.Chart;
import com.lanlavo.chart.ChartActivity;
import com.lanlavo.chart.MapManager;
import com.lanlavo.data_old.POIDataObject;
import com.lanlavo.database.POIDataSource;
import com.lanlavo.poiinfo.POIMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlacePOITest
{
	/**
	 * Spatial reference 4326; projected points give longitude as x and latitude as y.
	 */
	static final SpatialReference WGS84 = SpatialReference.create(4326);

	@Test
	public void poiPlacedByTapLandsThereAndSurvivesRestart() throws Exception
	{
		ChartActivity act = Chart.signIn("alice", "alice1");
		MapView map = act.findViewById(R.id.chart_map);
		View poiButton = act.findViewById(R.id.mapSetPOI);
		// The POI button is pressed only after it becomes enabled.
		Chart.waitFor(poiButton::isEnabled);
		poiButton.performClick();
		// Screen pixel (120, 200) is converted to a map point, and that same point, projected to
		// WGS84, is the expected position.
		Point tapped = map.toMapPoint(new Point(120, 200));
		Chart.tapMap(map, tapped);
		// place mode takes exactly one tap
		Chart.tapMap(map, map.toMapPoint(new Point(300, 90)));
		Point geo = (Point) GeometryEngine.project(tapped, map.getSpatialReference(), WGS84);
		assertAt(geo, (POILayerMgr) MapManager.Instance().getObjectLayer("POI"));

		// exit through the app's own dialog
		act.onBackPressed();
		// Confirming the exit dialog and idling lets the app finish its work before the database
		// is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Chart.idle();
		POIDataSource db = new POIDataSource(act.getApplicationContext());
		db.open();
		List<POIDataObject> rows = db.getAllPOI();
		db.close();
		assertEquals(1, rows.size());
		assertEquals(geo.getY(), rows.get(0).getLatitude(), 1e-9);
		assertEquals(geo.getX(), rows.get(0).getLongitude(), 1e-9);

		// a new process would have no POI cache: the next chart reads the database
		Field cache = POIMgr.class.getDeclaredField("_instance");
		cache.setAccessible(true);
		// Sets POIMgr's static _instance to null, so the next chart cannot reuse the cached list
		// and must load from the database.
		cache.set(null, null);
		Chart.open();
		POILayerMgr layer = (POILayerMgr) MapManager.Instance().getObjectLayer("POI");
		Chart.waitFor(() -> layer.mPOILayer.getGraphicIDs().length == 1);
		assertAt(geo, layer);
	}

	/**
	 * Requires exactly one POI graphic and compares its WGS84 position with geo within 1e-6
	 * degrees.
	 */
	static void assertAt(Point geo, POILayerMgr layer)
	{
		int[] ids = layer.mPOILayer.getGraphicIDs();
		assertEquals(1, ids.length);
		Point p = (Point) GeometryEngine.project(layer.mPOILayer.getGraphic(ids[0]).getGeometry(), layer.mMapSR, WGS84);
		assertEquals(geo.getX(), p.getX(), 1e-6);
		assertEquals(geo.getY(), p.getY(), 1e-6);
	}
}
