/*
 * Binds a raw List of CardGroup objects to rows that show a name, a count and a radio button.
 * selectMode decides what a tap does. In select mode the tap stores the row as selectedPosition
 * and redraws, so only that row's button is checked. Otherwise the tap goes to the group listener,
 * if one is set. editMode is only stored and returned here.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.domain.CardGroup;
import com.eldara.crm.utils.ViewHolder;

import java.util.List;

/**
 * The groups of the card holder, with their card counts. In select mode a tap marks the row
 * (getSelectedPosition, -1 for none); otherwise it goes to the group listener.
 */
public class CardGroupAdapter extends BaseAdapter {

	/** A tapped row outside select mode. */
	public interface GroupListener {
		void onGroupClick(int position);
	}

	private final Context context;
	/**
	 * This is a raw list; getView casts each element to CardGroup.
	 */
	private final List groups;
	private boolean selectMode;
	private boolean editMode;
	/**
	 * This holds a row position, not a group, so it refers to whatever sits at that index if the
	 * list changes.
	 */
	private int selectedPosition = -1;
	private GroupListener groupListener;

	public CardGroupAdapter(Context context, List groups) {
		this.context = context;
		this.groups = groups;
	}

	/**
	 * This does not redraw; rows already on screen switch their radio buttons at their next
	 * getView.
	 */
	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setGroupListener(GroupListener groupListener) {
		this.groupListener = groupListener;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_card_group, parent, false);
		}
		CardGroup group = (CardGroup) groups.get(position);
		((TextView) ViewHolder.get(convertView, R.id.id_group_name)).setText(group.getName());
		((TextView) ViewHolder.get(convertView, R.id.id_group_count)).setText(String.valueOf(group.getCount()));
		RadioButton check = ViewHolder.get(convertView, R.id.id_group_check);
		// GONE rather than INVISIBLE, so the button takes no space outside select mode.
		check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
		// This is set on every bind because convertView is reused. With selectedPosition 2, row 2
		// is checked, and a view recycled from row 2 and shown at row 5 comes out unchecked.
		check.setChecked(position == selectedPosition);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectMode) {
					selectedPosition = position;
					// Rebinding every row clears the previous pick's button and checks the new
					// one.
					notifyDataSetChanged();
				} else if (groupListener != null) {
					groupListener.onGroupClick(position);
				}
			}
		});
		return convertView;
	}
}
