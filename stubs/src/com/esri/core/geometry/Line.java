// Stand-in for the ArcGIS Android map SDK (not served here): a straight-line segment; draws nothing.
package com.esri.core.geometry;

public class Line extends Segment {
    public Line() {
    }
}
