/*
 * Keeps one process-wide cache of POIs keyed by UUID and mirrors each change into the
 * POIDataSource database and DataManager. The map stays null until the first insert or
 * getPOIlistFromDB call, which loads every stored POI once. Attached to the DataManager timer on
 * creation, it asks RestManager for POI and image updates every fifth pulse, and objectUpdate adds
 * pushed POIs not yet cached. Every database call uses the static context from the last non-null
 * Instance argument.
 */
package com.lanlavo.poiinfo;

import android.content.Context;

import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.DataManagerTimer;
import com.lanlavo.data_old.POIDataObject;
import com.lanlavo.database.POIDataSource;
import com.lanlavo.rest.RestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class POIMgr implements DataManagerListener
{

	private static POIMgr _instance = null;
	private static Context _context = null;
	/**
	 * Static flag so image requests start only from the second qualifying pulse onward.
	 */
	private static boolean _imagesQueried = false;
	private HashMap<UUID, POIDataObject> _poiMap = null;
	
	/*
	 * Instance
	 * 
	 * Returns the shared instance, creating it and attaching it to the
	 * DataManager timer on first use
	 */
	public static POIMgr Instance(Context context)
	{
		if (_instance == null)
		{
			_instance = new POIMgr();
			DataManager.Instance().attach(_instance, DataManagerTimer.class);
		}
		
		if (context != null)
		{
			_context = context;
		}

		return _instance;
	}

	/*
	 * deleteAllPOI
	 * 
	 * This method removes all POI from the DB
	 */
	public void deleteAllPOI()
	{
		if (_poiMap != null) { _poiMap.clear(); }
		
		POIDataSource ds = new POIDataSource(_context);
    	ds.open();	    	
    	ds.deleteAllPOI();    	    	
    	ds.close();
    	
    	DataManager.Instance().deleteAllPOIs();
	}

	public POIDataObject getPOI(UUID id)
	{
		POIDataObject obj = null;
		
		if ((_poiMap != null) && (_poiMap.containsKey(id)))
		{
			obj = _poiMap.get(id);
		}
		
		return (obj);
	}
	
	public List<POIDataObject> getPOIlist()
	{
		// Returns null, not an empty list, before the map exists; the copy lets callers change the
		// list without touching the cache.
		return (_poiMap == null) ? null : new ArrayList<POIDataObject>(_poiMap.values());

	}
	
	public List<POIDataObject> getPOIlistFromDB()
	{
		// The database is read only while the map is null; after deleteAllPOI the map is empty but
		// not null, so later calls return an empty list without rereading.
		if (_poiMap == null)
		{
			POIDataSource ds = new POIDataSource(_context);
	    	ds.open();	    	
	    	List<POIDataObject> list = ds.getAllPOI();
	    	ds.close();
	    	
	    	_poiMap = new HashMap<UUID, POIDataObject>();
	    	for(POIDataObject obj : list)
	    	{
	    		UUID id = UUID.fromString(obj.getGUID());
	    		_poiMap.put(id,obj);
	    	}
	    	
			return new ArrayList<POIDataObject>(_poiMap.values());
			
		}
		else
		{
			return new ArrayList<POIDataObject>(_poiMap.values());
		}
	}
	
	/*
	 * insertPOI
	 * 
	 * This method add a POI to the list of POIs and stores it in the DB
	 * 
	 */
	public int insertPOI(POIDataObject obj)
	{
		int result = 0;

		// Parsing first means a malformed GUID throws before anything is written.
		UUID id = UUID.fromString(obj.getGUID());
		
		if (obj.dontSave() == false)
		{
			POIDataSource ds = new POIDataSource(_context);
	    	ds.open();	    	
	    	ds.createPOI(obj);    	    	
	    	ds.close();
		}
		
		if (_poiMap == null)
		{
			_poiMap = new HashMap<UUID, POIDataObject>();
		}
		
		// put replaces an entry with the same id, so both branches return the entry count: with 3
		// cached, a new POI returns 4 and a repeated one 3.
		if (_poiMap.containsKey(id))
		{
			_poiMap.put(id, obj);					
			result = _poiMap.size();
		}
		else
		{
			_poiMap.put(id,obj);
			result = _poiMap.size();
		}
				
		return (result);
	}

    @Override
    public void objectUpdate(ArrayList<Object> obj)
    {
    	// Search list for POIs
    	for(Object o : obj)
    	{
    		// Exact class match, so subclasses are skipped; POIs already cached are left as they
    		// are, not replaced.
    		if (o.getClass() == POIDataObject.class)
    		{
    	    	POIDataObject newObject = (POIDataObject)o;
    	    	POIDataObject updObject = getPOI(newObject.getObjectUUID());
    	    	if (updObject == null)
    	    	{
    	    		// need to insert
    	    		insertPOI(newObject);
    	    	}
    		}
		}    	
    }
    
    @Override
    public void orientationUpdate() {}

	public void removePOI(UUID id)
	{
		if (_poiMap != null)
		{
			if (_poiMap.containsKey(id)) 
			{ 
				_poiMap.remove(id); 

			}	
		}
		
		// Database and DataManager deletions run even when the id was not cached.
		POIDataSource ds = new POIDataSource(_context);
    	ds.open();	    	
    	ds.deletePOI(id.toString());    	    	
    	ds.close();
    	
    	DataManager.Instance().deletePOI(id);
	}

	@Override
	public void timerPulse(int pulseCounter)
	{
		// Runs on every 5th timer pulse
		if ((pulseCounter % 5) == 0)
		{
			// Multiples of 5 qualify, such as 5 and 10; while GlobalManager reports ID 0 nothing
			// is requested and the image flag stays unset.
			int id = GlobalManager.Instance().GetID();
			if (id != 0)
			{
				// Get List of POIs
				RestManager.Instance().updatePOI(id);
				
				// Get list of Images
				if (_imagesQueried == true)
				{
					RestManager.Instance().updateImages(id, false);
				}
				else
				{
					// Skip the images on the first qualifying pulse
					_imagesQueried = true;
				}
			}
		}
	}

}
