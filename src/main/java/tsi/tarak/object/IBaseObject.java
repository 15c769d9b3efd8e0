package tsi.tarak.object;

import android.location.Location;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.util.LocationUtility;

/**
 * Interface for objects that can be rendered by a {@link tsi.tarak.engine.renderer.ARRenderer}.
 * 
 * Implement this interface to create your own ARObjects (objects that interact with the AR renderer). 
 * 
 * An object may reimplement as few or as many methods as it requires.  The flag methods must be returned as 
 * true in order to be called by the {@link tsi.tarak.engine.renderer.ARRenderer} when it is being rendered, 
 * loaded, closed, or being called for an update cycle.
 */
public interface IBaseObject {
    /**
     * Returns the current flag of the object's view's orientation can be automatically maintained.
     * 
     * @return True if the object's orientation is preserved. False otherwise.
     */
    public boolean getAutoAlignOnRotate();
    
    /**
     * Returns the current Z order.
     * 
     * An object with a lower Z order value is drawn first, while an object with a higher
     * value is always rendered later.
     * 
     * @return The Z order.
     */
    public int getZOrder();
    
    /**
     * Updates this object with the camera position.
     * 
     * @param x        The camera X coordinate.
     * @param y        The camera Y coordinate.
     * @param z        The camera Z coordinate.
     * @param reset    Whether the origin has changed.
     */
    public void onCamera(float x, float y, float z, boolean reset);

    /** 
     * Reclaims or frees up any resources from loading or using this object. 
     * 
     * @param gl    Reference to the GL interface being used
     */
    public void onClose(GL10 gl);

    /**
     * Renders this object as a HUD object.
     * 
     * This method is called with the modelview matrix reset at the origin position.
     * 
     * @param gl    Reference to the GL interface being used
     */
    public void onDrawHUD(GL10 gl);
    
    /**
     * Renders this object, called with camera matrix applied to the model matrix.
     * 
     * This method is called with the modelview matrix set to world space.
     * 
     * @param gl    Reference to the GL interface being used
     */
    public void onDrawWorld(GL10 gl);

    /**
     * Loads any geometry or texture data and allocate OpenGL ES resources.
     * 
     * @param gl    Reference to the GL interface being used
     */
    public void onLoad(GL10 gl);
    
    /**
     * Updates this object with the newly received location.
     * 
     * @param loc    The Location object that represents your current location.
     */
    public void onLocation(Location loc);

    /**
     * Updates this object with the specified orientation angles.
     * 
     * @param orientation   The float array of new orientation angles.
     */
    public void onOrientation(float[] orientation);
    
    /**
     * Updates this object with newly received orientation parameters.
     * 
     * @param oldWidth      The last known width of the view.
     * @param oldHeight     The last known height of the view.
     * @param newWidth      The new width of the view.
     * @param newHeight     The new height of the view.
     * @param newOrientation    The new orientation value.
     */
    public void onRotate(int oldWidth, int oldHeight, int newWidth, int newHeight, int newOrientation);
    
    /**
     * Updates this object.
     * 
     * @param gl    Reference to the GL interface being used
     * @param elapsedMS     The elapsed time since the last update.
     */
    public void onUpdate(GL10 gl, long elapsedMS);

    /**
     * Returns the flag specifying whether this object requires an onCamera call from the AR renderer.
     * 
     * @return True if this object requires onCamera, false otherwise.
     */
    public boolean requiresOnCamera();

    /**
     * Returns the flag specifying whether this object requires an onDrawHUD call from the AR renderer.
     * 
     * @return True if this object requires onDrawHUD, false otherwise.
     */
    public boolean requiresOnDrawHUD();    
    
    /**
     * Returns the flag specifying whether this object requires an onDrawWorld call from the AR renderer.
     * 
     * @return True if this object requires onDrawWorld, false otherwise.
     */
    public boolean requiresOnDrawWorld();

    /**
     * Returns the flag specifying whether this object requires an onLoad call from the AR renderer.
     * 
     * @return True if this object requires onLoad, false otherwise.
     */
    public boolean requiresOnLoad();

    /**
     * Returns the flag specifying whether this object requires a onLocation call from the AR renderer.
     * 
     * @return True if this object requires onLocation, false otherwise.
     */
    public boolean requiresOnLocation();

    /**
     * Returns the flag specifying whether this object requires a onOrientation call from the AR renderer.
     * 
     * @return True if this object requires onOrientation, false otherwise.
     */
    public boolean requiresOnOrientation();    
    
    /**
     * Returns the flag specifying whether this object requires an onRotate call from the AR renderer.
     * 
     * @return True if this object requires onRotate, false otherwise.
     */
    public boolean requiresOnRotate();
    
    /**
     * Returns the flag specifying whether this object requires an onUpdate call from the AR renderer.
     * 
     * @return True if this object requires onUpdate, false otherwise.
     */
    public boolean requiresOnUpdate();
    
    /**
     * Sets whether the object's view can be automatically maintained after device rotations.
     * 
     * @param autoAlign     True if the object can retain it's view.
     */
    public void setAutoAlignOnRotate(boolean autoAlign);
    
    /**
     * Sets the LocationUtility object to use when displaying the object.
     * 
     * @param locUtil   The LocationUtility object.
     */
    public void setLocationUtil(LocationUtility locUtil);
    
    /**
     * Sets the Z order of this object.
     * 
     * An object with a lower Z order value is drawn first, while an object with a higher
     * value is always rendered later.
     * 
     * @param zOrder	The Z-order for the object.
     */
    public void setZOrder(int zOrder);
}
