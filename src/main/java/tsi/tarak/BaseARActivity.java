package tsi.tarak;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import tsi.tarak.engine.AREngine;
import tsi.tarak.engine.renderer.ARRenderer;
import tsi.tarak.engine.surfaceview.GLCameraSurfaceView;
import tsi.tarak.sensor.location.LocationSensor;
import tsi.tarak.sensor.orientation.OrientationSensor;

/**
 * This is the base Activity you need to use to get augmented reality started.
 * It automatically handles all the work necessary to hook up sensors, OpenGL, or the camera.
 *
 */
public class BaseARActivity extends Activity {

	//the brains of the operation, handles all the camera, sensor and drawing for us
	protected AREngine mAREngine;

	/**
	 * This method first creates the ARRenderer, then calls all the 
	 * correct callbacks at the correct time. In doing so, it needs
	 * the OrientationSensor and LocationSensor which it gets from
	 * onLoadOrientationSensor and onLoadLocationSensor respectively.
	 * Order is as follows: 
	 * 
	 * have the engine make you the renderer
	 * get the location sensor if it exists use it's last known location
	 * get the orientation sensor
	 * ask the resources and engine models
	 * 
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The renderer is built before the engine so it can be handed to setRenderer straight
		// away.
		ARRenderer renderer = onLoadRenderer();
		mAREngine = new AREngine(this);
		mAREngine.setRenderer(renderer);
		

		//onLoad* methods return null if they do not need to do anything
		LocationSensor locationSensor = onLoadLocationSensor();
		// A null sensor just skips the initial location. setLocationSensor later replaces null
		// with a default sensor.
		Location loc = locationSensor != null ? locationSensor.getLastKnownLocation() : null;
		if (loc != null) {
			renderer.setLocation(loc);
		}

		//ask for which OrientationSensor we should use, if any
		OrientationSensor orientationSensor = onLoadOrientationSensor();

		//now we call our three initialization methods
		onLoadResources(renderer);//load our resources
		// Objects are added after resources so that textures created in onLoadResources already
		// exist when objects use them.
		onLoadObjects(renderer); //add all our objects
		
		//Now bring in the sensors
		mAREngine.setLocationSensor(locationSensor);
		mAREngine.setOrientationSensor(orientationSensor);

		//then send the complete signal, 
		onLoadComplete();

		// The view is attached only after all callbacks ran, so drawing never starts with a
		// half-loaded renderer.
		setContentView(mAREngine); //finally, we're ready to draw!
	}

	/**
	 * Guaranteed to only be called once from onCreate.
	 * <b>This method is left empty so you can override it</b> 
	 * if there's anything you need to do when you know the
	 * engine is ready and set.
	 */
	public void onLoadComplete() {}

	/**
	 * Do you need a sensor for location based services? 
	 * If so, whatever you return from this method will be used.
	 * If you return null, the engine creates a default location sensor.
	 */
	public LocationSensor onLoadLocationSensor() {
		return null;
	}

	/**
	 * Called once from onCreate after the resources are loaded;
	 * override it to add your objects to the renderer.
	 */
	public void onLoadObjects(ARRenderer renderer) {};

	/**
	 * Return the sensor to use for orientation.
	 * If you return null, the engine creates a default low pass filtered sensor.
	 */
	public OrientationSensor onLoadOrientationSensor() {
		return null;
	}

	/**
	 * Called once from onCreate; override it to add textures to the renderer.
	 * @param renderer
	 */
	public void onLoadResources(ARRenderer renderer) {};

	/**
	 * The horizontal field of view comes from the camera, so the rendered scene lines up with the
	 * camera preview.
	 */
	public ARRenderer onLoadRenderer() {
		// ask for field of view from the camera
		float hFOV = GLCameraSurfaceView.getHorizontalFieldOfView();

		ARRenderer renderer = new ARRenderer(this, hFOV);
		return renderer;
	}

	/**
	 * Called when the activity is paused.
	 */
	protected void onPause() {
		// This assumes onCreate completed, since mAREngine is only assigned there. Sensors are
		// stopped before the screen is allowed to sleep again.
		mAREngine.onPause();
		mAREngine.setKeepScreenOn(false);
		super.onPause();
	}

	/**
	 * Called when the activity is resumed.
	 */
	protected void onResume() {
		// This reverses onPause: the superclass goes first, then the engine resumes its sensors
		// and keeps the screen on.
		super.onResume();
		mAREngine.onResume();
		mAREngine.setKeepScreenOn(true);
	}

	public ARRenderer getRenderer() {
		return mAREngine.getRenderer();
	}

	public AREngine getSurfaceView() {
		return mAREngine;
	}

}
