/*
 * Checks missions sent to the signed-in user. The test encodes a mission in the binary layout the
 * app parses and posts it base64-wrapped to the server. It then follows the mission through the
 * display prompt, the map layers, and the mission list with its sort and show controls. Accepting
 * the prompt draws the route, area and marker, and unticking the mission in the list then clears
 * both layers once the result returns. Finally the layer manager is closed, and a comparison with
 * the first dialog shows no new prompt appears.
 */
package com.lanlavo.smartchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.lanlavo.chart.Chart;
import com.lanlavo.chart.ChartActivity;
import com.lanlavo.chart.MapManager;
import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.MissionDataObject;
import com.lanlavo.missions.missionListView;
import com.lanlavo.rest.RestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MissionsTest
{
	@Test
	public void newMissionIsOfferedDrawnAndHiddenFromTheList()
	{
		ChartActivity act = Chart.signIn("alice", "alice1");
		MissionLayerMgr layer = (MissionLayerMgr) MapManager.Instance().getObjectLayer("Missions");
		// one from the last day arrives with the first poll, archived: listed, not offered
		post(mission("Old", new double[][] { { 41.4, -71.4 } }, null, null));
		Chart.waitFor(() -> DataManager.Instance().getMissions() != null);
		// a new one is offered
		double[][] route = { { 41.50, -71.30 }, { 41.51, -71.31 }, { 41.52, -71.30 } };
		double[][] area = { { 41.45, -71.35 }, { 41.45, -71.34 }, { 41.46, -71.34 }, { 41.46, -71.35 } };
		post(mission("Survey", route, area, new double[] { 41.505, -71.305 }));
		// The archived mission posted earlier raises no prompt, so the latest dialog belongs to
		// Survey.
		Chart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Would you like to display mission (Survey) now?", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Chart.idle();

		// the route (drawn as a growing polyline), the area, the marker's square and the marker
		List<Geometry> shapes = geometries(layer._missionLayer);
		// The route is drawn as a growing polyline, so the last one holds every point; reduce
		// keeps that final polyline.
		MultiPath line = (MultiPath) shapes.stream().filter(g -> g instanceof Polyline).reduce((a, b) -> b).get();
		assertEquals(route.length, line.getPointCount());
		for (int i = 0; i < route.length; i++)
			assertAt(route[i], line.getPoint(i), layer);
		List<Geometry> polygons = shapes.stream().filter(g -> g instanceof Polygon).toList();
		// Two polygons: the mission area and the square drawn around the marker.
		assertEquals(2, polygons.size());
		assertAt(area[2], ((MultiPath) polygons.get(0)).getPoint(2), layer);
		// Point 2 of the marker square sits at 41.5051, -71.3049, which is 0.0001 degrees north
		// and east of the marker at 41.505, -71.305.
		assertAt(new double[] { 41.5051, -71.3049 }, ((MultiPath) polygons.get(1)).getPoint(2), layer);
		List<Geometry> markers = geometries(layer._missionMarkerLayer);
		assertEquals(1, markers.size());
		assertAt(new double[] { 41.505, -71.305 }, (Point) markers.get(0), layer);

		// the chart menu opens the list for result 3; unticking hides the mission on return
		shadowOf(act).clickMenuItem(R.id.action_missions);
		ShadowActivity.IntentForResult open = shadowOf(act).getNextStartedActivityForResult();
		// Request code 3 routes the list's result to the chart; the same intent is passed back in
		// receiveResult below.
		assertEquals(3, open.requestCode);
		Activity list = Robolectric.buildActivity(missionListView.class, open.intent).setup().get();
		ListView rows = list.findViewById(R.id.userList);
		String shown = Chart.texts(rows);
		assertTrue(shown, shown.contains("Survey") && shown.contains("From: 2") && shown.contains("Old"));
		// Status lists the shown mission first; A-Z orders by name, and pressing it again reverses
		assertTrue(shown, shown.indexOf("Survey") < shown.indexOf("Old"));
		list.findViewById(R.id.sortAlphButton).performClick();
		shown = Chart.texts(rows);
		assertTrue(shown, shown.indexOf("Old") < shown.indexOf("Survey"));
		list.findViewById(R.id.sortAlphButton).performClick();
		shown = Chart.texts(rows);
		assertTrue(shown, shown.indexOf("Survey") < shown.indexOf("Old"));
		// Each checkbox must be ticked exactly when its row is Survey, and ticked boxes are
		// clicked so that no mission stays shown.
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			CheckBox show = rows.getChildAt(i).findViewById(R.id.showMissionCheck);
			assertEquals(Chart.texts(rows.getChildAt(i)).contains("Survey"), show.isChecked());
			if (show.isChecked())
				show.performClick();
		}
		list.onBackPressed();
		// The result code set by onBackPressed is replayed into the chart, and idle lets the chart
		// redraw before the graphics are counted.
		shadowOf(act).receiveResult(open.intent, shadowOf(list).getResultCode(), null);
		Chart.idle();
		assertEquals(0, layer._missionLayer.getGraphicIDs().length + layer._missionMarkerLayer.getGraphicIDs().length);

		// a closed layer offers no later mission
		layer.Close();
		post(mission("Patrol", route, null, null));
		// asked again until it lands: a poll still open when Patrol was posted is taken in place of a new one
		Chart.waitFor(() -> { RestManager.Instance().updateMissions(GlobalManager.Instance().GetID());
			return DataManager.Instance().getMissions().stream().anyMatch(m -> "Patrol".equals(((MissionDataObject) m).getName())); });
		// With Patrol now in the store, notifying listeners gives the closed layer its chance to
		// prompt; assertSame shows no newer dialog was made.
		DataManager.Instance().notifyListeners();
		Chart.idle();
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Sends the mission from user 2 to user 1. The base64 text is inserted into the JSON
	 * unescaped, which holds because base64 has no quote or backslash characters.
	 */
	static void post(String missionData)
	{
		Chart.http("POST", "missions", "{\"FromID\":2,\"ToID\":1,\"MissionData\":\"" + missionData + "\"}");
	}

	/**
	 * Collects the geometry of each graphic in the order getGraphicIDs returns their ids.
	 */
	static List<Geometry> geometries(GraphicsLayer layer)
	{
		List<Geometry> out = new ArrayList<Geometry>();
		for (int id : layer.getGraphicIDs())
			out.add(layer.getGraphic(id).getGeometry());
		return out;
	}

	/**
	 * Projects a map point back to WGS84 and compares y with latitude and x with longitude, within
	 * 1e-5 degrees.
	 */
	static void assertAt(double[] latLon, Point mapPoint, MissionLayerMgr layer)
	{
		Point p = (Point) GeometryEngine.project(mapPoint, layer.mMapView.getSpatialReference(), PlacePOITest.WGS84);
		assertEquals(latLon[0], p.getY(), 1e-5);
		assertEquals(latLon[1], p.getX(), 1e-5);
	}

	/** Base64 of the mission binary as MissionDataObject.parseData reads it (little-endian). */
	static String mission(String name, double[][] route, double[][] area, double[] marker)
	{
		// A fixed 2048-byte buffer; each coordinate pair takes 16 bytes, so a much longer route or
		// area would throw BufferOverflowException.
		ByteBuffer b = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);
		// Header fields written with fixed values; their meaning follows
		// MissionDataObject.parseData and nothing here asserts on them.
		b.putShort((short) 1).putInt(2).putInt(0).putShort((short) 0).putInt(0xFF00FF00).putInt(0).putInt(0);
		// Counts come next: route waypoints, then one shape each for an area and a marker. Survey
		// writes 3 and 2, Patrol writes 3 and 0, and Old writes 1 and 0.
		b.putShort((short) route.length).putShort((short) ((area != null ? 1 : 0) + (marker != null ? 1 : 0)));
		// Name length is written as a short, followed by its bytes; the char count equals the byte
		// count for the ASCII names used here.
		putText(b.putShort((short) name.length()), name);
		for (double[] wp : route)
			putText(b.putShort((short) 0).putDouble(wp[0]).putDouble(wp[1]).putInt(0).putShort((short) 2), "wp");
		if (area != null)
		{
			// The area block opens with byte 1 and the marker block below with byte 0, each
			// followed by a 4-character label.
			putText(b.put((byte) 1).putShort((short) 4), "area");
			// An int, a short 0 and the corner count (4 for Survey) come before the corner
			// coordinates, each pair latitude first.
			b.putInt(0x80FF0000).putShort((short) 0).putShort((short) area.length);
			for (double[] pt : area)
				b.putDouble(pt[0]).putDouble(pt[1]);
		}
		if (marker != null)
		{
			putText(b.put((byte) 0).putShort((short) 4), "mark");
			// Marker latitude and longitude, then the lengths 6 and 4 of the two strings written
			// next.
			b.putDouble(marker[0]).putDouble(marker[1]).putShort((short) 6).putShort((short) 4);
			putText(b, "Anchor");
			putText(b, "ESRI");
		}
		// Only the bytes written so far are encoded; the unused tail of the buffer is dropped by
		// copyOf up to position().
		return Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(b.array(), b.position()));
	}

	static void putText(ByteBuffer b, String s)
	{
		// getBytes uses the platform default charset; for the ASCII text here each char is one
		// byte, matching the lengths written before.
		b.put(s.getBytes());
	}
}
