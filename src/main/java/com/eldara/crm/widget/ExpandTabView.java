package com.eldara.crm.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldara.crm.R;

import java.util.ArrayList;

/**
 * Drop-down filter bar. Tab view i (setValue's third list) opens panel i (the second list) in a
 * drop-down under the anchor (the view given to setView, else this view), which reaches down to
 * the bottom of the screen. Tapping the open tab, the dimmed area under the panel, or onPressBack
 * closes it. OnButtonClickListener hears of every tab tap and every close, and isShow() then
 * tells whether a panel is open. Panels that are ViewBaseActions get show()/hide().
 */
public class ExpandTabView extends LinearLayout {

	private ArrayList<View> mViewArray;
	private View mAnchor = this;
	/** When set, the drop-down is this much shorter than the screen; else it ends at the screen bottom. */
	private int mViewHeight;
	private PopupWindow mPopupWindow;
	private FrameLayout mPanelLayout;
	private int mSelectPosition = -1;
	private OnButtonClickListener mOnButtonClickListener;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param textArray tab titles; callers pass null, their tab views carry their own texts
	 * @param viewArray the panels, in tab order
	 * @param tabArray the tab views that open them
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray, ArrayList<View> tabArray) {
		mViewArray = viewArray;
		mPanelLayout = new FrameLayout(getContext());
		mPanelLayout.setBackgroundColor(getResources().getColor(R.color.popup_main_background));
		mPanelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPressBack();
			}
		});
		mPopupWindow = new PopupWindow(mPanelLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				hidePanel();
				if (mOnButtonClickListener != null) {
					mOnButtonClickListener.onClick(mSelectPosition);
				}
			}
		});
		for (int i = 0; i < tabArray.size(); i++) {
			final int position = i;
			tabArray.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onTabClick(position);
				}
			});
		}
	}

	private void onTabClick(int position) {
		if (mPopupWindow.isShowing() && position == mSelectPosition) {
			// The dismiss listener reports the close.
			mPopupWindow.dismiss();
			return;
		}
		hidePanel();
		mSelectPosition = position;
		View panel = mViewArray.get(position);
		// Taps inside the panel must not reach the dimmed area's close listener.
		panel.setClickable(true);
		mPanelLayout.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (panel instanceof ViewBaseAction) {
			((ViewBaseAction) panel).show();
		}
		if (!mPopupWindow.isShowing()) {
			int screenHeight = getResources().getDisplayMetrics().heightPixels;
			int height;
			if (mViewHeight > 0) {
				height = screenHeight - mViewHeight;
			} else {
				int[] location = new int[2];
				mAnchor.getLocationOnScreen(location);
				height = screenHeight - location[1] - mAnchor.getHeight();
			}
			mPopupWindow.setHeight(height);
			mPopupWindow.showAsDropDown(mAnchor);
		}
		if (mOnButtonClickListener != null) {
			mOnButtonClickListener.onClick(position);
		}
	}

	/** Takes the current panel out of the drop-down. */
	private void hidePanel() {
		if (mPanelLayout.getChildCount() > 0) {
			View panel = mPanelLayout.getChildAt(0);
			mPanelLayout.removeAllViews();
			if (panel instanceof ViewBaseAction) {
				((ViewBaseAction) panel).hide();
			}
		}
	}

	/** The drop-down opens under this view instead of under the ExpandTabView. */
	public void setView(View anchor) {
		mAnchor = anchor;
	}

	/** Height in pixels of what is above (and below) the drop-down, which takes the rest of the screen. */
	public void setViewHeight(int viewHeight) {
		mViewHeight = viewHeight;
	}

	/** Shows a chosen value on a tab's text view. */
	public void setTitle(String valueText, TextView textView) {
		textView.setText(valueText);
	}

	public boolean isShow() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	/** Closes the open panel, if any. */
	public void onPressBack() {
		if (isShow()) {
			mPopupWindow.dismiss();
		}
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mOnButtonClickListener = listener;
	}

	/**
	 * selectPosition is the tab tapped, or on a close the tab whose panel closed.
	 */
	public interface OnButtonClickListener {
		public void onClick(int selectPosition);
	}
}
