package com.eldara.crm.photo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.photo.activity.AlbumActivity;
import com.eldara.crm.photo.activity.ShowAllPhoto;
import com.eldara.crm.photo.util.ImageBucket;
import com.eldara.crm.utils.ViewHolder;

/**
 * The album folders of the photo picker (ImageFile), as AlbumActivity read them into
 * AlbumActivity.contentList: cover, name and count. A tap opens ShowAllPhoto on that folder,
 * passing the picker mode on; a RESULT_OK from it comes back to ImageFile.onActivityResult.
 */
public class FolderAdapter extends BaseAdapter {

	private final Activity activity;
	private final LayoutInflater inflater;
	private final int mode;

	/** The context is the ImageFile activity, which receives ShowAllPhoto's result. */
	public FolderAdapter(Context context, int mode) {
		this.activity = (Activity) context;
		this.inflater = LayoutInflater.from(context);
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return AlbumActivity.contentList.size();
	}

	@Override
	public Object getItem(int position) {
		return AlbumActivity.contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_folder_adapter, parent, false);
		}
		ImageView cover = ViewHolder.get(convertView, R.id.folder_cover);
		TextView name = ViewHolder.get(convertView, R.id.folder_name);
		TextView count = ViewHolder.get(convertView, R.id.folder_count);
		final ImageBucket bucket = AlbumActivity.contentList.get(position);
		// AlbumHelper makes a folder only for an image in it, so the first one is the cover.
		cover.setImageBitmap(bucket.imageList.get(0).getBitmap());
		name.setText(bucket.bucketName);
		count.setText(String.valueOf(bucket.count));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ShowAllPhoto reads its images from this static list.
				ShowAllPhoto.dataList.clear();
				ShowAllPhoto.dataList.addAll(bucket.imageList);
				Intent intent = new Intent(activity, ShowAllPhoto.class);
				intent.putExtra("folderName", bucket.bucketName);
				intent.putExtra("mode", mode);
				activity.startActivityForResult(intent, 1);
			}
		});
		return convertView;
	}
}
