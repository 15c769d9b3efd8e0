// Stand-in for the ArcGIS Android map SDK (not served here): an area made of one or more rings; draws nothing.
package com.esri.core.geometry;

public class Polygon extends MultiPath {
    public Polygon() {
    }
}
