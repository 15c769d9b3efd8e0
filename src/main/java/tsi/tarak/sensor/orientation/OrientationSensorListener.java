package tsi.tarak.sensor.orientation;

/**
 * Receives the orientations of an {@link OrientationSensor}.
 */
public interface OrientationSensorListener {
	/**
	 * @param orientation the device orientation as a quaternion w, x, y, z. The sensor may reuse
	 * the array, so copy the values to keep them.
	 */
	public void onOrientation(float[] orientation);
}
