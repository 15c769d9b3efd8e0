package tsi.tarak.sensor.location;

import android.location.Location;

/**
 * Receives the fixes of a {@link LocationSensor}.
 */
public interface LocationSensorListener {
	public void onLocationChanged(Location location);
}
