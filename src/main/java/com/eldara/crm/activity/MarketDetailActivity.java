/*
 * Shows one marketing activity and the actions that can be taken on it. onResume and
 * pull-to-refresh call httpAsk, whose success handler parses the response into fields, the count
 * list and the form columns, then posts message 0 so mHandler can update the header pager, the
 * member strip, the more-menu and the tab content. The segmented control swaps the frame between a
 * follow-up fragment with a voice bar and a form fragment with an edit bar. The first commit of
 * the follow-up fragment uses the transaction opened in onCreate. Menu items and clicks launch
 * other screens, and transfer and state changes report back through onActivityResult.
 */
package com.eldara.crm.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.ScrollViewTouchListener;
import com.eldara.crm.adapter.TeamMembersAdapter;
import com.eldara.crm.adapter.ViewPagerAdapter;
import com.eldara.crm.domain.ContactBean;
import com.eldara.crm.domain.SheetBean;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.AuthorManager;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.utils.FadingActionBarHelper;
import com.eldara.crm.widget.AlertSheetDialog;
import com.eldara.crm.widget.ClassifyInfoView;
import com.eldara.crm.widget.ClassifyInfoView.CallBackOnClick;
import com.eldara.crm.widget.PopDialog;
import com.eldara.crm.widget.PopDialog.IOnActionItemClickListener;
import com.eldara.crm.widget.RecordBottomView;
import com.eldara.crm.widget.RecordBottomView.OnVoiceUICallback;
import com.eldara.crm.widget.SegmentedGroup;
import com.eldara.crm.widget.StickyScrollView;
import com.eldara.crm.widget.TitleView;
import com.eldara.crm.widget.hzlist.HorizontalListView;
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
 * The activity is its own click listener for the title bar, the edit bar and the member arrow, the
 * checked-change listener for the segmented group, and the refresh listener.
 */
public class MarketDetailActivity extends BaseActivity implements OnClickListener,
        OnCheckedChangeListener, OnRefreshListener {
    private TitleView titleView;
    private FragmentManager fragmentManager;
    /**
     * Holds the open fragment transaction. onCreate opens the one that setDefaultFragment later
     * commits, and onCheckedChanged overwrites it with a fresh transaction on every tab change.
     */
    private FragmentTransaction transaction;
    private RadioButton radioButtonLeft;
    private RadioButton radioButtonRight;
    private LinearLayout editBottomView;
    private FrameLayout tabcontent;
    private SegmentedGroup segmentedGroup;
    private RecordBottomView recordBottomView;

    private CrmDynamicFragment followFragment;
    private CrmSheetFragment sheetFragment;

    private PopDialog popDialog;
    private List<Map<String, Object>> itemInfos;
    /**
     * Menu entries handed to popDialog. The list is cleared and rebuilt on each load, so
     * permission changes take effect and entries never pile up across refreshes.
     */
    private List<Map<String, Object>> rlMarketMoreItem;

    private LayoutInflater mInflater;
    private List<View> mListViews;
    private View activityStateView;
    private View teamMemberView;

    private TextView activityName;
    private TextView activityTime;
    private TextView activityState;

    private ViewPager topViewPage;
    private LinearLayout pointLayout;
    private ClassifyInfoView crmLayout;
    private ViewPagerAdapter awesomeAdapter;

    private ImageView imgMemberArrow;

    private HorizontalListView teamMembersHlist;
    private TeamMembersAdapter teamMembersAdapter;
    private List<ContactBean> teamMemberBeanList;
    private Intent mIntent;
    /**
     * Activity id as a string, built from the int extra crmId. A missing extra yields "0". It is
     * parsed back to an int for CrmDynamicFragment.
     */
    private String crmId;
    private String crmName;
    private String crmStartTime;
    private String crmEndTime;
    /**
     * State code from the response. setStatue turns it into the label shown in the pager.
     */
    private int crmStatue;
    /**
     * Comma-joined owner id, responsible ids and related ids, in that order. The handler splits it
     * to fill the member strip.
     */
    private String teamMemberId;
    /**
     * Count of leading entries in teamMemberId that are flagged as primary persons: the owner plus
     * the responsibles.
     */
    private int primaryPersonCount = 0;
    /**
     * Raw comma lists from the response, read by initMemberInfo. An empty string means nobody is
     * in that group.
     */
    String responsibeUserId = "";
    String receiveUserId = "";

    private JSONArray columns;
    private JSONObject column;
    /**
     * Three count entries for crmLayout, rebuilt on each load in the order tasks, documents, sale
     * leads.
     */
    private List<Map<String, Object>> datas;
    Map<String, Object> dataMap;
    private int taskNum;
    private int relationNum;
    private int clueNum;

    /**
     * Text of the response's data object. It is handed unchanged to the form fragment and to the
     * edit screen, and stays null until a load succeeds.
     */
    private StringBuffer dataJson;
    private SheetBean sheetBean;
    /**
     * The first type-9 column of the current load. Later type-9 columns append their values to it
     * instead of adding rows.
     */
    private SheetBean areaSheetBean;
    /**
     * Form columns of the current load. The same list object is passed to CrmSheetFragment and
     * stored in CrmApplication, and it is cleared and refilled in place.
     */
    private List<SheetBean> sheetBeans;

    int personalUserId;
    /**
     * Role code from the response, defaulting to 1. Value 5 hides the more-menu and the edit bar.
     * Only 1 and 2 get transfer and delete, and 1 to 3 may see the edit bar when Update is
     * allowed.
     */
    private int roleType;
    /**
     * Permission map for this module, assigned only while message 0 is handled. The right tab
     * checks it before reading the Update key.
     */
    private Map<String, Object> buttonAuthorMap;
    private String msgStr;

    // 标题编辑、更多
    private int moreItemCount = 0;
    private String[] marketMoreItem;
    /**
     * Icons paired by index with the marketMoreItem strings and with the actions the handler
     * assigns to index 0 to 3. The string array must therefore have at least four entries.
     */
    private int[] moreItemImage = new int[] { R.drawable.icon_crm_follow, R.drawable.icon_crm_add_salelead,
            R.drawable.icon_crm_transfer, R.drawable.icon_crm_delete };
    /**
     * Stays true until the first type-9 column of a load is kept. Every successful response sets
     * it back to true so that area merging starts over.
     */
    private boolean isAdd = true;

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    private static final int ACTIVITY_STATE = 100;
    private static final int ACTIVITY_MOVE = 200;
    private static final int ACTIVITY_CRM = 300;

    private TextView recordingHint;
    private View recordingContainer;
    private ImageView micImage;
    private Drawable[] micImages;

    private int mHeaderHeight;
    private View mFakeHeader;
    private FadingActionBarHelper mFadingActionBarHelper;
    private ActionBar actionBar;
    private StickyScrollView mScrollView;

    /**
     * Action names stored in each menu entry and matched in itemClick. Matching uses these names
     * because actionId shifts when entries are left out.
     */
    private final String INTENT_ACTION_CREATE_TASK = "CREATE_TASK";
    private final String INTENT_ACTION_CREATE_SALELEAD = "CREATE_SALELEAD";
    private final String INTENT_ACTION_TRANSFER_OTHER = "TRANSFER_OTHER";
    private final String INTENT_ACTION_DELETE_MARKET = "DELETE_MARKET";

    /**
     * Created while the activity is constructed, so it runs on the UI thread. The HTTP callbacks
     * post here rather than touching the fields and views directly. Message 0 applies a successful
     * load, and messages 1 and 2 show msgStr in a toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:

                // Entries 1 and 2 of the button-permission list are used as the permissions for
                // this module and for sale leads. Each key is compared against 1.
                buttonAuthorMap = AuthorManager.getInstance().getButtonsAuthor().get(1);
                Map<String, Object> buttonAuthorMapBySaleLead = AuthorManager.getInstance().getButtonsAuthor().get(2);

                if (roleType != 5) {
                    // actionId numbers only the entries that are actually added, so ids stay
                    // contiguous. For example, with sale-lead Add at 1, Transfer at 0, Delete at 1
                    // and roleType 2, the menu holds create task 0, sale lead 1 and delete 2.
                    int index = 0;
                    rlMarketMoreItem.clear();
                    for (int i = 0; i < marketMoreItem.length; i++) {
                        if (i == 0) {
                            Map<String, Object> item = new HashMap<String, Object>();
                            item.put("actionId", index);
                            item.put("actionName", INTENT_ACTION_CREATE_TASK);
                            item.put("itemName", marketMoreItem[i]);
                            item.put("resourseId", moreItemImage[i]);
                            rlMarketMoreItem.add(item);

                            index++;
                        } else if (i == 1) {
                            if ((Integer) buttonAuthorMapBySaleLead.get("Add") == 1) {
                                Map<String, Object> item = new HashMap<String, Object>();
                                item.put("actionId", index);
                                item.put("actionName", INTENT_ACTION_CREATE_SALELEAD);
                                item.put("itemName", marketMoreItem[i]);
                                item.put("resourseId", moreItemImage[i]);
                                rlMarketMoreItem.add(item);

                                index++;
                            }
                        } else if (i == 2) {
                            if ((Integer) buttonAuthorMap.get("Transfer") == 1) {
                                if (roleType == 1 || roleType == 2) {
                                    Map<String, Object> item = new HashMap<String, Object>();
                                    item.put("actionId", index);
                                    item.put("actionName", INTENT_ACTION_TRANSFER_OTHER);
                                    item.put("itemName", marketMoreItem[i]);
                                    item.put("resourseId", moreItemImage[i]);
                                    rlMarketMoreItem.add(item);

                                    index++;
                                }
                            }
                        } else if (i == 3) {
                            if ((Integer) buttonAuthorMap.get("Delete") == 1) {
                                if (roleType == 1 || roleType == 2) {
                                    Map<String, Object> item = new HashMap<String, Object>();
                                    item.put("actionId", index);
                                    item.put("actionName", INTENT_ACTION_DELETE_MARKET);
                                    item.put("itemName", marketMoreItem[i]);
                                    item.put("resourseId", moreItemImage[i]);
                                    rlMarketMoreItem.add(item);

                                    index++;
                                }
                            }
                        }
                    }

                    // The dialog is configured from the rebuilt list and its size on every load,
                    // so it always mirrors the latest permissions.
                    popDialog.setVisibleMode(false);
                    popDialog.initData(rlMarketMoreItem, rlMarketMoreItem.size());
                } else {
                    // Role 5 gets no more-menu at all. onClick also checks the role, so the right
                    // title item does nothing for this role.
                    titleView.getRightView().setVisibility(View.GONE);
                }
                // Example: owner 7, responsibles "12,15" and relateds "20" give "7,12,15,20".
                // Empty groups leave empty slots such as "7,,20", which the loop skips.
                String[] teamMemberIds = teamMemberId.split(",");

                teamMemberBeanList.clear();
                for (int i = 0; i < teamMemberIds.length; i++) {
                    if (teamMemberIds[i].equals("")) {
                        continue;
                    }
                    ContactBean contactInfo = new ContactBean();
                    // Continuing the example, primaryPersonCount is 3, so ids 7, 12 and 15 are
                    // primary and 20 is not. The check uses the raw index, so skipped empty slots
                    // still count toward the limit.
                    if (i < primaryPersonCount) {
                        contactInfo.setPrimaryPerson(true);
                    } else {
                        contactInfo.setPrimaryPerson(false);
                    }
                    contactInfo.setUserId(teamMemberIds[i]);
                    // The avatar comes from the application's contact cache, looked up by user id.
                    contactInfo.setPersonImage(((CrmApplication) getApplication())
                            .getPersonImageToUserId(teamMemberIds[i]));
                    teamMemberBeanList.add(contactInfo);
                }
                System.out.println("&*&*&*&&*&*&*&*" + teamMemberBeanList.size());
                // The strip is refreshed from the rebuilt list. The list was cleared first, so
                // repeated loads do not add members twice.
                teamMembersAdapter.setDataSetChanged(teamMemberBeanList);

                activityName.setText(crmName);
                activityTime.setText(new StringBuilder("活动时间：")
                        .append(crmStartTime).append("至")
                        .append(crmEndTime).toString());
                // An unknown state code leaves whatever label setStatue produced last.
                activityState.setText(setStatue(crmStatue));

                // The follow-up fragment is created only on the first successful load, because it
                // needs crmName and the numeric crmId. This call also commits the transaction
                // opened in onCreate.
                if (followFragment == null) {
                    setDefaultFragment();
                }
                // The form fragment exists only after the right tab has been opened once. It is
                // given the new data text rather than being recreated.
                if (sheetFragment != null) {
                    sheetFragment.notifyChangeData(dataJson.toString());
                }

                // crmLayout gets the three count entries. The listener is set again on each load,
                // and the click ids map to the task list, the document repository and data-list
                // page 2.
                crmLayout.setValue(datas);
                crmLayout.setCallBackListener(new CallBackOnClick() {

                    @Override
                    public void callbackClick(int id) {

                        switch (id) {
                        case 1000:

                            mIntent = new Intent(MarketDetailActivity.this, CrmTaskActivity.class);
                            mIntent.putExtra("crmId", crmId);
                            mIntent.putExtra("moduleFromId", 3);
                            mIntent.putExtra("roleType", roleType);
                            startActivity(mIntent);

                            break;
                        case 1001:

                            mIntent = new Intent(MarketDetailActivity.this, RepositoryActivity.class);
                            mIntent.putExtra("crmId", crmId);
                            mIntent.putExtra("moduleId", 3);
                            startActivity(mIntent);
                            break;
                        case 1002:

                            mIntent = new Intent(MarketDetailActivity.this, DataListActivity.class);
                            mIntent.putExtra("data_list_page", 2);
                            mIntent.putExtra("crmId", crmId);
                            mIntent.putExtra("moduleFromId", 3);
                            mIntent.putExtra("personalUserId", personalUserId);
                            mIntent.putExtra("roleType", roleType);
                            startActivity(mIntent);

                            break;
                        default:
                            break;
                        }

                    }
                });

                break;

            // Messages 1 and 2 both show the server's msg text. The split follows detailCode
            // 40_901 in httpAsk.
            case 1:
                Toast.makeText(MarketDetailActivity.this, msgStr, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(MarketDetailActivity.this, msgStr, Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }
        }
    };

    /**
     * 查看、编辑团队成员
     */
    private void initMemberInfo() {
        CommonUtils.LOGV("samton", "aaaaaaaaaa");
        ArrayList<Map<String, Object>> responsibeUserInfoList = new ArrayList<Map<String, Object>>();
        ArrayList<Map<String, Object>> receiveUserInfoList = new ArrayList<Map<String, Object>>();
        ContactBean personalUser = new ContactBean();
        personalUser.setUserId(String.valueOf(personalUserId));
        personalUser.setPersonImage(((CrmApplication) getApplication())
                .getPersonImageToUserId(String.valueOf(personalUserId)));
        personalUser.setUserName(((CrmApplication) getApplication()).getContactName(String.valueOf(personalUserId)));

        // The empty check matters because splitting an empty string yields one empty id, which
        // would produce a blank person entry.
        if (responsibeUserId != null && !responsibeUserId.equals("")) {
            String[] responsibeUserIds = responsibeUserId.split(",");
            for (int i = 0; i < responsibeUserIds.length; i++) {
                Map<String, Object> otherPerson = new HashMap<String, Object>();
                otherPerson.put("personId", responsibeUserIds[i]);
                otherPerson.put("personName",
                        ((CrmApplication) getApplication()).getContactName(responsibeUserIds[i]));
                otherPerson.put("personUrl",
                        ((CrmApplication) getApplication()).getPersonImageToUserId(responsibeUserIds[i]));
                otherPerson.put("state", 2);// 2：责任人、1：相关人
                responsibeUserInfoList.add(otherPerson);
            }
        }
        if (receiveUserId != null && !receiveUserId.equals("")) {
            String[] receiveUserIds = receiveUserId.split(",");
            for (int i = 0; i < receiveUserIds.length; i++) {
                Map<String, Object> otherPerson = new HashMap<String, Object>();
                otherPerson.put("personId", receiveUserIds[i]);
                otherPerson.put("personName", ((CrmApplication) getApplication()).getContactName(receiveUserIds[i]));
                otherPerson.put("personUrl",
                        ((CrmApplication) getApplication()).getPersonImageToUserId(receiveUserIds[i]));
                otherPerson.put("state", 1);// 2：责任人、1：相关人
                receiveUserInfoList.add(otherPerson);
            }
        }
        // Module 3 and the activity id tell the member screen which record's team to show.
        Intent mIntent = new Intent(MarketDetailActivity.this, CrmTeamMemberActivity.class);
        mIntent.putExtra("personalUserInfo", personalUser);
        mIntent.putExtra("responsibePersonalInfo", responsibeUserInfoList);
        mIntent.putExtra("receivePersonalInfo", receiveUserInfoList);
        mIntent.putExtra("moduleId", 3);
        mIntent.putExtra("sourceId", crmId);
        startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_page);
        fragmentManager = getSupportFragmentManager();
        // This transaction stays open until setDefaultFragment commits it after the first load.
        transaction = fragmentManager.beginTransaction();
        // The id arrives as an int extra and is kept as a string for the API calls and the extras.
        crmId = new StringBuilder(String.valueOf(getIntent().getIntExtra("crmId", 0))).toString();
        sheetBeans = new ArrayList<SheetBean>();

        findViews();
        setValues();
        setListeners();
    }

    /**
     * Requests the activity detail. On rs 1 it resets the per-load state and parses the header
     * fields, the member ids, the role and the counts, then builds the form columns before posting
     * message 0. A non-1 rs posts message 1 or 2 with the server message. A null response posts
     * nothing.
     */
    private void httpAsk() {
        try {
            ApiMethod.getMarketDetail(ApiMethod.ACTION_GET_MARKET_DETAIL, crmId, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    System.out.println("======>" + response);
                    // rs equal to 1 marks success. A missing rs reads as 0 and falls into the
                    // error branch.
                    if (response != null && response.optInt("rs") == 1) {
                        // Reset here so the first type-9 column of this response is the one kept.
                        isAdd = true;
                        // A new buffer on each load, so the edit screen and form fragment see only
                        // the latest data.
                        dataJson = new StringBuffer();
                        dataJson.append(response.optJSONObject("data").toString());
                        datas.clear();

                        /************ 表单数据清空 ************/
                        sheetBeans.clear();

                        crmStatue = response.optJSONObject("data").optInt("state");
                        crmName = response.optJSONObject("data").optString("activityName");
                        // A missing date is passed as "0" to getStrTime_ymd.
                        crmStartTime = DateUtils.getStrTime_ymd(response.optJSONObject("data").optString("startDate",
                                "0"));
                        crmEndTime = DateUtils.getStrTime_ymd(response.optJSONObject("data").optString("endDate", "0"));
                        // One more than the number of responsibles, to count the owner. "12,15"
                        // gives 3. An empty string still splits into one element and gives 2, and
                        // its slot in teamMemberId is empty, so only the owner ends up primary.
                        primaryPersonCount = response.optString("responsibles", "").split(",").length + 1;
                        // The owner id comes from the data object, while the responsible and
                        // related lists come from the top level of the response.
                        teamMemberId = new StringBuilder(String.valueOf(response.optJSONObject("data").optInt(
                                "personalUserId"))).append(",").append(response.optString("responsibles", ""))
                                .append(",").append(response.optString("relateds", "")).toString();

                        personalUserId = response.optJSONObject("data").optInt("personalUserId");
                        responsibeUserId = response.optString("responsibles", "");
                        receiveUserId = response.optString("relateds", "");
                        // The role defaults to 1 when absent, which grants the most menu entries.
                        roleType = response.optInt("roleType", 1);
                        taskNum = response.optInt("taskNum");
                        // A new map is made for each entry because datas keeps references, and
                        // reusing one map would make all three entries identical.
                        dataMap = new HashMap<String, Object>();
                        dataMap.put("count", taskNum);
                        dataMap.put("describe", "任务");
                        datas.add(dataMap);
                        relationNum = response.optInt("relationNum");
                        dataMap = new HashMap<String, Object>();
                        dataMap.put("count", relationNum);
                        dataMap.put("describe", "文档");
                        datas.add(dataMap);
                        clueNum = response.optInt("clueNum");
                        dataMap = new HashMap<String, Object>();
                        dataMap.put("count", clueNum);
                        dataMap.put("describe", "销售线索");
                        datas.add(dataMap);

                        // The form columns also sit at the top level of the response. When they
                        // are absent, sheetBeans stays empty and CrmApplication is not updated.
                        columns = response.optJSONArray("columns");

                        if (columns != null && columns.length() > 0) {
                            for (int i = 0; i < columns.length(); i++) {
                                column = columns.optJSONObject(i);
                                sheetBean = new SheetBean();

                                JSONArray optionInfo = column.optJSONArray("optionInfo");
                                // 下拉单选的options内容，赋值给optionInfo
                                if (optionInfo != null && optionInfo.length() > 0) {
                                    // Options are keyed by their numeric value, and each maps to
                                    // its display key text. A repeated value appended later
                                    // replaces the earlier one in lookups.
                                    SparseArray<String> option = new SparseArray<String>();
                                    for (int j = 0; j < optionInfo.length(); j++) {
                                        JSONObject opInfo = optionInfo.optJSONObject(j);
                                        option.append(opInfo.optInt("value"), opInfo.optString("key"));
                                    }
                                    sheetBean.setOptionInfo(option);
                                }

                                /************ 将column中的值赋予表单属性 ************/
                                sheetBean.setColumnName(column.optString("columnName"));
                                sheetBean.setRegularDictName(column.optString("regularDictName"));
                                sheetBean.setColumnNameTitle(column.optString("columnNameTitle"));
                                sheetBean.setColumnType(column.optInt("columnType"));
                                sheetBean.setIsNotnull(column.optInt("isNotnull"));
                                sheetBean.setOrderNum(column.optInt("orderNum"));
                                sheetBean.setShowColumnId(column.optInt("columnId"));
                                sheetBean.setIsUsage(column.optInt("isUsage"));
                                sheetBean.setIsCanModify(column.optInt("isCanModify"));

                                // 类型为9的字段合并为一个"地区选择"项
                                if (sheetBean.getColumnType() != 9) {
                                    sheetBeans.add(sheetBean);
                                } else {
                                    // Only the first type-9 column becomes a row, retitled as the
                                    // area picker. Every later one concatenates its value onto
                                    // that row without a separator.
                                    if (isAdd) {
                                        areaSheetBean = sheetBean;
                                        areaSheetBean.setColumnNameTitle("地区选择");
                                        sheetBeans.add(areaSheetBean);
                                        isAdd = false;
                                    } else {
                                        // A null value on either bean counts as empty text, so the
                                        // concatenation never yields the string "null".
                                        String areaValue = "";
                                        if (areaSheetBean.getValue() != null) {
                                            areaValue = areaSheetBean.getValue().toString();
                                        }
                                        if (sheetBean.getValue() != null) {
                                            areaValue = new StringBuilder(String.valueOf(areaValue)).append(
                                                    sheetBean.getValue().toString()).toString();
                                        }
                                        areaSheetBean.setValue(areaValue);
                                    }
                                }
                            }
                            /******************** 将表单属性sheetBeans放入全局 ********************/
                            CrmApplication crmApplication = (CrmApplication) getApplication();
                            // The parsed columns are also published on CrmApplication for other
                            // screens to read.
                            crmApplication.setSheetBeans(sheetBeans);
                        }

                        // All parsing happens before this message is posted, so the handler sees a
                        // complete set of fields.
                        mHandler.sendEmptyMessage(0);
                    } else if (response != null) {
                        msgStr = response.optString("msg");
                        // Error code 40_901 gets message 1 and every other code gets message 2.
                        // Both currently show msgStr.
                        if (response.optString("detailCode").equals("40_901")) {
                            mHandler.sendEmptyMessage(1);
                        } else {
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void findViews() {
        titleView = (TitleView) findViewById(R.id.id_crm_titleView);
        // Styles the title bar: a white title, the back icon on the left, the more icon on the
        // right, and the market colour behind it.
        titleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
        titleView.setBackground(R.drawable.crm_back_btn, 0, 0, R.drawable.detail_action_more);
        titleView.setBackColor(getResources().getColor(R.color.market_main_color));
        titleView.setTitle(0, getResources().getString(R.string.marketActivity), 0, 0);
        mHeaderHeight = getViewHeight(titleView);

        mScrollView = (StickyScrollView) findViewById(R.id.ScrollView);
        mFakeHeader = findViewById(R.id.id_space_view);
        // The spacer takes the height that getViewHeight reports for the title bar, so content can
        // start below the header.
        mFakeHeader.setLayoutParams(new LayoutParams(0, mHeaderHeight));

        editBottomView = (LinearLayout) findViewById(R.id.id_market_edit_bottom_view);
        recordBottomView = (RecordBottomView) findViewById(R.id.id_market_detail_bottom_view);
        topViewPage = (ViewPager) findViewById(R.id.id_view_page);
        pointLayout = (LinearLayout) findViewById(R.id.id_point_layout);
        crmLayout = (ClassifyInfoView) findViewById(R.id.id_crm_layout);

        radioButtonLeft = (RadioButton) findViewById(R.id.id_radio_button_left);
        // This click runs before setListeners attaches the segmented group's listener, so it only
        // pre-selects the left tab and does not call onCheckedChanged.
        radioButtonLeft.performClick();
        radioButtonRight = (RadioButton) findViewById(R.id.id_radio_button_right);
        segmentedGroup = (SegmentedGroup) findViewById(R.id.segmented);
        segmentedGroup.setTintColor(getResources().getColor(R.color.market_main_color));
        tabcontent = (FrameLayout) findViewById(R.id.tabcontent);

        // The dialog is created empty. Its entries are set only when message 0 is handled, after a
        // load.
        popDialog = new PopDialog(this, false);
        itemInfos = new ArrayList<Map<String, Object>>();
        marketMoreItem = getResources().getStringArray(R.array.marketMoreItem);
        rlMarketMoreItem = new ArrayList<Map<String, Object>>();

        // 底部语音
        recordBottomView = (RecordBottomView) findViewById(R.id.id_market_detail_bottom_view);
        recordingContainer = findViewById(R.id.recording_container);
        micImage = (ImageView) findViewById(R.id.mic_image);
        recordingHint = (TextView) findViewById(R.id.recording_hint);

    }

    /**
     * Loads the fourteen microphone frames indexed by the voice callback, then builds the two
     * header pages, the state page and the member page, and one indicator dot per page. The page
     * views must exist before setTeamMembersValues and setMarkerStateValues look up their
     * children.
     */
    private void setValues() {

        // 语音反馈
        micImages = new Drawable[] { getResources().getDrawable(R.drawable.record_animate_01),
                getResources().getDrawable(R.drawable.record_animate_02),
                getResources().getDrawable(R.drawable.record_animate_03),
                getResources().getDrawable(R.drawable.record_animate_04),
                getResources().getDrawable(R.drawable.record_animate_05),
                getResources().getDrawable(R.drawable.record_animate_06),
                getResources().getDrawable(R.drawable.record_animate_07),
                getResources().getDrawable(R.drawable.record_animate_08),
                getResources().getDrawable(R.drawable.record_animate_09),
                getResources().getDrawable(R.drawable.record_animate_10),
                getResources().getDrawable(R.drawable.record_animate_11),
                getResources().getDrawable(R.drawable.record_animate_12),
                getResources().getDrawable(R.drawable.record_animate_13),
                getResources().getDrawable(R.drawable.record_animate_14) };

        teamMemberBeanList = new ArrayList<ContactBean>();
        datas = new ArrayList<Map<String, Object>>();
        mListViews = new ArrayList<View>();
        mInflater = getLayoutInflater();
        activityStateView = mInflater.inflate(R.layout.market_state, null);
        teamMemberView = mInflater.inflate(R.layout.team_members, null);
        mListViews.add(activityStateView);
        mListViews.add(teamMemberView);

        // The adapter shows the two inflated views in list order. The indicator dots below follow
        // that same order.
        awesomeAdapter = new ViewPagerAdapter(mListViews);

        topViewPage.setAdapter(awesomeAdapter);
        // The dot count comes from the page list, so adding a page adds a dot automatically.
        pointCount = mListViews.size();

        for (int i = 0; i < pointCount; i++) {
            ImageView pointView = new ImageView(this);
            LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            paras.rightMargin = 5;

            // Dot 0 starts highlighted, which matches positon starting at 0 for changePointView.
            if (i == 0) {
                pointView.setBackgroundResource(R.drawable.feature_point_cur);
            } else {
                pointView.setBackgroundResource(R.drawable.feature_point);
            }

            pointLayout.addView(pointView, paras);
        }

        // Focus goes to the top pager, presumably so the scroll view starts at the header rather
        // than at a child that grabs focus.
        getFocus();

        setTeamMembersValues();
        setMarkerStateValues();
    }

    /**
     * Creates the follow-up fragment and commits it with the transaction opened in onCreate.
     * commitAllowingStateLoss lets the commit go through even if the activity's state was already
     * saved when the load finished. The fragment then also receives scroll touches and recorded
     * voice input.
     */
    private void setDefaultFragment() {

        followFragment = new CrmDynamicFragment(crmName, 3, Integer.parseInt(crmId));
        transaction.replace(R.id.tabcontent, followFragment);
        transaction.commitAllowingStateLoss();

        // Touches on the scroll view are forwarded to the follow-up fragment through its scroll
        // callback.
        ScrollViewTouchListener scrollListener = new ScrollViewTouchListener();
        scrollListener.setOnScrollCallbackListener(followFragment);
        mScrollView.setOnTouchListener(scrollListener);
        // The bottom bar sends recordings to the fragment, while this activity's onVoiceUICallback
        // animates the recording overlay.
        recordBottomView.setCallbackListener(followFragment);
        recordBottomView.setVoiceCallbackListener(onVoiceUICallback);

    }

    private void setTeamMembersValues() {
        // The member list lives inside the pager's second page, so it is looked up in
        // teamMemberView and not in the activity layout.
        teamMembersHlist = (HorizontalListView) teamMemberView.findViewById(R.id.id_team_members_hlist);
        teamMembersAdapter = new TeamMembersAdapter(this);
        teamMembersHlist.setAdapter(teamMembersAdapter);

        imgMemberArrow = (ImageView) teamMemberView.findViewById(R.id.imgMemberArrow);

    }

    private void setMarkerStateValues() {
        activityName = (TextView) activityStateView.findViewById(R.id.id_activity_name);
        activityTime = (TextView) activityStateView.findViewById(R.id.id_activity_time);
        activityState = (TextView) activityStateView.findViewById(R.id.id_activity_state);
    }

    private void setListeners() {

        // A tap anywhere on the member page opens the team screen, and so does a tap on the arrow,
        // which is handled in onClick.
        teamMemberView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                initMemberInfo();
            }
        });

        // Only page selection matters here: it moves the highlighted dot.
        topViewPage.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                changePointView(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        segmentedGroup.setOnCheckedChangeListener(this);

        imgMemberArrow.setOnClickListener(this);

        // Opens the state editor with the current state code. The new code comes back under
        // ACTIVITY_STATE.
        activityStateView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(MarketDetailActivity.this, ModifyActiveStateActivity.class);
                mIntent.putExtra("state", crmStatue);
                mIntent.putExtra("activityId", crmId);
                mIntent.putExtra("crm", 1);
                startActivityForResult(mIntent, ACTIVITY_STATE);
            }
        });
        // Only the left and right title items get listeners, and both are handled in onClick.
        titleView.setListeners(this, null, null, this);

        editBottomView.setOnClickListener(this);

        // 更多菜单项点击
        popDialog.setActionItemClickListener(new IOnActionItemClickListener() {

            @Override
            public void itemClick(int actionId, String actionName) {
                // Dispatch goes by actionName, because actionId depends on which entries the
                // permissions let through.
                if (actionName.equals(INTENT_ACTION_CREATE_TASK)) {
                    mIntent = new Intent(MarketDetailActivity.this, NewTaskActivity.class);
                    mIntent.putExtra("crmId", crmId);
                    mIntent.putExtra("moduleFromId", 3);
                    startActivity(mIntent);
                } else if (actionName.equals(INTENT_ACTION_CREATE_SALELEAD)) {
                    mIntent = new Intent(MarketDetailActivity.this, CrmSheetActivity.class);

                    mIntent.putExtra("isEdit", 3);// 新建表单
                    mIntent.putExtra("moduleId", 5);
                    // crmId is never null after onCreate, so the link to this activity is always
                    // attached when a sale lead is created.
                    if (crmId != null && !crmId.equals("")) {
                        mIntent.putExtra("crmId", crmId);
                        mIntent.putExtra("moduleFromId", 3);
                        mIntent.putExtra("personalUserId", personalUserId);
                    }
                    startActivity(mIntent);
                } else if (actionName.equals(INTENT_ACTION_TRANSFER_OTHER)) {
                    mIntent = new Intent(MarketDetailActivity.this, ContactlistActivity.class);
                    mIntent.putExtra("openWay", 4);// 选人
                    mIntent.putExtra("selectMode", 1);// 单选
                    // The owner's id, with a trailing comma, is passed to the picker.
                    mIntent.putExtra("userInfoIds", new StringBuilder(String.valueOf(personalUserId)).append(",")
                            .toString());
                    mIntent.putExtra("fromWay", true);
                    startActivityForResult(mIntent, ACTIVITY_MOVE);
                } else if (actionName.equals(INTENT_ACTION_DELETE_MARKET)) {
                    // Deletion waits for confirmation. The negative button just closes the sheet.
                    AlertSheetDialog mSheetDialog = new AlertSheetDialog(MarketDetailActivity.this).builder();
                    mSheetDialog
                            .setTitle(getResources().getString(R.string.dialog_prompt_title))
                            .setMsg(
                                    new StringBuilder("确定是否删除市场活动【").append(crmName)
                                            .append("】？删除成功之后，该操作将无法恢复").toString())
                            .setPositiveButton(getResources().getString(R.string.delete), new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    delMarket();
                                }
                            }).setNegativeButton(getResources().getString(R.string.dialog_cancel), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                }
            }
        });

    }

    /**
     * pointCount is set in setValues. positon is the index of the currently highlighted dot.
     */
    int pointCount;
    int positon = 0;

    /**
     * Swaps the highlight from the dot at positon to the dot at cur, then records cur. Both
     * children must exist. Otherwise nothing changes and positon keeps its old value.
     */
    public void changePointView(int cur) {

        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.id_point_layout);
        View view = pointLinear.getChildAt(positon);
        View curView = pointLinear.getChildAt(cur);
        if (view != null && curView != null) {
            ImageView pointView = (ImageView) view;
            ImageView curPointView = (ImageView) curView;

            pointView.setBackgroundResource(R.drawable.feature_point);
            curPointView.setBackgroundResource(R.drawable.feature_point_cur);
            positon = cur;
        }

    }

    /**
     * Handles the edit bar, the back item, the more item and the member arrow. Every other view id
     * is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.id_market_edit_bottom_view:
            Intent mIntent = new Intent(MarketDetailActivity.this, CrmSheetActivity.class);
            // Sends the raw data text of the last load to the form editor in edit mode for module
            // 3.
            mIntent.putExtra("dataJsonString", dataJson.toString());
            mIntent.putExtra("isEdit", 2);// 编辑表单
            mIntent.putExtra("moduleId", 3);
            startActivity(mIntent);

            break;
        case R.id.id_left_text:
            finish();

            break;
        case R.id.id_right_text:
            // The role 5 check backs up hiding the right item in the handler.
            if (roleType != 5) {
                popDialog.showPopDialog(titleView.getRightView());
            }
            break;
        case R.id.imgMemberArrow:
            initMemberInfo();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        switch (checkedId) {
        case R.id.id_radio_button_left:

            // The fragment is created here if the first load has not yet done so. It is reused
            // afterwards, so switching back keeps its state.
            if (followFragment == null) {
                followFragment = new CrmDynamicFragment(crmName, 3, Integer.parseInt(crmId));
            }
            transaction.replace(R.id.tabcontent, followFragment);
            editBottomView.setVisibility(View.GONE);
            recordBottomView.setVisibility(View.VISIBLE);
            getFocus();

            break;
        case R.id.id_radio_button_right:

            // buttonAuthorMap is set only when the handler processes message 0, so before a
            // completed load this branch does nothing, leaving the open transaction to
            // setDefaultFragment.
            if (buttonAuthorMap == null) {
                return;
            }
            // Edit-bar rules: role 5 never sees it, Update equal to 1 shows it for roles 1 to 3,
            // and role 4 or any Update other than 1 hides it. Any other role keeps the current
            // visibility.
            if (roleType != 5) {
                if ((Integer) buttonAuthorMap.get("Update") == 1) {
                    if (roleType == 1 || roleType == 2 || roleType == 3) {
                        editBottomView.setVisibility(View.VISIBLE);
                    } else if (roleType == 4) {
                        editBottomView.setVisibility(View.GONE);
                    }
                } else {
                    editBottomView.setVisibility(View.GONE);
                }
            } else {
                editBottomView.setVisibility(View.GONE);
            }
            recordBottomView.setVisibility(View.GONE);

            // The form fragment is built once from the current sheetBeans list and data text.
            // Later loads reach it through notifyChangeData.
            if (sheetFragment == null) {
                sheetFragment = new CrmSheetFragment(crmName, sheetBeans, dataJson.toString(), 1);
            }
            transaction.replace(R.id.tabcontent, sheetFragment);
            getFocus();

            break;
        default:
            break;
        }

        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        httpAsk();
    }

    /**
     * Moves focus to the top pager after a tab switch, so the scroll view does not jump to the
     * newly shown fragment.
     */
    private void getFocus() {
        topViewPage.setFocusable(true);
        topViewPage.setFocusableInTouchMode(true);
        topViewPage.requestFocus();
        topViewPage.requestFocusFromTouch();
    }

    String statueStr;

    /**
     * Maps state codes 0 to 4 to their labels. Any other code leaves statueStr unchanged and
     * returns its previous value, which is null if no label was ever set.
     */
    private String setStatue(int statue) {
        switch (statue) {
        case 0:
            statueStr = "已删除";
            break;
        case 1:
            statueStr = "已计划";
            break;
        case 2:
            statueStr = "计划中";
            break;
        case 3:
            statueStr = "已结束";
            break;
        case 4:
            statueStr = "中止";
            break;
        default:
            break;
        }

        return statueStr;
    }

    /**
     * Drives the recording overlay: down shows it, moving up past the start switches the hint, up
     * hides it, and each level update swaps the mic frame.
     */
    OnVoiceUICallback onVoiceUICallback = new OnVoiceUICallback() {

        @Override
        public void actionVoiceUI(int msg) {
            // msg indexes micImages directly, so the values used must fall within the fourteen
            // frames, 0 to 13.
            micImage.setImageDrawable(micImages[msg]);
        }

        @Override
        public void actionTouchUpUI() {
            recordingContainer.setVisibility(View.INVISIBLE);
        }

        @Override
        public void actionTouchMoveUI(float delY) {
            // A negative delY means the finger has moved upward, so the hint offers release to
            // cancel.
            if (delY < 0) {
                recordingHint.setText(getString(R.string.release_to_cancel));
                recordingHint
                        .setBackgroundResource(R.drawable.recording_text_hint_bg);
            } else {
                recordingHint.setText(getString(R.string.move_up_to_cancel));
                recordingHint.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public void actionTouchDownUI() {
            recordingContainer.setVisibility(View.VISIBLE);
            recordingHint.setText(getString(R.string.move_up_to_cancel));
            recordingHint.setBackgroundColor(Color.TRANSPARENT);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {
        case RESULT_OK:
            switch (requestCode) {

            case ACTIVITY_STATE:
                // The label is updated locally from the returned state. crmStatue itself changes
                // on the next load, which runs in onResume.
                activityState.setText(setStatue(data.getIntExtra("state", 0)));
                break;

            case ACTIVITY_MOVE:
                // The picker was opened in single-select mode, so only the first chosen person's
                // userId is used.
                ArrayList<Map<String, Object>> personList = (ArrayList<Map<String, Object>>) data
                        .getSerializableExtra("persons");
                if (personList != null && personList.size() > 0) {
                    saveMove((String) personList.get(0).get("userId"));
                }
                break;
            case ACTIVITY_CRM:
                httpAsk();
                break;
            // Request codes 1 and 8 are forwarded to the follow-up fragment, which launched those
            // screens.
            case 1:
            case 8:
                followFragment.onActivityResult(requestCode, resultCode, data);
                break;
            }

            break;

        default:
            break;
        }

    }

    /**
     * Deletes the activity on the server. On rs 1 it shows a toast, sets RESULT_OK for the caller
     * and closes. Any other outcome leaves the screen open without a message.
     */
    private void delMarket() {
        ApiMethod.delMarket(ApiMethod.ACTION_DELETE_MARKET, crmId, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null && response.optInt("rs") == 1) {
                    Toast.makeText(MarketDetailActivity.this, "删除市场活动成功!", Toast.LENGTH_SHORT).show();

                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * Transfers the activity to userId. As with delete, only rs 1 closes the screen with
     * RESULT_OK, and any other outcome changes nothing.
     */
    private void saveMove(String userId) {
        ApiMethod.saveMove(ApiMethod.ACTION_TRANSFER_MARKET, crmId, userId, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                System.out.println("22222222222" + response);
                if (response != null && response.optInt("rs") == 1) {
                    Toast.makeText(MarketDetailActivity.this, "转移市场活动成功!", Toast.LENGTH_SHORT).show();

                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                System.out.println("3333333" + responseString);
            }
        });
    }

    @Override
    public void onRefresh() {
        httpAsk();
    }
}
