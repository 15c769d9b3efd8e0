// Stand-in for the ArcGIS Android map SDK (not served here): projects points between WGS84 lon/lat (4326) and Web Mercator (102100/3857).
package com.esri.core.geometry;

public class GeometryEngine {
    private static final double R = 6378137.0;

    private GeometryEngine() {
    }

    private static boolean isMercator(int wkid) {
        return wkid == 102100 || wkid == 3857;
    }

    /**
     * Identity when either reference is null or both have the same wkid (same kind). Otherwise a
     * Point is projected between 4326 and Web Mercator and a new Point is returned; other pairs or
     * other geometries are not supported.
     */
    public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
        if (geometry == null || from == null || to == null) {
            return geometry;
        }
        int a = from.getID();
        int b = to.getID();
        if (a == b || (isMercator(a) && isMercator(b))) {
            return geometry;
        }
        if (!(geometry instanceof Point)) {
            throw new UnsupportedOperationException("only Point geometries are projected");
        }
        Point p = (Point) geometry;
        if (a == 4326 && isMercator(b)) {
            double x = R * Math.toRadians(p.getX());
            double y = R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(p.getY()) / 2));
            return new Point(x, y);
        }
        if (isMercator(a) && b == 4326) {
            double lon = Math.toDegrees(p.getX() / R);
            double lat = Math.toDegrees(2 * Math.atan(Math.exp(p.getY() / R)) - Math.PI / 2);
            return new Point(lon, lat);
        }
        throw new UnsupportedOperationException("projection " + a + " -> " + b + " not supported");
    }

    /** For a Point the point itself; for a MultiPath its nearest vertex; otherwise the input point. */
    public static Proximity2DResult getNearestCoordinate(Geometry geometry, Point inputPoint, boolean testPolygonInterior) {
        if (geometry instanceof Point) {
            Point p = (Point) geometry;
            return new Proximity2DResult(new Point(p.getX(), p.getY()));
        }
        Point best = new Point(inputPoint.getX(), inputPoint.getY());
        if (geometry instanceof MultiPath) {
            MultiPath mp = (MultiPath) geometry;
            double bestD = Double.MAX_VALUE;
            for (int i = 0; i < mp.getPointCount(); i++) {
                Point v = mp.getPoint(i);
                double d = Math.hypot(v.getX() - inputPoint.getX(), v.getY() - inputPoint.getY());
                if (d < bestD) {
                    bestD = d;
                    best = v;
                }
            }
        }
        return new Proximity2DResult(best);
    }
}
