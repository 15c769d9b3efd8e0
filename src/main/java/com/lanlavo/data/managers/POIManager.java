package com.lanlavo.data.managers;

import android.util.Log;

public class POIManager extends BaseManager {
	private static POIManager _instance;

	/**
	 * Instance method which insures this class behaves as a singleton
	 * 
	 */
	public static POIManager Instance() {
		if (_instance == null) {
			_instance = new POIManager();
		}
		return _instance;
	}

	@Override
	public void Pulse() {
		Log.v("DATA", "Pulse in " + this.getClass().toString());
		super.Pulse();
	}
}
