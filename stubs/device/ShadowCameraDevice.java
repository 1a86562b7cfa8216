// Stand-in for the phone's camera (there is none here): a Robolectric shadow of
// android.hardware.Camera. A picture taken is the JPEG file named by the system property
// crm.camera.photo; when that is not set there is no camera, and opening one fails as it does on a
// phone without the camera permission. The preview shows nothing: its frames (640x480, NV21) are
// all zero, and focusing always succeeds. Focus and frame callbacks come later, on the looper of the
// thread that asks. Enable it with the Robolectric setting
// shadows=device.ShadowCameraDevice.
package device;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(Camera.class)
public class ShadowCameraDevice {

	@RealObject
	private Camera realCamera;

	@Implementation
	protected static Camera open(int cameraId) {
		if (System.getProperty("crm.camera.photo") == null) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		return Camera.openUninitialized();
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		try {
			jpeg.onPictureTaken(Files.readAllBytes(Paths.get(System.getProperty("crm.camera.photo"))), realCamera);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected String native_getParameters() {
		return "preview-size=640x480;preview-format=yuv420sp";
	}

	@Implementation
	protected void autoFocus(final Camera.AutoFocusCallback callback) {
		new Handler(Looper.myLooper()).post(new Runnable() {
			public void run() {
				callback.onAutoFocus(true, realCamera);
			}
		});
	}

	@Implementation
	protected void setOneShotPreviewCallback(final Camera.PreviewCallback callback) {
		new Handler(Looper.myLooper()).post(new Runnable() {
			public void run() {
				callback.onPreviewFrame(new byte[640 * 480 * 3 / 2], realCamera);
			}
		});
	}
}
