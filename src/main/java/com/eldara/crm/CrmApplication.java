/*
 * Sets up the process at startup and then serves as a shared in-memory store for the rest of the
 * app. onCreate initialises the map, push, chat, download, image-loading and business-card
 * components in turn. It also publishes the instance through static fields. Contacts and
 * departments arrive asynchronously from getContacetList and getDepartList. The lookups by user or
 * department id read those lists by linear scan, so they return empty strings until a load has
 * succeeded. Sheet lists are replaced through their setters, and activities registered with
 * addActivity are finished together by exit or from the newest back by finishActivities.
 */
package com.eldara.crm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.domain.ContactBean;
import com.eldara.crm.domain.DepartBean;
import com.eldara.crm.domain.SheetBean;
import com.eldara.crm.domain.User;
import com.eldara.crm.download.DownloadConfig;
import com.eldara.crm.download.DownloadManager;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.photo.util.Res;
import com.eldara.crm.utils.BCRSDKHelper;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.IDCreator;
import com.eldara.crm.utils.Pinyin;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The static fields instance and applicationContext are set only when onCreate runs, so code
 * reaching them earlier sees null.
 */
public class CrmApplication extends Application {

	public static CrmApplication instance;
	
	public static Context applicationContext;
	
	/**
	 * Activities in the order addActivity received them; exit finishes all of them,
	 * finishActivities removes from the end.
	 */
	private List<Activity> activityList;
	
	/**
	 * The setters never swap these list objects, they clear and refill them, so a list obtained
	 * earlier from a getter sees later contents.
	 */
	private List<SheetBean> sheetBeans = new ArrayList<SheetBean>();
	private List<SheetBean> userSheetBeans = new ArrayList<SheetBean>();
	private List<SheetBean> unUserSheetBeans = new ArrayList<SheetBean>();
	
	public static String sessionId;
	
	private HanyuPinyinOutputFormat hanYuPinOutputFormat;

	/**
	 * Filled by getContacetList's success callback; every by-user-id lookup below reads it.
	 */
	private ArrayList<ContactBean> contactList;
	
	/**
	 * Created when the class loads, before onCreate calls its onInit; the chat login data and chat
	 * contact map are kept here.
	 */
	public static CrmHXSDKHelper hxSDKHelper = new CrmHXSDKHelper();
	public final String PREF_USERNAME = "username";
	
	private List<DepartBean> departBeans;

	
	/**
	 * 当前用户nickname
	 */
	public static String currentUserNick = "";
	
	/**
	 * dataArray, userInfoList, userInfo and baseUrl are written only inside the HTTP callbacks and
	 * hold the most recent response being parsed.
	 */
	private JSONArray dataArray;
	
	private JSONArray userInfoList;
	
	private JSONObject userInfo;
	
	private String baseUrl;
	
	private ImageLoader imageLoader;
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		 SDKInitializer.initialize(this);
		
		 JPushInterface.setDebugMode(true); 
		 JPushInterface.init(this); 
		
		
		 // Set before the chat helper's onInit, which is passed applicationContext.
		 applicationContext = this;
		 
		 instance = this;
		 
		 activityList = new LinkedList<Activity>();
		 
		 //汉字转拼音
		 hanYuPinOutputFormat = new HanyuPinyinOutputFormat();
		 
		 contactList = new ArrayList<ContactBean>();
		 departBeans = new ArrayList<DepartBean>();
				 
		 //初始化环信SDK
		 hxSDKHelper.onInit(applicationContext);
		 
		 // 获取手机屏幕宽度和高度
		 WindowManager wm = (WindowManager) getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE);
		// Display size in pixels, captured once here, so a later rotation does not update
		// Constant.
		Constant.screenWidth = wm.getDefaultDisplay().getWidth();
		Constant.screenHeight = wm.getDefaultDisplay().getHeight();
        CommonUtils.LOGV("crmdev", "screenWidth == " + Constant.screenWidth + " screenHeight == " + Constant.screenHeight);
        
        // Download folder: a download directory on external storage when it is mounted, else a
        // path built from the data directory and package name, e.g.
        // /data/data/com.eldara.crm/download.
        DownloadManager downloadManager = DownloadManager.getInstance();
		DownloadConfig.Builder configBuilder = new DownloadConfig.Builder(this);
		String savePath = "";
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			savePath = sdcardDir.getAbsolutePath() + File.separator + "download";
		} else {
			File cacheDir = Environment.getDataDirectory();
			savePath = cacheDir.getAbsolutePath() + File.separator + "data"
					+ File.separator + this.getPackageName() + File.separator
					+ "download";
		} 
		File tempFile = new File(savePath);
		// A folder that neither exists nor can be created aborts startup with an
		// IllegalAccessError.
		if (!tempFile.isDirectory()) {
			if (!tempFile.mkdirs()) {
				throw new IllegalAccessError(" cannot create download folder");
			}
		}
		configBuilder.setDownloadSavePath(savePath);
		// At most three downloads run at once, and IDCreator is handed to the config to make task
		// ids.
		configBuilder.setMaxDownloadThread(3);
		configBuilder.setDownloadTaskIDCreator(new IDCreator());
		downloadManager.init(configBuilder.build());
		
		// The global ImageLoader is configured before getInstance is stored, so getImageLoader
		// hands out an initialised loader.
		initImageLoader(getApplicationContext());
		imageLoader = ImageLoader.getInstance();

        Res.init(this);
		

        // Business card SDK init; -9 means it failed
        if (BCRSDKHelper.getInstance(getApplicationContext()).BCRHelperInit() == -9)
        {
           CommonUtils.LOGV("crmdev", "名片全能王初始化失败......");
        }
        
	}
	
	/**
	 * Loading runs slightly below normal thread priority, keeps one size per image in memory,
	 * names disk-cache files by MD5 and serves the most recently queued request first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.enableLogging()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * The live list, not a copy; holders see it cleared and refilled whenever getContacetList
	 * succeeds.
	 */
	public ArrayList<ContactBean> getContact() {
		return contactList;
	}

	public List<DepartBean> getDepartments() {
		return departBeans;
	}
	
	public static CrmApplication getInstance(){
		return instance;
	}
	
	public ImageLoader getImageLoader() {
		return imageLoader;
	}
	
	/**
	 * 获取内存中好友user list
	 *
	 * @return
	 */
	public Map<String, User> getContactList() {
		// Distinct from getContact: this is the chat helper's map keyed by id, not the server
		// contact list.
		return hxSDKHelper.getContactList();
	}

	/**
	 * 设置好友user list到内存中
	 *
	 * @param contactList
	 */
	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}
	/**
	 * 获取当前登陆用户名
	 *
	 * @return
	 */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	/**
	 * 获取密码
	 *
	 * @return
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	/**
	 * 设置用户名
	 *
	 * @param username
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * 设置密码
	 *
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}
	
	

	public List<SheetBean> getSheetBeans() {
		return sheetBeans;
	}

	public void setSheetBeans(List<SheetBean> sheetBeans) {
		// Clear comes before addAll, so passing the list returned by getSheetBeans itself leaves
		// it empty; the same holds for the two setters below.
		this.sheetBeans.clear();
		this.sheetBeans.addAll(sheetBeans);
	}
	
	public List<SheetBean> getUserSheetBeans() {
		return userSheetBeans;
	}

	public void setUserSheetBeans(List<SheetBean> sheetBeans) {
		userSheetBeans.clear();
		userSheetBeans.addAll(sheetBeans);
	}
	
	public List<SheetBean> getUnUserSheetBeans() {
		return unUserSheetBeans;
	}

	public void setUnUserSheetBeans(List<SheetBean> unSheetBeans) {
		unUserSheetBeans.clear();
		unUserSheetBeans.addAll(unSheetBeans);
	}
	
	
	public void logout(EMCallBack emCallBack){
		hxSDKHelper.logout(emCallBack);
	}
	
	public void addActivity(Activity activity){
		activityList.add(activity);
	}
	
	public void exit(){
		// Every registered activity is finished, then the process ends with status 0, so the list
		// is never cleared.
		for (Activity activity : activityList) {
			activity.finish();
		}
		System.exit(0);
	}
	public static int getVersionCode(Context context)// 获取版本号
	{
		// Stays 0 when the package lookup throws NameNotFoundException.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * The scan goes on after a match, so with duplicate ids the last contact wins; an unknown id
	 * or an empty list yields "", and a null userId throws once the list is non-empty.
	 */
	public String getContactName(String userId) {
		String userName = "";
		if (contactList.size() > 0) {
			int count = contactList.size();
			for (int i = 0; i < count; i++) {
				if (userId.equals(contactList.get(i).getUserId())) {
					userName = contactList.get(i).getUserName();
				}
			}
		} else {
			return "";
		}
		return userName;
	}
 
	/**
	 * Updates every contact with that id; nothing changes when none matches.
	 */
	public void setContactImage(String userId, String personImage) {
		if (contactList.size() > 0) {
			int count = contactList.size();
			for (int i = 0; i < count; i++) {
				if (userId.equals(contactList.get(i).getUserId())) {
					contactList.get(i).setPersonImage(personImage);
				}
			}
		} else {
			return;
		}
	}
	
	
	
	/**
	 * Same scan as getContactName, returning the stored URL, which getContacetList already
	 * prefixed with baseUrl.
	 */
	public String getContactImage(String userId){
		String userImage = "";
		if (contactList.size() > 0) {
			int count = contactList.size();
			for (int i = 0; i < count; i++) {
				if (userId.equals(contactList.get(i).getUserId())) {
					userImage = contactList.get(i).getPersonImage();
				}
			}
		} else {
			return "";
		}
		return userImage;
	}
	
	
	/**
	 * The id is the text before the first underscore, e.g. "u42_Alice" gives "u42"; a nick without
	 * an underscore is used whole.
	 */
	public String getNickToUsername(String nick) {
		// 通过昵称获得用户的用户名
		String id = nick.split("_")[0];
		return getContactName(id);
	}
	
	
	public String getImageToUsername(String nick) {
		// 通过昵称获得用户的用户头像
		String id = nick.split("_")[0];
		return getContactImage(id);
	}
	
	/**
	 * departId is compared as text with the int id turned into a string, so "7" matches 7 but "07"
	 * does not.
	 */
	public String getDepartName(String departId){
		String depatrName = "";
		if (departBeans.size() > 0) {
			int count = departBeans.size();
			for (int i = 0; i < count; i++) {
				if (departId.equals(departBeans.get(i).getDepartId()+"")) {
					depatrName = departBeans.get(i).getDepartName();
				}
			}
		} else {
			return "";
		}
		return depatrName;
	}
	
	/**
	 * The int depart id comes back as a decimal string, e.g. 12 as "12"; "" when no contact
	 * matches.
	 */
	public String getDepartIdByUser(String userId){
		String departId = "";
		if (contactList.size() > 0) {
			int count = contactList.size();
			for (int i = 0; i < count; i++) {
				if (userId.equals(contactList.get(i).getUserId())) {
					departId = contactList.get(i).getDepartId()+"";
				}
			}
		} else {
			return "";
		}
		return departId;
	}
	
	
	public String getDepartNameByUser(String userId){
		String departName = "";
		if (contactList.size() > 0) {
			int count = contactList.size();
			for (int i = 0; i < count; i++) {
				if (userId.equals(contactList.get(i).getUserId())) {
					departName = contactList.get(i).getDepartName();
				}
			}
		} else {
			return "";
		}
		return departName;
	}
	
	/**
	 * Same scan as getContactImage; getUserPhotoUrl, getUserPhoto, getHeadImageUrl and getImageUrl
	 * all delegate here.
	 */
	public String getPersonImageToUserId(String userId){
		String personImage = "";
		if (contactList.size() > 0) {
			int count = contactList.size();
			for (int i = 0; i < count; i++) {
				if (userId.equals(contactList.get(i).getUserId())) {
					personImage = contactList.get(i).getPersonImage();
				}
			}
		} else {
			return "";
		}
		return personImage;
	}

	public void getContacetList() {
		// Passes -1 as the id argument; the result arrives later on the handler, so lookups made
		// right after this call still read the old list.
		ApiMethod.getContacetList(ApiMethod.GET_CONTACE_LIST, this, (-1), new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if(null == response){
					return;
				}
				
				// rs equal to 1 marks success; any other value leaves contactList as it was.
				if(1 == response.optInt("rs")){
					userInfoList = response.optJSONArray("userInfoList");
					baseUrl = response.optString("baseUrl");
					// Cleared before the length check, so a successful response with an empty
					// userInfoList leaves no contacts.
					contactList.clear();
					if(userInfoList.length() > 0){
						for(int i = 0; i < userInfoList.length(); i ++){
							userInfo = userInfoList.optJSONObject(i);
							ContactBean contact = new ContactBean();
							contact.setUserInfoId(userInfo.optString("user_info_id"));
							contact.setDepartId(userInfo.optInt("depart_id"));
							contact.setUserName(userInfo.optString("user_name"));
							contact.setUserId(userInfo.optString("user_id"));
							contact.setUserNamePy(userInfo.optString("user_name_py"));
							contact.setDepartName(userInfo.optString("depart_name"));
							// baseUrl and person_image are joined with no separator added, so any
							// slash between them must come from the server values.
							contact.setPersonImage(baseUrl + userInfo.optString("person_image"));
							// Sort key from the pinyin of the full name, using the format object
							// shared across all contacts.
							contact.setSortKey(new Pinyin(contact.getUserName(), hanYuPinOutputFormat));
							//设置去掉空格之后的
							contact.setSortKeyNoSpace(new Pinyin(contact.getContactNameNoSpace(), hanYuPinOutputFormat));
							contactList.add(contact);
						}
					}else{
						return;
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				
			}
			
		});
	}
	
	public void getDepartList() {
		// The enterprise id comes from the user info stored by HXPreferenceUtils, so that info
		// must be saved before this runs.
		int enterpriseId = HXPreferenceUtils.getInstance().getUserInfo().getEnterpriseId();
		
		ApiMethod.getDepartList(ApiMethod.GET_DEPATMENT,this,enterpriseId,new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println(response);
				if(null == response){
					return;
				}
				// Departments are appended to whatever departBeans already holds; nothing here
				// clears it first.
				if(1 == response.optInt("rs")){ 
					dataArray = response.optJSONArray("data");
					if(dataArray.length() > 0){
						for(int i = 0; i < dataArray.length(); i ++){
							JSONObject jsonObject = dataArray.optJSONObject(i);
							DepartBean depart = new DepartBean();
							depart.setDepartId(jsonObject.optInt("departId"));
							depart.setDepartName(jsonObject.optString("departName"));
							depart.setEnterpriseId(jsonObject.optInt("enterpriseId"));
							depart.setParentDepartId(jsonObject.optInt("parentDepartId"));
							depart.setState(jsonObject.optInt("state"));
							depart.setSummary(jsonObject.optString("summary"));
							departBeans.add(depart);
						}
					}else {
						return;
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				
			}
			
		});
	}

	/** The other version's names for getContactName and getPersonImageToUserId. */
	public String getUserName(String userId) {
		return getContactName(userId);
	}

	public String getUserPhotoUrl(String userId) {
		return getPersonImageToUserId(userId);
	}

	public String getUserPhoto(String userId) {
		return getPersonImageToUserId(userId);
	}

	public String getHeadImageUrl(String userId) {
		return getPersonImageToUserId(userId);
	}

	/** Finishes the last count activities passed to addActivity (fewer if fewer were added). */
	public void finishActivities(int count) {
		// Removes from the tail, e.g. with A, B, C registered and count 2, C then B are finished
		// and A stays; a count of 0 or less does nothing.
		for (int i = 0; i < count && !activityList.isEmpty(); i++) {
			activityList.remove(activityList.size() - 1).finish();
		}
	}

	private com.tencent.mm.sdk.openapi.IWXAPI wxApi;

	/** The app's WeChat handle, made on first use; the code names no WeChat app id. */
	public com.tencent.mm.sdk.openapi.IWXAPI getWxApi() {
		if (wxApi == null) {
			wxApi = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(this, null);
		}
		return wxApi;
	}

	/** One more of the other version's names for getPersonImageToUserId (GridImageHeaderView's tiles). */
	public String getImageUrl(String userId) {
		return getPersonImageToUserId(userId);
	}
}
