package com.eldara.crm.camera;

import android.hardware.Camera;

import com.eldara.crm.activity.CameraScanActivity;

/**
 * Takes the card's picture on the scan screen: focuses, then shoots with the screen's shutter and
 * picture callbacks (the screen saves the picture and has it recognised).
 */
public class CardScanHelper implements Camera.AutoFocusCallback {
	private final CameraScanActivity activity;
	private boolean running = true;

	public CardScanHelper(CameraScanActivity activity) {
		this.activity = activity;
		CameraManager.getInstance().requestAutoFocus(this);
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (running) {
			CameraManager.getInstance().takePicture(activity.shutterCallback, activity.pictureCallback);
		}
	}

	/** Nothing is taken after this. */
	public void quit() {
		running = false;
	}
}
