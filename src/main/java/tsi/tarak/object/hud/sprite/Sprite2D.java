package tsi.tarak.object.hud.sprite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.object.hud.Rectangle2D;
import tsi.tarak.texture.ManagedTexture;

/**
 * A textured rectangle drawn on the HUD. The texture must be registered with the renderer so it
 * is uploaded before drawing.
 */
public class Sprite2D extends Rectangle2D {
	protected ManagedTexture mTexture;

	protected FloatBuffer mTexCoordBuffer;

	public Sprite2D(ManagedTexture texture, float x, float y, float width, float height) {
		super(x, y, width, height);

		mTexture = texture;

		// Paired in order with Rectangle2D's vertices; the high y (bottom on the HUD) vertices get
		// v=1, so texture row 0 lands on the top edge.
		float[] coordinates = {
			0.0f, 1.0f,
			1.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 0.0f};

		ByteBuffer tcb = ByteBuffer.allocateDirect(coordinates.length * 4);
		tcb.order(ByteOrder.nativeOrder());
		mTexCoordBuffer = tcb.asFloatBuffer();
		mTexCoordBuffer.put(coordinates);
		mTexCoordBuffer.position(0);
	}

	@Override
	public void onDrawHUD(GL10 gl) {
		drawTexture(gl, mTexture.getTextureID());
	}

	/** Draws the rectangle with the given GL texture over it. */
	protected void drawTexture(GL10 gl, int textureID) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glColor4f(mColorBuffer[0], mColorBuffer[1], mColorBuffer[2], mColorBuffer[3]);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureID);

		gl.glVertexPointer(mSize, GL10.GL_FLOAT, mStride, mVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);
		gl.glDrawArrays(mMode, mFirst, mCount);

		gl.glDisable(GL10.GL_BLEND);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
