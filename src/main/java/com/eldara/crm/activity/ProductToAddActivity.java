/*
 * Shows a paged product list loaded from the server and keeps a running count and money total for
 * products added on this screen, which it hands back to the caller as the activity result.
 * onCreate wires the views, seeds the count and total from the launching intent, then requests
 * page 1. Pull-to-refresh clears the rows and starts again from page 1, while load-more asks for
 * the next page only while the last response reported hasNextPage. Products returned from a child
 * screen with request code 1 are buffered in tempInfos. The title back button, the check text and
 * the back key each call returnData before finish, so the result is set first.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.ProductToAddAdapter;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.widget.TitleView;
import com.eldara.crm.widget.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName ProductToAddActivity
 * @Description 核对产品Activity
 * */
public class ProductToAddActivity extends BaseActivity implements View.OnClickListener{
	protected static final String TAG = "ProductToAddActivity";
	
	/**
	 * Measured title-bar height, written in setValues; being static, it is shared by every
	 * instance and holds the last value written.
	 */
	public static int titleHeight;
	
	private Context mContext = this;
	private TitleView mTitleView;
	private TextView product_total_tv;
	private TextView product_to_add_tv;
	private XListView mListView;
	private ProductToAddAdapter mAdapter;
	/**
	 * Rows on screen; this same list object is passed to the adapter, so the adapter sees every
	 * clear and append made here.
	 */
	private List<Map<String, Object>> listInfos = new ArrayList<Map<String,Object>>();
	/**
	 * Products added on this screen, returned as the "data" extra; the ArrayList type makes
	 * putExtra take its Serializable form.
	 */
	private ArrayList<Map<String, Object>> tempInfos = new ArrayList<Map<String,Object>>();
	
	/**
	 * Next page to request; starts at 1 and only advances when the server says more pages exist.
	 */
	private int page = 1;
	private static final int rows = 20;
	private boolean hasNextPage = false;
	/**
	 * Running product count and money total, seeded from the launching intent and raised by
	 * addTempProductData.
	 */
	private int productItem;
	private double total_money = 0;

	private TextView product_number_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_to_add);
		findView();
		setValues();
		setListener();
		showDialog_y(this, "加载中...");
		getProductsData();
	}
	
	/**
	 * @Title findView
	 * @Description 获取控件对象
	 * @return void
	 * */
	private void findView(){
		mTitleView = new TitleView(this);
		mTitleView = (TitleView) findViewById(R.id.id_crm_titleView);
		mTitleView.setTitle(0, "添加产品", 0, 0);
		mTitleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
		mTitleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
		mTitleView.setBackColor(getResources().getColor(R.color.titleBackground));
		mTitleView.setListeners(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The result must be set before finish so the caller receives tempInfos.
				returnData();//返回数据
				((Activity)mContext).finish();
			}
		}, null, null, null);
		
		product_number_tv = (TextView) findViewById(R.id.product_number_tv);
		product_total_tv = (TextView) findViewById(R.id.product_total_tv);
		product_to_add_tv = (TextView) findViewById(R.id.product_to_add_tv);
		mListView = (XListView) findViewById(R.id.product_iv);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Clearing and resetting to page 1 together keep the first page from being
				// appended a second time after rows already loaded.
				listInfos.clear();
				page = 1;
				getProductsData();
			}
			
			@Override
			public void onLoadMore() {
				// Without another page, the list is told there is nothing more and its footer
				// indicator is stopped instead of sending a request.
				if (hasNextPage) {
					getProductsData();
				} else {
					mListView.setIsHasMore(false);
					mListView.stopLoadMore();
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts 1 because position counts one row ahead of the data: position 1 maps
				// to listInfos index 0.
				Map<String, Object> map = listInfos.get(position-1);
				// Concatenating with "" lets the id parse whether the JSON held a number or a
				// string, so 42 and "42" both give 42.
				startActivity(new Intent(mContext, ProductDetailsActivity.class).putExtra("productId", Integer.parseInt(""+map.get("product_id"))));
			}
		});
	}
	
	/**
	 * @Title setValues
	 * @Description 为控件设置值
	 * @return void
	 * */
	private void setValues(){
		product_to_add_tv.setText("核对产品");
		titleHeight = getViewHeight(mTitleView);
		
		// Both extras default to 0 when the caller supplies none.
		productItem = getIntent().getIntExtra("productItem", 0);
		total_money = getIntent().getDoubleExtra("total_money", 0);
		product_number_tv.setText(productItem+"");
		product_total_tv.setText(total_money+"");
		
		mAdapter = new ProductToAddAdapter(mContext, listInfos);
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * @Title setListener
	 * @Description 设置点击事件
	 * @return void
	 * */
	private void setListener(){
		product_to_add_tv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_to_add_tv:
			returnData();//返回数据
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取产品信息
	 * */
	private void getProductsData(){
		Log.i(TAG, "getProductsData()---->");
		try {
			// Requests the current page at 20 rows per page.
			ApiMethod.getProductsData(page, rows, new JsonHttpResponseHandler(){
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "response---->"+response.toString());
					// The dialog and both list indicators are stopped before parsing, so they end
					// even when the body is rejected or fails to parse.
					dismissDialog();
					mListView.stopRefresh();
					mListView.stopLoadMore();
					
					try{
						// Going through a string accepts rs as 1 or "1"; only 1 is success, and
						// any other value shows the server's msg.
						int flag = Integer.parseInt(response.get("rs")+"");
						if(flag==1){
							// One path per response, copied into every row map so the adapter gets
							// it with each item.
							String path = response.optString("path", "");
							Log.i(TAG, "path------------>"+path);
							JSONObject info = response.getJSONObject("data");
							Log.i(TAG, "info---->"+info.toString());
							// Example: a page-1 response with hasNextPage true makes the next
							// load-more ask for page 2; on the last page, page stays put.
							hasNextPage = info.getBoolean("hasNextPage");
							if (hasNextPage) {
								page ++;
							}
							JSONArray dataInfo = info.getJSONArray("data");
							Log.i(TAG, "dataInfo---->"+dataInfo.toString());
							for(int i=0;i<dataInfo.length();i++){
								JSONObject data = dataInfo.getJSONObject(i);
								Log.i(TAG, "data---->"+data.toString());
								Map<String,Object> map = new HashMap<String, Object>();
								// opt yields null for a missing key, while the picture falls back
								// to "".
								map.put("product_id", data.opt("product_id"));
								map.put("product_picture", data.optString("product_picture", ""));
								map.put("path", path);
								map.put("product_name", data.opt("product_name"));
								map.put("standard_price", data.opt("standard_price"));//产品单价
								map.put("unit", data.opt("unit"));
								// Rows accumulate across pages until a refresh clears the list.
								listInfos.add(map);
							}
							// setValues creates the adapter before the first request, so the
							// refresh branch is the one normally taken.
							if(mAdapter==null){
								mAdapter = new ProductToAddAdapter(mContext, listInfos);
								mListView.setAdapter(mAdapter);
							}else{
								mAdapter.refresh(listInfos);
							}
					    }else{
					    	// 0 is Toast.LENGTH_SHORT; 1 in the toasts below is LENGTH_LONG.
					    	Toast.makeText(mContext, ""+response.get("msg"), 0).show();
					    }
					}catch(NumberFormatException e){
						e.printStackTrace();
					}catch(JSONException e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.i(TAG, "statusCode---->"+statusCode);
					dismissDialog();
					// Every failure stops the refresh and load-more indicators. Only status 0
					// shows the network toast.
					mListView.stopRefresh();
					mListView.stopLoadMore();
					if(statusCode == 0){
						Toast.makeText(mContext, "无法连接到网络，请检查您的网络配置!", 1).show();
					}
					
				}
				
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					Log.i(TAG, "statusCode---->"+statusCode);
					dismissDialog();
					// Every failure stops the indicators. Only 404 shows the server toast.
					mListView.stopRefresh();
					mListView.stopLoadMore();
					if(statusCode == 404){
						Toast.makeText(mContext, "服务器无法连接！", 1).show();
					}
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request code 1 with RESULT_OK are used, and only the first map in the
		// returned list is added.
		if(requestCode==1&&resultCode==RESULT_OK){
			List<Map<String, Object>> tempInfos = (List<Map<String, Object>>) data.getSerializableExtra("data");
			addTempProductData(tempInfos.get(0));
		}
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so finishing happens only through this path after
		// returnData.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			returnData();//返回数据
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 加入产品缓存
	 * */
	public void addTempProductData(Map<String, Object> map){
		tempInfos.add(map);
		// Going through BigDecimal keeps decimal sums exact: 0.1 plus 0.2 gives 0.3 rather than
		// 0.30000000000000004, and 10.5 plus "3.2" gives 13.7.
		productItem = productItem + 1;
		total_money = BigDecimal.valueOf(total_money).add(BigDecimal.valueOf(Double.parseDouble(map.get("total_money")+""))).doubleValue();
		product_number_tv.setText(productItem+"");
		product_total_tv.setText(total_money+"");
	}
	
	/**
	 * 返回数据
	 * */
	private void returnData(){
		Intent data = new Intent();
		data.putExtra("data", tempInfos);
		// RESULT_OK is set even when tempInfos is empty.
		setResult(RESULT_OK, data);//有数据传回来使用数据
	}
}
