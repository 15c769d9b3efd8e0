/*
 * Tests the AR engine with no GPU and no real sensors. gl builds a proxy GL10 that hands out
 * rising texture names and records bound ones, and event wraps values into a SensorEvent for a
 * shadow sensor. The first test checks where the compass billboard sits, and that a two-frame
 * render uploads and binds its texture and sizes both HUD texts. It also checks that the filter
 * menu switches to the Kalman filter. The other tests feed synthetic data through each filter and
 * check grid colours and cube translation. They also restart threads after disable and check the
 * location sensor's fallback to the last known fix.
 */
package tsi.tarak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.Menu;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import tsi.tarak.engine.renderer.ARRenderer;
import tsi.tarak.object.BaseObject;
import tsi.tarak.object.hud.text.Text2D;
import tsi.tarak.object.util.FPSText2D;
import tsi.tarak.object.util.OrientationDebug;
import tsi.tarak.object.world.Billboard;
import tsi.tarak.object.world.Plane;
import tsi.tarak.sensor.DPadSensor;
import tsi.tarak.sensor.DefaultLocationSensor;
import tsi.tarak.sensor.FilteredOrientationSensor;
import tsi.tarak.sensor.filter.AHRSFilter;
import tsi.tarak.sensor.filter.ComplementaryFilter;
import tsi.tarak.sensor.filter.KalmanFilter;
import tsi.tarak.sensor.filter.KalmanFilter1DOF;
import tsi.tarak.sensor.filter.NoFiltering;
import tsi.tarak.util.Grid;
import tsi.tarak.util.LocationUtility;
import tsi.tarak.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ARActivityTest
{
	/** A GL that hands out texture names and records the textures bound. */
	static GL10 gl(List<Integer> bound)
	{
		// A one-element array lets the lambda increment the counter it captures; names start at 1,
		// so a name above 0 shows a texture was generated.
		int[] next = { 0 };
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			if (m.getName().equals("glGenTextures"))
				((int[]) a[1])[(Integer) a[2]] = ++next[0];
			if (m.getName().equals("glBindTexture"))
				bound.add((Integer) a[1]);
			// Every call returns null, which suits GL10's void methods.
			return null;
		});
	}

	@Test
	public void opensWithCompassBillboardHudTextsAndFilterMenu()
	{
		ARActivity act = Robolectric.buildActivity(ARActivity.class).setup().get();
		ARRenderer renderer = act.getRenderer();
		// The renderer's draw lists are private fields, so they are read by name.
		List<BaseObject> world = ReflectionHelpers.getField(renderer.getUpdateHandler(), "mOnDrawWorldList");
		List<BaseObject> hud = ReflectionHelpers.getField(renderer.getUpdateHandler(), "mOnDrawHUDList");

		// the compass billboard stands at its place, relative to the renderer's origin
		Billboard compass = (Billboard) world.get(0);
		assertEquals(act.mCompassTexture, compass.getTexture());
		LocationUtility origin = new LocationUtility();
		origin.setOrigin(0, 0);
		// A utility with origin (0, 0) gives the expected GL position of the compass coordinates;
		// x and z are compared within 1 unit, and y is not checked.
		Vector expected = origin.LatLngToGL(43.919242, -69.966512);
		assertEquals(expected.x, compass.getCenter().x, 1);
		assertEquals(expected.z, compass.getCenter().z, 1);

		// a frame uploads the textures, draws the compass with its texture and sizes the HUD texts
		List<Integer> bound = new ArrayList<>();
		GL10 gl = gl(bound);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, renderer.getWidth(), renderer.getHeight());
		// A fixed orientation is set so the frame does not depend on sensor input.
		renderer.setOrientation(new float[] { 1, 0, 0, 0 });
		renderer.onDrawFrame(gl);
		// Under Robolectric this advances the simulated clock, so the second frame sees one second
		// elapsed.
		SystemClock.sleep(1000);
		renderer.onDrawFrame(gl);
		assertTrue(act.mCompassTexture.getTextureID() > 0);
		assertTrue(bound.contains(act.mCompassTexture.getTextureID()));
		assertEquals(2, hud.size());
		assertTrue(hud.get(0) instanceof FPSText2D || hud.get(1) instanceof FPSText2D);
		assertTrue(hud.get(0) instanceof OrientationDebug || hud.get(1) instanceof OrientationDebug);
		// By the second frame both HUD texts must have measured a nonzero width and height.
		for (BaseObject text : hud)
			assertTrue(((Text2D) text).getWidth() > 0 && ((Text2D) text).getHeight() > 0);

		// the filter menu swaps the orientation filter
		Menu menu = new RoboMenu(act);
		act.onCreateOptionsMenu(menu);
		// Five filter items; index 3 is Kalman, and selecting it must be reported as handled.
		assertEquals(5, menu.size());
		assertEquals("Kalman", menu.getItem(3).getTitle());
		assertTrue(act.onOptionsItemSelected(menu.getItem(3)));
		// The choice is applied to the surface view's orientation sensor and checked through the
		// type of its filter.
		assertTrue(((FilteredOrientationSensor) act.getSurfaceView().getOrientationSensor()).getFilter() instanceof KalmanFilter1DOF);
	}

	static SensorEvent event(int type, float... values)
	{
		// The event carries a sensor of the given type, so each filter can route it by type.
		return SensorEventBuilder.newBuilder(ShadowSensor.newInstance(type), values).build();
	}

	@Test
	public void filtersGridAndCubeComputeTheirValues()
	{
		// the Kalman covariance stays symmetric through an update
		KalmanFilter kalman = new KalmanFilter();
		kalman.initialize(.01f, .3f, .003f, .001f);
		kalman.onPredict(0);
		kalman.onUpdate(1);
		// P_01 and P_10 are the two off-diagonal entries; after one predict and one update they
		// must agree within 1e-6.
		assertEquals((float) ReflectionHelpers.getField(kalman, "P_01"), (float) ReflectionHelpers.getField(kalman, "P_10"), 1e-6f);

		// the Kalman filter's accelerometer values still follow a step after a long steady stream
		KalmanFilter1DOF kalman1 = new KalmanFilter1DOF(.1f, .01f, .3f, .003f, .001f);
		for (int i = 0; i < 550; i++)
		{
			// 500 samples with x acceleration 0, then 50 with 10, each paired with a still
			// gyroscope event; z stays at 9.8 throughout.
			kalman1.onSensorEvent(event(Sensor.TYPE_ACCELEROMETER, i < 500 ? 0 : 10, 0, 9.8f));
			kalman1.onSensorEvent(event(Sensor.TYPE_GYROSCOPE, 0, 0, 0));
		}
		// After the 50 step samples the filtered x must exceed 3, more than 30% of the way from 0
		// to 10.
		assertTrue(((float[]) ReflectionHelpers.getField(kalman1, "mAccelerometerValues"))[0] > 3);

		// an accelerometer event leaves the complementary filter's gyroscope values alone
		ComplementaryFilter complementary = new ComplementaryFilter(.07f, .01f);
		complementary.onSensorEvent(event(Sensor.TYPE_GYROSCOPE, 1, 2, 3));
		// Cloned so that an in-place update by the filter would show up as a difference instead of
		// comparing the array with itself.
		float[] gyro = ((float[]) ReflectionHelpers.getField(complementary, "mGyroscopeValues")).clone();
		complementary.onSensorEvent(event(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f));
		assertArrayEquals(gyro, ReflectionHelpers.getField(complementary, "mGyroscopeValues"), 0);

		// the AHRS gyroscope bias is the mean of the calibration samples
		AHRSFilter ahrs = new AHRSFilter(2f, .0001f, .01f);
		ahrs.enable();
		for (int i = 0; i < 100; i++)
			ahrs.onSensorEvent(event(Sensor.TYPE_GYROSCOPE, .1f, .2f, -.3f));
		Vector bias = ReflectionHelpers.getField(ahrs, "mGyroBias");
		assertEquals(.1f, bias.x, 1e-4f);
		assertEquals(-.3f, bias.z, 1e-4f);
		ahrs.disable();

		// each vertex of a 3 wide, 5 deep grid gets the colour of its own height
		float[][] map = Grid.GenRandomHeightMap(3, 5, 20);
		// The height map is made as (3, 5), the vertex grid is given (5, 3) and the colour array
		// (3, 5); the loop below checks all 3 × 5 = 15 vertices.
		float[] vertices = Grid.GenVerticesGrid(map, 5, 3, 1, 1, 0, 0, 0);
		float[] colors = Grid.GenColorArray(map, 3, 5);
		for (int k = 0; k < 15; k++)
			assertArrayEquals(Grid.GenColorArray(new float[][] { { vertices[3 * k + 1] } }, 1, 1), Arrays.copyOfRange(colors, 4 * k, 4 * k + 4), 0);
		// Only constructed: a 3 by 5 Plane must build without throwing.
		new Plane(0, 0, 3, 5, 1f);

		// a cube 5 in front of the camera is drawn 5 in front of it
		Cube cube = new Cube(new float[] { 0, 0, -5 });
		cube.onCamera(0, 0, 0, true);
		List<Object> translate = new ArrayList<>();
		// This proxy records only glTranslatef's arguments; (0, 0, -5) means the cube is moved by
		// its own position relative to a camera at the origin.
		cube.onDrawWorld((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			if (m.getName().equals("glTranslatef"))
				translate.addAll(Arrays.asList(a));
			return null;
		}));
		assertEquals(Arrays.asList(0f, 0f, -5f), translate);
	}

	@Test
	public void sensorsStartAgainAfterDisable()
	{
		ARActivity act = Robolectric.buildActivity(ARActivity.class).setup().get();

		// the filter and the simulated location thread run again on a second enable
		AHRSFilter ahrs = new AHRSFilter(2f, .0001f, .01f);
		ahrs.enable();
		ahrs.disable();
		ahrs.enable();
		// A live thread after disable and then enable shows the second enable starts a thread
		// again.
		assertTrue(((Thread) ReflectionHelpers.getField(ahrs, "mThread")).isAlive());
		ahrs.disable();
		// Started at the same coordinates the compass billboard uses.
		DPadSensor dpad = new DPadSensor(act, act.getSurfaceView(), 43.919242, -69.966512);
		dpad.enable();
		dpad.disable();
		dpad.enable();
		assertTrue(((Thread) ReflectionHelpers.getField(dpad, "mThread")).isAlive());
		dpad.disable();

		// a sensor made with a gyroscope filter listens to the gyroscope, and disable releases
		// every sensor, also those the previous filter needed
		Application app = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		// Shadow sensors of the three types are registered so getDefaultSensor finds them when the
		// orientation sensor enables.
		for (int type : new int[] { Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE })
			sensors.addSensor(ShadowSensor.newInstance(type));
		FilteredOrientationSensor orientation = new FilteredOrientationSensor(app, new KalmanFilter1DOF(.1f, .01f, .3f, .003f, .001f));
		orientation.enable();
		assertTrue(sensors.hasListener(orientation, ((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_GYROSCOPE)));
		// A filter that requires no sensor replaces the Kalman one while enabled; disable must
		// still drop the gyroscope listener the earlier filter added.
		orientation.setFilter(new NoFiltering() {
			@Override
			public boolean requiresSensor(int type)
			{
				return false;
			}
		});
		orientation.disable();
		// Without a sensor argument, hasListener checks every sensor.
		assertFalse(sensors.hasListener(orientation));
	}

	@Test
	public void locationSensorFallsBackToTheLastKnownFix()
	{
		Application app = RuntimeEnvironment.getApplication();
		Location last = new Location(LocationManager.GPS_PROVIDER);
		last.setLatitude(43.919242);
		last.setLongitude(-69.966512);
		last.setTime(1000);
		// The stored fix exists before the sensor is built and no live fix has arrived, so the
		// sensor reports this one.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
		DefaultLocationSensor sensor = new DefaultLocationSensor(app);
		assertEquals(43.919242, sensor.getLastKnownLocation().getLatitude(), 1e-6);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(44);
		fix.setLongitude(-70);
		fix.setTime(System.currentTimeMillis());
		// A fix delivered directly replaces the fallback as the last known location.
		sensor.onLocationChanged(fix);
		assertEquals(44, sensor.getLastKnownLocation().getLatitude(), 1e-6);
	}
}
