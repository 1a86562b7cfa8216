/*
 * A row of three action buttons for one group of an expandable task list, each reporting the
 * stored group index to ITaskControllerViewCallback. The index is read at click time, so
 * setGroupIndex retargets a reused view without touching its listeners. setState only changes the
 * label of the complete button. The callback is set only by the three-argument constructor, so a
 * view inflated from XML has none and its clicks return at once.
 */
package com.eldara.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.utils.CommonUtils;

/*
 * 任务列表Group View控制类
 */
public class TaskControllerView extends LinearLayout{
	private LinearLayout btnCompleteLayout,btnDelayTimeLayout,btnDeleteMissionLayout;
	private TextView txtComplete ,txtDelayTime,txtDeleteMission;
	private int state;
	private Context mContext;
	private ITaskControllerViewCallback btnControllerCallback;
	private int groupIndex;

	public TaskControllerView(Context context,int groupIndex, ITaskControllerViewCallback callback) {
		super(context);
		this.mContext = context;
		this.groupIndex = groupIndex;
		this.btnControllerCallback = callback;
		initData();
	}
	
	/**
	 * The click listener reads this field on each click, so a new value applies to the next click
	 * without reattaching listeners.
	 */
	public void setGroupIndex(int groupIndex){
		this.groupIndex = groupIndex;
	}
	
	public void setState(int state)
	{
		this.state =state;
		updateControllerUI();
	}
	
	public TaskControllerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initData();
	}
	
	private void initData()
	{
		// Inflating with this view as root adds the layout's views as its children, so the
		// findViewById calls below search them.
		View view = LayoutInflater.from(mContext).inflate(R.layout.task_controller_view, this);
		btnCompleteLayout = (LinearLayout)view.findViewById(R.id.btnCompleteLayout);
		btnDelayTimeLayout = (LinearLayout)view.findViewById(R.id.btnDelayTimeLayout);
		btnDeleteMissionLayout = (LinearLayout)view.findViewById(R.id.btnDeleteMissionLayout);
		
		txtComplete = (TextView)view.findViewById(R.id.txtComplete);
		txtDelayTime = (TextView)view.findViewById(R.id.txtDelayTime);
		txtDeleteMission = (TextView)view.findViewById(R.id.txtDeleteMission);
		setListener();
	}
	
	 private void setListener() {
		 btnCompleteLayout.setOnClickListener(onClickListener);
		 btnDelayTimeLayout.setOnClickListener(onClickListener);
		 btnDeleteMissionLayout.setOnClickListener(onClickListener);
	 }
	 
	View.OnClickListener onClickListener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a callback, clicks are ignored rather than throwing.
			if (btnControllerCallback == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.btnCompleteLayout:
				CommonUtils.LOGV("taskctl", "groupIndex === " + groupIndex);
				btnControllerCallback.completeMission(groupIndex);
				break;
			case R.id.btnDelayTimeLayout:
				CommonUtils.LOGV("taskctl", "groupIndex === " + groupIndex);
				btnControllerCallback.delayMission(groupIndex);
				break;
			case R.id.btnDeleteMissionLayout:
				CommonUtils.LOGV("taskctl", "groupIndex === " + groupIndex);
				 btnControllerCallback.deleteExpandableItem(groupIndex);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Group Item Controller Callback
	 *
	 */
	public interface ITaskControllerViewCallback{
		public void completeMission(int groupIndex);
		public void delayMission(int groupIndex);
		public void deleteExpandableItem(int groupIndex);
	}
	
	private void updateControllerUI()
	{
		// State 1 shows the complete label and state 2 the not-complete label; any other value
		// leaves the previous text in place.
		if(state == 1){
			txtComplete.setText(mContext.getResources().getString(R.string.complete));
		}else if(state == 2){
			txtComplete.setText(mContext.getResources().getString(R.string.non_complete));

		}
	}
}
