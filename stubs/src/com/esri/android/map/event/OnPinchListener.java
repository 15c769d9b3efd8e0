// Stand-in for the ArcGIS Android map SDK (not served here): two-finger pinch callbacks with both pointers' screen pixels and a scale factor.
package com.esri.android.map.event;

public interface OnPinchListener {
    void prePointersDown(float x1, float y1, float x2, float y2, double factor);

    void postPointersDown(float x1, float y1, float x2, float y2, double factor);

    void prePointersMove(float x1, float y1, float x2, float y2, double factor);

    void postPointersMove(float x1, float y1, float x2, float y2, double factor);

    void prePointersUp(float x1, float y1, float x2, float y2, double factor);

    void postPointersUp(float x1, float y1, float x2, float y2, double factor);
}
