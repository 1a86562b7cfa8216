/*
 * Lets the user pick a company and then signs them into the CRM and the chat server under that
 * company. The static page field chooses the mode. Mode 0 follows a fresh login and takes the
 * company list from the intent extras. Mode 1 changes company for a saved session and loads the
 * list from the server. submit sends the static qyId selection to loginByEpId (mode 0) or
 * switchLogin (mode 1). Both save a UserInfo to HXPreferenceUtils, reload contacts and
 * departments, call loginIM, then fetch permissions. loginIM opens MainActivity only after the
 * chat login and contact setup succeed.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.eldara.crm.Constant;
import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.adapter.SwitchCompanyAdapter;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.db.UserDao;
import com.eldara.crm.domain.User;
import com.eldara.crm.domain.UserInfo;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.AuthorManager;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换公司
 *
 */
public class SwitchCompanyActivity extends BaseActivity implements View.OnClickListener{

	protected static final String TAG="SwitchCompanyActivity";

	private LayoutInflater mInflater;
	private ListView companyList;
	private TitleView titleView;
	private SwitchCompanyAdapter swAdapter;
	/**
	 * Static, so the value survives between instances; 0 means nothing is selected, and submit and
	 * onCreate read it as the company to log into.
	 */
	public static int qyId=0;//公司id
	/**
	 * Rows are maps with "enterpriseId" (int) and "companyName" (String) keys; the adapter and
	 * mHandler's refresh read this same list.
	 */
	private List<Map<String, Object>> epListBeans;
	private JSONArray epList = null;
	private JSONObject complany = null;
	private Map<String, Object> map = null;
	/**
	 * 0 means the screen was reached from login with credentials; 1 means changing company from a
	 * saved session. submit branches on it.
	 */
	public static int page = 0;
	/**
	 * Written by the network callbacks just before message 1 is sent, so mHandler shows the latest
	 * server message.
	 */
	private String msgStr;

	private UserInfo mUserInfo;
	
	/**
	 * Held here because the success handlers store these credentials again through
	 * setSavaUserAndPassword once the new company login succeeds.
	 */
	private String currentUsername;
	private String currentPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Skips the list when the saved user matches the one passed in and a company id is stored
		// (-1 meaning none). switchLogin then re-enters that company straight away, while the
		// layout below is still built.
		if(!(HXPreferenceUtils.getInstance().getUserName()==null)&&HXPreferenceUtils.getInstance().getUserName().equals(getIntent().getStringExtra("currentUsername"))&&HXPreferenceUtils.getInstance().getEnterpriseId()!=-1){
			qyId=HXPreferenceUtils.getInstance().getEnterpriseId();
			showDialog_y(SwitchCompanyActivity.this, "加载中...");
			switchLogin();
		}
		
		setContentView(R.layout.activity_switch_company);
		findViews();
		setValues();
		setLinteners();
		Bundle bundle=getIntent().getExtras();
		
		currentUsername = getIntent().getStringExtra("currentUsername");
		currentPassword = getIntent().getStringExtra("currentPassword");
		// An empty or missing username in the intent is what selects change-company mode.
		if(currentUsername==null||currentUsername.equals("")){
			page = 1;//修改公司不需要传id和password
			// switchLogin saves these again: keep the saved login.
			currentUsername = HXPreferenceUtils.getInstance().getUserName();
			currentPassword = HXPreferenceUtils.getInstance().getPassword();
			showDialog_y(SwitchCompanyActivity.this, "加载中...");
			getUserEpList();
		}else {
			page=0;
			//登录获得公司列表
			epListBeans=(List<Map<String, Object>>) bundle.getSerializable("data");
			Log.i("samton", "epListBeans---->"+epListBeans.toString());
			// Goes through mHandler so the list refresh uses the same path as the server-loaded
			// case.
			mHandler.sendEmptyMessage(0);
		}
	}
	  
	private void findViews() {
		companyList=(ListView)findViewById(R.id.id_company_list);
		titleView=(TitleView)findViewById(R.id.id_crm_titleView);
		mInflater=LayoutInflater.from(this);
	}

	private void setValues() {
		// Starts empty so the adapter can be bound before any data arrives; getUserEpList appends
		// its rows to this list.
		epListBeans=new ArrayList<Map<String, Object>>();
		swAdapter=new SwitchCompanyAdapter(this,epListBeans);
		companyList.setAdapter(swAdapter);
		titleView.setTitle(0, R.string.switch_company, 0, 0);
		titleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
		titleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
	}

	private void setLinteners() {
		// Only the first (left) slot gets a listener, which is why onClick handles just
		// id_left_text.
		titleView.setListeners(this, null, null, null);

	}
	/**
	 * 确认
	 */
	public void submit(View v){
		// In login mode a company must be chosen. In change mode an empty selection simply closes
		// the screen.
		if(page==0){
		if(qyId!=0){//id = 0就是没有选中
			showDialog_y(SwitchCompanyActivity.this, "加载中...");
			loginByEpId(currentUsername, currentPassword);
		}else {
			Toast.makeText(this, "请选择公司", Toast.LENGTH_SHORT).show();
		}
		}else {
			// If nothing is chosen, or the choice equals the enterprise already saved in UserInfo,
			// no request is made and the screen just closes.
			if(qyId==0 || qyId == HXPreferenceUtils.getInstance().getUserInfo().getEnterpriseId()){
				finish();
			}else {
				showDialog_y(SwitchCompanyActivity.this, "加载中...");
				switchLogin();
			}
			
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_left_text:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 获取用户公司列表
	 */
	private void getUserEpList() {
		try {
			// The list is requested for the userId in the saved UserInfo, so this path needs a
			// previous successful login.
			ApiMethod.getUserEpList(HXPreferenceUtils.getInstance().getUserInfo().getUserId(),
					new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {

					dismissDialog();

					// "rs" equal to 1 marks success; a missing "rs" reads as 0 and takes the error
					// branch.
					if (response != null && response.optInt("rs") == 1) {
						epList = response.optJSONArray("epList");
						if (epList != null && epList.length() > 0) {
							int len = epList.length();
							for (int i = 0; i < len; i++) {
								complany = epList.optJSONObject(i);
								// A new map for each row keeps rows separate even though complany
								// and map are reused fields. For example, two entries in epList
								// add two distinct rows.
								map = new HashMap<String, Object>();
								map.put("enterpriseId", complany.optInt("enterpriseId"));
								map.put("companyName", complany.optString("companyName"));
								epListBeans.add(map);
							}
						}

						// Sent even when epList is empty, so the adapter is still refreshed with
						// whatever the list holds.
						mHandler.sendEmptyMessage(0);

					} else {
						msgStr = response.optString("msg");
						mHandler.sendEmptyMessage(1);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					dismissDialog();
					Toast.makeText(SwitchCompanyActivity.this, "服务器无法连接！", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					dismissDialog();
					Toast.makeText(SwitchCompanyActivity.this, "无法连接到网络，请检查您的网络配置!", Toast.LENGTH_LONG).show();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built as a field, so it is bound to the thread that creates the activity; the HTTP callbacks
	 * send messages here instead of touching the adapter directly.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// 0 refreshes the adapter with epListBeans; 1 shows msgStr as a toast.
			switch (msg.what) {
			case 0:
				swAdapter.refresh(epListBeans);
				break;
			case 1:
				Toast.makeText(SwitchCompanyActivity.this, msgStr, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	private void switchLogin(){
		try {
			// Switches the session to the company in qyId without sending credentials.
			ApiMethod.switchLogin(qyId, new JsonHttpResponseHandler(){
			  
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							dismissDialog();
							Log.i("SwitchCompanyActivity", "response---->" + response.toString());
							try {
								// On success, the credentials and qyId are saved before the user
								// object is parsed. A response without "user" then throws
								// JSONException and shows Login_failed, but those values stay
								// saved.
								if (response != null && response.optInt("rs") == 1) {
										
									// Uses the fields set in onCreate. In change mode they hold
									// the saved login, so saving rewrites the same values.
									HXPreferenceUtils.getInstance().setSavaUserAndPassword(currentUsername, currentPassword);
									HXPreferenceUtils.getInstance().setEnterpriseId(qyId);
									
									mUserInfo = new UserInfo();
									// getJSONObject, unlike the opt* calls, throws when "user" is
									// absent, which sends control to the catch below.
									JSONObject info = response.getJSONObject("user");

									mUserInfo.setUserInfoId(info.optInt("userInfoId"));
									Log.i(TAG, "-------UserInfoId-------" + mUserInfo.getUserInfoId());
									mUserInfo.setUserId(info.optInt("userId"));
									mUserInfo.setLoginName(info.optString("loginName"));
									mUserInfo.setEmail(info.optString("email"));
									mUserInfo.setMobileTel(info.optString("mobileTel"));
									mUserInfo.setUserName(info.optString("userName"));
									mUserInfo.setUserNamePy(info.optString("userNamePy"));
									mUserInfo.setSex(info.optInt("sex"));
									mUserInfo.setBirthday(info.optLong("birthday"));
									mUserInfo.setTel(info.optString("tel"));
									mUserInfo.setJob(info.optString("job"));
									mUserInfo.setJobState(info.optInt("jobState"));
									mUserInfo.setDescription(info.optString("description"));
									mUserInfo.setDepartId(info.optLong("departId"));
									mUserInfo.setEnterpriseId(info.optInt("enterpriseId"));
									mUserInfo.setPersonImage(info.optString("personImage"));
									mUserInfo.setOnBoardDate(info.optLong("onBoardDate"));
									mUserInfo.setSelfIntroduction(info.optString("selfIntroduction"));
									// Company name comes from the top level of the response, not
									// from the "user" object.
									mUserInfo.setCompanyName(response.optString("companyName"));
									HXPreferenceUtils.getInstance().saveUserInfo(mUserInfo);
									
									Log.i(TAG, mUserInfo.toString());
									// Contacts and departments are reloaded after saveUserInfo, so
									// they come from the newly chosen company's session.
									crmApp.getContacetList();
									crmApp.getDepartList();
									loginIM();
									CommonUtils.LOGV("samton", "fsfsdfsdfds88889898989898");
									httpUserAutherInfo();
								}else {
									msgStr = response.optString("msg");
									mHandler.sendEmptyMessage(1);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(SwitchCompanyActivity.this, R.string.Login_failed, Toast.LENGTH_SHORT).show();
							}
							
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							 super.onFailure(statusCode, headers, throwable, errorResponse);
							 Log.i(TAG, "statusCode---->"+statusCode);
							 dismissDialog();
							 // Only status 0 gets a toast here; any other code just logs and
							 // closes the dialog.
							 if(statusCode==0){
								Toast.makeText(SwitchCompanyActivity.this,"无法连接到网络，请检查您的网络配置!", Toast.LENGTH_LONG) .show();
							}
						}		
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
								super.onFailure(statusCode, headers, responseString, throwable);
								Log.i(TAG, "statusCode---->"+statusCode);
								dismissDialog();
								// Only 404 is reported to the user in this overload; other codes
								// are only logged.
								if(statusCode==404){
									Toast.makeText(SwitchCompanyActivity.this, "服务器无法连接！", Toast.LENGTH_LONG).show();
								}
							 }
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void httpUserAutherInfo() {
		try {
			// Fetched last, after the session is set up. Failures are only logged, so navigation
			// in loginIM does not wait for this call.
			ApiMethod.getUserAuthorInfo(new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					CommonUtils.LOGV("samton", "errorMsg = " + responseString);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					// Only a 200 is processed.
					if (statusCode == 200) {
						try {
							CommonUtils.LOGV("samton", "author Info = " + response.toString());
							// The -2 default keeps a missing "rs" from being read as success.
							int rs = response.optInt("rs", - 2);
							if (rs == 1) {
								// The old permission data is cleared before the full response
								// string is loaded, so data from the previous company is not kept.
								AuthorManager.getInstance().cleanAuthorData();
								AuthorManager.getInstance().init(response.toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void loginByEpId(String user,String password){
		Log.v("samton", "user === " + user);
		try {
			// Logs in with username, password and the chosen qyId in one call.
			ApiMethod.loginByEpId(qyId, user,password,new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.v("samton", "statusCode === " + statusCode);
					Log.v("samton", "reponse === " + response.toString());

					// Responses with any status other than 200 are ignored here.
					if (statusCode == 200) {
						try {
						// The session id is stored before "rs" is checked, so it is set even when
						// the login is then refused.
						CrmApplication.sessionId=response.optString("sessionId");
						Log.i(TAG, "sessionId received");
						// get plus parseInt accepts "rs" sent as a number or as a numeric string;
						// a missing "rs" throws JSONException and lands in the catch below.
						if (Integer.parseInt(response.get("rs")+"")==1) {
							HXPreferenceUtils.getInstance().setSavaUserAndPassword(currentUsername, currentPassword);
							mUserInfo = new UserInfo();
							
							Constant.imageUrl = response.optString("baseUrl");
							
							JSONObject info = response.getJSONObject("user");

							mUserInfo.setUserInfoId(info.optInt("userInfoId"));
							// Unlike switchLogin, the saved enterprise id comes from the response
							// rather than from qyId.
							HXPreferenceUtils.getInstance().setEnterpriseId(info.optInt("enterpriseId"));
							Log.i(TAG, "-------UserInfoId-------" + mUserInfo.getUserInfoId());
							mUserInfo.setUserId(info.optInt("userId"));
							mUserInfo.setLoginName(info.optString("loginName"));
							mUserInfo.setEmail(info.optString("email"));
							mUserInfo.setMobileTel(info.optString("mobileTel"));
							mUserInfo.setUserName(info.optString("userName"));
							mUserInfo.setUserNamePy(info.optString("userNamePy"));
							mUserInfo.setSex(info.optInt("sex"));
							mUserInfo.setBirthday(info.optLong("birthday",0));
							mUserInfo.setTel(info.optString("tel"));
							mUserInfo.setJob(info.optString("job"));
							mUserInfo.setJobState(info.optInt("jobState"));
							mUserInfo.setDescription(info.optString("description"));
							mUserInfo.setDepartId(info.optLong("departId"));
							mUserInfo.setEnterpriseId(info.optInt("enterpriseId"));
							mUserInfo.setPersonImage(info.optString("personImage"));
							mUserInfo.setOnBoardDate(info.optLong("onBoardDate", 0));
							mUserInfo.setSelfIntroduction(info.optString("selfIntroduction"));
							mUserInfo.setCompanyName(response.optString("companyName"));
							
							HXPreferenceUtils.getInstance().saveUserInfo(mUserInfo);
							Log.i(TAG, mUserInfo.toString());
							
							crmApp.getContacetList();
							crmApp.getDepartList();
							
							loginIM();
							CommonUtils.LOGV("samton", "fsfsdfsdfds88889898989898");
							
							httpUserAutherInfo();
						}else {
							Toast.makeText(SwitchCompanyActivity.this, response.get("msg")+"", Toast.LENGTH_SHORT).show();
							dismissDialog();
							// On refusal the remember-password flag is cleared and the user is
							// sent back to LoginActivity, so the rejected credentials are not
							// reused automatically.
							HXPreferenceUtils.getInstance().setIsSavePassword(false);
							Intent intent = new Intent(SwitchCompanyActivity.this, LoginActivity.class);
							startActivity(intent);
							finish();
						}
						} catch (JSONException e) {
							e.printStackTrace();
							dismissDialog();
							Toast.makeText(SwitchCompanyActivity.this, R.string.Login_failed, Toast.LENGTH_SHORT).show();
						}
					}

				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					// Status 0 is handled as a lost connection and goes back to the login screen;
					// any other status only shows a toast and keeps this screen.
					if (statusCode == 0) {
						//处理连接不上的情况
						dismissDialog();
						Toast.makeText(SwitchCompanyActivity.this,
								"无法连接到网络，请检查您的网络配置!",
								Toast.LENGTH_LONG).show();
						HXPreferenceUtils.getInstance().setIsSavePassword(false);
						finish();
						Intent intent = new Intent(SwitchCompanyActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						dismissDialog();
						Toast.makeText(SwitchCompanyActivity.this, "服务器无法连接！", Toast.LENGTH_LONG).show();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					dismissDialog();
					Toast.makeText(SwitchCompanyActivity.this, "服务器无法连接！", Toast.LENGTH_LONG).show();
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 登陆环信账号
	 */
	private void loginIM() {
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(HXPreferenceUtils.getInstance().getUserInfo().getUserId() + "_" 
										+ HXPreferenceUtils.getInstance().getUserInfo().getEnterpriseId(), "123456", new EMCallBack() {

			@Override
			public void onSuccess() {
				// The chat account name is userId + "_" + enterpriseId, read from the saved
				// UserInfo, so loginIM must run after saveUserInfo. For example, userId 42 and
				// enterpriseId 7 give "42_7".
				CrmApplication.getInstance().setUserName(HXPreferenceUtils.getInstance().getUserInfo().getUserId() + "_"
											+ HXPreferenceUtils.getInstance().getUserInfo().getEnterpriseId());
				CrmApplication.getInstance().setPassword("123456");

				// If loading groups, conversations or contacts throws, the user is logged out and
				// MainActivity is not opened.
				try {
					// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();

					// 处理好友和群组
					initializeContacts();
				} catch (Exception e) {
					e.printStackTrace();
					// 取好友或者群聊失败，不让进入主页面
					runOnUiThread(new Runnable() {
						public void run() {
							dismissDialog();
							CrmApplication.getInstance().logout(null);
							Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				// 更新当前用户的nickname 此方法的作用是在ios离线推送时能够显示用户nick
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
						CrmApplication.currentUserNick.trim());
				// A failed nickname update is only logged and does not stop the login.
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}
				if (!isFinishing())
					dismissDialog();
				// 进入主页面
				Intent intent = new Intent(SwitchCompanyActivity.this,
						MainActivity.class);
				// MainActivity opens only on this path, after the chat login and contact setup
				// have both succeeded.
				startActivity(intent);
				finish();
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				// Any code other than the one checked below shows Login_failed followed by the SDK
				// message.
				Log.e("SwitchCompanyActivity", "code :" + code + "-----message:" + message + "-----");

				/**
				 * EMContact未注册错误码
				 */
				if (code == -1005) {
					// Account creation runs on a new thread, and the UI work is posted back with
					// runOnUiThread.
					new Thread(new Runnable() {
						public void run() {
							try {
								System.out.println("======>"+HXPreferenceUtils.getInstance().getUserInfo().getUserId() + "_"
										+ HXPreferenceUtils.getInstance().getUserInfo().getEnterpriseId());
								// Creates the chat account with the same name and password that
								// the login used. An EaseMobException goes to the catch below and
								// stops the retry.
								EMChatManager.getInstance().createAccountOnServer(HXPreferenceUtils.getInstance().getUserInfo().getUserId() + "_"
										+ HXPreferenceUtils.getInstance().getUserInfo().getEnterpriseId(), "123456");
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// The finishing check covers only the name and nick
										// updates; loginIM is called again either way.
										if (!isFinishing()) {
											
											CrmApplication.getInstance().setUserName(HXPreferenceUtils.getInstance().getUserInfo().getUserId() + "_"
													+ HXPreferenceUtils.getInstance().getUserInfo().getEnterpriseId());
											CrmApplication.currentUserNick = HXPreferenceUtils.getInstance().getUserInfo().getUserName();
										}
										Log.i(TAG, getResources()
												.getString(
														R.string.Registered_successfully));
										// Retries the whole chat login with the newly created
										// account, so onSuccess or onError runs again.
										loginIM();
									}
								});
							} catch (final EaseMobException e) {//注册失败
								runOnUiThread(new Runnable() {
									public void run() {
										if (!isFinishing())
											dismissDialog();
										// Each listed error code picks its own string resource.
										// Any other code shows Registration_failed with the
										// exception message.
										int errorCode = e.getErrorCode();
										if (errorCode == -1001) {
											Toast.makeText(
													getApplicationContext(),
													getResources()
													.getString(
															R.string.network_anomalies),
															Toast.LENGTH_SHORT).show();
										} else if (errorCode == -1015) {
											Toast.makeText(
													getApplicationContext(),
													getResources()
													.getString(
															R.string.User_already_exists),
															Toast.LENGTH_SHORT).show();
										} else if (errorCode == -1021) {
											Toast.makeText(
													getApplicationContext(),
													getResources()
													.getString(
															R.string.registration_failed_without_permission),
															Toast.LENGTH_SHORT).show();
										} else if (errorCode == -1025) {
											Toast.makeText(
													getApplicationContext(),
													getResources()
													.getString(
															R.string.illegal_user_name),
															Toast.LENGTH_SHORT).show();
										} else {
											// Fallback for unlisted registration error codes.
											Toast.makeText(
													getApplicationContext(),
													getResources()
													.getString(
															R.string.Registration_failed)
															+ e.getMessage(),
															Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}
					}).start();

				} else {
					// Posted to the UI thread because it dismisses the dialog and shows a toast.
					runOnUiThread(new Runnable() {
						public void run() {
							dismissDialog();
							Toast.makeText(getApplicationContext(),
									getString(R.string.Login_failed) + message,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}

	private void initializeContacts() {
		// Each key equals the entry's username, so later lookups by username find the same User
		// objects.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);

		// These three fixed entries are the only contacts built here; they stand for the
		// notification, group chat and robot list items.
		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 添加"Robot"
		User robotUser = new User();
		String strRobot = getResources().getString(R.string.robot_chat);
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);

		// 存入内存
		CrmApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(SwitchCompanyActivity.this);
		// The map's values are copied into a list because saveContactList takes a List; HashMap
		// gives no set order.
		List<User> users = new ArrayList<User>(userlist.values());
		// The same entries go to the database after the in-memory contact list is set.
		dao.saveContactList(users);
	}
	
}
