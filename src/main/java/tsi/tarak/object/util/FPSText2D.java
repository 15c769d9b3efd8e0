package tsi.tarak.object.util;

import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.object.hud.text.Text2D;

/**
 * Shows the frames drawn per second, refreshed once a second. (x, y) is the top left corner.
 */
public class FPSText2D extends Text2D {
	protected int mFrames;
	protected long mElapsed;

	public FPSText2D(Paint paint, float x, float y) {
		super(paint, x, y);
		setAlignment(ALIGN_LEFT);
	}

	@Override
	public synchronized void onUpdate(GL10 gl, long elapsedMS) {
		mFrames++;
		mElapsed += elapsedMS;
		if (mElapsed >= 1000) {
			setText("FPS: " + (mFrames * 1000 / mElapsed));
			mFrames = 0;
			mElapsed = 0;
		}
		super.onUpdate(gl, elapsedMS);
	}
}
