package com.lanlavo.data.objects;

import org.json.JSONObject;

public class Text extends BaseObject 
{
	
	/**
	 * Text(JSONObject json)
	 *
 	 * Constructor which takes JSON
	 *
	 * @param json An object created from raw JSON
	 */
	public Text(JSONObject json)
	{
		super(json);
	}

}
