package com.lanlavo.data.objects;

import org.json.JSONObject;

public class Marker extends BaseObject 
{
	
	/**
	 * Marker(JSONObject json)
	 *
 	 * Constructor which takes JSON
	 *
	 * @param json An object created from raw JSON
	 */
	public Marker(JSONObject json)
	{
		super(json);
	}

}
