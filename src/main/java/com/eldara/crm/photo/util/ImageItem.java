package com.eldara.crm.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One picked photo: a camera shot carries its bitmap, an album image its file path (set by
 * AlbumHelper) and is decoded on first use. bitmapName is the name it is uploaded under.
 */
public class ImageItem {
	private String imagePath;
	private Bitmap bitmap;
	private String bitmapName;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		if (bitmap == null && imagePath != null) {
			bitmap = BitmapFactory.decodeFile(imagePath);
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getBitmapName() {
		return bitmapName;
	}

	public void setBitmapName(String bitmapName) {
		this.bitmapName = bitmapName;
	}
}
