// Stand-in for the ArcGIS Android map SDK (not served here): a segment from a start to an end point; draws nothing.
package com.esri.core.geometry;

public abstract class Segment extends Geometry {
    private Point start = new Point();
    private Point end = new Point();

    public void setStart(Point p) {
        start = new Point(p.getX(), p.getY());
    }

    public void setEnd(Point p) {
        end = new Point(p.getX(), p.getY());
    }

    public Point getStart() {
        return start;
    }

    public Point getEnd() {
        return end;
    }

    @Override
    public boolean isEmpty() {
        return start.isEmpty() || end.isEmpty();
    }
}
