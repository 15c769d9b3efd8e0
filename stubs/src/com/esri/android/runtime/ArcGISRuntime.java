// Stand-in for the ArcGIS Android map SDK (not served here): runtime licensing entry point; setClientId does nothing.
package com.esri.android.runtime;

public class ArcGISRuntime {
    private ArcGISRuntime() {
    }

    public static void setClientId(String clientId) {
    }
}
