/*
 * Singleton that builds REST requests for the app's own server and for the AC_ request flows, and
 * handles their results by type string. Each request method gets a RestObject from
 * createRestObject, which tracks it in _currentRestObjects under _lock, then sets the URL, HTTP
 * method and type, attaches a listener and starts it. GET results are parsed from JSON on a new
 * thread and inserted into DataManager. AC_ POST results chain further requests (counts, paged
 * syncs, chunked binary downloads saved as zip files) and report progress to StatusListeners.
 * Until setContext runs, _serverBaseUrl is empty and _context is null.
 */
package com.lanlavo.rest;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import com.lanlavo.activeCaptain.XmlParser;
import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.data_old.AisDataObject;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.ImageDataObject;
import com.lanlavo.data_old.MissionDataObject;
import com.lanlavo.data_old.POIDataObject;
import com.lanlavo.data_old.ReviewObject;
import com.lanlavo.data_old.TextDataObject;
import com.lanlavo.data_old.UserInfoObject;
import com.lanlavo.data_old.VesselDataObject;
import com.lanlavo.database.ACDataSource;
import com.lanlavo.database.ACDatabaseColumns;
import com.lanlavo.rest.RestObject.RestType;
import com.lanlavo.smartchart.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestManager implements RestResultListener
{
	/**
	 * Created lazily by Instance(). It is public, so other code can also read or replace it.
	 */
	public static RestManager _instance = null;
	/**
	 * Set by updateNavAids on its first call. While it stays true, later calls send nothing.
	 */
	public static boolean _navAidsQueried = false;
	public static boolean _acValidated = false;
	
	/**
	 * Static lock that guards _currentRestObjects in createRestObject, evalCurrentRestObjects,
	 * removeOldRestObjects and removeRestObject.
	 */
	private static ReentrantLock _lock = new ReentrantLock(); 
	
	/**
	 * initialize sets these Dates. updateImages, updateOldImagesWithoutData and initialize set
	 * _lastImageUpdate; updateImages also uses it as its query start time.
	 */
	public Date _lastTextUpdate = null;
	public Date _lastPOIUpdate = null;
	public Date _lastImageUpdate = null;
	public Date _lastAISUpdate = null;
	
	/**
	 * Timestamp strings sent as the timeStamp or lastChecked query values. initialize seeds them,
	 * and the set*UpdateTime methods replace a value only with a strictly later one.
	 */
	public String _lastImageUpdateStr = null;
	public String _lastPOIUpdateStr = null;
	public String _lastTextUpdateStr = null;
	public String _lastLocationUpdateStr = null;
	public String _lastGroupLocationUpdateStr = null;
	public String _lastMissionUpdateStr = null;
	public String _lastAISUpdateStr = null;
	
	/**
	 * Requests that are currently tracked, keyed by their RestObject id and stored as Object, so
	 * readers cast them back to RestObject. initialize sets the map to null after cancelling every
	 * entry; createRestObject recreates it.
	 */
	private HashMap<UUID, Object> _currentRestObjects = null;
	/**
	 * Running latency per type string, folded in by setRestTime and printed by
	 * evalCurrentRestObjects.
	 */
	private HashMap<String, Long> _averageRestLatency = null;
	
	/**
	 * Bytes requested per binary download chunk. It is also the capacity of detailsArray and
	 * reviewsArray for every chunk except the last.
	 */
	private final int chunkSize = 250000;
	private Context _context = null;
	private String _serverBaseUrl = "";
	
	private ReviewObject _lastSubmittedReview = null;
	/**
	 * Hold only the current chunk of the details or reviews download. Each chunk is written to its
	 * zip file, then the buffer is cleared for the next chunk.
	 */
	private ByteBuffer detailsArray = null;
	private ByteBuffer reviewsArray = null;
	
	/**
	 * current*Byte counts all bytes received so far. last*WriteByte is 0 until a first partial
	 * chunk reaches disk and 1 after that, which decides between truncating the zip file and
	 * appending to it.
	 */
	private int currentReviewByte = 0;
	private int lastReviewWriteByte = 0;
	private int currentDetailByte = 0;
	private int lastDetailWriteByte = 0;
	
	/**
	 * Created on the first attach. The AC_ handlers loop over it without a null check, so attach a
	 * listener before starting those flows.
	 */
	private ArrayList<StatusListener> _listeners = null;
	/**
	 * The latest own-location POST; reportOwnLocation cancels it when a newer location is sent.
	 */
	private RestObject _lastOwnLocationObject = null;
	
	/**
	 * Set by updateGroupUsers and read when a GroupUsers result arrives. A later updateGroupUsers
	 * call overwrites it even if an earlier response has not been handled yet.
	 */
	private int _ignoreUserID = -1;
	
	/**
	 * Latest request of each polling kind. The update* methods skip starting a new request while
	 * the stored one is still tracked. updateLocations instead cancels the stored one.
	 */
	private RestObject _lastUpdateImagesObject = null;
	private RestObject _lastUpdateLocationsObject = null;
	private RestObject _lastMissionsObject = null;
	private RestObject _lastUpdatePOIObject = null;
	private RestObject _lastUpdateTextMessagesObject = null;
	
	
	/**
	 * The first call creates the instance and runs initialize, which seeds the time windows. Later
	 * calls return the same object.
	 */
	public static RestManager Instance()
	{
		if(_instance == null)
		{
			_instance = new RestManager();
			_instance.initialize();
		}
		
		return _instance;
	}

	/**
	 * POSTs the user id and group guid as query values. onRestPostResult does not match the type
	 * AddGroupUser, so success does nothing here.
	 */
	public void addGroupUser(UUID groupID, Integer userID)
	{
		RestObject rest = createRestObject();
		rest.setURL(_serverBaseUrl + "groupusers?id=" + userID.toString() + "&guid=" + groupID.toString(),RestType.POST);
		rest.setType("AddGroupUser");
		rest.attach(this);
		rest.RunInOwnThread();
	}
	
	/**
	 * Adds a new status listener
	 * @param listener
	 */
	public void attach(StatusListener listener)
	{
		// The contains check keeps a listener from being registered twice and getting each status
		// update twice.
		if (_listeners == null )
			_listeners = new ArrayList<StatusListener>();
		
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}
	
	//sample url to create a group 
	//api/groups?name=Group&groupId=88888888-1111-1111-1111-888888888888
	public void createGroup(String groupName, UUID id)
	{
		// Unlike login, groupName is not passed through URLEncoder, so it must already be safe to
		// place in a query string.
		RestObject rest = createRestObject();
		rest.setURL(_serverBaseUrl + "groups?name=" + groupName + "&groupId="+id.toString(),RestType.POST);
		rest.setType("CreateGroup");
		rest.attach(this);
		rest.RunInOwnThread();
	}
	
	/**
	 * Each request gets a random UUID and stays in _currentRestObjects until removeRestObject,
	 * removeOldRestObjects or initialize drops it. The map is created lazily, outside the lock.
	 */
	public RestObject createRestObject()
	{
		RestObject newOne = new RestObject(UUID.randomUUID());
		if(_currentRestObjects == null)
			_currentRestObjects = new HashMap<UUID,Object>();
		
		
		// The put is done under _lock because evalCurrentRestObjects and removeOldRestObjects
		// iterate the map while holding that same lock.
		_lock.lock();
		_currentRestObjects.put(newOne.getID(), newOne);
		_lock.unlock();
		
		return newOne;
	}
	
	/**
	 * Removes a stats listener
	 * @param listener
	 */
	public void detach(StatusListener listener)
	{
		// Removing a listener that was never attached does nothing.
		if (_listeners != null && _listeners.contains(listener))
			_listeners.remove(listener);
	}
	
	/**
	 * Builds a debug text that counts tracked requests by type and then lists the per-type
	 * latency. For example, two "Image" requests and one "GroupUsers-<guid>" request give "Image:
	 * 2" and "Groupusers: 1". Types that are not listed, such as Login, Group or AISvessel, are
	 * not counted.
	 */
	public String evalCurrentRestObjects()
	{
		Integer user = new Integer(0);
		Integer vessel = new Integer(0);
		Integer uservessel = new Integer(0);
		Integer usertelemetry = new Integer(0);
		Integer usertelemetrypost = new Integer(0);
		Integer image = new Integer(0);
		Integer imagearchive = new Integer(0);
		Integer text = new Integer(0);
		Integer poi = new Integer(0);
		Integer navaids = new Integer(0);
		Integer ais = new Integer(0);
		Integer mission = new Integer(0);
		Integer missionarchive = new Integer(0);
		Integer groupusers = new Integer(0);
		
		// Holding the lock keeps createRestObject and the remove methods from changing the map
		// during this loop.
		_lock.lock();
		if(_currentRestObjects != null)
		for(Object obj:_currentRestObjects.values())
		{
			// Every value in the map comes from createRestObject, so the cast holds for each
			// entry.
			RestObject r = (RestObject)obj;
			String type = r.getType();
			if(type.compareTo("User") == 0)
			{
				user++;
			}
			else if(type.compareTo("UserTelemetry") == 0)
			{
				usertelemetry++;
			}
			else if(type.compareTo("UserTelemetryPost") == 0)
			{
				usertelemetrypost++;
			}
			else if(type.compareTo("Vessel") == 0)
			{
				vessel++;
			}
			else if(type.compareTo("UserVessel") == 0)
			{
				uservessel++;
			}
			else if(type.compareTo("Image") == 0)
			{
				image++;
			}
			else if(type.compareTo("ImageArchive") == 0)
			{
				imagearchive++;
			}
			else if(type.compareTo("Text") == 0)
			{
				text++;
			}
			else if(type.compareTo("POI") == 0)
			{
				poi++;
			}
			else if(type.compareTo("NavAids") == 0)
			{
				navaids++;
			}
			else if(type.compareTo("AIS") == 0)
			{
				ais++;
			}
			else if(type.compareTo("Mission") == 0)
			{
				mission++;
			}
			else if(type.compareTo("MissionArchive") == 0)
			{
				missionarchive++;
			}
			else if(type.contains("GroupUsers"))
			{
				// Group member requests put the group guid after "GroupUsers-" in their type, so
				// they are matched with contains rather than by equality.
				groupusers++;
			}
		}
		_lock.unlock();
		
		String ret = "Network queue::\nUser: " + user.toString() +
				" Vessel: " + vessel.toString() +
				"\nUservessel: " + uservessel.toString() +
				" UserTelemetry: " + usertelemetry.toString() +
				"\nUserTelemetryPost: " + usertelemetrypost.toString() +
				" Groupusers: " + groupusers.toString() +
				"\nImage: " + image.toString() +
				" Imagearchive: " + imagearchive.toString() +
				"\nText: " + text.toString() +
				" POI: " + poi.toString()+
				"\nNavaids: " + navaids.toString() +
				" AIS: " + ais.toString() +
				"\nMissions: " + mission.toString() +
				" Missionarchive: " + missionarchive.toString();
		
		// Each entry is the halving average from setRestTime, in whatever unit the caller passed
		// in.
		if(_averageRestLatency != null)
		{
			for(String t:_averageRestLatency.keySet())
			{
				Long val = _averageRestLatency.get(t);
				ret += "\n" + t.toString() + " : " + val.toString();
			}
		}
		
		return ret;
	}
	
	/**
	 * With a null listener the result goes to this class, but onRestGetResult has no "AISvessel"
	 * branch, so the data is then ignored.
	 */
	public void getAISvessel(Integer mmsi, RestResultListener listener)
	{
		RestObject rest = createRestObject();
		rest.setURL(_serverBaseUrl + "aisabvessels?id=" + mmsi.toString(),RestType.GET);
		rest.setType("AISvessel");
		if(listener == null)
			rest.attach(this);
		else
			rest.attach(listener);
		rest.RunInOwnThread();
	}
	
	/**
	 * Returns the package versionCode, or 0 if the package lookup throws NameNotFoundException. It
	 * needs _context from setContext.
	 */
	public int getVersion()
	{
		int v = 0;
		try 
		{
			v = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return v;
	}
	
	/**
	 * Seeds the query windows from one clock reading. Text, POI, image and mission start now, own
	 * locations one hour back, and AIS and group locations one day back. It then cancels all
	 * tracked requests. Instance calls it, and calling it again resets everything.
	 */
	public void initialize()
	{
		long time = System.currentTimeMillis();
		_lastTextUpdate = new Date(time);
		_lastPOIUpdate = _lastTextUpdate;
		_lastImageUpdate = _lastPOIUpdate;
		// 24*60*60*1000 = 86,400,000 ms, one day. This still fits in an int before it is
		// subtracted from the long time.
		_lastAISUpdate = new Date(time - 24*60*60*1000);
		
		_lastImageUpdateStr = GlobalManager.getTimeStampStr(_lastImageUpdate);
		_lastPOIUpdateStr = _lastImageUpdateStr;
		_lastTextUpdateStr = _lastPOIUpdateStr;
		_lastMissionUpdateStr = _lastTextUpdateStr;
		_lastAISUpdateStr = GlobalManager.getTimeStampStr(_lastAISUpdate);
		_lastLocationUpdateStr = GlobalManager.getTimeStampStr(new Date(time-(1000*60*60)));//one hour back
		_lastGroupLocationUpdateStr = GlobalManager.getTimeStampStr(new Date(time - (24*1000*60*60)));//one day back
		// Each cancel has its own try, so one failing entry does not stop the others from being
		// cancelled.
		if(_currentRestObjects!=null)
		{
			for(UUID id:_currentRestObjects.keySet())
			{
				try
				{
					Object obj = _currentRestObjects.get(id);
					RestObject r = (RestObject)obj;
					r.cancel(true);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			// The next createRestObject builds a fresh map.
			_currentRestObjects = null;
		}
		
	}
	
	/**
	 * Sends the app versionCode and the URL-encoded credentials as query values. If encoding
	 * throws, the URL is just the bare login path. The type "Login" has no branch in
	 * onRestPostResult.
	 */
	public void login(String username, String password)
	{
		RestObject rest = createRestObject();
		
		Integer version = getVersion();
		
		String url = _serverBaseUrl + "login";
		try
		{
			url += "?userName=" +  URLEncoder.encode(username, "UTF-8") +  "&password=" + URLEncoder.encode(password, "UTF-8") + "&ip&port=0&version=" + version.toString();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		rest.setURL(url,RestType.POST);
		rest.setType("Login");
		rest.attach(this);
		rest.RunInOwnThread();
	}
	
	/**
	 * PUTs to the same login path with a JSON body from UserInfoObject.getLogoutJSON. If that
	 * returns null, the request has no body.
	 */
	public void logout(Integer id)
	{
		RestObject rest = createRestObject();
		
		String url = _serverBaseUrl + "login";
		
		rest.setURL(url,RestType.PUT);
		JSONObject obj = UserInfoObject.getLogoutJSON(id);
		if(obj != null)
			rest.setObject(obj);
		rest.setType("Logout");
		rest.attach(this);
		rest.RunInOwnThread();
	}
	
	
	/**
	 * Cancels every tracked request but leaves them in the map and does not take _lock.
	 * removeOldRestObjects or removeRestObject drop them later.
	 */
	public void nukeEverything()
	{
		if(_currentRestObjects!=null)
		{
			for(Object obj:_currentRestObjects.values())
			{
				RestObject r = (RestObject)obj;
				r.cancel(true);
			}
		}
	}
	
	/**
	 * Binary results come only from the chunked downloads, and each chunk goes to its download
	 * parser.
	 */
	@Override
	public void onRestBinaryResult(String type, byte[] data)
	{
		if(type.compareTo("AC_DownloadD") == 0)
			parseAcDownloadD(data);
		else if(type.compareTo("AC_DownloadR") == 0)
			parseAcDownloadR(data);
	}

	/**
	 * Only failed POSTs of Image, POI or Text show a toast. Other failures are dropped silently.
	 */
	@Override
	public void onRestError(RestType restType, String type, String error) 
	{
		if ( restType == RestType.POST)
		{
			if ( type.compareTo("Image") ==0 )
				Toast.makeText(_context,  "Failed to send Image", Toast.LENGTH_LONG).show();
			else if ( type.compareTo("POI") ==0 )
				Toast.makeText(_context,  "Failed to send POI", Toast.LENGTH_LONG).show();
			else if ( type.compareTo("Text") ==0 )
				Toast.makeText(_context,  "Failed to send Text", Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * Each GET result is handled on its own new thread, so parsing and DataManager inserts happen
	 * off the caller's thread. Most branches parse a JSON array, add the response's character
	 * count to the data counter, insert one object per element, then notify. A JSONException stops
	 * that batch, but elements inserted before it stay.
	 */
	@Override
	public void onRestGetResult(final String type, final String data) 
	{
		Thread thread = new Thread(new Runnable()
		{
		    @Override
		    public void run() 
		    {
		    	
				if(type.compareTo("User") == 0)
				{
					UserInfoObject usr;
					try 
					{
						JSONArray obj = new JSONArray(data);
						
						// The counter is increased once per response by data.length(), which
						// counts characters, not bytes.
						DataManager.Instance().incDataCounter(data.length());
						for(int i=0;i<obj.length();i++)
						{
							JSONObject o = obj.getJSONObject(i);
							usr = new UserInfoObject(o);
							DataManager.Instance().insertObject(usr);
						}
						DataManager.Instance().notifyListeners();
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				else if(type.compareTo("UserTelemetry") == 0 || type.compareTo("Vessel") == 0)
				{
					// insertObjectExtras returns how many items it stored, and only a positive
					// count adds to the data counter. Listeners are notified either way.
					if ( DataManager.Instance().insertObjectExtras(VesselDataObject.class, data) > 0)
					{
						int d = data.length();
						DataManager.Instance().incDataCounter(d);
					}
					DataManager.Instance().notifyListeners();
				}
				else if(type.compareTo("UserVessel") == 0)
				{
					if ( DataManager.Instance().insertObjectExtras(VesselDataObject.class, data) > 0)
					{
						int d = data.length();
						DataManager.Instance().incDataCounter(d);
					}
					
					DataManager.Instance().notifyListeners();
					
									
				}
				else if(type.compareTo("PublicServices") == 0)
				{
					try 
					{
						// The features array is walked, but its elements are not stored.
						JSONObject obj = new JSONObject(data);
						DataManager.Instance().incDataCounter(data.length());
						if(obj.has("features"))//features are read but not stored yet
						{
							JSONArray array = obj.getJSONArray("features");
							for(int i=0;i<array.length();i++)
							{
								array.getJSONObject(i);
							}
						}
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				else if(type.compareTo("Image") == 0)
				{
					ImageDataObject img;
					try 
					{
						JSONArray obj = new JSONArray(data);
						DataManager.Instance().incDataCounter(data.length());
						for(int i=0;i<obj.length();i++)
						{
							JSONObject o = obj.getJSONObject(i);
							img = new ImageDataObject(o);
							DataManager.Instance().insertObject(img);
						}
						DataManager.Instance().notifyListeners();
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				else if(type.compareTo("ImageArchive") == 0)
				{
					ImageDataObject img;
					try 
					{
						JSONArray obj = new JSONArray(data);
						DataManager.Instance().incDataCounter(data.length());
						for(int i=0;i<obj.length();i++)
						{
							JSONObject o = obj.getJSONObject(i);
							img = new ImageDataObject(o);
							// Marking items archived is the only difference from the Image branch.
							// updateOldImagesWithoutData asks for this type.
							img.set_isArchived(true);
							DataManager.Instance().insertObject(img);
						}
						DataManager.Instance().notifyListeners();
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				else if(type.compareTo("Text") == 0)
				{
					TextDataObject txt;
					try 
					{
						JSONArray obj = new JSONArray(data);
						DataManager.Instance().incDataCounter(data.length());
						for(int i=0;i<obj.length();i++)
						{
							JSONObject o = obj.getJSONObject(i);
							txt = new TextDataObject(o);
							DataManager.Instance().insertObject(txt);
						}
						DataManager.Instance().notifyListeners();
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				else if(type.compareTo("POI") == 0)
				{
					POIDataObject poi;
					try 
					{
						JSONArray obj = new JSONArray(data);
						DataManager.Instance().incDataCounter(data.length());
						for(int i=0;i<obj.length();i++)
						{
							JSONObject o = obj.getJSONObject(i);
							poi = new POIDataObject(o);
							// POIs with an empty title, or a title that is the text "null", are
							// parsed but not inserted.
							if(poi.getTitle().length() > 0 && poi.getTitle().compareTo("null") != 0)
							{
								DataManager.Instance().insertObject(poi);
							}
						}
						DataManager.Instance().notifyListeners();
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				else if(type.compareTo("NavAids") == 0)
				{
					try 
					{
						// The nav-aid response is an object with a features array, unlike the
						// arrays above. It adds nothing to the data counter and notifies only when
						// features exist.
						JSONObject o = new JSONObject(data);
						int i=0;
						if(o.has("features"))
						{
							JSONArray a = o.getJSONArray("features");
							while(i<a.length())
							{
								JSONObject ob = a.getJSONObject(i);
								// Only features that have both attributes and geometry become
								// POIs. Others are skipped without an error.
								if(ob.has("attributes") && ob.has("geometry"))
								{
									POIDataObject poi = new POIDataObject(ob);
									DataManager.Instance().insertObject(poi);
								}
								i++;
							}
							DataManager.Instance().notifyListeners();
						}
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				else if(type.compareTo("AIS") == 0)
				{
					AisDataObject ais;
					try 
					{
						JSONArray obj = new JSONArray(data);
						DataManager.Instance().incDataCounter(data.length());
						for(int i=0;i<obj.length();i++)
						{
							JSONObject o = obj.getJSONObject(i);
							ais = new AisDataObject(o);
							DataManager.Instance().insertObject(ais);
						}
						// AIS data ends with finishedUpdating for its class instead of
						// notifyListeners.
						DataManager.Instance().finishedUpdating(AisDataObject.class);
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				else if(type.compareTo("Mission") == 0)
				{
					MissionDataObject msn;
					try 
					{
						JSONArray obj = new JSONArray(data);
						DataManager.Instance().incDataCounter(data.length());
						
						for(int i=0;i<obj.length();i++)
						{
							JSONObject o = obj.getJSONObject(i);
							msn = new MissionDataObject(o);
							DataManager.Instance().insertObject(msn);
						}
						DataManager.Instance().notifyListeners();
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				else if(type.compareTo("MissionArchive") == 0)
				{
					MissionDataObject msn;
					try 
					{
						JSONArray obj = new JSONArray(data);
						DataManager.Instance().incDataCounter(data.length());	
						for(int i=0;i<obj.length();i++)
						{
							JSONObject o = obj.getJSONObject(i);
							msn = new MissionDataObject(o);
							msn.set_isArchived(true);
							DataManager.Instance().insertObject(msn);
						}
						DataManager.Instance().notifyListeners();
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				else if(type.contains("GroupUsers"))
				{
					try 
					{
						UUID.fromString(type.replace("GroupUsers-", ""));
						JSONArray obj = new JSONArray(data);
						DataManager.Instance().incDataCounter(data.length());	
						UserInfoManager.Instance().GetObject(_ignoreUserID);
						for(int i=0;i<obj.length();i++)
						{
							JSONObject o = obj.getJSONObject(i);
							try
							{
								// Each member's UserID other than _ignoreUserID starts updateUser,
								// which sends two more requests. The inner try lets one bad entry
								// be skipped without stopping the loop.
								if(o.has("UserID"))
								{
									int id = o.getInt("UserID");
									if(id != _ignoreUserID)
									{
										RestManager.Instance().updateUser(id);
									}
								}
							}
							catch(JSONException e)
							{
								e.printStackTrace();
							}
						}
					}
					catch (JSONException e1) 
					{
						e1.printStackTrace();
					}
				}
		    	
		    } 
		});  
		thread.start();
	}

	/**
	 * Logout and UserTelemetry succeed silently. POI, Image and Text show a toast. Any type
	 * containing "AC_" goes to parseAc to continue its flow.
	 */
	@Override
	public void onRestPostResult(String type, String data) 
	{
		if(type.compareTo("Logout") == 0)
		{
			
		} 
		else if(type.compareTo("UserTelemetry") == 0)
		{
			
		}
		else if ( type.compareTo("POI") ==0 )
			Toast.makeText(_context,  "Successfully sent POI", Toast.LENGTH_LONG).show();
		else if ( type.compareTo("Image") ==0 )
			Toast.makeText(_context,  "Successfully sent Image", Toast.LENGTH_LONG).show();
		else if ( type.compareTo("Text") ==0 )
			Toast.makeText(_context,  "Successfully sent Text", Toast.LENGTH_LONG).show();
		else if ( type.contains("AC_"))
			parseAc(type, data);
	}
	
	/**
	 * Routes each AC_ text result to its parser by exact type. An unknown AC_ type does nothing.
	 */
	private void parseAc(String type, String result)
	{
		if(type.compareTo("AC_Validate") == 0)
			parseAcValidateResult(result);
		else if(type.compareTo("AC_SyncCountR") == 0)
			parseAcSyncCountR(result);
		else if(type.compareTo("AC_SyncCountD") == 0)
			parseAcSyncCountD(result);
		else if(type.compareTo("AC_SyncD") == 0)
			parseAcSyncD(result);
		else if(type.compareTo("AC_SyncR") == 0)
			parseAcSyncR(result);
		else if(type.compareTo("AC_DownloadCountD") == 0)
			parseAcDownloadCountD(result);
		else if(type.compareTo("AC_DownloadCountR") == 0)
			parseAcDownloadCountR(result);
		else if(type.compareTo("AC_newR") == 0)
			parseAcNewReview(result);
	}
	
	/**
	 * The reply is key=value pairs joined by '&'. Each pair is stored with an "ac_" prefix, so
	 * dSize=600000 becomes ac_dSize. Pairs that do not split into exactly two parts are skipped.
	 * If ac_dSize is positive, the first chunk (offset 0, chunkSize bytes) is requested as a
	 * binary AC_DownloadD.
	 */
	private void parseAcDownloadCountD(String result)
	{
		//store the returned key/value pairs
		String[] ss = result.split("&");
		for(String s:ss)
		{
			String[] parm = s.split("=");
			if(parm.length == 2)
			{
				String key = "ac_" + parm[0];
				String val = parm[1];
				DataManager.Instance().insertExtraInfo(key, val);
			}
		}
		String detailSize = DataManager.Instance().getExtraInfo("ac_dSize");
		if(detailSize.length() > 0)
		{
			Integer iSize = Integer.parseInt(detailSize);
			if(iSize > 0)
			{
				//create the array to hold the data
				detailsArray = ByteBuffer.allocate(chunkSize);
				// Resetting both counters lets a new full download start cleanly even after an
				// earlier one.
				currentDetailByte = 0;
				lastDetailWriteByte = 0;
				//start downloading! this goes till currentDetailByte == iSize
				String uc = DataManager.Instance().getExtraInfo("ac_uc");
				
				RestActiveCaptain rest = new RestActiveCaptain();
				rest.downloadDetails(0,chunkSize,uc);
				rest.setType("AC_DownloadD");
				rest.setBinary();
				rest.attach(this);
				rest.execute();
			}
		}
	}
	
	/**
	 * Same flow as parseAcDownloadCountD but for reviews, keyed by ac_rSize. Here, failures while
	 * starting the download show a toast.
	 */
	private void parseAcDownloadCountR(String result)
	{
		//store the returned key/value pairs
		String[] ss = result.split("&");
		for(String s:ss)
		{
			String[] parm = s.split("=");
			if(parm.length == 2)
			{
				String key = "ac_" + parm[0];
				String val = parm[1];
				DataManager.Instance().insertExtraInfo(key, val);
			}
		}
		String reviewSize = DataManager.Instance().getExtraInfo("ac_rSize");
		if(reviewSize.length() > 0)
		{
			Integer iSize = Integer.parseInt(reviewSize);
			if(iSize > 0)
			{
				try
				{
					//create the array to hold the data
					reviewsArray = ByteBuffer.allocate(chunkSize);
					currentReviewByte = 0;
					lastReviewWriteByte = 0;
					//start downloading! this goes till currentReviewByte == iSize
					String uc = DataManager.Instance().getExtraInfo("ac_uc");
					
					RestActiveCaptain rest = new RestActiveCaptain();
					rest.downloadReviews(0,chunkSize,uc);
					rest.setType("AC_DownloadR");
					rest.setBinary();
					rest.attach(this);
					rest.execute();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Toast toast = Toast.makeText(_context,  "Failed to download reviews!", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * Handles one chunk of the details download. Say ac_dSize is 600000. After chunk 1 the total
	 * is 250000: the file is truncated and written, and offset 250000 is requested for 250000
	 * bytes. After chunk 2 the total is 500000: the data is appended, and since 500000+250000 is
	 * not below 600000, a 100001-byte buffer and request follow. If 100000 bytes then arrive, the
	 * total equals the size and the flow finishes.
	 */
	private void parseAcDownloadD(byte[] result)
	{
		detailsArray.put(result);
		currentDetailByte += result.length;
		
		String detailSize = DataManager.Instance().getExtraInfo("ac_dSize");
		if(detailSize.length() > 0)
		{
			Integer iSize = Integer.parseInt(detailSize);
			if(iSize > 0)
			{
				for(StatusListener _listener:_listeners)
				{
					// Progress is a percentage of ac_dSize, and each listener gets the same value.
					float perc = (float)currentDetailByte/(float)iSize;
					_listener.onStatusUpdate(perc * 100.0f, "Downloading details", null);
				}
				
				// Completion needs an exact match. A byte total that overshoots or undershoots
				// ac_dSize falls into the next-chunk branch instead.
				if(currentDetailByte == iSize)
				{
					//done downloading, save the last data
					try
					{
						//write the zip file
						File dir = Environment.getExternalStorageDirectory();
				        File zip = new File(dir, "_details.zip");
						// If no partial chunk has been written yet (a download of one chunk), the
						// file is overwritten. Otherwise the last chunk is appended.
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(zip,lastDetailWriteByte != 0));
						bos.write(detailsArray.array(), 0, detailsArray.position());
						bos.flush();
						bos.close();
						
						//we have it as a zip now
						detailsArray = null;
						System.gc();
						//send notification saying we done
						for(StatusListener listener:_listeners)
						{
							// A progress of -1 with a file name tells listeners the zip is ready
							// to parse.
							listener.onStatusUpdate(-1, "Parsing details", "_details.zip");
						}
						String uc = DataManager.Instance().getExtraInfo("ac_uc");
						// With a null detail export time both detail branches are skipped, and the
						// empty review export time starts AC_DownloadCountR. So the reviews
						// download begins only after the details finish.
						updateActiveCaptain(uc, null, "");
					} 
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					} 
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// The first partial chunk replaces any old _details.zip. Later chunks are
					// appended.
					if(lastDetailWriteByte == 0)
					{
						try
						{
							//write the zip file
							File dir = Environment.getExternalStorageDirectory();
					        File zip = new File(dir, "_details.zip");
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(zip,false));
							bos.write(detailsArray.array(), 0, detailsArray.position());
							bos.flush();
							bos.close();
							// clear resets the position to 0, so the next put fills the buffer
							// from the start. put only fits data up to its remaining capacity.
							detailsArray.clear();
							System.gc();
						} 
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						} 
						catch (IOException e)
						{
							e.printStackTrace();
						}
						// The flag is set even if the write threw, so later chunks still append.
						lastDetailWriteByte = 1;
					}
					else
					{
						try
						{
							//write the zip file
							File dir = Environment.getExternalStorageDirectory();
					        File zip = new File(dir, "_details.zip");
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(zip,true));
							bos.write(detailsArray.array(), 0, detailsArray.position());
							bos.flush();
							bos.close();
							detailsArray.clear();
							System.gc();
						} 
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						} 
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					//current chunk is over...download the next chunk
					String uc = DataManager.Instance().getExtraInfo("ac_uc");
					RestActiveCaptain rest = new RestActiveCaptain();
					
					// Full-size chunks are requested while a whole chunk still fits before
					// ac_dSize. The remainder is requested with a buffer sized to match.
					if(currentDetailByte + chunkSize < iSize)
						rest.downloadDetails(currentDetailByte,chunkSize, uc);
					else
					{
						//last chunk: buffer goes till the end
						detailsArray = ByteBuffer.allocate(iSize-currentDetailByte+1);
						rest.downloadDetails(currentDetailByte,iSize-currentDetailByte+1, uc);
					}
					rest.setType("AC_DownloadD");
					rest.setBinary();
					rest.attach(this);
					rest.execute();
				}
				
			}
		}
	}
	
	/**
	 * Same chunk loop as parseAcDownloadD but for _reviews.zip and ac_rSize. When it finishes, it
	 * only notifies listeners and starts no further request.
	 */
	private void parseAcDownloadR(byte[] result)
	{
		reviewsArray.put(result);
		currentReviewByte += result.length;
		
		// Despite the variable name, this reads the review total ac_rSize.
		String detailSize = DataManager.Instance().getExtraInfo("ac_rSize");
		if(detailSize.length() > 0)
		{
			Integer iSize = Integer.parseInt(detailSize);
			if(iSize > 0)
			{
				for(StatusListener _listener:_listeners)
				{
					float perc = (float)currentReviewByte/(float)iSize;
					_listener.onStatusUpdate(perc * 100.0f, "Downloading reviews", null);
				}
				
				if(currentReviewByte == iSize)
				{
					//done downloading, save the last data
					try
					{
						//write the zip file
						File dir = Environment.getExternalStorageDirectory();
				        File zip = new File(dir, "_reviews.zip");
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(zip,lastReviewWriteByte != 0));
						bos.write(reviewsArray.array(), 0, reviewsArray.position());
						bos.flush();
						bos.close();
						
						//we have it as a zip now
						reviewsArray = null;
						System.gc();
						//send notification saying we done
						for(StatusListener listener:_listeners)
						{
							listener.onStatusUpdate(-1, "Parsing reviews", "_reviews.zip");
						}
					} 
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					} 
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					if(lastReviewWriteByte == 0)
					{
						try
						{
							//write the zip file
							File dir = Environment.getExternalStorageDirectory();
					        File zip = new File(dir, "_reviews.zip");
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(zip,false));
							bos.write(reviewsArray.array(), 0, reviewsArray.position());
							bos.flush();
							bos.close();
							reviewsArray.clear();
							System.gc();
							// Unlike the details loop, this flag is set only after a successful
							// write. After a failed first write, the next chunk truncates the file
							// again.
							lastReviewWriteByte = 1;
						} 
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						} 
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						try
						{
							//write the zip file
							File dir = Environment.getExternalStorageDirectory();
					        File zip = new File(dir, "_reviews.zip");
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(zip,true));
							bos.write(reviewsArray.array(), 0, reviewsArray.position());
							bos.flush();
							bos.close();
							reviewsArray.clear();
							System.gc();
							
						} 
						catch (FileNotFoundException e)
						{
							e.printStackTrace();
						} 
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					//current chunk is over...download the next chunk
					String uc = DataManager.Instance().getExtraInfo("ac_uc");
					RestActiveCaptain rest = new RestActiveCaptain();
					
					if(currentReviewByte + chunkSize < iSize)
						rest.downloadReviews(currentReviewByte,chunkSize, uc);
					else
					{
						//last chunk: buffer goes till the end
						reviewsArray = ByteBuffer.allocate(iSize-currentReviewByte+1);
						rest.downloadReviews(currentReviewByte,iSize-currentReviewByte+1, uc);
					}
					rest.setType("AC_DownloadR");
					rest.setBinary();
					rest.attach(this);
					rest.execute();
				}
				
			}
		}
	}
	
	/**
	 * Reads rID and cTxt from the key=value reply; if a key repeats, the last value wins. Both
	 * values are required to update _lastSubmittedReview, which sendActiveCaptainReview must have
	 * set. That object then gets the id, decoded text, stored captain id and today's date, and is
	 * saved through ACDataSource.
	 */
	private void parseAcNewReview(String result)
	{
		//get the returned review id and text, push them into the last submitted review and save it to the data source
		String rID = "";
		String cTxt = "";
		String[] ss = result.split("&");
		for(String s:ss)
		{
			String[] parm = s.split("=");
			if(parm.length == 2)
			{
				String key = parm[0];
				String val = parm[1];
				if(key.compareTo("rID") == 0)
					rID = val;
				if(key.compareTo("cTxt") == 0)
					cTxt = val;
			}
		}
		
		if(rID.length() > 0 && cTxt.length() > 0)
		{
			Integer id = Integer.parseInt(rID);
			_lastSubmittedReview.setId(id);
			_lastSubmittedReview.insertValue(ACDatabaseColumns.REVIEWS[ACDatabaseColumns.REVIEW_ID], rID);
			// The one-argument URLDecoder.decode uses the platform default charset.
			_lastSubmittedReview.insertValue(ACDatabaseColumns.REVIEWS[ACDatabaseColumns.REVIEW_CAPTAINTEXT], URLDecoder.decode(cTxt));
			String capID = DataManager.Instance().getExtraInfo("ac_id");
			if(capID != null && capID.length() > 0)
				_lastSubmittedReview.insertValue(ACDatabaseColumns.REVIEWS[ACDatabaseColumns.REVIEW_CAPTAINID], capID);
			//set the date
			Date cDate =new Date();
			// The date is stored as yyyy-MM-dd in local time, for example 2-digit month and day
			// after a 4-digit year.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String fDate = simpleDateFormat.format(cDate);
			_lastSubmittedReview.insertValue("Date", fDate);
			
			ACDataSource ds = new ACDataSource(_context);
			ds.open();
			ds.createReview(_lastSubmittedReview);
			ds.close();
		}
	}
	
	/**
	 * The XML reply is parsed into a map. detailCount sets the marker update total, and
	 * incMarker(0) resets or starts progress. A positive count starts the paged sync from id 0 in
	 * pages of 20, using the stored details export time.
	 */
	private void parseAcSyncCountD(String result)
	{
		XmlParser parser = new XmlParser();
		HashMap<String, String> data = parser.ParseGenericStream(result, _context);
		if(data.containsKey("detailCount"))
		{
			String count = data.get("detailCount");
			Integer iCount = Integer.parseInt(count);
			DataManager.Instance().setMarkerUpdate(iCount);
			DataManager.Instance().incMarker(0);
			if(iCount > 0)
			{
				//request the first marker
				String uc = DataManager.Instance().getExtraInfo("ac_uc");
				String dExport = DataManager.Instance().getExtraInfo("ac_details_ExportTime");
				DataManager.Instance().getExtraInfo("ac_reviews_ExportTime");
				
				RestActiveCaptain rest = new RestActiveCaptain();
				rest.setType("AC_SyncD");
				rest.attach(this);
				rest.sync(true, dExport, 0, 20, uc);
				rest.execute();
			}
		}
	}
	
	/**
	 * Review version of parseAcSyncCountD. It uses reviewCount and pages of 50 from the reviews
	 * export time.
	 */
	private void parseAcSyncCountR(String result)
	{
		XmlParser parser = new XmlParser();
		HashMap<String, String> data = parser.ParseGenericStream(result, _context);
		if(data.containsKey("reviewCount"))
		{
			String count = data.get("reviewCount");
			Integer iCount = Integer.parseInt(count);
			DataManager.Instance().setReviewUpdate(iCount);
			DataManager.Instance().incReview(0);
			if(iCount > 0)
			{
				//request the first set of reviews
				String uc = DataManager.Instance().getExtraInfo("ac_uc");
				String dExport = DataManager.Instance().getExtraInfo("ac_details_ExportTime");
				String rExport = DataManager.Instance().getExtraInfo("ac_reviews_ExportTime");
				
				RestActiveCaptain rest = new RestActiveCaptain();
				rest.setType("AC_SyncR");
				rest.attach(this);
				rest.sync(false, rExport, 0, 50, uc);
				rest.execute();
			}
		}
	}
	
	/**
	 * Each page continues the sync loop. "complete" is first set to "0", and lastID is read before
	 * and after parsing, so the loop depends on parsing to update both values. For example, if
	 * lastID goes from "120" to "140" and complete still holds "0", the next 20 start at 140. If
	 * lastID stays the same or complete changes, the loop ends.
	 */
	private void parseAcSyncD(String result)
	{
		XmlParser parser = new XmlParser();
		DataManager.Instance().insertExtraInfo("complete", "0");
		String prevLastID = DataManager.Instance().getExtraInfo("lastID");
		parser.ParseGenericStream(result, _context);
		String lastID = DataManager.Instance().getExtraInfo("lastID");
		
		if(DataManager.Instance().getExtraInfo("complete").contains("0") && prevLastID.compareTo(lastID) != 0)//get the next set if the last one worked
		{
			//make another call
			String uc = DataManager.Instance().getExtraInfo("ac_uc");
			String dExport = DataManager.Instance().getExtraInfo("ac_details_ExportTime");
			Integer start = Integer.parseInt(lastID);
			
			RestActiveCaptain rest = new RestActiveCaptain();
			rest.setType("AC_SyncD");
			rest.attach(this);
			rest.sync(true, dExport, start, 20, uc);
			rest.execute();
		}
	}
	
	/**
	 * Same paging loop as parseAcSyncD, for reviews in pages of 50.
	 */
	private void parseAcSyncR(String result)
	{
		XmlParser parser = new XmlParser();
		DataManager.Instance().insertExtraInfo("complete", "0");
		String prevLastID = DataManager.Instance().getExtraInfo("lastID");
		parser.ParseGenericStream(result, _context);
		String lastID = DataManager.Instance().getExtraInfo("lastID");
		
		if(DataManager.Instance().getExtraInfo("complete").contains("0") && prevLastID.compareTo(lastID) != 0)//get the next set if the last one worked
		{
			//make another call
			String uc = DataManager.Instance().getExtraInfo("ac_uc");
			String rExport = DataManager.Instance().getExtraInfo("ac_reviews_ExportTime");
			Integer start = Integer.parseInt(lastID);
			
			RestActiveCaptain rest = new RestActiveCaptain();
			rest.setType("AC_SyncR");
			rest.attach(this);
			rest.sync(false, rExport, start, 50, uc);
			rest.execute();
		}
	}
	
	/**
	 * "result=err" clears ac_uc, the credential that updateActiveCaptain requires, and sends
	 * LOGIN_FAIL. Otherwise every key=value pair is stored with the "ac_" prefix, but LOGIN_OK
	 * goes out only if "result=OK" is present. Replies with neither marker store values and signal
	 * nothing.
	 */
	private void parseAcValidateResult(String result)
	{
		if(result.contains("result=err"))
		{
			DataManager.Instance().insertExtraInfo("ac_uc", "");
			for(StatusListener listener:_listeners)
			{
				listener.onStatusUpdate(-1, "LOGIN_FAIL", null);
			}
		}
		else
		{
			//key,val are separated by &
			String[] ss = result.split("&");
			for(String s:ss)
			{
				String[] parm = s.split("=");
				if(parm.length == 2)
				{
					String key = "ac_" + parm[0];
					String val = parm[1];
					DataManager.Instance().insertExtraInfo(key, val);
				}
			}
			if(result.contains("result=OK"))
			{
				for(StatusListener listener:_listeners)
				{
					listener.onStatusUpdate(-1, "LOGIN_OK", null);
				}
			}
		}
		
	}
	
	/**
	 * Cancels and drops tracked requests created more than 30000 ms (30 s) ago. Ids are collected
	 * first and removed afterwards, because removing inside the keySet loop would throw
	 * ConcurrentModificationException. _lock is held for the whole pass.
	 */
	public void removeOldRestObjects()
	{
		_lock.lock();
		if(_currentRestObjects != null)
		{
			ArrayList<UUID> oldObjects = new ArrayList<>();
			for(UUID id:_currentRestObjects.keySet())
			{
				try
				{
					if((System.currentTimeMillis() - ((RestObject)_currentRestObjects.get(id)).getCreatedTime()) > 30000)
					{
						oldObjects.add(id);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			if(oldObjects.size() > 0)
			{
				for(UUID id:oldObjects)
				{
					try
					{
						((RestObject)_currentRestObjects.get(id)).cancel(true);
						_currentRestObjects.remove(id);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		_lock.unlock();
	}
	
	/**
	 * Unknown ids and a null map are ignored.
	 */
	public void removeRestObject(UUID id)
	{
		_lock.lock();
		if(_currentRestObjects != null)
		{
			if(_currentRestObjects.containsKey(id))
				_currentRestObjects.remove(id);
		}
		_lock.unlock();
	}

	/**
	 * Only one own-location POST stays in flight. A previous one that is still tracked is
	 * cancelled and removed before the new one starts.
	 */
	public void reportOwnLocation(JSONObject obj)
	{
		RestObject rest = createRestObject();
		rest.setURL(_serverBaseUrl + "usertelemetry",RestType.POST);
		rest.setType("UserTelemetryPost");
		rest.setObject(obj);
		rest.attach(this);
		if(_lastOwnLocationObject != null && _currentRestObjects.containsKey(_lastOwnLocationObject.getID()))
		{
			_lastOwnLocationObject.cancel(true);
			removeRestObject(_lastOwnLocationObject.getID());
		}
		_lastOwnLocationObject = rest;
		rest.RunInOwnThread();
	}

	/**
	 * execute starts the AC_newR request. The review object is read afterwards, and
	 * parseAcNewReview later completes and stores it when the reply arrives.
	 */
	public void sendActiveCaptainReview(Integer markerID, Integer rating, String title, String review, Integer currentRating, 
																			Integer holding, Integer wind, Integer wake, Integer scenery, Integer shopping, String uc)
	{
		RestActiveCaptain rest = new RestActiveCaptain();
		rest.sendReview(markerID, rating, title, review, currentRating, holding, wind, wake, scenery, shopping, uc);
		rest.setType("AC_newR");
		rest.attach(this);
		rest.execute();
		_lastSubmittedReview = rest.getLastSubmittedReview();
	}
	
	/**
	 * Builds the query from the image's ids, position and group, and sends the raw bytes as the
	 * body. The image's group UUID must be non-null, because toString is called on it.
	 */
	public void sendImage(ImageDataObject img, byte[] data)
	{
		UUID group = img.get_groupID();
		
		String url = _serverBaseUrl + "pics";
		url += "?toId=" + img.get_toID().toString();
		url += "&fromId=" + img.get_fromID().toString();
		url += "&latitude=" + img.get_lat().toString();
		url += "&longitude=" + img.get_lon().toString();
		url += "&toGroupId=" + group.toString();
		
		RestObject rest = createRestObject();
		rest.setURL(url,RestType.POST);
		rest.setType("Image");
		rest.setData(data);
		rest.attach(this);
		rest.RunInOwnThread();
	}

	public void sendImage(Integer toID, Integer fromID, Double lat, Double lon, byte[] data)
	{
		// Same request as the other overload, but toGroupId comes from new UUID(0,0) rather than
		// an image's group.
		UUID uuid = new UUID(0,0);
		
		String url = _serverBaseUrl + "pics";
		url += "?toId=" + toID.toString();
		url += "&fromId=" + fromID.toString();
		url += "&latitude=" + lat.toString();
		url += "&longitude=" + lon.toString();
		url += "&toGroupId=" + uuid.toString();
		
		RestObject rest = createRestObject();
		rest.setURL(url,RestType.POST);
		rest.setType("Image");
		rest.setData(data);
		rest.attach(this);
		rest.RunInOwnThread();
	}
	
	/**
	 * The POST body is the given JSON. onRestPostResult or onRestError then shows a toast.
	 */
	public void sendPOI(JSONObject obj)
	{
		RestObject rest = createRestObject();
		rest.setURL(_serverBaseUrl + "poi",RestType.POST);
		rest.setType("POI");
		rest.setObject(obj);
		rest.attach(this);
		rest.RunInOwnThread();
	}
	
	public void sendText(JSONObject obj)
	{
		RestObject rest = createRestObject();
		rest.setURL(_serverBaseUrl + "texts",RestType.POST);
		rest.setType("Text");
		rest.setObject(obj);
		rest.attach(this);
		rest.RunInOwnThread();
	}

	/**
	 * Keeps the AIS window moving forward only. An older or equal timestamp is ignored, so
	 * out-of-order responses cannot move lastChecked back.
	 */
	public void setAISUpdateTime(String str) 
	{
		Long t = GlobalManager.getTimeStampLong(str);
		Long t2 = GlobalManager.getTimeStampLong(_lastAISUpdateStr);
		if(t > t2)
			_lastAISUpdateStr = str;
	}

	/**
	 * Must run before any request. It stores the context for toasts, versions and resources,
	 * builds _serverBaseUrl from a string resource and a fixed port, and sets the static AC_ URLs
	 * on RestActiveCaptain.
	 */
	public void setContext(Context context)
	{
		_context = context;
		_serverBaseUrl = "http://" + context.getString(R.string.server_defaultIP) + ":11001/api/";
		RestActiveCaptain._xmlloadUrl = context.getString(R.string.ac_xmlload_url);
		RestActiveCaptain._smrtUrl = context.getString(R.string.ac_smrt_url);
	}
	
	/**
	 * The group location window only moves forward, like the other set*UpdateTime methods.
	 */
	public void setGroupLocationUpdateTime(String str)
	{
		Long t = GlobalManager.getTimeStampLong(str);
		Long t2 = GlobalManager.getTimeStampLong(_lastGroupLocationUpdateStr);
		if(t > t2)
			_lastGroupLocationUpdateStr = str;
	}

	public void setImageUpdateTime(String str) 
	{
		Long t = GlobalManager.getTimeStampLong(str);
		Long t2 = GlobalManager.getTimeStampLong(_lastImageUpdateStr);
		if(t > t2)
			_lastImageUpdateStr = str;
	}

	public void setLocationUpdateTime(String str) 
	{
		Long t = GlobalManager.getTimeStampLong(str);
		Long t2 = GlobalManager.getTimeStampLong(_lastLocationUpdateStr);
		if(t > t2)
			_lastLocationUpdateStr = str;
	}

	public void setMissionUpdateTime(String str) 
	{
		Long t = GlobalManager.getTimeStampLong(str);
		Long t2 = GlobalManager.getTimeStampLong(_lastMissionUpdateStr);
		if(t > t2)
			_lastMissionUpdateStr = str;
	}

	public void setPOIUpdateTime(String str) 
	{
		Long t = GlobalManager.getTimeStampLong(str);
		Long t2 = GlobalManager.getTimeStampLong(_lastPOIUpdateStr);
		if(t > t2)
			_lastPOIUpdateStr = str;
	}

	/**
	 * Each new sample is averaged with the stored value, so recent samples weigh most. For
	 * example, 100 then 300 gives 200, and another 100 gives 150. Long division drops any
	 * fraction.
	 */
	public void setRestTime(String type, Long time)
	{
		if(_averageRestLatency == null)
		{
			_averageRestLatency = new HashMap<>();
		}
		
		if(_averageRestLatency.containsKey(type))
		{
			Long val = _averageRestLatency.get(type);
			val += time;
			val /= 2;
			_averageRestLatency.put(type, val);
		}
		else
			_averageRestLatency.put(type, time);
	}

	public void setTextUpdateTime(String str)
	{
		Long t = GlobalManager.getTimeStampLong(str);
		Long t2 = GlobalManager.getTimeStampLong(_lastTextUpdateStr);
		if(t > t2)
			_lastTextUpdateStr = str;
	}

	/**
	 * The result is handled like Vessel data, through insertObjectExtras.
	 */
	public void syncUserVessels()
	{
		RestObject rest = createRestObject();
		
		String url = _serverBaseUrl + "uservessels";
		rest.setURL(url,RestType.GET);
		rest.setType("UserVessel");
		rest.attach(this);
		rest.RunInOwnThread();
	}
	
	/**
	 * Needs a non-empty uc; otherwise nothing is sent. For details and for reviews separately, a
	 * non-empty export time asks for an incremental sync count, an empty string asks for a full
	 * download count, and null skips that kind. The details download finish passes (null, "") so
	 * only the reviews download follows.
	 */
	public void updateActiveCaptain(String uc, String lastDetailExport,String lastReviewExport)
	{
		if(uc == null || uc.length() == 0)
		{
			return;
		}
		if(lastDetailExport != null && lastDetailExport.length() > 0)
		{
			RestActiveCaptain rest = new RestActiveCaptain();
			rest.syncCount(lastDetailExport,uc);
			rest.setType("AC_SyncCountD");
			rest.attach(this);
			rest.execute();
		}
		else if(lastDetailExport != null)
		{
			//need to download the entire DB right now
			RestActiveCaptain rest = new RestActiveCaptain();
			rest.downloadCount(uc);
			rest.setType("AC_DownloadCountD");
			rest.attach(this);
			rest.execute();
		}
		if(lastReviewExport != null && lastReviewExport.length() > 0)
		{
			RestActiveCaptain rest = new RestActiveCaptain();
			rest.syncCount(lastReviewExport,uc);
			rest.setType("AC_SyncCountR");
			rest.attach(this);
			rest.execute();
		}
		else if(lastReviewExport != null)
		{
			//need to download the entire DB right now
			RestActiveCaptain rest = new RestActiveCaptain();
			rest.downloadCount(uc);
			rest.setType("AC_DownloadCountR");
			rest.attach(this);
			rest.execute();
		}
	}

	/**
	 * mmsi is fixed at 0 and the area is a centre and distance. lastChecked comes from
	 * _lastAISUpdateStr, which only setAISUpdateTime moves forward.
	 */
	public void updateAIS(Double lat, Double lon, Integer distance)
	{
		RestObject rest = createRestObject();

		String url = _serverBaseUrl + "aisabtelemetry";
		url += "?mmsi=0&distance=" + distance.toString();
		url += "&centerLon=" + lon.toString();
		url += "&centerLat=" + lat.toString();
		url += "&lastChecked=" + _lastAISUpdateStr;
		rest.setURL(url,RestType.GET);
		rest.setType("AIS");
		rest.attach(this);
		rest.RunInOwnThread();
	}

	//Max 1 month old images
	public void updateAllImages(Integer id)
	{
		// 2,592,000,000 ms = 30 days back from now.
		Long ctime = System.currentTimeMillis();
		Date queryTime = new Date(ctime - 2592000000L);
		String time = GlobalManager.getTimeStampStr(queryTime);
		
		RestObject rest = createRestObject();
		// String concatenation turns the boolean into "false".
		rest.setURL(_serverBaseUrl + "pics/" + id.toString() + "?timeStamp=" + time + "&noData=" + false, RestType.GET);
		rest.setType("Image");
		rest.attach(this);
		rest.RunInOwnThread();
	}

	/**
	 * onRestGetResult has no "Group" branch, so pass a listener to receive the data.
	 */
	public void updateGroups(Integer userId, RestResultListener listener)
	{
		RestObject rest = createRestObject();
		rest.setURL(_serverBaseUrl + "groups/" + userId.toString(), RestType.GET);
		rest.setType("Group");
		
		if(listener == null)
			rest.attach(this);
		else
			rest.attach(listener);
		
		rest.RunInOwnThread();
	}

	public void updateGroupUsers(UUID groupID, int ignoreUser)
	{
		// Stored before the request starts, so the reply handler skips this user's follow-up
		// requests.
		_ignoreUserID = ignoreUser;
		RestObject rest = createRestObject();
		rest.setURL(_serverBaseUrl + "groupusers?guid=" + groupID.toString(), RestType.GET);
		// The group guid is kept in the type string, which is how onRestGetResult and
		// evalCurrentRestObjects recognise these requests.
		String dynamicTypeString = "GroupUsers-"+groupID.toString();
		rest.setType(dynamicTypeString);
		rest.attach(this);
		rest.RunInOwnThread();
	}
	
	public void updateImage(Integer imageID, RestResultListener listener)
	{
		RestObject rest = createRestObject();
		// Only the given listener receives the result; this class does not.
		rest.setURL(_serverBaseUrl + "pics?imageID=" + imageID.toString(), RestType.GET);
		rest.setType("Image");
		rest.attach(listener);
		rest.RunInOwnThread();
	}

	public void updateImages(Integer id, boolean noData)
	{
		RestObject rest = createRestObject();
		
		String time = GlobalManager.getTimeStampStr(_lastImageUpdate);
		rest.setURL(_serverBaseUrl + "pics/" + id.toString() + "?timeStamp=" + time + "&noData=" + (noData? "true":"false"), RestType.GET);
		_lastImageUpdate = new Date(System.currentTimeMillis());
		rest.setType("Image");
		rest.attach(this);
		
		// If the previous image poll is still tracked, the new request is dropped from the map and
		// only the earlier one remains.
		if(_lastUpdateImagesObject != null && _currentRestObjects.containsKey(_lastUpdateImagesObject.getID()))
		{
			removeRestObject(rest.getID());
			rest = _lastUpdateImagesObject;
		}
		if(rest != _lastUpdateImagesObject)
		{
			_lastUpdateImagesObject = rest;
			rest.RunInOwnThread();
		}
	}

	public void updateLocations(Double lat, Double lon, Double range)
	{
		// 300000 ms = 5 minutes back. This is used only when no location window exists yet.
		Long val = System.currentTimeMillis() - 300000L;
		Date date = new Date(val);
		String time = GlobalManager.getTimeStampStr(date);
	
		if ( _lastLocationUpdateStr == null )
			_lastLocationUpdateStr = time;
		
		// SCREENSHOT_MODE moves the window 5,592,000,000 ms back, about 64.7 days.
		if ( DataManager.SCREENSHOT_MODE ) 
		{
			_lastLocationUpdateStr=GlobalManager.getTimeStampStr(new Date(System.currentTimeMillis()-5592000000L));
		}
		
		// range is a Double, so 0 or 0.0 unboxes equal here. The one-shot query looks back 330 s
		// (5 min + 30 s) and does not touch the coalesced location request.
		if(range == 0)
		{
			Long kindOfOld = val - 30000L;
			Date d = new Date(kindOfOld);
			String t = GlobalManager.getTimeStampStr(d);
			
			RestObject rest = createRestObject();
			rest.setURL(_serverBaseUrl + "usertelemetry" + "?centerLat=" + lat.toString()
				+ "&centerLon=" + lon.toString() 
				+ "&distance=" + range.toString() 
				+ "&lastChecked=" + t.toString(),RestType.GET);
			rest.setType("UserTelemetry");
			rest.attach(this);
			rest.RunInOwnThread();
		}
		else
		{
			RestObject rest = createRestObject();
			rest.setURL(_serverBaseUrl + "usertelemetry" + "?centerLat=" + lat.toString()
					+ "&centerLon=" + lon.toString() 
					+ "&distance=" + range.toString() 
					+ "&lastChecked=" + _lastLocationUpdateStr.toString(),RestType.GET);
			rest.setType("UserTelemetry");
			rest.attach(this);
			// A ranged query cancels any earlier ranged query that is still tracked, so only the
			// newest area is polled.
			if(_lastUpdateLocationsObject != null && _currentRestObjects.containsKey(_lastUpdateLocationsObject.getID()))
			{
				_lastUpdateLocationsObject.cancel(true);
				removeRestObject(_lastUpdateLocationsObject.getID());
			}
			_lastUpdateLocationsObject = rest;
			rest.RunInOwnThread();
		}
	}

	public void updateLocations(UUID group) {
	}

	/**
	 * Uses _lastMissionUpdateStr as the start time. Like updateImages, it keeps an earlier mission
	 * poll that is still tracked and drops the new one.
	 */
	public void updateMissions(Integer id)
	{
		RestObject rest = createRestObject();
		String time = _lastMissionUpdateStr;
		rest.setURL(_serverBaseUrl + "missions/" + id.toString() + "?timeStamp=" + time, RestType.GET);
		rest.setType("Mission");
		rest.attach(this);
		if(_lastMissionsObject != null && _currentRestObjects.containsKey(_lastMissionsObject.getID()))
		{
			removeRestObject(rest.getID());
			rest = _lastMissionsObject;
		}
		if(rest != _lastMissionsObject)
		{
			_lastMissionsObject = rest;
			rest.RunInOwnThread();
		}
	}
	
	/**
	 * Sends one query for each of the four listed server numbers around lat/lon with a 0.1 extent.
	 * Results arrive as NavAids GETs and become POIs.
	 */
	public void updateNavAids(Double lat, Double lon, int serverID)
	{
		if(_navAidsQueried == false)
		{
			_navAidsQueried = true;
			int servers[] = {1,3,6,8};
			for(int server:servers)
			{
				RestNavAids rest = new RestNavAids();
				rest.queryServer(_context.getString(R.string.navaids_url), server, lat, lon, 0.1);
				rest.setType("NavAids");
				rest.attach(this);
				rest.execute();
			}
		}
	}
	
	public void updateOldImagesWithoutData(Integer id)
	{
		RestObject rest = createRestObject();
		
		Long currentTime = System.currentTimeMillis();
		// 31,104,000,000 ms = 360 days back.
		Long millisecondsBack = 31104000000L;
		Date date = new Date(currentTime - millisecondsBack);
		String time = GlobalManager.getTimeStampStr(date);
		
		//get the images without the image data
		rest.setURL(_serverBaseUrl + "pics/" + id.toString() + "?timeStamp=" + time + "&noData=" + true, RestType.GET);
		_lastImageUpdate = new Date(System.currentTimeMillis());
		// ImageArchive results are marked archived when inserted, and noData=true asks for
		// metadata only.
		rest.setType("ImageArchive");
		rest.attach(this);
		rest.RunInOwnThread();
	}
	
	//get the missions of the last given number of days
		//days: the age of the missions to get in days
		public void updateOldMissions(Integer id, Integer days)
		{
			RestObject rest = createRestObject();
			
			Long currentTime = System.currentTimeMillis();
			// Integer times a long literal is computed in long, so large day counts do not
			// overflow. For example, 7 days gives 604,800,000 ms.
			Long millisecondsBack = days * 86400000L;
			Date date = new Date(currentTime - millisecondsBack);
			String time = GlobalManager.getTimeStampStr(date);
			
			rest.setURL(_serverBaseUrl + "missions/" + id.toString() + "?timeStamp=" + time, RestType.GET);
			rest.setType("MissionArchive");
			rest.attach(this);
			rest.RunInOwnThread();
		}
	
	//id: id of the resource being queried for (can be userID,groupID,etc) 
	//timeOffset: how many milliseconds in the past to request objects starting at now - timeOffset 
	public void updateOldObjects(Integer id, Long timeOffset)
	{
		// timeOffset is in milliseconds. Texts and images share the same start time computed here.
		Long val = System.currentTimeMillis() - timeOffset;
		Date date = new Date(val);
		String time = GlobalManager.getTimeStampStr(date);
		
		RestObject texts = createRestObject();
		texts.setURL(_serverBaseUrl + "texts/" + id.toString() + "?timeStamp=" + time, RestType.GET);
		texts.setType("Text");
		texts.attach(this);
		// The text request is started with execute(), while the image request below uses
		// RunInOwnThread().
		texts.execute();
		
		RestObject rest = createRestObject();
		rest.setURL(_serverBaseUrl + "pics/" + id.toString() + "?timeStamp=" + time, RestType.GET);
		rest.setType("Image");
		rest.attach(this);
		rest.RunInOwnThread();
	}

	/**
	 * Coalesced like updateImages. The window is _lastPOIUpdateStr, which setPOIUpdateTime moves
	 * forward.
	 */
	public void updatePOI(Integer id)
	{
		RestObject rest = createRestObject();
		
		String time = _lastPOIUpdateStr;
		rest.setURL(_serverBaseUrl + "poi/" + id.toString() + "?timeStamp=" + time, RestType.GET);
		rest.setType("POI");
		rest.attach(this);
		if(_lastUpdatePOIObject != null && _currentRestObjects.containsKey(_lastUpdatePOIObject.getID()))
		{
			removeRestObject(rest.getID());
			rest = _lastUpdatePOIObject;
		}
		if(rest != _lastUpdatePOIObject)
		{
			_lastUpdatePOIObject = rest;
			rest.RunInOwnThread();
		}
	}

	public void updatePublicServices()
	{
		// Its result goes through the PublicServices branch, which reads features without storing
		// them.
		RestPublicServices rest = new RestPublicServices();
		rest.queryServer();
		rest.setType("PublicServices");
		rest.attach(this);
		rest.execute();
	}
	
	public void updateTextmessages(Integer id)
	{
		RestObject rest = createRestObject();
		
		// The start time is _lastTextUpdateStr. A text poll that is still tracked is kept, and the
		// new one is dropped.
		String time = _lastTextUpdateStr;
		rest.setURL(_serverBaseUrl + "texts/" + id.toString() + "?timeStamp=" + time, RestType.GET);
		rest.setType("Text");
		rest.attach(this);
		if(_lastUpdateTextMessagesObject != null && _currentRestObjects.containsKey(_lastUpdateTextMessagesObject.getID()))
		{
			removeRestObject(rest.getID());
			rest = _lastUpdateTextMessagesObject;
		}
		if(rest != _lastUpdateTextMessagesObject)
		{
			_lastUpdateTextMessagesObject = rest;
			rest.RunInOwnThread();
		}
	}

	public void updateUser(Integer id) 
	{
		// Id 0 is skipped. Any other id starts a vessels request (handled as Vessel) and a user
		// request (handled as User).
		if (id != 0)
		{
			RestObject rest = createRestObject();
			rest.setURL(_serverBaseUrl + "UserVessels/" + id.toString(), RestType.GET);
			rest.setType("Vessel");
			rest.attach(this);
			rest.RunInOwnThread();
			
			RestObject rest2 = createRestObject();
			rest2.setURL(_serverBaseUrl + "users/" + id.toString(), RestType.GET);
			rest2.setType("User");
			rest2.attach(this);
			rest2.execute();
		}
	}

	public void updateUserLocation(Integer id)
	{
		RestObject rest = createRestObject();
		// Results go through the UserTelemetry branch into VesselDataObject extras.
		rest.setURL(_serverBaseUrl + "usertelemetry/" + id.toString(), RestType.GET);
		rest.setType("UserTelemetry");
		rest.attach(this);
		rest.RunInOwnThread();
	}

	public void updateUsers()
	{
		RestObject rest = createRestObject();
		// Fetches all users; each element becomes a UserInfoObject.
		rest.setURL(_serverBaseUrl + "users", RestType.GET);
		rest.setType("User");
		rest.attach(this);
		rest.RunInOwnThread();
	}

	public void updateVessel(Integer id)
	{
		RestObject rest = createRestObject();
		// The result goes through the same insertObjectExtras path as UserTelemetry.
		rest.setURL(_serverBaseUrl + "vessels/" + id.toString(), RestType.GET);
		rest.setType("Vessel");
		rest.attach(this);
		rest.RunInOwnThread();
	}
	
	public void updateVessels()
	{
		RestObject rest = createRestObject();
		rest.setURL(_serverBaseUrl + "vessels", RestType.GET);
		rest.setType("Vessel");
		rest.attach(this);
		rest.RunInOwnThread();
	}

	/**
	 * The reply comes back as AC_Validate, and parseAcValidateResult stores the returned keys and
	 * signals LOGIN_OK or LOGIN_FAIL.
	 */
	public void validateActiveCaptain(String userEmail, String password, String version)
	{
		RestActiveCaptain rest = new RestActiveCaptain();
		rest.validateUser(userEmail, password, version);
		rest.setType("AC_Validate");
		rest.attach(this);
		rest.execute();
	}
}
