package tsi.tarak.object.util;

import android.graphics.Paint;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.object.hud.text.Text2D;
import tsi.tarak.util.Quaternion;
import tsi.tarak.util.Vector;

/**
 * Shows the device orientation as heading, attitude and bank in degrees, refreshed at most ten
 * times a second. (x, y) is the top left corner.
 */
public class OrientationDebug extends Text2D {
	protected final float[] mOrientation = new float[4];
	protected boolean mChanged;
	protected long mElapsed;

	public OrientationDebug(Paint paint, float x, float y) {
		super(paint, x, y);
		setAlignment(ALIGN_LEFT);
	}

	@Override
	public synchronized void onOrientation(float[] orientation) {
		System.arraycopy(orientation, 0, mOrientation, 0, 4);
		mChanged = true;
	}

	@Override
	public synchronized void onUpdate(GL10 gl, long elapsedMS) {
		mElapsed += elapsedMS;
		if (mChanged && mElapsed >= 100) {
			Vector euler = Quaternion.toEulerAngles(mOrientation);
			setText(String.format(Locale.US, "H %.0f  A %.0f  B %.0f",
					Math.toDegrees(euler.y), Math.toDegrees(euler.z), Math.toDegrees(euler.x)));
			mChanged = false;
			mElapsed = 0;
		}
		super.onUpdate(gl, elapsedMS);
	}

	@Override
	public boolean requiresOnOrientation() {
		return true;
	}
}
