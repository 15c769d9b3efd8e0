package tsi.tarak.sensor.location;

import android.location.GpsStatus;
import android.location.Location;

/**
 * A source of location fixes for the engine.
 */
public interface LocationSensor {
	public void disable();

	public void enable();

	public GpsStatus getGpsStatus();

	/**
	 * @return the last fix, or null if there is none.
	 */
	public Location getLastKnownLocation();

	public boolean hasSensor();

	public void setListener(LocationSensorListener listener);
}
