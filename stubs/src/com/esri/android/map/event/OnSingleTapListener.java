// Stand-in for the ArcGIS Android map SDK (not served here): single-tap callback in screen pixels.
package com.esri.android.map.event;

public interface OnSingleTapListener {
    void onSingleTap(float x, float y);
}
