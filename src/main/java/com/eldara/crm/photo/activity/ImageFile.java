/*
 * Lets the user pick a photo album from a grid filled by FolderAdapter, which is given the mode
 * from the starting intent (2 when absent). Cancel discards the shared Bimp selection. In mode 2
 * it then opens a fresh CrmFollowPublishActivity, while in mode 1 it returns RESULT_OK to the
 * caller. Any child screen that finishes with RESULT_OK closes this one with RESULT_OK too.
 */
package com.eldara.crm.photo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.eldara.crm.R;
import com.eldara.crm.photo.adapter.FolderAdapter;
import com.eldara.crm.photo.util.Bimp;
import com.eldara.crm.photo.util.Res;
import com.eldara.crm.widget.TitleView;

public class ImageFile extends Activity {
	private TitleView titleView;
	private Context mContext;

	private GridView gridView;
	private Button bt_cancel;

	private FolderAdapter folderAdapter;
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Res.getLayoutID("plugin_camera_image_file"));
		mContext = this;

		initViews();
		initValues();
		setListener();
	}

	private void initViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		gridView = (GridView) findViewById(R.id.fileGridView);
	}

	private void initValues() {
		mode = getIntent().getIntExtra("mode", 2);
		titleView.setTitle("", "选择相册", "", "取消");
		titleView.setBackground(0, 0, 0, 0);
		titleView.setTextColor(0, getResources().getColor(R.color.white), 0,
				getResources().getColor(R.color.white));
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		titleView.setIsShow(View.GONE, 0, View.GONE, 0);
		folderAdapter = new FolderAdapter(this, mode);
		gridView.setAdapter(folderAdapter);
	}

	private void setListener() {
		titleView.setListeners(null, null, null, onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_right_text:// 取消
				// Any other mode leaves cancel without effect.
				if (mode == 2) {
					Bimp.tempSelectBitmap.clear();
					Bimp.max = 0;
					Intent intent = new Intent();
					intent.setClass(mContext, CrmFollowPublishActivity.class);
					startActivity(intent);
					finish();
				} else if (mode == 1) {
					Bimp.tempSelectBitmap.clear();
					Bimp.max = 0;
					setResult(RESULT_OK);
					finish();
				}
				break;

			default:
				break;
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Passes a child's success up, so this screen closes along with it. A cancelled child
			// leaves this screen open.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

}
