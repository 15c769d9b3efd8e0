// Stand-in for the ArcGIS Android map SDK (not served here): a coordinate system known only by its well-known id (wkid).
package com.esri.core.geometry;

public class SpatialReference {
    private final int wkid;

    private SpatialReference(int wkid) {
        this.wkid = wkid;
    }

    public static SpatialReference create(int wkid) {
        return new SpatialReference(wkid);
    }

    public int getID() {
        return wkid;
    }

    @Override
    public String toString() {
        return "SpatialReference(" + wkid + ")";
    }
}
