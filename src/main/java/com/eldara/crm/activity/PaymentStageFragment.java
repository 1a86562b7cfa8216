/*
 * Shows one payment stage of a contract, with its plan on the top line and its records below.
 * setStage must be called before the page resumes, because onResume uses periodText as the title
 * and stageId in ApiClient.getPaymentRecords. Each resume fetches again and rebuilds both the plan
 * line and the list from the reply.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/** One payment stage: its plan, payments and invoices. The title's add menu adds entries. */
public class PaymentStageFragment extends PaymentPage {
	private int stageId;
	private String periodText;
	private TextView planView;
	private ListView listView;

	public PaymentStageFragment(int contractId) {
		super(contractId);
	}

	/**
	 * This only stores the values; they take effect at the next onResume.
	 */
	public void setStage(int stageId, String periodText) {
		this.stageId = stageId;
		this.periodText = periodText;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.payment_list, container, false);
		// The menu's payment_list layout is reused here, and its summary line holds the plan.
		planView = (TextView) view.findViewById(R.id.payment_summary);
		listView = (ListView) view.findViewById(R.id.payment_list);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		pageListener.onTitleUpdate(periodText);
		ApiClient.getPaymentRecords(contractId, stageId, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// A reply that arrives after the fragment is detached is dropped, because
				// getString, getResources and Toast need an activity.
				if (getActivity() == null) {
					return;
				}
				// When rs is not 1, the server's msg is shown and the previous plan and rows stay.
				if (response.optInt("rs") != 1) {
					Toast.makeText(getActivity(), response.optString("msg"), Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject plan = response.optJSONObject("data").optJSONObject("plan");
				planView.setText(getString(R.string.payment_plan_row, plan.optString("amount"), plan.optString("planDate"),
						plan.optString("remark")));
				// A record's type picks its label from the same payment_menu array that names the
				// add menu, with type 1 at index 0. For example, type 2 reads kinds[1].
				String[] kinds = getResources().getStringArray(R.array.payment_menu);
				JSONArray records = response.optJSONObject("data").optJSONArray("records");
				List<String> rows = new ArrayList<String>();
				for (int i = 0; i < records.length(); i++) {
					JSONObject record = records.optJSONObject(i);
					// Each row is the label, a colon, then amount, date and remark separated by
					// single spaces.
					rows.add(kinds[record.optInt("type") - 1] + ": " + record.optString("amount") + " "
							+ record.optString("date") + " " + record.optString("remark"));
				}
				listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
			}
		});
	}
}
