/*
 * Shows the client list as pages of ten rows in a pull-to-refresh XListView, fetched through
 * ApiMethod.getClientListInfo. The network success callback turns each JSON row into a map and
 * stores the page in the shared clientInfoMap, then posts a message; mHandler reads that map and
 * either replaces clientDatas (REFRESH_MODE) or appends to it (LOADMORE_MODE) before handing it to
 * the adapter. onActivityCreated has to run first so the views, maps and adapter exist before
 * onResume asks for page 1. The host can swap the request parameters through noticyDateType and
 * noticyData. A row tap either returns the chosen client to the calling activity or opens its
 * detail screen.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.CrmClientAdapter;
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
import org.json.JSONObject;

public class ClientFragment extends Fragment {
    /**
     * Copied from the server's hasNextPage in mHandler; onLoadMore asks for another page only
     * while it is true.
     */
    private boolean hasNextPage = false;
    /**
     * Last page requested: it is incremented before each load-more request and reset to 1 by every
     * page-1 request.
     */
    private int currentPageNo = 1;
    /**
     * Values of updateMode. mHandler reads the field when the reply arrives, so the mode current
     * at that moment decides between replacing and appending.
     */
    private final int REFRESH_MODE = 0;
    private final int LOADMORE_MODE = 1;
    /**
     * Sent as pagesize with each request.
     */
    private final int rows = 10;
    /**
     * Message code for a parsed page. It must differ from -1 and 0, which mHandler receives as the
     * server's rs codes.
     */
    private final int GET_CLIENTDATA_LIST_SUCCESS = 1;
    /**
     * Read from the "position" argument (-1 when the key is absent) and sent back unchanged in the
     * selection result.
     */
    private int mposition;
    private int lastCreateFilter = 0;
    private int lastModifyFilter = 0;
    private int clientLevel = 0;
    private int industryId = 0;
    private String startDate = "", endDate = "";
    private Activity mActivity;
    private XListView mListView;
    private RelativeLayout progressBarLayout;
    private LinearLayout noDataImage;
    private TextView noDataText;

    /**
     * Rows the adapter shows. Only mHandler changes them: it clears and refills them on refresh
     * and extends them on load-more.
     */
    private List<Map<String, Object>> clientDatas;

    /**
     * Hand-off from the network callback to mHandler, holding "clientDatas", "hasNextPage" and
     * "totalRows" for the latest page; it is cleared before each parsed page is stored.
     */
    private Map<String, Object> clientInfoMap;

    // 返回
    private int crmItemSelectMode;
    /**
     * Entry 3 of the button permissions. Its "Grid" value must be an Integer, since
     * httpGetClientList unboxes it before every request.
     */
    Map<String, Object> buttonAuthorMap;

    private int filter_listType = 1;

    private CrmClientAdapter crmClientAdapter;
    /**
     * One RequestParams object is reused by every request, so keys put earlier stay until they are
     * overwritten; noticyDateType and noticyData replace the whole object.
     */
    private RequestParams params;

    private int updateMode;
    /**
     * From the "crmKeyword" argument; when non-empty it is sent as customer_name to filter the
     * list. getString yields null if arguments exist without the key, and the check in
     * httpGetClientList allows for that.
     */
    private String crmKeyword = "";
    /**
     * Set by noticyDateType; while it is true the default type=1 parameter is not added.
     */
    private boolean isHome = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_client, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();
        buttonAuthorMap = AuthorManager.getInstance().getButtonsAuthor().get(3);

        // findViews must come first, because setValues sets the adapter on mListView and
        // setListener attaches listeners to it.
        findViews();
        setValues();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Page 1 is requested on every resume, and replaces the rows shown.
        httpGetClientList(1);
    }

    private void findViews() {
        // getView() is only available after onCreateView, which is why the lookups run from
        // onActivityCreated.
        mListView = (XListView) getView().findViewById(R.id.client_listview);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);

        progressBarLayout = (RelativeLayout) getView().findViewById(R.id.id_progressBar_layout);
        // 空数据时要显示的文字
        noDataImage = (LinearLayout) getView().findViewById(R.id.id_no_data_image);
        noDataText = (TextView) getView().findViewById(R.id.id_no_data_text);
        noDataText.setText("暂无客户");
    }

    private void setValues() {
        // Without arguments, mposition and crmItemSelectMode stay 0 and crmKeyword stays empty, so
        // a tap opens the client details.
        if (getArguments() != null) {
            mposition = getArguments().getInt("position", -1);
            crmKeyword = getArguments().getString("crmKeyword");
            // -1 when the key is missing; only the value 1 makes a tap return the picked client
            // instead of opening it.
            crmItemSelectMode = getArguments().getInt("crmItemSelectMode", -1);
        }
        updateMode = REFRESH_MODE;
        clientInfoMap = new HashMap<String, Object>();
        clientDatas = new ArrayList<Map<String, Object>>();

        crmClientAdapter = new CrmClientAdapter(mActivity);
        // The adapter starts empty; mHandler fills it through setDataSetChanged.
        mListView.setAdapter(crmClientAdapter);
    }

    private void setListener() {
        mListView.setXListViewListener(listViewListener);
        mListView.setOnItemClickListener(onItemListener);
    }

    XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            // A pull-down always reloads from page 1, so mHandler replaces the rows instead of
            // appending.
            updateMode = REFRESH_MODE;
            currentPageNo = 1;
            httpGetClientList(1);
        }

        @Override
        public void onLoadMore() {
            // Example: after page 2 came back with hasNextPage true, a pull-up sets LOADMORE_MODE
            // and requests page 3. Once the server reports no next page, the pull is closed and
            // load-more is turned off on the list.
            if (hasNextPage) {
                updateMode = LOADMORE_MODE;
                currentPageNo++;
                httpGetClientList(currentPageNo);
            } else {
                mListView.stopLoadMore();
                mListView.setIsHasMore(false);
            }
        }
    };

    AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are the maps built in the success callback. customer_id was stored with optInt,
            // so the Integer cast holds.
            Map<String, Object> itemInfo = (Map<String, Object>) mListView.getItemAtPosition(position);
            int customer_id = (Integer) itemInfo.get("customer_id");
            String customer_name = (String) itemInfo.get("customer_name");

            // Selection mode: the chosen client goes back to the calling activity as a CrmBean
            // together with the position it was opened with, and the host activity finishes.
            if (crmItemSelectMode == 1) {
                // 设置Intent携带上数据
                Intent data = new Intent();
                CrmBean crmBeanObj = new CrmBean();
                crmBeanObj.setCrmId(String.valueOf(customer_id));
                crmBeanObj.setCrmName(customer_name);
                Log.i("samton", "----------------->" + crmBeanObj.getCrmId() + ":" + crmBeanObj.getCrmName());
                Bundle bundle = new Bundle();
                bundle.putSerializable("crmBean", crmBeanObj);
                // Lets the caller tell which slot the picked client belongs to.
                bundle.putInt("position", mposition);
                data.putExtras(bundle);
                Log.i("samton", "position----------------->" + data);

                // The caller receives RESULT_OK and this Intent in its activity-result callback.
                mActivity.setResult(Activity.RESULT_OK, data);
                mActivity.finish();
            } else {
                //跳转客户详情
                Intent mIntent = new Intent(getActivity(), ClientDetailActivity.class);
                mIntent.putExtra("customerId", customer_id);
                mIntent.putExtra("customer_name", customer_name);
                mActivity.startActivity(mIntent);
            }
        }
    };

    /**
     * Set by noticyData. Once it is true, later requests no longer add the default sort and type
     * keys, and the caller's params are sent as given.
     */
    private boolean isType = false;
    // 通知日期类型
    public void noticyDateType(RequestParams params) {
        this.isHome = true;
        this.params = params;
    }

    // 通知刷新数据列表
    public void noticyData(RequestParams params) {
        this.isType = true;
        this.params = params;
        System.out.println("11111111111111111");
        httpGetClientList(1);
    }

    // 获取客户列表信息
    private void httpGetClientList(final int page) {
        // A first page replaces the rows, whoever asks for it (refresh, filter, return to the list).
        if (page == 1) {
            updateMode = REFRESH_MODE;
            currentPageNo = 1;
        }
        // A Grid permission of 0 skips the request: the no-data view shows and both pull
        // indicators close, while rows already in the adapter are left as they are.
        if(((Integer) buttonAuthorMap.get("Grid")).intValue() == 0) {
            noDataImage.setVisibility(View.VISIBLE);
            progressBarLayout.setVisibility(View.GONE);
            mListView.stopRefresh();
            mListView.stopLoadMore();
        } else {
            // Created once when no caller has supplied params, then kept for later calls.
            if (params == null) {
                params = new RequestParams();
            }
            if(crmKeyword != null && !crmKeyword.equals("")) {
                params.put("customer_name", crmKeyword);
            }
            if(!isType) {
                params.put("sortorder", "desc");
                params.put("sortdatafield", "create_date");
                if (!isHome) {
                    params.put("type", 1);
                }
            }

            // pagenum and pagesize are overwritten on each call, so a reused params object always
            // carries the current page.
            params.put("pagenum", page);
            params.put("pagesize", rows);
            int url = 13;
            try {
                ApiMethod.getClientListInfo(url, params, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if (statusCode == 200) {
                                CommonUtils.LOGV("samton", "clientList = " + response.toString());
                                // optInt gives 0 when rs is missing, so such a reply takes the rs
                                // == 0 path and toasts its msg, which is empty if absent.
                                int rs = response.optInt("rs");
                                //获取列表数据
                                if (rs == 1) {
                                    // getJSONObject and getJSONArray throw when data is missing.
                                    // The catch below only prints the trace, and no message
                                    // reaches mHandler.
                                    JSONArray clientJsonArray = response.getJSONObject("data").getJSONArray("data");

                                    if (clientJsonArray != null) {
                                        clientInfoMap.clear();
                                        List<Map<String, Object>> Datas = new ArrayList<Map<String, Object>>();
                                        if (clientJsonArray.length() > 0) {
                                            for (int i = 0; i < clientJsonArray.length(); i++) {
                                                JSONObject clientObj = clientJsonArray.optJSONObject(i);
                                                Map<String, Object> clientMap = new HashMap<String, Object>();
                                                // Stored as an Integer, which onItemClick casts; a
                                                // missing id becomes 0.
                                                clientMap.put("customer_id", clientObj.optInt("customer_id", 0));
                                                clientMap.put("customer_name", clientObj.optString("customer_name", ""));
                                                clientMap.put("telephone", clientObj.optString("telephone", ""));
                                                clientMap.put("depart_name", clientObj.optString("depart_name", ""));
                                                clientMap.put("persional_user_name", clientObj.optString("persional_user_name", ""));
                                                // Stored under createDate as a long (0 when absent),
                                                // while the JSON key is create_date.
                                                clientMap.put("createDate", clientObj.optLong("create_date", 0l));
                                                clientMap.put("enterprise_id", clientObj.optString("enterprise_id", ""));
                                                Datas.add(clientMap);
                                            }
                                        }

                                        // The page is published in clientInfoMap before the
                                        // message is sent, so handleMessage finds the complete
                                        // page.
                                        clientInfoMap.put("clientDatas", Datas);
                                        clientInfoMap.put("hasNextPage", response.getJSONObject("data").optBoolean("hasNextPage", false));
                                        clientInfoMap.put("totalRows", response.getJSONObject("data").optInt("totalRows", 0));

                                        Message msg = new Message();
                                        msg.what = GET_CLIENTDATA_LIST_SUCCESS;
                                        mHandler.sendMessage(msg);
                                    }
                                } else if (rs == -1) {
                                    // Both server codes are passed on with msg.what set to rs
                                    // itself and the server text in obj.
                                    Message msg = new Message();
                                    msg.obj = response.optString("msg");
                                    msg.what = rs;
                                    mHandler.sendMessage(msg);
                                } else if (rs == 0) {
                                    Message msg = new Message();
                                    msg.obj = response.optString("msg");
                                    msg.what = rs;
                                    mHandler.sendMessage(msg);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // Transport or HTTP failures stop the pull indicators and the progress
                        // bar, and the rows already shown stay as they are.
                        stopLoading();
                        Toast.makeText(mActivity, "加载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        stopLoading();
                        Toast.makeText(mActivity, "加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shared by the failure callbacks and the server error codes to end every loading state at
     * once.
     */
    private void stopLoading() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        progressBarLayout.setVisibility(View.GONE);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case GET_CLIENTDATA_LIST_SUCCESS:
                    // Reads the field, not the mode the request was sent with. Page 1 always
                    // arrives as REFRESH_MODE because httpGetClientList set it.
                    if (updateMode == REFRESH_MODE) {
                        mListView.stopRefresh();

                        hasNextPage = (Boolean) clientInfoMap.get("hasNextPage");
                        clientDatas.clear();
                        // After clear() the size is 0, so the page lands at the start; for
                        // example, a refresh returning 10 rows leaves exactly 10.
                        clientDatas.addAll(clientDatas.size(), (List) clientInfoMap.get("clientDatas"));
                        crmClientAdapter.setDataSetChanged(clientDatas);

                    } else if (updateMode == LOADMORE_MODE) {
                        mListView.stopLoadMore();

                        hasNextPage = (Boolean) clientInfoMap.get("hasNextPage");
                        // Appends at the end: 10 rows shown plus a second page of 10 gives 20.
                        clientDatas.addAll(clientDatas.size(), (List) clientInfoMap.get("clientDatas"));
                        crmClientAdapter.setDataSetChanged(clientDatas);
                    }
                    progressBarLayout.setVisibility(View.GONE);

                    // The empty view follows the total row count, not just the latest page.
                    if(clientDatas.size() > 0){
                        noDataImage.setVisibility(View.GONE);
                    }else{
                        noDataImage.setVisibility(View.VISIBLE);
                    }
                    break;

                // For both -1 and 0, the server's message is toasted and the pull indicators and
                // progress bar are stopped.
                case -1:
                    stopLoading();
                    String errorMsg3 = (String) msg.obj;
                    Toast.makeText(mActivity, errorMsg3, Toast.LENGTH_SHORT).show();
                    break;

                case 0:
                    stopLoading();
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(mActivity, errorMsg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
