package tsi.tarak.object.hud;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.object.BaseObject;

/**
 * A generic OpenGL object used to render a list of points with a given GL drawing mode.
 */
public class Generic2D extends BaseObject {
    /**
     * The float buffer holding the vertex data.  This is used by the GL API.
     */
    protected FloatBuffer mVertexBuffer;
    
    /**
     * The width to use when rendering lines using the GL_LINE_* mode options.
     */
    protected float mLineWidth;
    
    /**
     * The color for this object. This is a float array of RGBA values (4 total values).
     */
    protected float[] mColorBuffer;
    
    /**
     * The size field specifies the number of coordinates per vertex.
     */
    protected int mSize;
    
    /**
     * Specifies the byte offset between consecutive vertices. If stride is 0, the vertices are understood to be tightly packed in the array.
     */
    protected int mStride;
    
    /**
     * The first field specifies the starting index in the enabled arrays.
     */
    protected int mFirst;
    
    /**
     * The count field specifies the number of indices to be rendered.
     */
    protected int mCount;
    
    /**
     * Primary rendering mode for the GL
     */
    protected int mMode;
    
    /**
     * Initializes the object with the given vertices and draw parameters.
     * 
     * @param vertices	The vertex coordinates.
     * @param size		The number of coordinates per vertex.
     * @param stride	The byte offset between consecutive vertices.
     * @param first		The starting index to draw from.
     * @param count		The number of vertices to draw.
     * @param mode		The GL drawing mode.
     */
    public Generic2D(float[] vertices, int size, int stride, int first, int count, int mode) {
    	// initialize vertex byte buffer for shape coordinates
        ByteBuffer vbb = ByteBuffer.allocateDirect(
        		// (# of coordinate values * 4 bytes per float)
        		vertices.length * 4);
        // use the device hardware's native byte order
        vbb.order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        mVertexBuffer = vbb.asFloatBuffer();
        
        // add the coordinates to the FloatBuffer
        mVertexBuffer.put(vertices);
        // set the buffer to read the first coordinate
        ((Buffer) mVertexBuffer).position(0);
        
        // Subclasses rescale with the screen on rotation unless they turn this off.
        mAutoRotateAlign = true;
        mLineWidth = 1;
        
        // getColor returns this same array, so a caller that changes it changes the colour of the
        // next draw.
        mColorBuffer = new float[4];
        
        // Fill with defaults for a white object
        mColorBuffer[0] = 1.0f;
        mColorBuffer[1] = 1.0f;
        mColorBuffer[2] = 1.0f;
        mColorBuffer[3] = 1.0f;
        
        // mFirst plus mCount must not exceed the number of vertices, vertices.length / size, or
        // glDrawArrays reads past the data.
        mSize = size;
        mStride = stride;
        mFirst = first;
        mCount = count;
        
        mMode = mode;
    }

    /**
     * Returns the color of the object.
     * 
     * @return The color buffer for this object. This is a float array of RGBA values (4 total values).
     */
    public float[] getColor() {
    	return mColorBuffer;
    }
    
    /**
     * Returns the width of the line.
     * 
     * @return The width of the line.
     */
    public float getLineWidth() {
        return mLineWidth;
    }

    /**
     * Line width only affects the GL_LINE* modes; the triangle modes ignore it.
     */
    @Override
    public void onDrawHUD(GL10 gl) {
        // Enable use of vertex arrays
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        
        // Set the line width to use
        gl.glLineWidth(mLineWidth);
        
        // Set object color
        gl.glColor4f(mColorBuffer[0], mColorBuffer[1], mColorBuffer[2], mColorBuffer[3]);
        
        // Point to the buffer
        gl.glVertexPointer(mSize, GL10.GL_FLOAT, mStride, mVertexBuffer);
        
        // Draw object
        gl.glDrawArrays(mMode, mFirst, mCount);
        
        // Each object enables and disables the vertex array itself, so objects drawn after it
        // start from the disabled state.
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    @Override
    public void onRotate(int oldWidth, int oldHeight, int newWidth, int newHeight, int rotation) {
    	
        if (mAutoRotateAlign) {
	    	// Capacity counts floats, not vertices. Stepping by mSize assumes tightly packed data
	    	// (stride 0) with x and y first. Example: size 2 and capacity 8 visit i = 0, 2, 4, 6.
	    	// Any z value is left untouched.
	    	int points = mVertexBuffer.capacity();
	    	int increment = mSize;
	    	
	    	for (int i = 0; i < points; i += increment) {
	            // Unlike Circle2D and Rectangle2D, there is no truncation to whole pixels here. An
	            // old width or height of 0 yields infinity or NaN.
	            float xFactor = mVertexBuffer.get(i) / oldWidth;
	            float yFactor = mVertexBuffer.get(i+1) / oldHeight;
	            
	            // Update vertices with new values
	            mVertexBuffer.put(i, (xFactor * newWidth));
	            mVertexBuffer.put(i+1, (yFactor * newHeight));
	        }
        }
    }

    @Override
    public boolean requiresOnDrawHUD() {
        // True so the renderer actually calls onDrawHUD and onRotate for every 2D shape.
        return true;
    }

    @Override
    public boolean requiresOnRotate() {
        return true;
    }
    
    /**
     * Sets the color of the object.
     * 
     * @param red	The red component.
     * @param green	The green component.
     * @param blue	The blue component.
     * @param alpha	The alpha component.
     */
    public void setColor(float red, float green, float blue, float alpha) {
    	mColorBuffer[0] = red;
    	mColorBuffer[1] = green;
    	mColorBuffer[2] = blue;
    	mColorBuffer[3] = alpha;
    }
    
    /**
     * Sets the color of the object.
     * 
     * @param newColor The new color for this object. This is a float array of RGBA values (4 total values).
     */
    public void setColor(float[] newColor) {
    	// newColor needs at least 4 entries, and extra entries are ignored. The values are copied,
    	// so later changes to newColor have no effect.
    	mColorBuffer[0] = newColor[0];
    	mColorBuffer[1] = newColor[1];
    	mColorBuffer[2] = newColor[2];
    	mColorBuffer[3] = newColor[3];
    }
    
    /**
     * This sets the line width to specified width.
     * 
     * @param lineWidth The width of the line.
     */
    public void setLineWidth(float lineWidth) {
    	mLineWidth = lineWidth;
    }
    
    /**
     * This method allows the minimum necessary code to reallocate this generic object with new vertices and attributes.
     * 
     * This will automatically set the mAutorotateAlign, lineWidth, and color information. To change these,
     * one must call the set<VALUE> methods after using this method.
     * 
     * @param vertices	The vertex coordinates.
     * @param size		The number of coordinates per vertex.
     * @param stride	The byte offset between consecutive vertices.
     * @param first		The starting index to draw from.
     * @param count		The number of vertices to draw.
     * @param mode		The GL drawing mode.
     */
    public void setPoints(float[] vertices, int size, int stride, int first, int count, int mode) {
    	// initialize vertex byte buffer for shape coordinates
        ByteBuffer vbb = ByteBuffer.allocateDirect(
        		// (# of coordinate values * 4 bytes per float)
        		vertices.length * 4);
        // use the device hardware's native byte order
        vbb.order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        mVertexBuffer = vbb.asFloatBuffer();
        
        // add the coordinates to the FloatBuffer
        mVertexBuffer.put(vertices);
        // set the buffer to read the first coordinate
        ((Buffer) mVertexBuffer).position(0);
        
        // mZOrder is kept, but the new vertices get no z values; call setZOrder again when size >
        // 2.
        mAutoRotateAlign = true;
        mLineWidth = 1;
        
        // A new array replaces the old one, so any array obtained earlier from getColor no longer
        // affects drawing.
        mColorBuffer = new float[4];
        
        // Fill with defaults for a white object
        mColorBuffer[0] = 1.0f;
        mColorBuffer[1] = 1.0f;
        mColorBuffer[2] = 1.0f;
        mColorBuffer[3] = 1.0f;
        
        mSize = size;
        mStride = stride;
        mFirst = first;
        mCount = count;
        
        mMode = mode;
    }
    
    @Override
    public void setZOrder(int zOrder) {
    	super.setZOrder(zOrder);
    	
    	// If we have a 3D HUD object, set the z-Order
    	if (mSize > 2) {
	    	// Writes the z order into every third float when size is 3. Example: capacity 12
	    	// writes indices 2, 5, 8 and 11. The int is stored as a float.
	    	int points = mVertexBuffer.capacity();
	    	int increment = mSize;
	    	
	    	for (int i = 0; i < points; i += increment) {
	            // Set the Z value of the mesh to sort in order
	            mVertexBuffer.put(i + 2, zOrder);
	        }
    	}
    }
}
