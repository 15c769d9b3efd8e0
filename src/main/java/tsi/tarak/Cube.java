package tsi.tarak;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.object.BaseObject;

/**
 * A fixed - position cube model without textures.
 * The vertices, colors and indices are held in direct
 * native buffers.
 * Each color has 4 components (r, g, b, a) in fixed point,
 * where 0x10000 means 1.0.
 * 
 */
class Cube extends BaseObject {
  /** The initial vertex definition */
    private final IntBuffer    mVertexBuffer;
    /** The initial vertex color values */
    private final IntBuffer    mColorBuffer;
    /** The buffer holding the indices */
    private final ByteBuffer   mIndexBuffer;
    /** Translation applied when drawing, relative to the camera */
    private final float[] mTranslate;
    private final float[] mPosition;
    /**
     * Rotation angle in degrees around the (0, 1, 1) axis.
     */
    public volatile float mAngle = 0;
    
    public Cube(float[] pos) {
      // 0x10000 is 1.0 in the 16.16 fixed point read as GL_FIXED, so the cube spans -1 to 1 on
      // each axis.
      int one = 0x10000;
      int vertices[] = {
        -one, -one, -one,
        one, -one, -one,
        one, one, -one,
        -one, one, -one,
        -one, -one, one,
        one, -one, one,
        one, one, one,
        -one, one, one 
      };
      
      // 8 vertices times 4 components (r, g, b, a) gives 32 entries, and unset entries stay 0. For
      // example, vertex 0 is 0, 0, 0, one (opaque black) and vertex 1 is one, 0, 0, one (red).
      int colors[] = new int[32];
      colors[3] = one;
      colors[4] = one;
      colors[7] = one;
      colors[8] = one;
      colors[9] = one;
      colors[11] = one;
      colors[13] = one;
      colors[15] = one;
      colors[18] = one;
      colors[19] = one;
      colors[20] = one;
      colors[22] = one;
      colors[23] = one;
      colors[24] = one;
      colors[25] = one;
      colors[26] = one;
      colors[27] = one;
      colors[29] = one;
      colors[30] = one;
      colors[31] = one;
      
      // 12 triangles of 3 indices give 36 entries. Unset entries are 0 and refer to vertex 0, so
      // the first triangle is 0, 4, 5.
      byte indices[] = new byte[36];
      indices[1] = 4;
      indices[2] = 5;
      indices[4] = 5;
      indices[5] = 1;
      indices[6] = 1;
      indices[7] = 5;
      indices[8] = 6;
      indices[9] = 1;
      indices[10] = 6;
      indices[11] = 2;
      indices[12] = 2;
      indices[13] = 6;
      indices[14] = 7;
      indices[15] = 2;
      indices[16] = 7;
      indices[17] = 3;
      indices[18] = 3;
      indices[19] = 7;
      indices[20] = 4;
      indices[21] = 3;
      indices[22] = 4;
      indices[24] = 4;
      indices[25] = 7;
      indices[26] = 6;
      indices[27] = 4;
      indices[28] = 6;
      indices[29] = 5;
      indices[30] = 3;
      indices[32] = 1;
      indices[33] = 3;
      indices[34] = 1;
      indices[35] = 2;

      //
      // OpenGL ES uses direct, native byte buffers.
      //
      ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
      // GL reads the raw memory, so the ints must be in native byte order.
      vbb.order(ByteOrder.nativeOrder());
      mVertexBuffer = vbb.asIntBuffer();
      mVertexBuffer.put(vertices);
      mVertexBuffer.position(0);
      
      ByteBuffer cbb = ByteBuffer.allocateDirect(colors.length * 4);
      cbb.order(ByteOrder.nativeOrder());
      mColorBuffer = cbb.asIntBuffer();
      mColorBuffer.put(colors);
      mColorBuffer.position(0);
      
      // Single-byte indices need no byte order.
      mIndexBuffer = ByteBuffer.allocateDirect(indices.length);
      mIndexBuffer.put(indices);
      mIndexBuffer.position(0);
      // Cloning keeps later changes to the caller's array out of the cube. mPosition stays fixed
      // while mTranslate is overwritten in onCamera.
      mTranslate = pos.clone();
      mPosition = pos.clone();
    }
    
    public void onCamera(float x, float y, float z, boolean origin) {
      if (origin) {
       // This is the cube position minus the camera position, and it is updated only when origin
       // is true. For example, camera (0, 0, 0) and position (0, 0, -5) give (0, 0, -5).
       mTranslate[0] = mPosition[0] - x;
       mTranslate[1] = mPosition[1] - y; 
       mTranslate[2] = mPosition[2] - z; 
      }
    }

    public boolean requiresOnCamera() {
      return true;
    }

    public boolean requiresOnDrawWorld() {
     return true;
    }

    public void onDrawWorld(GL10 gl) {
      // Push and pop keep this translation and rotation from affecting objects drawn afterwards.
      gl.glPushMatrix();
      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
      gl.glTranslatef(mTranslate[0], mTranslate[1], mTranslate[2]);
      gl.glRotatef(mAngle, 0, 1, 1);
      gl.glVertexPointer(3, GL10.GL_FIXED, 0, mVertexBuffer);
      gl.glColorPointer(4, GL10.GL_FIXED, 0, mColorBuffer);
      // The 36 must equal the length of the index buffer, and GL_UNSIGNED_BYTE matches its byte
      // entries.
      gl.glDrawElements(GL10.GL_TRIANGLES, 36, GL10.GL_UNSIGNED_BYTE, mIndexBuffer);
      gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
      gl.glPopMatrix();
    }
}
