/*
 * Smooths gyroscope and magnetometer readings with an exponential moving average and blends each
 * accelerometer reading with the previous accelerometer value advanced by the smoothed gyroscope
 * rate times mdt; orientation then comes from the inherited NoFiltering.getOrientation.
 */
package tsi.tarak.sensor.filter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class ComplementaryFilter extends NoFiltering {

	/**
	 * Smoothed gyroscope rates start at zero and are read by the accelerometer step, so the order
	 * in which events arrive changes the blend.
	 */
	protected final float[] mGyroscopeValues = new float[3];
	public float mFilteringFactor = 0.1f;
	public float mdt = 0.01f;

	public ComplementaryFilter( float filteringfactor, float dt ) {
		mFilteringFactor = filteringfactor;
		mdt = dt;
	}

	@Override
	public boolean requiresSensor( int type ) {
		return (type == Sensor.TYPE_MAGNETIC_FIELD || type == Sensor.TYPE_ACCELEROMETER || type == Sensor.TYPE_GYROSCOPE);
	}

	@Override
	public boolean onSensorEvent( SensorEvent event ) {
		switch( event.sensor.getType() ) {
		case Sensor.TYPE_ACCELEROMETER:
			// With factor 0.1, stored 9.8, gyro 0 and reading 9.0: 0.9 + 0.9 * 9.8 = 9.72; a
			// factor of 1 uses the raw reading alone.
			mAccelerometerValues[0] = event.values[0] * mFilteringFactor + (1.0f - mFilteringFactor)
					* (mAccelerometerValues[0] + mGyroscopeValues[0] * mdt);
			mAccelerometerValues[1] = event.values[1] * mFilteringFactor + (1.0f - mFilteringFactor)
					* (mAccelerometerValues[1] + mGyroscopeValues[1] * mdt);
			mAccelerometerValues[2] = event.values[2] * mFilteringFactor + (1.0f - mFilteringFactor)
					* (mAccelerometerValues[2] + mGyroscopeValues[2] * mdt);
			return false;

		case Sensor.TYPE_GYROSCOPE:
			mGyroscopeValues[0] = event.values[0] * mFilteringFactor + mGyroscopeValues[0]
					* (1.0f - mFilteringFactor);
			mGyroscopeValues[1] = event.values[1] * mFilteringFactor + mGyroscopeValues[1]
					* (1.0f - mFilteringFactor);
			mGyroscopeValues[2] = event.values[2] * mFilteringFactor + mGyroscopeValues[2]
					* (1.0f - mFilteringFactor);
			return false;
		case Sensor.TYPE_MAGNETIC_FIELD:
			mMagneticValues[0] = event.values[0] * mFilteringFactor + mMagneticValues[0]
					* (1.0f - mFilteringFactor);
			mMagneticValues[1] = event.values[1] * mFilteringFactor + mMagneticValues[1]
					* (1.0f - mFilteringFactor);
			mMagneticValues[2] = event.values[2] * mFilteringFactor + mMagneticValues[2]
					* (1.0f - mFilteringFactor);
			break;
		default:
			return false;
		}

		// Only magnetometer events reach here, so true signals a new magnetometer sample.
		return true;
	}

}
