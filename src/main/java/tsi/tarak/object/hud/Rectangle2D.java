package tsi.tarak.object.hud;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.util.Vector;

/**
 * A generic colored rectangle that can be rendered in the view.
 */
public class Rectangle2D extends Generic2D {
	/**
	 * Center the drawing panel over the specified point.
	 */
	public static final int ALIGN_CENTER = 1;
	
	/**
	 * Constant for left-justify drawing.
	 */
	public static final int ALIGN_LEFT = 0;
	
	/**
	 * Constant for right-justify drawing.
	 */
	public static final int ALIGN_RIGHT = 2;
	
    /**
     * The rectangle alignment to use when calculating draw positions.
     * <p>
     * Valid values are LEFT, CENTER, and RIGHT.
     * <p>
     * Left : Draw drawing panel relative to the specified point.
     * <br>
     * Center : Center the drawing panel over the specified point.
     * <br>
     * Right : Right justify drawing panel around specified point.
     */
    protected int mAlignment = ALIGN_CENTER;
	
	/** The height of the rectangle. */
    protected float mHeight;
    
    /** The X coordinate of the rectangle's movable position. */
	protected float mPosX;
	
	/** The Y coordinate of the rectangle's movable position. */
	protected float mPosY;
	
	/** The width of the rectangle. */
	protected float mWidth;
	
	/**
	 * Initializes the rectangle.
	 * 
	 * @param x The X coordinate of the rectangle's position.
     * @param y The Y coordinate of the rectangle's position.
     * @param width The rectangle's width.
     * @param height The rectangle's height.
	 */
   public Rectangle2D(float x, float y, float width, float height) {
	   // 4 vertices of 2 floats each. The strip order is (left, high y), (right, high y), (left,
	   // low y), (right, low y), which gives two triangles covering the box.
	   super(new float[8], 2, 0, 0, 4, GL10.GL_TRIANGLE_STRIP);
	   
	   mPosX = x;
	   mPosY = y;
	   mWidth = width;
	   mHeight = height;
	   
	   updatePosition();
    }

   /**
    * Tests whether the panel contains the specified point.
    * 
    * @param x The X coordinate of the point.
    * @param y The Y coordinate of the point.
	* @return True if this panel's bounds contains the specified point; false otherwise.
	*/
   public boolean contains(float x, float y)
   {
       // For every alignment with positive width and height, vertex 2 (floats 4 and 5) is the
       // minimum-x, minimum-y corner. Example: centre alignment at (100,50) with size 40×20 gives
       // a corner of (80,40), and contains accepts x in 80..120 and y in 40..60.
       float left = mVertexBuffer.get(4);
       float top = mVertexBuffer.get(5);
       
       // All four edges are inclusive.
       return ((left <= x) && (mWidth + left >= x) && (top <= y) && (mHeight + top >= y));
   }
   
   /**
    * Retrieves the current alignment setting for this panel.
    * 
    * This value will be 0 for left-justify, 1 for center, and 2 for right-justify.
    * 
    * @return The alignment setting.
    */
   public int getAlignment() {
	   return mAlignment;
   }
   
   /**
    * Retrieves the current height in pixels.
    * 
    * @return The height.
    */
   public float getHeight() {
	   return mHeight;
   }
   
   /**
    * Returns the position as a vector, with the Y coordinate stored in the vector's Z component.
    * 
    * @return The position vector.
    */
   public Vector getPosition() {
	   return new Vector(mPosX, 0.0f, mPosY);
   }
   
   /**
    * Retrieves the current x coordinate for this panel.
    * 
    * @return The x coordinate.
    */
   public float getPosX() {
	   return mPosX;
   }
   
   /**
    * Retrieves the current y coordinate for this panel.
    * 
    * @return The y coordinate.
    */
   public float getPosY() {
	   return mPosY;
   }
   
   /**
    * Retrieves the current width in pixels.
    * 
    * @return The width.
    */
   public float getWidth() {
	   return mWidth;
   }

    @Override
    public void onRotate(int oldWidth, int oldHeight, int newWidth, int newHeight, int newRotation) {
    	if (mAutoRotateAlign) {
            float xFactor = mPosX / oldWidth;
            float yFactor = mPosY / oldHeight;
            // Position snaps to whole pixels and the size is not scaled. Example: x=240 at width
            // 480, rotated to width 800, gives 400. An old width or height of 0 yields infinity or
            // NaN.
            mPosX = (int)(xFactor * newWidth);
            mPosY = (int)(yFactor * newHeight);
            updatePosition();
    	}
    }
    
    /**
     * Sets the alignment.
     * 
     * Valid values are
     * <br>
     * 0 (left justify)
     * <br>
     * 1 (center)
     * <br>
     * 2 (right justify)
     * 
     * @param align The alignment value.
     */
    public void setAlignment(int align) {
    	// Values other than 0, 1 or 2 leave the vertices as they were, so drawing and contains
    	// keep the previous box.
    	mAlignment = align;
    	updatePosition();
    }
    
    /**
     * Sets the rectangle's height, in pixels.
     * 
     * @param height	The new height of the HUD element.
     */
    public void setHeight(float height) {
    	mHeight = height;
    	updatePosition();
    }
    
    /**
     * Updates the items draw position.
     * 
     * Changing the position of this artifact also moves the box used by {@link #contains(float, float)}.
     * 
     * @param x      The new x coordinate in pixels.
     * @param y      The new y coordinate in pixels.
     */
    public void setPosition(float x, float y) {
        mPosX = x;
        mPosY = y;
        
        updatePosition();
    }
    
    /**
     * Sets the rectangle's width, in pixels.
     * 
     * @param width		The new width of the HUD element.
     */
    public void setWidth(float width) {
    	mWidth = width;
    	updatePosition();
    }
    
    /**
     * Recalculates the rectangle's vertices from its position, size and alignment.
     */
    protected void updatePosition()
    {
    	float xShift = 0;
    	// For left and right alignment the position is the low-y edge and the box extends upward
    	// by the full height; the centre case overrides both shifts.
    	float yShift = mHeight;
    	
    	switch (mAlignment) {
    		// Init vertices for the text box
    		case ALIGN_LEFT:
    			
    			// The position is the minimum-x, minimum-y corner. Example: (10,20) with size 30×5
    			// spans x 10..40 and y 20..25.
    			mVertexBuffer.put(0, mPosX);
    			mVertexBuffer.put(1, mPosY + yShift);
    			mVertexBuffer.put(2, mPosX + mWidth);
    			mVertexBuffer.put(3, mPosY + yShift);
    			mVertexBuffer.put(4, mPosX);
    			mVertexBuffer.put(5, mPosY);
    			mVertexBuffer.put(6, mPosX + mWidth);
    			mVertexBuffer.put(7, mPosY);
    			break;
    			
    		case ALIGN_CENTER:
    			
    			// The position is the box centre. Example: (100,50) with size 40×20 spans x
    			// 80..120 and y 40..60.
    			xShift = mWidth / 2.0f;
    			yShift = mHeight / 2.0f;
    			
    			mVertexBuffer.put(0, mPosX - xShift);
    			mVertexBuffer.put(1, mPosY + yShift);
    			mVertexBuffer.put(2, mPosX + xShift);
    			mVertexBuffer.put(3, mPosY + yShift);
    			mVertexBuffer.put(4, mPosX - xShift);
    			mVertexBuffer.put(5, mPosY - yShift);
    			mVertexBuffer.put(6, mPosX + xShift);
    			mVertexBuffer.put(7, mPosY - yShift);
    			break;
    			
    		case ALIGN_RIGHT:
    			
    			// The position is the maximum-x, minimum-y corner. Example: (50,20) with width 30
    			// spans x 20..50.
    			xShift = mWidth;
    			
    			mVertexBuffer.put(0, mPosX - xShift);
    			mVertexBuffer.put(1, mPosY + yShift);
    			mVertexBuffer.put(2, mPosX);
    			mVertexBuffer.put(3, mPosY + yShift);
    			mVertexBuffer.put(4, mPosX - xShift);
    			mVertexBuffer.put(5, mPosY);
    			mVertexBuffer.put(6, mPosX);
    			mVertexBuffer.put(7, mPosY);
    			break;
    			
    		// Vertices are not touched, so they keep whatever values they held before.
    		default:
    			break;
    	}
    }
}
