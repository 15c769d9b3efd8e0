/*
 * Holds one point of interest and converts it between a database cursor row, a server or
 * map-feature JSON object, and the ContentValues and JSON sent back out. The cursor constructor
 * maps columns by name. The JSON constructor reads known keys and flags map-feature records with
 * dontSave. getValues and getJSON serialise the current fields.
 */
package com.lanlavo.data_old;

import android.content.ContentValues;
import android.database.Cursor;

import com.lanlavo.rest.RestManager;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class POIDataObject
{
	/**
	 * These helpers return null instead of throwing when a column cannot be read as that type, so
	 * the constructor keeps its field default.
	 */
	public static Double getDoubleFromCursor(Cursor cursor, int col)
	{
		Double val = null;
		try
		{
			val = cursor.getDouble(col);
		} 
		catch (Exception e)
		{
		}

		return val;
	}

	public static Integer getIntegerFromCursor(Cursor cursor, int col)
	{
		Integer val = null;
		try
		{
			val = cursor.getInt(col);
		} 
		catch (Exception e)
		{
		}

		return val;
	}

	public static String getStringFromCursor(Cursor cursor, int col)
	{
		String val = null;
		try
		{
			val = cursor.getString(col);
		} 
		catch (Exception e)
		{
		}

		return val;
	}
	
	/**
	 * -1 means the id, creator or time stamp has not been set.
	 */
	private int _id = -1;
	private int _creator = -1;
	private int _timeStamp = -1;
	private double _latitude;
	private double _longitude;
	private String _guid = "";
	private String _icon = "";
	private String _title = "";
	private String _subTitle = "";
	private String _colour = "";
	private String _timeStampStr = "";
	
	/**
	 * Set when the JSON carries attributes or geometry; callers read it through dontSave.
	 */
	private boolean _dontSave = false;
	
	/**
	 * Loops over every column of the current row and assigns fields by exact, case-sensitive
	 * column name. Null columns and unknown names are skipped, so missing data keeps the defaults
	 * (-1, 0.0 or the empty string). The cursor must already be positioned on a row.
	 */
	public POIDataObject(Cursor cursor)
	{
		Integer val;
		String sVal;
		Double dVal;

		int colCount = cursor.getColumnCount();

		for (int indx = 0; indx < colCount; ++indx)
		{
			if (cursor.isNull(indx))
				continue;

			String colName = cursor.getColumnName(indx);

			if (colName.compareTo("ID") == 0)
			{
				val = getIntegerFromCursor(cursor, indx);
				if (val != null)
					_id = val;
			}
			else if (colName.compareTo("GUID") == 0)
			{
				sVal = getStringFromCursor(cursor, indx);
				if (sVal != null)
					_guid = sVal;
			}
			else if (colName.compareTo("Creator") == 0)
			{
				val = getIntegerFromCursor(cursor, indx);
				if (val != null)
					_creator = val;
			}
			else if (colName.compareTo("Latitude") == 0)
			{
				dVal = getDoubleFromCursor(cursor, indx);
				if (dVal != null)
					_latitude = dVal;
			}
			else if (colName.compareTo("Longitude") == 0)
			{
				dVal = getDoubleFromCursor(cursor, indx);
				if (dVal != null)
					_longitude = dVal;
			}
			else if (colName.compareTo("Icon") == 0)
			{
				sVal = getStringFromCursor(cursor, indx);
				if (sVal != null)
					_icon = sVal;
			}
			else if (colName.compareTo("Title") == 0)
			{
				sVal = getStringFromCursor(cursor, indx);
				if (sVal != null)
					_title = sVal;
			}
			else if (colName.compareTo("SubTitle") == 0)
			{
				sVal = getStringFromCursor(cursor, indx);
				if (sVal != null)
					_subTitle = sVal;
			}
			else if (colName.compareTo("TimeStamp") == 0)
			{
				val = getIntegerFromCursor(cursor, indx);
				if (val != null)
					_timeStamp = val;
			}
		}
	}

	public POIDataObject(String guid, int creator, double lat, double lon,
			String icon, String title, String subTitle, int timeStamp)
	{
		_guid = guid;
		_creator = creator;
		_latitude = lat;
		_longitude = lon;
		_icon = icon;
		_title = title;
		_subTitle = subTitle;
		_timeStamp = timeStamp;
	}
	
	/**
	 * Keys are read in order, so later blocks override earlier ones: attributes replaces the
	 * title, icon and the GUID taken from ObjectID, and geometry replaces Latitude and Longitude.
	 * A JSONException stops reading at that key and keeps what was already set.
	 */
	public POIDataObject(JSONObject obj)
	{
		try
		{
			if ( (obj.has("ObjectID")) )
			{			
				_guid = obj.getString("ObjectID");
			}
			if ( (obj.has("FromID")) )
			{			
				_creator = obj.getInt("FromID");
			}
			
			if ( (obj.has("Latitude")) )
			{					
				_latitude = obj.getDouble("Latitude");
			}
			if ( (obj.has("Longitude")) )
			{
				_longitude = obj.getDouble("Longitude");
			}
			
			if ( (obj.has("Title")) )
			{			
				_title = obj.getString("Title");
			}
			
			if ( (obj.has("Subtitle")) )
			{					
				_subTitle = obj.getString("Subtitle");
			}
			
			if ( (obj.has("IconName")) )
			{			
				_icon = obj.getString("IconName");
			}
			if (obj.has("TimeStamp"))
			{				
				_timeStampStr = obj.getString("TimeStamp");			
				RestManager.Instance().setPOIUpdateTime(_timeStampStr);
			}
			
			// If both OBJL and OBJNAM exist, OBJNAM wins because it is read second; OBJL 75 with
			// OBJNAM "Buoy" gives the title Buoy. A new random GUID is generated on each
			// construction.
			if ((obj.has("attributes")))
			{
				_dontSave = true;
				JSONObject attr = obj.getJSONObject("attributes");
				
				if (attr.has("OBJL"))
				{
					Integer i = new Integer(attr.getInt("OBJL"));
					_title = i.toString();
					_icon = "pin_blue";
				}
				
				if (attr.has("OBJNAM"))
				{
					String name = attr.getString("OBJNAM");
					_title = name;
					_icon = "pin_blue";
				}
				
				if (attr.has("COLOUR"))
				{
					String c = attr.getString("COLOUR");
					_colour = c;
				}
				
				_guid = UUID.randomUUID().toString();								
			}
			
			if (obj.has("geometry"))
			{
				_dontSave = true;
				JSONObject geo = obj.getJSONObject("geometry");
				
				if (geo.has("x") && geo.has("y"))
				{
					// x is longitude and y is latitude.
					_latitude = geo.getDouble("y");
					_longitude = geo.getDouble("x");
				}
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}	
	}
	
	public boolean dontSave()
	{
		return _dontSave;
	}

	public int get_id()
	{
		return _id;
	}

	public String getColour()
	{
		return _colour;
	}

	public int getCreator()
	{
		return _creator;
	}
	

	public String getGUID()
	{
		return _guid;
	}

	public String getIcon()
	{
		return _icon;
	}
	
	/**
	 * Each call writes a fresh random objectId, and creator and toID are written as strings. toID
	 * must not be null. Returns null if a put throws.
	 */
	public JSONObject getJSON(Integer toID)
	{
		JSONObject obj = new JSONObject();
		try
		{
			obj.put("objectId", UUID.randomUUID().toString());
			obj.put("fromId", Integer.valueOf(_creator).toString());
			obj.put("toId", toID.toString());
			obj.put("latitude", _latitude);
			obj.put("longitude", _longitude);
			obj.put("title", _title);
			obj.put("subTitle", _subTitle);
			obj.put("iconName", _icon);		
			
		} catch (JSONException e)
		{
			e.printStackTrace();
			obj = null;
		}
		
		return obj;
	}

	public double getLatitude()
	{
		return _latitude;
	}

	public double getLongitude()
	{
		return _longitude;
	}

	/**
	 * Needs _guid in standard UUID text form, or UUID.fromString throws IllegalArgumentException.
	 */
	public UUID getObjectUUID()
	{
		return UUID.fromString(_guid);
	}
	
	public String getSubTitle()
	{
		return _subTitle;
	}
	
	public int getTimeStamp()
	{
		return _timeStamp;
	}
	
	public String getTitle()
	{
		return _title;
	}
	
	/**
	 * Keys match the column names the cursor constructor reads, so a saved row reads back these
	 * fields. ID and colour are not written.
	 */
	public ContentValues getValues()
	{
		ContentValues vals = new ContentValues();

		vals.put("GUID", _guid);
		vals.put("Creator", _creator);
		vals.put("Latitude", _latitude);
		vals.put("Longitude", _longitude);
		vals.put("Icon", _icon);
		vals.put("Title", _title);
		vals.put("SubTitle", _subTitle);
		vals.put("TimeStamp", _timeStamp);

		return vals;
	}

	public void isValid()
	{
	}
	
	public void setColour(String colour)
	{
		_colour = colour;
	}
	
	public void setCreator(int creator)
	{
		_creator = creator;
	}
	
	public void setDontSave(boolean val)
	{
		_dontSave = val;
	}

	public void setGUID(String guid)
	{
		_guid = guid;
	}

	public void setIcon(String icon)
	{
		_icon = icon;
	}
	
	public void setLatitude(double lat)
	{
		_latitude = lat;
	}

	public void setLongitude(double lon)
	{
		_longitude = lon;
	}

	public void setObjectUUID(UUID uuid)
	{
		_guid = uuid.toString();
	}

	public void setSubTitle(String subTitle)
	{
		_subTitle = subTitle;
	}

	public void setTimeStamp(int timeStamp)
	{
		_timeStamp = timeStamp;
	}

	public void setTitle(String title)
	{
		_title = title;
	}
}
