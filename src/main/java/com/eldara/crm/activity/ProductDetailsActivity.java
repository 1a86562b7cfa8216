/*
 * Shows one product's details, fetched by the id passed in the launching intent. onCreate binds
 * the views, reads the id and sets up the title bar, then shows a loading dialog and starts the
 * request. On a successful response, the text fields are filled and two images are loaded with
 * Picasso, each built from a base path in the response joined with a file name from its data
 * object. Each callback closes the dialog; failures show a message only for specific status codes.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailsActivity extends BaseActivity {
	private static final String TAG = "ProductDetailsActivity";

	private TitleView mTitleView;
	/**
	 * Set from the "productId" intent extra, or -1 when that extra is absent.
	 */
	private int productId;// 产品Id

	private ImageView product_picture_iv;
	private ImageView avatar;
	private TextView product_name_tv;
	private TextView product_classify_tv;
	private TextView product_master_name_tv;
	private TextView product_price_tv;
	private TextView product_unit_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ativity_product_details);

		// initViews must run first, since initValues configures mTitleView, which initViews looks
		// up.
		initViews();
		initValues();
		setListener();

		showDialog_y(this, "加载中...");

		getProduct();
	}

	private void initViews() {
		mTitleView = new TitleView(this);
		mTitleView = (TitleView) findViewById(R.id.id_crm_titleView);

		product_picture_iv = (ImageView) findViewById(R.id.product_picture_iv);
		avatar = (ImageView) findViewById(R.id.avatar);
		product_name_tv = (TextView) findViewById(R.id.product_name);
		product_classify_tv = (TextView) findViewById(R.id.product_classify);
		product_master_name_tv = (TextView) findViewById(R.id.product_master_name);
		product_price_tv = (TextView) findViewById(R.id.product_price);
		product_unit_tv = (TextView) findViewById(R.id.product_unit);
	}

	private void initValues() {
		Intent intent = getIntent();
		this.productId = intent.getIntExtra("productId", -1);

		mTitleView.setTitle(0, R.string.product_details, 0, 0);
		mTitleView.setTextColor(0, getResources().getColor(R.color.white), 0,
				0);
		mTitleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
		mTitleView.setBackColor(getResources().getColor(
				R.color.titleBackground));
		mTitleView.setListeners(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null, null, null);

	}

	private void setListener() {
	}

	private void getProduct() {
		Log.i(TAG, "getProductsData()---->");

		try {
			// Runs once per screen creation; the result is delivered to the callbacks below.
			ApiMethod.getProduct(productId, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "response---->" + response.toString());
					dismissDialog();
					try {
						// As in the catalog list, rs is parsed from its text form, and only 1
						// fills the screen.
						int rs = Integer.parseInt("" + response.get("rs"));
						if (rs == 1) {
							// product_id: 产品ID
							// product_name: 产品名称
							// product_picture: 产品图片
							// product_category_id: 产品分类id
							// standard_price: 产品标准价格
							// unit: 单位
							// state: 状态
							// personal_user_id: 产品负责人用户id
							// remark: 备注
							// enterprise_id: 所属企业ID
							// create_date: 创建日期
							// modify_date: 修改日期
							// user_name: 产品负责人用户名
							// person_image: 头像
							// category_name: 产品分类名称

							JSONObject data = response.getJSONObject("data");
							Log.i(TAG, "data---->" + data.toString());

							// Two separate base paths, one for product pictures and one for person
							// images; each is joined directly with a file name, so an empty
							// default gives just that file name.
							String path = response.optString("path", "");
							String personBasicPath = response.optString(
									"personBasicPath", "");
							// Several of these values, such as remark, state and the dates, are
							// only logged and never shown in the views.
							int product_id = data.optInt("product_id", -1);
							String remark = data.optString("remark", "");
							String modify_date = data.optString("modify_date",
									"");
							String product_name = data.optString(
									"product_name", "");
							int state = data.optInt("state", -1);
							int product_category_id = data.optInt(
									"product_category_id", -1);
							int personal_user_id = data.optInt(
									"personal_user_id", -1);
							String user_name = data
									.optString("user_name", "");
							String unit = data.optString("unit", "");
							String create_date = data.optString("create_date",
									"");
							String category_name = data.optString(
									"category_name", "");
							String product_picture = data.optString(
									"product_picture", "");
							String person_image = data.optString(
									"person_image", "");
							int enterprise_id = data
									.optInt("enterprise_id", -1);
							// A missing or non-numeric price gives -1.
							double standard_price = data.optDouble("standard_price",
									-1);

							Log.i(TAG, "product_id---->" + product_id
									+ "<----" + "remark---->" + remark + "<----"
									+ "modify_date---->" + modify_date + "<----"
									+ "product_name---->" + product_name
									+ "<----" + "state---->" + state + "<----"
									+ "product_category_id---->"
									+ product_category_id + "<----"
									+ "personal_user_id---->" + personal_user_id
									+ "<----" + "user_name---->" + user_name
									+ "<----" + "unit---->" + unit + "<----"
									+ "create_date---->" + create_date + "<----"
									+ "category_name---->" + category_name
									+ "<----" + "product_picture---->"
									+ product_picture + "<----"
									+ "enterprise_id---->" + enterprise_id
									+ "<----" + "standard_price---->"
									+ standard_price + "<----" + "path---->"
									+ path + "<----");

							Log.i(TAG, "产品图片地址--->" + path + product_picture);
							// Both images show a placeholder drawable while loading, and Picasso
							// loads them into the views asynchronously.
							Picasso.with(ProductDetailsActivity.this)
									.load(path + product_picture)
									.placeholder(R.drawable.product_default)
									.into(product_picture_iv);

							Picasso.with(ProductDetailsActivity.this)
									.load(personBasicPath + person_image)
									.placeholder(R.drawable.default_avatar)
									.into(avatar);

							product_name_tv.setText(product_name);
							product_classify_tv.setText(category_name);
							product_master_name_tv.setText(user_name);
							// -1 marks a price that could not be read, which shows the fixed "暂无"
							// text. Any other value is shown as a double, so a price of 100
							// displays as "100.0" and 12.5 as "12.5".
							if (standard_price != -1) {
								product_price_tv.setText(standard_price + "");
							} else {
								product_price_tv.setText("暂无");
							}
							product_unit_tv.setText(unit);

						} else {
							// When rs is not 1, only the server's msg is shown and the fields keep
							// their layout defaults.
							Toast.makeText(ProductDetailsActivity.this,
									response.get("msg") + "",
									Toast.LENGTH_SHORT).show();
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
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					Log.i(TAG, "statusCode---->" + statusCode);
					dismissDialog();
					// For a JSON error body, only status 0 (no response) gives a message; any
					// other code just closes the dialog.
					if (statusCode == 0) {
						Toast.makeText(ProductDetailsActivity.this,
								"无法连接到网络，请检查您的网络配置!", Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString,
							throwable);
					Log.i(TAG, "statusCode---->" + statusCode);
					dismissDialog();
					// For a text error body, only 404 gives the server message; any other code
					// just closes the dialog.
					if (statusCode == 404) {
						Toast.makeText(ProductDetailsActivity.this, "服务器无法连接！",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
