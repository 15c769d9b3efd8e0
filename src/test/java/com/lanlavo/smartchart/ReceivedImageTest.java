/*
 * Follows pictures sent between users. postPicture uploads a JPEG to the local server as the
 * sender's app would. shown builds the picture viewer from an intent and reports the size of the
 * bitmap it displays. The test checks that the store is empty before sign-in and that a received
 * picture becomes a map marker whose callout opens the viewer. It also checks that a picture not
 * held locally is fetched and then marked archived, that ImageDataObject accepts a missing group,
 * and that rotate during a fetch leaves the picture as it was. ImageListTest reuses both helpers.
 */
package com.lanlavo.smartchart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.lanlavo.chart.Chart;
import com.lanlavo.chart.ChartActivity;
import com.lanlavo.chart.MapManager;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.ImageDataObject;
import com.lanlavo.images.SelectImagesView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceivedImageTest
{
	/** Posts a 300x400 picture as the sender's app does (SelectImagesView, RestManager.sendImage); returns its id. */
	public static int postPicture(int from, int to, double lat, double lon) throws Exception
	{
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A blank 300x400 bitmap compressed at JPEG quality 50; shown later reports its size as
		// "300x400".
		Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 50, jpeg);
		// Sender, recipient and coordinates travel in the query string and the JPEG bytes in the
		// request body.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:11001/api/pics?toId=" + to + "&fromId=" + from
			+ "&latitude=" + lat + "&longitude=" + lon + "&toGroupId=00000000-0000-0000-0000-000000000000").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(jpeg.toByteArray());
		// The JSON reply's ObjectID is the new picture's id; an error status makes getInputStream
		// throw, which fails the calling test.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getInt("ObjectID");
	}

	/** The size of the picture SelectImagesView shows, started with the given intent. */
	public static String shown(Intent intent, boolean wait)
	{
		// setup runs the viewer through create, start and resume before its views are read.
		SelectImagesView sel = Robolectric.buildActivity(SelectImagesView.class, intent).setup().get();
		// The send button must be invisible whenever the viewer shows a received picture.
		assertEquals(View.INVISIBLE, sel.findViewById(R.id.sendimage_button).getVisibility());
		// Used for pictures fetched from the server: the progress view turns invisible once
		// loading ends, before the preview is read.
		if (wait)
			Chart.waitFor(() -> sel.findViewById(R.id.image_progress).getVisibility() == View.INVISIBLE);
		// Expects the preview to hold a BitmapDrawable; any other drawable would throw
		// ClassCastException.
		Bitmap b = ((BitmapDrawable) ((ImageView) sel.findViewById(R.id.image_preview)).getDrawable()).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}

	@Test
	public void receivedPictureIsAMarkerWhoseInfoShowsIt() throws Exception
	{
		// before sign-in the store holds no layers, extra info or timer listeners
		assertEquals(null, DataManager.Instance().getLayer("ENC"));
		assertTrue(DataManager.Instance().getAllExtraInfo().isEmpty());
		// A pulse with nobody signed in must complete without error.
		DataManager.Instance().updatePulse(1);

		ChartActivity act = Chart.signIn("carol", "carol1");
		Chart.gpsFix(act, 41.49, -71.32);
		int id = postPicture(1, 3, 41.492, -71.318);
		ImageLayerMgr images = (ImageLayerMgr) MapManager.Instance().getObjectLayer("Images");
		// The marker appears once the picture arrives through polling; exactly one graphic is
		// expected.
		Chart.waitFor(() -> images.mGraphicsLayer.getGraphicIDs().length == 1);

		MapView map = act.findViewById(R.id.chart_map);
		Chart.tapMap(map, (Point) GeometryEngine.project(new Point(-71.318, 41.492), SpatialReference.create(4326), map.getSpatialReference()));
		assertTrue(map.getCallout().isShowing());
		// The callout text names the picture by its id.
		assertTrue(Chart.texts(map).contains("Image: " + id));
		map.findViewById(R.id.mapItemInfo).performClick();
		Intent show = shadowOf(act).getNextStartedActivity();
		assertEquals(Integer.toString(id), show.getStringExtra("IMAGEID"));
		assertEquals("300x400", shown(show, false));

		// a picture the app does not hold is fetched from the server, then held as archived
		int other = postPicture(1, 2, 41.5, -71.3);
		// This picture went to user 2, not the signed-in user, so the viewer must download it, and
		// wait is true.
		assertEquals("300x400", shown(new Intent(act, SelectImagesView.class).putExtra("IMAGEID", Integer.toString(other)), true));
		assertTrue(((ImageDataObject) DataManager.Instance().getImage(other)).isArchived());

		// a picture sent to a user may carry no group at all
		for (Object group : new Object[] { JSONObject.NULL, "" })
		{
			// ToGroupID is tried as JSONObject.NULL and as an empty string; construction must
			// succeed and the longitude must still read back.
			ImageDataObject img = new ImageDataObject(new JSONObject().put("ObjectID", 7).put("FromID", 1).put("ToID", 3)
				.put("ToGroupID", group).put("Latitude", 41.5).put("Longitude", -71.3));
			assertEquals(-71.3, img.get_lon(), 0);
		}

		// rotate pressed while a picture is still being fetched does nothing
		int third = postPicture(1, 2, 41.5, -71.3);
		// Only create and start run, so the fetch is still in progress, as the visible progress
		// view confirms, when rotate is pressed.
		SelectImagesView sel = Robolectric.buildActivity(SelectImagesView.class,
			new Intent(act, SelectImagesView.class).putExtra("IMAGEID", Integer.toString(third))).create().start().get();
		assertEquals(View.VISIBLE, sel.findViewById(R.id.image_progress).getVisibility());
		sel.findViewById(R.id.rotateimage_button).performClick();
		Chart.waitFor(() -> sel.findViewById(R.id.image_progress).getVisibility() == View.INVISIBLE);
		Bitmap b = ((BitmapDrawable) ((ImageView) sel.findViewById(R.id.image_preview)).getDrawable()).getBitmap();
		// The size stays 300x400 rather than 400x300, showing the rotate press had no effect.
		assertEquals("300x400", b.getWidth() + "x" + b.getHeight());
	}
}
