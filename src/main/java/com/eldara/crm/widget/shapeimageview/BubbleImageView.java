/*
 * Image view that supplies a BubbleShape through its createShape override, keeps that shape, and
 * forwards arrow position and triangle height to it.
 */
package com.eldara.crm.widget.shapeimageview;

import android.content.Context;
import android.util.AttributeSet;

public class BubbleImageView extends ShapeImageView {
	private BubbleShape shape;

	public BubbleImageView(Context context) {
		super(context);
	}

	public BubbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public ShapeDrawable createShape() {
		shape = new BubbleShape();
		return shape;
	}

	public ArrowPosition getArrowPosition() {
		// The shape is null until createShape has run, so the getters report LEFT and 0 and the
		// setters do nothing.
		return shape != null ? shape.getArrowPosition() : ArrowPosition.LEFT;
	}

	public int getTriangleHeightPx() {
		return shape != null ? shape.getTriangleHeightPx() : 0;
	}

	public void setArrowPosition(ArrowPosition arrowPosition) {
		if (shape != null) {
			shape.setArrowPosition(arrowPosition);
			// Redraws so the change shows.
			invalidate();
		}

	}

	public void setTriangleHeightPx(int triangleHeightPx) {
		if (shape != null) {
			shape.setTriangleHeightPx(triangleHeightPx);
			invalidate();
		}

	}
}
