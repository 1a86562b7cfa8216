/*
 * Lists catalog products, each with a button for adding it. getView shows the name, either a price
 * per unit or a no-price text, and a picture loaded by Picasso. Tapping the add button on a row
 * without a price only shows a toast. On a priced row, it starts ProductDetailsToAddActivity for a
 * result with type 1 and the row in a one-element list, under request code 1. refresh swaps the
 * list reference and redraws.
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
import android.widget.Toast;

import com.eldara.crm.Constant;
import com.eldara.crm.R;
import com.eldara.crm.activity.ProductDetailsToAddActivity;
import com.eldara.crm.utils.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductToAddAdapter extends BaseAdapter {
	private static final String TAG = "ProductToAddAdapter";
    private List<Map<String, Object>> listInfos;
    private LayoutInflater inflater;
    private Context ctx;
    
    public ProductToAddAdapter(Context context, List<Map<String, Object>> listInfos) {
        this.listInfos = listInfos;
        inflater = LayoutInflater.from(context);
        this.ctx = context;
        
        // Reuses the ImageLoader shared through Constant and creates it only when it is absent.
        if(Constant.imageLoader == null) {
            Constant.imageLoader = ImageLoader.getInstance();
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
    if(convertView == null){
        convertView = inflater.inflate(R.layout.item_list_product, parent, false);
    }

    final Map<String, Object> map = this.listInfos.get(position);
    ImageView avatar = ViewHolder.get(convertView, R.id.avatar);
    TextView name = ViewHolder.get(convertView, R.id.name);
    TextView message = ViewHolder.get(convertView, R.id.message);
    
    ImageView product_to_add_iv = ViewHolder.get(convertView, R.id.product_to_add_iv);
    
    name.setText(map.get("product_name") + "");
    // Worked out on each bind and captured by the listener, so a recycled view always tests the
    // row it currently shows.
    final boolean can_add;
    // Adding is allowed only when both standard_price and unit are present, which is the same test
    // that chooses the price text.
    if(map.get("standard_price") != null && map.get("unit") != null){
    	message.setText("价格：" + map.get("standard_price") + "元/" + map.get("unit"));
    	can_add = true;
    }else{
    	message.setText("价格：暂无");
    	can_add = false;
    }
    
    Log.i(TAG, "图片地址：" + map.get("path") + map.get("product_picture"));
    Picasso.with(ctx).load("" + map.get("path") + map.get("product_picture")).placeholder(R.drawable.product_default)
	.into(avatar);
    
    	// The icon and listener are reset on every bind, so no state carries over from a recycled
    	// view.
    	product_to_add_iv.setImageResource(R.drawable.add_the_product);
	    product_to_add_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ctx must be an Activity for the startActivityForResult cast below, and request
				// code 1 lets the caller tell this result apart from the edit flow.
				if(!can_add){
					Toast.makeText(ctx, "价格暂无，不能添加该产品！", Toast.LENGTH_SHORT).show();
				}else{
				ArrayList<Map<String, Object>> lists = new ArrayList<Map<String,Object>>();
		        lists.add(map);
				((Activity)ctx).startActivityForResult(new Intent(ctx, ProductDetailsToAddActivity.class)
		        .putExtra("type", 1)
		        .putExtra("data", lists), 1);
				}
			}
		});
    return convertView;
    }
}
