/*
 * Shows a paged, pull-to-refresh list of sales opportunities loaded from the server, narrowed by
 * the fragment arguments (a crm id, a keyword and a selection mode). Setup reads the arguments and
 * this module's button permission map, then finds the views, binds the adapter to the shared
 * crmBeans list and installs the list listeners; onResume resets to page 1 and reloads. The
 * loaders append parsed rows to crmBeans and post a message to mHandler, which updates the UI for
 * what 0 (failure) or 1 (success). The page, hasNextPage and params fields carry state between
 * refresh, load-more and the public noticy methods. Tapping a row either returns it to the calling
 * activity or opens its detail screen.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.SalesOpportAdapter;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.domain.CrmBean;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.AuthorManager;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.widget.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售机会
 */
public class SalesOpportFragment extends Fragment {
	/**
	 * Set in onActivityCreated and used for toasts, view lookup, setResult and finish.
	 */
	private Activity mActivity;
	/**
	 * Sent as the opportunity_name filter by getSalesOppor when it is neither null nor empty; the
	 * argument read may replace the default with null.
	 */
	private String crmKeyword = "";
	/**
	 * Request key under which crmId is sent: customer_id when moduleFromId is 2, otherwise left as
	 * the default.
	 */
	private String crmIdKey = "";

	//复用部分的处理
	private int crmItemSelectMode;//选择点击监听
	private SalesOpportAdapter salesOpportAdapter;
	private XListView taskListView;
	private RelativeLayout progressBarLayout;

	/**
	 * The same list instance is handed to the adapter, so clearing it on resume, refresh or
	 * noticyData and appending to it in the loaders change what the list shows.
	 */
	private List<CrmBean> crmBeans;
	private String crmId;
	/**
	 * -1 when the argument is absent; 1 routes every load to querySalesOpporsApp, and any other
	 * value routes it to getSalesOppor.
	 */
	private int moduleFromId;
	private LinearLayout noDataImage;
	private TextView noDataText;
	private JSONArray salesJsonArray;
	private CrmBean crmBean;
	/**
	 * Taken from the latest successful response and checked by onLoadMore; it starts false, so
	 * load-more before the first success just stops.
	 */
	private boolean hasNextPage;
	/**
	 * Toast text for the failure message; it is assigned before each send of what 0.
	 */
	private String msgStr;
	/**
	 * Reused across calls, so keys put by an earlier getSalesOppor stay in place unless they are
	 * overwritten; the noticy methods replace the whole object.
	 */
	private RequestParams params;

	/**
	 * Set by noticyDateType; while true, getSalesOppor leaves out searchType.
	 */
	private boolean isHome = false;

	/**
	 * Must hold an Integer under Grid, because every Grid check unboxes it; a value of 0 shows the
	 * empty view and sends no request.
	 */
	Map<String, Object> buttonAuthorMap;

	//当前页
	private int page = 1;
	/**
	 * what 0 shows msgStr, hides the progress bar and ends both pull animations; what 1 also picks
	 * the empty view by whether crmBeans holds anything, across all loaded pages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 加载失败
				Toast.makeText(mActivity, msgStr, Toast.LENGTH_SHORT).show();
				progressBarLayout.setVisibility(View.GONE);
				taskListView.stopLoadMore();
				taskListView.stopRefresh();
				break;
			case 1:// 加载成功
				progressBarLayout.setVisibility(View.GONE);
				if (crmBeans.size() > 0) {
					noDataImage.setVisibility(View.GONE);
				} else {
					noDataImage.setVisibility(View.VISIBLE);
				}
				salesOpportAdapter.notifyDataSetChanged();
				salesOpportAdapter.setChangeData(crmBeans);
				taskListView.stopLoadMore();
				taskListView.stopRefresh();
				break;
			default:
				break;
			}
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		return inflater.inflate(R.layout.activity_sales_op, container,false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();

		//复用部分的处理
		if (getArguments() != null) {
			// May be null; getSalesOppor sends it only when it is not empty.
			crmId = getArguments().getString("crmId");
			moduleFromId = getArguments().getInt("moduleFromId",-1);
			if(moduleFromId == 2){
				crmIdKey = "customer_id";
			}else if(moduleFromId == 1){
				crmIdKey = "";
			}

			crmKeyword = getArguments().getString("crmKeyword");
			crmItemSelectMode = getArguments().getInt("crmItemSelectMode",-1);
		}

		// 控制当前模块的所有按钮权限
		buttonAuthorMap = (Map<String, Object>) ((Map) AuthorManager.getInstance().getButtonsAuthor()).get(5);

		// findViews must run before setValues, which sets the adapter on taskListView, and
		// setListener comes last because its callbacks use both.
		findViews();
		setValues();
		setListener();

	}

	@Override
	public void onResume() {
		super.onResume();
		// onActivityCreated has already created crmBeans, so the clear is safe here. Every resume,
		// including a return from the detail screen, reloads from page 1.
		page = 1;
		crmBeans.clear();

		if((Integer)buttonAuthorMap.get("Grid") == 0){
			noDataImage.setVisibility(View.VISIBLE);
			progressBarLayout.setVisibility(View.GONE);
		}else {
				// Branches the same way as the refresh and load-more listeners.
				if(moduleFromId == 1){
					this.querySalesOpporsApp();
				}else if(moduleFromId == 1){
					this.querySalesOpporsApp();
				} else{
					this.getSalesOppor();
				}
		}


	}

	private void findViews() {

		taskListView = (XListView) mActivity.findViewById(R.id.id_task_list_view);
		taskListView.setPullLoadEnable(true);
		taskListView.setPullRefreshEnable(true);
		progressBarLayout = (RelativeLayout) getView().findViewById(R.id.id_progressBar_layout);
		noDataImage = (LinearLayout) getView().findViewById(R.id.id_no_data_image);
		noDataText = (TextView) getView().findViewById(R.id.id_no_data_text);
		noDataText.setText("暂无销售机会");
	}

	private void setValues() {
		// Created once; later loads mutate this instance instead of replacing it, so the adapter
		// keeps a valid reference.
		crmBeans = new ArrayList<CrmBean>();
		salesOpportAdapter = new SalesOpportAdapter(mActivity , crmBeans);
		taskListView.setAdapter(salesOpportAdapter);
	}

	private void setListener() {

		taskListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				page = 1;
				crmBeans.clear();

				// With Grid at 0 the refresh animation is stopped at once, so the header does not
				// keep spinning with no request sent.
				if((Integer)buttonAuthorMap.get("Grid") == 0){
					taskListView.stopRefresh();
				}else {
						if(moduleFromId == 1){
							querySalesOpporsApp();
						}else if(moduleFromId == 1){
							querySalesOpporsApp();
						} else{
							getSalesOppor();
						}
				}

			}

			@Override
			public void onLoadMore() {
				if(hasNextPage){
					// The page moves forward before the request; if the request fails,
					// onLoadFailed steps it back so the next pull asks for the same page.
					page=page+1;

					if((Integer)buttonAuthorMap.get("Grid") == 0){
						taskListView.stopLoadMore();
					}else {
							if(moduleFromId == 1){
								querySalesOpporsApp();
							}else if(moduleFromId == 1){
								querySalesOpporsApp();
							} else{
								getSalesOppor();
							}
					}
				}else {
					// With no next page the footer is marked as exhausted instead of sending a
					// request.
					taskListView.setIsHasMore(false);
					taskListView.stopLoadMore();
				}
			}

		});

		//检索item，跳转至详情
		taskListView.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * The code reads crmBeans at position - 1, treating list position n as item n-1; for example,
	 * a tap at position 1 reads crmBeans.get(0).
	 */
	AdapterView.OnItemClickListener  onItemClickListener= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			//复用部分的处理
			if (crmItemSelectMode== 1) {
				Intent data = new Intent();
				CrmBean crmBeanObj = new CrmBean();
				crmBeanObj.setCrmId(crmBeans.get(position - 1).getCrmId());
				crmBeanObj.setCrmName(crmBeans.get(position - 1).getActivityName());
				data.putExtra("crmBean",crmBeanObj);
				mActivity.setResult(Activity.RESULT_OK, data);
				mActivity.finish();
			}else{
					Intent mIntent = new Intent(getActivity(), SalesOpportDetailActivity.class);
					// The id is parsed with Integer.valueOf; the "0" default from parsing turns
					// into 0, but a non-numeric id would throw NumberFormatException.
					mIntent.putExtra("crmId",Integer.valueOf(crmBeans.get(position - 1).getCrmId()));
					startActivityForResult(mIntent, 7);
			}
		}
	};


	/**
	 * Once noticyData has run, getSalesOppor stops adding the sort keys and searchType.
	 */
	private boolean isType =false;
	/**
	 * Only stores the params; nothing loads until the next resume, refresh or load-more, and those
	 * loads skip searchType.
	 */
	public void noticyDateType(RequestParams params) {
		isHome = true;
		this.params = params;
	}
	/**
	 * Starts a fresh first page at once with the caller's params, always through getSalesOppor
	 * whatever moduleFromId is.
	 */
	public void noticyData(RequestParams params) {
		isType =true;
		page =1;
		crmBeans.clear();
		this.params = params;
		getSalesOppor();
	}
	/**
	 * Floors the page at 1, so a failed page-1 load leaves it at 1 and a failed page-3 load drops
	 * it to 2.
	 */
	private void onLoadFailed() {
		if (page > 1) {
			page = page - 1;
		}
		msgStr = "加载失败";
		mHandler.sendEmptyMessage(0);
	}

	private void getSalesOppor() {
		if((Integer)buttonAuthorMap.get("Grid") == 0){
			noDataImage.setVisibility(View.VISIBLE);
			progressBarLayout.setVisibility(View.GONE);
		}else {
			if (params == null) {
				params = new RequestParams();
			}

			// Both filters are put with a fixed key on each call, so a repeat call overwrites the
			// earlier values instead of adding more.
			if (crmId != null && !crmId.equals("")) {
				params.put(crmIdKey,crmId);
			}
			if (crmKeyword != null && !crmKeyword.equals("")) {
				params.put("opportunity_name",crmKeyword);
			}

			params.put("pagenum",page);
			params.put("pagesize",10);

			// The default ordering is newest create_date first.
			if (!isType) {
				params.put("sortorder","desc");
				params.put("sortdatafield","create_date");
				if (!isHome) {
					params.put("searchType",1);
				}
			}
			ApiMethod.querySalesOppors(ApiMethod.ACTION_GET_SALES_OPPORS,params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					onLoadFailed();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					onLoadFailed();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					System.out.println("===========" + response);
					if (response != null) {
						// rs equal to 1 marks success; the rows and the hasNextPage flag are read
						// from the nested data object, and other rs values show the server's msg.
						if (response.optInt("rs") == 1) {
							salesJsonArray = response.optJSONObject("data").optJSONArray("data");
							hasNextPage = response.optJSONObject("data").optBoolean("hasNextPage");
							if (salesJsonArray!=null&&salesJsonArray.length()>0) {
								int count = salesJsonArray.length();
								for (int i = 0; i < count; i++) {
									JSONObject salesJson = salesJsonArray.optJSONObject(i);
									crmBean = new CrmBean();
									crmBean.setActivityName(salesJson.optString("opportunity_name"));
									crmBean.setCrmName(salesJson.optString("customer_name"));
									// optDouble gives NaN for a missing sales_money, and that
									// value is passed to the formatter.
									crmBean.setSalesMoney(CommonUtils.formatFloatNumber(salesJson.optDouble("sales_money")));
									crmBean.setCrmState(salesJson.optInt("sales_stage"));
									// Defaults to "0" so onItemClick always has a string to parse.
									crmBean.setCrmId(salesJson.optString("opportunity_id","0"));
									crmBeans.add(crmBean);
								}
							}
							// Success is posted even for an empty page, and the handler then
							// decides on the empty view from the whole list.
							mHandler.sendEmptyMessage(1);
						} else {
							msgStr = response.optString("msg");
							mHandler.sendEmptyMessage(0);
						}
					}
				}
			});

			
		}
		
	}

	/**
	 * 获取APP联系人销售机会
	 */
	private void querySalesOpporsApp() {
		// Calls the contact endpoint with crmId, page and a page size of 10, and reads camelCase
		// keys under salesOppList; the JSONException it can throw is only logged.
		try {
			ApiMethod.getContactSaleOpporsApp(crmId,page,10, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					onLoadFailed();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					onLoadFailed();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					System.out.println("===========" + response);
					if (response != null) {
						if (response.optInt("rs") == 1) {
							salesJsonArray = response.optJSONObject("salesOppList").optJSONArray("data");
							hasNextPage = response.optJSONObject("salesOppList").optBoolean("hasNextPage");
							if (salesJsonArray!=null&&salesJsonArray.length()>0) {
								int count = salesJsonArray.length();
								for (int i = 0; i < count; i++) {
									JSONObject salesJson = salesJsonArray.optJSONObject(i);
									crmBean = new CrmBean();
									crmBean.setActivityName(salesJson.optString("opportunityName"));
									crmBean.setCrmName(salesJson.optString("customerName"));
									crmBean.setSalesMoney(CommonUtils.formatFloatNumber(salesJson.optDouble("salesMoney")));
									crmBean.setCrmState(salesJson.optInt("salesStage"));
									crmBean.setCrmId(salesJson.optString("opportunityId","0"));
									crmBeans.add(crmBean);
								}
							}
							mHandler.sendEmptyMessage(1);
						} else {
							msgStr = response.optString("msg");
							mHandler.sendEmptyMessage(0);
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当前客户下销售机会
	 */
	private void queryClienSalesOpporsApp() {
		try {
			// Same snake_case parsing as getSalesOppor, but through the customer endpoint, which
			// gets the enterprise id from stored user info converted to a string.
			ApiMethod.querySalesOpporsApp(crmId,HXPreferenceUtils.getInstance().getUserInfo().getEnterpriseId() + "", page,10, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					System.out.println("......."+response);
					if (response != null) {
						if (response.optInt("rs") == 1) {
							salesJsonArray = response.optJSONObject("data").optJSONArray("data");
							hasNextPage = response.optJSONObject("data").optBoolean("hasNextPage");
							if (salesJsonArray!=null&&salesJsonArray.length()>0) {
								int count = salesJsonArray.length();
								for (int i = 0; i < count; i++) {
									JSONObject salesJson = salesJsonArray.optJSONObject(i);
									crmBean = new CrmBean();
									crmBean.setActivityName(salesJson.optString("opportunity_name"));
									crmBean.setCrmName(salesJson.optString("customer_name"));
									crmBean.setSalesMoney(CommonUtils.formatFloatNumber(salesJson.optDouble("sales_money")));
									crmBean.setCrmState(salesJson.optInt("sales_stage"));
									crmBean.setCrmId(salesJson.optString("opportunity_id","0"));
									crmBeans.add(crmBean);
								}
							}
							mHandler.sendEmptyMessage(1);
						} else {
							msgStr = response.optString("msg");
							mHandler.sendEmptyMessage(1);
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
