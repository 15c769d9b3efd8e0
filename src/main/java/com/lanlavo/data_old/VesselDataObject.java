/*
 * Holds a vessel's identity, position, motion and online state. It is filled either from
 * constructor arguments plus setters or from server JSON through updateFromJSON, which can be
 * called again to merge later reports into the same object. The same JSON path handles AB vessels,
 * marked by an MMSI key, whose MMSI becomes the id. getJSON turns position, heading, speed and
 * accuracy into a location report for a given user, and getAge measures the time since the last
 * parsed LastUpdate.
 */
package com.lanlavo.data_old;

import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.rest.RestManager;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VesselDataObject
{
  protected int _id = 0;
  protected String _callsign = null;
  protected String _classification = null;
  protected String _name = null;
  protected Long _timeStamp = null;
  
  /**
   * Ids of users linked to this vessel. Both constructors leave it non-null, and setUserID creates
   * it if needed.
   */
  protected Set<Integer> _userIdSet = null;
  protected int _expectedUserCount = 0;
  
  // AB Vessel
  protected int _mmsi = 0;
  protected boolean _isAB = false;
  protected boolean _isI = false;
  
  protected double _lat = 0.0;
  protected double _lon = 0.0;
  protected float _heading = 0;
  protected boolean _locationSet = false;
  protected boolean _online = false;
  
  protected double _altitude = 0;
  protected float _accuracy = 0;
  protected float _cog;
  protected float _speed;
  
  /***************************************************************************
   ********************************* Constructors ****************************
   ***************************************************************************/
  public VesselDataObject(int id, String callsign, String classification, String name)
  {
    _id = id;
    _callsign = callsign;
    _classification = classification;
    _name = name;
    
    _userIdSet = new HashSet<Integer>();
  }
  
  public VesselDataObject(JSONObject obj)
  {
    updateFromJSON(obj);
  }
  
  /***************************************************************************
   ****************************** Public Methods *****************************
   ***************************************************************************/
  public float get_accuracy()
  {
    return _accuracy;
  }

  public double get_altitude()
  {
    return _altitude;
  }
  
  public float get_cog()
  {
    return _cog;
  }

  public Integer get_mmsi()
  {
    return _mmsi;
  }

  public float get_speed()
  {
    return _speed;
  }

  /**
   * Current System.currentTimeMillis minus the stored timestamp, so a timestamp of now minus 5000
   * gives 5000. Returns 0 when no timestamp was ever set.
   */
  public long getAge()
  {
    long age = 0;
    if (_timeStamp != null)
    {
      long currentTime = System.currentTimeMillis();
      age = currentTime - _timeStamp;
    }
    
    return age;
  }
  
  public String getCallsign()
  {
    return _callsign;
  }
  
  public String getClassification()
  {
    return _classification;
  }
  
  public int getExpectedUserCount()
  {
    return _expectedUserCount;
  }
  
  public float getHeading()
  {
    return _heading;
  }
  
  public int getID()
  {
    return _id;
  }
  
  /**
   * All values are sent as strings, with accuracy under HorizontalAccuracy and speed under SOG.
   * Returns null if any put fails.
   */
  public JSONObject getJSON(Integer userID)
  {
    JSONObject obj = new JSONObject();
  
    try
    {
      obj.put("UserID", userID.toString());
      obj.put("Latitude", Double.valueOf(_lat).toString());
      obj.put("Longitude", Double.valueOf(_lon).toString());
      obj.put("HorizontalAccuracy", Float.valueOf(_accuracy).toString());
      obj.put("Heading", Float.valueOf(_heading).toString());
      obj.put("SOG", Float.valueOf(_speed).toString());
      obj.put("VesselID", Integer.valueOf(_id).toString());
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      obj = null;
    }

    return obj;
  }
  
  public double getLatitude()
  {
    return _lat;
  }
  
  public double getLongitude()
  {
    return _lon;
  }

  public String getName()
  {
    return _name;
  }

  public boolean getOnline()
  {
    return _online;
  }
  
  public Long getTimeStamp()
  {
    return _timeStamp;
  }
  
  public Set<Integer> getUserIDs()
  {
    return _userIdSet;
  }
  
  public boolean is_isI()
  {
    return _isI;
  }

  public boolean isAB()
  {
    return _isAB;
  }
  
  public boolean isLocationSet()
  {
    return _locationSet;
  }
  
  public void set_AB(boolean isAB)
  {
    this._isAB = isAB;
  }
  
  public void set_accuracy(float _accuracy)
  {
    this._accuracy = _accuracy;
  }

  public void set_altitude(double _altitude)
  {
    this._altitude = _altitude;
  }

  public void set_cog(float _cog)
  {
    this._cog = _cog;
  }

  public void set_isI(boolean _isI)
  {
    this._isI = _isI;
    
    // Setting the flag also marks the vessel online, but clearing it leaves the online state as it
    // was.
    if (_isI)
      this._online = true;
  }

  public void set_mmsi(int mmsi)
  {
    this._mmsi = mmsi;
  }

  public void set_speed(float _speed)
  {
    this._speed = _speed;
  }
  
  public void setCallsign(String callsign)
  {
    _callsign = callsign;
  }
  
  public void setClassification(String classification)
  {
    _classification = classification;
  }
  
  public void setExpectedUserCount(int count)
  {
    _expectedUserCount = count;
  }
  
  public void setHeading(float val)
  {
    _heading = val;
  }
  
  public void setID(int id)
  {
    _id = id;
  }

  /**
   * Among the setters, this is the only one that marks the location as set; updateFromJSON does
   * the same when it reads either coordinate.
   */
  public void setLocation(double lat, double lon)
  {
    this._lat = lat;
    this._lon = lon;
    this._locationSet = true;
  }

  public void setName(String name)
  {
    this._name = name;
  }
  
  public void setOnline(boolean online)
  {
    this._online = online;
  }
  
  /**
   * The set drops repeated ids, so adding the same user twice keeps one entry.
   */
  public void setUserID(int id)
  {
    if (_userIdSet == null)
      _userIdSet = new HashSet<Integer>();
    
    _userIdSet.add(id);
  }
  
  /**
   * Only keys present in obj overwrite fields, so a partial report keeps earlier values. A
   * JSONException stops at that key with the earlier keys already applied.
   */
  public void updateFromJSON(JSONObject obj)
  {
    try
    {
      if (obj.has("CallSign"))
      {
        _callsign = obj.getString("CallSign");
        _name = _callsign;
      }
      
      if (obj.has("VesselName"))
      {
        // VesselName is read after CallSign, so it wins when both are present; either key sets
        // callsign and name to the same text.
        _callsign = obj.getString("VesselName");
        _name = _callsign;
      }
      
      if (obj.has("Classification"))
      {
        _classification = obj.getString("Classification");
      }
        
      if (obj.has("Latitude"))
      {
        _lat = obj.getDouble("Latitude");
        _locationSet = true;
      }
      
      if (obj.has("Longitude"))
      {
        _lon = obj.getDouble("Longitude");
        _locationSet = true;
      }
        
      if (obj.has("Heading"))
        _heading = (float) obj.getDouble("Heading");
      
      // TrueHeading, when present, replaces Heading.
      if (obj.has("TrueHeading"))
        _heading = (float) obj.getDouble("TrueHeading");

      if (obj.has("Online"))
      {
        _online = obj.getBoolean("Online");
        // LastUpdate is read here only together with Online, and its raw string is also reported
        // to RestManager as the location update time.
        if (obj.has("LastUpdate"))
        {
          String time = obj.getString("LastUpdate");
          RestManager.Instance().setLocationUpdateTime(time);
          _timeStamp = GlobalManager.getTimeStampLong(time);
        } //if
      } //if
      
      if (obj.has("HorizontalAccuracy"))
      {
        _accuracy = (float) obj.getDouble("HorizontalAccuracy");
        // When DataManager.SCREENSHOT_MODE is set, the received accuracy is replaced by a random
        // value from 0 up to 50.
        if (DataManager.SCREENSHOT_MODE)
          _accuracy = (float) Math.random() * 50;
      } //if
      
      if (obj.has("UserID"))
        setUserID(obj.getInt("UserID"));
      
      if (obj.has("VesselID"))
        _id = obj.getInt("VesselID");

      // AB vessel fields
      if (obj.has("MMSI"))
      {
        // MMSI overrides any VesselID read above and marks the vessel as AB and online. Its
        // LastUpdate is converted but not reported to RestManager.
        _id = obj.getInt("MMSI");
        _isAB = true;
        _online = true;
        
        if (obj.has("LastUpdate"))
        {
          String time = obj.getString("LastUpdate");
          _timeStamp = GlobalManager.getTimeStampLong(time);
        } //if
      } //if
    }
    catch (JSONException je)
    {
      je.printStackTrace();
    }
    
    // Guarantees a non-null user id set after the JSON constructor, even when no UserID key was
    // present.
    if (_userIdSet == null)
      _userIdSet = new HashSet<Integer>();
  }
}
