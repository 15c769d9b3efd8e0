package com.lanlavo.data.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends BaseObject 
{
	private String _screenName = "";

	/**
	 * UserInfo(JSONObject json)
	 *
 	 * Constructor which takes JSON
	 *
	 * @param json An object created from raw JSON
	 */
	public UserInfo(JSONObject json)
	{
		super(json);
		
		try {
			// GetID() holds an Integer, or null when UserID is absent.
			_id = getJSONinteger("UserID");
			// A missing key sets null, replacing the "" default.
			_screenName = getJSONstring("ScreenName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * ScreenName()
	 *
 	 * Accessor for this object's screen name 
	 *
	 * @return The screen name of this user
	 */
	public String ScreenName() { return _screenName; }
	
}
