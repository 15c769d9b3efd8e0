package tsi.tarak.object.world;

import tsi.tarak.texture.ManagedTexture;
import tsi.tarak.util.Vector;

public class Billboard extends Sprite3D {
	public Billboard(ManagedTexture texture, double latitude, double longitude, float altitude, float width, float height) {
		super(texture, latitude, longitude, altitude, width, height);
	}

	public Billboard(ManagedTexture texture, float x, float y, float z, float width, float height) {
		super(texture, x, y, z, width, height);
	}

	/**
	 * Turns the sprite to face the camera, using only the horizontal x and z offset.
	 */
	public void onCamera(float x, float y, float z, boolean originChanged) {
		super.onCamera(x, y, z, originChanged);
		// Calculate the angle between the center of the sprite and the camera
		Vector objToComProj = new Vector(x, 0.0f, z, mCenter.x, 0.0f, mCenter.z);
		Vector lookAt = new Vector(0.0f, 0.0f, 1.0f);
		// Calculate the cross product to get the sprite's 'Up' vector
		Vector upAux = Vector.crossProduct(lookAt, objToComProj);
		// Calculate the angle between the look at and the vector to the element
		float angleCosine = Vector.dotProduct(lookAt, objToComProj);
		// The angle is in degrees, as glRotatef expects. For a projected vector (a, 0, c),
		// crossing (0, 0, 1) with it gives the axis (0, a, 0), so the turn is always about y and
		// the sign of a sets its direction.
		mRotate[0] = (float) Math.toDegrees(Math.acos(angleCosine));
		mRotate[1] = upAux.x;
		mRotate[2] = upAux.y;
		mRotate[3] = upAux.z;
	}
	@Override
	public boolean requiresOnCamera() { return true; }
}
