package com.lanlavo.data.managers;

import android.util.Log;

public class ImageManager extends BaseManager {
	private static ImageManager _instance;

	/**
	 * Instance method which insures this class behaves as a singleton
	 * 
	 */
	public static ImageManager Instance() {
		if (_instance == null) {
			_instance = new ImageManager();
		}
		return _instance;
	}

	@Override
	public void Pulse() {
		Log.v("DATA", "Pulse in " + this.getClass().toString());
		super.Pulse();
	}
}
