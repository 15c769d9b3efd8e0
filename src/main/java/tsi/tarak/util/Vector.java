package tsi.tarak.util;

/**
 * A mutable three-component float vector used for world positions, directions and axes.
 */
public class Vector {
	public float x, y, z;

	public Vector() {
	}

	public Vector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector(Vector v) {
		x = v.x;
		y = v.y;
		z = v.z;
	}

	/**
	 * Takes the first three entries of the array.
	 */
	public Vector(float[] a) {
		x = a[0];
		y = a[1];
		z = a[2];
	}

	/**
	 * The unit vector pointing from point 2 to point 1, that is normalise(p1 - p2).
	 */
	public Vector(float x1, float y1, float z1, float x2, float y2, float z2) {
		x = x1 - x2;
		y = y1 - y2;
		z = z1 - z2;
		normalise();
	}

	public static Vector crossProduct(Vector a, Vector b) {
		return new Vector(a.y * b.z - a.z * b.y,
						  a.z * b.x - a.x * b.z,
						  a.x * b.y - a.y * b.x);
	}

	public static float distance(Vector a, Vector b) {
		float dx = a.x - b.x;
		float dy = a.y - b.y;
		float dz = a.z - b.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	public static float dotProduct(Vector a, Vector b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	public void add(Vector v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	/**
	 * Scales the vector to unit length. A zero vector is left unchanged.
	 */
	public void normalise() {
		double length = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
		if (length > 0) {
			x = (float) (x / length);
			y = (float) (y / length);
			z = (float) (z / length);
		}
	}

	public void scale(float s) {
		x *= s;
		y *= s;
		z *= s;
	}

	public void subtract(Vector v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}
}
