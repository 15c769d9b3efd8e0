/*
 * Lazily created singleton manager; each pulse logs the class name and then runs the empty base
 * pulse.
 */
package com.lanlavo.data.managers;

import android.util.Log;

public class AisManager extends BaseManager {
	private static AisManager _instance	= null;
	
	public static AisManager Instance() {
		if (_instance == null) {
			_instance = new AisManager();
		}
		return _instance;
	}
	
	@Override
	public void Pulse() {
		Log.v("DATA", "Pulse in " + AisManager.this.getClass().toString());
		super.Pulse();
	}
}
