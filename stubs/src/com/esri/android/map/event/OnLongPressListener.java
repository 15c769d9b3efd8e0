// Stand-in for the ArcGIS Android map SDK (not served here): long-press callback in screen pixels.
package com.esri.android.map.event;

public interface OnLongPressListener {
    boolean onLongPress(float x, float y);
}
