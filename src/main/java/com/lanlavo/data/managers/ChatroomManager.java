/*
 * Lazily created singleton built on BaseManager's object map; each pulse logs the class name and
 * then calls the empty base pulse.
 */
package com.lanlavo.data.managers;

import android.util.Log;

public class ChatroomManager extends BaseManager {
	private static ChatroomManager _instance	= null;
	
	public static ChatroomManager Instance() {
		if (_instance == null) {
			_instance = new ChatroomManager();
		}
		return _instance;
	}
	
	@Override
	public void Pulse() {
		Log.v("DATA", "Pulse in " + ChatroomManager.this.getClass().toString());
		super.Pulse();
	}
}
