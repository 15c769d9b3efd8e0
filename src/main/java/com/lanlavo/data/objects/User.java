package com.lanlavo.data.objects;

import com.lanlavo.data.managers.GlobalManager;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseObject 
{
	private String _screenname = "";
	private String _timestamp = "";
	
	/**
	 * These defaults survive only if parsing throws before their line. A missing key assigns null,
	 * so the Double getters can return null.
	 */
	private Double _latitude = 0.0;
	private Double _longitude = 0.0;
	private Double _horAcc = 0.0;
	private Double _alt = 0.0;
	private Double _vertAcc = 0.0;
	private Double _heading = 0.0;
	private Double _sog = 0.0;
	private Double _cog = 0.0;
	
	private Integer _vesselID = 0;
	
	/**
	 * User(JSONObject json)
	 *
 	 * Constructor which takes JSON
	 *
	 * @param json An object created from raw JSON
	 */
	public User(JSONObject json)
	{
		super(json);
		
		// Assignments run in order. A JSONException stops the rest, leaving earlier fields parsed
		// and later ones at their defaults.
		try {
			// GetID() holds an Integer for this type, or null when UserID is absent.
			_id = getJSONinteger("UserID");
			_screenname = getJSONstring("ScreenName");
			_latitude = getJSONdouble("Latitude");
			_longitude = getJSONdouble("Longitude");
			_horAcc = getJSONdouble("HorizontalAccuracy");
			_alt = getJSONdouble("Altitude");
			_vertAcc = getJSONdouble("VerticalAccuracy");
			_heading = getJSONdouble("Heading");
			_sog = getJSONdouble("SOG");
			_cog = getJSONdouble("COG");
			_vesselID = getJSONinteger("VesselID");
			// Read last, so any earlier failure leaves it as "" and getAge() then returns 0.
			_timestamp = getJSONstring("LastUpdate");
			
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
		// Only an empty string counts as having no update. An empty timestamp yields an age of 0.
		if (!"".equals(_timestamp))
		{
			long last = GlobalManager.getTimeStampLong(_timestamp);
			long now = System.currentTimeMillis();
			
			// Uses the same clock units as getTimeStampLong, so a value from the future gives a
			// negative age.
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
	public Double GetLatitude() { return _latitude; }
	
	/**
	 * 
	 * GetLongitude()
	 *
 	 * Accessor for this object's longitude 
	 *
	 * @return The longitude
	 */
	public Double GetLongitude() { return _longitude; }
	
	/**
	 * 
	 * GetScreenname()
	 *
 	 * Accessor for this object's screenname 
	 *
	 * @return The screenname
	 */
	public String GetScreenname() { return _screenname; }
	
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
	
	/**
	 * 
	 * GetVesselID()
	 *
 	 * Accessor for this object's vessel ID 
	 *
	 * @return The ID of this users vessel
	 */
	public Integer GetVesselID() { return _vesselID; }
	
}
