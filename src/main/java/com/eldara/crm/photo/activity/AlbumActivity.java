/*
 * Picture picker screen. It gathers the images of all buckets AlbumHelper returns into one grid,
 * and the grid adapter and the tap listener share the static list Bimp.tempSelectBitmap as the
 * selection, capped at PublicWay.num. Preview and done work only while that list is non-empty. The
 * mode extra, 2 when absent, picks the flow: mode 2 starts the next screens directly, while mode 1
 * uses request code 8 and passes RESULT_OK back to its caller. A receiver redraws the grid on the
 * data.broadcast.action broadcast.
 */
package com.eldara.crm.photo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.eldara.crm.R;
import com.eldara.crm.photo.adapter.AlbumGridViewAdapter;
import com.eldara.crm.photo.util.AlbumHelper;
import com.eldara.crm.photo.util.Bimp;
import com.eldara.crm.photo.util.ImageBucket;
import com.eldara.crm.photo.util.ImageItem;
import com.eldara.crm.photo.util.PublicWay;
import com.eldara.crm.photo.util.Res;
import com.eldara.crm.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends Activity {
	// 显示手机里的所有图片的列表控件
	private GridView gridView;
	// 当前相册的图片集合
	public static List<ImageBucket> contentList;
	// 预览按钮
	private ImageView preview;
	// 完成按钮
	private ImageView okButton;
	private TextView tv;
	/**
	 * The launching Intent, reused for every screen this activity opens, so extras such as mode
	 * and position travel on.
	 */
	private  Intent intent;
	// 自定义适配器
	private AlbumGridViewAdapter gridImageAdapter;
	private AlbumHelper helper;
	private Context mContext;
	private ArrayList<ImageItem> dataList;
	/**
	 * Only 1 and 2 lead anywhere; any other value makes the back, left-title and done actions do
	 * nothing.
	 */
	private int mode;
	TitleView titleView;

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 更新GridView界面
			gridImageAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getLayoutID("plugin_camera_album"));
		mContext = this;
		// Order matters: initValues sets up views found by initViews, setListener needs the
		// adapter built in initValues, and isShowOkBt needs the buttons.
		initViews();
		initValues();
		setListener();
		// 判断是否显示按钮
		isShowOkBt();

	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		preview = (ImageView) findViewById(R.id.preview);
		gridView = (GridView) findViewById(R.id.myGrid);
		okButton = (ImageView) findViewById(R.id.ok_button);
	}

	/**
	 * 获取数据
	 * 
	 */
	private void initValues() {
		intent = getIntent();
		mode = getIntent().getIntExtra("mode", 2);
		IntentFilter intentFilter = new IntentFilter(
				"data.broadcast.action");
		registerReceiver(broadcastReceiver, intentFilter);

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		// Flattens the buckets in order: two buckets of 3 and 5 images give 8 grid items, the
		// first bucket's 3 followed by the second's 5.
		contentList = helper.getImagesBucketList(false);
		dataList = new ArrayList<ImageItem>();
		for (int i = 0; i < contentList.size(); i++) {
			dataList.addAll(contentList.get(i).imageList);
		}
		// The adapter gets the shared selection list itself, so it and the tap listener below work
		// on one selection.
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				Bimp.tempSelectBitmap);
		gridView.setAdapter(gridImageAdapter);

		titleView.setTitle("相册", "", "",
				"取消");
		titleView.setBackground(0, 0, 0, 0);
		titleView.setTextColor(getResources().getColor(R.color.white), 0, 0,
				getResources().getColor(R.color.white));
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		// 0 is View.VISIBLE, so only the left and right title texts show.
		titleView.setIsShow(0, View.GONE, View.GONE, 0);

	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		// Left and right title texts share one listener, which tells them apart by view id.
		titleView.setListeners(onClickListener, null, null, onClickListener);
		preview.setOnClickListener(onClickListener);
		okButton.setOnClickListener(onClickListener);

		gridImageAdapter
				.setOnItemClickListener(onItemClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回相册列表
			case R.id.id_left_text:
				// Mode 2 opens ImageFile without finishing; mode 1 waits for its result with
				// request code 8, handled in onActivityResult.
				if (mode == 2) {
					intent.setClass(AlbumActivity.this, ImageFile.class);
					startActivity(intent);
				} else if (mode == 1) {
					intent.setClass(AlbumActivity.this, ImageFile.class);
					intent.putExtra("mode", mode);
					startActivityForResult(intent, 8);
				}
				break;
			// 取消按钮
			case R.id.id_right_text:
				// Clearing the static selection and resetting Bimp.max before finishing keeps
				// these picks out of the next session.
				Bimp.tempSelectBitmap.clear();
				Bimp.max = 0;
				finish();
				break;
			case R.id.preview:// 预览界面
				if (Bimp.tempSelectBitmap.size() > 0) {
					intent.putExtra("position", "1");// 表示从相册进入预览界面的
					intent.setClass(AlbumActivity.this, GalleryActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.ok_button:// 完成选图
				// Mode 2 hands over to CrmFollowPublishActivity and closes; mode 1 just returns
				// RESULT_OK, ending the for-result chain.
				if (mode == 2) {
					intent.setClass(mContext, CrmFollowPublishActivity.class);
					startActivity(intent);
					finish();
				} else if (mode == 1) {
					setResult(RESULT_OK);
					finish();
				}
				break;
			}
		}
	};

	/**
	 * 选中图片监听
	 * 
	 */
	AlbumGridViewAdapter.OnItemClickListener onItemClickListener = new AlbumGridViewAdapter.OnItemClickListener() {

		@Override
		public void onItemClick(final ToggleButton toggleButton,
				final int position, boolean isChecked, ImageView chooseBt) {
			// At the cap every tap is undone: the toggle is unchecked, and the item is dropped if
			// it was already picked; otherwise a toast warns. With a cap of 9 and 9 picked,
			// tapping a picked image leaves 8, and tapping any other image leaves 9.
			if (Bimp.tempSelectBitmap.size() >= PublicWay.num) {
				toggleButton.setChecked(false);
				chooseBt.setVisibility(View.GONE);
				if (!removeOneData(dataList.get(position))) {
					Toast.makeText(AlbumActivity.this, "超出可选图片张数", 200).show();
				}
				return;
			}
			// Below the cap the selection simply follows isChecked.
			if (isChecked) {
				chooseBt.setVisibility(View.VISIBLE);
				Bimp.tempSelectBitmap.add(dataList.get(position));
			} else {
				Bimp.tempSelectBitmap.remove(dataList.get(position));
				chooseBt.setVisibility(View.GONE);
			}
			isShowOkBt();
		}
	};

	
	
	private void init() {

	}

	private void initListener() {

	}

	// 选图完成后返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * 从页面中删除图片
	 * 
	 * @param imageItem
	 * @return
	 */
	private boolean removeOneData(ImageItem imageItem) {
		// contains and remove use ImageItem equality; the result tells whether anything was
		// removed.
		if (Bimp.tempSelectBitmap.contains(imageItem)) {
			Bimp.tempSelectBitmap.remove(imageItem);
			return true;
		}
		return false;
	}

	/**
	 * 只有在有选中图片的时候才启用预览和完成按钮。
	 */
	public void isShowOkBt() {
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

	/** 返回按钮Listener */
	private class BackListener implements View.OnClickListener {// 返回按钮监听
		@Override
		public void onClick(View v) {
			intent.setClass(AlbumActivity.this, ImageFile.class);
			startActivity(intent);
		}
	}

	/** 取消按钮的监听 */
	private class CancelListener implements View.OnClickListener {// 取消按钮的监听
		@Override
		public void onClick(View v) {
			// 清空选择的图片
			Bimp.tempSelectBitmap.clear();
			intent.setClass(mContext, CrmFollowPublishActivity.class);
			startActivity(intent);
		}
	}

	/** 预览监听 */
	private class PreviewListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (Bimp.tempSelectBitmap.size() > 0) {
				intent.putExtra("position", "1");
				intent.setClass(AlbumActivity.this, GalleryActivity.class);
				startActivity(intent);
			}
		}

	}

	/** 完成按钮监听 */
	private class AlbumSendListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			intent.setClass(mContext, CrmFollowPublishActivity.class);
			startActivity(intent);
			AlbumActivity.this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mode == 2) {
				intent.setClass(this, ImageFile.class);
				startActivity(intent);
			} else if (mode == 1) {
				intent.setClass(this, ImageFile.class);
				intent.putExtra("mode", mode);
				startActivityForResult(intent, 8);
			}

		}
		return false;
	}

	@Override
	protected void onRestart() {
		isShowOkBt();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the single registerReceiver call in initValues.
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
}
