/*
 * Shows mixed search results from a list of maps, where the "type" value decides which fields a
 * row shows. For each of the four types, salesOpportunity, clue, customer and contact, getView
 * sets the visibility of the level, company, person and date lines. It then fills the name and the
 * visible fields from keys specific to that type. The list is held by reference, and refresh swaps
 * in a new one before redrawing.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.utils.ViewHolder;

import java.util.List;
import java.util.Map;

public class SearchDetailsAdapter extends BaseAdapter {
	private static final String TAG = SearchDetailsAdapter.class.getSimpleName();
	private List<Map<String, Object>> listInfos;
	private LayoutInflater inflater;
	private Context ctx;

	public SearchDetailsAdapter(Context con, List<Map<String, Object>> list) {
		// The list is not copied, so changes the caller makes to it appear on the next redraw, and
		// a null list makes getCount throw.
		listInfos = list;
		ctx = con;
		inflater = LayoutInflater.from(ctx);
	}

	/**
	 * 替换数据并刷新
	 * @param list
	 */
	public void refresh(List<Map<String, Object>> list) {
		// Replaces the reference rather than the contents, so the old list object is left
		// untouched.
		listInfos = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return listInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attach set to false lets the row use the parent's layout
			// parameters without being added to the parent, since the list adds rows itself.
			convertView = inflater.inflate(R.layout.search_details_item, parent, false);
		}
		// Each map must hold a non-null "type" value, because equals is called on it directly.
		Map<String, Object> map = (Map<String, Object>) getItem(position);
		LinearLayout item1 = ViewHolder.get(convertView, R.id.item1);
		LinearLayout item1_customer_level_ll = ViewHolder.get(convertView, R.id.item1_customer_level_ll);
		TextView item1_customer_level_tv = ViewHolder.get(convertView, R.id.item1_customer_level_tv);
		LinearLayout item1_company_name_ll = ViewHolder.get(convertView, R.id.item1_company_name_ll);
		TextView item1_company_name_tv = ViewHolder.get(convertView, R.id.item1_company_name_tv);
		LinearLayout item1_about_person_ll = ViewHolder.get(convertView, R.id.item1_about_person_ll);
		TextView item1_about_person_tv = ViewHolder.get(convertView, R.id.item1_about_person_tv);
		LinearLayout item1_creat_date_ll = ViewHolder.get(convertView, R.id.item1_creat_date_ll);
		TextView item1_creat_date_tv = ViewHolder.get(convertView, R.id.item1_creat_date_tv);
		TextView item1_name_tv = ViewHolder.get(convertView, R.id.item1_name_tv);
		TextView item1_show_jurisdiction = ViewHolder.get(convertView, R.id.item1_show_jurisdiction);

		// Every branch sets all five visibilities, because the row may be a recycled view last
		// used for another type. Opportunities show the person and creation date lines.
		if (((map.get("type")).equals("salesOpportunity"))) {
			item1_customer_level_ll.setVisibility(View.GONE);
			item1_company_name_ll.setVisibility(View.GONE);
			item1_about_person_ll.setVisibility(View.VISIBLE);
			item1_creat_date_ll.setVisibility(View.VISIBLE);
			item1_show_jurisdiction.setVisibility(View.GONE);
			// Prefixing "" turns any value into text, and a missing key shows as the word null.
			item1_name_tv.setText("" + map.get("opportunity_name"));
			item1_about_person_tv.setText("" + map.get("personal_user_name"));
			// create_date must be a boxed Long, or the cast throws.
			item1_creat_date_tv.setText(DateUtils.getStrTime_ymd((Long) map.get("create_date")));
		} else if (((map.get("type")).equals("clue"))) {
			// Clues show the company and person lines but no date, and their name comes from
			// contact_name.
			item1_customer_level_ll.setVisibility(View.GONE);
			item1_company_name_ll.setVisibility(View.VISIBLE);
			item1_about_person_ll.setVisibility(View.VISIBLE);
			item1_creat_date_ll.setVisibility(View.GONE);
			item1_show_jurisdiction.setVisibility(View.GONE);
			item1_name_tv.setText("" + map.get("contact_name"));
			item1_company_name_tv.setText("" + map.get("company_name"));
			item1_about_person_tv.setText("" + map.get("personal_user_name"));
		} else if (((map.get("type")).equals("customer"))) {
			// Customers are the only type that shows the customer level line.
			item1_customer_level_ll.setVisibility(View.VISIBLE);
			item1_company_name_ll.setVisibility(View.GONE);
			item1_about_person_ll.setVisibility(View.VISIBLE);
			item1_creat_date_ll.setVisibility(View.VISIBLE);
			item1_show_jurisdiction.setVisibility(View.GONE);
			item1_name_tv.setText("" + map.get("customer_name"));
			item1_about_person_tv.setText("" + map.get("personal_user_name"));
			item1_creat_date_tv.setText(DateUtils.getStrTime_ymd((Long) map.get("create_date")));
		} else if (((map.get("type")).equals("contact"))) {
			// Contacts show the customer_name value in the company line and hide the person line.
			item1_customer_level_ll.setVisibility(View.GONE);
			item1_company_name_ll.setVisibility(View.VISIBLE);
			item1_about_person_ll.setVisibility(View.GONE);
			item1_creat_date_ll.setVisibility(View.VISIBLE);
			item1_show_jurisdiction.setVisibility(View.GONE);
			item1_name_tv.setText("" + map.get("contact_name"));
			item1_company_name_tv.setText("" + map.get("customer_name"));
			item1_creat_date_tv.setText(DateUtils.getStrTime_ymd((Long) map.get("create_date")));
		}

		return convertView;
	}
}
