/*
 * Shows chosen product lines, each with a picture, name, unit price, standard price, quantity,
 * total and remark. Each row's edit link is hidden when ProductListActivity.page is 1. Otherwise,
 * tapping the link starts ProductDetailsToAddActivity for a result with type 2, the row in a
 * one-element list, and the row's position, under request code 2. refresh swaps the list reference
 * and redraws.
 */
package com.eldara.crm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.activity.ProductDetailsToAddActivity;
import com.eldara.crm.activity.ProductListActivity;
import com.eldara.crm.utils.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductListAdapter extends BaseAdapter {

	private static final String TAG = "ProductListAdapter";
    private List<Map<String, Object>> listInfos;
    private LayoutInflater inflater;
    private Context ctx;
    
    public ProductListAdapter(Context context, List<Map<String, Object>> listInfos) {
        this.listInfos = listInfos;
        this.ctx = context;
        inflater = LayoutInflater.from(context);

    }

    public void refresh(List<Map<String, Object>> listInfos) {
        this.listInfos = listInfos;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.listInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return this.listInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(final int _position, View convertView, ViewGroup parent) {
	    if(convertView == null){
	        convertView = inflater.inflate(R.layout.item_product_list, parent, false);
	    }
	    
	    // Declared final so that the edit listener below can capture this row.
	    final Map<String, Object> map = this.listInfos.get(_position);
	    ImageView product_pic = ViewHolder.get(convertView, R.id.product_pic);
	    TextView product_name_tv = ViewHolder.get(convertView, R.id.product_name_tv);
	    TextView product_number_tv = ViewHolder.get(convertView, R.id.product_number_tv);
	    TextView product_beffor_number_tv = ViewHolder.get(convertView, R.id.product_beffor_number_tv);
	    TextView product_remark_tv = ViewHolder.get(convertView, R.id.product_remark_tv);
	    TextView edit_tv = ViewHolder.get(convertView, R.id.edit_tv);
	    TextView product_num_tv = ViewHolder.get(convertView, R.id.product_num_tv);
	    TextView product_total_tv = ViewHolder.get(convertView, R.id.product_total_tv);
	    TextView discount_tv = ViewHolder.get(convertView, R.id.discount_tv);
	    
	    try {
	        Integer.parseInt(map.get("discount") + "");
	    } catch (NumberFormatException e) {
	        // The discount is not shown, so a missing or decimal value is ignored.
	    }
	    // Each value is parsed from its string form. A missing key becomes the text "null", which
	    // throws NumberFormatException and fails the whole bind. amount must be whole-number text,
	    // so "2.0" throws, while "2" gives the text "x2".
	    double beffor_number = Double.parseDouble(map.get("standard_price") + "");
	    double number = Double.parseDouble(map.get("unit_price") + "");
	    double total_number = Double.parseDouble(map.get("total_money") + "");
	    int num = Integer.parseInt(map.get("amount") + "");
	    String remark = (map.get("remark") + "");
	    
	    // The picture address is path followed directly by product_picture, with no separator
	    // added.
	    String path = map.get("path") + "" + map.get("product_picture");
	    Log.i(TAG, "产品图片地址--->" + path);
	    Picasso.with(ctx).load(path + "").placeholder(R.drawable.product_default)
    		.into(product_pic);
	    
	    product_number_tv.setText(number + "");
	    product_beffor_number_tv.setText(beffor_number + "");
	    product_num_tv.setText("x" + num + "");
	    product_total_tv.setText("金额：" + total_number + "");
	    product_remark_tv.setText("备注：" + remark + "");
	    product_name_tv.setText(map.get("product_name") + "");
	    // Both branches hide the discount with INVISIBLE, so its layout space is kept. Only the
	    // edit link's visibility depends on the page.
	    if(ProductListActivity.page == 1){
	    	discount_tv.setVisibility(View.INVISIBLE);
	    	edit_tv.setVisibility(View.INVISIBLE);
	    }else{
	    	discount_tv.setVisibility(View.INVISIBLE);
	    	edit_tv.setVisibility(View.VISIBLE);
	    	// A new listener is set on every bind, so it carries the row and position the recycled
	    	// view now shows.
	    	edit_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row is wrapped in an ArrayList so it can travel as an intent extra. ctx
					// must be an Activity, or the cast throws on tap.
					ArrayList<Map<String, Object>> lists = new ArrayList<Map<String,Object>>();
			        lists.add(map);
					((Activity)ctx).startActivityForResult(new Intent(ctx, ProductDetailsToAddActivity.class)
			        .putExtra("type", 2)
			        .putExtra("data", lists)
			        .putExtra("position", _position), 2);
				}
			});
	    }
		return convertView;
    }
}
