/*
 * Fetches vessel info records by vessel ID through RestAISiManager and stores them in the object
 * store inherited from BaseManager, through one shared instance. QueryVesselInfo passes this
 * object as the listener, and onRestGetResult parses the JSON array reply into VesselInfo objects.
 * Pulse logs and then forwards to BaseManager.Pulse. The other callbacks do nothing.
 */
package com.lanlavo.data.managers;

import android.util.Log;

import com.lanlavo.data.objects.VesselInfo;
import com.lanlavo.rest.RestAISiManager;
import com.lanlavo.rest.RestObject;
import com.lanlavo.rest.RestResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VesselInfoManager extends BaseManager implements RestResultListener {
	private static VesselInfoManager _instance;
	private int pulseCount = 0;
	
	/**
	 * Instance method which insures this class behaves as a singleton
	 * 
	 */
	public static VesselInfoManager Instance() {
		if (_instance == null) {
			_instance = new VesselInfoManager();
		}
		return _instance;
	}

	public VesselInfoManager() {
		super();
	}

	@Override
	public void Pulse() {
		Log.v("DATA", "Pulse in VesselInfoManager");
		pulseCount++;
		if (pulseCount > 10) {
			pulseCount = 0;
		}
		super.Pulse();
	}

	public void QueryVesselInfo(Object vslID) {
		// The key is cast to Integer, so an ID of any other type throws ClassCastException here.
		RestAISiManager.Instance().getVesselInfo((Integer) vslID, this);
	}
	
	@Override
	public void onRestGetResult(String tag, String result) {
		// Only the "VesselInfo" tag is handled, and any other tag is ignored. A bad element ends
		// the loop but keeps the entries inserted before it.
		switch (tag.compareTo("VesselInfo")) {
		case 0:
			try {
				JSONArray jVesselInfoArray = new JSONArray(result);
				for (int i = 0; i < jVesselInfoArray.length(); i++) {
					JSONObject jVesselInfo = jVesselInfoArray.getJSONObject(i);
					VesselInfo vslinfo = new VesselInfo(jVesselInfo);
					InsertObject(vslinfo);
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
