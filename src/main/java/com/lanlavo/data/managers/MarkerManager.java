package com.lanlavo.data.managers;

import android.util.Log;

public class MarkerManager extends BaseManager {
	private static MarkerManager _instance;

	/**
	 * Instance method which insures this class behaves as a singleton
	 * 
	 */
	public static MarkerManager Instance() {
		if (_instance == null) {
			_instance = new MarkerManager();
		}
		return _instance;
	}

	@Override
	public void Pulse() {
		Log.v("DATA", "Pulse in " + this.getClass().toString());
		super.Pulse();
	}
}
