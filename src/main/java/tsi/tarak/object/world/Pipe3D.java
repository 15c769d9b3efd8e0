/*
 * Draws a straight line between two geographic points, each with its own altitude. Each
 * onDrawWorld first calls updatePosition. That converts both end points through mLocUtility, sets
 * their y to the stored altitudes, and writes them as the six floats of the vertex buffer.
 * glDrawArrays then draws the two vertices as GL_LINES. mCenter tracks only the start point. It is
 * updated by onCamera and the setters, but drawing never translates to it, because the end points
 * are already converted to GL coordinates. Every setter changes only the start point.
 */
package tsi.tarak.object.world;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.object.BaseObject;
import tsi.tarak.util.Vector;

public class Pipe3D extends BaseObject {
	/**
	 * Six floats make two points of three coordinates each. This count sizes both the array and
	 * the buffer.
	 */
	protected int mPointCount = 6;
	protected FloatBuffer mVertexBuffer;
	protected float mLineWidth;
	/**
	 * The buffer is filled with x,y,z triples, so this sets how glVertexPointer reads them.
	 */
	protected int mSize;
	protected float[] mColorBuffer;
	protected float[] mRotate;
	protected float[] mScale;
	protected Vector mCenter;
	protected double mStartLatitude;
	protected double mStopLatitude;
	protected double mStartLongitude;
	protected double mStopLongitude;
	protected float mStartAltitude;
	protected float mStopAltitude;
	public Pipe3D(
			double startLat, double startLon, float startAltitude, 
			double stopLat, double stopLon, float stopAltitude, 
			int size) {
		// The array starts zero-filled, and the first updatePosition overwrites it.
		float[] vertices = new float[mPointCount];
		ByteBuffer vbb = ByteBuffer.allocateDirect(mPointCount * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);
		mAutoRotateAlign = true;
		mLineWidth = 5.0f;
		mSize = size;
		// The default is opaque red, drawn 5 wide.
		mColorBuffer = new float[] { 1.0f, 0.0f, 0.0f, 1.0f};
		mRotate = new float[] {0.0f, 0.0f, 0.0f, 0.0f};
		mScale = new float[] {1.0f, 1.0f, 1.0f};
		mCenter = new Vector();
		mStartLatitude = startLat;
		mStopLatitude = stopLat;
		mStartLongitude = startLon;
		mStopLongitude = stopLon;
		mStartAltitude = startAltitude;
		mStopAltitude = stopAltitude;
	}
	public boolean requiresOnDrawWorld() { return true; }
	public void addRotation(float angle) {
		mRotate[0] += angle;
	}
	/**
	 * Absolute puts leave the buffer position at 0, which glVertexPointer relies on. It returns
	 * the next free index, for example 0 becomes 3.
	 */
	protected int AddVectorToBuffer(int indx, Vector v) {
		mVertexBuffer.put(indx, v.x);
		mVertexBuffer.put(indx + 1, v.y);
		mVertexBuffer.put(indx + 2, v.z);
		return indx + 3; 
	}
	// Writes the two end points as a single line segment; the radius is not used yet
	protected void CreateCylinder(Vector P0, Vector P1, float radius) {
		int indx = 0;
		// P0 fills floats 0–2 and P1 fills floats 3–5, matching mPointCount.
		indx = AddVectorToBuffer(indx, P0);
		AddVectorToBuffer(indx, P1);
	}
	public float getAltitude() {
		return mCenter.y;
	}
	public Vector getCenter() {
		Vector copy = new Vector(mCenter);
		return copy;
	}
	public float[] getColor() {
		return mColorBuffer.clone();
	}
	/**
	 * Returns the start point's latitude; the stop point is not exposed.
	 */
	public double getLatitude() {
		return mStartLatitude;
	}
	public float getLineWidth() {
		return mLineWidth;
	}
	public double getLongitude() {
		return mStartLongitude;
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
		if (originChanged) {
			// mLocUtility must be set by the time an origin change arrives.
			mCenter.x = mLocUtility.LngToGL(mStartLongitude);
			mCenter.z = mLocUtility.LatToGL(mStartLatitude);
		}
	}
	public void onDrawWorld(GL10 gl) {
		// Both end points are rebuilt on every draw, so changes to the stored coordinates show in
		// the same frame. mLocUtility must be non-null here.
		updatePosition();
		
		gl.glPushMatrix();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glLineWidth(mLineWidth);
		gl.glColor4f(mColorBuffer[0], mColorBuffer[1], mColorBuffer[2], mColorBuffer[3]);
		gl.glRotatef(mRotate[0], mRotate[1], mRotate[2], mRotate[3]);
		gl.glScalef(mScale[0], mScale[1], mScale[2]);
		// Stride 0 reads the six floats as packed vertices.
		gl.glVertexPointer(mSize, GL10.GL_FLOAT, 0, mVertexBuffer);
		// Draws one segment from vertices 0 and 1.
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glPopMatrix();
	}
	public boolean requiresOnCamera() { return true; }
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
		mColorBuffer[0] = color[0];
		mColorBuffer[1] = color[1];
		mColorBuffer[2] = color[2];
		mColorBuffer[3] = color[3];
	}
	public void setLatitude(double latitude) {
		// The stop latitude is unchanged. Only mCenter.z is refreshed here, while the drawn start
		// point updates on the next draw anyway.
		mStartLatitude = latitude;
		if (mLocUtility != null) {
			Vector result = mLocUtility.LatLngToGL(mStartLatitude, mStartLongitude);
			mCenter.z = result.z;
		}
	}
	public void setLatLng(double latitude, double longitude) {
		mStartLatitude = latitude;
		mStartLongitude = longitude;
		if (mLocUtility != null) {
			Vector result = mLocUtility.LatLngToGL(mStartLatitude, mStartLongitude);
			mCenter.x = result.x;
			mCenter.z = result.z;
		}
	}
	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}
	public void setLongitude(double longitude) {
		mStartLongitude = longitude;
		if (mLocUtility != null) {
			Vector result = mLocUtility.LatLngToGL(mStartLatitude, mStartLongitude);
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
	/**
	 * Update the buffers to follow the moving part. 
	 *
	 */
	protected void updatePosition() {
		// The stored altitude replaces the y returned by the conversion.
		Vector v1 = mLocUtility.LatLngToGL(mStartLatitude, mStartLongitude);
		v1.y = mStartAltitude;
		Vector v2 = mLocUtility.LatLngToGL(mStopLatitude, mStopLongitude);
		v2.y = mStopAltitude;
		// With the default width of 5.0 this gives 2.5.
		float offset = mLineWidth / 2;
		
		CreateCylinder(v1, v2, offset);
	}
}
