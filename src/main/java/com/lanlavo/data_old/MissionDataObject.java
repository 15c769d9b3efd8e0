/*
 * Decodes a Base64 mission blob from a JSON record into map overlays. parseData walks the
 * little-endian bytes with the static get* readers: the route becomes one line MissionPoly, and
 * each marker record becomes either a filled area or a MissionMarker plus a small square. Callers
 * read the lists through getPolys and getMarkers and call each item's draw, which projects the
 * stored 4326 lon/lat points into the map view's spatial reference. Marker symbols come from a
 * static cache shared by all instances.
 */
package com.lanlavo.data_old;

import android.app.Activity;
import android.graphics.Color;
import android.util.Base64;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Line;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.Segment;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.rest.RestManager;
import com.lanlavo.smartchart.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionDataObject
{
	/**
	 * A point in 4326 lon/lat, with category and type strings from the blob that getIcon tests to
	 * choose a drawable.
	 */
	public static class MissionMarker
	{
		private Point _location = null;
		private String _category = null;
		private String _type = null;
		private PictureMarkerSymbol _sym = null;

		public MissionMarker(String category, String type, Point location)
		{
			_location = location;
			_category = category;
			_type = type;
		}

		@SuppressWarnings("unused")
		public void draw(MapView mapView, GraphicsLayer layer, Activity parentAct)
		{
			Graphic mNewObj;

			// Projection happens at draw time, so the stored location stays in 4326 whatever
			// reference the map uses.
			mNewObj = new Graphic(GeometryEngine.project(_location, SpatialReference.create(4326),
					mapView.getSpatialReference()), getIcon(parentAct));

			try
			{
				layer.addGraphic(mNewObj);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		/**
		 * Chooses a drawable resource by category, then by type. It returns the cached
		 * PictureMarkerSymbol for that resource, or builds one and caches it on the first request.
		 * The result is also kept in _sym.
		 */
		public PictureMarkerSymbol getIcon(Activity parentAct)
		{
			int icon;
			if (_category.contains("ESRI"))
			{
				if (_type.compareTo("Anchor") == 0)
				{
					icon = R.drawable.esri_anchor;
				}
				else
				{
					icon = R.drawable.esri_anchor;
				}
			}
			else if (_category.contains("MEDAL"))
			{
				icon = R.drawable.esri_anchor;
			}
			else
			{
				icon = R.drawable.esri_anchor;
			}

			// The cache is keyed by drawable resource id and shared by every marker of every
			// mission, so markers with the same icon share one symbol instance.
			if (_markerMap != null && _markerMap.containsKey(icon))
			{
				_sym = _markerMap.get(icon);
				return _sym;
			}
			else
			{
				/*
				 * Only create each picture once.
				 */
				_sym = new PictureMarkerSymbol(parentAct.getResources().getDrawable(
						icon));
				// Offsets the picture vertically by 45% of its height, e.g. 18 for a 40-high
				// picture.
				_sym.setOffsetY(_sym.getHeight() * .45f);

				if (_markerMap == null)
					_markerMap = new HashMap<Integer, PictureMarkerSymbol>();

				_markerMap.put(icon, _sym);

				return _sym;
			}
		}
		
		public Point getLocation()
		{
			return _location;
		}
	}
	
	/**
	 * An ordered list of lon/lat points drawn as an open line or a filled polygon; the colour
	 * defaults to red and the width to 3.
	 */
	public static class MissionPoly
	{
		private ArrayList<Point> _pts = null;

		private int _lineWidth = 3;
		private boolean _isLine = false;
		private int _color = Color.RED;

		public MissionPoly(boolean isLine)
		{
			_isLine = isLine;
		}

		public void clearPoints()
		{
			if (_pts != null)
			{
				_pts.clear();
			}
		}

		public void draw(MapView mapView, GraphicsLayer layer)
		{
			if (_isLine)
			{
				drawLine(mapView, layer);
			}
			else
			{
				drawPolygon(mapView, layer);
			}
		}

		/**
		 * The path starts at the first projected point, and each later point is added with lineTo.
		 * After each extension the whole growing polyline is added as a new graphic, so n points
		 * add n graphics. An empty or null list draws nothing.
		 */
		public void drawLine(MapView mapView, GraphicsLayer layer)
		{
			Graphic mNewObj;
			SimpleLineSymbol symbol = new SimpleLineSymbol(_color,
					_lineWidth, SimpleLineSymbol.STYLE.SOLID);
			Point latlon;
			Point point;
			Boolean startPoint = false;

			MultiPath poly = new Polyline();

			if (_pts != null)
			{
				for (Point s : _pts)
				{
					latlon = s;

					point = (Point) GeometryEngine.project(
							latlon, SpatialReference.create(4326),
							mapView.getSpatialReference());

					if (!startPoint)
					{
						poly.startPath((float) point.getX(),
								(float) point.getY());
						startPoint = true;
						mNewObj = new Graphic(latlon, symbol);
						layer.addGraphic(mNewObj);
						continue;
					}

					poly.lineTo((float) point.getX(), (float) point.getY());

					mNewObj = new Graphic(poly, symbol);
					layer.addGraphic(mNewObj);
				
				}
			}

		}

		/**
		 * Adds one Line segment for each pair of neighbouring projected points, so n points give
		 * n-1 segments. Passing true for the first segment starts the path, and later segments
		 * continue it. The path is then closed back to its start and filled with _color. The
		 * four-point square from parseData gives three segments plus the closing line.
		 */
		public void drawPolygon(MapView mapView, GraphicsLayer layer)
		{
			Point pt1;
			Point pt2;
			MultiPath poly;
			poly = new Polygon();

			Segment seg;
			if (_pts != null)
			{
				for (int i = 0; i < _pts.size() - 1; i++)
				{
					pt1 = (Point) GeometryEngine.project(
							_pts.get(i), SpatialReference.create(4326),
							mapView.getSpatialReference());

					pt2 = (Point) GeometryEngine.project(
							_pts.get(i + 1),
							SpatialReference.create(4326),
							mapView.getSpatialReference());

					seg = new Line();
					seg.setStart(pt1);
					seg.setEnd(pt2);
					poly.addSegment(seg, i == 0);
				}

				if (!_isLine)
					poly.closePathWithLine();

				layer.addGraphic(new Graphic(poly, new SimpleFillSymbol(
						_color)));
			}
		}

		public int getColor()
		{
			return _color;
		}

		public int getLineWidth()
		{
			return _lineWidth;
		}

		public ArrayList<Point> getPoints()
		{
			return _pts;
		}

		/**
		 * Latitude comes first in the arguments, but the point is stored as x = lon, y = lat, the
		 * axis order used for 4326. The list is created on the first insert.
		 */
		public void insertPoint(double lat, double lon)
		{
			if (_pts == null)
				_pts = new ArrayList<Point>();

			Point pt = new Point(lon, lat);
			_pts.add(pt);
		}
		
		public void setColor(int color)
		{
			_color = color;
		}
		
		public void setLineWidth(int width)
		{
			_lineWidth = width;
		}
	}
	
	/**
	 * Drawable-id to symbol cache shared by every instance; only getIcon fills it.
	 */
	private static HashMap<Integer, PictureMarkerSymbol> _markerMap = null;
	
	// Array of poly render info
	private ArrayList<MissionPoly> _routePolys = null;
	// Array of marker render info
	private ArrayList<MissionMarker> _routeMarkers = null;

	private String _name = "";

	private UUID _id = null;
	private UUID _toGroupID = null;
	private Integer _fromID = null;
	private Integer _toID = null;
	private Long _time = null;
	private byte[] _missionData = null;
	
	private boolean _isVisible = false;
	private boolean _isArchived = false;
	
	/**
	 * Reads one signed byte; length is not used.
	 */
	public static byte getByte(byte[] bytes, int indx, int length)
	{
		byte mRetVal;

		mRetVal = bytes[indx];

		return mRetVal;
	}
	
	/**
	 * Builds a long from 8 bytes in little-endian order, shifting byte k left by 8k bits, and
	 * reinterprets the bits as a double. For example, 00 00 00 00 00 00 F0 3F gives
	 * 0x3FF0000000000000, which is 1.0. It throws ArrayIndexOutOfBoundsException if fewer than 8
	 * bytes remain.
	 */
	public static double getDouble(byte[] data, int indx)
	{
		double mRetVal;
		long tempRet = 0;
		byte tmp[] = new byte[8];

		for (int i = 0; i < 8; ++i)
			tmp[i] = data[i + indx];

		int k = 0;
		for (int i = 0; i < 64; i += 8)
			tempRet |= (long) ((tmp[k++] & 0xff)) << i;

		mRetVal = Double.longBitsToDouble(tempRet);

		return mRetVal;
	}

	/**
	 * The same assembly over 4 bytes, read as a float: 00 00 80 3F gives 1.0f.
	 */
	public static float getFloat(byte[] bytes, int indx)
	{
		float mRetVal;
		int tempRet = 0;
		byte tmp[] = new byte[4];

		for (int i = 0; i < 4; ++i)
			tmp[i] = bytes[i + indx];

		int k = 0;
		for (int i = 0; i < 32; i += 8)
			tempRet |= ((tmp[k++] & 0xff)) << i;

		mRetVal = Float.intBitsToFloat(tempRet);

		return mRetVal;
	}

	/**
	 * Little-endian 4-byte signed int: 78 56 34 12 gives 0x12345678.
	 */
	public static int getInt(byte[] bytes, int indx)
	{
		int mRetVal;
		int tempRet = 0;
		byte tmp[] = new byte[4];

		for (int i = 0; i < 4; ++i)
			tmp[i] = bytes[i + indx];

		int k = 0;
		for (int i = 0; i < 32; i += 8)
			tempRet |= (long) ((tmp[k++] & 0xff)) << i;

		mRetVal = tempRet;

		return mRetVal;
	}

	/**
	 * Two little-endian bytes narrowed to short, so FF FF gives -1, where getUShort gives 65535.
	 */
	public static short getShort(byte[] bytes, int indx)
	{
		short mRetVal;
		int tempRet = 0;
		byte tmp[] = new byte[2];

		for (int i = 0; i < 2; ++i)
			tmp[i] = bytes[i + indx];

		int k = 0;
		for (int i = 0; i < 16; i += 8)
			tempRet |= (long) ((tmp[k++] & 0xff)) << i;

		mRetVal = (short) tempRet;

		return mRetVal;
	}

	public static short getUByte(byte[] bytes, int indx, int length)
	{
		short mRetVal;
		short tmp = 0;

		tmp = (short) (bytes[indx] & 0xff);

		mRetVal = tmp;

		return mRetVal;
	}

	/**
	 * Unsigned read held in a long, so FF FF FF FF gives 4294967295, not -1.
	 */
	public static long getUInt(byte[] bytes, int indx)
	{
		long mRetVal;
		long tempRet = 0;
		int tmp[] = new int[4];

		for (int i = 0; i < 4; ++i)
			tmp[i] = (bytes[i + indx] & 0xff);

		int k = 0;
		for (int i = 0; i < 32; i += 8)
			tempRet |= (long) ((tmp[k++] & 0xff)) << i;

		mRetVal = tempRet;

		return mRetVal;
	}

	public static int getUShort(byte[] bytes, int indx)
	{
		int mRetVal;
		long tempRet = 0;
		int tmp[] = new int[2];

		for (int i = 0; i < 2; ++i)
			tmp[i] = (bytes[i + indx] & 0xff);

		int k = 0;
		for (int i = 0; i < 16; i += 8)
			tempRet |= (long) ((tmp[k++] & 0xff)) << i;

		mRetVal = (int) tempRet;

		return mRetVal;
	}
	
	/**
	 * Every key is optional, and absent keys leave fields null and the name empty. A JSONException
	 * abandons the remaining keys but keeps what was already set.
	 */
	public MissionDataObject(JSONObject o)
	{
		_name = "";
		_routePolys = null;

		String str;

		try
		{
			if (o.has("ObjectID"))
			{
				_id = UUID.fromString(o.getString("ObjectID"));
			}
			
			if (o.has("FromID"))
			{
				_fromID = o.getInt("FromID");
			}
			
			if (o.has("ToID"))
			{
				_toID = o.getInt("ToID");
			}
			
			if (o.has("ToGroupID"))
			{
				_toGroupID = UUID.fromString(o.getString("ToGroupID"));
			}
			
			if (o.has("MissionData"))
			{
				// Blob errors are printed and swallowed; any polys added before the failure
				// remain, and the time stamp is still read.
				try
				{					
					String encoded = (String)o.get("MissionData");
					_missionData = Base64.decode(encoded.getBytes(), Base64.DEFAULT);

					parseData();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			if (o.has("TimeStamp"))
			{
				str = o.getString("TimeStamp");

				// The raw string goes to RestManager before GlobalManager converts it to a long.
				RestManager.Instance().setMissionUpdateTime(str);
				_time = GlobalManager.getTimeStampLong(o.getString("TimeStamp"));
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public void clearPolys()
	{
		if (_routePolys != null)
		{
			_routePolys.clear();
		}
		
		if (_routeMarkers != null)
		{
			_routeMarkers.clear();
		}
	}
	
	public Integer get_fromID()
	{
		return _fromID;
	}
	
	public Long get_time()
	{
		return _time;
	}
	
	public ArrayList<MissionMarker> getMarkers()
	{
		return _routeMarkers;
	}
	
	public String getName()
	{
		return _name;
	}
	
	public ArrayList<MissionPoly> getPolys()
	{
		return _routePolys;
	}
	
	public boolean getVisible()
	{
		return _isVisible;
	}
	
	public void insertMarker(MissionMarker marker)
	{
		if (_routeMarkers == null)
		{
			_routeMarkers = new ArrayList<MissionMarker>();
		}
		
		_routeMarkers.add(marker);
	}
	
	public void insertPoly(MissionPoly poly)
	{
		if (_routePolys == null)
		{
			_routePolys = new ArrayList<MissionPoly>();
		}
		
		_routePolys.add(poly);
	}
	
	public boolean isArchived()
	{
		return _isArchived;
	}

	/**
	 * Reads from offset 0. A 28-byte fixed header is followed by a 2-byte name length and the
	 * name, so a 5-byte name puts the first waypoint at offset 35. Reads whose results are
	 * discarded only advance indx. Results are appended, so a second call without clearPolys
	 * duplicates them.
	 */
	public void parseData()
	{
		int indx = 0;

		// Mission Type
		getShort(_missionData, indx);
		indx += 2;

		// Stroke
		getInt(_missionData, indx);
		indx += 4;

		// Fill Color
		getInt(_missionData, indx);
		indx += 4;

		// Marker Type
		getShort(_missionData, indx);
		indx += 2;

		// Line Color
		int color = getInt(_missionData, indx);
		indx += 4;

		// Radius
		getInt(_missionData, indx);
		indx += 4;

		// Radius unit
		getInt(_missionData, indx);
		indx += 4;

		// Total Waypoints
		short totalWP = getShort(_missionData, indx);
		indx += 2;

		// Total Markers
		short totalMK = getShort(_missionData, indx);
		indx += 2;

		// Name
		short nameLen = getShort(_missionData, indx);
		indx += 2;
		String name = new String(_missionData, indx, nameLen);
		indx += nameLen;
		_name = name;

		// Main Section of the route
		MissionPoly mission = new MissionPoly(true);

		mission.setColor(color);

		// Each waypoint is 24 bytes plus its description; a 10-byte description makes a 34-byte
		// record. Only lat and lon are kept.
		for (int i = 0; i < totalWP; ++i)
		{
			// Waypoint type
			getShort(_missionData, indx);
			indx += 2;

			// latitude
			double lat = getDouble(_missionData, indx);
			indx += 8;

			// longitude
			double lon = getDouble(_missionData, indx);
			indx += 8;

			// time
			getInt(_missionData, indx);
			indx += 4;

			// Description
			short descLenth = getShort(_missionData, indx);
			indx += 2;
			new String(_missionData, indx, descLenth);
			indx += descLenth;
			
			mission.insertPoint(lat, lon);

		}
		// All waypoints form one line, added before any marker polys, so on a freshly constructed
		// object it is the first entry.
		insertPoly(mission);

		// Now do the markers
		for (int i = 0; i < totalMK; ++i)
		{
			// Each marker record starts with a kind byte and a length-prefixed description. A
			// non-zero kind is an area outline; zero is a point marker.
			MissionPoly area = new MissionPoly(false);

			byte cMarkerType = getByte(_missionData, indx, 1);
			indx += 1;

			// Description
			short descLenth = getShort(_missionData, indx);
			indx += 2;
			new String(_missionData, indx, descLenth);
			indx += descLenth;

			// An area has 8 bytes after the description, then 16 bytes per point, e.g. 4 points
			// span 72 bytes.
			if (cMarkerType != 0)
			{

				// Line Color
				int lineColor = getInt(_missionData, indx);
				indx += 4;

				// Unknown
				getShort(_missionData, indx);
				indx += 2;

				// Total Points
				short totalPT = getShort(_missionData, indx);
				indx += 2;

				// Drop the alpha from the stored color
				int nColor = Color.argb(255,
						Color.red(lineColor), Color.green(lineColor),
						Color.blue(lineColor));

				// For example, 0x80FF0000 becomes 0xFFFF0000, so the fill is opaque.
				area.setColor(nColor);

				for (int r = 0; r < totalPT; ++r)
				{
					//Lat
					double lat = getDouble(_missionData, indx);
					indx += 8;

					//Lon
					double lon = getDouble(_missionData, indx);
					indx += 8;

					area.insertPoint(lat, lon);
				}
				insertPoly(area);
			}
			else
			{
				// Both string lengths precede both strings, and the type string comes first.
				area.setColor(Color.YELLOW);
				area.setLineWidth(1);

				// latitude
				double lat = getDouble(_missionData, indx);
				indx += 8;

				// longitude
				double lon = getDouble(_missionData, indx);
				indx += 8;

				// Lengths of the type and category strings
				short typeLenght = getShort(_missionData, indx);
				indx += 2;

				short categoryLenght = getShort(_missionData, indx);
				indx += 2;

				// Anchor type
				String markerTypeStr = new String(_missionData, indx, typeLenght);
				indx += typeLenght;

				// Category
				String markerDisplay = new String(_missionData, indx, categoryLenght);
				indx += categoryLenght;

				// The second string fills the category slot that getIcon tests first.
				MissionMarker marker = new MissionMarker(
						markerDisplay, markerTypeStr,
						new Point(lon, lat));
				insertMarker(marker);

				// Small square around the marker position
				area.insertPoint(lat - .0001, lon - .0001);
				// At lat 10, lon 20 the corners are (9.9999,19.9999), (10.0001,19.9999),
				// (10.0001,20.0001) and (9.9999,20.0001).
				area.insertPoint(lat + .0001, lon - .0001);
				area.insertPoint(lat + .0001, lon + .0001);
				area.insertPoint(lat - .0001, lon + .0001);

				insertPoly(area);
			}
		}
	}

	public void set_isArchived(boolean val)
	{
		_isArchived = val;
	}
	
	public void setName(String name)
	{
		_name = name;
	}
	
	public void setVisible(boolean isVisible)
	{
		_isVisible = isVisible;
	}
}
