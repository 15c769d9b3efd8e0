// Stand-in for the ArcGIS Android map SDK (not served here): a cached map-service layer known by its URL; fetches and draws no tiles.
package com.esri.android.map.ags;

import com.esri.android.map.Layer;

public class ArcGISTiledMapServiceLayer extends Layer {
    public ArcGISTiledMapServiceLayer(String url) {
        super(url);
    }
}
