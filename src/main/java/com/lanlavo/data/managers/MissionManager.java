package com.lanlavo.data.managers;

import android.util.Log;

public class MissionManager extends BaseManager {
	private static MissionManager _instance;

	/**
	 * Instance method which insures this class behaves as a singleton
	 * 
	 */
	public static MissionManager Instance() {
		if (_instance == null) {
			_instance = new MissionManager();
		}
		return _instance;
	}

	@Override
	public void Pulse() {
		Log.v("DATA", "Pulse in " + this.getClass().toString());
		super.Pulse();
	}
}
