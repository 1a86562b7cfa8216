/*
 * Shows team member avatars from ContactBean entries; tapping an avatar opens
 * ContactsDetailActivity with that member's user ID. setDataSetChanged copies a given list into
 * the adapter's own list and notifies the view. getView loads each avatar through the
 * application's image loader with memory and disk caching, fading an image in only the first time
 * its URL finishes loading.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.activity.ContactsDetailActivity;
import com.eldara.crm.domain.ContactBean;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TeamMembersAdapter extends BaseAdapter {

	private Context mContext;

	private LayoutInflater mInflater;

	/**
	 * Owned by the adapter and filled only through setDataSetChanged, so later changes to the
	 * caller's list are not seen until the next call.
	 */
	private List<ContactBean> contactBeans;

	private DisplayImageOptions options;// 显示图像的配置

	private AnimateFirstDisplayListener animateFirstDisplayListener;// 动画图像显示监听

	public TeamMembersAdapter(Context mContext) {
		this.mContext = mContext;

		this.contactBeans = new ArrayList<ContactBean>();

		this.mInflater = LayoutInflater.from(mContext);

		// The default avatar covers the loading, empty-URL and failure cases alike.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory()
				.cacheOnDisc().build();
		animateFirstDisplayListener = new AnimateFirstDisplayListener();
	}

	@Override
	public int getCount() {
		return contactBeans != null ? contactBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contactBeans != null ? contactBeans.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("#################"+getItem(position));
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.team_members_item, null);
		}

		ImageView teamMemberHead = (ImageView) ViewHolder.get(convertView,
				R.id.id_team_member_image);

		if (getItem(position) != null) {
			String personalImageStr = contactBeans.get(position)
					.getPersonImage();
			// This is read on every bind and captured by a new listener, so a recycled row's old
			// click handler is replaced with one for the current member.
			final String personalId = contactBeans.get(position).getUserId();
			
			
			CommonUtils.LOGV("crmdebug", "personalImageStr = "
					+ personalImageStr);
			// With a null or empty image URL the default avatar is shown.
			if (personalImageStr != null && !personalImageStr.equals("")) {
				((CrmApplication) mContext.getApplicationContext())
						.getImageLoader().displayImage(personalImageStr,
								teamMemberHead, options,
								animateFirstDisplayListener);
			} else {
				((CrmApplication) mContext.getApplicationContext())
						.getImageLoader().displayImage(null, teamMemberHead,
								options);
			}
			
			teamMemberHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext, ContactsDetailActivity.class);
					mIntent.putExtra("userId", personalId);
					mContext.startActivity(mIntent);
				}
			});
		}

		return convertView;
	}

	/**
	 * The given list is copied rather than kept; passing null makes addAll throw
	 * NullPointerException after the old entries are already cleared.
	 */
	public void setDataSetChanged(List<ContactBean> contactBeans) {
		this.contactBeans.clear();
		this.contactBeans.addAll(contactBeans);
		notifyDataSetChanged();
	}

	/**
	 * Adds a one-time fade-in to avatars that finish loading with a bitmap.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * This list is static and so shared by every adapter instance; each distinct URL that
		 * loads is added once and kept.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The first successful load of a URL fades in over 500 ms; later loads of the same
				// URL, such as in a recycled row, appear without the animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
