/*
 * Shows a full-screen camera preview on a CameraTextureView and takes photos through the
 * CameraController singleton. Each onResume starts the camera on a background thread and sizes the
 * view to the screen. When the surface is ready, the controller calls onSurfaceReady, which starts
 * the preview with the rotation recorded in configureCameraView. finishWithResult returns
 * RESULT_OK to the caller and closes, and the fileName extra is handed to the controller whenever
 * the camera is opened or switched.
 */
package com.eldara.crm.activity;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldara.crm.R;
import com.eldara.crm.camera.CameraController;
import com.eldara.crm.camera.CaptureCallback;
import com.eldara.crm.utils.DisplayUtils;
import com.eldara.crm.widget.CameraTextureView;

@SuppressLint("NewApi")
public class CaptureActivity extends BaseActivity implements View.OnClickListener,
		CaptureCallback {

	private CameraTextureView cameraView = null;
	private ImageView takePhotoButton;
	private ImageView backButton;
	String fileName;
	/**
	 * The value stays -1 until configureCameraView reads the real rotation.
	 */
	private float screenRotation = -1.0F;
	private ImageView switchButton;

	private void bindViews() {
		cameraView = (CameraTextureView) findViewById(R.id.camera_textureview);
		takePhotoButton = (ImageView) findViewById(R.id.take_photo);
		backButton = (ImageView) findViewById(R.id.imgDecodeBack);
		switchButton = (ImageView) findViewById(R.id.imgSwitchBack);
		switchButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	private void configureCameraView() {
		ViewGroup.LayoutParams cameraViewLP = cameraView.getLayoutParams();
		Point screenSize = DisplayUtils.getScreenSize(this);
		// The view is stretched to the full screen size in pixels, as DisplayUtils reports it.
		cameraViewLP.width = screenSize.x;
		cameraViewLP.height = screenSize.y;

		screenRotation = DisplayUtils.getScreenRotation(this);
		cameraView.setLayoutParams(cameraViewLP);
	}

	@Override
	public void onSurfaceReady() {
		SurfaceTexture st = cameraView.getCurrentSurfaceTexture();
		CameraController.getInstance().startPreview(st, screenRotation);
	}

	@Override
	public void finishWithResult() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgDecodeBack:
			finish();
			break;

		case R.id.imgSwitchBack:
			// This call passes false, whereas CaptureStartThread passes true when it opens the
			// camera on resume.
			CameraController.getInstance().switchCamera(this, fileName, false);
			break;
		case R.id.take_photo:
			CameraController.getInstance().takePicture();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileName = getIntent().getExtras().getString("fileName");
		setContentView(R.layout.activity_capture);
		bindViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is started before the view is sized; the preview itself begins only in
		// onSurfaceReady, once the texture exists.
		new CaptureStartThread(this).start();
		
		configureCameraView();
		cameraView.setAlpha(1.0F);

	}

	/** Opens the camera off the main thread (it can take a while); the camera then calls back. */
	static class CaptureStartThread extends Thread {
		private final CaptureActivity activity;

		CaptureStartThread(CaptureActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			CameraController.getInstance().switchCamera(activity, activity.fileName, true);
		}
	}
}
