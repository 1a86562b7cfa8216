/*
 * Composes one avatar bitmap from up to nine image URLs. setAdapter resets state, reads one slot
 * rectangle per URL from a raw properties resource keyed by the URL count, and starts a
 * HeadLoadTask. onBitmapLoaded crops each delivered image square and paints it into headBitmap at
 * its slot, then hands the result to the HeadLoadListener or shows it here. setNeedBack must
 * precede setAdapter, since it picks the resource and background.
 */
package com.eldara.crm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class GridImageHeaderView extends ImageView {

	private String[] urls;
	private HeadLoadTask loadTask;
	List items;
	Bitmap headBitmap;
	private boolean needBack = true;
	DisplayImageOptions displayOptions;
	private HeadLoadListener loadListener = null;
	private Context context;

	public GridImageHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initDisplayOptions();
	}

	public GridImageHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initDisplayOptions();
	}

	/**
	 * Each ';'-separated entry yields one slot from its first four comma fields, doubled:
	 * 10,20,30,40 gives x 20, y 40, width 60, height 80. A missing key or an entry with fewer than
	 * four numbers throws.
	 */
	private List parsePoints(int count) {

		LinkedList list = new LinkedList();
		String points = null;
		int resourceId = needBack ? R.raw.data2 : R.raw.data;
		points = readProperty(context, String.valueOf(count), resourceId);
		String[] pos = points.split(";");
		String[] one;
		HeaderPosition hp = null;

		for (String str : pos) {
			one = str.split(",");
			for (int i = 0; i < one.length; i++) {
				hp = new HeaderPosition();
				hp.x = Integer.valueOf(one[0]) * 2;
				hp.y = Integer.valueOf(one[1]) * 2;
				hp.width = Integer.valueOf(one[2]) * 2;
				hp.height = Integer.valueOf(one[3]) * 2;
			}
			list.add(hp);
		}

		return list;
	}

	/**
	 * 将加载完成的图片缩略后绘制到头像位图的对应位置
	 */
	final synchronized void onBitmapLoaded(Bitmap bitmap, int index) {
		// Null or recycled images and indexes with no slot are ignored; synchronized so
		// overlapping deliveries compose one at a time.
		if (bitmap != null && !bitmap.isRecycled()) {
			if (index >= 0 && index < items.size()) {
				// Every image is centre-cropped to a square of the first slot's width, e.g. 60 by
				// 60, whatever its own slot's size.
				Bitmap resetBitmap = ThumbnailUtils.extractThumbnail(bitmap,
						((HeaderPosition) items.get(0)).width,
						((HeaderPosition) items.get(0)).width);
				headBitmap = drawOverlay((HeaderPosition) items.get(index),
						headBitmap, resetBitmap);
				if (loadListener != null) {
					loadListener.onHeadBitmapChanged(headBitmap);
					loadListener.onLoaded();
				} else {
					// post puts the UI update on the view's thread whatever thread delivered the
					// image.
					post(new Runnable() {

						@Override
						public void run() {
							setImageBitmap(headBitmap);
						}
					});
				}

				if (resetBitmap != null && !resetBitmap.isRecycled()) {
					resetBitmap.recycle();
				}
			}
		}
	}

	private void initDisplayOptions() {
		// 构建图片显示选项
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Empty URIs and failed loads both show the default head; results are cached in memory and
		// on disc.
		builder.showImageForEmptyUri(R.drawable.work_brief_default_head);
		builder.showImageOnFail(R.drawable.work_brief_default_head);
		builder.cacheInMemory();
		builder.cacheOnDisc();
		this.displayOptions = builder.build();
	}

	/**
	 * 合并两张bitmap为一张
	 * 
	 * @param b1
	 *            底图
	 * @param b2
	 *            位于上层的图
	 * @param locationPoint
	 *            b2图的位置坐标
	 * @return 返回合成后的图
	 */
	public Bitmap mergeBitmaps(Bitmap b1, Bitmap b2, PointF locationPoint) {
		Bitmap bmp = null;
		// Null when any argument is null; otherwise a new bitmap of b1's size with b2 drawn over
		// it at the point.
		if (b1 != null && b2 != null && locationPoint != null) {
			bmp = Bitmap.createBitmap(b1.getWidth(), b1.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			canvas.drawBitmap(b1, 0f, 0f, null);
			canvas.drawBitmap(b2, locationPoint.x, locationPoint.y, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}
		return bmp;
	}

	public Bitmap drawOverlay(HeaderPosition hp, Bitmap base, Bitmap overlay) {
		if (base == null) {
			// A transparent 200 by 200 base is how the first image starts the composite.
			base = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		}
		return mergeBitmaps(base, overlay, new PointF(hp.x, hp.y));
	}

	public String readProperty(Context context, String key, int resId) {

		String value = null;
		Properties props = new Properties();
		try {
			InputStream in = new BufferedInputStream(context.getResources()
					.openRawResource(resId));
			props.load(in);
			in.close();
			// The resource is reloaded on each call; a missing key or any exception yields null.
			value = props.getProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void reset() {
		if (needBack) {
			setBackgroundResource(R.drawable.grid_head_view_background);
			this.setPadding(2, 2, 2, 2);
		}

		if (headBitmap != null) {
			// Only an existing composite is blanked; on the first call it stays null until
			// drawOverlay creates it.
			headBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		}

		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// The image loader (1.8.4) has no call to cancel the previous urls' loads: they stop with
		// loadTask above.
	}

	public void setAdapter(String[] urls) {
		reset();
		// Given twelve URLs, the first nine are copied and slots come from key 9.
		int length = urls.length > 9 ? 9 : urls.length;
		this.urls = new String[length];
		for (int i = 0; i < length; i++) {
			this.urls[i] = urls[i];
		}
		items = parsePoints(length);

		loadTask = new HeadLoadTask(this, this.urls);
		loadTask.execute();
	}

	public void setLoadListener(HeadLoadListener aLL) {
		loadListener = aLL;
	}

	public void setNeedBack(boolean needBack) {
		this.needBack = needBack;
	}
}
