// Stand-in for the ArcGIS Android map SDK (not served here): base map layer holding visibility, name, opacity, scale range and service URL; draws no tiles.
package com.esri.android.map;

public abstract class Layer {
    private final String url;
    private volatile boolean visible = true;
    private volatile String name;
    private volatile float opacity = 1f;
    private volatile double minScale;
    private volatile double maxScale;
    /** The map view this layer was added to (set and cleared by MapView). */
    volatile MapView mapView;

    protected Layer() {
        this(null);
    }

    protected Layer(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    public double getMinScale() {
        return minScale;
    }

    public void setMinScale(double minScale) {
        this.minScale = minScale;
    }

    public double getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(double maxScale) {
        this.maxScale = maxScale;
    }

    /** Releases the layer's resources; nothing to release here. */
    public void recycle() {
    }
}
