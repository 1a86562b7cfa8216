/*
 * Settings screen whose rows are all handled in one onClick switch. The rows cover a version
 * check, clearing image caches, deleting chat conversations, a call-us sheet, an about dialog,
 * switching company, logout and back. Results of the version request pass through mHandler:
 * message 0 toasts msgStr, and message 1 hands off to UpdateManager.checkUpdate. Logout shows a
 * progress dialog while CrmHXSDKHelper logs out. On success it turns off the saved-password
 * preference and returns to StartPageActivity.
 */
package com.eldara.crm.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.eldara.crm.CrmApplication;
import com.eldara.crm.CrmHXSDKHelper;
import com.eldara.crm.R;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.AppUtils;
import com.eldara.crm.utils.UpdateManager;
import com.eldara.crm.widget.ActionSheetDialog;
import com.eldara.crm.widget.AlertSheetDialog;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class SetActivity extends BaseActivity implements View.OnClickListener  {
	private TextView btn_logout;
	private TitleView titleView;
	private RelativeLayout versionLayout,aboutLayout,contactUsLayout,clearImlayout,clearImgLayout;
    private RelativeLayout switchLayout;
	private ActionSheetDialog actionSheetDialog;
	/**
	 * Refilled from the contactUs resource each time the sheet opens. The sheet listener indexes
	 * into it.
	 */
	private String[] contactUsStr;
	/**
	 * A new UpdateManager is created for every successful version reply.
	 */
	private UpdateManager mUpdateManager;
	private String msgStr;
    private Intent mIntent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		findViews();
		setValues();
		setListeners();
	}
	
	private void findViews(){
		titleView=(TitleView)findViewById(R.id.id_crm_titleView);
		switchLayout=(RelativeLayout)findViewById(R.id.id_switch_layout);
		versionLayout=(RelativeLayout)findViewById(R.id.id_version_layout);
		aboutLayout=(RelativeLayout)findViewById(R.id.id_about_layout);
		contactUsLayout=(RelativeLayout)findViewById(R.id.id_contact_us_layout);
		clearImlayout=(RelativeLayout)findViewById(R.id.id_clear_im_layout);
		clearImgLayout=(RelativeLayout)findViewById(R.id.id_clear_img_layout);
		btn_logout=(TextView) findViewById(R.id.btn_logout);
	}
	
	private void setValues(){
		titleView.setTitle(0,R.string.set, 0, 0);
		titleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
		titleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
	}
	
	private void setListeners(){
		switchLayout.setOnClickListener(this);
		titleView.setListeners(this,null, null, null);
		btn_logout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		contactUsLayout.setOnClickListener(this);
		clearImlayout.setOnClickListener(this);
		clearImgLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_version_layout:
			// Only an rs of 1 moves on to UpdateManager. A missing reply or a network failure
			// toasts the server's msg or a generic failure text.
			ApiMethod.updateVersion(SetActivity.this, 1, "1", 
					new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode,Header[] headers, JSONObject response) {
							if(response!=null&&response.optInt("rs")==1){
								mHandler.sendEmptyMessage(1);
							}else{
								if(response!=null){
									msgStr=response.optString("msg");
								}else{
									msgStr="请求失败!";
								}
								mHandler.sendEmptyMessage(0);
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,String res, Throwable t) {
							msgStr="请求失败!";
							mHandler.sendEmptyMessage(0);
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject errorResponse) {
							msgStr="请求失败!";
							mHandler.sendEmptyMessage(0);
						}
			});
			break;
		// Each of the clearing actions runs only when the dialog's positive button is pressed. The
		// negative buttons have empty handlers and only close the dialog.
		case R.id.id_clear_img_layout:
			new AlertSheetDialog(this).builder()
			.setTitle("是否清除图片缓存")
			.setMsg("清除图片缓存后，将释放一定量的内存空间")
			.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
			})
			.setPositiveButton(getResources().getString(R.string.dialog_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// crmApp is not declared in this class, so it is inherited from
						// BaseActivity. Both the memory cache and the disc cache of the shared
						// image loader are cleared.
						crmApp.getImageLoader().clearMemoryCache();
						crmApp.getImageLoader().clearDiscCache();
					}
			}).show();
			break;
		case R.id.id_clear_im_layout:
			new AlertSheetDialog(this).builder()
			.setTitle("是否清除聊天记录")
			.setMsg("将清空所有个人和群的聊天记录")
			.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
			})
			.setPositiveButton(getResources().getString(R.string.dialog_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					// This deletes every conversation held by the chat SDK's singleton manager,
					// both personal and group, and it runs on the click thread.
					EMChatManager.getInstance().deleteAllConversation();
					}
			}).show();
			break;
		case R.id.id_contact_us_layout:
			// setCancelable(false) blocks the back key, while setCanceledOnTouchOutside(true)
			// still lets a tap outside close the sheet.
			actionSheetDialog = new ActionSheetDialog(this).builder()
					.setTitle(getResources().getString(R.string.contactTitle)).setCancelable(false)
					.setCanceledOnTouchOutside(true);
			contactUsStr=getResources().getStringArray(R.array.contactUs);
			// One blue item is added per array entry, in array order. The entry text itself is
			// later dialed, so each entry must be a number a tel: URI can carry.
			for (int i = 0; i < contactUsStr.length; i++) {
				actionSheetDialog.addSheetItem(contactUsStr[i],ActionSheetDialog.SheetItemColor.Blue, onRemindTimeItemClickListener);
			}
			actionSheetDialog.show();
			break;
		case R.id.id_about_layout:
			// The text is built from the app name and version name that AppUtils reads for this
			// context, plus fixed developer lines.
			String abutStr="产品名称："+AppUtils.getAppName(this)+"\n"+"版本号："+AppUtils.getVersionName(this)+"\n"+"开发者：样例软件工作室\nCopyright@2015-2020";
			new AlertSheetDialog(this).builder()
			.setTitle("关于")
			.setMsg(abutStr)
			.setPositiveButton(getResources().getString(R.string.dialog_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
			}).show();
			break;
        case R.id.id_switch_layout:
            mIntent=new Intent(this,SwitchCompanyActivity.class);
            startActivity(mIntent);
			break;
		case R.id.btn_logout:
			logout();
			break;
		case R.id.id_left_text:
			finish();
			break;
		}
	}
	
	/**
	 * Created on the main thread, so toasts and UpdateManager run on the UI thread even when the
	 * HTTP callback posts from elsewhere.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				Toast.makeText(SetActivity.this, msgStr, 0).show();
				break;
			case 1:
				mUpdateManager=new UpdateManager(SetActivity.this);
				mUpdateManager.checkUpdate();
				break;
			}
		}
	};
	
	/**
	 * which numbers contactUsStr from 1, as filled when the sheet was last opened. ACTION_CALL dials at
	 * once and needs the CALL_PHONE permission.
	 */
	ActionSheetDialog.OnSheetItemClickListener onRemindTimeItemClickListener=new ActionSheetDialog.OnSheetItemClickListener() {
		@Override
		public void onClick(int which) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:"+contactUsStr[which - 1]));
			startActivity(intent);
		}
	};
	
	 void logout() {
		// The dialog has no cancel path of its own. It goes away only in the success or error
		// callback, which keeps the screen blocked until the SDK answers.
		final ProgressDialog pd = new ProgressDialog(this);
		String st = getResources().getString(R.string.Are_logged_out);
		pd.setMessage(st);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		CrmHXSDKHelper.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				// Both callbacks are wrapped in runOnUiThread, so dismissing the dialog and
				// starting activities happen on the main thread whatever thread the SDK calls back
				// on.
				runOnUiThread(new Runnable() {
					public void run() {
						pd.dismiss();
						HXPreferenceUtils.getInstance().setIsSavePassword(false);
						finish();
						// FLAG_ACTIVITY_CLEAR_TOP removes every activity above StartPageActivity
						// if that activity is already in the task. Otherwise a new one is started.
						Intent intent=new Intent(SetActivity.this,StartPageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
			}
			@Override
			public void onProgress(int progress, String status) {
			}
			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						// On error the dialog closes and the user stays on this screen, still
						// logged in from the app's view.
						pd.dismiss();
						Toast.makeText(SetActivity.this, "unbind devicetokens failed", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	
	private void exitAPP(){
		CrmApplication.getInstance().exit();
	}
}
