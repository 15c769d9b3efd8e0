package tsi.tarak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.Menu;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import tsi.tarak.engine.renderer.ARRenderer;
import tsi.tarak.object.BaseObject;
import tsi.tarak.object.hud.text.Text2D;
import tsi.tarak.object.util.FPSText2D;
import tsi.tarak.object.util.OrientationDebug;
import tsi.tarak.object.world.Billboard;
import tsi.tarak.sensor.FilteredOrientationSensor;
import tsi.tarak.sensor.filter.KalmanFilter1DOF;
import tsi.tarak.util.LocationUtility;
import tsi.tarak.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ARActivityTest
{
	/** A GL that hands out texture names and records the textures bound. */
	static GL10 gl(List<Integer> bound)
	{
		int[] next = { 0 };
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (p, m, a) -> {
			if (m.getName().equals("glGenTextures"))
				((int[]) a[1])[(Integer) a[2]] = ++next[0];
			if (m.getName().equals("glBindTexture"))
				bound.add((Integer) a[1]);
			return null;
		});
	}

	@Test
	public void opensWithCompassBillboardHudTextsAndFilterMenu()
	{
		ARActivity act = Robolectric.buildActivity(ARActivity.class).setup().get();
		ARRenderer renderer = act.getRenderer();
		List<BaseObject> world = ReflectionHelpers.getField(renderer.getUpdateHandler(), "mOnDrawWorldList");
		List<BaseObject> hud = ReflectionHelpers.getField(renderer.getUpdateHandler(), "mOnDrawHUDList");

		// the compass billboard stands at its place, relative to the renderer's origin
		Billboard compass = (Billboard) world.get(0);
		assertEquals(act.mCompassTexture, compass.getTexture());
		LocationUtility origin = new LocationUtility();
		origin.setOrigin(0, 0);
		Vector expected = origin.LatLngToGL(43.919242, -69.966512);
		assertEquals(expected.x, compass.getCenter().x, 1);
		assertEquals(expected.z, compass.getCenter().z, 1);

		// a frame uploads the textures, draws the compass with its texture and sizes the HUD texts
		List<Integer> bound = new ArrayList<>();
		GL10 gl = gl(bound);
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, renderer.getWidth(), renderer.getHeight());
		renderer.setOrientation(new float[] { 1, 0, 0, 0 });
		renderer.onDrawFrame(gl);
		SystemClock.sleep(1000);
		renderer.onDrawFrame(gl);
		assertTrue(act.mCompassTexture.getTextureID() > 0);
		assertTrue(bound.contains(act.mCompassTexture.getTextureID()));
		assertEquals(2, hud.size());
		assertTrue(hud.get(0) instanceof FPSText2D || hud.get(1) instanceof FPSText2D);
		assertTrue(hud.get(0) instanceof OrientationDebug || hud.get(1) instanceof OrientationDebug);
		for (BaseObject text : hud)
			assertTrue(((Text2D) text).getWidth() > 0 && ((Text2D) text).getHeight() > 0);

		// the filter menu swaps the orientation filter
		Menu menu = new RoboMenu(act);
		act.onCreateOptionsMenu(menu);
		assertEquals(5, menu.size());
		assertEquals("Kalman", menu.getItem(3).getTitle());
		assertTrue(act.onOptionsItemSelected(menu.getItem(3)));
		assertTrue(((FilteredOrientationSensor) act.getSurfaceView().getOrientationSensor()).getFilter() instanceof KalmanFilter1DOF);
	}
}
