package com.eldara.crm.photo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import java.io.File;

/** Stamps photos with text; the folder the app keeps its photos in. */
public class WatermarkUtil {

	/**
	 * A copy of the bitmap with the text's lines written white in its bottom left corner, in 16sp
	 * type times scale (the scale the photo was shrunk by).
	 */
	public static Bitmap addWatermark(Context context, Bitmap bitmap, String text, float scale) {
		Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(marked);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity * scale);
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		String[] lines = text.split("\n");
		float lineHeight = paint.getFontSpacing();
		float y = marked.getHeight() - lineHeight * (lines.length - 1) - paint.descent() - lineHeight / 2;
		for (String line : lines) {
			canvas.drawText(line, lineHeight / 2, y, paint);
			y += lineHeight;
		}
		return marked;
	}

	/** The app's photo folder on the shared storage. */
	public static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/crm/photo";

	/** Whether the folder of this name under baseDir ("" for baseDir itself) exists. */
	public static boolean hasDirectory(String name) {
		return new File(baseDir, name).isDirectory();
	}

	public static void createDirectory(String name) {
		new File(baseDir, name).mkdirs();
	}
}
