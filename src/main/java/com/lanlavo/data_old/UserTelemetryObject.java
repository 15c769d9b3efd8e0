/*
 * Wraps one user's position report from server JSON. It copies id, screen name, latitude,
 * longitude and heading into fields and keeps the original object for getJSON.
 */
package com.lanlavo.data_old;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTelemetryObject
{
  private int _id = 0;
  /**
   * Final and set to 0, so getVesselID always returns 0.
   */
  private final int _vesselID = 0;
  private double _lat = 0.0;
  private double _lon = 0.0;
  private double _heading = 0.0;
  private String _screenname = "";
  
  private JSONObject _jsonObject = null;
  
  /***************************************************************************
   ********************************* Constructors ****************************
   ***************************************************************************/
  public UserTelemetryObject(JSONObject obj)
  {
    try
    {
      if (obj.has("UserID"))
        _id = obj.getInt("UserID");
      
      // Read after "UserID", so the lower-case key wins when both are present.
      if (obj.has("userID"))
        _id = obj.getInt("userID");
      
      if (obj.has("ScreenName"))
        _screenname = obj.getString("ScreenName");
      
      if (obj.has("Latitude"))
        _lat = obj.getDouble("Latitude");
      
      if (obj.has("Longitude"))
        _lon = obj.getDouble("Longitude");
      
      if (obj.has("Heading"))
        _heading = obj.getDouble("Heading");
    }
    catch (JSONException je)
    {
      je.printStackTrace();
    }
    
    // The source object is kept even when parsing failed part way, so getJSON returns exactly what
    // was received.
    _jsonObject = obj;
  }
  
  /***************************************************************************
   ****************************** Public Methods *****************************
   ***************************************************************************/
  public double getHeading()
  {
    return _heading;
  }
  
  public int getID()
  {
    return _id;
  }
  
  public JSONObject getJSON()
  {
    return _jsonObject;
  }
  
  public double getLat()
  {
    return _lat;
  }
  
  public double getLon()
  {
    return _lon;
  }
  
  public String getScreenName()
  {
    return _screenname;
  }
  
  public int getVesselID()
  {
    return _vesselID;
  }
}
