/*
 * Listener registered with DataManager on construction that reports the user's own position on
 * each orientation update. Reporting goes ahead only when a user ID and a vessel ID are set, demo
 * mode is off and own JSON exists. The same JSON then goes to RestManager and to RestAISiManager's
 * telemetry post, which cancels a still-pending earlier post, and UserManager updates its own
 * location.
 */
package com.lanlavo.rest;

import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.UserManager;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class RestLocationReporter implements DataManagerListener {

	private Integer _userID = 0;
	public RestLocationReporter(Integer userID) {
		DataManager.Instance().attach(this, DataManager.class);
	}

	@Override
	public void objectUpdate(ArrayList<Object> objList) {
		
	}
	
	@Override
	public void timerPulse(int pulseID) {
		
	}

	@Override
	public void orientationUpdate() {
		
		// The user ID is read from GlobalManager on every update, so a later login or logout takes
		// effect without a new reporter.
		_userID = GlobalManager.Instance().GetID();
		
		if (_userID == 0) return;
		if (DataManager.Instance().demoMode()) return;
		
		int vslID = GlobalManager.Instance().GetVesselID();
		
		if (vslID != 0) {
			JSONObject json = GlobalManager.Instance().GetOwnJSON();
			if (json != null) {
				RestManager.Instance().reportOwnLocation(json);
				RestAISiManager.Instance().sendVesselTelemetry(json);
				UserManager.Instance().UpdateOwnLocation();
			}
		}
		
	}

}
