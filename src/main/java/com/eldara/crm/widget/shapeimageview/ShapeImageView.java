package com.eldara.crm.widget.shapeimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose subclass makes its shape (createShape) when the view is built. The first
 * commit holds no shape drawing and nothing uses BubbleImageView, so the shape keeps only its
 * settings and the image shows as in a plain ImageView.
 */
public abstract class ShapeImageView extends ImageView {

	public ShapeImageView(Context context) {
		super(context);
		createShape();
	}

	public ShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createShape();
	}

	public ShapeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		createShape();
	}

	public abstract ShapeDrawable createShape();
}
