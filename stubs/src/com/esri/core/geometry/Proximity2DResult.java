// Stand-in for the ArcGIS Android map SDK (not served here): result of a nearest-coordinate search.
package com.esri.core.geometry;

public class Proximity2DResult {
    private final Point coordinate;

    Proximity2DResult(Point coordinate) {
        this.coordinate = coordinate;
    }

    public Point getCoordinate() {
        return coordinate;
    }
}
