/*
 * Draws the vessels held by VesselManager as rotated picture markers on their own map graphics
 * layer, and opens a callout with name, MMSI or ID and report time when one is tapped. initLayer
 * must run before timerPulse or updateVessel, since both write to the layer it creates. Close
 * detaches from the timer and removes the layer. updateVessel keeps two maps between vessel IDs
 * and graphic IDs, and an mObjects map from vessel ID to Vessel that the callout reads.
 * onSingleTap records the tapped graphic and vessel ID, and onClick acts on them when a callout
 * button is pressed.
 */
package com.lanlavo.smartchart;

import android.app.Activity;
import android.content.Intent;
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
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.Symbol;
import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data.managers.UserManager;
import com.lanlavo.data.managers.VesselInfoManager;
import com.lanlavo.data.managers.VesselManager;
import com.lanlavo.data.objects.BaseObject;
import com.lanlavo.data.objects.Vessel;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.DataManagerTimer;
import com.lanlavo.data_old.VesselDataObject;
import com.lanlavo.userInfo.userInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class AISiLayerMgr
  extends ObjectBaseLayer
  implements View.OnClickListener, DataManagerListener
{
  /**
   * Static, so it is shared by all instances; in the shown code only onSingleTap takes it.
   */
  private static ReentrantLock _lock = new ReentrantLock();
  /**
   * Vessel ID read from the "ScreenID" attribute of the last tapped graphic, reset to null at each
   * tap; updateVessel uses it to keep the open callout on a moving vessel.
   */
  private Integer m_SelScreenID;
  /**
   * Vessel ID to graphic ID in _aisVesselLayer; a hit here makes updateVessel move the existing
   * graphic instead of adding one.
   */
  Map<Integer, Integer> _aisVesselGraphics = new HashMap();
  /**
   * Reverse of _aisVesselGraphics (graphic ID to vessel ID), read by removeVessel.
   */
  Map<Integer, Integer> _aisVesselIDmap = new HashMap();
  /**
   * Vessel ID to Vessel, created on the first added graphic; onSingleTap checks it for null
   * because it stays null until then.
   */
  Map<Integer, Object> mObjects = null;
  /**
   * Graphic ID of the first hit in the last tap; onClick centers the map on it.
   */
  int mMapItemObj = 0;
  /**
   * The callout and its inflated view and buttons are built on the first successful tap and reused
   * afterwards.
   */
  Callout mCalloutWindow = null;
  View mCalloutView = null;
  ImageButton mMapItemLoc = null;
  ImageButton mMapItemInfo = null;
  private GraphicsLayer m_SelLayer = null;
  GraphicsLayer _aisVesselLayer = null;
  /**
   * Set by initLayer and cleared by Close; onSingleTap ignores taps while it is false.
   */
  private boolean layersInitialized = false;
  PictureMarkerSymbol _outlineMarker = null;
  PictureMarkerSymbol _redMarker = null;
  PictureMarkerSymbol _yellowMarker = null;
  PictureMarkerSymbol _greenMarker = null;
  /**
   * When non-null, updateVessel appends each graphic ID it adds or updates.
   */
  private List<Integer> _updatedVessels = null;
  
  public AISiLayerMgr(Activity parent, MapView map)
  {
    super(parent, map);
    this.mMapView = map;
    this._greenMarker = new PictureMarkerSymbol(this.mParentAct.getResources().getDrawable(R.drawable.vessel_green));
    this._redMarker = new PictureMarkerSymbol(this.mParentAct.getResources().getDrawable(R.drawable.vessel_red));
    this._yellowMarker = new PictureMarkerSymbol(this.mParentAct.getResources().getDrawable(R.drawable.vessel_yellow));
    this._outlineMarker = new PictureMarkerSymbol(this.mParentAct.getResources().getDrawable(R.drawable.vessel_red_outline));
    // Each marker is offset by 0.45 of its own height; onSingleTap adds this offset to the height
    // for the callout offset, e.g. (int)18 + (int)40 = 58 for a 40-pixel-high icon.
    this._greenMarker.setOffsetY(0.45F * this._greenMarker.getHeight());
    this._redMarker.setOffsetY(0.45F * this._redMarker.getHeight());
    this._yellowMarker.setOffsetY(0.45F * this._yellowMarker.getHeight());
    this._outlineMarker.setOffsetY(0.45F * this._outlineMarker.getHeight());
    // Vessel positions arrive as WGS84 longitude/latitude (EPSG 4326) and are projected into the
    // map's reference, captured once here.
    this.mDataSR = SpatialReference.create(4326);
    this.mMapSR = this.mMapView.getSpatialReference();
  }
  
  public void Close()
  {
    this.layersInitialized = false;
    // Stops the timer pulses that initLayer subscribed to.
    DataManager.Instance().detach(this);
    if (this._aisVesselLayer != null)
    {
      this._aisVesselLayer.removeAll();
      this.mMapView.removeLayer(this._aisVesselLayer);
      this._aisVesselLayer.recycle();
    }
  }
  
  // Picks the marker colour from position accuracy and report age (ms)
  private PictureMarkerSymbol GetMarker(Vessel vsl)
  {
    // Age is in milliseconds; screenshot mode forces it to 0, so only accuracy picks the colour.
    long age1 = vsl.getAge();
    if (DataManager.SCREENSHOT_MODE) {
      age1 = 0L;
    }
    Double acc = vsl.GetHorizontalAccuracy();
    PictureMarkerSymbol sym = null;
    // Checked in order: outline if accuracy is above 60, zero or negative, or the age is over 120
    // s; red if accuracy is above 40 or the age is over 60 s; yellow if accuracy is above 20 or
    // the age is strictly between 30 s and 60 s; otherwise green. Example: accuracy 30 and age
    // 10000 give yellow. Accuracy 10 and an age of exactly 60000 fail every test and give green.
    if ((acc.doubleValue() > 60.0D) || (acc.doubleValue() <= 0.0D) || (age1 > 120000L)) {
      sym = this._outlineMarker;
    } else if ((acc.doubleValue() > 40.0D) || (age1 > 60000L)) {
      sym = this._redMarker;
    } else if ((acc.doubleValue() > 20.0D) || ((age1 > 30000L) && (age1 < 60000L))) {
      sym = this._yellowMarker;
    } else {
      sym = this._greenMarker;
    }
    return sym;
  }
  
  /**
   * Returns the graphic ID for a vessel ID, or null when that vessel has no graphic yet.
   */
  public Integer getOnlineID(int ScreenID)
  {
    Integer retVal = null;
    if (this._aisVesselGraphics.containsKey(Integer.valueOf(ScreenID))) {
      retVal = this._aisVesselGraphics.get(Integer.valueOf(ScreenID));
    }
    return retVal;
  }
  
  public void hide()
  {
    if (this._aisVesselLayer != null) {
      this._aisVesselLayer.setVisible(false);
    }
  }
  
  public void initLayer()
  {
    // Each call builds a fresh layer and clears the vessel-to-graphic map, but leaves
    // _aisVesselIDmap and mObjects as they are.
    this._aisVesselLayer = new GraphicsLayer();
    this.mGraphicsLayer = this._aisVesselLayer;
    this._aisVesselGraphics.clear();
    this.mMapView.addLayer(this._aisVesselLayer);
    // Subscribes to DataManagerTimer events, which arrive as timerPulse calls.
    DataManager.Instance().attach(this, DataManagerTimer.class);
    
    this.layersInitialized = true;
  }
  
  public void objectUpdate(ArrayList<Object> obj) {}
  
  public void onClick(View view)
  {
    try
    {
      if (view == this.mMapItemLoc)
      {
        // Centers on the tapped graphic, whose geometry must be a Point for this cast.
        this.mMapView.centerAt((Point)this.m_SelLayer.getGraphic(this.mMapItemObj).getGeometry(), true);
      }
      else if ((view == this.mMapItemInfo) && (!this.m_SelScreenID.equals(GlobalManager.Instance().GetID())))
      {
        Intent intent = new Intent(this.mParentAct, userInfoView.class);
        Bundle b = new Bundle();
        b.putInt("VESSELID", this.m_SelScreenID.intValue());
        intent.putExtras(b);
        this.mParentAct.startActivity(intent);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public void onScaleChange(double scale) {}
  
  public boolean onSingleTap(float x, float y, int tol)
  {
    if (!this.layersInitialized) {
      return false;
    }
    boolean retVal = false;
    
    _lock.lock();
    
    this.m_SelScreenID = null;
    
    int[] mSelGraphics = null;
    
    // Hit test of the screen point against the vessel layer, within the given tolerance.
    int[] mSelOnlineGraphics = this._aisVesselLayer.getGraphicIDs(x, y, tol);
    int offsetY = 0;
    if (mSelOnlineGraphics.length > 0)
    {
      mSelGraphics = mSelOnlineGraphics;
      this.m_SelLayer = this._aisVesselLayer;
      offsetY = (int)this._greenMarker.getOffsetY() + (int)this._greenMarker.getHeight();
    }
    if (mSelGraphics != null)
    {
      if (this.mCalloutWindow == null) {
        this.mCalloutWindow = this.mMapView.getCallout();
      }
      if (this.mCalloutView == null)
      {
        this.mCalloutView = View.inflate(this.mParentAct, R.layout.mapcallout_remuser, null);
        this.mMapItemLoc = ((ImageButton)this.mCalloutView.findViewById(R.id.mapItemLocation));
        this.mMapItemLoc.setOnClickListener(this);
        this.mMapItemInfo = ((ImageButton)this.mCalloutView.findViewById(R.id.mapItemInfo));
        this.mMapItemInfo.setOnClickListener(this);
      }
      this.mCalloutWindow.setCoordinates(this.mMapView.toMapPoint(new Point(x, y)));
      this.mCalloutWindow.getStyle().setAnchor(8);
      this.mCalloutWindow.setStyle(R.xml.mapcallout_style);
      this.mCalloutWindow.setOffset(0, offsetY);
      this.mCalloutWindow.setMaxWidth(600);
      if (mSelGraphics.length >= 1)
      {
        this.mMapItemObj = mSelGraphics[0];
        if (this.mMapItemInfo.getVisibility() != View.VISIBLE)
        {
          this.mMapItemInfo.setVisibility(View.VISIBLE);
          this.mMapItemLoc.setVisibility(View.VISIBLE);
        }
        // The vessel ID stored as the "ScreenID" attribute when the graphic was added.
        this.m_SelScreenID = ((Integer)this.m_SelLayer.getGraphic(this.mMapItemObj).getAttributeValue("ScreenID"));
        if ((this.mObjects != null) && (this.mObjects.containsKey(this.m_SelScreenID)))
        {
          Vessel vsl = (Vessel)this.mObjects.get(this.m_SelScreenID);
          // The callout text is filled only when the mapped Vessel still carries the same ID;
          // otherwise the text from the previous tap stays.
          if (vsl.GetID().equals(this.m_SelScreenID))
          {
            VesselInfoManager.Instance().QueryVesselInfo(vsl.GetID());
            TextView mTxt = (TextView)this.mCalloutView.findViewById(R.id.mapItemTitle);
            TextView mSubTxt = (TextView)this.mCalloutView.findViewById(R.id.mapItemSubTitle);
            String nm = vsl.GetName();
            // A vessel without a name gets "ID: n" as its title and an empty subtitle; a named one
            // gets its ID shown as "MMSI: n" in the subtitle.
            if (nm == null)
            {
              Integer i = new Integer(((Integer)vsl.GetID()).intValue());
              nm = "ID: " + i.toString();
              mSubTxt.setText("");
            }
            else
            {
              Integer i = new Integer(((Integer)vsl.GetID()).intValue());
              String sub = "MMSI: " + i.toString();
              mSubTxt.setText(sub);
            }
            // Titles longer than 15 characters are cut to their first 15.
            if (nm.length() > 15) {
              nm = nm.substring(0, 15);
            }
            mTxt.setText(nm);
            TextView mTxt1 = (TextView)this.mCalloutView.findViewById(R.id.mapItemDateTime);
            
            // Short time text set here is replaced below: the full text from getTimeStampStr when
            // GetTimestamp is non-null, "N/A" otherwise.
            Long time = GlobalManager.getTimeStampLong(vsl.GetTimestamp());
            if (time != null)
            {
              String strTime = GlobalManager.getShortTimeStampStr(time);
              if (strTime != null) {
                mTxt1.setText(strTime);
              } else {
                mTxt1.setText("N/A");
              }
            }
            else
            {
              mTxt1.setText("N/A");
            }
            if (vsl.GetTimestamp() != null) {
              mTxt1.setText(GlobalManager.getTimeStampStr(vsl.GetTimestamp()));
            } else {
              mTxt1.setText("N/A");
            }
          }
        }
        // Moves the callout from the raw tap point to the nearest coordinate on the tapped
        // graphic's geometry.
        this.mCalloutWindow.setCoordinates(GeometryEngine.getNearestCoordinate(this.m_SelLayer.getGraphic(this.mMapItemObj).getGeometry(), this.mMapView.toMapPoint(new Point(x, y)), false).getCoordinate());
        
        this.mCalloutWindow.setContent(this.mCalloutView);
        this.mCalloutWindow.setOffset(0, offsetY);
      }
      // Your own vessel's graphic hides the callout instead of showing it, though the tap still
      // counts as handled.
      if (!this.m_SelScreenID.equals(GlobalManager.Instance().GetID())) {
        this.mCalloutWindow.show();
      } else {
        this.mCalloutWindow.hide();
      }
      retVal = true;
    }
    else if (this.mCalloutWindow != null)
    {
      this.mCalloutWindow.hide();
    }
    _lock.unlock();
    
    return retVal;
  }
  
  public void orientationUpdate() {}
  
  public void pauseLayers()
  {
    this.mMapView.pause();
  }
  
  /**
   * Takes a graphic ID. It drops the vessel from both ID maps and from mObjects, then removes its
   * graphic; any exception, such as an unknown ID, is printed and the rest is skipped.
   */
  private void removeVessel(Integer i)
  {
    try
    {
      int vslID = this._aisVesselIDmap.get(i).intValue();
      if (this._aisVesselGraphics.containsKey(Integer.valueOf(vslID))) {
        this._aisVesselGraphics.remove(Integer.valueOf(vslID));
      }
      this._aisVesselIDmap.remove(i);
      VesselDataObject obj = (VesselDataObject)this.mObjects.get(Integer.valueOf(vslID));
      this.mObjects.remove(Integer.valueOf(obj.getID()));
      this._aisVesselLayer.removeGraphic(i.intValue());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public void resumeLayers()
  {
    this.mMapView.unpause();
  }
  
  /**
   * Rotates the graphic's symbol in place; the cast assumes the symbol is a PictureMarkerSymbol.
   */
  public void setAngle(Graphic obj, float angle)
  {
    Symbol symbol = obj.getSymbol();
    if (symbol != null)
    {
      PictureMarkerSymbol markerSymbol = (PictureMarkerSymbol)symbol;
      markerSymbol.setAngle(angle);
    }
  }
  
  /**
   * Rotates and returns the same instance; for results of GetMarker that is one of the four shared
   * symbol fields.
   */
  public PictureMarkerSymbol setAngle(PictureMarkerSymbol sym, double angle)
  {
    float ang = (float)angle;
    sym.setAngle(ang);
    return sym;
  }
  
  public PictureMarkerSymbol setAngle(PictureMarkerSymbol sym, float angle)
  {
    sym.setAngle(angle);
    return sym;
  }
  
  public void show()
  {
    if (this._aisVesselLayer != null) {
      this._aisVesselLayer.setVisible(true);
    }
  }
  
  public void timerPulse(int pulseCounter)
  {
    // Refreshes every tenth pulse, counting pulse 0, for every vessel VesselManager holds.
    if (pulseCounter % 10 == 0)
    {
      ArrayList<BaseObject> vsls = VesselManager.Instance().GetObjects();
      if (vsls != null) {
        for (BaseObject vsl : vsls)
        {
          Vessel v = (Vessel)vsl;
          updateVessel(v);
        }
      }
    }
  }
  
  /**
   * Expects WGS84 latitude and longitude, and does nothing unless the callout is currently
   * showing.
   */
  public void updateCalloutWindow(double lat, double lon)
  {
    if ((this.mCalloutWindow != null) && (this.mCalloutWindow.isShowing()))
    {
      this.mCalloutWindow.setCoordinates((Point)GeometryEngine.project(new Point(lon, lat), this.mDataSR, this.mMapSR));
      this.mCalloutWindow.refresh();
    }
  }
  
  public void updateVessel(Vessel vslObject)
  {
    int retVal = -1;
    if (vslObject != null)
    {
      // Vessels that UserManager links to a user are skipped and never drawn on this layer.
      Object usr = UserManager.Instance().GetUserForVessel((Integer)vslObject.GetID());
      if (usr != null) {
        return;
      }
      Integer onlineID = getOnlineID((Integer)vslObject.GetID());
      Integer GraphID = null;
      
      vslObject.getAge();
      
      vslObject.GetHorizontalAccuracy();
      PictureMarkerSymbol vesselSymbol = GetMarker(vslObject);
      // Known vessel: the projected position is written first, then the marker rotated by heading.
      if (onlineID != null)
      {
        GraphID = onlineID;
        this._aisVesselLayer.updateGraphic(onlineID.intValue(), GeometryEngine.project(new Point(vslObject.GetLongitude().doubleValue(), vslObject.GetLatitude().doubleValue()), this.mDataSR, this.mMapSR));
        
        PictureMarkerSymbol sym = setAngle(vesselSymbol, vslObject.GetHeading().doubleValue());
        this._aisVesselLayer.updateGraphic(onlineID.intValue(), sym);
        retVal = GraphID.intValue();
      }
      if (GraphID == null)
      {
        // New vessel: the graphic is added with a "ScreenID" attribute holding the vessel ID (read
        // back by onSingleTap) and an "AB" attribute set to false.
        Graphic mNewObj = new Graphic(GeometryEngine.project(new Point(vslObject.GetLongitude().doubleValue(), vslObject.GetLatitude().doubleValue()), this.mDataSR, this.mMapSR), vesselSymbol);
        
        Map<String, Object> attribMap = mNewObj.getAttributes();
        if (attribMap != null)
        {
          attribMap.put("ScreenID", vslObject.GetID());
          attribMap.put("AB", Boolean.valueOf(false));
        }
        int newGraphicID = this._aisVesselLayer.addGraphic(mNewObj);
        this._aisVesselLayer.updateGraphic(newGraphicID, attribMap);
        
        PictureMarkerSymbol sym = setAngle(vesselSymbol, vslObject.GetHeading().doubleValue());
        this._aisVesselLayer.updateGraphic(newGraphicID, sym);
        // Both ID maps and mObjects are filled only here, so getOnlineID finds this vessel on the
        // next pulse.
        this._aisVesselGraphics.put((Integer)vslObject.GetID(), Integer.valueOf(newGraphicID));
        this._aisVesselIDmap.put(Integer.valueOf(newGraphicID), (Integer)vslObject.GetID());
        if (this.mObjects == null) {
          this.mObjects = new HashMap();
        }
        this.mObjects.put((Integer)vslObject.GetID(), vslObject);
        
        retVal = newGraphicID;
      }
      // Keeps an open callout following the selected vessel as its position changes.
      if ((this.m_SelScreenID != null) && 
        (this.m_SelScreenID.equals(vslObject.GetID()))) {
        updateCalloutWindow(vslObject.GetLatitude(), vslObject.GetLongitude());
      }
    }
    // retVal stays -1 for a null vessel, so nothing is recorded in that case.
    if ((retVal != -1) && (this._updatedVessels != null)) {
      this._updatedVessels.add(Integer.valueOf(retVal));
    }
  }
}
