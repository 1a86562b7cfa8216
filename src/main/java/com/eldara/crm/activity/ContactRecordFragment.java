/*
 * Inflates the fragment_campaign layout and keeps paging state for a contact-record XListView with
 * pull-down and pull-up enabled. Pull gestures reach the listener, which only adjusts updateMode
 * and currentPageNo. httpGetContactRecordList passes a page number and the page size of ten to
 * ApiMethod.getContactRecordList, and its callbacks defer to the base JsonHttpResponseHandler.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldara.crm.R;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.widget.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ContactRecordFragment extends Fragment{
    private boolean hasNextPage = false;
    private int currentPageNo = 1;
    private final int REFRESH_MODE = 0;
    private final int LOADMORE_MODE = 1;
    /**
     * Page size passed with each request.
     */
    private final int rows = 10;
    private final int GET_CONTACT_RECORD_SUCCESS = 1;
    private Activity mActivity;
    private XListView mListView;

    private List<Map<String, Object>> recordDatas;

    private Map<String, Object> recordInfoMap;

    private int updateMode;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_campaign, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();

        findViews();
        setValues();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void findViews() {
        mListView = (XListView) getView().findViewById(R.id.campaign_listview);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
    }

    private void setValues() {
        updateMode = REFRESH_MODE;
        // The record map and list start empty, and no adapter is attached to mListView here.
        recordInfoMap = new HashMap<String, Object>();
        recordDatas = new ArrayList<Map<String, Object>>();

    }

    private void setListener() {
        mListView.setXListViewListener(listViewListener);
    }

    XListView.IXListViewListener listViewListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            updateMode = REFRESH_MODE;
        }

        @Override
        public void onLoadMore() {
            // While hasNextPage is false, a pull-up closes its indicator and turns load-more off
            // on the list; otherwise it moves the counter to the next page in LOADMORE_MODE.
            if (hasNextPage) {
                updateMode = LOADMORE_MODE;
                currentPageNo++;
            } else {
                mListView.stopLoadMore();
                mListView.setIsHasMore(false);
            }
        }
    };

    /**
     * Sends the page and rows (10) to getContactRecordList; the success and failure overrides only
     * call the base implementations.
     */
    private void httpGetContactRecordList(final int page) {
        try {
            ApiMethod.getContactRecordList(page, rows, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
