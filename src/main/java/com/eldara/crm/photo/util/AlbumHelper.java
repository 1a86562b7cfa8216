/*
 * Scans the media store's images once, newest first, and groups their file paths into one bucket
 * per bucket display name, keeping folders in the order they first appear. A single shared
 * instance holds the context passed to init and the cached list. init must come before the first
 * scan, because the query runs through that context.
 */
package com.eldara.crm.photo.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images from the media store, grouped into one ImageBucket per folder.
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private Context context;
	private List<ImageBucket> bucketList;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	/** The folders with their images; the first scan is kept unless refresh is true. */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// The cached list is returned as it is. Passing true rescans and replaces it.
		if (bucketList != null && !refresh) {
			return bucketList;
		}
		// LinkedHashMap keeps insertion order, so with DATE_ADDED DESC the folder holding the
		// newest image comes first.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		while (cursor != null && cursor.moveToNext()) {
			// Index 1 is the bucket name and index 0 the path, in the order of the projection.
			// Folders that share a display name are merged into one bucket.
			String bucketName = cursor.getString(1);
			ImageBucket bucket = buckets.get(bucketName);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = bucketName;
				bucket.imageList = new ArrayList<ImageItem>();
				buckets.put(bucketName, bucket);
			}
			ImageItem item = new ImageItem();
			item.setImagePath(cursor.getString(0));
			bucket.imageList.add(item);
			// count grows with imageList, so it always equals that list's size.
			bucket.count++;
		}
		if (cursor != null) {
			cursor.close();
		}
		// A null cursor leaves the map empty, so an empty list is cached and returned.
		bucketList = new ArrayList<ImageBucket>(buckets.values());
		return bucketList;
	}
}
