/*
 * Bottom bar offering camera and album images, which forward taps to an
 * OnFollowBottomClickListener. The attribute-set constructor inflates the layout, finds both
 * images and attaches one shared click listener that dispatches on view id.
 */
package com.eldara.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldara.crm.R;

public class FollowBottomView extends LinearLayout{

	private Context  mContext;
	
	// view list
	private ImageView imgCameraView;
	private ImageView imgAlbumView;
	
	// call back 
	private OnFollowBottomClickListener mListener;
	
	public FollowBottomView(Context context ) {
		super(context);
		mContext = context;
		
	}
	
	public  FollowBottomView(Context context, AttributeSet attrs){
		super(context,attrs);
		mContext = context;
		// Views exist only after initViews, which must run before setListener attaches the
		// handler.
		initViews();
		setListener();
		
	}
	
	private void  initViews(){
		
		 LayoutInflater from = LayoutInflater.from(mContext);
		 View followBottomView = from.inflate(R.layout.follow_bottom_layout, this);
		 imgCameraView = (ImageView)followBottomView.findViewById(R.id.imgCamera);
		 imgAlbumView = (ImageView)followBottomView.findViewById(R.id.imgAlbum);
		
	}
	
	private void  setListener(){
		
		imgCameraView.setOnClickListener(onClickListener);
		imgAlbumView.setOnClickListener(onClickListener);
		
	}
	
	// call back
	public interface  OnFollowBottomClickListener {
		public void uploadFromAlbum();
		public void uploadFromCamera();
	}
	
	public void setOnFollowBottomClickListener(OnFollowBottomClickListener listener){
		mListener = listener;
	}
	
	// click
	 OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls the listener without a null check, so setOnFollowBottomClickListener must
				// be called before either image can be tapped.
				switch (v.getId()) {
				case R.id.imgCamera:
					mListener.uploadFromCamera();
					break;
				case R.id.imgAlbum:
					mListener.uploadFromAlbum();
					break;
				default:
					break;
				}
			}
	   };
}
