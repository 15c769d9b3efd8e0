// Stand-in for the ArcGIS Android map SDK (not served here): point-marker symbol state (rotation angle, vertical offset); draws nothing.
package com.esri.core.symbol;

public abstract class MarkerSymbol extends Symbol {
    private float angle;
    private float offsetY;

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAngle() {
        return angle;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /** Copies angle and offset into another marker (used by copy()). */
    protected <T extends MarkerSymbol> T copyStateTo(T other) {
        other.setAngle(angle);
        other.setOffsetY(offsetY);
        return other;
    }
}
