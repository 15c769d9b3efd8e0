/*
 * Draws three colored line segments from six float vertices in a direct native buffer: red along
 * negative z from the origin, blue rising from its end, and green crossing at the blue one's top.
 */
package tsi.tarak;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Line{
  
    protected FloatBuffer mVertexBuffer;
    
    public Line(){
      float [] vertices = {
          0f, 0f, 0f, 
          0f, 0f, -11.65225f, 
          0f, 0f, -11.65225f, 
          0f, .7f*3.048f, -11.65225f, 
          -.1f*3.048f, .7f*3.048f, -11.65225f, 
          .1f*3.048f, .7f*3.048f, -11.65225f 
      };
      
      ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
      vbb.order(ByteOrder.nativeOrder());
      mVertexBuffer = vbb.asFloatBuffer();
      mVertexBuffer.put(vertices);
      // Rewinding is needed because put advanced the position, and glVertexPointer reads from the
      // current position.
      mVertexBuffer.position(0);

    }
    
    public void draw(GL10 gl){
      gl.glPushMatrix();
      gl.glLineWidth(5f);
      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
      gl.glColor4f(1f, 0f, 0f, 1f);
      // Each call takes two vertices from the start index, so pairs 0-1, 2-3 and 4-5 form separate
      // segments.
      gl.glDrawArrays(GL10.GL_LINES, 0, 2);
      gl.glColor4f(0f, 0f, 1f, 1f);
      gl.glDrawArrays(GL10.GL_LINES, 2, 2);
      gl.glColor4f(0f, 1f, 0f, 1f);
      gl.glDrawArrays(GL10.GL_LINES, 4, 2);
      gl.glPopMatrix();
    }
}
