/*
 * Keeps a flat four-corner rectangle in the vertex buffer inherited from Generic3D, drawn as a
 * triangle strip. Width, height and alignment live in fields, and both constructors and each
 * setter rewrite the corner coordinates through updatePosition, so the buffer matches the current
 * size and anchor. Subclasses such as Sprite3D draw from that same buffer.
 */
package tsi.tarak.object.world;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.util.Vector;

public class Rectangle3D extends Generic3D
{
   // === Constants =========================================================

   /**
    * Used to aligned this rectangle based on its center. The vertices are at
    * approximately (-w/2,h/2), (w/2,h/2), (-w/2,-h/2) and (w/2,-h/2). This is
    * the default alignment for the sprite.
    */
   public static final int ALIGN_CENTER = 1;

   /**
    * Used to aligned this rectangle based on its lower left corner. The
    * vertices are at (0,0), (w,0), (0,h) and (w.h).
    */
   public static final int ALIGN_LEFT   = 0;

   /**
    * Used to aligned this rectangle based on its lower right corner. The
    * vertices are at (0,0), (-w,0), (0,h) and (-w.h).
    */
   public static final int ALIGN_RIGHT  = 2;

   // === Private Fields ====================================================

   protected int   mAlignment = ALIGN_CENTER;
   protected float mWidth;
   protected float mHeight;

   // === Constructor =======================================================

   public Rectangle3D(double latitude, double longitude, float altitude,
         float width, float height)
   {
      // The 12-float array has room for four corners of three floats each; updatePosition fills
      // the corners once the size is known.
      super(latitude, longitude, altitude, new float[12], 3, 0, 0, 4, GL10.GL_TRIANGLE_STRIP);

      mWidth  = width;
      mHeight = height;
      // Must run after mWidth and mHeight are assigned; run earlier, it would build a zero-sized
      // rectangle.
      updatePosition();
   }

   //-----------------------------------------------------------------------

   public Rectangle3D(float x, float y, float z, float width, float height)
   {
      super(new Vector(x, y, z), new float[12], 3, 0, 0, 4, GL10.GL_TRIANGLE_STRIP);

      mWidth  = width;
      mHeight = height;
      updatePosition();
   }

// === Property ==========================================================

   public int getAlignment()
   {
      return mAlignment;
   }

   //----------------------------------------------------------------------

   public float getHeight()
   {
      return mHeight;
   }

   //----------------------------------------------------------------------

   public float getWidth()
   {
      return mWidth;
   }

   //----------------------------------------------------------------------

   public void setAlignment(int align)
   {
      // Each setter rewrites the vertices at once, so the change shows on the next draw with no
      // further call.
      mAlignment = align;
      updatePosition();
   }

   //----------------------------------------------------------------------

   public void setHeight(float height)
   {
      mHeight = height;
      updatePosition();
   }

   //----------------------------------------------------------------------

   public void setWidth(float width)
   {
      mWidth = width;
      updatePosition();
   }

   // === Protected Methods =================================================

   protected void updatePosition()
   {
      // Corners are written as lower-left, lower-right, upper-left, upper-right, the order a
      // triangle strip needs to cover the rectangle with two triangles. Only the x and y slots (0,
      // 1, 3, 4, 6, 7, 9, 10) are written; this method leaves the z slots 2, 5, 8 and 11
      // untouched.
      float x1;
      float y1;
      float x2;
      float y2;

      // An alignment value other than the three constants matches no case, so the buffer keeps its
      // previous corners.
      switch(mAlignment)
      {
         case ALIGN_LEFT:
            x1 = 0;
            y1 = 0;
            x2 = mWidth;
            y2 = mHeight;
            mVertexBuffer.put(0,x1);
            mVertexBuffer.put(1,y1);
            mVertexBuffer.put(3,x2);
            mVertexBuffer.put(4,y1);
            mVertexBuffer.put(6,x1);
            mVertexBuffer.put(7,y2);
            mVertexBuffer.put(9,x2);
            mVertexBuffer.put(10,y2);
            break;

         case ALIGN_RIGHT:
            // The rectangle extends into negative x, so the origin sits on its lower right corner;
            // width 4 and height 2 give (-4,0), (0,0), (-4,2) and (0,2).
            x1 = -mWidth;
            y1 = 0;
            x2 = 0;
            y2 = mHeight;
            mVertexBuffer.put(0,x1);
            mVertexBuffer.put(1,y1);
            mVertexBuffer.put(3,x2);
            mVertexBuffer.put(4,y1);
            mVertexBuffer.put(6,x1);
            mVertexBuffer.put(7,y2);
            mVertexBuffer.put(9,x2);
            mVertexBuffer.put(10,y2);
            break;

         case ALIGN_CENTER:
            // Example: width 4 and height 2 give (-2,-1), (2,-1), (-2,1) and (2,1), centred on the
            // object's origin.
            x1 = -mWidth/2;
            y1 = -mHeight/2;
            x2 = mWidth/2;
            y2 = mHeight/2;
            mVertexBuffer.put(0,x1);
            mVertexBuffer.put(1,y1);
            mVertexBuffer.put(3,x2);
            mVertexBuffer.put(4,y1);
            mVertexBuffer.put(6,x1);
            mVertexBuffer.put(7,y2);
            mVertexBuffer.put(9,x2);
            mVertexBuffer.put(10,y2);
            break;
      }
   }
}
