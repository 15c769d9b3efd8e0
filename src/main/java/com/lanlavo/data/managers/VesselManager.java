/*
 * Keeps vessel positions near the chart up to date, through one shared instance. Every eleventh
 * call, Pulse asks RestAISiManager for vessel telemetry within the chart's latitude, longitude and
 * range, passing this object as the listener. onRestGetResult parses the JSON array reply into
 * Vessel objects. For each one it records the timestamp with setLocationUpdateTime and then
 * inserts the vessel.
 */
package com.lanlavo.data.managers;

import android.util.Log;

import com.lanlavo.data.objects.Vessel;
import com.lanlavo.rest.RestAISiManager;
import com.lanlavo.rest.RestObject;
import com.lanlavo.rest.RestResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VesselManager extends BaseManager implements RestResultListener {
	private static VesselManager _instance;
	private int pulseCount = 0;
	
	/**
	 * Instance method which insures this class behaves as a singleton
	 * 
	 */
	public static VesselManager Instance() {
		if (_instance == null) {
			_instance = new VesselManager();
		}
		return _instance;
	}

	@Override
	public void Pulse() {
		Log.v("DATA", "Pulse in VesselManager");
		// The count runs 1 to 11 before it resets, so the query goes out on pulses 11, 22, 33 and
		// so on.
		pulseCount++;
		if (pulseCount > 10) {
			pulseCount = 0;
			Double lat = GlobalManager.Instance().GetChartLat();
			Double lon = GlobalManager.Instance().GetChartLon();
			GlobalManager.Instance().GetChartScale();
			Double range = GlobalManager.Instance().GetChartRange();
			// Only a nonzero vessel ID is required here; zero chart values are sent as they are.
			if (GlobalManager.Instance().GetVesselID() != 0) {
				RestAISiManager.Instance().queryForVesselTelemetry(lat, lon, range, this);
			}
		}
		super.Pulse();
	}

	public VesselManager() {
		super();
	}

	@Override
	public void onRestGetResult(String tag, String result) {
		// Any tag other than "VesselTelemetry" is ignored, since there is no default branch.
		switch (tag.compareTo("VesselTelemetry")) {
		case 0:
			try {
				JSONArray jVessels = new JSONArray(result);
				for (int i = 0; i < jVessels.length(); i++) {
					JSONObject jVessel = jVessels.getJSONObject(i);
					Vessel vsl = new Vessel(jVessel);
					RestAISiManager.Instance().setLocationUpdateTime(vsl.GetTimestamp());
					InsertObject(vsl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRestPostResult(String tag, String result) {
	}

	@Override
	public void onRestBinaryResult(String tag, byte[] result) {
	}

	@Override
	public void onRestError(RestObject.RestType type, String tag, String msg) {
	}
}
