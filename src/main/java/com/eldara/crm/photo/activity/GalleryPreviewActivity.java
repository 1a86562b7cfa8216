/*
 * The pager's adapter makes one ImageView per URL in attach and hands it to the shared
 * ImageLoader, whose options cache in memory and on disc and show a placeholder when loading
 * fails. Every page's click listener closes the screen, and showIndex keeps the counter in step
 * with the pager: once after the start page is set, then on each page change.
 */
package com.eldara.crm.photo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.crm.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows a follow-up's photos full screen: "attach" holds their full URLs, "ID" the one tapped
 * (CardInfoItemAdapter, CrmFollowDetailActivity). Swipe to page, tap to close.
 */
public class GalleryPreviewActivity extends Activity {

	private ArrayList<String> attach;
	private ViewPager pager;
	private TextView index;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_preview);
		pager = (ViewPager) findViewById(R.id.gallery_preview_pager);
		index = (TextView) findViewById(R.id.gallery_preview_index);
		// Callers must supply this extra; getCount and showIndex read it with no null check.
		attach = getIntent().getStringArrayListExtra("attach");
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.icon_no_img_data)
				.cacheInMemory().cacheOnDisc().build();

		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return attach.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(GalleryPreviewActivity.this);
				// Added first: the image loader sizes the picture from the view's layout params.
				container.addView(imageView);
				ImageLoader.getInstance().displayImage(attach.get(position), imageView, options);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex();
			}
		});
		// ViewPager clamps the index to the pages it has, so an "ID" of 5 with three URLs opens
		// the third page. showIndex also runs below, since staying on page 0 fires no page change.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		showIndex();
	}

	/** Shows "n/total" under the photo. */
	private void showIndex() {
		// Positions count from 0, so item 2 of four photos reads "3/4".
		index.setText((pager.getCurrentItem() + 1) + "/" + attach.size());
	}
}
