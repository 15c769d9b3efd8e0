/*
 * Describes a user account parsed from server JSON: id, names, version, vessel list and group
 * list. It also provides static builders for the login and logout request bodies. The JSON
 * constructor accepts either capitalised or lower-case spellings of the id and screen-name keys.
 */
package com.lanlavo.data_old;

import android.os.Build;

import com.lanlavo.data.objects.VesselInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoObject
{
  private int _id = 0;
  private String _userName = "";
  protected String _screenName = "";
  private boolean _isSelf = false;
  private int _version = 0;
  private List<VesselInfo> _vessels = null;
  private List<GroupDataObject> _groups = null;

  /**
   * Sends the device model from Build.MODEL under the "ip" key with a fixed port of "0". If
   * reading the model throws, the literal "model" is sent instead. Returns null when a put fails.
   */
  public static JSONObject getLoginJSON(String userName, String password, Integer version)
  {
    JSONObject obj = new JSONObject();
    
    String model = "model";
    try
    {
      model = Build.MODEL;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    try
    {
      obj.put("userName", userName.toString());
      obj.put("password", password.toString());
      obj.put("ip", model);
      obj.put("port", "0");
      obj.put("version", version.toString());
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      obj = null;
    }
    
    return obj;
  }
  
  public static JSONObject getLogoutJSON(Integer id)
  {
    JSONObject obj = new JSONObject();
    
    try
    {
      obj.put("UserID", id.toString());
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      obj = null;
    }
    
    return obj;
  }
  
  public UserInfoObject() {}
  
  public UserInfoObject(String name)
  {
   
  }
  
  /**
   * Every key is optional, and absent ones leave their defaults. A JSONException ends parsing with
   * whatever fields and list entries were read before it.
   */
  public UserInfoObject(JSONObject obj)
  {
    try
    {
      if (obj.has("UserID"))
        _id = obj.getInt("UserID");
      
      // Read after "UserID", so when both spellings are present the lower-case one wins; the same
      // holds for the two screen-name keys.
      if (obj.has("userID"))
        _id = obj.getInt("userID");
      
      if (obj.has("UserName"))
        _userName = obj.getString("UserName");
      
      if (obj.has("ScreenName"))
        _screenName = obj.getString("ScreenName");
      
      if (obj.has("screenName"))
        _screenName = obj.getString("screenName");
        
      if (obj.has("Version"))
        _version = obj.getInt("Version");
      
      if (obj.has("vessels"))
      {
        _vessels = new ArrayList<VesselInfo>();
        JSONArray array = obj.getJSONArray("vessels");
        
        for (int i = 0; i < array.length(); i++)
        {
          JSONObject o = array.getJSONObject(i);
          
          VesselInfo vsl = new VesselInfo(o);
          _vessels.add(vsl);
        } //for
      } //if
      
      // Authorized vessels are appended to the same list, but only when a "vessels" key created
      // it. Without that key they are dropped and getVessels returns null.
      if (obj.has("authorizedVessels") && _vessels != null)
      {
        JSONArray array = obj.getJSONArray("authorizedVessels");
        for (int i = 0; i < array.length(); i++)
        {
          JSONObject o = array.getJSONObject(i);
          
          VesselInfo vsl = new VesselInfo(o);
          _vessels.add(vsl);
        } //for
      } //if
      
      // getGroups returns null unless this key was present; an empty array gives an empty list.
      if (obj.has("groups"))
      {
        _groups = new ArrayList<GroupDataObject>();
        JSONArray array = obj.getJSONArray("groups");
        
        for (int i = 0; i < array.length(); i++)
        {
          JSONObject o = array.getJSONObject(i);
          
          GroupDataObject grp = new GroupDataObject(o);
          _groups.add(grp);
        } //for
      } //if
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
  
  /***************************************************************************
   ****************************** Public Methods *****************************
   ***************************************************************************/
  
  public List<GroupDataObject> getGroups()
  {
    return _groups;
  }
  
  public int getID()
  {
    return _id;
  }
  
  public int getVersion()
  {
    return _version;
  }
  
  public List<VesselInfo> getVessels()
  {
    return _vessels;
  }
  
  public boolean isSelf()
  {
    return _isSelf;
  }
  
  public String ScreenName()
  {
    return _screenName;
  }
  
  public void setID(int id)
  {
    _id = id;
  }
  
  /**
   * Only this setter changes the flag; parsing leaves it false.
   */
  public void setIsSelf(boolean val)
  {
    _isSelf = val;
  }
  
  public String UserName()
  {
    return _userName;
  }
}
