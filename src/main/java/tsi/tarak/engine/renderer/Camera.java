/*
 * Holds the viewer's position and orientation quaternion and turns them into the modelview
 * transform each frame. Position is set or shifted in place. Orientation arrives as a w, x, y, z
 * array and gets magnetic and fixed tilt corrections applied. The getters hand out copies or
 * single fields. Every public method is synchronized, so sensor threads and the GL thread never
 * see a half-written update.
 */
package tsi.tarak.engine.renderer;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.util.Quaternion;
import tsi.tarak.util.Vector;

public class Camera {
	protected final Quaternion mOrientation = new Quaternion();
	protected final Vector mPosition = new Vector();
	protected float mMagneticVariation = 0;
	protected boolean mUseRawValues = false;
	
	/**
	 * Converts the unit quaternion to axis-angle form: w = 0.7071 gives 2 * acos(w) = 90 degrees
	 * about (x, y, z). The rotation comes before the negated translation, so the world is shifted
	 * opposite the camera and then turned.
	 */
	public synchronized void camera(GL10 gl) {
		gl.glRotatef((float)(2.0f * Math.acos(mOrientation.w) * 180.0f / Math.PI),
													mOrientation.x, 
													mOrientation.y, 
													mOrientation.z);
		gl.glTranslatef(-mPosition.x, -mPosition.y, -mPosition.z);
	}
	
	public synchronized Quaternion getOrientation() {
		return new Quaternion(mOrientation);
	}
	
	public synchronized Vector getPosition() {
		return new Vector(mPosition);
	}
	
	public synchronized float getPositionX() {
		return mPosition.x;
	}
	
	public synchronized float getPositionY() {
		return mPosition.y;
	}
	
	public synchronized float getPositionZ() {
		return mPosition.z;
	}
	
	/**
	 * The result lies in [0, 360). For example, euler.y = 0 gives 0 + 180 = 180, and euler.y = pi
	 * gives 180 + 180 = 360, which wraps to 0.
	 */
	public synchronized float getYaw() {
		Float yaw;
		Quaternion quaternion = getOrientation();
		if (quaternion != null){
			Vector euler = quaternion.toEulerAngles();
			if (euler != null){
				yaw = toDegrees(euler.y);
				yaw += 180f;
				if (yaw >= 360) yaw -= 360; // Remain inbounds
			} else {
				yaw = 0f;
			}
		} else {
			yaw = 0f;
		}
		return yaw;
	}
	
	public synchronized void movePosition(float x, float y, float z) {
		mPosition.x += x;
		mPosition.y += y;
		mPosition.z += z;
	}
	
	public synchronized void movePosition(Vector vec) {
		mPosition.x += vec.x;
		mPosition.y += vec.y;
		mPosition.z += vec.z;
	}
	
	public synchronized void movePositionX(float x) {
		mPosition.x += x;
	}
	
	public synchronized void movePositionY(float y) {
		mPosition.y += y;
	}
	
	public synchronized void movePositionZ(float z) {
		mPosition.z += z;
	}
	
	/**
	 * Stored in radians, so 10 degrees becomes about 0.1745.
	 */
	public synchronized void setMagneticVariation(float magvarInDegrees) {
		mMagneticVariation = magvarInDegrees / 180f * (float)Math.PI;
	}
	
	/**
	 * The array must hold at least four values, in w, x, y, z order.
	 */
	public synchronized void setOrientation(float[] orientation) {
		mOrientation.w = orientation[0];
		mOrientation.x = orientation[1];
		mOrientation.y = orientation[2];
		mOrientation.z = orientation[3];
		
		// Apply the magnetic variation unless raw sensor values are requested.
		if (!mUseRawValues) {
			// Pre-multiplying applies the magnetic variation as a rotation built from the second
			// Euler argument, on top of the sensor rotation.
			final Quaternion t = Quaternion.multiply(Quaternion.fromEulerAngle(0, mMagneticVariation, 0), mOrientation);
			mOrientation.w = t.w;
			mOrientation.x = t.x;
			mOrientation.y = t.y;
			mOrientation.z = t.z;
		}
		
		// This pi/60 (3 degree) rotation from the first Euler argument is applied on every call,
		// raw or not.
		final Quaternion t = Quaternion.multiply(Quaternion.fromEulerAngle((float) Math.PI / 60f, 0f, 0f), mOrientation);
		mOrientation.w = t.w;
		mOrientation.x = t.x;
		mOrientation.y = t.y;
		mOrientation.z = t.z;
	}
	
	/**
	 * Copied as given, with neither correction applied.
	 */
	public synchronized void setOrientation(Quaternion orientation) {
		mOrientation.w = orientation.w;
		mOrientation.x = orientation.x;
		mOrientation.y = orientation.y;
		mOrientation.z = orientation.z;
	}
	
	public synchronized void setPosition(float x, float y, float z) {
		mPosition.x = x;
		mPosition.y = y;
		mPosition.z = z;
	}
	
	public synchronized void setPosition(Vector position) {
		mPosition.x = position.x;
		mPosition.y = position.y;
		mPosition.z = position.z;
	}
	
	public synchronized void setPositionX(float x) {
		mPosition.x = x;
	}
	
	public synchronized void setPositionY(float y) {
		mPosition.y = y;
	}
	
	public synchronized void setPositionZ(float z) {
		mPosition.z = z;
	}
	
	public synchronized void setRaw(boolean raw) {
		mUseRawValues = raw;
	}
	
	/**
	 * Wraps into [0, 360) with one step each way, so -pi/2 gives -90 and then 270; inputs more
	 * than one extra turn out stay out of range.
	 */
	private Float toDegrees(float radians) {
		radians = radians / (float) Math.PI * 180;

		if (radians < 0)
			radians += 360;

		if (radians >= 360)
			radians -= 360;

		Float result = 0f;

		try {
			result = Float.valueOf(radians);
		} catch (Exception ex) {
			result = Float.valueOf(0f);
		}
		return result;
	}
}
