/*
 * Lists a contract's payment stages as the first page of PaymentActivity and passes a tapped stage
 * on to it. Each onResume sets the title and fetches the stages through
 * ApiClient.getPaymentStages. The reply fills the summary line and replaces stages, whose order
 * matches the list rows. A row tap reads the stage at the same position, passes its id, period and
 * amount to the menu callback, then asks the page listener for page 1. Both listeners are used as
 * soon as the page resumes or a row is tapped, so they must be set before the page is shown.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.api.ApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/** First page of PaymentActivity: the contract's payment stages; a stage opens its page. */
public class PaymentMenuFragment extends PaymentPage {
	private PaymentMenuCallback menuCallback;
	private TextView summaryView;
	private ListView listView;
	/**
	 * Row i of the list is built from element i of this array, which is why the tap handler can
	 * look a stage up by its position.
	 */
	private JSONArray stages = new JSONArray();

	public PaymentMenuFragment(int contractId) {
		super(contractId);
	}

	public void setMenuCallback(PaymentMenuCallback menuCallback) {
		this.menuCallback = menuCallback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.payment_list, container, false);
		summaryView = (TextView) view.findViewById(R.id.payment_summary);
		listView = (ListView) view.findViewById(R.id.payment_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				JSONObject stage = stages.optJSONObject(position);
				// The fields are read with opt methods, so a missing stageId or period becomes 0
				// and a missing amount becomes NaN.
				menuCallback.onStageSelected(stage.optInt("stageId"), stage.optInt("period"), stage.optDouble("amount"));
				// The callback runs first, so PaymentActivity already holds the stage when page 1
				// is shown.
				pageListener.onPageChange(1);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		pageListener.onTitleUpdate(getString(R.string.payment_title));
		ApiClient.getPaymentStages(contractId, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The reply can arrive after the fragment has left its activity; getString and
				// Toast need one, so the reply is dropped then.
				if (getActivity() == null) {
					return;
				}
				// An rs other than 1 means the server refused: its msg is shown, and the old list
				// and summary stay.
				if (response.optInt("rs") != 1) {
					Toast.makeText(getActivity(), response.optString("msg"), Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject data = response.optJSONObject("data");
				summaryView.setText(getString(R.string.payment_summary, data.optString("totalMoney"), data.optString("paidMoney")));
				// This replaces the array the tap handler reads, so it must happen before the new
				// adapter is set.
				stages = data.optJSONArray("stages");
				List<String> rows = new ArrayList<String>();
				for (int i = 0; i < stages.length(); i++) {
					JSONObject stage = stages.optJSONObject(i);
					rows.add(getString(R.string.payment_stage_row, PaymentActivity.formatPeriod(stage.optInt("period")),
							stage.optString("amount"), stage.optString("paid"), stage.optString("invoiced")));
				}
				listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
			}
		});
	}
}
