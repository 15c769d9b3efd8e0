package tsi.tarak.object.hud;

import javax.microedition.khronos.opengles.GL10;

/**
 * A generic colored circle that can be rendered in the view.
 */
public class Circle2D extends Generic2D {
	/**
	 * The number of segments to draw in the circle.
	 */
	protected static final int SEGMENTS_IN_CIRCLE = 40;
	
	/**
	 * The X coordinate of the center of the circle.
	 */
	protected float mPosX;
	
	/**
	 * The Y coordinate of the center of the circle.
	 */
	protected float mPosY;
	
	/**
	 * The radius of the circle, kept so the vertices can be recalculated when the center moves.
	 */
	protected float mRadius;
	
	/**
	 * Initializes the circle.
	 * 
	 * @param x		The X center coordinate of the circle.
	 * @param y		The Y center coordinate of the circle.
	 * @param r		The radius of the circle.
	 */
   public Circle2D(float x, float y, float r) {
	   // 40 vertices of 2 floats each gives 80 floats. The fan uses only rim points with no centre
	   // vertex, which still fills a convex shape.
	   super(new float[SEGMENTS_IN_CIRCLE * 2], 
			 2, 0, 0, SEGMENTS_IN_CIRCLE, GL10.GL_TRIANGLE_FAN);
       
       setPosition(x, y, r);
    }
    
    @Override
    public void onRotate(int oldWidth, int oldHeight, int newWidth, int newHeight, int newRotation) {
        if (mAutoRotateAlign) {
	        float xFactor = mPosX / oldWidth;
	        float yFactor = mPosY / oldHeight;
	        // The position snaps to whole pixels while the radius is left unscaled. Example: x=100
	        // at width 480, rotated to width 800, gives 166.67 and truncates to 166. An old width
	        // or height of 0 yields infinity or NaN.
	        float newX = (int)(xFactor * newWidth);
	        float newY = (int)(yFactor * newHeight);
	        
	        setPosition(newX, newY, mRadius);
        }
    }
    
    /**
     * Resets the position of the circle.
     * 
     * @param x		The new center X coordinate.
     * @param y		The new center Y coordinate.
     */
    public void setPosition(float x, float y) {
    	setPosition(x, y, mRadius);
    }
    
    /**
     * Updates the circle's draw position.
     * 
     * This allows you to update the center position of the circle, as well as the radius.
     * 
     * @param x		The new center X coordinate.
     * @param y		The new center Y coordinate.
     * @param r		The new radius.
     */
    public void setPosition(float x, float y, float r) {
    	int buffIndex = 0;
    	
    	// Setup value for incrementing angle. Remember to use radians
    	float deltaRads = (float)(Math.PI * 2.0f) / SEGMENTS_IN_CIRCLE;
    	
    	// Generate points around the unit circle
        for (float i = 0; i < (float)(Math.PI * 2.0f); i += deltaRads) {
        	// Absolute puts leave the buffer position at 0, which glVertexPointer relies on.
        	mVertexBuffer.put(buffIndex++, (float)Math.cos(i)*r + x);
        	mVertexBuffer.put(buffIndex++, (float)Math.sin(i)*r + y);
        }
        
        // Stored after the vertices are written, so rotation and setRadius rebuild from the
        // current centre.
        mPosX = x;
        mPosY = y;
        mRadius = r;
    }
    
    /**
     * Resets the radius of the circle.
     * 
     * This method also causes the buffer vertice positions to be recalculated.
     * 
     * @param r		The new radius for the circle.
     */
    public void setRadius(float r) {
    	mRadius = r;
    	setPosition(mPosX, mPosY, mRadius);
    }
}
