/*
 * Lists plan templates fetched from ApiClient.getPlanTemplates using the type from templateType,
 * which subclasses override to pick another set. The fetch starts in onCreateView. Its reply
 * rebuilds templates, which the adapter shows and the tap handler reads by position. A tap sends
 * the template's title and content as extras to the details activity.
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

import com.eldara.crm.net.ApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The company's plan templates; a tap opens one (SalesAssistantDetailsOfTemplateActivity), whose
 * result comes back to the template list activity as request 0.
 */
public class PublicTemplateFragment extends Fragment {

	/**
	 * Each map holds "title" and "content" strings. The keys must match the SimpleAdapter's
	 * from-array and the tap handler's lookups.
	 */
	private List<Map<String, Object>> templates = new ArrayList<Map<String, Object>>();

	/** 0 public, 1 the user's own (PrivateTemplateFragment). */
	int templateType() {
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list is built in code with no layout; it is final so the reply handler can set its
		// adapter.
		final ListView listView = new ListView(getActivity());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), SalesAssistantDetailsOfTemplateActivity.class);
				intent.putExtra("title", (String) templates.get(position).get("title"));
				intent.putExtra("content", (String) templates.get(position).get("content"));
				// The request goes through the host activity's startActivityForResult rather than
				// the fragment's, so request 0 is delivered to the activity.
				getActivity().startActivityForResult(intent, 0);
			}
		});
		ApiClient.getPlanTemplates(templateType(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The reply may come after the fragment is detached, and the SimpleAdapter needs
				// an activity context, so the reply is ignored then.
				if (getActivity() == null) {
					return;
				}
				// The list is cleared first, so a repeat fetch from a recreated view replaces the
				// templates instead of appending duplicates.
				templates.clear();
				JSONArray data = response.optJSONArray("data");
				// If data is missing or not an array, optJSONArray gives null; the loop then adds
				// nothing and an empty list is shown.
				for (int i = 0; data != null && i < data.length(); i++) {
					Map<String, Object> template = new HashMap<String, Object>();
					template.put("title", data.optJSONObject(i).optString("title"));
					template.put("content", data.optJSONObject(i).optString("content"));
					templates.add(template);
				}
				listView.setAdapter(new SimpleAdapter(getActivity(), templates, android.R.layout.simple_list_item_2,
						new String[] { "title", "content" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			}
		});
		return listView;
	}
}
