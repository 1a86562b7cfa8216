/*
 * Binds a list of activity records, each a map of string keys to values, into cards inflated from
 * one layout. Each card shows the author, times, a module label, a reply count, an optional
 * picture grid or voice clip, and an optional address. setCardInfoList replaces the data and
 * resets the per-position download records. getView then reads each map, fills a view holder
 * cached on the row view, and wires click handlers that open a gallery preview or a location
 * screen. Voice attachments are matched to existing downloads by URL or queued as new downloads,
 * and the saved file path reaches a per-position click listener once known, while playVoice and
 * the fields it shares hold the state of one playing clip.
 */
package com.eldara.crm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.crm.Constant;
import com.eldara.crm.R;
import com.eldara.crm.activity.CrmLocationActivity;
import com.eldara.crm.download.DownloadListener;
import com.eldara.crm.download.DownloadManager;
import com.eldara.crm.download.DownloadTask;
import com.eldara.crm.photo.activity.GalleryPreviewActivity;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CardInfoItemAdapter extends BaseAdapter{
	private Context mContext;
	private Activity activity;
	private LayoutInflater mInflater;
    /**
     * voiceAnimation, isPlaying and mediaPlayer are written by playVoice and its completion
     * callback; each call overwrites mediaPlayer, so only the latest player is tracked.
     */
    private AnimationDrawable voiceAnimation = null;
    private boolean isPlaying = false;
    private DownloadTask task = null;
    /**
     * Maps a row position to the download task found or finished for its voice clip; cleared
     * whenever setCardInfoList replaces the data, since positions then refer to other records.
     */
    private SparseArray<DownloadTask> taskSpArr = new SparseArray<DownloadTask>();
    /**
     * Maps a row position to the voice click listener made on its last bind; append replaces the
     * entry when the same position binds again.
     */
    private SparseArray<CrmVoicePlayClickListener> voicePlayList = new SparseArray<CrmVoicePlayClickListener>();
    MediaPlayer mediaPlayer = null;
	private List<Map<String, Object>> mDatas;
	/**
	 * Snapshot of all tasks from DownloadManager, refreshed each time a voice row binds and
	 * searched by URL.
	 */
	private List<DownloadTask> taskList;
	/**
	 * Name shown in brackets after the module name in every card's source label.
	 */
	private String fromName;

    public CardInfoItemAdapter(Context context, String fromName){
		this.mContext=context;
		// The context must be an Activity, as the cast throws ClassCastException otherwise; the
		// activity is handed to each voice click listener.
		activity = (Activity) context;
		 mInflater = LayoutInflater.from(context);
		 // Starts empty, so getCount returns zero until setCardInfoList is called.
		 mDatas=new ArrayList<Map<String, Object>>();
		 this.fromName = fromName;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		CommonUtils.LOGV("samton","size === " + mDatas.size());
	return  (null != mDatas) ? mDatas.size() : 0 ;  
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return (null != mDatas) ? mDatas.get(position) : null;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id changes whenever the data is replaced.
		return position;
	}

	/**
	 * Base holder; txtDate exists in every card, so getView can fill the date header through this
	 * type whichever card is shown.
	 */
	public class ViewHolder {
		TextView txtDateView;
	}
	
	public final class ViewHolderCard1 extends ViewHolder{
		TextView txtFromInfo,txtTimeInfo;
		ImageView img_persion,img_type,img_flag;
		TextView txtName,txtStatus,txtCommentNum,txtContent,txtRelatePersion,txtFromCreater;
		LinearLayout card1Layout;
	}
	
	public final class ViewHolderCard2 extends ViewHolder{
		LinearLayout card2Layout;
		ImageView img_persion2,img_type2;
		TextView txtFromInfo2,txtName2,txtTimeInfo2,txtCommentNum2,txtContent2,txtVoiceDuration;
		RelativeLayout rl_voice;
		ImageView imgVoiceBg,imgVoice;
		GridView img_gridView;
		LinearLayout ly_Location;
		TextView	txtLocationName,txtLocationAddr1;
		LinearLayout ly_picture;
		LinearLayout ly_mapinfo;
		TextView	txtLocationAddr2;
		
	}
	
	public final class ViewHolderCard3 extends ViewHolder{
		LinearLayout card3Layout;
		ImageView img_type3;
		TextView txtTimeInfo3,txtContent3;
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override                                       

	public View getView(int position, View convertView, ViewGroup parent) {
		// type is fixed at 2, so only the second card is prepared and bound; the case 1 and case 3
		// branches and their holders run only if this value changes.
		int type = 2;
        CommonUtils.LOGV("samton","CardInfoItemAdatper 9999999 ");
		
        // Used when the item is null; otherwise the map must hold an Integer under activityType,
        // since unboxing a missing value throws NullPointerException.
        int activityType = 1;

        if(getItem(position) != null){
        	activityType = (Integer ) ((Map<String, Object>) getItem(position)).get("activityType");

		}
		CommonUtils.LOGV("samton","CardInfoItemAdatper 111111111 ");
		ViewHolder holder = null;
		ViewHolderCard1 holder1 = null;
		ViewHolderCard2 holder2 = null;
		ViewHolderCard3 holder3 = null;
		
		// A fresh row inflates the layout holding all three cards, hides the two that type does
		// not select, and caches the found views in a holder set as the tag, so recycled rows skip
		// the lookups.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.cardinfo_item, null);
			CommonUtils.LOGV("samton","43434343434343434343");
			
			switch (type) {
                case 1:
                    holder1 = new ViewHolderCard1();
                    holder = holder1;
                    (convertView.findViewById(R.id.card2)).setVisibility(View.GONE);
    				(convertView.findViewById(R.id.card3)).setVisibility(View.GONE);
    				
    				holder1.card1Layout = (LinearLayout) convertView.findViewById(R.id.card1);
    				holder1.img_type = (ImageView) convertView.findViewById(R.id.img_type);
    				holder1.txtFromInfo = (TextView) convertView.findViewById(R.id.txtFromInfo);
    				holder1.txtTimeInfo = (TextView) convertView.findViewById(R.id.txtTimeInfo);
    				holder1.img_persion = (ImageView) convertView.findViewById(R.id.img_persion);
    				holder1.txtName = (TextView) convertView.findViewById(R.id.txtName);
    				holder1.img_flag = (ImageView) convertView.findViewById(R.id.img_flag);
    				holder1.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
    				holder1.txtCommentNum = (TextView) convertView.findViewById(R.id.txtCommentNum);
    				holder1.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
    				holder1.txtRelatePersion = (TextView) convertView.findViewById(R.id.txtRelatePersion);
    				holder1.txtFromCreater = (TextView) convertView.findViewById(R.id.txtFromCreater);
    				holder1.txtDateView = (TextView) convertView.findViewById(R.id.txtDate);
	                break;
                case 2:
                	holder2 = new ViewHolderCard2();
                	holder = holder2;
	                (convertView.findViewById(R.id.card1)).setVisibility(View.GONE);
	                (convertView.findViewById(R.id.card3)).setVisibility(View.GONE);
	                
	                holder2.card2Layout = (LinearLayout) convertView.findViewById(R.id.card2);
	                holder2.img_type2 = (ImageView) convertView.findViewById(R.id.img_type2);   
	                holder2.txtFromInfo2 = (TextView) convertView.findViewById(R.id.txtFromInfo2);               
			        holder2.img_persion2 = (ImageView) convertView.findViewById(R.id.img_persion2);              
			        holder2.txtName2 = (TextView) convertView.findViewById(R.id.txtName2);                
			        holder2.txtTimeInfo2 = (TextView) convertView.findViewById(R.id.txtTimeInfo2);                
			        holder2.txtCommentNum2 = (TextView) convertView.findViewById(R.id.txtCommentNum2);                
			        holder2.txtContent2 = (TextView) convertView.findViewById(R.id.txtContent2);
			        
			        holder2.rl_voice = (RelativeLayout) convertView.findViewById(R.id.rl_voice);
			        holder2.txtVoiceDuration = (TextView) convertView.findViewById(R.id.txtVoiceDuration);
			        holder2.imgVoiceBg = (ImageView) convertView.findViewById(R.id.imgVoiceBg);
			        holder2.imgVoice = (ImageView) convertView.findViewById(R.id.imgVoice);
			        
			        
			        holder2.ly_Location = (LinearLayout) convertView.findViewById(R.id.ly_location);
			        holder2.txtLocationAddr1 = (TextView) convertView.findViewById(R.id.txtLocationAddr1);
			        
			        holder2.ly_picture = (LinearLayout) convertView.findViewById(R.id.ly_picture);
	                holder2.img_gridView = (GridView)convertView.findViewById(R.id.img_followgridview); 
			        holder2.ly_mapinfo = (LinearLayout) convertView.findViewById(R.id.ly_mapinfo);
			        holder2.txtLocationName = (TextView) convertView.findViewById(R.id.txtLocationName);
			        holder2.txtLocationAddr2 = (TextView) convertView.findViewById(R.id.txtLocationAddr2);
			        holder2.txtDateView = (TextView) convertView.findViewById(R.id.txtDate);

		        	break;
                case 3:
                	holder3 = new ViewHolderCard3();
                	holder = holder3;
	                (convertView.findViewById(R.id.card1)).setVisibility(View.GONE);
	                (convertView.findViewById(R.id.card2)).setVisibility(View.GONE);
	                
	                holder3.card3Layout = (LinearLayout) convertView.findViewById(R.id.card3);
	                holder3.img_type3 = (ImageView) convertView.findViewById(R.id.img_type3);                
	                holder3.txtTimeInfo3 = (TextView) convertView.findViewById(R.id.txtTimeInfo3);              
	                holder3.txtContent3 = (TextView) convertView.findViewById(R.id.txtContent3);
	                holder3.txtDateView = (TextView) convertView.findViewById(R.id.txtDate);
			        break;       
            }

			convertView.setTag(holder);
		} else {
			// Recycled rows are read back as ViewHolderCard2, which matches because with type 2
			// every holder built above is one.
			holder = (ViewHolderCard2) convertView.getTag();
			holder2 = (ViewHolderCard2) holder;
		}
		if(getItem(position) != null){
			CommonUtils.LOGV("samton","CardInfoItemAdatper 0000000 ");
			switch (type) {
			case 2:
				((Integer) ((Map<String, Object>) getItem(position)).get("createUserId")).intValue();
				String createUserName = (String) ((Map<String, Object>) getItem(position)).get("createUserName");
				long createDate = (Long) ((Map<String, Object>) getItem(position)).get("createDate");
				String createTime = DateUtils.getTimeFormatSp(mContext, createDate, 0);
				String createTime2 = DateUtils.getTimeFormatSp(mContext, createDate, 1);
				((Integer ) ((Map<String, Object>) getItem(position)).get("activityId")).intValue();
				String moduleName = (String ) ((Map<String, Object>) getItem(position)).get("moduleName");
				final String activityContent = (String ) ((Map<String, Object>) getItem(position)).get("activityContent");
				int replyCount = (Integer) ((Map<String, Object>) getItem(position)).get("replyCount");
				// Copy of the record's attachments; the map must hold a non-null list under
				// attachInfoList, since addAll throws on null.
				List<Map<String, Object>> attachInfoList = new ArrayList<Map<String, Object>>();
				attachInfoList.clear();
                attachInfoList.addAll((List)((Map<String, Object>) getItem(position)).get("attachInfoList"));
                // A new grid adapter is built on each bind but installed only when the grid has
                // none; a recycled grid keeps its own adapter, which is refilled below.
                CardIInfoGridAdapter imgAdapter = new CardIInfoGridAdapter(mContext);
                final String Address = (String ) ((Map<String, Object>) getItem(position)).get("Address");
                // Both coordinates must be present as Double values in the map; they are captured
                // for the map click handler.
                final double Latitude = (Double) ((Map<String, Object>) getItem(position)).get("Latitude");
                final double Longitude = (Double) ((Map<String, Object>) getItem(position)).get("Longitude");
                if(null == holder2.img_gridView.getAdapter()){
                	holder2.img_gridView.setAdapter(imgAdapter);
				}else{
					imgAdapter = (CardIInfoGridAdapter) holder2.img_gridView.getAdapter();
				}
				
				// Picks the type icon; activityType values other than 1, 2 and 4 leave whatever
				// icon the recycled row already had.
				switch (activityType) {
				case 1:
					//拜访
					holder2.img_type2.setBackgroundResource(R.drawable.icon_activitytype_visit);
					break;
				case 2:
					//电话
					holder2.img_type2.setBackgroundResource(R.drawable.icon_activitytype_phone);
					break;
				case 4:
					//记录
					holder2.img_type2.setBackgroundResource(R.drawable.icon_activitytype_record);
					break;
				}
				holder2.txtFromInfo2.setText("来自"+moduleName+"【"+fromName+"】");//from
				
				// Empty or null name, time or content clears that field.
				if(createUserName != null && !createUserName.equals("")){
					holder2.txtName2.setText(createUserName);
				}else{
					holder2.txtName2.setText("");
				}
				if(createTime != null && !createTime.equals("")){
					holder2.txtTimeInfo2.setText(createTime);
				}else{
					holder2.txtTimeInfo2.setText("");
				}
				if(activityContent != null && !activityContent.equals("")){
					holder2.txtContent2.setText(activityContent);//activityContent
				}else{
					holder2.txtContent2.setText("");
				}
				
				// Unlike the fields above, the date header is not cleared when empty, so it keeps
				// the text from the row's previous record.
				if(createTime2 != null && !createTime2.equals("")){
					holder2.txtDateView.setText(createTime2);
				}
				
				// replyCount must be present as an Integer; the empty string concatenation turns
				// it into text, e.g. 5 becomes "5".
				holder2.txtCommentNum2.setText(replyCount+"");
				
				// Only the first attachment's attachmeType decides the layout: 1 shows the picture
				// grid, 2 the voice player, and any other value leaves both visibilities as the
				// recycled row had them.
				if(attachInfoList.size() > 0){
					int  attachmentType = (Integer)attachInfoList.get(0).get("attachmeType");
					if(attachmentType == 1){
						holder2.ly_picture.setVisibility(View.VISIBLE);
						holder2.rl_voice.setVisibility(View.GONE);
						imgAdapter.setGridImageInfoList(attachInfoList);
						// Sets the grid height to its summed row heights after the adapter gets
						// the new list, so every picture row is laid out inside the list item.
						setListViewHeightBasedOnChildren(holder2.img_gridView);
						holder2.img_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parentView, View view,
									int clickedPosition, long id) {
									
									// Built at click time from every attachment: with three
									// attachments the preview gets three full URLs, and ID is the
									// tapped index, 0 to 2.
									ArrayList<String> attachPath = new ArrayList<String>();
									for (int i = 0; i < attachInfoList.size(); i++) {
										attachPath.add(Constant.imageUrl+(String)attachInfoList.get(i).get("attachmentPath"));
									}
									Intent intent = new Intent(mContext, GalleryPreviewActivity.class);
					    			intent.putExtra("position", "1");
					    			intent.putExtra("ID", clickedPosition);
					    			intent.putExtra("attach", attachPath);
					    			mContext.startActivity(intent);
							}
						});
					}else if(attachmentType == 2){
						holder2.ly_picture.setVisibility(View.GONE);
						holder2.rl_voice.setVisibility(View.VISIBLE);
						// One listener per bind, tied to this row's voice icon and duration views;
						// it gets its file path either from a matching existing download or from
						// the success callback below.
						final CrmVoicePlayClickListener voicePlayClickListener = new CrmVoicePlayClickListener(holder2.imgVoice, holder2.txtVoiceDuration, activity);
						voicePlayList.append(position, voicePlayClickListener);
						
						// Full URL is Constant.imageUrl followed by the first attachment's path;
						// this string is the key both for finding and for creating a download
						// task.
						String voicePath = Constant.imageUrl+ (String)attachInfoList.get(0).get("attachmentPath");
						String attachmentName = (String)attachInfoList.get(0).get("attachmentName");
			            CommonUtils.LOGV("samton", "voicePath = "+voicePath);	
			            DownloadTask mTask = null;
			                // The lookup is skipped when the attachment path adds nothing to
			                // Constant.imageUrl; the listener then never receives a file path.
			                if(!voicePath.equals(Constant.imageUrl)){
			                	taskList = DownloadManager.getInstance().getAllDownloadTask();
			                	// Matches tasks by exact URL; the first match supplies the save
			                	// path, so a clip queued on an earlier bind is not queued again.
			                	for(int i = 0;i<taskList.size();i++){
			                		DownloadTask task = taskList.get(i);
			                		if (!task.getUrl().equals(voicePath)){
			                			continue;
			                		}
			                		CommonUtils.LOGV("samton","qqqqqqqqqqqq");
			                		mTask = task;
			    			            taskSpArr.append(position, task);
			                		voicePlayList.get(position).setFilePath(task.getDownloadSavePath());
			                		break;
			                	}
			                	
			                	
				                if(mTask == null){
				                	//如果任务不存在，创建新的任务
				                	CommonUtils.LOGV("samton","uuuuuuuuuuuuu");
									// The new task is named after the attachment and keyed by the
									// full URL, which the loop above matches on later binds.
									DownloadTask task = new DownloadTask();
									task.setName(attachmentName);
									task.setUrl(voicePath);
									
									// Success is reported later. The file path goes to the
									// listener made in this bind.
									DownloadManager.getInstance().addDownloadTask(task, new DownloadListener() {
										
										@Override
										public void onDownloadUpdated(DownloadTask task, long finishedSize,
												long trafficSpeed) {
											CommonUtils.LOGV("samton", "onDownloadUpdated finishedSize = " + finishedSize);
										}
										
										@Override
										public void onDownloadSuccessed(final DownloadTask task) {
											// Records the finished task under this bind's
											// position, just as the lookup branch does for a task
											// found at bind time.
											taskSpArr.append(position, task);
											CommonUtils.LOGV("samton", "TTTT filePath = "+task.getDownloadSavePath());
											voicePlayClickListener.setFilePath(task.getDownloadSavePath());
											CommonUtils.LOGV("samton", "onDownloadSuccessed !!!");
										}

										@Override
										public void onDownloadStart(DownloadTask task) {
										}

										@Override
										public void onDownloadResumed(DownloadTask task) {
										}

										@Override
										public void onDownloadRetry(DownloadTask task) {
										}

										@Override
										public void onDownloadPaused(DownloadTask task) {
										}

										@Override
										public void onDownloadFailed(DownloadTask task) {
										}

										@Override
										public void onDownloadCanceled(DownloadTask task) {
										}
									});
				                }
			                }
			                
			                // Set on every voice bind, replacing the listener left on the row by
			                // its previous record.
			                holder2.rl_voice.setOnClickListener(voicePlayClickListener);
					}
					CommonUtils.LOGV("samton", "img szie == "+attachInfoList.size());
				}else{
					// Both the grid and the voice player are hidden here.
					holder2.ly_picture.setVisibility(View.GONE);
					holder2.rl_voice.setVisibility(View.GONE);
				}
				//Address String
				if(Address != null && !Address.equals("")){
					holder2.ly_Location.setVisibility(View.VISIBLE);
					holder2.ly_mapinfo.setVisibility(View.VISIBLE);
			        holder2.txtLocationAddr1.setText(Address);
			        holder2.txtLocationName.setText(Address);
			        holder2.txtLocationAddr2.setText(Address);
			        
			        holder2.ly_mapinfo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Opens the location screen in mode 3 with the record's address and
							// coordinates, flagged as a successful location.
							Intent intent = new Intent(mContext,
									CrmLocationActivity.class);
							intent.putExtra("mode", 3);
							intent.putExtra("isLocationSuccess", true);
							intent.putExtra("Address", Address);
							intent.putExtra("Latitude", Latitude);
							intent.putExtra("Longitude", Longitude);
							mContext.startActivity(intent);
						}
					});

				}else{
					holder2.ly_Location.setVisibility(View.GONE);
					holder2.ly_mapinfo.setVisibility(View.GONE);
				}
				
				break;
		    }
		}
		return convertView;
	}
	/**
	 * Plays a local file only if it exists; a missing path does nothing. It uses the ring stream
	 * with speakerphone on and prepares synchronously; on completion it releases the player,
	 * clears mediaPlayer, stops the animation, restores the still icon and clears isPlaying.
	 * Exceptions from setDataSource, prepare or start are printed.
	 */
	private void playVoice(String path,final ImageView imgVoice){
		CommonUtils.LOGV("samton", "loca voice path === " + path);
		File file = new File(path);
		if(file.exists()){
			AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
			mediaPlayer=new MediaPlayer();
			audioManager.setMode( AudioManager.MODE_NORMAL );
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);  
			try {
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				 mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
	                    @Override  
	                    public void onCompletion(MediaPlayer mp) {  
	                    	mediaPlayer.release();  
	                        mediaPlayer= null;  
	                        voiceAnimation.stop();
	                        imgVoice.setBackgroundResource(R.drawable.feed_voice_3);
	                        isPlaying = false;
	                    }  
	                });  
				
				mediaPlayer.start();
				
				//播放动画
				imgVoice.setBackgroundResource(R.anim.voice_from_icon);
				voiceAnimation = (AnimationDrawable)imgVoice.getDrawable();
				voiceAnimation.start();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Sets a grid's height to the sum of its row heights, assuming four columns, by measuring the
	 * first item of each row (i = 0, 4, 8, and so on). For 9 items it measures items 0, 4 and 8,
	 * so three rows of 100 each give 300. A grid without an adapter is left unchanged, and an
	 * empty adapter sets the height to 0.
	 */
	public static void setListViewHeightBasedOnChildren(GridView listView) {  
		// 获取ListView对应的Adapter  
		ListAdapter listAdapter = listView.getAdapter();  
		if (listAdapter == null) {
			return;
		}
		
		
		int col=4;
		int totalHeight = 0;  
		for (int i = 0,len = listAdapter.getCount(); i < len; i+=col) {// listAdapter.getCount()返回数据项的数目  
			View listItem = listAdapter.getView(i, null, listView);  
			// A MeasureSpec of 0 is UNSPECIFIED with size 0, so the item reports its natural size
			// without limits.
			listItem.measure(0, 0); // 计算子项View 的宽高  
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
		}  
		ViewGroup.LayoutParams params = listView.getLayoutParams();  
		
		params.height = totalHeight;  
		listView.setLayoutParams(params);  
	}  

	/**
	 * Replaces the rows in place: mDatas stays the same list object and the caller's list itself
	 * is not kept, and data must not be null because addAll throws. Clearing taskSpArr drops
	 * position keys that would now refer to other records, and notifyDataSetChanged makes the list
	 * rebind its visible rows.
	 */
	public void setCardInfoList(List<Map<String, Object>> data){
		mDatas.clear();
		taskSpArr.clear();
		mDatas.addAll(data);
		CommonUtils.LOGV("samton","CardInfoItemAdatper 2121212121 size = "+ mDatas.size());
		notifyDataSetChanged();
	
	}
}
