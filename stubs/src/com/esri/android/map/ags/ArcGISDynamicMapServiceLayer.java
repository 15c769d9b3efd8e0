// Stand-in for the ArcGIS Android map SDK (not served here): a dynamic map-service layer known by its URL; fetches and draws no images.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

public class ArcGISDynamicMapServiceLayer extends Layer {
    public ArcGISDynamicMapServiceLayer(String url) {
        super(url);
    }
}
