package com.eldara.crm.crop.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Builds the camera and gallery intents of a crop request and turns their results into CropHandler
 * callbacks. The picture is written to CropParams.uri: the camera shot goes there and is then
 * cropped in place by the system crop screen; the gallery is asked to crop straight into it.
 */
public class CropHelper {

	/** Request code of the crop step (also used for the gallery pick, which crops by itself). */
	public static final int REQUEST_CROP = 127;

	/** Request code of the camera shot. */
	public static final int REQUEST_CAMERA = 128;

	/** A new file uri under <external storage>/crop, named by the current time. */
	public static Uri generateUri() {
		File dir = new File(Environment.getExternalStorageDirectory(), "crop");
		dir.mkdirs();
		return Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
	}

	/** The system camera, saving the shot to params.uri. */
	public static Intent buildCameraIntent(CropParams params) {
		return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
	}

	/** The gallery picker, asked to crop the chosen picture into params.uri. */
	public static Intent buildGalleryIntent(CropParams params) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(params.type);
		putCropExtras(intent, params);
		return intent;
	}

	private static Intent buildCropIntent(CropParams params) {
		Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(params.uri, params.type);
		putCropExtras(intent, params);
		return intent;
	}

	private static void putCropExtras(Intent intent, CropParams params) {
		intent.putExtra("crop", params.crop)
				.putExtra("scale", params.scale)
				.putExtra("scaleUpIfNeeded", params.scaleUpIfNeeded)
				.putExtra("aspectX", params.aspectX)
				.putExtra("aspectY", params.aspectY)
				.putExtra("outputX", params.outputX)
				.putExtra("outputY", params.outputY)
				.putExtra("return-data", params.returnData)
				.putExtra("outputFormat", params.outputFormat)
				.putExtra("noFaceDetection", params.noFaceDetection)
				.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
	}

	/**
	 * Handles the result of a camera or crop request. A cancelled request calls onCancel. A camera
	 * shot is sent on to the crop screen through handleIntent when params.enable is set, otherwise
	 * reported as is. A crop result reports params.uri, or the picked picture's own uri when the
	 * gallery did not write the output file. Other request codes are ignored.
	 */
	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA) {
			return;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			handler.onCancel();
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			handler.onFailed("Unexpected result code " + resultCode);
			return;
		}
		CropParams params = handler.getCropParams();
		if (requestCode == REQUEST_CAMERA) {
			if (params.enable) {
				handler.handleIntent(buildCropIntent(params), REQUEST_CROP);
			} else {
				handler.onPhotoCropped(params.uri);
			}
			return;
		}
		File output = new File(params.uri.getPath());
		if (output.length() > 0) {
			handler.onPhotoCropped(params.uri);
		} else if (data != null && data.getData() != null) {
			handler.onPhotoCropped(data.getData());
		} else {
			handler.onFailed("No picture returned");
		}
	}
}
