// Stand-in for the ArcGIS Android map SDK (not served here): result set of a feature query (holder only).
package com.esri.core.map;

public class FeatureSet {
}
