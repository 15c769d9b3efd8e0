package tsi.tarak.engine.surfaceview;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

/**
 * Shows the back camera's preview. The camera is opened when the surface is created and released
 * when it is destroyed; without a usable camera the view stays empty.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	/** Used when the camera cannot report its field of view. */
	public static final float DEFAULT_HORIZONTAL_FOV = 60.0f;
	public static final float DEFAULT_VERTICAL_FOV = 45.0f;

	private static float sHorizontalFOV = -1;
	private static float sVerticalFOV = -1;

	protected Camera mCamera;

	public CameraSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	/**
	 * The horizontal field of view of the back camera, in degrees.
	 */
	public static synchronized float getHorizontalFOV() {
		if (sHorizontalFOV <= 0) {
			queryFOV();
		}
		return sHorizontalFOV;
	}

	/**
	 * The vertical field of view of the back camera, in degrees.
	 */
	public static synchronized float getVerticalFOV() {
		if (sVerticalFOV <= 0) {
			queryFOV();
		}
		return sVerticalFOV;
	}

	/**
	 * Opens the back camera briefly to read its angles; falls back to the defaults when there is
	 * no camera, it is busy or it reports no angle.
	 */
	private static void queryFOV() {
		float h = 0, v = 0;
		Camera camera = null;
		try {
			camera = Camera.open();
			if (camera != null) {
				Camera.Parameters parameters = camera.getParameters();
				h = parameters.getHorizontalViewAngle();
				v = parameters.getVerticalViewAngle();
			}
		} catch (RuntimeException e) {
			// No camera available: use the defaults.
		} finally {
			if (camera != null) {
				camera.release();
			}
		}
		sHorizontalFOV = (h > 0 && h < 180) ? h : DEFAULT_HORIZONTAL_FOV;
		sVerticalFOV = (v > 0 && v < 180) ? v : DEFAULT_VERTICAL_FOV;
	}

	/**
	 * @return the camera showing the preview, or null when there is none.
	 */
	public Camera currentCamera() {
		return mCamera;
	}

	/**
	 * Restarts the preview with the supported preview size closest to the surface size.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null) return;
		try {
			mCamera.stopPreview();
			Camera.Parameters parameters = mCamera.getParameters();
			List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
			if (sizes != null && !sizes.isEmpty()) {
				Camera.Size best = sizes.get(0);
				for (Camera.Size size : sizes) {
					if (Math.abs(size.width - width) + Math.abs(size.height - height)
							< Math.abs(best.width - width) + Math.abs(best.height - height)) {
						best = size;
					}
				}
				parameters.setPreviewSize(best.width, best.height);
				mCamera.setParameters(parameters);
			}
			mCamera.startPreview();
		} catch (RuntimeException e) {
			// The preview stays off.
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			if (mCamera != null) {
				mCamera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			// No camera, no permission, or it is in use: show nothing.
			releaseCamera();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	protected void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
