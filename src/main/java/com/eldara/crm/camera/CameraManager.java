package com.eldara.crm.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The camera of the scan screen (CameraScanActivity and its CameraScanDecodeView; getInstance()
 * and get() are the same instance): previews on the screen's surface, focuses and takes the
 * card's picture, and hands preview frames to the QR code decoder.
 */
public class CameraManager {
	private static CameraManager instance;

	private final Context context;
	private final int scanType;
	private Camera camera;

	private CameraManager(Context context, int scanType) {
		this.context = context;
		this.scanType = scanType;
	}

	/** For the screen about to open: scanType 1 scans cards in landscape, others QR codes in portrait. */
	public static void init(Context context, int scanType) {
		instance = new CameraManager(context.getApplicationContext(), scanType);
	}

	public static CameraManager getInstance() {
		return instance;
	}

	public static CameraManager get() {
		return instance;
	}

	/**
	 * Opens the back camera (once) and previews on the surface. Without a camera (none, or no
	 * permission) Camera.open throws a RuntimeException.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
		}
		camera.setPreviewDisplay(holder);
		camera.setDisplayOrientation(scanType == 1 ? 0 : 90);
		camera.startPreview();
	}

	public void closeDriver() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** The viewfinder: a square of 5/8 of the screen's shorter side, in its middle. */
	public Rect getFramingRect() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
		int left = (metrics.widthPixels - side) / 2;
		int top = (metrics.heightPixels - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	void requestAutoFocus(Camera.AutoFocusCallback callback) {
		if (camera != null) {
			camera.autoFocus(callback);
		}
	}

	void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback jpeg) {
		if (camera != null) {
			camera.takePicture(shutter, null, jpeg);
		}
	}

	void requestPreviewFrame(Camera.PreviewCallback callback) {
		if (camera != null) {
			camera.setOneShotPreviewCallback(callback);
		}
	}
}
