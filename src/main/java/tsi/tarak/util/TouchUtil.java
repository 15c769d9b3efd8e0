/*
 * Rewrites a touch event's coordinates in place to match the rotation last passed to onRotation.
 * ROTATION_90, the initial value, and any unlisted value leave the event unchanged.
 */
package tsi.tarak.util;

import android.view.MotionEvent;
import android.view.Surface;

public class TouchUtil
{
	protected int mHeight;
	protected int mRotation = Surface.ROTATION_90;
	protected int mWidth;

	/**
	 * Remaps the touch coordinates of the event according to the current
	 * rotation.
	 */
	public void onMotionEvent(MotionEvent event)
	{
		float x, y;
		switch (mRotation)
		{
		// With width 480, a touch at (100, 50) becomes (430, 100).
		case Surface.ROTATION_0:
			x = event.getX();
			y = event.getY();
			event.setLocation(mWidth - y, x);
			break;
		case Surface.ROTATION_180:
			x = event.getX();
			y = event.getY();
			event.setLocation(y, mHeight - x);
			break;
		case Surface.ROTATION_270:
			x = event.getX();
			y = event.getY();
			event.setLocation(mWidth - x, mHeight - y);
			break;
		default:
		}
	}

	/**
	 * Width and height start at 0, so this must run before events arrive for the remaps to be
	 * meaningful.
	 */
	public void onRotation(int width, int height, int rotation)
	{
		mRotation = rotation;
		mWidth = width;
		mHeight = height;
	}
}
