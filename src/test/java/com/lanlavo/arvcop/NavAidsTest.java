/*
 * Checks the nav aids the AR view fetches around its own position. It waits for four POI objects
 * flagged dontSave, then checks their titles, their red or green icon textures, their visibility
 * and their listing once a count limit is set. The second test calls RestNavAids.queryServer
 * directly and reads the bounding box out of the URL it built.
 */
package com.lanlavo.arvcop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lanlavo.data_old.POIDataObject;
import com.lanlavo.rest.RestNavAids;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import tsi.tarak.texture.ManagedTexture;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp")
public class NavAidsTest
{
	@Test
	public void buoysAroundTheOwnPositionShowAsColouredIconsAndAreListed()
	{
		ARSession ar = new ARSession();
		// the view's first position update asks the nav-aid service (navaids_url) for the 0.1 degree box
		TreeMap<String, ARObj> buoys = new TreeMap<>();
		// Only POIs flagged dontSave are taken, which leaves out the POI sent to the user; the
		// TreeMap keeps them in title order.
		ar.waitFor(() -> {
			for (ARObj o : ar.objects("poiObjects").values())
				if (((POIDataObject) o.getSource()).dontSave())
					buoys.put(o.getTitle(), o);
			return buoys.size() == 4;
		});
		// the bell buoy 25 km away is not in the box; the unnamed one comes back titled "null"
		assertEquals("[Green can 1, Green can 7, Red nun 2, null]", buoys.keySet().toString());
		ManagedTexture red = ReflectionHelpers.getField(ar.view, "mRedBuoy");
		ManagedTexture green = ReflectionHelpers.getField(ar.view, "mGreenBuoy");
		// The textures follow that sorted order: green for both green cans, and red for "Red nun
		// 2" and the unnamed buoy.
		ManagedTexture[] textures = { green, green, red, red };
		int i = 0;
		for (ARObj o : buoys.values())
			assertEquals(textures[i++], ((Billboard) ReflectionHelpers.getField(o, "icon")).getTexture());

		// the two ahead show, and with a count limit they are listed for picking
		assertTrue(buoys.get("Red nun 2").getVisible() && buoys.get("Green can 1").getVisible());
		// Moves item 2's bar to 24 and then waits until a nav aid appears among the picked
		// objects.
		ar.set(2, 24);
		ar.waitFor(() -> ar.picked().contains("Red nun 2"));
		ar.touch(0.5f);
		List<CharSequence> shown = Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		assertTrue(shown + "", shown.containsAll(Arrays.asList("POI: Red nun 2", "POI: Green can 1")));
	}

	@Test
	public void theQueryAsksForTheBoxFromSouthWestToNorthEast()
	{
		RestNavAids rest = new RestNavAids();
		// A half width of 0.1 around 41.49, -71.32 gives lon -71.42 to -71.22 and lat 41.39 to
		// 41.59.
		rest.queryServer("http://127.0.0.1:11001/navaids/", 1, 41.49, -71.32, 0.1);
		String url = ReflectionHelpers.getField(rest, "_url");
		// The regex keeps the geometry value up to the next '&', and splitting on commas gives
		// xmin, ymin, xmax, ymax.
		String[] g = url.replaceAll(".*geometry=([^&]*).*", "$1").split(",");
		double[] expected = { -71.42, 41.39, -71.22, 41.59 };
		for (int i = 0; i < 4; i++)
			assertEquals(url, expected[i], Double.parseDouble(g[i]), 1e-9);
	}
}
