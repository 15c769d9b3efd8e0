package com.lanlavo.arvcop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.lanlavo.chart.Chart;
import com.lanlavo.chart.ChartActivity;
import com.lanlavo.data.managers.VesselManager;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.MarkerObject;
import com.lanlavo.database.ACDataSource;
import com.lanlavo.poiinfo.POIMgr;
import com.lanlavo.smartchart.R;

import java.util.HashMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: alice signs in on the chart at (LAT, LON) with a back camera and a GPS lock, with
 * bob's vessel, an AIS target, a POI sent to her and a marina just south of her (ahead of the
 * camera, which looks south until a compass reading arrives), then presses the chart's AR button.
 */
final class ARSession
{
	static final double LAT = 41.49, LON = -71.32;
	/** bob's vessel 201, AIS target 366000001, POI "Fuel dock", marina 9001: lat, lon. */
	static final double[][] AT = { { 41.4855, -71.3204 }, { 41.4835, -71.3193 }, { 41.4790, -71.3210 }, { 41.4760, -71.3195 } };

	final ChartActivity chart;
	final ARView view;

	ARSession()
	{
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		chart = Chart.signIn("alice", "alice1");
		Chart.http("POST", "vesseltelemetry", "{\"UserID\":\"2\",\"VesselID\":\"201\",\"Lat\":\"" + AT[0][0] + "\",\"Lon\":\"" + AT[0][1] + "\"}");
		Chart.http("POST", "aisabtelemetry", "{\"MMSI\":366000001,\"CallSign\":\"WDC1234\",\"Latitude\":" + AT[1][0] + ",\"Longitude\":" + AT[1][1] + "}");
		Chart.http("POST", "poi", "{\"fromId\":\"2\",\"toId\":\"1\",\"latitude\":\"" + AT[2][0] + "\",\"longitude\":\"" + AT[2][1] + "\",\"title\":\"Fuel dock\",\"iconName\":\"pin_red\"}");
		MarkerObject marina = new MarkerObject();
		marina.insertValue("ID", "9001");
		marina.insertValue("Type", "0");
		marina.insertValue("Name", "South Marina");
		marina.insertValue("DisplayLat", "" + AT[3][0]);
		marina.insertValue("DisplayLon", "" + AT[3][1]);
		ACDataSource db = new ACDataSource(RuntimeEnvironment.getApplication());
		db.open();
		db.createMarker(marina);
		db.close();

		// the chart's pollers bring the vessel, the AIS target and the POI; the GPS lock enables AR
		waitFor(() -> VesselManager.Instance().GetObject(201) != null
			&& DataManager.Instance().getAisVessel(366000001) != null
			&& POIMgr.Instance(null).getPOIlist() != null && POIMgr.Instance(null).getPOIlist().size() == 1
			&& chart.findViewById(R.id.arButton).isEnabled());
		chart.findViewById(R.id.arButton).performClick();
		Intent ar = shadowOf(chart).getNextStartedActivity();
		view = Robolectric.buildActivity(ARView.class, ar).setup().get();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(chart);
		// the chart keeps its GPS while the AR view is in front: the next fix reaches both
		Chart.gpsFix(chart, LAT, LON);
	}

	/** Opens a settings dialog from the AR view's menu, moves its bar unless progress is -1, presses OK. */
	void set(int item, int progress)
	{
		set(view, item, progress);
	}

	/** The same on another AR view. */
	void set(ARView view, int item, int progress)
	{
		Menu menu = new RoboMenu(view);
		view.onCreateOptionsMenu(menu);
		view.onOptionsItemSelected(menu.getItem(item));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (progress >= 0)
			((SeekBar) ReflectionHelpers.getField(view, "_seekBar")).setProgress(progress);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Chart.idle();
	}

	/** The titles the view's last pulse picked for the touch list. */
	TreeSet<Object> picked()
	{
		return picked(view);
	}

	/** Read under the view's lock, as the pulse rebuilds the map on the timer thread. */
	static TreeSet<Object> picked(ARView view)
	{
		ReentrantLock lock = ReflectionHelpers.getStaticField(ARView.class, "_lock");
		lock.lock();
		try
		{
			return new TreeSet<>(((HashMap<Object, ?>) ReflectionHelpers.getField(view, "highlightedObjects")).keySet());
		}
		finally
		{
			lock.unlock();
		}
	}

	HashMap<Object, ARObj> objects(String map)
	{
		return ReflectionHelpers.getField(view, map);
	}

	/** Touches the AR view at x across its width, as a finger would. */
	void touch(float x)
	{
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * view.mAREngine.getRenderer().getWidth(), 200, 0));
		Chart.idle();
	}

	/**
	 * Runs the main looper, with a GPS fix each second as the receiver gives them, until the
	 * condition holds, for at most 40 s (the pollers run every 10 to 15 s).
	 */
	void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 40000;
		for (int i = 0; !condition.getAsBoolean(); i++)
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (i % 10 == 0)
				Chart.gpsFix(chart, LAT, LON);
			try { Thread.sleep(100); } catch (InterruptedException e) { throw new RuntimeException(e); }
			Chart.idle();
		}
	}
}
