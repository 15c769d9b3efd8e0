package tsi.tarak.sensor.rotation;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Reports how the device is turned, as one of the Surface.ROTATION_* values.
 * 
 * On enable the current display rotation is reported. After that the physical orientation of
 * the device is followed, so a view locked to one orientation can still turn its HUD.
 */
public class RotationSensor extends OrientationEventListener {
	/** Receives the rotation whenever it changes. */
	public static interface Listener {
		public void onRotationChanged(int rotation);
	}

	protected Listener mListener;
	protected WindowManager mWindowManager;
	/** The last reported rotation, or -1 when none has been reported. */
	protected int mRotation = -1;

	public RotationSensor(Context context) {
		super(context, SensorManager.SENSOR_DELAY_NORMAL);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Stops following the device. Safe to call when not enabled.
	 */
	@Override
	public void disable() {
		super.disable();
		mRotation = -1;
	}

	/**
	 * Reports the display rotation, then follows the device orientation.
	 */
	@Override
	public void enable() {
		if (mWindowManager != null) {
			onRotation(mWindowManager.getDefaultDisplay().getRotation());
		}
		if (canDetectOrientation()) {
			super.enable();
		}
	}

	/**
	 * Maps the device angle (clockwise from its natural position) to the display rotation that
	 * would keep the content upright.
	 */
	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation == ORIENTATION_UNKNOWN) return;

		int rotation;
		if (orientation >= 315 || orientation < 45) {
			rotation = Surface.ROTATION_0;
		} else if (orientation < 135) {
			rotation = Surface.ROTATION_270;
		} else if (orientation < 225) {
			rotation = Surface.ROTATION_180;
		} else {
			rotation = Surface.ROTATION_90;
		}
		onRotation(rotation);
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	protected void onRotation(int rotation) {
		if (rotation != mRotation) {
			mRotation = rotation;
			if (mListener != null) {
				mListener.onRotationChanged(rotation);
			}
		}
	}
}
