package com.lanlavo.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.lanlavo.activeCaptain.PreferencesActivity;
import com.lanlavo.smartchart.R;

import org.robolectric.Robolectric;


/**
 * Test helper, not a test: drives the chart and the ActiveCaptain screen as a user would, against
 * the service replacement in stubs/.
 */
public class AcSession
{
	public final ChartActivity chart;
	public final MapView map;
	public ActiveCaptainActivity ac;

	/** Starts the service replacement with its own data, the chart, and presses Accept. */
	public AcSession()
	{
		chart = Chart.open();
		map = chart.findViewById(R.id.chart_map);
	}

	/** The chart's ActiveCaptain button, then the screen it starts. */
	public ActiveCaptainActivity open()
	{
		chart.findViewById(R.id.chart_ac_button).performClick();
		Intent i = shadowOf(chart).getNextStartedActivity();
		assertEquals(ActiveCaptainActivity.class.getName(), i.getComponent().getClassName());
		ac = Robolectric.buildActivity(ActiveCaptainActivity.class, i).setup().get();
		return ac;
	}

	/** Login, the preferences screen with its Save and exit button, and the return to the screen. */
	public void login(String user, String password)
	{
		ac.findViewById(R.id.ac_login_button).performClick();
		Intent i = shadowOf(ac).getNextStartedActivity();
		PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, i).setup().get();
		((EditTextPreference) prefs.findPreference("acUserName")).setText(user);
		((EditTextPreference) prefs.findPreference("acPassword")).setText(password);
		ListView lv = prefs.getListView();
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		assertTrue(prefs.isFinishing());
		shadowOf(ac).receiveResult(i, Activity.RESULT_CANCELED, null);
	}

	/** Logs in as the service's captain and waits until the first download is parsed. */
	public ActiveCaptainActivity downloaded()
	{
		open();
		login("captain", "sail1");
		Chart.waitFor(() -> text(ac, R.id.ac_status_text).equals("Finished!"));
		settle();
		return ac;
	}

	public static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static long count(Context c, String table, String where)
	{
		SQLiteDatabase db = SQLiteDatabase.openDatabase(c.getDatabasePath("activecaptainencrypted").getPath(), null, 0);
		try { return DatabaseUtils.queryNumEntries(db, table, where); }
		finally { db.close(); }
	}

	/** Waits until no request is running and the main looper has nothing left to do. */
	public static void settle()
	{
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		Chart.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/**
	 * Drags the chart a little (which stops its centring on the own position), shows the box of
	 * the given half width (degrees) around the Newport markers, then zooms in twice about its
	 * centre with a pinch; a wider box than last time makes the chart query again.
	 */
	public void pinch(double half)
	{
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, 100, 100);
		touch(t, MotionEvent.ACTION_MOVE, 140, 100);
		touch(t, MotionEvent.ACTION_UP, 140, 100);
		Point a = project(-71.325 - half, 41.494 - half);
		Point b = project(-71.325 + half, 41.494 + half);
		Envelope box = new Envelope();
		box.setXMin(a.getX());
		box.setYMin(a.getY());
		box.setXMax(b.getX());
		box.setYMax(b.getY());
		map.setExtent(box);
		float cx = map.getWidth() / 2f, cy = map.getHeight() / 2f;
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(t, MotionEvent.ACTION_DOWN, cx - 20, cy);
		touch(t, MotionEvent.ACTION_POINTER_DOWN | second, cx - 20, cy, cx + 20, cy);
		touch(t, MotionEvent.ACTION_MOVE, cx - 40, cy, cx + 40, cy);
		touch(t, MotionEvent.ACTION_POINTER_UP | second, cx - 40, cy, cx + 40, cy);
		touch(t, MotionEvent.ACTION_UP, cx - 40, cy);
	}

	private Point project(double lon, double lat)
	{
		return (Point) GeometryEngine.project(new Point(lon, lat), SpatialReference.create(4326), map.getSpatialReference());
	}

	/** Marker ids on the chart's Active Captain layer, in order. */
	public List<Integer> shown()
	{
		List<Integer> ids = new ArrayList<>();
		for (Layer l : map.getLayers())
			if (l instanceof GraphicsLayer)
				for (int g : ((GraphicsLayer) l).getGraphicIDs())
				{
					Object id = ((GraphicsLayer) l).getGraphic(g).getAttributes().get("DBID");
					if (id != null)
						ids.add((Integer) id);
				}
		Collections.sort(ids);
		return ids;
	}

	/** Taps the marker at lon/lat, checking that the graphic there is the one with that id. */
	public void tap(int id, double lon, double lat)
	{
		Point p = map.toScreenPoint(project(lon, lat));
		boolean there = false;
		for (Layer l : map.getLayers())
			if (l instanceof GraphicsLayer)
				for (int g : ((GraphicsLayer) l).getGraphicIDs((float) p.getX(), (float) p.getY(), 1))
					there |= Integer.valueOf(id).equals(((GraphicsLayer) l).getGraphic(g).getAttributes().get("DBID"));
		assertTrue("marker " + id + " at its place", there);
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, (float) p.getX(), (float) p.getY());
		touch(t, MotionEvent.ACTION_UP, (float) p.getX(), (float) p.getY());
		Chart.idle();
	}

	/** The callout's info button; returns the intent it starts. */
	public Intent info()
	{
		map.findViewById(R.id.mapItemInfo).performClick();
		return shadowOf(chart).getNextStartedActivity();
	}

	private void touch(long t, int action, float... xy)
	{
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++)
		{
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		MotionEvent e = MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		map.dispatchTouchEvent(e);
		e.recycle();
	}
}
