package com.eldara.crm.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eldara.crm.R;
import com.eldara.crm.photo.util.Bimp;
import com.eldara.crm.widget.TitleView;

/**
 * Pages through the photos picked for a follow-up (Bimp.tempSelectBitmap), starting at the "ID"
 * extra, and lets the user drop the one shown. The callers (AlbumActivity, ShowAllPhoto,
 * CrmFollowPublishActivity) start it without waiting for a result: they re-read the shared
 * selection when they come back, and the picker grids also refresh on "data.broadcast.action".
 */
public class GalleryActivity extends Activity {

	private TitleView titleView;
	private ViewPager pager;
	private PhotoPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		pager = (ViewPager) findViewById(R.id.gallery_pager);

		titleView.setTitle("返回", "", "", "删除");
		titleView.setBackground(0, 0, 0, 0);
		titleView.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.white), 0,
				getResources().getColor(R.color.white));
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		titleView.setIsShow(0, 0, View.GONE, 0);
		titleView.setListeners(onClickListener, null, null, onClickListener);

		adapter = new PhotoPagerAdapter();
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex();
			}
		});
		// The publish screen passes the tapped photo; the picker screens start at the first one.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		showIndex();
	}

	/** Shows "n/total" in the title. */
	private void showIndex() {
		titleView.setCenterTitle((pager.getCurrentItem() + 1) + "/" + Bimp.tempSelectBitmap.size());
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_left_text:
				finish();
				break;
			case R.id.id_right_text:
				Bimp.tempSelectBitmap.remove(pager.getCurrentItem());
				// The publish screen's counter must not stay above the selection size.
				Bimp.max--;
				sendBroadcast(new Intent("data.broadcast.action").setPackage(getPackageName()));
				if (Bimp.tempSelectBitmap.isEmpty()) {
					finish();
				} else {
					adapter.notifyDataSetChanged();
					showIndex();
				}
				break;
			default:
				break;
			}
		}
	};

	/** One page per selected photo. */
	private class PhotoPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(GalleryActivity.this);
			imageView.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/** After a delete every page is rebuilt, so the pages follow the shortened list. */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
