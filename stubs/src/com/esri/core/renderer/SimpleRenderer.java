// Stand-in for the ArcGIS Android map SDK (not served here): a renderer giving every graphic one default symbol; draws nothing.
package com.esri.core.renderer;

import com.esri.core.symbol.Symbol;

public class SimpleRenderer implements Renderer {
    private final Symbol symbol;

    public SimpleRenderer(Symbol symbol) {
        this.symbol = symbol;
    }
}
