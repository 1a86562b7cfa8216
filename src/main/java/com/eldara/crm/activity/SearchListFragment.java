/*
 * Runs a single keyword search across sales opportunities, clues, customers and contacts, and
 * shows the categories that have hits as entries of one list. After reading the keyword and
 * binding the adapter, setup shows the progress bar and calls searchAllApp once. On success the
 * four counts are parsed, and each category with hits adds a map to listInfos that holds all four
 * counts, a type tag and its data array; the adapter is then refreshed. The failure callbacks hide
 * the progress bar, show the empty view, ask the host CrmSearchActivity to dismiss its dialog and
 * show a toast for status 0 or 404.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.SearchListAdapter;
import com.eldara.crm.http.ApiMethod;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListFragment extends Fragment  {

	/**
	 * Log tag used by the response and status logging.
	 */
	protected static final String TAG = SearchListFragment.class.getSimpleName();

	/**
	 * Passed as the rows argument to searchAllApp together with page.
	 */
	private static final int rows = 2;

	private Activity mActivity;// 当前activity
	/**
	 * Defaults to empty but is replaced by the argument, which may be null.
	 */
	private String crmKeyword = "";

	private ListView mListView;

	// 构造数据源
	private SearchListAdapter mSearchListAdapter;

	private LinearLayout noDataImage;

	private RelativeLayout progressBarLayout;

	/**
	 * One map per category with hits, shared with the adapter through setValues and refresh.
	 */
	private List<Map<String, Object>> listInfos = new ArrayList<Map<String, Object>>();

	/**
	 * Nothing in this class changes it, so the search always asks for page 1.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_search_list, container,false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		if (getArguments() != null) {
			crmKeyword = getArguments().getString("crmKeyword");
		}

		findViews();
		setValues();
		setListener();

		// Shown before the request; the success callback and both failure callbacks hide it.
		progressBarLayout.setVisibility(View.VISIBLE);// 进度条
		searchAllApp();

	}

	private void findViews() {
		mListView = (ListView) mActivity.findViewById(R.id.id_task_list_view);
		progressBarLayout = (RelativeLayout) getView().findViewById(R.id.id_progressBar_layout);
		noDataImage = (LinearLayout) getView().findViewById(R.id.id_no_data_image);
	}

	private void setValues() {
		// Builds the adapter before any response arrives, so the success path takes the refresh
		// branch.
		mSearchListAdapter = new SearchListAdapter(getActivity(), listInfos, 0);
		mListView.setAdapter(mSearchListAdapter);
	}

	private void setListener() {

	}

	/**
	 * 关键字搜索
	 */
	private void searchAllApp() {

		ApiMethod.searchAllApp(page, rows, crmKeyword, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i(TAG, "response---->" + response.toString());
				progressBarLayout.setVisibility(View.GONE);
				try {

					// The value is joined with an empty string before parsing, so rs may come back
					// as a number or as a numeric string. A missing key throws JSONException and a
					// non-numeric value throws NumberFormatException; both are caught, so the list
					// stays unchanged while the progress bar is already hidden.
					int rs = Integer.parseInt(response.get("rs") + "");
					if (rs == 1) {
						Map<String, Object> map = new HashMap<String, Object>();

						int opperNum = Integer.parseInt(response.get("opperNum") + "");// 销售机会
						int customerNum = Integer.parseInt(response.get("customerNum") + "");// 客户
						int contactNum = Integer.parseInt(response.get("contactNum") + "");// 联系人
						int clueNum = Integer.parseInt(response.get("clueNum") + "");// 线索

						// The empty view appears only when all four counts are zero.
						if (opperNum == 0 && customerNum == 0 && contactNum == 0 && clueNum == 0) {
							noDataImage.setVisibility(View.VISIBLE);

						} else {
							noDataImage.setVisibility(View.GONE);
						}

						// Each category map copies these counts, so every row carries all four
						// totals.
						map.put("opperNum", opperNum);
						map.put("customerNum", customerNum);
						map.put("contactNum", contactNum);
						map.put("clueNum", clueNum);

						// Entries are added in this order: opportunities, clues, customers,
						// contacts. For example, counts of 0, 2, 1 and 0 for opperNum, clueNum,
						// customerNum and contactNum give two entries, clue then customer.
						if (opperNum > 0) {
							JSONArray opporData = response.getJSONObject("salesOpportunity").getJSONArray("data");
							Map<String, Object> mapJson = new HashMap<String, Object>();
							mapJson.putAll(map);
							mapJson.put("type", "salesOpportunity");
							mapJson.put("data", opporData);
							listInfos.add(mapJson);
						}

						if (clueNum > 0) {
							JSONObject clue = response.getJSONObject("clue");
							JSONArray clueData = clue.getJSONArray("data");
							Map<String, Object> mapJson = new HashMap<String, Object>();
							mapJson.putAll(map);
							mapJson.put("type", "clue");
							mapJson.put("data", clueData);
							listInfos.add(mapJson);
						}

						if (customerNum > 0) {
							JSONObject customer = response.getJSONObject("customer");
							JSONArray customerData = customer.getJSONArray("data");
							Map<String, Object> mapJson = new HashMap<String, Object>();
							mapJson.putAll(map);
							mapJson.put("type", "customer");
							mapJson.put("data", customerData);
							listInfos.add(mapJson);
						}

						if (contactNum > 0) {
							JSONObject contact = response.getJSONObject("contact");
							JSONArray contactData = contact.getJSONArray("data");
							Map<String, Object> mapJson = new HashMap<String, Object>();
							mapJson.putAll(map);
							mapJson.put("type", "contact");
							mapJson.put("data", contactData);
							listInfos.add(mapJson);
						}

						if(mSearchListAdapter == null){
							// 构造数据源
							mSearchListAdapter = new SearchListAdapter(getActivity(), listInfos, 0);
							mListView.setAdapter(mSearchListAdapter);
						}else{
							mSearchListAdapter.refresh(listInfos);
						}

					} else {

						// The server's msg is joined with an empty string before it is shown.
						Toast.makeText(getActivity(), response.get("msg") + "", Toast.LENGTH_SHORT).show();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i(TAG, "statusCode---->" + statusCode);
				progressBarLayout.setVisibility(View.GONE);
				noDataImage.setVisibility(View.VISIBLE);
				// getActivity returns null once the fragment is detached, so the dialog and toast
				// steps are skipped.
				if (getActivity() == null) {
					return;
				}
				((CrmSearchActivity) getActivity()).dismissDialog();
				// Status 0 means no HTTP response arrived, so the toast points to network
				// settings.
				if (statusCode == 0) {
					Toast.makeText(getActivity(), "无法连接到网络，请检查您的网络配置!", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.i(TAG, "statusCode---->" + statusCode);
				progressBarLayout.setVisibility(View.GONE);
				noDataImage.setVisibility(View.VISIBLE);
				if (getActivity() == null) {
					return;
				}
				((CrmSearchActivity) getActivity()).dismissDialog();
				// This overload covers non-JSON error bodies, and only a 404 gets a toast.
				if (statusCode == 404) {
					Toast.makeText(getActivity(), "服务器无法连接！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

}
