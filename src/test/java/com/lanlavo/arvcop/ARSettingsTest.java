package com.lanlavo.arvcop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class ARSettingsTest
{
	@Test
	public void rangeIconSizeAndCountAreSavedAndUsedByTheNextPulse()
	{
		ARSession ar = new ARSession();
		ar.waitFor(() -> ar.picked().size() == 4);
		SharedPreferences prefs = ar.view.getSharedPreferences("ARDefaultSettings", Context.MODE_PRIVATE);

		// Range 1000 m: the POI (1.2 km) and the marina (1.6 km) drop out of the list
		ar.set(0, 1000);
		assertEquals(1000, prefs.getFloat("range", 0), 0);
		ar.waitFor(() -> ar.picked().size() == 2);
		assertEquals("[366000001, Blue Heron]", ar.picked().toString());

		// Icon size: OK on the unmoved bar keeps the size; moving it pulls far icons in closer
		ar.set(1, -1);
		assertEquals(250, prefs.getFloat("scale", 0), 0);
		ar.set(1, 400);
		assertEquals(125, prefs.getFloat("scale", 0), 0);
		Billboard vessel = ReflectionHelpers.getField(ar.objects("userObjects").get(201), "icon");
		ar.waitFor(() -> Math.hypot(vessel.getCenter().x, vessel.getCenter().z) < 126);

		// Count 1: only the nearest object stays in view and listed
		ar.set(2, 1);
		ar.waitFor(() -> ar.picked().size() == 1);
		assertEquals("[Blue Heron]", ar.picked().toString());

		// On a screen narrower than 480 px (no highlight box) a count limit still leaves the
		// selection list free to open
		RuntimeEnvironment.setQualifiers("w400dp-h300dp");
		ARView narrow = Robolectric.buildActivity(ARView.class, new Intent(ar.chart, ARView.class)).setup().get();
		assertTrue(narrow.mAREngine.getRenderer().getWidth() < 480);
		ar.set(narrow, 2, 1);
		ar.waitFor(() -> ARSession.picked(narrow).size() == 1);
		ReentrantLock lock = ReflectionHelpers.getStaticField(ARView.class, "_lock");
		ar.waitFor(() -> !lock.isLocked());
		long t = SystemClock.uptimeMillis();
		narrow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, narrow.mAREngine.getRenderer().getWidth() / 2, 100, 0));
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(list.isShowing());
		assertEquals("[Vessel: Blue Heron]", Arrays.toString(shadowOf(list).getItems()));
	}
}
