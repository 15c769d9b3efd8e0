/*
 * MarkerObject holds one map marker row whose column values arrive as strings through insertValue,
 * either from a Cursor in the constructor or from callers. Each value is URL-decoded and kept
 * twice: as a string in _fields, indexed by column position, and as a typed object in
 * _fieldObjects, keyed by column name. Selected columns also fill typed members such as id, type,
 * lat and lon. Those updates also recompute two derived values: _icon, from type, badge and co-op
 * state, and _extraInfo, from the co-op window or the category and subcategory. getValues and
 * insertDb write the stored columns back out, so values set only through the plain setters are not
 * persisted.
 */
package com.lanlavo.data_old;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.lanlavo.database.ACDatabaseColumns;

import java.net.URLDecoder;
import java.util.HashMap;

public class MarkerObject
{
	private int _id = 0;
	private int _type = 0;
	/**
	 * Decoded string per column position in ACDatabaseColumns.MARKERS. A null entry means the
	 * column was never inserted, and getValues and insertDb skip it.
	 */
	private String _fields[] = null;
	/**
	 * Typed copies (Integer, Double or String) keyed by column name, read by insertDb.
	 */
	private HashMap<String, Object> _fieldObjects = null;
	
	private double _lat = 0;
	private double _lon = 0;
	private String _name = "";
	private String _icon = "";
	private boolean _new = false;
	private int _badge = 0;
	private int _category = 0;
	private int _subCategory = 0;
	private int _ratingSum = 0;
	private int _ratingCount = 0;
	/**
	 * Co-op window bounds compared against Unix seconds; 0 means not set, and co-op is then never
	 * considered.
	 */
	private Long _coopStart = 0l;
	private Long _coopEnd = 0l;
	private boolean _coop = false;
	
	private String _extraInfo = "";
	
	/**
	 * Average rating, for example sum 14 over count 4 gives 3.5. It returns 0 when either value is
	 * zero, which also avoids dividing by zero.
	 */
	public float get_rating ()
	{
		if (this._ratingCount != 0 && this._ratingSum != 0)
			return ((float)this._ratingSum) / ((float)this._ratingCount);
		return 0;
	}
	
	public int get_ratingCount ()
	{
		return _ratingCount;
	}

	public void set_ratingCount (int _ratingCount)
	{
		this._ratingCount = _ratingCount;
	}

	public int get_ratingSum ()
	{
		return _ratingSum;
	}

	public void set_ratingSum (int _ratingSum)
	{
		this._ratingSum = _ratingSum;
	}

	/**
	 * Assumes the cursor's columns are in the same order as ACDatabaseColumns.MARKERS, because
	 * index i is used to look up the column name and type. Null columns are skipped, so their
	 * members keep their defaults.
	 */
	public MarkerObject (Cursor cursor)
	{
		int colCount = cursor.getColumnCount();
		for (int i = 0; i < colCount; i++)
		{
			String key = ACDatabaseColumns.MARKERS[i];
			if (!cursor.isNull(i))
			{
				// Column 0 is always read as an integer, whatever its declared type. Numbers are
				// turned into strings so that every value goes through the same insertValue path.
				if (ACDatabaseColumns.MARKERS_TYPES[i].equals("INTEGER") || i == 0)
				{
					Integer val = cursor.getInt(i);
					String value = val.toString();
					insertValue(key, value);
				}
				else if (ACDatabaseColumns.MARKERS_TYPES[i].equals("REAL"))
				{
					Double val = cursor.getDouble(i);
					String value = val.toString();
					insertValue(key, value);
				}
				else if (ACDatabaseColumns.MARKERS_TYPES[i].equals("TEXT"))
				{
					String value = cursor.getString(i);
					insertValue(key, value);
				}
			}
		}
	}

	public MarkerObject() {}

	public int getBadge() {
		return _badge;
	}
	public int getCategory() {
		return _category;
	}
	public int getSubCategory() {
		return _subCategory;
	}
	public boolean getCoop() {
		return _coop;
	}
	public void setBadge(int val) {
		_badge = val;
	}
	public void setCategory(int val) {
		_category = val;
	}
	public void setSubCategory(int val) {
		_subCategory = val;
	}

	public double getLat() {
		return _lat;
	}
	
	public void setLat(double lat) {
		_lat = lat;
	}
	
	public double getLon() {
		return _lon;
	}
	
	public void setLon(double lon) {
		_lon = lon;
	}
	
	public String getName() {
		// The returned name gets " [New]" appended when the new flag is set, so it can differ from
		// the stored _name.
		String name = _name;
		if (_new)
			name += " [New]";
		
		return name;
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	public int getType() {
		return _type;
	}
	
	public void setType(int type) {
		_type = type;
	}
	
	public String getIcon() {
		return _icon;
	}
	
	public int getId() {
		return _id;
	}
	
	public void setId(int id) {
		_id = id;
	}

	public String[] getFields() {
		return _fields;
	}
	
	/**
	 * Keys not in ACDatabaseColumns.MARKERS_MAP are ignored. The _fields array is created on first
	 * use with one slot per known column.
	 */
	public void insertValue (String key, String value)
	{
		if (ACDatabaseColumns.MARKERS_MAP.containsKey(key))
		{
			int position = ACDatabaseColumns.MARKERS_MAP.get(key);
			if (_fields == null)
			{
				_fields = new String[ACDatabaseColumns.MARKERS.length];
				for (int i = 0; i < _fields.length; i++)
					_fields[i] = null;
			}
			
			try
			{
				// Stores the decoded form; for example "A%20B" becomes "A B", and "+" becomes a
				// space.
				value = URLDecoder.decode(value);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			_fields[position] = value;
			
			insertObject(key, value);
			
			// An empty string is still recorded in _fields, but it does not change any typed
			// member or derived value.
			if (value.length() <= 0)
				return;
			// Each case parses its column. If parsing fails, it prints the stack trace and leaves
			// the previous member value in place.
			switch (position)
			{
				// Set Id
				case ACDatabaseColumns.MARKER_ID:
					try
					{
						int id = Integer.parseInt(value);
						this.setId(id);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// Set Type
				case ACDatabaseColumns.MARKER_TYPE:
					// Both the type and badge cases recompute the icon, so the final icon reflects
					// both values whichever column arrives last.
					try
					{
						int type = Integer.parseInt(value);
						this.setType(type);
						// Set icon
						setIconFromType();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// Set New
				case ACDatabaseColumns.MARKER_NEW:
					try
					{
						// Boolean.parseBoolean does not throw; any text other than "true" (in any
						// case) gives false.
						boolean _new = Boolean.parseBoolean(value);
						this.setNew(_new);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// Set Name
				case ACDatabaseColumns.MARKER_NAME:
					try
					{
						this.setName(value);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// Set Badge
				case ACDatabaseColumns.MARKER_BADGE:
					try
					{
						int badge = Integer.parseInt(value);
						this.setBadge(badge);
						setIconFromType();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// Set Lat
				case ACDatabaseColumns.MARKER_LAT:
					try
					{
						double lat = Double.parseDouble(value);
						this.setLat(lat);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// Set Lon
				case ACDatabaseColumns.MARKER_LON:
					try
					{
						double lon = Double.parseDouble(value);
						this.setLon(lon);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// Set Category
				case ACDatabaseColumns.MARKER_CATEGORY:
					// Category, subcategory and both co-op bounds all recompute _extraInfo, so the
					// result reflects whatever of those values have been inserted so far.
					try
					{
						int category = Integer.parseInt(value);
						this.setCategory(category);
						//Add extra info
						setExtraInfo();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// Set SubCategory
				case ACDatabaseColumns.MARKER_SUBCATEGORY:
					try
					{
						int subCategory = Integer.parseInt(value);
						this.setSubCategory(subCategory);
						//Add extra info
						setExtraInfo();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// Set Rating Sum
				case ACDatabaseColumns.MARKER_RATINGSUM:
					try
					{
						int ratingSum = Integer.parseInt(value);
						this._ratingSum = ratingSum;
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// Set Rating Count
				case ACDatabaseColumns.MARKER_RATINGCOUNT:
					try
					{
						int ratingCount = Integer.parseInt(value);
						this._ratingCount = ratingCount;
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// Set Co-Op Start
				case ACDatabaseColumns.MARKER_COOPSTART:
					try
					{
						Long coopStart = Long.parseLong(value);
						this._coopStart = coopStart;
						setExtraInfo();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				// Set Co-Op End
				case ACDatabaseColumns.MARKER_COOPEND:
					try
					{
						Long coopEnd = Long.parseLong(value);
						this._coopEnd = coopEnd;
						setExtraInfo();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
			}
		}
	}
	
	/**
	 * Keeps a typed copy of the value according to the column's declared type, with column 0
	 * always stored as an int. Columns whose type is not INTEGER, REAL or TEXT get no entry.
	 */
	public void insertObject (String key, String value)
	{
		if (ACDatabaseColumns.MARKERS_MAP.containsKey(key))
		{
			int position = ACDatabaseColumns.MARKERS_MAP.get(key);
			if (_fieldObjects == null)
				_fieldObjects = new HashMap<String, Object>();
			
			String type = ACDatabaseColumns.MARKERS_TYPES[position];
			if (type.equals("INTEGER") || position == 0)
			{
				int o = Integer.parseInt(value);
				_fieldObjects.put(key, o);
			}
			else if (type.equals("REAL"))
			{
				double o = Double.parseDouble(value);
				_fieldObjects.put(key, o);
			}
			else if (type.equals("TEXT"))
			{
				String o = value;
				_fieldObjects.put(key, o);
			}
		}
	}
	
	/**
	 * Re-parses each stored string by its declared column type. Columns never inserted are left
	 * out of the ContentValues.
	 */
	public ContentValues getValues ()
	{
		ContentValues values = new ContentValues();
		for (int i = 0; i < ACDatabaseColumns.MARKERS.length; i++)
		{
			if (_fields != null && _fields[i] != null)
			{
				if (ACDatabaseColumns.MARKERS_TYPES[i].equals("INTEGER") || i == 0)
				{
					int v = Integer.parseInt(_fields[i]);
					values.put(ACDatabaseColumns.MARKERS[i], v);
				}
				else if (ACDatabaseColumns.MARKERS_TYPES[i].equals("REAL"))
				{
					double v = Double.parseDouble(_fields[i]);
					values.put(ACDatabaseColumns.MARKERS[i], v);
				}
				else if (ACDatabaseColumns.MARKERS_TYPES[i].equals("TEXT"))
				{
					String v = _fields[i];
					values.put(ACDatabaseColumns.MARKERS[i], v);
				}
			}
		}
		return values;
	}
	
	/**
	 * prepareForReplace makes the execute call replace an existing row with a conflicting key
	 * instead of failing. It reads values from _fieldObjects, so it depends on insertValue having
	 * filled both maps.
	 */
	public void insertDb (DatabaseUtils.InsertHelper insertHelper)
	{
		insertHelper.prepareForReplace();
		for (int i = 0; i < ACDatabaseColumns.MARKERS.length; i++)
		{
			if (_fields != null && _fields[i] != null)
			{
				// The helper's column index can differ from position i in MARKERS, so each value
				// is bound by looking up its name.
				int col = insertHelper.getColumnIndex(ACDatabaseColumns.MARKERS[i]);
				if (ACDatabaseColumns.MARKERS_TYPES[i].equals("INTEGER") || i == 0)
				{
					int v = (Integer)_fieldObjects.get(ACDatabaseColumns.MARKERS[i]);
					insertHelper.bind(col, v);
				}
				else if (ACDatabaseColumns.MARKERS_TYPES[i].equals("REAL"))
				{
					double v = (Double)_fieldObjects.get(ACDatabaseColumns.MARKERS[i]);
					insertHelper.bind(col, v);
				}
				else if (ACDatabaseColumns.MARKERS_TYPES[i].equals("TEXT"))
				{
					String v = (String)_fieldObjects.get(ACDatabaseColumns.MARKERS[i]);
					insertHelper.bind(col, v);
				}
			}
		}
		insertHelper.execute();
	}

	public boolean getNew() {
		return _new;
	}
	
	public void setNew(boolean _new) {
		this._new = _new;
	}
	
	public String getExtraInfo() {
		return _extraInfo;
	}
	
	public void setExtraInfo(String extraInfo) {
		this._extraInfo = extraInfo;
	}
	
	/**
	 * When both co-op bounds are set, the co-op label takes priority. The window is exclusive at
	 * both ends; for example, with start 100 and end 200, 150 is active but 100 and 200 are not.
	 */
	private void setExtraInfo() {
		if (_coopStart > 0 && _coopEnd > 0)
		{
			long timeStamp = System.currentTimeMillis() / 1000L;
			// Check if co-op is active
			if (timeStamp > _coopStart && timeStamp < _coopEnd) 
			{
				// First choice co-op marker
				if (_badge == 3)
					_extraInfo = "1st Choice * Co-Op";
				// Normal co-op marker
				else
					_extraInfo = "Co-Op";

				_coop = true;
				// The icon is recomputed here because _coop has just become true, and co-op icons
				// override the type-based ones.
				setIconFromType();
				return;
			}
		}
		
		// Category 0 leaves _extraInfo unchanged. A known category with an unlisted subcategory,
		// or an unlisted category such as 2, yields "Unknown type"; category 4 with subcategory 6
		// gives "Services/Airport".
		if (_category > 0)
		{
			String info = "Unknown type";
			switch (_category)
			{
				case 1:
					switch (_subCategory)
					{
						case 1:
							info = "Navigation/Bridge";
							break;
						case 2:
							info = "Navigation/Lock";
							break;
						case 3:
							info = "Navigation/Dam";
							break;
						case 4:
							info = "Navigation/Ferry";
							break;
						case 5:
							info = "Navigation/Inlet";
							break;
					}
					break;
				case 3:
					info = "Boat ramp";
					break;
				case 4:
					switch (_subCategory)
					{
						case 1:
							info = "Services/Marine store";
							break;
						case 2:
							info = "Services/Towing";
							break;
						case 3:
							info = "Services/Shopping";
							break;
						case 6:
							info = "Services/Airport";
							break;
					}
					break;
			}
			_extraInfo = info;
		}
	}
	
	public void setIcon(String key) {
		this._icon = key;
	}
	
	/**
	 * The co-op state overrides the marker type. Inside co-op, badge 3 selects the plain co-op
	 * icon and any other badge selects the star variant.
	 */
	private void setIconFromType ()
	{
		if (_coop)
		{
			if (_badge == 3)
				_icon = "ac_red_coop";
			else
				_icon = "ac_red_coop_star";
		}
		else
		{
			switch (_type)
			{
				case 2:
					if (_badge == 1)
						_icon = "ac_blue_star";
					else
						_icon = "ac_blue";
					break;
				case 0:
					if (_badge == 1)
						_icon = "ac_red_star";
					// First choice marker
					else if (_badge == 3)
						_icon = "ac_red_1st";
					else
						_icon = "ac_red";
					break;
				case 3:
					_icon = "ac_yellow";
					break;
				case 1:
					_icon = "ac_green";
					break;
				// Unlisted types use the same icon as type 2 without badge 1.
				default:
					_icon = "ac_blue";
					break;
			}
		}
	}
}
