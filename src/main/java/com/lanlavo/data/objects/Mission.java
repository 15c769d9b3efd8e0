package com.lanlavo.data.objects;

import org.json.JSONObject;

public class Mission extends BaseObject 
{
	
	/**
	 * Mission(JSONObject json)
	 *
 	 * Constructor which takes JSON
	 *
	 * @param json An object created from raw JSON
	 */
	public Mission(JSONObject json)
	{
		super(json);
	}

}
