/*
 * Shows a paged, pull-to-refresh list of contacts and loads it from one of three server queries,
 * chosen by the fragment arguments and the user's "Grid" button permission. onActivityCreated
 * reads that permission, binds the views and reads the arguments. onResume then starts a load: the
 * general paged list when no crmId was passed, or a lead-contacts or customer-contacts query when
 * one was. Each network callback parses the JSON rows into maps, puts them in the shared
 * linkmanInfoMap and posts a message to mHandler. The handler replaces or appends linkmanDatas
 * according to updateMode and toggles the empty view. Tapping a row either returns the contact to
 * the host activity or opens its detail screen.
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
import com.eldara.crm.adapter.CrmLinkManAdapter;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.domain.CrmBean;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.AuthorManager;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.widget.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkManFragment extends Fragment {

    /**
     * Set in onActivityCreated and used for toasts, the adapter, intents and the selection result.
     */
    private Activity mActivity;
    //控件类
    private XListView mListView;
    private RelativeLayout progressBarLayout;
    private LinearLayout noDataImage;
    private TextView noDataText;
    //数据参数
    private RequestParams params;
    /**
     * Entry at key 4 of the button permission map; its "Grid" value is unboxed as an Integer
     * before every load, so that key must be present. A value of 0 shows the empty view instead of
     * requesting anything.
     */
    Map<String , Object> buttonAuthorMap;
    //数据变量
    private List<Map<String , Object>> linkmanDatas;
    /**
     * Only the general list response sets this; onLoadMore reads it to decide whether to request
     * another page.
     */
    private boolean hasNextPage = false;
    //标志位
    private int currentPageNo = 1;
    /**
     * REFRESH_MODE (0) replaces rows and stops the header, and LOADMORE_MODE (1) appends rows and
     * stops the footer. -1 is used for crmId-scoped loads and replaces rows without touching the
     * header or hasNextPage.
     */
    private int updateMode;
    private final int REFRESH_MODE = 0;
    private final int LOADMORE_MODE = 1;
    /**
     * Page size sent to all three queries.
     */
    private final int rows = 10;
    //网络数据
    private final int GET_LINKMAN_LIST_SUCCESS = 1;

    /**
     * Hand-off between a network callback and mHandler: "linkManDatas" holds the parsed rows and
     * "hasNextPage" is filled only by the general list. It is cleared before each fill.
     */
    private Map<String,Object> linkmanInfoMap;
    private CrmLinkManAdapter crmLinkManAdapter;
    //传递过来的值
    private String crmId,crmKeyword = "";//customerId/Name
    /**
     * Compared with CONTACT_SELECT_MODE on tap; it stays -1 when the argument is missing, which
     * opens the detail screen instead.
     */
    private int crmItemSelectMode;//crmList选择模式:customer/contact
    private final static int CONTACT_SELECT_MODE = 1;
    /**
     * 2 makes crmIdKey "customer_id", 7 routes crmId loads to the lead-contacts query, and -1
     * means the argument was absent.
     */
    private int moduleFromId;
    /**
     * Set by noticyDateType; it stops httpGetLinkManList from adding searchType.
     */
    private boolean isHome = false;
    /**
     * Parameter name under which crmId is sent in the general list request.
     */
    private String crmIdKey = "";
    /**
     * Set by noticyData; it makes httpGetLinkManList skip the default sort and searchType
     * parameters.
     */
    private boolean isType = false;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mActivity must be set before initValues builds the adapter with it. initViews must run
        // before initValues because initValues attaches the adapter to mListView.
        mActivity = getActivity();
        //用户数据权限
        buttonAuthorMap = (Map<String, Object>) ((Map) AuthorManager.getInstance().getButtonsAuthor()).get(4);//联系人
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        initViews();
        initValues();
        setListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout supplies the list, progress and empty-view ids that initViews looks up.
        return inflater.inflate(R.layout.fragment_campaign,container,false);
    }

    @Override
    public void onResume() {
        // Runs on every resume, including a return from the detail screen, so the list is reloaded
        // each time.
        super.onResume();
        // Without the Grid permission no request is made; the empty view is shown and the spinner
        // hidden.
        if((Integer) buttonAuthorMap.get("Grid") == 0) {
            noDataImage.setVisibility(View.VISIBLE);
            progressBarLayout.setVisibility(View.GONE);
        }else{
            if(crmId != null){
                // -1 makes the handler replace the rows without stopping the refresh header.
                // Unlike onRefresh, a crmId with moduleFromId 2 also ends up in queryContactApp
                // here.
                updateMode = -1;
                if(moduleFromId==7){//销售线索的联系人
                    getSalesContacts(1);
                }else{
                    queryContactApp(1);
                }
            }else {
                // The general list restarts from page 1 in refresh mode, with both pull gestures
                // enabled again.
                mListView.setPullLoadEnable(true);
                mListView.setPullRefreshEnable(true);
                currentPageNo = 1;
                updateMode = REFRESH_MODE;
                httpGetLinkManList(1);
            }
        }
    }

    private void initViews() {
        mListView = (XListView) getView().findViewById(R.id.campaign_listview);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        progressBarLayout = (RelativeLayout) getView().findViewById(R.id.id_progressBar_layout);
        noDataImage = (LinearLayout) getView().findViewById(R.id.id_no_data_image);
        noDataText = (TextView) getView().findViewById(R.id.id_no_data_text);
        // Text shown in the empty view when a load returns no rows.
        noDataText.setText("暂无联系人");
    }

    private void initValues() {
        // Arguments are optional. Bundle.getString returns null for a missing key, so crmKeyword
        // can become null here; httpGetLinkManList checks for that.
        if(getArguments() != null){
            crmId = getArguments().getString("crmId");
            moduleFromId = getArguments().getInt("moduleFromId",-1);
            // Example: moduleFromId 2 with crmId "15" sends customer_id=15 in the general list.
            // With any other value crmIdKey stays "", or becomes "".
            if (moduleFromId == 2) {
                crmIdKey = "customer_id";
            } else if (moduleFromId == 7) {
                crmIdKey = "";
            }
            crmKeyword = getArguments().getString("crmKeyword");
            crmItemSelectMode = getArguments().getInt("crmItemSelectMode", -1);
        }
        // The first general load therefore behaves as a refresh.
        updateMode = REFRESH_MODE;
        linkmanInfoMap = new HashMap<String, Object>();
        linkmanDatas = new ArrayList<Map<String, Object>>();
        crmLinkManAdapter = new CrmLinkManAdapter(mActivity);
        mListView.setAdapter(crmLinkManAdapter);
    }

    private void setListener() {
        mListView.setXListViewListener(listViewListener);
        mListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Keeps the given params for later general loads and suppresses searchType, but starts no
     * request; the next load, e.g. from onResume, uses them.
     */
    public void noticyDateType(RequestParams params){
        isHome = true;
        this.params = params;
    }
    /**
     * Replaces the kept params, drops the default sort and search parameters, and loads page 1
     * immediately. currentPageNo and updateMode are left as they were.
     */
    public void noticyData(RequestParams params) {

        isType = true;
        this.params = params;
        System.out.println("11111111111111111");
        httpGetLinkManList(1);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. msg.what is GET_LINKMAN_LIST_SUCCESS for parsed rows, or the
     * server's rs value -1 or 0 with its message string in msg.obj.
     */
    private Handler mHandler = new Handler()
	{
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case GET_LINKMAN_LIST_SUCCESS:
                if(updateMode == REFRESH_MODE){//下拉刷新
                    mListView.stopRefresh();
                    // hasNextPage is unboxed from the map, so this relies on the general list
                    // having stored it. The crmId paths use mode -1 and never reach this branch.
                    hasNextPage = (Boolean) linkmanInfoMap.get("hasNextPage");
                    linkmanDatas.clear();
                    // After clear() the size is 0, so the new page is inserted at the start and
                    // replaces the old rows.
                    linkmanDatas.addAll(linkmanDatas.size(), ((List<Map<String, Object>>)linkmanInfoMap.get("linkManDatas")));
                    crmLinkManAdapter.setDataSetChanged(linkmanDatas);
                }else if(updateMode == LOADMORE_MODE ){//上拉加载
                    mListView.stopLoadMore();
                    hasNextPage = (Boolean) linkmanInfoMap.get("hasNextPage");
                    // Appends the page after the existing rows. Example: 10 rows already shown and
                    // a page of 4 gives 14 rows.
                    linkmanDatas.addAll(linkmanDatas.size(),((List<Map<String, Object>>)linkmanInfoMap.get("linkManDatas")));
                    crmLinkManAdapter.setDataSetChanged(linkmanDatas);
                }else{//首次加载数据
                    // Mode -1 replaces the rows but leaves the refresh header and hasNextPage
                    // untouched.
                    linkmanDatas.clear();
                    linkmanDatas.addAll(linkmanDatas.size(),((List<Map<String, Object>>)linkmanInfoMap.get("linkManDatas")));
                    crmLinkManAdapter.setDataSetChanged(linkmanDatas);
                }
                // The spinner is hidden after any successful load, and the empty view depends only
                // on the merged row count.
                progressBarLayout.setVisibility(View.GONE);
                //加载无数据
                if(linkmanDatas.size() > 0){
                    noDataImage.setVisibility(View.GONE);
                }else{
                    noDataImage.setVisibility(View.VISIBLE);
                }
                break;
            case -1:
            	// Server error messages are only toasted; the spinner and the pull header are not
            	// reset here.
            	String errorMsg1 = (String) msg.obj;
                Toast.makeText(mActivity, errorMsg1, Toast.LENGTH_SHORT).show();
            	break;
            case 0:
            	String errorMsg = (String) msg.obj;
                Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
            	break;
            }
        }
    };

    /**
     * Handles the pull gestures of the XListView.
     */
    XListView.IXListViewListener listViewListener = new XListView.IXListViewListener(){
        @Override
        public void onRefresh() {
            // The page resets before any branch, so a later load-more counts from page 1.
            currentPageNo = 1;
            updateMode = REFRESH_MODE;
            if((Integer) buttonAuthorMap.get("Grid") == 0) {
                mListView.stopRefresh();
            } else if(crmId != null && moduleFromId != 2) {
                // The header is stopped at once because the handler's -1 mode never stops it.
                // moduleFromId 2 with a crmId skips this branch and uses the general list,
                // filtered by customer_id.
                mListView.stopRefresh();
                updateMode = -1;
                if(moduleFromId==7){//销售线索的联系人
                    getSalesContacts(1);
                }else{
                    queryContactApp(1);
                }
            } else {
                httpGetLinkManList(1);
            }
        }

        @Override
        public void onLoadMore() {
            // hasNextPage is only set by the general list, so this check applies to pages of that
            // query.
            if(hasNextPage){
                updateMode = LOADMORE_MODE;
                // The page is advanced before the request; the failure callback of
                // httpGetLinkManList takes it back. Example: page 2 shown, load-more asks for 3,
                // and a failure returns currentPageNo to 2.
                currentPageNo++;
                if((Integer) buttonAuthorMap.get("Grid") == 0) {
                    mListView.stopLoadMore();
                } else{
                    httpGetLinkManList(currentPageNo);
                }
            } else{
                // With no further page the footer is stopped and the list is told there is no more
                // to load.
                mListView.stopLoadMore();
                mListView.setIsHasMore(false);
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Rows are the maps built by the parsers, so contact_id is an Integer (0 when the
            // server sent none) and contact_name is a String.
            Map<String , Object> itemInfo = (Map<String, Object>) mListView.getItemAtPosition(position);
            int contact_id = (Integer) itemInfo.get("contact_id");
            String contact_name = (String) itemInfo.get("contact_name");
            //选择模式下返回所选联系人,否则打开详情
            if(crmItemSelectMode == CONTACT_SELECT_MODE){
                // In selection mode the contact and its customer go back to the caller as a
                // CrmBean. customer_id is stored as an int, so it becomes text such as "0" when
                // absent, and the host activity is finished.
                Intent data = new Intent();
                CrmBean crmBeanObj = new CrmBean();
                crmBeanObj.setCrmId(String.valueOf(contact_id));
                crmBeanObj.setCrmName(contact_name);
                crmBeanObj.setCustomerId(String.valueOf(itemInfo.get("customer_id")));
                crmBeanObj.setCustomerName((String) itemInfo.get("customer_name"));
                data.putExtra("crmBean", crmBeanObj);
                mActivity.setResult(Activity.RESULT_OK,data);
                mActivity.finish();
            } else{
                // Outside selection mode the detail screen opens with the contact id and name as
                // extras.
                Intent mIntent = new Intent(mActivity , LinkManDetailActivity.class);
                mIntent.putExtra("linkManId", contact_id);
                mIntent.putExtra("linkManName", contact_name);
                mActivity.startActivity(mIntent);
            }
        }
    };

    /**
     * Loads one page of the general contact list. The params object is a field kept across calls,
     * so keys added earlier remain, and a repeated put replaces the value under the same key.
     */
    private void httpGetLinkManList(int page){
        if((Integer) buttonAuthorMap.get("Grid") == 0) {
            noDataImage.setVisibility(View.VISIBLE);
            progressBarLayout.setVisibility(View.GONE);
        } else{
            if(params == null) params = new RequestParams();
            // crmId is added only when non-empty, under crmIdKey.
            if(crmId != null && !crmId.equals("")){
                params.put(crmIdKey, crmId);
            }
            // Keyword filter from the arguments. Example: "Li" sends contact_name=Li on this and
            // every later call.
            if(crmKeyword != null && !crmKeyword.equals("")){
                params.put("contact_name",crmKeyword);
            }
            // Default ordering is newest create_date first. searchType=1 is added only when
            // neither notify method has set its flag.
            if(!isType){
                params.put("sortorder","desc");
                params.put("sortdatafield","create_date");
                if(!isHome){
                    params.put("searchType",1);
                }
            }
            // pagenum and pagesize are overwritten on every call, so the kept params always carry
            // the requested page.
            params.put("pagenum", page);
            params.put("pagesize", rows);
            try {
                // The request is asynchronous. The handler below only converts the response into
                // linkmanInfoMap and a message; the list itself changes in mHandler.
                ApiMethod.getLinkManListInfo(ApiMethod.ACTION_GET_LINKMAN_LIST, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        CommonUtils.LOGV("samton", "errorMsg = " + responseString);
                        if (updateMode == REFRESH_MODE) {
                            mListView.stopRefresh();
                        } else if (updateMode == LOADMORE_MODE) {
                            mListView.stopLoadMore();
                            currentPageNo--;
                        }
                        progressBarLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        onFailure(statusCode, headers, (String) null, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // Only HTTP 200 is handled. rs defaults to -2 when missing, and that
                            // value or any other unlisted one posts nothing.
                            if (statusCode == 200) {
                                CommonUtils.LOGV("samton", "linkman list = " + response.toString());
                                int rs = response.optInt("rs", -2);
                                if (rs == 1) {
                                    // getJSONObject/getJSONArray throw when "data" is missing; the
                                    // exception is caught below and only printed, so no message
                                    // reaches the handler.
                                    JSONArray linkManArr = response.getJSONObject("data").getJSONArray("data");
                                    if (null != linkManArr) {
                                        linkmanInfoMap.clear();
                                        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
                                        if (linkManArr.length() > 0) {
                                            for (int i = 0; i < linkManArr.length(); i++) {
                                                JSONObject linkManObj = linkManArr.optJSONObject(i);
                                                Map<String, Object> map = new HashMap<String, Object>();
                                                // optInt and optString turn missing fields into 0 or
                                                // "", so each row map always has all eight keys.
                                                map.put("contact_id", linkManObj.optInt("contact_id", 0));
                                                map.put("customer_id", linkManObj.optInt("customer_id", 0));
                                                map.put("customer_name", linkManObj.optString("customer_name", ""));
                                                map.put("contact_name", linkManObj.optString("contact_name", ""));
                                                map.put("depart_name", linkManObj.optString("depart_name", ""));
                                                map.put("personal_user_id", linkManObj.optInt("personal_user_id", 0));
                                                map.put("personal_user_name", linkManObj.optString("personal_user_name", ""));
                                                map.put("job", linkManObj.optString("job", ""));
                                                datas.add(map);
                                            }
                                        }
                                        linkmanInfoMap.put("linkManDatas", datas);
                                        // Read from the same "data" object and false when absent;
                                        // this is what ends load-more.
                                        linkmanInfoMap.put("hasNextPage", response.getJSONObject("data").optBoolean("hasNextPage", false));
                                        Message msg = new Message();
                                        msg.what = GET_LINKMAN_LIST_SUCCESS;
                                        mHandler.sendMessage(msg);
                                    }
                                }else if(rs==-1){
                                    Message msg = new Message();
                                    msg.obj= response.optString("msg");
                                    // what is set to rs itself so the handler's -1 and 0 cases
                                    // match the server code.
                                    msg.what= rs;
                                    mHandler.sendMessage(msg);
                                }else if(rs==0){
                                    Message msg = new Message();
                                    msg.obj= response.optString("msg");
                                    msg.what= rs;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads contacts for a lead identified by crmId. It uses the same row parsing as the general
     * list but stores no hasNextPage, which the handler's -1 mode does not read. A failure is only
     * logged.
     */
    private void getSalesContacts(int page) {
        try {
            ApiMethod.getSalesContacts(crmId, page, rows, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    CommonUtils.LOGV("samton", "errorMsg = " + responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    CommonUtils.LOGV("samton", "linkman list = " + response.toString());
                    try {
                        if (statusCode == 200) {
                            int rs = response.optInt("rs", -2);
                            if (rs == 1) {
                                // optJSONObject returns null when "data" is missing, and the call
                                // on it then throws; that exception is caught and printed.
                                JSONArray linkManArr = response.optJSONObject("data").getJSONArray("data");
                                if (null != linkManArr) {
                                    linkmanInfoMap.clear();
                                    List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
                                    if (linkManArr.length() > 0) {
                                        for (int i = 0; i < linkManArr.length(); i++) {
                                            JSONObject linkManObj = linkManArr.optJSONObject(i);
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            map.put("contact_id", linkManObj.optInt("contact_id", 0));
                                            map.put("customer_id", linkManObj.optInt("customer_id", 0));
                                            map.put("customer_name", linkManObj.optString("customer_name", ""));
                                            map.put("contact_name", linkManObj.optString("contact_name", ""));
                                            map.put("depart_name", linkManObj.optString("depart_name", ""));
                                            map.put("personal_user_id", linkManObj.optInt("personal_user_id", 0));
                                            map.put("personal_user_name", linkManObj.optString("personal_user_name", ""));
                                            map.put("job", linkManObj.optString("job", ""));
                                            datas.add(map);
                                        }
                                    }
                                    // Only the rows are stored, and the list is replaced by the
                                    // handler's -1 branch.
                                    linkmanInfoMap.put("linkManDatas", datas);
                                    Message msg = new Message();
                                    msg.what = GET_LINKMAN_LIST_SUCCESS;
                                    mHandler.sendMessage(msg);
                                }
                            }else if(rs==-1){
                                Message msg = new Message();
                                msg.obj= response.optString("msg");
                                msg.what= rs;
                                mHandler.sendMessage(msg);
                            }else if(rs==0){
                                Message msg = new Message();
                                msg.obj= response.optString("msg");
                                msg.what= rs;
                                mHandler.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads contacts for the customer in crmId within the signed-in user's enterprise. The
     * enterprise id is turned into text by concatenation with "". The paging and parsing are the
     * same as getSalesContacts.
     */
    private void queryContactApp(int page){
        try {
            ApiMethod.queryContactApp(crmId,
                    HXPreferenceUtils.getInstance().getUserInfo().getEnterpriseId() + "",
                    page, rows, new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            CommonUtils.LOGV("samton", "errorMsg = " + responseString);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            CommonUtils.LOGV("samton", "linkman list = " + response.toString());
                            try {
                                if (statusCode == 200) {
                                    int rs = response.optInt("rs", -2);
                                    if (rs == 1) {
                                        // optJSONArray returns null when the array is missing, so
                                        // the null check then skips posting any message.
                                        JSONArray linkManArr = response.optJSONObject("data").optJSONArray("data");
                                        if (null != linkManArr) {
                                            linkmanInfoMap.clear();
                                            List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
                                            if (linkManArr.length() > 0) {
                                                for (int i = 0; i < linkManArr.length(); i++) {
                                                    JSONObject linkManObj = linkManArr.optJSONObject(i);
                                                    Map<String, Object> map = new HashMap<String, Object>();
                                                    map.put("contact_id", linkManObj.optInt("contact_id", 0));
                                                    map.put("customer_id", linkManObj.optInt("customer_id", 0));
                                                    map.put("customer_name", linkManObj.optString("customer_name", ""));
                                                    map.put("contact_name", linkManObj.optString("contact_name", ""));
                                                    map.put("depart_name", linkManObj.optString("depart_name", ""));
                                                    map.put("personal_user_id", linkManObj.optInt("personal_user_id", 0));
                                                    map.put("personal_user_name", linkManObj.optString("personal_user_name", ""));
                                                    map.put("job", linkManObj.optString("job", ""));
                                                    datas.add(map);
                                                }
                                            }
                                            linkmanInfoMap.put("linkManDatas", datas);
                                            Message msg = new Message();
                                            msg.what = GET_LINKMAN_LIST_SUCCESS;
                                            mHandler.sendMessage(msg);
                                        }
                                    }else if(rs==-1){
                                        Message msg = new Message();
                                        msg.obj= response.optString("msg");
                                        msg.what= rs;
                                        mHandler.sendMessage(msg);
                                    }else if(rs==0){
                                        Message msg = new Message();
                                        msg.obj= response.optString("msg");
                                        msg.what= rs;
                                        mHandler.sendMessage(msg);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
