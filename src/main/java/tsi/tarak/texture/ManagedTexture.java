package tsi.tarak.texture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.texture.source.AssetTextureSource;

/**
 * A texture that the {@link TextureManager} uploads to GL each time a GL surface is created.
 */
public class ManagedTexture {
	protected AssetTextureSource mSource;
	/** The GL texture name, 0 until the texture is uploaded. */
	protected int mTextureID;
	protected int mWidth;
	protected int mHeight;

	/**
	 * The pixel size is read from the image here, so it is known before any GL context exists.
	 */
	public ManagedTexture(AssetTextureSource source) {
		mSource = source;
		mTextureID = 0;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		mSource.decode(options);
		mWidth = Math.max(options.outWidth, 0);
		mHeight = Math.max(options.outHeight, 0);
	}

	public int getHeight() {
		return mHeight;
	}

	public int getTextureID() {
		return mTextureID;
	}

	public int getWidth() {
		return mWidth;
	}

	/**
	 * Creates a new GL texture name and uploads the image to it. Runs on the GL thread; names
	 * from an earlier context died with it, so they are not deleted.
	 */
	void load(GL10 gl) {
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		mTextureID = textures[0];

		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		Bitmap bitmap = mSource.decode(null);
		if (bitmap != null) {
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			mWidth = bitmap.getWidth();
			mHeight = bitmap.getHeight();
			bitmap.recycle();
		}
	}
}
