/*
 * Shows product categories as a drill-down list built from one flat server response.
 * getProductCates loads every category with its id, name and parentid into listInfos and copies
 * those with parentid 0 into listInfoPageOfFirst. Tapping a row scans listInfos for entries whose
 * parentid equals the tapped id and shows them through the same adapter. listInfoPageOfOther holds
 * the level on screen, and isFirstPage records whether the top level is showing. Back, from the
 * title bar or the hardware key, returns straight to the top level from any depth. The search box
 * only toggles its clear button and shows a toast on Enter; it does not filter.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.ProductCalssityAdapter;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.widget.TitleView;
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

public class ProductCalssityActivity extends BaseActivity {
	private final static String TAG = "ProductCalssityActivity";

	private TitleView mTitleView;

	private XListView mListView;
	private ProductCalssityAdapter mAdapter;
	/**
	 * All categories from the load, kept flat; the children of a category are found by a linear
	 * scan on parentid.
	 */
	private List<Map<String, Object>> listInfos = new ArrayList<Map<String, Object>>();
	/**
	 * Top-level categories, meaning those whose parentid is 0.
	 */
	private List<Map<String, Object>> listInfoPageOfFirst = new ArrayList<Map<String, Object>>();
	/**
	 * Children currently shown below the top level; a deeper tap replaces this list.
	 */
	private List<Map<String, Object>> listInfoPageOfOther = new ArrayList<Map<String, Object>>();
	/**
	 * Decides whether back closes the screen or returns to the top level.
	 */
	private boolean isFirstPage = true;

	private EditText query;
	private ImageButton clearSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_calssity);

		initViews();
		initValues();

		// The loading dialog is dismissed in each response handler of getProductCates.
		showDialog_y(this, "加载中...");
		getProductCates();
	}

	private void initViews() {
		mTitleView = new TitleView(this);
		mTitleView = (TitleView) findViewById(R.id.id_crm_titleView);
		query = (EditText) findViewById(R.id.query);
	}

	private void initValues() {
		mTitleView.setTitle(0, R.string.product_classify, 0, 0);
		mTitleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
		mTitleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
		mTitleView.setBackColor(getResources().getColor(R.color.titleBackground));
		mTitleView.setListeners(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back goes to the top level from any depth, not one level up.
				if (isFirstPage) {
					ProductCalssityActivity.this.finish();
				}else {
					isFirstPage=true;
					listInfoPageOfOther.clear();
					if (!listInfoPageOfFirst.isEmpty()) {
						mAdapter.refresh(listInfoPageOfFirst);
					}else {
						Toast.makeText(ProductCalssityActivity.this, "该分类没有子类", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		}, null, null, null);
		
		mListView = (XListView) findViewById(R.id.campaign_listview);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				listInfos.clear();
				getProductCates();
			}

			@Override
			public void onLoadMore() {

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<Map<String, Object>> listInfoPage = null;
				if (isFirstPage) {
					isFirstPage=false;
					// One is subtracted from position to index the page list, so the first
					// category row is expected at position 1. Matching children are appended to
					// listInfoPageOfOther, which the back handlers clear first.
					int productCateid=(Integer)listInfoPageOfFirst.get(position-1).get("id");
					for (Map<String, Object> map : listInfos) {
						if ((Integer)map.get("parentid")==productCateid) {
							listInfoPageOfOther.add(map);
						}
					}
					if (!listInfoPageOfOther.isEmpty()) {
						mAdapter.refresh(listInfoPageOfOther);
					}else {
						isFirstPage=true;
						Toast.makeText(ProductCalssityActivity.this, "该分类没有子类", Toast.LENGTH_SHORT).show();
					}
				}else {
					// Below the top level, children go into a new list that is swapped in only
					// when at least one is found, so tapping a leaf keeps the current page.
					int productCateid=(Integer)listInfoPageOfOther.get(position-1).get("id");
					for (Map<String, Object> map : listInfos) {
						if ((Integer)map.get("parentid")==productCateid) {
							if (listInfoPage==null) {
								listInfoPage=new ArrayList<Map<String,Object>>();
							}
							listInfoPage.add(map);
						}
					}
					if (listInfoPage!=null) {
						listInfoPageOfOther.clear();
						listInfoPageOfOther = listInfoPage;
						mAdapter.refresh(listInfoPageOfOther);
					}else {
						Toast.makeText(ProductCalssityActivity.this, "该分类没有子类", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		query.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					Toast.makeText(ProductCalssityActivity.this, "开始搜索", Toast.LENGTH_SHORT).show();
				}
				// Returning false lets the EditText go on handling the key; Enter only shows a
				// toast and starts no search.
				return false;
			}
		});
		String strSearch = getResources().getString(R.string.search);
		query.setHint(strSearch);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button shows while there is text; INVISIBLE keeps its layout space
				// when the box is empty.
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				query.getText().clear();
				hideSoftKeyboard();
			}
		});
	}

	/**
	 * 当用户点击手机机身的Back键时的响应事件。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		// 4 is KeyEvent.KEYCODE_BACK; flag stays true, so the key is consumed and handled the same
		// way as the title-bar back.
		case 4:
			if (isFirstPage) {
				finish();
			}else {
				isFirstPage=true;
				listInfoPageOfOther.clear();
				if (!listInfoPageOfFirst.isEmpty()) {
					mAdapter.refresh(listInfoPageOfFirst);
				}else {
					Toast.makeText(ProductCalssityActivity.this, "该分类没有子类", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}

	private void hideSoftKeyboard() {
		// This does nothing when the window already asks for a hidden keyboard, and it needs a
		// focused view to get the window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	private void getProductCates() {
		Log.i(TAG, "getProductCates()---->");
		try {
			// ApiMethod.getProductCates declares JSONException, which is caught at the end of this
			// method; results arrive in the handler's callbacks.
			ApiMethod.getProductCates(new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "response---->" + response.toString());
					dismissDialog();
					mListView.stopRefresh();
					mListView.stopLoadMore();
					try {
						// rs is turned into a string and parsed; 1 means success, and any other
						// value shows the server's msg. A non-numeric rs only prints a stack
						// trace.
						int rs = Integer.parseInt(response.get("rs") + "");
						if (rs == 1) {
							JSONArray data = response.getJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject info = data.getJSONObject(i);
								// Missing fields default to -1 or an empty string; a missing
								// parentid becomes -1, so that entry is never top level.
								map.put("id", info.optInt("id", -1));
								map.put("name", info.optString("name", ""));
								map.put("parentid", info.optInt("parentid", -1));
								listInfos.add(map);
								if (info.optInt("parentid", -1)==0) {
									listInfoPageOfFirst.add(map);
								}
							}
							// Every successful load shows the top level again; the adapter is
							// created on the first load and refreshed on later ones.
							isFirstPage=true;
							if (mAdapter == null) {
								mAdapter = new ProductCalssityAdapter(ProductCalssityActivity.this, listInfoPageOfFirst);
								mListView.setAdapter(mAdapter);
							} else {
								mAdapter.refresh(listInfoPageOfFirst);
							}
						} else {
							Toast.makeText(ProductCalssityActivity.this, response.get("msg") + "", Toast.LENGTH_SHORT).show();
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
					dismissDialog();
					// The dialog is always dismissed, but the list is stopped and a no-network
					// toast shown only for status 0.
					if (statusCode == 0) {
						mListView.stopRefresh();
						mListView.stopLoadMore();
						Toast.makeText(ProductCalssityActivity.this, "无法连接到网络，请检查您的网络配置!", Toast.LENGTH_LONG).show();
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					Log.i(TAG, "statusCode---->" + statusCode);
					dismissDialog();
					// Only a 404 stops the list and shows a toast here; other statuses are just
					// logged.
					if (statusCode == 404) {
						mListView.stopRefresh();
						mListView.stopLoadMore();
						Toast.makeText(ProductCalssityActivity.this, "服务器无法连接！", Toast.LENGTH_LONG).show();
					}

				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
