/*
 * Keeps a map GraphicsLayer of point-of-interest markers in step with the shared DataManager, the
 * map scale and user taps. Each objectUpdate batch is applied on the UI thread under a static
 * lock: every MarkerObject is added or matched through updateMarker, then any graphic not touched
 * in that batch is removed, so a batch acts as a full snapshot. Two maps link marker id to graphic
 * id and graphic id back to the object, and scale changes move every graphic between three
 * nine-symbol size tiers. A tap opens a callout for the first graphic hit, whose buttons either
 * confirm deletion or open ActiveCaptainActivity for that marker. initLayer must run before taps
 * are handled, and Close tears the layer down.
 */
package com.lanlavo.smartchart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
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
import com.lanlavo.activeCaptain.ActiveCaptainActivity;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.DataManagerTimer;
import com.lanlavo.data_old.MarkerObject;
import com.lanlavo.data_old.POIDataObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class ActiveCaptainLayerMgr extends ObjectBaseLayer implements 
											View.OnClickListener, 
											DataManagerListener,
											DialogInterface.OnClickListener  {

	/**
	 * Static, so one lock is shared by every instance; objectUpdate holds it across the reset, the
	 * per-marker updates and the stale-marker sweep of one batch.
	 */
	private static ReentrantLock _lock = new ReentrantLock();
	
	/**
	 * Single layer holding every marker graphic; created and added to the map in the constructor,
	 * emptied, detached and recycled by Close.
	 */
	GraphicsLayer mMarkerLayer = null;
	/**
	 * Marker id (MarkerObject.getId) to graphic id in mMarkerLayer; updateMarker checks it so the
	 * same marker is never added twice.
	 */
	Map<Integer, Integer> mMarkerGraphics = new HashMap<Integer, Integer>();
	/**
	 * Reverse lookup from graphic id to its MarkerObject; updateMarker fills both maps together
	 * and the removal paths prune both together.
	 */
	Map<Integer, MarkerObject> mMarkerObjects = new HashMap<Integer, MarkerObject>();
	
	/**
	 * Set by initLayer and cleared by Close; onSingleTap ignores taps while it is false.
	 */
	private boolean layersInitialized = false;
	/**
	 * Scale above which onScaleChange hides the layer; it also gates the extra-small tier, which
	 * is only chosen when this value exceeds 1200000.
	 */
	double mMaxQueryScale = 750000;
	SpatialReference mGraphLyrSR = null;
	/**
	 * Graphic id of the marker whose callout is open, or -1 when nothing is selected.
	 */
	Integer mMapItemObj = -1;
	private AlertDialog mClrPOIDlg = null;
	Callout mCalloutWindow = null;
    View mCalloutView = null;
    ImageButton mMapPOITrash = null;
	ImageButton mMapItemInfo = null;
	
	/**
	 * Start of the active size tier in _POIsymbols: 0 full, 9 small, 18 extra small; always added
	 * to a base symbol index from 0 to 8.
	 */
	Integer mSymbolOffset = 0;
	
	PictureMarkerSymbol mPOIDefault = null;
	/**
	 * Three tiers of nine symbols, each tier in the same order as _symbolNames, filled in the
	 * constructor.
	 */
	PictureMarkerSymbol []_POIsymbols = new PictureMarkerSymbol[27];
	
	/**
	 * Matched against MarkerObject.getIcon(); the position of a name is the base symbol index, and
	 * an unmatched name falls back to index 0.
	 */
	String []_symbolNames = new String[] { "ac_blue", "ac_blue_star", "ac_green", "ac_red", "ac_red_1st", "ac_red_coop", "ac_red_star", "ac_yellow", "ac_red_coop_star", };
	
	/**
	 * Full-size drawables in base-index order; onSingleTap uses the SymbolIndex attribute to pick
	 * one as the trash button background.
	 */
	int []_POIresourceIds = new int[] {  R.drawable.ac_blue,  
											R.drawable.ac_blue_star,  
											R.drawable.ac_green,  
											R.drawable.ac_red,  
											R.drawable.ac_red_1st,  
											R.drawable.ac_red_coop,  
											R.drawable.ac_red_star, 
											R.drawable.ac_yellow, 
											R.drawable.ac_red_coop_star
											 }; 
	/**
	 * Graphic ids touched by updateMarker during the current batch; null until the first
	 * objectUpdate, and updateMarker skips recording while it is null.
	 */
	private List<Integer> _updatedMarkers = null;
	
	
	/**
	 * Loads all 27 tier symbols, lifts each by 45% of its height, and adds a new marker layer to
	 * the map whose renderer uses the default symbol.
	 */
	public ActiveCaptainLayerMgr(Activity parentAct, MapView map, DisplayMetrics metrics) {
		super(parentAct, map);
		
		// The default symbol is the layer renderer's symbol and the size reference onSingleTap
		// uses to offset the callout.
		mPOIDefault = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.ac_blue));

		// Full Scale POI Symbols
		_POIsymbols[0] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_blue)));
		_POIsymbols[1] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_blue_star)));
		_POIsymbols[2] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_green)));
		_POIsymbols[3] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_red)));
		_POIsymbols[4] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_red_1st)));
		_POIsymbols[5] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_red_coop)));
		_POIsymbols[6] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_red_star)));
		_POIsymbols[7] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_yellow)));
		_POIsymbols[8] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_red_coop_star)));

		// Small POI Symbols
		_POIsymbols[9] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_blue_sm)));
		_POIsymbols[10] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_blue_star_sm)));
		_POIsymbols[11] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_green_sm)));
		_POIsymbols[12] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_red_sm)));
		_POIsymbols[13] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_red_1st_sm)));
		_POIsymbols[14] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_red_coop_sm)));
		_POIsymbols[15] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_red_star_sm)));
		_POIsymbols[16] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_yellow_sm)));
		_POIsymbols[17] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_red_coop_star_sm)));
		
		// Extra Small POI Symbols
		_POIsymbols[18] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_blue_xsm)));
		_POIsymbols[19] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_blue_star_sm)));
		_POIsymbols[20] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_green_xsm)));
		_POIsymbols[21] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_red_xsm)));
		_POIsymbols[22] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_red_1st_sm)));
		_POIsymbols[23] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_red_coop_sm)));
		_POIsymbols[24] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_red_star_sm)));
		_POIsymbols[25] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_yellow_xsm)));
		_POIsymbols[26] = new PictureMarkerSymbol((mParentAct.getResources().getDrawable(R.drawable.ac_red_coop_star_sm)));
		
		
		// The Y offset is 45% of the symbol height, e.g. a 40-pixel-tall symbol gets an offset of
		// 18.
		mPOIDefault.setOffsetY(mPOIDefault.getHeight() * 0.45f);

		for (int i = 0; i < 27; i++) {
			_POIsymbols[i].setOffsetY(_POIsymbols[i].getHeight() * 0.45f);
		}
		
		mMarkerLayer = new GraphicsLayer();
		mMarkerLayer.setRenderer(new SimpleRenderer(mPOIDefault));	
		mMapView.addLayer(mMarkerLayer);		
 	}
	
	/**
	 * Takes Y as latitude and X as longitude; updateMarker later projects them from mDataSR, so
	 * loc must be in that reference. symbolIndex must be 0 to 8, and its name becomes the marker's
	 * icon.
	 */
	public void addMarker(Point loc, int symbolIndex)
	{
		MarkerObject mNewObject = new MarkerObject();	
		mNewObject.setLat(loc.getY());
		mNewObject.setLon(loc.getX());
		updateMarker(mNewObject, symbolIndex);
	}
	
	// Closes the layer
	@Override
	public void Close() {
		// Clearing the flag first makes onSingleTap ignore taps from here on.
		layersInitialized = false;
		mMarkerLayer.removeAll();
		mMapView.removeLayer(mMarkerLayer);
		mMarkerLayer.recycle();
	}

	
	/**
	 * A new dialog is built on each trash tap; this instance is the button listener, and
	 * onClick(DialogInterface, int) recognises the dialog by comparing it with mClrPOIDlg.
	 */
	private void createValidateDlg()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mParentAct);
		builder.setMessage("Remove POI from map and Delete?")
			   .setCancelable(false)
		       .setPositiveButton("Yes", this)
		       .setNegativeButton("No", this);
		mClrPOIDlg  = builder.create();	
	}
	
	/*================================
	 * getElevationFromGoogleMaps() - Query Google Maps API for Elevation at given latitude/longitude
	 * @param latitude  - latitude for point
	 * @param longitude - longitude for point
	 * @return elevation  - Elevation in feet, NaN if unavailable
	 */
	private double getElevationFromGoogleMaps( double latitude, double longitude )
	{
	    // Stays NaN when the response has no elevation element or a protocol or I/O error is
	    // swallowed below.
	    double result = Double.NaN; 
	    HttpClient httpClient = new DefaultHttpClient();
	    HttpContext localContext = new BasicHttpContext();
	    // Coordinates are formatted with String.valueOf, latitude first, then longitude.
	    String url = "http://maps.googleapis.com/maps/api/elevation/"
	        + "xml?locations=" + String.valueOf(latitude)
	        + "," + String.valueOf(longitude)
	        + "&sensor=true";
	    HttpGet httpGet = new HttpGet(url);
	    try
	    {
	        HttpResponse response = httpClient.execute(httpGet, localContext);
	        HttpEntity entity = response.getEntity();
	        if (entity != null)
	        {
	            InputStream instream = entity.getContent();
	            StringBuffer respStr = new StringBuffer();
	            int ch;
	            // The body is read one byte at a time, each byte cast straight to a char.
	            while ((ch = instream.read()) != -1)
	            {
	               respStr.append((char)ch);
	            }
	            // Uses the text between the first <elevation> and </elevation> tags; e.g. a value
	            // of 100 becomes 100 × 3.2808399 = 328.08.
	            if (respStr.indexOf("<elevation>") != -1)
	            {
	                int s = respStr.indexOf("<elevation>") + "<elevation>".length();
	                int e = respStr.indexOf("</elevation>");
	                String elev = respStr.substring( s, e );
	                result = Double.parseDouble( elev );
	                result *= 3.2808399d;			// Convert to Feet
	            }
	            instream.close();
	        }
	    }
	    catch (ClientProtocolException e) {}
	    catch (IOException e) {}
	    return result;
	}
	
	/**
	 * Copies every saved entry whose key contains "ac_" into DataManager extra info via each
	 * value's toString; setPrefs writes the same keys back, giving a round trip through the
	 * "ActiveCaptainPref" file.
	 */
	public synchronized void getPrefs()
	{
		//Restore preferences
		SharedPreferences prefs = mParentAct.getSharedPreferences("ActiveCaptainPref", android.content.Context.MODE_PRIVATE);
		
		Map<String, ?> pMap = prefs.getAll();
		Iterator<String> it = pMap.keySet().iterator();
		
		while (it.hasNext()) {
			String key = it.next();
			String val = pMap.get(key).toString();
			
			if (key.contains("ac_")) {
				DataManager.Instance().insertExtraInfo(key, val);
			}
		}

	}
	
	

	// Initializes the Layer
	@Override
	public void initLayer() 
	{	
		// Saved extra info is restored before this layer attaches to the DataManager.
		getPrefs();
		// Hands the marker layer to the base class through its mGraphicsLayer field.
		mGraphicsLayer = mMarkerLayer;
		
		// Graphics and both maps are cleared together, so no id mapping points at a graphic from
		// an earlier session.
		mMarkerLayer.removeAll();
		mMarkerGraphics.clear();
		mMarkerObjects.clear();
		
		layersInitialized = true;
		
		// Registers for three kinds of notification: marker objects, the data manager itself and
		// its timer.
		DataManager.Instance().attach(this, MarkerObject.class);  		// Markers
		DataManager.Instance().attach(this, DataManager.class);
		DataManager.Instance().attach(this, DataManagerTimer.class);

	}

	
	// Display a message box
	public void msbox(String str, String str2, int graphicID)
	{
		// graphicID must still be in mMarkerLayer when OK is pressed, since the listener looks it
		// up only then to centre the map on its point.
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(mParentAct);

		dlgAlert.setTitle(str);
		dlgAlert.setMessage(str2);
		
		dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton){
				mMapView.centerAt((Point) mMarkerLayer.getGraphic(graphicID).getGeometry(), true);
				return;
			}
			});

		dlgAlert.setCancelable(true);

		dlgAlert.create().show();
	}
 
	// This method is called by the data manager when new object data
	// is available.
	@Override
	public void objectUpdate(final ArrayList<Object> obj) {
	
		// All changes are posted to the UI thread, so the layer and both maps are only changed
		// there; a marker absent from obj is removed, so an empty list clears every marker.
		mParentAct.runOnUiThread(new Runnable() 
		{
		    @Override
		    public void run() {
				_lock.lock();
				resetUpdateFlags();
				
				for (Object o : obj) {
					// An exact class check, so subclasses of MarkerObject are skipped; -1 asks
					// updateMarker to pick the symbol from the marker's icon name.
					if (o.getClass() == MarkerObject.class) {
						MarkerObject marker = (MarkerObject) o;
						
						try {
							updateMarker(marker, -1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// Must follow the loop, as it removes every graphic id the loop did not record in
				// _updatedMarkers.
				removeOldMarkers();
				_lock.unlock();
		    }
		});	
	}

	
	//======================================================================
	// Event Listeners
	//======================================================================

    @Override
    public void onClick(DialogInterface dialog, int which) {
		// Only the delete-confirmation dialog is handled, and Yes acts only when the selected
		// graphic id is present in both maps.
		if (dialog == mClrPOIDlg)
		{
			switch (which) {
			// Yes removes the selected marker from both maps and the layer, then clears the
			// selection.
			case DialogInterface.BUTTON_POSITIVE:
			{
				if ((mMarkerGraphics.containsValue(mMapItemObj)) && (mMarkerObjects.containsKey(mMapItemObj))) 
				{
					MarkerObject mDelObj = mMarkerObjects.get(mMapItemObj);
					try {
						// mMarkerGraphics is keyed by marker id, so the object's id is used here,
						// while mMarkerObjects and the layer are keyed by graphic id.
						mMarkerGraphics.remove(mDelObj.getId());
						mMarkerObjects.remove(mMapItemObj);
						mMarkerLayer.removeGraphic(mMapItemObj);
						// -1 is the no-selection value, the same one onSingleTap sets when a tap
						// hits nothing.
						mMapItemObj = -1;
						if ( mCalloutWindow != null )
							mCalloutWindow.hide();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
				break;
			case DialogInterface.BUTTON_NEGATIVE:

				break;
			}
	    }
    }
	
	
	/**
	 * Handles the two callout buttons wired in onSingleTap; info sends the selected marker's id
	 * under "AC_ID" and does nothing when the selection is -1 or no longer tracked.
	 */
	@Override
	public void onClick(View view) {

		if (view == mMapPOITrash)
		{
			createValidateDlg();
			mClrPOIDlg.show();
		}
		else if (view == mMapItemInfo)
		{
			MarkerObject mSendObj = mMarkerObjects.get(mMapItemObj);
			if (mSendObj != null)
			{
				// Invoke the ActiveCaptain activity
				Intent intent = new Intent(mParentAct, ActiveCaptainActivity.class);
				Bundle b = new Bundle();
				b.putInt("AC_ID", mSendObj.getId());
				
				intent.putExtras(b);
				mParentAct.startActivity(intent);
			}
		}
		
	}

	
	/**
	 * Branches are checked in order and at most one runs. Extra small (offset 18) needs scale
	 * above 500000 and mMaxQueryScale above 1200000; small (9) needs scale strictly between 100000
	 * and 500000; full (0) needs 100000 or below. A tier branch runs only when the tier changes
	 * and restyles every tracked graphic. Scale exactly 500000, or 600000 with the default 750000
	 * limit, matches no tier branch, so the last branch only restores visibility and the current
	 * tier stays.
	 */
	@Override
	public void onScaleChange(double scale) {
		// Hide the layer when zoomed out beyond the max query scale
		if (((scale) > mMaxQueryScale) && mMarkerLayer.isVisible())
		{
			mMarkerLayer.setVisible(false);
		}
		// Change Layer Symbols
		else if (((scale) > 500000) && (mSymbolOffset != 18) && (mMaxQueryScale > 1200000)) {
			if (!mMarkerLayer.isVisible()) {
				mMarkerLayer.setVisible(true);
			}
			
			mSymbolOffset = 18;
			// Each graphic's base index comes from its object's icon name, 0 if unmatched; e.g.
			// "ac_red" is index 3, giving symbol 21 in this tier.
			for (Integer val : mMarkerObjects.keySet()) {
				int indx = 0;
				for (int i = 0; i < _symbolNames.length; i++) {
					if (_symbolNames[i].compareTo(mMarkerObjects.get(val).getIcon()) == 0){
						indx = i;
						break;
					}
				}
				PictureMarkerSymbol symbol = _POIsymbols[mSymbolOffset + indx];
				mMarkerLayer.updateGraphic(val.intValue(), symbol);
			}
		}
		// Change Layer Symbols
		else if (((scale) > 100000) && ((scale) < 500000) && (mSymbolOffset != 9))
		{
			if (!mMarkerLayer.isVisible()) {
				mMarkerLayer.setVisible(true);
			}
			
			mSymbolOffset = 9;
			// Same restyle for the small tier: "ac_red" at index 3 maps to symbol 12.
			for (Integer val : mMarkerObjects.keySet()) {
				int indx = 0;
				for (int i = 0; i < _symbolNames.length; i++) {
					if (_symbolNames[i].compareTo(mMarkerObjects.get(val).getIcon()) == 0){
						indx = i;
						break;
					}
				}
				PictureMarkerSymbol symbol = _POIsymbols[mSymbolOffset + indx];
				mMarkerLayer.updateGraphic(val.intValue(), symbol);
			}
		}
		// Change Layer Symbols
		else if (((scale) <= 100000) && (mSymbolOffset != 0))
		{
			if (!mMarkerLayer.isVisible()) {
				mMarkerLayer.setVisible(true);
			}
			
			mSymbolOffset = 0;
			// Full tier, so the symbol index equals the base index.
			for (Integer val : mMarkerObjects.keySet()) {
				int indx = 0;
				for (int i = 0; i < _symbolNames.length; i++) {
					if (_symbolNames[i].compareTo(mMarkerObjects.get(val).getIcon()) == 0){
						indx = i;
						break;
					}
				}
				PictureMarkerSymbol symbol = _POIsymbols[mSymbolOffset + indx];
				mMarkerLayer.updateGraphic(val.intValue(), symbol);
			}
		}
		else if ((scale) < mMaxQueryScale) {
			if (!mMarkerLayer.isVisible()) {
				mMarkerLayer.setVisible(true);
			}
		}		
	}

	
	// MapView onSingleTap listener overridden method:
	// Locates any graphic selected and displays an associated
	// callout with graphic attributes.
	@Override
	public boolean onSingleTap(float x, float y, int tol){
		
		// result stays false, so an uninitialized layer and any exception both report the tap as
		// not consumed.
		boolean result = false;
		
		if (layersInitialized == false) {
			return result;
		}
			
		try {
			// Every graphic within tol of the tap is returned, but only the first becomes the
			// selection.
			int[] mSelGraphics = mMarkerLayer.getGraphicIDs(x,y,tol);
			
			if (mSelGraphics.length > 0)
			{
				if (mCalloutWindow == null)
					mCalloutWindow = mMapView.getCallout();
				
				// The callout view is inflated and its buttons wired only once, then reused for
				// every later tap.
				if ( mCalloutView == null )
				{ 
					mCalloutView = View.inflate(mParentAct, R.layout.mapcallout_poi, null);
					mMapPOITrash = (ImageButton)mCalloutView.findViewById(R.id.mapPOITrash);
					mMapItemInfo = (ImageButton) mCalloutView.findViewById(R.id.mapItemInfo);
					
					mMapPOITrash.setOnClickListener(this);
					mMapItemInfo.setOnClickListener(this);
				}
				
				// Initial position at the tap; it is replaced below by the nearest coordinate of
				// the selected graphic.
				mCalloutWindow.setCoordinates(mMapView.toMapPoint(new Point(x, y)));
				mCalloutWindow.getStyle().setAnchor(8);
				mCalloutWindow.setStyle(R.xml.mapcallout_style);
				// Vertical offset is the default symbol's Y offset plus its height, each truncated
				// to int.
				mCalloutWindow.setOffset(0, (int)mPOIDefault.getOffsetY() + (int)mPOIDefault.getHeight() );
				mCalloutWindow.setMaxWidth(600);
				
				if ( mSelGraphics.length >= 1)
				{
					Integer type;
					mMapItemObj = mSelGraphics[0];
					Map<String, Object> Attribs = mMarkerLayer.getGraphic(mMapItemObj).getAttributes();
					
					TextView mTxt =  (TextView) mCalloutView.findViewById(R.id.mapItemTitle);
					String titleStr = (String)Attribs.get("TITLE" );
					// Turns encoded spaces back into spaces and keeps at most 15 characters, e.g.
					// a 20-character name keeps its first 15.
					titleStr = titleStr.replace("%20", " ");
					if (titleStr.length() > 15) {
						titleStr = titleStr.substring(0,15);
					}
					mTxt.setText(titleStr);

			    	// SymbolIndex is the base index 0 to 8 stored by updateMarker, so it indexes
			    	// the nine full-size resource ids directly.
			    	type = (Integer)Attribs.get("SymbolIndex");
					
					if ( type != null ) 
					{
			        	mMapPOITrash.setBackgroundResource( _POIresourceIds[ type.intValue() ] );
			        
			        	// Indices 0, 1 and 7 (ac_blue, ac_blue_star, ac_yellow) hide the rating;
			        	// other types read the Rating attribute as a Float.
			        	if ((type.intValue() == 0) || (type.intValue() == 1) || (type.intValue() == 7))	{
			        		RatingBar rb = (RatingBar)mCalloutView.findViewById(R.id.acRating);
			        		rb.setVisibility(View.GONE);
			            } else {
			            	RatingBar rb = (RatingBar)mCalloutView.findViewById(R.id.acRating);
			            	rb.setVisibility(View.VISIBLE);
					        float val = (Float)Attribs.get("Rating");
					        rb.setRating( val );
		            	}

			        	// Only indices 0 and 1 hide the count line, so an ac_yellow marker shows a
			        	// count such as "(12)" while its rating stays hidden.
			        	if ((type.intValue() == 0) || (type.intValue() == 1)) {
			        		TextView mTxt1 =  (TextView) mCalloutView.findViewById(R.id.mapItemSubTitle);
			        		mTxt1.setVisibility(View.GONE);
			        	} else {
			        		TextView mTxt1 =  (TextView) mCalloutView.findViewById(R.id.mapItemSubTitle);
			        		mTxt1.setVisibility(View.VISIBLE);
					        Integer count = (Integer)Attribs.get("RatingCount");
					        String output = "(" + count.toString() + ")";
					        mTxt1.setText(output);			            		
			        	}
			        }					
										
					// subTitle2 holds the marker's extra info; its line is hidden when the value
					// is null.
					String extraInfo = (String)Attribs.get("subTitle2" );
					if (extraInfo != null)
					{
				        TextView mTxt1 =  (TextView) mCalloutView.findViewById(R.id.mapItemSubTitle2);
				        mTxt1.setText(extraInfo);
				        mTxt1.setVisibility(View.VISIBLE);
					} 
					else 
					{
						TextView mTxt1 =  (TextView) mCalloutView.findViewById(R.id.mapItemSubTitle2);
						mTxt1.setVisibility(View.GONE);
					}
					
					// Snaps the callout to the graphic's coordinate nearest the tap, after
					// converting the tap from screen to map coordinates.
					mCalloutWindow.setCoordinates(GeometryEngine.getNearestCoordinate(
													              mMarkerLayer.getGraphic(mMapItemObj).getGeometry(), 
													                  mMapView.toMapPoint(new Point(x, y)), 
													                     false).getCoordinate()); 
				                       	
					mCalloutWindow.setContent(mCalloutView);
					
				}
				
				mCalloutWindow.show();				
				return true;
			}
			
			// A tap that hits no marker closes any open callout and clears the selection.
			if (mCalloutWindow != null)
				mCalloutWindow.hide();
			
			mMapItemObj = -1;
			return false;

		} catch (Exception e) {
			e.printStackTrace();
		}
	 
		return result;
	}


	@Override
	public void orientationUpdate() {
		
	}

	
	/**
	 * i is a graphic id; removes the graphic and both map entries, and ignores an id not among the
	 * mMarkerGraphics values.
	 */
	private void removeMarker(Integer i)
	{
		if (mMarkerGraphics.containsValue(i)) {
			mMarkerLayer.removeGraphic(i);
			MarkerObject obj = mMarkerObjects.get(i);
			if (mMarkerGraphics.containsKey(obj.getId())) {
				mMarkerGraphics.remove(obj.getId());
			}
			mMarkerObjects.remove(i);
		}
	}
	
	
	private void removeOldMarkers()
	{
		// Stale ids are collected first and removed afterwards, since removing while iterating
		// mMarkerGraphics.values() would change the map under its iterator.
		List<Integer> oldMarkerList = new ArrayList<Integer>();
		
		for (Integer i : mMarkerGraphics.values())
		{
			// Relies on resetUpdateFlags having run for this batch, since _updatedMarkers is null
			// before the first one.
			if (_updatedMarkers.contains(i) == false)
			{
				try {
					oldMarkerList.add(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		for (Integer i : oldMarkerList) {
			removeMarker(i);
		}
	}
	
	
	private void resetUpdateFlags() 
	{   
		// A fresh list per batch, so removeOldMarkers keeps only graphics touched in the current
		// batch.
		_updatedMarkers = new ArrayList<Integer>();
	}

	@Override
	public void timerPulse(int pulseCounter) {
		
	}

	public void updateLayer() {
		
	}

	/**
	 * Runs the lookup on an AsyncTask and blocks on get() until it finishes; any exception,
	 * including one thrown inside the lookup, is ignored.
	 */
	public void setGMElevation(POIDataObject poi)
    {
		try {
			new SetGMElevationTask().execute( new Double[] { poi.getLatitude(), poi.getLongitude() }).get();
		} catch (Exception e) {
			
		}
    }
    
    /**
     * A value above 1200000 enables the extra-small tier in onScaleChange, taking effect at the
     * next scale change.
     */
    public void setMaxQueryScale(double scale) {
    	mMaxQueryScale = scale;
    }

    
    /**
     * Writes each DataManager extra-info entry whose key contains "ac_" as a string and commits
     * synchronously; saved keys not in the current extra info are left in place, and any failure
     * is only printed.
     */
    public synchronized void setPrefs()
    {
    	try {
	    	//Update Preferences
			SharedPreferences prefs = mParentAct.getSharedPreferences("ActiveCaptainPref", android.content.Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			
			HashMap<String, String> vals = DataManager.Instance().getAllExtraInfo();
			Iterator<String> it = vals.keySet().iterator();
			
			while (it.hasNext()) {
				String key = it.next();
				String val = vals.get(key);
				
				if (key.contains("ac_")) {
					editor.putString(key, val);
				}
			}
			
			editor.commit();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    
    public void setUSGSElevation(POIDataObject poi)
    {
    }
    
    
	// Asynchronous elevation lookup
    private class SetGMElevationTask extends AsyncTask<Double,Integer,Double> {
		@Override
		protected Double doInBackground(Double... vals) {
			// Expects exactly latitude then longitude; any other argument count yields NaN without
			// a network call.
			if (vals.length != 2)
				return Double.NaN;
			
			return getElevationFromGoogleMaps(vals[0], vals[1]);
		}
    }    
    
    
	/**
	 * Adds a graphic for an untracked marker and returns its new graphic id, or returns the
	 * existing id for a tracked marker without changing its graphic, symbol or attributes.
	 * symbolIndex -1 derives the base index from the icon name, while 0 to 8 also overwrites the
	 * icon name. The active tier offset is added, e.g. index 3 with offset 9 gives symbol 12.
	 * Returns -1 for a null marker or when both add attempts fail.
	 */
	private int updateMarker(MarkerObject MarkerObj, int symbolIndex)
	{	
		int retVal = -1;
		
		if ( MarkerObj != null ) 
		{
			int symbolPos;
			
			if (symbolIndex == -1) {
				int indx = 0;
				for (int k = 0; k < _symbolNames.length; k++) {
					if (_symbolNames[k].compareTo(MarkerObj.getIcon()) == 0) {
						indx = k;
						break;
					}
				}
				symbolPos = indx + mSymbolOffset;				
			} else {
				MarkerObj.setIcon(_symbolNames[symbolIndex]);
				symbolPos = symbolIndex + mSymbolOffset;
			}
			
			if (mMarkerGraphics.containsKey(MarkerObj.getId()))
			{
				int GraphID = mMarkerGraphics.get(MarkerObj.getId());
				
				retVal = GraphID;
			}
			else 
			{
				// Longitude and latitude form the point, projected from the data reference to the
				// map reference.
				Graphic mNewObj = new Graphic(GeometryEngine.project(new Point(MarkerObj.getLon(), MarkerObj.getLat()), mDataSR, mMapSR),
									_POIsymbols[ symbolPos ]);
				Map<String, Object> attribMap = mNewObj.getAttributes();
				
				if ( attribMap != null ) {
			         attribMap.put( "DBID", MarkerObj.getId() );
			         attribMap.put( "subTitle", "" );
			         attribMap.put( "TITLE", MarkerObj.getName() );
			         attribMap.put( "Date", "" );
			         // Stores the base index with the tier stripped: symbol 21 becomes 21 % 9 = 3.
			         attribMap.put( "SymbolIndex", symbolPos % 9 );		         
			         attribMap.put( "Rating", MarkerObj.get_rating() );
			         attribMap.put( "RatingCount", MarkerObj.get_ratingCount() );
			         attribMap.put( "subTitle2", MarkerObj.getExtraInfo() );
				}
				
				int newGraphicID = mMarkerLayer.addGraphic(mNewObj);
				if (newGraphicID == -1)	{			// Retry once if the first add fails
					newGraphicID = mMarkerLayer.addGraphic(mNewObj);
				}

				if (newGraphicID != -1)	{
					// Writes the attributes onto the graphic held by the layer, where onSingleTap
					// reads them later.
					mMarkerLayer.updateGraphic(newGraphicID, attribMap);
					
					// Track the mapping for lookup
					mMarkerGraphics.put(MarkerObj.getId(), newGraphicID);
					mMarkerObjects.put(newGraphicID, MarkerObj);
				}
				
				retVal = newGraphicID;
			}
		}
		
		// Recording every id returned, new or existing, is what keeps the marker alive through
		// removeOldMarkers.
		if ((retVal != -1) && (_updatedMarkers != null)){
			_updatedMarkers.add(retVal);
		}
		
		return retVal;
	}    
 }
