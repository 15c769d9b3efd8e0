// Stand-in for the ArcGIS Android map SDK (not served here): a plain coloured marker shape; draws nothing.
package com.esri.core.symbol;

public class SimpleMarkerSymbol extends MarkerSymbol {
    public enum STYLE { CIRCLE }

    private final int color;
    private final int size;
    private final STYLE style;

    public SimpleMarkerSymbol(int color, int size, STYLE style) {
        this.color = color;
        this.size = size;
        this.style = style;
    }

    @Override
    public SimpleMarkerSymbol copy() {
        return copyStateTo(new SimpleMarkerSymbol(color, size, style));
    }
}
