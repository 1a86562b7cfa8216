/*
 * Shows reminders in a pull-to-refresh list and switches between unread (type 0) and all (type 1)
 * through a drop-down menu on the title. getAlertLists fetches one page of rows for the current
 * type, flattens each reminder into a map appended to listInfos, and advances page when the server
 * reports more. Refresh and menu switches clear listInfos and reset page to 1 before fetching.
 * Tapping a row marks it read locally and on the server, then opens a detail screen chosen by the
 * row's controller name. The action sheet can mark every loaded unread reminder as read in one
 * pass.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.ToRemindAdapter;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.widget.ActionSheet;
import com.eldara.crm.widget.PopMenu;
import com.eldara.crm.widget.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的提醒
 * 
 */
public class ToRemindActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back_iv;
	private ImageView show_more_iv;
	private RelativeLayout title_rl;
	private TextView title_name_tv;
	private ImageView data_list_lead_iv;

	private XListView mListView;
	private ToRemindAdapter mAdapter;

	private PopMenu popMenu;

	protected static final String TAG = "ToRemindActivity";
	/**
	 * 未读提醒界面
	 */
	private static final int NO_READ_REMIND = 0;
	/**
	 * 所有提醒界面
	 */
	private static final int ALL_REMIND = 1;

	/**
	 * 记录当前所在显示界面
	 */
	private int remind_page = NO_READ_REMIND;

	/**
	 * Flattened reminder rows shared with the adapter. Each map holds the keys filled in
	 * getAlertLists, and in this class clearing the list is always paired with resetting page to
	 * 1.
	 */
	private List<Map<String, Object>> listInfos = new ArrayList<Map<String, Object>>();
	/**
	 * 列表第几页
	 */
	private int page = 1;
	/**
	 * 一页返回20条数据
	 */
	private static final int rows = 20;
	/**
	 * 是否有下一页
	 */
	private boolean hasNextPage = false;

	/**
	 * Message 0 stops both the refresh and the load-more indicators of the list; other codes are
	 * ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				mListView.stopRefresh();
				mListView.stopLoadMore();
				break;
			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_remind);

		initViews();
		initValues();
		setListener();
		// The loading dialog is shown before the first request and is dismissed by the success
		// handler or by either failure handler.
		showDialog_y(this, "加载中...");
		getAlertLists(remind_page);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		back_iv = (ImageView) findViewById(R.id.back_iv);
		show_more_iv = (ImageView) findViewById(R.id.show_more_iv);
		title_rl = (RelativeLayout) findViewById(R.id.title_rl);
		title_name_tv = (TextView) findViewById(R.id.title_name_tv);
		data_list_lead_iv = (ImageView) findViewById(R.id.data_list_lead_iv);

		mListView = (XListView) findViewById(R.id.remind_listview);

	}

	private void initValues() {
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		// The menu is offset by the status bar height plus the title bar height, so it drops just
		// below the title.
		int viewHeight1 = getViewHeight(title_rl);
		// Item order matters: indexes 0 and 1 equal NO_READ_REMIND and ALL_REMIND, and the click
		// listener compares the clicked position with remind_page directly.
		String[] items1 = { "未读提醒", "所有提醒" };
		popMenu = new PopMenu(this, items1, getStatusHeight(this)
				+ viewHeight1);
		popMenu.setOnItemClickListener(popmenuItemClickListener);
		popMenu.setOnDismissListener(onDismissListener);
		title_name_tv.setText("未读提醒");
	}

	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			popMenu.dismissPopupWindow();
			// Reselecting the current type does nothing; a new type resets paging and fetches
			// again from page 1.
			if (remind_page != position) {
				if (position == NO_READ_REMIND) {
					// 显示未读提醒信息界面
					remind_page = NO_READ_REMIND;
					title_name_tv.setText("未读提醒");
				} else {
					// 显示所有提醒信息界面
					remind_page = ALL_REMIND;
					title_name_tv.setText("所有提醒");
				}
				listInfos.clear();
				page = 1;
				getAlertLists(remind_page);
			}
		}
	};
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
		}
	};

	private void setListener() {
		back_iv.setOnClickListener(this);
		show_more_iv.setOnClickListener(this);
		title_rl.setOnClickListener(this);

		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				listInfos.clear();
				page = 1;
				getAlertLists(remind_page);
			}

			@Override
			public void onLoadMore() {
				// hasNextPage comes from the last response. When it is false, no request is made
				// and the footer is told there is nothing more to load.
				if (hasNextPage) {
					getAlertLists(remind_page);
				} else {
					Toast.makeText(ToRemindActivity.this, "已经是最后一页",
							Toast.LENGTH_SHORT).show();
					mListView.setIsHasMore(false);
					mListView.stopLoadMore();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is one ahead of listInfos, so row position 1 reads index 0.
				@SuppressWarnings("unchecked")
				Map<String, Object> map = listInfos
						.get(position - 1);
				// Values are turned into strings before parsing, so a missing key becomes "null"
				// and parseInt throws NumberFormatException.
				int remindId = Integer.parseInt("" + map.get("remindId"));
				String controllerName = "" + map.get("controllerName");
				int primaryId = Integer.parseInt("" + map.get("primaryId"));
				int isRead = Integer.parseInt("" + map.get("ifRead"));
				// Marks the row read in the list first so the adapter redraws at once, then tells
				// the server; the server call's result is only logged.
				if (isRead != 1) {
					// 把这条信息设为已读
					map.put("ifRead", 1);
					listInfos.set(position - 1, map);
					mAdapter.refresh(listInfos);
					addReadRemindInfo(remindId);
				}
				// Routing uses substring checks in this order, so the first matching name wins. A
				// sales contract match only logs, and a name that matches none of the checks opens
				// nothing.
				if (controllerName.contains("task")) {
					Log.i(TAG, "跳转到任务详情页面");
					startActivity(new Intent(ToRemindActivity.this,
							TaskDetailsActivity.class).putExtra("taskId",
							primaryId));
				} else if (controllerName.contains("report")) {
					Log.i(TAG, "跳转到工作报告页面");
					startActivity(new Intent(ToRemindActivity.this,
							OfficeReportDetailActivity.class).putExtra(
							"reportId", primaryId));
				} else if (controllerName.contains("salesOppor")) {
					Log.i(TAG, "跳转到销售机会详情页面");
					startActivity(new Intent(ToRemindActivity.this,
							SalesOpportDetailActivity.class).putExtra("crmId",
							primaryId));
				} else if (controllerName.contains("salesContract")) {
					Log.i(TAG, "跳转到销售合同详情页面");
				} else if (controllerName.contains("market")) {
					Log.i(TAG, "跳转到市场活动详情页面");
					startActivity(new Intent(ToRemindActivity.this,
							MarketDetailActivity.class).putExtra("crmId",
							primaryId));
				} else if (controllerName.contains("customer")) {
					Log.i(TAG, "跳转到客户详情页面");
					startActivity(new Intent(ToRemindActivity.this,
							ClientDetailActivity.class).putExtra("customerId",
							primaryId));
				} else if (controllerName.contains("contact")) {
					Log.i(TAG, "跳转到联系人详情页面");
					startActivity(new Intent(ToRemindActivity.this,
							LinkManDetailActivity.class).putExtra("linkManId",
							primaryId));
				} else if (controllerName.contains("clue")) {
					Log.i(TAG, "跳转到销售线索详情页面");
					startActivity(new Intent(ToRemindActivity.this,
							SalesLeadsDetailActivity.class).putExtra("crmId",
							primaryId));
				}
			}
		});
	}

	/**
	 * 我的提醒信息
	 * 
	 * @param infoType
	 *            0 未读的提醒信息
	 */
	private void getAlertLists(final int infoType) {
		// Requests the current page for the given type with rows items per page; the handler
		// appends to listInfos rather than replacing it.
		ApiMethod.getAlertLists(infoType, page, rows,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode,
							org.apache.http.Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// A response for a type other than the current one is dropped, so a slow
						// reply after a menu switch does not mix into the new list.
						if (infoType != remind_page) {
							return;
						}
						Log.i(TAG, "response---->" + response.toString());
						String s = response.toString();
						// Removes every backslash and the quotes around bracketed values, which
						// turns arrays sent as JSON strings into real arrays. For example,
						// "value":"[{\"a\":1}]" becomes "value":[{"a":1}]. If the result no longer
						// parses, the original response object is kept.
						String unquoted = s.replace("\\", "").replace("\"[", "[").replace("]\"", "]");
						Log.i(TAG, "response---s11->" + unquoted);
						try {
							response = new JSONObject(unquoted);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						Log.i(TAG, "response--后-->" + response.toString());
						dismissDialog();
						mListView.stopRefresh();
						mListView.stopLoadMore();
						try {
							// 提取data数据，成功的判断数据
							String rs = "" + response.get("rs");
							// rs must parse to the number 1 for success; any other value shows the
							// server's msg text as a toast.
							int rs_int = Integer.parseInt(rs);
							if (rs_int == 1) {
								JSONObject obj = response
										.getJSONObject("pagination");
								// page advances only when another page exists; otherwise it stays
								// as it is and onLoadMore stops issuing requests.
								hasNextPage = obj.getBoolean("hasNextPage");
								if (hasNextPage) {
									page++;
								}
								JSONArray array = obj.getJSONArray("data");
								for (int i = 0; i < array.length(); i++) {
									JSONObject obje = array.getJSONObject(i);
									Log.i(TAG, "data---->" + obje.toString());
									Map<String, Object> map = new HashMap<String, Object>();
									// Fields are read with opt, so absent keys are stored as null
									// instead of throwing here.
									map.put("createUserId",
											obje.opt("createUserId"));
									map.put("createUserName",
											obje.opt("createUserName"));
									map.put("createDate",
											obje.opt("createDate"));
									map.put("remindId", obje.opt("remindId"));
									map.put("moduleId", obje.opt("moduleId"));
									map.put("ifRead", obje.opt("ifRead"));
									JSONObject jsonObject = obje
											.optJSONObject("content");
									if (jsonObject == null) {
										continue;
									}
									Log.i(TAG,
											"content---->"
													+ jsonObject.toString());
									map.put("type", jsonObject.opt("type"));
									JSONArray arry = jsonObject
											.optJSONArray("value");
									if (arry == null || arry.length() == 0) {
										continue;
									}
									Log.i(TAG, "value---->" + arry.toString());
									// Only the first entry of content.value is read. A reminder
									// without content or with an empty array is skipped.
									JSONObject obar = arry.getJSONObject(0);
									map.put("primaryId",
											obar.opt("primaryId"));
									map.put("modifyDate",
											obar.opt("modifyDate"));
									map.put("remindText",
											obar.opt("remindText"));
									map.put("controllerName",
											obar.opt("controllerName"));

									listInfos.add(map);
								}
								// The adapter is created on the first successful page and is
								// afterwards only refreshed with the same list.
								if (mAdapter == null) {
									mAdapter = new ToRemindAdapter(
											ToRemindActivity.this, listInfos);
									mListView.setAdapter(mAdapter);
								} else {
									mAdapter.refresh(listInfos);
								}
							} else {
								Toast.makeText(ToRemindActivity.this,
										"" + response.get("msg"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// 打印响应失败信息
					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.i(TAG, "statusCode---->" + statusCode);
						dismissDialog();
						mListView.stopRefresh();
						mListView.stopLoadMore();
						// Status 0 in this handler is reported as no network connection; other
						// statuses only stop the indicators and log.
						if (statusCode == 0) {
							Toast.makeText(ToRemindActivity.this,
									"无法连接到网络，请检查您的网络配置!", Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Log.i(TAG, "statusCode---->" + statusCode);
						dismissDialog();
						// Any status is reported as the server being unreachable.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						Toast.makeText(ToRemindActivity.this, "服务器无法连接！",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * 将该条提醒提醒信息标注为已读
	 * 
	 * @param remindId
	 *            提醒消息的id
	 */
	private void addReadRemindInfo(int remindId) {
		// The server reply is only logged, and the local read state is not rolled back when the
		// request fails.
		ApiMethod.addReadRemindInfo(remindId, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode,
					org.apache.http.Header[] headers,
					org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "response-------->" + response.toString());
			}

			// 打印响应失败信息
			@Override
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i(TAG, "statusCode-------->" + statusCode);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.show_more_iv:
			// 初始化底部弹出框
			setTheme(R.style.ActionSheetStyleiOS7);
			ActionSheet
					.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle(
							getResources().getString(R.string.menu_cancel))
					.setOtherButtonTitles(
							getResources()
									.getStringArray(R.array.toRemindMoreItem))
					.setCancelableOnTouchOutside(true)
					.setListener(new ActionSheet.ActionSheetListener() {

						@Override
						public void onDismiss(ActionSheet actionSheet,
								boolean isCancel) {
						}

						@Override
						public void onOtherButtonClick(ActionSheet actionSheet,
								int index) {
							// Index 0 of the toRemindMoreItem array marks all loaded reminders
							// read, and other indexes do nothing. Only rows already in listInfos
							// are covered, with one server request per unread row; for example,
							// three unread rows send three requests.
							if (index == 0) {
								// 标记所有提醒为已读
								for (int i = 0; i < listInfos.size(); i++) {
									Map<String, Object> map = listInfos
											.get(i);
									int isRead = Integer.parseInt(""
											+ map.get("ifRead"));
									// Only rows whose ifRead is exactly 0 are sent, and the
									// adapter is refreshed once after the loop.
									if (isRead == 0) {
										// 把这条信息设为已读
										addReadRemindInfo(Integer.parseInt(""
												+ map.get("remindId")));
										map.put("ifRead", 1);
										listInfos.set(i, map);
									}
								}
								if (mAdapter != null) {
									mAdapter.refresh(listInfos);
								}
							}
						}
					}).show();
			break;
		case R.id.title_rl:
			// Tapping the title toggles the type menu: it is shown under the title bar, or closed
			// if it is already open.
			if (popMenu.popupWindow.isShowing()) {
				popMenu.dismissPopupWindow();
			} else {
				popMenu.showAsDropDown(title_rl);
			}
			break;
		default:
			break;
		}
	}
}
