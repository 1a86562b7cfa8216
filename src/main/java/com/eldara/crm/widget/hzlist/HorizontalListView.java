package com.eldara.crm.widget.hzlist;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontally scrolling row of an adapter's views, rebuilt whenever the adapter's data changes.
 * While disabled (setEnabled(false)) it takes no touches, so a tap on it reaches its parent.
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout mRow;
	private ListAdapter mAdapter;
	private int mDividerWidth;
	private View mFooter;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}

		@Override
		public void onInvalidated() {
			fillRow();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mRow = new LinearLayout(context);
		addView(mRow);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		fillRow();
	}

	/** Space in pixels between two items. */
	public void setDividerWidth(int width) {
		mDividerWidth = width;
		fillRow();
	}

	private void fillRow() {
		mRow.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View item = mAdapter.getView(i, null, mRow);
			// The item keeps the size its layout gave it; wrap_content when it has none.
			LinearLayout.LayoutParams lp = item.getLayoutParams() == null
					? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT)
					: new LinearLayout.LayoutParams(item.getLayoutParams());
			if (i > 0) {
				lp.leftMargin = mDividerWidth;
			}
			mRow.addView(item, lp);
		}
		if (mFooter != null) {
			mRow.addView(mFooter);
		}
	}

	/** A view shown after the adapter's items. */
	public void addFooterView(View footer) {
		mFooter = footer;
		fillRow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return isEnabled() && super.dispatchTouchEvent(ev);
	}
}
