/*
 * Draws a textured, alpha-blended rectangle. It inherits the corner geometry from Rectangle3D and
 * adds a fixed texture-coordinate buffer that spreads the whole texture once across the four
 * corners. onDrawWorld sets up GL state, applies the object's translation, rotation and scale,
 * draws the strip, and then switches off the state it turned on.
 */
package tsi.tarak.object.world;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.texture.ManagedTexture;

public class Sprite3D extends Rectangle3D
{
   // === Private Fields ====================================================

   protected ManagedTexture mTexture;

   protected FloatBuffer mTexCoordBuffer;

   // === Constructor =======================================================

   public Sprite3D(ManagedTexture texture, double latitude, double longitude,
         float altitude, float width, float height)
   {
      super(latitude, longitude, altitude, width, height);

      mTexture = texture;

      // These pair with the corner order lower-left, lower-right, upper-left, upper-right. The
      // lower corners get t = 1 and the upper corners t = 0, so the first row of texture data lies
      // along the top edge.
      float[] coordinates = {
         0.0f, 1.0f,
         1.0f, 1.0f,
         0.0f, 0.0f,
         1.0f, 0.0f};

      // Each float takes four bytes, so 8 coordinates need 32 bytes; glTexCoordPointer reads this
      // direct buffer in native byte order. Rewinding to position 0 after the put lets GL start at
      // the first coordinate.
      ByteBuffer tcb = ByteBuffer.allocateDirect(coordinates.length * 4);
      tcb.order(ByteOrder.nativeOrder());
      mTexCoordBuffer = tcb.asFloatBuffer();
      mTexCoordBuffer.put(coordinates);
      mTexCoordBuffer.position(0);

      updatePosition();
   }

   //-----------------------------------------------------------------------

   public Sprite3D(ManagedTexture texture, float x, float y, float z,
         float width, float height)
   {
      super(x, y, z, width, height);

      mTexture = texture;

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

      updatePosition();
   }

   // === Property ==========================================================

   public ManagedTexture getTexture()
   {
      return mTexture;
   }

   // === Methods ===========================================================

   @Override
   public void onDrawWorld(GL10 gl)
   {
      gl.glPushMatrix(); // Add translation/rotation matrix to stack
      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

      gl.glEnable(GL10.GL_TEXTURE_2D);
      gl.glEnable(GL10.GL_BLEND);
      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

      gl.glColor4f(mColorBuffer[0], mColorBuffer[1], mColorBuffer[2],
            mColorBuffer[3]);
      // The calls apply in reverse to each vertex: it is scaled first, then rotated by mRotate[0]
      // degrees about the axis in mRotate[1..3], then moved to mCenter.
      gl.glTranslatef(mCenter.x, mCenter.y, mCenter.z);
      gl.glRotatef(mRotate[0], mRotate[1], mRotate[2], mRotate[3]);
      gl.glScalef(mScale[0], mScale[1], mScale[2]);

      gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture.getTextureID());

      gl.glVertexPointer(mSize, GL10.GL_FLOAT, mStride, mVertexBuffer);
      gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);
      gl.glDrawArrays(mMode, mFirst, mCount);
      // Blending, texturing and the client arrays are switched off again, so objects drawn later
      // on the same context do not inherit them.
      gl.glDisable(GL10.GL_BLEND);

      gl.glDisable(GL10.GL_TEXTURE_2D);

      gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
      gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glPopMatrix(); // Pop translation/rotation matrix from stack
   }

   // === Properties ========================================================

   public void setTexture(ManagedTexture texture)
   {
      mTexture = texture;
   }
}
