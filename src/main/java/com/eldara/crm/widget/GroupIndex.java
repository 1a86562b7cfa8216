/*
 * Vertical alphabet index bar: a '#' entry, the 26 letters and '*' are drawn as stacked FuncButton
 * keys, and touches report the entry under the finger. onLayout splits the view height into equal
 * bands and assigns one to each key. onDraw gives each key its label and the shared paint.
 * onTouchEvent maps the touch y to a band and calls the OnSelectListener with that entry
 * lowercased; lifting the finger sends an empty string.
 */
package com.eldara.crm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eldara.crm.R;

public class GroupIndex extends View {
	private OnSelectListener selector;
	private String[] INDEXES = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "*" };
	private TextPaint paint;
	
	/**
	 * Sized to match INDEXES; the touch loops walk this array and index INDEXES with the result,
	 * so both must keep the same length.
	 */
	private FuncButton[] mButtons = new FuncButton[28];
	private int mCurrentIndex;
	private int mLastIndex;

	public void setOnSelectListener(OnSelectListener s) {
		selector = s;
	}

	public GroupIndex(Context context) {
		super(context);
		
		init(context);
	}

	public GroupIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}

	public GroupIndex(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}

	public void init(Context mContext) {
		Resources mResource = mContext.getResources();
		
		paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(mResource
				.getDimension(R.dimen.index_maintext_size));
		// Centre alignment matches FuncButton, which anchors its text at the middle of its bounds.
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(mResource.getColor(R.color.listitem_ttext_color_1));
		paint.setTypeface(Typeface.MONOSPACE);
		
		for(int i = 0; i < mButtons.length; i++)
			mButtons[i] = new FuncButton();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Draw
		final int count = INDEXES.length;
		for (int i = 0; i < count; i++) {
			final FuncButton key = mButtons[i];
			key.setMainText(INDEXES[i]);
			key.setMainPaint(paint);
			key.drawSelf(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final int count = INDEXES.length;
		for (int i = 0; i < count; i++) {
			final int rleft = 0;
			// Integer division gives every band the same height: 560 pixels over 28 entries makes
			// 20-pixel bands, and any remainder is left empty at the bottom.
			final int rtop = (bottom - top) / count * i;
			final int rbottom = rtop + (bottom - top) / count;
			// Bands span the full width and use coordinates relative to this view, matching
			// event.getY.
			final int rright = right - left;
			final FuncButton btn = mButtons[i];
			btn.setBounds(rleft, rtop, rright, rbottom);
		}
	}

	@SuppressLint("DefaultLocale")
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			int y = (int) event.getY();
			mCurrentIndex = -1;
			mLastIndex = -1;
			
			final int len = mButtons.length;
			for(int i = 0; i < len; i++) {	

				// Both ends are inclusive, so a y on a shared edge matches the upper band first: y
				// = 20 selects band 0, not band 1. A y in the leftover strip below the last band
				// matches nothing and sends no selection.
				if(y >= mButtons[i].getTop() && y <= mButtons[i].getBottom()){
					mCurrentIndex = i;
					break;
				}
			}
			
			if((mCurrentIndex != -1) && (mCurrentIndex != mLastIndex)) {
				// Lowercasing turns "B" into "b" and leaves "#" and "*" unchanged.
				selector.select(INDEXES[mCurrentIndex].toLowerCase());
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			// The empty string tells the listener the finger is lifted; selector is called without
			// a null check, so it must be set before any touch.
			selector.select("");
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int y = (int) event.getY();
			mCurrentIndex = -1;
			
			final int len = mButtons.length;
			for(int i = 0; i < len; i++) {
				
				if(y >= mButtons[i].getTop() && y <= mButtons[i].getBottom()){
					mCurrentIndex = i;
					break;
				}
			}
			
			if((mCurrentIndex != -1) && (mCurrentIndex != mLastIndex)) {
				selector.select(INDEXES[mCurrentIndex].toLowerCase());
			}
			
			break;
		}
		}
		// Consuming every event keeps MOVE and UP events coming to this view.
		return true;
	}

	/**
	 * 接口
	 *
	 */
	public interface OnSelectListener {
		void select(String text);
	}
}
