// Stand-in for the ArcGIS Android map SDK (not served here): one-finger drag callbacks, each with from (x, y) and to (x, y) screen pixels.
package com.esri.android.map.event;

public interface OnPanListener {
    void prePointerMove(float fromX, float fromY, float toX, float toY);

    void postPointerMove(float fromX, float fromY, float toX, float toY);

    void prePointerUp(float fromX, float fromY, float toX, float toY);

    void postPointerUp(float fromX, float fromY, float toX, float toY);
}
