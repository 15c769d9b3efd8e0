// Stand-in for the ArcGIS Android map SDK (not served here): vertex list split into paths, shared by Polyline and Polygon; draws nothing.
package com.esri.core.geometry;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiPath extends Geometry {
    private final List<Point> points = new ArrayList<Point>();
    private final List<Integer> pathStarts = new ArrayList<Integer>();

    public void startPath(double x, double y) {
        pathStarts.add(points.size());
        points.add(new Point(x, y));
    }

    public void lineTo(double x, double y) {
        if (pathStarts.isEmpty()) {
            startPath(x, y);
        } else {
            points.add(new Point(x, y));
        }
    }

    /** Starts a new path at the segment's start when asked (or when there is none), then adds its end. */
    public void addSegment(Segment segment, boolean startNewPath) {
        if (startNewPath || pathStarts.isEmpty()) {
            startPath(segment.getStart().getX(), segment.getStart().getY());
        }
        lineTo(segment.getEnd().getX(), segment.getEnd().getY());
    }

    /** Adds the last path's first vertex again, closing it. */
    public void closePathWithLine() {
        if (!pathStarts.isEmpty()) {
            Point first = points.get(pathStarts.get(pathStarts.size() - 1));
            points.add(new Point(first.getX(), first.getY()));
        }
    }

    public Point getPoint(int index) {
        Point p = points.get(index);
        return new Point(p.getX(), p.getY());
    }

    public int getPointCount() {
        return points.size();
    }

    @Override
    public boolean isEmpty() {
        return points.isEmpty();
    }
}
