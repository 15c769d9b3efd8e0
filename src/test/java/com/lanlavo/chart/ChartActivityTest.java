package com.lanlavo.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.esri.android.map.GroupLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.smartchart.ObjectBaseLayer;
import com.lanlavo.smartchart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest
{
	@Test
	public void acceptOpensChartWithLayersBaseMapMenuAndPowerWarning()
	{
		ActivityController<ChartActivity> ctl = Robolectric.buildActivity(ChartActivity.class).setup();
		ChartActivity act = ctl.get();
		act.findViewById(R.id.disclaimer_accept).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		MapView map = act.findViewById(R.id.chart_map);
		assertTrue(map.getLayer(0) instanceof ArcGISTiledMapServiceLayer);
		assertTrue(map.getLayer(1) instanceof GroupLayer);
		assertEquals("ENC", map.getLayer(1).getName());
		assertEquals("NEXRAD Radar", map.getLayer(2).getName());
		MapManager mm = MapManager.Instance();
		assertEquals(Arrays.asList("AIS", "AIS-i", "Active Captain", "Images", "Missions", "POI", "Users"),
			Arrays.stream(mm.getObjectLayers()).map(Object::toString).sorted().toList());
		for (Object name : mm.getObjectLayers())
			assertTrue(name.toString(), ((ObjectBaseLayer) mm.getObjectLayer(name.toString())).isVisible());

		// a GPS fix centres the chart on it, through Web Mercator and back
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.49);
		fix.setLongitude(-71.32);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		mm.centerOnUser();
		Point back = (Point) GeometryEngine.project(map.getCenter(), map.getSpatialReference(), SpatialReference.create(4326));
		assertEquals(-71.32, back.getX(), 1e-6);
		assertEquals(41.49, back.getY(), 1e-6);

		// a transparency other than 1 reaches the radar layer too
		mm.setMapTransparency(0.5f);
		assertEquals(0.5f, map.getLayer(2).getOpacity(), 0f);

		// Restart while pulsing, and again after Stop, pulses on
		GlobalManager.Restart();
		GlobalManager.Stop();
		GlobalManager.Restart();

		int layers = map.getLayers().length;
		shadowOf(act).clickMenuItem(R.id.action_layers_base);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(mm.getBaseLayers()).indexOf("Sat Imagery"));
		assertEquals("Sat Imagery", mm.getCurrentBaseLayer());
		assertTrue(map.getLayer(0) instanceof ArcGISTiledMapServiceLayer);
		assertEquals(layers, map.getLayers().length);
		ctl.pause();
		assertEquals("Sat Imagery", PreferenceManager.getDefaultSharedPreferences(act).getString("BaseMap", null));

		// a full battery on the charger is no reason to warn
		int shown = ShadowToast.shownToastCount();
		act.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
			.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowToast.shownToastCount());
		act.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
			.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Warning: phone is no longer charging!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backThenYesOnTheDisclaimerFinishes()
	{
		ChartActivity act = Robolectric.buildActivity(ChartActivity.class).setup().get();
		act.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isFinishing());
		assertNotNull(act.findViewById(R.id.disclaimer_accept));
	}
}
