// Stand-in for the ArcGIS Android map SDK (not served here): callout look settings; stored only, nothing is styled.
package com.esri.android.map;

public class CalloutStyle {
    private int anchor;

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }
}
