// Stand-in for the ArcGIS Android map SDK (not served here): map view keeping layers, centre and resolution, turning touches into map events; draws no tiles.
package com.esri.android.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnPinchListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;

import java.util.ArrayList;
import java.util.List;

/**
 * View state: centre (map units), resolution (map units per pixel) and the view size. Screen y
 * grows downwards, map y upwards. The map reference is Web Mercator (102100), reported once the
 * view has a size; INITIALIZED is then sent once to the status listener.
 *
 * Touch: one finger down and up without moving past the touch slop is a single tap; held past the
 * long-press timeout it is a long press; moved past the slop it pans (each step is
 * pre/postPointerMove(from, to) around the centre change; the final up gives
 * pre/postPointerUp(pan start, up point)). A second finger starts a pinch: pointer-down gives
 * pre/postPointersDown(factor 1), each move zooms about the fingers' midpoint by the span ratio
 * (pre/postPointersMove with that ratio), and the second finger's up gives pre/postPointersUp with
 * the ratio of final to starting span.
 */
public class MapView extends FrameLayout {
    private static final double DPI = 96.0;
    private static final double METERS_PER_INCH = 0.0254;
    /** The Web Mercator world width (2 pi R) over 256 pixels. */
    private static final double WORLD_RESOLUTION = 156543.03392804097;

    private double centerX;
    private double centerY;
    private double resolution = WORLD_RESOLUTION;
    private int viewWidth;
    private int viewHeight;

    private volatile SpatialReference spatialReference;
    private boolean initializedSent;
    private final List<Layer> layers = new ArrayList<Layer>();
    private final Callout callout = new Callout(this);
    private final LocationService locationService = new LocationService();

    private OnStatusChangedListener statusListener;
    private OnSingleTapListener singleTapListener;
    private OnLongPressListener longPressListener;
    private OnPanListener panListener;
    private OnPinchListener pinchListener;

    private final Handler ui = new Handler(Looper.getMainLooper());
    private final GestureDetector gestures;
    private boolean panning;
    private float panStartX;
    private float panStartY;
    private boolean pinching;
    private double pinchStartSpan;
    private double pinchLastSpan;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new Gestures());
    }

    // ---- listeners ----

    /** If the view already has a size and INITIALIZED was not sent yet, it is posted to this listener. */
    public void setOnStatusChangedListener(OnStatusChangedListener listener) {
        statusListener = listener;
        if (spatialReference != null && !initializedSent) {
            ui.post(new Runnable() {
                public void run() {
                    sendInitialized();
                }
            });
        }
    }

    public void setOnSingleTapListener(OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    public void setOnLongPressListener(OnLongPressListener listener) {
        longPressListener = listener;
    }

    public void setOnPanListener(OnPanListener listener) {
        panListener = listener;
    }

    public void setOnPinchListener(OnPinchListener listener) {
        pinchListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (this) {
            viewWidth = w;
            viewHeight = h;
        }
        if (w > 0 && h > 0) {
            if (spatialReference == null) {
                spatialReference = SpatialReference.create(102100);
            }
            sendInitialized();
        }
    }

    private void sendInitialized() {
        OnStatusChangedListener l = statusListener;
        if (!initializedSent && l != null) {
            initializedSent = true;
            l.onStatusChanged(this, OnStatusChangedListener.STATUS.INITIALIZED);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        callout.position();
    }

    // ---- layers ----

    /** Appends the layer and returns its index. */
    public synchronized int addLayer(Layer layer) {
        layers.add(layer);
        layer.mapView = this;
        return layers.size() - 1;
    }

    /** Inserts the layer at index (0 = bottom; clamped to the list) and returns that index. */
    public synchronized int addLayer(Layer layer, int index) {
        index = Math.max(0, Math.min(index, layers.size()));
        layers.add(index, layer);
        layer.mapView = this;
        return index;
    }

    public synchronized void removeLayer(Layer layer) {
        if (layers.remove(layer) && layer.mapView == this) {
            layer.mapView = null;
        }
    }

    public synchronized void removeAll() {
        for (Layer l : layers) {
            l.mapView = null;
        }
        layers.clear();
    }

    /** The layer at index, or null when out of range. */
    public synchronized Layer getLayer(int index) {
        return index >= 0 && index < layers.size() ? layers.get(index) : null;
    }

    /** The first top-level layer whose URL equals url, or null. */
    public synchronized Layer getLayerByURL(String url) {
        for (Layer l : layers) {
            if (url != null && url.equals(l.getUrl())) {
                return l;
            }
        }
        return null;
    }

    public synchronized Layer[] getLayers() {
        return layers.toArray(new Layer[0]);
    }

    // ---- view state ----

    /** Web Mercator (102100) once the view has a size, null before. */
    public SpatialReference getSpatialReference() {
        return spatialReference;
    }

    public synchronized double getResolution() {
        return resolution;
    }

    /** Scale denominator at 96 dpi. */
    public synchronized double getScale() {
        return resolution * DPI / METERS_PER_INCH;
    }

    public synchronized Point getCenter() {
        return new Point(centerX, centerY);
    }

    /** The visible area as a 4-vertex polygon: top-left, top-right, bottom-right, bottom-left. */
    public synchronized Polygon getExtent() {
        double hw = viewWidth / 2.0 * resolution;
        double hh = viewHeight / 2.0 * resolution;
        Polygon p = new Polygon();
        p.startPath(centerX - hw, centerY + hh);
        p.lineTo(centerX + hw, centerY + hh);
        p.lineTo(centerX + hw, centerY - hh);
        p.lineTo(centerX - hw, centerY - hh);
        return p;
    }

    /** Centres on an Envelope and picks the resolution that fits it in the view; a Point is centred on. */
    public void setExtent(Geometry geometry) {
        if (geometry instanceof Envelope && !geometry.isEmpty()) {
            Envelope e = (Envelope) geometry;
            synchronized (this) {
                centerX = (e.getXMin() + e.getXMax()) / 2;
                centerY = (e.getYMin() + e.getYMax()) / 2;
                double fit = Math.max(Math.abs(e.getXMax() - e.getXMin()) / Math.max(viewWidth, 1),
                        Math.abs(e.getYMax() - e.getYMin()) / Math.max(viewHeight, 1));
                if (fit > 0) {
                    resolution = fit;
                }
            }
            viewChanged();
        } else if (geometry instanceof Point) {
            centerAt((Point) geometry, false);
        }
    }

    /** Moves the centre at once (no animation). */
    public void centerAt(Point point, boolean animated) {
        synchronized (this) {
            centerX = point.getX();
            centerY = point.getY();
        }
        viewChanged();
    }

    /** Screen pixel (relative to this view) to map point. */
    public synchronized Point toMapPoint(Point screen) {
        return new Point(centerX + (screen.getX() - viewWidth / 2.0) * resolution,
                centerY - (screen.getY() - viewHeight / 2.0) * resolution);
    }

    /** Map point to screen pixel (relative to this view). */
    public synchronized Point toScreenPoint(Point map) {
        return new Point((map.getX() - centerX) / resolution + viewWidth / 2.0,
                (centerY - map.getY()) / resolution + viewHeight / 2.0);
    }

    private synchronized void panBy(float dx, float dy) {
        centerX += dx * resolution;
        centerY -= dy * resolution;
    }

    /** Zooms by factor (> 1 zooms in) keeping the map point under screen (fx, fy) in place. */
    private synchronized void zoomBy(double factor, float fx, float fy) {
        Point pivot = toMapPoint(new Point(fx, fy));
        resolution /= factor;
        centerX = pivot.getX() - (fx - viewWidth / 2.0) * resolution;
        centerY = pivot.getY() + (fy - viewHeight / 2.0) * resolution;
    }

    private void viewChanged() {
        postInvalidate();
        callout.refresh();
    }

    // ---- other ----

    public Callout getCallout() {
        return callout;
    }

    public LocationService getLocationService() {
        return locationService;
    }

    public void pause() {
    }

    public void unpause() {
    }

    void runOnUi(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            ui.post(r);
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN && ev.getPointerCount() == 2) {
            pinching = true;
            pinchStartSpan = pinchLastSpan = span(ev);
            OnPinchListener l = pinchListener;
            if (l != null) {
                l.prePointersDown(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1), 1.0);
                l.postPointersDown(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1), 1.0);
            }
        } else if (action == MotionEvent.ACTION_MOVE && pinching && ev.getPointerCount() >= 2) {
            double span = span(ev);
            double factor = pinchLastSpan > 0 ? span / pinchLastSpan : 1.0;
            pinchLastSpan = span;
            OnPinchListener l = pinchListener;
            if (l != null) {
                l.prePointersMove(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1), factor);
            }
            zoomBy(factor, (ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
            viewChanged();
            if (l != null) {
                l.postPointersMove(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1), factor);
            }
        } else if (action == MotionEvent.ACTION_POINTER_UP && pinching) {
            pinching = false;
            double factor = pinchStartSpan > 0 ? span(ev) / pinchStartSpan : 1.0;
            OnPinchListener l = pinchListener;
            if (l != null) {
                l.prePointersUp(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1), factor);
                l.postPointersUp(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1), factor);
            }
        }

        gestures.onTouchEvent(ev);

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pinching = false;
            if (panning) {
                panning = false;
                OnPanListener l = panListener;
                if (l != null) {
                    l.prePointerUp(panStartX, panStartY, ev.getX(), ev.getY());
                    l.postPointerUp(panStartX, panStartY, ev.getX(), ev.getY());
                }
            }
        }
        return true;
    }

    private static double span(MotionEvent ev) {
        return Math.hypot(ev.getX(1) - ev.getX(0), ev.getY(1) - ev.getY(0));
    }

    private class Gestures implements GestureDetector.OnGestureListener {
        public boolean onDown(MotionEvent e) {
            return true;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            OnSingleTapListener l = singleTapListener;
            if (l != null) {
                l.onSingleTap(e.getX(), e.getY());
            }
            return true;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (pinching || e2.getPointerCount() > 1) {
                return false;
            }
            float toX = e2.getX();
            float toY = e2.getY();
            float fromX = toX + distanceX;
            float fromY = toY + distanceY;
            if (!panning) {
                panning = true;
                panStartX = fromX;
                panStartY = fromY;
            }
            OnPanListener l = panListener;
            if (l != null) {
                l.prePointerMove(fromX, fromY, toX, toY);
            }
            panBy(distanceX, distanceY);
            viewChanged();
            if (l != null) {
                l.postPointerMove(fromX, fromY, toX, toY);
            }
            return true;
        }

        public void onLongPress(MotionEvent e) {
            OnLongPressListener l = longPressListener;
            if (l != null) {
                l.onLongPress(e.getX(), e.getY());
            }
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
