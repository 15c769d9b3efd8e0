/*
 * Holds the map layer list for the app in DataManager. Building the manager inserts nine fixed
 * layers: two basemaps and seven overlays, one of them an animated radar layer with level 9. The
 * getters read these layers back from DataManager rather than from any field here. Instance
 * returns one lazily created shared object.
 */
package com.lanlavo.smartchart;

import android.content.Context;

import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.MapLayerObject;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public class MapLayerMgr implements Closeable{

	/**
	 * Shared object handed out by Instance; created on the first call.
	 */
	private static MapLayerMgr mLayerObj = null;
	
	public static MapLayerMgr Instance(Context context){
		if (mLayerObj == null){
			mLayerObj = new MapLayerMgr();	
		}
		
		return mLayerObj;
	}

	/**
	 * Each construction calls InitLayers, so every new instance inserts the nine layers again;
	 * Instance avoids this by reusing mLayerObj.
	 */
	public MapLayerMgr(){
		InitLayers();
	}
	
	/**
	 * Maps layerTimeRange to the layer's level and layerIsAnimated to its refresh flag before
	 * inserting the layer; the result is always 0.
	 */
	public int AddLayer(String Name, String URL, boolean Basemap, int layerTimeRange, boolean layerIsAnimated, boolean isFile) {
		MapLayerObject layer = new MapLayerObject();
		layer.setName(Name);
		layer.setUrl(URL);
		layer.setBasemap(Basemap);
		layer.setLevel(layerTimeRange);
		layer.setRefresh(layerIsAnimated);
		layer.setFile(isFile);
		DataManager.Instance().insertObject(layer);
		return 0;
	}

	/**
	 * Nothing is held open, so closing does nothing.
	 */
	@Override
	public void close() throws IOException {
	}

	public List<MapLayerObject> getBaseMapLayers() {
		return DataManager.Instance().getBaseLayers();
	}
	
	/**
	 * Returns an empty string when DataManager has no layer by that name.
	 */
	public String getLayerURL(String LayerName){
		String layerURL = "";
		MapLayerObject obj = DataManager.Instance().getLayer(LayerName);
		if(obj != null) { 
			layerURL = obj.getUrl();
		}
		return layerURL;
	}

	public List<MapLayerObject> getMapLayers(){
		return DataManager.Instance().getLayers();
	}
	
	/**
	 * Only the first two layers are basemaps; the other seven are overlays.
	 */
	public void InitLayers(){
		//Name, URL, Basemap, level, refresh, file
		AddLayer("Light Gray", "http://services.arcgisonline.com/ArcGIS/rest/services/Canvas/World_Light_Gray_Base/MapServer", true, 0, false, false);
		AddLayer("Sat Imagery", "http://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer", true, 0, false, false);
		AddLayer("NEXRAD Radar", "http://services.nationalmap.gov/ArcGIS/rest/services/NEXRAD_Weather/MapServer", false, 9, true, false);
		AddLayer("ENC Overview", "http://encdirect.noaa.gov/arcgis/rest/services/encdirect/enc_overview/MapServer", false, 0, false, false);		
		AddLayer("ENC General", "http://encdirect.noaa.gov/arcgis/rest/services/encdirect/enc_general/MapServer", false, 0, false, false);  
		AddLayer("ENC Coastal", "http://encdirect.noaa.gov/arcgis/rest/services/encdirect/enc_coastal/MapServer", false, 0, false, false);
		AddLayer("ENC Approach", "http://encdirect.noaa.gov/arcgis/rest/services/encdirect/enc_approach/MapServer", false, 0, false, false);
		AddLayer("ENC Harbor", "http://encdirect.noaa.gov/arcgis/rest/services/encdirect/enc_harbour/MapServer", false, 0, false, false);
		AddLayer("ENC Berthing", "http://encdirect.noaa.gov/arcgis/rest/services/encdirect/enc_berthing/MapServer", false, 0, false, false);
	}
	
}
