package tsi.tarak.engine;

import tsi.tarak.engine.renderer.ARRenderer;
import tsi.tarak.sensor.location.LocationSensor;
import tsi.tarak.sensor.orientation.OrientationSensor;

/** An interface that can be used if you don't want to subclass BaseARActivity */
public interface AREngineListener {
	//onLoad* events
	public void onLoadComplete();
	/**
	 * This interface has the same methods as AREngine.Listener. Returning null from the sensor
	 * methods leads to defaults when they reach the engine's setters.
	 */
	public LocationSensor onLoadLocationSensor();
	public void onLoadObjects(ARRenderer renderer);
	public OrientationSensor onLoadOrientationSensor();
	public void onLoadResources(ARRenderer renderer);
	public ARRenderer onLoadRenderer();
}
