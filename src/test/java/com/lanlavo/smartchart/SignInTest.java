/*
 * Checks sign-in against the local test server. It reads the REST queue's status text before and
 * after the app opens and fetches user 1 directly. A wrong password then leaves the login dialog
 * open with the vessel spinner disabled and id 0. The right password fills the spinner with two
 * vessels and signs in as user 1 on vessel 101.
 */
package com.lanlavo.smartchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import android.widget.Spinner;

import com.lanlavo.chart.Chart;
import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.rest.RestManager;
import com.lanlavo.rest.RestObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
	@Test
	public void wrongPasswordStaysSignedOutThenRightOneSignsIn()
	{
		// the network queue's status before any request, then again once requests are made
		assertTrue(RestManager.Instance().evalCurrentRestObjects().startsWith("Network queue::\nUser: 0 Vessel: 0"));
		Chart.open();
		assertTrue(RestManager.Instance().evalCurrentRestObjects().startsWith("Network queue::"));
		RestObject users = new RestObject(UUID.randomUUID());
		users.setURL("http://127.0.0.1:11001/api/users/1", RestObject.RestType.GET);
		// A RestObject run synchronously, outside the app's queue, confirms that the server on
		// port 11001 holds user 1 before the dialog relies on it.
		assertTrue(users.RunWithUrlConnection().contains("\"UserName\":\"alice\""));

		LoginDialog login = Chart.getVessels("alice", "wrong");
		// The toast appears even for a wrong password, so it marks the point where the reply has
		// been handled.
		Chart.waitFor(() -> "Login data received".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.isShowing());
		assertTrue(!login.findViewById(R.id.vesselSpinner).isEnabled());
		assertEquals(0, GlobalManager.Instance().GetID());

		Chart.getVessels("alice", "alice1");
		Spinner spinner = login.findViewById(R.id.vesselSpinner);
		Chart.waitFor(() -> spinner.isEnabled());
		// Two vessels come back for the right password, and the first one is preselected.
		assertEquals(2, spinner.getCount());
		assertEquals("Sea Otter", spinner.getSelectedItem().toString());
		login.findViewById(R.id.login_signin).performClick();
		Chart.idle();
		assertTrue(!login.isShowing());
		assertEquals(1, GlobalManager.Instance().GetID());
		assertEquals(101, GlobalManager.Instance().GetVesselID());
	}
}
