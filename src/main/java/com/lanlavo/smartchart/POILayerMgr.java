package com.lanlavo.smartchart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.DataManagerTimer;
import com.lanlavo.data_old.ImageDataObject;
import com.lanlavo.data_old.POIDataObject;
import com.lanlavo.poiinfo.POIInfoView;
import com.lanlavo.poiinfo.POIMgr;
import com.lanlavo.rest.RestManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Shows POIs as map graphics and keeps two maps in step: mPOIGraphics goes from POI to graphic ID,
 * and mPOIObjects goes from graphic ID back to POI. Every add or remove has to touch both maps and
 * the layer together. Lookups by POI depend on POIDataObject's own equality.
 */
public class POILayerMgr extends ObjectBaseLayer implements View.OnClickListener, DataManagerListener, DialogInterface.OnClickListener {

	// GraphicsLayer for POIs
	GraphicsLayer mPOILayer=null;
	// used to keep a mapping between POI data objects and what graphics they display as
	Map<POIDataObject,Integer> mPOIGraphics = new HashMap<POIDataObject,Integer>();
	// used to keep a mapping between a graphic and the POI .. used to retrieve info for query
	Map<Integer, POIDataObject> mPOIObjects = new HashMap<Integer, POIDataObject>();	
    // if layers have been initialized
	private boolean layersInitialized = false;
	// used to keep track of any images we receive from other users
	Map<Integer, UUID> mImageMap = new HashMap<Integer, UUID>();
	// Interface to DB
	private POIMgr _poiMgr = null;
	// graphics layer's spatial reference
	SpatialReference mGraphLyrSR = null;
	// holds graph that has been selected by the user
	int mMapItemObj = -1;
	// used to validate the user wants to DELETE the item from the DB
	private AlertDialog mClrPOIDlg = null;
	// our map callout
	Callout mCalloutWindow =null;
	// our map callout screen
	View mCalloutView = null;
	// POI graphic in callout window .. Trash POI button    
	ImageButton mMapPOITrash = null;
	// POI graphic in callout window .. POI info button
	ImageButton mMapItemInfo = null;    

	// Basic POI Graphic type
	PictureMarkerSymbol mPOIDefault=null;
	// List of different POI Graphic types
	PictureMarkerSymbol[] _POIsymbols = new PictureMarkerSymbol[14]; 
	// Names of the various POIs
	String[] _symbolNames = new String[] {"pin_blue","pin_green","pin_red","pin_purple","pin_yellow","ac_blue","ac_blue_star","ac_green","ac_red","ac_red_1st","ac_red_coop","ac_red_star","ac_yellow","user_image"};

	// constructor
	public POILayerMgr(Activity parentAct, MapView map, DisplayMetrics metrics)
	{
		super(parentAct,map);

		_poiMgr = POIMgr.Instance(parentAct.getApplicationContext());

		// POI Graphic Resources for display
		// When we first create our Marker remember to include the act's resources

		mPOIDefault = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.pin_blue));  

		// The order here must match _symbolNames, because indexes and icon names are translated
		// through the same positions.
		_POIsymbols[0] = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.pin_blue));  
		_POIsymbols[1] = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.pin_green));  
		_POIsymbols[2] = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.pin_red));  
		_POIsymbols[3] = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.pin_purple));  
		_POIsymbols[4] = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.pin_yellow));         
		_POIsymbols[5] = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.ac_blue));  
		_POIsymbols[6] = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.ac_blue_star));
		_POIsymbols[7] = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.ac_green));  		
		_POIsymbols[8] = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.ac_red));                
		_POIsymbols[9] = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.ac_red_1st));   
		_POIsymbols[10] = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.ac_red_coop));   
		_POIsymbols[11] = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.ac_red_star));  
		_POIsymbols[12] = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.ac_yellow));  
		_POIsymbols[13] = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.user_image));  
		
		// move the pin over a bit so the pin point is on the location
		mPOIDefault.setOffsetY(mPOIDefault.getHeight()*0.45F);
		// Every symbol is shifted by 45% of its height so the pin's tip sits on the location. A 40
		// px pin moves 18 px.
		for (int i=0; i < 14; i++)
			_POIsymbols[i].setOffsetY(_POIsymbols[i].getHeight()*0.45F);

		// create our poi layer and set default shape
		mPOILayer = new GraphicsLayer();  
		// Graphics created in updatePOI carry their own symbol. This renderer supplies the default
		// pin.
		mPOILayer.setRenderer(new SimpleRenderer(mPOIDefault));
		mMapView.addLayer(mPOILayer); 
	}

	/**
	 * symbolIndex must be 0..13. The new POI gets a fresh random UUID and the current user's ID.
	 */
	public void addPOI(Point loc, int symbolIndex)
	{
		// create a new POI data obj
		POIDataObject mNewPOI = new POIDataObject(UUID.randomUUID().toString(),GlobalManager.Instance().GetID(),loc.getY(),loc.getX(),"","POI","",(int)System.currentTimeMillis());
		// add the POI to our map and save to DB
		updatePOI(mNewPOI,symbolIndex);   
	}

	// Ask the user if they want to center on a new poi?
	private void askUserPermission(POIDataObject poi)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mParentAct);
		builder.setMessage("Would you like to center on POI (" + poi.getTitle() + ") now?")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				mMapView.centerAt((Point) GeometryEngine.project(new Point(poi.getLongitude(),poi.getLatitude()), mDataSR, mMapSR), true);
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int id) 
			{
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// clear all pois
	public void clearLayer()
	{
		// Posted to the UI thread so that callers on any thread change the layer there. The maps
		// are cleared in the same runnable as the layer, so they stay in step.
		mParentAct.runOnUiThread(new Runnable(){
			public void run() {

				if (mPOILayer!=null)
					mPOILayer.removeAll();
				if (mPOIGraphics!=null)
					mPOIGraphics.clear();
				if (mPOIObjects!=null)
					mPOIObjects.clear();
			}});
	}

	// override the close function so we can dispose of our points here
	public void Close()
	{
		// Clearing the flag first makes onSingleTap ignore taps once the layer is being removed.
		layersInitialized=false;
		mPOILayer.removeAll();
		mMapView.removeLayer(mPOILayer);
		mPOILayer.recycle();    
	}

	/**
	 * Builds a new dialog on each trash press. This object handles both buttons, and onClick tells
	 * the dialog apart by reference.
	 */
	private void createValidateDlg()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mParentAct);
		builder.setMessage("Remove POI from map and Delete?").setCancelable(false).setPositiveButton("Yes", this).setNegativeButton("No", this);
		mClrPOIDlg = builder.create();
	}

	/**
	 * Expects exactly two values, latitude then longitude. Any other count gives NaN.
	 */
	private class SetGMElevationTask extends AsyncTask<Double, Integer, Double>
	{
		@Override
		protected Double doInBackground(Double... vals)
		{
			if (vals.length!=2)
			{
				return Double.NaN;
			}

			// get the elevation from google
			return getElevationFromGoogleMaps(vals[0],vals[1]);
		}
	}

	/**
	 * Returns NaN when there is no body, no elevation tag, or a protocol or I/O error. The body is
	 * read one byte at a time and each byte is cast to a char.
	 */
	private double getElevationFromGoogleMaps(double latitude, double longitude) 
	{
		double result = Double.NaN;
		HttpClient httpClient	= new DefaultHttpClient();
		HttpContext localContext= new BasicHttpContext();
		String url 				= "http://maps.googleapis.com/maps/api/elevation/xml?locations=" + String.valueOf(latitude)+ "," + String.valueOf(longitude) + "&sensor=true";
		HttpGet httpGet			= new HttpGet(url);
		try 
		{
			HttpResponse response 	= httpClient.execute(httpGet, localContext);
			HttpEntity entity 		= response.getEntity();
			if (entity != null) 
			{
				InputStream instream 	= entity.getContent();
				StringBuffer respStr = new StringBuffer();
				do
				{
					int r = instream.read();
					if (r==-1)
						break;
					respStr.append((char)r);
				} while(true);
				if (respStr.indexOf("<elevation>")!=-1)
				{
					int start = respStr.indexOf("<elevation>") + "<elevation>".length();
					int end = respStr.indexOf("</elevation>");
					String value = respStr.substring(start,end);
					result = Double.parseDouble(value);
					// they return meters .. so convert to feet
					result *= 3.2808399;
				}

				instream.close();
			}
		} 
		catch (ClientProtocolException e) 
		{}           
		catch (IOException e) 			
		{}           
		return result;
	}

	public void setUSGSElevation(POIDataObject poi)
	{
	}
	public void setGMElevation(POIDataObject poi)
	{
		try
		{
			new SetGMElevationTask().execute(new Double(poi.getLatitude()),new Double(poi.getLongitude())).get();
		}
		catch (Exception e)
		{}
	}

	// Init function ..loads all poi points from the database
	// and sets all the default callback handlers
	public void initLayer()
	{
		// The layer and both maps are cleared before the reload, so they start empty together.
		// mGraphicsLayer is set for the base class, and the flag is set before loading so taps can
		// work.
		mPOILayer.removeAll();
		mGraphicsLayer = mPOILayer;
		mPOIGraphics.clear();
		mPOIObjects.clear();
		layersInitialized=true;     

		// load up what we have in memory in our DB
		List<POIDataObject> mPOIList = _poiMgr.getPOIlistFromDB();
		if (mPOIList != null)
		{
			int POICount = mPOIList.size();
			for (int i=0; i < POICount; i++)
			{
				// pull out POI Obj
				POIDataObject mPOIObj = mPOIList.get(i);
				// add it to the map so we can see it
				updatePOI(mPOIObj,-1);                  
				// store it for local use
				// and add it to the master datamanager list
				DataManager.Instance().insertObject(mPOIObj);
			}
		}

		// attach to listen for any POI updates
		DataManager.Instance().attach(this,POIDataObject.class);
		// attach to listen for any other DataManager updates
		DataManager.Instance().attach(this,DataManager.class);      
		// attach so we know what pulse to update on
		DataManager.Instance().attach(this,DataManagerTimer.class);

		// initialize remote DB if needed
		int id = GlobalManager.Instance().GetID();
		// The remote POI update runs only for a positive user ID.
		if (id > 0) 				
		{
			RestManager.Instance().updatePOI(id);
		}                   
	}

	/**
	 * graphicID must still be on the layer when OK is pressed.
	 */
	public void msbox(String title, String message, final int graphicID)
	{
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(mParentAct);
		dlgAlert.setTitle(title);
		dlgAlert.setMessage(message);
		dlgAlert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				mMapView.centerAt((Point)mPOILayer.getGraphic(graphicID).getGeometry(),true); 
			}
		}
				);
		dlgAlert.setCancelable(true);
		dlgAlert.create().show();
	}

	// Function gets called when a poi is added or updated
	public void objectUpdate(ArrayList<Object> obj)
	{
		// go through each obj that was updated
		for (Object o : obj) 
		{
			// The class must match exactly, so subclasses of either type are skipped.
			if (o.getClass()==POIDataObject.class)
			{
				// cast POI obj
				final POIDataObject poi = (POIDataObject)o;
				// if we need to save the POI
				if (poi.dontSave()==false)
				{
					// check if we have it in our local db
					if (_poiMgr.getPOI(poi.getObjectUUID())==null)
					{
						// Only POIs marked for saving and not yet in the local DB reach here. The
						// map work runs on the UI thread. The index found by name is passed on, so
						// the icon name is rewritten to the matched name, or to pin_blue when
						// nothing matches.
						mParentAct.runOnUiThread(new Runnable(){
							public void run() {

								// look for icon
								int indx = 0;
								for (int i=0; i < _symbolNames.length; i++)
								{
									if (_symbolNames[i].compareTo(poi.getIcon())==0)
									{
										indx = i;
										break;
									}
								}                               
								
								// store it for local use
								int newID = updatePOI(poi,indx); 
								// if it was added to the map
								if (newID!=-1)
								{
									// center on POI
									askUserPermission(poi);
								}

							}});
					}
				}
			}
			else if (o.getClass()==ImageDataObject.class)
			{
				// Images are matched to POIs by server ID. The mImageMap entry is made before the
				// graphic is added, so a given image is handled here only once.
				final ImageDataObject img = (ImageDataObject)o;
				final Integer id = img.get_serverID();

				// make sure we haven't already added this 
				if (mImageMap.containsKey(id)==false)
				{
					// if not create a POI for the picture and display it on the map
					final UUID uuid = UUID.randomUUID();
					mImageMap.put(img.get_serverID(), uuid);

					final Long time = img.get_time();
					// The icon name user_image selects symbol index 13.
					final POIDataObject poi = new POIDataObject(uuid.toString(),img.get_fromID().intValue(),img.get_lat(),img.get_lon(),"user_image","User Image","Received",time.intValue());
					// specify not to save this point to our DB
					poi.setDontSave(true);                  
					// if we don't have this guys info query for it
					if (img.get_fromID().intValue()!=0 && UserInfoManager.Instance().GetObject(img.get_fromID())==null)
					{
						UserInfoManager.Instance().QueryUserInfo(img.get_fromID());
					}

					mParentAct.runOnUiThread(new Runnable(){
						public void run() {

							int indx = 0;
							for (int i=0; i < _symbolNames.length; i++)
							{
								if (_symbolNames[i].compareTo(poi.getIcon())==0)
								{
									indx = i;
									break;
								}
							}        


							updatePOI(poi,indx);
						}});
				}
			}
		}      
	}


	/**
	 * Handles only the delete-confirmation dialog, which is found by reference. The POI is removed
	 * from the DB first, and then from both maps and the layer.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// is it the dialog we need to look at
		if (dialog==mClrPOIDlg)
		{
			// if the yes button was pressed do the stuff
			if (which==DialogInterface.BUTTON_POSITIVE)
			{
				// make sure we have a selected poi to delete
				if (mPOIGraphics.containsValue(mMapItemObj) && mPOIObjects.containsKey(mMapItemObj))
				{
					// get POI data obj
					POIDataObject mDelObj = mPOIObjects.get(mMapItemObj);
					// remove it from the DB
					_poiMgr.removePOI(mDelObj.getObjectUUID());  
					try
					{                           
						// remove from local objects
						mPOIGraphics.remove(mDelObj);
						mPOIObjects.remove(mMapItemObj);    
						// remove from graph layer
						mPOILayer.removeGraphic(mMapItemObj);                   

						mMapItemObj=-1;                                                         
						// hide callout
						if (mCalloutWindow!=null)
						{
							mCalloutWindow.hide();                            
						}                   
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Both buttons act on mMapItemObj, which onSingleTap set, so a POI must be selected.
	 */
	@Override
	public void onClick(View view) 
	{
		// if it was our Trash POI button
		// this will delete the selected POI from the map
		if (view==mMapPOITrash)
		{
			createValidateDlg();
			mClrPOIDlg.show();
			mCalloutWindow.hide();                        
		}
		// if it was our POI info button
		else if (view==mMapItemInfo)
		{
			Intent intent = new Intent(mParentAct, POIInfoView.class);
			// Create a bundle object
			Bundle b = new Bundle();
			// get referenced point 
			POIDataObject mSendObj = mPOIObjects.get(mMapItemObj);
			// store our UUID not something we can't parse in the string
			b.putLong("LSB", mSendObj.getObjectUUID().getLeastSignificantBits());
			b.putLong("MSB", mSendObj.getObjectUUID().getMostSignificantBits());
			// Add the bundle to the intent.
			intent.putExtras(b);
			// Request 4: on return ChartActivity calls updateLayer, which drops a POI deleted there
			mParentAct.startActivityForResult(intent, 4);
			mCalloutWindow.hide();
		}
	}

	// stub function
	public void onScaleChange(double scale) {}

	/**
	 * Returns false until initLayer has run, so taps pass through to other handlers. The callout
	 * view is inflated once and then reused for later taps.
	 */
	public boolean onSingleTap(float x, float y, int tol) 
	{
		if (layersInitialized==false)
			return false;
		// see if we hit a POI
		int[] mSelGraphics = mPOILayer.getGraphicIDs(x, y, tol);
		if (mSelGraphics.length>0)
		{
			// get callout window from map
			if (mCalloutWindow == null)
			{
				mCalloutWindow = mMapView.getCallout();
			}

			// if we don't already have our callout use this layout
			if (mCalloutView==null)
			{
				// Inflate the Views
				// this will transform a graphical representation to a *View
				mCalloutView = View.inflate(mParentAct, R.layout.mapcallout_poi, null);
				// Wire up the trash POI button
				mMapPOITrash = (ImageButton) mCalloutView.findViewById(R.id.mapPOITrash);
				mMapPOITrash.setOnClickListener(this);
				// Wire up the POI info button
				mMapItemInfo = (ImageButton) mCalloutView.findViewById(R.id.mapItemInfo);
				mMapItemInfo.setOnClickListener(this);
			}
			// set callout position
			mCalloutWindow.setCoordinates(mMapView.toMapPoint(new Point(x,y)));
			// show callout lower section only
			mCalloutWindow.getStyle().setAnchor(8);
			// set style of callout 
			mCalloutWindow.setStyle(R.xml.mapcallout_style);
			// set offset position so point appears where it started in the callout
			mCalloutWindow.setOffset(0, (int)mPOIDefault.getOffsetY()+(int)mPOIDefault.getHeight());

			// enumerate selected graphics
			if (mSelGraphics.length >= 1)
			{
				// get first graph 
				mMapItemObj = mSelGraphics[0];
				// get matching POI obj
				POIDataObject dataObject = mPOIObjects.get(mMapItemObj);
				// get attributes from the graphic
				mPOILayer.getGraphic(mMapItemObj).getAttributes();

				// update title
				TextView mTxt = (TextView) mCalloutView.findViewById(R.id.mapItemTitle);
				// Titles longer than 16 characters are cut to their first 16 for the callout.
				String titleStr = dataObject.getTitle();
				if (titleStr.length() > 16)
				{
					titleStr = titleStr.substring(0,16);
				}
				mTxt.setText(titleStr);

				// update text
				TextView mTxt1 = (TextView) mCalloutView.findViewById(R.id.mapItemSubTitle);
				mTxt1.setText(dataObject.getSubTitle());

				// set the callout position for the POI
				mCalloutWindow.setCoordinates(GeometryEngine.getNearestCoordinate(mPOILayer.getGraphic(mMapItemObj).getGeometry(),mMapView.toMapPoint(new Point(x,y)), false).getCoordinate());

				// set max width
				mCalloutWindow.setMaxWidth(600);
				// show.. and set content
				mCalloutWindow.setContent(mCalloutView);                                
			}
			mCalloutWindow.show();
			return true;
		}

		// hide callout window
		if (mCalloutWindow!=null)
		{
			mCalloutWindow.hide();
		}
		// A tap that hits no POI clears the selection, so later trash and info actions have
		// nothing selected.
		mMapItemObj=-1;
		return false;
	}

	// stub function
	public void orientationUpdate() {}

	public void timerPulse(int pulseCounter)
	{}

	/**
	 * Re-reads the selected POI from the DB. If it is found, it replaces the old object in both
	 * maps before updatePOI runs. That makes updatePOI find the new key and update the existing
	 * graphic instead of adding a second one. If it is gone from the DB, its graphic and map
	 * entries are removed.
	 */
	public void updateLayer()
	{
		if (mMapItemObj != -1)
		{
			// retrieve the POI item
			POIDataObject mSelItem = mPOIObjects.get(mMapItemObj);
			if (mSelItem!=null)
			{
				POIDataObject mFoundItem = _poiMgr.getPOI(mSelItem.getObjectUUID());

				// if the POI is not null
				if (mSelItem != null)
				{
					// if the POI is in the db just update the point
					if (mFoundItem!=null)
					{
						mPOIObjects.put(mMapItemObj, mFoundItem);
						mPOIGraphics.remove(mSelItem);
						mPOIGraphics.put(mFoundItem,mMapItemObj);

						// look for icon
						int indx = 0;
						for (int i=0; i < _symbolNames.length; i++)
						{
							if (_symbolNames[i].compareTo(mFoundItem.getIcon())==0)
							{
								indx = i;
								break;
							}
						}                               
						// update item on map
						updatePOI(mFoundItem,indx);
					}
					// if the POI is not in the DB remove the point
					else if (mFoundItem==null)
					{
						// remove from graph layer
						mPOILayer.removeGraphic(mMapItemObj);   
						// remove from local objects
						mPOIGraphics.remove(mSelItem);
						mPOIObjects.remove(mMapItemObj);                
						// hide callout
						if (mCalloutWindow!=null)
							mCalloutWindow.hide();                          
					}
				}
				// if our call out window is open
				if (mCalloutView!=null && mCalloutView.isShown())
				{
					// get attributes from the graphic (DBID, Title, SubTitle, Date)
					Map<String, Object> Attribs = mPOILayer.getGraphic(mMapItemObj).getAttributes();
					// update title
					TextView mTxt = (TextView) mCalloutView.findViewById(R.id.mapItemTitle);
					mTxt.setText((String)Attribs.get("TITLE"));                                                     
				}
			}
		}
	}


	/**
	 * Returns the graphic ID, or -1 if POIObj is null or the graphic could not be added after two
	 * tries. A symbolIndex of -1 picks the symbol from the POI's icon name, and an unknown name
	 * falls back to index 0. Any other index must be 0..13 and overwrites the icon name.
	 */
	private int updatePOI(POIDataObject POIObj, int symbolIndex)
	{
		int retVal=-1;
		// if the incoming obj is valid try to add it
		if (POIObj!=null)
		{
			// look for icon
			if (symbolIndex == -1)
			{
				int indx = 0;
				for (int i=0; i < _symbolNames.length; i++)
				{
					if (_symbolNames[i].compareTo(POIObj.getIcon())==0)
					{
						indx = i;
						break;
					}
				}
				symbolIndex = indx;
			}
			else
			{
				// store new icon name
				POIObj.setIcon(_symbolNames[symbolIndex]);
			}

			// if the POI is already shown on the map
			if (mPOIGraphics.containsKey(POIObj))
			{
				// just update it not recreate it
				int GraphID = mPOIGraphics.get(POIObj);
				// update its position
				mPOILayer.updateGraphic(GraphID,GeometryEngine.project(new Point(POIObj.getLongitude(),POIObj.getLatitude()), mDataSR, mMapSR));
				// set the point info in the graph
				Map<String, Object> newAttribs = mPOILayer.getGraphic(GraphID).getAttributes();
				newAttribs.put("DBID", POIObj.getObjectUUID());
				newAttribs.put("subTitle", POIObj.getSubTitle());                                       
				newAttribs.put("TITLE", POIObj.getTitle());
				newAttribs.put("Date", "");                     
				// store atribs and redisplay
				mPOILayer.updateGraphic(GraphID, newAttribs);
				retVal = GraphID;
			}
			// else create the POI and add it
			else
			{
				// Point takes x as longitude and y as latitude, then the point is projected from
				// the data reference to the map reference.
				Graphic mNewObj = new Graphic(GeometryEngine.project(new Point(POIObj.getLongitude(),POIObj.getLatitude()), mDataSR, mMapSR),_POIsymbols[symbolIndex]);

				Map<String, Object> attribMap = mNewObj.getAttributes();
				if (attribMap != null)
				{
					attribMap.put("DBID", POIObj.getObjectUUID());
					attribMap.put("subTitle", POIObj.getSubTitle());                                        
					attribMap.put("TITLE", POIObj.getTitle());

					attribMap.put("Date", "");
				}       

				int newGraphicID = mPOILayer.addGraphic(mNewObj);
				// retry once if the graphic could not be added
				if (newGraphicID==-1)
				{
					newGraphicID=mPOILayer.addGraphic(mNewObj);
				}               
				// A successful add also writes the POI to the local DB and DataManager, so every
				// caller of updatePOI stores the object as well as drawing it.
				if (newGraphicID != -1)
				{
					mPOILayer.updateGraphic(newGraphicID,attribMap);
					// now add it to our list of POIs
					mPOIGraphics.put(POIObj,newGraphicID);
					mPOIObjects.put(newGraphicID, POIObj);
					// store POI item in our DB
					_poiMgr.insertPOI(POIObj);
					POIObj.isValid();
					// add it to the master datamanager list (so it can be shared)
					DataManager.Instance().insertObject(POIObj);
				}   
				retVal = newGraphicID;
			}   
		}
		return retVal;
	}
}
