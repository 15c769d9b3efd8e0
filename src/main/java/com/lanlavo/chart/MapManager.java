/*
 * Connects an ArcGIS map view to the app's data layer: it builds the base, chart and overlay
 * layers, routes touch and status events, and runs background queries for markers inside the
 * visible area. attachMap must be called first, because it stores the view and activity in static
 * fields that nearly every other method dereferences; the INITIALIZED status event then sets the
 * spatial references that projection and the object layers rely on. Gestures, taps and timer
 * pulses lead to queryCurrentExtent, which records chart position, range and scale in
 * GlobalManager and passes markers to DataManager on a worker thread. One shared instance is
 * reached through Instance().
 */
package com.lanlavo.chart;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import com.esri.android.map.GroupLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnPinchListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.query.Query;
import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.UserManager;
import com.lanlavo.data_old.AisDataObject;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.DataManagerTimer;
import com.lanlavo.data_old.FilterManager;
import com.lanlavo.data_old.MarkerObject;
import com.lanlavo.data_old.POIDataObject;
import com.lanlavo.database.ACDataSource;
import com.lanlavo.rest.RestManager;
import com.lanlavo.smartchart.AISiLayerMgr;
import com.lanlavo.smartchart.ActiveCaptainLayerMgr;
import com.lanlavo.smartchart.AisLayerMgr;
import com.lanlavo.smartchart.ImageLayerMgr;
import com.lanlavo.smartchart.MissionLayerMgr;
import com.lanlavo.smartchart.ObjectBaseLayer;
import com.lanlavo.smartchart.POILayerMgr;
import com.lanlavo.smartchart.RemoteUserLayerMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

/**
 * Receives map gestures, status changes, view clicks, DataManager pulses and feature-query
 * callbacks, and keeps per-map layer tables that addLayers fills.
 */
public class MapManager implements OnStatusChangedListener, OnSingleTapListener, OnPanListener, OnPinchListener, OnZoomListener, OnLongPressListener, View.OnClickListener, DataManagerListener, CallbackListener<FeatureSet>
{
	private final static long 							serialVersionUID = 6365533754719724265L;
	/**
	 * Static, so the view and activity from the last attachMap call serve any MapManager instance.
	 */
	private static MapView mMapView 					= null;
	private static Activity mActivity 					= null;
	/**
	 * These four bounds are in data coordinates (degrees) and stay null until a query succeeds at
	 * a usable scale; null makes the next queryCurrentExtent run a query.
	 */
	private static Double nextQueryLatHigh				= null;
	private static Double nextQueryLatLow = null;
	private static Double nextQueryLonHigh = null;
	private static Double nextQueryLonLow = null;
	private static MapManager mInstance					= null;
	/**
	 * Object layers are keyed by display name, and each value is an ObjectBaseLayer subclass
	 * because several methods cast every value to it.
	 */
	private HashMap<String, Object> _mapObjectLayers 	= null;
	private HashMap<String, String> _mapBaseLayers 		= null;
	private HashMap<String, Object> _mapEncLayers 		= null;
	private HashMap<String, Object> _mapCustomLayers 	= null;
	/**
	 * Names in the order the chart and overlay layers were added by addLayers.
	 */
	private ArrayList<String> _mapEncLayersOrder 		= null;
	private ArrayList<FeatureSet> _mapFeatureSets 		= null;
	private ArrayList<String> _visibleLayers 			= null;
	
	private ActiveCaptainLayerMgr 	_activeCaptainLayer 	= null;
	private AisLayerMgr           	_aisLayer           	= null;
	private AISiLayerMgr          	_AISiLayer          	= null;
	private ImageLayerMgr         	_imageLayer         	= null;
	private MissionLayerMgr       	_missionLayer       	= null;
	private POILayerMgr           	_poiLayer           	= null;
	private RemoteUserLayerMgr    	_usersLayer         	= null;
	/**
	 * Hit tolerance passed to each object layer's onSingleTap.
	 */
	private final int 			  	_tolerance 				= 10;
	private boolean 				_encVisible 			= true;
	private String 					_currentBaseLayer 		= null;
	private float 					_currentLayerTransparency = 1;
	private double 					_currentScale 			= 0;
	/**
	 * Index that mMapView.addLayer returned for the ENC group, or -1 before addLayers has run.
	 */
	private int 					_encGroupLayerID 		= -1;
	private SpatialReference mDataSR 						= null;
	private SpatialReference mMapSR 						= null;
	private Thread queryThread								= null;
	/**
	 * Divisor for timerPulse; it starts at 1, so every pulse recentres until a user location is
	 * known, and centerOnUser then raises it to 10.
	 */
	private int updateRate									= 1;
	private long lastQueryTime                              = System.currentTimeMillis();
	/**
	 * Query threads waiting to run; push and pop both work at the head of the list.
	 */
	private final LinkedList<Thread> threadQ = new LinkedList<Thread>();

	/**
	 * Scale denominator above which marker and AIS queries are skipped; setMaxQueryScale replaces
	 * it from screen density.
	 */
	private double _maxQueryScale = 1000000;
	private final boolean _activeCaptainValid = true;
	/**
	 * Scale at which the last forced query ran; zero means the next gesture end forces one.
	 */
	private double _lastQueryScale = 0;
	private boolean _autoCenterEnabled = true;
	private boolean _placePOI = false;

	/**
	 * Drops the shared instance so the next Instance() call builds a new one; listeners already
	 * registered with the view or DataManager are not detached here.
	 */
	public static void Destroy()
	{
		mInstance = null;
	}
	
	/**
	 * Creates the instance lazily without locking, so it is meant to be called from one thread.
	 */
	public static MapManager Instance()
	{
		if (mInstance == null)
		{
			mInstance = new MapManager();
		}

		return mInstance;
	}
	
	public MapManager()
	{
		
	}

	/**
	 * Requires mActivity and mMapView to be set, so it is called from attachMap after they are
	 * assigned.
	 */
	private void addLayers()
	{
		_currentLayerTransparency = (Float) SettingsManager.Instance().getSetting(SettingsManager.KEY_TRANSPARENCY);
		final String baseMap = (String)SettingsManager.Instance().getSetting(SettingsManager.KEY_BASEMAP);
		final DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		_mapBaseLayers = new HashMap<String, String>();
		_mapBaseLayers.put("Street", "http://services.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer");
		_mapBaseLayers.put("Light Gray", "http://services.arcgisonline.com/ArcGIS/rest/services/Canvas/World_Light_Gray_Base/MapServer");
		_mapBaseLayers.put("Sat Imagery", "http://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer");
		_mapBaseLayers.put("US Topo", "http://services.arcgisonline.com/ArcGIS/rest/services/USA_Topo_Maps/MapServer");
		
		_mapEncLayers = new HashMap<String, Object>();
		_mapEncLayersOrder = new ArrayList<String>();

		// Clearing first keeps repeated attach calls from stacking duplicate layers, and the base
		// map is inserted at index 0 so it draws below everything else.
		mMapView.removeAll();
		mMapView.addLayer(new ArcGISTiledMapServiceLayer(_mapBaseLayers.get(baseMap)), 0);
		_currentBaseLayer = baseMap;

		// The six chart services share one group so they can be shown or hidden together through
		// _encGroupLayerID.
		GroupLayer encGroup = new GroupLayer();
		int indx;
		
		_mapEncLayersOrder.add("ENC Overview");
		indx = encGroup.addLayer(new ArcGISDynamicMapServiceLayer("http://encdirect.noaa.gov/arcgis/rest/services/encdirect/enc_overview/MapServer"));
		encGroup.getLayer(indx).setName("ENC Overview");
		encGroup.getLayer(indx).setOpacity(_currentLayerTransparency);
		// Each band sets a zoomed-out limit with setMinScale and a zoomed-in limit with
		// setMaxScale, zero leaving that side open; for example at 1:100,000 only the Approach
		// band (150,000 down to 50,001) falls inside its range, while at 1:1,000,000 both General
		// and Coastal do.
		encGroup.getLayer(indx).setMinScale(0);
		encGroup.getLayer(indx).setMaxScale(1500001);
		
		_mapEncLayersOrder.add("ENC General");
		indx = encGroup.addLayer(new ArcGISDynamicMapServiceLayer("http://encdirect.noaa.gov/arcgis/rest/services/encdirect/enc_general/MapServer"));
		encGroup.getLayer(indx).setName("ENC General");
		encGroup.getLayer(indx).setOpacity(_currentLayerTransparency);
		encGroup.getLayer(indx).setMinScale(0);
		encGroup.getLayer(indx).setMaxScale(600001);
		
		_mapEncLayersOrder.add("ENC_Coastal");
		indx = encGroup.addLayer(new ArcGISDynamicMapServiceLayer("http://encdirect.noaa.gov/arcgis/rest/services/encdirect/enc_coastal/MapServer"));
		encGroup.getLayer(indx).setName("ENC Coastal");
		encGroup.getLayer(indx).setOpacity(_currentLayerTransparency);
		encGroup.getLayer(indx).setMinScale(0);
		encGroup.getLayer(indx).setMaxScale(150001);
		
		_mapEncLayersOrder.add("ENC Approach");
		indx = encGroup.addLayer(new ArcGISDynamicMapServiceLayer("http://encdirect.noaa.gov/arcgis/rest/services/encdirect/enc_approach/MapServer"));
		encGroup.getLayer(indx).setName("ENC Approach");
		encGroup.getLayer(indx).setOpacity(_currentLayerTransparency);
		encGroup.getLayer(indx).setMinScale(150000);
		encGroup.getLayer(indx).setMaxScale(50001);
		
		_mapEncLayersOrder.add("ENC Harbor");
		indx = encGroup.addLayer(new ArcGISDynamicMapServiceLayer("http://encdirect.noaa.gov/arcgis/rest/services/encdirect/enc_harbour/MapServer"));
		encGroup.getLayer(indx).setName("ENC Harbor");
		encGroup.getLayer(indx).setOpacity(_currentLayerTransparency);
		encGroup.getLayer(indx).setMinScale(50000);
		encGroup.getLayer(indx).setMaxScale(5000);
		
		_mapEncLayersOrder.add("ENC Berthing");
		indx = encGroup.addLayer(new ArcGISDynamicMapServiceLayer("http://encdirect.noaa.gov/arcgis/rest/services/encdirect/enc_berthing/MapServer"));
		encGroup.getLayer(indx).setName("ENC Berthing");
		encGroup.getLayer(indx).setOpacity(_currentLayerTransparency);
		encGroup.getLayer(indx).setMinScale(5000);
		encGroup.getLayer(indx).setMaxScale(0);
		
		encGroup.setName("ENC");

		// The stored index lets setEncLayerVisible and isEncLayerVisible find the group again.
		indx = mMapView.addLayer(encGroup);
		_encGroupLayerID = indx;

		_mapEncLayers.put("ENC", indx);

		// This entry stores a URL string instead of an index, which is why the visibility methods
		// look at the value's class before searching.
		_mapEncLayers.put("NEXRAD Radar", "http://services.nationalmap.gov/ArcGIS/rest/services/NEXRAD_Weather/MapServer");
		_mapEncLayersOrder.add("NEXRAD Radar");
		indx = mMapView.addLayer(new ArcGISDynamicMapServiceLayer("http://services.nationalmap.gov/ArcGIS/rest/services/NEXRAD_Weather/MapServer"));
		mMapView.getLayer(indx).setName("NEXRAD Radar");
		mMapView.getLayer(indx).setOpacity(_currentLayerTransparency);
		
		// Each manager is given the same view and activity, and all of them are placed in
		// _mapObjectLayers so that taps, scale changes and spatial references reach them in one
		// loop.
		_poiLayer = new POILayerMgr(mActivity, mMapView, metrics);
		_usersLayer = new RemoteUserLayerMgr(mActivity, mMapView);
		_activeCaptainLayer = new ActiveCaptainLayerMgr(mActivity, mMapView, metrics);
		_aisLayer = new AisLayerMgr(mActivity, mMapView);
		_AISiLayer = new AISiLayerMgr(mActivity, mMapView);
		_imageLayer = new ImageLayerMgr(mActivity, mMapView, metrics);
		_missionLayer = new MissionLayerMgr(mActivity, mMapView, metrics);

		_mapObjectLayers = new HashMap<String, Object>();
		_mapObjectLayers.put("POI", _poiLayer);
		_mapObjectLayers.put("Users", _usersLayer);
		_mapObjectLayers.put("Active Captain", _activeCaptainLayer);
		_mapObjectLayers.put("AIS", _aisLayer);
		_mapObjectLayers.put("AIS-i", _AISiLayer);
		_mapObjectLayers.put("Images", _imageLayer);
		_mapObjectLayers.put("Missions", _missionLayer);
	}

	/**
	 * Registers this object as the view's click, long-press, pan, pinch, single-tap and status
	 * listener, and subscribes to DataManager updates and timer pulses before building the layers.
	 */
	public void attachMap(final MapView mv, final Activity activity)
	{
		mMapView = mv;
		mActivity = activity;

		mMapView.setOnClickListener(this);
		mMapView.setOnLongPressListener(this);
		mMapView.setOnPanListener(this);
		mMapView.setOnPinchListener(this);
		mMapView.setOnSingleTapListener(this);
		mMapView.setOnStatusChangedListener(this);
		
		DataManager.Instance().attach(this, DataManager.class);
		DataManager.Instance().attach(this, DataManagerTimer.class);
		
		// Layers have to exist before setMaxQueryScale so that the marker layer manager receives
		// the density-based limit.
		addLayers();
		
		setMaxQueryScale();
		
		centerOnUser();
	}
	
	/**
	 * Before INITIALIZED has set mDataSR and mMapSR, projection or centring can throw, and the
	 * catch below only prints the error.
	 */
	public void centerOnUser()
	{
		try
		{
			Point mMapPt;
			Point mMapNormPt;
			
			// With no user location yet, the map animates to the configured default latitude and
			// longitude, which are stored as strings and parsed here.
			if (GlobalManager.Instance().LocationSet() == false)
			{
				String lat = (String) SettingsManager.Instance().getSetting(SettingsManager.KEY_DEFAULT_LAT);
				String lon =  (String) SettingsManager.Instance().getSetting(SettingsManager.KEY_DEFAULT_LON);
				Double dLat = Double.parseDouble(lat);
				Double dLon = Double.parseDouble(lon);
				
				mMapPt = new Point();
				mMapPt.setXY(dLon, dLat);
				
				// Points are built as (longitude, latitude) because x is longitude in the
				// geographic data reference.
				mMapNormPt = (Point) GeometryEngine.project(mMapPt, mDataSR, mMapSR);

				mMapView.centerAt(mMapNormPt, true);
			}
			else
			{
				mMapPt = new Point();
				mMapPt.setXY(GlobalManager.Instance().GetLon(), GlobalManager.Instance().GetLat());
				
				mMapNormPt = (Point) GeometryEngine.project(mMapPt, mDataSR, mMapSR);
				
				// A known location recentres without animation.
				mMapView.centerAt(mMapNormPt, false);
				
				mMapView.getScale();
				
				// The first time a location is used, updateRate is still 1, so one forced query
				// loads markers around the user; after that, updateRate becomes 10 and timerPulse
				// recentres only on pulses 10, 20, 30 and so on.
				if (updateRate == 1)
				{
					queryCurrentExtent(true);

				}
				
				updateRate = 10;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void clearEverything()
	{
		if (mMapView != null)
			mMapView.removeAll();
	}

	public void clearPOIs()
	{
		Object o = _mapObjectLayers.get("POI");
		POILayerMgr obj = (POILayerMgr) o;
		obj.clearLayer();
	}

	public void enableAddPOI()
	{

	}

	public boolean getAutoCenter()
	{
		return _autoCenterEnabled;
	}

	/**
	 * Returns the base map display names, which are the valid arguments to setCurrentBaseLayer.
	 */
	public Object[] getBaseLayers()
	{
		return _mapBaseLayers.keySet().toArray();
	}

	public String getCurrentBaseLayer()
	{
		return _currentBaseLayer;
	}

	public Object getCustomLayer(String name)
	{
		if (_mapCustomLayers != null && _mapCustomLayers.containsKey(name))
		{
			return _mapCustomLayers.get(name);
		}

		return null;
	}

	public Object[] getCustomLayers()
	{
		if (_mapCustomLayers != null)
		{
			return _mapCustomLayers.keySet().toArray();
		}

		return null;
	}

	public ArrayList<FeatureSet> getFeatures()
	{
		return _mapFeatureSets;
	}

	public double getMaxQueryScale()
	{
		return _maxQueryScale;
	}

	public Object getObjectLayer(String name)
	{
		if (_mapObjectLayers != null && _mapObjectLayers.containsKey(name))
		{
			return _mapObjectLayers.get(name);
		}

		return null;
	}

	public Object[] getObjectLayers()
	{
		return _mapObjectLayers.keySet().toArray();
	}

	public Object[] getOtherLayers()
	{
		return _mapEncLayers.keySet().toArray();
	}

	/**
	 * Falls back to the last cached scale when no view is attached or reading the scale fails.
	 */
	public Double getScale()
	{
		try
		{
			if (mMapView != null)
			{
				_currentScale = mMapView.getScale();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return _currentScale;
	}
	
	/**
	 * Changes only the _visibleLayers name list that showLayer fills, not the visibility of any
	 * map layer.
	 */
	public void hideLayer(String name)
	{
		if (_visibleLayers != null && _visibleLayers.contains(name))
		{
			_visibleLayers.remove(name);
		}
	}

	public boolean isCustomLayerVisible(String name)
	{
		_mapCustomLayers.get(name);
		return false;
	}

	/**
	 * Any name containing "ENC" reports the group flag; other names are resolved from their stored
	 * URL or index, and a missing name or layer ends up as false through the catch.
	 */
	public boolean isEncLayerVisible(String name)
	{
		boolean ret = false;
		
		if (name.contains("ENC"))
		{
			ret = _encVisible;
		}
		else
		{
			try
			{
				Object o = _mapEncLayers.get(name);
				Layer l;
				if (o.getClass() == String.class)
				{
					l = mMapView.getLayerByURL((String)o);
					ret = l.isVisible();
				}
				else
				{
					l = mMapView.getLayer((Integer)o);
					ret = l.isVisible();
				}
			}
			catch (Exception e)
			{
				ret = false;
			}
		}
		
		return ret;
	}

	/**
	 * Throws if the name is not a key in _mapObjectLayers, because the cast result is dereferenced
	 * without a check.
	 */
	public boolean isObjectLayerVisible(String name)
	{
		Object o = _mapObjectLayers.get(name);
		ObjectBaseLayer obj = (ObjectBaseLayer) o;
		return obj.isVisible();
	}

	/**
	 * Reports true only while an active network is connected or connecting; before attachMap it
	 * returns false.
	 */
	public boolean isOnline()
	{
		boolean ret = false;
		if (mActivity != null)
		{
			ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting())
			{
				ret = true;
			}
		}
		return ret;
	}

	public boolean needToPlacePOI()
	{
		return _placePOI;
	}


	@Override
	public void objectUpdate(ArrayList<Object> obj)
	{

	}

	/**
	 * Results are kept only while queryFeatureLayers has created the list; the toast is sent to
	 * the UI thread so this callback can run on any thread.
	 */
	@Override
	public void onCallback(FeatureSet objs)
	{
		try
		{
			if (_mapFeatureSets != null)
			{
				_mapFeatureSets.add(objs);
			}
			
			mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					// The Toast class has a helper method to create simple messages as Toast
					// The first argument is a Context object
					// The second argument is the string to display
					// The third argument tells the system how long the message should display
					Toast.makeText(mActivity, "Graphics queried", Toast.LENGTH_LONG).show();
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{

	}


	@Override
	public void onError(Throwable arg0)
	{
		
	}

	@Override
	public boolean onLongPress(float arg0, float arg1)
	{
		return false;
	}

	/**
	 * In placement mode the tap becomes a new POI instead of a selection.
	 */
	@Override
	public void onSingleTap(float x, float y)
	{
		if (_placePOI)
		{
			Point mapPt = mMapView.toMapPoint(new Point(x,y));
			// Screen point to map coordinates, then to the data reference, so the POI is stored in
			// latitude and longitude.
			Point geoPt = (Point) GeometryEngine.project(mapPt, mMapSR, mDataSR);

			// Only the first POILayerMgr found receives the point, and the mode is cleared
			// afterwards so each placement consumes a single tap.
			for (Object obj : _mapObjectLayers.values())
			{
				if (obj instanceof POILayerMgr)
				{
					POILayerMgr mgr = (POILayerMgr) obj;
					mgr.addPOI(geoPt, 0);
					break;
				}

			}
			
			_placePOI = false;
			return;
		}

		// Each object layer in turn gets the tap until one returns true; HashMap iteration sets
		// the order, so no layer has fixed priority.
		Object[] objects = _mapObjectLayers.values().toArray();
		
		for (Object obj : objects)
		{
			ObjectBaseLayer l = (ObjectBaseLayer) obj;
			
			boolean done = l.onSingleTap(x, y, _tolerance);
			
			if (done)
			{
				break;
			}
		}
	}

	/**
	 * The work below runs only on the INITIALIZED status, which the existing comment says comes
	 * after the first layer loads.
	 */
	@Override
	public void onStatusChanged(Object arg0, STATUS status)
	{
		// Handle the map is initialized. The map initialized
		// event is raised when the map is first loaded and at least one
		// layer (tiled, dynamic or feature) is successfully added to
		// the map.
		if (OnStatusChangedListener.STATUS.INITIALIZED == status)
		{
			mMapView.getResolution();

			// WKID 4326 is WGS84 latitude and longitude, the reference every stored position and
			// query bound here uses.
			mDataSR = SpatialReference.create(4326);
			
			// can be obtained from service as below.
			mMapSR = mMapView.getSpatialReference();

			Layer[] mLayers = mMapView.getLayers();
			Envelope mBaseFullExtent = null;
			boolean mIsFirstLoad = true;

			if (mLayers.length > 0)
			{
				mIsFirstLoad = true;
				
				// Without a map reference, map and data coordinates are treated as the same
				// system.
				if (mMapSR == null)
				{
					mMapSR = mDataSR;
				}

				// build an extent around the default location
				if (mIsFirstLoad)
				{
					// Builds a box 0.005 degrees on each side of the default location; for a
					// default of 40.0, -70.0 the corners are (-70.005, 40.005) and (-69.995,
					// 39.995) before they are projected into map units.
					String lat = (String) SettingsManager.Instance().getSetting(SettingsManager.KEY_DEFAULT_LAT);
					String lon =  (String) SettingsManager.Instance().getSetting(SettingsManager.KEY_DEFAULT_LON);
					Double dLat = Double.parseDouble(lat);
					Double dLon = Double.parseDouble(lon);
					
					Point mUserGeoLoc = new Point(dLon, dLat);

					Point mTopLPt;
					Point mBotRPt;
					Point mTopLNormPt;
					Point mBotRNormPt;
					
					mTopLPt = new Point(mUserGeoLoc.getX() - 0.005, mUserGeoLoc.getY() + 0.005);
					mBotRPt = new Point(mUserGeoLoc.getX() + 0.005, mUserGeoLoc.getY() - 0.005);
					
					// Extent envelope
					mTopLNormPt = (Point) GeometryEngine.project(mTopLPt, mDataSR, mMapSR);
					mBotRNormPt = (Point) GeometryEngine.project(mBotRPt, mDataSR, mMapSR);

					mBaseFullExtent = new Envelope();
					mBaseFullExtent.setXMax(mBotRNormPt.getX());
					mBaseFullExtent.setXMin(mTopLNormPt.getX());
					mBaseFullExtent.setYMax(mTopLNormPt.getY());
					mBaseFullExtent.setYMin(mBotRNormPt.getY());
				}

				// zoom the map to that extent
				if (!mBaseFullExtent.isEmpty())
				{
					mMapView.setExtent(mBaseFullExtent);
				}
			}
			
			// The object layers need both references before initLayer, since they convert between
			// map and data coordinates.
			Iterator<Object> layers = _mapObjectLayers.values().iterator();
			while (layers.hasNext())
			{
				Object t = layers.next();
				ObjectBaseLayer l = (ObjectBaseLayer) t;
				l.setSR(mMapSR, mDataSR);
				l.initLayer();
			}
		}
	}

	@Override
	public void orientationUpdate()
	{

	}

	/**
	 * Each zoom action ends with a non-forced query, which runs only when the centre has left the
	 * current query window.
	 */
	@Override
	public void postAction(float arg0, float arg1, double arg2)
	{
		queryCurrentExtent(false);
	}

	/**
	 * In demo mode a pan also moves the simulated own position, because queryCurrentExtent copies
	 * the map centre into GlobalManager before the user location is refreshed here.
	 */
	@Override
	public void postPointerMove(float arg0, float arg1, float arg2, float arg3)
	{
		queryCurrentExtent(false);
		if(DataManager.Instance().demoMode()){
			DataManager.Instance().set_timeStamp(0L);
			UserManager.Instance().UpdateOwnLocation();
			DataManager.Instance().notifyListeners();
		}
	}

	@Override
	public void postPointersDown(float arg0, float arg1, float arg2, float arg3, double arg4)
	{

	}

	@Override
	public void postPointersMove(float arg0, float arg1, float arg2, float arg3, double arg4)
	{

	}

	/**
	 * The end of a pinch applies scale-based layer visibility and may force a new query.
	 */
	@Override
	public void postPointersUp(float arg0, float arg1, float arg2, float arg3, double arg4)
	{
		showHideLayers();
	}

	@Override
	public void postPointerUp(float arg0, float arg1, float arg2, float arg3)
	{

	}

	@Override
	public void preAction(float arg0, float arg1, double arg2)
	{

	}

	/**
	 * A drag of more than 5 pixels along either axis turns off auto-centring, so timerPulse no
	 * longer pulls the map back to the user.
	 */
	@Override
	public void prePointerMove(float x1, float y1, float x2, float y2)
	{
		if (Math.abs(x1 - x2) > 5 || Math.abs(y1-y2) > 5)
		{
			setAutoCenter(false);
		}
	}

	@Override
	public void prePointersDown(float arg0, float arg1, float arg2, float arg3, double arg4)
	{

	}

	@Override
	public void prePointersMove(float arg0, float arg1, float arg2, float arg3, double arg4)
	{

	}

	@Override
	public void prePointersUp(float arg0, float arg1, float arg2, float arg3, double arg4)
	{

	}

	@Override
	public void prePointerUp(float arg0, float arg1, float arg2, float arg3)
	{

	}

	/**
	 * Stored AIS objects are cleared first; if the filter is off or the map is zoomed out past
	 * _maxQueryScale, DataManager is told the update is finished with none loaded.
	 */
	public void queryAIS()
	{
		DataManager.Instance().deleteObjects(AisDataObject.class);
		
		// Uses the chart centre and range that queryCurrentExtent last wrote to GlobalManager.
		if (FilterManager.Instance().is_AIS_AB() && mMapView.getScale() < _maxQueryScale)
		{
			RestManager.Instance().updateAIS(GlobalManager.Instance().GetChartLat() , GlobalManager.Instance().GetChartLon(),
					(int) GlobalManager.Instance().GetChartRange());
		}
		else
		{
			DataManager.Instance().finishedUpdating(AisDataObject.class);
		}
	}

	/**
	 * Must run after INITIALIZED, since it projects through mMapSR and mDataSR; any error is only
	 * printed.
	 */
	public void queryCurrentExtent(boolean force)
	{
		try
		{
			// Get current map viewing area
			final Polygon poly = mMapView.getExtent();
			boolean runQuery = false;
			Point center = (Point) GeometryEngine.project(mMapView.getCenter(), mMapSR, mDataSR);
			
			// A forced call or a window not yet set runs a query; otherwise a query runs only when
			// the centre has moved outside the inner window set by the last query.
			if (nextQueryLatHigh == null || force)
			{
				runQuery = true;
			}
			else
			{
				if (center.getY() > nextQueryLatHigh || center.getY() < nextQueryLatLow  ||
						center.getX() > nextQueryLonHigh || center.getX() < nextQueryLonLow)
				{
					runQuery = true;
				}
			}
			
			// In demo mode the map centre becomes the reported own position with an accuracy of
			// 1.0.
			if (DataManager.Instance().demoMode()){
				double lat = center.getY();
				double lon = center.getX();
					GlobalManager.Instance().SetLat(lat);
					GlobalManager.Instance().SetLon(lon);
					GlobalManager.Instance().SetAccuracy(1.0);
			}
			
			if (runQuery)
			{
				lastQueryTime = System.currentTimeMillis();
				// The database read and GlobalManager updates run off the UI thread; the extent
				// polygon and centre are captured before the thread starts.
				queryThread = new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						try
						{
							// Project it for querying
							Point cornerA = (Point) GeometryEngine.project(poly.getPoint(0), mMapSR, mDataSR);
							// Corners 0 and 3 supply the two latitudes and corners 0 and 1 the two
							// longitudes of the visible area.
							Point cornerB = (Point) GeometryEngine.project(poly.getPoint(1), mMapSR, mDataSR);
							Point cornerD = (Point) GeometryEngine.project(poly.getPoint(3), mMapSR, mDataSR);
							
							double lat1 = cornerA.getY();
							double lat2 = cornerD.getY();
							double lon1 = cornerA.getX();
							double lon2 = cornerB.getX();
							
							double dLat = center.getY();
							double dLon = center.getX();
							
							ACDataSource ds = new ACDataSource(mActivity.getApplicationContext());
							
							double diffLat = Math.abs(lat1 - lat2);
							double diffLon = Math.abs(lon1 - lon2);
							
							float[] retVal = new float[3];
							// retVal[0] is the distance in metres between the two sampled corners,
							// so half of it serves as the search radius.
							Location.distanceBetween(lat1, lon1, lat2, lon2, retVal);
							
							// A 20,000 m distance gives diff = 10,000 / 100,000 = 0.1, and
							// SetChartRange below records 0.1 × 100,000 = 10,000 m.
							double diff = (retVal[0] / 2.0) / 100000.0;
							
							GlobalManager.Instance().SetChartLat(dLat);
							GlobalManager.Instance().SetChartLon(dLon);
							GlobalManager.Instance().SetChartRange(diff * 100000);
							
							double mapScale = mMapView.getScale();
							GlobalManager.Instance().SetChartScale(mapScale);
							
							// Markers are loaded only at a usable scale and with a non-zero
							// centre; a zero latitude or longitude skips loading.
							if (mapScale < _maxQueryScale && mapScale != 0 && dLat != 0 && dLon != 0)
							{
								// The next window is the middle half of the view: for latitudes 40
								// to 41, diffLat is 1, so a new query runs once the centre goes
								// above 40.75 or below 40.25.
								nextQueryLatHigh = (Math.max(lat1, lat2) - (0.25 * diffLat));
								nextQueryLatLow = (Math.min(lat1, lat2) + (0.25 * diffLat));
								nextQueryLonHigh = (Math.max(lon1, lon2) - (0.25 * diffLon));
								nextQueryLonLow = (Math.min(lon1, lon2) + (0.25 * diffLon));
								// The status string is inserted and listeners are notified before
								// the blocking database read, so the message appears while it
								// runs.
								DataManager.Instance().insertObject("Querying ActiveCaptain");
								DataManager.Instance().notifyListeners();
								// The data source is opened and closed within each query; an
								// exception here skips close and reaches the catch below.
								ds.open();
								ArrayList<MarkerObject> list = ds.getMarkersInRangeCount(dLat, dLon, diff);
								ds.close();
								
								// Fewer than 500 results replace every stored marker; a list of
								// 500 or more leaves existing markers in place and shows a zoom-in
								// message instead.
								if (list != null && list.size() < 500)
								{
									DataManager.Instance().deleteObjects(MarkerObject.class);
									Iterator<MarkerObject> i = list.iterator();
									
									MarkerObject obj;
									while (i.hasNext())
									{
										obj = i.next();
										DataManager.Instance().insertObject(obj);
									}
									// An empty string clears the status message shown by
									// listeners.
									DataManager.Instance().insertObject("");
									DataManager.Instance().notifyListeners();
								}
								else if (list != null)
								{
									DataManager.Instance().insertObject("Too many markers, please zoom in");
									DataManager.Instance().notifyListeners();
									// Resetting the last query scale makes the next gesture end
									// force a new query.
									_lastQueryScale = 0;
								}
							}
							else if (mMapView.getScale() < _maxQueryScale)
							{
								DataManager.Instance().insertObject("");
								DataManager.Instance().notifyListeners();
							}
							else
							{
								DataManager.Instance().insertObject("Too large of an area, please zoom in");
								DataManager.Instance().notifyListeners();
								_lastQueryScale = 0;
							}
							
							// When this query finishes, the thread at the head of the queue starts
							// next; finishedUpdating is reported only once no thread is waiting.
							if (threadQ.size() > 0)
							{
								Thread t = threadQ.pop();
								t.start();
							}
							else
							{
							
								DataManager.Instance().finishedUpdating(MarkerObject.class);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
				
				// A new thread starts immediately when it is the only one queued; otherwise it
				// waits for a running query to start it.
				threadQ.push(queryThread);
				
				try
				{
					if (threadQ.size() == 1)
					{
						threadQ.pop().start();
					}
					
					// Keeps at most three waiting threads, dropping from the head, where push also
					// inserts.
					while (threadQ.size() > 3)
					{
						threadQ.pop();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Converts point graphics from feature layers in a group stored under "Public Services" into
	 * unsaved hydrant POIs; when that key is absent, it only resets the result list.
	 */
	public void queryFeatureLayers()
	{
		Query q = new Query();
	
		
		// Query for all features
		q.setWhere("1=1");
		// Creating a new list discards earlier results and also lets onCallback start collecting
		// again.
		_mapFeatureSets = new  ArrayList<FeatureSet>();
		
		if (_mapEncLayers != null && _mapEncLayers.containsKey("Public Services"))
		{
			int id = (Integer)_mapEncLayers.get("Public Services");
			GroupLayer gl = (GroupLayer)mMapView.getLayer(id);
			Layer[] layers = gl.getLayers();
			
			for (Layer l : layers)
			{
				// The check compares exact classes, so subclasses of ArcGISFeatureLayer are
				// skipped.
				if (l.getClass() == ArcGISFeatureLayer.class)
				{
					ArcGISFeatureLayer fl = (ArcGISFeatureLayer)l;
					// Only feature layers whose URL contains "12" are read.
					if (fl.getUrl().contains("12"))
					{
						final long start = System.currentTimeMillis();

						Graphic g;
						int[] ids = fl.getGraphicIDs();
						Geometry geo;
						Point p;
						
						for(int graphicId : ids)
						{
							g = fl.getGraphic(graphicId);
							geo = g.getGeometry();
							
							// Non-point geometries are skipped; points are projected to latitude
							// and longitude, and the constructor receives y before x.
							if (geo.getClass() == Point.class)
							{
								p = (Point)geo;
								geo = GeometryEngine.project(p, mMapSR, mDataSR);
								p = (Point)geo;
								double x = p.getX();
								double y = p.getY();
								POIDataObject poi = new POIDataObject(UUID.randomUUID().toString(), GlobalManager.Instance().GetID(), y, x,"","Hydrant","",0);
								// Marked so the POI is kept in memory and not saved.
								poi.setDontSave(true);
								poi.setColour("hydrant");
								DataManager.Instance().insertObject(poi);
							}
						}
						
						DataManager.Instance().notifyListeners();
						
						final long stop = System.currentTimeMillis();
						
						final Long diff = stop - start;
						
						// The toast reports the elapsed milliseconds spent converting graphics for
						// this layer.
						mActivity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								// The Toast class has a helper method to create simple messages as Toast
								// The first argument is a Context object
								// The second argument is the string to display
								// The third argument tells the system how long the message should display
								Toast.makeText(mActivity, "Graphics queried " + diff.toString(), Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Whatever the value, an active auto-pan in the location service is switched off, so the
	 * location service never pans the map from this call.
	 */
	public void setAutoCenter(boolean val)
	{
		_autoCenterEnabled = val;
		
		if (mMapView.getLocationService() != null)
		{
			if (mMapView.getLocationService().isAutoPan())
			{
				mMapView.getLocationService().setAutoPan(false);
			}
		}
	}

	/**
	 * Unknown names are ignored; a known name replaces the current tiled base layer at index 0 and
	 * is saved as the basemap setting.
	 */
	public void setCurrentBaseLayer(String name)
	{
		if (_mapBaseLayers.containsKey(name))
		{
			// The old layer is found through its URL, and when it is not present only the new one
			// is added.
			if (_currentBaseLayer != null)
			{
				Layer layer = mMapView.getLayerByURL(_mapBaseLayers.get(_currentBaseLayer));
				
				if (layer != null)
				{
					mMapView.removeLayer(layer);
				}
			}
			
			_currentBaseLayer = name;
			
			mMapView.addLayer(new ArcGISTiledMapServiceLayer(_mapBaseLayers.get(_currentBaseLayer)), 0);
			SettingsManager.Instance().setSetting(SettingsManager.KEY_BASEMAP, _currentBaseLayer);
		}
	}

	/**
	 * Names containing "ENC" toggle the whole chart group; other names throw if they are not keys
	 * in _mapEncLayers.
	 */
	public void setEncLayerVisible(String name, boolean val)
	{
		if (name.contains("ENC"))
		{
			_encVisible = val;
			Layer l = mMapView.getLayer(_encGroupLayerID);
			if (l != null)
			{
				l.setVisible(val);
			}
		}
		else
		{
			Object o = _mapEncLayers.get(name);
			
			// A String value is a service URL to search for; any other value is taken to be an
			// Integer layer index.
			if (o.getClass() == String.class)
			{
				Layer l = mMapView.getLayerByURL((String)o);
				l.setVisible(val);
			}
			else
			{
				Layer l = mMapView.getLayer((Integer)o);
				l.setVisible(val);
			}
		}
	}


	public void setMapTransparency(float _dynamicLayerTransparency)
	{
		_currentLayerTransparency = _dynamicLayerTransparency;
		// A value of exactly 1 makes every top-level dynamic service layer opaque and visible. Any
		// other value is applied to those same layers, and then layer visibility is refreshed for
		// the current scale.
		if (_currentLayerTransparency == 1)
		{
			showAllENCLayers();
		}
		else
		{
			for (Layer l : mMapView.getLayers())
			{
				if (l.getClass() == ArcGISDynamicMapServiceLayer.class)
					l.setOpacity(_currentLayerTransparency);
			}
			showHideLayers();
		}
	}
	
	/**
	 * Needs mActivity, so it runs after attachMap stores the activity; densities outside the
	 * listed cases keep the previous limit.
	 */
	public void setMaxQueryScale()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// For example a medium-density screen allows queries below 1:750,000, while high and
		// denser screens allow them up to 1:1,000,000.
		switch (metrics.densityDpi)
		{
			case DisplayMetrics.DENSITY_MEDIUM:
				_maxQueryScale = 750000;
				break;
			case DisplayMetrics.DENSITY_LOW:
				_maxQueryScale = 500000;
				break;
			case DisplayMetrics.DENSITY_HIGH:
			case DisplayMetrics.DENSITY_XHIGH:
			case DisplayMetrics.DENSITY_XXHIGH:
			case DisplayMetrics.DENSITY_XXXHIGH:
				_maxQueryScale = 1000000;
				break;

		}

		if (_activeCaptainLayer != null)
		{
			_activeCaptainLayer.setMaxQueryScale(_maxQueryScale);
		}
	}

	/**
	 * Throws if the name is not a registered object layer.
	 */
	public void setObjectLayerVisible(String name, boolean val)
	{
		Object o = _mapObjectLayers.get(name);
		ObjectBaseLayer obj = (ObjectBaseLayer) o;
		if (val)
		{
			obj.show();
		}
		else
		{
			obj.hide();
		}
	}

	/**
	 * Arms onSingleTap so that the next tap places a POI.
	 */
	public void setPlacePOI(boolean val)
	{
		_placePOI = val;
	}

	/**
	 * Only top-level layers of exactly ArcGISDynamicMapServiceLayer are changed; the chart layers
	 * inside the ENC group are not top-level, so they are not reached.
	 */
	private void showAllENCLayers()
	{
		ArcGISDynamicMapServiceLayer ll;
		for (Layer l : mMapView.getLayers())
		{
			if (l.getClass() == ArcGISDynamicMapServiceLayer.class)
			{
				ll = (ArcGISDynamicMapServiceLayer) l;
				ll.setOpacity(1);
				ll.setVisible(true);
			}
		}
	}

	/**
	 * Reads the scale once for the query check and once more for the cached value passed to the
	 * layers.
	 */
	private void showHideLayers()
	{
		double scale = 0;
		_currentScale = mMapView.getScale();
		scale = mMapView.getScale();
		
		// Only a scale that is larger than at the last forced query, meaning zoomed out further,
		// forces a query: after one at 50,000, ending at 80,000 queries again while ending at
		// 30,000 does not.
		if (scale > _lastQueryScale)
		{
			queryCurrentExtent(true);
			_lastQueryScale = scale;
		}
		
		// Every object layer gets the new scale so each can apply its own display limits.
		for (Object obj : _mapObjectLayers.values())
		{
			ObjectBaseLayer o = (ObjectBaseLayer) obj;
			o.onScaleChange(scale);
		}
	}
	
	/**
	 * Adds a name to the list once, creating the list on first use; the names are not checked
	 * against any layer table.
	 */
	public void showLayer(String name)
	{
		if (_visibleLayers == null)
		{
			_visibleLayers = new ArrayList<String>();
		}
		
		if (_visibleLayers.contains(name) == false)
		{
			_visibleLayers.add(name);
		}
	}

	/**
	 * Called on each DataManagerTimer pulse; auto-centring runs when the counter is a multiple of
	 * updateRate, and the online check runs on every pulse.
	 */
	@Override
	public void timerPulse(int pulseCounter)
	{
		if (pulseCounter % updateRate == 0)
		{
			if (_autoCenterEnabled)
			{
				// Calls through Instance(), which after Destroy() is a new object and not this
				// listener.
				MapManager.Instance().centerOnUser();
			}
		}
		
		boolean online = isOnline();
		DataManager.Instance().setOnline(online);
	}
	
	/**
	 * Does nothing until addLayers has created the mission layer.
	 */
	public void updateMissionLayer()
	{
		if (_missionLayer != null)
		{
			_missionLayer.updateLayer();
		}
	}
}
