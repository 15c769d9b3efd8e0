// Stand-in for the ArcGIS Android map SDK (not served here): the map's device-location holder; only keeps the auto-pan flag, reads no location.
package com.esri.android.map;

public class LocationService {
    private volatile boolean autoPan;

    LocationService() {
    }

    public boolean isAutoPan() {
        return autoPan;
    }

    public void setAutoPan(boolean autoPan) {
        this.autoPan = autoPan;
    }
}
