/*
 * Shows a list of reply comments in an inflated comment row with a rounded avatar. Each row is a
 * map holding the replier's name, the reply text and a timestamp. Callers pass rows to
 * setReportCommentDatas, which copies them into the adapter's own list and refreshes. getView then
 * reads each map by key and fills the row's views.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldara.crm.Constant;
import com.eldara.crm.R;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.utils.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {

	/*
	 * 数据源，直接初始化以防止异常
	 */
	List<Map<String,Object>> mDatas;
	private Context mContext;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;

	/**
	 * 
	 * @param context 上下文
	 */
	public CommentAdapter(Context context) {
		this.mContext = context;
		this.mDatas = new ArrayList<Map<String, Object>>();
		this.mInflater = LayoutInflater.from(context);
		
		// The loader lives in a shared static field and is only filled while it is still null, so
		// every adapter that checks it reuses one ImageLoader instance.
		if(Constant.imageLoader==null){
			Constant.imageLoader=ImageLoader.getInstance();  
		}
		
		// Avatar display options: the default head shows while loading, for an empty URI and on
		// failure, and bitmaps are drawn with corners rounded by 20.
		options = new DisplayImageOptions.Builder()  
        .showStubImage(R.drawable.icon_default_head)  
        .showImageForEmptyUri(R.drawable.icon_default_head)  
        .showImageOnFail(R.drawable.icon_default_head)  
        .displayer(new RoundedBitmapDisplayer(20))
        .build(); 
	}

	@Override
	public int getCount() {
		return (mDatas!=null)?mDatas.size():0;
	}

	@Override
	public Object getItem(int position) {
		return (mDatas!=null)?mDatas.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.comment_item_layout, null);
		}
		
		ImageView imgPerson=ViewHolder.get(convertView, R.id.imgPerson);
		TextView txtPersonName=ViewHolder.get(convertView, R.id.txtPersonName);
		TextView txtCommentTime=ViewHolder.get(convertView, R.id.txtCommentTime);
		TextView txtComment=ViewHolder.get(convertView, R.id.txtComment);
		
		if(getItem(position)!=null){
			// Each row map must hold an Integer under replyUserId and a Long under replyTime,
			// since the casts fail on other types and unboxing a missing replyUserId throws.
			int replyUserId=(Integer) mDatas.get(position).get("replyUserId");
			String replyUserName=(String) mDatas.get(position).get("replyUserName");
			String replyContent=(String) mDatas.get(position).get("replyContent");
			String replyTime=DateUtils.getTimeFormatSp(mContext, (Long)mDatas.get(position).get("replyTime"), 0);
			
			
			// Null or empty values write an empty string, so a recycled row never keeps text from
			// the row it showed before.
			if(replyUserName!=null&&!replyUserName.equals("")){
				txtPersonName.setText(replyUserName);
			}else{
				txtPersonName.setText("");
			}
			if(replyTime!=null&&!replyTime.equals("")){
				txtCommentTime.setText(replyTime);
			}else{
				txtCommentTime.setText("");
			}
			if(replyContent!=null&&!replyContent.equals("")){
				txtComment.setText(replyContent);
			}else{
				txtComment.setText("");
			}
			
			// The avatar URI is a constant rather than a value read from the row, so each row gets
			// the same image result under the options above.
			Constant.imageLoader.displayImage("",imgPerson,options);
		}
		
		return convertView;
	}

	public void setReportCommentDatas(List<Map<String, Object>> data) {
		// Clearing before adding keeps the adapter's own list. Later changes to the caller's list
		// only show after another call, and a null argument makes addAll throw.
		mDatas.clear();
		mDatas.addAll(data);
		notifyDataSetChanged();
	}

}
