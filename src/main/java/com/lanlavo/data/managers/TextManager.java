package com.lanlavo.data.managers;

import android.util.Log;

public class TextManager extends BaseManager {
	private static TextManager _instance;

	/**
	 * Instance method which insures this class behaves as a singleton
	 * 
	 */
	public static TextManager Instance() {
		if (_instance == null) {
			_instance = new TextManager();
		}
		return _instance;
	}

	@Override
	public void Pulse() {
		Log.v("DATA", "Pulse in " + this.getClass().toString());
		super.Pulse();
	}
}
