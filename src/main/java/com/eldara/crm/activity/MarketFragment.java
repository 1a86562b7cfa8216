/*
 * Loads a paged list of market activities from the server and shows it in a pull-to-refresh list.
 * onActivityCreated reads the arguments and the button permissions, then builds the views, the
 * adapter and the listeners. onResume, refresh and noticyData reset to page 1; load-more advances
 * the page. getMarketList parses each reply into CrmBean objects appended to marketBeans and posts
 * to mHandler, which redraws the list. A tapped item is either returned to the host activity or
 * opened in MarketDetailActivity, depending on crmItemSelectMode.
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
import org.json.JSONObject;

public class MarketFragment extends Fragment {

    /**
     * Read from the "crmItemSelectMode" argument and set to -1 when the bundle lacks it; only the
     * value 1 makes an item click return the picked activity instead of opening its detail screen.
     */
    private int crmItemSelectMode;

    /**
     * One-based page number sent as "pagenum". Refresh, resume and noticyData reset it to 1,
     * load-more raises it, and a failed request steps it back.
     */
    private int page = 1;
    private String crmId;
    /**
     * Accumulates every loaded page in order. It is created in setValues and cleared whenever page
     * is reset to 1, so list positions map straight onto it.
     */
    private List<Object> marketBeans;

    private Activity mActivity;
    private TextView noDataText;
    private LinearLayout noDataImage;
    private RelativeLayout progressBarLayout;
    private XListView mListView;
    /**
     * Copied from the last successful reply; load-more checks it before asking for another page.
     */
    private boolean hasNextPage;

    private CrmBaseAdapter crmBaseAdapter;

    private String crmKeyword = "";
    /**
     * Reused across requests once created: each call overwrites pagenum, pagesize and the other
     * keys, and noticyData swaps in an instance supplied by its caller.
     */
    private RequestParams params;
    /**
     * Set true by noticyData so that getMarketList stops adding the default sort and searchType
     * keys on top of the caller's filter.
     */
    private boolean isType = false;
    /**
     * Button permission flags for this screen; getMarketList queries the server only when its
     * "Grid" value is nonzero.
     */
    Map<String, Object> buttonAuthorMap;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_campaign, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        if (getArguments() != null) {
            crmId = getArguments().getString("crmId");
            crmKeyword = getArguments().getString("crmKeyword");
            crmItemSelectMode = getArguments().getInt("crmItemSelectMode", -1);
        }
        //获取市场活动管理按钮权限
        buttonAuthorMap = (Map<String, Object>) ((Map) AuthorManager.getInstance().getButtonsAuthor()).get(1);
        // The order matters: setValues needs mListView from findViews, and the callbacks set up in
        // setListener use marketBeans, which setValues creates.
        findViews();
        setValues();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityCreated, so marketBeans already exists. Every return to this
        // screen, including from the detail screen, reloads from page 1 instead of appending.
        page = 1;
        marketBeans.clear();
        getMarketList();
    }


    private void findViews() {
        mListView = (XListView) getView().findViewById(R.id.campaign_listview);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        progressBarLayout = (RelativeLayout) getView().findViewById(R.id.id_progressBar_layout);
        noDataImage = (LinearLayout) getView().findViewById(R.id.id_no_data_image);
        noDataText = (TextView) getView().findViewById(R.id.id_no_data_text);
        noDataText.setText("暂无市场活动");
    }

    private void setValues() {
        marketBeans = new ArrayList<Object>();
        crmBaseAdapter = new CrmBaseAdapter(mActivity, 1);
        mListView.setAdapter(crmBaseAdapter);
    }


    private void setListener() {

        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 1;
                marketBeans.clear();
                getMarketList();
            }

            @Override
            public void onLoadMore() {

                // When there is no further page, the footer is told there is nothing more and its
                // spinner is stopped, and no request is sent.
                if (hasNextPage) {
                    page++;
                    getMarketList();
                } else {
                    mListView.setIsHasMore(false);
                    mListView.stopLoadMore();
                }

            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code reads marketBeans at position - 1, so list position 1 maps to the first
                // bean. In select mode only the id and name are copied into a fresh CrmBean, which
                // goes back through the host's result.
                if (crmItemSelectMode == 1) {
                    Intent data = new Intent();
                    CrmBean crmBeanObj = new CrmBean();
                    crmBeanObj.setCrmId(((CrmBean) marketBeans.get(position - 1)).getCrmId());
                    crmBeanObj.setCrmName(((CrmBean) marketBeans.get(position - 1)).getCrmName());
                    data.putExtra("crmBean", crmBeanObj);
                    mActivity.setResult(Activity.RESULT_OK, data);
                    mActivity.finish();
                } else {
                    Intent mIntent = new Intent(getActivity(), MarketDetailActivity.class);
                    // The detail screen receives the id as an Integer parsed from the bean's
                    // string id.
                    mIntent.putExtra("crmId", Integer.valueOf(((CrmBean) marketBeans.get(position - 1)).getCrmId()));
                    startActivityForResult(mIntent, 3);
                }
            }
        });
    }

    /**
     * Replaces the request params with an external filter and reloads from page 1; isType then
     * suppresses the default sort keys on every later request.
     */
    public void noticyData(RequestParams params) {
        isType = true;
        page = 1;
        marketBeans.clear();
        this.params = params;
        System.out.println("11111111111111111");
        getMarketList();
    }



    private void getMarketList() {
        // The cast unboxes the stored value, so it must be a non-null Integer. When the flag is 0,
        // no request is made and the empty-state view is shown instead.
        if ((int) buttonAuthorMap.get("Grid")!=0) {
            if (params == null) {
                params = new RequestParams();
            }
            // getString returns null for a missing argument, so both a null and an empty keyword
            // skip the name filter. A keyword that has been put stays in the reused params.
            if (crmKeyword != null && !crmKeyword.equals("")) {
                params.put("activity_name", crmKeyword);
            }
            // Example: a refresh followed by three load-mores sends pagenum 4, always with
            // pagesize 10.
            params.put("pagenum", page);
            params.put("pagesize", 10);
            if (!isType) {
                params.put("sortorder", "desc");
                params.put("sortdatafield", "create_date");
                params.put("searchType", 1);
            }
            ApiMethod.getMarketList(ApiMethod.MARKET_ACTIVITY, params, mActivity, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {


                    System.out.println("===========>" + response);
                    // The screen is updated only when rs equals 1 and the data object is non-null;
                    // any other reply leaves the spinner and refresh state as they were.
                    if (response != null && response.optInt("rs") == 1) {
                        marketInfo = response.optJSONObject("data");
                        if (marketInfo != null) {
                            marketInfoList = marketInfo.optJSONArray("data");
                            // optBoolean yields false when the key is absent, and that ends
                            // paging.
                            hasNextPage = marketInfo.optBoolean("hasNextPage");
                            if (marketInfoList != null) {
                                if (marketInfoList.length() > 0) {
                                    for (int i = 0; i < marketInfoList.length(); i++) {
                                        CrmBean crmBean = new CrmBean();
                                        JSONObject markJson = marketInfoList.optJSONObject(i);
                                        crmBean.setActivityName(markJson.optString("activity_name"));
                                        // A missing date is passed to DateUtils as "0".
                                        crmBean.setCreateDate(DateUtils.getStrTime_ymd(markJson.optString("create_date", "0")));
                                        crmBean.setDepartName(markJson.optString("depart_name"));
                                        crmBean.setEndDate(DateUtils.getStrTime_ymd(markJson.optString("end_date", "0")));
                                        // The id and name come from market_activity_id and
                                        // activity_name, and the item click reads them back.
                                        crmBean.setCrmId(markJson.optString("market_activity_id"));
                                        crmBean.setCrmName(markJson.optString("activity_name"));
                                        crmBean.setCrmState(markJson.optInt("state"));
                                        crmBean.setPersonalUserName(markJson.optString("personal_user_name"));
                                        crmBean.setStartDate(DateUtils.getStrTime_ymd(markJson.optString("start_date", "0")));
                                        marketBeans.add(crmBean);
                                    }
                                }
                            }
                            // Posts to mHandler so that the adapter and views are updated from the
                            // handler's queue. This happens even when the page held no rows, so
                            // the spinners still stop.
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Undoes the page++ of a failed load-more, so the next attempt asks for the
                    // same page; page never drops below 1.
                    if (page > 1) {
                        page--;
                    }
                    progressBarLayout.setVisibility(View.GONE);
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    Toast.makeText(mActivity, "加载失败", Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            mListView.stopRefresh();
            mListView.stopLoadMore();
            noDataImage.setVisibility(View.VISIBLE);
            progressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Last parsed reply objects, written only by the success callback.
     */
    private JSONObject marketInfo;
    private JSONArray marketInfoList;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressBarLayout.setVisibility(View.GONE);
                    // An empty list after a reload shows the no-data view.
                    if (marketBeans.size() > 0) {
                        noDataImage.setVisibility(View.GONE);
                    } else {
                        noDataImage.setVisibility(View.VISIBLE);
                    }
                    // Hands the whole accumulated list to the adapter, not only the newest page.
                    crmBaseAdapter.setDataSetChanged(marketBeans);
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    break;
                default:
                    break;
            }
        }

        ;
    };
}
