package tsi.tarak.texture;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps the textures of a renderer and uploads them whenever a GL surface is created.
 */
public class TextureManager {
	protected final List<ManagedTexture> mTextures = new ArrayList<ManagedTexture>();

	/**
	 * Registers a texture. It is uploaded on the next {@link #onGenerateTextures(GL10)}.
	 */
	public synchronized void addTexture(ManagedTexture texture) {
		if (!mTextures.contains(texture)) {
			mTextures.add(texture);
		}
	}

	/**
	 * Uploads every registered texture. Called on the GL thread at each surface creation, since
	 * a new context has none of the old textures.
	 */
	public synchronized void onGenerateTextures(GL10 gl) {
		int size = mTextures.size();
		for (int i = 0; i < size; i++) {
			mTextures.get(i).load(gl);
		}
	}
}
