/*
 * Base wrapper for a parsed JSON object and an identifier that subclasses assign in their
 * constructors. The protected getters read one named key each, returning null when the JSON is
 * null or the key is absent.
 */
package com.lanlavo.data.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseObject 
{
	protected JSONObject _json = null;
	/**
	 * Starts as Integer 0, but subclasses overwrite it with an Integer or a String, which is null
	 * if the key was missing.
	 */
	protected Object _id = 0;
	
	public BaseObject(JSONObject json)
	{
		_json = json;
	}

	public Object GetID() { return _id; }
	public JSONObject GetJSON() { return _json; }

	/**
	 * A key that exists but holds a value that can't be converted still throws JSONException to
	 * the caller.
	 */
	protected Double getJSONdouble(String name) throws JSONException
	{
		return (_json != null && _json.has(name)) ? _json.getDouble(name) : null;
	}

	protected Integer getJSONinteger(String name) throws JSONException
	{
		return (_json != null && _json.has(name)) ? _json.getInt(name) : null;
	}

	protected String getJSONstring(String name) throws JSONException
	{
		return (_json != null && _json.has(name)) ? _json.getString(name) : null;
	}

}
