package com.lanlavo.data.objects;

import org.json.JSONObject;

public class Chatroom extends BaseObject 
{
	
	/**
	 * Chatroom(JSONObject json)
	 *
 	 * Constructor which takes JSON
	 *
	 * @param json An object created from raw JSON
	 */
	public Chatroom(JSONObject json)
	{
		super(json);
	}
	
}
