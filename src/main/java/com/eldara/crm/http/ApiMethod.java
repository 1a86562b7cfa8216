package com.eldara.crm.http;

import android.content.Context;
import android.util.Log;

import com.eldara.crm.Constant;
import com.eldara.crm.CrmApplication;
import com.eldara.crm.utils.AppUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static gateway for the app's server calls, built on one shared AsyncHttpClient. Endpoints are
 * named in two ways: int action codes that index API_METHOD, and String constants that hold a
 * relative path. Every method below sends through post, which adds sdkVersion and platType.
 * Results arrive only through the AsyncHttpResponseHandler passed in.
 */
public class ApiMethod {
	/**
	 * These int constants are not sent to the server. They are indexes into API_METHOD, and each
	 * value must equal the position of its path there. They are declared out of numeric order (the
	 * 0 to 10 group follows 35), but together they cover 0 through 79 with no gap or duplicate.
	 */
	public static final int ACTION_GETTODAY_MISSIONLIST = 11;
	public static final int ACTION_OPERATE_MISSIONSTATUS = 12;
	public static final int ACTION_GET_CLIENTLIST = 13;
	public static final int ACTION_GET_MARKET_DETAIL = 14;
	public static final int ACTION_MODIFY_ACTIVI_STATE = 15;
	public static final int ACTION_GET_CLIENT_DETAIL = 17;
	public static final int ACTION_GET_REPORT_LIST = 18;
	/**
	 * Unlike its int neighbours, this is a relative path passed straight to post, not an index
	 * into API_METHOD. ADD_TASK_REPLY works the same way.
	 */
	public static final String  ACTION_UPDATE_TEAMMEMBER = "api/relationAttachme/addResponsibleAndRelated";
	
	public static final int ACTION_SEND_REPORT = 26;
	public static final int ACTION_SEND_CRM_FOLLOW = 58;
	
	public static final int ACTION_REPORT_DETAIL = 27;
	public static final int ACTION_GET_CONTACTDETAIL = 28;
	public static final int ACTION_GET_KNOWLEDGEDETAIL = 29;
	public static final int ACTION_COLLECT_KNOWLEDGE = 30;
	public static final int ACTION_DELETE_KNOWLEDGE = 31;
	public static final int ACTION_CANCEL_COLLECT_KNOWLEDGE = 32;
	public static final int ACTION_REPORT_COMMENT_LIST = 33;
	public static final int ACTION_REPLY_REPORT = 34;
	public static final int ACTION_DELETE_REPORT_REPLY = 35;
	
	public static final int ACTION_LOGIN = 0;
	public static final int VERSION_NAME = 1;
	public static final int MARKET_ACTIVITY = 2;
	public static final int GET_CHECK_CODE = 3;
	public static final int CHECK_CHECK_CODE = 4;
	public static final int GET_CONTACE_LIST = 5;
	public static final int INIT_REGISTER = 6;
	public static final int GET_DEPATMENT = 7;
	public static final int GET_PASSWORD_CHECK_CODE = 8;
	public static final int RESET_PASSWORD = 9;
	public static final int CHECK_PASSWORD_CHECK_CODE = 10;

	public static final int ACTION_GET_ALERT_LISTS_READED = 19;
	public static final int ACTION_ADD_COLUMNS = 20;
	public static final int ACTION_CREAT_MARKET = 21;
	public static final int ACTION_GET_KNOWLEDGE = 22;
	// 内部信
	public static final int NOTICE_INFO_LIST = 23;
	public static final int SEND_NOTICE = 24;
	public static final int NOTICE_DETAILS = 25;
	public static final int ALERT_LISTS = 16;
	public static final int ACTION_DELETE_MARKET = 36;
	public static final int ACTION_TRANSFER_MARKET = 37;
	// 获取未读数
	public static final int NO_READ_COUNT_APP = 38;
	// crm产品界面模块代码
	// 获取分类
	public static final int NO_READ_PRODUCT_CATES = 39;
	// 获取产品
	public static final int NO_READ_PRODUCT_LIST = 40;
	// 获取单个产品
	public static final int NO_READ_PRODUCT = 41;
	// 增加产品
	public static final int NO_READ_ADD_PRODUCT = 42;
	// 传入线索列表action
	public static final int ACTION_GET_CLUE_LIST = 43;
	public static final int ACTION_GET_CLUE_DETAIL = 44;
	public static final int ACTION_DELETE_CLUE = 45;
	// 转移线索
	public static final int ACTION_TRANSFER_CLUE = 46;
	// 更改线索状态
	public static final int ACTION_MODIFY_CLUE_STATE = 47;

	// 保存潜在客户
	
	public static final int ACTION_SAVE_APP_CUSTOMER = 48;
	// 新建线索
	public static final int ACTION_CREAT_CLUE = 49;
	//获取销售机会列表
	public static final int ACTION_GET_SALES_OPPORS = 50;
	//  销售机会详情
	public static final int ACTION_GET_SALE_OPPOR_DETAIL = 51;
	// 修改销售机会阶段
	public static final int ACTION_MODIFY_OPPOR_STATE = 52;
	// 新建销售机会
	public static final int ACTION_CREAT_OPPOR = 53;
	// 转移销售机会
	public static final int ACTION_TRANSFER_OPPOR = 54;
	//删除销售机会
	public static final int ACTION_DELETE_OPPOR = 55;
	// 审批报告
	public static final int ACTION_APPROVE_REPORT = 56;
	//跟进动态列表
	public static final int ACTION_FOLLOW_LIST = 57;
	//跟进评论列表
	public static final int ACTION_FOLLOW_COMMENT_LIST = 59;
	//回复评论
	public static final int ACTION_REPLY_FOLLOW = 60;
	//删除评论
	public static final int ACTION_DELETE_FOLLOW_REPLY = 61;
	//删除跟进动态
	public static final int ACTION_DELETE_FOLLOW = 62;
	//获取联系人列表
	public static final int ACTION_GET_LINKMAN_LIST = 63;
	//获取联系人详情
	public static final int ACTION_GET_LINKMAN_DETAIL = 64;
	//搜索知识库
	public static final int ACTION_SEARCH_KNOWLEDGE = 65;
	// 删除客户
	public static final int ACTION_DELETE_CLIENT = 66;
	
	// 删除联系人
	public static final int ACTION_DELETE_LINKMAN = 67;
	// 转移联系人
	public static final int ACTION_TRANSFER_LINKMAN = 68;
	// 转移客户
	public static final int ACTION_TRANSFER_CLIENT = 69;
	public static final int TASK_MAP = 70;
	// 获取我下级任务
	public static final int LEADER_TASKS = 71;
	public static final int ACTION_CREATE_LINKMAN = 72;
	public static final int ACTION_CREATE_CLIENT = 73;
	public static final int ACTION_EDIT_CLIENT = 74;
	public static final int ACTION_EDIT_LINKMAN = 75;
	public static final int CRM_GET_FILES = 76;
	public static final int ACTION_EDIT_REPORT = 77;
	public static final String ADD_TASK_REPLY = "api/task/addTaskReply";
	public static final int ADD_TASK = 78;
	//手机首页统计
	public static final int ACTION_HOMEPAGE_STATISTICS = 79;
	
    /**
     * This is read once when the class is initialised. The field is final, so a later change to
     * Constant.url does not reach requests made here.
     */
    public static final String URL = Constant.url;
    /**
     * One client instance serves every request this class sends, so a setting applied to it
     * affects all endpoints at once.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    public static final String SEARCH_ALL_APP="api/search/searchAllApp";//整体搜索方法
    public static final String SEARCH_ALL_APP_CUSTOMER="api/customer/getCustomerBySearch";//搜索客户
    public static final String SEARCH_ALL_APP_CONTACT="api/contact/getContactBySearch";//搜索联系人
    public static final String SEARCH_ALL_APP_CLUE="api/clue/getClueBySearch";//搜索线索
    public static final String SEARCH_ALL_APP_SALESOPPOR="api/salesOppor/getOpporsBySearch";//搜索销售机会
    public static final String UPDATE_TASK="api/task/updateTask";//修改任务
    public static final String DELETE_TASK_REPLY="api/task/updateTaskReply";//删除任务回复
    public static final String DELETE_TASK="api/task/updateTask";//删除任务
    public static final String ACTION_DELETE_REPORT = "api/report/deleteReportInfo"; //删除某条报告
    public static final String  SAFETY_VERIFI = "api/pm/getCurrentPmUser"; //获取当前登录用户信息
    public static final String  CHECK_DATE_VALUE = "api/sys/checkDateValue.json";
    public static final String  ACTION_GET_SCHEDULE_LIST = "api/schedule/getSchedules"; //获取日程列表
    public static final String  ACTION_OTHER_SCHEDULE_LIST = "api/schedule/getSchedulesByUserId"; //获取他人日程列表
    public static final String  ACTION_CREATE_SCHEDULE = "api/schedule/addSchedule"; //创建日程
    public static final String  ACTION_GET_SCHEDULE_DETAIL = "api/schedule/toScheduleDetail"; //获取日程详情
    public static final String  ACTION_DELETE_SCHEDULE = "api/schedule/delSchedule"; //删除日程
    public static final String  ACTION_EDIT_SCHEDULE = "api/schedule/updateSchedule"; //修改日程
    public static final String CLIENT_CONTACT = "api/contact/queryContactApp";//客户联系人
	public static final String CLIENT_SAILOPPOR = "api/salesOppor/querySalesOpporsApp.json";//客户销售机会
	public static final String CONTACT_SALE_OPPORS = "api/contact/getContactSaleOpporsApp.json";//联系人销售机会
	public static final String CONTACT_INSERT_CONTACT = "api/contact/insertContact.json";//联系人新建
	public static final String  MOBULE_IS_REGIST = "api/sysUserInfo/mobileIsRegistered.json"; //检查手机号是否可以注册
	public static final String GENER_CHECK_MOBILE_CODE = "api/sysUserInfo/generateCheckMobileCode.json"; //生成手机验证码
	public static final String CHECK_MOBILE_CODE = "api/sysUserInfo/checkMobileCode.json"; //验证手机验证码 
	public static final String  EMAIL_IS_REGIST = "api/sysUserInfo/emailIsRegistered.json"; //检测邮箱是否可以被注册
	public static final String GENER_CHECK_EMAIL_CODE = "api/sysUserInfo/generateCheckEmailCode.json"; //生成邮箱验证码 
	public static final String CHECK_EMAIL_CODE = "api/sysUserInfo/checkEmailCode.json"; //校验邮箱验证码
	public static final String ACTION_UPDATE_PWD = "api/sysUserInfo/updatePmUserPwd"; //修改用户密码
    public static final String ACTION_GET_EDLIST = "api/sys/getUserEpList.json"; // 获取用户的所有企业
    public static final String ACTION_GET_SCHEDULE_FLAGS = "api/schedule/getSchedulesFlag"; // 获取日历日程标记
    
    public static final String GET_TAASK_REPLYS = "api/task/getTaskReplys"; // 查询任务的信息回复
    public static final String ADD_OPPOR_CONTACT = "api/salesOppor/addContact.json"; // 添加销售机会关联的联系人
    public static final String GET_SALES_CONTACTS = "api/salesOppor/getSalesOpporContactApp.json"; // 获取销售机会关联的联系人列表
    public static final String GET_MODBUSINESS_TASKS = "api/task/getModBusinessTasks.json"; // 获取CRM对应的任务列表
    public static final String GET_SALES_PRODUCTS = "api/salesOppor/getSalesProducts"; // 获取销售机会关联的产品
    public static final String EDIT_SO_PRODUCTS = "api/salesOppor/editSoProduts"; // 编辑关联的产品
    public static final String UPDATE_SYS_USERINFO = "api/sysUserInfo/updateSysUserInfo.json"; //个人信息完善
    public static final String ADD_SALE_OPPOR = "api/contact/addSaleOppor.json"; //创建销售机会
    public static final String SWITCH_LOGIN = "api/sys/switchLogin"; //切换用户的企业
    public static final String UPDATE_IMAGE = "api/sysUserInfo/updateSysUserInfoImage"; //修改用户头像
    public static final String UPLOAD_IMAGE = "servlet/fileServlet"; //上传文件
    public static final String GET_DICT_VALUES = "api/sys/getDictValuesByTypeId.json";  //根据代码型ID获取基础字典表
    public static final String ACTION_GET_CONTACT_RECORD_LIST = "api/activity/queryActivityListApp"; //获取联络记录列表
    public static final String GET_TASK_DETAIL = "api/task/getTaskDetail"; // 获取任务详情
    public static final String UPDATE_USER_APP_ID = "api/pm/updateUserAppId"; // setuserAppId方法
    public static final String ACTION_USER_AUTHOR = "api/sys/getCrmWebPm.json"; // 获取用户的权限
    public static final String LoginByEpIdURL = "api/sys/loginByEpId";//通过企业id登录
    public static final String ACTION_ACTIVITY_DETAIL = "api/activity/selectActivityInfoById"; //获取单个跟进动态
    
    /**
     * Each entry's position is its action code. The int constants above index this array:
     * ACTION_LOGIN (0) picks the first path and ACTION_HOMEPAGE_STATISTICS (79) the last of the 80
     * entries. Inserting, removing or reordering an entry moves every later path onto the wrong
     * constant, and nothing fails to compile. A new endpoint goes at the end with the next free
     * number, or becomes a String path constant instead.
     */
    public static final String[] API_METHOD = { 
    		"api/sys/login.json",// 用户登陆
    		"update",// 版本更新
    		"api/market/queryMarketActivity.json",// 获取市场活动列表
    		"api/pm/generateCheckCode.json",// 获取注册验证码
    		"api/pm/registerCheck.json",// 验证注册验证码
    		"api/sys/getMailPanlListInfoApp",// 获取通信录
    		"api/sys/registerUser.json",// 个人注册
    		"api/sys/getDeparts",// 获取部门列表
    		"api/pm/generatePwdCheckCode.json",// 获取重置密码验证码
    		"api/pm/retrievePwd.json",// 重置密码
    		"api/pm/retrievePwdCheck",// 校验重置密码验证码
    		"api/task/toadyTask.json",// 获取当天任务列表
    		"api/task/updateTask.json",// 修改任务状态
    		"api/customer/queryCustomer",// 获取客户列表
    		
    		"api/market/getMarketById.json",// 获取市场活动详情
    		"api/market/updateMarket.json",// 修改市场活动
    		
    		"api/remind/getRemindInfoListApp",// 获取警报列表
    		"api/customer/getCustomerById",// 获取客户详情
    		"api/report/getReportListInfoApp",// 获取报告列表
    		"api/remind/addReadRemindInfo",// 将警报信息修改为已读状态
    		"api/sys/getAddColumns.json",// 新建项目的时候获取自定义项
    		"api/market/addMarket.json",// 新建市场活动
    		"api/knowledge/getKnowledgeTypeByParentType.json",// 获取知识库
    		"api/notice/getNoticeInfoListApp",// 获取内部信
    		"api/notice/addNoticeInfo.json",// 发送内部信
    		"api/notice/getNoticeInfo.json",// 获取内部信详情
    		"api/report/addReportInfo",// 新建或者修改草稿数据
    		"api/report/getReportDetailInfoApp", // 获取报告详情
    		"api/sys/getUserInfoDetail",// 获取用户个人信息
    		"api/knowledge/getKnowledgeInfoByPrimaryKey",//获取知识库详情
    		"api/knowledge/addFavolitenKnowledge",//收藏知识库
    		"api/knowledge/deleteKnowledgeInfo",//删除知识库
    		"api/knowledge/cancelFavolitenKnowledge",//取消收藏知识库
    		"api/report/getReportReplyInfoList",//获取评论列表
    		"api/report/addReplyInfo",//添加评论
    		"api/report/deleteReplyInfo",//删除评论
    		"api/market/delMarket.json",//删除市场活动
    		"api/market/saveMove.json",//转移市场活动
    		"api/remind/getNoReadCountApp",//获取未读数
    		"api/product/getProductCates",// 获取全部产品分类
    		"api/product/getProductsData.json",// 获取产品
    		"api/product/getProduct.json",// 获取单个产品
    		"api/product/addProduct.json",// 增加产品
    		"api/clue/queryClue.json",// 获取线索列表
    		"api/clue/getClueById.json",// 获取线索详情
    		"api/clue/delClue.json",// 删除线索
    		"api/clue/saveMove.json",// 转移线索
    		"api/clue/updateClue.json",// 修改线索
    		"api/clue/saveAppCustomer.json",// 保存潜在客户
    		"api/clue/addClue.json",// 新建线索
    		"api/salesOppor/querySalesOppors.json",// 获取销售机会列表
    		"api/salesOppor/getSalesOpporById",// 获取销售机会详情
    		"api/salesOppor/updateSaleOppor",// 修改销售机会阶段
    		"api/salesOppor/addSaleOppor",// 新建销售机会
    		"api/salesOppor/transfer",// 转移销售机会
    		"api/salesOppor/delSalesOppor",// 删除销售机会，多选
    		"api/report/approveReport",// 审批报告
    		"api/activity/selectActivityInfoApp",//获取跟进动态
    		"api/activity/insertActivityInfoApp",//添加应用动态//添加跟进动态
    		"api/activityReply/selectActivityReplyApp",//获取跟进评论
    		"api/activityReply/insertActivityReply",//评论应用动态//添加跟进评论
    		"api/activityReply/deleteActivityReply.json",//删除应用动态评论
    		"api/activity/deleteActivity.json",// 删除应用动态
    		"api/contact/queryContact",//获取联系人列表
    		"api/contact/getContactById",//获取联系人详情
    		"api/knowledge/searchKnowledgeApp",//搜索知识库
    		"api/customer/delCustomer.json",
    		
    		"api/contact/delContact",
    		"api/contact/transferContact",
    		"api/customer/transferCustomer",
    		"api/task/getAllTasksMap",
    		"api/task/getLeaderTasks",
    		"api/contact/insertContact",
    		
    		"api/customer/insertCustomer",
    		"api/customer/updateCustomer",
    		"api/contact/updateContact",
    		"api/relationAttachme/selectAttachmeTypeApp.json",
    		
    		"api/report/editorReportInfo",//修改报告信息
    		"api/task/addTask",//新建任务
    		"api/stat/newCount",//手机首页统计
    		
    		};
    
    /**
     * Unlike post, this adds neither sdkVersion nor platType.
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler 
            ) {
    	
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler 
            ) {
    	// These puts write into the caller's own RequestParams object. Methods that take params
    	// from outside (getClientListInfo, getMarketList, getClueList, saveAppCustomer,
    	// getReportList, querySalesOppors, getLinkManListInfo, updateSysUserInfo) therefore leave
    	// these two extra fields in the caller's object. Posting the same object again only
    	// overwrites the same two keys. It also means a request built with no fields of its own
    	// still carries a non-empty body.
    	params.put("sdkVersion", CrmApplication.getVersionCode(CrmApplication.applicationContext));
    	params.put("platType", 1);
    	// With the log in getAbsoluteUrl, each POST writes its address to the log twice.
    	Log.v("samton", "接口地址： "+URL+url);
    	client.post(getAbsoluteUrl(url), params, responseHandler);
    	
    	
    }

    private static String getAbsoluteUrl(String relativeUrl) {
    	Log.v("samton", "URL == "+URL+relativeUrl);
        // This is plain concatenation with no separator. The relative paths have no leading slash,
        // so the base in Constant.url has to end with one, or the last segment of the base and the
        // path run together.
        return URL + relativeUrl;
    }
    
	/**
	 * 版本更新 参数：version_no platform
	 * 
	 * @param mContext
	 * @param position
	 * @param platform
	 * @param handler
	 */
	public static void updateVersion(Context mContext, int position, String platform,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		
		// This sends the version name. post separately adds the version code as sdkVersion, so the
		// request carries both.
		params.put("version_no", AppUtils.getVersionName(mContext));
		params.put("platform", platform);
		// The try covers both the API_METHOD lookup and post. An out-of-range position, or an
		// exception inside post, is only printed, and the handler then gets no callback at all.
		// Every method below follows this pattern.
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户登录
	 * 
	 * @param position
	 * @param loginName
	 * @param pwd
	 * @param handler
	 * @throws JSONException
	 */
	public static void Login(Context context, int position, String loginName,
			String pwd, AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("loginName", loginName);
		params.put("pwd", pwd);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 企业切换账号登录
	 * 
	 * @param enterpriseId
	 * @param loginName
	 * @param pwd
	 * @param handler
	 * @throws JSONException
	 */
	public static void loginByEpId(int enterpriseId,String loginName,
			String pwd, AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		// This path is not in API_METHOD. The call goes to LoginByEpIdURL directly, so no action
		// index is involved.
		params.put("enterpriseId", enterpriseId);
		params.put("loginName", loginName);
		params.put("pwd", pwd);
		try {
			post(LoginByEpIdURL, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * 获取注册验证码
	 * 
	 * @param position
	 * @param loginName
	 * @param handler
	 * @throws JSONException
	 */
	public static void getCheckCode(int position, String loginName,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("loginName", loginName);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化注册
	 * 
	 * @param position
	 * @param loginName
	 * @param companyName
	 * @param userName
	 * @param job
	 * @param pwd
	 * @param invCode
	 * @param handler
	 * @throws JSONException
	 */
	public static void initRegister(int position, String loginName,
			String companyName, String userName, String job, String pwd, String invCode,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("loginName", loginName);
		params.put("companyName", companyName);
		params.put("userName", userName);
		params.put("job", job);
		params.put("invCode", invCode);
		params.put("pwd", pwd);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 校验注册
	 * 
	 * @param position
	 * @param loginName
	 * @param checkCode
	 * @param handler
	 * @throws JSONException
	 */
	public static void checkCheckCode(int position, String loginName,
			String checkCode, AsyncHttpResponseHandler handler)
			throws JSONException {
		RequestParams params = new RequestParams();
		params.put("loginName", loginName);
		params.put("checkCode", checkCode);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 工作统计
	 * 
	 * @param position
	 * @param type
	 * @param userId
	 * @param enterpriseId
	 * @param handler
	 * @throws JSONException
	 */
	public static void getWorkStatistics(int position, int type, int userId,
			int enterpriseId, AsyncHttpResponseHandler handler)
			throws JSONException {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("userId", userId);
		params.put("enterpriseId", enterpriseId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取今日任务列表
	 * 
	 * @param position
	 * @param handler
	 * @throws JSONException
	 */
	public static void getTodayMissionList(int position,
			AsyncHttpResponseHandler handler) throws JSONException {
		// No fields are set here, but post still adds sdkVersion and platType, so the body is
		// never empty.
		RequestParams params = new RequestParams();
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取客户列表 rows 一页显示的条数 page 页码
	 * 
	 * @param position
	 * @param params
	 * @param handler
	 * @throws JSONException
	 */
	public static void getClientListInfo(int position, RequestParams params,
			AsyncHttpResponseHandler handler) throws JSONException {
		try {
			// The caller supplies params, including paging. post adds its two fields to that same
			// object.
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改今日任务状态
	 * 
	 * @param position
	 * @param taskId
	 * @param state
	 * @param handler
	 * @throws JSONException
	 */
	public static void OperationMissionStatus(int position, int taskId,
			int state, AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("taskId", taskId);
		params.put("state", state);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改任务结束时间/ 重新安排时间
	 * 
	 * @param position
	 * @param taskId
	 * @param endDate
	 * @param state
	 * @param handler
	 * @throws JSONException
	 */
	public static void DelayMissionStatus(int position, int taskId,
			String endDate, int state, AsyncHttpResponseHandler handler)
			throws JSONException {
		RequestParams params = new RequestParams();
		params.put("taskId", taskId);
		// This shares taskId and state with OperationMissionStatus and adds endDate.
		params.put("endDate", endDate);
		params.put("state", state);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取市场活动列表
	 * 
	 * @param position
	 * @param params
	 * @param mContext
	 * @param handler
	 */
	public static void getMarketList(int position, RequestParams params,
			Context mContext, AsyncHttpResponseHandler handler) {
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * getClueList 获取线索列表
	 * @param position
	 * @param params
	 * @param handler
	 */
	public static void getClueList(int position, RequestParams params,AsyncHttpResponseHandler handler) {
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新建市场活动的时候获取自定义项
	 * 
	 * @param position
	 * @param moduleId
	 * @param handler
	 * @throws JSONException
	 */
	public static void getAddColumns(int position, int moduleId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		// Only moduleId is sent, so the columns returned depend on that id alone.
		params.put("moduleId", moduleId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新建市场活动
	 * 
	 * @param position
	 * @param addstr
	 * @param handler
	 * @throws JSONException
	 */
	public static void addMarket(int position, String addstr,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("addstr", addstr);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 添加销售机会
	 */
	public static void addSaleOppor(int position, String addstr,
			AsyncHttpResponseHandler handler) throws JSONException {
		// There are two addSaleOppor overloads. This one takes an action index first and sends the
		// JSON under entity, unlike addMarket and addClueMarket, which use addstr. The (String,
		// String, handler) overload posts to ADD_SALE_OPPOR with a contactId instead. An int first
		// argument selects this one.
		RequestParams params = new RequestParams();
		params.put("entity", addstr);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 新建线索
	 * @param position
	 * @param addstr
	 * @param handler
	 * @throws JSONException
	 */
	public static void addClueMarket(int position, String addstr,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("addstr", addstr);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取通信录人员列表
	 * 
	 * @param position
	 * @param mContext
	 * @param departId
	 * @param handler
	 */
	public static void getContacetList(int position, Context mContext,
			int departId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// -1 leaves departId out of the request entirely. Any other value, including 0, is sent.
		if (departId != -1) {
			params.put("departId", departId);
		}
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取个人信息
	 * 
	 * @param position
	 * @param userInfoId
	 * @param handler
	 */
	public static void getContactDetail(int position, String userInfoId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The id is sent under the key userId, not userInfoId.
		params.put("userId", userInfoId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取部门列表
	 * 
	 * @param position
	 * @param mContext
	 * @param enterpriseId
	 * @param handler
	 */
	public static void getDepartList(int position, Context mContext,
			int enterpriseId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("enterpriseId", enterpriseId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重置密码中 获取验证码
	 * 
	 * @param position
	 * @param userName
	 * @param handler
	 * @throws JSONException
	 */
	public static void getPassWordCheckCode(int position, String userName,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		// The user name goes under loginName, the same key used by the login and registration
		// calls.
		params.put("loginName", userName);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重置密码 功能
	 * 
	 * @param position
	 * @param userName
	 * @param password
	 * @param handler
	 * @throws JSONException
	 */
	public static void getResetPassword(int position, String userName,
			String password, AsyncHttpResponseHandler handler)
			throws JSONException {
		RequestParams params = new RequestParams();
		params.put("loginName", userName);
		params.put("pwd", password);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取联系人详情
	 * 
	 * @param position
	 * @param linkManId
	 * @param handler
	 * @throws JSONException
	 */
	@SuppressWarnings("static-access")
	public static void getLinkManDetail(int position, int linkManId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("contactId", linkManId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除联系人
	 * 
	 * @param position
	 * @param linkManId
	 * @param handler
	 * @throws JSONException
	 */
	public static void deleteLinkManInfo(int position, int linkManId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		// A single int id is sent under ids.
		params.put("ids", linkManId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改联系人
	 * 
	 * @param position
	 * @param editStr
	 * @param handler
	 * @throws JSONException
	 */
	public static void updateModifyLinkMan(int position, String editStr,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("editStr", editStr);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加联系人
	 * 
	 * @param position
	 * @param addStr
	 * @param handler
	 * @throws JSONException
	 */
	public static void addLinkManInfo(int position, String addStr,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		// The JSON string goes under contact. addClientInfo uses customer, and the edit calls use
		// editStr.
		params.put("contact", addStr);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * api/contact/transferContact
	 * 更改联系人拥有者
	 * @param position
	 * @param sourceId
	 * @param userId
	 * @param handler
	 * @throws JSONException
	 */
	public static void saveMoveLinkMan(int position, int sourceId ,String userId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		// The id goes under ids and the new owner under personalUserId. saveMoveClient sends its
		// id as customerId instead.
		params.put("ids", sourceId);
		params.put("personalUserId", userId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * api/customer/transferCustomer
	 * 更改客户拥有者
	 * @param position
	 * @param sourceId
	 * @param userId
	 * @param handler
	 * @throws JSONException
	 */
	public static void saveMoveClient(int position, int sourceId ,String userId,
			boolean isTransferLinkMan, boolean isTransferSaleLeads,boolean isTransferSaleAgreement,AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("customerId", sourceId);
		params.put("personalUserId", userId);
		// The three flags go out as iscontact, issales and issalescontact. They take their values
		// from isTransferLinkMan, isTransferSaleLeads and isTransferSaleAgreement in that order.
		params.put("iscontact", isTransferLinkMan);
		params.put("issales", isTransferSaleLeads);
		params.put("issalescontact", isTransferSaleAgreement);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	

	/**
	 * 获取市场活动详情
	 * 
	 * @param position
	 * @param marketId
	 * @param handler
	 * @throws JSONException
	 */
	public static void getMarketDetail(int position, String marketId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("marketId", marketId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * getClueDetail 获取线索详情
	 * @param position
	 * @param clueId
	 * @param handler
	 * @throws JSONException
	 */
	public static void getClueDetail(int position, String clueId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("clueId", clueId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The opportunity id is sent under the plain key id.
	 */
	public static void getSalesOpporById(int position, String id,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("id", id);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改市场活动状态
	 * 
	 * @param position
	 * @param marketId
	 * @param state
	 * @param handler
	 * @throws JSONException
	 */
	public static void modifyActiviState(int position, String marketId,
			int state, AsyncHttpResponseHandler handler) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// putOpt skips a null value, so a null marketId leaves marketActivityId out of editStr
		// while state is still written. The JSON goes as one string field named editStr, the same
		// field modifyActiviDetail fills with JSON built by the caller. A JSONException here is
		// thrown before the try and reaches the caller.
		jsonObject.putOpt("marketActivityId", marketId);
		jsonObject.putOpt("state", state);

		RequestParams params = new RequestParams();
		params.put("editStr", jsonObject.toString());
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改市场活动的详情
	 * 
	 * @param position
	 * @param editStr
	 * @param handler
	 * @throws JSONException
	 */
	public static void modifyActiviDetail(int position, String editStr,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("editStr", editStr);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更改线索状态
	 * @param position
	 * @param clueId
	 * @param followupState
	 * @param handler
	 * @throws JSONException
	 */
	public static void modifyClueState(int position, String clueId,
			int followupState, AsyncHttpResponseHandler handler) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// As in modifyActiviState, putOpt skips a null clueId, and then only followupState reaches
		// editStr.
		jsonObject.putOpt("clueId", clueId);
		jsonObject.putOpt("followupState", followupState);

		RequestParams params = new RequestParams();
		params.put("editStr", jsonObject.toString());
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改线索
	 * @param position
	 * @param editStr
	 * @param handler
	 * @throws JSONException
	 */
	public static void modifyClueDetail(int position, String editStr,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("editStr", editStr);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 修改销售机会阶段
	 * @param position
	 * @param opportunityId
	 * @param salesStage
	 * @param handler
	 * @throws JSONException
	 */
	public static void updateSaleOpporState(int position, String opportunityId,
			int salesStage, AsyncHttpResponseHandler handler) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// putOpt skips a null opportunityId, which leaves only salesStage in editStr.
		jsonObject.putOpt("opportunityId", opportunityId);
		jsonObject.putOpt("salesStage", salesStage);

		RequestParams params = new RequestParams();
		params.put("editStr", jsonObject.toString());
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改销售机会
	 * @param position
	 * @param editStr
	 * @param handler
	 * @throws JSONException
	 */
	public static void updateSaleDetail(int position, String editStr,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("editStr", editStr);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 传入市场活动ID删除市场活动
	 * 
	 * @param position
	 * @param marketActivityId
	 * @param handler
	 */
	public static void delMarket(int position, String marketActivityId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The id string is sent unchanged under ids.
		params.put("ids", marketActivityId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 传入线索ID删除线索
	 */
	
	public static void delClue(int position, String ids,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The ids string is passed through as given.
		params.put("ids", ids);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 传入市场活动ID转移市场活动
	 * 
	 * @param position
	 * @param marketActivityId
	 * @param userId
	 * @param handler
	 */
	public static void saveMove(int position, String marketActivityId,
			String userId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The id string goes under ids and the target user under userId.
		params.put("ids", marketActivityId);
		params.put("userId", userId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 传入线索ID转移线索
	 * 
	 * @param position
	 * @param marketActivityId
	 * @param userId
	 * @param handler
	 */
	public static void saveMoveClue(int position, String marketActivityId,
			String userId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The parameter named marketActivityId carries the clue ids here. They go under ids, with
		// the target under userId.
		params.put("ids", marketActivityId);
		params.put("userId", userId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * api/salesOppor/transfer
	 * @param position
	 * @param delSalesOppor
	 * @param userId
	 * @param handler
	 */
	public static void saveMoveOppor(int position, String delSalesOppor,
			String userId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The id string goes under salesOpporIds here, while saveMove and saveMoveClue use ids in
		// the same role.
		params.put("salesOpporIds", delSalesOppor);
		params.put("userId", userId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	
	
	/**
	 * api/clue/saveAppCustomer
	 * 转化线索
	 * @param position
	 * @param params
	 * @param handler
	 */
	public static void saveAppCustomer(int position, RequestParams params,
			AsyncHttpResponseHandler handler) {
		try {
			// The caller supplies params, which post extends with its two fields.
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 客户详情
	 * 
	 * @param position
	 * @param customerId
	 * @param handler
	 * @throws JSONException
	 */
	public static void getClientDetail(int position, int customerId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("customerId", customerId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除客户
	 * 
	 * @param position
	 * @param clientId
	 * @param handler
	 * @throws JSONException
	 */
	public static void deleteClientInfo(int position, int clientId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		// A single int id is sent under ids, while getClientDetail sends the same kind of id as
		// customerId.
		params.put("ids", clientId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新建客户
	 * 
	 */
	public static void addClientInfo(int position, String addStr,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		// The JSON string goes under customer. The contact calls use contact instead.
		params.put("customer", addStr);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改客户信息
	 * 
	 */
	public static void updateModifyClient(int position, String editStr,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("editStr", editStr);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The caller supplies params, which post then extends with its two fields.
	 */
	public static void getLinkManListInfo(int position, RequestParams params,AsyncHttpResponseHandler handler)
			throws JSONException {
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * 获取用户警报 page 页码 rows 行数
	 * 
	 * @param infoType
	 * @param page
	 * @param rows
	 * @param handler
	 */
	public static void getAlertLists(int infoType, int page, int rows,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("infoType", infoType);
		params.put("page", page);
		params.put("rows", rows);
		try {
			// The action index is fixed to ALERT_LISTS and does not come from the caller.
			post(API_METHOD[ALERT_LISTS], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 传入警报id设置为已读
	 * 
	 * @param remindId
	 * @param handler
	 */
	public static void addReadRemindInfo(int remindId,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("remindId", remindId);
		try {
			// The index is fixed to ACTION_GET_ALERT_LISTS_READED (19), the position of the
			// addReadRemindInfo path.
			post(API_METHOD[ACTION_GET_ALERT_LISTS_READED], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取报告列表
	 * 
	 * @param position
	 * @param params
	 * @param handler
	 * @throws JSONException
	 */
	public static void getReportList(int position, RequestParams params,
			AsyncHttpResponseHandler handler) throws JSONException {
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Ends each value in the report value list; unlike a comma it is not typed in a report. */
	public static final String REPORT_VALUE_SEPARATOR = "\u001f";

	/**
	 * 
	 * 新建报告
	 * 
	 * @param position
	 * @param reportType
	 * @param reportStartDate
	 * @param reportEndDate
	 * @param verifyPersonId
	 * @param ccPersonId
	 * @param submitState
	 * @param paramsKeyList
	 * @param paramsValueList
	 * @param handler
	 * @throws JSONException
	 */
	public static void sendCreateReport(int position, int reportType,
			String reportStartDate, String reportEndDate,
			String verifyPersonId, String ccPersonId, int submitState,
			String paramsKeyList, String paramsValueList,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("reportType", reportType);
		params.put("reportStartDate", reportStartDate);
		params.put("reportEndDate", reportEndDate);
		// verifyPersonId goes out as approveUserId and ccPersonId as receiveUserId. Renaming the
		// Java parameters must leave these server keys unchanged.
		params.put("approveUserId", verifyPersonId);
		params.put("receiveUserId", ccPersonId);
		params.put("submitState", submitState);

		// Keys and values are paired by position, and the loop runs over the keys. Keys are
		// comma-separated, values REPORT_VALUE_SEPARATOR-separated, each followed by its
		// separator, so a value may hold commas and an empty last value is still sent. A value
		// list with fewer entries throws ArrayIndexOutOfBoundsException, and because this runs
		// before the try it reaches the caller; so does the NullPointerException from a null list.
		String[] paramsKey = paramsKeyList.split(",");
		String[] paramsValue = paramsValueList.split(REPORT_VALUE_SEPARATOR, -1);
		for (int i = 0; i < paramsKey.length; i++) {
			params.put(paramsKey[i], paramsValue[i]);
		}
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 
	 * 修改报告信息
	 * 
	 * @param position
	 * @param reportId
	 * @param reportType
	 * @param reportStartDate
	 * @param reportEndDate
	 * @param verifyPersonId
	 * @param ccPersonId
	 * @param submitState
	 * @param paramsKeyList
	 * @param paramsValueList
	 * @param handler
	 * @throws JSONException
	 */
	public static void sendEditReport(int position,int reportId, int reportType,
			String reportStartDate, String reportEndDate,
			String verifyPersonId, String ccPersonId, int submitState,
			String paramsKeyList, String paramsValueList,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("reportId", reportId);
		params.put("reportType", reportType);
		params.put("reportStartDate", reportStartDate);
		params.put("reportEndDate", reportEndDate);
		params.put("approveUserId", verifyPersonId);
		params.put("receiveUserId", ccPersonId);
		params.put("submitState", submitState);

		// This uses the same key/value pairing as sendCreateReport, so a cleared last field is
		// still sent, and an index or null failure escapes to the caller.
		String[] paramsKey = paramsKeyList.split(",");
		String[] paramsValue = paramsValueList.split(REPORT_VALUE_SEPARATOR, -1);
		for (int i = 0; i < paramsKey.length; i++) {
			params.put(paramsKey[i], paramsValue[i]);
		}
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取报告详情
	 * 
	 * @param position
	 * @param reportId
	 * @param handler
	 * @throws JSONException
	 */
	public static void sendGetReportDetail(int position, int reportId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("reportId", reportId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取报告回复列表 reportId 报告ID page 页码
	 * 
	 * @param position
	 * @param reportId
	 * @param currentPageNo
	 * @param rows
	 * @param handler
	 * @throws JSONException
	 */
	public static void getReportCommentList(int position, int reportId,
			int currentPageNo, int rows, AsyncHttpResponseHandler handler)
			throws JSONException {
		RequestParams params = new RequestParams();
		params.put("reportId", reportId);
		params.put("page", currentPageNo);
		params.put("rows", rows);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 回复某条报告
	 * 
	 * @param position
	 * @param reportId
	 * @param replyContent
	 *            回复内容
	 * @param handler
	 * @throws JSONException
	 */
	public static void sendReportComment(int position, int reportId,
			String replyContent, AsyncHttpResponseHandler handler)
			throws JSONException {
		RequestParams params = new RequestParams();
		params.put("reportId", reportId);
		params.put("replyContent", replyContent);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 审核报告
	 * 
	 * @param position
	 * @param reportId
	 * @param content
	 *            审核意见
	 * @param handler
	 * @throws JSONException
	 */
	public static void sendReportApprove(int position, int reportId,
			String content, AsyncHttpResponseHandler handler)
			throws JSONException {
		RequestParams params = new RequestParams();
		params.put("reportId", reportId);
		// The review text is sent as approveMemo.
		params.put("approveMemo", content);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除报告回复 reportId 报告ID replyId 回复ID
	 * 
	 * @param position
	 * @param reportId
	 * @param replyId
	 * @param handler
	 * @throws JSONException
	 */
	public static void deleteReportComment(int position, int reportId,
			int replyId, AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("reportId", reportId);
		params.put("replyId", replyId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 跟进评论列表

	public static void getFollowCommentList(int position, int activityId,
			int currentPageNo, int rows, AsyncHttpResponseHandler handler)
			throws JSONException {
		RequestParams params = new RequestParams();
		params.put("activityId", activityId);
		params.put("page", currentPageNo);
		params.put("rows", rows);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 回复跟进动态
	 * 
	 * @param position
	 * @param activityId
	 * @param replyContent
	 *            回复内容
	 * @param handler
	 * @throws JSONException
	 */
	public static void sendFollowComment(int position, int activityId,
			String replyContent, AsyncHttpResponseHandler handler)
			throws JSONException {
		RequestParams params = new RequestParams();
		params.put("activityId", activityId);
		params.put("replyContent", replyContent);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除跟进动态回复
	 * 
	 * @param position
	 * @param replyId
	 * @param handler
	 * @throws JSONException
	 */
	public static void deleteFollowComment(int position, int replyId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		// The reply id goes under activityReplyId, not replyId as in deleteReportComment.
		params.put("activityReplyId", replyId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * api/activity/deleteActivity
	 * 删除跟进动态
	 * @param position
	 * @param activityId
	 * @param handler
	 * @throws JSONException
	 */
	
	public static void deleteFollow(int position, int activityId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("activityId", activityId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取知识库 parentId 获取对应类型的知识库
	 * 
	 * @param position
	 * @param parentId
	 * @param handler
	 * @throws JSONException
	 */
	public static void getKnowledge(int position, int parentId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("parentId", parentId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 搜索知识库
	 * 
	 * @param position
	 * @param search
	 * @param handler
	 * @throws JSONException
	 */
	public static void searchKnowledge(int position, String search,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		// The search text goes under search, not under content as in the global search calls.
		params.put("search", search);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 传入知识库ID获取知识库详情
	 * 
	 * @param position
	 * @param knowledgeId
	 * @param handler
	 * @throws JSONException
	 */
	public static void getKnowledgeDetail(int position, String knowledgeId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("knowledgeId", knowledgeId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 传入知识库ID增加收藏
	 * 
	 * @param position
	 * @param knowledgeId
	 * @param handler
	 * @throws JSONException
	 */
	public static void collectKnowledge(int position, String knowledgeId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("knowledgeId", knowledgeId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void delOppor(int position, String delSalesOppor,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// The ids string is passed through as given.
		params.put("ids", delSalesOppor);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 传入知识库ID删除知识库信息
	 * 
	 * @param position
	 * @param knowledgeId
	 * @param handler
	 * @throws JSONException
	 */
	public static void deleteKnowledge(int position, String knowledgeId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("knowledgeId", knowledgeId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消收藏知识库
	 * 
	 * @param position
	 * @param knowledgeId
	 * @param handler
	 * @throws JSONException
	 */
	public static void cancelCollectKnowledge(int position, String knowledgeId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("knowledgeId", knowledgeId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
		/**
		 * The caller supplies params, which post then extends with its two fields.
		 */
		public static void querySalesOppors(int position, RequestParams params,AsyncHttpResponseHandler handler)
			 {
			try {
				post(API_METHOD[position], params, handler);
			
			} catch (Exception e) {
			e.printStackTrace();
			}
		}

	/**
	 * 获取内部消息列表
	 * 
	 * @param noticeInfoId
	 * @param noticeTitle
	 * @param page
	 * @param rows
	 * @param handler
	 * @throws JSONException
	 */
	public static void getNoticeInfoList(String noticeInfoId,
			String noticeTitle, int page, int rows,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		// noticeInfoId is sent under the key noticeType. A null or empty value omits it, and the
		// same check applies to noticeTitle.
		if (noticeInfoId != null && !noticeInfoId.equals(""))
			params.put("noticeType", noticeInfoId);
		if (noticeTitle != null && !noticeTitle.equals(""))
			params.put("noticeTitle", noticeTitle);
		params.put("page", page);
		params.put("rows", rows);
		try {
			// The index is fixed to NOTICE_INFO_LIST. page and rows are always sent, even when
			// both filters are omitted.
			post(API_METHOD[NOTICE_INFO_LIST], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送内部信 content 通知内容 departId 部门ID noticeTitle 通知标题 noticeType
	 * 通知类型
	 * 
	 * @param content
	 * @param departId
	 * @param noticeTitle
	 * @param noticeType
	 * @param handler
	 * @throws JSONException
	 */
	public static void sendNotice(String content, int departId,
			String noticeTitle, int noticeType, AsyncHttpResponseHandler handler)
			throws JSONException {
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("departId", departId);
		params.put("noticeTitle", noticeTitle);
		params.put("noticeType", noticeType);
		try {
			// The index is fixed to SEND_NOTICE. All four fields are set on every call, departId
			// included.
			post(API_METHOD[SEND_NOTICE], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 传入通知ID获取内部信详情
	 * 
	 * @param noticeId
	 * @param handler
	 * @throws JSONException
	 */
	public static void getNoticeDetails(int noticeId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("noticeId", noticeId);
		try {
			// The index is fixed to NOTICE_DETAILS.
			post(API_METHOD[NOTICE_DETAILS], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取CRM模块对应数据的跟进动态
	 * 
	 * @param position
	 * @param moduleId
	 * @param sourceId
	 * @param currentPageNo
	 * @param rows
	 * @param handler
	 * @throws JSONException
	 */
	public static void getFollowList(int position, int moduleId, int sourceId,
			int currentPageNo, int rows, AsyncHttpResponseHandler handler)
			throws JSONException {
		RequestParams params = new RequestParams();
		params.put("moduleId", moduleId);
		params.put("sourceId", sourceId);
		params.put("page", currentPageNo);
		params.put("rows", rows);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送CRM模块对应数据的跟进动态
	 * 
	 * @param position
	 * @param moduleId
	 * @param sourceId
	 * @param activityType
	 * @param activityContent
	 * @param sourceName
	 * @param attachmentValue
	 * @param precisions
	 * @param latitude
	 * @param geoPositionDesc
	 * @param handler
	 * @throws JSONException
	 */
	public static void sendCrmFollow(int position, int moduleId, int sourceId,
			int activityType, String activityContent, String sourceName,
			String attachmentValue, double precisions, double latitude,
			String geoPositionDesc, AsyncHttpResponseHandler handler)
			throws JSONException {
		RequestParams params = new RequestParams();
		params.put("moduleId", moduleId);// 模块ID
		params.put("sourceId", sourceId);// 对应ID
		params.put("activityType", activityType);// 动态类型
		params.put("activityContent", activityContent);// 具体内容
		
		JSONObject sourceDesObj = new JSONObject();
		sourceDesObj.put("sourceName", sourceName);// 来源名称
		// sourceId is sent twice: once as a top-level field above, and again inside the sourceDes
		// JSON string.
		sourceDesObj.put("sourceId", sourceId);// 来源ID
		params.put("sourceDes", sourceDesObj.toString());// 来源描述
		// A null or an empty string leaves the field out instead of sending it blank.
		if (attachmentValue != null && !attachmentValue.equals("")) {
			params.put("attachmes", attachmentValue);
		}
		// -1 is the "not supplied" sentinel and is compared exactly, so only exactly -1 is left
		// out. Any other value, including other negatives, is sent, and a real reading of exactly
		// -1 cannot be sent.
		if (precisions != -1) {
			params.put("precisions", precisions);
		}
		if (latitude != -1) {
			params.put("latitude", latitude);
		}
		if (geoPositionDesc != null && !geoPositionDesc.equals("")) {
			params.put("geoPositionDesc", geoPositionDesc);
		}
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知消息各个种类的未读条数
	 * 
	 * @param handler
	 * @throws JSONException
	 */
	public static void getNoReadCount(AsyncHttpResponseHandler handler)
			throws JSONException {
		// As in getTodayMissionList, only the two fields added by post are sent. The index is
		// fixed to NO_READ_COUNT_APP.
		RequestParams params = new RequestParams();
		try {
			post(API_METHOD[NO_READ_COUNT_APP], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取产品分类
	 * 
	 * @param handler
	 * @throws JSONException
	 */
	public static void getProductCates(AsyncHttpResponseHandler handler)
			throws JSONException {
		// Only the fields added by post are sent. The index is fixed to NO_READ_PRODUCT_CATES.
		RequestParams params = new RequestParams();
		try {
			post(API_METHOD[NO_READ_PRODUCT_CATES], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取全部产品
	 * 
	 * @param pagenum
	 *            页数
	 * @param pagesize
	 *            页容
	 * @param handler
	 * @throws JSONException
	 */
	public static void getProductsData(int pagenum, int pagesize,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		// This endpoint pages with pagenum and pagesize, not the page and rows used elsewhere in
		// this class.
		params.put("pagenum", pagenum);
		params.put("pagesize", pagesize);
		try {
			// The index is fixed to NO_READ_PRODUCT_LIST.
			post(API_METHOD[NO_READ_PRODUCT_LIST], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取单个产品
	 * 
	 * @param productId
	 * @param handler
	 * @throws JSONException
	 */
	public static void getProduct(int productId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("productId", productId);
		try {
			// The index is fixed to NO_READ_PRODUCT.
			post(API_METHOD[NO_READ_PRODUCT], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 增加产品
	 * 
	 * @param personalUserId
	 *            所需的字段
	 * @param productCategoryId
	 *            所需的字段
	 * @param productCategoryName
	 *            所需的字段
	 * @param productName
	 *            所需的字段
	 * @param productPicture
	 *            所需的字段
	 * @param Remark
	 *            所需的字段
	 * @param standardPrice
	 *            所需的字段
	 * @param Unit
	 *            所需的字段
	 * @param handler
	 * @throws JSONException
	 */
	public static void addProduct(int personalUserId, int productCategoryId,
			String productCategoryName, String productName,
			String productPicture, String Remark, float standardPrice,
			String Unit, AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("personalUserId", personalUserId);
		params.put("productCategoryId", productCategoryId);
		params.put("productCategoryName", productCategoryName);
		params.put("productName", productName);
		params.put("productPicture", productPicture);
		// Keys are sent exactly as written, including the capitalised Remark and Unit.
		params.put("Remark", Remark);
		params.put("standardPrice", standardPrice);
		params.put("Unit", Unit);
		try {
			// The index is fixed to NO_READ_ADD_PRODUCT.
			post(API_METHOD[NO_READ_ADD_PRODUCT], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询所有任务
	 * @param handler
	 * @throws JSONException
	 */
	public static void getAllTasksMap(AsyncHttpResponseHandler handler)throws JSONException{
		// Only the fields added by post are sent. The index is fixed to TASK_MAP.
		RequestParams params = new RequestParams();
		try {
			post(API_METHOD[TASK_MAP], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 获取CRM的附件列表
	 * @param position
	 * @param moduleId
	 * @param parentAttachmeTypeId
	 * @param sourceId
	 * @param handler
	 * @throws JSONException
	 */
	public static void getCrmFiles(int position, String moduleId, int parentAttachmeTypeId, String sourceId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		// 模块ID字符串
		params.put("moduleId", moduleId);
		// 为0时按父类型查询，否则按附件类型查询
		if(parentAttachmeTypeId == 0){
			// Only one of the two keys is ever sent. The 0 case sends parentAttachmeTypeId
			// carrying the value 0 itself.
			params.put("parentAttachmeTypeId", parentAttachmeTypeId);
		}else{
			// A non-zero value goes under relationAttachmeTypeId, and parentAttachmeTypeId is
			// absent.
			params.put("relationAttachmeTypeId", parentAttachmeTypeId);
		}
		// 来源id
		params.put("sourceId", sourceId);
		try {
			post(API_METHOD[position], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 获取我下级任务
	 * @param handler
	 * @throws JSONException
	 */
	public static void getLeaderTasks(AsyncHttpResponseHandler handler)
			throws JSONException {
		// Only the fields added by post are sent. The index is fixed to LEADER_TASKS.
		RequestParams params = new RequestParams();
		try {
			post(API_METHOD[LEADER_TASKS], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建任务
	 * @param taskName
	 * @param leaderUserId
	 * @param joinIds
	 * @param endDate
	 * @param timerRemind
	 * @param businessId
	 * @param moduleId
	 * @param description
	 * @param handler
	 * @throws JSONException
	 */
	public static void addTask(String taskName, int leaderUserId,
			String joinIds, String endDate, int timerRemind,
			String businessId, int moduleId, String description,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("taskName", taskName);
		params.put("leaderUserId", leaderUserId);
		// joinIds is a single string sent as given, with no splitting here.
		params.put("joinIds", joinIds);
		params.put("endDate", endDate);
		params.put("timerRemind", timerRemind);
		params.put("businessId", businessId);
		params.put("moduleId", moduleId);
		params.put("description", description);
		try {
			// The index is fixed to ADD_TASK (78), the position of the addTask path.
			post(API_METHOD[ADD_TASK], params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
    
	
    /**
     * 获取任务详情
     * 
     * @param taskId
     * @param page
     * @param rows
     * @param handler
     * @throws JSONException
     */
    public static void getTaskDetail(int taskId, int page, int rows, AsyncHttpResponseHandler handler) throws JSONException
    {
        RequestParams params = new RequestParams();
        params.put("taskId", taskId);
        params.put("page", page);
        params.put("rows", rows);
        try
        {
            // This posts to GET_TASK_DETAIL directly, not through API_METHOD. page and rows go
            // with taskId.
            post(GET_TASK_DETAIL, params, handler);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }
	
	/**
	 * 修改密码
	 * @param pwd
	 * @param newPwd
	 * @param reNewPwd
	 * @param handler
	 * @throws JSONException
	 */
	public static void updatePwd(String pwd,String newPwd, String reNewPwd,
			AsyncHttpResponseHandler handler)  throws JSONException{
		RequestParams params = new RequestParams();
		params.put("pwd", pwd);
		params.put("newPwd", newPwd);
		params.put("reNewPwd", reNewPwd);
		try {
			// All three password fields are sent as given. This method does not compare newPwd
			// with reNewPwd.
			post(ACTION_UPDATE_PWD, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * 获取用户的所有企业
     * @param userId
     * @param handler
     * @throws JSONException
     */
    public static void getUserEpList(int userId,AsyncHttpResponseHandler handler)throws JSONException{
    	RequestParams params = new RequestParams();
		// The user id goes to ACTION_GET_EDLIST directly, not through API_METHOD.
		params.put("userId", userId);
		try {
			post(ACTION_GET_EDLIST, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * GET_TAASK_REPLYS 查询任务的信息回复
     * @param taskId
     * @param page
     * @param rows
     * @param handler
     * @throws JSONException
     */
    public static void getTaskReplys(int taskId,int page, int rows,AsyncHttpResponseHandler handler)throws JSONException{
    	RequestParams params = new RequestParams();
    	params.put("taskId", taskId);
    	params.put("page", page);
		params.put("rows", rows);
		try {
			// This posts to GET_TAASK_REPLYS directly, paged with page and rows.
			post(GET_TAASK_REPLYS, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * 添加任务回复
     * @param taskId
     * @param replyContent
     * @param handler
     * @throws JSONException
     */
    public static void addTaskReply(int taskId,String replyContent,AsyncHttpResponseHandler handler)throws JSONException{
    	RequestParams params = new RequestParams();
    	params.put("taskId", taskId);
    	params.put("replyContent", replyContent);
		try {
			// ADD_TASK_REPLY is a path string declared among the int codes, so it is passed to
			// post unchanged.
			post(ADD_TASK_REPLY, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * delete任务回复
     * @param replyId
     * @param handler
     * @throws JSONException
     */
    public static void deleteTaskReply(int replyId,AsyncHttpResponseHandler handler)throws JSONException{
    	RequestParams params = new RequestParams();
    	params.put("replyId", replyId);
    	// A reply is removed through the updateTaskReply path by setting its state to 0. There is
    	// no separate delete path.
    	params.put("state", 0);
		try {
			post(DELETE_TASK_REPLY, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    /**
     * delete任务
     * @param taskId
     * @param handler
     * @throws JSONException
     */
    public static void deleteTask(int taskId,AsyncHttpResponseHandler handler)throws JSONException{
    	RequestParams params = new RequestParams();
    	params.put("taskId", taskId);
    	// A task is deleted by a state change on the update endpoint. DELETE_TASK holds the same
    	// path as UPDATE_TASK, and state 0 with only a taskId is what separates this call from an
    	// edit.
    	params.put("state", 0);
		try {
			post(DELETE_TASK, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * UPDATE_TASK 修改任务
	 * 
	 * @param taskId
	 * @param handler
	 * @throws JSONException
	 */
	public static void updateTask(int taskId, String taskName, String endDate,
			int taskType, int leaderUserId, int enterpriseId, int state,
			int timerRemind, String description, String joinIds,int moduleId,
			String businessId, AsyncHttpResponseHandler handler)
			throws JSONException {
		RequestParams params = new RequestParams();
		// Every field is set on each call, so this always sends the full set of twelve values with
		// taskId.
		params.put("taskId", taskId);
		params.put("taskName", taskName);
		params.put("endDate", endDate);
		params.put("taskType", taskType);
		params.put("leaderUserId", leaderUserId);
		params.put("enterpriseId", enterpriseId);
		params.put("state", state);
		params.put("timerRemind", timerRemind);
		params.put("description", description);
		params.put("joinIds", joinIds);
		params.put("moduleId", moduleId);
		params.put("businessId", businessId);
		try {
			post(UPDATE_TASK, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * GET_MODBUSINESS_TASKS (获取CRM对应的任务列表)
	 * 
	 * @param businessId
	 * @param moduleId
	 * @param handler
	 * @throws JSONException
	 */
	public static void getModBusinessTasks(String businessId, int moduleId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("businessId", businessId);
		params.put("moduleId", moduleId);
		try {
			post(GET_MODBUSINESS_TASKS, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	//GET_SALES_PRODUCTS (获取销售机会关联的产品)
	   
    public static void getSalesProducts(String salesOpporId,
			AsyncHttpResponseHandler handler) throws JSONException {
    	RequestParams params = new RequestParams();
		params.put("salesOpporId", salesOpporId);
		
		try {
			post(GET_SALES_PRODUCTS, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    //GET_SALES_CONTACTS (获取销售机会关联的联系人列表)
    
    public static void getSalesContacts(String salesOpporId,int page,int rows,
			AsyncHttpResponseHandler handler) throws JSONException {
    	RequestParams params = new RequestParams();
		// The sales opportunity id is sent under opportunityId here, while getSalesProducts sends
		// the same kind of id as salesOpporId.
		params.put("opportunityId", salesOpporId);
		params.put("page", page);
		params.put("rows", rows);
		try {
			post(GET_SALES_CONTACTS, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 更新CRM团队成员
	 * @param enterpriseId
	 * @param moduleId
	 * @param sourceId
	 * @param responsibleIds
	 * @param relatedIds
	 * @param handler
	 */
		public static void updateCRMTeamMember(int enterpriseId, int moduleId,
				String sourceId, String responsibleIds, String relatedIds,
				AsyncHttpResponseHandler handler)  throws JSONException{
			RequestParams params = new RequestParams();
			params.put("enterpriseId", enterpriseId);
			params.put("moduleId", moduleId);
			params.put("sourceId", sourceId);
			// responsibleIds goes as responsible and relatedIds as related.
			params.put("responsible", responsibleIds);
			params.put("related", relatedIds);
			try {
				post(ACTION_UPDATE_TEAMMEMBER, params, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 切换用户的企业
		 * @param enterpriseId
		 * @param handler
		 */
			public static void switchLogin(int enterpriseId,
					AsyncHttpResponseHandler handler)  throws JSONException{
				RequestParams params = new RequestParams();
				// Only enterpriseId is sent to SWITCH_LOGIN. loginByEpId also sends loginName and
				// pwd.
				params.put("enterpriseId", enterpriseId);
				
				try {
					post(SWITCH_LOGIN, params, handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
		  /**
		   * 完善个人信息
		   * @param params
		   * @param handler
		   * @throws JSONException
		   */
		  public static void updateSysUserInfo(RequestParams  params,
					AsyncHttpResponseHandler handler) throws JSONException {
			  try {
					// The caller supplies params, which post extends with its two fields.
					post(UPDATE_SYS_USERINFO, params, handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			  
		  }	    

		  /**
		   * 修改用户头像
		   * @param attachmentPath
		   * @param handler
		   * @throws JSONException
		   */
			public static void updateImage(String attachmentPath,
					AsyncHttpResponseHandler handler)  throws JSONException{
				RequestParams params = new RequestParams();
				// Only the path string is sent under personImage. No file content is attached by
				// this call.
				params.put("personImage", attachmentPath);
				try {
					post(UPDATE_IMAGE, params, handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				
		  /**
		   * 根据代码型ID获取基础字典表
		   * @param dictTypeId
		   * @param handler
		   * @throws JSONException
		   */
			public static void getDictValuesByTypeId( String dictTypeId ,
					AsyncHttpResponseHandler handler)   throws JSONException{
				RequestParams params = new RequestParams();
				params.put("dictTypeId", dictTypeId);
				try {
					post(GET_DICT_VALUES, params, handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	 
			
			public static void checkDateValue(int moduleId , String name ,AsyncHttpResponseHandler handler){
			    RequestParams params = new RequestParams(); 
			    params.put("moduleId",moduleId);
			    params.put("name",name);
				try {
					post(CHECK_DATE_VALUE, params, handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			public static void getUserAuthorInfo(AsyncHttpResponseHandler handler){
				// Only the fields added by post are sent, to ACTION_USER_AUTHOR.
				RequestParams params = new RequestParams();
	            try
	            {
	                post(ACTION_USER_AUTHOR, params, handler);
	            }
	            catch (Exception e)
	            {
	                e.printStackTrace();
	            }
			}
			
			/**
			 * 获取联络记录列表
			 * 
			 * @param currentPageNo
			 * @param rows
			 * @param handler
			 * @throws JSONException
			 */
			public static void getContactRecordList(int currentPageNo,int rows,
					AsyncHttpResponseHandler handler) throws JSONException {
				RequestParams params = new RequestParams();
				params.put("page", currentPageNo);
				params.put("rows", rows);
				try {
					post(ACTION_GET_CONTACT_RECORD_LIST, params, handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		 
		 /**
		  * 编辑产品
		  * @param products
		  * @param handler
		  * @throws JSONException
		  */
			public static void editSoProduts(JSONObject  products,
					AsyncHttpResponseHandler handler) throws JSONException {
				RequestParams params = new RequestParams();
				// The JSONObject is handed to RequestParams as an object. It is not turned into a
				// string first, as the editStr values elsewhere are.
				params.put("products", products);
				try {
					post(EDIT_SO_PRODUCTS, params, handler);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		 
	/**
	 * 获取日程列表
	 * 
	 * @param scheduleTime
	 * @param scheduleType
	 * @param currentPageNo
	 * @param rows
	 * @param handler
	 * @throws JSONException
	 */
	public static void getScheduleList(String scheduleTime, 
				String scheduleType,int currentPageNo,int rows,
				AsyncHttpResponseHandler handler) throws JSONException {
			 RequestParams params = new RequestParams();
			 params.put("scheduleTime", scheduleTime);
			 params.put("scheduleType", scheduleType);
			 params.put("page", currentPageNo);
			 params.put("rows", rows);
			 try {
				 post(ACTION_GET_SCHEDULE_LIST, params, handler);
			 } catch (Exception e) {
				 e.printStackTrace();
		 }
	 }
	

	/**
	 * 获取他人日程列表
	 * 
	 * @param personalUserId
	 * @param scheduleTime
	 * @param scheduleType
	 * @param currentPageNo
	 * @param rows
	 * @param handler
	 * @throws JSONException
	 */
	public static void getOtherScheduleList(int personalUserId,
				String scheduleTime, String scheduleType,int currentPageNo,int rows,
				AsyncHttpResponseHandler handler) throws JSONException {
		 
		 RequestParams params = new RequestParams();
		 params.put("personalUserId", personalUserId);
		 params.put("scheduleTime", scheduleTime);
		 params.put("scheduleType", scheduleType);
		 params.put("page", currentPageNo);
		 params.put("rows", rows);
		 try {
			 post(ACTION_OTHER_SCHEDULE_LIST, params, handler);
		 } catch (Exception e) {
			 e.printStackTrace();
		}
	}
		
	/**
	 * api/schedule/addSchedule
	 * 创建新日程
	 * @param content
	 * @param isAllDay
	 * @param startDate
	 * @param endDate
	 * @param ccPersonIds
	 * @param remark
	 * @param scheduleType
	 * @param handler
	 * @throws JSONException
	 */
	public static void createScheduleInfo(String content, int isAllDay,
			String startDate, String endDate,String ccPersonIds,
			String remark,int scheduleType,AsyncHttpResponseHandler handler)  throws JSONException{
		RequestParams params = new RequestParams();
		params.put("content", content);
		// The server keys are abbreviated: isAllDay goes as isaday, startDate as stime, endDate as
		// etime, ccPersonIds as ids, and remark as note.
		params.put("isaday", isAllDay);
		params.put("stime", startDate);
		params.put("etime", endDate);
		params.put("ids", ccPersonIds);
		params.put("note", remark);
		params.put("scheduleType", scheduleType);
		try {
			post(ACTION_CREATE_SCHEDULE, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * api/schedule/toScheduleDetail
	 * 获取日程详情 
	 * @param scheduleId
	 * @param handler
	 * @throws JSONException
	 */
	public static void getScheduleDetail(int scheduleId,AsyncHttpResponseHandler handler)  throws JSONException{
		RequestParams params = new RequestParams();
		// The schedule id is sent under the plain key id, as in deleteScheduleDetail.
		params.put("id", scheduleId);
		try {
			post(ACTION_GET_SCHEDULE_DETAIL, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

		
		
		
	/**
	 * api/schedule/delSchedule
	 * 删除日程
	 * @param scheduleId
	 * @param handler
	 * @throws JSONException
	 */
	public static void deleteScheduleDetail(int scheduleId,AsyncHttpResponseHandler handler)  throws JSONException{
		RequestParams params = new RequestParams();
		params.put("id", scheduleId);
		try {
			post(ACTION_DELETE_SCHEDULE, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * api/schedule/updateSchedule
	 * 修改日程
	 * @param scheduleId
	 * @param content
	 * @param isAllDay
	 * @param startDate
	 * @param endDate
	 * @param ccPersonIds
	 * @param remark
	 * @param scheduleType
	 * @param handler
	 * @throws JSONException
	 */
	public static void editScheduleInfo(int scheduleId, String content, int isAllDay,
			String startDate, String endDate,String ccPersonIds,
			String remark,int scheduleType,AsyncHttpResponseHandler handler)  throws JSONException{
		RequestParams params = new RequestParams();
		// This uses the same abbreviated keys as createScheduleInfo, plus id for the schedule
		// being edited.
		params.put("id", scheduleId);
		params.put("content", content);
		params.put("isaday", isAllDay);
		params.put("stime", startDate);
		params.put("etime", endDate);
		params.put("ids", ccPersonIds);
		params.put("note", remark);
		params.put("scheduleType", scheduleType);
		try {
			post(ACTION_EDIT_SCHEDULE, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * api/contact/insertContact.json
	 * 联系人创建
	 * @param json
	 * @param handler
	 */
	public static void insertContact(String json,
			AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("contact", json);
		try {
			post(CONTACT_INSERT_CONTACT, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * api/salesOppor/addContact.json
	 * 销售机会选择已存在的联系人
	 * @param contactStr
	 * @param handler
	 * @throws JSONException
	 */
	public static void addOpporContact(String contactStr,
				AsyncHttpResponseHandler handler)    throws JSONException{
		RequestParams params = new RequestParams();
		params.put("contact", contactStr);
		try {
			post(ADD_OPPOR_CONTACT, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * api/contact/queryContactApp
	 * 获取联系人列表
	 * @param customer_id
	 * @param enterprise_id
	 * @param page
	 * @param rows
	 * @param handler
	 * @throws JSONException
	 */
	public static void queryContactApp(String customer_id,
			String enterprise_id, int page, int rows, 
			AsyncHttpResponseHandler handler)  throws JSONException {
		RequestParams params = new RequestParams();
		// These keys are snake_case (customer_id, enterprise_id), unlike the camelCase keys of
		// most endpoints.
		params.put("customer_id", customer_id);
		params.put("enterprise_id", enterprise_id);
		params.put("page", page);
		params.put("rows", rows);
		try {
			post(CLIENT_CONTACT, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * api/salesOppor/querySalesOpporsApp.json
	 * 获取销售机会列表
	 * @param customerId
	 * @param enterprise_id
	 * @param page
	 * @param rows
	 * @param handler
	 * @throws JSONException
	 */
	public static void querySalesOpporsApp(String customerId,
				String enterprise_id,int page,int rows,AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		// customerId is sent as customer_id, matching queryContactApp.
		params.put("customer_id", customerId);
		params.put("enterprise_id", enterprise_id);
		params.put("page", page);
		params.put("rows", rows);
		try {
			post(CLIENT_SAILOPPOR, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * api/contact/getContactSaleOpporsApp.json
	 * 获取联系人销售机会
	 * @param contactId
	 * @param page
	 * @param rows
	 * @param handler
	 * @throws JSONException 
	 */
	public static void getContactSaleOpporsApp(String contactId, int page, int rows,
			AsyncHttpResponseHandler handler)   throws JSONException{
		RequestParams params = new RequestParams();
		params.put("contactId", contactId);
		params.put("page", page);
		params.put("rows", rows);
		try {
			post(CONTACT_SALE_OPPORS, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 联系人关联创建销售机会
	 * 
	 * @param contactId
	 *            联系人id
	 * @param entity
	 *            销售机会信息
	 * @param handler
	 */
	public static void addSaleOppor(String contactId, String entity,
			AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("contactId", contactId);
		params.put("entity", entity);
		
		try {
			post(ADD_SALE_OPPOR, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 传入报告ID删除指定报告
	 * 
	 * @param reportId
	 * @param handler
	 * @throws JSONException
	 */
	public static void deleteReport(int reportId,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("reportId", reportId);
		try {
			post(ACTION_DELETE_REPORT, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取日程标记
	 * 
	 * @param personalUserId
	 * @param startDate
	 * @param endDate
	 * @param handler
	 * @throws JSONException
	 */
	public static void getScheduleFlags(int personalUserId, String startDate, String endDate,
			AsyncHttpResponseHandler handler) throws JSONException {
		RequestParams params = new RequestParams();
		params.put("personalUserId", personalUserId);
		// startDate and endDate go out as startTime and endTime.
		params.put("startTime", startDate);
		params.put("endTime", endDate);

		try {
			post(ACTION_GET_SCHEDULE_FLAGS, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * api/pm/updateUserAppId
	 * 
	 * 修改用户的appid
	 * @param appDeviceId
	 */
	public static void updateUserAppId(String appDeviceId,
			AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("appDeviceId", appDeviceId);
		
		try {
			post(UPDATE_USER_APP_ID, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * api/pm/getCurrentPmUser
	 * 获取 帐号信息 进行校验
	 * @param handler
	 */
	public static void getCurrentPmUser(AsyncHttpResponseHandler handler){
		// Only the fields added by post are sent, to SAFETY_VERIFI.
		RequestParams params = new RequestParams();

		try {
			post(SAFETY_VERIFI, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * api/sysUserInfo/mobileIsRegistered.json
	 * 检测手机号码是否可以注册
	 * @param mobile
	 * @param handler
	 */
	public static void	mobileIsRegistered(String mobile,AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		try {
			post(MOBULE_IS_REGIST, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * api/sysUserInfo/generateCheckMobileCode.json
	 * 生成手机验证码
	 * @param mobile
	 * @param handler
	 */
	public static void generateCheckMobileCode(String mobile,AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		try {
			post(GENER_CHECK_MOBILE_CODE, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * api/sysUserInfo/checkMobileCode.json
	 * 验证手机验证码
	 * @param mobile
	 * @param checkCode
	 * @param handler
	 */
	public static void checkMobileCode(String mobile,String checkCode,AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("checkCode", checkCode);
		try {
			post(CHECK_MOBILE_CODE, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * api/sysUserInfo/emailIsRegistered.json
	 * 检测邮箱是否可以被注册
	 * @param email
	 * @param handler
	 */
	public static void	emailIsRegistered(String email,AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("email", email);
		try {
			post(EMAIL_IS_REGIST, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * api/sysUserInfo/generateCheckEmailCode.json
	 * 生成邮箱验证码
	 * @param email
	 * @param handler
	 */
	public static void generateCheckEmailCode(String email,AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("email", email);
		try {
			post(GENER_CHECK_EMAIL_CODE, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * api/sysUserInfo/checkEmailCode.json
	 * 验证邮箱验证码
	 * @param email
	 * @param checkCode
	 * @param handler
	 */
	public static void checkEmailCode(String email,String checkCode,AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("email", email);
		params.put("checkCode", checkCode);
		try {
			post(CHECK_EMAIL_CODE, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 整体搜索接口
	 * 
	 * @param page
	 * @param rows
	 * @param content
	 * @param handler
	 */
	public static void searchAllApp(int page,int rows,String content,AsyncHttpResponseHandler handler){
    	RequestParams params = new RequestParams();
    	// The four search calls below share the keys content, page and rows and differ only in
    	// path.
    	params.put("content", content);
    	params.put("page", page);
		params.put("rows", rows);
		try {
			post(SEARCH_ALL_APP, params, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * 根据名称搜索客户
	 * @param page
	 * @param rows
	 * @param content
	 * @param handler
	 */
	  public static void getCustomerBySearch(int page,int rows,String content,AsyncHttpResponseHandler handler){
	    	RequestParams params = new RequestParams();
	    	params.put("content", content);
	    	params.put("page", page);
			params.put("rows", rows);
			try {
				post(SEARCH_ALL_APP_CUSTOMER, params, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
	  }
	  
	  /**
	   * 根据名称搜索线索
	   * @param page
	   * @param rows
	   * @param content
	   * @param handler
	   */
	    public static void getClueBySearch(int page,int rows,String content,AsyncHttpResponseHandler handler){
	    	RequestParams params = new RequestParams();
	    	params.put("content", content);
	    	params.put("page", page);
			params.put("rows", rows);
			try {
				post(SEARCH_ALL_APP_CLUE, params, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	  /**
	   * 根据名称搜索销售机会
	   * @param page
	   * @param rows
	   * @param content
	   * @param handler
	   */
	    public static void getOpporsBySearch(int page,int rows,String content,AsyncHttpResponseHandler handler){
	    	RequestParams params = new RequestParams();
	    	params.put("content", content);
	    	params.put("page", page);
			params.put("rows", rows);
			try {
				post(SEARCH_ALL_APP_SALESOPPOR, params, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	  /**
	   * 根据名称搜索联系人
	   * @param page
	   * @param rows
	   * @param content
	   * @param handler
	   */
	    public static void getContactBySearch(int page,int rows,String content,AsyncHttpResponseHandler handler){
	    	RequestParams params = new RequestParams();
	    	params.put("content", content);
	    	params.put("page", page);
			params.put("rows", rows);
			try {
				post(SEARCH_ALL_APP_CONTACT, params, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	   	
	    /**
	     * 获取单个跟进动态
	     * @param activityId
	     * @param handler
	     */
	    public static void getFollowDetailInfo(int activityId,AsyncHttpResponseHandler handler){
	    	RequestParams params = new RequestParams();
	    	// The activity id goes to ACTION_ACTIVITY_DETAIL directly, not through an API_METHOD
	    	// index.
	    	params.put("activityId", activityId);
	    	try {
				post(ACTION_ACTIVITY_DETAIL, params, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }

}
