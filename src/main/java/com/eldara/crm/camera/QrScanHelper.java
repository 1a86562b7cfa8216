package com.eldara.crm.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.eldara.crm.activity.CameraScanActivity;
import com.pelrofen.sdk.BCRSDK;

/**
 * Reads a QR code on the scan screen: decodes a preview frame with the card engine off the main
 * thread and hands the text (null when the frame holds none) to the screen.
 */
public class QrScanHelper extends Handler implements Camera.PreviewCallback {
	private final CameraScanActivity activity;
	private boolean running = true;

	public QrScanHelper(CameraScanActivity activity) {
		this.activity = activity;
		CameraManager.getInstance().requestPreviewFrame(this);
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		final Camera.Size size = camera.getParameters().getPreviewSize();
		new Thread(new Runnable() {
			@Override
			public void run() {
				obtainMessage(0, BCRSDK.getInstance().DecodeQRYUV(data, size.width, size.height)).sendToTarget();
			}
		}).start();
	}

	@Override
	public void handleMessage(Message msg) {
		if (running) {
			activity.onScanResult((String) msg.obj, null);
		}
	}

	/** No result reaches the screen after this. */
	public void quit() {
		running = false;
		removeMessages(0);
	}
}
