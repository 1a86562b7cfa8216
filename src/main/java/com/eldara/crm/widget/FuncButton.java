/*
 * Key that draws a single text label centred in its bounds, on top of whatever KeyButton draws.
 * drawSelf recomputes the label position from the current bounds on each call and then draws with
 * the supplied paint, so setMainText and setMainPaint must be called first.
 */
package com.eldara.crm.widget;

import android.graphics.Canvas;
import android.graphics.Point;
import android.text.TextPaint;

public class FuncButton extends KeyButton {
	private String mMainText;			
	public void setMainText(String mainText) {
		this.mMainText = mainText;
	}

	private TextPaint mMainPaint;	
	public void setMainPaint(TextPaint mainPaint) {
		this.mMainPaint = mainPaint;
	}

	private Point mMainPos = new Point();	
	public FuncButton() {
		super();
	}

	public void setTextPos() {
		// Measurement
		final int width = getRight() - getLeft();
		final int height = getBottom() - getTop();

		// With empty bounds, the previous position is kept, initially (0, 0).
		if (width > 0 && height > 0) {
			final int x = getLeft() + width / 2;
			// Subtracting half of descent plus ascent centres the glyphs vertically: top 40,
			// height 20, ascent -15 and descent 5 give a baseline of 40 + 10 + 5 = 55.
			final int y = (int) (getTop() + height / 2 - (mMainPaint.descent() + mMainPaint
					.ascent()) / 2);
			mMainPos.set(x, y);
		}

	}
	
	@Override
	public void drawSelf(Canvas canvas) {
		super.drawSelf(canvas);
		
		setTextPos();
		
		canvas.drawText(mMainText, mMainPos.x, mMainPos.y, mMainPaint);
	}
	
}
