/*
 * Process-wide singleton caching five preferences in a static map. setContext loads them from the
 * default SharedPreferences, getSetting and setSetting work on the cached map only, and
 * saveSettings writes the five keys back. Instance must be called before setContext, which
 * dereferences _instance.
 */
package com.lanlavo.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

public class SettingsManager 
{

	private static SettingsManager _instance = null;
	private static Context _context = null;
	private static HashMap<String, Object> _settings = null;
	public static String KEY_BASEMAP = "BaseMap";
	public static String KEY_LAYERS = "MapLayers";
	public static String KEY_TRANSPARENCY = "Transparency";
	public static String KEY_DEFAULT_LAT = "DefaultLat";
	public static String KEY_DEFAULT_LON = "DefaultLon";
	
	public static SettingsManager Instance()
	{
		if (_instance == null)
		{
			_instance = new SettingsManager();  
			// The map is created only together with the instance, so getSetting before Instance
			// would hit a null map.
			_settings = new HashMap<String,Object>();  
		}
		return _instance;
	}
	
	

	public Object getSetting(String name)
	{
		// Unknown keys give null.
		if (_settings.containsKey(name))
			return _settings.get(name);
		else
			return null;
	}
	public void loadSettings()
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
		
		// Defaults apply when a key is absent: "Light Gray", empty layers, 0.9 transparency, and
		// "0.0" for both coordinates.
		String baseMap = sharedPref.getString(KEY_BASEMAP, "Light Gray");
		_settings.put(KEY_BASEMAP, baseMap);
		String layers = sharedPref.getString(KEY_LAYERS, "");
		_settings.put(KEY_LAYERS,layers);
		Float transparency = sharedPref.getFloat(KEY_TRANSPARENCY,0.9f);
		_settings.put(KEY_TRANSPARENCY,transparency);
		String defaultLat = sharedPref.getString(KEY_DEFAULT_LAT, "0.0");
		_settings.put(KEY_DEFAULT_LAT,defaultLat);
		String defaultLon = sharedPref.getString(KEY_DEFAULT_LON, "0.0");
		_settings.put(KEY_DEFAULT_LON,defaultLon);
	}
	
	
	public void saveSettings()
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(_context);
		
		
		SharedPreferences.Editor edit = sharedPref.edit();
		// Values under these keys must be String, or Float for transparency; any other type throws
		// ClassCastException, and a null transparency throws on unboxing.
		edit.putString(KEY_BASEMAP, (String)_settings.get(KEY_BASEMAP));
		edit.putString(KEY_LAYERS, (String)_settings.get(KEY_LAYERS));
		edit.putFloat(KEY_TRANSPARENCY, (Float)_settings.get(KEY_TRANSPARENCY));
		edit.putString(KEY_DEFAULT_LAT, (String)_settings.get(KEY_DEFAULT_LAT));
		edit.putString(KEY_DEFAULT_LON, (String)_settings.get(KEY_DEFAULT_LON));
		// apply commits to memory at once and writes to disk asynchronously, without reporting
		// failure.
		edit.apply();
	}
	
	public void setContext(Context cntx)
	{
		_context = cntx;
		// Reloading overwrites any values set through setSetting that have not been saved yet.
		_instance.loadSettings();
	}
	public void setSetting(String name, Object val)
	{
		_settings.put(name, val);
	}
}
