package com.lanlavo.data.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Group extends BaseObject 
{
	
	private String _name = "";
	
	/**
	 * Group(JSONObject json)
	 *
 	 * Constructor which takes JSON
	 *
	 * @param json An object created from raw JSON
	 */
	public Group(JSONObject json)
	{
		super(json);
		
		// This type uses String IDs
		try {
			// A missing key sets null here, replacing the "" defaults.
			_id = getJSONstring("GroupID");
			_name = getJSONstring("Name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * GetName()
	 *
 	 * Accessor for this object's name 
	 *
	 * @return The name of this group
	 */
	public String GetName() { return _name; }

}
