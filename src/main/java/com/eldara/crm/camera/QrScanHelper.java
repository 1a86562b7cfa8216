package com.eldara.crm.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.eldara.crm.activity.CameraScanActivity;
import com.pelrofen.sdk.BCRSDK;

/**
 * Reads a QR code on the scan screen: decodes preview frames with the card engine off the main
 * thread, one after another while the screen is open, and hands each new text to the screen.
 */
public class QrScanHelper extends Handler implements Camera.PreviewCallback {
	private final CameraScanActivity activity;
	private boolean running = true;
	private String last;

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
		String text = (String) msg.obj;
		if (running && text != null && !text.equals(last)) {
			last = text;
			activity.onScanResult(text, null);
		}
		if (running && !activity.isFinishing()) {
			CameraManager.getInstance().requestPreviewFrame(this);
		}
	}

	/** No result reaches the screen after this. */
	public void quit() {
		running = false;
		removeMessages(0);
	}
}
