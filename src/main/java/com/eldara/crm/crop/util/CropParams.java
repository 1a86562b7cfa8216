/*
 * Holds the settings for an image crop request, with public fields that callers change directly.
 * The constructor sets defaults: a 1:1 aspect, 300x300 output, JPEG format, and scaling with
 * scale-up. It leaves compression off but preset to quality 90 at 640x854, with face detection off
 * and no data returned. It ends by taking a fresh target uri from CropHelper.
 */
package com.eldara.crm.crop.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class CropParams {

	public static final int DEFAULT_OUTPUT = 300;

	public static final int DEFAULT_ASPECT = 1;

	public static final String CROP_TYPE = "image/*";

	public static final String OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG
			.toString();

	public static final int DEFAULT_COMPRESS_QUALITY = 90;

	public static final int DEFAULT_COMPRESS_WIDTH = 640;

	public static final int DEFAULT_COMPRESS_HEIGHT = 854;

	public Context context;

	public boolean enable;

	public Uri uri;

	public String type;

	public String outputFormat;

	public String crop;

	public boolean scale;

	public boolean scaleUpIfNeeded;

	public boolean compress;

	public int compressQuality;

	public int compressWidth;

	public int compressHeight;

	public boolean returnData;

	public boolean noFaceDetection;

	public boolean rotateToCorrectDirection;

	public int aspectX;

	public int aspectY;

	public int outputX;

	public int outputY;

	public CropParams(Context context) {
		this.context = context;
		this.type = CROP_TYPE;
		this.outputFormat = OUTPUT_FORMAT;
		// crop is the string "true", not a boolean.
		this.crop = "true";
		this.scale = true;
		this.returnData = false;
		this.noFaceDetection = true;
		this.scaleUpIfNeeded = true;
		this.enable = true;
		this.rotateToCorrectDirection = false;
		this.compress = false;
		this.compressQuality = DEFAULT_COMPRESS_QUALITY;
		this.compressWidth = DEFAULT_COMPRESS_WIDTH;
		this.compressHeight = DEFAULT_COMPRESS_HEIGHT;
		this.aspectX = DEFAULT_ASPECT;
		this.aspectY = DEFAULT_ASPECT;
		this.outputX = DEFAULT_OUTPUT;
		this.outputY = DEFAULT_OUTPUT;
		refreshUri();
	}

	/**
	 * Replaces uri with the value of CropHelper.generateUri; the constructor calls this so every
	 * new instance starts with a uri.
	 */
	public void refreshUri() {
		uri = CropHelper.generateUri();
	}
}
