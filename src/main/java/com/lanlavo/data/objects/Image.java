package com.lanlavo.data.objects;

import org.json.JSONObject;

public class Image extends BaseObject 
{
	
	/**
	 * Image(JSONObject json)
	 *
 	 * Constructor which takes JSON
	 *
	 * @param json An object created from raw JSON
	 */
	public Image(JSONObject json)
	{
		super(json);
	}

}
