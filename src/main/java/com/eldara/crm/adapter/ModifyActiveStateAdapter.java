/*
 * Shows ModifyState entries, each with a check box, and checks the entry whose state id equals
 * selectState. Callers change the choice with setSelectState and read it back with getSelectState.
 * Rows only redraw when the caller also triggers notifyDataSetChanged.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.domain.ModifyState;
import com.eldara.crm.utils.ViewHolder;

import java.util.List;

public class ModifyActiveStateAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ModifyState> modifyStates;
	private ModifyState modifyState;
	/**
	 * Compared with ModifyState.getStateId. It starts at 0, so until it is set, only an entry with
	 * id 0 shows as checked.
	 */
	private int selectState;
	
	public ModifyActiveStateAdapter(Context _context,List<ModifyState> _modifyStates) {
		this.mContext = _context;
		this.modifyStates = _modifyStates;
		mInflater = LayoutInflater.from(mContext);
    }

	public void setSelectState(int selectState) {
		this.selectState = selectState;
	}
	
	public int getSelectState() {
		return selectState;
	}
	
	@Override
	public int getCount() {
		return modifyStates.size();
	}

	@Override
	public Object getItem(int position) {
		return modifyStates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.modify_state_item, null);
		}
		
		TextView stateName = ViewHolder.get(convertView, R.id.id_state_name);
		CheckBox stateCheck = ViewHolder.get(convertView, R.id.state_check);
		
		modifyState = modifyStates.get(position);
		stateName.setText(modifyState.getStateName());
		// Both branches set the box explicitly, because a recycled view may still be checked from
		// the row it showed before.
		if(modifyState.getStateId() == selectState) {
			stateCheck.setChecked(true);
		}else{
			stateCheck.setChecked(false);
		}
		
		return convertView;
	}
}
