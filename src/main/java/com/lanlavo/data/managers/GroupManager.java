/*
 * Fetches a user's groups over REST and stores them in the object store inherited from
 * BaseManager, through one shared instance. GetGroups registers this object as the listener with
 * RestManager. The reply arrives in onRestGetResult, which turns the JSON array into Group
 * objects. Post, binary and error callbacks do nothing.
 */
package com.lanlavo.data.managers;

import android.util.Log;

import com.lanlavo.data.objects.Group;
import com.lanlavo.rest.RestManager;
import com.lanlavo.rest.RestObject;
import com.lanlavo.rest.RestResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManager extends BaseManager implements RestResultListener {
	private static GroupManager _instance;

	/**
	 * Instance method which insures this class behaves as a singleton
	 * 
	 */
	public static GroupManager Instance() {
		if (_instance == null) {
			_instance = new GroupManager();
		}
		return _instance;
	}

	@Override
	public void Pulse() {
		Log.v("DATA", "Pulse in " + this.getClass().toString());
		super.Pulse();
	}

	public void GetGroups(Integer userID) {
		RestManager.Instance().updateGroups(userID, this);
	}

	@Override
	public void onRestGetResult(String tag, String result) {
		// compareTo returns 0 only for the tag "Group", so every other reply is dropped; a null
		// tag throws NullPointerException.
		switch (tag.compareTo("Group")) {
		case 0:
			try {
				JSONArray jGroupArray = new JSONArray(result);
				for (int i = 0; i < jGroupArray.length(); i++) {
					JSONObject jGroup = jGroupArray.getJSONObject(i);
					Group grp = new Group(jGroup);
					InsertObject(grp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRestPostResult(String tag, String result) {
	}

	@Override
	public void onRestBinaryResult(String tag, byte[] result) {
	}

	@Override
	public void onRestError(RestObject.RestType type, String tag, String msg) {
	}

}
