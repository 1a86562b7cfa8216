/*
 * Shows one product from the "data" extra and lets the user set its unit price, quantity and
 * discount percentage, recomputing the total as they type, then returns the edited line item to
 * the calling activity. onCreate binds the views, then setValues fills them from the intent, then
 * setListener attaches click handlers and text watchers. Because the watchers are added after
 * setValues writes the initial text, those first setText calls do not trigger a recomputation. The
 * "type" extra selects add mode or edit mode, which differ in starting values, visible buttons and
 * whether "position" is echoed back.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.crm.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDetailsToAddActivity extends BaseActivity implements View.OnClickListener{

	protected static final String TAG = "ProductDetailsToAddActivity";
	private Context mContext = this;
	private ImageView avatar;
	private ImageView product_delete_iv;
	private TextView name;
	private TextView message;

	private EditText unit_price_tv;
	private EditText product_number_tv;
	private EditText product_discount_tv;
	private EditText product_total_tv;
	private EditText remark_et;
	private TextView product_delete_tv;
	private TextView product_done_tv;
	private TextView product_to_add_tv;
	/**
	 * Replaced by the intent's list in setValues, and only element 0 is ever read.
	 */
	private List<Map<String, Object>> listInfos = new ArrayList<Map<String, Object>>();
	/**
	 * Each confirm click appends one map and finishes, so the returned list holds a single item.
	 */
	private ArrayList<Map<String, Object>> tempInfos = new ArrayList<Map<String, Object>>();
	private int pageType;
	private static final int ADD_PAGE = 1;
	private static final int EDIT_PAGE = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details_to_add);
		findView();
		setValues();
		setListener();
	}
	
	
	
	private void findView() {
		avatar = (ImageView) findViewById(R.id.avatar);
		product_delete_iv = (ImageView) findViewById(R.id.product_delete_iv);
		name = (TextView) findViewById(R.id.name);
		message = (TextView) findViewById(R.id.message);
		unit_price_tv = (EditText) findViewById(R.id.unit_price_tv);
		product_number_tv = (EditText) findViewById(R.id.product_number_tv);
		product_discount_tv = (EditText) findViewById(R.id.product_discount_tv);
		product_total_tv = (EditText) findViewById(R.id.product_total_tv);
		remark_et = (EditText) findViewById(R.id.remark_et);
		product_delete_tv = (TextView) findViewById(R.id.product_delete_tv);
		product_done_tv = (TextView) findViewById(R.id.product_done_tv);
		product_to_add_tv = (TextView) findViewById(R.id.product_to_add_tv);
	}



	private void setValues() {
		// A missing "type" extra means add mode, and any value other than 1 is treated as edit
		// mode.
		pageType = getIntent().getIntExtra("type", ADD_PAGE);
		listInfos = (List<Map<String, Object>>) getIntent().getSerializableExtra("data");
		
		if(pageType == ADD_PAGE){
			product_delete_tv.setVisibility(View.INVISIBLE);
			product_done_tv.setVisibility(View.INVISIBLE);
			product_to_add_tv.setVisibility(View.VISIBLE);
			amount = 1;
			discount = 100;
			// Going through Number accepts either an Integer or a Double stored under
			// standard_price.
			unit_price = ((Number) listInfos.get(0).get("standard_price")).doubleValue();
		}else{
			product_delete_tv.setVisibility(View.VISIBLE);
			product_done_tv.setVisibility(View.VISIBLE);
			product_to_add_tv.setVisibility(View.INVISIBLE);
			// These direct casts require the saved map to hold amount and discount as Integer and
			// unit_price as Double, matching what onClick puts into the maps it returns.
			amount = (Integer) listInfos.get(0).get("amount");
			discount = (Integer) listInfos.get(0).get("discount");
			unit_price = (Double) listInfos.get(0).get("unit_price");
			Object remark = listInfos.get(0).get("remark");
			if (remark != null) {
				remark_et.setText(remark.toString());
			}
		}
		
		_name = (String) listInfos.get(0).get("product_name");
		unit = (String)listInfos.get(0).get("unit");
		id = (Integer)listInfos.get(0).get("product_id");
		standard_price = ((Number) listInfos.get(0).get("standard_price")).doubleValue();
		// The discount is a percentage of the full price, so 12.5 per unit × 3 units at discount
		// 80 gives 12.5 * 3 * 80 / 100.0 = 30.0.
		total_money = unit_price * amount * discount/100.0;

		name.setText(_name);
		// The image URL is the "path" value followed by the picture file name.
		String pathPicture = ""+listInfos.get(0).get("path") + listInfos.get(0).get("product_picture");
		if (pathPicture != null && !pathPicture.equals("")) {
			Picasso.with(this).load(pathPicture).placeholder(R.drawable.default_avatar).into(avatar);
		}
		
		message.setText("价格："+unit_price+"元/"+unit);
		unit_price_tv.setText(""+unit_price);
		product_number_tv.setText(""+amount);
		product_discount_tv.setText(""+discount);
		product_total_tv.setText(""+total_money);
		// The total is derived from the other three fields, so it is shown but cannot be edited.
		product_total_tv.setEnabled(false);
	}
	private void setListener() {
		product_delete_iv.setOnClickListener(this);
		product_delete_tv.setOnClickListener(this);
		product_done_tv.setOnClickListener(this);
		product_to_add_tv.setOnClickListener(this);
		// The three watchers share the price, amount, discount and total fields, and each one
		// recomputes the total from its own new value and the others' current values.
		unit_price_tv.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String str = unit_price_tv.getText().toString().trim();
				if(str != null && !str.equals("")){
					try {
						// Unparsable or empty text counts as price 0, so the total shows 0.0
						// instead of keeping a stale value.
						unit_price = Double.parseDouble(str);
					} catch (NumberFormatException e) {
						unit_price = 0;
					}
				}else{
					unit_price = 0;
				}
					
				total_money = unit_price * amount * discount/100.0;
				product_total_tv.setText(""+total_money);
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}});
		
		product_number_tv.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String product_number = product_number_tv.getText().toString().trim();
				if(product_number != null && !product_number.equals("")){
					amount = Integer.parseInt(product_number);
				}else{
					// An emptied quantity field counts as one unit, so clearing it while retyping
					// does not zero the total.
					amount = 1;
				}
					
				total_money = unit_price * amount * discount/100.0;
				product_total_tv.setText(""+total_money);
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}});
		
		product_discount_tv.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String discount_str = product_discount_tv.getText().toString().trim();
				if(discount_str != null && !discount_str.equals("")){
					discount = Integer.parseInt(discount_str);
				}else{
					// An emptied discount field means 100, which is the full price.
					discount = 100;
				}
					
				total_money = unit_price * amount * discount/100.0;
				product_total_tv.setText(""+total_money);
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_delete_iv:
			// Finishing without setResult leaves the caller with RESULT_CANCELED.
			finish();
			break;
		case R.id.product_delete_tv:

			// The delete result carries only the position it received (-1 if none) and no "data"
			// extra.
			Intent data3 = new Intent();
			data3.putExtra("position", getIntent().getIntExtra("position",-1));
			setResult(RESULT_OK, data3);
			finish();
		    break;
		case R.id.product_done_tv:

			    // Edit mode builds the map from the fields as last updated by the watchers. Only
			    // the remark is read from its view at click time.
			    Map<String, Object> map = new HashMap<String, Object>();
				map.put("product_id", id);
				map.put("unit", unit);
				map.put("product_name", _name);
				map.put("standard_price", standard_price);
				map.put("unit_price", unit_price);
				map.put("amount", amount);
				map.put("discount", discount);
				map.put("total_money", total_money);
				map.put("remark", remark_et.getText().toString());
				tempInfos.add(map); 
			Intent data = new Intent();
			data.putExtra("data", tempInfos);
			// The incoming position is echoed back so the result can be matched to the edited
			// entry.
			data.putExtra("position", getIntent().getIntExtra("position", -1));
			setResult(RESULT_OK, data);
			finish();
			break;
		case R.id.product_to_add_tv:
				    // Add mode returns the same set of keys as edit mode, but without a position.
				    Map<String, Object> map1 = new HashMap<String, Object>();
					map1.put("product_id", id);
					map1.put("unit", unit);
					map1.put("product_name", _name);
					map1.put("standard_price", standard_price);
					map1.put("unit_price", unit_price);
					map1.put("amount", amount);
					map1.put("discount", discount);
					map1.put("total_money", total_money);
					map1.put("remark", remark_et.getText().toString());
					tempInfos.add(map1); 
				Intent data2 = new Intent();
				data2.putExtra("data", tempInfos);
				setResult(RESULT_OK, data2);
				finish();
			break;
		default:
			break;
		}
	}

	/**
	 * These hold the current line-item state: setValues sets them, the watchers update price,
	 * amount, discount and total, and onClick copies them into the result map.
	 */
	private double total_money;
	private double unit_price;
	private String _name;
	private String unit;
	private int id;
	private int amount;
	private int discount;
	private double standard_price;
	
	
}
