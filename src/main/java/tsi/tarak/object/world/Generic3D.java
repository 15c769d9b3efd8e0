/*
 * Draws any client-side vertex array as one primitive, with its own position, rotation, scale and
 * colour. The vertices are copied once into a direct, native-order float buffer. onDrawWorld
 * pushes the matrix, moves to mCenter, applies mRotate and mScale, and calls glDrawArrays with the
 * caller's mode, first and count. A georegistered instance stores latitude and longitude and
 * recomputes mCenter's x and z through mLocUtility on origin changes and in the lat/lng setters.
 * Its altitude stays in mCenter.y. An instance built from a Vector uses that centre as given and
 * asks for no onCamera calls.
 */
package tsi.tarak.object.world;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.object.BaseObject;
import tsi.tarak.util.Vector;

public class Generic3D extends BaseObject {
	protected FloatBuffer mVertexBuffer;
	protected float mLineWidth;
	protected int mSize;
	protected int mStride;
	protected int mFirst;
	protected int mCount;
	protected int mMode;
	protected float[] mColorBuffer;
	/**
	 * Holds the angle in degrees, then the axis x, y, z, in the order glRotatef takes them.
	 */
	protected float[] mRotate;
	protected float[] mScale;
	protected Vector mCenter;
	protected double mLatitude;
	protected double mLongitude;
	/**
	 * Chooses whether mCenter's x and z are derived from latitude and longitude or set directly.
	 */
	protected boolean mGeoregistered;
	public Generic3D(
			double latitude, double longitude, float altitude, 
			float[] vertices, 
			int size, int stride, int first, int count, int mode) {
		// Allocates four bytes per float. The buffer is direct and in native order so GL can read
		// it as it is. The position is reset so glVertexPointer starts at the first float.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);
		mAutoRotateAlign = true;
		mLineWidth = 1.0f;
		mSize = size;
		mStride = stride;
		mFirst = first;
		mCount = count;
		mMode = mode;
		mColorBuffer = new float[] { 1.0f, 1.0f, 1.0f, 1.0f};
		mRotate = new float[] {0.0f, 0.0f, 0.0f, 0.0f};
		mScale = new float[] {1.0f, 1.0f, 1.0f};
		mCenter = new Vector();
		mLatitude = latitude;
		mLongitude = longitude;
		mCenter.y = altitude;
		mGeoregistered = true;
	}
	public Generic3D(
			Vector center, 
			float[] vertices, 
			int size, int stride, int first, int count, int mode) {
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);
		mAutoRotateAlign = true;
		mLineWidth = 1.0f;
		mSize = size;
		mStride = stride;
		mFirst = first;
		mCount = count;
		mMode = mode;
		mColorBuffer = new float[] { 1.0f, 1.0f, 1.0f, 1.0f};
		mRotate = new float[] {0.0f, 0.0f, 0.0f, 0.0f};
		mScale = new float[] {1.0f, 1.0f, 1.0f};
		// Keeps the caller's Vector object itself, so later moves change that object too.
		mCenter = center;
		mGeoregistered = false;
	}
	public boolean requiresOnDrawWorld() { return true; }
	public void addRotation(float angle) {
		mRotate[0] += angle;
	}
	public float getAltitude() {
		return mCenter.y;
	}
	public Vector getCenter() {
		Vector copy = new Vector(mCenter);
		return copy;
	}
	public float[] getColor() {
		// The clone stops callers from changing the colour used in drawing.
		return mColorBuffer.clone();
	}
	public double getLatitude() {
		return mLatitude;
	}
	public float getLineWidth() {
		return mLineWidth;
	}
	public double getLongitude() {
		return mLongitude;
	}
	public float[] getRotation() {
		return mRotate.clone();
	}
	public float[] getScale() {
		return mScale.clone();
	}
	public void moveCenter(float x, float y, float z) {
		mCenter.x += x;
		mCenter.y += y;
		mCenter.z += z;
	}
	public void moveCenterX(float x) {
		mCenter.x += x;
	}
	public void moveCenterY(float y) {
		mCenter.y += y;
	}
	public void moveCenterZ(float z) {
		mCenter.z += z;
	}
	public void onCamera(float x, float y, float z, boolean originChanged) {
		super.onCamera(x, y, z, originChanged);
		// y is left alone, so the altitude survives an origin shift.
		if (originChanged && mGeoregistered) {
			mCenter.x = mLocUtility.LngToGL(mLongitude);
			mCenter.z = mLocUtility.LatToGL(mLatitude);
		}
	}
	public void onDrawWorld(GL10 gl) {
		gl.glPushMatrix();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glLineWidth(mLineWidth);
		gl.glColor4f(mColorBuffer[0], mColorBuffer[1], mColorBuffer[2], mColorBuffer[3]);
		gl.glTranslatef(mCenter.x, mCenter.y, mCenter.z);
		// GL applies these transforms in reverse, so the vertices are scaled first, then rotated
		// about the local origin, then moved to mCenter.
		gl.glRotatef(mRotate[0], mRotate[1], mRotate[2], mRotate[3]);
		gl.glScalef(mScale[0], mScale[1], mScale[2]);
		// The stride is in bytes; 0 means the vertices are tightly packed.
		gl.glVertexPointer(mSize, GL10.GL_FLOAT, mStride, mVertexBuffer);
		gl.glDrawArrays(mMode, mFirst, mCount);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glPopMatrix();
	}
	public boolean requiresOnCamera() { return mGeoregistered; }
	public void setAltitude(float altitude) {
		mCenter.y = altitude;
	}
	public void setCenter(float x, float y, float z) {
		mCenter.x = x;
		mCenter.y = y;
		mCenter.z = z;
	}
	public void setColor(float red, float green, float blue, float alpha) {
		mColorBuffer[0] = red;
		mColorBuffer[1] = green;
		mColorBuffer[2] = blue;
		mColorBuffer[3] = alpha;
	}
	public void setColor(float[] color) {
		// The array needs at least four elements, or indexing throws.
		mColorBuffer[0] = color[0];
		mColorBuffer[1] = color[1];
		mColorBuffer[2] = color[2];
		mColorBuffer[3] = color[3];
	}
	public void setLatitude(double latitude) {
		mLatitude = latitude;
		// Before mLocUtility is set, only the stored degrees change. mCenter is then recomputed
		// only by a later onCamera that reports a changed origin.
		if (mLocUtility != null && mGeoregistered) {
			Vector result = mLocUtility.LatLngToGL(mLatitude, mLongitude);
			// Latitude maps to z only; x is kept.
			mCenter.z = result.z;
		}
	}
	public void setLatLng(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
		if (mLocUtility != null && mGeoregistered) {
			Vector result = mLocUtility.LatLngToGL(mLatitude, mLongitude);
			mCenter.x = result.x;
			mCenter.z = result.z;
		}
	}
	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}
	public void setLongitude(double longitude) {
		mLongitude = longitude;
		if (mLocUtility != null && mGeoregistered) {
			Vector result = mLocUtility.LatLngToGL(mLatitude, mLongitude);
			mCenter.x = result.x;
		}
	}
	public void setRotation(float angle, float x, float y, float z) {
		mRotate[0] = angle;
		mRotate[1] = x;
		mRotate[2] = y;
		mRotate[3] = z;
	}
	public void setScale(float x, float y, float z) {
		mScale[0] = x;
		mScale[1] = y;
		mScale[2] = z;
	}
}
