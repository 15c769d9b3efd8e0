package com.lanlavo.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import com.lanlavo.data.managers.UserManager;
import com.lanlavo.images.SelectImagesView;
import com.lanlavo.smartchart.R;
import com.lanlavo.textMessage.Chat;
import com.lanlavo.userList.userListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraTest
{
	/** The camera writes a 400x300 picture where it was told to. */
	static void takePicture(Uri out) throws Exception
	{
		try (FileOutputStream os = new FileOutputStream(new File(out.getPath())))
		{
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
	}

	@Test
	public void pictureTakenRotatedAndSentReachesTheServerRotated() throws Exception
	{
		ChartActivity act = Chart.signIn("alice", "alice1");
		// carol's app posts its position, so she is in alice's recipient list
		Chart.http("POST", "usertelemetry", "{\"UserID\":\"3\",\"Lat\":\"41.492\",\"Lon\":\"-71.318\",\"horizontalAcc\":\"5.0\",\"VesselID\":\"301\"}");
		Chart.gpsFix(act, 41.49, -71.32);
		View camera = act.findViewById(R.id.cameraButton);
		Chart.waitFor(() -> camera.isEnabled() && camera.getVisibility() == View.VISIBLE);

		camera.performClick();
		IntentForResult capture = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(1, capture.requestCode);
		Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(out, act._uiManager.cameraImageUri());
		assertTrue(act._uiManager.dontPauseChart());
		takePicture(out);
		// the Uri outlives a recreated chart activity
		ChartActivity again = Robolectric.buildActivity(ChartActivity.class).setup().get();
		again.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(out.toString(), shadowOf(again).getNextStartedActivity().getStringExtra("IMAGEURI"));

		shadowOf(act).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		// cancelled: nothing opens, the last activity started is still the camera
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(act).getNextStartedActivity().getAction());
		shadowOf(act).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Intent show = shadowOf(act).getNextStartedActivity();
		assertEquals(SelectImagesView.class.getName(), show.getComponent().getClassName());
		ActivityController<SelectImagesView> selCtl = Robolectric.buildActivity(SelectImagesView.class, show).setup();
		SelectImagesView sel = selCtl.get();
		sel.findViewById(R.id.rotateimage_button).performClick();
		sel.findViewById(R.id.sendimage_button).performClick();
		IntentForResult pick = shadowOf(sel).getNextStartedActivityForResult();
		assertEquals(2, pick.requestCode);
		assertTrue(pick.intent.getBooleanExtra("DISPLAY_GROUPS", false));
		selCtl.pause().stop();

		Chart.waitFor(() -> UserManager.Instance().GetObject(3) != null);
		userListView list = Robolectric.buildActivity(userListView.class, pick.intent).setup().get();
		Chat.row(list.findViewById(R.id.userList), "Carol").performClick();
		// back from the list, Android restarts the screen before it delivers the result
		selCtl.restart();
		shadowOf(sel).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		assertTrue(sel.isFinishing());
		Chart.waitFor(() -> "Successfully sent Image".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject pic = new JSONArray(Chart.http("GET", "pics/3", null)).getJSONObject(0);
		assertEquals(1, pic.getInt("FromID"));
		assertEquals(41.49, pic.getDouble("Latitude"), 1e-6);
		byte[] jpeg = Base64.decode(pic.getString("ImageData"), Base64.DEFAULT);
		Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(300, sent.getWidth());
		assertEquals(400, sent.getHeight());

		// a picture that cannot be read is not offered for sending
		Uri none = Uri.fromFile(new File(new File(out.getPath()).getParentFile(), "none.jpg"));
		SelectImagesView empty = Robolectric.buildActivity(SelectImagesView.class,
			new Intent(act, SelectImagesView.class).putExtra("IMAGEURI", none.toString())).setup().get();
		assertEquals(View.INVISIBLE, empty.findViewById(R.id.sendimage_button).getVisibility());
	}
}
