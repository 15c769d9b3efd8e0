package com.lanlavo.data.managers;

import android.util.Log;

/**
 * Singleton manager that logs each pulse and then runs the base pulse.
 */
public class ChatroomManager extends BaseManager {
	private static ChatroomManager _instance	= null;
	
	/**
	 * Returns the same instance as Instance_2, typed as BaseManager.
	 */
	public static BaseManager Instance() {
		return ChatroomManager.Instance_2();
	}
	public static ChatroomManager Instance_2() {
		if (_instance == null) {
			_instance = new ChatroomManager();
		}
		return _instance;
	}
	
	@Override
	public void Pulse() {
		// Logged at verbose level once per GlobalManager tick.
		Log.v("DATA", "Pulse in " + ChatroomManager.this.getClass().toString());
		super.Pulse();
	}
}
