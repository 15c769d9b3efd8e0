/*
 * Mutable point whose type field marks Mercator or WGS84 values.
 */
package tsi.tarak.util;

public class Coordinate {
    static final int TYPE_MERCATOR = 0;

    static final int TYPE_WGS84 = 1;

	public int type;
	
	public double x;
	
	public double y;

	public double z;
}
