package com.lanlavo.arvcop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.object.world.Rectangle3D;
import tsi.tarak.util.Vector;

/**
 * Flat rectangle showing one line of text. setText renders the text into a bitmap, onUpdate
 * uploads it as the GL texture, and onDrawWorld draws it turned toward the camera.
 */
public class Text3D extends Rectangle3D {

	/**
	 * Distance from the camera beyond which the object is pulled back to this
	 * distance
	 */
	protected float mMaximumDistance;

	/**
	 * Minimum distance from the camera
	 */
	protected float mMinimumDistance;

	/**
	 * Stores the coordinates in the world of the camera, since last onCamera
	 * call
	 */
	private Vector mCamera;

	/**
	 * Stores the coordinates in the world of the object
	 */
	protected Vector mOrigin;

	/**
	 * Indicates if the object will be shown on screen
	 */
	private boolean showObject;

	/**
	 * Stores the text to be drawn as a bitmap already formatted for OpenGL
	 * texture mapping rendering
	 */
	protected Bitmap mTextBitmap;

	/**
	 * Used to create a bitmap for drawing the text in the OpenGL Buffers
	 */
	protected Paint mTextPaint;

	/**
	 * Stores the assigned id for the bitmap in the OpenGL world
	 */
	protected int mTextureID;

	/**
	 * Stores the buffer with the vertex position of the texture map
	 */
	protected FloatBuffer mTexCoordBuffer;

	/**
	 * Stores the percentage in the vertical position where the text will be
	 * drawn
	 */
	protected float mVPosition;

	/**
	 * Constructs a Text3D with an identity set at the latitude, longitude
	 * altitude position in the world, using the given paint, and a
	 * specific width and length
	 * 
	 * @param textPaint
	 *            Defines the paint to be used on creation of bitmap
	 * @param latitude
	 *            Latitude of the text
     * @param longitude
	 *            Longitude of the text
	 * @param altitude
	 *            Altitude of the text
	 * @param width
	 *            Width of the box
	 * @param height
	 *            Height of the box
	 * @param maxD
	 *            Maximum distance from camera at which the object is drawn
	 * @param minD
	 *            Minimum distance from camera
	 * @param vPosition
	 *            Fraction of the height where the text will be drawn,
	 *            measured from the top
	 */
	public Text3D(Paint textPaint, double latitude, double longitude,
			float altitude, float width, float height, float maxD, float minD,
			float vPosition) {
		super(latitude, longitude, altitude, width, height);
		mTextPaint = textPaint;

		// Paint colors are packed ARGB ints; this reorders them to RGBA floats in 0..1, e.g.
		// 0x80FF0000 gives {1, 0, 0, 0.502}.
		float[] color = {
                (((textPaint.getColor() >> 16) & 0xFF)) / 255.0f,
				(((textPaint.getColor() >> 8) & 0xFF)) / 255.0f,
				(((textPaint.getColor() >> 0) & 0xFF)) / 255.0f,
				(((textPaint.getColor() >> 24) & 0xFF)) / 255.0f, };
		setColor(color);

		// -1 means no GL texture exists; onLoad creates one, onClose deletes it.
		mTextureID = -1;

		// t is 1 at the two lower vertices and 0 at the two upper ones, since bitmap row 0 is the
		// top of the image.
		float[] textureCoord = new float[] {
                0.0f, 1.0f,
                1.0f, 1.0f,
				0.0f, 0.0f,
                1.0f, 0.0f, };

		// Create our texture buffer.
		ByteBuffer tcb = ByteBuffer.allocateDirect(textureCoord.length * 4);
		// GL reads direct buffers in native byte order; each float takes 4 bytes.
		tcb.order(ByteOrder.nativeOrder());
		mTexCoordBuffer = tcb.asFloatBuffer();
		mTexCoordBuffer.put(textureCoord);
		mTexCoordBuffer.position(0);

		// alignment: 0 left, 1 center, 2 right
		switch (mTextPaint.getTextAlign()) {
		case CENTER:
			mAlignment = ALIGN_CENTER;
			break;
		case LEFT:
			mAlignment = ALIGN_LEFT;
			break;
		default:
			mAlignment = ALIGN_RIGHT;
			break;
		}

		// mVPosition is still 0 at this point, so the centred layout gets no vertical offset until
		// updatePosition runs again in onUpdate.
		updatePosition();

		mMaximumDistance = maxD;
		mMinimumDistance = minD;
		mVPosition = vPosition;

		mOrigin = new Vector();
	}

	/**
	 * When aligning bitmap we must take into account the distance of the
	 * alignment to each border
	 * 
	 * @param width
	 *            Of the bitmap used to contain the text
	 * @return Position in pixels where the reference point is located
	 */
	protected int alignX(int width) {
		// drawText places x according to the paint's alignment, so the anchor sits at the middle
		// or right edge to keep centred or right-aligned text inside the bitmap.
		int a = 0;

		switch (mTextPaint.getTextAlign()) {
		case CENTER:
			a = width / 2;
			break;
		case LEFT:
			a = -2;
			break;
		default:
			a = width;
			break;
		}

		return a;
	}

	/**
	 * 
	 * @return The alignment derived from the paint
	 */
	@Override
    public int getAlignment() {
		int al = 0;

		switch (mTextPaint.getTextAlign()) {
		case CENTER:
			al = ALIGN_CENTER;
			break;
		case LEFT:
			al = ALIGN_LEFT;
			break;
		default:
			al = ALIGN_RIGHT;
			break;
		}

		return al;
	}

	/**
	 * Retrieves size of bitmap, if width and height aren't powers of 2, we must
	 * create a bigger texture
	 * 
	 * @param w
	 *            Width of text
	 * @param h
	 *            Height of text
	 * @return Rectangle with size of bitmap
	 */
	private Rect getBitmapSize(int w, int h) {
		/* rounding up bitmap size to powers of 2 */
		int size = 16;
		// Each side becomes the next power of two, at least 16, e.g. text 200 x 30 gives a 256 x
		// 32 bitmap.
		while (size < h) {
			size *= 2;
		}
		h = size;

		size = 16;
		while (size < w) {
			size *= 2;
		}
		w = size;

		Rect r = new Rect(0, 0, w, h);
		return r;
	}

	public boolean isVisible() {
		return showObject;
	}

	/**
	 * If the object is further than it's max distance from the camera, brings
	 * it back to his max distance. Rotates the object to face the camera.
	 * 
	 * @param cx
	 *            Camera x coordinate
	 * @param cy
	 *            Camera y coordinate
	 * @param cz
	 *            Camera z coordinate
	 * @param updated
	 *            If the origin of the object has changed
	 */
	@Override
	public void onCamera(float cx, float cy, float cz, boolean updated) {
		super.onCamera(cx, cy, cz, updated);

		final Vector look = new Vector(0, 0, 1);
		final Vector camera = new Vector(cx, 0.0f, cz, mCenter.x, 0.0f,
				mCenter.z);

		// object will face the camera always
		final Vector axis = Vector.crossProduct(look, camera);
		// Both points are flattened to y = 0, so the facing angle is found in the horizontal
		// plane; acos gives radians, converted to degrees for glRotatef.
		final float angle = Vector.dotProduct(look, camera);

		mRotate[0] = (float) Math.toDegrees(Math.acos(angle));
		mRotate[1] = axis.x;
		mRotate[2] = axis.y;
		mRotate[3] = axis.z;

		// origin changed, store origin point
		if (updated) {
			mOrigin.x = mCenter.x;
			mOrigin.y = mCenter.y;
			mOrigin.z = mCenter.z;
		}

		// camera position
		final Vector ncamera = new Vector(cx, cy, cz);
		float distance = Vector.distance(mOrigin, ncamera);

		if (distance >= mMaximumDistance) {
			Vector backward = new Vector(mOrigin);
			backward.subtract(ncamera);
			backward.normalise();

			mCenter.x = ncamera.x + backward.x * mMaximumDistance;
			mCenter.y = ncamera.y + backward.y * mMaximumDistance;
			mCenter.z = ncamera.z + backward.z * mMaximumDistance;
		}

		// rotate about the vertical axis only
		mRotate[1] = 0.0f;
		mRotate[3] = 0.0f;

		mCamera = ncamera;
	}

	/**
	 * Clears any cache of textures used internally querying OpenGL for deletion
	 */
	@Override
	public synchronized void onClose(GL10 aContext) {
		// Skipped without a context or texture; resetting the id lets a later onLoad generate a
		// new one.
		if (aContext != null && mTextureID != -1) {
			int[] textures = { mTextureID };
			aContext.glDeleteTextures(1, textures, 0);
			mTextureID = -1;
		}
	}

	@Override
	public void onDrawWorld(GL10 aContext) {
        if (showObject) {
            onLoad(aContext);

            aContext.glPushMatrix();

            // Points to the vertex data in mVertexBuffer
            aContext.glEnableClientState(GL10.GL_VERTEX_ARRAY);

            // Points to the texture coordinate data in mTexCoordBuffer
            aContext.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            aContext.glEnable(GL10.GL_TEXTURE_2D);

            // GL calls for alpha blending
            aContext.glEnable(GL10.GL_BLEND);
            aContext.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

            aContext.glColor4f(mColorBuffer[0], mColorBuffer[1], mColorBuffer[2],
                    mColorBuffer[3]);

            // Matrix calls apply to vertices in reverse, so the quad is scaled, then rotated about
            // its anchor, then moved to mCenter.
            aContext.glTranslatef(mCenter.x, mCenter.y, mCenter.z);

            // Rotate to face the camera
            aContext.glRotatef(mRotate[0], mRotate[1], mRotate[2], mRotate[3]);

            // Scaling of the object
            aContext.glScalef(mScale[0], mScale[1], mScale[2]);

            aContext.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);

            // Point to our buffers
            aContext.glVertexPointer(mSize, GL10.GL_FLOAT, mStride, mVertexBuffer);
            aContext.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);

            // Draw the vertices
            aContext.glDrawArrays(mMode, mFirst, mCount);

            // Turns off the state enabled above, so objects drawn after this one start from the
            // same GL state.
            aContext.glDisable(GL10.GL_BLEND);
            aContext.glDisable(GL10.GL_TEXTURE_2D);
            aContext.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            aContext.glDisableClientState(GL10.GL_VERTEX_ARRAY);

            aContext.glPopMatrix();
        }
	}

	@Override
	public synchronized void onLoad(GL10 aContext) {
		if (mTextureID == -1) {
			int[] textures = new int[1];
			aContext.glGenTextures(1, textures, 0);
			mTextureID = textures[0];
		}
	}

	@Override
	public synchronized void onUpdate(GL10 aContext, long age) {
		// Runs only when setText left a bitmap; recycling and clearing it afterwards means each
		// text is uploaded once. Synchronized with setText so the bitmap is not replaced
		// mid-upload.
		if (mTextBitmap != null) {
			onLoad(aContext);
			aContext.glBindTexture(GL10.GL_TEXTURE_2D, mTextureID);
			// A non-mipmap minification filter is required because only level 0 is uploaded.
			aContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			aContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			aContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			aContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mTextBitmap, 0);

			updatePosition();

			mTextBitmap.recycle();
			mTextBitmap = null;
		}
	}

	/**
	 * Forgets the current texture id so that a new texture is generated on
	 * the next load
	 */
	public synchronized void reload() {
		mTextureID = -1;
	}

	/**
	 * Returns true
	 */
	@Override
	public boolean requiresOnCamera() {
		return true;
	}

	/**
	 * Returns true
	 */
	@Override
	public boolean requiresOnLoad() {
		return true;
	}

	/**
	 * Returns true
	 */
	@Override
	public boolean requiresOnUpdate() {
		return true;
	}

	@Override
	public void setAlignment(int align) {
		// Keeps the paint's alignment, which alignX and getAlignment read, in step with the
		// parent's value; other values leave the paint unchanged.
		switch (align) {
		case ALIGN_CENTER:
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			break;
		case ALIGN_LEFT:
			mTextPaint.setTextAlign(Paint.Align.LEFT);
			break;
		case ALIGN_RIGHT:
			mTextPaint.setTextAlign(Paint.Align.RIGHT);
			break;
		}

		super.setAlignment(align);
	}

	/**
	 * Change the location of the object in the world and updates it using
	 * {@link #onCamera(float, float, float, boolean)} with the last camera
	 * position
	 * 
	 * @param latitude
	 *            Latitude of the object
     * @param longitude
	 *            Longitude of the object
	 * @param altitude
	 *            Altitude of the object
	 */
	public void setLocation(double latitude, double longitude, float altitude) {
		setLatitude(latitude);
		setLongitude(longitude);
		setAltitude(altitude);
		onCamera(mCamera.x, mCamera.y, mCamera.z, true);
	}

	/**
	 * Renders the given text into a bitmap, which is uploaded as the texture
	 * on the next update.
	 * 
	 * @param text
	 *            Text to write on texture
	 */
	public synchronized void setText(String text) {
		Rect r = new Rect();

		// pad short text with dashes to at least 8 characters
		while (text.length() < 8) text = "-" + text + "-";
		mTextPaint.getTextBounds(text, 0, text.length(), r);
		// Drops two trailing characters per pass until the text is at most 256 pixels wide, which
		// caps the bitmap width at 256.
		if (r.width() > 256) {
			while (r.width() > 256) {
				text = text.substring(0, text.length() - 2);
				mTextPaint.getTextBounds(text, 0, text.length(), r);
			}
		}
		Rect bRect = getBitmapSize(r.width(), r.height());

		int width = bRect.width();
		int height = bRect.height();

		int x = alignX(width);
		// Baseline: mVPosition of the height down from the top plus the text height, kept inside
		// the bitmap, e.g. height 32, mVPosition 0.25 and text 20 high give y = 28.
		int y = Math.min(((int) (height * mVPosition) + r.height()), height);

		Bitmap bit = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bit.eraseColor(0x00000000);

		Canvas c = new Canvas(bit);
		c.drawText(text, x, y, mTextPaint);

		// A bitmap not yet uploaded is dropped; only the latest text reaches the texture.
		if (mTextBitmap != null)
			mTextBitmap.recycle();
		mTextBitmap = bit;
	}

	/**
	 * Enables or disables the rendering of the object
	 * 
	 * @param visible
	 *            Determines the current value of {@link #isVisible()}
	 */
	public void setVisible(boolean visible) {
		showObject = visible;
	}

	/**
	 * Updates according to the alignment of the text
	 */
	@Override
	protected void updatePosition() {
		// Each vertex takes 3 floats; indices 0-1, 3-4, 6-7 and 9-10 are x and y of bottom-left,
		// bottom-right, top-left and top-right, and z is left as is. Left alignment puts the
		// anchor at the bottom-left corner, right at bottom-right.
		switch (mAlignment) {
		case ALIGN_LEFT:
            mVertexBuffer.put(0, 0.0f);
            mVertexBuffer.put(1, 0.0f);

			mVertexBuffer.put(3, mWidth);
			mVertexBuffer.put(4, 0.0f);

			mVertexBuffer.put(6, 0.0f);
			mVertexBuffer.put(7, mHeight);

			mVertexBuffer.put(9, mWidth);
			mVertexBuffer.put(10, mHeight);
			break;
		case ALIGN_CENTER:
			// Centred on the anchor and shifted down by mVPosition in world units, e.g. width 4,
			// height 2 and mVPosition 0.25 give y from -1.25 to 0.75.
			float ywidth2 = mWidth / 2.0f;
			float yheight2 = mHeight / 2.0f;

			mVertexBuffer.put(0, -ywidth2);
			mVertexBuffer.put(1, -yheight2 - mVPosition);

			mVertexBuffer.put(3, ywidth2);
			mVertexBuffer.put(4, -yheight2 - mVPosition);

			mVertexBuffer.put(6, -ywidth2);
			mVertexBuffer.put(7, yheight2 - mVPosition);

			mVertexBuffer.put(9, ywidth2);
			mVertexBuffer.put(10, yheight2 - mVPosition);
			break;
		case ALIGN_RIGHT:
			mVertexBuffer.put(0, -mWidth);
			mVertexBuffer.put(1, 0.0f);

			mVertexBuffer.put(3, 0.0f);
			mVertexBuffer.put(4, 0.0f);

			mVertexBuffer.put(6, -mWidth);
			mVertexBuffer.put(7, mHeight);

			mVertexBuffer.put(9, 0.0f);
			mVertexBuffer.put(10, mHeight);
			break;
		}
	}
}
