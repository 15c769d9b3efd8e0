// Stand-in for the ArcGIS Android map SDK (not served here): a geometry with a symbol, attributes and draw order; draws nothing.
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.HashMap;
import java.util.Map;

public class Graphic {
    private final Geometry geometry;
    private final Symbol symbol;
    private final Map<String, Object> attributes;
    private final int drawOrder;

    /** Keeps a copy of the symbol's current state (callers reuse and rotate symbol objects). */
    public Graphic(Geometry geometry, Symbol symbol) {
        this(geometry, symbol, null, 0);
    }

    /** The attributes map is copied; null gives an empty map. */
    public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes, int drawOrder) {
        this.geometry = geometry;
        this.symbol = symbol == null ? null : symbol.copy();
        this.attributes = attributes == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attributes);
        this.drawOrder = drawOrder;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    /** The graphic's own mutable map, never null. */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Object getAttributeValue(String name) {
        return attributes.get(name);
    }

    public int getDrawOrder() {
        return drawOrder;
    }
}
