/*
 * Plain object, not a View, holding a button's rectangle, pressed flag and background; its owner
 * sets bounds and pressed state, then calls drawSelf with a Canvas.
 */
package com.eldara.crm.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class KeyButton {
	
	private Rect mRegion = new Rect(); /* 矩形 */
	private boolean mPressed; /* 指示按键是否被按下 */
	private Drawable mBackground;

	public KeyButton() {
		super();
	}

	public boolean isKeyPressed() {
		return mPressed;
	}

	public void setPressed(boolean isPressed) {
		mPressed = isPressed;
	}

	public void setBackground(Drawable bg) {
		this.mBackground = bg; /* 设置背景图象 */
	}
	public void setBounds(int left, int top, int right, int bottom) {
		mRegion.left = left;
		mRegion.top = top;
		mRegion.right = right;
		mRegion.bottom = bottom;
	}
	public int getLeft() {
		return mRegion.left;
	}
	public int getRight() {
		return mRegion.right;
	}

	public int getTop() {
		return mRegion.top;
	}

	public int getBottom() {
		return mRegion.bottom;
	}
	
	/**
	 * When pressed, the set holds only state_pressed; otherwise it is empty, which selects the
	 * Drawable's default look.
	 */
	public int[] getDrawableState() {
		int[] stateSet;
		if (mPressed) {
			stateSet = new int[]{android.R.attr.state_pressed};
		} else {
			stateSet = new int[0];
		}
		return stateSet;
	}
	
	/**
	 * State and bounds are pushed before draw so a state-list background shows the right image for
	 * the pressed flag; with no background nothing is drawn.
	 */
	public void drawSelf(Canvas canvas) {
		int[] state = getDrawableState();
		if (mBackground != null) {
			mBackground.setState(state);
			mBackground.setBounds(mRegion);
			mBackground.draw(canvas);
		}
	}
}
