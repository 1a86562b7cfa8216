/*
 * Draws one row per search category (sales opportunity, clue, customer or contact), where each row
 * map carries a "type" string, the four result counts and a JSONArray under "data". getView picks
 * the icon, title and count from the type, flattens that category's JSON items into maps and shows
 * them in a nested ListView through SearchDetailsAdapter, then asks the hosting CrmSearchActivity
 * to size that list. Tapping a nested item opens the matching detail screen with its id. Tapping
 * the "show more" bar hands the type and all four counts back to the activity. The context is cast
 * to CrmSearchActivity, so the adapter only works when hosted there.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.activity.ClientDetailActivity;
import com.eldara.crm.activity.CrmSearchActivity;
import com.eldara.crm.activity.LinkManDetailActivity;
import com.eldara.crm.activity.SalesLeadsDetailActivity;
import com.eldara.crm.activity.SalesOpportDetailActivity;
import com.eldara.crm.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  全域搜索列表 adpater
 * 
 *
 */
public class SearchListAdapter extends BaseAdapter {
	private static final String TAG = "SearchListAdapter";
	private List<Map<String, Object>> listInfos;
	private Context ctx;
	private LayoutInflater inflater;
	/**
	 * Controls only the "show more" bar: 0 lets it appear when a category has more than two
	 * results, and any other value keeps it hidden.
	 */
	private int type;

	/**
	 * The list reference is kept as passed, and refresh later swaps it for another.
	 */
	public SearchListAdapter(Context context,
			List<Map<String, Object>> listInfos,int type) {
		this.listInfos = listInfos;
		this.type = type;
		this.ctx = context;
		this.inflater = LayoutInflater.from(ctx);
	}

	/**
	 * 重新获取数据填本地
	 * 
	 */
	public void refresh(List<Map<String, Object>> listInfos) {
		// Replacing the list and then notifying makes the ListView ask again for getCount and
		// getView, so the rows match the new results.
		this.listInfos = listInfos;
		this.notifyDataSetChanged();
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

	@SuppressWarnings({ "unchecked", "static-access" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			// Inflating against the parent with attachToRoot false applies the parent's layout
			// params without adding the view, because the ListView adds rows itself.
			convertView = inflater.inflate(R.layout.search_list_item, parent,
					false);
		}
		// The lookups run for recycled rows too, so each view below is set again for the current
		// position.
		final ListView mListView = ViewHolder.get(convertView,
				R.id.search_list_listview);
		ImageView icon_iv = ViewHolder.get(convertView, R.id.icon_iv);
		TextView name_tv = ViewHolder.get(convertView, R.id.name_tv);
		TextView number_tv = ViewHolder.get(convertView, R.id.number_tv);
		RelativeLayout show_more_rl = ViewHolder.get(convertView,
				R.id.show_more_rl);
		TextView show_more_tv = ViewHolder.get(convertView, R.id.show_more_tv);
		final Map<String, Object> map = (Map<String, Object>) getItem(position);
		Log.i(TAG, "map:---->" + map.toString());
		// Each count must be stored as an Integer: a missing key gives null, and the unboxing cast
		// then throws NullPointerException.
		final int opperNum  = (int) map.get("opperNum");
		final int customerNum  = (int) map.get("customerNum");
		final int contactNum = (int) map.get("contactNum");
		final int clueNum = (int) map.get("clueNum");
		// The same holds for "type": null throws here. A type outside the four handled strings
		// sets none of the row's views, but the show-more listener below is still attached.
		if (map.get("type").equals("salesOpportunity")) {
			icon_iv.setImageResource(R.drawable.menu_opportunity);
			name_tv.setText("销售机会");
			number_tv.setText(opperNum+"条结果");

			// For example, opperNum 5 sets the text "查看其它3个结果", and the bar shows only when type
			// is 0.
			showMore(show_more_rl, show_more_tv, opperNum);

			// This local list hides the field of the same name and holds only this category's
			// items.
			List<Map<String, Object>> listInfos = new ArrayList<Map<String, Object>>();

			JSONArray data = (JSONArray) map.get("data");

			// The opt getters return 0 or "" for missing keys. Only getJSONObject can throw, when
			// an element is not an object, and that element is then skipped.
			for (int i = 0; i < data.length(); i++) {

				try {
					JSONObject info = data.getJSONObject(i);

					int opportunity_id = info.optInt("opportunity_id");
					String opportunity_name = info.optString("opportunity_name");
					long create_date = info.optLong("create_date");
					String personal_user_name = info
							.optString("personal_user_name");

					// 封装到map中
					Map<String, Object> infosMap = new HashMap<String, Object>();
					infosMap.put("opportunity_id", opportunity_id);
					infosMap.put("opportunity_name", opportunity_name);
					infosMap.put("create_date", create_date);
					infosMap.put("personal_user_name", personal_user_name);
					infosMap.put("type", "salesOpportunity");

					// 将map添加到集合列表
					listInfos.add(infosMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// A new adapter and a new click listener are made on every bind, so a recycled row
			// never keeps a previous category's items.
			SearchDetailsAdapter mAdapter = new SearchDetailsAdapter(ctx,
					listInfos);
			mListView.setAdapter(mAdapter);
			((CrmSearchActivity) ctx).setListViewHeight(mListView);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The cast relies on the nested adapter returning the maps built above. The
					// (int) cast works because optInt values were stored as Integer.
					Map<String, Object> map  = (Map<String, Object>) mListView.getItemAtPosition(position);
					// The opportunity id goes out under the extra "crmId".
					ctx.startActivity(new Intent(ctx, SalesOpportDetailActivity.class)
							.putExtra("crmId", (int)map.get("opportunity_id")));
				}
			});

		} else if (map.get("type").equals("clue")) {
			icon_iv.setImageResource(R.drawable.menu_lead);
			name_tv.setText("销售线索");
			number_tv.setText(clueNum+"条结果");

			showMore(show_more_rl, show_more_tv, clueNum);

			List<Map<String, Object>> listInfos = new ArrayList<Map<String, Object>>();

			JSONArray data = (JSONArray) map.get("data");

			for (int i = 0; i < data.length(); i++) {

				try {
					JSONObject info = data.getJSONObject(i);

					int clue_id = info.optInt("clue_id");
					String contact_name = info.optString("contact_name");
					String company_name   = info.optString("company_name");
					String personal_user_name = info
							.optString("personal_user_name");

					// 封装到map中
					Map<String, Object> infosMap = new HashMap<String, Object>();
					infosMap.put("clue_id", clue_id);
					infosMap.put("contact_name", contact_name);
					infosMap.put("company_name", company_name );
					infosMap.put("personal_user_name", personal_user_name);
					infosMap.put("type", "clue");

					// 将map添加到集合列表
					listInfos.add(infosMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			SearchDetailsAdapter mAdapter = new SearchDetailsAdapter(ctx,
					listInfos);
			mListView.setAdapter(mAdapter);
			((CrmSearchActivity) ctx).setListViewHeight(mListView);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String, Object> map  = (Map<String, Object>) mListView.getItemAtPosition(position);
					// Clues reuse the "crmId" extra key, but the target is the leads detail
					// screen.
					ctx.startActivity(new Intent(ctx, SalesLeadsDetailActivity.class)
							.putExtra("crmId", (int)map.get("clue_id")));
				}
			});

		} else if (map.get("type").equals("customer")) {
			icon_iv.setImageResource(R.drawable.menu_account);
			name_tv.setText("客户");
			number_tv.setText(customerNum+"条结果");

			showMore(show_more_rl, show_more_tv, customerNum);

			List<Map<String, Object>> listInfos = new ArrayList<Map<String, Object>>();

			JSONArray data = (JSONArray) map.get("data");

			for (int i = 0; i < data.length(); i++) {

				try {
					JSONObject info = data.getJSONObject(i);

					int customer_id = info.optInt("customer_id");
					String customer_name = info.optString("customer_name");
					Long create_date  = info.optLong("create_date");
					String personal_user_name = info
							.optString("personal_user_name");

					// 封装到map中
					Map<String, Object> infosMap = new HashMap<String, Object>();
					infosMap.put("customer_id", customer_id);
					infosMap.put("customer_name", customer_name);
					infosMap.put("create_date", create_date);
					infosMap.put("personal_user_name", personal_user_name);
					infosMap.put("type", "customer");

					// 将map添加到集合列表
					listInfos.add(infosMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			SearchDetailsAdapter mAdapter = new SearchDetailsAdapter(ctx,
					listInfos);
			mListView.setAdapter(mAdapter);
			((CrmSearchActivity) ctx).setListViewHeight(mListView);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String, Object> map  = (Map<String, Object>) mListView.getItemAtPosition(position);
					// Customers pass the id as "customerId" and the name as a string, where a
					// missing name becomes the text "null".
					ctx.startActivity(new Intent(ctx, ClientDetailActivity.class)
							.putExtra("customerId", (int)map.get("customer_id"))
							.putExtra("customer_name",map.get("customer_name")+"" ));
				}
			});

		} else if (map.get("type").equals("contact")) {
			icon_iv.setImageResource(R.drawable.menu_contact);
			name_tv.setText("联系人");
			number_tv.setText(contactNum+"条结果");

			showMore(show_more_rl, show_more_tv, contactNum);

			List<Map<String, Object>> listInfos = new ArrayList<Map<String, Object>>();

			JSONArray data = (JSONArray) map.get("data");

			for (int i = 0; i < data.length(); i++) {

				try {
					JSONObject info = data.getJSONObject(i);

					int contact_id = info.optInt("contact_id");
					String contact_name = info.optString("contact_name");
					String customer_name   = info.optString("customer_name");
					Long create_date = info.optLong("create_date");

					// 封装到map中
					Map<String, Object> infosMap = new HashMap<String, Object>();
					infosMap.put("contact_id", contact_id);
					infosMap.put("contact_name", contact_name);
					infosMap.put("customer_name", customer_name);
					infosMap.put("create_date", create_date);
					infosMap.put("type", "contact");

					// 将map添加到集合列表
					listInfos.add(infosMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			SearchDetailsAdapter mAdapter = new SearchDetailsAdapter(ctx,
					listInfos);
			mListView.setAdapter(mAdapter);
			((CrmSearchActivity) ctx).setListViewHeight(mListView);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Map<String, Object> map  = (Map<String, Object>) mListView.getItemAtPosition(position);
					// Contacts use their own extra keys, "linkManId" and "linkManName".
					ctx.startActivity(new Intent(ctx, LinkManDetailActivity.class)
							.putExtra("linkManId", (int)map.get("contact_id"))
							.putExtra("linkManName", map.get("contact_name") + ""));
				}
			});

		}
		// The listener captures the outer row map and always passes all four counts, whichever
		// category was tapped.
		show_more_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CrmSearchActivity) ctx).showMoreSearch(
						map.get("type") + "",opperNum,customerNum,contactNum,clueNum);
			}
		});
		return convertView;
	}

	/**
	 * 查看更多部分的更新
	 * 
	 */

	private void showMore(RelativeLayout item_rl, TextView item_tv, int num) {
		// Two or fewer results always hide the bar. With more, the text counts the rest (3 gives
		// "查看其它1个结果") but the bar shows only when type is 0.
		if (num > 2) {
			item_tv.setText("查看其它" + (num - 2) + "个结果");
			if (type==0) {
				item_rl.setVisibility(View.VISIBLE);
			}else {
				item_rl.setVisibility(View.GONE);
			}
		} else {
			item_rl.setVisibility(View.GONE);
		}
	}
}
