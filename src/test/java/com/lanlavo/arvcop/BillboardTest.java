package com.lanlavo.arvcop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.location.Location;

import org.junit.Test;

import tsi.tarak.util.LocationUtility;
import tsi.tarak.util.Quaternion;
import tsi.tarak.util.Vector;

/**
 * The AR view's icon (arvcop.Billboard on the engine's Vector, Quaternion and LocationUtility math):
 * where it stands, how far it is pulled in and which way it faces.
 */
public class BillboardTest
{
	@Test
	public void iconStandsOnItsBearingIsPulledInToTheMaximumAndFacesTheCamera()
	{
		LocationUtility util = new LocationUtility();
		util.setOrigin(41.49, -71.32);
		Billboard icon = new Billboard(null, 41.50, -71.31, 0f, 4, 4, 250, 5);
		icon.setLocationUtil(util);
		icon.onCamera(0, 2, 0, true);

		// its world position is LocationUtility's, on the bearing Location gives (GL x points west)
		Vector at = util.LatLngToGL(41.50, -71.31);
		assertEquals(at.x, icon.mOrigin.x, 0.01);
		assertEquals(at.z, icon.mOrigin.z, 0.01);
		Location own = new Location("");
		own.setLatitude(41.49);
		own.setLongitude(-71.32);
		Location obj = new Location("");
		obj.setLatitude(41.50);
		obj.setLongitude(-71.31);
		assertEquals(own.bearingTo(obj), Math.toDegrees(Math.atan2(-at.x, at.z)), 0.2);

		// farther than 250 it is drawn 250 from the camera on the same line
		Vector c = icon.getCenter();
		assertEquals(250, Math.hypot(c.x, c.z), 0.01);
		assertEquals(Math.atan2(at.x, at.z), Math.atan2(c.x, c.z), 1e-4);

		// its front (+z) is turned toward the camera
		float[] r = icon.getRotation();
		Vector front = Quaternion.multiply(Quaternion.fromAxis(r[1], r[2], r[3], r[0]), new Vector(0, 0, 1));
		Vector toCamera = new Vector(0, 0, 0, c.x, 0, c.z);
		assertEquals(toCamera.x, front.x, 1e-4);
		assertEquals(toCamera.z, front.z, 1e-4);

		// once the camera comes within 250 it is drawn at its own position again
		icon.onCamera(at.x * 0.9f, 2, at.z * 0.9f, false);
		assertEquals(at.x, icon.getCenter().x, 0.01);
		assertEquals(at.z, icon.getCenter().z, 0.01);

		// an icon at the camera's own position stays a number
		Billboard here = new Billboard(null, 41.49, -71.32, 0f, 4, 4, 250, 5);
		here.setLocationUtil(util);
		here.onCamera(0, 2, 0, true);
		assertFalse(Float.isNaN(here.getCenter().x) || Float.isNaN(here.getRotation()[0]));
	}

	@Test
	public void aLocationThatArrivesBeforeTheFirstCameraIsUsedOnceTheCameraComes()
	{
		LocationUtility util = new LocationUtility();
		util.setOrigin(41.49, -71.32);
		Billboard icon = new Billboard(null, 41.50, -71.31, 0f, 4, 4, 250, 5);
		icon.setLocationUtil(util);
		icon.setLocation(41.4905, -71.3205, 0f);
		icon.onCamera(0, 2, 0, true);
		Vector at = util.LatLngToGL(41.4905, -71.3205);
		assertEquals(at.x, icon.getCenter().x, 0.01);
		assertEquals(at.z, icon.getCenter().z, 0.01);
	}
}
