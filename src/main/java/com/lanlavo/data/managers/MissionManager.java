package com.lanlavo.data.managers;

import android.util.Log;

public class MissionManager extends BaseManager {
	private static MissionManager _instance;

	/**
	 * Returns the same singleton as Instance_2, typed as the BaseManager base class.
	 */
	public static BaseManager Instance() {
		return Instance_2();
	}

	/**
	 * Instance method which insures this class behaves as a singleton
	 * 
	 */
	public static MissionManager Instance_2() {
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
