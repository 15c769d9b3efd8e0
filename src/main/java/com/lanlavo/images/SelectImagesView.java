/*
 * Shows one image and lets the user rotate it and send it to a recipient, or just view a received
 * image. onStart fills the shared _bitmap from the launch extras: "IMAGEURI" decodes a local file
 * through readBitmap and allows sending, while "TXTUUID" (an image attached to a text message) and
 * "IMAGEID" (a stored image) use bytes already held, or show the progress bar and ask
 * RestManager.updateImage, whose reply lands in onRestGetResult. The send button opens
 * userListView for a result, and onActivityResult then compresses _bitmap, builds an
 * ImageDataObject, hands it to RestManager.sendImage and finishes.
 */
package com.lanlavo.images;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanlavo.data.managers.GlobalManager;
import com.lanlavo.data_old.DataManager;
import com.lanlavo.data_old.ImageDataObject;
import com.lanlavo.data_old.TextDataObject;
import com.lanlavo.rest.RestImageListener;
import com.lanlavo.rest.RestManager;
import com.lanlavo.rest.RestObject;
import com.lanlavo.rest.RestResultListener;
import com.lanlavo.smartchart.R;
import com.lanlavo.textMessage.TxtMsgManager;
import com.lanlavo.userList.userListView;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectImagesView extends Activity implements RestImageListener, RestResultListener {

	
	/**
	 * Matched in onActivityResult; USER_REQUEST_CODE is also sent to the recipient list as its
	 * "REQ_CODE" extra.
	 */
	private static final int IMAGE_REQUEST_CODE = 1;
	private static final int USER_REQUEST_CODE = 2;
	

	private ImageView imageView;
	/**
	 * Set true for a locally loaded image and false for "TXTUUID" or "IMAGEID", so a received
	 * image never shows the send button.
	 */
	private boolean _allowSend = true;
	/**
	 * The one bitmap that is shown, rotated and sent; each load or rotation replaces the
	 * reference.
	 */
	private Bitmap _bitmap;
	private Button sendImageButton = null;
	private Button rotateImageButton = null;
	private Button closeImageButton = null;
	private ProgressBar progressBar = null;
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
	    	
	        try {
				// We need to recyle unused bitmaps
				if (_bitmap != null) {
					_bitmap.recycle();
				}
				InputStream stream = getContentResolver().openInputStream(
						data.getData());
				// Decodes at full resolution, unlike readBitmap, which starts at a sample size of
				// 4.
				_bitmap = BitmapFactory.decodeStream(stream);
				stream.close();
				imageView.setImageBitmap(_bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    	
	    	
	    } else if (requestCode == USER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
	    	// Send the image to the selected user.
			// Extract bundle info to discover who we are sending to.
	    	
				Bundle b = data.getExtras();    	
			// Put bitmap into byte array for out sending
				
				// Need to compress image before we can send

				ByteArrayOutputStream mStream = new ByteArrayOutputStream();
	
				// JPEG quality 50 keeps the upload smaller than ImageUtilities.toByteArray, which
				// uses 100.
				_bitmap.compress(Bitmap.CompressFormat.JPEG, 50, mStream);
				byte[] imageOutByte = mStream.toByteArray();
				
				try {
					mStream.close();
				} catch (Exception e) {
					
				}
				ImageDataObject msg = new ImageDataObject();
				msg.set_toID(b.getInt("USERID"));
				msg.set_fromID(GlobalManager.Instance().GetID());
				// "GROUPID" must hold a UUID string, or UUID.fromString throws
				// IllegalArgumentException.
				msg.set_groupID(UUID.fromString(b.getString("GROUPID")));
				msg.set_lat(GlobalManager.Instance().GetLat());
				msg.set_lon(GlobalManager.Instance().GetLon());
				msg.set_imageData(imageOutByte);
				
				// The same compressed bytes travel both inside msg and as the separate argument.
				RestManager.Instance().sendImage(msg, imageOutByte);
	    	
				// Closes without waiting for the upload result; onRestImagePostResult also calls
				// finish when the post returns.
				finish();

	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onClick(View view) {
		if (view == sendImageButton) {
			// Transition to the recipient list view to select who to send this to
			
			Intent mIntent = new Intent(this, userListView.class);
			Bundle b = new Bundle();
			// The recipient list reads these extras; the request code is repeated here so that
			// screen can tell who launched it.
			b.putInt("REQ_CODE", USER_REQUEST_CODE);
			b.putBoolean("DISPLAY_GROUPS", true);
			mIntent.putExtras(b);
			this.startActivityForResult(mIntent,USER_REQUEST_CODE);

		} else if (view == rotateImageButton) {
			// Each press adds 90 degrees to the bitmap already shown, so four presses restore the
			// first orientation. Until a bitmap is held (a received image still downloading) there
			// is nothing to rotate.
			if (_bitmap != null) {
				_bitmap = ImageUtilities.Rotate(_bitmap, 90);
				imageView.setImageBitmap(_bitmap);
			}
		    
		} else if (view == closeImageButton) {
			
			finish();
		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every findViewById below relies on ids in the images_view layout.
		this.setContentView(R.layout.images_view);
		
		imageView = (ImageView) findViewById(R.id.image_preview);
		
		rotateImageButton = (Button) findViewById(R.id.rotateimage_button);
		sendImageButton = (Button) findViewById(R.id.sendimage_button);
		closeImageButton = (Button) findViewById(R.id.closeimage_button);
		progressBar = (ProgressBar) findViewById(R.id.image_progress);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();

		// Freshen our display

		Bundle b = this.getIntent().getExtras();
		if (b != null) {

			// Decoded once: a restart (back from the recipient list) keeps the rotated bitmap.
			if (b.containsKey("IMAGEURI") && _bitmap == null) {
				// The local decode runs synchronously here, so there is no wait to show.
				progressBar.setVisibility(View.INVISIBLE);
				String uriStr = b.getString("IMAGEURI");
				Uri uri = Uri.parse(uriStr);
				
				try {
					if (_bitmap != null) {
						_bitmap.recycle();
						System.gc();
					}
					// With 4, each decoded pixel covers a 4x4 block of the source; readBitmap
					// halves this to 2, then 1, while the result is too small.
					_bitmap = readBitmap(uri,4);
					_allowSend = true;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (b.containsKey("TXTUUID")) {
			
				String txtUUID = b.getString("TXTUUID");
				TextDataObject txt = TxtMsgManager.Instance().getMessage(UUID.fromString(txtUUID));
				if (txt.get_image().get_imageData()!=null) {
					progressBar.setVisibility(View.INVISIBLE);
					_bitmap = BitmapFactory.decodeByteArray(txt.get_image().get_imageData(), 0, txt.get_image().get_imageData().length);
				}
				else
				{
					progressBar.setVisibility(View.VISIBLE);
					// The reply comes back through onRestGetResult with type "Image", which shows
					// it and hides the progress bar.
					RestManager.Instance().updateImage(txt.get_image().get_serverID(), this);
				}
				
				_allowSend = false;
			}
			
			if (b.containsKey("IMAGEID")) {
			
				String imageStrID = b.getString("IMAGEID");
				// imageListView puts the server ID here as a string; a non-numeric value makes
				// parseInt throw NumberFormatException.
				Integer imageID = Integer.parseInt(imageStrID);
				
				ImageDataObject img = (ImageDataObject)DataManager.Instance().getImage(imageID);
				if (img != null && img.get_imageData()!=null) {
					progressBar.setVisibility(View.INVISIBLE);
					_bitmap = BitmapFactory.decodeByteArray(img.get_imageData(), 0, img.get_imageData().length);
				}
				else
				{
					progressBar.setVisibility(View.VISIBLE);
					RestManager.Instance().updateImage(imageID, this);
				}
				_allowSend = false;
			}
			
						
		}
		
		// With no bitmap loaded this clears the preview, and there is nothing to send.
		imageView.setImageBitmap(_bitmap);
		
		if (_allowSend && _bitmap != null) {
			sendImageButton.setVisibility(View.VISIBLE);
		} else {
			sendImageButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/*
	 * Reads a bitmap from the Uri, retrying with a halved sample size
	 * while the result is smaller than 240 pixels on a side.
	 */
	public Bitmap readBitmap(Uri selectedImage, int samplesize) {
		Bitmap bm = null;
		BitmapFactory.Options options;
		AssetFileDescriptor fileDescriptor = null;

		options = new BitmapFactory.Options();
		options.inSampleSize = samplesize;
		try {
			fileDescriptor = this.getContentResolver().openAssetFileDescriptor(selectedImage, "r");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				bm = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
				fileDescriptor.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Example: a 1000x800 image at sample size 4 decodes to 250x200; 200 is under 240, so it
		// retries at 2 and returns 500x400. At sample size 1 the test fails, so the recursion
		// stops after at most 4, 2, 1.
		if ((bm.getWidth() < 240 || bm.getHeight() < 240) && samplesize >= 2)
			bm = readBitmap(selectedImage, samplesize / 2);

		return bm;
	}
	
	public void setBitmap(Bitmap src) {
		_bitmap = src;
	}
	
	public void onRestGetResult(String type, String data)
	{
		// compareTo returns 0 only when type is exactly "Image".
		int index = type.compareTo("Image");
		try{
		if (index==0) {
	
			
				JSONArray obj = new JSONArray(data);
				
				// The counter grows by the JSON text's length in characters, not by the image
				// bytes.
				DataManager.Instance().incDataCounter(data.length());
				
				// Insert each image object into the data manager and display it.
				for (int i = 0; i < obj.length(); i++) {
					JSONObject o = obj.getJSONObject(i);
					ImageDataObject img = new ImageDataObject(o);
					
					// Marked archived before insertion into the data manager.
					img.set_isArchived(true);
					DataManager.Instance().insertObject(img);	
					
					progressBar.setVisibility(View.INVISIBLE);
					// Each element replaces _bitmap, so with several images in the array the last
					// one stays on screen.
					_bitmap = BitmapFactory.decodeByteArray(img.get_imageData(), 0, img.get_imageData().length);
					imageView.setImageBitmap(_bitmap);
				}
			
				// Listeners are notified once, after every image has been inserted.
				DataManager.Instance().notifyListeners();	
			
		}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	

	public void onRestBinaryResult(String type, byte [] data){
		
	};

	public void onRestImageGetResult(byte [] Result, String path){
		
	};
	/**
	 * Called when the image post returns, closing the screen after a send.
	 */
	public void onRestImagePostResult(String path, int serverID){
		finish();
	};
	public void onRestPostResult(String type, String path){};
	public void onRestError(RestObject.RestType type, String id,String path){};
	
	
}
