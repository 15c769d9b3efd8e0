/*
 * Vessel subtype built from JSON; the constructor only hands the object to Vessel's field parsing.
 */
package com.lanlavo.data.objects;

import org.json.JSONObject;

public class AIS extends Vessel 
{

	public AIS(JSONObject json)
	{
		super(json);
	}

}
