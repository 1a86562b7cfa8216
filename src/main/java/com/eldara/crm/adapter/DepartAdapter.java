/*
 * Lists departments in two modes chosen by openWay. In mode 1 each row shows a check box, and a
 * tap picks that one department: the selection is reset to it, and when a form position was given
 * the sheet bean gets its id and option info. The hosting Activity then finishes with the id and
 * name as its result. In other modes rows show an arrow, and a tap passes the department to the
 * StartActivity callback, which opens sub-departments when it has children and the contact list
 * otherwise.
 */
package com.eldara.crm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.domain.DepartBean;
import com.eldara.crm.domain.SheetBean;
import com.eldara.crm.utils.ViewHolder;

import java.util.List;

//部门列表适配器
public class DepartAdapter extends BaseAdapter {

	private Activity mContext;
	private LayoutInflater mInflater;
	private DepartBean departBean;

	private List<DepartBean> departBeans;

	private int openWay = 0; // 0:查看加载跳转 1:从审批页面跳转过来的选择部门页面
	// 当前编辑的表单项
	private SheetBean sheetBean;
	// 页面跳转回调
	private StartActivity startActivity;
	// 被点击的item的位置
	private int mPosition;
	/**
	 * Option info of the edited sheet bean, mapping department id to name, and null when the bean
	 * had none.
	 */
	private SparseArray<String> clickSpar;
	private CrmApplication crmApp;
	// 存储被选中的部门的Id
	private SparseArray<String> isCheck;

	public DepartAdapter(Activity context,
			List<DepartBean> departBeans, int openWay, int position) {
		this.mContext = context;
		this.departBeans = departBeans;
		this.openWay = openWay;
		this.mPosition = position;
		isCheck = new SparseArray<String>();
		// A position of -1 means no form item, otherwise the first entry of the bean's saved
		// option info preselects that department's check box.
		if (position != -1) {
			if (crmApp == null) {
				crmApp = (CrmApplication) context.getApplication();
			}

			// position must be a valid index into the application's user sheet beans.
			sheetBean = crmApp.getUserSheetBeans().get(position);
			clickSpar = sheetBean.getOptionInfo();
			if (clickSpar != null) {
				isCheck.put(clickSpar.keyAt(0), clickSpar.valueAt(0));
			}
		}
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later edits to that list show at the
	 * next redraw.
	 */
	public void setDataSetChanged(List<DepartBean> departBeans) {
		this.departBeans = departBeans;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// departBeans must not be null, because no null check guards the count.
		return departBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return departBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.depart_item,
					null);
		}
		TextView departmentName = ViewHolder.get(convertView,
				R.id.id_department_name);
		CheckBox departCheck = ViewHolder.get(convertView, R.id.depart_check);
		ImageView jtImage = ViewHolder.get(convertView, R.id.id_jt_image);
		RelativeLayout departLayout = ViewHolder.get(convertView,
				R.id.id_depart_layout);

		// departBean is one field overwritten on every bind, which is why the click listener reads
		// departBeans by position instead.
		departBean = departBeans.get(position);

		departmentName.setText(departBean.getDepartName());

		if (openWay == 1) {
			departCheck.setVisibility(View.VISIBLE);
			jtImage.setVisibility(View.GONE);
			// The check state is recomputed on every bind because rows are recycled, and isCheck
			// holds at most one entry.
			if (isCheck.get(departBean.getDepartId()) != null) {
				departCheck.setChecked(true);
			} else {
				departCheck.setChecked(false);
			}
		} else {
			departCheck.setVisibility(View.GONE);
			jtImage.setVisibility(View.VISIBLE);
		}

		// A new listener is attached on each bind so that it captures this row's final position.
		departLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (openWay == 1) {
					// Clearing first keeps the choice single-select before the chosen department
					// is stored.
					isCheck.clear();
					isCheck.append(departBeans.get(position).getDepartId(),
							departBeans.get(position).getDepartName());
					notifyDataSetChanged();
					if (mPosition != -1) {
						if (sheetBean != null) {
							sheetBean.setValue((departBeans.get(position)
									.getDepartId()));
							// If the bean had no option info, a new map is created and attached to
							// it, otherwise the map read in the constructor is emptied and
							// refilled in place.
							if (clickSpar == null) {
								clickSpar = new SparseArray<String>();
								clickSpar.put(departBeans.get(position)
										.getDepartId(), departBeans
										.get(position).getDepartName());
								sheetBean.setOptionInfo(clickSpar);
							} else {
								clickSpar.clear();
								clickSpar.put(departBeans.get(position)
										.getDepartId(),
										departBeans.get(position)
												.getDepartName());
							}
						}
					}
					// Choosing a department ends the screen with RESULT_OK; a form item also
					// keeps the choice in its sheet bean.
					mContext.setResult(Activity.RESULT_OK, new Intent().putExtra("departId", departBeans.get(position)
							.getDepartId()).putExtra("departName", departBeans.get(position).getDepartName()));
					mContext.finish();
				} else if (startActivity != null) {
					// getChildren must not return null, and a non-empty list means there are
					// sub-departments to drill into.
					if (departBeans.get(position).getChildren().size() > 0) {
						startActivity.startDepartActivity(departBeans
								.get(position));
					} else {
						startActivity.startContactlistActivity(departBeans
								.get(position));
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Implemented by the hosting screen to open the next page, and when none is set, taps outside
	 * mode 1 do nothing.
	 */
	public interface StartActivity {
		// 跳转联系人列表页面
		public void startContactlistActivity(DepartBean depart);

		// 跳转部门列表页面
		public void startDepartActivity(DepartBean depart);
	}

	public void setStartActivity(StartActivity startActivity) {
		this.startActivity = startActivity;
	}
}
