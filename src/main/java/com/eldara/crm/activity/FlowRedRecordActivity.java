/*
 * Lists past flow red packet records page by page. onCreate finds the views, attaches a
 * RecordAdapter, styles the title and registers the pull listener. It then shows a progress dialog
 * and calls requestRecords. requestRecords asks ApiClient for page pageNo, 10 records at a time,
 * through a RecordRequestCallback that gets this activity. pageNo starts at firstPage (1).
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.eldara.crm.R;
import com.eldara.crm.adapter.RecordAdapter;
import com.eldara.crm.api.ApiClient;
import com.eldara.crm.widget.TitleView;
import com.eldara.crm.widget.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowRedRecordActivity extends BaseActivity implements
		View.OnClickListener {
	private TitleView titleView;
	private Context context;
	private final int firstPage = 1;
	private final int initialCount = 0;
	XListView listView;// 记录ListView
	int pageNo = firstPage;// 页循环指针
	boolean isRefreshing = false;// 正在刷新
	RecordAdapter recordAdapter;
	DecimalFormat priceFormat;
	List recordList;
	Handler handler = new FlowRedRecordHandler(this);
	JSONObject detailJson;
	JSONObject summaryJson;
	JSONArray recordArray;
	String queryKey;

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flowred_record);
		priceFormat = new DecimalFormat("0.00");
		recordList = new ArrayList();
		context = this;
		initViews();
		initAdapter();
		initListeners();
		showProgressDialog(this, "处理中...");
		requestRecords();
	}

	// 初始化主视图
	private void initViews() {
		listView = (XListView) findViewById(R.id.listFlowRedRecord);
		// Both pull-to-refresh and load-more are on, since records are requested in pages.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
	}

	// 初始化数据Adapter
	private void initAdapter() {
		// This method uses listView and titleView, so initViews must run before it.
		recordAdapter = new RecordAdapter(this);
		listView.setAdapter(recordAdapter);
		titleView.setTextColors(0,
				getResources().getColor(R.color.flow_red),
				0, 0);
		titleView.setDrawables(R.drawable.flow_back_btn,
				0, 0, 0);
		titleView.setBackColor(getResources().getColor(
				R.color.titleRedBackground));
		titleView.setTitleTexts(Integer.valueOf(0), "流量红包记录", Integer.valueOf(0),
				Integer.valueOf(0));
	}

	// 初始化事件
	private void initListeners() {
		titleView.setClickListeners(this, null, null, null);
		listView.setXListViewListener(new FlowRedRecordListListener(this));
	}

	// 请求数据
	final void requestRecords() {
		// The page size is fixed at 10; pageNo is the only argument that varies between calls.
		ApiClient.requestFlowRedRecords(pageNo, 10, new RecordRequestCallback(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title's left text is the only view given this listener, so it is the only case
		// handled.
		case R.id.id_left_text:
			finish();
			break;
		}

	}
}
