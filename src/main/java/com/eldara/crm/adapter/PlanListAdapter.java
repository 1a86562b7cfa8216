/*
 * Presents four plan lists as the groups of an expandable list. A group header reads the label in
 * GROUP_NAMES at its position and appends the list's current size. For example, today's header
 * with three plans ends in " (3)". A child row shows a plan map's title, with its type name,
 * execution time and contact names below. No list may be null, since getChildrenCount calls size
 * on it.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The sales plans in four groups: today, tomorrow, later and earlier. It shows the caller's own
 * lists (plan maps), so the caller changes them in place and calls notifyDataSetChanged.
 */
public class PlanListAdapter extends BaseExpandableListAdapter {

	/**
	 * The order must match the order of the lists in the constructor, because one group position
	 * indexes both arrays.
	 */
	private static final String[] GROUP_NAMES = { "今天", "明天", "以后", "以前" };

	private Context mContext;
	private List[] mGroups;

	public PlanListAdapter(Context context, List today, List tomorrow, List after, List before) {
		this.mContext = context;
		this.mGroups = new List[] { today, tomorrow, after, before };
	}

	@Override
	public int getGroupCount() {
		// Always four, the length of the array built in the constructor.
		return mGroups.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroups[groupPosition].size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroups[groupPosition].get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child IDs restart at zero in each group, so they are unique only together with the group
		// position.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(GROUP_NAMES[groupPosition] + " (" + getChildrenCount(groupPosition) + ")");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// title must be a String or absent. The second line joins the other values with two
		// spaces, so a missing one shows as "null".
		Map plan = (Map) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText((String) plan.get("title"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(plan.get("typeName") + "  " + plan.get("executionTime") + "  " + plan.get("contactNames"));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every plan row can be selected, so the expandable list's child click listener receives
		// the taps.
		return true;
	}
}
