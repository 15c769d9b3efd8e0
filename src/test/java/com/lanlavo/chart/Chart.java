package com.lanlavo.chart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;

import com.lanlavo.smartchart.LoginDialog;
import com.lanlavo.smartchart.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/**
 * Test helper: opens the chart as a user does (Accept, then the sign-in dialog) against the server
 * replacement.
 */
public final class Chart
{
	public static ChartActivity open()
	{
		AppServer.start().reset();
		ChartActivity act = Robolectric.buildActivity(ChartActivity.class).setup().get();
		act.findViewById(R.id.disclaimer_accept).performClick();
		idle();
		return act;
	}

	public static LoginDialog loginDialog()
	{
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof LoginDialog)
				return (LoginDialog) d;
		return null;
	}

	/** Types the account into the sign-in dialog and asks for its vessels; returns the dialog. */
	public static LoginDialog getVessels(String user, String password)
	{
		LoginDialog login = loginDialog();
		((TextView) login.findViewById(R.id.login_username)).setText(user);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_signin).performClick();
		return login;
	}

	public static ChartActivity signIn(String user, String password)
	{
		ChartActivity act = open();
		final LoginDialog login = getVessels(user, password);
		waitFor(() -> login.findViewById(R.id.vesselSpinner).isEnabled());
		login.findViewById(R.id.login_signin).performClick();
		idle();
		return act;
	}

	/** Moves the own GPS position, as the location provider would. */
	public static void gpsFix(ChartActivity act, double lat, double lon)
	{
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
	}

	/** Sends a request to the server replacement as another client would; returns the answer. */
	public static String http(String method, String path, String body)
	{
		try
		{
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:11001/api/" + path).openConnection();
			c.setRequestMethod(method);
			if (body != null)
			{
				c.setDoOutput(true);
				c.getOutputStream().write(body.getBytes("UTF-8"));
			}
			return new String(c.getInputStream().readAllBytes(), "UTF-8");
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Taps the map where a map point lies on screen. */
	public static void tapMap(MapView map, Point mapPoint)
	{
		Point p = map.toScreenPoint(mapPoint);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) p.getX(), (float) p.getY(), 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, (float) p.getX(), (float) p.getY(), 0));
		idle();
	}

	/** All text shown in a view tree, one view a line, as the user reads it. */
	public static String texts(View v)
	{
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof ListView)
		{
			ListView l = (ListView) v;
			l.measure(0, 0);
			l.layout(0, 0, 1000, 10000);
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	public static void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 20000;
		while (true)
		{
			idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}
}
