// Stand-in for the ArcGIS Android map SDK (not served here): base type of all geometries; draws nothing.
package com.esri.core.geometry;

public abstract class Geometry {
    public abstract boolean isEmpty();
}
