package tsi.tarak.sensor.filter;

import android.hardware.SensorEvent;

/**
 * Contract for orientation sources fed by sensor events. The boolean from onSensorEvent signals
 * new data for getOrientation, and each implementation decides which events set it. AHRSFilter
 * writes four array elements.
 */
public interface IOrientationFilter {

	/**
	 * Starts the filter.
	 */
	public abstract void enable();

	/**
	 * Stops the filter.
	 */
	public abstract void disable();

	/**
	 * Fills the given array with the current orientation as a quaternion.
	 * @param quaternion a pre-allocated array that receives the current orientation
	 */
	public abstract void getOrientation( float[] quaternion );

	/**
	 * Sets the magnetic variation.
	 * @param magneticVariation the magnetic variation
	 */
	public abstract void setMagVar( double magneticVariation );

	/**
	 * We slightly orient our accelerometer for a display orientation that is
	 * vertically aligned not horizontal by default.
	 */
	public abstract void swapDefaultOrientation();

	/**
	 * Passes sensor events to our handler.
	 */
	public abstract boolean onSensorEvent( SensorEvent event );

	/**
	 * Allows us to make sure we only have to handle sensors that are required.
	 */
	public abstract boolean requiresSensor( int type );

}
