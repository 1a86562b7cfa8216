/*
 * Builds a centred prompt dialog entirely in code. builder() creates every view hidden, plus the
 * window. Each setter fills one view and makes it visible, so any part never set stays GONE. All
 * setters and show() use the views builder() creates, so builder() must be called first. The check
 * boxes report their combined state through OnCheckItemListener on each change, but not at
 * creation. A caller should therefore start from the initial state, with only contracts checked.
 */
package com.eldara.crm.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.crm.R;

/**
 * Centered prompt with a title, a message, and a negative and/or positive button; each button runs
 * its listener and closes the prompt. setTransferClientItem adds the three "also transfer" boxes
 * of the customer transfer prompt.
 * Use: new AlertSheetDialog(context).builder().setTitle(..).setMsg(..).setPositiveButton(..).show().
 */
public class AlertSheetDialog {

	private Context mContext;
	private Dialog mDialog;
	private TextView mTitleView;
	private TextView mMsgView;
	LinearLayout mCheckLayout;
	private TextView mNegativeButton;
	private TextView mPositiveButton;

	public AlertSheetDialog(Context context) {
		mContext = context;
	}

	/** Builds the empty prompt; must be called first. */
	public AlertSheetDialog builder() {
		// 16 dp in pixels, for example 48 px at density 3. It pads the texts and sets the button
		// height to three times this, 48 dp.
		int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);

		LinearLayout panel = new LinearLayout(mContext);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);

		mTitleView = new TextView(mContext);
		mTitleView.setGravity(Gravity.CENTER);
		mTitleView.setTextColor(Color.BLACK);
		mTitleView.setTextSize(18);
		mTitleView.setPadding(pad, pad, pad, 0);
		mTitleView.setVisibility(View.GONE);
		panel.addView(mTitleView);

		mMsgView = new TextView(mContext);
		mMsgView.setGravity(Gravity.CENTER);
		mMsgView.setTextColor(Color.DKGRAY);
		mMsgView.setPadding(pad, pad, pad, 0);
		mMsgView.setVisibility(View.GONE);
		panel.addView(mMsgView);

		mCheckLayout = new LinearLayout(mContext);
		mCheckLayout.setOrientation(LinearLayout.VERTICAL);
		mCheckLayout.setPadding(pad, 0, pad, 0);
		mCheckLayout.setVisibility(View.GONE);
		panel.addView(mCheckLayout);

		LinearLayout buttons = new LinearLayout(mContext);
		buttons.setPadding(0, pad, 0, 0);
		mNegativeButton = createButton();
		mPositiveButton = createButton();
		// Zero width with weight 1 gives each button half the row. A GONE button takes no share,
		// so a lone button fills the whole row.
		buttons.addView(mNegativeButton, new LinearLayout.LayoutParams(0, pad * 3, 1));
		buttons.addView(mPositiveButton, new LinearLayout.LayoutParams(0, pad * 3, 1));
		panel.addView(buttons);

		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(panel);
		Window window = mDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The window is 85% of the screen width, for example 918 px on a 1080 px screen. Its
		// height follows the content.
		window.setLayout((int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	private TextView createButton() {
		TextView button = new TextView(mContext);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(0xFF037BFF);
		// Starts hidden; bindButton shows it only when the matching setter is called.
		button.setVisibility(View.GONE);
		return button;
	}

	public AlertSheetDialog setTitle(String title) {
		mTitleView.setText(title);
		mTitleView.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertSheetDialog setMsg(String msg) {
		mMsgView.setText(msg);
		mMsgView.setVisibility(View.VISIBLE);
		return this;
	}

	public AlertSheetDialog setPositiveButton(String text, View.OnClickListener listener) {
		bindButton(mPositiveButton, text, listener);
		return this;
	}

	public AlertSheetDialog setNegativeButton(String text, View.OnClickListener listener) {
		bindButton(mNegativeButton, text, listener);
		return this;
	}

	/**
	 * listener is required, since it is called without a null check. It runs before the dialog is
	 * dismissed.
	 */
	private void bindButton(TextView button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				mDialog.dismiss();
			}
		});
	}

	/**
	 * Adds boxes for also transferring the contacts, the sales opportunities and the contracts.
	 * Contracts start checked, the others unchecked; every change reports all three.
	 */
	public AlertSheetDialog setTransferClientItem(final OnCheckItemListener listener) {
		// A new set of three boxes is created on each call and added to mCheckLayout.
		final CheckBox linkMan = new CheckBox(mContext);
		final CheckBox salesOppor = new CheckBox(mContext);
		final CheckBox agreement = new CheckBox(mContext);
		linkMan.setText(R.string.alert_sheet_transfer_linkman);
		salesOppor.setText(R.string.alert_sheet_transfer_sales_oppor);
		agreement.setText(R.string.alert_sheet_transfer_agreement);
		// Checked before the change listener is attached, so this initial state triggers no
		// report.
		agreement.setChecked(true);
		CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reads all three boxes, whichever one changed, so the caller always receives the
				// full current selection.
				listener.onCheck(linkMan.isChecked(), salesOppor.isChecked(), agreement.isChecked());
			}
		};
		linkMan.setOnCheckedChangeListener(changeListener);
		salesOppor.setOnCheckedChangeListener(changeListener);
		agreement.setOnCheckedChangeListener(changeListener);
		// The boxes appear in this order: contacts, sales opportunities, contracts.
		mCheckLayout.addView(linkMan);
		mCheckLayout.addView(salesOppor);
		mCheckLayout.addView(agreement);
		// The check area stays GONE until this method makes it visible.
		mCheckLayout.setVisibility(View.VISIBLE);
		return this;
	}

	public void show() {
		mDialog.show();
	}

	public interface OnCheckItemListener {
		void onCheck(boolean isLinkMan, boolean isSalesOppor, boolean isAgreement);
	}
}
