/*
 * Shows a paged, searchable product list. On launch it either loads the general catalog or, when a
 * crmId extra is present, makes a separate sales-plan request. Catalog pages come from
 * ApiMethod.getProductsData; each product becomes a map in listInfos, which ProductAdapter renders
 * in the XListView. Pull-to-refresh restarts at page 1, and load-more requests the next page only
 * while the server reports one. Typed search text is passed to the adapter's filter, and tapping a
 * row opens ProductDetailsActivity with that row's product id.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.ProductAdapter;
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

public class ProductCatalogActivity extends BaseActivity {

	private static final String TAG = "ProductCatalogActivity";

	private TitleView mTitleView;
	private XListView mListView;
	/**
	 * One map per product row, added to across pages until a refresh clears it; the adapter is
	 * given this same list on creation and on every refresh.
	 */
	private List<Map<String, Object>> listInfos = new ArrayList<Map<String, Object>>();
	private ProductAdapter mAdapter;
	private EditText query;
	private ImageButton clearSearch;

	private static final int rows = 20; // 一页行数

	/**
	 * Moves forward only after a successful response that reports another page, and goes back to 1
	 * on refresh, so it always names the page the next request should ask for.
	 */
	private int page = 1; // 下一页页面
	/**
	 * Stays false until a successful response sets it; onLoadMore checks it before starting any
	 * request.
	 */
	private boolean hasNextPage = false;

	/**
	 * Stays null when the launching intent carries no crmId extra, which makes onCreate load the
	 * general catalog.
	 */
	private String crmId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_product_catalog);

		Intent intent = getIntent();
		this.crmId = intent.getStringExtra("crmId");

		initViews();
		initValues();
		// Every success and failure callback of both requests calls dismissDialog, so the dialog
		// closes whatever the outcome.
		showDialog_y(this, "加载中...");

		if (null != crmId) {
			getSalesProducts(); // 获取销售方案中的产品
		} else {
			getProductsData();
		}
	}

	private void initViews() {
		mTitleView = new TitleView(this);
		mTitleView = (TitleView) findViewById(R.id.id_crm_titleView);

		query = (EditText) findViewById(R.id.query);
	}

	private void initValues() {
		mTitleView.setTitle(0, R.string.product, 0, 0);// 第二个参数为标题名称
		mTitleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
		mTitleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
		mTitleView.setBackColor(getResources().getColor(R.color.titleBackground));
		mTitleView.setListeners(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null, null, null);

		mListView = (XListView)findViewById(R.id.campaign_listview);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);

		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// The list is cleared before page is reset so the reloaded first page replaces the
				// rows instead of being added after them.
				listInfos.clear();
				page = 1; // 重置为第一页
				getProductsData();
			}

			@Override
			public void onLoadMore() {
				// With no further page, no request is sent; the footer is marked as having no more
				// data and its loading indicator is stopped.
				if(hasNextPage) {
					getProductsData();
				} else {
					mListView.setIsHasMore(false);
					mListView.stopLoadMore();
				}
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {

				// 列表第一行为下拉刷新头部
				Map<String, Object> map = listInfos.get(position-1);

				Intent intent = new Intent(ProductCatalogActivity.this, ProductDetailsActivity.class);
				// String concatenation turns the JSON value into text whatever its type, so a
				// stored 42 becomes "42" and then int 42, which ProductDetailsActivity reads with
				// getIntExtra.
				intent.putExtra("productId", Integer.parseInt(""+map.get("product_id")));
				startActivity(intent);
			}

		});


		String strSearch = getResources().getString(R.string.search);
		query.setHint(strSearch);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);

		query.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Before the first page arrives there is no adapter, so typing only shows or hides
				// the clear button.
				if (mAdapter != null) {
					mAdapter.getFilter().filter(s);
				}

				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			public void afterTextChanged(Editable s) {}
		});
		clearSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Clearing the text fires onTextChanged with an empty sequence, which resets the
				// filter and hides this button.
				query.getText().clear();

				hideSoftKeyboard();
			}
		});
	}

	private void hideSoftKeyboard() {
		// Hides the keyboard only when the window is not already in the hidden input state and
		// some view has focus, because the focused view supplies the window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& ProductCatalogActivity.this.getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					ProductCatalogActivity.this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 获取产品
	 */
	private void getProductsData () {
		Log.i(TAG, "getProductsData()---->");

		try {
			// Requests one page of rows products using the current page value.
			ApiMethod.getProductsData(page, rows, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "response---->" + response.toString());

					dismissDialog();
					mListView.stopRefresh();
					mListView.stopLoadMore();

					try {
						// The rs field is read as text and parsed, so a number 1 and a string "1"
						// both count as success.
						int rs = Integer.parseInt("" + response.get("rs"));
						if (rs == 1) {

							// One image base path per response, copied into every row map so the
							// adapter can join it with each product_picture.
							String path = response.optString("path", "");
							Log.i(TAG, "path------------>" + path);

							JSONObject info = response.getJSONObject("data");
							Log.i(TAG, "info---->" + info.toString());

							hasNextPage = info.getBoolean("hasNextPage");

							// Example: the first load asks for page 1; if the server reports
							// hasNextPage, page becomes 2 and the next load-more asks for page 2.
							// If not, page stays the same and onLoadMore sends no request.
							if(hasNextPage) {
								page++;
							}

							JSONArray dataInfo = info.getJSONArray("data");
							Log.i(TAG, "dataInfo---->" + dataInfo.toString());
							JSONObject data = null;

							for (int i = 0; i < dataInfo.length(); i++) {
								data = dataInfo.getJSONObject(i);
								Log.i(TAG, "data---->" + data.toString());

								Map<String, Object> map = new HashMap<String, Object>();
								map.put("product_id", data.opt("product_id"));
								map.put("product_picture", data.optString("product_picture", ""));
								map.put("path", path);
								map.put("product_name", data.opt("product_name"));
								map.put("standard_price", data.opt("standard_price"));
								map.put("unit", data.opt("unit"));
								// Rows are appended, so each new page appears after the rows
								// already loaded.
								listInfos.add(map);
							}

							// The adapter is created and attached on the first successful load
							// only; later loads just refresh it with the enlarged list.
							if (null == mAdapter) {
								mAdapter = new ProductAdapter(ProductCatalogActivity.this, listInfos);
								mListView.setAdapter(mAdapter);
							} else {
								mAdapter.refresh(listInfos);
							}
						} else {
							// When rs is not 1, the server's msg field is shown and the list is
							// left unchanged.
							Toast.makeText(ProductCatalogActivity.this, response.get("msg") + "", Toast.LENGTH_SHORT).show();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// This overload runs when the error response body parses as JSON; the one
					// below handles a body that arrives as plain text.
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					Log.i(TAG, "statusCode---->" + statusCode);
					dismissDialog();
					mListView.stopRefresh();
					mListView.stopLoadMore();
					// Status 0 means no response arrived; other codes mean the server answered
					// with an error.
					if (statusCode == 0) {
						Toast.makeText(ProductCatalogActivity.this, "无法连接到网络，请检查您的网络配置!", Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(ProductCatalogActivity.this, "服务器无法连接！",
								Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					Log.i(TAG, "statusCode---->" + statusCode);
					dismissDialog();
					// Every failure stops the list indicators and shows a message here.
					mListView.stopRefresh();
					mListView.stopLoadMore();
					if (statusCode == 0) {
						Toast.makeText(ProductCatalogActivity.this, "无法连接到网络，请检查您的网络配置!", Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(ProductCatalogActivity.this, "服务器无法连接！",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 获取销售方案中的产品数据
	 */
	private void getSalesProducts () {
		try {
			// Only dismisses the loading dialog and prints the response; listInfos and the adapter
			// are not touched here.
			ApiMethod.getSalesProducts(crmId, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					dismissDialog();
					System.out.println("==========" + response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					dismissDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					dismissDialog();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
