package com.eldara.crm.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView whose view tagged "sticky" (android:tag="sticky") stays pinned at the top once the
 * content scrolls past it, drawn above the rows that scroll under it. The sticky view must be a
 * direct child of the scroll view's single child.
 */
public class StickyScrollView extends ScrollView {

	private View mStickyView;

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mStickyView = findViewWithTag("sticky");
		if (mStickyView != null) {
			// Drawn above the later rows (from Android 5; earlier ones keep the layout order).
			ViewCompat.setTranslationZ(mStickyView, 1);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mStickyView != null) {
			mStickyView.setTranslationY(Math.max(0, t - mStickyView.getTop()));
		}
	}
}
