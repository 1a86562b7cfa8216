/*
 * Shows a work-bench page with a title bar and a two-tab filter strip, where each tab is tied to a
 * selection panel held in an ExpandTabView. Once the activity is created, onActivityCreated builds
 * sample classify data. It then finds the views, fills them and wires their listeners, in that
 * order, since each step uses what the step before made. A pick in either panel goes through
 * onRefresh back to the matching tab label. The tab click listener swaps arrow icons and text
 * colours to mark which tab is open. Heights measured from the title bar and the tab strip are
 * passed as sizes to the ExpandTabView and the PopMenu.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldara.crm.Constant;
import com.eldara.crm.R;
import com.eldara.crm.domain.ClassifyBean;
import com.eldara.crm.widget.ExpandTabView;
import com.eldara.crm.widget.PopMenu;
import com.eldara.crm.widget.TitleView;
import com.eldara.crm.widget.ViewDialog;
import com.eldara.crm.widget.ViewMiddle;

import java.util.ArrayList;
import java.util.List;

public class BenchFragment extends Fragment {

	private TitleView titleView;
	private ExpandTabView expandTabView;
	private LinearLayout classifyLinear; // 页卡布局
	private LinearLayout linearClassify; // 点击页卡的布局1
	private LinearLayout linearSort; // 点击页卡的布局2
	private TextView textClassify; // 页卡标题
	private TextView textSort; // 页卡标题
	private ImageView imageClassify; // 页卡图标
	private ImageView imageSort; // 页卡图标

	private int viewHeight1;
	private int viewHeight2;

	private Context mContext;
	private String[][] rightDetailArray; // 排序二级列表名称
	private List<ClassifyBean> classifyList;
	private List<ClassifyBean> sortList;
	private ViewDialog viewLeft;
	private ViewMiddle viewMiddle;

	private PopMenu popMenu;

	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<View> linearArray = new ArrayList<View>();

	/** Used when the system makes the fragment again; the PopMenu is then built on the host activity. */
	public BenchFragment() {
	}

	/**
	 * Keeps the given context for building the PopMenu; when it is null, onActivityCreated falls
	 * back to the host activity.
	 */
	public BenchFragment(Context context) {
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bench_page, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mContext == null) {
			mContext = getActivity();
		}

		// /////test data
		classifyList = new ArrayList<ClassifyBean>();
		// Fills ten sample entries named 0行 through 9行; this must run before findViews, which
		// hands classifyList to the ViewDialog.
		for (int i = 0; i < 10; i++) {
			ClassifyBean classifyBean = new ClassifyBean();
			classifyBean.setName(i + "行");
			classifyList.add(classifyBean);
		}

		// sortList stays empty and is passed as is to ViewMiddle.
		sortList = new ArrayList<ClassifyBean>();
		// findViews must come first, because setValues and setListeners use the views and panels
		// it assigns.
		findViews();
		setValues();
		setListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Gives the tab view the same call it gets on a back press each time the fragment stops.
		expandTabView.onPressBack();
	}

	private void findViews() {
		titleView = (TitleView) getView().findViewById(R.id.id_crm_titleView);
		expandTabView = (ExpandTabView) getView().findViewById(
				R.id.id_expand_tab_view);
		classifyLinear = (LinearLayout) getView().findViewById(
				R.id.id_classify_linear);
		linearClassify = (LinearLayout) getView().findViewById(
				R.id.id_linear_classify);
		linearSort = (LinearLayout) getView().findViewById(R.id.id_linear_sort);
		textClassify = (TextView) getView().findViewById(R.id.id_text_classify);
		textSort = (TextView) getView().findViewById(R.id.id_text_sort);
		// The two panels are built in code rather than found in the layout, and they take the
		// lists made in onActivityCreated.
		viewLeft = new ViewDialog(getActivity(), classifyList);
		viewMiddle = new ViewMiddle(getActivity(), sortList, rightDetailArray);
		imageClassify = (ImageView) getView().findViewById(
				R.id.id_sort_condition_classify);
		imageSort = (ImageView) getView().findViewById(
				R.id.id_sort_condition_sort);

	}

	private void setValues() {
		titleView.setTitle(0, R.string.main_home, 0, 0);
		titleView.setTextColor(0, getResources().getColor(R.color.red), 0, 0);
		titleView
				.setBackground(R.drawable.crm_back_btn, 0, 0, R.drawable.title_add);
		// Only the fourth slot, the one given the title_add background above, gets a listener;
		// tapping it opens CrmTaskActivity.
		titleView.setListeners(null, null, null, new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent mIntent = new Intent(getActivity(),
						CrmTaskActivity.class);
				startActivity(mIntent);
			}
		});

		// 往数组里添加组件
		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);

		// linearArray is filled in the same order as mViewArray, so index 0 pairs viewLeft with
		// linearClassify and index 1 pairs viewMiddle with linearSort.
		linearArray.add(linearClassify);
		linearArray.add(linearSort);

		// Both heights are measured here rather than read from the layout, because getViewHeight
		// measures the view itself.
		viewHeight1 = getViewHeight(titleView); // 获取控件高度
		// The panel height is title bar plus tab strip plus status bar plus Constant.bottomHeight
		// plus 10; with a title of 96, tabs of 80, a status bar of 48 and a bottomHeight of 100,
		// that gives 334 px.
		viewHeight2 = getViewHeight(classifyLinear);

		// 给ExpandTabVie 赋值宽高属性，以及拉出和收回控件的属性
		expandTabView.setViewHeight(viewHeight1 + viewHeight2
				+ getStatusHeight(getActivity()) + Constant.bottomHeight + 10);
		expandTabView.setValue(null, mViewArray, linearArray);

		String[] markets = getResources().getStringArray(R.array.MarketFilter);

		// The PopMenu gets the same sum without the tab strip and the extra 10, which is 244 px in
		// the example above.
		popMenu = new PopMenu(mContext, markets, viewHeight1
				+ getStatusHeight(getActivity()) + Constant.bottomHeight);
		popMenu.setOnItemClickListener(popmenuItemClickListener);
		popMenu.setOnDismissListener(onDismissListener);

	}

	private void setListeners() {
		// Each panel's pick is routed to its own tab label: viewLeft to textClassify and
		// viewMiddle to textSort.
		viewLeft.setOnSelectListener(new ViewDialog.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				onRefresh(textClassify, showText);
			}
		});

		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				onRefresh(textSort, showText);
			}
		});

		expandTabView.setOnButtonClickListener(new ExpandTabView.OnButtonClickListener() {

			@Override
			public void onClick(int selectPosition) {
				// isShow is read when the callback runs: if nothing is showing, the clicked tab is
				// reset to the down arrow and text_color; if a panel is showing, the clicked tab
				// gets the up arrow and title_background while the other tab is reset.
				switch (selectPosition) {
				case 0: // 点击分类
					if (!expandTabView.isShow()) { // not showing
						imageClassify
								.setBackgroundResource(R.drawable.ic_sort_condition_down);
						textClassify.setTextColor(getActivity().getResources()
								.getColor(R.color.text_color));
					} else { // on-showing
						imageClassify
								.setBackgroundResource(R.drawable.ic_sort_condition_up);
						imageSort
								.setBackgroundResource(R.drawable.ic_sort_condition_down);
						textClassify.setTextColor(getActivity().getResources()
								.getColor(R.color.title_background));
						textSort.setTextColor(getActivity().getResources()
								.getColor(R.color.text_color));
					}
					break;
				case 1: // 点击排序
					if (!expandTabView.isShow()) { // not showing
						imageSort
								.setBackgroundResource(R.drawable.ic_sort_condition_down);
						textSort.setTextColor(getActivity().getResources()
								.getColor(R.color.text_color));
					} else { // on-showing
						imageClassify
								.setBackgroundResource(R.drawable.ic_sort_condition_down);
						imageSort
								.setBackgroundResource(R.drawable.ic_sort_condition_up);
						textClassify.setTextColor(getActivity().getResources()
								.getColor(R.color.text_color));
						textSort.setTextColor(getActivity().getResources()
								.getColor(R.color.title_background));
					}
					break;
				}
			}
		});
	}

	/**
	 * Hands the picked text together with the tab's label view to expandTabView.setTitle.
	 */
	private void onRefresh(TextView textView, String showText) {
		expandTabView.setTitle(showText, textView);
	}

	/**
	 * 获取控件的高度
	 * 
	 * @param view
	 *            需要获取高度的控件对象
	 * @return 该控件的像素高度
	 */
	public int getViewHeight(View view) {
		// UNSPECIFIED with size 0 lets the view report its own wanted size with no limit from a
		// parent, so a height is available even before the view has been laid out.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		int height = view.getMeasuredHeight();
		return height;
	}

	/**
	 * 获取通知栏高度
	 * 
	 * @param context
	 *            上下文
	 * @return 通知栏的像素高度，获取失败时为 -1
	 */
	public static int getStatusHeight(Context context) {

		// -1 is returned if any step of the lookup throws, and callers add it as is, which makes
		// their sums one pixel smaller.
		int statusHeight = -1;
		try {
			// Reads the status_bar_height resource id through reflection on the platform's
			// internal dimen class, then converts it to pixels with the context's resources.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height")
					.get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}

	/**
	 * Both listeners are field initializers, so they already exist when setValues attaches them to
	 * popMenu.
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
		}
	};
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {

		}
	};

}
