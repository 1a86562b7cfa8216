/*
 * Shows a summary of the order passed in FlowRedPayActivity's intent. On pay, it sends the order
 * lines to the server and hands the returned prepay id to the WeChat API. The static AppPaths
 * fields are set before the payment request, so the screen that receives WeChat's result knows
 * this order and where it came from. Any click other than the title's left text starts placing the
 * order.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.AppPaths;
import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.api.ApiClient;
import com.eldara.crm.domain.FlowItem;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The order FlowRedPayActivity built: shown for a last look, then placed with the server and paid
 * through WeChat. WeChat's answer goes to FlowPaymentActivity (AppPaths.payOrigin 1).
 */
public class FlowOrderActivity extends BaseActivity implements View.OnClickListener {
	private String orderCode;
	private String orderName;
	private String orderRemark;
	private ArrayList<FlowItem> orderItems;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_order);
		CrmApplication.getInstance().addActivity(this);
		orderCode = getIntent().getStringExtra("orderCode");
		orderName = getIntent().getStringExtra("orderName");
		orderRemark = getIntent().getStringExtra("orderRemark");
		// The pay click iterates this list, so the intent is expected to carry it.
		orderItems = (ArrayList<FlowItem>) getIntent().getSerializableExtra("orderItems");
		TitleView titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		titleView.setTextColors(0, getResources().getColor(R.color.flow_red), 0, 0);
		titleView.setIcons(R.drawable.flow_back_btn, 0, 0, 0);
		titleView.setBackColor(getResources().getColor(R.color.titleRedBackground));
		titleView.setTexts(0, getString(R.string.flow_order_title), 0, 0);
		titleView.setClickListeners(this, null, null, null);
		((TextView) findViewById(R.id.txtOrderInfo)).setText(getString(R.string.flow_order_info, orderName, orderCode,
				getIntent().getStringExtra("orderCount"), getIntent().getStringExtra("totalAmount"), orderRemark));
		findViewById(R.id.txtOrderPay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_left_text) {
			finish();
			return;
		}
		// Each FlowItem becomes {"productId":..,"count":..}; two items give a two-element array,
		// which is sent as its JSON text.
		JSONArray items = new JSONArray();
		try {
			for (FlowItem item : orderItems) {
				items.put(new JSONObject().put("productId", item.getProductId()).put("count", item.getCount()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog is closed in onFinish, which runs after both success and failure.
		showProgressDialog(this, getString(R.string.flow_order_placing));
		ApiClient.createFlowOrder(orderCode, orderName, orderRemark, items.toString(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// On any rs other than 1 the server's message is shown and no payment is started.
				if (response.optInt("rs") != 1) {
					Toast.makeText(FlowOrderActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
					return;
				}
				// Set before sendReq so the payment result screen can read the origin and the
				// order id when WeChat answers.
				AppPaths.payOrigin = 1;
				AppPaths.payOrderId = response.optJSONObject("data").optString("orderId");
				PayReq req = new PayReq();
				req.prepayId = response.optJSONObject("data").optString("prepayId");
				CrmApplication.getInstance().getWxApi().sendReq(req);
			}

			@Override
			public void onFinish() {
				dismissProgressDialog();
			}
		});
	}
}
