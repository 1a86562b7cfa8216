/*
 * Shows enterprise names and checks the row whose "enterpriseId" equals the static
 * SwitchCompanyActivity.qyId. A row tap writes that row's id into qyId and redraws, so the
 * selection lives in the activity's static field, not in the adapter. When the activity's static
 * page is 1, refresh first sets qyId from the enterprise id stored in HXPreferenceUtils.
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
import com.eldara.crm.activity.SwitchCompanyActivity;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.utils.ViewHolder;

import java.util.List;
import java.util.Map;

/**
 *  企业切换 adpater
 * 
 *
 */
public class SwitchCompanyAdapter extends BaseAdapter {
	private List<Map<String, Object>> epListBeans;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Shared by every getView and every click, so it holds whichever row was touched last.
	 */
	private Map<String, Object> map;

	public SwitchCompanyAdapter(Context pContext,
			List<Map<String, Object>> epListBeans) {
		this.mContext = pContext;
		this.epListBeans = epListBeans;
		mInflater = LayoutInflater.from(pContext);

	}

	/**
	 * 重新获取数据填本地
	 * 
	 */
	public void refresh(List<Map<String, Object>> epListBeans) {
		this.epListBeans = epListBeans;
        // Only the first page resets qyId to the stored enterprise, so loading later pages keeps
        // the current pick.
        if (SwitchCompanyActivity.page==1) {
        	SwitchCompanyActivity.qyId = HXPreferenceUtils.getInstance()
					.getEnterpriseId();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return epListBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return epListBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.switch_company_item, null);
		}
		map = epListBeans.get(position);
		TextView companyName = (TextView) ViewHolder.get(convertView,
				R.id.id_company_name);
		CheckBox companyCheck = (CheckBox) ViewHolder.get(convertView,
				R.id.id_company_check);
		companyName.setText(map.get("companyName") + "");

		// A qyId of -1 checks no row. The id is parsed from its string form, so a missing key
		// parses "null" and throws NumberFormatException.
		if (SwitchCompanyActivity.qyId != -1
				&& SwitchCompanyActivity.qyId == Integer.parseInt(map
						.get("enterpriseId") + "")) {
			companyCheck.setChecked(true);
		} else {
			companyCheck.setChecked(false);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read again by position because the shared field may now hold another row's map.
				map = epListBeans.get(position);
				// Redraw only when the pick changes; tapping the checked row does nothing.
				if (SwitchCompanyActivity.qyId != Integer.parseInt(map
						.get("enterpriseId") + "")) {
					SwitchCompanyActivity.qyId = Integer.parseInt(map
							.get("enterpriseId") + "");
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

}
