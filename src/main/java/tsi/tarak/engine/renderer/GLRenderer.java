/*
 * Drives a GLSurfaceView frame loop. onSurfaceCreated sets fixed GL state and loads resources, and
 * onSurfaceChanged builds a perspective projection from a horizontal field of view. Each
 * onDrawFrame runs an update, draws the world through the camera, then draws the HUD in a
 * pixel-space overlay. The hook methods are empty here and meant for overriding. View dimensions
 * are the surface size set by setDimensions, while the current dimensions and the HUD rotation
 * follow the screen rotation.
 */
package tsi.tarak.engine.renderer;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.SystemClock;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer {
	/**
	 * Near and far clip planes passed to gluPerspective.
	 */
	public final static float kZFar = 5000000000.0f;
	public final static float kZNear = 0.1f;
	protected Camera mCamera;
	protected float mHorizontalFOV;
	protected boolean mSelectionMode;
	protected int mCurrentWidth, mCurrentHeight, mCurrentRotation;
	protected int mViewWidth, mViewHeight;
	protected long mLastFrame;
	
	public GLRenderer(float hFOV){
		mHorizontalFOV = hFOV;
		mCamera = new Camera();
		mSelectionMode = false;
	}
	
	public synchronized Camera getCamera() {
		return mCamera;
	}
	
	public synchronized int getHeight() {
		return mCurrentHeight;
	}
	
	/**
	 * For example, hFOV 60 with width 480 and height 800 gives an aspect of 1.667. Then tan(30) *
	 * 1.667 = 0.962, whose atan is 43.9, so the result is about 87.8 degrees.
	 */
	protected float getVeritcalFOV(float hFOV, int Width, int Height) {
		double aspectRatio = (double) Height / (double) Width;
		double vFOV = 2.0 * Math.atan(Math.tan(Math.toRadians(hFOV) / 2.0) * aspectRatio);
		vFOV = Math.toDegrees(vFOV); // Convert back to degrees
		return (float) vFOV;
	}
	
	public synchronized int getWidth() {
		return mCurrentWidth;
	}
	
	/**
	 * Must follow a glPushOrtho2D, undoing its two pushes in reverse order and turning depth
	 * testing back on.
	 */
	protected void glPopOrtho2D(GL10 gl) {
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glEnable(GL10.GL_DEPTH_TEST);
	}
	
	/**
	 * The ortho box puts (0, 0) at the top left with y growing downward. For a nonzero rotation
	 * the HUD is turned about the view centre, then shifted back by half the current size, which
	 * after a swap is the view size transposed.
	 */
	protected void glPushOrtho2D(GL10 gl) {
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		GLU.gluOrtho2D(gl, 0, mViewWidth, mViewHeight, 0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		if (mCurrentRotation != 0) {
			gl.glTranslatef(mViewWidth / 2, mViewHeight / 2, 0);
			gl.glRotatef(mCurrentRotation, 0, 0, 1);
			gl.glTranslatef(-(mCurrentWidth / 2), -(mCurrentHeight / 2), 0);
		}
	}
	
	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		// mLastFrame starts at 0, so the first delta is the full uptime; adding delta then sets
		// mLastFrame to the time just read.
		long delta = SystemClock.uptimeMillis() - mLastFrame;
		onUpdate(gl, delta);
		mLastFrame += delta;
		
		gl.glClear (GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// The camera transform goes onto a fresh identity, so world objects draw in camera space.
		mCamera.camera(gl);
		
		onDrawWorld(gl);
		
		// The HUD is drawn after the world with depth testing off, so it always lies on top.
		glPushOrtho2D(gl);
		onDrawHUD(gl);
		glPopOrtho2D(gl);
	}
	
	public void onDrawHUD(GL10 gl) {
		// Do nothing. Subclasses should implement.
	}
	
	public void onDrawWorld(GL10 gl) {
		// Do nothing. Subclasses should implement.
	}
	
	public void onLoadResources(GL10 gl) {
		// Do nothing. Subclasses should implement.
	}
	
	@Override
	public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
		float aspectRatio = (float) width / (float) height;
		float verticalFOV = getVeritcalFOV(mHorizontalFOV, width, height); 
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// gluPerspective takes the vertical angle, hence the conversion from the horizontal one.
		GLU.gluPerspective(gl, verticalFOV, aspectRatio, kZNear, kZFar);
	}
	
	@Override
	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config ){
		// Disable nonessential items.
		gl.glDisable( GL10.GL_DITHER);

		gl.glHint( GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

		// A lot of these are probably default state, but it is best to set them explicitly.
		gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glClearColor( 0, 0, 0, 0);
		// With GL_ALWAYS the depth test never rejects a fragment, so draw order decides what is
		// visible.
		gl.glDepthFunc( GL10.GL_ALWAYS);
		gl.glEnable( GL10.GL_DEPTH_TEST);
		gl.glDisable( GL10.GL_LIGHTING);
		gl.glCullFace( GL10.GL_BACK);
		gl.glFrontFace( GL10.GL_CCW);
		gl.glEnable( GL10.GL_CULL_FACE);
		gl.glShadeModel( GL10.GL_SMOOTH);
		gl.glEnable( GL10.GL_TEXTURE_2D);
		gl.glColor4f( 1, 1, 1, 1);
		onLoadResources(gl);
	}
	
	public void onUpdate(GL10 gl, long delta) {
		// Do nothing. Subclasses should implement.
	}
	
	protected synchronized void setDimensions(int width, int height) {
		mCurrentWidth = width;
		mViewWidth = width;
		mCurrentHeight = height;
		mViewHeight = height;
	}
	
	/**
	 * Native orientation swaps width and height and turns the HUD by -90 degrees, while
	 * ROTATION_90 is treated as unrotated. Any other value leaves the previous state unchanged.
	 */
	public synchronized void setRotation(int rotation) {
		switch (rotation) {
		case Surface.ROTATION_0: // Native Orientation
			mCurrentWidth = mViewHeight;
			mCurrentHeight = mViewWidth;
			mCurrentRotation = -90;
			break;
		case Surface.ROTATION_90: // Counter Clockwise from Native
			mCurrentWidth = mViewWidth;
			mCurrentHeight = mViewHeight;
			mCurrentRotation = 0;
			break;
		case Surface.ROTATION_180:
			mCurrentWidth = mViewHeight;
			mCurrentHeight = mViewWidth;
			mCurrentRotation = 90;
			break;
		case Surface.ROTATION_270:
			mCurrentWidth = mViewWidth;
			mCurrentHeight = mViewHeight;
			mCurrentRotation = 180;
			break;
		}
	}
	
	public synchronized void setSelectionMode(boolean selection) {
		mSelectionMode = selection;
	}
}
