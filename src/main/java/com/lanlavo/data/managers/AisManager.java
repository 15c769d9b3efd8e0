package com.lanlavo.data.managers;

import android.util.Log;

/**
 * Singleton manager that logs each pulse and then runs the base pulse.
 */
public class AisManager extends BaseManager {
	private static AisManager _instance	= null;
	
	/**
	 * Returns the same instance as Instance_2, typed as BaseManager.
	 */
	public static BaseManager Instance() {
		return AisManager.Instance_2();
	}
	public static AisManager Instance_2() {
		if (_instance == null) {
			_instance = new AisManager();
		}
		return _instance;
	}
	
	@Override
	public void Pulse() {
		// v is logged at verbose level once per GlobalManager tick.
		Log.v("DATA", "Pulse in " + AisManager.this.getClass().toString());
		super.Pulse();
	}
}
