/*
 * Keeps the users shown around the chart, through one shared instance. Every eleventh call, Pulse
 * asks RestAISiManager for user telemetry within the chart area. The reply arrives in
 * onRestGetResult, which parses a JSON array into User objects. UpdateOwnLocation builds the
 * current user's entry from GlobalManager's position data, and GetUserForVessel searches the
 * stored users by vessel.
 */
package com.lanlavo.data.managers;

import android.util.Log;

import com.lanlavo.data.objects.BaseObject;
import com.lanlavo.data.objects.User;
import com.lanlavo.rest.RestAISiManager;
import com.lanlavo.rest.RestObject;
import com.lanlavo.rest.RestResultListener;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager extends BaseManager implements RestResultListener {
	private static UserManager _instance;
	private int pulseCount = 0;
	
	/**
	 * Instance method which insures this class behaves as a singleton
	 * 
	 */
	public static UserManager Instance() {
		if (_instance == null) {
			_instance = new UserManager();
		}
		return _instance;
	}

	@Override
	public void Pulse() {
		Log.v("DATA", "Pulse in " + this.getClass().toString());
		// The count runs 1 to 11 and resets once it passes 10, so with pulses numbered from 1 the
		// query runs on pulses 11, 22, 33 and so on.
		pulseCount++;
		if (pulseCount > 10) {
			pulseCount = 0;
			Double lat = GlobalManager.Instance().GetChartLat();
			Double lon = GlobalManager.Instance().GetChartLon();
			GlobalManager.Instance().GetChartScale();
			Double range = GlobalManager.Instance().GetChartRange();
			// The query is skipped while no vessel is set or while the chart latitude, longitude
			// or range is zero.
			if ((GlobalManager.Instance().GetVesselID() != 0) && (lat != 0) && (lon != 0) && (range != 0)) {
				RestAISiManager.Instance().queryForUserTelemetry(lat, lon, range, this);
			}
		}
		super.Pulse();
	}

	public UserManager() {
		super();
	}

	@Override
	public void onRestGetResult(String tag, String result) {
		switch (tag.compareTo("UserTelemetry")) {
		case 0:
			try {
				JSONArray jUsers = new JSONArray(result);
				for (int i = 0; i < jUsers.length(); i++) {
					JSONObject jUser = jUsers.getJSONObject(i);
					User usr = new User(jUser);
					
					// Entries whose ID equals the current user's are not inserted, yet their
					// timestamp still reaches setUserLocationUpdateTime below.
					if (!usr.GetID().equals(GlobalManager.Instance().GetID())) {
						InsertObject(usr);
					}
					
					RestAISiManager.Instance().setUserLocationUpdateTime(usr.GetTimestamp());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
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

	// The current user's own entry is only added through UpdateOwnLocation
	@Override
	public void InsertObject(BaseObject obj) {
		if ((Integer)obj.GetID() != GlobalManager.Instance().GetID()) {
			super.InsertObject(obj);
		}
	}

	/**
	 * Returns the first stored user whose vessel ID equals vslID, or null if none matches or the
	 * store is null; every stored object must be a User, or the cast throws.
	 */
	public Object GetUserForVessel(Integer vslID) {
		ArrayList<BaseObject> usrs = GetObjects();
		if (usrs != null) {
			Iterator<BaseObject> iter = usrs.iterator();
			while (iter.hasNext()) {
				BaseObject obj = iter.next();
				User usr = (User)obj;
				if (usr.GetVesselID().equals(vslID)) {
					return usr;
				}
			}
		}
		return null;
	}
	
	public void UpdateOwnLocation() {
		JSONObject jUser = new JSONObject();
		try {
			jUser.put("UserID", GlobalManager.Instance().GetID());
			jUser.put("ScreenName", "You");
			jUser.put("Latitude", GlobalManager.Instance().GetLat());
			jUser.put("Longitude", GlobalManager.Instance().GetLon());
			jUser.put("HorizontalAccuracy", GlobalManager.Instance().GetAccuracy());
			jUser.put("Altitude", GlobalManager.Instance().GetAltitude());
			jUser.put("VerticalAccuracy", GlobalManager.Instance().GetVertAccuracy());
			jUser.put("Heading", GlobalManager.Instance().GetHeading());
			jUser.put("SOG", GlobalManager.Instance().GetSpeed());
			jUser.put("VesselID", GlobalManager.Instance().GetVesselID());
			jUser.put("LastUpdate", GlobalManager.getTimeStampStr(System.currentTimeMillis()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		User usr = new User(jUser);
		// super.InsertObject bypasses this class's override, which is written to refuse the
		// current user's ID.
		super.InsertObject(usr);
	}
}
