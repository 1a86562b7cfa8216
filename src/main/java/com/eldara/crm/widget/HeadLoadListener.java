package com.eldara.crm.widget;

import android.graphics.Bitmap;

/**
 * Told by a GridImageHeaderView each time a tile has been drawn into its picture.
 */
public interface HeadLoadListener {

	void onHeadBitmapChanged(Bitmap headBitmap);

	void onLoaded();
}
