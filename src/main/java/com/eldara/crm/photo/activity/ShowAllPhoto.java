/*
 * Shows a grid of images from the static dataList, titled with the intent's folder name, and lets
 * the user tick them into the shared selection list Bimp.tempSelectBitmap, up to PublicWay.num
 * entries. onCreate finds the views, reads the launching intent, builds the adapter, attaches
 * listeners and sets the state of the preview and OK buttons. Each toggle edits the shared list
 * and re-checks the buttons, and a "data.broadcast.action" broadcast redraws the grid. The
 * launching intent is reused for every onward screen, so its extras travel with it; mode 2 moves
 * on to CrmFollowPublishActivity, while mode 1 returns RESULT_OK to the caller.
 */
package com.eldara.crm.photo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.eldara.crm.R;
import com.eldara.crm.photo.adapter.AlbumGridViewAdapter;
import com.eldara.crm.photo.util.Bimp;
import com.eldara.crm.photo.util.ImageItem;
import com.eldara.crm.photo.util.PublicWay;
import com.eldara.crm.photo.util.Res;
import com.eldara.crm.widget.TitleView;

import java.util.ArrayList;

public class ShowAllPhoto extends Activity {
	/**
	 * Read here but never filled; the adapter and the toggle handler both index it by grid
	 * position.
	 */
	public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
	private ProgressBar progressBar;
	private AlbumGridViewAdapter gridImageAdapter;
	private Button back, cancel;
	private TitleView titleView;
	private GridView gridView;
	private ImageView preview, okButton;
	private TextView headTitle;
	private Intent intent;
	private Context mContext;
	/**
	 * Taken from the "mode" extra, default 2; any value other than 1 or 2 makes the cancel and OK
	 * actions do nothing.
	 */
	private int mode;

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			gridImageAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getLayoutID("plugin_camera_show_all_photo"));
		mContext = this;
		// Order matters: initValues needs the views from initViews, and setListener needs the
		// adapter that initValues creates.
		initViews();
		initValues();
		setListener();
		isShowOkBt();
	}

	private void init() {

	}

	private void initViews() {
		titleView = ((TitleView) findViewById(R.id.id_crm_titleView));
		preview = (ImageView) findViewById(R.id.showallphoto_preview);
		okButton = (ImageView) findViewById(R.id.showallphoto_ok_button);

		gridView = (GridView) findViewById(R.id.showallphoto_myGrid);
	}

	private void initValues() {
		intent = getIntent();
		mode = intent.getIntExtra("mode", 2);
		String folderName = intent.getStringExtra("folderName");
		// Long folder names are cut to nine characters plus "...", so "Screenshots" shows as
		// "Screensho...".
		if (folderName.length() > 9) {
			folderName = folderName.substring(0, 9) + "...";
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("data.broadcast.action");
		registerReceiver(broadcastReceiver, filter);

		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				Bimp.tempSelectBitmap);

		gridView.setAdapter(gridImageAdapter);
		titleView.setTitle("相册", folderName, "", "取消");

		titleView.setBackground(0, 0, 0, 0);
		titleView.setTextColor(getResources().getColor(R.color.white), 0, 0,
				getResources().getColor(R.color.white));
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		titleView.setIsShow(0, View.GONE, View.GONE, 0);
	}

	private void setListener() {
		// The title actions and both bottom buttons share onClickListener, which tells them apart
		// by view id.
		titleView.setListeners(onClickListener, null, null, onClickListener);
		preview.setOnClickListener(onClickListener);
		okButton.setOnClickListener(onClickListener);

		gridImageAdapter.setOnItemClickListener(onItemClickListener);
	}

	private void initListener() {
	}

	private class BackListener implements View.OnClickListener {// 返回按钮监听

		Intent intent;

		public BackListener(Intent intent) {
			this.intent = intent;
		}

		@Override
		public void onClick(View v) {
			intent.setClass(ShowAllPhoto.this, ImageFile.class);
			startActivity(intent);
		}
	}

	private class CancelListener implements View.OnClickListener {// 取消按钮的监听

		@Override
		public void onClick(View v) {
			Bimp.tempSelectBitmap.clear();
			intent.setClass(mContext, CrmFollowPublishActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 如果没有选择图片时，预览和确定按钮不可点击
	 */
	public void isShowOkBt() {
		// Runs after every toggle and in onRestart, so the buttons follow the shared selection
		// even when another screen has changed it.
		if (Bimp.tempSelectBitmap.size() > 0) {
			preview.setEnabled(true);
			okButton.setEnabled(true);
			preview.setClickable(true);
			okButton.setClickable(true);
		} else {
			preview.setEnabled(false);
			preview.setClickable(false);
			okButton.setEnabled(false);
			okButton.setClickable(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A child screen returning RESULT_OK closes this one too and passes RESULT_OK on to this
		// screen's caller; any other code leaves it open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onRestart() {
		isShowOkBt();
		super.onRestart();
	}

	// 预览按钮的监听
	private class PreviewListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (Bimp.tempSelectBitmap.size() > 0) {
				intent.putExtra("position", "2");
				intent.setClass(ShowAllPhoto.this, GalleryActivity.class);
				startActivity(intent);
			}
		}

	}

	AlbumGridViewAdapter.OnItemClickListener onItemClickListener = new AlbumGridViewAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(ToggleButton toggleButton, int position,
				boolean isChecked, ImageView chooseBt) {
			// Ticking is refused once the list already holds PublicWay.num images: with 9 allowed
			// and 9 chosen, a tenth tick is unchecked, its mark hidden and a toast shown;
			// unticking always passes.
			if (Bimp.tempSelectBitmap.size() >= PublicWay.num && isChecked) {
				chooseBt.setVisibility(View.GONE);
				toggleButton.setChecked(false);
				Toast.makeText(ShowAllPhoto.this,
						"超出可选图片张数", 200).show();
				return;
			}
			if (isChecked) {
				chooseBt.setVisibility(View.VISIBLE);
				Bimp.tempSelectBitmap.add(dataList.get(position));
			} else {
				chooseBt.setVisibility(View.GONE);
				// remove relies on ImageItem equality to find the entry that was added from the
				// same position.
				Bimp.tempSelectBitmap.remove(dataList.get(position));
			}
			isShowOkBt();
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_left_text: {
				finish();
				break;
			}
			// Cancel empties the shared selection and zeroes Bimp.max before leaving, so the next
			// pick starts from nothing.
			case R.id.id_right_text: {
				if (mode == 2) {
					Bimp.tempSelectBitmap.clear();
					Bimp.max = 0;
					intent.setClass(mContext, CrmFollowPublishActivity.class);
					startActivity(intent);// 关闭当前Activity，返回主Activity
					finish();
				} else if (mode == 1) {
					Bimp.tempSelectBitmap.clear();
					Bimp.max = 0;
					setResult(RESULT_OK);
					finish();
				}
				break;
			}
			case R.id.showallphoto_preview: {
				if (Bimp.tempSelectBitmap.size() > 0) {
					intent.putExtra("position", "2");
					intent.setClass(ShowAllPhoto.this, GalleryActivity.class);
					startActivity(intent);
				}
				break;
			}
			// Unlike cancel, OK keeps the shared selection and then leaves by the same mode rules.
			case R.id.showallphoto_ok_button: {
				if (mode == 2) {
					intent.setClass(mContext, CrmFollowPublishActivity.class);
					startActivity(intent);// 关闭当前Activity，返回主Activity
					finish();
				} else if (mode == 1) {
					setResult(RESULT_OK);
					finish();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initValues.
		unregisterReceiver(broadcastReceiver);
	}
}
