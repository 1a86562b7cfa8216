/*
 * Shows a paged list of sales leads in a pull-to-refresh list, and lets the user either open one
 * or pick one for the calling screen. Each load asks one of three server endpoints for a page of
 * ten records, turns each returned record into a CrmBean appended to crmBeans, and posts message 0
 * to mHandler, which hides the spinner, toggles the empty view and pushes crmBeans to the adapter.
 * The fields page, hasNextPage, params and crmBeans are shared by the lifecycle callbacks, the
 * list listener and the response callbacks. onActivityCreated must run before onResume, because it
 * creates crmBeans, the views and the permission map that onResume uses.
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
import com.eldara.crm.adapter.CrmBaseAdapter;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.domain.CrmBean;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.AuthorManager;
import com.eldara.crm.utils.DateUtils;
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
 * Takes the optional arguments crmId, moduleFromId, crmKeyword and crmItemSelectMode; a host can
 * also push its own query parameters through noticyDateType or noticyData before a load.
 */
public class SalesLeadsFragment extends Fragment {
    private Activity mActivity;
    private XListView mListView;
    /**
     * One-based page number sent as pagenum; reset to 1 on resume and refresh, raised by load-more
     * and lowered again by onLoadFailed.
     */
    private int page = 1;
    private JSONArray crmInfoList;
    private JSONObject crmInfo;
    private CrmBaseAdapter crmBaseAdapter;
    /**
     * Holds rows across pages and is cleared only when page returns to 1, so load-more appends
     * page 2 after the ten rows of page 1.
     */
    private List<Object> crmBeans;
    /**
     * Taken from the last successful response; when false, onLoadMore makes no request.
     */
    private boolean hasNextPage;
    private String msgStr;
    private String crmId;
    private int moduleFromId;
    /**
     * A value of 1 means pick mode, where a tap returns the row to the calling activity.
     */
    private int crmItemSelectMode;
    private String crmKeyword = "";
    /**
     * Reused between requests, so a key put by an earlier load stays unless a later put replaces
     * it; noticyDateType and noticyData swap in a new object.
     */
    private RequestParams params;
     /**
      * Button permissions for this list; a "Grid" value of 0 turns off every query path.
      */
     Map<String, Object> buttonAuthorMap;
    private RelativeLayout progressBarLayout;
    private LinearLayout noDataImage;
    /**
     * Set by noticyDateType; when true, getSalesLeads leaves out searchType.
     */
    private boolean isHome = false;
    private TextView noDataText;

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_campaign, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        if (getArguments() != null) {// 从活动Activity中传入的参数
        	crmId = getArguments().getString("crmId");
            moduleFromId = getArguments().getInt("moduleFromId");
            crmKeyword = getArguments().getString("crmKeyword");
            // The default of -1 keeps normal tap-to-open behaviour when the host passes no mode.
            crmItemSelectMode = getArguments().getInt(
                    "crmItemSelectMode", -1);
        }
        // The cast is unchecked; the entry must hold an Integer under "Grid", because each
        // permission check casts and unboxes it.
        buttonAuthorMap = (Map<String, Object>) ((Map) AuthorManager.getInstance().getButtonsAuthor()).get(2);
        findViews();
        setValues();
        setListener();
    }

    @Override
	public void onResume() {
		super.onResume();
		// Resume restarts from the first page, so returning from the detail screen reloads the
		// list instead of appending to it.
		page = 1;
		crmBeans.clear();
		// With query permission off, show the empty view and drop the spinner without any request.
		if ((Integer) buttonAuthorMap.get("Grid") == 0) {
            noDataImage.setVisibility(View.VISIBLE);
            progressBarLayout.setVisibility(View.GONE);
        } else {
        	// Uses the sales leads endpoint whatever moduleFromId is; only refresh and load-more
        	// pick the endpoint by moduleFromId.
        	getSalesLeads();
        }

	}

    private void findViews() {
        mListView = (XListView) getView().findViewById(R.id.campaign_listview);
        mListView.setPullLoadEnable(true);// 允许加载更多
        mListView.setPullRefreshEnable(true);// 允许下拉刷新
        progressBarLayout = (RelativeLayout) getView().findViewById(R.id.id_progressBar_layout);
        noDataImage = (LinearLayout) getView().findViewById(R.id.id_no_data_image);
        noDataText = (TextView) getView().findViewById(R.id.id_no_data_text);
        noDataText.setText("暂无销售线索");
    }

    private void setValues() {
        // Must exist before onResume runs, since onResume clears it.
        crmBeans = new ArrayList<Object>();
        crmBaseAdapter = new CrmBaseAdapter(mActivity,
                2);
        mListView.setAdapter(crmBaseAdapter);
    }

    private void setListener() {
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh clears rows and returns to page 1 before the request, so the response
                // replaces the list rather than extending it.
                page = 1;
                crmBeans.clear();
                // Nothing may be loaded, so only the refresh animation is ended.
                if ((Integer) buttonAuthorMap.get("Grid") == 0) {
                    mListView.stopRefresh();
                }else {
                	// moduleFromId selects the source: 2 the opportunity query, 1 the contact
                	// opportunities, and anything else, including 0 when the argument is absent,
                	// the sales leads list.
                	if (moduleFromId == 2) {
                		querySalesOpporsApp();
    				}else if (moduleFromId == 1) {
    					getContactSaleOpporsApp();
    				}else {
    					getSalesLeads();
    				}
				}

            }

            @Override
            public void onLoadMore() {
                if (hasNextPage) {
                    // Page is raised before the request; if it fails, onLoadFailed takes it back,
                    // so a failing page 3 returns page to 2 and the next pull asks for 3 again.
                    page++;
                    if ((Integer) buttonAuthorMap.get("Grid") == 0) {
                        mListView.stopLoadMore();
                    }else {
                    	if (moduleFromId == 2) {
                    		querySalesOpporsApp();
    					}else if (moduleFromId == 1) {
    						getContactSaleOpporsApp();
    					}else {
    						getSalesLeads();
    					}
					}

                } else {
                    // Tells the list there is nothing more, so its footer stops offering
                    // load-more.
                    mListView.setIsHasMore(false);
                    mListView.stopLoadMore();
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // In pick mode only the id and name are copied into a new CrmBean, which goes back
                // as the "crmBean" extra with RESULT_OK before the hosting activity closes.
                if (crmItemSelectMode == 1) {
                    Intent data = new Intent();
                    CrmBean crmBeanObj = new CrmBean();
                    // Position is shifted down by one before indexing, so the row at position 1
                    // reads crmBeans.get(0).
                    crmBeanObj.setCrmId(((CrmBean) crmBeans.get(position - 1))
                            .getCrmId());
                    crmBeanObj.setCrmName(((CrmBean) crmBeans.get(position - 1))
                            .getCrmName());
                    data.putExtra("crmBean", crmBeanObj);
                    mActivity.setResult(Activity.RESULT_OK, data);
                    mActivity.finish();
                } else {
                	Intent mIntent = new Intent(getActivity(),
                			SalesLeadsDetailActivity.class);
                	// Integer.valueOf throws NumberFormatException if the stored id is not a
                	// decimal number.
                	mIntent.putExtra("crmId", Integer.valueOf(((CrmBean) crmBeans
            				.get(position - 1)).getCrmId()));
                    startActivity(mIntent);

                }

            }
        });

    }

    /**
     * isHome判断是否是主页活动
     */
    public void noticyDateType(RequestParams params) {
        // Only stores the flag and parameters; the next getSalesLeads call uses them, adding the
        // sort fields but no searchType.
        isHome = true;
        this.params = params;
    }
    private boolean isType = false;
    /**
     * Runs a filtered search at once: back to page 1, old rows dropped, and isType set so no sort
     * fields are added.
     */
    public void noticyData(RequestParams params) {
        // Stays true for later loads, so every following request in this fragment also goes
        // without the default sort fields.
        isType = true;
        page = 1;
        crmBeans.clear();
        this.params = params;
        getSalesLeads();
    }

    private void onLoadFailed() {
        // Page 1 is never lowered, so pagenum stays at least 1.
        if (page > 1) {
            page--;
        }
        // Message 0 hides the spinner and stops the refresh and load-more indicators even though
        // no rows arrived.
        mHandler.sendEmptyMessage(0);
        Toast.makeText(mActivity, "加载失败", Toast.LENGTH_SHORT).show();
    }

    private void getSalesLeads() {
    	// 查询权限关闭，无法查询
        if ((Integer)buttonAuthorMap.get("Grid") == 0) {
            noDataImage.setVisibility(View.VISIBLE);
            progressBarLayout.setVisibility(View.GONE);
        }else {
        	 // Created lazily on first use when no host supplied parameters.
        	 if (params == null) {
                 params = new RequestParams();
             }
             // crmId filters by market activity only when moduleFromId is 3; otherwise this
             // endpoint ignores it.
             if (crmId != null && !crmId.equals("")) {
                 if (moduleFromId == 3) {
                     params.put("market_activity_id",crmId);
                 }
             }
             // 模糊查询
             if (crmKeyword != null && !crmKeyword.equals("")) {
                 // The keyword is matched against the contact name.
                 params.put("contact_name", crmKeyword);
             }
             // Page size matches the 10 used by the other two endpoints.
             params.put("pagenum", page);
             params.put("pagesize", 10);
             //有条件查询，不需要接口默认排序字段
             if (!isType) {
                 params.put("sortorder", "desc");
                 params.put("sortdatafield" , "create_date");
                 // searchType 1 is sent only for loads that are neither home nor filtered.
                 if (!isHome) {
                     params.put("searchType", 1);
                 }
             }
             // The response callbacks run later, append to crmBeans and hand all view work to
             // mHandler.
             ApiMethod.getClueList(ApiMethod.ACTION_GET_CLUE_LIST,params,new JsonHttpResponseHandler(){

     			@Override
     			public void onSuccess(int statusCode, Header[] headers,
     					JSONObject response) {
     				System.out.println("......."+response);
     				// An rs of 1 marks success; any other value shows the server's msg as a toast,
     				// or an empty toast when the body is null.
     				if (response != null && response.optInt("rs") == 1) {
     					crmInfo = response.optJSONObject("data");
     					if (crmInfo != null) {
     						crmInfoList = crmInfo.optJSONArray("data");
     						// optBoolean gives false when the key is missing, which ends
     						// load-more.
     						hasNextPage = crmInfo.optBoolean("hasNextPage");
     						// A missing or empty array adds nothing but still posts message 0, so
     						// the empty view appears when crmBeans is still empty.
     						if (crmInfoList != null && crmInfoList.length() > 0) {
     						for (int i = 0; i < crmInfoList.length(); i++) {
     							CrmBean crmBean = new CrmBean();
    							// optString yields an empty string and optInt yields 0 for missing
    							// keys, so a partial record still becomes a row.
    							JSONObject crmJson = crmInfoList
    									.optJSONObject(i);
    							crmBean.setActivityName(crmJson
    									.optString("company_name"));
    							crmBean.setCreateDate(DateUtils
    									.getStrTime_ymd(crmJson
    											.optString("create_date")));
    							crmBean.setDepartName(crmJson
    									.optString("depart_name"));
    							crmBean.setCrmId(crmJson
    									.optString("clue_id"));
    							crmBean.setCrmName(crmJson
    									.optString("contact_name"));
    							crmBean.setCrmState(crmJson
    									.optInt("followup_state"));
    							crmBean.setPersonalUserName(crmJson.optString(
    									"personal_user_name"));
    							// Rows keep the server's order and follow any rows already loaded.
    							crmBeans.add(crmBean);
     						}
     					}
     				}
     				mHandler.sendEmptyMessage(0);
     				}else {
     					msgStr = response != null ? response.optString("msg") : "";
     					mHandler.sendEmptyMessage(1);
     				}
     			}

     			@Override
     			public void onFailure(int statusCode, Header[] headers,
     					Throwable throwable, JSONObject errorResponse) {
     				// Network and HTTP errors end here, rolling back the page and showing a
     				// failure toast.
     				onLoadFailed();
     			}

     		});
         }
    }

    private void querySalesOpporsApp() {
        try {
            // Opportunities for crmId within the user's enterprise, parsed with the same keys and
            // messages as the leads list; the call declares JSONException, which is only printed,
            // leaving the list and spinner as they were.
            ApiMethod.querySalesOpporsApp(crmId, HXPreferenceUtils.getInstance().getUserInfo().getEnterpriseId()+"", page, 10, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        JSONObject response) {
                    System.out.println("......."+response);
                    if (response != null && response.optInt("rs") == 1) {
                        crmInfo = response.optJSONObject("data");
                        if (crmInfo != null) {
                            crmInfoList = crmInfo.optJSONArray("data");
                            hasNextPage = crmInfo.optBoolean("hasNextPage");
                            if (crmInfoList != null && crmInfoList.length() > 0) {
                                for (int i = 0; i < crmInfoList.length(); i++) {
                                    CrmBean crmBean = new CrmBean();
                                   JSONObject crmJson = crmInfoList
                                           .optJSONObject(i);
                                   crmBean.setActivityName(crmJson
                                           .optString("company_name"));
                                   crmBean.setCreateDate(DateUtils
                                           .getStrTime_ymd(crmJson
                                                   .optString("create_date")));
                                   crmBean.setDepartName(crmJson
                                           .optString("depart_name"));
                                   crmBean.setCrmId(crmJson
                                           .optString("clue_id"));
                                   crmBean.setCrmName(crmJson
                                           .optString("contact_name"));
                                   crmBean.setCrmState(crmJson
                                           .optInt("followup_state"));
                                   crmBean.setPersonalUserName(crmJson.optString(
                                           "personal_user_name"));
                                   crmBeans.add(crmBean);
                                }
                            }
                        }
                        mHandler.sendEmptyMessage(0);
                    }else {
                        msgStr = response != null ? response.optString("msg") : "";
                        mHandler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        Throwable throwable, JSONObject errorResponse) {
                    onLoadFailed();
            }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getContactSaleOpporsApp() {
        try {
            // Contact opportunities for crmId with the same paging, parsing and messages as the
            // other loads; a JSONException is only printed.
            ApiMethod.getContactSaleOpporsApp(crmId, page, 10, new JsonHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                        JSONObject response) {
                    System.out.println("......."+response);
                    if (response != null && response.optInt("rs") == 1) {
                        crmInfo = response.optJSONObject("data");
                        if (crmInfo != null) {
                            crmInfoList = crmInfo.optJSONArray("data");
                            hasNextPage = crmInfo.optBoolean("hasNextPage");
                            if (crmInfoList != null && crmInfoList.length() > 0) {
                                for (int i = 0; i < crmInfoList.length(); i++) {
                                    CrmBean crmBean = new CrmBean();
                                   JSONObject crmJson = crmInfoList
                                           .optJSONObject(i);
                                   crmBean.setActivityName(crmJson
                                           .optString("company_name"));
                                   crmBean.setCreateDate(DateUtils
                                           .getStrTime_ymd(crmJson
                                                   .optString("create_date")));
                                   crmBean.setDepartName(crmJson
                                           .optString("depart_name"));
                                   crmBean.setCrmId(crmJson
                                           .optString("clue_id"));
                                   crmBean.setCrmName(crmJson
                                           .optString("contact_name"));
                                   crmBean.setCrmState(crmJson
                                           .optInt("followup_state"));
                                   crmBean.setPersonalUserName(crmJson.optString(
                                           "personal_user_name"));
                                   crmBeans.add(crmBean);
                                }
                            }
                        }
                        mHandler.sendEmptyMessage(0);
                    }else {
                        msgStr = response != null ? response.optString("msg") : "";
                        mHandler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                        Throwable throwable, JSONObject errorResponse) {
                    onLoadFailed();
            }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; every view update after a response goes through it.
     */
    private android.os.Handler mHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted after each successful load and after each failed one.
                case 0:
                    System.out.println("=======>" + crmBeans.size());
                    progressBarLayout.setVisibility(View.GONE);
                    // The empty view depends on the whole accumulated list, not on the last page
                    // alone.
                    if (crmBeans.size() > 0){
                        noDataImage.setVisibility(View.GONE);
                    }else {
                        noDataImage.setVisibility(View.VISIBLE);
                    }
                    // The whole list is handed to the adapter each time.
                    crmBaseAdapter.setDataSetChanged(crmBeans);
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    break;
                // Only shows msgStr; the spinner and pull indicators are left as they are.
                case 1:
                    Toast.makeText(getActivity(), msgStr, Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }

    };

}
