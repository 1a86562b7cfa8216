/*
 * The Builder collects the cancel title, the other titles, the outside-touch flag and the
 * listener. Its show() puts the first three in the fragment's arguments Bundle and assigns the
 * listener directly to the new instance's field. onCreateDialog reads the arguments back and
 * builds the panel in code. It adds one full-width button per other title, then the cancel button
 * with a gap above it, in a transparent window pinned to the bottom. mDismissedByCancel links
 * clicks to the close report: an other button clears it before dismissing, and onDismiss passes it
 * to the listener.
 */
package com.eldara.crm.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Sheet of buttons at the bottom of the screen with a cancel button under them, shown as a
 * support DialogFragment. Built with createBuilder(...)...show(). It reads no theme attributes.
 */
public class ActionSheet extends DialogFragment {

	private String mCancelButtonTitle;
	private String[] mOtherButtonTitles;
	private boolean mCancelableOnTouchOutside;
	private ActionSheetListener mListener;
	/** Stays true unless one of the other buttons closed the sheet. */
	private boolean mDismissedByCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read on every dialog creation, so the values come from the Bundle that Builder.show()
		// attached.
		Bundle args = getArguments();
		if (args != null) {
			mCancelButtonTitle = args.getString("cancel_button_title");
			mOtherButtonTitles = args.getStringArray("other_button_titles");
			mCancelableOnTouchOutside = args.getBoolean("cancelable_on_touch_outside");
		}
		Context context = getActivity();
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		// 8 dp converted to pixels, for example 16 px at density 2. It is used for the padding and
		// for the cancel button's top margin.
		int gap = (int) (8 * context.getResources().getDisplayMetrics().density);
		panel.setPadding(gap, gap, gap, gap);
		// With the Builder's default empty array, this loop adds nothing and only the cancel
		// button appears.
		for (int i = 0; i < mOtherButtonTitles.length; i++) {
			// Copied into a final local so the listener reports this button's position, counted
			// from 0 in setOtherButtonTitles order.
			final int index = i;
			Button button = new Button(context);
			button.setText(mOtherButtonTitles[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Must be cleared before dismiss() begins the close that ends in onDismiss,
					// which reads the flag. The listener hears onOtherButtonClick only after
					// dismiss() has been called.
					mDismissedByCancel = false;
					dismiss();
					if (mListener != null) {
						mListener.onOtherButtonClick(ActionSheet.this, index);
					}
				}
			});
			panel.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		Button cancel = new Button(context);
		cancel.setText(mCancelButtonTitle);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the flag true, as a back press or an outside touch also does, so
				// onDismiss reports isCancel true.
				dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = gap;
		panel.addView(cancel, lp);

		dialog.setContentView(panel);
		dialog.setCanceledOnTouchOutside(mCancelableOnTouchOutside);
		Window window = dialog.getWindow();
		// The transparent window background lets only the buttons show. Gravity and the
		// MATCH_PARENT width stretch the sheet across the bottom edge.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs for every close, whatever triggered it.
		if (mListener != null) {
			mListener.onDismiss(this, mDismissedByCancel);
		}
	}

	/**
	 * Collects the sheet's texts and listener; show() adds the sheet to the fragment manager.
	 */
	public static class Builder {
		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		/**
		 * Starts as an empty array, so show() stores an array even when setOtherButtonTitles is
		 * never called.
		 */
		private String[] mOtherButtonTitles = new String[0];
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		/**
		 * The context is not kept; only the fragment manager is needed, by show().
		 */
		public Builder(Context context, FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		/**
		 * Accepts either separate strings or a single array. Their order fixes the index each
		 * button reports.
		 */
		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		public ActionSheet show() {
			ActionSheet sheet = new ActionSheet();
			Bundle args = new Bundle();
			args.putString("cancel_button_title", mCancelButtonTitle);
			args.putStringArray("other_button_titles", mOtherButtonTitles);
			args.putBoolean("cancelable_on_touch_outside", mCancelableOnTouchOutside);
			sheet.setArguments(args);
			// The listener is held only in the field, not in the arguments Bundle.
			sheet.mListener = mListener;
			// The fragment is added under the tag "actionSheet" through the support
			// FragmentManager. The returned sheet can then be dismissed by the caller.
			sheet.show(mFragmentManager, "actionSheet");
			return sheet;
		}
	}

	/**
	 * onOtherButtonClick gets the index of the button in setOtherButtonTitles order; onDismiss
	 * follows every close, with isCancel false only after an other button.
	 */
	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}
}
