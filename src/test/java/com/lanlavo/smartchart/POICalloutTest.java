/*
 * Covers points of interest on the chart. One test checks that POIInfoValue rows are matched by
 * title content. The other places two POIs and deletes the first from its callout. It then opens
 * the second's info screen to check distance and bearings, edits its title and description, and
 * deletes it from there. After each step the database is read through a fresh POIDataSource to see
 * what was stored.
 */
package com.lanlavo.smartchart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.lanlavo.chart.Chart;
import com.lanlavo.chart.ChartActivity;
import com.lanlavo.chart.MapManager;
import com.lanlavo.data_old.POIDataObject;
import com.lanlavo.database.POIDataSource;
import com.lanlavo.poiinfo.POIInfoValue;
import com.lanlavo.poiinfo.POIInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class POICalloutTest
{
	@Test
	public void infoRowIsFoundByTitleTextBuiltAtRuntime()
	{
		POIInfoValue row = new POIInfoValue();
		row.setTitle("Depth");
		POIInfoValue read = new POIInfoValue();
		// Built at runtime so it is a different String object from the literal; indexOf finding it
		// at 0 shows equals compares title content, not identity.
		read.setTitle(new StringBuilder("Dep").append("th").toString());
		List<POIInfoValue> rows = new ArrayList<POIInfoValue>();
		rows.add(row);
		assertEquals(0, rows.indexOf(read));
	}

	@Test
	public void calloutTrashAndInfoScreenWithDistanceEditAndDelete()
	{
		ChartActivity act = Chart.signIn("alice", "alice1");
		Chart.gpsFix(act, 41.49, -71.32);
		MapView map = act.findViewById(R.id.chart_map);
		// the chart's timer centres on the own position; tap once it is there
		Chart.waitFor(() -> Math.abs(((Point) GeometryEngine.project(map.getCenter(), map.getSpatialReference(), PlacePOITest.WGS84))
			.getX() + 71.32) < 1e-6);
		// Both POIs are added directly through the layer; the first is removed through its callout
		// and the second is used for the info screen.
		POILayerMgr layer = (POILayerMgr) MapManager.Instance().getObjectLayer("POI");
		layer.addPOI(new Point(-71.30, 41.50), 0);
		layer.addPOI(new Point(-71.335, 41.48), 0);
		// The later asserts take ids[0] as the first POI added and ids[1] as the second.
		int[] ids = layer.mPOILayer.getGraphicIDs();

		// trash on the callout asks, then removes the POI from map and database
		Chart.tapMap(map, (Point) layer.mPOILayer.getGraphic(ids[0]).getGeometry());
		assertTrue(map.getCallout().isShowing());
		assertTrue(Chart.texts(map).contains("POI"));
		map.findViewById(R.id.mapPOITrash).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove POI from map and Delete?", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Chart.idle();
		assertArrayEquals(new int[] { ids[1] }, layer.mPOILayer.getGraphicIDs());
		// The removed POI is gone from the database; the one remaining row has title POI and an
		// empty subtitle.
		assertEquals(List.of("POI"), stored(act));

		// info: 1.67 km south-west of the own position (distanceBetween gives -131.7, shown as 228.3)
		Chart.tapMap(map, (Point) layer.mPOILayer.getGraphic(ids[1]).getGeometry());
		map.findViewById(R.id.mapItemInfo).performClick();
		ShadowActivity.IntentForResult info = shadowOf(act).getNextStartedActivityForResult();
		ActivityController<POIInfoView> c = Robolectric.buildActivity(POIInfoView.class, info.intent).setup();
		POIInfoView view = c.get();
		// The distance check allows 0.051 either side of 1.67. The bearing checks allow 0.15
		// either side of 228.3, which is -131.7 + 360.
		assertEquals(" km", text(view, R.id.poiDistUnits));
		assertEquals(1.67, Double.parseDouble(text(view, R.id.poiDistValue)), 0.051);
		assertEquals(228.3, Double.parseDouble(text(view, R.id.poiInitBrgValue)), 0.15);
		assertEquals(228.3, Double.parseDouble(text(view, R.id.poiFnlBrgValue)), 0.15);

		((EditText) view.findViewById(R.id.poiTitleValue)).setText("Fuel dock");
		((EditText) view.findViewById(R.id.poiDescValue)).setText("Diesel");
		// By the time the screen is paused the edits are in the database as title "Fuel dock" and
		// subtitle "Diesel".
		c.pause();
		assertEquals(List.of("Fuel dock/Diesel"), stored(act));
		// Resumed so the Delete button can be used on a live screen.
		c.resume();

		// Delete asks, removes the POI, and the chart drops it when the screen returns
		view.findViewById(R.id.poiDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Chart.idle();
		assertTrue(view.isFinishing());
		// The screen runs through the rest of its lifecycle before the database is read; its
		// result is then replayed into the chart, which drops the graphic.
		c.pause().stop().destroy();
		assertEquals(List.of(), stored(act));
		shadowOf(act).receiveResult(info.intent, shadowOf(view).getResultCode(), null);
		assertEquals(0, layer.mPOILayer.getGraphicIDs().length);
	}

	static String text(Activity a, int id)
	{
		// Reads the text of the TextView with the given id; a view of another type would throw
		// ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Titles (and subtitles) in the POI database. */
	static List<String> stored(Activity a)
	{
		// Opens its own connection on the app context. A subtitle is appended after a slash only
		// when non-empty, giving the forms "POI" and "Fuel dock/Diesel" checked above.
		POIDataSource db = new POIDataSource(a.getApplicationContext());
		db.open();
		List<String> out = new ArrayList<String>();
		for (POIDataObject p : db.getAllPOI())
			out.add(p.getTitle() + (p.getSubTitle().isEmpty() ? "" : "/" + p.getSubTitle()));
		db.close();
		return out;
	}
}
