/*
 * Lists products and supports text search over them. listInfos is the list being shown and is the
 * very list object the caller passed in. copyListInfos is a snapshot of all rows, and the filter
 * searches that snapshot. notifyDataSetChanged refreshes the snapshot from listInfos, except right
 * after a filter publish, where notiyfyByFilter stops the filtered subset from replacing the full
 * set. getView shows each row's name, a price text and a picture loaded by Picasso from path plus
 * product_picture.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.eldara.crm.Constant;
import com.eldara.crm.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductAdapter extends BaseAdapter {

	private static final String TAG = "ProductAdapter";
    private List<Map<String, Object>> listInfos;
    /**
     * The full, unfiltered rows. An empty query restores exactly these.
     */
    private List<Map<String, Object>> copyListInfos;
    private LayoutInflater inflater;
    private ProductFilter mProductFilter;
    private Context ctx;
    /**
     * Set only in publishResults just before notifyDataSetChanged. It is cleared at the end of
     * every notifyDataSetChanged, so it affects one call only.
     */
    private boolean notiyfyByFilter;
    private DisplayImageOptions options;

    public ProductAdapter(Context context, List<Map<String, Object>> listInfos) {
        this.listInfos = listInfos;
        copyListInfos = new ArrayList<Map<String, Object>>();
        copyListInfos.addAll(listInfos);

        this.ctx = context;
        inflater = LayoutInflater.from(context);

        // One ImageLoader is shared through a static field in Constant and is created only if it
        // is not yet set.
        if(Constant.imageLoader == null) {
            Constant.imageLoader = ImageLoader.getInstance();
        }
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_default_head)
                .showImageForEmptyUri(R.drawable.icon_default_head).showImageOnFail(R.drawable.icon_default_head)
                .displayer(new RoundedBitmapDisplayer(20)).build();

    }

    /**
     * Swaps the shown list reference. The following notifyDataSetChanged copies the new rows into
     * the snapshot, so later searches run over them.
     */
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
    	ViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_list_product, parent, false);
        }

        // The row's tag caches its three child views, so findViewById runs only once for each
        // inflated view.
        holder = (ViewHolder)convertView.getTag();
        if(holder == null) {
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            convertView.setTag(holder);
        }

        Map<String, Object> map = this.listInfos.get(position);
        holder.name.setText(map.get("product_name") + "");

        // The price text needs both standard_price and unit. If either is missing, the row shows a
        // no-price text instead.
        if(map.get("standard_price") != null && map.get("unit") != null){
        	holder.message.setText("价格：" + map.get("standard_price") + "元/" + map.get("unit"));
        }else{
        	holder.message.setText("价格：暂无");
        }
        Log.i(TAG, "图片地址：" + map.get("path") + map.get("product_picture"));
		Picasso.with(ctx).load("" + map.get("path") + map.get("product_picture")).placeholder(R.drawable.product_default)
		.into(holder.avatar);
        
        return convertView;
    }

    /**
     * Built once, on the first call, with the listInfos reference held at that moment. Matching
     * itself always reads copyListInfos.
     */
    public Filter getFilter() {
        if (mProductFilter == null) {
        	mProductFilter = new ProductFilter(listInfos);
        }
        return mProductFilter;
    }

    private static class ViewHolder {
        TextView name;
        TextView message;
        ImageView avatar;
    }

    private class ProductFilter extends Filter {
        List<Map<String, Object>> mOriginalValues = null;

        public ProductFilter(List<Map<String, Object>> mList) {
            mOriginalValues = mList;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
                mOriginalValues = new ArrayList<Map<String, Object>>();
            }
            // A null or empty query returns every snapshot row.
            if (prefix == null || prefix.length() == 0) {
                results.values = copyListInfos;
                results.count = copyListInfos.size();
            } else {
                String prefixString = prefix.toString();
                // values is a separate list filled with the full rows on the next line, so the
                // shown list is not changed while the loop below scans them.
                final List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
                
				values.addAll(copyListInfos);
				
                final int count = values.size();
                final ArrayList<Map<String, Object>> newValues = new ArrayList<Map<String, Object>>();

                for (int i = 0; i < count; i++) {
                    final Map<String, Object> value = values.get(i);
                    // The match text starts as product_name. If the chat SDK's group manager finds
                    // a group with that id, its group name is used instead.
                    String username = value.get("product_name") + "";
					// 首先匹配环信群组,有可能会取不到
					EMGroup group = EMGroupManager.getInstance().getGroup(username);
					if (group != null) {
						username = group.getGroupName();
					}

					// 名称或其中某个单词包含输入内容
					if (username.contains(prefixString)) {
	                    newValues.add(value);
	                } else {
	                    final String[] words = username.split(" ");
	                    final int wordCount = words.length;

	                    for (int k = 0; k < wordCount; k++) {
	                        final String word = words[k];
	                        if (word.contains(prefixString)) {
	                            newValues.add(value);
	                            break;
	                        }
	                    }
	                }
                }
                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Refills listInfos in place. When the caller's list was passed to the constructor or
            // refresh, the caller's list now holds the filtered rows too.
            listInfos.clear();
            listInfos.addAll((List<Map<String, Object>>) results.values);
            
            // With matches, the flag is set so the snapshot keeps the full set. With none,
            // notifyDataSetInvalidated runs instead; it bypasses the override below, so the
            // snapshot is untouched.
            if (results.count > 0) {
            	notiyfyByFilter = true;
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Any change that does not come from a filter copies the shown list into the snapshot.
        if(!notiyfyByFilter){
            copyListInfos.clear();
            copyListInfos.addAll(listInfos);
        }
        notiyfyByFilter = false;
    }
}
