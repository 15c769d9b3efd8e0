// Stand-in for the ArcGIS Android map SDK (not served here): a marker drawn from a Drawable; keeps its size, angle and offset; draws nothing.
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

public class PictureMarkerSymbol extends MarkerSymbol {
    private final Drawable drawable;

    public PictureMarkerSymbol(Drawable drawable) {
        this.drawable = drawable;
    }

    /** The drawable's intrinsic height in pixels (0 without a drawable). */
    public float getHeight() {
        return drawable == null ? 0 : Math.max(0, drawable.getIntrinsicHeight());
    }

    @Override
    public PictureMarkerSymbol copy() {
        return copyStateTo(new PictureMarkerSymbol(drawable));
    }
}
