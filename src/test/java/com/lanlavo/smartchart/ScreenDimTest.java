/*
 * Signs a corn user in, waits out the 30 s idle period, and checks that the window brightness
 * drops to 0.1 and that one touch on the activity brings it back to 1.0.
 */
package com.lanlavo.smartchart;

import static org.junit.Assert.assertEquals;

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
	public void cornUsersScreenDimsWhenIdleAndATouchRestoresIt() throws InterruptedException
	{
		ChartActivity act = Chart.signIn("alice", "alice1");
		act.onUserInteraction();
		// the idle time is 30 s of the wall clock
		Thread.sleep(30000);
		Chart.waitFor(() -> act.getWindow().getAttributes().screenBrightness == 0.1f);
		long t = SystemClock.uptimeMillis();
		act.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Lets the work queued by the touch run before the brightness is read again.
		Chart.idle();
		assertEquals(1.0f, act.getWindow().getAttributes().screenBrightness, 0);
	}
}
