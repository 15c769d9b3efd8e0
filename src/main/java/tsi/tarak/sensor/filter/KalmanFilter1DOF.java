/*
 * Runs one scalar Kalman filter per axis, where gyroscope events drive the prediction step and
 * accelerometer events the correction, while magnetometer readings get an exponential moving
 * average; the inherited NoFiltering.getOrientation turns the stored accelerometer and
 * magnetometer arrays into a quaternion.
 */
package tsi.tarak.sensor.filter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class KalmanFilter1DOF extends NoFiltering {
	
	/**
	 * Index 0, 1 and 2 match event.values x, y and z; each filter keeps its own angle, bias and
	 * covariance state.
	 */
	protected KalmanFilter[]	mFilter = new KalmanFilter[3];
	protected float mFilteringFactor = 0.1f;

	@Override
	public boolean requiresSensor( int type ) {
		return (type == Sensor.TYPE_MAGNETIC_FIELD || type == Sensor.TYPE_ACCELEROMETER || type == Sensor.TYPE_GYROSCOPE);
	}

	public KalmanFilter1DOF( float filteringfactor, float dt, 
								float R_angle, float Q_gyro, float Q_angle ) {
		mFilteringFactor = filteringfactor;
		
		mFilter[0] = new KalmanFilter();
		mFilter[0].initialize( dt, R_angle, Q_gyro, Q_angle );
		
		mFilter[1] = new KalmanFilter();
		mFilter[1].initialize( dt, R_angle, Q_gyro, Q_angle );
		
		mFilter[2] = new KalmanFilter();
		mFilter[2].initialize( dt, R_angle, Q_gyro, Q_angle );
	}

	@Override
	public boolean onSensorEvent( SensorEvent event ) {
		switch( event.sensor.getType() ) {
		case Sensor.TYPE_ACCELEROMETER:
			// onUpdate corrects each axis toward the reading; the prediction step runs on
			// gyroscope events. Returning false leaves magnetometer events as the only ones that
			// report new data.
			mAccelerometerValues[0] = mFilter[0].onUpdate( event.values[0] );
			mAccelerometerValues[1] = mFilter[1].onUpdate( event.values[1] );
			mAccelerometerValues[2] = mFilter[2].onUpdate( event.values[2] );
			return false;
		case Sensor.TYPE_GYROSCOPE:
			// Each call advances that axis's estimate by (rate minus bias) * dt and grows its
			// covariance.
			mFilter[0].onPredict( event.values[0] );
			mFilter[1].onPredict( event.values[1] );
			mFilter[2].onPredict( event.values[2] );
			return false;
		case Sensor.TYPE_MAGNETIC_FIELD:
			// With factor 0.1, stored 40 and reading 50: 5 + 0.9 * 40 = 41.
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

		return true;
	}
}
