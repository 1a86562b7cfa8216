/*
 * Builds pager pages on demand. instantiateItem makes a new ImageView for pics[position], adds it
 * full size to the container and returns the view itself as the page key, so isViewFromObject
 * matches pages by identity and destroyItem removes that same view.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The guide pages of the start screen: one full-size image per drawable id, in order.
 */
public class StartPageadapter extends PagerAdapter {

	private final int[] pics;
	private final Context context;

	public StartPageadapter(int[] pics, Context context) {
		this.pics = pics;
		this.context = context;
	}

	@Override
	public int getCount() {
		return pics.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		// FIT_XY stretches the image to the page, so its aspect ratio is not kept.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(pics[position]);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
