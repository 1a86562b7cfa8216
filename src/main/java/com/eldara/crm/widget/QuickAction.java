package com.eldara.crm.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldara.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu of ActionItems under an anchor view, in two rows: row 1 is always shown, row 2
 * only after displayMoreItem. Clicking an item reports it and closes the menu, unless the item is
 * sticky. Touching outside closes the menu too.
 */
public class QuickAction {

	private Context mContext;
	private PopupWindow mWindow;
	private LinearLayout mRow1;
	private LinearLayout mRow2;
	private List<ActionItem> mItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	public QuickAction(Context context) {
		mContext = context;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		mRow1 = new LinearLayout(context);
		mRow2 = new LinearLayout(context);
		mRow2.setVisibility(View.GONE);
		root.addView(mRow1);
		root.addView(mRow2);

		mWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mDismissListener != null) {
					mDismissListener.onDismiss();
				}
			}
		});
	}

	/** Removes every item from both rows. */
	public void cleanAllView() {
		mRow1.removeAllViews();
		mRow2.removeAllViews();
		mItems.clear();
	}

	/**
	 * @param row 1 or 2
	 * @param separator whether a thin line follows the item
	 */
	public void addActionItem(final ActionItem action, int row, boolean separator) {
		final int pos = mItems.size();
		mItems.add(action);
		int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
		TextView itemView = new TextView(mContext);
		itemView.setGravity(Gravity.CENTER);
		itemView.setPadding(pad, pad, pad, pad);
		itemView.setTextColor(Color.DKGRAY);
		itemView.setText(action.getTitle());
		itemView.setCompoundDrawablesWithIntrinsicBounds(null, action.getIcon(), null, null);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, action.getActionId(), action.getActionName());
				}
				if (!action.isSticky()) {
					dismiss();
				}
			}
		});
		LinearLayout rowLayout = row == 2 ? mRow2 : mRow1;
		rowLayout.addView(itemView);
		if (separator) {
			View line = new View(mContext);
			line.setBackgroundColor(Color.LTGRAY);
			rowLayout.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	public void show(View anchor) {
		mWindow.showAsDropDown(anchor);
	}

	/**
	 * 2 makes the menu grow out of the anchor's right end; any other value shows it without
	 * animation. It applies from the next show.
	 */
	public void setAnimStyle(int animStyle) {
		mWindow.setAnimationStyle(animStyle == 2 ? R.style.WidgetQuickActionGrowFromRight : 0);
	}

	/** Shows row 2 after the "more" item (actionId) was clicked. */
	public void displayMoreItem(int actionId) {
		mRow2.setVisibility(View.VISIBLE);
	}

	/** Hides row 2 again, behind the "more" item (actionId). */
	public void hideMoreItem(int actionId) {
		mRow2.setVisibility(View.GONE);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	public interface OnActionItemClickListener {
		public void onItemClick(QuickAction source, int pos, int actionId, String actionName);
	}

	public interface OnDismissListener {
		public void onDismiss();
	}
}
