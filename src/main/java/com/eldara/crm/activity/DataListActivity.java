/*
 * Hosts one of six CRM list screens (pages 1 to 5 and 7), chosen by the data_list_page intent
 * extra, by placing that page's list fragment in a frame and building a title popup menu, a
 * two-tab filter panel and an add button around it. onCreate reads the intent extras and then
 * calls findViews, setValues and setListeners in that order, because each step uses views or
 * panels the one before it created. Choices made in the title menu, the sort panel and the filter
 * panel all end in setParaData, which builds a new RequestParams and passes it to the fragment
 * through noticyData. The add button opens an entry screen or a bottom dialog; a camera capture
 * goes to BCRSDKHelper, whose recognition result returns through bcrSDKListener.
 */
package com.eldara.crm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.domain.ClassifyBean;
import com.eldara.crm.domain.FilterContentBean;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.AuthorManager;
import com.eldara.crm.utils.BCRSDKHelper;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.widget.ExpandTabView;
import com.eldara.crm.widget.PopDialog;
import com.eldara.crm.widget.PopMenu;
import com.eldara.crm.widget.ViewDialog;
import com.eldara.crm.widget.ViewMiddle;
import com.eldara.crm.widget.hzlist.HorizontalListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener, so a single onClick serves the back, add and search icons, the
 * title label, and the reset and sure buttons inside the filter panel; each of those views
 * registers this activity in findViews or setListeners.
 */
public class DataListActivity extends BaseActivity implements View.OnClickListener {

    // 返回
    private ImageView data_list_back_iv;
    // 标题栏
    private RelativeLayout data_list_title_rl;
    // 添加
    private ImageView data_list_add_iv;
    // 搜索
    private ImageView data_list_search_iv;
    // 导入
    private ImageView data_list_lead_iv;
    // 中间名字
    private TextView data_list_title_name_tv;
    // 中间名字
    private LinearLayout data_list_title_name_ll;

    // 替换布局
    private FrameLayout data_list_framelayout;
    private FragmentManager fragmentManager;
    /**
     * Opened once in setValues and committed once at the end of its valid-page branch; nothing
     * else in the class reuses it.
     */
    private FragmentTransaction transaction;
    /**
     * Holds the list fragment that setValues creates for the current page. setParaData and
     * setParaForData cast it to that page's fragment class, so a page branch here must create the
     * class the later casts expect.
     */
    private Fragment campaignFragment;

    /**
     * 筛选
     * */
    private ExpandTabView expandTabView;
    private ImageView imageClassify;
    private ImageView imageSort;
    private TextView textClassify;
    private TextView textSort;
    // 新增
    private LinearLayout classifyLinear;
    /**
     * Panel behind tab 0. It lists the classifyList labels, and the label chosen there picks the
     * sort field in setListeners.
     */
    private ViewDialog viewLeft;
    /**
     * Panel behind tab 1. The left side lists sortList and the right side shows the
     * rightDetailArray columns. The user's picks are read back as FilterContentBean entries, each
     * holding a left and right position and a right string.
     */
    private ViewMiddle viewMiddle;
    private RelativeLayout linearClassify;
    private RelativeLayout linearSort;

    /**
     * Parallel lists handed to expandTabView. Index 0 pairs viewLeft with linearClassify and index
     * 1 pairs viewMiddle with linearSort, which is why the tab click handler treats selectPosition
     * 0 as the classify tab and 1 as the sort tab.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();
    private ArrayList<View> linearArray = new ArrayList<View>();
    /**
     * Left-tab labels, built once in onCreate from the left_filter string array.
     */
    private List<ClassifyBean> classifyList;
    /**
     * Left-hand entries of the filter panel, rebuilt from a page-specific string array in
     * setValues. Entry i must line up with column i of rightDetailArray and with leftPosition i in
     * setParaData.
     */
    private List<ClassifyBean> sortList;
    private String[] leftDataArray;
    private String[] rightDataArray;
    /**
     * Right-hand option columns of the filter panel, one per left entry. Column j of the outer
     * array answers leftPosition j and option k answers rightPosition k. Column 0 starts empty on
     * pages 1 to 5 and is filled with user ids in onActivityResult; column 2 on page 2 is filled
     * from clueSource by mHandler.
     */
    private String[][] rightDetailArray;

    /**
     * Scratch fields reused for each entry while getDictValuesByTypeId parses the dictionary
     * response into clueSource.
     */
    private JSONArray dataArray;
    private JSONObject dataObject;
    private Map<String, Object> dataMap;

    // 重置
    private TextView rigionReset;
    // 确定
    private TextView rigionSure;

    /**
     * Snapshot of the filter panel's current selections, read again from viewMiddle before each
     * reset or query build.
     */
    private List<FilterContentBean> filterContentBeans;
    private FilterContentBean filterContentBean;

    /**
     * Captured once in onCreate. Every month and quarter range in conversionData is measured from
     * this instant, not from the moment a filter is applied.
     */
    private Date nowTime;
    private Date begin_date;
    private Date stop_date;

    /**
     * Measured height of the title bar; setValues adds the status bar height to it to place the
     * title popup menu below both.
     */
    private int viewHeight1;
    private int viewHeight2;
    // 用来判断是从那个界面跳转的
    private int page;

    // 请求参数
    private RequestParams params;

    /**
     * Scratch array used to rebuild one filter column, either column 2 from clueSource or column 0
     * from personList, before it is stored in rightDetailArray.
     */
    private String[] right;
    /**
     * 渲染线索来源
     * **/
    private List<Map<String, Object>> clueSource;
    /**
     * 渲染负责人
     * **/
    private ArrayList<Map<String, Object>> personList;

    /**
     * Shared by every launch path in the class; each path assigns a new Intent before using it, so
     * no extras carry over from one launch to the next.
     */
    private Intent mIntent;

    /**
     * Count handed to popDialog.initData along with the action list. setValues lowers it to 2 for
     * pages 3 and 4; page 7 keeps the initial 3.
     */
    private int flagMoreItem = 3; // 默认显示3个图标
    private PopDialog popDialog;

    /**
     * Date-range code from the intent, in the same 1 to 9 scale as conversionData; -1 means no
     * preset. Any other value makes setValues call setParaForData.
     */
    private int dataType;
    private RelativeLayout bottomLayout;
    private HorizontalListView myRecyclerView;

    /**
     * 来源模块
     ********/
    private String crmId;
    // 客户名称
    private String crmName = "";
    // 客户id
    private String customerId;
    // 序号
    private int moduleFromId = -1;
    /**
     * Both default to -1 when the intent lacks them and are forwarded unchanged to the entry
     * screens that receive the customer context.
     */
    private int personalUserId = -1;
    private int crmNameId = -1;
    // 返回经办人的权限类型
    private int roleType;
    /********
     * 来源模块
     **/

    private PopMenu popMenu;
    /**
     * Filter bar holding the two tab headers; expandTabView anchors its panels to it, and
     * findViews hides it in customer-context mode.
     */
    private LinearLayout conSeleLayout;
    /**
     * Title popup labels for the current page, chosen in setValues. Position i of this array
     * becomes list type i + 1. If it is still null after setValues, the page was not recognised
     * and the activity finishes.
     */
    String[] menuFilter = null;

    /**
     * Request code whose result carries a "persons" list; onActivityResult turns that list into
     * filter column 0.
     */
    private final static int REQUEST = 600;
    /**
     * Request code for the camera capture started by launchCameraScan; its result triggers card
     * recognition of the saved image.
     */
    private int cardScanCode = 178;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can safely touch viewMiddle when the dictionary response arrives.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 rebuilds the whole clue-source column from clueSource, so repeated
                    // messages just redraw the same names. Option k shows clueSource entry k's
                    // dictName, with no leading "不限" entry.
                    if (rightDetailArray.length >= 2) {
                        right = new String[clueSource.size()];
                        for (int i = 0; i < clueSource.size(); i++) {
                            right[i] = (String) clueSource.get(i).get("dictName");
                        }
                        rightDetailArray[2] = right;
                    }
                    // Pushes the updated columns to the filter panel even when the length check
                    // skipped the rebuild.
                    viewMiddle.notifyData(sortList, rightDetailArray);
                    break;
            }
        }
    };
    /**
     * This page's entry from AuthorManager's button permissions, looked up in setValues by the
     * page number as an integer key; only its "Add" value is read.
     */
    Map<String, Object> buttonAuthorMap;

    /**
     * List-type code taken from the title popup as position + 1. It starts at 1 to match
     * menuFilter[0], which setValues shows as the first title. setParaData sends it as listType,
     * type or searchType depending on the page.
     */
    int type = 1;

    // PopupMenu处理
    AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 设置数据参数
            if (page == 1) {
                // Every listed page maps the clicked position the same way, so position 0 gives
                // type 1 and position 2 gives type 3. For page numbers not listed here the type
                // stays unchanged.
                type = position + 1;
            } else if (page == 2) {
                type = position + 1;
            } else if (page == 3) {
                type = position + 1;
            } else if (page == 4) {
                type = position + 1;
            } else if (page == 5) {
                type = position + 1;
            } else if (page == 7) {
                type = position + 1;
            }
            // The list reloads with the new type before the title changes; the title then shows
            // the chosen label, keeping the title and the sent type in step.
            setParaData();
            // 设置选中之后设置标题名字
            data_list_title_name_tv.setText(menuFilter[position]);
            popMenu.dismissPopupWindow();
        }
    };

    /**
     * Registered on the title popup menu; its onDismiss does nothing, so closing the menu leaves
     * the type and title unchanged.
     */
    PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {

        }
    };

    /**
     * Sent with every setParaData request. Nothing in this class changes it, so lists are always
     * requested in descending order of sortdatafield.
     */
    private String sortorder = "desc";
    /**
     * Set by the left-tab listener to create_date or last_modify_date; starts at create_date to
     * match the newest-first default.
     */
    private String sortdatafield = "create_date";

    // 加入BCRSDK相关代码
    BCRSDKHelper.IBCRSDKCallback bcrSDKListener = new BCRSDKHelper.IBCRSDKCallback() {
        // 扫描结果回调
        @Override
        public void cardScanResult(JSONObject cardInfo) {
            CommonUtils.LOGV("samton", "cardInfo = " + cardInfo.toString());
            // Only pages 3 and 4 react to scan results; on other pages the recognized data is
            // dropped.
            if (page == 3) {
                // A result whose JSON text is exactly "{}" carries no recognized fields, so the
                // code falls back to opening the blank manual entry form instead of a prefilled
                // one.
                if (!cardInfo.toString().equals("{}")) {
                    // 客户新增名片扫描
                    mIntent = new Intent(DataListActivity.this, CrmSheetActivity.class);
                    // The recognized card goes to the sheet as its JSON text; isEdit 2 with mode 0
                    // marks it as a prefilled new record, unlike the blank add form (isEdit 3,
                    // mode 1).
                    mIntent.putExtra("dataJsonString", cardInfo.toString());
                    mIntent.putExtra("isEdit", 2);
                    mIntent.putExtra("moduleId", 2); // 2:新建客户信息
                    mIntent.putExtra("mode", 0);
                    startActivity(mIntent);
                } else {
                    // 新建客户基础数据
                    mIntent = new Intent(DataListActivity.this, CrmSheetActivity.class);
                    mIntent.putExtra("isEdit", 3); // 3:ADD
                    mIntent.putExtra("moduleId", 2); // 2:新建客户基础数据
                    mIntent.putExtra("mode", 1); // 1:手动输入
                    // The manual fallback uses startActivityForResult with request code 2, while
                    // the prefilled path above uses plain startActivity; onActivityResult has no
                    // branch for code 2.
                    startActivityForResult(mIntent, 2);
                }
            } else if (page == 4) {
                if (!cardInfo.toString().equals("{}")) {
                    // 联系人新增名片扫描
                    mIntent = new Intent(DataListActivity.this, CrmSheetActivity.class);
                    mIntent.putExtra("dataJsonString", cardInfo.toString());
                    // Prefills crmName with the card's customerName, or an empty string. When a
                    // customer context exists, the crmName put inside the following block replaces
                    // it with the context's name.
                    mIntent.putExtra("crmName", cardInfo.optString("customerName", ""));
                    mIntent.putExtra("isEdit", 2);
                    mIntent.putExtra("moduleId", 1); // 1:新建联系人
                    mIntent.putExtra("mode", 0);
                    // A non-empty crmId means the screen was opened for one customer, so the new
                    // contact inherits that customer's ids and owner.
                    if (crmId != null && !crmId.equals("")) {
                        mIntent.putExtra("crmId", crmId);
                        mIntent.putExtra("customerId", customerId);
                        mIntent.putExtra("crmName", crmName);
                        mIntent.putExtra("moduleFromId", moduleFromId);
                        mIntent.putExtra("personalUserId", personalUserId);
                    }
                    startActivity(mIntent);
                } else {
                    // 新建联系人
                    mIntent = new Intent(DataListActivity.this, CrmSheetActivity.class);
                    mIntent.putExtra("isEdit", 3); // 3:ADD
                    mIntent.putExtra("moduleId", 1); // 1:新建联系人
                    mIntent.putExtra("mode", 1); // 1:手动输入
                    if (crmId != null && !crmId.equals("")) {
                        mIntent.putExtra("crmId", crmId);
                        mIntent.putExtra("customerId", customerId);
                        mIntent.putExtra("crmName", crmName);
                        mIntent.putExtra("moduleFromId", moduleFromId);
                        mIntent.putExtra("personalUserId", personalUserId);
                    }
                    startActivity(mIntent);
                }
            }
        }

        // 处理拍照结果回调
        @Override
        public void cardScanPicture(Bitmap bmp) {
            // 不处理该回调
        }
    };
    // 底部弹出选项点击事件监听
    PopDialog.IOnActionItemClickListener onActionItemClickListener = new PopDialog.IOnActionItemClickListener() {

        // actionId is the item's index in the string array setValues used to build the dialog, so
        // for pages 3 and 4 index 0 is the camera and index 1 is manual entry.
        @Override
        public void itemClick(int actionId, String itemName) {

            if (page == 3) {
                switch (actionId) {
                    // The camera path returns through onActivityResult with cardScanCode, and the
                    // card data arrives later in bcrSDKListener.cardScanResult, not here.
                    case 0: // 用相机拍摄名片
                        // jar包添加图片识别成功以后将直接返回识别的数据
                        launchCameraScan();
                        break;
                    case 1: // 手动输入新建客户
                        // 新建客户基础数据
                        mIntent = new Intent(DataListActivity.this, CrmSheetActivity.class);
                        mIntent.putExtra("isEdit", 3); // 3:ADD
                        mIntent.putExtra("moduleId", 2); // 2:新建客户基础数据
                        mIntent.putExtra("mode", 1); // 1:手动输入
                        // Same blank customer form as the empty-scan fallback in bcrSDKListener,
                        // with the same request code 2.
                        startActivityForResult(mIntent, 2);
                        break;
                    default:
                        break;
                }

            } else if (page == 4) {
                switch (actionId) {
                    case 0: // 用相机拍摄名片
                        launchCameraScan();
                        break;
                    case 1: // 手动输入新建联系人
                        // 新建联系人
                        mIntent = new Intent(DataListActivity.this, CrmSheetActivity.class);
                        mIntent.putExtra("isEdit", 3); // 3:ADD
                        mIntent.putExtra("moduleId", 1); // 1:新建联系人
                        mIntent.putExtra("mode", 1); // 1:手动输入
                        // Contacts created from a customer context carry that customer's ids,
                        // name, source module and owner, matching the scan path in bcrSDKListener.
                        if (crmId != null && !crmId.equals("")) {
                            mIntent.putExtra("crmId", crmId);
                            mIntent.putExtra("customerId", customerId);
                            mIntent.putExtra("crmName", crmName);
                            mIntent.putExtra("moduleFromId", moduleFromId);
                            mIntent.putExtra("personalUserId", personalUserId);
                        }
                        startActivity(mIntent);
                        break;
                    default:
                        break;
                }
            } else if (page == 7) {
                switch (actionId) {
                    case 0: // 日报
                        // 新建日报
                        mIntent = new Intent(DataListActivity.this,
                                OfficeCreateReportActivity.class);
                        mIntent.putExtra("reportType", 0); // 0日报
                        mIntent.putExtra("mode", 1); // 1:手动输入
                        // Each report type gets its own request code (301, 302, 303) so a result
                        // can tell which form returned; onActivityResult here only handles REQUEST
                        // and cardScanCode.
                        startActivityForResult(mIntent, 301); // 301
                        // 日报请求码
                        break;
                    case 1: // 周报
                        // 新建周报
                        mIntent = new Intent(DataListActivity.this,
                                OfficeCreateReportActivity.class);
                        mIntent.putExtra("reportType", 1); // 1周报
                        mIntent.putExtra("mode", 1); // 1:手动输入
                        startActivityForResult(mIntent, 302); // 302
                        // 周报请求码
                        break;
                    case 2: // 月报
                        // 新建月报
                        mIntent = new Intent(DataListActivity.this,
                                OfficeCreateReportActivity.class);
                        mIntent.putExtra("reportType", 2); // 2月报
                        mIntent.putExtra("mode", 1); // 1:手动输入
                        startActivityForResult(mIntent, 303); // 303
                        // 月报请求码
                        break;
                    default:
                        break;
                }
            }
        }

    };
    // 筛选日期参数格式
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * File path the camera was told to write to. launchCameraScan sets it and onActivityResult
     * reads it when cardScanCode returns, so it must survive between those two calls.
     */
    private String mImagePath;

    /**
     * 创建一个activity
     * */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aty_data_list);
        // Created before setValues runs, because the dictionary callback and onActivityResult fill
        // these lists later.
        clueSource = new ArrayList<Map<String, Object>>();
        personList = new ArrayList<Map<String, Object>>();
        classifyList = new ArrayList<ClassifyBean>();
        // Left-tab labels come from resources; setValues shows entry 0 as the tab's initial title,
        // so the array must not be empty.
        leftDataArray = getResources().getStringArray(R.array.left_filter);
        for (int i = 0; i < leftDataArray.length; i++) {
            ClassifyBean classifyBean = new ClassifyBean();
            classifyBean.setName(leftDataArray[i]);
            classifyList.add(classifyBean);
        }

        sortList = new ArrayList<ClassifyBean>();

        // Fixed here for the life of the activity; see the nowTime field.
        nowTime = new Date();

        // A non-empty crmId switches the screen into customer-context mode. findViews then hides
        // filtering, search and import, and fragment arguments and entry intents receive the
        // context ids.
        crmId = getIntent().getStringExtra("crmId");
        crmName = getIntent().getStringExtra("crmName");
        customerId = getIntent().getStringExtra("customerId");
        moduleFromId = getIntent().getIntExtra("moduleFromId", -1);
        personalUserId = getIntent().getIntExtra("personalUserId", -1);
        crmNameId = getIntent().getIntExtra("crmNameId", -1);
        // 传入的筛选日期类型
        dataType = getIntent().getIntExtra("dataType", -1);

        // 返回经办人的权限类型
        roleType = getIntent().getIntExtra("roleType", 1);

        // Logs the context extras on entry, for tracing which customer context opened the screen.
        CommonUtils.LOGV("samton", "before DataList crmId = " + crmId + " crmName = " + crmName
                + " moduleFromId = " + moduleFromId);

        // 注册方法
        findViews();// 查找view
        // Order matters: setValues reads the views found by findViews, and setListeners attaches
        // to viewLeft, viewMiddle and the buttons that setValues creates or finds.
        setValues(); // 设置值
        setListeners(); // 绑定监听器
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        // Collapses any open filter panel whenever the activity leaves the screen, so it is closed
        // when the user returns.
        super.onStop();
        // 减少弹窗的坑
        expandTabView.onPressBack();
    }

    /**
     * 查找view的id
     */
    private void findViews() {

        // 标题栏
        data_list_title_rl = (RelativeLayout) findViewById(R.id.data_list_title_rl);

        // 查找view
        data_list_back_iv = (ImageView) findViewById(R.id.data_list_back_iv);
        data_list_add_iv = (ImageView) findViewById(R.id.data_list_add_iv);
        data_list_search_iv = (ImageView) findViewById(R.id.data_list_search_iv);
        data_list_lead_iv = (ImageView) findViewById(R.id.data_list_lead_iv);
        // 中间是需要变的值
        data_list_title_name_ll = (LinearLayout) findViewById(R.id.data_list_title_name_ll);
        data_list_title_name_tv = (TextView) findViewById(R.id.data_list_title_name_tv);

        // Clicks on these four views go to this activity's onClick; the filter panel buttons are
        // registered later in setListeners.
        data_list_back_iv.setOnClickListener(this);
        data_list_add_iv.setOnClickListener(this);
        data_list_search_iv.setOnClickListener(this);
        data_list_title_name_ll.setOnClickListener(this);

        // 替换布局
        data_list_framelayout = (FrameLayout) findViewById(R.id.data_list_framelayout);

        // 筛选的布局
        expandTabView = (ExpandTabView) findViewById(R.id.id_expand_tab_view);
        classifyLinear = (LinearLayout) findViewById(R.id.id_classify_linear);
        linearClassify = (RelativeLayout) findViewById(R.id.id_linear_classify);
        data_list_title_rl = (RelativeLayout) findViewById(R.id.data_list_title_rl);
        linearSort = (RelativeLayout) findViewById(R.id.id_linear_sort);
        textClassify = (TextView) findViewById(R.id.id_text_classify);
        textSort = (TextView) findViewById(R.id.id_text_sort);

        imageClassify = (ImageView) findViewById(R.id.id_sort_condition_classify);
        imageSort = (ImageView) findViewById(R.id.id_sort_condition_sort);

        // Filter bar that expandTabView anchors its drop-down panels to.
        conSeleLayout = (LinearLayout) findViewById(R.id.id_con_sele_layout);

        // 底部弹窗
        popDialog = new PopDialog(this, false);

        // Customer-context mode: the list is already limited to one customer, so the filter bar,
        // tab view, import icon and search icon are all hidden.
        if (!(crmId == null || crmId.equals(""))) {
            conSeleLayout.setVisibility(View.GONE);
            expandTabView.setVisibility(View.GONE);
            data_list_lead_iv.setVisibility(View.GONE);
            data_list_search_iv.setVisibility(View.GONE);
        }

    }

    /**
     * 设置值
     */
    @SuppressLint("CommitTransaction")
    private void setValues() {
        // The sort tab starts with the first left label as its title.
        textClassify.setText(leftDataArray[0]);


        // Uses the support FragmentManager because the list fragments are support-library
        // fragments.
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        viewLeft = new ViewDialog(this, classifyList);
        // rightDetailArray is still null at this point; the page's real columns reach the panel
        // through notifyData after the page branch below.
        viewMiddle = new ViewMiddle(this, sortList, rightDetailArray);

        // 从主界面跳过来的时候，判断是那个界面跳过来的。
        page = getIntent().getIntExtra("data_list_page", -1);
        // finish() does not stop this method. With an invalid page no menuFilter is chosen, so the
        // check further down finishes again and returns before the popup menu is built.
        if (page == -1) {
            // 无效的
            Toast.makeText(this, "无效页面，正在关闭", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Pages 1 to 5 look up their button permission with the page number as the module key;
            // page 7 does no lookup and always shows the add icon.
            if (page == 1) {

                // 读取市场活动的“新增”权限，权限比较仅以此参数为依据
                // 读取服务端返回的权限数据并显示相应的权限按钮
                buttonAuthorMap = (Map) AuthorManager.getInstance().getButtonsAuthor();
                buttonAuthorMap = (Map<String, Object>) buttonAuthorMap.get(1);

                // An "Add" value of 0 hides the icon with INVISIBLE, which keeps its layout space
                // so the other title icons do not shift.
                if ((Integer) buttonAuthorMap.get("Add") == 0) {
                    data_list_add_iv.setVisibility(View.INVISIBLE);
                }

                // Columns for page 1: 0 owners (filled later), 1 state, 2 activity type, 3 date
                // range. Option positions are sent as numbers, with 0 ("不限") skipped for state and
                // type; the date column's order matches conversionData's cases 0 to 9.
                rightDetailArray = new String[][]{new String[0],
                        new String[]{"不限", "已计划", "计划中", "已结束", "中止"},
                        new String[]{"不限", "促销活动", "品牌活动", "研讨会", "搜索引擎 ", "广告", "公共关系",
                                "电话营销", "短信营销", "邮件营销", "合作伙伴", "其他"},
                        new String[]{"不限", "本月", "本季度", "本年", "今天", "上周", "本周", "下周", "上月",
                                "下月"}};
                // 市场活动
                data_list_title_name_tv.setText("市场活动");
                // Cleared before refilling, so the left list holds only this page's labels.
                sortList.clear();
                rightDataArray = getResources().getStringArray(R.array.market_right_filter);
                for (int i = 0; i < rightDataArray.length; i++) {
                    ClassifyBean classifyBean = new ClassifyBean();
                    classifyBean.setName(rightDataArray[i]);
                    sortList.add(classifyBean);
                }
                // Creates the page's fragment and adds it into the frame within the pending
                // transaction.
                if (campaignFragment == null) {
                    campaignFragment = new MarketFragment();
                    transaction.add(R.id.data_list_framelayout, campaignFragment);
                } else {
                    transaction.show(campaignFragment);
                }
                // Arguments are set before commit, while the fragment is still unattached, so it
                // sees crmId when it is created.
                if (!(crmId == null || crmId.equals(""))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("crmId", crmId);
                    campaignFragment.setArguments(bundle);
                }
            } else if (page == 2) {
                // 读取销售线索的“新增”权限，权限比较仅以此参数为依据
                // 读取服务端返回的权限数据并显示相应的权限按钮
                buttonAuthorMap = (Map) AuthorManager.getInstance().getButtonsAuthor();
                buttonAuthorMap = (Map<String, Object>) buttonAuthorMap.get(2);

                if ((Integer) buttonAuthorMap.get("Add") == 0) {
                    data_list_add_iv.setVisibility(View.INVISIBLE);
                }

                // Columns for page 2: 0 contacts, 1 follow-up state, 2 clue sources (empty until
                // the dictionary request answers), 3 date range.
                rightDetailArray = new String[][]{new String[0],
                        new String[]{"不限", "已记录", "进行中", "已结束", "中止"}, new String[0],
                        new String[]{"不限", "本月", "本季度", "本年", "今天", "上周", "本周", "下周", "上月",
                                "下月"}};
                // 销售线索
                data_list_title_name_tv.setText("销售线索");
                // Asynchronous request; column 2 stays empty until the response reaches mHandler,
                // so an early clue-source pick sends nothing for that column.
                getDictValuesByTypeId("102");
                sortList.clear();
                rightDataArray = getResources()
                        .getStringArray(R.array.sales_leads_right_filter);
                for (int i = 0; i < rightDataArray.length; i++) {
                    ClassifyBean classifyBean = new ClassifyBean();
                    classifyBean.setName(rightDataArray[i]);
                    sortList.add(classifyBean);
                }
                if (campaignFragment == null) {
                    campaignFragment = new SalesLeadsFragment();
                    transaction.add(R.id.data_list_framelayout, campaignFragment);
                } else {
                    transaction.show(campaignFragment);
                }
                if (!(crmId == null || crmId.equals(""))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("crmId", crmId);
                    bundle.putInt("moduleFromId", moduleFromId);
                    // Besides crmId, the leads fragment also receives moduleFromId.
                    campaignFragment.setArguments(bundle);
                }
            } else if (page == 3) {

                // 只读取，新建客户的权限数据
                buttonAuthorMap = (Map) AuthorManager.getInstance()
                        .getButtonsAuthor();
                buttonAuthorMap = (Map<String, Object>) buttonAuthorMap.get(3);

                if ((Integer) buttonAuthorMap.get("Add") == 0) {
                    data_list_add_iv.setVisibility(View.INVISIBLE);
                }

                // Columns for page 3: 0 owners, 1 customer level, 2 industry (no "不限" entry, so
                // position 0 is the first industry), 3 date range. Unlike pages 1, 2, 4 and 5,
                // this branch passes no crmId arguments to its fragment.
                rightDetailArray = new String[][]{new String[0],
                        new String[]{"不限", "A(重点客户)", "B(普通客户)", "C(非优先客户)"},
                        new String[]{"金融", "电信", "教育", "高科技", "政府", "制造业", "服务", "能源",
                                "零售", "媒体", "娱乐", "咨询"},
                        new String[]{"不限", "本月", "本季度", "本年", "今天", "上周", "本周", "下周", "上月",
                                "下月"}};
                // 客户
                data_list_title_name_tv.setText("客户");
                sortList.clear();
                rightDataArray = getResources().getStringArray(R.array.customer_right_filter);
                for (int i = 0; i < rightDataArray.length; i++) {
                    ClassifyBean classifyBean = new ClassifyBean();
                    classifyBean.setName(rightDataArray[i]);
                    sortList.add(classifyBean);
                }
                if (campaignFragment == null) {
                    campaignFragment = new ClientFragment();
                    transaction.add(R.id.data_list_framelayout, campaignFragment);
                } else {
                    transaction.show(campaignFragment);
                }
            } else if (page == 4) {
                buttonAuthorMap = (Map) AuthorManager.getInstance().getButtonsAuthor();
                buttonAuthorMap = (Map<String, Object>) buttonAuthorMap.get(4);

                if ((Integer) buttonAuthorMap.get("Add") == 0) {
                    data_list_add_iv.setVisibility(View.INVISIBLE);
                }

                // Page 4 has only two columns, owners and date range, so setParaData reads the
                // date at leftPosition 1 rather than 3.
                rightDetailArray = new String[][]{new String[0],
                        new String[]{"不限", "本月", "本季度", "本年", "今天", "上周", "本周", "下周",
                                "上月", "下月"}};
                // 联系人
                data_list_title_name_tv.setText("联系人");
                sortList.clear();
                rightDataArray = getResources()
                        .getStringArray(R.array.contacts_right_filter);
                for (int i = 0; i < rightDataArray.length; i++) {
                    ClassifyBean classifyBean = new ClassifyBean();
                    classifyBean.setName(rightDataArray[i]);
                    sortList.add(classifyBean);
                }
                if (campaignFragment == null) {
                    campaignFragment = new LinkManFragment();
                    transaction.add(R.id.data_list_framelayout, campaignFragment);
                } else {
                    transaction.show(campaignFragment);
                }
                if (!(crmId == null || crmId.equals(""))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("crmId", crmId);
                    bundle.putInt("moduleFromId", moduleFromId);
                    campaignFragment.setArguments(bundle);
                }
            } else if (page == 5) {
                buttonAuthorMap = (Map) AuthorManager.getInstance().getButtonsAuthor();
                buttonAuthorMap = (Map<String, Object>) buttonAuthorMap.get(5);

                if ((Integer) buttonAuthorMap.get("Add") == 0) {
                    data_list_add_iv.setVisibility(View.INVISIBLE);
                }

                // Column 2 holds amount bands whose positions 0 to 5 match the min/max pairs in
                // setParaData. For example, position 3 sends 100000 to 999999.
                rightDetailArray = new String[][]{new String[0],
                        new String[]{"不限", "初步接洽", "需求确定", "方案/报价", "谈判审核", "赢单",
                                "输单"},
                        new String[]{"千以下级别", "千级别", "万级别", "十万级别", "百万级别",
                                "百万以上级别"},
                        new String[]{"不限", "本月", "本季度", "本年", "今天", "上周", "本周", "下周",
                                "上月", "下月"}};
                // 销售机会
                data_list_title_name_tv.setText("销售机会");
                sortList.clear();
                rightDataArray = getResources().getStringArray(R.array.sales_change_right_filter);
                for (int i = 0; i < rightDataArray.length; i++) {
                    ClassifyBean classifyBean = new ClassifyBean();
                    classifyBean.setName(rightDataArray[i]);
                    sortList.add(classifyBean);
                }
                if (campaignFragment == null) {
                    campaignFragment = new SalesOpportFragment();
                    transaction.add(R.id.data_list_framelayout, campaignFragment);
                } else {
                    transaction.show(campaignFragment);
                }
                if (!(crmId == null || crmId.equals(""))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("crmId", crmId);
                    bundle.putInt("moduleFromId", moduleFromId);
                    campaignFragment.setArguments(bundle);
                }
            } else if (page == 7) {
                // Page 7 columns: 0 report type, 1 review state, 2 date range. There is no owner
                // column, so REQUEST results would overwrite the report-type column. Search is
                // hidden for reports.
                rightDetailArray = new String[][]{new String[]{"不限", "日报", "周报", "月报"},
                        new String[]{"不限", "未批阅", "已批阅"},
                        new String[]{"不限", "本月", "本季度", "本年", "今天", "上周", "本周", "下周",
                                "上月", "下月"}};
                data_list_title_name_tv.setText("工作报告");
                data_list_search_iv.setVisibility(View.GONE);
                sortList.clear();
                rightDataArray = getResources().getStringArray(R.array.work_right_filter);
                for (int i = 0; i < rightDataArray.length; i++) {
                    ClassifyBean classifyBean = new ClassifyBean();
                    classifyBean.setName(rightDataArray[i]);
                    sortList.add(classifyBean);
                }
                if (campaignFragment == null) {
                    campaignFragment = new ReportFragment();
                    transaction.add(R.id.data_list_framelayout, campaignFragment);
                } else {
                    transaction.show(campaignFragment);
                }
            }

            // A date preset from the intent is applied before the transaction commits, through
            // setParaForData.
            if (dataType != -1) {
                setParaForData(dataType);
            }

            // A single commit covers the add or show chosen above; with an invalid page there is
            // nothing to commit.
            transaction.commit();
        }
        // Delivers this page's left entries and right columns to the filter panel built earlier
        // with no columns.
        viewMiddle.notifyData(sortList, rightDetailArray);
        // 重置
        rigionSure = (TextView) viewMiddle.findViewById(R.id.id_rigion_sure);
        // The reset and sure buttons, the bottom bar and the horizontal list live inside
        // viewMiddle's own layout, so they are found through it and not through the activity.
        rigionReset = (TextView) viewMiddle.findViewById(R.id.id_rigion_reset);
        bottomLayout = (RelativeLayout) viewMiddle.findViewById(R.id.id_bottom_layout);
        myRecyclerView = (HorizontalListView) viewMiddle.findViewById(R.id.my_recycler_view);
        // Add order defines tab indexes: 0 is the sort panel, 1 is the filter panel; linearArray
        // must use the same order.
        mViewArray.add(viewLeft);
        mViewArray.add(viewMiddle);
        linearArray.add(linearClassify);
        linearArray.add(linearSort);

        // Measured with unspecified specs, since the views have not been laid out yet during
        // onCreate.
        viewHeight1 = getViewHeight(data_list_title_rl);
        viewHeight2 = getViewHeight(linearClassify);

        expandTabView.setView(conSeleLayout);
        // Hands over the panels and their tab headers in matching order; the first argument is
        // null.
        expandTabView.setValue(null, mViewArray, linearArray);

        // 根据对应的页面设置对应的PopupMenu文字
        if (page == 1) {
            menuFilter = getResources().getStringArray(R.array.MarketFilter);
        } else if (page == 2) {
            menuFilter = getResources().getStringArray(R.array.SalesLeadsFilter);
        } else if (page == 3) {
            menuFilter = getResources().getStringArray(R.array.ClientFilter);
            // Customers and contacts share the crmOperateWay actions (camera or manual), passed to
            // the dialog with a count of 2.
            flagMoreItem = 2;
            List<Map<String, Object>> clientOperateItemList = new ArrayList<Map<String, Object>>();
            String[] clientOperateItemName = getResources().getStringArray(R.array.crmOperateWay);
            for (int i = 0; i < clientOperateItemName.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                // actionId equals the array index, which is what onActionItemClickListener
                // switches on; resourseId -1 is set on every item.
                map.put("actionId", i);
                map.put("itemName", clientOperateItemName[i]);
                map.put("resourseId", -1);
                clientOperateItemList.add(map);
            }
            popDialog.initData(clientOperateItemList, flagMoreItem);
        } else if (page == 4) {
            menuFilter = getResources().getStringArray(R.array.LinkManFilter);
            flagMoreItem = 2;
            List<Map<String, Object>> linkManOperateItemList = new ArrayList<Map<String, Object>>();
            String[] linkManOperateItemName = getResources().getStringArray(
                    R.array.crmOperateWay);
            for (int i = 0; i < linkManOperateItemName.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("actionId", i);
                map.put("itemName", linkManOperateItemName[i]);
                map.put("resourseId", -1);
                linkManOperateItemList.add(map);
            }
            popDialog.initData(linkManOperateItemList, flagMoreItem);
        } else if (page == 5) {
            menuFilter = getResources().getStringArray(R.array.SaleOpporFilter);
        } else if (page == 7) {
            menuFilter = getResources().getStringArray(R.array.WorkReportFilter);
            List<Map<String, Object>> reportTypeItemList = new ArrayList<Map<String, Object>>();
            String[] reportTypeItemName = getResources().getStringArray(R.array.writeReport);
            for (int i = 0; i < reportTypeItemName.length; i++) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("actionId", i);
                map.put("itemName", reportTypeItemName[i]);
                map.put("resourseId", -1);
                reportTypeItemList.add(map);
            }
            popDialog.initData(reportTypeItemList, flagMoreItem);
        }

        // Reached for any page outside 1 to 5 and 7, including the -1 case.
        if (menuFilter == null) {
            finish();
            return;
        }

        // Replaces the module name set in the page branch with the first menu label, matching the
        // initial type of 1.
        data_list_title_name_tv.setText(menuFilter[0]);

        // 设置初始popupMenu
        popMenu = new PopMenu(this, menuFilter, viewHeight1 + getStatusHeight(this));
        // The popup menu was positioned from the title height plus the status bar height. If
        // getStatusHeight fails it returns -1, which lowers that offset by one pixel.
        popMenu.setOnItemClickListener(popmenuItemClickListener);
        popMenu.setOnDismissListener(onDismissListener);

        Log.i(getPackageName(), "标题的高度:" + viewHeight1 + getStatusHeight(this));
        Log.i(getPackageName(), "屏幕的高度" + getWindowManager().getDefaultDisplay().getHeight());

    }

    /**
     * 绑定监听器
     */
    private void setListeners() {
        // Sort panel pick: the tab title changes, the sort field is chosen, the list reloads with
        // the current filters, and the panel closes.
        viewLeft.setOnSelectListener(new ViewDialog.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                onRefresh(textClassify, showText);
                // 获取的是排序的顺序
                if (showText.equals("最新创建")) {
                    // Only the exact label "最新创建" selects create_date; any other label sorts by
                    // last_modify_date.
                    sortdatafield = "create_date";
                } else {
                    sortdatafield = "last_modify_date";
                }
                setParaData();
                expandTabView.onPressBack();
            }
        });
        // A filter pick only renames the tab to "筛选"; nothing is sent until the sure button runs
        // setParaData.
        viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                onRefresh(textSort, "筛选");
            }
        });

        // Swaps arrow icons and text colours so the open tab shows an up arrow and highlight
        // colour and the other tab is reset. isShow reports the state after the click, so false
        // means the tab just closed.
        expandTabView.setOnButtonClickListener(new ExpandTabView.OnButtonClickListener() {

            @Override
            public void onClick(int selectPosition) {
                System.out.println();
                switch (selectPosition) {
                    case 0:
                        if (!expandTabView.isShow()) {
                            imageClassify.setBackgroundResource(R.drawable.ic_sort_condition_down);
                            textClassify.setTextColor(getResources().getColor(
                                    R.color.text_color));
                        } else {
                            imageClassify.setBackgroundResource(R.drawable.ic_sort_condition_up);
                            imageSort.setBackgroundResource(R.drawable.ic_sort_condition_down);
                            textClassify.setTextColor(getResources().getColor(
                                    R.color.title_background));
                            textSort.setTextColor(getResources().getColor(R.color.text_color));
                        }
                        break;
                    case 1:
                        if (!expandTabView.isShow()) {
                            imageSort.setBackgroundResource(R.drawable.ic_sort_condition_down);
                            textSort.setTextColor(getResources().getColor(R.color.text_color));
                        } else {
                            imageClassify.setBackgroundResource(R.drawable.ic_sort_condition_down);
                            imageSort.setBackgroundResource(R.drawable.ic_sort_condition_up);
                            textClassify.setTextColor(getResources().getColor(
                                    R.color.text_color));
                            textSort.setTextColor(getResources().getColor(R.color.title_background));
                        }
                        break;
                }
            }
        });

        // 弹窗
        popDialog.setActionItemClickListener(onActionItemClickListener);
        // 重置,确定
        rigionSure.setOnClickListener(this);
        rigionReset.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);

        // Registers on the helper instance obtained with the application context; recognition
        // results for this screen arrive in bcrSDKListener.
        BCRSDKHelper.getInstance(getApplicationContext()).setIBCRSDKCallbackListener(
                bcrSDKListener);
    }

    /**
     * Sets the tab header's text to showText through expandTabView.
     */
    private void onRefresh(TextView view, String showText) {
        expandTabView.setTitle(showText, view);
    }

    /**
     * Returns the height the view asks for with no constraints, through a measure pass, since
     * layout has not happened yet in setValues.
     */
    public int getViewHeight(View view) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int height = view.getMeasuredHeight();
        return height;
    }

    /*** 获取状态栏的高度**/
    public static int getStatusHeight(Context context) {

        // Reads the status bar height from the platform's internal dimen resources by reflection;
        // any failure along the way leaves -1.
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object)
                    .toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.data_list_back_iv:
                // Returns RESULT_OK to the caller before closing; the back key in onKeyDown does
                // the same.
                setResult(RESULT_OK);
                finish();
                break;
            /**
             * 根据对应的页面进行新建操作。
             * **/
            case R.id.data_list_add_iv:
                // Pages 1, 2 and 5 open the entry form directly; pages 3, 4 and 7 open the bottom
                // dialog instead, whose choices reach onActionItemClickListener.
                if (page == 1) {
                    // 新建市场活动
                    mIntent = new Intent(DataListActivity.this, CrmSheetActivity.class);
                    mIntent.putExtra("isEdit", 3); // 3:ADD
                    mIntent.putExtra("moduleId", 3); // 3:新建市场活动
                    startActivityForResult(mIntent, 3);
                } else if (page == 2) {
                    // 新建销售线索
                    mIntent = new Intent(DataListActivity.this, CrmSheetActivity.class);
                    mIntent.putExtra("isEdit", 3); // 3:ADD
                    mIntent.putExtra("moduleId", 5); // 5:新建销售线索
                    // Leads created from a customer context receive its crmId, source module and
                    // owner but not its name.
                    if (!(crmId == null || crmId.equals(""))) {
                        mIntent.putExtra("crmId", crmId);
                        mIntent.putExtra("moduleFromId", moduleFromId);
                        mIntent.putExtra("personalUserId", personalUserId);
                    }
                    startActivityForResult(mIntent, 5);
                } else if (page == 3) {
                    // 显示弹窗,客户
                    popDialog.showPopDialog(data_list_add_iv);
                } else if (page == 4) {
                    // 联系人 弹窗
                    popDialog.showPopDialog(data_list_add_iv);
                } else if (page == 5) {
                    // 销售机会
                    mIntent = new Intent(DataListActivity.this, CrmSheetActivity.class);
                    mIntent.putExtra("isEdit", 3);
                    mIntent.putExtra("moduleId", 7);
                    CommonUtils.LOGV("samton", "11111111111");
                    // The opportunity form also receives the customer's name and crmNameId, so it
                    // can show the linked customer.
                    if (!(crmId == null || crmId.equals(""))) {
                        CommonUtils.LOGV("samton", "2222222222");
                        // 关联客户id
                        mIntent.putExtra("crmId", crmId);
                        mIntent.putExtra("crmName", crmName);
                        mIntent.putExtra("crmNameId", crmNameId);
                        mIntent.putExtra("moduleFromId", moduleFromId);
                        mIntent.putExtra("personalUserId", personalUserId);
                    }
                    startActivityForResult(mIntent, 7);
                } else if (page == 7) {
                    // 工作报告
                    popDialog.showPopDialog(data_list_add_iv);
                }
                break;
            case R.id.data_list_search_iv:
                // 搜索界面
                mIntent = new Intent(DataListActivity.this, CrmSearchActivity.class);
                // Search receives the page so it searches the same module; crmSelectMode 0 is
                // passed unchanged.
                mIntent.putExtra("data_list_page", page);
                mIntent.putExtra("crmSelectMode", 0);
                startActivity(mIntent);
                break;
            case R.id.data_list_title_name_ll:
                // The title label toggles the popup: a second tap closes it instead of opening a
                // second menu.
                if (popMenu.popupWindow.isShowing()) {
                    popMenu.dismissPopupWindow();

                } else {
                    popMenu.showAsDropDown(data_list_title_name_ll);
                }
                break;

            case R.id.id_rigion_reset:
                // Clears the panel only when at least one selection exists. No query is sent here;
                // the list reloads only after sure is pressed.
                filterContentBeans = viewMiddle.getFilterContentBeans();
                if (filterContentBeans.size() > 0) {
                    viewMiddle.clearData();
                }
                break;
            case R.id.id_rigion_sure:
                // 参数
                setParaData();
                // 关闭弹窗
                expandTabView.onPressBack();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, including a cancelled camera capture.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST) {
                // 负责人列表
                personList = (ArrayList<Map<String, Object>>) data
                        .getSerializableExtra("persons");

                // Column 0 becomes the returned userIds, so the owner filter shows and sends user
                // ids. Example: two persons produce a two-entry column of their ids.
                if (rightDetailArray.length >= 1) {
                    right = new String[personList.size()];
                    for (int i = 0; i < personList.size(); i++) {
                        System.out.println("------->>" + personList.get(i).get("userId"));
                        right[i] = (String) personList.get(i).get("userId");
                    }
                    rightDetailArray[0] = right;
                }
                viewMiddle.notifyData(sortList, rightDetailArray);
            } else if (requestCode == cardScanCode) {
                // The image at mImagePath is recognized for the current page; the card data later
                // arrives in bcrSDKListener.cardScanResult.
                BCRSDKHelper.getInstance(getApplicationContext()).recognize(mImagePath, page, 0);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back returns RESULT_OK and consumes the key, the same as the back icon; all other keys
        // go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_OK);
                finish();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * 参数设置---直接拿到参数
     * **/
    private void setParaForData(int type) {
        // Reuses any existing params, unlike setParaData, which always starts fresh; a later
        // setParaData call therefore drops this preset.
        if (params == null) {
            params = new RequestParams();
        }
        // The argument type shadows the list-type field. Here it is a date-range code, so only a
        // date pair is added, under keys that conversionData chooses by page.
        conversionData(params, type);
        // Pages 2 to 5 get the preset through noticyDateType. Page 1 breaks without a call and
        // page 7 has no case, so there the params are built but not delivered.
        switch (page) {
            case 1:
                break;
            case 2:
                ((SalesLeadsFragment) campaignFragment).noticyDateType(params);
                break;
            case 3:
                ((ClientFragment) campaignFragment).noticyDateType(params);
                break;
            case 4:
                // 联系人
                ((LinkManFragment) campaignFragment).noticyDateType(params);
                break;
            case 5:
                // 销售机会
                ((SalesOpportFragment) campaignFragment).noticyDateType(params);
                break;
        }
    }

    /**
     * 参数设置
     * **/
    private void setParaData() {
        // Builds the whole query from the current state: sort fields, list type and every panel
        // selection. It then delivers the query to the page's fragment, which must already be the
        // class cast to below.
        filterContentBeans = viewMiddle.getFilterContentBeans();
        // A new instance each time, so earlier filters and any dataType preset are dropped unless
        // they are selected again.
        params = new RequestParams();
        params.put("sortorder", sortorder);
        params.put("sortdatafield", sortdatafield);
        // For pages 2 and 4, type 2 is changed to 3, and the change is written back to the field.
        // Example: page 4, menu position 1, type 2, sent as searchType=3. Within this branch page
        // is 2 or 4, so the key is searchType.
        if (page == 2 || page == 4) {
            if (type == 2) {
                type = 3;
            }
            if (page == 7) {
                params.put("listType", type);
            } else if (page == 3) {
                params.put("type", type);
            } else {
                params.put("searchType", type);
            }
        } else {
            // Other pages send type unchanged: page 7 as listType, page 3 as type, pages 1 and 5
            // as searchType.
            if (page == 7) {
                params.put("listType", type);
            } else if (page == 3) {
                params.put("type", type);
            } else {
                params.put("searchType", type);
            }
        }

        switch (page) {
            case 1:
                // Each panel selection is applied by its left position. A null or empty list adds
                // no filters, and the fragment is still notified so sort or type changes take
                // effect.
                if (filterContentBeans != null && filterContentBeans.size() > 0) {
                    for (int i = 0; i < filterContentBeans.size(); i++) {
                        filterContentBean = filterContentBeans.get(i);
                        switch (filterContentBean.getLeftPosition()) {
                            case 0:
                                // 传递的是用户id
                                params.put("personal_user_name", filterContentBean.getRightString());
                                break;
                            case 1:
                                // Position 0 is "不限" in this column, so it sends no state; other
                                // positions go as their index.
                                if (filterContentBean.getRightPosition() != 0) {
                                    params.put("state", filterContentBean.getRightPosition());
                                }
                                break;
                            case 2:
                                if (filterContentBean.getRightPosition() != 0) {
                                    params.put("activity_type",
                                            filterContentBean.getRightPosition());
                                }
                                break;
                            case 3:
                                // 时间
                                conversionData(params, filterContentBean.getRightPosition());
                                break;
                        }
                    }
                }
                // 市场活动
                ((MarketFragment) campaignFragment).noticyData(params);
                break;
            case 2:


                if (filterContentBeans != null && filterContentBeans.size() > 0) {
                    for (int i = 0; i < filterContentBeans.size(); i++) {
                        filterContentBean = filterContentBeans.get(i);
                        switch (filterContentBean.getLeftPosition()) {
                            case 0:
                                params.put("contact_name", filterContentBean.getRightString());
                                break;
                            case 1:
                                if (filterContentBean.getRightPosition() != 0) {
                                    params.put("followup_state", filterContentBean.getRightPosition());
                                }
                                break;
                            case 2:
                                // Position k maps directly to clueSource entry k, whose numeric
                                // dictValue is sent. Example: the third name shown (position 2)
                                // sends clueSource.get(2)'s dictValue. Nothing is sent before the
                                // dictionary has loaded.
                                if (clueSource != null && clueSource.size() > 0) {
                                    // 这个参数需要处理
                                    params.put("clue_source",
                                            clueSource.get(filterContentBean.getRightPosition())
                                                    .get("dictValue"));
                                }
                                break;
                            case 3:
                                conversionData(params, filterContentBean.getRightPosition());
                                break;
                        }
                    }
                }
                // 销售线索
                ((SalesLeadsFragment) campaignFragment).noticyData(params);
                break;
            case 3:
                if (filterContentBeans != null && filterContentBeans.size() > 0) {
                    for (int i = 0; i < filterContentBeans.size(); i++) {
                        filterContentBean = filterContentBeans.get(i);
                        switch (filterContentBean.getLeftPosition()) {
                            case 0:
                                params.put("customer_name", filterContentBean.getRightString());
                                break;
                            case 1:
                                if (filterContentBean.getRightPosition() != 0) {
                                    params.put("customer_level", filterContentBean.getRightPosition());
                                }
                                break;
                            case 2:
                                // Sent even at position 0, because this column has no "不限" entry
                                // and position 0 is a real industry.
                                params.put("industry_id", filterContentBean.getRightPosition());
                                break;
                            case 3:
                                conversionData(params, filterContentBean.getRightPosition());
                                break;
                        }
                    }
                }
                // 客户
                ((ClientFragment) campaignFragment).noticyData(params);
                break;
            case 4:
                // 联系人的筛选
                if (filterContentBeans != null && filterContentBeans.size() > 0) {
                    for (int i = 0; i < filterContentBeans.size(); i++) {
                        filterContentBean = filterContentBeans.get(i);
                        switch (filterContentBean.getLeftPosition()) {
                            case 0:
                                params.put("personal_user_name", filterContentBean.getRightString());
                                break;
                            case 1:
                                // The date range sits at left position 1 on this page because page
                                // 4 has only two columns.
                                conversionData(params, filterContentBean.getRightPosition());
                                break;
                        }
                    }
                }
                // 联系人
                ((LinkManFragment) campaignFragment).noticyData(params);
                break;
            case 5:
                // 销售机会的筛选
                if (filterContentBeans != null && filterContentBeans.size() > 0) {
                    for (int i = 0; i < filterContentBeans.size(); i++) {
                        filterContentBean = filterContentBeans.get(i);
                        switch (filterContentBean.getLeftPosition()) {
                            case 0:
                                params.put("personal_user_name", filterContentBean.getRightString());
                                break;
                            case 1:
                                if (filterContentBean.getRightPosition() != 0) {
                                    params.put("sales_stage", filterContentBean.getRightPosition());
                                }
                                break;
                            case 2:
                                // 金额大小区间
                                switch (filterContentBean.getRightPosition()) {
                                    // Each band runs from a power of ten up to just under the next
                                    // band's lower bound. Position 0 covers 0 to 999 and position
                                    // 5 covers 10000000 to 999999999.
                                    case 0:
                                        params.put("min_sales_money", 0);
                                        params.put("max_sales_money", 999);
                                        break;
                                    case 1:
                                        params.put("min_sales_money", 1000);
                                        params.put("max_sales_money", 9999);
                                        break;
                                    case 2:
                                        params.put("min_sales_money", 10000);
                                        params.put("max_sales_money", 99999);
                                        break;
                                    case 3:
                                        params.put("min_sales_money", 100000);
                                        params.put("max_sales_money", 999999);
                                        break;
                                    case 4:
                                        params.put("min_sales_money", 1000000);
                                        params.put("max_sales_money", 9999999);
                                        break;
                                    case 5:
                                        params.put("min_sales_money", 10000000);
                                        params.put("max_sales_money", 999999999);
                                        break;
                                }

                                break;
                            case 3:
                                conversionData(params, filterContentBean.getRightPosition());
                                break;
                        }
                    }
                }
                // 销售机会
                ((SalesOpportFragment) campaignFragment).noticyData(params);
                break;
            case 7:
                // 工作报告筛选
                if (filterContentBeans != null && filterContentBeans.size() > 0) {
                    for (int i = 0; i < filterContentBeans.size(); i++) {
                        filterContentBean = filterContentBeans.get(i);
                        switch (filterContentBean.getLeftPosition()) {
                            case 0:
                                // Position 0 ("不限") sends nothing; positions 1 to 3 send report
                                // types 1 to 3.
                                if (filterContentBean.getRightPosition() != 0) {
                                    params.put("reportType", filterContentBean.getRightPosition());
                                }
                                break;
                            case 1:
                                if (filterContentBean.getRightPosition() != 0) {
                                    // The reviewed-state value is shifted down by one, so the
                                    // first real option (position 1) sends 0 and position 2 sends
                                    // 1.
                                    params.put("approveState", filterContentBean.getRightPosition() - 1);
                                }
                                break;
                            case 2:
                                conversionData(params, filterContentBean.getRightPosition());
                                break;
                        }
                    }
                }
                ((ReportFragment) campaignFragment).noticyData(params);
                break;
        }
    }

    /**
     * 日期格式转换
     * */
    private void conversionData(RequestParams params, int type) {
        // The argument type shadows the list-type field and is the date column position: 1 this
        // month, 2 this quarter, 3 this year, 4 today, 5 to 7 last, this and next week, 8 last
        // month, 9 next month.
        switch (type) {
            case 1:
                // 本月
                begin_date = DateUtils.getFirstDayOfMonth(nowTime);
                stop_date = DateUtils.getLastDayOfMonth(nowTime);
                break;
            case 2:
                // 本季度
                begin_date = DateUtils.getFirstDayOfQuarter(nowTime);
                stop_date = DateUtils.getLastDayOfQuarter(nowTime);
                break;
            case 3:
                // 本年
                begin_date = DateUtils.getCurrYearFirst();
                stop_date = DateUtils.getCurrYearLast();
                break;
            case 4:
                // 今天、
                begin_date = DateUtils.getTimesmorning();
                stop_date = DateUtils.getTimesnight();
                break;
            case 5:
                // 上周
                begin_date = DateUtils.getTimesLastWeekmorning();
                stop_date = DateUtils.getTimesLastWeeknight();
                break;
            case 6:
                // 本周
                begin_date = DateUtils.getTimesWeekmorning();
                stop_date = DateUtils.getTimesWeeknight();
                break;
            case 7:
                // 下周
                begin_date = DateUtils.getTimesNextWeekmorning();
                stop_date = DateUtils.getTimesNextWeeknight();
                break;
            case 8:
                begin_date = DateUtils.getFirstDayOfLastMonth(nowTime);
                stop_date = DateUtils.getLastDayOfLastMonth(nowTime);
                break;
            case 9:
                begin_date = DateUtils.getFirstDayOfNextMonth(nowTime);
                stop_date = DateUtils.getLastDayOfNextMonth(nowTime);
                break;
        }
        // Position 0 ("不限") adds no dates. Every other code sends both bounds, formatted with sdf
        // under page-specific keys.
        if (type != 0) {
            // Page 1 uses begin_date/stop_date, page 3 startDate/endDate and page 7
            // reportStartDate/reportEndDate. Pages 2, 4 and 5 filter on the creation date.
            switch (page) {
                case 1:
                    params.put("begin_date", sdf.format(begin_date));
                    params.put("stop_date", sdf.format(stop_date));
                    break;
                case 3:
                    params.put("startDate", sdf.format(begin_date));
                    params.put("endDate", sdf.format(stop_date));
                    break;
                case 7:
                    params.put("reportStartDate", sdf.format(begin_date));
                    params.put("reportEndDate", sdf.format(stop_date));
                    break;
                default:
                    params.put("create_date_start", sdf.format(begin_date));
                    params.put("create_date_end", sdf.format(stop_date));
                    break;
            }
        }
    }

    /**
     * Loads dictionary entries for the given type id into clueSource; setValues calls it for page
     * 2 with "102". A failed request is ignored and the column stays empty.
     */
    private void getDictValuesByTypeId(String dictTypeId) {
        try {
            ApiMethod.getDictValuesByTypeId(dictTypeId, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString,
                                      Throwable throwable) {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    // Only a response whose rs field is 1 is read; each entry in its data array
                    // becomes a map with an int dictValue and a string dictName, kept in server
                    // order.
                    if (response != null && response.optInt("rs") == 1) {
                        dataArray = response.optJSONArray("data");
                        if (dataArray != null && dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                dataMap = new HashMap<String, Object>();
                                dataObject = dataArray.optJSONObject(i);
                                dataMap.put("dictValue", dataObject.optInt("dictValue"));
                                dataMap.put("dictName", dataObject.optString("dictName"));
                                clueSource.add(dataMap);
                                // One message is posted per appended entry; each message rebuilds
                                // the column from the whole list, so after the last one it shows
                                // every entry.
                                mHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Names the file after the current time in milliseconds so each capture gets its own path,
     * then stores the path in mImagePath for onActivityResult.
     */
    private void launchCameraScan() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        mImagePath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + "/"
                + System.currentTimeMillis() + ".jpg";
        // With EXTRA_OUTPUT set, the camera app writes the full image to this file instead of
        // returning a thumbnail, which the recognizer then reads from the path.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mImagePath)));
        startActivityForResult(cameraIntent, cardScanCode);
    }

}
