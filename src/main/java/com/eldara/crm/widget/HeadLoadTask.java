package com.eldara.crm.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.eldara.crm.CrmApplication;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.InputStream;

/**
 * Loads the tiles of a GridImageHeaderView off the main thread, one after the other, and hands
 * each to the view; a tile whose picture is missing or fails to load gets the view's fail image.
 */
class HeadLoadTask extends AsyncTask<Void, Void, Void> {

	private GridImageHeaderView view;
	private String[] urls;

	HeadLoadTask(GridImageHeaderView view, String[] urls) {
		this.view = view;
		this.urls = urls;
	}

	@Override
	protected Void doInBackground(Void... params) {
		BaseImageDownloader downloader = new BaseImageDownloader(view.getContext());
		for (int i = 0; i < urls.length && !isCancelled(); i++) {
			String path = CrmApplication.getInstance().getImageUrl(urls[i]);
			Bitmap bitmap = null;
			if (!TextUtils.isEmpty(path)) {
				try {
					InputStream in = downloader.getStream(path, null);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(view.getResources(), view.displayOptions.getImageOnFail());
			}
			view.onBitmapLoaded(bitmap, i);
		}
		return null;
	}
}
