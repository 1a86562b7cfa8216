/*
 * Shows the detail of one flow red packet order. onCreate reads the "orderId" extra and sets up
 * the list and the title bar. Only when an id is present does it open a progress dialog and call
 * ApiClient.requestFlowRedDetail, passing a DetailRequestCallback that gets this activity. The
 * left title text closes the screen. The reshare button shares shareUrl, using ownerName in the
 * title and shareDesc as the text, and shareUrl starts empty, so sharing works only once something
 * has assigned it.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.DetailAdapter;
import com.eldara.crm.api.ApiClient;
import com.eldara.crm.utils.ShareUtils;
import com.eldara.crm.widget.TitleView;
import com.eldara.crm.widget.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowRedDetailActivity extends BaseActivity implements View.OnClickListener {
	private TitleView titleView;
	private Context context;
	private final int initialPage = 1;
	private final int defaultCount = 0;
	private String orderId = null;
	int pageIndex;// ListView Page
	int pageTotal;
	XListView listView;// Lists
	List items; // items of list
	DetailAdapter adapter;// adapter
	Handler handler = new FlowRedDetailHandler(this);
	String shareUrl = "";// 分享地址
	String saleName = "";// 销售名字
	String ownerName = "";// 客户名字
	String orderCode;
	String shareDesc = "";
	LinearLayout reshareLayout;// 重新分享按键
	boolean hasData = false;// 标志量

	JSONArray redPackets;
	JSONObject userJson;
	JSONObject productJson;
	JSONObject detailJson;

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flowred_detail);
		items = new ArrayList();
		context = this;
		orderId = getIntent().getStringExtra("orderId");
		initViews();
		initTitle();
		initListeners();
		// 请求数据
		if (orderId != null) {
			// Without an orderId there is nothing to ask for, so the screen keeps an empty list
			// and never opens the dialog.
			showProgressDialog(this, "处理中...");
			requestDetail();
		}
	}

	// 初始化主视图
	private void initViews() {
		listView = (XListView) findViewById(R.id.listFlowRedRecord);
		listView.setPullRefreshEnable(true);
		// Pull-to-refresh stays on but load-more is off, because the detail request takes only
		// orderId and no page number.
		listView.setPullLoadEnable(false);
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		reshareLayout = (LinearLayout) findViewById(R.id.ly_reshare);
	}

	// 初始化Titlle
	private void initTitle() {
		// initTitle also creates and attaches the adapter, so it must run after initViews has
		// found listView.
		adapter = new DetailAdapter(this);
		listView.setAdapter(adapter);
		titleView.setTextColors(0,
				getResources().getColor(R.color.flow_red),
				0, 0);
		titleView.setDrawables(R.drawable.flow_back_btn,
				0, 0, 0);
		titleView.setBackColor(getResources().getColor(
				R.color.titleRedBackground));
		titleView.setTitleTexts(Integer.valueOf(0), "流量红包详情", Integer.valueOf(0),
				Integer.valueOf(0));
	}

	// 初始化事件
	private void initListeners() {
		titleView.setClickListeners(this, null, null, null);
		// 重新分享事件
		reshareLayout.setOnClickListener(this);
		listView.setXListViewListener(new DetailListListener(this));
	}

	// 请求详情包
	final void requestDetail() {
		ApiClient.requestFlowRedDetail(orderId, new DetailRequestCallback(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_left_text:
			finish();
			break;
		case R.id.ly_reshare:
			// shareUrl starts as an empty string, so until it holds a non-empty value a tap only
			// shows the toast. The share title is ownerName plus the fixed suffix, e.g. an
			// ownerName of "A" gives "A的流量红包".
			if(!TextUtils.isEmpty(shareUrl)){
				ShareUtils.getInstance().share(this, shareUrl, ownerName + "的流量红包",shareDesc);
			}else{
				Toast.makeText(this, "分享地址为空!", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}
}
