package com.eldara.crm.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A screen made of a header view above a content view that scroll together, with an overlay view
 * laid over both. Subclasses supply the three views; onCreate builds the page from them, so
 * findViewById works in the subclass right after super.onCreate. Scrolling is reported to the
 * listener set with setOnHeaderScrollChangedListener.
 */
public abstract class HeaderActivity extends BaseActivity {

	/** The header scrolls with the content. */
	public static final int HEADER_BACKGROUND_SCROLL_NORMAL = 0;
	/** The header scrolls at half the content's speed (parallax). */
	public static final int HEADER_BACKGROUND_SCROLL_PARALLAX = 1;

	private View headerView;
	private ScrollView scrollView;
	private int headerBackgroundScrollMode = HEADER_BACKGROUND_SCROLL_NORMAL;
	private OnHeaderScrollChangedListener onHeaderScrollChangedListener;

	public abstract View onCreateHeaderView(LayoutInflater inflater, ViewGroup container);

	public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container);

	public abstract View onCreateContentOverlayView(LayoutInflater inflater, ViewGroup container);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getLayoutInflater();

		FrameLayout root = new FrameLayout(this);
		scrollView = new ScrollView(this);
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(page, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		FrameLayout headerContainer = new FrameLayout(this);
		headerView = onCreateHeaderView(inflater, headerContainer);
		headerContainer.addView(headerView);
		page.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		page.addView(onCreateContentView(inflater, page));

		root.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		root.addView(onCreateContentOverlayView(inflater, root), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);

		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				onPageScrolled(scrollView.getScrollY());
			}
		});
	}

	/** HEADER_BACKGROUND_SCROLL_NORMAL or HEADER_BACKGROUND_SCROLL_PARALLAX. */
	public void setHeaderBackgroundScrollMode(int mode) {
		headerBackgroundScrollMode = mode;
	}

	public void setOnHeaderScrollChangedListener(OnHeaderScrollChangedListener listener) {
		onHeaderScrollChangedListener = listener;
	}

	private void onPageScrolled(int scrollY) {
		int headerHeight = headerView.getHeight();
		if (headerBackgroundScrollMode == HEADER_BACKGROUND_SCROLL_PARALLAX) {
			headerView.setTranslationY(scrollY / 2f);
		}
		if (onHeaderScrollChangedListener != null) {
			float progress = headerHeight == 0 ? 0 : Math.min(1f, (float) scrollY / headerHeight);
			onHeaderScrollChangedListener.onHeaderScrollChanged(progress, headerHeight, scrollY);
		}
	}
}
