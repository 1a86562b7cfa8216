package com.eldara.crm.widget.shapeimageview;

/**
 * The shape a ShapeImageView makes for itself.
 */
public abstract class ShapeDrawable {
}
