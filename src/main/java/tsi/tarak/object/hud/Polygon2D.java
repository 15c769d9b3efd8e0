package tsi.tarak.object.hud;

import javax.microedition.khronos.opengles.GL10;

/**
 * A 2D closed polygon used to render an arbitrary polygon outline.
 */
public class Polygon2D extends Generic2D {
	/**
	 * Initializes the HUD artifact.
	 * 
	 * @param poly The array of 2D points that define your polygon outline.
	 */
	public Polygon2D(float[] poly) {
		// An odd-length array drops its last value. GL_LINE_LOOP closes back to the first point,
		// so do not repeat it at the end.
		super(poly, 2, 0, 0, poly.length / 2, GL10.GL_LINE_LOOP);
	}
	
	public void movePts(float[] poly){
		// setPoints also resets the colour, the line width and auto-align.
		setPoints(poly, 2, 0, 0, poly.length / 2, GL10.GL_LINE_LOOP);
	}
}
