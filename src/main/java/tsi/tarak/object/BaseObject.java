package tsi.tarak.object;

import android.location.Location;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.util.LocationUtility;

/**
 * Base object class that can be rendered by a {@link tsi.tarak.engine.renderer.ARRenderer}.
 * 
 * Override this class to implement your own ARObjects (objects that interact with the AR renderer). 
 * 
 * An object may reimplement as few or as many methods as it requires.  The flag methods must be returned as 
 * true in order to be called by the {@link tsi.tarak.engine.renderer.ARRenderer} when it is being rendered, 
 * loaded, closed, or being called for an update cycle.
 */
public class BaseObject implements IBaseObject, Comparable<BaseObject> {
	/**
	 * Flag specifying whether the object should align to a new position after a device rotation.
	 */
	protected boolean mAutoRotateAlign;
	
	/**
	 * The LocationUtility for calculating distance and orientation.
	 */
	protected LocationUtility mLocUtility;
	
	/**
	 * The objects z-ordering.
	 */
	protected int mZOrder = 0;
	
    /**
     * Compares two BaseObjects.
     * 
     * This compare is done based solely on their Z-order value.
     * 
     * @param	s	The BaseObject to compare with this object.
     * @return		{@inheritDoc}
     * @see BaseObject#getZOrder()
     * @see Comparable#compareTo(Object)
     */
    @Override
    public int compareTo(BaseObject s) {
        // Sorts by ascending z order, so lower values come first. The subtraction must not
        // overflow: keep z orders within about ±2^30, because Integer.MIN_VALUE minus 1 wraps to a
        // positive number and reverses the order.
        return mZOrder - s.getZOrder();
    }

    @Override
    public boolean getAutoAlignOnRotate() {
        // False unless a subclass or a caller sets it; Generic2D turns it on in its constructor.
        return mAutoRotateAlign;
    }
    
    @Override
    public int getZOrder() {
        return mZOrder;
    }
    
    /**
     * {@inheritDoc} 
     * 
     * By default does nothing.  Override this to implement your own updates.
     */
    @Override
    public void onCamera(float x, float y, float z, boolean reset) {}

    /**
     * {@inheritDoc} 
     * 
     * By default does nothing.  Override this to implement your own frees.
     */
    @Override
    public void onClose(GL10 gl) {}

    /**
     * {@inheritDoc}
     *  
     * By default does nothing.  Override this to implement your own HUD drawing.
     */
    @Override
    public void onDrawHUD(GL10 gl) {}

    /**
     * {@inheritDoc} 
     *  
     * By default does nothing.  Override this to implement your own world drawing.
     */
    @Override
    public void onDrawWorld(GL10 gl) {}
    
    /**
     * {@inheritDoc} 
     *  
     * By default does nothing.  Override this to implement your own loads.
     */
    @Override
    public void onLoad(GL10 gl) {}

    /**
     * {@inheritDoc} 
     *  
     * By default does nothing.  Override this to implement your own location update handling.
     */
    @Override
    public void onLocation(Location location) {}

    /**
     * {@inheritDoc}
     * 
     * By default does nothing.  Override this to implement your own orientation update handling.
     */
    @Override
    public void onOrientation(float[] newOrientation) {}

    /**
     * {@inheritDoc}
     * 
     * By default does nothing.  Override this to implement your own updates to preserve your view
     * between draws when the display orientation is changed.
     */
    @Override
    public void onRotate(int oldWidth, int oldHeight, int newWidth, int newHeight, int newRotation) {}
    
    /**
     * {@inheritDoc}
     *  
     * By default does nothing.  Override this to implement your own updates.
     */
    @Override
    public void onUpdate(GL10 gl, long elapsedMS) {}

    /**
     * Every requires flag defaults to false. A subclass that overrides a callback must also
     * override the matching flag, or the renderer never calls that callback.
     */
    @Override
    public boolean requiresOnCamera() {
        return false;
    }

    @Override
    public boolean requiresOnDrawHUD() {
        return false;
    }
    
    @Override
    public boolean requiresOnDrawWorld() {
        return false;
    }
    
    @Override
    public boolean requiresOnLoad() {
        return false;
    }

    @Override
    public boolean requiresOnLocation() {
        return false;
    }

    @Override
    public boolean requiresOnOrientation() {
        return false;
    }

    @Override
    public boolean requiresOnRotate() {
        return false;
    }
    
    @Override
    public boolean requiresOnUpdate() {
        return false;
    }
    
    @Override
    public void setAutoAlignOnRotate(boolean autoAlign) {
        mAutoRotateAlign = autoAlign;
    }
    
    @Override
    public void setLocationUtil(LocationUtility locUtil) {
    	// Null until the renderer or a caller sets it, so subclasses that read mLocUtility must
    	// allow for that.
    	mLocUtility = locUtil;
    }

    @Override
    public void setZOrder(int zOrder) {
        // Only stores the value. Any collection already sorted with compareTo has to be sorted
        // again by whoever owns it.
        mZOrder = zOrder;
    }
}
