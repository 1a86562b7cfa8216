/*
 * Shows one page-by-page list of CRM search results for a single record type (sales opportunity,
 * clue, customer or contact), chosen by the "type" argument. onActivityCreated reads the keyword
 * and per-type counts from the arguments, wires up the views, and calls getData. getData zeroes
 * the counts of the other three types and starts the matching ApiMethod request. Each request's
 * success callback hands the JSON to processingServerToReturnData, which updates the page state
 * and passes the items to saveData. saveData adds a new list entry on a fresh search or refresh,
 * and merges items into the existing entry on load-more; the adapter then redraws from the shared
 * listInfos list.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.SearchListAdapter;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.widget.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMoreFragment extends Fragment {

	protected static final String TAG = "SearchListFragment";
	/**
	 * Starts empty and is replaced by the "crmKeyword" argument, so every request sends the same
	 * keyword for the fragment's whole life.
	 */
	private String crmKeyword = "";
	/**
	 * Must be one of "salesOpportunity", "clue", "customer" or "contact"; any other value makes
	 * getData start no request.
	 */
	private String type;
	/**
	 * Per-type result counts taken from the arguments. After getData runs, at most one of the four
	 * can still be non-zero, and that one decides which block of processingServerToReturnData
	 * reads the response.
	 */
	private int opperNum;
	private int customerNum;
	private int contactNum;
	private int clueNum;
	private Activity mActivity;
	private XListView mListView;
	private SearchListAdapter mSearchListAdapter;
	/**
	 * The adapter is built on this same list object, so changes made by saveData show up after
	 * refresh is called on the adapter.
	 */
	private List<Map<String, Object>> listInfos = new ArrayList<>();
	/**
	 * Page size sent with every request; 10 items are asked for per page.
	 */
	private final static int rows = 10;
	/**
	 * True only while a load-more request is running. It tells saveData to merge the new page into
	 * the existing entry instead of adding a second entry.
	 */
	private boolean isLoad = false;
	/**
	 * Always the next page to request. It starts at 1 and goes up by one after each response that
	 * reports a further page. For example, page 1 returns hasNextPage true, page becomes 2, and
	 * the next load-more asks for page 2.
	 */
	private int page = 1;
	/**
	 * Set from the server's "hasNextPage" flag on each successful response; onLoadMore reads it to
	 * decide whether to ask for another page.
	 */
	private boolean hasNextPage = false;
	private RelativeLayout progressBarLayout;
	private LinearLayout noDataImage;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Reuses the sales-opportunity list layout, which holds the XListView, the progress layout
		// and the no-data view.
		return inflater.inflate(R.layout.activity_sales_op, container, false);
	}

	@Override
	public void onActivityCreated(@android.support.annotation.Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = getActivity();

		// Without arguments the counts stay 0 and type stays unset, so getData relies on the
		// arguments being supplied.
		if (getArguments() != null) {
			crmKeyword = getArguments().getString("crmKeyword");
			type = getArguments().getString("type");

			opperNum = getArguments().getInt("opperNum");
			customerNum = getArguments().getInt("customerNum");
			contactNum = getArguments().getInt("contactNum");
			clueNum = getArguments().getInt("clueNum");
		}

		// The order matters: setValues and setListener both use mListView, which findViews
		// assigns.
		findViews();
		setValues();
		setListener();

		// The spinner stays visible until a success or failure callback hides it.
		progressBarLayout.setVisibility(View.VISIBLE);
		getData();

	}

	private void getData() {

		// Zeroing the other three counts leaves one positive count at most. That keeps
		// processingServerToReturnData from reading the same response under another type.
		if (type.equals("salesOpportunity")) {
			customerNum = 0;
			contactNum = 0;
			clueNum = 0;
			getOpporsBySearch();
		} else if (type.equals("clue")) {
			opperNum = 0;
			customerNum = 0;
			contactNum = 0;
			getClueBySearch();
		} else if (type.equals("customer")) {
			opperNum = 0;
			contactNum = 0;
			clueNum = 0;
			getCustomerBySearch();
		} else if (type.equals("contact")) {
			opperNum = 0;
			customerNum = 0;
			clueNum = 0;
			getContactBySearch();
		}

	}

	private void findViews() {
		// The list view is looked up in the activity's view tree, while the other two views come
		// from the fragment's own view. getView is non-null here because onCreateView has already
		// run.
		mListView = (XListView) mActivity.findViewById(R.id.id_task_list_view);
		progressBarLayout = (RelativeLayout) getView().findViewById(
				R.id.id_progressBar_layout);
		noDataImage = (LinearLayout) getView().findViewById(
				R.id.id_no_data_image);
	}

	private void setValues() {
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		// The adapter shares listInfos; the trailing 1 is passed through unchanged.
		mSearchListAdapter = new SearchListAdapter(getActivity(), listInfos, 1);
		mListView.setAdapter(mSearchListAdapter);
	}

	private void setListener() {
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh clears the list and goes back to page 1. Setting isLoad to false makes
				// saveData add a fresh entry rather than merge into one that was just removed.
				listInfos.clear();
				page = 1;
				isLoad = false;
				getData();
			}

			@Override
			public void onLoadMore() {
				// On the last page no request is sent; a toast tells the user there are no more
				// pages, and the footer is switched off and stopped.
				if (hasNextPage) {
					isLoad = true;
					getData();
				} else {
					Toast.makeText(getActivity(), "已经是最后一页", Toast.LENGTH_SHORT).show();
					mListView.setIsHasMore(false);
					mListView.stopLoadMore();
				}
			}
		});
	}

	/**
	 * The four search methods differ only in the ApiMethod call; each sends the current page, the
	 * page size and the keyword.
	 */
	private void getCustomerBySearch() {
		ApiMethod.getCustomerBySearch(page, rows, crmKeyword,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// On success the JSON body goes to the shared parser, which also stops the
						// spinner and the pull indicators.
						processingServerToReturnData(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// Both failure callbacks hide the spinner, stop both pull indicators and
						// show the no-data view, so the list never stays stuck in a loading state.
						Log.i(TAG, "statusCode---->" + statusCode);
						progressBarLayout.setVisibility(View.GONE);
						mListView.stopRefresh();
						mListView.stopLoadMore();
						noDataImage.setVisibility(View.VISIBLE);
						// The fragment may be detached from its activity by the time the request
						// finishes; returning here avoids casting a null activity and showing a
						// toast without a context.
						if (getActivity() == null) {
							return;
						}
						((CrmSearchActivity) getActivity()).dismissDialog();
						// Status 0 means no HTTP response arrived, so a no-connection toast is
						// shown; other codes only get logged.
						if (statusCode == 0) {
							Toast.makeText(getActivity(),
									"无法连接到网络，请检查您的网络配置!",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Log.i(TAG, "statusCode---->" + statusCode);
						progressBarLayout.setVisibility(View.GONE);
						mListView.stopRefresh();
						mListView.stopLoadMore();
						noDataImage.setVisibility(View.VISIBLE);
						if (getActivity() == null) {
							return;
						}
						((CrmSearchActivity) getActivity()).dismissDialog();
						// This overload runs when the body is not JSON; only 404 gets a
						// server-unreachable toast.
						if (statusCode == 404) {
							Toast.makeText(getActivity(), "服务器无法连接！",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * Same callback pattern as getCustomerBySearch, aimed at the contact search endpoint.
	 */
	private void getContactBySearch() {
		ApiMethod.getContactBySearch(page, rows, crmKeyword,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						processingServerToReturnData(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.i(TAG, "statusCode---->" + statusCode);
						progressBarLayout.setVisibility(View.GONE);
						mListView.stopRefresh();
						mListView.stopLoadMore();
						noDataImage.setVisibility(View.VISIBLE);
						if (getActivity() == null) {
							return;
						}
						((CrmSearchActivity) getActivity()).dismissDialog();
						if (statusCode == 0) {
							Toast.makeText(getActivity(),
									"无法连接到网络，请检查您的网络配置!",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Log.i(TAG, "statusCode---->" + statusCode);
						progressBarLayout.setVisibility(View.GONE);
						mListView.stopRefresh();
						mListView.stopLoadMore();
						noDataImage.setVisibility(View.VISIBLE);
						if (getActivity() == null) {
							return;
						}
						((CrmSearchActivity) getActivity()).dismissDialog();
						if (statusCode == 404) {
							Toast.makeText(getActivity(), "服务器无法连接！",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * Same callback pattern, aimed at the sales-opportunity search endpoint.
	 */
	private void getOpporsBySearch() {
		ApiMethod.getOpporsBySearch(page, rows, crmKeyword,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						processingServerToReturnData(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.i(TAG, "statusCode---->" + statusCode);
						progressBarLayout.setVisibility(View.GONE);
						mListView.stopRefresh();
						mListView.stopLoadMore();
						noDataImage.setVisibility(View.VISIBLE);
						if (getActivity() == null) {
							return;
						}
						((CrmSearchActivity) getActivity()).dismissDialog();
						if (statusCode == 0) {
							Toast.makeText(getActivity(),
									"无法连接到网络，请检查您的网络配置!",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Log.i(TAG, "statusCode---->" + statusCode);
						progressBarLayout.setVisibility(View.GONE);
						mListView.stopRefresh();
						mListView.stopLoadMore();
						noDataImage.setVisibility(View.VISIBLE);
						if (getActivity() == null) {
							return;
						}
						((CrmSearchActivity) getActivity()).dismissDialog();
						if (statusCode == 404) {
							Toast.makeText(getActivity(), "服务器无法连接！",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	/**
	 * Same callback pattern, aimed at the clue search endpoint.
	 */
	private void getClueBySearch() {
		ApiMethod.getClueBySearch(page, rows, crmKeyword,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						processingServerToReturnData(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.i(TAG, "statusCode---->" + statusCode);
						progressBarLayout.setVisibility(View.GONE);
						mListView.stopRefresh();
						mListView.stopLoadMore();
						noDataImage.setVisibility(View.VISIBLE);
						if (getActivity() == null) {
							return;
						}
						((CrmSearchActivity) getActivity()).dismissDialog();
						if (statusCode == 0) {
							Toast.makeText(getActivity(),
									"无法连接到网络，请检查您的网络配置!",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Log.i(TAG, "statusCode---->" + statusCode);
						progressBarLayout.setVisibility(View.GONE);
						mListView.stopRefresh();
						mListView.stopLoadMore();
						noDataImage.setVisibility(View.VISIBLE);
						if (getActivity() == null) {
							return;
						}
						((CrmSearchActivity) getActivity()).dismissDialog();
						if (statusCode == 404) {
							Toast.makeText(getActivity(), "服务器无法连接！",
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	private void processingServerToReturnData(JSONObject response) {
		// The indicators are stopped before parsing, so they reset even if parsing throws below.
		Log.i(TAG, "response---->" + response.toString());
		progressBarLayout.setVisibility(View.GONE);
		mListView.stopRefresh();
		mListView.stopLoadMore();
		try {
			// "rs" is read as any JSON value and parsed from its string form, so both 1 and "1"
			// count as success; a value that is not numeric throws NumberFormatException.
			if ((Integer.parseInt(response.get("rs") + "") == 1)) {
				Map<String, Object> map = new HashMap<>();
				// The no-data view depends on the counts passed in, not on how many items this
				// page returned.
				if (opperNum == 0 && customerNum == 0 && contactNum == 0
						&& clueNum == 0) {
					noDataImage.setVisibility(View.VISIBLE);
				} else {
					noDataImage.setVisibility(View.GONE);
				}

				// Every entry carries all four counts, with "type" and "data" added below, for the
				// adapter to read.
				map.put("opperNum", opperNum);
				map.put("customerNum", customerNum);
				map.put("contactNum", contactNum);
				map.put("clueNum", clueNum);

				// The four blocks parse the same response.get("data") object; only the block whose
				// count is positive runs.
				if (opperNum > 0) {
					JSONObject salesOpportunity = response
							.getJSONObject("data");
					// A missing "hasNextPage" or "data" key throws JSONException, which skips
					// saveData and the adapter update.
					hasNextPage = salesOpportunity.getBoolean("hasNextPage");
					if (hasNextPage) {
						page++;
					}
					JSONArray opporData = salesOpportunity.getJSONArray("data");
					Map<String, Object> mapJson = new HashMap<>();
					mapJson.putAll(map);
					mapJson.put("type", "salesOpportunity");
					mapJson.put("data", opporData);
					saveData(mapJson, opporData);
				}

				if (clueNum > 0) {
					JSONObject clue = response.getJSONObject("data");
					hasNextPage = clue.getBoolean("hasNextPage");
					if (hasNextPage) {
						page++;
					}
					JSONArray clueData = clue.getJSONArray("data");
					Map<String, Object> mapJson = new HashMap<>();
					mapJson.putAll(map);
					mapJson.put("type", "clue");
					mapJson.put("data", clueData);
					saveData(mapJson, clueData);
				}

				if (customerNum > 0) {
					JSONObject customer = response.getJSONObject("data");
					hasNextPage = customer.getBoolean("hasNextPage");
					if (hasNextPage) {
						page++;
					}
					JSONArray customerData = customer.getJSONArray("data");
					Map<String, Object> mapJson = new HashMap<>();
					mapJson.putAll(map);
					mapJson.put("type", "customer");
					mapJson.put("data", customerData);
					saveData(mapJson, customerData);
				}

				if (contactNum > 0) {
					JSONObject contact = response.getJSONObject("data");
					hasNextPage = contact.getBoolean("hasNextPage");
					if (hasNextPage) {
						page++;
					}
					JSONArray contactData = contact.getJSONArray("data");
					Map<String, Object> mapJson = new HashMap<>();
					mapJson.putAll(map);
					mapJson.put("type", "contact");
					mapJson.put("data", contactData);
					saveData(mapJson, contactData);
				}

				// The adapter is rebuilt only if it is null; otherwise the same list is handed
				// back to it so it can redraw.
				if (mSearchListAdapter == null) {
					mSearchListAdapter = new SearchListAdapter(getActivity(),
							listInfos, 1);
					mListView.setAdapter(mSearchListAdapter);
				} else {
					mSearchListAdapter.refresh(listInfos);
				}
			} else {
				// When "rs" is not 1, the server's "msg" value is shown as-is.
				Toast.makeText(getActivity(), response.get("msg") + "",
						Toast.LENGTH_SHORT).show();
			}
		} catch (NumberFormatException e) {
			// Parse errors are only printed; the list keeps its earlier contents.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// When loading more, the new page's items are appended to the first entry's data array
	private void saveData(Map<String, Object> mapJson, JSONArray opporData)
			throws JSONException {
		// Only used for load-more, and needs at least one entry in listInfos from an earlier
		// non-load response. The items of the new page are copied one by one after the existing
		// items into one array. For example, [{"id":1},{"id":2}] plus
		// [{"id":3}] becomes [{"id":1},{"id":2},{"id":3}]. The merged array replaces the "data" of
		// the first entry, so the list keeps a single entry per search.
		if (isLoad) {
			Log.i(TAG, "data---->" + opporData);
			// The stored "data" may be a JSONArray or a JSON string, so it is turned into text and
			// parsed again into a new array before items are added.
			JSONArray listData = new JSONArray(listInfos.get(0).get("data").toString());
			for (int i = 0; i < opporData.length(); i++) {
				listData.put(opporData.get(i));
			}
			Log.i(TAG, "listData---->" + listData);
			listInfos.get(0).put("data", listData);
		} else {
			// On a first load or refresh the whole entry map is added, counts and type included.
			listInfos.add(mapJson);
		}
	}

	/**
	 * When it gets message 0, the handler stops both pull indicators on the main thread; all other
	 * messages are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					mListView.stopRefresh();
					mListView.stopLoadMore();
					break;
				default:
					break;
			}
		}
	};
}
