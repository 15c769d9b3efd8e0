// Stand-in for the ArcGIS Android map SDK (not served here): feature query parameters (holder only; nothing is sent).
package com.esri.core.tasks.ags.query;

public class Query {
    private String where;

    public void setWhere(String where) {
        this.where = where;
    }
}
