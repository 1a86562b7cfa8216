/*
 * Shows every row of an adapter as a child of a vertical LinearLayout, rebuilding all rows each
 * time the adapter reports a change through the registered observer.
 */
package com.eldara.crm.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.LinearLayout;

/** A vertical list that lays out every row of its adapter (no scrolling of its own). */
public class FieldSignCommentLayout extends LinearLayout {
	private Adapter adapter;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public FieldSignCommentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(Adapter adapter) {
		// Unregistering first keeps a replaced adapter from still triggering rebuilds of this
		// layout.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fill();
	}

	private void fill() {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as the recycled view makes the adapter build each row anew.
			addView(adapter.getView(i, null, this));
		}
	}
}
