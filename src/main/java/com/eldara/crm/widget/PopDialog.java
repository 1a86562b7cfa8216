/*
 * Wraps a QuickAction menu built from a list of maps, placing items in two rows split by a
 * threshold action id. initData must run before showPopDialog or dismissPopDialog, since it
 * creates the QuickAction. Clicking the threshold item expands the hidden items instead of
 * reporting it; other clicks go to the listener set by setActionItemClickListener, and dismissal
 * can hide the expanded items again.
 */
package com.eldara.crm.widget;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

public class PopDialog {
	private Context mContext;
	private QuickAction quickAction;
	private int flagMoreItem =3;
	private String[] mItemList;
	private IOnActionItemClickListener mListener;
	/**
	 * When true, the threshold item's extra items are hidden again each time the menu is
	 * dismissed.
	 */
	private boolean nonVisibleMode = true;  //是否拒绝两行，false时不拒绝两行;true时拒绝两行
	
	// 菜单控件单击监听器.
	QuickAction.OnActionItemClickListener onActionItemClickListener = new QuickAction.OnActionItemClickListener() {

		@Override
		public void onItemClick(QuickAction source, int pos, int actionId,String actionName) {
			// The threshold item acts as a toggle for more items and is never reported to the
			// listener.
			if(actionId==flagMoreItem){ 
				quickAction.displayMoreItem(actionId);
			}else{
				mListener.itemClick(actionId,actionName);
			}
		}
	};

	// 菜单控件消失监听.
	QuickAction.OnDismissListener onDismissListener = new QuickAction.OnDismissListener() {

		@Override
		public void onDismiss() {
			if (nonVisibleMode) {
				quickAction.hideMoreItem(flagMoreItem);
			}
		}
	};

	public PopDialog(Context context,boolean mode){
		mContext = context;
		this.nonVisibleMode = mode;
	}
	public void setVisibleMode(boolean mode){
		this.nonVisibleMode = mode;
	}


	/**
	 * 根据数据初始化队列数据.
	 * @param itemList    数据            
	 * @param MoreItemAction 拒绝显示的阀值
	 */
	public void initData(List<Map<String,Object>> itemList,int MoreItemAction){
			quickAction = new QuickAction(mContext);
			quickAction.cleanAllView();
			flagMoreItem=MoreItemAction;
		for (int i = 0; i < itemList.size(); i++) {
			ActionItem mItem = null;
			Map<String, Object> itemInfo = itemList.get(i);
			// Each map needs Integer values under actionId and resourseId, because unboxing a
			// missing value throws NullPointerException.
			int actionId = (Integer) itemInfo.get("actionId");
			String actionName = null;
			   if((String) itemInfo.get("actionName")==null){
				   actionName="";
			   }else{
				   actionName = (String) itemInfo.get("actionName");
			   }
			
			String itemName = (String) itemInfo.get("itemName");
			int resouseId = (Integer) itemInfo.get("resourseId");
			// A resource id of -1 means the item has no icon.
			if(resouseId==-1){
				 mItem = new ActionItem(actionId, itemName, actionName,null);
			}else{
				 mItem = new ActionItem(actionId, itemName, actionName,mContext.getResources().getDrawable(resouseId));
			}
			if(actionId==flagMoreItem){
			  mItem.setSticky(true); 
			}
		// With threshold 3 and ids 1 to 5 in order: 1 and 2 go to row 1 with true, 3 to row 1 with
		// false and marked sticky, 4 to row 2 with true, and 5 to row 2 with false as the last
		// entry.
		if(actionId<=flagMoreItem){  //位置：第一行
			if(actionId==flagMoreItem){
				quickAction.addActionItem(mItem,1,false);
			}else{
			if(i==(itemList.size()-1)){
			quickAction.addActionItem(mItem,1,false);
			}else{
			quickAction.addActionItem(mItem,1,true);
			}
			}
		}else{   //位置：第二行 
			if(i==(itemList.size()-1)){
				quickAction.addActionItem(mItem, 2,false);
			}else{
				quickAction.addActionItem(mItem, 2,true);
			}
		}
		}
		quickAction.setOnActionItemClickListener(onActionItemClickListener);
		quickAction.setOnDismissListener(onDismissListener);
	}
	

	/**
	 * 显示PopDialog.
	 * @param parent 根据某控件的位置，显示.
	 */
	public void showPopDialog(View parent){
		quickAction.show(parent);
		quickAction.setAnimStyle(2);
	}
	
	public void dismissPopDialog(){
		quickAction.dismiss();
	}
	
	/**
	 * 回调函数 
	 */
    public interface  IOnActionItemClickListener{
    	   /**
    	    * ActionItem 单击事件.
    	    * @param actionId  所单击ActionItem的ID号
    	    */
    	  public void itemClick(int actionId,String actionName);
    }
    
    /**
     * 设置菜单项单击事件回调函数.
     * @param mListener 回调函数实例
     */
    public void setActionItemClickListener(IOnActionItemClickListener mListener){
    	this.mListener = mListener;
    }
}
