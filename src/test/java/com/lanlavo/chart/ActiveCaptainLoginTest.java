package com.lanlavo.chart;

import static com.lanlavo.chart.AcSession.text;
import static com.lanlavo.chart.Chart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import android.content.Context;

import com.lanlavo.database.ACDataSource;
import com.lanlavo.smartchart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 2: the chart's button opens the ActiveCaptain screen, whose Login validates the account. */
@RunWith(RobolectricTestRunner.class)
public class ActiveCaptainLoginTest
{
	@Test
	public void chartButtonOpensTheScreenWhereOnlyTheRightPasswordLogsIn() throws Exception
	{
		AcSession s = new AcSession();
		ActiveCaptainActivity ac = s.open();
		assertFalse(ac.findViewById(R.id.ac_update_button).isEnabled());

		s.login("captain", "sail2");
		waitFor(() -> text(ac, R.id.ac_status_text).equals("Failed to log in!"));
		assertTrue(ac.findViewById(R.id.ac_login_button).isEnabled());
		assertFalse(ac.findViewById(R.id.ac_reset_button).isEnabled());
		assertFalse(ac.findViewById(R.id.ac_update_button).isEnabled());

		// the database is busy (as while the chart reads markers) when the first log-in clears it:
		// the screen goes on without waiting for it
		CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		AtomicBoolean waited = new AtomicBoolean();
		Thread busy = new Thread(() -> {
			ACDataSource ds = new ACDataSource(ac);
			ds.open();
			held.countDown();
			try { waited.set(!release.await(10, TimeUnit.SECONDS)); } catch (InterruptedException e) { }
			ds.close();
		});
		busy.start();
		held.await();

		// the password is sent hashed and compared without case
		s.login("captain", "SAIL1");
		waitFor(() -> text(ac, R.id.ac_status_text).equals("Successfully logged in!"));
		release.countDown();
		busy.join();
		assertFalse("the screen waited for the database", waited.get());
		assertTrue(ac.findViewById(R.id.ac_reset_button).isEnabled());
		assertEquals("UC7001NPT", ac.getSharedPreferences("ActiveCaptainPref", Context.MODE_PRIVATE).getString("ac_uc", null));
		// the first log-in starts the download; let it end
		waitFor(() -> text(ac, R.id.ac_status_text).equals("Finished!"));
		AcSession.settle();
	}
}
