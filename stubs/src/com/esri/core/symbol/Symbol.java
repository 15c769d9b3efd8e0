// Stand-in for the ArcGIS Android map SDK (not served here): base type of all symbols; draws nothing.
package com.esri.core.symbol;

public abstract class Symbol {
    /** A copy of this symbol's current state; graphics keep copies so later edits of a shared symbol do not reach them. */
    public abstract Symbol copy();
}
