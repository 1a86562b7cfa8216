package com.eldara.crm.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's one camera (CaptureActivity and its CameraTextureView; getInstance() and get() are
 * the same instance): opens the back or the front camera, previews on a texture and saves the
 * picture taken as a JPEG file.
 */
public class CameraController {
	private static CameraController instance;

	private volatile Camera camera;
	private boolean front;
	private CaptureCallback callback;
	private String fileName;

	public static synchronized CameraController getInstance() {
		if (instance == null) {
			instance = new CameraController();
		}
		return instance;
	}

	public static CameraController get() {
		return getInstance();
	}

	/**
	 * Opens the camera for the screen, which saves its pictures to fileName: the one used before
	 * when sameFacing, else the other one. When no camera can be opened (none, or no permission)
	 * the screen is closed with nothing saved.
	 */
	public void switchCamera(CaptureCallback callback, String fileName, boolean sameFacing) {
		this.callback = callback;
		this.fileName = fileName;
		release();
		if (!sameFacing) {
			front = !front;
		}
		try {
			camera = Camera.open(front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
		} catch (RuntimeException e) {
			e.printStackTrace();
			callback.finishWithResult();
			return;
		}
		callback.onSurfaceReady();
	}

	/** Shows the preview on the texture, turned against the screen's rotation (degrees; -1 reads as 0). */
	public void startPreview(SurfaceTexture surfaceTexture, float rotation) {
		try {
			camera.setDisplayOrientation((450 - Math.round(rotation / 90) * 90) % 360);
			camera.setPreviewTexture(surfaceTexture);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Takes a picture, saves it to the screen's file and closes the screen; nothing before the camera is open. */
	public void takePicture() {
		if (camera == null) {
			return;
		}
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera taken) {
				try {
					FileOutputStream out = new FileOutputStream(fileName);
					try {
						out.write(data);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				release();
				callback.finishWithResult();
			}
		});
	}

	public void release() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
