// Stand-in for the ArcGIS Android map SDK (not served here): a layer holding an ordered list of child layers; draws no tiles.
package com.esri.android.map;

import java.util.ArrayList;
import java.util.List;

public class GroupLayer extends Layer {
    private final List<Layer> children = new ArrayList<Layer>();

    public GroupLayer() {
    }

    /** Appends the child and returns its index. */
    public synchronized int addLayer(Layer layer) {
        children.add(layer);
        return children.size() - 1;
    }

    /** The child at index, or null when out of range. */
    public synchronized Layer getLayer(int index) {
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    public synchronized Layer[] getLayers() {
        return children.toArray(new Layer[0]);
    }
}
