/*
 * Lists contact records ten per page in a pull-to-refresh XListView, loaded through
 * ApiMethod.getContactRecordList, under a title bar whose left item closes the screen. Each
 * request copies updateMode into its own final mode and passes it to mHandler in msg.arg1.
 * mHandler then replaces recordDatas for a refresh or appends to it for a load-more, reading the
 * parsed page from the shared recordInfoMap. refreshPending is raised when a refresh starts and
 * lowered in onFinish, and while it is up pull-ups are refused, so an append cannot land in a list
 * that a refresh is about to replace. A failed load-more steps the page counter back.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.CrmContactRecordAdapter;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.widget.TitleView;
import com.eldara.crm.widget.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContactRecordActivity extends BaseActivity {
    /**
     * Taken from the last page's hasNextPage; it decides whether onLoadMore asks for more.
     */
    private boolean hasNextPage = false;
    /**
     * Page last requested. It is raised before a load-more and lowered again by
     * handleRequestFailure when that request fails.
     */
    private int currentPageNo = 1;
    private final int REFRESH_MODE = 0;
    private final int LOADMORE_MODE = 1;
    private final int rows = 10;
    /**
     * Success message code. -1 and 0 also serve as message codes, carrying the server's rs values.
     */
    private final int GET_CONTACT_RECORD_SUCCESS = 1;

    // titleview
    private TitleView titleView;

    private XListView mListView;

    /**
     * Rows shown by the adapter; only mHandler modifies them.
     */
    private List<Map<String, Object>> recordDatas;

    /**
     * Latest parsed page under "contactRecordDatas", "hasNextPage" and "totalRows". The callback
     * writes it and mHandler reads it.
     */
    private Map<String, Object> recordInfoMap;

    private CrmContactRecordAdapter crmRecordAdapter;

    /**
     * Mode for the next request. httpGetContactRecordList copies it, so later changes do not
     * affect a request already sent.
     */
    private int updateMode;

    /**
     * True from the start of a refresh request until its onFinish.
     */
    private boolean refreshPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViews looks up its views.
        setContentView(R.layout.activity_contact_record);
        findViews();
        setValues();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Page 1 is requested on every resume, and replaces the rows shown.
        updateMode = REFRESH_MODE;
        currentPageNo = 1;
        httpGetContactRecordList(1);
    }

    private void findViews() {
        titleView = (TitleView) findViewById(R.id.id_crm_titleView);
        mListView = (XListView) findViewById(R.id.campaign_listview);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
    }

    private void setValues() {
        updateMode = REFRESH_MODE;
        recordInfoMap = new HashMap<String, Object>();
        recordDatas = new ArrayList<Map<String, Object>>();

        crmRecordAdapter = new CrmContactRecordAdapter(this);
        mListView.setAdapter(crmRecordAdapter);

        titleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
        titleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));
        titleView.setTitle(0, getResources().getString(R.string.contactRecord), 0, 0);
    }

    private void setListener() {
        mListView.setXListViewListener(listViewListener);
        // Only the first of the four listener slots is set; onClickListener reacts to the view
        // with id id_left_text.
        titleView.setListeners(onClickListener, null, null, null);
    }

    /**
     * titleView的click响应事件
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the left title item closes the screen; any other id is ignored.
            switch (v.getId()) {
                case R.id.id_left_text:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            // A pull-down restarts at page 1 as a refresh.
            updateMode = REFRESH_MODE;
            currentPageNo = 1;
            httpGetContactRecordList(1);
        }

        @Override
        public void onLoadMore() {
            // Example: while page 1 is still reloading, a pull-up only closes its indicator, so no
            // page 2 is requested and currentPageNo stays 1.
            if (refreshPending) {
                mListView.stopLoadMore();
            } else if (hasNextPage) {
                updateMode = LOADMORE_MODE;
                currentPageNo++;
                httpGetContactRecordList(currentPageNo);
            } else {
                mListView.stopLoadMore();
                mListView.setIsHasMore(false);
            }
        }
    };
    private void httpGetContactRecordList(final int page) {
        // Captured per request, so each reply is applied in the mode it was requested with, even
        // if updateMode has changed since.
        final int mode = updateMode;
        if (mode == REFRESH_MODE) {
            refreshPending = true;
        }
        try {
            ApiMethod.getContactRecordList(page, rows, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Both failure overloads share handleRequestFailure, using the request's own
                    // mode.
                    handleRequestFailure(mode);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    handleRequestFailure(mode);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (mode == REFRESH_MODE) {
                        refreshPending = false;
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (statusCode == 200) {
                            CommonUtils.LOGV("samton", "ContactRecord list = " + response.toString());

                            // -2 when rs is missing, which matches none of the branches, so such a
                            // reply shows nothing.
                            int rs = response.optInt("rs", -2);
                            //获取列表数据
                            if (rs == 1) {
                                // Missing data throws here. The catch below only prints it, and
                                // onFinish still clears refreshPending.
                                JSONArray contactRecordArray = response.getJSONObject("data").getJSONArray("data");

                                if (contactRecordArray != null) {
                                    recordInfoMap.clear();
                                    List<Map<String, Object>> Datas = new ArrayList<Map<String, Object>>();

                                    if (contactRecordArray.length() > 0) {
                                        for (int i = 0; i < contactRecordArray.length(); i++) {
                                            JSONObject recordObj = contactRecordArray.optJSONObject(i);


                                            Map<String, Object> map = new HashMap<String, Object>();
                                            // source_des is an object whose "value" is itself
                                            // JSON text. A missing object, or an empty or
                                            // malformed value, leaves the row without a source
                                            // name instead of dropping the whole page.
                                            String sourceName = "";
                                            try {
                                                sourceName = new JSONObject(recordObj.optJSONObject("source_des").optString("value", "")).optString("sourceName", "");
                                            } catch (Exception e) {
                                                // no readable source: the row shows none
                                            }
                                            map.put("create_date", recordObj.optString("create_date", ""));
                                            map.put("sourceName", sourceName);
                                            map.put("module_name", recordObj.optString("module_name", ""));

                                            // -1 when activity_type is absent.
                                            map.put("activity_type", recordObj.optInt("activity_type", -1));
                                            Datas.add(map);

                                        }


                                    }

                                    recordInfoMap.put("contactRecordDatas", Datas);
                                    recordInfoMap.put("hasNextPage", response.getJSONObject("data").optBoolean("hasNextPage", false));
                                    recordInfoMap.put("totalRows", response.getJSONObject("data").optInt("totalRows", 0));

                                    Message msg = new Message();
                                    msg.what = GET_CONTACT_RECORD_SUCCESS;
                                    // arg1 carries the request's mode to mHandler.
                                    msg.arg1 = mode;
                                    mHandler.sendMessage(msg);
                                }
                            } else if (rs == -1) {
                                // Error codes pass straight through as msg.what, with the server
                                // text in obj.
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
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a load-more raised currentPageNo from 2 to 3 and failed, so it goes back to 2 and
     * the next pull asks for page 3 again. A failed refresh only closes the refresh indicator.
     */
    private void handleRequestFailure(int mode) {
        if (mode == LOADMORE_MODE) {
            currentPageNo--;
            mListView.stopLoadMore();
        } else {
            mListView.stopRefresh();
        }
        Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case GET_CONTACT_RECORD_SUCCESS:
                    // Chooses between replacing and appending by the mode stored with the message,
                    // not by the current updateMode.
                    if (msg.arg1 == REFRESH_MODE) {
                        mListView.stopRefresh();

                        hasNextPage = (Boolean) recordInfoMap.get("hasNextPage");
                        recordDatas.clear();
                        // After clear() the page is inserted at index 0, so a refresh of 10 rows
                        // leaves exactly 10.
                        recordDatas.addAll(recordDatas.size(), (List) recordInfoMap.get("contactRecordDatas"));
                        crmRecordAdapter.setDataSetChanged(recordDatas);

                    } else if (msg.arg1 == LOADMORE_MODE) {
                        mListView.stopLoadMore();

                        hasNextPage = (Boolean) recordInfoMap.get("hasNextPage");
                        // Appends after the existing rows; for example, 10 shown plus 10 more
                        // gives 20.
                        recordDatas.addAll(recordDatas.size(), (List) recordInfoMap.get("contactRecordDatas"));
                        crmRecordAdapter.setDataSetChanged(recordDatas);
                    }
                    break;

                // Server error codes only toast the server's msg.
                case -1:
                    String errorMsg3 = (String) msg.obj;
                    Toast.makeText(ContactRecordActivity.this, errorMsg3, Toast.LENGTH_SHORT).show();
                    break;

                case 0:
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(ContactRecordActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
