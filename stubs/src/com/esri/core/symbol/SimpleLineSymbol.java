// Stand-in for the ArcGIS Android map SDK (not served here): a coloured line style; draws nothing.
package com.esri.core.symbol;

public class SimpleLineSymbol extends Symbol {
    public enum STYLE { SOLID }

    private final int color;
    private final float width;
    private final STYLE style;

    public SimpleLineSymbol(int color, float width) {
        this(color, width, STYLE.SOLID);
    }

    public SimpleLineSymbol(int color, float width, STYLE style) {
        this.color = color;
        this.width = width;
        this.style = style;
    }

    @Override
    public SimpleLineSymbol copy() {
        return new SimpleLineSymbol(color, width, style);
    }
}
