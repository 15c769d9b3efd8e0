package tsi.tarak;

import android.graphics.Paint;
import android.view.Menu;
import android.view.MenuItem;

import tsi.tarak.engine.renderer.ARRenderer;
import tsi.tarak.object.util.FPSText2D;
import tsi.tarak.object.util.OrientationDebug;
import tsi.tarak.object.world.Billboard;
import tsi.tarak.sensor.FilteredOrientationSensor;
import tsi.tarak.sensor.filter.AHRSFilter;
import tsi.tarak.sensor.filter.ComplementaryFilter;
import tsi.tarak.sensor.filter.IOrientationFilter;
import tsi.tarak.sensor.filter.KalmanFilter1DOF;
import tsi.tarak.sensor.filter.LowPassFilter;
import tsi.tarak.sensor.filter.NoFiltering;
import tsi.tarak.sensor.orientation.OrientationSensor;
import tsi.tarak.texture.ManagedTexture;
import tsi.tarak.texture.source.AssetTextureSource;

public class ARActivity extends BaseARActivity {

	protected ManagedTexture mSpriteTexture;
	protected ManagedTexture mCompassTexture;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// These titles must match the strings compared in onOptionsItemSelected exactly. An item
		// whose title does not match falls through to the superclass.
		menu.add("None");
		menu.add("Low Pass");
		menu.add("Complementary");
		menu.add("Kalman");
		menu.add("AHRS");
		return true; 
	}

	@Override
	public void onLoadObjects(ARRenderer renderer) {
		//Paint to draw the debug text
		Paint paint = new Paint();
		paint.setTextSize(32);
		paint.setAntiAlias(true);
		paint.setARGB(0xff, 0x00, 0x00, 0x00);
		
		//Make a 2D FPS text control
		FPSText2D fps = new FPSText2D(paint, 5, 5);
		renderer.addObject(fps);
		
		//Make a 2D Orientation Control (Mostly for Debug)
		OrientationDebug orient = new OrientationDebug(paint, 5, 450); 
		renderer.addObject(orient);
		
		//Place the compass billboard at a fixed world location
		Billboard compassModel = new Billboard(mCompassTexture, 43.919242, -69.966512, 0, 1f, 1f);
		renderer.addObject(compassModel);
		
	}

	public OrientationSensor onLoadOrientationSensor() {
		OrientationSensor orientationSensor;
		
		//Setup our custom low pass filtered orientation sensor
		IOrientationFilter lowPassFilter = new LowPassFilter(.06f, .06f);
		// Returning a FilteredOrientationSensor is what lets the options menu swap filters later
		// by casting the engine's sensor.
		orientationSensor = new FilteredOrientationSensor(this, lowPassFilter);
		
		return orientationSensor;
	}

	@Override
	public void onLoadResources(ARRenderer renderer) {
		//Create Textures from assets
		AssetTextureSource spriteSource = new AssetTextureSource(this, "animatedandroid.PNG");
		
		AssetTextureSource compassSource = new AssetTextureSource(this, "compass.png");
		
		//Wrap the sources in managed textures
		mSpriteTexture = new ManagedTexture(spriteSource);
		
		mCompassTexture = new ManagedTexture(compassSource);
		 
		//Tell the renderer that we want these loaded into textures
		renderer.addTexture(mSpriteTexture);
		
		renderer.addTexture(mCompassTexture);
		
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//We add some filter options.
		//No need to restart the sensor
		IOrientationFilter filter;
		if (item.getTitle().equals("None")) {
			filter = new NoFiltering();
		} else if (item.getTitle().equals("Low Pass")) {
			filter = new LowPassFilter(.07f, .07f);
		} else if (item.getTitle().equals("Complementary")){
			filter = new ComplementaryFilter(.07f, .01f);
		} else if (item.getTitle().equals("Kalman")) {
			filter = new KalmanFilter1DOF(.1f, .01f, .3f, .003f, .001f);
		} else if (item.getTitle().equals("AHRS")) {
			filter = new AHRSFilter(2f, .0001f, .01f);
		} else {
			// Titles not added in onCreateOptionsMenu are left to the default Activity handling.
			return super.onOptionsItemSelected(item);
		}
		// This cast throws ClassCastException if the engine holds any other OrientationSensor
		// type. Both this class and the engine's null default supply a FilteredOrientationSensor.
		FilteredOrientationSensor sensor = (FilteredOrientationSensor)super.mAREngine.getOrientationSensor();
		sensor.setFilter(filter);
		return true;
	}
	
	

}
