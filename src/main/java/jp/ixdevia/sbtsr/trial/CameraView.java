package jp.ixdevia.sbtsr.trial;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * カメラプレビューを表示するSurfaceView
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Opened in surfaceCreated and released and cleared in surfaceDestroyed, so it is non-null
	 * only between those two callbacks, and stays null when the camera could not be opened.
	 */
	private Camera camera;
	private SurfaceHolder holder;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Starts the preview of the camera that surfaceCreated opened, if any, once the surface has a size.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
		if (camera == null) {
			return;
		}
		Camera.Parameters params = camera.getParameters();
		camera.startPreview();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview callback is cleared before stopping and releasing, so no frame reaches a
		// released camera.
		if (camera == null) {
			return;
		}
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

}
