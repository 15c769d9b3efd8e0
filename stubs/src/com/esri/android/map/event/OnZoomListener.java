// Stand-in for the ArcGIS Android map SDK (not served here): zoom callbacks (the map view here never calls them).
package com.esri.android.map.event;

public interface OnZoomListener {
    void preAction(float pivotX, float pivotY, double factor);

    void postAction(float pivotX, float pivotY, double factor);
}
