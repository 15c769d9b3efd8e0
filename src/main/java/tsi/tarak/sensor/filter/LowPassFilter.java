/*
 * Applies an exponential moving average to accelerometer and magnetometer readings, each sensor
 * with its own factor, and returns true for either event so any new sample counts as an update;
 * orientation comes from the inherited NoFiltering.getOrientation.
 */
package tsi.tarak.sensor.filter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class LowPassFilter extends NoFiltering {
	protected float mAccelFilteringFactor;
	protected float mMagFilteringFactor;
	private final float mFilterOffset = 1.0f;
	
	long mLastTime = System.currentTimeMillis();
	
	public LowPassFilter( float magFilteringFactor, float accelFilteringFactor ) {
		mMagFilteringFactor = magFilteringFactor;
		mAccelFilteringFactor = accelFilteringFactor;
	}

	@Override
	public boolean onSensorEvent( SensorEvent event ) {
		switch( event.sensor.getType() ) {
		case Sensor.TYPE_ACCELEROMETER:
			// After swapDefaultOrientation, x and y turn a quarter-turn in place, so (1, 2, z)
			// becomes (2, -1, z); the caller's event.values array is changed as well.
			if( mDefaultOrientation ) {
				float tmp = event.values[0];
				event.values[0] = event.values[1];
				event.values[1] = -tmp;
			}
			mAccelerometerValues[0] = event.values[0] * mAccelFilteringFactor
					+ (1.0f - mAccelFilteringFactor) * mAccelerometerValues[0];
			mAccelerometerValues[1] = event.values[1] * mAccelFilteringFactor
					+ (1.0f - mAccelFilteringFactor) * mAccelerometerValues[1];
			mAccelerometerValues[2] = event.values[2] * mAccelFilteringFactor
					+ (1.0f - mAccelFilteringFactor) * mAccelerometerValues[2];
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			if( mDefaultOrientation ) {
				float tmp = event.values[0];
				event.values[0] = event.values[1];
				event.values[1] = -tmp;
			}
			// mFilterOffset is 1.0, so the effective weight is mMagFilteringFactor; 0.2 with
			// stored 30 and reading 40 gives 8 + 24 = 32.
			mMagneticValues[0] = event.values[0] * (mMagFilteringFactor * mFilterOffset) + mMagneticValues[0]
					* (1.0f - mMagFilteringFactor * mFilterOffset);
			mMagneticValues[1] = event.values[1] * (mMagFilteringFactor * mFilterOffset) + mMagneticValues[1]
					* (1.0f - mMagFilteringFactor * mFilterOffset);
			mMagneticValues[2] = event.values[2] * (mMagFilteringFactor * mFilterOffset) + mMagneticValues[2]
					* (1.0f - mMagFilteringFactor * mFilterOffset);
			break;
		default:
			return false;
		}

		return true;
	}
}
