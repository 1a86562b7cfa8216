/*
 * Draws an animated scan strip over the whole view: an 18-pixel-high slice of the code_line bitmap
 * spanning the view's width, whose vertical position persists in scanY across draws, with each
 * draw scheduling the next one.
 */
package com.eldara.crm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.eldara.crm.R;

public class CameraAutoScanView extends View {

	private Paint paint = new Paint();
	private int scanY;
	private int frameBottom;
	private boolean started;

	public CameraAutoScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns a new rectangle matching the view's current size on each call, so it is empty before
	 * layout.
	 */
	public Rect getFramingRect() {

		Point p = new Point(this.getWidth(), this.getHeight());
		Rect framingRect = null;

		if (null == framingRect) {
			framingRect = new Rect(0, 0, p.x, p.y);
		}

		return framingRect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = getFramingRect();

		if (frame == null) {
			return;
		}

		if (!started) {
			started = true;
			// Starting at the full height makes the first step wrap: in a 400-pixel view, 405
			// reaches the bottom and scanY resets to 0.
			scanY = frame.height();
			frameBottom = frame.bottom;
		}

		// Move the scan line bitmap down and wrap it back to the top
		scanY += 5;
		if (scanY >= frame.bottom) {
			scanY = frame.top;
		}
		Rect scanRect = new Rect();
		scanRect.left = frame.left;
		scanRect.right = frame.right;
		scanRect.top = scanY;
		scanRect.bottom = scanY + 18;
		canvas.drawBitmap(((BitmapDrawable) getResources().getDrawable(
				R.drawable.code_line)).getBitmap(), null, scanRect, paint);

		// Redraw the frame area after 10 ms to animate the scan line
		postInvalidateDelayed(10L, frame.left, frame.top, frame.right,
				frame.bottom);
	}
}
