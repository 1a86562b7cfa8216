/*
 * One form serves a contract stage's plan, payment or invoice, chosen by type, which also picks
 * its title from payment_menu. setStage supplies the stage before saving. save requires an amount
 * and sends contract, stage, type, amount, date and remark through ApiClient.savePayment. The date
 * and remark go as typed, even when empty.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.api.ApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The stage's plan (amount, date, remark), saved from the title's confirm. The payment and invoice
 * pages are the same form for the other entry types (payment_menu: 1 plan, 2 payment, 3 invoice).
 */
public class PaymentFormFragment extends PaymentPage {
	/**
	 * onResume indexes payment_menu with type - 1, so type 1 reads the first entry and type must
	 * stay between 1 and the array's length.
	 */
	private final int type;
	/**
	 * Stays 0 until setStage is called.
	 */
	private int stageId;
	TextView headerView;
	private EditText amountEdit;
	private EditText dateEdit;
	private EditText remarkEdit;

	public PaymentFormFragment(int contractId) {
		// The public constructor always builds the plan form.
		this(contractId, 1);
	}

	PaymentFormFragment(int contractId, int type) {
		super(contractId);
		this.type = type;
	}

	/** mode only changes PaymentActivity's title. */
	public void setStage(int stageId, int mode) {
		this.stageId = stageId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.payment_form, container, false);
		headerView = (TextView) view.findViewById(R.id.payment_form_header);
		amountEdit = (EditText) view.findViewById(R.id.payment_amount);
		dateEdit = (EditText) view.findViewById(R.id.payment_date);
		remarkEdit = (EditText) view.findViewById(R.id.payment_remark);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on each resume, so the host's title is set again whenever this page comes back into
		// view.
		pageListener.onTitleUpdate(getResources().getStringArray(R.array.payment_menu)[type - 1]);
	}

	public void save() {
		String amount = amountEdit.getText().toString().trim();
		if (TextUtils.isEmpty(amount)) {
			Toast.makeText(getActivity(), R.string.payment_amount_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		ApiClient.savePayment(contractId, stageId, type, amount, dateEdit.getText().toString(),
				remarkEdit.getText().toString(), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// On rs 1 the host, which must be a PaymentActivity for the cast to hold,
						// goes back to the stage view; otherwise the server's message is shown and
						// the form stays.
						if (response.optInt("rs") == 1) {
							Toast.makeText(getActivity(), R.string.payment_saved, Toast.LENGTH_SHORT).show();
							((PaymentActivity) getActivity()).returnToStage();
						} else {
							Toast.makeText(getActivity(), response.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
