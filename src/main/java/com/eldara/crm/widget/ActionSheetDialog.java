package com.eldara.crm.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldara.crm.R;

/**
 * Bottom sheet of text items with an optional title and a cancel item. Items are numbered from 1
 * in the order they were added: OnSheetItemClickListener.onClick gets 1 for the first item.
 * Use: new ActionSheetDialog(context).builder().setTitle(..).addSheetItem(..)...show().
 */
public class ActionSheetDialog {

	private Context mContext;
	private Dialog mDialog;
	private TextView mTitleView;
	private LinearLayout mItemLayout;
	private int mItemCount;
	private int mItemHeight;

	public ActionSheetDialog(Context context) {
		mContext = context;
	}

	/** Builds the empty sheet; must be called first. */
	public ActionSheetDialog builder() {
		mItemHeight = (int) (48 * mContext.getResources().getDisplayMetrics().density);

		LinearLayout panel = new LinearLayout(mContext);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);

		mTitleView = new TextView(mContext);
		mTitleView.setGravity(Gravity.CENTER);
		mTitleView.setTextColor(Color.GRAY);
		mTitleView.setVisibility(View.GONE);
		panel.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));

		// The item list takes what room is left above the cancel item and scrolls when longer.
		ScrollView scrollView = new ScrollView(mContext);
		mItemLayout = new LinearLayout(mContext);
		mItemLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(mItemLayout);
		panel.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		TextView cancel = new TextView(mContext);
		cancel.setGravity(Gravity.CENTER);
		cancel.setText(R.string.widget_sheet_cancel);
		cancel.setTextColor(Color.BLACK);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
		lp.topMargin = mItemHeight / 6;
		panel.addView(cancel, lp);

		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(panel);
		Window window = mDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		mTitleView.setText(title);
		mTitleView.setVisibility(View.VISIBLE);
		return this;
	}

	/** false: the back key does not close the sheet. */
	public ActionSheetDialog setCancelable(boolean cancel) {
		mDialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/** Adds one item; a click closes the sheet and reports the item's number (from 1). */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
			final ActionSheetItemListener listener) {
		mItemCount++;
		final int which = mItemCount;
		TextView item = new TextView(mContext);
		item.setGravity(Gravity.CENTER);
		item.setText(strItem);
		item.setTextColor(color.getColor());
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				listener.onClick(which);
			}
		});
		mItemLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, com.eldara.crm.widget.SheetItemColor color,
			ActionSheetItemListener listener) {
		return addSheetItem(strItem, SheetItemColor.valueOf(color.name()), listener);
	}

	public void show() {
		mDialog.show();
	}

	/** Text colour of an item. */
	public enum SheetItemColor {
		Blue(0xFF037BFF), Red(0xFFFD4A2E);

		private int color;

		SheetItemColor(int color) {
			this.color = color;
		}

		public int getColor() {
			return color;
		}
	}

	public interface OnSheetItemClickListener extends ActionSheetItemListener {
	}
}
