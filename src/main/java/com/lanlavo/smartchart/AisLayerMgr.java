/*
 * Keeps a map layer of AIS vessel markers in step with vessel batches delivered through
 * DataManager, and shows a callout when a marker is tapped. initLayer adds the layer and
 * subscribes. Each objectUpdate batch moves or creates a graphic for each vessel it processes,
 * collects the graphic IDs it touched, then removes all other graphics. Two maps link vessel IDs
 * and graphic IDs both ways, and mObjects holds the vessel objects that tapped callouts read from.
 * A tap with no vessel name asks RestManager for it, and onRestGetResult fills it in later.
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
import com.lanlavo.chart.MapManager;
import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data_old.AisDataObject;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.DataManagerTimer;
import com.lanlavo.data_old.VesselDataObject;
import com.lanlavo.rest.RestManager;
import com.lanlavo.rest.RestObject;
import com.lanlavo.rest.RestResultListener;
import com.lanlavo.userInfo.userInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AisLayerMgr extends ObjectBaseLayer implements View.OnClickListener, DataManagerListener, RestResultListener {
    /**
     * Static, so it is shared by every instance of this class; objectUpdate and onSingleTap both
     * hold it while they read or change the vessel maps and layer.
     */
    private static ReentrantLock _lock = new ReentrantLock();
    Map<Integer, Integer>  _aisVesselGraphics = new HashMap<Integer, Integer>();        // stored mapping of MMSI to Graphic IDs
    /**
     * updateUser adds to this map and _aisVesselGraphics together, and removeVessel removes from
     * both, so removeVessel can find the MMSI from a graphic ID.
     */
    Map<Integer, Integer> _aisVesselIDmap = new HashMap<Integer, Integer>();            // stored mapping of Graphic ID to MMSI
    /**
     * Vessel objects keyed by vessel ID, created on the first new marker in updateUser;
     * onSingleTap reads callout text from it and removeVessel drops entries along with their
     * markers.
     */
    Map<Integer, Object> mObjects= null;
    /**
     * Graphic ID of the marker last picked by onSingleTap; onClick centres the map on it.
     */
    int mMapItemObj = 0;
    Callout 	mCalloutWindow = null;
    View 		mCalloutView = null;
    ImageButton mMapItemLoc = null;
    ImageButton mMapItemInfo = null;
    private GraphicsLayer m_SelLayer = null;
    /**
     * Vessel ID taken from the picked marker's ScreenID attribute, or null while no marker is
     * picked; onRestGetResult compares against it to refresh an open callout.
     */
    private Integer m_SelScreenID;
    GraphicsLayer _aisVesselLayer = null;
    /**
     * Set by initLayer and cleared by Close; onSingleTap ignores taps while it is false.
     */
    private boolean layersInitialized = false;
    /**
     * Shared symbol for every marker updateUser creates or moves; its angle is set to each
     * vessel's heading just before it is handed to the layer.
     */
    PictureMarkerSymbol mAISmarker = null;
    /**
     * Graphic IDs touched in the current objectUpdate batch; replaced by an empty list at the
     * start of each batch, and any marker not in it is removed when the batch ends.
     */
    private List<Integer> _updatedVessels = null;


    public AisLayerMgr(Activity context, MapView map) {
        super(context, map);
        mMapView = map;

        // Shifts the marker image by 45% of its height; for example, a 40 px tall image gets an
        // offset of 18.
        mAISmarker = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.vessel_purple));
        mAISmarker.setOffsetY(mAISmarker.getHeight() * 0.45f);
        // Positions are taken as WGS 84 longitude/latitude (4326) and projected into the map's
        // spatial reference before drawing.
        mDataSR = SpatialReference.create(4326);
        mMapSR = mMapView.getSpatialReference();
    }

    @Override
    public void Close() {
        // Clearing the flag first makes onSingleTap ignore taps from here on.
        layersInitialized = false;
        // Stops the vessel batches and timer pulses that initLayer subscribed to.
        DataManager.Instance().detach(this);
        // Before initLayer has run there is no layer to remove.
        if ( _aisVesselLayer != null ) {
            _aisVesselLayer.removeAll();   // clear current items.
            mMapView.removeLayer(_aisVesselLayer);
            _aisVesselLayer.recycle();
        }
    }

    /**
     * For a vessel that already has a marker, moves and rotates it, records it as updated and
     * returns null. Otherwise builds a new Graphic with its own symbol instance, so its heading
     * does not affect other markers, and tags it with ScreenID and AB attributes, but does not add
     * it to the layer. Returns null when no location is set.
     */
    private Graphic createAisTarget(AisDataObject ais) {
        Graphic mNewObj = null;

        Integer onlineID = getOnlineID(ais.getID());
        if ( onlineID != null ) {
            // the marker has been created so lets update it
            _aisVesselLayer.updateGraphic(onlineID, GeometryEngine.project(new Point(ais.getLongitude(), ais.getLatitude()), mDataSR, mMapSR));
            PictureMarkerSymbol sym = setAngle(mAISmarker, ais.getHeading());
            _aisVesselLayer.updateGraphic(onlineID, sym);

            _updatedVessels.add(onlineID);
        } else {
            // if not check to see if the message has valid location data.
            if ( ais != null && ais.isLocationSet() ) {
                PictureMarkerSymbol symb = new PictureMarkerSymbol(mParentAct.getResources().getDrawable(R.drawable.vessel_purple));
                symb.setOffsetY(symb.getHeight() * 0.45f);
                PictureMarkerSymbol sym = setAngle(symb, ais.getHeading());
                mNewObj = new Graphic( GeometryEngine.project(new Point(ais.getLongitude(), ais.getLatitude()), mDataSR, mMapSR), sym);

                // Set the attributes for this graphic.
                Map<String, Object> attribMap = mNewObj.getAttributes();
                if ( attribMap != null ) {
                    attribMap.put("ScreenID", new Integer(ais.getID()));
                    attribMap.put("AB", ais.isAB());
                }
            }
        }
        return mNewObj;
    }

    /**
     * This method will return the on-line integer graphic ID if it is found in the map.  If it is not found then nothing will
     * be returned.
     */
    public Integer getOnlineID(int ScreenID) {
        Integer retVal = null;
        // Keyed by vessel ID, the same value each marker stores in its ScreenID attribute.
        if ( _aisVesselGraphics.containsKey(ScreenID) ) {
            retVal = _aisVesselGraphics.get(ScreenID);
        }
        return retVal;
    }

    @Override
    public void hide() {
        if (_aisVesselLayer != null) {
            _aisVesselLayer.setVisible(false);
        }
    }

    @Override
    public void initLayer() {
        // A fresh layer is built on every call, and it is also assigned to the base class's
        // mGraphicsLayer.
        _aisVesselLayer	= new GraphicsLayer();
        mGraphicsLayer = _aisVesselLayer;
        _aisVesselGraphics.clear();
        // Once the layer is on the map, the following calls register for AIS vessel batches (sent
        // to objectUpdate) and for timer ticks (sent to timerPulse).
        mMapView.addLayer(_aisVesselLayer);

        // attach to AIS data calls
        DataManager.Instance().attach(this, AisDataObject.class);
        DataManager.Instance().attach(this, DataManagerTimer.class);
        layersInitialized = true;
    }

    @Override
    public void objectUpdate(ArrayList<Object> obj) {
        // Held for the whole batch so that a tap cannot hit-test the layer while markers are being
        // added or removed.
        _lock.lock();

        // Must come before the loop: updateUser appends to this list, and removeOldVessels
        // afterwards keeps only the markers it holds.
        resetUpdateFlags();
        int i=0;
        for (Object o : obj) {
            // Exact class match, so subclasses of AisDataObject in the batch are skipped.
            if ( o.getClass() == AisDataObject.class ) {
                AisDataObject marker = (AisDataObject) o;
                try {
                    updateUser(marker);
                    // Counts only vessels whose update threw nothing. The break fires when the
                    // count reaches 101, so at most 101 vessels are processed; markers of later
                    // vessels in that batch are not recorded and are removed below.
                    i++;
                    if (i > 100) break;
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
        // Runs even after an early break and deletes every marker not touched in this batch,
        // including those of vessels that are no longer online.
        removeOldVessels();
        _lock.unlock();
    }

    @Override
    public void onClick(View v) {
        try {
            if ( v == mMapItemLoc ) {
                // get the selected point and change the MapView location to it.
                mMapView.centerAt((Point) m_SelLayer.getGraphic(mMapItemObj).getGeometry(), true);
            } else if ( v == mMapItemInfo ) {
                // No user info window opens for the vessel whose ID matches GlobalManager's own
                // ID; otherwise the picked ID is passed to userInfoView as USERID.
                if ( !m_SelScreenID.equals(GlobalManager.Instance().GetID()) ) {
                    // create new user info window
                    Intent	intent = new Intent(mParentAct, userInfoView.class);
                    Bundle b = new Bundle();
                    b.putInt("USERID", m_SelScreenID.intValue());
                    intent.putExtras(b);
                    mParentAct.startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRestBinaryResult(String type, byte[] data) {

    }

    @Override
    public void onRestError( RestObject.RestType restType, String type, String error ) {

    }

    @Override
    public void onRestGetResult(String type, String data) {
        // compareTo is 0 only when type equals "AISvessel"; any other reply type goes to the empty
        // default and is ignored.
        int compareTo = type.compareTo("AISvessel");
        switch (compareTo) {
            case 0:
                try {
                    JSONArray obj = new JSONArray(data);
                    // Adds the raw reply's character count to DataManager's data counter.
                    DataManager.Instance().incDataCounter(data.length());

                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject o = obj.getJSONObject(i);
                        AisDataObject tmpVsl = new AisDataObject(o);
                        // Entries without a positive MMSI are skipped, and only vessels
                        // DataManager already holds are updated; no new vessel is created here.
                        if ( tmpVsl.get_mmsi() > 0 ) {
                            AisDataObject vsl = (AisDataObject) DataManager.Instance().getAisVessel(tmpVsl.get_mmsi());
                            if ( vsl != null ) {
                                vsl.updateFromJSON(o);
                                // Refreshes the callout only when this is the picked vessel and
                                // its callout is on screen; the widgets are changed only inside
                                // the runOnUiThread Runnable.
                                if ( m_SelScreenID != null && vsl.getID() == m_SelScreenID && mCalloutView != null && mCalloutView.isShown() ) {
                                    mParentAct.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            TextView mTxt = (TextView)mCalloutView.findViewById(R.id.mapItemTitle);
                                            TextView mSubTxt = (TextView)mCalloutView.findViewById(R.id.mapItemSubTitle);
                                            String nm = vsl.getName();
                                            if ( nm != null ) {
                                                // Names longer than 15 characters are cut to their
                                                // first 15, as in onSingleTap; a null name leaves
                                                // the callout text unchanged.
                                                if ( nm.length() > 15 )  nm = nm.substring(0, 15);
                                                mTxt.setText(nm);
                                                Integer ii = new Integer(vsl.getID());
                                                String sub = "MMSI: " + ii.toString();
                                                mSubTxt.setText(sub);
                                            }
                                        }
                                    });

                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onRestPostResult(String type, String data) {

    }

    @Override
    public void onScaleChange(double scale) {

    }

    @Override
    public boolean onSingleTap(float x, float y, int tol) {
        boolean retVal = false;
        // Taps before initLayer or after Close fall through and return false.
        if ( layersInitialized) {
            _lock.lock();
            // Cleared first, so a tap that misses every marker leaves no vessel picked.
            m_SelScreenID = null;

            // Locals
            int[]	mSelOnlineGraphics = null;
            int[]	mSelGraphics = null;
            int offsety = 0;

            mSelOnlineGraphics = _aisVesselLayer.getGraphicIDs(x, y, tol);
            if (mSelOnlineGraphics.length > 0) {
                mSelGraphics = mSelOnlineGraphics;
                m_SelLayer = _aisVesselLayer;
                // Lifts the callout above the marker image; for example, a 40 px marker with an
                // offset of 18 gives 58.
                offsety = (int) mAISmarker.getOffsetY() + (int) mAISmarker.getHeight();
            }
            if (mSelGraphics != null) {

                // The map's callout and the inflated view are created on the first hit and reused
                // afterwards, so the button listeners are set only once.
                if (mCalloutWindow == null) {
                    mCalloutWindow = mMapView.getCallout();
                }
                if (mCalloutView == null) {
                    mCalloutView = View.inflate(mParentAct, R.layout.mapcallout_remuser, null);
                    mMapItemLoc = (ImageButton) mCalloutView.findViewById(R.id.mapItemLocation);
                    mMapItemLoc.setOnClickListener(this);
                    mMapItemInfo = (ImageButton) mCalloutView.findViewById(R.id.mapItemInfo);
                    mMapItemInfo.setOnClickListener(this);
                }
                mCalloutWindow.setCoordinates(mMapView.toMapPoint(new Point(x, y)));
                mCalloutWindow.getStyle().setAnchor(8);
                mCalloutWindow.setStyle(R.xml.mapcallout_style);
                mCalloutWindow.setOffset(0, offsety);
                mCalloutWindow.setMaxWidth(600);

                if ( mSelGraphics.length >= 1 ) {
                    mMapItemObj = mSelGraphics[0];
                    if ( mMapItemInfo.getVisibility() != View.VISIBLE ) {
                        mMapItemInfo.setVisibility(View.VISIBLE);
                        mMapItemLoc.setVisibility(View.VISIBLE);
                    }
                    // Relies on every marker carrying a ScreenID attribute, which updateUser sets
                    // when it creates the marker. The callout text is filled only when mObjects
                    // holds that vessel; otherwise it keeps what the last tap left.
                    m_SelScreenID = (Integer) m_SelLayer.getGraphic(mMapItemObj).getAttributeValue("ScreenID");

                    // get data objects
                    if (mObjects != null && mObjects.containsKey(m_SelScreenID)) {
                        VesselDataObject vsl = (VesselDataObject) mObjects.get(m_SelScreenID);
                        if (vsl.getID() == m_SelScreenID) {
                            TextView mTxt = (TextView) mCalloutView.findViewById(R.id.mapItemTitle);
                            TextView mSubTxt = (TextView) mCalloutView.findViewById(R.id.mapItemSubTitle);
                            String nm = vsl.getName();
                            // With no name yet, the title falls back to the MMSI, the subtitle is
                            // blanked, and a REST request is sent whose reply onRestGetResult uses
                            // to fill in the name.
                            if (nm == null) {
                                Integer i = new Integer(vsl.getID());
                                nm = "MMSI: " + i.toString();
                                RestManager.Instance().getAISvessel(i, this);
                                mSubTxt.setText("");
                            } else {
                                Integer i = new Integer(vsl.getID());
                                String sub = "MMSI: " + i.toString();
                                mSubTxt.setText(sub);
                            }
                            if (nm.length() > 15) {
                                nm = nm.substring(0, 15);
                            }
                            mTxt.setText(nm);
                            TextView mTxt1 = (TextView) mCalloutView.findViewById(R.id.mapItemDateTime);
                            // A null timestamp, or one the formatter returns null for, shows N/A.
                            Long time = vsl.getTimeStamp();
                            if (time != null) {
                                String strTime = GlobalManager.getShortTimeStampStr(time);
                                if (strTime != null) {
                                    mTxt1.setText(strTime);
                                } else {
                                    mTxt1.setText("N/A");
                                }
                            } else {
                                mTxt1.setText("N/A");
                            }

                            if (vsl.getTimeStamp() != null) {
                                mTxt1.setText(GlobalManager.getShortTimeStampStr(vsl.getTimeStamp().longValue()));
                            } else {
                                mTxt1.setText("N/A");
                            }
                        }
                    }
                    // Moves the callout from the raw tap point onto the nearest coordinate of the
                    // picked marker's geometry.
                    mCalloutWindow.setCoordinates(
                            GeometryEngine.getNearestCoordinate(
                                    m_SelLayer.getGraphic(mMapItemObj).getGeometry(),
                                    mMapView.toMapPoint(new Point(x, y)), false).getCoordinate());
                    mCalloutWindow.setContent(mCalloutView);

                    // adjust the offset to compensate for the anchor point on the marker.
                    //  Currently the anchor represents the screen point we clicked and the point is set to the middle of the
                    //  marker.  So we have to adjust the top of the callout window that amount.
                    mCalloutWindow.setOffset(0, offsety);

                }
                // When the picked vessel carries GlobalManager's own ID, the callout is hidden
                // instead of shown, but the tap still counts as handled.
                if ( !m_SelScreenID.equals(GlobalManager.Instance().GetID())) {
                    mCalloutWindow.show();
                } else {
                    mCalloutWindow.hide();
                }
                retVal = true;

            } else {
                if (mCalloutWindow != null) {
                    mCalloutWindow.hide();
                }
            }
            _lock.unlock();
        }
        return retVal;
    }

    @Override
    public void orientationUpdate() {

    }

    /**
     * pauseLayers
     *
     * This is used to pause the layers when the screen is deactivated for whatever reason.
     *
     */
    public void pauseLayers() {
        // Pauses the whole MapView, not only this layer; resumeLayers undoes it.
        mMapView.pause();
    }

    /**
     * The values of _aisVesselGraphics are graphic IDs, the same IDs updateUser puts in
     * _updatedVessels, so markers absent from that list were not touched in this batch.
     */
    private void removeOldVessels() {
        List<Integer> oldMarkerList = new ArrayList<Integer>();
        for ( Integer i : _aisVesselGraphics.values() ) {

            if ( !_updatedVessels.contains(i) ) {
                try {
                    oldMarkerList.add(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // now loop through and remove these from the map.
        //  Trying to remove them while looping on the _aisVesselGraphics list will cause problems
        //  since we will also be removing from that list.
        for ( Integer i : oldMarkerList ) {
            removeVessel(i);
        }
    }

    /**
     * Takes a graphic ID, finds its MMSI through _aisVesselIDmap, then drops both map entries, the
     * vessel object and the graphic. If the graphic ID has no MMSI entry, unboxing throws before
     * anything is removed and the catch only prints the error.
     */
    private void removeVessel(Integer i) {
        try {
            int vslID = _aisVesselIDmap.get(i).intValue();
            if (_aisVesselGraphics.containsKey(vslID)) {
                _aisVesselGraphics.remove(new Integer(vslID));
            }
            _aisVesselIDmap.remove(i);
            VesselDataObject obj = (VesselDataObject) mObjects.get(vslID);
            mObjects.remove(obj.getID());
            _aisVesselLayer.removeGraphic(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetUpdateFlags() {
        // Creates a new list rather than clearing the old one, so the previous batch's list is
        // simply dropped.
        _updatedVessels = new ArrayList<Integer>( );
    }

    /**
     * resumeLayers
     *
     * This method is used when the screens is reactivated.
     */
    public void resumeLayers() {
        mMapView.unpause();
    }

    /**
     * The graphic's symbol must be a PictureMarkerSymbol or null; any other symbol type fails the
     * cast.
     */
    public void setAngle(Graphic obj, float angle) {
        Symbol symbol = obj.getSymbol();
        if ( symbol != null ) {
            PictureMarkerSymbol markerSymbol = (PictureMarkerSymbol) symbol;
            markerSymbol.setAngle(angle);
        }
    }

    /**
     * Rotates the given symbol in place and returns the same instance, so callers that pass
     * mAISmarker change the shared symbol.
     */
    public PictureMarkerSymbol setAngle(PictureMarkerSymbol sym, float angle) {
        sym.setAngle(angle);
        return sym;
    }

    @Override
    public void show() {
        if (_aisVesselLayer != null) {
            _aisVesselLayer.setVisible(true);
        }
    }

    @Override
    public void timerPulse(int pulseCounter) {
        // query for new AIS vessel locations every 15 timer pulses.
        if ( pulseCounter % 15 == 0 ) {
            // 0 % 15 is 0, so pulses 0, 15, 30 and so on trigger an AIS query.
            MapManager.Instance().queryAIS();
        }
    }

    /**
     * Takes latitude first, but the Point is built as x = longitude, y = latitude. Does nothing
     * unless a callout is showing.
     */
    public void updateCalloutWindow(double lat, double lon) {
        if ( mCalloutWindow != null && mCalloutWindow.isShowing() ) {
            mCalloutWindow.setCoordinates((Point) GeometryEngine.project(new Point(lon,lat), mDataSR, mMapSR));
            mCalloutWindow.refresh();
        }
    }


    /**
     * Only vessels with a location that report online get a marker moved or created. For an
     * offline vessel retVal stays -1, so it is not recorded as updated and removeOldVessels
     * deletes its marker. The graphic ID that results is appended to _updatedVessels.
     */
    public void updateUser(AisDataObject vslObject) {
        int retVal = -1;
        if ( vslObject != null && vslObject.isLocationSet()) {
            Integer onlineID = getOnlineID(vslObject.getID());
            Integer GraphID = null;
            vslObject.getAge();

            PictureMarkerSymbol connectedSymbol = mAISmarker;


            // Existing marker: move it to the projected position and give it the symbol rotated to
            // the vessel's heading.
            if ((vslObject.getOnline()) && (onlineID != null)) {

                GraphID = onlineID;

                // the marker has been created so lets update it
                _aisVesselLayer.updateGraphic(onlineID, GeometryEngine.project(new Point(vslObject.getLongitude(), vslObject.getLatitude()), mDataSR, mMapSR));

                PictureMarkerSymbol sym = setAngle(connectedSymbol, vslObject.getHeading());
                _aisVesselLayer.updateGraphic(onlineID, sym);
                retVal = GraphID;
            }
            // No marker yet: add one, then record it in both ID maps and in mObjects so that later
            // batches move it and taps can describe it.
            if ((GraphID == null) && (vslObject.getOnline()) ) {

                Graphic mNewObj = new Graphic( GeometryEngine.project(new Point(vslObject.getLongitude(), vslObject.getLatitude()), mDataSR, mMapSR), mAISmarker);

                // Set the attributes for this graphic.
                Map<String, Object> attribMap = mNewObj.getAttributes();
                if ( attribMap != null ) {
                    attribMap.put("ScreenID", new Integer(vslObject.getID()));
                    attribMap.put("AB", vslObject.isAB());
                }
                int newGraphicID = _aisVesselLayer.addGraphic(mNewObj);
                _aisVesselLayer.updateGraphic(newGraphicID, attribMap);
                PictureMarkerSymbol sym = setAngle(connectedSymbol, vslObject.getHeading());
                _aisVesselLayer.updateGraphic(newGraphicID, sym);



                // These two puts keep _aisVesselGraphics and _aisVesselIDmap exact inverses of
                // each other.
                _aisVesselGraphics.put(new Integer(vslObject.getID()), new Integer(newGraphicID));
                _aisVesselIDmap.put(new Integer(newGraphicID), new Integer(vslObject.getID()));
                if (mObjects == null) {
                    mObjects = new HashMap<Integer, Object>();
                }
                mObjects.put(vslObject.getID(), vslObject);
                retVal = newGraphicID;
            }

            // Keeps an open callout on the picked vessel as it moves.
            if ( m_SelScreenID != null && m_SelScreenID.intValue() == vslObject.getID() ) {
                updateCalloutWindow(vslObject.getLatitude(), vslObject.getLongitude());
            }
        }

        if ( retVal != -1 ) {
            // Null until the first objectUpdate calls resetUpdateFlags, so direct calls made
            // before then record nothing.
            if ( _updatedVessels != null ) {
                _updatedVessels.add(retVal);
            }
        }
    }
}
