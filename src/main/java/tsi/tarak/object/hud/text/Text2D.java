package tsi.tarak.object.hud.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.object.hud.sprite.Sprite2D;

/**
 * One line of text drawn on the HUD, as a sprite whose texture is the text. setText renders the text into a bitmap on the caller's
 * thread, onUpdate uploads it as a GL texture on the GL thread, and onDrawHUD draws it in a box
 * the size of the text, placed by the alignment.
 */
public class Text2D extends Sprite2D {
	protected Paint mPaint;

	/** The latest text, kept so it can be uploaded again into a new GL context. */
	protected Bitmap mBitmap;

	/** True while mBitmap has not been uploaded to the current texture. */
	protected boolean mUpload;

	/** The size of the text inside mBitmap, which is padded to powers of two. */
	protected int mTextWidth, mTextHeight;

	/** The GL texture name, -1 when there is none. */
	protected int mTextureID = -1;

	/**
	 * @param paint the paint the text is drawn with (colour, size, style).
	 * @param x the X coordinate of the text's position.
	 * @param y the Y coordinate of the text's position.
	 */
	public Text2D(Paint paint, float x, float y) {
		super(null, x, y, 0, 0);
		mPaint = paint;
	}

	private static int powerOfTwo(int n) {
		int p = 16;
		while (p < n) {
			p *= 2;
		}
		return p;
	}

	/**
	 * The old name died with its context, and the same number may already belong to a texture of
	 * the new one, so it is only forgotten, not deleted.
	 */
	@Override
	public synchronized void onClose(GL10 gl) {
		mTextureID = -1;
	}

	@Override
	public void onDrawHUD(GL10 gl) {
		if (mTextureID == -1 || mWidth <= 0) return;
		drawTexture(gl, mTextureID);
	}

	@Override
	public synchronized void onLoad(GL10 gl) {
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		mTextureID = textures[0];
		mUpload = true;
	}

	/**
	 * Uploads the latest text, if it changed or the texture is new, and resizes the box to it.
	 */
	@Override
	public synchronized void onUpdate(GL10 gl, long elapsedMS) {
		if (!mUpload || mBitmap == null) return;
		if (mTextureID == -1) {
			onLoad(gl);
		}

		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);

		// Only the text part of the bitmap is mapped. The high y (bottom on the HUD) vertices get
		// the bottom of the text, since bitmap row 0 is its top.
		float u = (float) mTextWidth / mBitmap.getWidth();
		float v = (float) mTextHeight / mBitmap.getHeight();
		mTexCoordBuffer.put(0, 0.0f);
		mTexCoordBuffer.put(1, v);
		mTexCoordBuffer.put(2, u);
		mTexCoordBuffer.put(3, v);
		mTexCoordBuffer.put(4, 0.0f);
		mTexCoordBuffer.put(5, 0.0f);
		mTexCoordBuffer.put(6, u);
		mTexCoordBuffer.put(7, 0.0f);

		mWidth = mTextWidth;
		mHeight = mTextHeight;
		updatePosition();

		mUpload = false;
	}

	@Override
	public boolean requiresOnLoad() {
		return true;
	}

	@Override
	public boolean requiresOnUpdate() {
		return true;
	}

	/**
	 * Renders the text into a bitmap; it is shown after the next update on the GL thread. Safe to
	 * call from any thread.
	 */
	public synchronized void setText(String text) {
		// Room for the stroke around the glyphs.
		float pad = (float) Math.ceil(mPaint.getStrokeWidth());
		Paint.FontMetrics metrics = mPaint.getFontMetrics();
		int width = Math.max(1, (int) Math.ceil(mPaint.measureText(text) + 2 * pad));
		int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent + 2 * pad));

		Bitmap bitmap = Bitmap.createBitmap(powerOfTwo(width), powerOfTwo(height),
				Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0x00000000);

		// drawText places x by the paint's alignment.
		float x;
		switch (mPaint.getTextAlign()) {
		case CENTER:
			x = width / 2.0f;
			break;
		case RIGHT:
			x = width - pad;
			break;
		default:
			x = pad;
			break;
		}
		new Canvas(bitmap).drawText(text, x, pad - metrics.ascent, mPaint);

		if (mBitmap != null) {
			mBitmap.recycle();
		}
		mBitmap = bitmap;
		mTextWidth = width;
		mTextHeight = height;
		mUpload = true;
	}
}
