package com.eldara.crm.camera;

/** The capture screen, as CameraController tells it what happened. */
public interface CaptureCallback {
	/** The camera is open: the screen starts the preview on its surface. */
	void onSurfaceReady();

	/** The picture is saved (or no camera could be opened): the screen closes. */
	void finishWithResult();
}
