package com.lanlavo.smartchart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lanlavo.chart.Chart;
import com.lanlavo.chart.ChartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenDimTest
{
	@Test
	public void cornUsersScreenDimsWhenIdleAndATouchRestoresIt()
	{
		ChartActivity act = Chart.signIn("alice", "alice1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		Chart.waitFor(() -> act.getWindow().getAttributes().screenBrightness == 0.1f);
		long t = SystemClock.uptimeMillis();
		act.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Chart.idle();
		assertEquals(1.0f, act.getWindow().getAttributes().screenBrightness, 0);
	}
}
