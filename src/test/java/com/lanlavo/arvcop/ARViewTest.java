package com.lanlavo.arvcop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.lanlavo.data_old.AisDataObject;
import com.lanlavo.data_old.MarkerObject;
import com.lanlavo.data_old.POIDataObject;
import com.lanlavo.data_old.VesselDataObject;
import com.lanlavo.rest.RestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import tsi.tarak.util.LocationUtility;
import tsi.tarak.util.Vector;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class ARViewTest
{
	@Test
	public void arButtonOpensTheViewWithAnIconForEachNearbyObjectAtItsBearingAndDistance()
	{
		ARSession ar = new ARSession();
		// the chart kept its GPS listener while paused behind the view: its fix reached the view,
		// which asked for the nav aids around it
		assertTrue(RestManager._navAidsQueried);
		List<ARObj> objects = new ArrayList<>();
		objects.addAll(ar.objects("userObjects").values());
		objects.addAll(ar.objects("activeCaptainMarkers").values());
		for (ARObj o : ar.objects("poiObjects").values())
			if (!((POIDataObject) o.getSource()).dontSave())
				objects.add(o);
		// bob's vessel (not alice's own), the AIS target, the POI and the marina
		assertEquals(4, objects.size());
		List<Class<?>> kinds = Arrays.asList(VesselDataObject.class, AisDataObject.class, POIDataObject.class, MarkerObject.class);
		objects.sort(Comparator.comparing(o -> kinds.indexOf(o.getSource().getClass())));
		String[] titles = { "Blue Heron", "366000001", "Fuel dock", "South Marina" };
		LocationUtility util = new LocationUtility();
		util.setOrigin(ARSession.LAT, ARSession.LON);
		for (int i = 0; i < 4; i++)
		{
			ARObj o = objects.get(i);
			assertEquals(kinds.get(i), o.getSource().getClass());
			assertEquals(titles[i], o.getTitle());
			// its icon stands where LocationUtility puts it, seen from the own GPS fix
			Billboard icon = ReflectionHelpers.getField(o, "icon");
			Vector at = util.LatLngToGL(ARSession.AT[i][0], ARSession.AT[i][1]);
			assertEquals(at.x, icon.mOrigin.x, 0.5);
			assertEquals(at.z, icon.mOrigin.z, 0.5);
			// and the view measures it at that bearing and the true distance
			float[] d = new float[2];
			Location.distanceBetween(ARSession.LAT, ARSession.LON, ARSession.AT[i][0], ARSession.AT[i][1], d);
			assertEquals(d[0], o.getDistance(), 1);
			assertEquals(Math.toDegrees(Math.atan2(-at.x, at.z)), o.getBearingFromPoint(ARSession.LAT, ARSession.LON), 0.2);
			assertTrue(o.getVisible());
		}
	}
}
