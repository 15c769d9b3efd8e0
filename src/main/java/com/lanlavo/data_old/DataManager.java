/*
 * Holds the program's shared data in one lazily created instance: status strings, missions, text
 * messages, POIs, images, map layers, markers, AIS vessels and user infos, each in a map or list
 * built on first insert. Producers call insertObject, which files an object by its exact class and
 * raises a static changed flag for some types. notifyListeners then hands each flagged collection
 * to the listeners attached for that class and clears the flag. Markers and AIS vessels raise no
 * flag on insert, so their batches are published through finishedUpdating. A static ReentrantLock,
 * together with synchronized on many methods, guards most access to the collections, and start
 * runs a timer whose one-second ticks reach listeners through updatePulse.
 */
package com.lanlavo.data_old;

import com.lanlavo.activeCaptain.XmlParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class DataManager {

	//Singleton instance
	private static DataManager _instance = null;
	public static boolean SCREENSHOT_MODE = false;
	
	private boolean DEMO_MODE = false;
	private int _markerCount = 0;
	private int _markerUpdateCount = 0;
	private int _reviewCount = 0;
	private int _reviewUpdateCount = 0;
	
	private XmlParser _activeCaptainParser = null;
	private long _dataCounter = 0;
	/**
	 * Static, so one lock is shared by every DataManager object; methods take it in addition to
	 * the instance monitor when they are synchronized.
	 */
	private static ReentrantLock _lock = new ReentrantLock();
	
	//Quality of service variables
	private boolean _isOnline = false;
	private boolean _developerModeEnabled = false;
	private boolean _allowNetworkLocation = false;
	/**
	 * Listeners grouped by the class whose data they want; DataManager.class receives orientation
	 * callbacks and DataManagerTimer.class receives timer pulses instead of data. Stays null until
	 * the first attach.
	 */
	private HashMap<Class, ArrayList<DataManagerListener>> _listeners = null;
	
	//Booleans used for managing lists of incoming data
	private static boolean _textsChanged = false;
	/**
	 * Each changed flag is set when its collection gets new data and is cleared by notifyListeners
	 * only once a listener for that class is attached, so a change stays pending until someone
	 * listens.
	 */
	private static boolean _imagesChanged = false;
	private static boolean _orientationChanged = false;
	private static boolean _updateRequired = false;
	private static boolean _poisChanged = false;
	private static boolean _markersChanged = false;
	private static boolean _aisChanged = false;
	private static boolean _missionsChanged = false;
	private static boolean _statusStringsChanged = false;
	private static boolean _userInfosChanged = false;
	private static DataManagerTimer _timer = null;
	
	//Lists
	private ArrayList<Object> _statusStrings = null;
	/**
	 * AIS vessels are keyed by getID, text messages by get_id, POIs by GUID string, images by
	 * server ID, layers and missions by name, markers and user infos by ID; every map stays null
	 * until its first insert.
	 */
	private HashMap<Integer, Object> _aisVessels = null;
	private HashMap<UUID, Object> _textMessages = null;
	private HashMap<String, Object> _pois = null;
	private HashMap<Integer, Object> _images = null;
	private HashMap<String, Object> _layers = null;
	private HashMap<Integer, Object> _markers = null;
	private HashMap<String, Object> _missions = null;
	private HashMap<Integer, Object> _userInfos = null;
	
	/**
	 * Free-form name to value pairs set through insertExtraInfo.
	 */
	private HashMap<String, String> _extraInfo = null;
	
	//Other data
	private boolean _reattachGPS = false;
	
	//Creation time, used to compute the run time
	private final long startTime = System.currentTimeMillis();
    
	private boolean _isCornUser = false;
	private UUID _cornGroupID = null;
	
	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static DataManager Instance()
	{
		if(_instance == null)
			_instance = new DataManager();

		return _instance;
	}
	
	public boolean allowNetworkLocation()
	{
		return _allowNetworkLocation;
	}
	
	/**
	 * A listener attached twice for the same class is stored twice and gets every callback twice;
	 * a new class key starts its own list.
	 */
	public synchronized void attach(DataManagerListener listener, Class cls) {
		_lock.lock();
		try
		{
			if(_listeners == null)
				_listeners = new HashMap<Class, ArrayList<DataManagerListener>>();
			if(_listeners.containsKey(cls) == false)
			{
				ArrayList<DataManagerListener> lst = new ArrayList<DataManagerListener>();
				lst.add(listener);
				_listeners.put(cls, lst);
			}
			else
				//Otherwise append it to the existing list
				_listeners.get(cls).add(listener);
		}catch(Exception e) { e.printStackTrace(); }
		finally
		{
			_lock.unlock();
		}
	}
	
	/**
	 * Drops the whole map rather than emptying it; on the next notifyListeners the POI listeners
	 * get no callback, because the map is null, but the flag is still cleared.
	 */
	public void deleteAllPOIs() {
		_pois = null;
		_poisChanged = true;
	}
	
	/**
	 * Only markers and AIS vessels can be cleared here; any other class is ignored. No changed
	 * flag is set, so listeners learn of it only after finishedUpdating.
	 */
	public synchronized void deleteObjects(Class objClass) {
		_lock.lock();
		
		try
		{
			if(objClass == MarkerObject.class)
			{
				if(_markers != null && _markers.size() > 0)
					_markers.clear();
			}
			
			else if(objClass == AisDataObject.class)
			{
				if(_aisVessels != null && _aisVessels.size() > 0)
					_aisVessels.clear();
			}
		}catch(Exception e) 
		{ 
			e.printStackTrace(); 
		}
	    finally
	    {
	    	_lock.unlock();
	    }	
	}
	
	/**
	 * POIs are stored under their GUID string, so the lookup uses UUID.toString, the lowercase
	 * hyphenated form; a GUID stored in another form will not match.
	 */
	public void deletePOI(UUID id) {
		
		_lock.lock();
		
		if(_pois != null)
		{
			if(_pois.containsKey(id.toString()))
				_pois.remove(id.toString());
		}
		
		_lock.unlock();
	}
	
	public boolean demoMode()
	{
		return DEMO_MODE;
	}
	
	/**
	 * Removes the listener from every class list it appears in; List.remove drops only one
	 * occurrence per list, so a listener attached twice to one class stays attached once.
	 */
	public synchronized void detach(DataManagerListener listener) {
			
		if(_listeners != null)
		{
			_lock.lock();
			try
			{		
				for(ArrayList<DataManagerListener> lst : _listeners.values())
				{
					if(lst.contains(listener))
						lst.remove(listener);
				}
			}catch(Exception e) 
			{ 
				e.printStackTrace(); 
			}
		    finally
		    {
		    	_lock.unlock();
		    }	
		}
	}
	
	public boolean developerMode()
	{
		return _developerModeEnabled;
	}
	
	/**
	 * Marks a finished marker or AIS batch as changed; the listeners are called only after the
	 * lock is released.
	 */
	public synchronized void finishedUpdating(Class objClass) {
		_lock.lock();
		
		try
		{
			if(objClass == MarkerObject.class)
			{
				_markersChanged = true;
			}
			else if(objClass == AisDataObject.class)
			{
				_aisChanged = true;
			}
		}
		catch(Exception e) { e.printStackTrace(); }
		finally
		{
			_lock.unlock();
		}
		
		notifyListeners();
	}
	
	/**
	 * Returns null when no vessel has that MMSI or none has been inserted yet.
	 */
	public Object getAisVessel(int mmsi) {
		Object o = null;
		_lock.lock();
		if(_aisVessels != null)
		{
			if(_aisVessels.containsKey(mmsi))
			{
				o = _aisVessels.get(mmsi);
			}
		}
		
		_lock.unlock();
		
		return o;
	}
		
	/**
	 * Hands out the stored map itself, not a copy, and null before the first AIS insert.
	 */
	public HashMap<Integer, Object> getAisVessels() {
		return _aisVessels;
	}
	
	public synchronized HashMap<String, String> getAllExtraInfo() {
		if(_extraInfo == null)
			return new HashMap<String, String>();
		// Shallow copy, so callers can change the returned map without touching the stored pairs.
		HashMap<String, String> temp = new HashMap<String, String>((HashMap<String, String>) _extraInfo.clone());
		
		return temp;
	}
	
	/**
	 * Returns null when no layer was ever inserted, and an empty list when layers exist but none
	 * is a basemap.
	 */
	public List<MapLayerObject> getBaseLayers() {
		List<MapLayerObject> list =  null;
		
		if(_layers == null)
			return null;
		else
		{
			list = new ArrayList<MapLayerObject>();
			
			for(Object obj : _layers.values())
			{
				MapLayerObject layer = (MapLayerObject)obj;
				if(layer.isBasemap() == true)
				{
					list.add(layer);
				}
			}
		}
		
		return list;
	}

	public synchronized UUID getCornGroupID() {
		return _cornGroupID;
	}
	

	public long getDataCounter() {
		return _dataCounter;
	}
	
	/**
	 * Returns an empty string, not null, when the name is unknown or nothing has been stored.
	 */
	public synchronized String getExtraInfo(String name) {
		String retVal = "";
		_lock.lock();
		
		try
		{
			if(_extraInfo != null)
			{
				if(_extraInfo.containsKey(name))
				{
					retVal = _extraInfo.get(name);
				}
			}
		}catch(Exception e) { e.printStackTrace(); }
		finally
		{
			_lock.unlock();
		}
		
		return retVal;
	}
	
	/**
	 * Every branch releases the lock before the single return, so the lock is never left held.
	 */
	public Object getImage(Integer id) {
		Object o = null;
		
		_lock.lock();
		
		if(_images == null)
			_lock.unlock();
		
		else if(_images.containsKey(id))
		{
			o = _images.get(id);
			_lock.unlock();
		}
		else
			_lock.unlock();
		
		return o;
	}
	
	public HashMap<Integer, Object> getImages() {
		return _images;
	}
	
	public MapLayerObject getLayer(String name) {
		return (_layers != null && _layers.containsKey(name) ? (MapLayerObject)_layers.get(name) : null);
	}
	
	/**
	 * Counterpart of getBaseLayers: keeps only layers whose isBasemap is false, with the same null
	 * and empty-list results.
	 */
	public List<MapLayerObject> getLayers() {
		List<MapLayerObject> list =  null;
		
		if(_layers == null)
			return null;
		else
		{
			list = new ArrayList<MapLayerObject>();
			
			for(Object obj : _layers.values())
			{
				MapLayerObject layer = (MapLayerObject)obj;
				if(layer.isBasemap() == false)
				{
					list.add(layer);
				}
			}
		}
		
		return list;
	}
	
	public Object getMarker(int markerID) {
		Object o = null;
		
		_lock.lock();
		if(_markers != null && _markers.containsKey(markerID))
			o = _markers.get(markerID);
		
		_lock.unlock();
		
		return o;
	}
	
	public int getMarkerCount() {
		return _markerCount;
	}
	public HashMap<Integer, Object> getMarkers() {
		return _markers;
	}
	
	public int getMarkerUpdateCount() {
		return _markerUpdateCount;
	}
	
	/**
	 * Snapshot of the missions in map order, taken under the lock; null before the first mission
	 * insert.
	 */
	public List<Object> getMissions() {
		List<Object> list =  null;
		
		_lock.lock();
		if(_missions != null)
		{	
			list = new ArrayList<Object>(_missions.values());
			_lock.unlock();
		}
		else
			_lock.unlock();
		
		return list;
	}
	
	public XmlParser getParser() {
		if(_activeCaptainParser == null)
			_activeCaptainParser = new XmlParser();

		return _activeCaptainParser;
	}
	
	public int getReviewCount() {
		return _reviewCount;
	}

	public int getReviewUpdateCount() {
		return _reviewUpdateCount;
	}
    
    public long getRunTime() {
        long currentTime = System.currentTimeMillis();
        // Whole seconds since construction; integer division truncates, so 2500 ms gives 2.
        long diff = (currentTime - startTime)/1000;
 
        return diff;
    }
	
	public List<Object> getTextMessages() {
		
		List<Object> list =  null;
		_lock.lock();
		if(_textMessages != null)
		{
			list = new ArrayList<Object>(_textMessages.values());
			// Orders the copy by ascending get_time, so the oldest message comes first.
			Collections.sort(list, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                	TextDataObject p1 = (TextDataObject) o1;
                	TextDataObject p2 = (TextDataObject) o2;
                    return p1.get_time().compareTo(p2.get_time());
                }
            });
			_lock.unlock();
		}
		else
			_lock.unlock();
			
		return list;
	}

	/**
	 * Adds val to the running total; a negative val lowers it.
	 */
	public void incDataCounter(int val) {
		_dataCounter += val;
	}
	
	public void incMarker() {
		_markerCount++;
	}
	
	/**
	 * Despite the name, this overwrites the count with val instead of adding to it, as
	 * incReview(int) does.
	 */
	public void incMarker(int val) {
		_markerCount = val;
	}
	
	public void incReview() {
		_reviewCount++;
	}
	
	public void incReview(int val) {
		_reviewCount = val;
	}
	
	public synchronized void insertExtraInfo(String name, String val) {
		
		_lock.lock();
		
		try
		{
			if(_extraInfo == null)
				_extraInfo = new HashMap<String, String>();
			
			_extraInfo.put(name, val);
		}catch(Exception e) { e.printStackTrace(); }
		finally
		{
			_lock.unlock();
		}
		
	}

	/**
	 * Returns 1 when the object's class is handled and 0 otherwise.
	 */
	public synchronized int insertObject(Object obj) {
		
		_lock.lock();
		
		try
		{
			// Matches on the exact runtime class, so a subclass of a handled type falls through to
			// return 0.
			if(obj.getClass() == String.class)
			{
				if(_statusStrings == null)
					_statusStrings = new ArrayList<Object>();
				
				// A duplicate status string is not added again, but the flag is still raised.
				if(_statusStrings.contains(obj) == false)
					_statusStrings.add(obj);
				
				_statusStringsChanged = true;
				return 1;
			}
			else if(obj.getClass() == MissionDataObject.class)
			{
				if(_missions == null)
					_missions = new HashMap<String, Object>();
				
				// A mission named AOI is accepted and returns 1 but is never stored or announced.
				if (((MissionDataObject)obj).getName().compareTo("AOI") != 0)
				{
					_missions.put(((MissionDataObject)obj).getName(), obj);
					_missionsChanged = true;
				}
				return 1;
			}
			else if(obj.getClass() == TextDataObject.class)
			{
				if(_textMessages == null)
					_textMessages = new HashMap<UUID, Object>();
				
				_textMessages.put(((TextDataObject)obj).get_id(), obj);
				_textsChanged = true;
				return 1;
			}
			else if(obj.getClass() == POIDataObject.class)
			{
				if(_pois == null)
					_pois = new HashMap<String, Object>();
				// Only the first POI with a given GUID is kept; a later one with the same GUID is
				// ignored and raises no flag.
				if(_pois.containsKey(((POIDataObject)obj).getGUID()) == false)
				{
					_pois.put((((POIDataObject)obj)).getGUID(), obj);
					_poisChanged = true;
				}
				return 1;
			}
			else if(obj.getClass() == ImageDataObject.class)
			{
				if(_images == null)
					_images = new HashMap<Integer, Object>();
				_images.put(((ImageDataObject)obj).get_serverID(), obj);
				_imagesChanged = true;
				return 1;
			}
			else if(obj.getClass() == MapLayerObject.class)
			{
				if(_layers == null)
					_layers = new HashMap<String, Object>();
				
				// Layers raise no flag and have no listener branch in notifyListeners; they are
				// read through the getters.
				_layers.put(((MapLayerObject)obj).getName(), obj);
				return 1;
			}
			else if(obj.getClass() == MarkerObject.class)
			{
				if(_markers == null)
					_markers = new HashMap<Integer, Object>();
				
				// Markers and AIS vessels raise no flag here; a whole batch is announced by
				// finishedUpdating.
				_markers.put(((MarkerObject)obj).getId(), obj);
				return 1;
			}
			else if(obj.getClass() == AisDataObject.class)
			{
				if(_aisVessels == null)
					_aisVessels = new HashMap<Integer, Object>();
				
				_aisVessels.put(((AisDataObject)obj).getID(), obj);
				return 1;
			}
			else if(obj.getClass() == UserInfoObject.class)
			{
				if(_userInfos == null)
					_userInfos = new HashMap<Integer, Object>();
				
				_userInfos.put(((UserInfoObject)obj).getID(), obj);
				_userInfosChanged = true;
				return 1;
			}
		} catch(Exception e) 
		{ 
			e.printStackTrace(); 
			// An exception while filing still reports 1 after printing the trace.
			return 1;
		}
		finally
		{
			_lock.unlock();
		}
		
		// Reached only when no branch matched the object's class.
		return 0;
	}
	
	public synchronized int insertObjectExtras(Class cls, String data) {
		return 0;
	}
	
	public synchronized boolean isCornUser() {
		return _isCornUser;
	}
	
	public boolean isOnline() {
		return _isOnline;
	}
	
	public boolean needToAttachToGPS() {
		return _reattachGPS;
	}
	
	/**
	 * Runs through the groups in a fixed order, delivering each flagged collection to that class's
	 * listeners; any exception stops the remaining groups and is printed.
	 */
	public synchronized void notifyListeners() {
		
		try
		{
			/////////////////String messages/////////////////////////
			if(_statusStringsChanged == true)
			{
				if(_listeners.containsKey(String.class))
				{
					//Loop through the data set and notify each of the listeners
					for(DataManagerListener lst : _listeners.get(String.class))
					{
						if(_statusStrings != null)
							lst.objectUpdate(_statusStrings);
					}
					
					// Status strings are delivered once and then emptied, so each string reaches
					// listeners only in one update.
					if(_statusStrings != null)
						_statusStrings.clear();
					_statusStringsChanged = false;
				}
			}
			
			/////////////////User info (before texts: it makes the group rooms)///
			if(_userInfosChanged == true)
			{
				if(_listeners.containsKey(UserInfoObject.class))
				{
					//Loop through the data set and notify each of the listeners
					for(DataManagerListener lst : _listeners.get(UserInfoObject.class))
					{
						if(_userInfos != null)
							lst.objectUpdate(new ArrayList<Object>(_userInfos.values()));
					}
					
					_userInfosChanged = false;
				}
			}
			
			/////////////////Text messages////////////////////////
			if(_textsChanged == true)
			{
				if(_listeners.containsKey(TextDataObject.class))
				{
					//Loop through the data set and notify each of the listeners
					for(DataManagerListener lst : _listeners.get(TextDataObject.class))
					{
						if(_textMessages != null)
							lst.objectUpdate(new ArrayList<Object>(_textMessages.values()));
					}
					
					_textsChanged = false;
				}
			}
			
			//////////////////////////////////////////////////
			
			/////////////////Image Data/////////////////////////
			if(_imagesChanged == true)
			{
				if(_listeners.containsKey(ImageDataObject.class))
				{
					//Loop through the data set and notify each of the listeners
					for(DataManagerListener lst : _listeners.get(ImageDataObject.class))
					{
						if(_images != null)
							lst.objectUpdate(new ArrayList<Object>(_images.values()));
					}
					
					_imagesChanged = false;
				}
			}
			
			/////////////////Orientation Data/////////////////////
			if(_orientationChanged == true)
			{
				if(_listeners.containsKey(DataManager.class))
				{
					//Loop through the data set and notify each of the listeners
					for(DataManagerListener lst : _listeners.get(DataManager.class))
					{
						lst.orientationUpdate();
					}
					
					_orientationChanged = false;
				}
			}
			
			if(_poisChanged == true)
			{
				if(_listeners.containsKey(POIDataObject.class))
				{
					//Loop through the data set and notify each of the listeners
					for(DataManagerListener lst : _listeners.get(POIDataObject.class))
					{
						if(_pois != null)
							lst.objectUpdate(new ArrayList<Object>(_pois.values()));
					}
					
					_poisChanged = false;
				}
			}
			
			if(_markersChanged == true)
			{
				if(_listeners.containsKey(MarkerObject.class))
				{
					// The flag is cleared before the null check, so after deleteObjects or no
					// inserts the pending change is dropped without a callback.
					_markersChanged = false;
					if(_markers != null)
					{
						ArrayList<Object> olst = new ArrayList<Object>(_markers.values());
						
						//Loop through the data set and notify each of the listeners
						for(DataManagerListener lst : _listeners.get(MarkerObject.class))
						{
							lst.objectUpdate(olst);
						}
					}
				}
			}
			
			if(_aisChanged == true)
			{
				if(_listeners.containsKey(AisDataObject.class))
				{
					_aisChanged = false;
					if(_aisVessels != null)
					{
						ArrayList<Object> olst = new ArrayList<Object>(_aisVessels.values());
						
						//Loop through the data set and notify each of the listeners
						for(DataManagerListener lst : _listeners.get(AisDataObject.class))
						{
							lst.objectUpdate(olst);
						}
					}
				}
			}
			
			///////////////////Mission Data//////////////////////
			if(_missionsChanged == true)
				if(_listeners.containsKey(MissionDataObject.class))
				{
					_missionsChanged = false;
					
					if(_missions != null)
					{
						ArrayList<Object> olst = new ArrayList<Object>(_missions.values());
						
						//Loop through the data set and notify each of the listeners
						for(DataManagerListener lst : _listeners.get(MissionDataObject.class))
						{
							lst.objectUpdate(olst);
						}
					}
				}
		}catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	
	/**
	 * The argument is ignored; this and set_timeStamp only mark orientation as changed, which
	 * triggers orientationUpdate on the next notifyListeners.
	 */
	public void set_provider(String _provider) {
		_orientationChanged = true;
	}
	
	public void set_timeStamp(long _timeStamp) {
		_orientationChanged = true;
	}
	
	public synchronized void setCornUser(boolean val, UUID cornGroupID) {
		_isCornUser = val;
		_cornGroupID = cornGroupID;
	}
	
	public void setDemoMode(boolean val) {
		DEMO_MODE = val;
	}
	
	public void setDeveloperMode(boolean val) {
		_developerModeEnabled = val;
	}
	
	public void setMarkerUpdate(int val) {
		_markerUpdateCount = val;
	}
	
	public void setNeedToAttachToGPS() {
		_reattachGPS = true;
	}
	
	public void setNetworkLocation(boolean val) {
		_allowNetworkLocation = val;
	}
	
	/**
	 * Returns true only when the state flips; going from false to true returns true, while a
	 * repeated true returns false.
	 */
	public boolean setOnline(boolean online) {
		boolean hasChanged = false;
		
		if(_isOnline != online)
			hasChanged = true;
		
		_isOnline = online;
		
		return hasChanged;
	}
	
	public void setReviewUpdate(int val) {
		_reviewUpdateCount = val;
	}
	
	/**
	 * The first call creates a DataManagerTimer whose constructor already starts ticking with a
	 * 30-second cycle; later calls restart that timer after stop.
	 */
	public void start() {
		if(_timer == null)
			_timer = new DataManagerTimer(30);
		
		else
			_timer.start();
	}
	
	/**
	 * Cancels the timer; start can create a new schedule afterwards.
	 */
	public void stop() {
		if(_timer != null)
			_timer.stop();
	}
	
	/**
	 * Called from the timer thread once per second with counters 1 through 30 repeating; listeners
	 * attached under DataManagerTimer.class get each pulse.
	 */
	public synchronized void updatePulse(int pulseCounter) {
		
		_updateRequired = true;
		
		if(_updateRequired == true)
		{
			if(_listeners != null && _listeners.containsKey(DataManagerTimer.class))
			{
				//Loop through the data set and notify each of the listeners
				for(DataManagerListener lst : _listeners.get(DataManagerTimer.class))
				{
					lst.timerPulse(pulseCounter);
				}
				
				_updateRequired = false;
			}
		}
	}
}
