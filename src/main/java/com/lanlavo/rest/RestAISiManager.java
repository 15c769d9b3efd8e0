/*
 * Singleton that builds REST requests against two servers, tracks each one in a UUID-keyed map so
 * it can be cancelled, and starts it on its own thread. setContext must run before any request,
 * because it fills both base URLs: the vessel endpoints use the ais_defaultIP host and the user
 * endpoints use the server_defaultIP host on port 11001. The telemetry post and the two polling
 * queries each remember their last request and cancel it, if the map still holds it, before
 * starting a new one. Results go to this instance when no listener is given, and it acts only on
 * "UserInfo" replies.
 */
package com.lanlavo.rest;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.UserInfoObject;
import com.lanlavo.smartchart.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestAISiManager implements RestResultListener {

	public static RestAISiManager _instance = null;
	
	/**
	 * Lazily creates and initializes the single instance on first call; no lock is taken here.
	 */
	public static RestAISiManager Instance() {
		if (_instance == null) {
			_instance = new RestAISiManager();
			_instance.initialize();
		}
		
		return _instance;
	}
	
	/**
	 * Static lock taken by createRestObject, removeOldRestObjects and removeRestObject around
	 * their changes to the request map.
	 */
	private static ReentrantLock _lock = new ReentrantLock();
	
	// Timestamp strings of the last received updates.
	public String _lastLocationUpdateStr = null;
	public String _lastUserLocationUpdateStr = null;
	
	
	/**
	 * In-flight requests keyed by their own UUID; null until the first createRestObject, and
	 * initialize sets it back to null.
	 */
	private HashMap<UUID, Object> _currentRestObjects = null;
	private Context _context = null;
	private String _serverBaseUrl = "";
	private String _scServerBaseUrl = "";
	
	private RestObject _lastOwnLocationObject = null;
	private RestObject _lastUpdateLocationsObject = null;
	private RestObject _lastUpdateUserLocationsObject = null;
	
	/**
	 * Moves the vessel lastChecked stamp to one hour ago (3600000 ms) and cancels every tracked
	 * request, logging per-request failures; the user stamp is left as it is.
	 */
	public void initialize() {
		long time = System.currentTimeMillis();
		_lastLocationUpdateStr = GlobalManager.getTimeStampStr(new Date(time - 3600000));
		
		if (_currentRestObjects != null) {
			
			for (UUID id : _currentRestObjects.keySet()) {
				try {
					Object obj = _currentRestObjects.get(id);
					((RestObject)obj).cancel(true);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			_currentRestObjects = null;
		}
	}
	
	public void nukeEverything() {
		if (_currentRestObjects != null) {
			for(Object obj : _currentRestObjects.values()) {
				((RestObject)obj).cancel(true);
			}
		}
	}
	
	public void setContext(Context context) {
		_context = context;
		
		_serverBaseUrl = "http://" + _context.getString(R.string.ais_defaultIP)
		+ "/api/";
		
		_scServerBaseUrl = "http://" + _context.getString(R.string.server_defaultIP) + ":11001/api/";
	}
	
	public void setLocationUpdateTime(String str) {
		Long newTime = GlobalManager.getTimeStampLong(str);
		Long lastTime = GlobalManager.getTimeStampLong(_lastLocationUpdateStr);
		
		// Keeps the stamp monotonic: an older or equal time from a late reply never moves
		// lastChecked backwards.
		if (newTime > lastTime) {
			_lastLocationUpdateStr = str;
		}
		
	}
	
	public void setUserLocationUpdateTime(String str) {
		Long newTime = GlobalManager.getTimeStampLong(str);
		Long lastTime = GlobalManager.getTimeStampLong(_lastUserLocationUpdateStr);
		
		// Same forward-only rule for the user telemetry stamp.
		if (newTime > lastTime) {
			_lastUserLocationUpdateStr = str;
		}
		
	}
	
	// Create a Rest Object and keep track of it so it can be cancelled later.
	
	public RestObject createRestObject() {
		
		// The random UUID is the key used later to find, cancel and remove this request.
		RestObject obj = new RestObject(UUID.randomUUID());
		
		// The map is created lazily, before the lock is taken.
		if (_currentRestObjects == null) {
			_currentRestObjects = new HashMap<UUID, Object>();
		}
		
		_lock.lock();

		_currentRestObjects.put(obj.getID(), obj);
		
		_lock.unlock();
		
		return obj;
		
	}
	
	public int getVersion() {
	    int v = 0; 
	    try {
	        v = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
	    } catch (PackageManager.NameNotFoundException e) {   
	    }

	    return v;
	}
	
	public void getUserInfo(Integer userID, RestResultListener listener) {
		// A user ID of 0 means no user, so no request is sent.
		if (userID == 0) return;
		
		RestObject rest = createRestObject();
		
		rest.setURL(_scServerBaseUrl 
				+ "users/" 
				+ userID.toString(), RestObject.RestType.GET);
		
		rest.setType("UserInfo");
		
		// With no listener, the reply comes back to this instance's onRestGetResult.
		if (listener != null) {
			rest.attach(listener);
		} else {
			rest.attach(this);
		}
		
		rest.RunInOwnThread();
	}
	
	public void getVesselInfo(Integer vslID, RestResultListener listener) {
		
		RestObject rest = createRestObject();
		
		rest.setURL(_serverBaseUrl 
				+ "vessels/" 
				+ vslID.toString(), RestObject.RestType.GET);
		
		rest.setType("VesselInfo");
		
		if (listener != null) {
			rest.attach(listener);
		} else {
			rest.attach(this);
		}
		
		rest.RunInOwnThread();
	}
	
	public void getVesselTelemetry(Integer vslID, RestResultListener listener) {
		
		RestObject rest = createRestObject();
		
		rest.setURL(_serverBaseUrl 
				+ "vesseltelemetry/" 
				+ vslID.toString(), RestObject.RestType.GET);
		
		rest.setType("VesselTelemetry");
		
		if (listener != null) {
			rest.attach(listener);
		} else {
			rest.attach(this);
		}
		
		rest.RunInOwnThread();
	}
	
	/**
	 * Posts the own-vessel telemetry JSON; the listener is always this instance, whose
	 * onRestPostResult does nothing.
	 */
	public void sendVesselTelemetry(JSONObject obj) {
		RestObject rest = createRestObject();
		
		rest.setURL(_serverBaseUrl
				+ "vesseltelemetry", RestObject.RestType.POST);
		
		rest.setType("VesselTelemetryPost");
		
		rest.setObject(obj);
		
		rest.attach(this);
		
		// Cancels and untracks the previous telemetry post if it is still tracked, so a newer
		// position supersedes one still pending.
		if (_lastOwnLocationObject != null) {
			if (_currentRestObjects.containsKey(_lastOwnLocationObject.getID())) {
				_lastOwnLocationObject.cancel(true);
				removeRestObject(_lastOwnLocationObject.getID());
			}
		}
		
		_lastOwnLocationObject = rest;
		
		rest.RunInOwnThread();
		
	}
	
	public void queryForVesselTelemetry(Double lat, Double lon, Double distance, RestResultListener listener) {

		// Query from five minutes ago if no update time has been set yet.
		Long minutesAgo = System.currentTimeMillis() - 300000;
		// The five-minute fallback only matters on the first query, before any stamp exists.
		Date qTime = new Date(minutesAgo);
		
		String timeStr = GlobalManager.getTimeStampStr(qTime);
		
		if (_lastLocationUpdateStr == null) _lastLocationUpdateStr = timeStr;
		
		RestObject rest = createRestObject();

		// For example, lat 59.9, lon 10.7 and distance 5.0 give
		// "vesseltelemetry?centerLat=59.9&centerLon=10.7&distance=5.0&lastChecked=<stamp>", using
		// Double.toString for each number.
		rest.setURL(_serverBaseUrl 
				+ "vesseltelemetry"
				+ "?centerLat=" 
				+ lat.toString()
				+ "&centerLon="
				+ lon.toString()
				+ "&distance=" 
				+ distance.toString()
				+ "&lastChecked="
				+ _lastLocationUpdateStr.toString()
				,
				RestObject.RestType.GET);

		rest.setType("VesselTelemetry");

		if (listener == null) {
			rest.attach(this);
		} else {
			rest.attach(listener);
		}
		
		// Only the newest vessel poll is kept: a previous poll still in the map is cancelled and
		// removed first.
		if (_lastUpdateLocationsObject != null) {
			if (_currentRestObjects.containsKey(_lastUpdateLocationsObject.getID())) {
				_lastUpdateLocationsObject.cancel(true);
				removeRestObject(_lastUpdateLocationsObject.getID());
			}
		}
		
		_lastUpdateLocationsObject = rest;

		rest.RunInOwnThread();
	}
	
	public void queryForUserTelemetry(Double lat, Double lon, Double distance, RestResultListener listener) {

		// Query from five minutes ago if no update time has been set yet.
		Long minutesAgo = System.currentTimeMillis() - 300000;
		Date qTime = new Date(minutesAgo);
		
		String timeStr = GlobalManager.getTimeStampStr(qTime);
		
		if (_lastUserLocationUpdateStr == null) _lastUserLocationUpdateStr = timeStr;
		
		RestObject rest = createRestObject();
	
		// User telemetry uses the second server and its own lastChecked stamp, separate from the
		// vessel query.
		rest.setURL(_scServerBaseUrl 
				+ "usertelemetry"
				+ "?centerLat=" 
				+ lat.toString()
				+ "&centerLon="
				+ lon.toString()
				+ "&distance=" 
				+ distance.toString()
				+ "&lastChecked="
				+ _lastUserLocationUpdateStr.toString()
				,
				RestObject.RestType.GET);

		rest.setType("UserTelemetry");

		if (listener == null) {
			rest.attach(this);
		} else {
			rest.attach(listener);
		}
		
		// Only the newest user poll is kept, in the same way as the vessel poll.
		if (_lastUpdateUserLocationsObject != null) {
			if (_currentRestObjects.containsKey(_lastUpdateUserLocationsObject.getID())) {
				_lastUpdateUserLocationsObject.cancel(true);
				removeRestObject(_lastUpdateUserLocationsObject.getID());
			}
		}
		
		_lastUpdateUserLocationsObject = rest;

		rest.RunInOwnThread();
	}
	
	
	/**
	 * Works in two passes under the lock. It first collects the IDs of requests older than 30000
	 * ms (30 s), then cancels and removes them, because removing keys while iterating keySet would
	 * throw ConcurrentModificationException.
	 */
	public void removeOldRestObjects() {
		_lock.lock();
		
		if (_currentRestObjects != null) {
		
			ArrayList<UUID> uuids = new ArrayList<UUID>();
			
			for (UUID id : _currentRestObjects.keySet()) {
				
				try {
					RestObject rest = (RestObject)_currentRestObjects.get(id);
					// Age is measured from the request's creation time, not from when it started
					// running.
					if ((System.currentTimeMillis() - rest.getCreatedTime()) > 30000) {
						uuids.add(id);
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			if (uuids.size() > 0) {
				for (UUID id : uuids) {
					try {
					
						RestObject rest = (RestObject)_currentRestObjects.get(id);
						rest.cancel(true);
						_currentRestObjects.remove(id);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		_lock.unlock();
	}
	
	/**
	 * Only untracks the request and does not cancel it; missing IDs and a null map are ignored.
	 */
	public void removeRestObject(UUID id) {
		_lock.lock();
		
		if (_currentRestObjects != null) {
			if (_currentRestObjects.containsKey(id)) {
				_currentRestObjects.remove(id);
			}
		}
		
		_lock.unlock();
	}
	
	/**
	 * User info asked for without a listener (a text's or image's sender) goes to the user info
	 * manager, so a chat made after it is named at once, and to the data manager, whose listeners
	 * name that sender's chat if it is already made.
	 */
	@Override
	public void onRestGetResult(String type, String results) {
		// UserInfoManager gets the raw reply first. The reply is then parsed as a JSON array, each
		// element is inserted into DataManager, and listeners are notified once after all inserts.
		// If the text is not an array, the exception is logged and DataManager is left unchanged.
		if (type.compareTo("UserInfo") == 0) {
			UserInfoManager.Instance().onRestGetResult(type, results);
			try {
				JSONArray array = new JSONArray(results);
				for (int i = 0; i < array.length(); i++)
					DataManager.Instance().insertObject(new UserInfoObject(array.getJSONObject(i)));
				DataManager.Instance().notifyListeners();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRestError(RestObject.RestType type, String name, String msg) {
		if (type != RestObject.RestType.POST) {
			
		}
	
	}

	@Override
	public void onRestPostResult(String type, String results) {
		
	}

	@Override
	public void onRestBinaryResult(String type, byte[] bytes) {
		
	}

}
