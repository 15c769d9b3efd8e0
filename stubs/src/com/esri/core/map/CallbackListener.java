// Stand-in for the ArcGIS Android map SDK (not served here): callback for asynchronous results.
package com.esri.core.map;

public interface CallbackListener<T> {
    void onCallback(T result);

    void onError(Throwable e);
}
