package com.eldara.crm.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eldara.crm.CrmApplication;

/**
 * Base of every screen: a support FragmentActivity that holds the application object and one
 * progress dialog shared by the request helpers.
 */
public class BaseActivity extends FragmentActivity {

	protected CrmApplication crmApp;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		crmApp = (CrmApplication) getApplication();
	}

	/** Shows the shared progress dialog with the given message. */
	public void showDialog_y(Context context, String message) {
		dismissDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void showDialog(String message) {
		showDialog_y(this, message);
	}

	public void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	/** Back button of the title bars (android:onClick="back"). */
	public void back(View view) {
		finish();
	}

	public int getViewHeight(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return view.getMeasuredHeight();
	}

	/** Height of the status bar, or 0 when the system does not tell it. */
	public static int getStatusHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Gives a list inside a scroll view the height of all its rows. */
	public static void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		// Rows are measured at the list's width, so wrapped text counts its lines.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				listView.getWidth() > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	@Override
	protected void onDestroy() {
		dismissDialog();
		super.onDestroy();
	}

	/** The other version's name for showDialog_y. */
	public void showLoadingDialog(Context context, String message) {
		showDialog_y(context, message);
	}

	/** The other version's names for showDialog_y and dismissDialog. */
	public void showProgressDialog(Context context, String message) {
		showDialog_y(context, message);
	}

	public void dismissProgressDialog() {
		dismissDialog();
	}

	/** Width of the screen in pixels. */
	public int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	/** The other version's names for showDialog_y and dismissDialog (field sign-in). */
	public void showProgress(Context context, String message) {
		showDialog_y(context, message);
	}

	public void hideProgress() {
		dismissDialog();
	}

	/** The other version's name for getStatusHeight. */
	public int getStatusBarHeight(Activity activity) {
		return getStatusHeight(activity);
	}
}
