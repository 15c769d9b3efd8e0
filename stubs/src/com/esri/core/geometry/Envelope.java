// Stand-in for the ArcGIS Android map SDK (not served here): an axis-aligned box; empty until all four bounds are set; draws nothing.
package com.esri.core.geometry;

public class Envelope extends Geometry {
    private double xMin = Double.NaN, yMin = Double.NaN, xMax = Double.NaN, yMax = Double.NaN;

    public Envelope() {
    }

    public void setXMin(double v) { xMin = v; }
    public void setXMax(double v) { xMax = v; }
    public void setYMin(double v) { yMin = v; }
    public void setYMax(double v) { yMax = v; }

    public double getXMin() { return xMin; }
    public double getXMax() { return xMax; }
    public double getYMin() { return yMin; }
    public double getYMax() { return yMax; }

    @Override
    public boolean isEmpty() {
        return Double.isNaN(xMin) || Double.isNaN(xMax) || Double.isNaN(yMin) || Double.isNaN(yMax);
    }
}
