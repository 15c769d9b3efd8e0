/*
 * Draws images as markers on their own map layer and opens a callout for the image that is tapped.
 * The constructor builds the layer with a default picture marker renderer and adds it to the map
 * at once. initLayer then resets the list of drawn image IDs and subscribes to DataManager.
 * objectUpdate hands each image not yet drawn to the UI thread, where the image draws itself into
 * the layer. A tap picks the first graphic hit, looks up its IMAGE_ID in DataManager to fill the
 * callout, and the info button opens SelectImagesView for that image.
 */
package com.lanlavo.smartchart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.renderer.SimpleRenderer;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.DataManagerListener;
import com.lanlavo.data_old.DataManagerTimer;
import com.lanlavo.data_old.ImageDataObject;
import com.lanlavo.images.SelectImagesView;

import java.util.ArrayList;

public class ImageLayerMgr extends ObjectBaseLayer implements DataManagerListener, View.OnClickListener {
    GraphicsLayer _imageLayer = null;
    PictureMarkerSymbol _defaultMarker = null;
    /**
     * Server IDs of images already drawn; null until initLayer runs, so objectUpdate needs
     * initLayer first.
     */
    ArrayList<Integer> _loadedImages = null;
    Callout mCalloutWindow = null;
    View mCalloutView = null;
    ImageButton mMapPOITrash = null;
    ImageButton mMapItemInfo = null;
    /**
     * Graphic ID of the tapped image, or -1 when the last tap hit nothing; onClick acts only when
     * it is not -1.
     */
    Integer mSelectedItem = -1;
    /**
     * Image behind the tapped graphic, or null when DataManager had no match.
     */
    ImageDataObject mSelectedImage = null;
    boolean _imagesQueried = false;

    public ImageLayerMgr(Activity parentAct, MapView map, DisplayMetrics metrics) {
        super(parentAct, map);

        Drawable marker = parentAct.getResources().getDrawable(R.drawable.user_image);
        _defaultMarker = new PictureMarkerSymbol(marker);
        // Shifts the marker by 45% of its height, for example 18 for a 40 px image; onSingleTap
        // adds this offset and the height to lift the callout above the marker.
        _defaultMarker.setOffsetY(_defaultMarker.getHeight() * 0.45f);

        // Built here rather than in initLayer, so the layer exists and is on the map from
        // construction on.
        _imageLayer = new GraphicsLayer();
        _imageLayer.setRenderer(new SimpleRenderer(_defaultMarker));
        mMapView.addLayer(_imageLayer);

    }

    /**
     * Clear the current image layer contents.
     */
    public void clearLayer() {
        if ( _imageLayer != null ) {
            _imageLayer.removeAll();
        }
    }

    @Override
    public void Close() {
        // Assumes the layer built by the constructor is still present.
        _imageLayer.removeAll();
        mMapView.removeLayer(_imageLayer);
        _imageLayer.recycle();
    }

    private void displayImage(ImageDataObject image)
    {
        // Drawing and recording the server ID both happen in the posted Runnable on the UI thread,
        // so the ID enters _loadedImages only after the image has been drawn.
        final ImageDataObject img = image;
        mParentAct.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // draw the image on the screen.
                img.draw(mMapView, _imageLayer, _defaultMarker);
                _loadedImages.add(img.get_serverID());

            }
        });
    }

    @Override
    public void initLayer() {

        _loadedImages = new ArrayList<Integer>();
        mGraphicsLayer = _imageLayer;
        // Clears graphics left from an earlier session; the layer itself is reused, not rebuilt.
        _imageLayer.removeAll();

        // Registers for image objects, DataManager's own notifications and timer ticks; timerPulse
        // and onScaleChange do nothing in this class.
        DataManager.Instance().attach(this, ImageDataObject.class);
        DataManager.Instance().attach(this, DataManager.class);
        DataManager.Instance().attach(this, DataManagerTimer.class);
    }

    @Override
    public void objectUpdate(ArrayList<Object> obj) {
        for (Object o : obj) {
            if ( o.getClass() == ImageDataObject.class ) {
                ImageDataObject img = (ImageDataObject)o;
                // Skips images whose server ID has already been drawn, so repeated batches do not
                // duplicate markers.
                if ( !_loadedImages.contains(img.get_serverID()) ) {
                    displayImage(img);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if ( v == mMapItemInfo ) {
            // Opens SelectImagesView, passing the picked image's server ID as a string under
            // IMAGEID, only when a graphic is picked and its image was found.
            if (mSelectedItem != -1) {
                if ( mSelectedImage != null ) {
                    try {
                        Intent intent = new Intent(mParentAct, SelectImagesView.class);
                        intent.putExtra("IMAGEID", mSelectedImage.get_serverID().toString());
                        mParentAct.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onScaleChange(double scale) {

    }

    @Override
    public boolean onSingleTap(float x, float y, int tol) {
        boolean retVal = false;

        // Find the image graphics at the click location within the tolerance
        int[] mSelGraphics = null;
        mSelGraphics = _imageLayer.getGraphicIDs(x, y, tol);

        // The callout and its view are created on the first hit and reused; in onClick only the
        // info button's click does anything.
        if (mSelGraphics.length > 0) {
            // instantiate Callout and pass the layout file
            if (mCalloutWindow == null) {
                mCalloutWindow = mMapView.getCallout();
            }
            if ( mCalloutView == null ) {
                mCalloutView = View.inflate(mParentAct, R.layout.mapcallout_poi, null);

                // get the button and react to the click
                mMapPOITrash	= (ImageButton)mCalloutView.findViewById(R.id.mapPOITrash);
                mMapPOITrash.setOnClickListener(this);
                mMapItemInfo = (ImageButton)mCalloutView.findViewById(R.id.mapItemInfo);
                mMapItemInfo.setOnClickListener(this);
            }
            mCalloutWindow.setCoordinates(mMapView.toMapPoint(new Point(x, y)));
            mCalloutWindow.getStyle().setAnchor(8);
            mCalloutWindow.setStyle( R.xml.mapcallout_style );
            // Lifts the callout by the marker offset plus its height so it sits above the image,
            // for example 18 + 40 = 58.
            mCalloutWindow.setOffset(0, (int)_defaultMarker.getOffsetY() + (int)_defaultMarker.getHeight());

            if ( mSelGraphics.length >= 1 ) {
                mSelectedItem = mSelGraphics[0];
                // The image ID comes from the graphic's IMAGE_ID attribute, which must be an
                // Integer.
                Integer id = (Integer)_imageLayer.getGraphic(mSelectedItem).getAttributes().get("IMAGE_ID");
                Object obj = DataManager.Instance().getImage(id);
                if ( obj != null ) {
                    ImageDataObject img = (ImageDataObject) obj;
                    mSelectedImage = img;
                    TextView mTxt = (TextView) mCalloutView.findViewById(R.id.mapItemTitle);
                    mMapPOITrash.setBackgroundResource(R.drawable.user_image);
                    mTxt.setText("Image: " + img.get_serverID().toString());
                    TextView mTxt1 = (TextView) mCalloutView.findViewById(R.id.mapItemSubTitle);
                    Long ts = img.get_time();
                    String time = GlobalManager.getShortTimeStampStr(ts);
                    mTxt1.setText(time);
                    mCalloutWindow.setCoordinates(GeometryEngine.getNearestCoordinate(_imageLayer.getGraphic(mSelectedItem).getGeometry(), mMapView.toMapPoint(new Point(x, y)), false).getCoordinate());

                    // limit the length of the display
                    mCalloutWindow.setMaxWidth(600);
                    mCalloutWindow.setContent(mCalloutView);
                } else {
                    mSelectedImage = null;
                }

            } else {
                mSelectedImage = null;
            }
            mCalloutWindow.show();
            retVal = true;
        } else {

            if (mCalloutWindow != null) {
                mCalloutWindow.hide();
            }
            // A miss clears the selection, so onClick ignores the info button.
            mSelectedItem = -1;
        }
        return retVal;
    }

    @Override
    public void orientationUpdate() {

    }

    @Override
    public void timerPulse(int pulseCounter) {

    }
}
