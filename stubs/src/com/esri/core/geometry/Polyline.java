// Stand-in for the ArcGIS Android map SDK (not served here): a line made of one or more paths; draws nothing.
package com.esri.core.geometry;

public class Polyline extends MultiPath {
    public Polyline() {
    }
}
