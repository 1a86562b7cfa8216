// Stand-in for the phone's camera (there is none here): a Robolectric shadow of
// android.hardware.Camera. A picture taken is the JPEG file named by the system property
// crm.camera.photo; when that is not set there is no camera, and opening one fails as it does on a
// phone without the camera permission. The preview shows nothing. Enable it with the Robolectric
// setting shadows=device.ShadowCameraDevice.
package device;

import android.hardware.Camera;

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
}
