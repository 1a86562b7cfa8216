/*
 * The frame's left and right edges come once from CameraManager; every draw then recentres it
 * vertically as a square, advances the scan fill and asks for a redraw of the frame area, which
 * keeps the loop going. The hint drawn below the frame embeds a host derived once in the
 * constructor from Constant.url.
 */
package com.eldara.crm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.eldara.crm.Constant;
import com.eldara.crm.R;
import com.eldara.crm.camera.CameraManager;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the scan line
 * animation.
 */
public final class CameraScanDecodeView extends View {

	private Paint paint;
	private final int maskColor;
	private Rect framingRect;
	private int cornerLength;
	/**
	 * Static, so all instances share it and the latest constructor's display density wins.
	 */
	private static float density;
	private int scanY;
	private boolean initialized;
	private String url;

	public CameraScanDecodeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		density = context.getResources().getDisplayMetrics().density;
		cornerLength = (int) (20.0f * density);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		paint = new Paint();
		url = Constant.url;
		url = url.substring(7, url.length() - 1);
		if (url.endsWith(":8080")) {
			url = url.substring(0, url.length() - 5);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		if (framingRect == null) {
			// A copy, so the vertical edits below leave CameraManager's own rectangle untouched.
			framingRect = new Rect(CameraManager.get().getFramingRect());
		}

		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// Square and centred: on a 1000-pixel-high canvas with a 600-pixel-wide frame, top is 200
		// and bottom 800.
		framingRect.top = (height - (framingRect.right - framingRect.left)) / 2;
		framingRect.bottom = framingRect.top
				+ (framingRect.right - framingRect.left);

		if (!initialized) {
			initialized = true;
			scanY = framingRect.top;
		}

		paint.setColor(maskColor);
		// The +1 offsets leave rows top through bottom and columns left through right unmasked.
		canvas.drawRect(0, 0, width, framingRect.top, paint);
		canvas.drawRect(0, framingRect.top, framingRect.left,
				framingRect.bottom + 1, paint);
		canvas.drawRect(framingRect.right + 1, framingRect.top, width,
				framingRect.bottom + 1, paint);
		canvas.drawRect(0, framingRect.bottom + 1, width, height, paint);

		paint.setColor(0xff00ff00);
		// Each corner is two 5-pixel green bars of length cornerLength, 20 dp, one horizontal and
		// one vertical.
		canvas.drawRect(framingRect.left, framingRect.top, framingRect.left
				+ cornerLength, framingRect.top + 5, paint);
		canvas.drawRect(framingRect.left, framingRect.top, framingRect.left + 5,
				framingRect.top + cornerLength, paint);
		canvas.drawRect(framingRect.right - cornerLength, framingRect.top,
				framingRect.right, framingRect.top + 5, paint);
		canvas.drawRect(framingRect.right - 5, framingRect.top,
				framingRect.right, framingRect.top + cornerLength, paint);
		canvas.drawRect(framingRect.left, framingRect.bottom - 5,
				framingRect.left + cornerLength, framingRect.bottom, paint);
		canvas.drawRect(framingRect.left, framingRect.bottom - cornerLength,
				framingRect.left + 5, framingRect.bottom, paint);
		canvas.drawRect(framingRect.right - cornerLength,
				framingRect.bottom - 5, framingRect.right, framingRect.bottom,
				paint);
		canvas.drawRect(framingRect.right - 5, framingRect.bottom
				- cornerLength, framingRect.right, framingRect.bottom, paint);

		// Draw the scan bitmap from the top of the frame down to the
		// current scan position
		scanY += 6;
		// On reaching the bottom the fill restarts at the top, so it grows 6 pixels per draw and
		// then drops to zero height.
		if (scanY >= framingRect.bottom) {
			scanY = framingRect.top;
		}
		Rect scanRect = new Rect();
		scanRect.left = framingRect.left;
		scanRect.right = framingRect.right;
		scanRect.top = framingRect.top;
		scanRect.bottom = scanY;
		canvas.drawBitmap(((BitmapDrawable) getResources().getDrawable(
				R.drawable.code_line2)).getBitmap(), null, scanRect, paint);

		TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(13f * density);
		textPaint.setTextAlign(Paint.Align.LEFT);
		// The hint, wrapped to the frame width, tells the user to open that host in a desktop
		// browser and scan the page's QR code to sign in to the web version.
		StaticLayout layout = new StaticLayout("在电脑浏览器访问：" + url + "然后扫描网页上的二维码，即可登入网页版。",
				textPaint, framingRect.right - framingRect.left,
				Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

		canvas.translate(framingRect.left, framingRect.bottom + 30);
		layout.draw(canvas);

		// Redraw only the frame area to keep the animation running
		postInvalidate(framingRect.left, framingRect.top, framingRect.right,
				framingRect.bottom);
	}
}
