package com.eldara.crm.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * RadioGroup drawn as a row of joined tabs. setTintColor paints its RadioButtons: the checked tab
 * filled with the colour and white text, the others white with coloured text, all outlined.
 */
public class SegmentedGroup extends RadioGroup {

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTintColor(int tintColor) {
		float density = getResources().getDisplayMetrics().density;
		float radius = 5 * density;
		int stroke = Math.max(1, (int) density);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (!(child instanceof RadioButton)) {
				continue;
			}
			RadioButton button = (RadioButton) child;
			// The outer corners of the first and last tab are rounded.
			float left = i == 0 ? radius : 0;
			float right = i == count - 1 ? radius : 0;
			float[] radii = { left, left, right, right, right, right, left, left };

			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_checked },
					createShape(radii, tintColor, tintColor, stroke));
			background.addState(new int[0], createShape(radii, Color.WHITE, tintColor, stroke));
			ViewCompat.setBackground(button, background);
			button.setButtonDrawable(null);
			button.setTextColor(new ColorStateList(
					new int[][] { { android.R.attr.state_checked }, {} },
					new int[] { Color.WHITE, tintColor }));
		}
	}

	private GradientDrawable createShape(float[] radii, int fillColor, int strokeColor, int stroke) {
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadii(radii);
		shape.setColor(fillColor);
		shape.setStroke(stroke, strokeColor);
		return shape;
	}
}
