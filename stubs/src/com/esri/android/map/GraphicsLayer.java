// Stand-in for the ArcGIS Android map SDK (not served here): a thread-safe layer of graphics keyed by int id, hit-tested in screen pixels; draws nothing.
package com.esri.android.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.renderer.Renderer;
import com.esri.core.symbol.Symbol;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphicsLayer extends Layer {
    private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
    private int nextId = 0;
    private Renderer renderer;

    public GraphicsLayer() {
    }

    protected GraphicsLayer(String url) {
        super(url);
    }

    public synchronized void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    /** Stores the graphic and returns its new id (unique within this layer, >= 0). */
    public synchronized int addGraphic(Graphic graphic) {
        int id = nextId++;
        graphics.put(id, graphic);
        return id;
    }

    /** The graphic with this id, or null. */
    public synchronized Graphic getGraphic(int id) {
        return graphics.get(id);
    }

    /** Ids of all graphics, in the order they were added. */
    public synchronized int[] getGraphicIDs() {
        int[] ids = new int[graphics.size()];
        int i = 0;
        for (Integer id : graphics.keySet()) {
            ids[i++] = id;
        }
        return ids;
    }

    /**
     * Ids of the point graphics whose screen position lies within tolerance pixels (on both axes)
     * of the screen point (x, y), in the order they were added. Empty when the layer is hidden or
     * not on a map view.
     */
    public synchronized int[] getGraphicIDs(float x, float y, int tolerance) {
        MapView map = mapView;
        if (map == null || !isVisible()) {
            return new int[0];
        }
        int[] hits = new int[graphics.size()];
        int n = 0;
        for (Map.Entry<Integer, Graphic> e : graphics.entrySet()) {
            Geometry g = e.getValue().getGeometry();
            if (g instanceof Point && !g.isEmpty()) {
                Point s = map.toScreenPoint((Point) g);
                if (Math.abs(s.getX() - x) <= tolerance && Math.abs(s.getY() - y) <= tolerance) {
                    hits[n++] = e.getKey();
                }
            }
        }
        int[] result = new int[n];
        System.arraycopy(hits, 0, result, 0, n);
        return result;
    }

    public synchronized void updateGraphic(int id, Geometry geometry) {
        Graphic old = graphics.get(id);
        if (old != null) {
            graphics.put(id, new Graphic(geometry, old.getSymbol(), old.getAttributes(), old.getDrawOrder()));
        }
    }

    /** Replaces the attributes with a copy of the given map. */
    public synchronized void updateGraphic(int id, Map<String, Object> attributes) {
        Graphic old = graphics.get(id);
        if (old != null) {
            graphics.put(id, new Graphic(old.getGeometry(), old.getSymbol(), attributes, old.getDrawOrder()));
        }
    }

    /** Replaces the symbol with a copy of its current state. */
    public synchronized void updateGraphic(int id, Symbol symbol) {
        Graphic old = graphics.get(id);
        if (old != null) {
            graphics.put(id, new Graphic(old.getGeometry(), symbol, old.getAttributes(), old.getDrawOrder()));
        }
    }

    public synchronized void updateGraphic(int id, int drawOrder) {
        Graphic old = graphics.get(id);
        if (old != null) {
            graphics.put(id, new Graphic(old.getGeometry(), old.getSymbol(), old.getAttributes(), drawOrder));
        }
    }

    public synchronized void removeGraphic(int id) {
        graphics.remove(id);
    }

    /** Removes every graphic; ids are not reused. */
    public synchronized void removeAll() {
        graphics.clear();
    }
}
