/*
 * Keeps the latest raw accelerometer and magnetometer readings and converts them on demand into an
 * orientation quaternion; subclasses replace onSensorEvent to smooth the same arrays while reusing
 * getOrientation, requiresSensor, setMagVar and swapDefaultOrientation.
 */
package tsi.tarak.sensor.filter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.opengl.Matrix;

import tsi.tarak.util.Quaternion;

public class NoFiltering implements IOrientationFilter {

	protected final float[]	mMagneticValues			= new float[3];
	protected final float[]	mAccelerometerValues	= new float[3];
	/**
	 * Sixteen entries, so getRotationMatrix fills it as a 4x4 matrix, the form Matrix.rotateM
	 * works on.
	 */
	protected final float[]	mRotationMatrix			= new float[16];
	protected boolean		mDefaultOrientation		= false;
	protected double		mMagneticVariation		= 0.0f;

	/* (non-Javadoc)
	 * @see tsi.tarak.sensor.filter.IOrientationFilter#enable()
	 */
	@Override
	public void enable() {
		// do nothing
	}

	/* (non-Javadoc)
	 * @see tsi.tarak.sensor.filter.IOrientationFilter#disable()
	 */
	@Override
	public void disable() {
		// do nothing
	}

	/* (non-Javadoc)
	 * @see tsi.tarak.sensor.filter.IOrientationFilter#getOrientation(float[])
	 */
	@Override
	public void getOrientation( float[] quaternion ) {
		// Gravity from the accelerometer and north from the magnetometer define the rotation; the
		// remap and the two rotations that follow change it to the frame the quaternion is
		// reported in.
		SensorManager.getRotationMatrix( mRotationMatrix, null, mAccelerometerValues, mMagneticValues );
		SensorManager.remapCoordinateSystem( mRotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, mRotationMatrix );
		Matrix.rotateM(mRotationMatrix, 0, 90f, -1, 0, 0);
		Matrix.rotateM(mRotationMatrix, 0, 180f, 0, 0, 1);
		Quaternion.fromRotationMatrix( mRotationMatrix, quaternion );
		
		// Negating x, y and z conjugates the quaternion, which for a unit quaternion is the
		// inverse rotation.
		quaternion[1] = -quaternion[1];
		quaternion[2] = -quaternion[2];
		quaternion[3] = -quaternion[3];
	}

	/* (non-Javadoc)
	 * @see tsi.tarak.sensor.filter.IOrientationFilter#onSensorEvent(android.hardware.SensorEvent)
	 */
	@Override
	public boolean onSensorEvent( SensorEvent event ) {
		switch( event.sensor.getType() ) {
		case Sensor.TYPE_ACCELEROMETER:
			mAccelerometerValues[0] = event.values[0];
			mAccelerometerValues[1] = event.values[1];
			mAccelerometerValues[2] = event.values[2];
			// Returning false here and true for magnetometer events tells the caller an
			// orientation refresh is due only after a magnetometer sample.
			return false;
		case Sensor.TYPE_MAGNETIC_FIELD:
			mMagneticValues[0] = event.values[0];
			mMagneticValues[1] = event.values[1];
			mMagneticValues[2] = event.values[2];
			break;
		default:
			return false;
		}

		return true;
	}

	/* (non-Javadoc)
	 * @see tsi.tarak.sensor.filter.IOrientationFilter#requiresSensor(int)
	 */
	@Override
	public boolean requiresSensor( int type ) {
		return (type == Sensor.TYPE_MAGNETIC_FIELD || type == Sensor.TYPE_ACCELEROMETER);
	}

	/* (non-Javadoc)
	 * @see tsi.tarak.sensor.filter.IOrientationFilter#setMagVar(double)
	 */
	@Override
	public void setMagVar( double magVar ) {
		mMagneticVariation = magVar;
	}

	/* (non-Javadoc)
	 * @see tsi.tarak.sensor.filter.IOrientationFilter#swapDefaultOrientation()
	 */
	@Override
	public void swapDefaultOrientation() {
		// The flag is only ever set to true here; LowPassFilter reads it to turn x and y by a
		// quarter-turn.
		mDefaultOrientation = true;
	}
}
