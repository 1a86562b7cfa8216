package com.eldara.crm.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Surface;

/** Screen measures of the other version's screens. */
public class DisplayUtils {

	/** The screen's width and height in pixels. */
	public static Point getScreenSize(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	/** How far the screen is turned from its natural orientation, in degrees (0, 90, 180 or 270). */
	public static float getScreenRotation(Activity activity) {
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	/** Pixels of a length in dp. */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
