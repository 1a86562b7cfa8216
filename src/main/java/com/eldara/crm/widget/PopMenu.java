/*
 * Builds a popup sized to the whole display that hosts a filter dialog listing the given strings
 * over a coloured background layout. Tapping that background closes the popup, and callers attach
 * item-click and dismiss listeners before showing it below an anchor view. The constructor does
 * all setup, so the window and dialog exist as soon as the object does.
 */
package com.eldara.crm.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.crm.R;

/**
 * 模态框菜单弹出,筛选数据弹出菜单.
 *
 */
public class PopMenu {
	private Context context;
	public PopupWindow popupWindow; // 模态框显示
	private int displayWidth;
	private int displayHeight;
    private int viewHeight;
    private String[] mItemList;
	ViewFilterDialog dialog;

	/**
	 * The context is cast to Activity to read the display size, so any other kind of Context
	 * throws ClassCastException.
	 */
	public PopMenu(Context context,String[] itemlist,int viewHeight) {
		this.context = context;
		this.viewHeight=viewHeight;
		this.mItemList = itemlist;
		init(context);
	}

	/**
	 * 初始化popupWindow
	 * 
	 */
	private void init(Context context) 
	{
		displayWidth = ((Activity) this.context).getWindowManager()
				.getDefaultDisplay().getWidth();
		displayHeight = ((Activity) this.context).getWindowManager()
				.getDefaultDisplay().getHeight();

		RelativeLayout r = new RelativeLayout(context); // 创建PopWindow布局

		//使用自定义Dialog
		dialog = new ViewFilterDialog(context,mItemList);

		r.addView(dialog); //添加筛选对话框到PopWindow的布局中

		//设置弹出背景
		r.setBackgroundColor(context.getResources().getColor(R.color.popup_main_background));
		// Taps that reach the background layout itself dismiss the popup; outside touches are
		// turned off below, so this is how the filled area closes it.
		r.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupWindow != null && popupWindow.isShowing()) {
					dismissPopupWindow();
				}
			}
		});

		/*
		 * 创建PopupWindow对象，指定宽度和高度
		 */
		popupWindow = new PopupWindow(r, displayWidth,displayHeight);
		// 设置不能点击以外的地方使对话框消失;false才可以不消失
		popupWindow.setOutsideTouchable(false);

		//设定动画
		popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);

		//设置背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	//重新计算ListView的高度，解决ScrollView和ListView两个View都有滚动的时候
	private int getListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Sums each row's height measured with unspecified (0) specs, plus one divider between
		// each pair of rows: three 40px rows with a 2px divider give 40*3 + 2*2 = 124.
		int totalHeight = 0;
		if (listAdapter != null) { // listAdapter.getCount()返回数据项的数目
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			return totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		} else {
			return 0;
		}
	}

	/**
	 * 监听POPUPWINDOW中listview的点击监听
	 * @param listener
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// Relies on the dialog's mListView field; the listener receives taps on the filter rows.
		dialog.mListView.setOnItemClickListener(listener);
	}

	/**
	 * 监听popupwindow的dismiss事件
	 * @param listener
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	/**
	 * 使用系统的showAsDropDown方式显示popupwindow框
	 */
	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent, 0, 0); 					//系统方法，模态框父组件
		// Focus is turned off after showing, and update() applies that change to the window
		// already on screen.
		popupWindow.setFocusable(false); 							//不获取焦点
		popupWindow.update(); 										//刷新状态
	}

	/**
	 * 隐藏PopupWindow
	 */
	public void dismissPopupWindow() {
		popupWindow.dismiss(); 										// 隐藏
	}

	/**
	 * 创建一个PopAdapter适配器
	 */
	private final class PopAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private String menuItemStr; 								// 子项的字符串
		private String[] itemList;

		public PopAdapter(Context context,String[] itemlist) {
			this.mContext = context;
			this.itemList = itemlist;
			this.mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return this.itemList.length;
		}

		@Override
		public Object getItem(int position) {
			return this.itemList[position];
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever the array order changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View holder pattern: a new row inflates the item layout once and caches its TextView
			// in the tag, and a recycled row reuses that cache. A null entry skips setText, so the
			// row keeps whatever text it already showed.
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.menu_filteritem, null);
                holder.txtMenuItem = (TextView) convertView.findViewById(R.id.txt_menuitem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (getItem(position) != null) {
				menuItemStr = (String) getItem(position);
				holder.txtMenuItem.setText(menuItemStr);
			}

			return convertView;
		}

		public final class ViewHolder {

			TextView txtMenuItem;
			BadgeView badge;
		}
	}
}
