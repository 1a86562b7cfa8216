/*
 * Loads the company's work brief for a date range through ApiClient.getWorkBrief and shows it as a
 * line with the signed amount and a two-line list of statistics, with the name above the value.
 * The range comes from the constructor, from updateDates or, after the fragment is recreated, from
 * the saved state. onCreateView loads once, and updateDates loads again only while the view
 * exists. The loaded rows in stats feed both the adapter and the item clicks, so a click at
 * position n opens the ranking for the nth statistic with the same range.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.api.ApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工作简报-全部: the company's statistics for the range, each opening its ranking (RankActivity),
 * and today's signed amount, opening today's contracts (SigningTodayActivity).
 */
public class AllBriefFragment extends Fragment {

	private Date startDate, endDate;
	private TextView signingText;
	private ListView listView;
	private double signingMoney;
	private List<Map<String, Object>> stats = new ArrayList<Map<String, Object>>();

	/**
	 * The system uses this empty constructor to recreate the fragment, and onCreate then takes the
	 * range from the saved state.
	 */
	public AllBriefFragment() {
	}

	public AllBriefFragment(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the range saved by onSaveInstanceState; the key is only present when both dates
		// were set.
		if (savedInstanceState != null && savedInstanceState.containsKey("startDate")) {
			startDate = new Date(savedInstanceState.getLong("startDate"));
			endDate = new Date(savedInstanceState.getLong("endDate"));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Dates are stored as milliseconds, and only when both are known, so onCreate's
		// containsKey check means a whole range.
		if (startDate != null && endDate != null) {
			outState.putLong("startDate", startDate.getTime());
			outState.putLong("endDate", endDate.getTime());
		}
	}

	/** New range; reload says whether this fragment is shown now (else it loads when shown). */
	public void updateDates(Date startDate, Date endDate, boolean reload) {
		this.startDate = startDate;
		this.endDate = endDate;
		// Without a view the widgets do not exist yet, and onCreateView will load with the new
		// range when it runs.
		if (reload && getView() != null) {
			load();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_work_brief, container, false);
		signingText = (TextView) view.findViewById(R.id.brief_signing);
		listView = (ListView) view.findViewById(R.id.brief_list);
		signingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SigningTodayActivity.class).putExtra("money", signingMoney));
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Positions match stats because the adapter is built from this same list.
				Map<String, Object> stat = stats.get(position);
				Intent intent = new Intent(getActivity(), RankActivity.class);
				intent.putExtra("title", (String) stat.get("name"));
				intent.putExtra("id", (Integer) stat.get("id"));
				intent.putExtra("startDate", startDate.getTime());
				intent.putExtra("endDate", endDate.getTime());
				startActivity(intent);
			}
		});
		load();
		return view;
	}

	private void load() {
		ApiClient.getWorkBrief(startDate.getTime(), endDate.getTime(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The reply may arrive after the fragment has left its activity, and then there is
				// no context for the adapter, so the reply is dropped.
				if (getActivity() == null) {
					return;
				}
				// A missing signingMoney counts as 0, and the line then shows 0.0 before 元.
				signingMoney = response.optDouble("signingMoney", 0);
				signingText.setText("今日签单：" + signingMoney + "元");
				// Rows are cleared before refilling, so a reload replaces the list instead of
				// appending to it; a missing data array leaves the list empty.
				stats.clear();
				JSONArray data = response.optJSONArray("data");
				for (int i = 0; data != null && i < data.length(); i++) {
					JSONObject stat = data.optJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					// stat_id becomes the id that RankActivity receives, and stat_name and
					// stat_value are the two shown lines.
					map.put("id", stat.optInt("stat_id"));
					map.put("name", stat.optString("stat_name"));
					map.put("value", stat.optString("stat_value"));
					stats.add(map);
				}
				listView.setAdapter(new SimpleAdapter(getActivity(), stats, android.R.layout.simple_list_item_2,
						new String[] { "name", "value" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			}
		});
	}
}
