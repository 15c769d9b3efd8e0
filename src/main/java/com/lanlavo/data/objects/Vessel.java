package com.lanlavo.data.objects;

import com.lanlavo.data.managers.GlobalManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Vessel extends BaseObject 
{
	
	/**
	 * These fields have no initialisers. Anything not reached because of a missing key or a parse
	 * failure stays null.
	 */
	private Double _lat;
	private Double _lon;
	private Double _heading;
	private Double _horAcc;
	private Double _alt;
	private Double _vertAcc;
	private Double _cog;
	private Double _sog;

	private String _timestamp;
	private String _name;
	
	/**
	 * Vessel(JSONObject json)
	 *
 	 * Constructor which takes JSON
	 *
	 * @param json An object created from raw JSON
	 */
	public Vessel(JSONObject json)
	{
		super(json);
		
		// Fields are assigned in order, and a JSONException leaves every later field null.
		try {
			_id = getJSONinteger("VesselID");
			_lat = getJSONdouble("Latitude");
			_lon = getJSONdouble("Longitude");
			_heading = getJSONdouble("Heading");
			// This is null when LastUpdate is absent. Only an empty string makes getAge() return
			// 0.
			_timestamp = getJSONstring("LastUpdate");
			_horAcc = getJSONdouble("HorizontalAccuracy");
			_alt = getJSONdouble("Altitude");
			_vertAcc = getJSONdouble("VerticalAccuracy");
			_cog = getJSONdouble("COG");
			_sog = getJSONdouble("SOG");
			_name = getJSONstring("VesselName");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 
	 * getAge()
	 *
 	 * Calculates lapsed time between current time and time of last update
	 *
	 * @return Time lapsed since last update
	 */
	public long getAge()
	{
		// The age is the difference between System.currentTimeMillis() and the parsed timestamp.
		// An empty timestamp gives 0.
		if (!"".equals(_timestamp))
		{
			long last = GlobalManager.getTimeStampLong(_timestamp);
			long now = System.currentTimeMillis();
			
			return (now-last);
		}
		else return 0;
	}
	
	/**
	 * 
	 * GetAltitude()
	 *
 	 * Accessor for this object's altitude 
	 *
	 * @return The altitude
	 */
	public Double GetAltitude() { return _alt; }
	
	/**
	 * 
	 * GetCOG()
	 *
 	 * Accessor for this object's course over ground
	 *
	 * @return The course over ground 
	 */
	public Double GetCOG() { return _cog; }
	
	/**
	 * 
	 * GetHeading()
	 *
 	 * Accessor for this object's heading 
	 *
	 * @return The heading
	 */
	public Double GetHeading() { return _heading; }
	
	/**
	 * 
	 * GetHorizontalAccuracy()
	 *
 	 * Accessor for this object's horizontal accuracy 
	 *
	 * @return The horizontal accuracy
	 */
	public Double GetHorizontalAccuracy() { return _horAcc; }
	
	/**
	 * 
	 * GetLatitude()
	 *
 	 * Accessor for this object's latitude 
	 *
	 * @return The latitude
	 */
	public Double GetLatitude() { return _lat; }
	
	/**
	 * 
	 * GetLongitude()
	 *
 	 * Accessor for this object's longitude 
	 *
	 * @return The longitude
	 */
	public Double GetLongitude() { return _lon; }
	
	/**
	 * 
	 * GetName()
	 *
 	 * Accessor for this object's name 
	 *
	 * @return The name of this vessel
	 */
	public String GetName() { return _name; }
	
	/**
	 * 
	 * GetSOG()
	 *
 	 * Accessor for this object's speed over ground
	 *
	 * @return The speed over ground 
	 */
	public Double GetSOG() { return _sog; }
	
	/**
	 * 
	 * GetTimestamp()
	 *
 	 * Accessor for this object's timestamp 
	 *
	 * @return The timestamp
	 */
	public String GetTimestamp() { return _timestamp; }
	
	/**
	 * 
	 * GetVerticalAccuracy()
	 *
 	 * Accessor for this object's vertical accuracy 
	 *
	 * @return The vertical accuracy
	 */
	public Double GetVerticalAccuracy() { return _vertAcc; }

	
}
