package com.eldara.crm.widget.shapeimageview;

/**
 * A speech-bubble shape: the side its arrow points to and the arrow's height in pixels.
 */
public class BubbleShape extends ShapeDrawable {

	private ArrowPosition arrowPosition = ArrowPosition.LEFT;
	private int triangleHeightPx;

	public ArrowPosition getArrowPosition() {
		return arrowPosition;
	}

	public void setArrowPosition(ArrowPosition arrowPosition) {
		this.arrowPosition = arrowPosition;
	}

	public int getTriangleHeightPx() {
		return triangleHeightPx;
	}

	public void setTriangleHeightPx(int triangleHeightPx) {
		this.triangleHeightPx = triangleHeightPx;
	}
}
