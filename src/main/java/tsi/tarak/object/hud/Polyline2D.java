/*
 * Draws a HUD open polyline from consecutive x,y pairs as a GL_LINE_STRIP.
 */
package tsi.tarak.object.hud;

import javax.microedition.khronos.opengles.GL10;

/**
 * A 2D polyline. 
 */
public class Polyline2D extends Generic2D {
	public Polyline2D(float[] line) {
		// Integer division drops a trailing unpaired value, so 5 floats draw 2 vertices.
		super(line, 2, 0, 0, line.length / 2, GL10.GL_LINE_STRIP);
		
		mAutoRotateAlign = true;
	}
}
