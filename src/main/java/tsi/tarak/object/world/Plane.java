/*
 * Draws a coloured terrain patch. The constructor asks Grid for a height map of width by depth and
 * turns it into vertices spaced by delta, with offsets 0, -20, 0. It also builds per-vertex
 * colours and triangle-strip indices, and copies each into a direct, native-order buffer.
 * onDrawWorld translates to mCenter and draws the indexed strip with the vertex and colour arrays
 * enabled. mCenter's x and z follow latitude and longitude through mLocUtility on origin changes
 * and in the setters; its y stays 0.
 */
package tsi.tarak.object.world;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.object.BaseObject;
import tsi.tarak.util.Grid;
import tsi.tarak.util.Vector;

public class Plane extends BaseObject {
	protected FloatBuffer mVertexBuffer;
	protected FloatBuffer mColorBuffer;
	protected ShortBuffer mIndexBuffer;
	protected Vector mCenter;
	protected double mLatitude;
	protected double mLongitude;
	protected int mIndexBufferSize;
	public Plane(
			double latitude, double longitude,
			int width, int depth, float delta) {
		float[][] heightMap = Grid.GenRandomHeightMap(width, depth, 2);
		float vertices[] = Grid.GenVerticesGrid(heightMap, depth, width, delta,  delta, 0.0f, -20.0f, 0.0f);
		float colors[] = Grid.GenColorArray(heightMap, width, depth);
		// Indices are shorts read as GL_UNSIGNED_SHORT, so the grid's vertex count must fit within
		// 65536.
		short indices[] = Grid.GenIndicesGrid(depth, width);
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mVertexBuffer = vbb.asFloatBuffer();
		mVertexBuffer.put(vertices);
		mVertexBuffer.position(0);
		ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
		cbb.order(ByteOrder.nativeOrder());
		mColorBuffer = cbb.asFloatBuffer();
		mColorBuffer.put(colors);
		mColorBuffer.position(0);
		// Allocates two bytes per short index.
		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		mIndexBuffer = ibb.asShortBuffer();
		mIndexBuffer.put(indices);
		mIndexBuffer.position(0);
		mCenter = new Vector();
		mLatitude = latitude;
		mLongitude = longitude;
		// The full index count is given to glDrawElements as the strip length.
		mIndexBufferSize = indices.length;
	}
	public boolean requiresOnDrawWorld() { return true; }
	public double getLatitude() {
		return mLatitude;
	}
	public double getLongitude() {
		return mLongitude;
	}
	public void onCamera(float x, float y, float z, boolean originChanged) {
		super.onCamera(x, y, z, originChanged);
		// Without this step the patch would stay at coordinates based on the old origin.
		if (originChanged) {
			Vector result = mLocUtility.LatLngToGL(mLatitude, mLongitude);
			mCenter.x = result.x;
			mCenter.z = result.z;
		}
	}
	public void onDrawWorld(GL10 gl) {
		gl.glPushMatrix();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glTranslatef(mCenter.x, mCenter.y, mCenter.z);
		// Tightly packed xyz floats.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		// RGBA per vertex, lined up with the vertex order.
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, mIndexBufferSize, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
		// Client states are global, so leaving the colour array on would feed this colour buffer
		// to the next object drawn.
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glPopMatrix();
	}
	public boolean requiresOnCamera() { return true; }
	public void setLatitude(double latitude) {
		mLatitude = latitude;
		// Before mLocUtility is set, only the stored degrees change until the next origin change.
		if (mLocUtility != null) {
			Vector result = mLocUtility.LatLngToGL(mLatitude, mLongitude);
			mCenter.z = result.z;
		}
	}
	public void setLatLng(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
		if (mLocUtility != null) {
			Vector result = mLocUtility.LatLngToGL(mLatitude, mLongitude);
			mCenter.x = result.x;
			mCenter.z = result.z;
		}
	}
	public void setLongitude(double longitude) {
		mLongitude = longitude;
		if (mLocUtility != null) {
			Vector result = mLocUtility.LatLngToGL(mLatitude, mLongitude);
			mCenter.x = result.x;
		}
	}
}
