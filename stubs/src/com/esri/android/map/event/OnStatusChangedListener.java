// Stand-in for the ArcGIS Android map SDK (not served here): map status callback (INITIALIZED once the map view has a size).
package com.esri.android.map.event;

public interface OnStatusChangedListener {
    enum STATUS { INITIALIZED }

    void onStatusChanged(Object source, STATUS status);
}
