// Stand-in for the ArcGIS Android map SDK (not served here): a feature-service layer known by its URL; fetches no features, so it holds only what is added.
package com.esri.android.map.ags;

import com.esri.android.map.GraphicsLayer;

public class ArcGISFeatureLayer extends GraphicsLayer {
    public ArcGISFeatureLayer(String url) {
        super(url);
    }
}
