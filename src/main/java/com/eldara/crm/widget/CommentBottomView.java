/*
 * Bottom input bar for writing a comment, with an "at" image and a send image that report through
 * an OnClickCallback. The attribute-set constructor inflates the layout into this view, looks up
 * the edit text and both images, then attaches one shared click listener to the images. On send,
 * non-empty text is handed to the callback and the field is cleared; empty text shows a toast
 * instead.
 */
package com.eldara.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldara.crm.R;

public class CommentBottomView extends LinearLayout{

	private Context  mContext;
	
	// view lists
	private ImageView atImgView;
	private EditText commentEdit;
	private ImageView sendCommentImgView;
	
	//// interface to callback
	private OnClickCallback mListenerCallback;
	
	
	public CommentBottomView(Context context ) {
		super(context);
		mContext= context;
		
		
	}
	
	public CommentBottomView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		mContext = context;
		
		// Inflation must come before setListener, since the image fields are null until initViews
		// runs.
		initViews();
		setListener();
		
	}

	private void    initViews(){
		
		  LayoutInflater from = LayoutInflater.from(mContext);
		  View commentBottomView = from.inflate(R.layout.comment_bottom_layout,
		            this);
	      commentEdit = (EditText) commentBottomView.findViewById(R.id.ed_comment);
	      atImgView = (ImageView) commentBottomView.findViewById(R.id.ping_comment);
	      sendCommentImgView =  (ImageView) commentBottomView.findViewById(R.id.send_comment);
	      
	}
	
	/**
	 * Swaps the send image's background between the approve and reply drawables; the layout must
	 * already be inflated.
	 */
	public void setSendBtnBackground(boolean approveMode) {
		if(approveMode){
			sendCommentImgView.setBackgroundResource(R.drawable.btn_send_approve);
		}else{
			sendCommentImgView.setBackgroundResource(R.drawable.btn_send_reply);
		}
		
	}
	/**
	 * 设置点击监听
	 */
	private void  setListener(){
		atImgView.setOnClickListener(onClickListener);
		sendCommentImgView.setOnClickListener(onClickListener);
	}
	
	 /** 
     * 设置回调接口 
     *  
     * @param callbacklistener 
     */  
    public void setCallbackListener(OnClickCallback  callbacklistener) {
    	mListenerCallback = callbacklistener;
    } 
    
     
    /** 回调接口 */  
    public interface  OnClickCallback {  
        void  atCallback();  
        void  sendCommentCallback(String comment);
    }  
	
    /**
     * 监听事件
     * */
    
   OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on the tapped view's id, so only the two images wired in setListener
			// reach a case.
			switch (v.getId()) {
			case R.id.ping_comment:
				if (mListenerCallback != null) {
					mListenerCallback.atCallback();
				}
				break;
			case R.id.send_comment:
				
				// Without a registered callback, both taps do nothing, not even the empty-text
				// toast.
				if (mListenerCallback != null) {
					// Only the empty string is rejected; text made only of spaces is still sent.
					if(!commentEdit.getText().toString().equals("") && commentEdit.getText().toString()!=null){
							mListenerCallback.sendCommentCallback(commentEdit.getText().toString());
							// Clears the field only after the callback returns, so the callback
							// sees the full text.
							commentEdit.setText("");
					}else{
						Toast.makeText(mContext, "内容不能为空!", Toast.LENGTH_SHORT).show();	
					}
				}
				break;

			default:
				break;
			}
			
		}

	};
}
