// Stand-in for the ArcGIS Android map SDK (not served here): a coloured area fill; draws nothing.
package com.esri.core.symbol;

public class SimpleFillSymbol extends Symbol {
    private final int color;

    public SimpleFillSymbol(int color) {
        this.color = color;
    }

    @Override
    public SimpleFillSymbol copy() {
        return new SimpleFillSymbol(color);
    }
}
