/*
 * Connects location, orientation and rotation input to the scene objects and textures that the GL
 * thread draws. Each object is registered with an UpdateHandler, which files it into per-callback
 * lists, and the GL callbacks inherited from GLRenderer forward to that handler. setLocation and
 * setOrientation move the camera first and notify objects after. The LocationUtility, shared with
 * every added object, holds the origin that turns latitude and longitude into GL x and z, and an
 * optional terrain supplies ground height.
 */
package tsi.tarak.engine.renderer;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import javax.microedition.khronos.opengles.GL10;

import tsi.tarak.object.BaseObject;
import tsi.tarak.terrain.ITerrain;
import tsi.tarak.texture.ManagedTexture;
import tsi.tarak.texture.TextureManager;
import tsi.tarak.util.LocationUtility;

public class ARRenderer extends GLRenderer {
	static final float DEFAULT_CAMERA_HEIGHT = 5f;
	protected LocationUtility mLocationUtil;
	protected TextureManager mTextureManager;
	protected UpdateHandler mUpdateHandler;
	protected ITerrain mTerrrain;
	protected Context mContext;
	/**
	 * The context must be an Activity, since it is cast to one to read the display size that seeds
	 * both the current and the view dimensions.
	 */
	public ARRenderer(Context context, float fov){
		super(fov);
		mContext = context;
		mLocationUtil = new LocationUtility();
		mTextureManager = new TextureManager();
		mUpdateHandler = new UpdateHandler();
		mTerrrain = null;
		
		int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
		int height = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();
		
		setDimensions(width, height);
	}

	public void addObject(BaseObject object) {
		// Every added object shares this renderer's LocationUtility, so its coordinates use the
		// same origin as the camera.
		object.setLocationUtil(mLocationUtil);
		mUpdateHandler.addObject(object);
		// Objects added after the origin is known get the current camera position right away.
		if (mLocationUtil.hasOrigin() && object.requiresOnCamera()) 
			object.onCamera(mCamera.getPositionX(), mCamera.getPositionY(), mCamera.getPositionZ(), true);
	}
	
	public void addTexture(ManagedTexture texture) {
		mTextureManager.addTexture(texture);
	}
	
	public ITerrain getTerran(){
		return mTerrrain;
	}
	
	public TextureManager getTextureManager() {
		return mTextureManager;
	}
	
	public UpdateHandler getUpdateHandler() {
		return mUpdateHandler;
	}

	@Override
	public void onDrawHUD(GL10 gl) {
		mUpdateHandler.onDrawHUD(gl);
	}
	
	@Override
	public void onDrawWorld(GL10 gl) {
		mUpdateHandler.onDrawWorld(gl);
	}

	@Override
	public void onLoadResources(GL10 gl) {
		// Textures are generated before any object's onLoad runs.
		mTextureManager.onGenerateTextures(gl);
		mUpdateHandler.onLoad(gl);
	}

	@Override
	public void onUpdate(GL10 gl, long delta) {
		mUpdateHandler.onUpdate(gl, delta);
	}
	
	/**
	 * When isAccurate rejects the point, the origin is moved to it and the camera goes to x = z =
	 * 0 with originSet true; otherwise lat and lng are mapped to z and x around the existing
	 * origin. With a terrain, y is ground height plus 5, so ground 12 gives y = 17; without one
	 * the given altitude is used as y.
	 */
	public synchronized void setLocation(double lat, double lng, double altitude) {
		boolean setOrigin = false;
		float z = 0, x = 0;
		
		if (!mLocationUtil.isAccurate(lat, lng)) {
			mLocationUtil.setOrigin(lat, lng);
			setOrigin = true;
		} else {
			z = mLocationUtil.LatToGL(lat);
			x = mLocationUtil.LngToGL(lng);
		}
		
		float y;
		if (mTerrrain!=null){
			y = DEFAULT_CAMERA_HEIGHT + mTerrrain.getHeight(lat, lng);
		} else {
			y = (float) altitude;
		}
		mCamera.setPosition(x, y, z);
		mUpdateHandler.onCamera(x, y, z, setOrigin);
	}
	
	/**
	 * Placement works as in the other overload, and objects that want the fix itself get
	 * onLocation before the camera update is passed on.
	 */
	public synchronized void setLocation(Location location) {
		boolean setOrigin = false;
		float z = 0, x = 0;
		
		if (!mLocationUtil.isAccurate(location.getLatitude(), location.getLongitude())) {
			mLocationUtil.setOrigin(location.getLatitude(), location.getLongitude());
			setOrigin = true;
		} else {
			z = mLocationUtil.LatToGL(location.getLatitude());
			x = mLocationUtil.LngToGL(location.getLongitude());
		}
		
		float y;
		if (mTerrrain!=null){
			y = DEFAULT_CAMERA_HEIGHT + mTerrrain.getHeight(location.getLatitude(), location.getLongitude());
		} else {
			y = (float) location.getAltitude();
		}
		mCamera.setPosition(x, y, z);
		mUpdateHandler.onLocation(location);
		mUpdateHandler.onCamera(x, y, z, setOrigin);
	}
	
	/**
	 * The camera applies its own corrections to the quaternion, but listeners receive the
	 * unmodified array.
	 */
	public synchronized void setOrientation(float[] orientation) {
		mCamera.setOrientation(orientation);
		mUpdateHandler.onOrientation(orientation);
	}
	
	@Override
	public synchronized void setRotation(int rotation) {
		// The old size is read before super.setRotation changes it, so listeners get both sizes.
		int oldWidth = mCurrentWidth;
		int oldHeight = mCurrentHeight;
		super.setRotation(rotation);
		mUpdateHandler.onRotate(oldWidth, oldHeight, mCurrentWidth, mCurrentHeight, rotation);
	}
	
	/**
	 * The location utility also gets the terrain, and from the next setLocation call the camera
	 * height comes from it.
	 */
	public void setTerrain(ITerrain terrain){
		mTerrrain = terrain;
		mLocationUtil.setTerrain(terrain);
	}
}
