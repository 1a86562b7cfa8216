/*
 * Lists today's signed orders one page at a time, with a money total handed in by the starting
 * intent. The first page loads in onCreate behind a progress dialog; pull-to-refresh resets to
 * page 1 and load-more advances pageNo. Each request's callback remembers the page it asked for,
 * drops replies that no longer match pageNo, and fills dataList on success. It then posts to
 * LoadHandler, which dismisses the dialog, clears the loading flag, refreshes the adapter and ends
 * the list's refresh or load-more state.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.adapter.SigningAdapter;
import com.eldara.crm.api.ApiClient;
import com.eldara.crm.domain.SigningItem;
import com.eldara.crm.widget.TitleView;
import com.eldara.crm.widget.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SigningTodayActivity extends BaseActivity implements View.OnClickListener{
	private TitleView titleView;
	private double money;
	private TextView countText;
	DecimalFormat moneyFormat;
	JSONObject responseJson;
	JSONArray jsonArray;
	JSONObject jsonItem;
	List dataList;
	SigningItem signingItem;
	
	XListView listView;
	SigningAdapter adapter;
	
	/**
	 * Pages count from 1; pageNo is the page of the latest request, moved by RefreshListener and
	 * rolled back on failure.
	 */
	int pageNo=1;
	private int pageSize=10;//每页显示的条数
	/**
	 * Set while a refresh or load-more is in flight so load-more does not ask for another page;
	 * cleared only in LoadHandler.
	 */
	boolean loading;
	Handler handler=new LoadHandler(this);
	
	private void initViews(){
		titleView=(TitleView)this.findViewById(R.id.id_crm_titleView);
		listView=(XListView)this.findViewById(R.id.id_sign_today_list);
		countText=(TextView)this.findViewById(R.id.id_sign_count);
	}
	
	private void initData(){
		countText.setText("销售金额合计（元）:"+moneyFormat.format(money));
		titleView.setTextColors(0,this.getResources().getColor(R.color.white),0,0);
		titleView.setIcons(R.drawable.crm_back_btn,0,0,0);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		titleView.setTexts(0,"今日签单",0,0);
		titleView.setOnClickListeners(this,null,null,null);
		
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		
		dataList=new ArrayList();
		adapter=new SigningAdapter(this,dataList);
		listView.setAdapter(adapter);
	}
	
	private void initListeners(){
		listView.setXListViewListener(new RefreshListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signing_today);
		// The format must exist before initData, which uses it; "####.####" prints no grouping and
		// up to four decimals, so 1234.5 shows as "1234.5" and 12.0 as "12".
		moneyFormat = new DecimalFormat("####.####");
		money=getIntent().getDoubleExtra("money", 0.0);
		initViews();
		initData();
		initListeners();
		
		this.showProgressDialog(this, "处理中...");
		this.loadData();
	}
	
	final void loadData(){
		ApiClient.getSigningToday(this.pageNo, this.pageSize, new LoadCallback(this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_left_text:
			this.finish();
			break;
		default:
			break;
		}
	}
	

	/** Shows what a reply added and ends the refresh or load-more. */
	static class LoadHandler extends Handler {
		private final SigningTodayActivity activity;

		LoadHandler(SigningTodayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.dismissDialog();
			activity.loading = false;
			activity.adapter.notifyDataSetChanged();
			activity.listView.stopRefresh();
			activity.listView.stopLoadMore();
			// arg1 is 1 when more pages may follow, which keeps load-more on.
			activity.listView.setIsHasMore(msg.arg1 == 1);
		}
	}

	/** Page 1 replaces the list, later pages add to it. */
	static class LoadCallback extends JsonHttpResponseHandler {
		private final SigningTodayActivity activity;
		private final int page;

		LoadCallback(SigningTodayActivity activity) {
			this.activity = activity;
			// Captured at construction, that is when loadData runs, because pageNo may change
			// before the reply arrives.
			this.page = activity.pageNo;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// A stale reply, for example for page 3 after a pull-to-refresh reset pageNo to 1, is
			// ignored without touching the list or the loading flag.
			if (page != activity.pageNo) {
				return;
			}
			// Rolling back makes the next load-more ask for the same page again: at pageNo 3 a
			// failure leaves pageNo at 2, and an arg1 of 1 keeps load-more available.
			if (page > 1) {
				activity.pageNo--;
			}
			activity.handler.obtainMessage(0, 1, 0).sendToTarget();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			onFailure(statusCode, headers, throwable, (JSONObject) null);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			if (page != activity.pageNo) {
				return;
			}
			activity.responseJson = response;
			activity.jsonArray = response.optJSONArray("data");
			if (activity.pageNo == 1) {
				activity.dataList.clear();
			}
			// A missing "data" array adds nothing, but the reply still reaches the handler.
			for (int i = 0; activity.jsonArray != null && i < activity.jsonArray.length(); i++) {
				activity.jsonItem = activity.jsonArray.optJSONObject(i);
				activity.signingItem = new SigningItem();
				activity.signingItem.setCustomerName(activity.jsonItem.optString("customerName"));
				activity.signingItem.setUserName(activity.jsonItem.optString("userName"));
				activity.signingItem.setMoney(activity.jsonItem.optDouble("money"));
				activity.dataList.add(activity.signingItem);
			}
			// A missing "hasNextPage" reads as false, which tells the list there are no more
			// pages.
			activity.handler.obtainMessage(0, response.optBoolean("hasNextPage") ? 1 : 0, 0).sendToTarget();
		}
	}

	/** Pull-to-refresh reloads page 1; load-more asks for the next page unless one is on its way. */
	static class RefreshListener implements XListView.IXListViewListener {
		private final SigningTodayActivity activity;

		RefreshListener(SigningTodayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh() {
			// Resets to page 1 even while another request is in flight; that older reply is then
			// dropped by the page check in LoadCallback.
			activity.pageNo = 1;
			activity.loading = true;
			activity.loadData();
		}

		@Override
		public void onLoadMore() {
			if (!activity.loading) {
				activity.pageNo++;
				activity.loading = true;
				activity.loadData();
			}
		}
	}
}
