package com.lanlavo.data.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class VesselInfo extends BaseObject 
{
	
	private String _name = "";
	
	/**
	 * VesselInfo(JSONObject json)
	 *
 	 * Constructor which takes JSON
	 *
	 * @param json An object created from raw JSON
	 */
	public VesselInfo(JSONObject json)
	{
		super(json);
		
		try {
			// GetID() holds an Integer, or null when VesselID is absent.
			_id = getJSONinteger("VesselID");
			// A missing key sets null, replacing the "" default.
			_name = getJSONstring("VesselName");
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
	 * @return The name of this vessel
	 */
	public String GetName() { return _name; }
	

}
