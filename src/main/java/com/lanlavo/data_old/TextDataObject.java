/*
 * Represents one chat message, parsed from a server JSON object or built through setters, and
 * serialised back to JSON for sending. Parsing has side effects: it asks RestAISiManager to fetch
 * a sender's user info when UserInfoManager has none, and it passes the message timestamp to
 * RestManager.
 */
package com.lanlavo.data_old;

import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.rest.RestAISiManager;
import com.lanlavo.rest.RestManager;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TextDataObject
{
  private UUID _id = null;
  private int _from = 0;
  private int _to = 0; // 0 is group
  private String _msg = "";
  private ImageDataObject _image = null;
  private boolean _viewed = false;
  private boolean _self = false;
  private UUID _group = null;
  
  /**
   * Message time as converted by GlobalManager.getTimeStampLong; stays null when the JSON had no
   * TimeStamp.
   */
  private Long _time = null;
  
  /***************************************************************************
   ********************************* Constructors ****************************
   ***************************************************************************/
  public TextDataObject() {}
  
  /**
   * Each key is optional, and a missing one keeps its field default. A JSONException stops parsing
   * at that key and keeps the fields read before it.
   */
  public TextDataObject(JSONObject obj)
  {
    try
    {
      if (obj.has("ObjectID"))
        _id = UUID.fromString(obj.getString("ObjectID"));
    
      if (obj.has("FromID"))
      {
        _from = obj.getInt("FromID");
        
        // make sure we have this sender's info
        if ((_from != 0) && (UserInfoManager.Instance().GetObject(_from) == null))
          RestAISiManager.Instance().getUserInfo(_from, null);
      }
        
      if (obj.has("ToID"))
        _to = obj.getInt("ToID");
      
      // A group id is read only for messages with no direct recipient. Otherwise, or when
      // ToGroupID is absent, the group is set to the all-zero UUID, so direct messages carry that
      // as their group.
      if (obj.has("ToGroupID") && _to == 0)
         _group = UUID.fromString(obj.getString("ToGroupID"));
      else
        _group = new UUID(0, 0);
        
      if (obj.has("Text"))
        _msg = obj.getString("Text");
      
      if (obj.has("TimeStamp"))
      {
        String str = obj.getString("TimeStamp");
        // The raw timestamp string goes to RestManager before it is converted, so every parsed
        // message that has a TimeStamp updates the stored text update time.
        RestManager.Instance().setTextUpdateTime(str);
        _time = GlobalManager.getTimeStampLong(obj.getString("TimeStamp"));
      } //if
    } //try
    catch (JSONException je)
    {
      je.printStackTrace();
    } //catch
  }
  
  /***************************************************************************
   **************************** Public Methods *******************************
   ***************************************************************************/
  public int get_from()
  {
    return _from;
  }

  public UUID get_group()
  {
    return _group;
  }

  public UUID get_id()
  {
    return _id;
  }

  public ImageDataObject get_image()
  {
    return _image;
  }

  public String get_msg()
  {
    return _msg;
  }

  public Long get_time()
  {
    return _time;
  }

  public int get_to()
  {
    return _to;
  }
  
  /**
   * Uses lower-case keys and sends the numeric ids as strings; returns null if any put fails.
   */
  public JSONObject getJSON()
  {
    JSONObject obj = new JSONObject();
    
    try
    {
      obj.put("objectId", _id.toString());
      obj.put("fromId", Integer.valueOf(_from).toString());
      obj.put("toId", Integer.valueOf(_to).toString());
      
      // For a message with a direct recipient the group id is sent as the zero UUID; only messages
      // whose _to is 0 carry the real group.
      if (_to != 0)
        obj.put("toGroupId", new UUID(0, 0));
      else
        obj.put("toGroupId", _group.toString());
      
      obj.put("message", _msg.toString());
    }
    catch (JSONException je)
    {
      je.printStackTrace();
      obj = null;
    }
    
    return obj;
  }

  public boolean is_viewed()
  {
    return _viewed;
  }

  public boolean isSelf()
  {
    return _self;
  }

  public void set_from(int _from)
  {
    this._from = _from;
  }

  public void set_group(UUID _group)
  {
    this._group = _group;
  }

  public void set_id(UUID _id)
  {
    this._id = _id;
  }

  public void set_image(ImageDataObject _image)
  {
    this._image = _image;
  }

  public void set_msg(String _msg)
  {
    this._msg = _msg;
  }

  public void set_time(Long _time)
  {
    this._time = _time;
  }

  public void set_to(int _to)
  {
    this._to = _to;
  }

  public void set_viewed(boolean _viewed)
  {
    this._viewed = _viewed;
  }

  public void setSelf(boolean _self)
  {
    this._self = _self;
  }

}
