package tsi.tarak.texture.source;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image in the application's assets folder, read by file name.
 */
public class AssetTextureSource {
	protected AssetManager mAssets;
	protected String mFileName;

	public AssetTextureSource(Context context, String assetFileName) {
		mAssets = context.getAssets();
		mFileName = assetFileName;
	}

	/**
	 * Decodes the asset.
	 * 
	 * @param options the decode options, or null.
	 * @return the bitmap, or null if the asset is missing or cannot be decoded (always null when
	 * options only asks for the bounds).
	 */
	public Bitmap decode(BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = mAssets.open(mFileName);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Nothing to do.
				}
			}
		}
	}
}
