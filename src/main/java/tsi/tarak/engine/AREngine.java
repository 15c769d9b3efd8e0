package tsi.tarak.engine;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;

import tsi.tarak.engine.renderer.ARRenderer;
import tsi.tarak.engine.surfaceview.GLCameraSurfaceView;
import tsi.tarak.sensor.DefaultLocationSensor;
import tsi.tarak.sensor.FilteredOrientationSensor;
import tsi.tarak.sensor.filter.LowPassFilter;
import tsi.tarak.sensor.location.LocationSensor;
import tsi.tarak.sensor.location.LocationSensorListener;
import tsi.tarak.sensor.orientation.OrientationSensor;
import tsi.tarak.sensor.orientation.OrientationSensorListener;
import tsi.tarak.sensor.rotation.RotationSensor;

public class AREngine extends GLCameraSurfaceView implements LocationSensorListener, OrientationSensorListener, RotationSensor.Listener {

	protected LocationSensor mLocationSensor;
	protected OrientationSensor mOrientationSensor;
	/**
	 * While this is true, the forced latitude and longitude override every real location update.
	 */
	private boolean _forceLocation = false;
	private double _forceLat = 0f;
	private double _forceLon = 0f;
	
	/** An interface that can be used if you don't want to subclass BaseARActivity */
	public static interface Listener {
		//onLoad* events
		public void onLoadComplete();
		public LocationSensor onLoadLocationSensor();
		public void onLoadObjects(ARRenderer renderer);
		public OrientationSensor onLoadOrientationSensor();
		public void onLoadResources(ARRenderer renderer);
		public ARRenderer onLoadRenderer();
	}
	
	//Contains everything that has to do with calculating rotation
	protected RotationSensor mRotationSensor;
	
	//Defines if the autorotation should happen
	protected boolean mRotationEnabled;
	
	/**
	 * Instantiates a SurfaceView.
	 * 
	 * @param context the Activity that owns the view.
	 * 
	 * @param attrs any attributes applied in a XML file.
	 * 
	 * @param listener not used by this constructor; pass it to Initialize instead
	 */
	public AREngine(Context context, AttributeSet attrs, Listener listener) {
		super(context, attrs);
		mRotationSensor = new RotationSensor(context);
		mRotationSensor.setListener(this);
		// The flag is set here, but the rotation sensor is only enabled in onResume or
		// enableAutoRotation.
		mRotationEnabled = true;
	}
	
	/**
	 * Instantiates a SurfaceView.
	 * @param context the Activity that owns the view.
	 */
	public AREngine(Context context) {
		super(context);
		mRotationSensor = new RotationSensor(context);
		mRotationSensor.setListener(this);
		mRotationEnabled = true;
	}

	/**
	 * Allows you to set if rotation should happen
	 * automatically. By default this is enabled.
	 * @param rotate if rotation should happen automatically
	 */
	public void enableAutoRotation(boolean rotate) {
		mRotationEnabled = rotate;
		if (mRotationEnabled) {
			mRotationSensor.enable();
		} else {
			mRotationSensor.disable();
		}
	}
	
	public void forceLocation(double lat, double lng) {
		// An exact (0, 0) turns forcing off, so that point itself cannot be forced.
		if (lat == 0 && lng == 0) {
			_forceLocation  = false;
		} else {
			_forceLat = lat;
			_forceLon = lng;
			_forceLocation = true;
		}
	}

	public LocationSensor getLocationSensor() {
		return mLocationSensor;
	}

	public OrientationSensor getOrientationSensor() {
		return mOrientationSensor;
	}
	
	/**
	 * This method calls all the correct callbacks at the correct time. 
	 * In doing so, it needs the OrientationSensor and LocationSensor which it gets from
	 * onLoadOrientationSensor and onLoadLocationSensor respectively.
	 * Order is as follows: 
	 * 
	 * have the engine make you the renderer
	 * get the location sensor 
	 * if it exists use it's last known location
	 * get the orientation sensor
	 * set object's resources and engine models
	 * 
	 */
	public void Initialize(Listener listener) {
		
		// The steps follow the same order as BaseARActivity.onCreate: resources before objects,
		// and sensors attached after both.
		ARRenderer renderer = listener.onLoadRenderer();
		setRenderer(renderer);
		
		//onLoad* methods return null if they do not need to do anything
		LocationSensor locationSensor = listener.onLoadLocationSensor();
		Location loc;
		if(locationSensor != null){
			loc = locationSensor.getLastKnownLocation();
		}
		else {
			loc = null;
		}
		if (loc != null) {
			renderer.setLocation(loc);
		}

		//ask for which OrientationSensor we should use, if any
		OrientationSensor orientationSensor = listener.onLoadOrientationSensor();

		//now we call our three initialization methods
		listener.onLoadResources(renderer);//load our resources
		listener.onLoadObjects(renderer); //add all our objects

		//Now bring in the sensors
		setLocationSensor(locationSensor);
		setOrientationSensor(orientationSensor);

		//then send the complete signal, 
		listener.onLoadComplete();
	}
	
	public void onLocationChanged(Location loc) {
		// Real fixes are dropped while a location is forced.
		if(!_forceLocation)
			mRenderer.setLocation(loc);
	}

	public void onOrientation(float[] valuesResult) {
		if (_forceLocation) {
			// The forced location is reapplied on every orientation update, with altitude 1.0.
			mRenderer.setLocation(_forceLat, _forceLon, 1.0);
		}
		mRenderer.setOrientation(valuesResult);
	}


	/**
	 * Called when the activity is paused.
	 */
	public void onPause() {
		// Both sensor fields must have been set through their setters first, or this throws
		// NullPointerException.
		mLocationSensor.disable();
		mOrientationSensor.disable();
		mRotationSensor.disable();
		super.onPause();
	}

	/**
	 * Called when the activity is resumed.
	 */
	public void onResume() {
		super.onResume();

		// Sensors are enabled in the reverse of the order onPause disables them, and rotation only
		// while auto rotation is on.
		if(mRotationEnabled) 
			mRotationSensor.enable();
		mOrientationSensor.enable();
		mLocationSensor.enable();
	}

	public void onRotationChanged(int rotation) {
		mRenderer.setRotation(rotation);
	}

	public boolean setLocationSensor(LocationSensor locationSensor) {
		mLocationSensor = locationSensor;
		
		// The field keeps the sensor even when hasSensor is false, so onPause and onResume still
		// call it.
		if(mLocationSensor == null) {
			mLocationSensor = new DefaultLocationSensor(getContext());
		} 
		// Returning early skips registering the listener, so no location updates reach the
		// renderer.
		if(!mLocationSensor.hasSensor()) return false;

		Location loc = mLocationSensor.getLastKnownLocation();
		// The last known fix is pushed at once, and it is still ignored while a location is
		// forced.
		if (loc != null)
			onLocationChanged(loc);
		mLocationSensor.setListener(this);
		
		return true;
	}

	public boolean setOrientationSensor(OrientationSensor orientationSensor) {
		mOrientationSensor = orientationSensor;

		if(mOrientationSensor == null) {
			// This default uses its own filter constants, separate from those ARActivity chooses.
			mOrientationSensor =new FilteredOrientationSensor(getContext(), new LowPassFilter(.04f, .06f));
		}

		// Without a sensor no listener is set, so the renderer never receives orientation.
		if(!mOrientationSensor.hasSensor()) return false;

		mOrientationSensor.setListener(this);


		return true;
	}

}
