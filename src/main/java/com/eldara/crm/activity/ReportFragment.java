/*
 * Shows a paged list of reports fetched from the server, with locally kept draft entries placed
 * ahead of them on refresh. onActivityCreated binds the views, creates the lists and adapter, and
 * wires the listeners. onResume, pull-to-refresh and noticyData request page 1, while load-more
 * requests the next page. The HTTP callback parses a page into reportInfoMap and posts a message,
 * and mHandler merges it into reportDatas according to updateMode, so updateMode must be set
 * before each request. Drafts live in draftReportDatas and are written to a JSON file through the
 * save helper. Tapping a row opens one of two screens depending on its submitState.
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
import com.eldara.crm.adapter.OfficeReportAdapter;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.widget.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportFragment extends Fragment {

    private Activity mActivity;
    private XListView mListView;

    private LinearLayout noDataImage;
    private TextView noDataText;

    private RelativeLayout progressBarLayout;

    /**
     * Hand-off between the HTTP callback and mHandler: it holds the parsed rows under
     * "reportDatas" plus "page" and "totalpage", and is cleared and refilled on each successful
     * response, so the handler always reads the latest response.
     */
    private Map<String, Object> reportInfoMap;

    /**
     * List given to the adapter: on refresh it is rebuilt as reversed drafts followed by the page
     * rows, and on load-more the new page is appended.
     */
    private List<Map<String, Object>> reportDatas;
    /**
     * Drafts in insertion order; a newly added draft goes at the end, so the reversed copy puts it
     * first.
     */
    private List<Map<String, Object>> draftReportDatas;
    private List<Map<String, Object>> reverseDraftReportDatas;
    /**
     * Holds only the rows of the most recent page; it is cleared before each copy.
     */
    private List<Map<String, Object>> responseReportDatas;
    private List<Map<String, Object>> oneOfPageReportDatas;
    private OfficeReportAdapter officeReportAdapter;

    private boolean hasNextPage = false;
    private final int REFRESH_MODE = 0;
    private final int LOADMORE_MODE = 1;

    /**
     * Decides whether mHandler replaces reportDatas (REFRESH_MODE) or appends to it
     * (LOADMORE_MODE), and which spinner stopLoading ends.
     */
    private int updateMode;
    /**
     * Both values come from the server response; onLoadMore compares them, e.g. page 2 of 3
     * requests page 3, while 3 of 3 stops loading.
     */
    private int currentPageNo = 1;
    private int totalPages = 0;
    /**
     * Page size sent as "rows" with every request.
     */
    private final int rows = 10;

    private int filter_listType = 1;
    private int filter_reportType = 0;
    private String filter_reportStartDate = "";
    private String filter_reportEndDate = "";
    private int filter_approveState = -1;

    private final int GET_REPORTDATA_LIST_SUCCESS = 1;

    /**
     * One RequestParams object reused for every request; page and rows are overwritten each call,
     * while any other keys, including those supplied through noticyData, carry over to later
     * requests.
     */
    private RequestParams params;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_report, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // findViews must run first: setValues sets the adapter on mListView and setListener
        // registers on it.
        findViews();
        setValues();
        setListener();
    }

    /**
     * Reads draftReportList.txt, shaped as {"list":[...]}, and appends one map per item to
     * draftReportDatas, using "", 0 or false for missing fields; reportId is kept as a String. An
     * empty or absent file adds nothing, and on a parse error the items already added stay.
     * draftReportDatas must exist, so this needs setValues to have run.
     */
    private void initReadDraftReportListFromLoc() {
        try {
            String resultStr = CommonUtils.readFile(mActivity, "draftReportList.txt");
            if (resultStr != null && !resultStr.equals("")) {
                JSONObject draftReportItemObj = new JSONObject(resultStr);
                JSONArray reportItemArr = draftReportItemObj.getJSONArray("list");
                if (reportItemArr != null && reportItemArr.length() > 0) {
                    for (int i = 0; i < reportItemArr.length(); i++) {
                        JSONObject tmpObj = reportItemArr.optJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("reportId", tmpObj.optString("reportId", ""));
                        map.put("createDate", tmpObj.optLong("createDate", 0));
                        map.put("reportDate", tmpObj.optString("reportDate", ""));
                        map.put("isReadOver", tmpObj.optBoolean("isReadOver", false));
                        map.put("reportType", tmpObj.optInt("reportType", 0));
                        draftReportDatas.add(map);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole draftReportDatas list to the same file in the shape the reader expects. The
     * casts require each map to hold String reportId and reportDate, Long createDate, Integer
     * reportType and Boolean isReadOver; a missing or differently typed value throws, is printed,
     * and nothing is written.
     */
    private void saveDraftReportListForLoc() {
        try {
            JSONObject draftReportObj = new JSONObject();
            JSONArray reportListArr = new JSONArray();
            for (Map<String, Object> map : draftReportDatas) {
                JSONObject itemObj = new JSONObject();
                itemObj.put("reportId", (String) map.get("reportId"));
                itemObj.put("createDate", ((Long) map.get("createDate")).longValue());
                itemObj.put("reportDate", (String) map.get("reportDate"));
                itemObj.put("reportType", ((Integer) map.get("reportType")).intValue());
                itemObj.put("isReadOver", ((Boolean) map.get("isReadOver")).booleanValue());
                reportListArr.put(itemObj);
            }
            draftReportObj.put("list", reportListArr);
            CommonUtils.LOGV("samton", "draftReportList Str == " + draftReportObj.toString());
            CommonUtils.writeFile(mActivity, "draftReportList.txt", draftReportObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 400) {
            CommonUtils.LOGV("samton", "reportFragment onActivityResult");
            Map<String, Object> oneData = (Map<String, Object>) data.getSerializableExtra("draftReportData");

            // Replace an existing draft with the same id in place, otherwise append
            int index = draftReportDatas.size();
            String reportId = (String) oneData.get("reportId");
            for (int i = 0; i < draftReportDatas.size(); i++) {
                if (((String) draftReportDatas.get(i).get("reportId")).equals(reportId)) {
                    index = i;
                    draftReportDatas.remove(i);
                    // Only the first draft with a matching id is replaced; the break also stops
                    // the loop right after the removal.
                    break;
                }
            }
            draftReportDatas.add(index, oneData);
        } else if (resultCode == 401) {
            // Draft deleted: drop it from the local list
            String reportId = data.getStringExtra("reportId");
            for (Map<String, Object> map : draftReportDatas) {
                if (((String) map.get("reportId")).equals(reportId)) {
                    // Removing inside the for-each is only sound because break leaves the loop at
                    // once; iterating on would throw ConcurrentModificationException.
                    draftReportDatas.remove(map);
                    break;
                }
            }
            saveDraftReportListForLoc();
            // Returning here avoids saving a second time at the end of the method.
            return;
        } else if (resultCode == 111) {
            CommonUtils.LOGV("samton", "reportFragment resultCode === 111 test =======");
        }
        saveDraftReportListForLoc();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.LOGV("samton", "reportFragment onResume");
        // Every return to this screen, for example back from the editor, reloads from page 1 in
        // refresh mode.
        updateMode = REFRESH_MODE;
        httpGetReportList(1);
    }

    private void findViews() {
        mListView = (XListView) getView().findViewById(R.id.report_listview);
        // Both gestures call into listViewListener: pull-down refreshes, pull-up loads more.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);

        progressBarLayout = (RelativeLayout) getView().findViewById(R.id.id_progressBar_layout);
        noDataImage = (LinearLayout) getView().findViewById(R.id.id_no_data_image);
        noDataText = (TextView) getView().findViewById(R.id.id_no_data_text);
        // Text shown in the empty state next to noDataImage.
        noDataText.setText("\u6682\u65e0\u5de5\u4f5c\u62a5\u544a");
    }

    private void setValues() {
        reportInfoMap = new HashMap<String, Object>();

        reportDatas = new ArrayList<Map<String, Object>>();
        draftReportDatas = new ArrayList<Map<String, Object>>();
        reverseDraftReportDatas = new ArrayList<>();

        responseReportDatas = new ArrayList<Map<String, Object>>();
        oneOfPageReportDatas = new ArrayList<Map<String, Object>>();
        // The adapter starts empty; rows arrive later through setDataSetChanged.
        officeReportAdapter = new OfficeReportAdapter(mActivity);
        mListView.setAdapter(officeReportAdapter);
    }

    private void setListener() {
        mListView.setXListViewListener(listViewListener);
        mListView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Replaces the shared params with the caller's and sets isType, so later requests skip the
     * default sort and listType keys; isType is not reset anywhere here, so onResume and
     * pull-to-refresh keep these params too. Reloads page 1.
     */
    public void noticyData(RequestParams params) {
        updateMode = REFRESH_MODE;
        isType = true;
        this.params = params;
        httpGetReportList(1);
    }

    XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            updateMode = REFRESH_MODE;
            httpGetReportList(1);
        };

        @Override
        public void onLoadMore() {
            // Loads more only while pages remain; otherwise the footer spinner is stopped and
            // further loading is switched off.
            if (currentPageNo < totalPages) {
                updateMode = LOADMORE_MODE;
                httpGetReportList(currentPageNo + 1);
            } else {
                mListView.stopLoadMore();
                mListView.setIsHasMore(false);
            }
        };
    };

    /**
     * Fills page and rows, adds default sort and listType keys unless isType is set, and sends the
     * request asynchronously. Results reach the UI only through messages posted to mHandler, or
     * through stopLoading on failure.
     */
    private void httpGetReportList(int page) {
        if (params == null) {
            params = new RequestParams();
        }
        params.put("page", page);
        params.put("rows", rows);

        // Default sorting and list type only when no filter params were supplied
        if (!isType) {
            params.put("sortorder", "desc");
            params.put("sortdatafield", "create_date");
            params.put("listType", 1);
        }
        try {
            ApiMethod.getReportList(ApiMethod.ACTION_GET_REPORT_LIST, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Only status 200 is processed. rs 1 posts the success message; rs -1 and
                        // 0 post the server's "msg" text with what set to rs, which mHandler turns
                        // into a toast. Any other rs posts nothing.
                        if (statusCode == 200) {
                            CommonUtils.LOGV("samton", "reportList = " + response.toString());
                            int rs = response.optInt("rs");
                            if (rs == 1) {
                                JSONArray reportJsonArray = response.getJSONObject("pagination").getJSONArray("data");
                                if (reportJsonArray != null) {
                                    // Cleared first so no keys from an earlier response remain.
                                    reportInfoMap.clear();
                                    List<Map<String, Object>> Datas = new ArrayList<Map<String, Object>>();
                                    if (reportJsonArray.length() > 0) {
                                        for (int i = 0; i < reportJsonArray.length(); i++) {
                                            JSONObject reportObj = reportJsonArray.optJSONObject(i);
                                            Map<String, Object> reportMap = new HashMap<String, Object>();
                                            // Server rows carry an int reportId, and createDate is
                                            // taken from the "writeDate" field.
                                            reportMap.put("reportId", reportObj.optInt("reportId", 0));
                                            reportMap.put("createDate", reportObj.optLong("writeDate", 0));
                                            reportMap.put("reportStartDate", reportObj.optLong("reportStartDate", 0));
                                            reportMap.put("reportEndDate", reportObj.optLong("reportEndDate", 0));
                                            reportMap.put("reportType", reportObj.optInt("reportType", 0));
                                            reportMap.put("approveState", reportObj.optInt("approveState", 0));
                                            reportMap.put("submitState", reportObj.optInt("submitState", 0));
                                            Datas.add(reportMap);
                                        }
                                    }
                                    reportInfoMap.put("reportDatas", Datas);
                                    reportInfoMap.put("page",
                                            response.getJSONObject("pagination").optInt("page", 0));
                                    reportInfoMap.put("totalpage",
                                            response.getJSONObject("pagination").optInt("totalPages", 0));
                                    Message msg = new Message();
                                    msg.what = GET_REPORTDATA_LIST_SUCCESS;
                                    // Posting defers the list update to the handler's looper, the
                                    // one belonging to the thread that constructed the fragment.
                                    mHandler.sendMessage(msg);
                                }
                            } else if (rs == -1) {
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
                        // A parse error, such as a missing "pagination" object, is only printed;
                        // no message is posted.
                        e.printStackTrace();
                    }
                };

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    CommonUtils.LOGV("samton", "errorMsg = " + responseString);
                    // Both failure overloads end whichever spinner updateMode started and hide the
                    // progress layout.
                    stopLoading();
                };

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    stopLoading();
                };
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stays false until noticyData supplies its own params.
     */
    private boolean isType = false;

    /**
     * Ends the pull-down or pull-up animation that matches updateMode, then hides the progress
     * overlay.
     */
    private void stopLoading() {
        if (updateMode == REFRESH_MODE) {
            mListView.stopRefresh();
        } else {
            mListView.stopLoadMore();
        }
        progressBarLayout.setVisibility(View.GONE);
    }

    /**
     * Applies results on the handler's looper. Success merges the page per updateMode; 121 shows
     * drafts only; -1 and 0 stop loading and toast the text in msg.obj.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case GET_REPORTDATA_LIST_SUCCESS:
                if (updateMode == REFRESH_MODE) {
                    mListView.stopRefresh();
                    // Refresh takes page and totalPages from the response, so a later load-more
                    // continues from the page actually returned.
                    currentPageNo = (Integer) reportInfoMap.get("page");
                    totalPages = (Integer) reportInfoMap.get("totalpage");
                    oneOfPageReportDatas.clear();
                    oneOfPageReportDatas = (List<Map<String, Object>>) reportInfoMap.get("reportDatas");
                    responseReportDatas.clear();
                    // Copies the page so responseReportDatas holds only this response's rows.
                    responseReportDatas.addAll(responseReportDatas.size(), oneOfPageReportDatas);
                    reverseDraftReportDatas.clear();
                    reverseDraftReportDatas.addAll(draftReportDatas);
                    // Example: drafts [D1,D2] and page rows R1..R10 give reportDatas
                    // [D2,D1,R1..R10].
                    Collections.reverse(reverseDraftReportDatas);
                    // Drafts first (newest on top), then the server results
                    reportDatas.clear();
                    reportDatas.addAll(reportDatas.size(), reverseDraftReportDatas);
                    reportDatas.addAll(reportDatas.size(), responseReportDatas);
                    officeReportAdapter.setDataSetChanged(reportDatas);
                } else if (updateMode == LOADMORE_MODE) {
                    mListView.stopLoadMore();
                    currentPageNo = (Integer) reportInfoMap.get("page");
                    totalPages = (Integer) reportInfoMap.get("totalpage");
                    oneOfPageReportDatas.clear();
                    // Load-more keeps the earlier rows and drafts; e.g. 12 rows after refresh plus
                    // a 10-row page 2 give 22.
                    oneOfPageReportDatas = (List<Map<String, Object>>) reportInfoMap.get("reportDatas");
                    responseReportDatas.clear();
                    responseReportDatas.addAll(responseReportDatas.size(), oneOfPageReportDatas);
                    // Append the next page to the end of the list
                    reportDatas.addAll(reportDatas.size(), responseReportDatas);
                    officeReportAdapter.setDataSetChanged(reportDatas);
                }
                progressBarLayout.setVisibility(View.GONE);
                // The empty-state view tracks the merged list, so drafts alone are enough to hide
                // it.
                if (reportDatas.size() > 0) {
                    noDataImage.setVisibility(View.GONE);
                } else {
                    noDataImage.setVisibility(View.VISIBLE);
                }
                break;
            // Rebuilds the list from the reversed drafts only, dropping any server rows currently
            // shown.
            case 121:
                CommonUtils.LOGV("samton", "draftReportDatas length === " + draftReportDatas.size());
                reverseDraftReportDatas.clear();
                reverseDraftReportDatas.addAll(draftReportDatas);
                Collections.reverse(reverseDraftReportDatas);
                CommonUtils.LOGV("samton", "reverseDraftReportDatas length === " + reverseDraftReportDatas.size());
                reportDatas.clear();
                reportDatas.addAll(reportDatas.size(), reverseDraftReportDatas);
                officeReportAdapter.setDataSetChanged(reportDatas);
                progressBarLayout.setVisibility(View.GONE);
                if (reportDatas.size() > 0) {
                    noDataImage.setVisibility(View.GONE);
                } else {
                    noDataImage.setVisibility(View.VISIBLE);
                }
                break;
            // Both server error codes stop loading and show the server's "msg" text.
            case -1:
                stopLoading();
                String errorMsg_500 = (String) msg.obj;
                Toast.makeText(mActivity, errorMsg_500, Toast.LENGTH_SHORT).show();
                break;
            case 0:
                stopLoading();
                String errorMsg_0 = (String) msg.obj;
                Toast.makeText(mActivity, errorMsg_0, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        };
    };

    /**
     * Casts four values to Integer, so every clicked row must hold Integer submitState,
     * approveState, reportType and reportId, as the parsed server rows do.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonUtils.LOGV("samton",
                    "position = " + position + " reverse Size == " + reverseDraftReportDatas.size());
            @SuppressWarnings("unchecked")
            Map<String, Object> itemInfo = (Map<String, Object>) mListView.getItemAtPosition(position);
            int submitState = (Integer) itemInfo.get("submitState");
            int approveState = (Integer) itemInfo.get("approveState");
            int reportType = (Integer) itemInfo.get("reportType");
            int reportId = (Integer) itemInfo.get("reportId");
            // submitState 0 opens OfficeCreateReportActivity with mode 2; any other value opens
            // OfficeReportDetailActivity with the approveState.
            if (submitState == 0) {
                // Not submitted yet: open in the editor
                Intent mIntent = new Intent(mActivity, OfficeCreateReportActivity.class);
                // The type is passed one lower than stored, e.g. reportType 2 is sent as 1; the
                // detail screen gets the same shift.
                mIntent.putExtra("reportType", reportType - 1);
                mIntent.putExtra("mode", 2);
                mIntent.putExtra("reportId", reportId);
                mActivity.startActivity(mIntent);
            } else {
                // Submitted: open the detail view
                Intent mIntent = new Intent(mActivity, OfficeReportDetailActivity.class);
                mIntent.putExtra("reportType", reportType - 1);
                mIntent.putExtra("reportId", reportId);
                mIntent.putExtra("approveState", approveState);
                mActivity.startActivity(mIntent);
            }
        }
    };
}
