package com.lanlavo.chart;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/**
 * The start command (README): starts the server replacement, then creates ChartActivity under
 * Robolectric as the launcher intent would and prints what its screen shows. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		AppServer.start();
		ChartActivity act = Robolectric.buildActivity(ChartActivity.class).setup().get();
		System.out.println("== " + act.getTitle() + " ==");
		print(act.getWindow().getDecorView());
	}

	private static void print(View v)
	{
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
