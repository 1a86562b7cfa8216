/*
 * Shows team members as an expandable list, where each group row holds a member's avatar, name and
 * authority label and each group has one MemberControllerIView child. The map keys "state",
 * "personName" and "personUrl" drive each row, and state 2 shows the authority label while 1 hides
 * it. Avatars load through the application's image loader, with a default avatar for stubs, empty
 * URIs and failures, cached in memory and on disc. Each URI fades in the first time it finishes
 * loading. The controller button reports the group index through IExpandableGroupCallback, and
 * setMemberList replaces the data.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.widget.MemberControllerIView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @Description: 自定义实现可伸缩的listview
 * 
 */
public class ExpandableMemberAdapter extends BaseExpandableListAdapter {

	/**
	 * A scratch field reassigned on each bind, since group and child rows both keep a ViewChild as
	 * their view tag and each fills only its own fields.
	 */
	ViewChild mViewChild;
	LayoutInflater mInflater;
	Context mContext;

	// 数据源
	private List<Map<String, Object>> memberInfoList;

	private MemberControllerIView.IMemberControllerViewCallback mMemberControllerViewCallback;
	private IExpandableGroupCallback mExpandableListViewCallback;

	/**
	 * Built once in the constructor and reused for every avatar request, so every failed or
	 * missing avatar shows default_avatar.
	 */
	private DisplayImageOptions options;
	private AnimateFirstDisplayListener animateFirstDisplayListener;

	public ExpandableMemberAdapter(Context context,
			MemberControllerIView.IMemberControllerViewCallback mCallback,
			IExpandableGroupCallback mcallback) {

		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.mMemberControllerViewCallback = mCallback;
		this.mExpandableListViewCallback = mcallback;
		memberInfoList = new ArrayList<Map<String, Object>>();

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory()
				.cacheOnDisc().build();
		// One listener is shared by all rows, and its record of shown URIs is static.
		animateFirstDisplayListener = new AnimateFirstDisplayListener();
	}

	// 提供的回调接口
	public interface IExpandableGroupCallback {
		public void onGroupExpand(int groupIndex);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Children carry no data object, and the child view reads its group's map instead.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CommonUtils.LOGV("samton", "getChildView ***********");
		if (convertView == null) {
			mViewChild = new ViewChild();
			// The controller view is built for the group where it first appears, and setGroupIndex
			// below points it at the current group when it is recycled.
			convertView = new MemberControllerIView(mContext, groupPosition,
					mMemberControllerViewCallback);
			mViewChild.memberControllerView = (MemberControllerIView) convertView;
			convertView.setTag(mViewChild);
		} else {
			mViewChild = (ViewChild) convertView.getTag();
		}

		// The value stays -1 when there is no group map, and "state" must hold an Integer because
		// a missing value cannot be unboxed.
		int state = -1;// -1:无效 1:队员 2:管理员

		if (getGroup(groupPosition) != null) {
			state = (Integer) ((Map) getGroup(groupPosition)).get("state");
		}

		if (mViewChild.memberControllerView != null) {
			mViewChild.memberControllerView.setGroupIndex(groupPosition);
			mViewChild.memberControllerView.setState(state);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, the member controller panel.
		return 1;
	}

	@Override
	public Object getGroup(int position) {
		return memberInfoList != null ? memberInfoList.get(position) : null;
	}

	@Override
	public int getGroupCount() {
		return memberInfoList != null ? memberInfoList.size() : 3;
	}

	@Override
	public long getGroupId(int position) {
		// Ids are positions, which shift when the member list is replaced.
		return position;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			mViewChild = new ViewChild();
			convertView = mInflater.inflate(R.layout.team_memberlayout,
					null);
			mViewChild.imgPersonPic = (ImageView) convertView
					.findViewById(R.id.imgPersonalPic);
			mViewChild.txtPersonName = (TextView) convertView
					.findViewById(R.id.txtPersonalName);
			mViewChild.txtAuthority = (TextView) convertView
					.findViewById(R.id.txtAuthority);
			mViewChild.btn_memberController = (ImageView) convertView
					.findViewById(R.id.btn_memberController);

			convertView.setTag(mViewChild);
		} else {
			mViewChild = (ViewChild) convertView.getTag();
		}

		if (getGroup(groupPosition) != null) {
			// The listener is attached again on every bind so that a recycled row reports its
			// current group index.
			mViewChild.btn_memberController
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btn_memberController:
								mExpandableListViewCallback
										.onGroupExpand(groupPosition);
								break;
							default:
								break;
							}
						}
					});
			// 1:队员 2:管理员
			int state = (Integer) ((Map) getGroup(groupPosition)).get("state");
			String personName = (String) ((Map) getGroup(groupPosition))
					.get("personName");
			String personImgUrl = (String) ((Map) getGroup(groupPosition))
					.get("personUrl");

			// A missing or empty name clears the text so that a recycled row does not keep the
			// previous member's name.
			if (personName != null && !personName.equals("")) {
				mViewChild.txtPersonName.setText(personName);
			} else {
				mViewChild.txtPersonName.setText("");
			}

			// Without a URL, no image load is started for this row; the loader shows the default
			// avatar instead.
			if (personImgUrl != null && !personImgUrl.equals("")) {
				((CrmApplication) mContext.getApplicationContext())
						.getImageLoader().displayImage(personImgUrl,
								mViewChild.imgPersonPic, options,
								animateFirstDisplayListener);
			} else {
				((CrmApplication) mContext.getApplicationContext())
						.getImageLoader().displayImage(null,
								mViewChild.imgPersonPic, options);
			}

			// States other than 1 and 2 leave the label's visibility as the recycled row had it.
			if (state == 1) {
				mViewChild.txtAuthority.setVisibility(View.GONE);
			} else if (state == 2) {
				mViewChild.txtAuthority.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * list must not be null, and its entries are copied into the adapter's own list before the
	 * redraw.
	 */
	public void setMemberList(List<Map<String, Object>> list) {
		memberInfoList.clear();
		memberInfoList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Holds the views of either row kind: child rows use only memberControllerView and group rows
	 * the other four fields.
	 */
	public static class ViewChild {
		MemberControllerIView memberControllerView;
		public ImageView btn_memberController;
		ImageView imgPersonPic;
		TextView txtPersonName;
		TextView txtAuthority;
	}

	/**
	 * Fades an avatar in over 500 ms only the first time its URI finishes loading, and later loads
	 * of the same URI appear without the fade.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so all instances share it, and wrapped by synchronizedList so each single
		 * contains or add call is synchronized. It gains one entry per distinct URI shown, and
		 * nothing here removes entries.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap gets no fade, and its URI is not recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
