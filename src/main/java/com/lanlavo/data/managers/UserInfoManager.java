/*
 * Fetches user info records by ID through RestAISiManager and stores them in the object store
 * inherited from BaseManager, through one shared instance. QueryUserInfo passes this object as the
 * listener, so the reply arrives in onRestGetResult. That method parses a JSON array and inserts
 * one UserInfo per element. The other callbacks do nothing.
 */
package com.lanlavo.data.managers;

import android.util.Log;

import com.lanlavo.data.objects.UserInfo;
import com.lanlavo.rest.RestAISiManager;
import com.lanlavo.rest.RestObject;
import com.lanlavo.rest.RestResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager extends BaseManager implements RestResultListener {
	private static UserInfoManager _instance;

	/**
	 * Instance method which insures this class behaves as a singleton
	 * 
	 */
	public static UserInfoManager Instance() {
		if (_instance == null) {
			_instance = new UserInfoManager();
		}
		return _instance;
	}

	@Override
	public void Pulse() {
		Log.v("DATA", "Pulse in " + this.getClass().toString());
		super.Pulse();
	}

	public UserInfoManager() {
		super();
	}

	public void QueryUserInfo(Integer id) {
		RestAISiManager.Instance().getUserInfo(id, this);
	}
	
	@Override
	public void onRestGetResult(String tag, String result) {
		// Only the "UserInfo" tag gives compareTo a result of 0; with no default branch, every
		// other tag is ignored.
		switch (tag.compareTo("UserInfo")) {
		case 0:
			try {
				JSONArray jUserInfoArray = new JSONArray(result);
				for (int i = 0; i < jUserInfoArray.length(); i++) {
					JSONObject jUserInfo = jUserInfoArray.getJSONObject(i);
					UserInfo userinfo = new UserInfo(jUserInfo);
					InsertObject(userinfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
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
