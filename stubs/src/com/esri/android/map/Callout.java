// Stand-in for the ArcGIS Android map SDK (not served here): the map view's one callout; shows its content view as a child of the map view above a map point.
package com.esri.android.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.esri.core.geometry.Point;

/**
 * While showing, the content view is a child of the map view, placed (by translation) with its
 * bottom centre at the screen position of the coordinates, moved right by the x offset and up by
 * the y offset. View changes run on the UI thread (posted when called from another thread).
 */
public class Callout {
    private final MapView map;
    private final CalloutStyle style = new CalloutStyle();
    private volatile View content;
    private volatile Point coordinates;
    private volatile int offsetX;
    private volatile int offsetY;
    private volatile boolean showing;

    Callout(MapView map) {
        this.map = map;
    }

    public void setCoordinates(Point point) {
        coordinates = point;
        refresh();
    }

    public CalloutStyle getStyle() {
        return style;
    }

    /** Style resources are not read. */
    public void setStyle(int styleResId) {
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        refresh();
    }

    public void setMaxWidth(int maxWidth) {
    }

    public void setContent(final View view) {
        map.runOnUi(new Runnable() {
            public void run() {
                View old = content;
                if (old != null && old != view && old.getParent() == map) {
                    map.removeView(old);
                }
                content = view;
                if (showing) {
                    attach();
                }
            }
        });
    }

    public void show() {
        showing = true;
        map.runOnUi(new Runnable() {
            public void run() {
                if (showing) {
                    attach();
                }
            }
        });
    }

    public void hide() {
        showing = false;
        map.runOnUi(new Runnable() {
            public void run() {
                View v = content;
                if (!showing && v != null && v.getParent() == map) {
                    map.removeView(v);
                }
            }
        });
    }

    public boolean isShowing() {
        return showing;
    }

    /** Moves the content to the current coordinates and offset. */
    public void refresh() {
        map.runOnUi(new Runnable() {
            public void run() {
                position();
            }
        });
    }

    private void attach() {
        View v = content;
        if (v == null) {
            return;
        }
        if (v.getParent() != map) {
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            map.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        v.setVisibility(View.VISIBLE);
        position();
    }

    /** Called on the UI thread, also after each layout of the map view. */
    void position() {
        View v = content;
        Point c = coordinates;
        if (!showing || v == null || c == null || v.getParent() != map) {
            return;
        }
        Point s = map.toScreenPoint(c);
        v.setTranslationX((float) s.getX() + offsetX - v.getMeasuredWidth() / 2f);
        v.setTranslationY((float) s.getY() - offsetY - v.getMeasuredHeight());
    }
}
