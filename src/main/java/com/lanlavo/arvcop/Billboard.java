package com.lanlavo.arvcop;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.texture.ManagedTexture;
import tsi.tarak.util.Vector;

/**
 * Billboard is a representation of a sprite in the augmented reality view. It
 * is a simplified representation of a sprite surface in 3D space. The surface
 * can have graphic images 'painted' onto its surface using mapped textures.
 * 
 * 
 */
public class Billboard extends tsi.tarak.object.world.Billboard {

	/**
	 * Distance from the camera beyond which the object is pulled back to this
	 * distance
	 */
	protected float mMaximumDistance;

	/**
	 * Minimum distance from the camera
	 */
	protected float mMinimumDistance;

	/**
	 * Stores the coordinates in the world of the camera, since last onCamera
	 * call
	 */
	private Vector mCamera;

	/**
	 * Stores the coordinates in the world of the object
	 */
	protected Vector mOrigin;

	/**
	 * Indicates if the object will be shown on screen
	 */
	private boolean showObject;

	/**
	 * Constructs a Billboard with an identity set at the latitude, longitude,
	 * altitude position in the world, using the assigned texture, and a
	 * specific width and length
	 * 
	 * @param texture
	 *            Texture applied on the surface of the object
	 * @param latitude
	 *            Latitude of the object
	 * @param longitude
	 *            Longitude of the object
	 * @param altitude
	 *            Altitude of the object
	 * @param width
	 *            Width of the object on the surface x axis
	 * @param height
	 *            Height of the object on the surface y axis
	 * @param maxD
	 *            Maximum distance from camera at which the object is drawn
	 * @param minD
	 *            Minimum distance from camera
	 */
	public Billboard(ManagedTexture texture, double latitude, double longitude,
			float altitude, float width, float height, float maxD, float minD) {
		// mOrigin starts as the zero vector and holds the real position only after an onCamera
		// call with updated set.
		super(texture, latitude, longitude, altitude, width, height);
		mMaximumDistance = maxD;
		mMinimumDistance = minD;
		mOrigin = new Vector();
	}

	/**
	 * Constructs a Billboard with an identity set at the x,y,z position in the world,
	 * using the assigned texture, and a specific width and length
	 * 
	 * @param texture
	 *            Texture applied on the surface of the object
	 * @param x
	 *            X coordinate of the object
     * @param y
     *            Y coordinate of the object
	 * @param z
	 *            Z coordinate of the object
	 * @param width
	 *            Width of the object on the surface x axis
	 * @param height
	 *            Height of the object on the surface y axis
	 * @param maxD
	 *            Maximum distance from camera at which the object is drawn
	 * @param minD
	 *            Minimum distance from camera
	 */
	public Billboard(ManagedTexture texture, float x, float y, float z,
                     float width, float height, float maxD, float minD) {
		super(texture, x, y, z, width, height);
		mMaximumDistance = maxD;
		mMinimumDistance = minD;
		mOrigin = new Vector();
	}

	public boolean isVisible() {
		return showObject;
	}

	/**
	 * If the object is further than it's max distance from the camera, brings
	 * it back to his max distance.
	 * 
	 * @param cx
	 *            Camera x coordinate
	 * @param cy
	 *            Camera y coordinate
	 * @param cz
	 *            Camera z coordinate
	 * @param updated
	 *            If the origin of the object has changed
	 */
	@Override
	public void onCamera(float cx, float cy, float cz, boolean updated) {
		// Runs before the copy below, so mOrigin takes mCenter as the parent call left it.
		super.onCamera(cx, cy, cz, updated);

		// origin changed, store origin point
		if (updated) {
			// mOrigin keeps the unclamped position, while mCenter may be pulled toward the camera
			// below; measuring from mOrigin keeps repeated calls from working on an already
			// clamped point.
			mOrigin.x = mCenter.x;
			mOrigin.y = mCenter.y;
			mOrigin.z = mCenter.z;
		}

		// camera position
		final Vector camera = new Vector(cx, cy, cz);
		float distance = Vector.distance(mOrigin, camera);

		Vector backward = new Vector(mOrigin);
		backward.subtract(camera);
		backward.normalise();

		// Places the object on the camera-to-object line at exactly mMaximumDistance, e.g. with a
		// limit of 500 an object 800 units away along +x is drawn 500 units along +x from the
		// camera. A nearer object is drawn at its own position.
		if (distance >= mMaximumDistance) {
			mCenter.x = camera.x + backward.x * mMaximumDistance;
			mCenter.y = camera.y + backward.y * mMaximumDistance;
			mCenter.z = camera.z + backward.z * mMaximumDistance;
		} else {
			mCenter.x = mOrigin.x;
			mCenter.y = mOrigin.y;
			mCenter.z = mOrigin.z;
		}

		// rotate about the vertical axis only
		mRotate[1] = 0.0f;
		mRotate[3] = 0.0f;

		// setLocation reuses this position; before the first onCamera call it has none.
		mCamera = camera;
	}

	/**
	 * Draws the object on the world only if it's enabled using calls to the
	 * object's parent. Use {@link Billboard#setVisible(boolean)} to enable or
	 * disable the rendering
	 * 
	 * @param aContext
	 *            GL10 OpenGL Context
	 */
	@Override
	public void onDrawWorld(GL10 aContext) {
		// Visibility only gates drawing; onCamera still moves the object while hidden.
		if (showObject) {
			super.onDrawWorld(aContext);
		}
	}

	/**
	 * Change the location of the object in the world and updates it using
	 * {@link #onCamera(float, float, float, boolean)} with the last camera
	 * position, if there is one yet (else the first onCamera call places it)
	 * 
	 * @param latitude
	 *            Latitude of the object
     * @param longitude
	 *            Longitude of the object
	 * @param altitude
	 *            Altitude of the object
	 */
	public void setLocation(double latitude, double longitude, float altitude) {
		setLatitude(latitude);
		setLongitude(longitude);
		setAltitude(altitude);
		if (mCamera != null) {
			onCamera(mCamera.x, mCamera.y, mCamera.z, true);
		}
	}

	/**
	 * Enables or disables the rendering of the object
	 * 
	 * @param visible
	 *            Determines the current value of {@link #isVisible()}
	 */
	public void setVisible(boolean visible) {
		showObject = visible;
	}
}
