package com.eldara.crm.photo.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a copy of each camera shot taken for a follow-up in a folder on external storage.
 */
public class FileUtils {
	private static final String SDPATH = Environment.getExternalStorageDirectory() + "/eldara_crm/photo/";

	/** Saves the bitmap as PNG under SDPATH with the given file name. */
	public static void saveBitmap(Bitmap bm, String fileName) {
		File dir = new File(SDPATH);
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
