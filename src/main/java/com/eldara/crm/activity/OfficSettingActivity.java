/*
 * Lets the user switch each of the six office page entries on or off, and stores the choices as
 * booleans in the app's private shared preferences under the keys OfficPageFragment reads.
 * onCreate loads the saved values, with true for any key not yet stored, into fields and shows
 * each one as an open or closed switch image. Each tap flips one field and its image in memory
 * only. onPause writes all six back, so the choices are saved however the screen is left.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.eldara.crm.R;
import com.eldara.crm.widget.TitleView;

public class OfficSettingActivity extends BaseActivity implements OnClickListener {
	
	private TitleView titleView ;
	/**
	 * One image per key: it shows menu_setting_open when its flag is true and menu_setting_close
	 * when it is false.
	 */
	private ImageView crm_setting_colleague_iv, crm_setting_workreport_iv, crm_setting_schedule_iv, crm_setting_task_iv, crm_setting_feed_iv, crm_setting_rescenter_iv;
	private SharedPreferences mPreferences ;
	/**
	 * In-memory copy of the six flags; taps change only these until onPause saves them.
	 */
	private boolean colleague = true, workreport = true, schedule = true, task = true, feed = true, rescenter = true ;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_offic_setting);
        // initViews must come first, since initValues sets images on the views it looks up.
        initViews();
        initValues();
    }

    private void initViews() {
    	titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		crm_setting_colleague_iv = (ImageView) findViewById(R.id.crm_setting_colleague_iv);
		crm_setting_workreport_iv = (ImageView) findViewById(R.id.crm_setting_workreport_iv);
		crm_setting_schedule_iv = (ImageView) findViewById(R.id.crm_setting_schedule_iv);
		crm_setting_task_iv = (ImageView) findViewById(R.id.crm_setting_task_iv);
		crm_setting_feed_iv = (ImageView) findViewById(R.id.crm_setting_feed_iv);
		crm_setting_rescenter_iv = (ImageView) findViewById(R.id.crm_setting_rescenter_iv);
		crm_setting_colleague_iv.setOnClickListener(this);
		crm_setting_workreport_iv.setOnClickListener(this);
		crm_setting_schedule_iv.setOnClickListener(this);
		crm_setting_task_iv.setOnClickListener(this);
		crm_setting_feed_iv.setOnClickListener(this);
		crm_setting_rescenter_iv.setOnClickListener(this);
    }
    
    private void initValues(){
    	// Same file and keys as OfficPageFragment.initValues. This also sets mPreferences, which
    	// onPause uses; onCreate always runs before onPause, so it is set by then.
    	mPreferences=getSharedPreferences(getPackageName(), Context.MODE_PRIVATE) ;
    	colleague =mPreferences.getBoolean("colleague", true) ;
    	workreport=mPreferences.getBoolean("workreport", true) ;
    	schedule=mPreferences.getBoolean("schedule", true) ;
    	task=mPreferences.getBoolean("task", true) ;
    	feed=mPreferences.getBoolean("feed", true) ;
    	rescenter=mPreferences.getBoolean("rescenter", true) ;
    	if(colleague){
    		crm_setting_colleague_iv.setImageResource(R.drawable.menu_setting_open);
    	}else{
    		crm_setting_colleague_iv.setImageResource(R.drawable.menu_setting_close);
    	}
    	
    	if(workreport){
    		crm_setting_workreport_iv.setImageResource(R.drawable.menu_setting_open);
    	}else{
    		crm_setting_workreport_iv.setImageResource(R.drawable.menu_setting_close);
    	}
    	
    	if(schedule){
    		crm_setting_schedule_iv.setImageResource(R.drawable.menu_setting_open);
    	}else{
    		crm_setting_schedule_iv.setImageResource(R.drawable.menu_setting_close);
    	}
    	
    	if(task){
    		crm_setting_task_iv.setImageResource(R.drawable.menu_setting_open);
    	}else{
    		crm_setting_task_iv.setImageResource(R.drawable.menu_setting_close);
    	}
    	
    	if(feed){
    		crm_setting_feed_iv.setImageResource(R.drawable.menu_setting_open);
    	}else{
    		crm_setting_feed_iv.setImageResource(R.drawable.menu_setting_close);
    	}
    	
    	if(rescenter){
    		crm_setting_rescenter_iv.setImageResource(R.drawable.menu_setting_open);
    	}else{
    		crm_setting_rescenter_iv.setImageResource(R.drawable.menu_setting_close);
    	}
    	
    	titleView.setTitle(0, R.string.officeSetting, 0, 0);
    	titleView.setTextColor(0,getResources().getColor(R.color.white),0,0);
    	titleView.setBackColor(getResources().getColor(R.color.titleBackground));
    	titleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
    	titleView.setIsShow(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
    	// Only the first slot gets a listener, this activity; clicks through it reach onClick,
    	// where the id_left_text case calls finish.
    	titleView.setListeners(this, null, null, null);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crm_setting_colleague_iv:
			// Flips the flag, e.g. true becomes false, then redraws the image to match; nothing is
			// stored until onPause.
			colleague = colleague ? false :true ;
			if(colleague){
				crm_setting_colleague_iv.setImageResource(R.drawable.menu_setting_open);
			}else{
				crm_setting_colleague_iv.setImageResource(R.drawable.menu_setting_close);
			}
			break;
		case R.id.crm_setting_workreport_iv:
			workreport = workreport ? false :true ;
			if(workreport){
				crm_setting_workreport_iv.setImageResource(R.drawable.menu_setting_open);
			}else{
				crm_setting_workreport_iv.setImageResource(R.drawable.menu_setting_close);
			}
			break;
		case R.id.crm_setting_schedule_iv:
			schedule = schedule ? false :true ;
			if(schedule){
				crm_setting_schedule_iv.setImageResource(R.drawable.menu_setting_open);
			}else{
				crm_setting_schedule_iv.setImageResource(R.drawable.menu_setting_close);
			}
			break;
		case R.id.crm_setting_task_iv:
			task = task ? false :true ;
			if(task){
				crm_setting_task_iv.setImageResource(R.drawable.menu_setting_open);
			}else{
				crm_setting_task_iv.setImageResource(R.drawable.menu_setting_close);
			}
			break;
		case R.id.crm_setting_feed_iv:
			feed = feed ? false :true ;
			if(feed){
				crm_setting_feed_iv.setImageResource(R.drawable.menu_setting_open);
			}else{
				crm_setting_feed_iv.setImageResource(R.drawable.menu_setting_close);
			}
			break;
		case R.id.crm_setting_rescenter_iv:
			rescenter = rescenter ? false :true ;
			if(rescenter){
				crm_setting_rescenter_iv.setImageResource(R.drawable.menu_setting_open);
			}else{
				crm_setting_rescenter_iv.setImageResource(R.drawable.menu_setting_close);
			}
			break;
		// Leaving through this button still saves, because finish leads to onPause.
		case R.id.id_left_text:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
   	public void onPause() {
   		super.onPause();
   		// All six keys are written on every pause, changed or not. commit writes before it
   		// returns, and this pause comes before the office page's onResume, so that page reads the
   		// new values.
   		Editor edit = mPreferences.edit();
   		edit.putBoolean("colleague", colleague);
   		edit.putBoolean("workreport", workreport);
   		edit.putBoolean("schedule", schedule);
   		edit.putBoolean("task", task);
   		edit.putBoolean("feed", feed);
   		edit.putBoolean("rescenter", rescenter);
   		edit.commit() ;
   	}

}
