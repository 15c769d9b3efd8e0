package com.lanlavo.images;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Static bitmap helpers for camera correction, centre cropping, rotation and JPEG encoding.
 */
public class ImageUtilities extends Object {

	/**
	 * Scales an image taken by the camera to 320x240 and rotates it by the given degrees.
	 */
	public static Bitmap cameraCorrect(Bitmap src, int rotation) {
		int width = src.getWidth();
		int height = src.getHeight();
		
		// Width and height scale separately, so the result is always 320x240 before rotation and
		// the aspect ratio changes unless the source is 4:3. A 640x480 source scales by 0.5 on
		// both axes.
		float scaleWidh = (float)320/width;
		float scaleHeight = (float)240/height;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidh, scaleHeight);
		// Rotation comes after scaling, so a 90 degree rotation yields a 240x320 bitmap.
		matrix.postRotate(rotation);
		
		return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
	}
	
	public static Uri getImageUri(String imageName)	{
		
		File photo = new File(Environment.getExternalStorageDirectory(),  imageName);
		
		Uri imageUri = Uri.fromFile(photo);
		
		return imageUri;
	}
	
	public static Bitmap Resize(Bitmap src) {
		
		return Resize(src,320,320);
		
	}
	
	/**
	 * Resizes the image to the dimensions provided without scaling it - basically does a crop of
	 * the requested size around the image's center.
	 */
	public static Bitmap Resize(Bitmap src, int width, int height) {
		int x = src.getWidth()/2;
		int y = src.getHeight()/2;
		
		// For a 1000x800 source cropped to 320x320 the origin is x=340, y=240. The source must be
		// at least the requested size on each side, or createBitmap throws.
		x -= width/2;
		y -= height/2;
		
		return Bitmap.createBitmap(src, x, y, width, height);
	}
	
	
	
	public static Bitmap Rotate(Bitmap src, int degrees) {
		
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		
	}
	

	
	
	public static byte[] toByteArray(Bitmap src)
	{
		ByteArrayOutputStream mStream = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting. JPEG keeps no alpha.
		src.compress(Bitmap.CompressFormat.JPEG,100,mStream);
		return mStream.toByteArray();
	}
}
