/*
 * Represents rotations as quaternions with components w, x, y, z. Converts them to and from
 * axis-angle pairs, Euler angles and the rotation cells of a 16-element matrix. Each conversion
 * exists twice with the same formulas: as an instance method on the public fields, and as a static
 * method on a float[4] ordered w, x, y, z. Products, conjugate and inverse return new Quaternion
 * objects, while normalise and the array-writing conversions change their receiver or argument in
 * place. Vector rotation computes q·v·conj(q) on a normalised copy of the vector.
 */
package tsi.tarak.util;

import android.util.FloatMath;

public class Quaternion
{
	/**
	 * The angle is in degrees and is halved, and the axis is normalised, so any non-zero axis
	 * length works. For example, axis (0,0,2) with 90 gives sin = cos of 45°, about 0.7071, hence
	 * (0.7071, 0, 0, 0.7071).
	 */
	public static Quaternion fromAxis(float ax, float ay, float az, float ang)
	{
		float rad = (float) Math.toRadians(ang) * .5f;
		Vector v = new Vector(ax, ay, az);

		float sin = FloatMath.sin(rad);
		float cos = FloatMath.cos(rad);

		v.normalise();

		return new Quaternion(cos, v.x * sin, v.y * sin, v.z * sin);
	}

	/**
	 * Angles are in radians, since they are halved and passed straight to FloatMath. The combined
	 * half-angle product is normalised before return to absorb rounding.
	 */
	public static Quaternion fromEulerAngle(float bank, float heading,
			float attitude)
	{
		bank /= 2;
		heading /= 2;
		attitude /= 2;

		float c1 = FloatMath.cos(heading);
		float s1 = FloatMath.sin(heading);
		float c2 = FloatMath.cos(attitude);
		float s2 = FloatMath.sin(attitude);
		float c3 = FloatMath.cos(bank);
		float s3 = FloatMath.sin(bank);

		float c1c2 = c1 * c2;
		float s1s2 = s1 * s2;

		Quaternion q = new Quaternion(c1c2 * c3 - s1s2 * s3, c1c2 * s3 + s1s2
				* c3, s1 * c2 * c3 + c1 * s2 * s3, c1 * s2 * c3 - s1 * c2 * s3);
		q.normalise();
		return q;
	}

	/**
	 * Reads the rotation from elements 0,1,2 / 4,5,6 / 8,9,10 of a 16-element matrix, the same
	 * layout toRotationMatrix writes, so the two round-trip. w comes from the trace and the other
	 * components are divided by 4w, so the trace must exceed -1 for finite results. An identity
	 * matrix has trace 3, which gives w = 1 and a zero vector part.
	 */
	public static Quaternion fromRotationMatrix(float[] arr)
	{
		float w = FloatMath.sqrt(1.0f + arr[0] + arr[5] + arr[10]) / 2.0f;
		float w4 = 4.0f * w;

		return new Quaternion(w, (arr[9] - arr[6]) / w4,
				(arr[2] - arr[8]) / w4, (arr[4] - arr[1]) / w4);
	}

	/**
	 * Same trace method as the overload above, but it writes w, x, y, z into q[0..3] instead of
	 * allocating.
	 */
	public static void fromRotationMatrix(float[] rm, float[] q)
	{
		float w = FloatMath.sqrt(1.0f + rm[0] + rm[5] + rm[10]) / 2.0f;
		float w4 = 4.0f * w;

		q[0] = w;
		q[1] = (rm[9] - rm[6]) / w4;
		q[2] = (rm[2] - rm[8]) / w4;
		q[3] = (rm[4] - rm[1]) / w4;
	}

	/**
	 * Hamilton product q·rq; operand order matters, since swapping the operands flips the sign of
	 * the cross-product terms.
	 */
	public static Quaternion multiply(Quaternion q, Quaternion rq)
	{
		return new Quaternion(q.w * rq.w - q.x * rq.x - q.y * rq.y - q.z * rq.z,
				q.w * rq.x + q.x * rq.w + q.y * rq.z - q.z * rq.y, q.w * rq.y
						+ q.y * rq.w + q.z * rq.x - q.x * rq.z, q.w * rq.z
						+ q.z * rq.w + q.x * rq.y - q.y * rq.x);
	}

	/**
	 * The input is copied and normalised, so its length is lost, and the result is q·v·conj(q).
	 * Because the conjugate is used rather than the inverse, this is a pure rotation only when q
	 * has unit length.
	 */
	public static Vector multiply(Quaternion q, Vector vec)
	{
		Vector vn = new Vector(vec);
		vn.normalise();
		Quaternion vecQuat = new Quaternion(0f, vn.x, vn.y, vn.z);
		Quaternion resQuat;
		resQuat = vecQuat.multiply(q.conjugate());
		resQuat = q.multiply(resQuat);
		return new Vector(resQuat.x, resQuat.y, resQuat.z);
	}

	/**
	 * Assumes a unit quaternion: the 0.499 pole threshold and the 1 - 2x² terms are not scaled by
	 * the magnitude, unlike toEulerAngles. Returns radians packed as (bank, heading, attitude).
	 */
	public static Vector normToEulerAngles(float[] q)
	{
		float qw = q[0];
		float qx = q[1];
		float qy = q[2];
		float qz = q[3];

		float qx2 = qx * qx;
		float qy2 = qy * qy;
		float qz2 = qz * qz;

		// test for pole
		float test = qx * qy + qz * qw;
		float heading;
		float attitude;
		float bank;

		// north pole
		if (test > 0.499)
		{
			// Near a pole, test approaches ±0.5 and attitude approaches ±90°, where bank and
			// heading cannot be separated. Bank is therefore fixed at 0 and heading is taken as
			// 2·atan2(x, w).
			heading = (float) (2 * Math.atan2(qx, qw));
			attitude = (float) (Math.PI / 2.0f);
			bank = 0;
		} else
		// south pole
		if (test < -0.499)
		{
			heading = (float) (-2 * Math.atan2(qx, qw));
			attitude = (float) (-Math.PI / 2.0f);
			bank = 0;
		} else
		{
			// For example, the identity (1,0,0,0) gives test 0, bank atan2(0,1) = 0, heading 0 and
			// attitude asin(0) = 0.
			bank = (float) Math.atan2(2 * qx * qw - 2 * qy * qz, 1 - 2
					* qx2 - 2 * qz2);
			heading = (float) Math.atan2(2 * qy * qw - 2 * qx * qz, 1 - 2
					* qy2 - 2 * qz2);
			attitude = (float) Math.asin(2 * qx * qy + 2 * qz * qw);
		}

		Vector result = new Vector(bank, heading, attitude);
		return result;
	}

	/**
	 * Same as normToEulerAngles, but the pole test and attitude are scaled by the squared
	 * magnitude unit, and the denominators use all four squares, so non-normalised input gives the
	 * same angles. A zero quaternion makes unit 0.
	 */
	public static Vector toEulerAngles(float[] q)
	{
		float qw = q[0];
		float qx = q[1];
		float qy = q[2];
		float qz = q[3];

		float qw2 = qw * qw;
		float qx2 = qx * qx;
		float qy2 = qy * qy;
		float qz2 = qz * qz;

		float unit = qx2 + qy2 + qz2 + qw2;
		float test = qx * qy + qz * qw;
		float heading;
		float attitude;
		float bank;

		// north pole
		if (test > 0.499 * unit)
		{
			heading = (float) (2 * Math.atan2(qx, qw));
			attitude = (float) (Math.PI / 2.0f);
			bank = 0;
		} else
		// south pole
		if (test < -0.499 * unit)
		{
			heading = (float) (-2 * Math.atan2(qx, qw));
			attitude = (float) (-Math.PI / 2.0f);
			bank = 0;
		} else
		{
			bank = (float) Math.atan2(2 * qx * qw - 2 * qy * qz, -qx2 + qy2
					- qz2 + qw2);
			heading = (float) Math.atan2(2 * qy * qw - 2 * qx * qz, qx2 - qy2
					- qz2 + qw2);
			attitude = (float) Math.asin(2 * test / unit);
		}

		Vector result = new Vector(bank, heading, attitude);
		return result;
	}

	/**
	 * Writes only the nine rotation cells of a 16-element mat; cells 3, 7 and 11 to 15 keep
	 * whatever the caller put there. Dividing by the squared norm (invs) lets a non-unit
	 * quaternion still give a pure rotation. The identity yields 1 at indices 0, 5 and 10 and 0 in
	 * the other six cells.
	 */
	public static void toRotationMatrix(float[] mat, float[] q)
	{
		float qw = q[0];
		float qx = q[1];
		float qy = q[2];
		float qz = q[3];

		float qw2 = qw * qw;
		float qx2 = qx * qx;
		float qy2 = qy * qy;
		float qz2 = qz * qz;

		float invs = 1 / (qx2 + qy2 + qz2 + qw2);
		mat[0] = (qx2 - qy2 - qz2 + qw2) * invs;
		mat[5] = (-qx2 + qy2 - qz2 + qw2) * invs;
		mat[10] = (-qx2 - qy2 + qz2 + qw2) * invs;

		float tmp1 = qx * qy;
		float tmp2 = qz * qw;
		// Each pair of mirrored cells shares one product and differs only in the sign of the w
		// term, so transposing the matrix matches conjugating the quaternion.
		mat[4] = 2.0f * (tmp1 + tmp2) * invs;
		mat[1] = 2.0f * (tmp1 - tmp2) * invs;

		tmp1 = qx * qz;
		tmp2 = qy * qw;
		mat[8] = 2.0f * (tmp1 - tmp2) * invs;
		mat[2] = 2.0f * (tmp1 + tmp2) * invs;

		tmp1 = qy * qz;
		tmp2 = qx * qw;
		mat[9] = 2.0f * (tmp1 + tmp2) * invs;
		mat[6] = 2.0f * (tmp1 - tmp2) * invs;
	}

	/**
	 * w is the scalar part and x, y, z are the vector part, matching the array order w, x, y, z
	 * used by the static methods.
	 */
	public float w;
	public float x;
	public float y;
	public float z;

	/**
	 * All four components start at zero, which is not the identity rotation (1,0,0,0); normalise
	 * leaves such a quaternion unchanged.
	 */
	public Quaternion()
	{
		this.w = this.x = this.y = this.z = 0.0f;
	}

	public Quaternion(float w, float x, float y, float z)
	{
		this.w = w;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Quaternion(float[] arr)
	{
		this.w = arr[0];
		this.x = arr[1];
		this.y = arr[2];
		this.z = arr[3];
	}

	public Quaternion(Quaternion q)
	{
		this.w = q.w;
		this.x = q.x;
		this.y = q.y;
		this.z = q.z;
	}

	public Quaternion conjugate()
	{
		return new Quaternion(this.w, -this.x, -this.y, -this.z);
	}

	/**
	 * The conjugate divided by the squared magnitude; for a unit quaternion this equals
	 * conjugate().
	 */
	public Quaternion inverse()
	{
		float mag2 = this.w * this.w + this.x * this.x + this.y * this.y
				+ this.z * this.z;
		return new Quaternion(this.w / mag2, -this.x / mag2, -this.y / mag2,
				-this.z / mag2);
	}

	public Quaternion multiply(Quaternion rq)
	{
		return new Quaternion(this.w * rq.w - this.x * rq.x - this.y * rq.y
				- this.z * rq.z, this.w * rq.x + this.x * rq.w + this.y * rq.z
				- this.z * rq.y, this.w * rq.y + this.y * rq.w + this.z * rq.x
				- this.x * rq.z, this.w * rq.z + this.z * rq.w + this.x * rq.y
				- this.y * rq.x);
	}

	public Vector multiply(Vector vec)
	{
		Vector vn = new Vector(vec);
		vn.normalise();
		Quaternion vecQuat = new Quaternion(0f, vn.x, vn.y, vn.z);
		Quaternion resQuat;
		resQuat = vecQuat.multiply(this.conjugate());
		resQuat = this.multiply(resQuat);
		return new Vector(resQuat.x, resQuat.y, resQuat.z);
	}

	/**
	 * Works on the squared magnitude so the square root runs only when needed. Zero stays zero,
	 * and values within 0.00001 of 1 are left as is. For example, mag2 = 4 gives mag 2 and halves
	 * every component.
	 */
	public void normalise()
	{
		float mag2 = w * w + x * x + y * y + z * z;
		if (mag2 != 0.f && (Math.abs(mag2 - 1.0f) > 0.00001f))
		{
			float mag = FloatMath.sqrt(mag2);
			w /= mag;
			x /= mag;
			y /= mag;
			z /= mag;
		}
	}

	/**
	 * Instance form of the static normToEulerAngles, with the same unit-length assumption.
	 */
	public Vector normToEulerAngles()
	{
		float qw = this.w;
		float qx = this.x;
		float qy = this.y;
		float qz = this.z;

		float qx2 = qx * qx;
		float qy2 = qy * qy;
		float qz2 = qz * qz;

		// test for pole
		float test = qx * qy + qz * qw;
		float heading;
		float attitude;
		float bank;

		// north pole
		if (test > 0.499)
		{
			heading = (float) (2 * Math.atan2(qx, qw));
			attitude = (float) (Math.PI / 2.0f);
			bank = 0;
		} else
		// south pole
		if (test < -0.499)
		{
			heading = (float) (-2 * Math.atan2(qx, qw));
			attitude = (float) (-Math.PI / 2.0f);
			bank = 0;
		} else
		{
			bank = (float) Math.atan2(2 * qx * qw - 2 * qy * qz, 1 - 2
					* qx2 - 2 * qz2);
			heading = (float) Math.atan2(2 * qy * qw - 2 * qx * qz, 1 - 2
					* qy2 - 2 * qz2);
			attitude = (float) Math.asin(2 * qx * qy + 2 * qz * qw);
		}

		Vector result = new Vector(bank, heading, attitude);
		return result;
	}

	public Vector toEulerAngles()
	{
		float qw = this.w;
		float qx = this.x;
		float qy = this.y;
		float qz = this.z;

		float qw2 = qw * qw;
		float qx2 = qx * qx;
		float qy2 = qy * qy;
		float qz2 = qz * qz;

		float unit = qx2 + qy2 + qz2 + qw2;
		float test = qx * qy + qz * qw;
		float heading;
		float attitude;
		float bank;

		// north pole
		if (test > 0.499 * unit)
		{
			heading = (float) (2 * Math.atan2(qx, qw));
			attitude = (float) (Math.PI / 2.0f);
			bank = 0;
		} else
		// south pole
		if (test < -0.499 * unit)
		{
			heading = (float) (-2 * Math.atan2(qx, qw));
			attitude = (float) (-Math.PI / 2.0f);
			bank = 0;
		} else
		{
			bank = (float) Math.atan2(2 * qx * qw - 2 * qy * qz, -qx2 + qy2
					- qz2 + qw2);
			heading = (float) Math.atan2(2 * qy * qw - 2 * qx * qz, qx2 - qy2
					- qz2 + qw2);
			attitude = (float) Math.asin(2 * test / unit);
		}

		Vector result = new Vector(bank, heading, attitude);
		return result;
	}

	/**
	 * Instance form of the static toRotationMatrix, with the same layout and untouched cells.
	 */
	public void toRotationMatrix(float[] mat)
	{
		float qw = this.w;
		float qx = this.x;
		float qy = this.y;
		float qz = this.z;

		float qw2 = qw * qw;
		float qx2 = qx * qx;
		float qy2 = qy * qy;
		float qz2 = qz * qz;

		float invs = 1 / (qx2 + qy2 + qz2 + qw2);
		mat[0] = (qx2 - qy2 - qz2 + qw2) * invs;
		mat[5] = (-qx2 + qy2 - qz2 + qw2) * invs;
		mat[10] = (-qx2 - qy2 + qz2 + qw2) * invs;

		float tmp1 = qx * qy;
		float tmp2 = qz * qw;
		mat[4] = 2.0f * (tmp1 + tmp2) * invs;
		mat[1] = 2.0f * (tmp1 - tmp2) * invs;

		tmp1 = qx * qz;
		tmp2 = qy * qw;
		mat[8] = 2.0f * (tmp1 - tmp2) * invs;
		mat[2] = 2.0f * (tmp1 + tmp2) * invs;

		tmp1 = qy * qz;
		tmp2 = qx * qw;
		mat[9] = 2.0f * (tmp1 + tmp2) * invs;
		mat[6] = 2.0f * (tmp1 - tmp2) * invs;
	}

}
