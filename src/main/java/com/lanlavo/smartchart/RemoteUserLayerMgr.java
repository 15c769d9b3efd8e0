/*
 * Draws the users returned by the user manager as rotated vessel markers on one graphics layer of
 * the map. Each marker picture is chosen from the user's position accuracy and report age. Tapping
 * a marker shows a callout with the user's name, position and report time. initLayer creates and
 * adds the layer and subscribes to the data manager. timerPulse then refreshes markers through
 * updateUser, which keeps a map from user ID to graphic ID so each user gets one graphic.
 * onSingleTap fills the callout from the latest user list, the callout buttons recenter the map or
 * open the user info screen, and orientationUpdate stamps the time that timerPulse turns into a
 * GPS status.
 */
package com.lanlavo.smartchart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.CompositeSymbol;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.UserInfoManager;
import com.lanlavo.data.managers.UserManager;
import com.lanlavo.data.managers.VesselInfoManager;
import com.lanlavo.data.objects.BaseObject;
import com.lanlavo.data.objects.User;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.DataManagerTimer;
import com.lanlavo.data_old.FilterManager;
import com.lanlavo.data_old.VesselDataObject;
import com.lanlavo.userInfo.userInfoView;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages the visualization of the other vessels and their data
 */
public class RemoteUserLayerMgr extends ObjectBaseLayer implements View.OnClickListener, DataManagerListener {
	
	Map<Integer,Integer> mRemoteUserGraphics_offline = new HashMap<Integer,Integer>();
	/**
	 * User ID to graphic ID in mRemUsersLayer_online; an existing entry makes updateUser move that
	 * graphic instead of adding another. Cleared in initLayer because the IDs belong to the layer
	 * created there.
	 */
	Map<Integer,Integer> mRemoteUserGraphics_online = new HashMap<Integer,Integer>();
	/**
	 * Time in ms when a marker's symbol and heading were last set; updateUser uses it to limit
	 * other users' symbol updates to one per 5 s.
	 */
	Map<Integer,Long> mRemoteUserUpdateTime = new HashMap<Integer,Long>();
	
	/**
	 * Latest user list stored by timerPulse when the filter check passes; onSingleTap searches it
	 * by user ID to fill the callout, and it stays null until that first happens.
	 */
	ArrayList<BaseObject> mObjects = null;//xml parsed objects
	
	/**
	 * Built and refreshed by orientationUpdate from the global position once a vessel ID is set.
	 */
	VesselDataObject mOwnShip = null;	
	
	/**
	 * Graphic ID of the last tapped marker, read by the location button in onClick.
	 */
	int mMapItemObj = 0;
	/**
	 * Time in ms of the last orientationUpdate; timerPulse derives the GPS status from its age.
	 */
	long mLastUpdateTime = 0;
	/**
	 * The callout, its view and both buttons are created on the first marker hit and reused
	 * afterwards.
	 */
	Callout mCalloutWindow = null;
	View mCalloutView = null;
	ImageButton mMapItemLoc = null;
	ImageButton mMapItemInfo = null;
	
	/**
	 * Layer holding the tapped graphic; set only when a tap hits a marker.
	 */
	private GraphicsLayer  m_SelLayer = null;
	private Integer m_SelScreenID;
	private Integer m_SelVesselID;
	
	GraphicsLayer mRemUsersLayer_online = null;

	/**
	 * Set by initLayer and cleared by Close; onSingleTap ignores taps while it is false.
	 */
	private boolean layersInitialized = false;
	
	FeatureSet mRemUsersLayerFeatureSet = null;
	
	PictureMarkerSymbol mConnectedMobile = null;
	PictureMarkerSymbol mDisconnectedMobile = null;
	PictureMarkerSymbol mPoorMobile = null;
	PictureMarkerSymbol mOutlineMobile = null;
	PictureMarkerSymbol mLocalUserMobile_online = null;
	PictureMarkerSymbol mLocalUserMobile_offline = null;
	PictureMarkerSymbol mAISmarker = null;
	
	/**
	 * One instance reused for every marker update: updateUser empties, refills and passes it to
	 * updateGraphic each time.
	 */
	CompositeSymbol _compositeSymbol = null;
	SimpleMarkerSymbol _simpleSymbol = null;
	SimpleMarkerSymbol _simpleSymbol2 = null;
	
	
	/**
	 * RemoteUserLayerMgr
	 */
	public RemoteUserLayerMgr(Activity context, MapView map){
		super(context,map);
		
		mMapView = map;		
		
		//initalize sybmols
		mConnectedMobile = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.vessel_green));
		mDisconnectedMobile = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.vessel_red));
		mLocalUserMobile_online = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.vessel_blue));
		mLocalUserMobile_offline = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.vessel_blue));
		mPoorMobile = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.vessel_yellow));
		mOutlineMobile = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.vessel_red_outline));
		mAISmarker =  new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.vessel_purple));
		
		// A black size-12 circle and a white size-8 circle, layered over the vessel picture in the
		// composite symbol.
		_simpleSymbol = new SimpleMarkerSymbol(Color.BLACK, 12, SimpleMarkerSymbol.STYLE.CIRCLE);
		_simpleSymbol2 = new SimpleMarkerSymbol(Color.WHITE, 8, SimpleMarkerSymbol.STYLE.CIRCLE);
		
		List<Symbol> lst = new ArrayList<Symbol>();
		lst.add(mConnectedMobile);
		lst.add(_simpleSymbol);
		lst.add(_simpleSymbol2);
		
		_compositeSymbol = new CompositeSymbol(lst);
		
		// Incoming positions are WGS84 longitude/latitude (EPSG 4326); they are projected from
		// mDataSR into the map's own reference before drawing.
		mDataSR = SpatialReference.create(4326);
		mMapSR = mMapView.getSpatialReference();
	}
	
	public void Close(){
		
		// Cleared first so onSingleTap stops using the layer that is about to be removed.
		layersInitialized = false;
		// Stops the updates and timer pulses that initLayer subscribed to.
		DataManager.Instance().detach(this);
		// Null when initLayer never ran, so there is nothing to remove.
		if(mRemUsersLayer_online != null){
			mRemUsersLayer_online.removeAll();
			mMapView.removeLayer(mRemUsersLayer_online);
			mRemUsersLayer_online.recycle();
		}
	}
	
	/**
	 * getOfflineID
	 */
	public Integer getOfflineID(int ScreenID){
		
		Integer retVal = null;
		if(mRemoteUserGraphics_offline.containsKey(ScreenID) == true){
			retVal = mRemoteUserGraphics_offline.get(ScreenID);
		}
		
		return retVal;
	}
	
	/**
	 * getOnlineID
	 */
	public Integer getOnlineID(int ScreenID){
		
		Integer retVal = null;
		// Null means updateUser has not yet added a graphic for this user ID.
		if(mRemoteUserGraphics_online.containsKey(ScreenID) == true){
			retVal = mRemoteUserGraphics_online.get(ScreenID);
		}
		
		return retVal;
	}
	
	/**
	 * initLayer
	 * 
	 * Initializes layer
	 */
	@Override
	public void initLayer() {
	
		//initalize remote user layer
		mRemUsersLayer_online = new GraphicsLayer();
		// Also exposed to the base class through mGraphicsLayer.
		mGraphicsLayer = mRemUsersLayer_online;
		
		// Graphic IDs from a previous layer are meaningless on the new one, so both maps are
		// emptied before any graphic is added.
		mRemoteUserGraphics_offline.clear();
		mRemoteUserGraphics_online.clear();
		
		mMapView.addLayer(mRemUsersLayer_online);
		
		// After these subscriptions the data manager delivers timer pulses, which do the drawing
		// in timerPulse.
		DataManager.Instance().attach(this, VesselDataObject.class);
		DataManager.Instance().attach(this, DataManager.class);
		DataManager.Instance().attach(this, DataManagerTimer.class);
		layersInitialized = true;
		
	}
	
	/**
	 * objectUpdate
	 */
	@Override
	public void objectUpdate(ArrayList<Object> obj) {

	}
	
	/**
	 *  (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {

		// Both buttons act on the last successful tap: the buttons exist only once a hit created
		// the callout view, and m_SelLayer and mMapItemObj are set by that hit.
		if(view == mMapItemLoc){
			
			//center the map on the map obj
			mMapView.centerAt((Point)m_SelLayer.getGraphic(mMapItemObj).getGeometry(), true);
		}
		
		else if(view == mMapItemInfo){
			
			Intent intent = new Intent(mParentAct, userInfoView.class);
			Bundle b = new Bundle();
			// The vessel ID is set only when the last tap matched a user in mObjects; without it
			// only the user ID is passed.
			b.putInt("USERID", m_SelScreenID);
			if (m_SelVesselID != null)
				b.putInt("VESSELID", m_SelVesselID);
			intent.putExtras(b);

			mParentAct.startActivity(intent);
		}
	}
	
	/**
	 * onScaleChange
	 */
	@Override
	public void onScaleChange(double scale) {

	}
	

	/**
	 * onSingleTap
	 */
	@Override
	public boolean onSingleTap(float x, float y, int tol) {
		
		// Returns true when a marker was hit and the callout shown. It returns false when nothing
		// was hit, when the layer is not initialized, or when the matching user has no screen
		// name.
		boolean retVal = true;
		
		if(layersInitialized == false)
			return false;
		
		int[] mSelGraphics = null;		
		
		//deselect any selection graphic
		m_SelScreenID = null;
		m_SelVesselID = null;
		
		//check for selection on the layer
		int[] mSelOnlineGraphics = mRemUsersLayer_online.getGraphicIDs(x, y, tol);
		
		int offsetY = 0;
		
		if (mSelOnlineGraphics.length > 0) {
			
			mSelGraphics = mSelOnlineGraphics;
			m_SelLayer = mRemUsersLayer_online;
			// Lifts the callout above the icon; for example an offset of 0 and a height of 40
			// gives 40.
			offsetY = (int)mConnectedMobile.getOffsetY() + (int)mConnectedMobile.getHeight();
		}
			
		if(mSelGraphics != null){
			
			// Fetched once and reused; the callout view is inflated once and its buttons route to
			// onClick.
			if(mCalloutWindow == null)
				mCalloutWindow = mMapView.getCallout();
			
			if(mCalloutView == null){
				
				mCalloutView = View.inflate(mParentAct, R.layout.mapcallout_remuser, null);
				
				mMapItemLoc = (ImageButton)mCalloutView.findViewById(R.id.mapItemLocation);
				
				mMapItemLoc.setOnClickListener(this);
				
				mMapItemInfo = (ImageButton)mCalloutView.findViewById(R.id.mapItemInfo);
				
				mMapItemInfo.setOnClickListener(this);
			}
			
			mCalloutWindow.setCoordinates(mMapView.toMapPoint(new Point (x,y)));
			
			mCalloutWindow.getStyle().setAnchor(8);
	    	mCalloutWindow.setStyle(R.xml.mapcallout_style);
	    	mCalloutWindow.setOffset(0, offsetY);
	    	mCalloutWindow.setMaxWidth(600);
			 				    	
	    	if(mSelGraphics.length >= 1){

	    		//populate map infopane
	    		
	    		mMapItemObj = mSelGraphics[0];
	    		
	    		if(mMapItemInfo.getVisibility() != View.VISIBLE){
	    			
	    			mMapItemInfo.setVisibility(View.VISIBLE);
	    			mMapItemLoc.setVisibility(View.VISIBLE);
	    		}
	    		
	    		// Reads back the ScreenID attribute that updateUser stored when it created the
	    		// graphic.
	    		m_SelScreenID = (Integer) m_SelLayer.getGraphic(mMapItemObj).getAttributeValue("ScreenID");
	    				    	
				   // Until timerPulse has stored a list, the title and text lines keep whatever
				   // they showed before.
				   if (mObjects != null)
				   for (Object obj : mObjects) {
	                    
	            		 // Every entry in the list is cast to User.
	            		 User vsl = (User)obj;
	                     
	                     if(vsl.GetID().equals(m_SelScreenID))
	                     {
	                    	// Update the usermanager
	                    	 
	                    	 UserInfoManager.Instance().QueryUserInfo(m_SelScreenID);
	                    	 Integer vslID = vsl.GetVesselID();
	                    	
	                    	// Update the vesselmanager.
	                    	 VesselInfoManager.Instance().QueryVesselInfo(vslID);
	                    	 
	                    	 m_SelVesselID = vslID;
	                     
	                     	TextView mTxt = (TextView)mCalloutView.findViewById(R.id.mapItemTitle);
		    				String nm = vsl.GetScreenname();
		    				
		    				// Returns before the callout is shown, although the selected IDs are
		    				// already set.
		    				if(nm == null)
		    					return false;
		    				
		    				// A 20-character name keeps only its first 16 characters.
		    				if(nm.length() > 16)
		    					nm = nm.substring(0, 16);
	                         
		    				mTxt.setText(nm);
		    				
		    				//MIDDLE LINE
		    				double lat = vsl.GetLatitude();
		    				double lon = vsl.GetLongitude();
		    				double acc = vsl.GetHorizontalAccuracy();
		    				
		    				// Latitude and longitude get four decimals and accuracy none. For
		    				// example 59.91234, 10.75221 and 12.6 give "59.9123, 10.7522
		    				// (+/-13m)".
		    				Formatter valFormater = new Formatter();	
		    				
		    				valFormater.format("%01.4f", lat);
		    				
		    				String mLocStr = valFormater.toString();
		    				mLocStr += ", ";
		    				
		    				valFormater = new Formatter();
		    				valFormater.format("%01.4f", lon);
		    				
		    				mLocStr += valFormater.toString();
		    				
		    				valFormater = new Formatter();
		    				valFormater.format("%.0f", acc);
		    				
		    				mLocStr += " (+/-" + valFormater.toString() + "m)";
		    				
		    				TextView mTxt1 = (TextView)mCalloutView.findViewById(R.id.mapItemSubTitle);
		    				mTxt1.setText(mLocStr);
		    				mTxt1.setSelected(true);
		    				
		    				//BOTTOM LINE		    				
		    				TextView mTxt2 = (TextView)mCalloutView.findViewById(R.id.mapItemDateTime);
		    				
		    				// "N/A" is shown when the timestamp cannot be parsed or formatted.
		    				Long time = GlobalManager.getTimeStampLong(vsl.GetTimestamp());
							if(time != null){

								String strTime = GlobalManager.getShortTimeStampStr(time);
								if(strTime != null)
									mTxt2.setText(strTime);
								else
									mTxt2.setText("N/A");
							}
							else{
								
								mTxt2.setText("N/A");
							}
	                     }
	                 }
		    	
				//setup the callout pane
		    	
		    	mCalloutWindow.setCoordinates(GeometryEngine.getNearestCoordinate(m_SelLayer.getGraphic(mMapItemObj).getGeometry(), mMapView.toMapPoint(new Point(x,y)), false).getCoordinate());
			    // The callout has just been moved from the raw tap point to the nearest point of
			    // the tapped marker's geometry.
			    mCalloutWindow.setContent(mCalloutView);
	    	}
	    	
	    	// The offset is set again after the content is replaced, right before showing.
	    	mCalloutWindow.setOffset(0, offsetY);
	    	mCalloutWindow.show();
		}
		else{
			
			// A miss hides any open callout.
			if(mCalloutWindow != null)
				mCalloutWindow.hide();
			retVal =  false;
		}
		
		return retVal;
	}
	
	/**
	 * orientationUpdate
	 */
	@Override
	public void orientationUpdate() {
		
		// timerPulse measures the GPS status from this time.
		mLastUpdateTime = System.currentTimeMillis();
		
		// A vessel ID of 0 means none is set; the own-ship object is created once and then updated
		// on every call.
		if(GlobalManager.Instance().GetVesselID() != 0)
		{
			if(mOwnShip == null)
			{
				mOwnShip = new VesselDataObject(GlobalManager.Instance().GetVesselID(), "Ownship", "Unknown", "Ownship");
			}
			
			mOwnShip.setLocation(GlobalManager.Instance().GetLat(), GlobalManager.Instance().GetLon());
			mOwnShip.setHeading((float)GlobalManager.Instance().GetHeading());
			mOwnShip.setUserID(GlobalManager.Instance().GetID());
			mOwnShip.setOnline(true);
		}
	}
	
	/**
	 * setAngle
	 */
	public void setAngle(Graphic graphic, float angle) {
	
	    // Assumes the graphic carries a PictureMarkerSymbol; any other symbol type fails the cast.
	    Symbol symbol = graphic.getSymbol();
	    if (symbol != null) {
	       PictureMarkerSymbol markerSymbol = (PictureMarkerSymbol)symbol;
	       markerSymbol.setAngle(angle);
	    }
	 
	 }
	
	/**
	 * setAngle
	 */
	public PictureMarkerSymbol setAngle(PictureMarkerSymbol sym, float angle) {
		
	      // Changes the passed symbol object itself, one of the shared marker fields, and returns
	      // it for chaining.
	      sym.setAngle(angle);
	      return sym;
	}
	
	
	/**
	 * timerPulse
	 * 
	 * All objects in XML received during interval are updated to graphic layer.
	 */
	@Override
	public void timerPulse(int pulseCounter) {
		
		
		// On pulses 0, 5, 10 and so on, every user is redrawn; on the other pulses only the local
		// user is.
		if (pulseCounter % 5 == 0) {
			
			// Runs only when the filter flag is on and a local user ID (non-zero) is set.
			if(FilterManager.Instance().is_AIS_E() == true && GlobalManager.Instance().GetID() != 0)
			{
				ArrayList<BaseObject> users = UserManager.Instance().GetObjects();
				mObjects = users;
				
				if (users != null) {
					
					for (BaseObject usr : users) 
					{
						User u = (User)usr;
						updateUser(u);
					}
				}
			}	
		}
		else
		{
			//only update the user's obj
			if(FilterManager.Instance().is_AIS_E() == true && GlobalManager.Instance().GetID() != 0){
				
				ArrayList<BaseObject> users = UserManager.Instance().GetObjects();
				mObjects = users;
				
				if (users != null) {
					
					for (BaseObject usr : users) 
					{
						User u = (User)usr;
						// Stops at the local user, so at most one marker changes on these pulses.
						if ((Integer)u.GetID() == GlobalManager.Instance().GetID())
						{
							updateUser(u);
							
							break;
						}
					}
				}
			}
		}
		
		//handle gps view status, show as not working if we don't get a response for a while
		long currentTime = System.currentTimeMillis();
		// For example, 20 s since the last orientationUpdate sets status 1, 31 s sets 0, and
		// anything up to 15 s sets 2.
		long diff = currentTime - mLastUpdateTime;
		if (diff > 30000)
		{
			GlobalManager.Instance().SetGpsStatus(0);
		}
		else if (diff > 15000)
		{
			GlobalManager.Instance().SetGpsStatus(1);
		}
		else
			GlobalManager.Instance().SetGpsStatus(2);
	}
	 
	/**
	 * updateCalloutWindow
	 */
	public void updateCalloutWindow(double lat, double lon){
		
			// Does nothing unless the callout is currently showing.
			if(mCalloutWindow != null && mCalloutWindow.isShowing() == true){
				
				// Point takes x first, so longitude comes before latitude.
				mCalloutWindow.setCoordinates((Point)GeometryEngine.project(new Point (lon, lat), mDataSR, mMapSR));
				mCalloutWindow.refresh();
			}
	}
	
	/**
	 * updateUser
	 */
	public void updateUser(User usrObject) {
		
		if (usrObject != null) {
			
			// Null means the user has no marker yet, and a new graphic is added below.
			Integer onlineID = getOnlineID((Integer)usrObject.GetID());
			Integer GraphID = null;
			
			Long age = usrObject.getAge();
			
			//be sure to include 0 age in screenshot mode to keep icon from changing to outline
			if (DataManager.SCREENSHOT_MODE) {
				// Screenshot mode forces age 0, so only accuracy can downgrade the icon.
				age = 0l;
			}
			
			PictureMarkerSymbol connectedSymbol;
			
			//select symbol based on accuracy, age...
			
			if((Integer)usrObject.GetID() == GlobalManager.Instance().GetID()){
				
				connectedSymbol = mLocalUserMobile_online;
			}
			else if(usrObject.GetHorizontalAccuracy() > 60.0 || usrObject.GetHorizontalAccuracy() <= 0 || age > 120000L){
				
				connectedSymbol = mOutlineMobile;
			}
			else if(usrObject.GetHorizontalAccuracy() > 40.0 || age > 60000L){
				
				connectedSymbol = mDisconnectedMobile;
			}
			else if(usrObject.GetHorizontalAccuracy() > 20.0 || (age > 30000L && age < 60000L)){
				
				connectedSymbol = mPoorMobile;
			}
			else
				connectedSymbol = mConnectedMobile;
			
			
			if(onlineID != null) {
				
				GraphID = onlineID;
				
				//update graphic heading and position
								
				mRemUsersLayer_online.updateGraphic(onlineID.intValue(), GeometryEngine.project(new Point (usrObject.GetLongitude(), usrObject.GetLatitude()), mDataSR, mMapSR));
					
				long currentTime = System.currentTimeMillis();
				
				Long lastTime = mRemoteUserUpdateTime.get(onlineID);
				// Rebuilds the symbol when this marker has no recorded time or its last rebuild
				// was over 5 s ago; the local user is rebuilt on every call.
				if(lastTime == null || (currentTime - lastTime) > 5000 || GlobalManager.Instance().GetID() == (Integer)usrObject.GetID())
				{
						
					float ang = (float)usrObject.GetHeading().doubleValue();
					PictureMarkerSymbol sym = setAngle(connectedSymbol, ang);
					
					// The shared composite is refilled with the rotated picture and the two
					// circles before it is applied to this graphic.
					_compositeSymbol.removeAll();
					_compositeSymbol.add(sym);
					_compositeSymbol.add(_simpleSymbol);
					_compositeSymbol.add(_simpleSymbol2);
					
				    mRemUsersLayer_online.updateGraphic(onlineID.intValue(), _compositeSymbol);
				    
				    if (GlobalManager.Instance().GetID() == (Integer)usrObject.GetID())
				    {
				    	//make sure is over marine layers
				    	mRemUsersLayer_online.updateGraphic(onlineID, 100);
				    }
				    mRemoteUserUpdateTime.put(onlineID, System.currentTimeMillis());
				}
			}
				
			//create new graph if the user is not in either item list
			if(GraphID == null) {
				
				// Created with a default picture, then given the chosen, rotated symbol below.
				Graphic mNewObj = new Graphic(GeometryEngine.project(new Point (usrObject.GetLongitude(), usrObject.GetLatitude()), mDataSR, mMapSR), mConnectedMobile);
					
				Map<String, Object> attribMap = mNewObj.getAttributes();
					
				if(attribMap != null){
					// onSingleTap reads ScreenID back to find the tapped user.
					attribMap.put("ScreenID", usrObject.GetID());
					attribMap.put("AB", false);
				}
					
				//add to layer
				int newGraphicID  = mRemUsersLayer_online.addGraphic(mNewObj);
					
				//set the angle and update attr field
				mRemUsersLayer_online.updateGraphic(newGraphicID, attribMap);
				
				float ang = (float)usrObject.GetHeading().doubleValue();
				PictureMarkerSymbol sym = setAngle(connectedSymbol, ang);
				
				mRemUsersLayer_online.updateGraphic(newGraphicID, sym);
				mRemoteUserGraphics_online.put((Integer)usrObject.GetID(), newGraphicID);
				mRemoteUserUpdateTime.put((Integer)usrObject.GetID(), System.currentTimeMillis());
			}
			
			//update the callout window location if the selected marker changes location
			if(m_SelScreenID != null && m_SelScreenID.equals(usrObject.GetID())){
				
					updateCalloutWindow(usrObject.GetLatitude(), usrObject.GetLongitude());

			}
		}
	}

	/**
	 * pauseLayers
	 */
	public void pauseLayers(){
		
		// Pauses the whole map view, not only this layer.
		mMapView.pause();
	}

	/**
	 * resumeLayers
	 */
	public void resumeLayers(){
		
		mMapView.unpause();
	}


}
