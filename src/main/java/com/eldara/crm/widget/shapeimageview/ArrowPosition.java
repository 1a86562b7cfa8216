package com.eldara.crm.widget.shapeimageview;

/**
 * The side of a BubbleImageView its arrow points to.
 */
public enum ArrowPosition {
	LEFT, RIGHT
}
