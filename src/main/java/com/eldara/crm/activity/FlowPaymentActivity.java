/*
 * Shows the outcome of paying a flow red packet order and offers the next step. onCreate puts the
 * result text from the intent on screen. When the intent's code is not 0, the action reads as back
 * and nothing is fetched. Otherwise the order AppPaths.payOrderId is requested, and on an rs 1
 * answer its data is kept in order and the action offers sending. onClick opens
 * ShareFlowRedActivity with that order's share link, name and remark only while order is set, then
 * always finishes, so a tap before the answer or after a refusal simply closes the screen.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.AppPaths;
import com.eldara.crm.R;
import com.eldara.crm.api.ApiClient;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * WeChat's answer to paying the order AppPaths.payOrderId (code 0 paid). A paid red packet can be
 * sent on (ShareFlowRedActivity); otherwise back leads to the order to pay again.
 */
public class FlowPaymentActivity extends BaseActivity implements View.OnClickListener {
	private TextView actionText;
	private JSONObject order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_payment);
		TitleView titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		titleView.setTextColors(0, getResources().getColor(R.color.flow_red), 0, 0);
		titleView.setIcons(R.drawable.flow_back_btn, 0, 0, 0);
		titleView.setBackColor(getResources().getColor(R.color.titleRedBackground));
		titleView.setTexts(0, getString(R.string.flow_payment_title), 0, 0);
		titleView.setClickListeners(this, null, null, null);
		((TextView) findViewById(R.id.txtPaymentResult)).setText(getIntent().getStringExtra("paymentResult"));
		actionText = (TextView) findViewById(R.id.txtPaymentAction);
		actionText.setOnClickListener(this);
		// A missing code extra reads as -1, so it counts as unpaid, the same as any code other
		// than 0.
		if (getIntent().getIntExtra("code", -1) != 0) {
			actionText.setText(R.string.flow_payment_back);
			return;
		}
		ApiClient.requestFlowRedDetail(AppPaths.payOrderId, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// With rs other than 1, order stays null and the action keeps its layout text, so
				// a tap only finishes.
				if (response.optInt("rs") == 1) {
					order = response.optJSONObject("data");
					actionText.setText(R.string.flow_payment_send);
				} else {
					Toast.makeText(FlowPaymentActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.txtPaymentAction && order != null) {
			Intent intent = new Intent(this, ShareFlowRedActivity.class);
			intent.putExtra("shareLink", order.optString("shareUrl"));
			intent.putExtra("orderName", order.optString("orderName"));
			intent.putExtra("orderRemark", order.optString("orderRemark"));
			startActivity(intent);
		}
		finish();
	}
}
