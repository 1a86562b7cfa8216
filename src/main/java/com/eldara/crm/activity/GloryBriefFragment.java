/*
 * Lists the statistics of a date range that have leaders, taken from the work brief request, and
 * opens the leaders of a tapped row in RankActivity. The range comes from the constructor or
 * updateDates and is kept through recreation in the saved state. onCreateView builds the list and
 * loads once, and updateDates reloads only while a view exists. Each load clears glories, rebuilds
 * it from the response and sets a new SimpleAdapter over it, so list positions match glories one
 * to one.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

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
 * 工作简报-荣誉: for each statistic of the range, the people leading it; a row opens them in
 * RankActivity (a fixed list of user ids, shown without ranks).
 */
public class GloryBriefFragment extends Fragment {

	/**
	 * load reads both as epoch milliseconds, so they must be set before the view is created.
	 */
	private Date startDate, endDate;
	private Context context;
	private ListView listView;
	private List<Map<String, Object>> glories = new ArrayList<Map<String, Object>>();

	/**
	 * Used when the framework recreates the fragment; the dates then come back from the saved
	 * state in onCreate.
	 */
	public GloryBriefFragment() {
	}

	public GloryBriefFragment(Date startDate, Date endDate, Context context, Handler handler) {
		this.startDate = startDate;
		this.endDate = endDate;
		this.context = context;
	}

	/** New range; reload says whether this fragment is shown now (else it loads when shown). */
	public void updateDates(Date startDate, Date endDate, boolean reload) {
		this.startDate = startDate;
		this.endDate = endDate;
		if (reload && getView() != null) {
			load();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only fills the range when it is still unset, so a range already set on this instance is
		// kept.
		if (savedInstanceState != null && startDate == null) {
			startDate = (Date) savedInstanceState.getSerializable("startDate");
			endDate = (Date) savedInstanceState.getSerializable("endDate");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("startDate", startDate);
		outState.putSerializable("endDate", endDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fragment recreated through the empty constructor has no context, so the hosting
		// activity is used.
		if (context == null) {
			context = getActivity();
		}
		View view = inflater.inflate(R.layout.fragment_work_brief, container, false);
		// The shared brief layout's signing part does not apply to honours and is hidden.
		view.findViewById(R.id.brief_signing).setVisibility(View.GONE);
		listView = (ListView) view.findViewById(R.id.brief_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Map<String, Object> glory = glories.get(position);
				Intent intent = new Intent(context, RankActivity.class);
				intent.putExtra("title", (String) glory.get("name"));
				// The leaderIds text goes unchanged to RankActivity as userid.
				intent.putExtra("userid", (String) glory.get("ids"));
				context.startActivity(intent);
			}
		});
		load();
		return view;
	}

	private void load() {
		ApiClient.getWorkBrief(startDate.getTime(), endDate.getTime(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The answer may arrive after the fragment has left its activity; then nothing is
				// touched.
				if (getActivity() == null) {
					return;
				}
				glories.clear();
				JSONArray data = response.optJSONArray("data");
				// A missing data array leaves the list empty rather than failing.
				for (int i = 0; data != null && i < data.length(); i++) {
					JSONObject stat = data.optJSONObject(i);
					// Only statistics someone leads are honours.
					if (stat.optString("leaderIds").length() > 0) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("name", stat.optString("stat_name"));
						map.put("ids", stat.optString("leaderIds"));
						map.put("people", stat.optString("leaderNames"));
						glories.add(map);
					}
				}
				// Each row shows the statistic's name on the first line and its leaders' names on
				// the second.
				listView.setAdapter(new SimpleAdapter(context, glories, android.R.layout.simple_list_item_2,
						new String[] { "name", "people" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			}
		});
	}
}
