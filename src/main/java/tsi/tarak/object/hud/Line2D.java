package tsi.tarak.object.hud;

import javax.microedition.khronos.opengles.GL10;

/**
 * A hud line object that stores 2D coordinates.
 */
public class Line2D extends Generic2D {
	public Line2D(float x1, float y1, float x2, float y2) {
		// Two vertices drawn with GL_LINES make exactly one segment, drawn at mLineWidth.
		super(new float[] { x1, y1, x2, y2 }, 2, 0, 0, 2, GL10.GL_LINES);
	}
}
