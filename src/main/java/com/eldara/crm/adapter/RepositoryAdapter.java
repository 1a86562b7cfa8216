/*
 * Backs a list of repository entries, each shown as either a folder row or a file row. The adapter
 * keeps its own copy of the beans, and setDataNotify replaces that copy wholesale before asking
 * the list to redraw. getView reuses recycled rows and picks the row style from whether the entry
 * has a knowledge id. It also wires a click on the schedule_rl area to the optional
 * OnClikCallBack, passing the row's position.
 */
package com.eldara.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.domain.RepositoryBean;
import com.eldara.crm.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RepositoryAdapter extends BaseAdapter {
	
	private Context mContext;
	
	/**
	 * Holds only the bean most recently bound in getView; it carries no state from one row to the
	 * next.
	 */
	private RepositoryBean repositoryBean;
	
	/**
	 * A private copy of the caller's list, so later edits to the caller's list show only after
	 * setDataNotify. A null list makes the constructor or setDataNotify throw from addAll.
	 */
	private List<RepositoryBean> repositoryBeans;
	
	private LayoutInflater mInflater;
	/**
	 * 条目回调
	 */
	private OnClikCallBack mOnClikCallBack;
	
	public RepositoryAdapter(Context context,List<RepositoryBean> repositoryBeans){
		mContext=context;
		this.repositoryBeans=new ArrayList<RepositoryBean>();
		this.repositoryBeans.addAll(repositoryBeans);
		mInflater=LayoutInflater.from(mContext);
	}
	/**
	 * Clears before adding so the new list replaces the old one instead of appending to it;
	 * notifyDataSetChanged then makes the list call getView again for the visible rows.
	 */
	public void setDataNotify(List<RepositoryBean> repositoryBeans){
		this.repositoryBeans.clear();
		this.repositoryBeans.addAll(repositoryBeans);
		RepositoryAdapter.this.notifyDataSetChanged();
	}
	
	public void setOnClikCallBack(OnClikCallBack onClikCallBack){
		this.mOnClikCallBack=onClikCallBack;
	}
	
	@Override
	public int getCount() {
		return repositoryBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return repositoryBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		if(convertView==null){
		 convertView=mInflater.inflate(R.layout.repository_item, null);
		}
		TextView reposttoryName=ViewHolder.get(convertView, R.id.id_reposttory_name);
		TextView typeCount=ViewHolder.get(convertView, R.id.id_type_count);
		TextView creatTime=ViewHolder.get(convertView, R.id.id_creat_time);
		TextView creatUser=ViewHolder.get(convertView, R.id.id_creat_user);
		ImageView jtImage=ViewHolder.get(convertView, R.id.id_jt_image);
		ImageView companyIv=ViewHolder.get(convertView, R.id.company_iv);
		RelativeLayout scheduleLayout=ViewHolder.get(convertView, R.id.schedule_rl);
		LinearLayout  bottomLayout=ViewHolder.get(convertView, R.id.id_bottom_layout);
		repositoryBean=(RepositoryBean) getItem(position);
		reposttoryName.setText(repositoryBean.getRepositoryName());
		// A null knowledge id marks a folder: it shows the object count and the arrow image and
		// hides the creator and date bar. Because rows are recycled, both branches set every
		// visibility they touch, so a folder row reused for a file does not keep the folder
		// settings.
		if(repositoryBean.getKnowledgeId()==null){
			typeCount.setVisibility(View.VISIBLE);
			jtImage.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.GONE);
			companyIv.setImageResource(R.drawable.folder_icon);
			// A count of zero or less clears the text; otherwise a count of 3, for example, gives
			// "3个对象".
			if(repositoryBean.getTypeCount()>0){
				typeCount.setText(repositoryBean.getTypeCount()+"个对象");
			}else{
				typeCount.setText("");
			}
		}else{
			typeCount.setVisibility(View.GONE);
			jtImage.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			creatUser.setText(repositoryBean.getCreateUserName());
			creatTime.setText(repositoryBean.getCreateDate());
			// The icon comes from the first matching substring, checked in the order xls, pdf,
			// doc, ppt. For example, "plan.docx" contains neither xls nor pdf, so it gets the Word
			// icon. A name that matches none gets the generic document icon.
			if(repositoryBean.getRepositoryName().contains("xls")){
				companyIv.setImageResource(R.drawable.file_excel_32);
			}else if(repositoryBean.getRepositoryName().contains("pdf")){
				companyIv.setImageResource(R.drawable.file_pdf_32);
			}else if(repositoryBean.getRepositoryName().contains("doc")){
				companyIv.setImageResource(R.drawable.file_word_32);
			}else if(repositoryBean.getRepositoryName().contains("ppt")){
				companyIv.setImageResource(R.drawable.file_ppt_32);
			}else{
				companyIv.setImageResource(R.drawable.file_document_32);
			}
		}
		
		
		// A fresh listener is set on every bind and replaces the one from the row's earlier
		// position, so the captured final position is the row now shown. Clicks are dropped while
		// no callback is registered.
		scheduleLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnClikCallBack!=null){
					mOnClikCallBack.callData(position);
				}
				
			}
		});
		
		return convertView;
	}
	/**
	 * 条目回调
	 *
	 */
	public  interface  OnClikCallBack{
		/**
		 * Called with the adapter position, which getItem can use to fetch the tapped bean.
		 */
		public  void  callData(int position);
		
	}

}
