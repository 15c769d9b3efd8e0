package tsi.tarak.engine.surfaceview;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import tsi.tarak.engine.renderer.ARRenderer;

/**
 * A HUD View that has augmented reality rendering capabilities.
 * 
 * It contains both a {@link CameraSurfaceView} to display the camera preview, and a GLSurface
 * to render the OpenGL ES content.
 */
public class GLCameraSurfaceView extends GLSurfaceView {
	/**
	 * Camera viewport used for an AR overlay view.
	 */
	protected CameraSurfaceView mCameraView;
	
	/**
	 * Renderer class that handles drawing to the HUD and World.
	 */
	protected ARRenderer mRenderer;
	
	/**
    * The horizontal field of view.
    * 
    * @return	The horizontal field of view as a float.
    */
   public static float getHorizontalFieldOfView() {
   		return CameraSurfaceView.getHorizontalFOV();
   }
   
   /**
    * The vertical field of view.
    * 
    * @return	The device's vertical field of view as a float.
    */
   public static float getVerticalFieldOfView() {
   		return CameraSurfaceView.getVerticalFOV();
   }
	
	/**
	 * Initializes the view.
	 * 
	 * @see	GLSurfaceView#GLSurfaceView(Context)
	 */
	public GLCameraSurfaceView(Context context) {
		super(context);
		
		// 8 bits for each of red, green, blue and alpha, a 16-bit depth buffer and no stencil. The
		// alpha channel and the translucent surface format let the camera preview show through
		// wherever the GL scene draws nothing.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// Keeps this GL surface above the camera preview surface, which is a separate media
		// surface added to the same window.
		setZOrderMediaOverlay(true);
		
		mCameraView = null;
	}
	
	/**
	 * Initializes the view.
	 * 
	 * @see	GLSurfaceView#GLSurfaceView(Context, AttributeSet)
	 */
	public GLCameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setZOrderMediaOverlay(true);
		
		mCameraView = null;
	}
    
    /**
     * Adds the camera preview to the activity's content views.
     */
    protected void addCameraPreview() {
    	// Repeated resumes without a pause must not stack a second preview on the activity.
    	if (mCameraView == null) {
    		Context context = getContext();
    		// The view must be created with an Activity context; any other Context fails this cast
    		// with a ClassCastException.
    		Activity activity = (Activity)context;
    		
    		// Add the camera view to the activity on top of the glview
    		mCameraView = new CameraSurfaceView(context);
			activity.addContentView(mCameraView, 
									new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
															   ViewGroup.LayoutParams.FILL_PARENT));
    	}
   }
    
    /**
     * Retrieves the camera that is associated with this view's camera preview.
     * 
     * @return	The Camera instance that is running this view, or null if none is found.
     */
    public Camera currentCamera() {
        // Null while paused, because onPause discards the camera view.
        return (mCameraView != null) ? mCameraView.currentCamera() : null;
    }
    
    /**
     * Retrieves the renderer associated with this view.
     * 
     * @return	The renderer instance.
     * @see ARRenderer
     */
    public ARRenderer getRenderer() {
    	return mRenderer;
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    	// Dropping the preview here means the next onResume builds a fresh CameraSurfaceView.
    	removeCameraPreview();
    }
    
    @Override
    public void onResume() {
    	// The preview is attached before the GL thread resumes, and the z order is applied again
    	// afterwards so the GL surface stays above the newly added camera surface.
    	addCameraPreview();
    	
    	super.onResume();
    	
    	setZOrderMediaOverlay(true);
    }
    
    /**
     * Removes the camera preview from the view hierarchy.
     */
    protected void removeCameraPreview() {
    	if (mCameraView != null) {
			// Remove the camera view from the group it was added to
			ViewGroup parent = (ViewGroup)mCameraView.getParent();
			if (parent != null) {
				parent.removeView(mCameraView);
			}
			mCameraView = null;
    	}
    }
    
    /**
     * Associates the specified renderer with the surface holder.
     * 
     * @see GLSurfaceView.Renderer
     * @param renderer	The renderer to associate with the surface.
     */
    @Override
    public void setRenderer(GLSurfaceView.Renderer renderer) {
    	super.setRenderer(renderer);
    	
    	// Only an ARRenderer or a subclass may be passed. Any other renderer fails this cast after
    	// it has already been handed to GLSurfaceView.
    	mRenderer = (ARRenderer)renderer;
    }
}
