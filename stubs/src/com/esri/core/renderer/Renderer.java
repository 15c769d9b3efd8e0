// Stand-in for the ArcGIS Android map SDK (not served here): how a graphics layer picks symbols; draws nothing.
package com.esri.core.renderer;

public interface Renderer {
}
