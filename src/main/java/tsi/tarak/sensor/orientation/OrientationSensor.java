package tsi.tarak.sensor.orientation;

/**
 * A source of device orientations for the engine.
 */
public interface OrientationSensor {
	public void disable();

	public void enable();

	public boolean hasSensor();

	public void setListener(OrientationSensorListener listener);
}
