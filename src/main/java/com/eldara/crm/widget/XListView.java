package com.eldara.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.crm.R;

/**
 * ListView with pull-to-refresh and load-more. Its own header (the refresh hint) is header 0, so
 * list positions are one ahead of the data indices. Pulling the list down from the top past the
 * hint's height and releasing calls onRefresh; tapping the footer, or stopping a scroll at the end
 * of the list, calls onLoadMore. The caller ends each with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** The header grows by the finger's move divided by this. */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	private TextView mHeaderHint;
	/** Height at which a release starts a refresh, and that the hint keeps while refreshing. */
	private int mHeaderReadyHeight;

	private LinearLayout mFooterView;
	private TextView mFooterHint;
	private boolean mFooterAdded;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private boolean mIsHasMore = true;

	private float mLastY = -1;
	/** True while the current gesture is pulling the header instead of scrolling the list. */
	private boolean mPulling;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderReadyHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		mHeaderView = new LinearLayout(context);
		mHeaderHint = new TextView(context);
		mHeaderHint.setGravity(Gravity.CENTER);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		mHeaderView.addView(mHeaderHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new LinearLayout(context);
		mFooterHint = new TextView(context);
		mFooterHint.setGravity(Gravity.CENTER);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				mHeaderReadyHeight * 3 / 4));
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});

		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, after any header the caller added, so it stays the last row.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** Shows or hides the refresh hint; when false, pulling down does nothing. */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	/** Shows or hides the load-more footer; when false, the footer is hidden and not clickable. */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterHint.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterView.setClickable(enable);
		updateFooterHint();
	}

	/** false makes the footer say there is nothing more to load, until the next refresh ends. */
	public void setIsHasMore(boolean isHasMore) {
		mIsHasMore = isHasMore;
		updateFooterHint();
	}

	/** Ends a refresh: the hint collapses, and the footer offers loading more again. */
	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
		mIsHasMore = true;
		updateFooterHint();
	}

	/** Ends a load-more: the footer shows its normal (or nothing-more) text again. */
	public void stopLoadMore() {
		mPullLoading = false;
		updateFooterHint();
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderHint.getLayoutParams().height;
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || deltaY > 0)) {
				setHeaderHeight(height + (int) (deltaY / PULL_RATIO));
				mHeaderHint.setText(mHeaderHint.getLayoutParams().height >= mHeaderReadyHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				setSelection(0);
				mPulling = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing) {
				if (mHeaderHint.getLayoutParams().height >= mHeaderReadyHeight) {
					mPullRefreshing = true;
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					setHeaderHeight(mHeaderReadyHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (mPulling) {
				// The list saw no moves of this gesture, so it must not take the release for a tap.
				mPulling = false;
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A scroll that stops with the footer on screen asks for the next page.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading || !mIsHasMore) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText(R.string.xlistview_footer_hint_loading);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateFooterHint() {
		if (!mPullLoading) {
			mFooterHint.setText(mIsHasMore ? R.string.xlistview_footer_hint_normal
					: R.string.xlistview_footer_hint_nomore);
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderHint.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderHint.setLayoutParams(lp);
	}

	/**
	 * Callbacks of the pull gestures.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
