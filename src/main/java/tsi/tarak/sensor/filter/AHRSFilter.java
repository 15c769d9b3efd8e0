package tsi.tarak.sensor.filter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.FloatMath;
import android.util.Log;

import tsi.tarak.util.Quaternion;
import tsi.tarak.util.Vector;

/**
 * Orientation filter that integrates gyroscope rates into a quaternion on its own thread and
 * steers them toward the measured directions of gravity and magnetic north. Sensor callbacks only
 * store readings; the estimate changes only in update().
 */
public class AHRSFilter implements Runnable, IOrientationFilter {

	/**
	 * Fixed rotations, about x and then about z, applied after the estimate in getOrientation to
	 * map it into the output frame.
	 */
	protected static final Quaternion ROTATE_X_QUAT = Quaternion.fromAxis(1, 0, 0, 90);
	protected static final Quaternion ROTATE_Z_QUAT = Quaternion.fromAxis(0, 0, 1, 180);
	protected float				Kp								= 2.0f;				// proportional gain governs rate of
																					// convergence to accelerometer/magnetometer
	protected float				Ki								= 0.005f;			// integral gain governs rate of
																					// convergence of gyroscope biases
	protected float				halfT							= 0.01f;			// half the sample period
	protected long				lastUpdate						= 0;
	protected int				hertz							= 0;
	protected final Quaternion	mQuaternion						= new Quaternion(
																	1,
																	0,
																	0,
																	0);					// quaternion element
																				// representing the estimated
																// orientation
	protected final Vector		mAccelerometer			= new Vector();		// accelerometer measurements
	protected final Vector		mMagnetometer			= new Vector();		// magnetometer measurements
	protected final Vector		mGyroscope				= new Vector();		// gyroscope measurements in
																			// radians/s
	protected final Vector		mIntegralError			= new Vector();		// integral error terms scaled by
																			// Ki
	protected Vector			mGyroBias								= new Vector();
	protected boolean			mUpdated;
	protected SensorBias mCalibrateGyro;
	protected Thread			mThread;
	protected long				mSleep;

	public AHRSFilter(float kp, float ki, float hrtz) {
		Kp = kp;
		Ki = ki;
		// The third argument is stored as half the sample period, not as a rate.
		halfT = hrtz;

		mUpdated = false;
		// The loop sleeps one full period in milliseconds: halfT 0.01 gives about 20 ms, and the
		// cast drops any fraction.
		mSleep = (long) (halfT * 2.0f * 1000.0f);

		// A Java thread can be started only once, so enable after disable makes a new one.
		mThread = new Thread( this, "AHRSFilter" );
	}

	/* (non-Javadoc)
	 * @see tsi.tarak.sensor.filter.IOrientationFilter#setMagVar(double)
	 */
	@Override
	public void setMagVar( double mag ) {
		// still need to work on properly angle calculations
	}

	/* (non-Javadoc)
	 * @see tsi.tarak.sensor.filter.IOrientationFilter#disable()
	 */
	@Override
	public void disable() {
		try {
			if (mThread.isAlive() == true) {
				// The interrupt ends run() through the InterruptedException from sleep; join waits
				// until the loop has exited, so no update runs after disable returns.
				mThread.interrupt();
				mThread.join();
			}
		}
		catch( Exception e ) {
			Log.d( "Filter", e.toString() );
		}
	}

	/* (non-Javadoc)
	 * @see tsi.tarak.sensor.filter.IOrientationFilter#enable()
	 */
	@Override
	public void enable() {
		try {
			if (mThread.isAlive() == false) {
				if (mThread.getState() == Thread.State.TERMINATED)
					mThread = new Thread( this, "AHRSFilter" );
				mThread.start();
				// Calibration restarts on every start: the first 100 gyroscope samples go to
				// SensorBias before a bias is applied.
				mCalibrateGyro = new SensorBias(100);
			}
		}
		catch( Exception e ) {
			Log.d( "Filter", e.toString() );
		}
	}

	/* (non-Javadoc)
	 * @see tsi.tarak.sensor.filter.IOrientationFilter#getOrientation(float[])
	 */
	@Override
	public synchronized void getOrientation( float[] orientaiton ) {
		// swap x and y then negate x since the compass
		// faces down
		Quaternion sq = new Quaternion(
				mQuaternion.w, mQuaternion.y, -mQuaternion.x, mQuaternion.z);
		// The permuted estimate is rotated into the output frame; the array receives w, -x, -z, y
		// in that order.
		Quaternion xq = sq.multiply(ROTATE_X_QUAT);
		Quaternion q = xq.multiply(ROTATE_Z_QUAT);

		orientaiton[0] = q.w;
		orientaiton[1] = -q.x;
		orientaiton[2] = -q.z;
		orientaiton[3] = q.y;
		// Clearing the flag makes onSensorEvent return false until the filter thread completes
		// another update.
		mUpdated = false;
	}

	/* (non-Javadoc)
	 * @see tsi.tarak.sensor.filter.IOrientationFilter#requiresSensor(int)
	 */
	@Override
	public boolean requiresSensor( int type ) {
		return (type == Sensor.TYPE_MAGNETIC_FIELD || type == Sensor.TYPE_ACCELEROMETER || type == Sensor.TYPE_GYROSCOPE);
	}

	/* (non-Javadoc)
	 * @see tsi.tarak.sensor.filter.IOrientationFilter#swapDefaultOrientation()
	 */
	@Override
	public void swapDefaultOrientation() {

	}

	public void tiltCompensateMag() {

	}

	/**
	 * Synchronized with update() and getOrientation(), which run on other threads while readings
	 * arrive here. Returns whether an update has run since the last getOrientation.
	 */
	@Override
	public synchronized boolean onSensorEvent( SensorEvent event ) {
		switch( event.sensor.getType() ) {
		case Sensor.TYPE_ACCELEROMETER:
			mAccelerometer.x = event.values[0];
			mAccelerometer.y = event.values[1];
			mAccelerometer.z = event.values[2];
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			mMagnetometer.x = event.values[0];
			mMagnetometer.y = event.values[1];
			mMagnetometer.z = event.values[2];
			break;
		case Sensor.TYPE_GYROSCOPE:

			// Once the sample count is reached, the calibration result becomes the bias and the
			// calibrator is dropped, so calibration runs once per enable. Until then the
			// default-constructed bias is subtracted.
			if ( mCalibrateGyro != null && mCalibrateGyro.onUpdate(event.values) == true ) {
				mGyroBias = new Vector(mCalibrateGyro.getMean());

				Log.d( "TiltMag", String.format("Gyro x: %f y: %f z %f", mGyroBias.x, mGyroBias.y, mGyroBias.z ) );

				mCalibrateGyro = null;
			}

			mGyroscope.x = event.values[0]-mGyroBias.x;
			mGyroscope.y = event.values[1]-mGyroBias.y;
			mGyroscope.z = event.values[2]-mGyroBias.z;
			break;
		default:
			break;
		}

		return mUpdated;
	}

	@Override
	public void run() {
		// Runs until interrupted: each pass runs one update and then sleeps for one sample period.
		while( true ) {
			update();
			try {
				Thread.sleep( mSleep );
			}
			catch( InterruptedException e ) {
				break;
			}
		}
	}

	/**
	 * One filter step. It uses halfT as the integration step, so the loop timing has to match it.
	 */
	public synchronized void update() {
	    // auxiliary variables to reduce number of repeated operations
	    float q0 = mQuaternion.w;
		float q1 = mQuaternion.x;
		float q2 = mQuaternion.y;
		float q3 = mQuaternion.z;
		float q0q0 = q0 * q0, q0q1 = q0 * q1, q0q2 = q0 * q2, q0q3 = q0 * q3;
		float q1q1 = q1 * q1, q1q2 = q1 * q2, q1q3 = q1 * q3;
		float q2q2 = q2 * q2, q2q3 = q2 * q3;
		float q3q3 = q3 * q3;
	    float hx, hy, hz, bx, bz;
	    float vx, vy, vz, wx, wy, wz;
	    float ex, ey, ez;

	    // normalise the measurements
	    mAccelerometer.normalise();
	    mMagnetometer.normalise();

	    // compute reference direction of flux
	    float ax = mAccelerometer.x;
	    float ay = mAccelerometer.y;
		float az = mAccelerometer.z;
		float mx = mMagnetometer.x;
		float my = mMagnetometer.y;
		float mz = mMagnetometer.z;
		// Rotate the measured field into the earth frame using the current estimate.
		hx = 2*mx*(0.5f - q2q2 - q3q3) + 2*my*(q1q2 - q0q3) + 2*mz*(q1q3 + q0q2);
	    hy = 2*mx*(q1q2 + q0q3) + 2*my*(0.5f - q1q1 - q3q3) + 2*mz*(q2q3 - q0q1);
	    hz = 2*mx*(q1q3 - q0q2) + 2*my*(q2q3 + q0q1) + 2*mz*(0.5f - q1q1 - q2q2);
	    // Fold the horizontal part onto one axis so the reference has no sideways component; only
	    // the dip and the strength remain.
	    bx = FloatMath.sqrt((hx*hx) + (hy*hy));
	    bz = hz;

	    // estimated direction of gravity and flux (v and w)
	    vx = 2*(q1q3 - q0q2);
	    vy = 2*(q0q1 + q2q3);
	    vz = q0q0 - q1q1 - q2q2 + q3q3;
	    wx = 2*bx*(0.5f - q2q2 - q3q3) + 2*bz*(q1q3 - q0q2);
	    wy = 2*bx*(q1q2 - q0q3) + 2*bz*(q0q1 + q2q3);
	    wz = 2*bx*(q0q2 + q1q3) + 2*bz*(0.5f - q1q1 - q2q2);

	    // error is sum of cross product between reference direction of fields
	    // and direction measured by sensors
	    ex = (ay*vz - az*vy) + (my*wz - mz*wy);
	    ey = (az*vx - ax*vz) + (mz*wx - mx*wz);
	    ez = (ax*vy - ay*vx) + (mx*wy - my*wx);

	    // integral error scaled integral gain
	    mIntegralError.x += Ki*ex;
	    mIntegralError.y += Ki*ey;
	    mIntegralError.z += Ki*ez;

	    // adjust gyroscope measurements
	    float gx = mGyroscope.x + Kp*ex + mIntegralError.x;
	    float gy = mGyroscope.y + Kp*ey + mIntegralError.y;
	    float gz = mGyroscope.z + Kp*ez + mIntegralError.z;

	    // integrate quaternion rate
	    mQuaternion.w += (-mQuaternion.x*gx - mQuaternion.y*gy - mQuaternion.z*gz)*halfT;
	    mQuaternion.x += (mQuaternion.w*gx + mQuaternion.y*gz - mQuaternion.z*gy)*halfT;
	    mQuaternion.y += (mQuaternion.w*gy - mQuaternion.x*gz + mQuaternion.z*gx)*halfT;
	    mQuaternion.z += (mQuaternion.w*gz + mQuaternion.x*gy - mQuaternion.y*gx)*halfT;

	    // normalise quaternion
	    mQuaternion.normalise();
	    mUpdated = true;
	}
}
