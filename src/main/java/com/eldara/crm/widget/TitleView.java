/*
 * Builds a title bar with four text slots (left, center, a first-level right slot, and a
 * second-level right slot to its left) inside one inflated bar layout. Callers set each slot's
 * text, visibility, background, text color, click listener and padding in one call. Every
 * four-value setter takes the slots in the order left, center, second-level right, first-level
 * right. Every setter works on views found during inflation, which only the (Context,
 * AttributeSet) constructor performs. The extra setters near the end forward to the core ones.
 */
package com.eldara.crm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.crm.R;

public class TitleView extends LinearLayout{
	
	private TextView left_text;//左侧文本
	private TextView center_text;//中间文本
	private TextView right_text;//右侧文本(一级)
	private TextView right_left_text;//右侧文本(二级)
	private Context mContext;
	private RelativeLayout crm_title_rl;//标题栏
	/**
	 *@param left 左侧文本----String or int
	 *@param center 中间文本-----String||int
	 *@param right_left 右侧文本(二级)(String||int)
	 *@param right 右侧文本(一级)(String||int)
	 * **/
	public void setTitle(Object left,Object center,Object right_left,Object right){
		// A String is shown as is; any other value is cast to Integer (another type throws
		// ClassCastException) and used as a string resource id, where 0 leaves the current text
		// unchanged. Padding is set only when text is set, and setPadding replaces all four sides,
		// so the 10 px left padding also zeroes top, right and bottom.
		if(left instanceof String){
			left_text.setText(left.toString());
			left_text.setPadding(10, 0, 0, 0);
		}else{
			if(((Integer)left)!=0){
				left_text.setText(((Integer)left));
				left_text.setPadding(10, 0, 0, 0);
			}
		}
		
		// The other three slots test for Integer instead, so any non-Integer object is shown
		// through toString(). For example, setTitle("Back", 0, "", "Save") sets left to Back with
		// 10 px left padding, keeps the center text, blanks the second-level right slot, and sets
		// right to Save with 10 px right padding.
		if(center instanceof Integer){
			if(((Integer)center)!=0){
				center_text.setText(((Integer)center));
			}
		}else{
			center_text.setText(center.toString());
		}
		if(right_left instanceof Integer){
			if(((Integer)right_left)!=0){
				right_left_text.setText(((Integer)right_left));
			}
		}else{
			right_left_text.setText(right_left.toString());
		}
		if(right instanceof Integer){
			if(((Integer)right)!=0){
				right_text.setText(((Integer)right));
				right_text.setPadding(0, 0, 10, 0);
			}
		}else{
			right_text.setText(right.toString());
			right_text.setPadding(0, 0, 10, 0);
		}
		
	}
	/**
	 * 设置中间标题
	 * **/
	public void setCenterTitle(Object center){
		// Same rule as the center slot in setTitle: an Integer 0 keeps the current text.
		if(center instanceof Integer){
			if((Integer)center!=0){
				center_text.setText((Integer)center);
			}
		}else{
			center_text.setText(center.toString());
		}
		
	}
	
	public TitleView(Context context) {
		super(context);
	}
	/**
	 * 设置控件显示or隐藏
	 * **/
	public void setIsShow(int left,int center,int right_left,int right){
		// Each value goes straight to View.setVisibility, so pass View.VISIBLE, View.INVISIBLE or
		// View.GONE.
		left_text.setVisibility(left);
		center_text.setVisibility(center);
		right_text.setVisibility(right);
		right_left_text.setVisibility(right_left);
	}
	/**
	 * 设置文本背景
	 * **/
	public void setBackground(int left,int center,int right_left,int right){
		// Each value is a drawable resource id; with setBackgroundResource, 0 removes that slot's
		// background.
		left_text.setBackgroundResource(left);
		center_text.setBackgroundResource(center);
		right_left_text.setBackgroundResource(right_left);
		right_text.setBackgroundResource(right);
	}
	/**
	 * 设置整个标题栏的背景
	 * **/
	public void setBackColor(int resid){
		// 0 is skipped so the bar keeps its current background; any other value goes to
		// setBackgroundColor, which reads it as a packed ARGB color.
		if(resid!=0){
			crm_title_rl.setBackgroundColor(resid);
		}
		
	};
	/**
	 * 设置文本颜色
	 * **/
	public void setTextColor(int left,int center,int right_left,int right){
		// Values are color ints, as TextView.setTextColor(int) expects, not color resource ids.
		left_text.setTextColor(left);
		center_text.setTextColor(center);
		right_left_text.setTextColor(right_left);
		right_text.setTextColor(right);
	}
	/**
	 * 设置listener
	 * **/
	public void setListeners(OnClickListener lClick,OnClickListener cClick,OnClickListener rLClick,OnClickListener rRClick){
		
		left_text.setOnClickListener(lClick);
		center_text.setOnClickListener(cClick);
		right_left_text.setOnClickListener(rLClick);
		right_text.setOnClickListener(rRClick);
	}
	
	
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	/**
	 * 初始化控件
	 * **/
	private void initView(Context context) {
		mContext = context;
		// Inflated with a null root, so the layout root's own layout params are dropped; the next
		// line supplies MATCH_PARENT params before the bar is added.
		RelativeLayout body_view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.crm_title, null);
		body_view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		addView(body_view);
		left_text = (TextView) body_view.findViewById(R.id.id_left_text);
		center_text = (TextView) body_view.findViewById(R.id.id_center_text);
		right_text = (TextView) body_view.findViewById(R.id.id_right_text);
		right_left_text = (TextView)body_view.findViewById(R.id.id_right_left_text);
		crm_title_rl = (RelativeLayout)body_view.findViewById(R.id.crm_title_rl);
	}
	
	/**
	 * Exposes the first-level right slot, the one whose listener setListeners sets from rRClick.
	 */
	public View getRightView(){
		return right_text;
	}

	/** The other version's names for setTitle, setBackground, setTextColor, setListeners and setIsShow. */
	public void setTexts(Object left, Object center, Object right_left, Object right) {
		setTitle(left, center, right_left, right);
	}

	public void setTitleTexts(Object left, Object center, Object right_left, Object right) {
		setTitle(left, center, right_left, right);
	}

	public void setTitles(Object left, Object center, Object right_left, Object right) {
		setTitle(left, center, right_left, right);
	}

	/**
	 * setIcons and the four setters after it all go to setBackground, so each id becomes a
	 * background resource behind the text, with 0 removing it.
	 */
	public void setIcons(int left, int center, int right_left, int right) {
		setBackground(left, center, right_left, right);
	}

	public void setImageResources(int left, int center, int right_left, int right) {
		setBackground(left, center, right_left, right);
	}

	public void setDrawables(int left, int center, int right_left, int right) {
		setBackground(left, center, right_left, right);
	}

	public void setButtonImages(int left, int center, int right_left, int right) {
		setBackground(left, center, right_left, right);
	}

	public void setImages(int left, int center, int right_left, int right) {
		setBackground(left, center, right_left, right);
	}

	public void setTextColors(int left, int center, int right_left, int right) {
		setTextColor(left, center, right_left, right);
	}

	public void setClickListeners(OnClickListener lClick, OnClickListener cClick, OnClickListener rLClick, OnClickListener rRClick) {
		setListeners(lClick, cClick, rLClick, rRClick);
	}

	public void setOnClickListeners(OnClickListener lClick, OnClickListener cClick, OnClickListener rLClick, OnClickListener rRClick) {
		setListeners(lClick, cClick, rLClick, rRClick);
	}

	public void setVisibilities(int left, int center, int right_left, int right) {
		setIsShow(left, center, right_left, right);
	}

	/** The second-level right slot, left of getRightView. */
	public View getRightAssistView() {
		return right_left_text;
	}

	/** Each slot's gap (px) to its right edge. */
	public void setTextPaddings(int left, int center, int right_left, int right) {
		// Only the right padding changes; the other sides are read back and kept. setTitle later
		// replaces the whole padding of the left and first-level right slots, so call this after
		// it: setTextPaddings(5,0,0,20) then setTitle("A",0,0,"B") leaves left at (10,0,0,0) and
		// right at (0,0,10,0).
		left_text.setPadding(left_text.getPaddingLeft(), left_text.getPaddingTop(), left, left_text.getPaddingBottom());
		center_text.setPadding(center_text.getPaddingLeft(), center_text.getPaddingTop(), center, center_text.getPaddingBottom());
		right_left_text.setPadding(right_left_text.getPaddingLeft(), right_left_text.getPaddingTop(), right_left, right_left_text.getPaddingBottom());
		right_text.setPadding(right_text.getPaddingLeft(), right_text.getPaddingTop(), right, right_text.getPaddingBottom());
	}

	/** The center slot (the title). */
	public View getCenterView() {
		return center_text;
	}
}
