/*
 * Shows tasks as an expandable list, where each group is one task row with exactly one child, a
 * TaskControllerView. Group rows read "state", "endDate" and "taskName" from a map. The row's
 * controller button calls IExpandableListView.onGroupExpand with the group index, leaving the
 * expanding to the caller. The child view is given its group index and state so that its controls
 * match the task, and setMissionList replaces the whole list and redraws.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.widget.TaskControllerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description: 自定义实现可伸缩的listview
 * 
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

	/**
	 * A scratch field reassigned on each bind, since group and child rows both keep a ViewChild as
	 * their view tag and each fills only its own fields.
	 */
	ViewChild mViewChild;
	LayoutInflater mInflater;
	Context mContext;

	// 数据源
	private List<Map<String, Object>> taskInfoList;
	private TaskControllerView.ITaskControllerViewCallback mTaskControllerViewCallback;
	private IExpandableListView mExpandableListViewCallback;

	public ExpandableListViewAdapter(Context context,
			TaskControllerView.ITaskControllerViewCallback mCallback, IExpandableListView mcallback) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.mTaskControllerViewCallback = mCallback;
		this.mExpandableListViewCallback = mcallback;
		taskInfoList = new ArrayList<Map<String, Object>>();
	}

	// 提供的回调接口
	public interface IExpandableListView {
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
			convertView = new TaskControllerView(mContext, groupPosition,
					mTaskControllerViewCallback);
			mViewChild.taskControllerView = (TaskControllerView) convertView;
			convertView.setTag(mViewChild);
		} else {
			mViewChild = (ViewChild) convertView.getTag();
		}

		// The value stays -1 when there is no group map, and "state" must hold an Integer because
		// a missing value cannot be unboxed.
		int state = -1;// -1:无效 1:未完成 2:已完成

		if (getGroup(groupPosition) != null) {
			state = (Integer) ((Map) getGroup(groupPosition)).get("state");
		}
		
		if(mViewChild.taskControllerView != null){
			mViewChild.taskControllerView.setGroupIndex(groupPosition);
			mViewChild.taskControllerView.setState(state);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, the controller panel.
		return 1;
	}

	@Override
	public Object getGroup(int position) {
		return taskInfoList != null ? taskInfoList.get(position) : null;
	}

	@Override
	public int getGroupCount() {
		return taskInfoList != null ? taskInfoList.size() : 3;
	}

	@Override
	public long getGroupId(int position) {
		return position;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			mViewChild = new ViewChild();
			convertView = mInflater.inflate(R.layout.workpage_tasklayout,
					null);
			mViewChild.img_complete = (ImageView) convertView
					.findViewById(R.id.img_complete);
			mViewChild.txt_taskDuration = (TextView) convertView
					.findViewById(R.id.txt_taskDuration);
			mViewChild.txt_taskName = (TextView) convertView
					.findViewById(R.id.txt_taskName);
			mViewChild.btn_taskController = (ImageView) convertView
					.findViewById(R.id.btn_taskController);

			convertView.setTag(mViewChild);
		} else {
			mViewChild = (ViewChild) convertView.getTag();
		}

		if (getGroup(groupPosition) != null) {
			// The listener is attached again on every bind so that a recycled row reports its
			// current group index.
			mViewChild.btn_taskController
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btn_taskController:
								mExpandableListViewCallback
										.onGroupExpand(groupPosition);
								break;
							default:
								break;
							}
						}
					});
			int state = (Integer) ((Map) getGroup(groupPosition)).get("state");
			// "endDate" must be a Long of epoch milliseconds, which DateUtils.getStrDate formats
			// for display.
			long taskDuration = (Long) ((Map) getGroup(groupPosition))
					.get("endDate");
			String taskName = (String) ((Map) getGroup(groupPosition))
					.get("taskName");
			mViewChild.txt_taskDuration.setText(DateUtils
					.getStrDate(new Date(taskDuration)));
			mViewChild.txt_taskName.setText(taskName);

			// Only states 1 and 2 set the status icon, and other values leave the background as it
			// was.
			if (state == 1) {
				mViewChild.img_complete
						.setBackgroundResource(R.drawable.taskstatus_non_complete);
			} else if (state == 2) {
				mViewChild.img_complete
						.setBackgroundResource(R.drawable.taskstatus_complete);
			}
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, which shift when the list is replaced.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public void setMissionList(List<Map<String, Object>> list) {
		// list must not be null, and its size is logged before its entries are copied into the
		// adapter's list.
		CommonUtils.LOGV("samton", "setMissionList Length == " + list.size());
		taskInfoList.clear();
		taskInfoList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Holds the views of either row kind: group rows use the first four fields and child rows only
	 * taskControllerView.
	 */
	public static class ViewChild {
		ImageView img_complete;
		public ImageView btn_taskController;
		TextView txt_taskName;
		TextView txt_taskDuration;
		TaskControllerView taskControllerView;
	}

}
