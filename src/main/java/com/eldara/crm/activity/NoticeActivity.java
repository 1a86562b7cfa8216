/*
 * Shows a paged, pull-to-refresh list of notices fetched from the server, and opens a detail
 * screen for the notice that is tapped. onCreate wires the views and listeners, shows a loading
 * dialog and requests the first page. Each successful response appends rows to listInfos, then
 * either creates the adapter or refreshes it. The shared page and hasNextPage fields drive paging:
 * a refresh clears the list and resets page to 1, while a load-more sends a request only when
 * hasNextPage is true. The success path and both failure paths stop the list's refresh and
 * load-more indicators and dismiss the dialog.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.NoticeAdapter;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.widget.ActionSheet;
import com.eldara.crm.widget.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity implements View.OnClickListener{

	protected static final String TAG = "NoticeActivity";

	private ImageView back_iv;
	private ImageView show_more_iv;
	private TextView unread_msg_number;
	private XListView mListView;
	/**
	 * Holds one map per notice, with keys noticeId, noticeType, deptName, publishDate, noticeTitle
	 * and ifRead. The adapter is handed this same list.
	 */
	private List<Map<String, Object>> listInfos = new ArrayList<Map<String,Object>>();
	private NoticeAdapter mAdapter;
	/**
	 * Page size sent with every request.
	 */
	private static final int rows = 20;
	/**
	 * One-based number of the page to request next. It advances only after a response reports that
	 * another page exists.
	 */
	private int page = 1;
	private boolean hasNextPage = false;
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:		// 停止刷新和加载
				mListView.stopRefresh();
				mListView.stopLoadMore();
				break;
			default:
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		initViews();
		initValues();
		setListener();
		showDialog_y(this, "加载中...");
		getNoticeLists();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	private void initViews() {
		back_iv = (ImageView)findViewById(R.id.back_iv);
		show_more_iv = (ImageView)findViewById(R.id.show_more_iv);
		unread_msg_number = (TextView)findViewById(R.id.unread_msg_number);
		mListView = (XListView)findViewById(R.id.remind_listview);
	}

	private void initValues() {
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		show_more_iv.setVisibility(View.INVISIBLE);
	}

	private void setListener() {
		back_iv.setOnClickListener(this);
		show_more_iv.setOnClickListener(this);

		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// The list is emptied before the request is sent, so the first page replaces the
				// old rows instead of being appended after them. Until the response arrives, the
				// list holds no rows.
				listInfos.clear();
				page = 1;
				getNoticeLists();
			}

			@Override
			public void onLoadMore() {
				if(hasNextPage)
					getNoticeLists();
				else {
					mListView.setIsHasMore(false);
					mListView.stopLoadMore();
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list's positions run one ahead of indexes into listInfos, so position 1 maps
				// to listInfos.get(0).
				Map<String, Object> map = listInfos.get(position-1);
				// Prefixing "" turns whatever JSON type noticeId holds into text before parsing.
				// An absent value becomes "null", and parseInt throws on it.
				int noticeId = Integer.parseInt("" + map.get("noticeId"));
				Intent intent = new Intent(NoticeActivity.this,NoticeDetailsActivity.class);
				intent.putExtra("noticeId", noticeId);
				startActivity(intent);
			}
		});
	}

	private void getNoticeLists(){
		try {
			ApiMethod.getNoticeInfoList(null, null, page, rows, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "response---->"+response.toString());
					dismissDialog();
					mListView.stopRefresh();
					mListView.stopLoadMore();
					try {
						// An rs of 1 means success. Any other value shows the server's msg as a
						// toast and adds no rows.
						if(Integer.parseInt(""+response.get("rs")) == 1){
							JSONObject info = response.getJSONObject("pagination");

							hasNextPage = info.getBoolean("hasNextPage");
							// For example, when page 1 reports hasNextPage true, page becomes 2
							// and the next load-more fetches the second page of 20 rows. When it
							// reports false, page stays where it is and onLoadMore stops
							// requesting.
							if(hasNextPage)		//判断下一页是否还有数据
								page += 1;
							JSONArray noticeData = info.getJSONArray("data");
							Log.i(TAG, "info---->"+info.toString());
							Log.i(TAG, "noticeData---->"+noticeData.toString());
							for (int i = 0; i < noticeData.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();

								JSONObject data = noticeData.getJSONObject(i);
								// opt returns null for an absent key, so a missing field is stored
								// as null instead of throwing.
								map.put("noticeId", data.opt("noticeId"));
								map.put("noticeType", data.opt("noticeType"));
								map.put("deptName", data.opt("deptName"));
								map.put("publishDate", data.opt("publishDate"));
								map.put("noticeTitle", data.opt("noticeTitle"));
								map.put("ifRead", data.opt("ifRead"));
								listInfos.add(map);
							}
							// The first successful response builds the adapter over listInfos.
							// Later responses pass the same list, now longer, to refresh.
							if (mAdapter == null) {	//第一次加载
								mAdapter = new NoticeAdapter(NoticeActivity.this, listInfos);
								mListView.setAdapter(mAdapter);
							} else {				//刷新数据
								mAdapter.refresh(listInfos);
							}
						}else {
							Toast.makeText(NoticeActivity.this, ""+response.get("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}


				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.i(TAG, "statusCode---->"+statusCode);
					dismissDialog();
					// A status of 0 is treated as having no network connection and gets a long
					// toast. Any other status only stops the indicators.
					switch (statusCode) {
					case 0:
						mListView.stopRefresh();
						mListView.stopLoadMore();
						Toast.makeText(NoticeActivity.this, "无法连接到网络，请检查您的网络配置!", Toast.LENGTH_LONG).show();
						break;
					default:
						mListView.stopRefresh();
						mListView.stopLoadMore();
						break;
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					Log.i(TAG, "statusCode---->"+statusCode);
					dismissDialog();
					switch (statusCode) {
					// Only a 404 produces the server-unreachable toast. Other statuses fall
					// through silently.
					case 404:
						mListView.stopRefresh();
						mListView.stopLoadMore();
						Toast.makeText(NoticeActivity.this, "服务器无法连接！", Toast.LENGTH_LONG).show();
						break;

					default:
						mListView.stopRefresh();
						mListView.stopLoadMore();
						break;
					}

				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.show_more_iv:
			// The theme is set before the builder runs so the action sheet is built with that
			// style.
			setTheme(R.style.ActionSheetStyleiOS7);
			ActionSheet.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle(getResources().getString(R.string.menu_cancel))
					.setOtherButtonTitles(getResources().getStringArray(R.array.toRemindMoreItem))
					.setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

				@Override
				public void onDismiss(ActionSheet actionSheet,
						boolean isCancel) {
				}

				@Override
				public void onOtherButtonClick(ActionSheet actionSheet, int index) {
					switch (index) {
					case 0:		//全部已读
						// Every loaded notice is marked read in local memory only, by setting
						// ifRead to 1. No request is sent, so a later refresh brings back the
						// server's values.
						for (int i = 0; i < listInfos.size(); i++) {
							Map<String, Object> map = listInfos.get(i);
							map.put("ifRead", 1);
							listInfos.set(i, map);
						}
						if (mAdapter != null) {
							mAdapter.refresh(listInfos);
						}
						break;
					default:
						break;
					}
				}
			}).show();
			break;

		default:
			break;
		}
	}

	/**
	 *	显示未读提醒数量
	 */
	private void setMsgNumber() {
		// Counts the entries whose ifRead parses to 0. No unread notices hides the badge, 7 shows
		// "7", and 120 shows "···" because anything above 99 is replaced.
		int num = 0;
		for (Map<String, Object> info : listInfos) {
			if(Integer.parseInt(""+info.get("ifRead")) == 0)
				num += 1;
		}
		if (num == 0)
			unread_msg_number.setVisibility(View.INVISIBLE);
		else if(num>99){
			unread_msg_number.setVisibility(View.VISIBLE);
			unread_msg_number.setText("···");
		}else {
			unread_msg_number.setVisibility(View.VISIBLE);
			unread_msg_number.setText(num+"");
		}
	}

}
