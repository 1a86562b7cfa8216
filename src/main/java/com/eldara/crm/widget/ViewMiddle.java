/*
 * Two-pane filter panel: the left list shows the groups from classifyList, and the right list
 * shows the names in rightDetailArray's row for the chosen group. Picked right rows become
 * removable chips in a horizontal strip. tEaraPosition is the chosen group, and childrenItem is
 * the one list the right adapter was built over, so group changes refill it in place and then
 * notify. Each group keeps its own click map in isMultiMap, which is handed to the right adapter.
 * Chips are tracked per group in filterBeansMap for single-select groups and by a position key in
 * fCBeanMap for multi-select groups.
 */
package com.eldara.crm.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.adapter.FilterContentAdapter;
import com.eldara.crm.adapter.TextAdapter;
import com.eldara.crm.domain.ClassifyBean;
import com.eldara.crm.domain.FilterContentBean;
import com.eldara.crm.widget.hzlist.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ViewMiddle extends LinearLayout implements ViewBaseAction{

	private OnSelectListener mOnSelectListener;
	private ListView regionListView,plateListView;
	private TextAdapter earaListViewAdapter;//区域
	private TextAdapter plateListViewAdapter;//板块
	private FilterContentAdapter filterContentAdapter;//事件
	private HorizontalListView horizontalListView;
	/**
	 * Filled in place, never replaced, because earaListViewAdapter was built over this list
	 * object.
	 */
	private ArrayList<ClassifyBean> groups = new ArrayList<ClassifyBean>();

	/**
	 * Same in-place rule for the right adapter: the current group's rows are copied in from
	 * children.
	 */
	private LinkedList<ClassifyBean> childrenItem = new LinkedList<ClassifyBean>();
	/**
	 * Key i holds the right-pane rows for group i, built from rightDetailArray[i].
	 */
	private SparseArray<LinkedList<ClassifyBean>> children = new SparseArray<LinkedList<ClassifyBean>>();
	/**
	 * Positions scrolled to by setDefaultSelect; tBlockPosition changes only in updateShowText.
	 */
	private int tEaraPosition = 0,tBlockPosition=0;
	private String showString = "不限";
	/**
	 * Group index mapped to that group's click map (right index to flag); each map is created when
	 * its group is first shown.
	 */
	private Map<Integer, Map<Integer, Boolean>> isMultiMap;
	/**
	 * Multi-select chips keyed by the left and right positions joined as text, e.g. group 2 row 5
	 * gives "25".
	 */
	private Map<String, FilterContentBean> fCBeanMap;
	private List<FilterContentBean> filterContentBeans;
	private FilterContentBean filterContentBean;
	/**
	 * Single-select chips per group, so a new pick can replace that group's earlier chips.
	 */
	private Map<Integer,List<FilterContentBean>> filterBeansMap;
	private List<FilterContentBean> sfilterContentBeans;
	private List<ClassifyBean> classifyList;
	private String[][] rightDetailArray;

	private CrmApplication crmApp;

	public ViewMiddle(Activity context, AttributeSet attrs) {
		super(context, attrs);
		// Starts with no groups and no rightDetailArray, so both panes stay empty until
		// notifyData.
		this.classifyList = new ArrayList<ClassifyBean>();
		// The app's Application object must be a CrmApplication or this cast throws.
		crmApp = (CrmApplication) context.getApplication();
		init(context);
	}

	public ViewMiddle(Activity context,List<ClassifyBean> classifyList,String[][] rightDetailArray) {
		super(context);
		this.classifyList = classifyList;
		this.rightDetailArray = rightDetailArray;
		crmApp = (CrmApplication) context.getApplication();
		init(context);
	}
	/**
	 *
	 * 推送信息进入时首次刷新数据显示data
	 * **/
	public void updateShowText(String showArea,String showBlock){
		// Either null returns with no change. If no group is named showArea, tEaraPosition and
		// childrenItem stay as they were, and the row search runs over the current group's rows.
		if(showArea==null||showBlock==null){
			return;
		}
		//设置区域
		for(int i=0;i<groups.size();i++){
			if(groups.get(i).getName().equals(showArea)){
				childrenItem.clear();
				// SparseArray.size counts keys, which are 0..n-1 here, so this guards
				// children.get(i).
				if(i<children.size()){
					childrenItem.addAll(children.get(i));
				}

				tEaraPosition = i;
				break;
			}
		}
		//设置板块
		for(int j=0;j<childrenItem.size();j++){
			// Row names are compared with 不限 removed against the trimmed block text, so a row
			// named 不限 matches a blank showBlock; setDefaultSelect then scrolls both lists to the
			// found positions.
			if(childrenItem.get(j).getName().replace("不限", "").equals(showBlock.trim())){
				tBlockPosition = j;
				break;
			}
		}
		setDefaultSelect();

	}

	//获取事件列表
	public List<FilterContentBean> getFilterContentBeans(){
		return filterContentBeans;
	}
	/**
	 *
	 * 首次刷新数据显示data
	 * **/
	public void notifyData(List<ClassifyBean> classifyList,String[][] rightDetailArray){
		//区域Adapter
		this.groups.clear();
		// groups is refilled in place, but tEaraPosition is kept, so it must still be a valid
		// index into the new list.
		for(int i=0;i<classifyList.size();i++){
			this.groups.add(classifyList.get(i));
		}
		for(int i=0;i<classifyList.size();i++){
			LinkedList<ClassifyBean> tItem = new LinkedList<ClassifyBean>();
			if(rightDetailArray!=null&&rightDetailArray.length>0){
				// When rightDetailArray is non-empty it needs at least one row per group, or
				// indexing past its end throws.
				for(int j=0;j<rightDetailArray[i].length;j++){
					ClassifyBean classifyBean1 = new ClassifyBean();
					classifyBean1.setName(rightDetailArray[i][j]);
					tItem.add(classifyBean1);
				}
			}

			children.put(i, tItem);
		}


		// A group whose name contains 所属人 puts the right adapter in person mode; the same test
		// picks getContactName for the shown text on right clicks.
		if(groups.get(tEaraPosition).getName().contains("所属人")){
			plateListViewAdapter.setIsPerson(true);
		}else{
			plateListViewAdapter.setIsPerson(false);
		}
		//板块Adapter
		childrenItem.clear();
		childrenItem.addAll(children.get(tEaraPosition));
		plateListViewAdapter.notifyDataSetChanged();
		//多选map
		if(isMultiMap.get(tEaraPosition) == null){

			HashMap<Integer, Boolean> clickMap = new HashMap<Integer, Boolean>();
			isMultiMap.put(tEaraPosition,clickMap);
		}
		plateListViewAdapter.setClickMap(isMultiMap.get(tEaraPosition),groups.get(tEaraPosition).isMultiSelect());

		//区域Adapter
		earaListViewAdapter.notifyDataSetChanged();
	}
	/**
	 *
	 * 清楚所有数据
	 * **/
	public void clearData(){
		// For each chip, this clears its right index from its group's click map and drops its
		// fCBeanMap key. The right list then shows the row unselected, and a later multi-select
		// click adds the chip again instead of removing it.
		int count = filterContentBeans.size();
		for (int i = 0; i<count	; i++) {
			FilterContentBean fCBean = filterContentBeans.get(i);
			Map<Integer, Boolean> multMap = isMultiMap.get(fCBean.getLeftPosition());
			multMap.remove(fCBean.getRightPosition());
			//移除map里面点击的右侧列表集合
			fCBeanMap.remove(fCBean.getLeftPosition()+""+fCBean.getRightPosition());
		}
		//清空事件列表
		filterContentBeans.clear();
		if(filterContentBeans.size()==0){
			horizontalListView.setVisibility(View.GONE);
		}
		filterContentAdapter.notifyDataSetChanged();
		plateListViewAdapter.notifyDataSetChanged();
	}
	/**
	 *
	 * 初始化控件
	 * **/
	private void init(final Activity context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_region, this, true);
		regionListView = (ListView)findViewById(R.id.listView);
		plateListView = (ListView)findViewById(R.id.listView2);

		// The chip list and key map exist before the chip adapter and the click handlers that use
		// them.
		filterContentBeans = new ArrayList<FilterContentBean>();
		fCBeanMap = new HashMap<String, FilterContentBean>();
		horizontalListView = (HorizontalListView)findViewById(R.id.my_recycler_view);

		filterContentAdapter = new FilterContentAdapter(context, filterContentBeans);
		horizontalListView.setAdapter(filterContentAdapter);
		horizontalListView.setDividerWidth(10);
		filterContentAdapter.setClickListener(new FilterContentAdapter.ClickListener() {

			@Override
			public void click(int position) {
				// Same cleanup as clearData but for one chip; the strip hides once the last chip
				// is gone.
				FilterContentBean fCBean = filterContentBeans.get(position);
				Map<Integer, Boolean> multMap = isMultiMap.get(fCBean.getLeftPosition());
				multMap.remove(fCBean.getRightPosition());
				filterContentBeans.remove(position);
				//移除map里面点击的右侧列表集合
				fCBeanMap.remove(fCBean.getLeftPosition()+""+fCBean.getRightPosition());
				if(filterContentBeans.size()==0){
					horizontalListView.setVisibility(View.GONE);
				}
				filterContentAdapter.notifyDataSetChanged();
				plateListViewAdapter.notifyDataSetChanged();
			}
		});

		groups.clear();
		for(int i=0;i<classifyList.size();i++){
			this.groups.add(classifyList.get(i));
		}
		for(int i=0;i<classifyList.size();i++){
			LinkedList<ClassifyBean> tItem = new LinkedList<ClassifyBean>();
			if(rightDetailArray!=null&&rightDetailArray.length>0){
				for(int j=0;j<rightDetailArray[i].length;j++){
					ClassifyBean classifyBean1 = new ClassifyBean();
					classifyBean1.setName(rightDetailArray[i][j]);
					tItem.add(classifyBean1);
				}
			}
			children.put(i, tItem);
		}

		// Created before the put below, so group 0 has a click map from the start.
		isMultiMap = new HashMap<Integer, Map<Integer, Boolean>>();
		filterBeansMap = new HashMap<Integer, List<FilterContentBean>>();
		earaListViewAdapter = new TextAdapter(context,  groups,R.drawable.choose_item_selected,R.drawable.choose_eara_item_selector);
		earaListViewAdapter.setTextSize(14);
		regionListView.setAdapter(earaListViewAdapter);
		isMultiMap.put(tEaraPosition,new HashMap<Integer, Boolean>());
		earaListViewAdapter.setSelectedPosition(tEaraPosition,false);
		// This handler uses plateListViewAdapter, which is assigned only further down; it runs on
		// clicks, after init has finished.
		earaListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, final int position) {
				// Positions with no entry in children are ignored. Otherwise the group's click map
				// is fetched or created, childrenItem is refilled, the right adapter gets that map
				// and the group's multi-select flag, and the right list scrolls to the top.
				if(position<children.size()){
					Map<Integer, Boolean> clickMap;
					if(isMultiMap.get(position) == null){
						clickMap = new HashMap<Integer, Boolean>();
						isMultiMap.put(position,clickMap);
					}else{
						clickMap = isMultiMap.get(position);
					}
					tEaraPosition = position;// 相当于左侧listview的点击事件
					childrenItem.clear();
					if(groups.get(position).getName().contains("所属人")){
						plateListViewAdapter.setIsPerson(true);
					}else{
						plateListViewAdapter.setIsPerson(false);
					}
					childrenItem.addAll(children.get(position));
					//右侧列表多选设置
					plateListViewAdapter.setClickMap(clickMap,groups.get(position).isMultiSelect());
					plateListViewAdapter.notifyDataSetChanged();
					plateListView.setSelection(0);
				}
			}
		});

		if(tEaraPosition<children.size()){
			childrenItem.addAll(children.get(tEaraPosition));}


		plateListViewAdapter = new TextAdapter(context, childrenItem,R.drawable.choose_item_right,R.drawable.choose_plate_item_selector);
		// groups is empty when built by the (Activity, AttributeSet) constructor, hence the size
		// check before get.
		if(groups.size()>0&&groups.get(tEaraPosition).getName().contains("所属人")){
			plateListViewAdapter.setIsPerson(true);
		}else{
			plateListViewAdapter.setIsPerson(false);
		}
		plateListViewAdapter.setIsCancle(true);
		plateListViewAdapter.setTextSize(14);
		plateListViewAdapter.setDrawableRight(true);
		plateListView.setAdapter(plateListViewAdapter);
		plateListViewAdapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// showString is updated even without a listener, but the chip list changes only
				// when a listener is registered, and only after it is notified.
				if(groups.get(tEaraPosition).getName().contains("所属人")){
					showString = crmApp.getContactName(childrenItem.get(position).getName());
				}else{
					showString = childrenItem.get(position).getName();
				}
				if(mOnSelectListener!=null){
					mOnSelectListener.getValue(showString);
					// 单选：重建当前左侧分类的事件列表
					if(!plateListViewAdapter.getMultiSelect()){
						if(filterBeansMap.get(tEaraPosition)==null){
							sfilterContentBeans = new ArrayList<FilterContentBean>();
							filterBeansMap.put(tEaraPosition, sfilterContentBeans);
						}else{
							sfilterContentBeans = filterBeansMap.get(tEaraPosition);
						}
						// Removes this group's earlier chips from the strip, then adds one chip
						// per click-map entry, each with the clicked row's text and position; an
						// empty click map leaves the group with no chip.
						filterContentBeans.removeAll(sfilterContentBeans);
						sfilterContentBeans.clear();
						Map<Integer, Boolean> map = plateListViewAdapter.getClickMap();
						for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
							filterContentBean = new FilterContentBean();
							filterContentBean.setLeftString(groups.get(tEaraPosition).getName());
							filterContentBean.setRightString(showString);
							filterContentBean.setLeftPosition(tEaraPosition);
							filterContentBean.setRightPosition(position);
							sfilterContentBeans.add(filterContentBean);
						}
						filterContentBeans.addAll(sfilterContentBeans);
					}else{
						
						// 多选：未选中则加入事件列表，已选中则移除
						if(fCBeanMap.get(tEaraPosition+""+position) == null){
							filterContentBean = new FilterContentBean();
							filterContentBean.setLeftString(groups.get(tEaraPosition).getName());
							filterContentBean.setRightString(showString);
							filterContentBean.setLeftPosition(tEaraPosition);
							filterContentBean.setRightPosition(position);
							filterContentBeans.add(filterContentBean);
							fCBeanMap.put(tEaraPosition+""+position, filterContentBean);
						}else{
							filterContentBean = fCBeanMap.get(tEaraPosition+""+position);
							filterContentBeans.remove(filterContentBean);
							fCBeanMap.remove(tEaraPosition+""+position);
						}
					}

					if(filterContentBeans.size()>0){
						horizontalListView.setVisibility(View.VISIBLE);
						// Runs only when the strip goes to exactly one chip: the first chip view
						// is measured with unspecified specs (0, 0), and the strip height is set
						// to that height plus 15 px; later chips keep that height. The strip's
						// layout params must be RelativeLayout params for the cast.
						if(filterContentBeans.size()==1){

							View listItem = filterContentAdapter.getView(0,null, horizontalListView);
							listItem.measure(0, 0);
							int totalHeight = listItem.getMeasuredHeight();
							RelativeLayout.LayoutParams para;
							para = (RelativeLayout.LayoutParams) horizontalListView.getLayoutParams();
							para.height = totalHeight+15;
							horizontalListView.setLayoutParams(para);
						}
					}else{
						horizontalListView.setVisibility(View.GONE);
					}
					filterContentAdapter.notifyDataSetChanged();
				}
			}
		});
		// The initial text comes from row tBlockPosition (0 here) of group 0 with 不限 removed; with
		// no rows, the initial 不限 becomes an empty string.
		if(tBlockPosition<childrenItem.size()){
			showString = childrenItem.get(tBlockPosition).getName();
		}
		if(showString.contains("不限")){
			showString = showString.replace("不限", "");
		}
		setDefaultSelect();

	}

	public void setDefaultSelect(){
		regionListView.setSelection(tEaraPosition);
		plateListView.setSelection(tBlockPosition);
	}
	/**
	 * Returns the last right-row text picked (a contact name for 所属人 groups), or the initial text
	 * from init.
	 */
	public String getShowText(){
		return showString;
	}
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		/**
		 * Called with the picked right-row text before the chip strip is updated.
		 */
		public void getValue(String showText);
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

}
