/*
 * Touch listener for a ScrollView that, on each move event, compares the scroll offset with the
 * content height and calls the registered callback while the content's bottom edge is visible. The
 * callback has to be set through setOnScrollCallbackListener before touches arrive.
 */
package com.eldara.crm;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ScrollViewTouchListener implements View.OnTouchListener {
	
	public interface OnScrollCallback{
		public void OnScrollBottom();
	}
	
	private OnScrollCallback mListenerCallback;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
	               
	             case MotionEvent.ACTION_MOVE: 
	           
	                 int scrollY = v.getScrollY();    
	                 int height = v.getHeight();    
	                 // Casts v to ScrollView and reads its first child, so it only works on a
	                 // ScrollView that has content.
	                 int scrollViewMeasuredHeight = ((ScrollView) v).getChildAt(0) .getMeasuredHeight();  
	          
	                 if(scrollY == 0){    
	                     System.out.println("滑动到了顶端 view.getScrollY()="+scrollY);    
	                 }    
	                    
	                 // Bottom means offset plus visible height equals content height, e.g. 1200 +
	                 // 800 = 2000; this can fire on every move while there.
	                 if((scrollY+height) == scrollViewMeasuredHeight){    
	                	 System.out.println("滑动到了底部 scrollY=" + scrollY);    
	                	 System.out.println("滑动到了底部 height=" + height);    
	                	 System.out.println("滑动到了底部 scrollViewMeasuredHeight=" + scrollViewMeasuredHeight);    
	                     mListenerCallback.OnScrollBottom();
	                 }
	                 break;
	             default:                 	  
	                 break;  
	            } 
		// Returning false lets the ScrollView handle the touch and keep scrolling.
		return false;
	}
	
	public void setOnScrollCallbackListener(OnScrollCallback listener){
		mListenerCallback = listener;
	}

}
