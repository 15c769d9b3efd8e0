/*
 * Represents an image message exchanged with a server. It parses JSON into sender, recipient,
 * group, position, timestamp and Base64-decoded bytes, and while parsing it can request unknown
 * sender info and record the latest image time. draw projects the image's latitude and longitude
 * onto a map layer as a marker tagged with the image id and time. getJSON serialises the object
 * back for sending, using different key names from those it parses. The archived flag exists only
 * locally.
 */
package com.lanlavo.data_old;

import android.util.Base64;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.rest.RestAISiManager;
import com.lanlavo.rest.RestManager;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDataObject
{
	/**
	 * Set to -1 until a server-supplied ObjectID replaces it.
	 */
	private Integer	_serverID		= -1;
	private Integer	_toID			= 0;
	private Integer	_fromID			= 0;
	private Double	_lat			= 0.0;
	private Double	_lon			= 0.0;
	private byte[]	_imageData		= null;
	private UUID	_groupID		= null;
	private Long 	_timeStamp		= null;
	private boolean _isArchived 	= false;
	
	public ImageDataObject()
	{}
	
	/**
	 * Each key is optional, and a missing key keeps its field default. A JSONException from any
	 * field is printed, and every field after it stays unparsed.
	 */
	public ImageDataObject(JSONObject obj)
	{ 
		try
		{
			if (obj.has("ObjectID"))
				_serverID = obj.getInt("ObjectID");

			if (obj.has("ToID"))
				_toID = obj.getInt("ToID");
			
			if (obj.has("FromID"))
			{
				_fromID = obj.getInt("FromID");
				// A sender id of 0 skips the lookup. For any other id not yet cached by
				// UserInfoManager, a fetch is started with a null callback, so this constructor
				// does not wait for the result.
				if (_fromID != 0)
				{
					Object userInfo = UserInfoManager.Instance().GetObject(_fromID);
					if (userInfo == null)
					{
						RestAISiManager.Instance().getUserInfo(_fromID, null);
					}
				}
			}

			// isNull is true for both an absent key and a JSON null, so either case, like an empty
			// string, leaves _groupID null.
			if (!obj.isNull("ToGroupID") && obj.getString("ToGroupID").length() > 0)
				_groupID = UUID.fromString(obj.getString("ToGroupID"));
			
			if (obj.has("Latitude"))
				_lat = obj.getDouble("Latitude");
			
			if (obj.has("Longitude"))
				_lon = obj.getDouble("Longitude");

			if (obj.has("TimeStamp"))
			{
				String str = obj.getString("TimeStamp");
				// The raw timestamp string is handed to RestManager before it is converted to a
				// long for this object.
				RestManager.Instance().setImageUpdateTime(str);
				_timeStamp 	= GlobalManager.getTimeStampLong(obj.getString("TimeStamp"));
			}
			
			if (obj.has("ImageData"))
			{
				// This inner try lets a bad cast or bad Base64 data fail without losing the fields
				// already parsed, leaving _imageData null.
				try {
					String encoded = (String) obj.get("ImageData");
					_imageData = Base64.decode(encoded.getBytes(), Base64.DEFAULT);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void draw(MapView mapView, GraphicsLayer layer, PictureMarkerSymbol sym)
	{
		// The Point takes x then y, so longitude goes first. The coordinates are treated as WGS84
		// (EPSG 4326) and projected into the map's own spatial reference.
		Point _location = new Point(_lon, _lat);
		
		Graphic mNewObj = new Graphic(GeometryEngine.project(_location,
				SpatialReference.create(4326), mapView.getSpatialReference()), sym);
		try{
		
			Map<String, Object> attribMap = mNewObj.getAttributes();
			// The marker carries IMAGE_ID and IMAGE_TIME so a tap on it can be traced back to this
			// image.
			if (attribMap != null )
			{
				attribMap.put( "IMAGE_ID", get_serverID());
				attribMap.put( "IMAGE_TIME", get_time());
			}
			
			// updateGraphic applies the attribute map again by the id that addGraphic returned.
			// Any exception from this block is printed, and the marker may be missing.
			int objId = layer.addGraphic(mNewObj);
			layer.updateGraphic(objId, attribMap);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
		

	}

	public Integer get_fromID() 
	{
		return _fromID;
	}


	public UUID get_groupID() 
	{
		return _groupID;
	}

	public byte[] get_imageData() 
	{
		return _imageData;
	}

	public Double get_lat() 
	{
		return _lat;
	}

	public Double get_lon() 
	{
		return _lon;
	}

	public Integer get_serverID() 
	{
		return _serverID;
	}
	public Long get_time() 
	{
		return _timeStamp;
	}
	
	public Integer get_toID() 
	{
		return _toID;
	}
	
	/**
	 * Outgoing keys use lower camel case (fromId, toID, toGroupId, imageData) and send numbers as
	 * strings. If a JSONException occurs, null is returned, so callers must check for it.
	 */
	public JSONObject getJSON()
	{
		JSONObject obj = new JSONObject();
		try {
			obj.put("fromId", _fromID.toString());
			obj.put("toID", _toID.toString());
			// _groupID and the boxed numeric fields must be non-null here, because toString is
			// called on each one.
			obj.put("toGroupId", _groupID.toString());
			
			String encoded = Base64.encodeToString(_imageData, Base64.DEFAULT);
			
			obj.put("imageData", encoded);
			obj.put("latitude", _lat.toString());
			obj.put("longitude", _lon.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
			obj = null;
		}
		return obj;
}
	
	/**
	 * Never read from or written to JSON; only set_isArchived changes it.
	 */
	public boolean isArchived()
	{
		return _isArchived;
	}
	
	public void set_fromID(Integer _fromID) 
	{
		this._fromID = _fromID;
	}

	public void set_groupID(UUID _groupID) 
	{
		this._groupID = _groupID;
	}

	public void set_imageData(byte[] _imageData) 
	{
		this._imageData = _imageData;
	}
	
	public void set_isArchived(boolean val)
	{
		_isArchived = val;
	}

	public void set_lat(Double _lat) 
	{
		this._lat = _lat;
	}

	public void set_lon(Double _lon) 
	{
		this._lon = _lon;
	}

	public void set_serverID(Integer _serverID) 
	{
		this._serverID = _serverID;
	}
	
	public void set_time(Long time) 
	{
		this._timeStamp = time;
	}

	public void set_toID(Integer _toID) 
	{
		this._toID = _toID;
	}
	
}
