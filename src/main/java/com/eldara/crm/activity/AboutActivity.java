/*
 * Shows the app version and lets the user contact the company. The back text closes the screen.
 * The call text opens an action sheet built from the contactUs string array, and picking an entry
 * opens the dialer with that entry's number. onCreate sets the layout before bindViews, because
 * the views are looked up in it. Two public handlers open ShowWebViewActivity with a title and a
 * page to load.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.utils.AppUtils;
import com.eldara.crm.widget.ActionSheetDialog;
import com.eldara.crm.widget.ActionSheetItemListener;
import com.eldara.crm.widget.SheetItemColor;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private TextView versionText;

	private TextView callText;

	private TextView leftText;

	TelephonyManager telephonyManager;

	private ActionSheetDialog contactDialog;
	String[] contactItems;

	private void bindViews() {
		leftText = (TextView) findViewById(R.id.id_left_text);
		versionText = (TextView) findViewById(R.id.id_vseson_name);
		callText = (TextView) findViewById(R.id.id_call_text);
	}

	private void showVersion() {
		// The version name gets a V in front, so a version name of 3.2 shows as V3.2.
		versionText.setText("V" + AppUtils.getVersionName(this));
	}

	private void bindListeners() {
		callText.setOnClickListener(this);
		leftText.setOnClickListener(this);
	}

	ActionSheetItemListener itemListener = new ActionSheetItemListener() {

		@Override
		public void onClick(int which) {
			// The sheet's index is treated as counted from 1, so choosing the first entry reads
			// contactItems[0]. Only the part after the first colon (up to any second colon) is
			// dialled: an entry like Tel:12345 dials 12345, and an entry without a colon is
			// dialled whole.
			String value = contactItems[which - 1].toString().trim();

			if (value.indexOf(":") != -1) {
				value = value.split(":")[1];
			}
			// ACTION_DIAL only fills in the dialer, and the user still places the call.
			Intent intent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + value));
			startActivity(intent);

		}
	};

	/**
	 * 查看服务条款
	 */
	public void serviceTerms(View v){
		startActivity(new Intent(this,ShowWebViewActivity.class).putExtra("title", "服务条款")
				.putExtra("loadUrl", "http://www.acme.example/data/service_agreement.html"));
	}
	/**
	 * 查看保密协议
	 */
	public void confidentialityAgreement(View v){
		startActivity(new Intent(this,ShowWebViewActivity.class).putExtra("title", "保密协议")
				.putExtra("loadUrl", "http://www.acme.example/data/secrecy_agreement.html"));
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_left_text:
			this.finish();
			break;
		case R.id.id_call_text:

			contactDialog = new ActionSheetDialog(this).builder()
					.setTitle(getResources().getString(R.string.contactTitle))
					.setCancelable(false).setCanceledOnTouchOutside(true);

			// The array is read again on each tap, so itemListener always indexes the same array
			// the sheet was filled from.
			contactItems = getResources().getStringArray(R.array.contactUs);

			for (int i = 0; i < contactItems.length; i++) {
				contactDialog.addSheetItem(contactItems[i], SheetItemColor.Blue,
						itemListener);
			}

			contactDialog.show();

			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		bindViews();
		showVersion();
		bindListeners();

	}

}
