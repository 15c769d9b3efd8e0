package com.lanlavo.data.objects;

import org.json.JSONObject;

public class POI extends BaseObject 
{
	
	/**
	 * POI(JSONObject json)
	 *
 	 * Constructor which takes JSON
	 *
	 * @param json An object created from raw JSON
	 */
	public POI(JSONObject json)
	{
		super(json);
	}

}
