/*
 * Shows one sales contract, identified by the "crmId" extra. At the top is a ViewPager with an
 * operation page (name, stage, amount, amount not collected) and, unless "isFree" is set, a team
 * page, with dot indicators. Below it, a segmented control swaps between a contact-list fragment
 * and a record-list fragment inside tabcontent. The contract is fetched again on every onResume
 * through ContractDetailResponseHandler, and handler message 1 triggers the same reload. The
 * title's right button opens an ActionMenu handled by ContractMoreMenuListener. A person chosen
 * for an ownership transfer comes back through onActivityResult.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.ScrollViewTouchListener;
import com.eldara.crm.adapter.TeamMembersAdapter;
import com.eldara.crm.adapter.ViewPagerAdapter;
import com.eldara.crm.api.ApiClient;
import com.eldara.crm.domain.Customer;
import com.eldara.crm.domain.PersonalInfo;
import com.eldara.crm.utils.ActionCallback;
import com.eldara.crm.utils.AppCache;
import com.eldara.crm.utils.LogUtils;
import com.eldara.crm.widget.ActionMenu;
import com.eldara.crm.widget.ClassifyInfoView;
import com.eldara.crm.widget.RecordBottomView;
import com.eldara.crm.widget.SegmentedGroup;
import com.eldara.crm.widget.StickyScrollView;
import com.eldara.crm.widget.TitleView;
import com.eldara.crm.widget.VoiceRecordCallback;
import com.eldara.crm.widget.hzlist.HorizontalListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesContractDetailActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener{
    JSONArray jsonArray;
    JSONObject jsonObject;
    /**
     * Created empty in onCreate. Its text is what the edit button sends to CrmSheetActivity and
     * what the record fragment is built from.
     */
    StringBuffer dataBuffer;
    Customer customerInfo;

    TextView stageView;

    String[] moreItems;
    ActionMenu actionMenu;
    private LinearLayout editBottomView;
    private RecordBottomView detailBottomView;

    StickyScrollView scrollView;
    TextView opportunityNameView;
    TextView moneyView;
    TextView notCollectionView;
    private HorizontalListView teamListView;
    private View teamFooterView;
    TeamMembersAdapter teamAdapter;

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    ContactListFragment contactFragment;
    RecordListFragment recordFragment;
    Customer customer;

    View recordingContainer;
    ImageView micImage;
    TextView recordingHint;
    Drawable[] micImages;
    DecimalFormat decimalFormat;
    int statusA;
    int statusB;
    int statusC;
    int statusD;
    String extraAx;
    String extraAy;
    String extraC;
    String extraD;
    String extraE;

    List itemList;
    Intent detailIntent;
    Map fieldMap;

    private int titleHeight;

    int pageCount;

    private ViewPager viewPager;
    // 用ArrayList来保存滑动视图，也可以使用一般数组
    private List<View> pageViews;
    // 声明一个LayoutInflater来创建视图
    private LayoutInflater inflater;
    private LinearLayout pointLayout;
    private ViewPagerAdapter pagerAdapter;
    ClassifyInfoView classifyInfoView;
    private SegmentedGroup segmentedGroup;
    private RadioButton leftRadio;
    private RadioButton rightRadio;

    private View operView;

    private View teamView;

    private FrameLayout tabContent;
    TitleView titleView;

    List contentList;
    private final String transferAction = "TRANSFER_OTHER";
    private final String deleteAction = "DELETE_OPPOR";
    private final String docAction = "intent_action_doc";
    private final String productAction = "intent_action_product";
    Map permissionMap;

    List recordItems;
    List personList;

    String sourceId;
    String sourceName;
    int[] actionIcons = new int[]{R.drawable.icon_crm_transfer, R.drawable.icon_crm_delete};
    private List memberList;

    //判断是否是公海
    boolean isFree = false;
    int tabIndex = 0;

    /**
     * Created while the activity is being constructed on the main thread, so its messages run
     * there. Message 1 reloads the contract, and message 0 is accepted but does nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    loadContract();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    int contractId;
    int roleType;
    /**
     * Comma-separated user ids for the team screen. They start empty, which gives empty lists in
     * loadTeamMembers.
     */
    String responsibleIds = "";
    String receiveIds = "";
    boolean enabled = true;

    /**
     * Builds one map per id, with state 2 for responsible people and 1 for receivers; for example,
     * responsibleIds "12,40" gives two maps, with personId "12" and "40". Names and photo URLs
     * come from the application by id. The personal-info entry uses contractId as its user id. It
     * then opens CrmTeamMemberActivity with these lists, moduleId 6, the source id and name, and
     * roleType.
     */
    final void loadTeamMembers() {
        LogUtils.log("crm_debug", "aaaaaaaaaa");
        ArrayList responsiblePerson = new ArrayList();
        ArrayList receivePerson = new ArrayList();
        PersonalInfo personalInfos = new PersonalInfo();
        personalInfos.setUserId(String.valueOf(contractId));
        personalInfos.setPhotoUrl(((CrmApplication) getApplication()).getUserPhotoUrl(String.valueOf(contractId)));
        personalInfos.setUserName(((CrmApplication) getApplication()).getUserName(String.valueOf(contractId)));

        // Null or empty id strings skip the loop, so an empty list is still sent.
        if (responsibleIds != null && !responsibleIds.equals("")) {
                String[] array = responsibleIds.split(",");
                for (int i = 0; i < array.length; i++) {
                    Map p = new HashMap();
                    p.put("personId", array[i]);
                    p.put("personName", ((CrmApplication) getApplication()).getUserName(array[i]));
                    p.put("personUrl", ((CrmApplication) getApplication()).getUserPhotoUrl(array[i]));
                    p.put("state", 2);
                    responsiblePerson.add(p);
                }
        }
        if (receiveIds != null && !receiveIds.equals("")) {
                String[] array = receiveIds.split(",");
                for (int i = 0; i < array.length; i++) {
                    Map p = new HashMap();
                    p.put("personId", array[i]);
                    p.put("personName", ((CrmApplication) getApplication()).getUserName(array[i]));
                    p.put("personUrl", ((CrmApplication) getApplication()).getUserPhotoUrl(array[i]));
                    p.put("state", 1);
                    receivePerson.add(p);
                }
        }

        Intent intent = new Intent(SalesContractDetailActivity.this, CrmTeamMemberActivity.class);
        intent.putExtra("personalUserInfo", personalInfos);
        intent.putExtra("responsibePersonalInfo", responsiblePerson);
        intent.putExtra("receivePersonalInfo", receivePerson);
        intent.putExtra("moduleId", 6);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("sourceName", sourceName);
        intent.putExtra("roleType", roleType);
        startActivity(intent);
    }

    /**
     * Besides the title, this looks up the pager, the bottom bars, the radios and the scroll view
     * that initViews and initListeners use, so it must run first.
     */
    private void initTitle() {
        titleView = (TitleView) findViewById(R.id.id_crm_titleView);
        titleView.setTextColors(0, getResources().getColor(R.color.white),
                0, 0);
        titleView.setDrawables(R.drawable.crm_back_btn,
                0, 0, R.drawable.detail_action_more);
        titleView.setBackColor(getResources().getColor(R.color.market_main_color));
        titleView.setTexts(0, getResources().getString(R.string.SalesContract),
                0, 0);
        scrollView = (StickyScrollView) findViewById(R.id.ScrollView);
        titleHeight = getViewHeight(titleView);

        editBottomView = (LinearLayout) findViewById(R.id.id_market_edit_bottom_view);

        detailBottomView = (RecordBottomView) findViewById(R.id.id_market_detail_bottom_view);
        // The contract bottom bar turns voice off and hides the follow-type and image-upload
        // controls.
        detailBottomView.setEnableVoice(false);
        detailBottomView.setVisibleFollowType(View.GONE);
        detailBottomView.setVisibleUploadImgView(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.id_view_page);
        pointLayout = (LinearLayout) findViewById(R.id.id_point_layout);
        classifyInfoView = (ClassifyInfoView) findViewById(R.id.id_crm_layout);
        leftRadio = (RadioButton) findViewById(R.id.id_radio_button_left);
        // This click happens before initListeners attaches this activity to the segmented group,
        // so the left tab is marked checked without running onCheckedChanged.
        leftRadio.performClick();
        rightRadio = (RadioButton) findViewById(R.id.id_radio_button_right);
        segmentedGroup = (SegmentedGroup) findViewById(R.id.segmented);
        segmentedGroup.setTintColor(getResources().getColor(R.color.market_main_color));
        tabContent = (FrameLayout) findViewById(R.id.tabcontent);
        actionMenu = new ActionMenu(this, true);

        memberList = new ArrayList();
        moreItems = getResources().getStringArray(R.array.saleContractMoreItem);
        recordItems = new ArrayList();

        recordingContainer = findViewById(R.id.recording_container);
        micImage = (ImageView) findViewById(R.id.mic_image);
        recordingHint = (TextView) findViewById(R.id.recording_hint);
    }


    private void initViews() {
        // Permissions for key 7 in the cached permission map. switchTab reads its "Update" entry.
        permissionMap = (Map) ((Map) AppCache.getInstance().getPermissionMap()).get(7);

        // Fourteen recording-animation frames, kept in order.
        micImages = new Drawable[]{getResources().getDrawable(R.drawable.record_animate_01),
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
                getResources().getDrawable(R.drawable.record_animate_14)};


        contentList = new ArrayList();
        pageViews = new ArrayList<View>();

        // 初始化页面
        inflater = getLayoutInflater();

        operView = inflater.inflate(R.layout.sales_contract_oper, null);

        teamView = inflater.inflate(R.layout.sales_oppor_team, null);

        pageViews.add(operView);
        // Depends on isFree, which onCreate reads from the intent before calling this method.
        if (!isFree) {
            pageViews.add(teamView);
        }
        itemList = new ArrayList();

        pagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);

        opportunityNameView = (TextView) operView.findViewById(R.id.id_sales_oppor_name);

        stageView = (TextView) operView.findViewById(R.id.id_sales_stage);

        moneyView = (TextView) operView.findViewById(R.id.id_sales_money);
        notCollectionView = (TextView) operView.findViewById(R.id.id_not_collection);

        // Dots are added only for more than one page: one dot per page, with the first
        // highlighted. With isFree there is one page and no dots, so updatePageIndicator finds no
        // child and leaves currentPage at 0.
        pageCount = pageViews.size();
        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {

                ImageView imageView = new ImageView(this);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                // Layout params are in pixels, so the gap between dots is 5 px.
                params.rightMargin = 5;

                if (i == 0) {
                    imageView.setBackgroundResource(R.drawable.feature_point_cur);
                } else {
                    imageView.setBackgroundResource(R.drawable.feature_point);

                }
                pointLayout.addView(imageView, params);
            }
        }

        // For the public pool, the tab switch and the bottom bar are hidden as well as the team
        // page.
        if (isFree) {

            segmentedGroup.setVisibility(View.GONE);
            detailBottomView.setVisibility(View.GONE);
        }
        focusPager();

        initTeamView();

        initPagerPlaceholder();
    }

    /**
     * Replaces whatever is in tabcontent with a new contact fragment for the contract. It then
     * routes the scroll view's touches, the bottom bar's callbacks and the voice callback to that
     * fragment. Integer.parseInt throws if crmId is not numeric.
     */
    final void initFragment() {
        fragmentManager = getSupportFragmentManager();
        // 开启事务
        fragmentTransaction = fragmentManager.beginTransaction();
        contactFragment = new ContactListFragment(sourceName, 6, Integer.parseInt(sourceId), actionCallback);
        fragmentTransaction.replace(R.id.tabcontent, contactFragment);
        fragmentTransaction.commitAllowingStateLoss();
        ScrollViewTouchListener stlList = new ScrollViewTouchListener();
        stlList.setOnScrollCallbackListener(contactFragment);
        scrollView.setOnTouchListener(stlList);
        detailBottomView.setCallbackListener(contactFragment);
        detailBottomView.setVoiceCallbackListener(voiceCallback);
    }

    private void initTeamView() {
        teamListView = (HorizontalListView) teamView.findViewById(R.id.id_team_members_hlist);

        teamAdapter = new TeamMembersAdapter(this);

        teamFooterView = inflater.inflate(R.layout.layout_image, null);
        teamListView.addFooterView(teamFooterView);

        teamListView.setAdapter(teamAdapter);
    }

    private void initPagerPlaceholder() {
    }

    private void initListeners() {
        // Tapping the team page opens the team member screen built by loadTeamMembers.
        teamView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTeamMembers();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // 改变所选的图片
                updatePageIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        segmentedGroup.setOnCheckedChangeListener(this);
        // Tapping the operation page opens the payment screen with the numeric contract id and the
        // amount text as currently shown.
        operView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SalesContractDetailActivity.this, PaymentActivity.class);
                intent.putExtra("contractId", Integer.parseInt(sourceId));
                intent.putExtra("totalMoney", moneyView.getText().toString());
                startActivity(intent);
            }
        });

        /**
         * 设置右列表点击监听器
         */
        titleView.setOnClickListeners(SalesContractDetailActivity.this, null, null, this);

        // Registers whatever contactFragment holds at this moment. initFragment registers again
        // after it creates one.
        detailBottomView.setCallbackListener(contactFragment);
        editBottomView.setOnClickListener(this);

        actionMenu.setOnItemClickListener(new ContractMoreMenuListener(this));
    }

    private void focusPager() {
        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);
        viewPager.requestFocus();
        viewPager.requestFocusFromTouch();
    }

    /**
     * Begins a transaction in the shared fragmentTransaction field and does not commit it.
     * onCheckedChanged commits the field after this returns, so any other caller must commit as
     * well. Both fragments are hidden first, and only the chosen one is shown or added, so each
     * fragment is created once and then reused.
     */
    private void switchTab(int index) {
        fragmentManager = getSupportFragmentManager();
        // 开启事务
        fragmentTransaction = fragmentManager.beginTransaction();
        if (contactFragment != null) {
            fragmentTransaction.hide(contactFragment);
        }
        if (recordFragment != null) {
            fragmentTransaction.hide(recordFragment);
        }
        if (index == 1) {
            if (contactFragment == null) {
                contactFragment = new ContactListFragment(sourceName, 6, Integer.parseInt(sourceId), actionCallback);
                fragmentTransaction.add(R.id.tabcontent, contactFragment);
            } else {
                fragmentTransaction.show(contactFragment);
            }
            editBottomView.setVisibility(View.GONE);
            detailBottomView.setVisibility(View.VISIBLE);
            focusPager();
        } else if (index == 2) {
            // The edit bar is shown only with Update permission 1 and roleType 1, 2 or 3. Role 4
            // hides it. Any other role, or a missing permission, leaves its visibility unchanged.
            if (((Integer) permissionMap.get("Update")).intValue() == 1) {
                if(roleType == 1 || roleType == 2 || roleType == 3){
                    editBottomView.setVisibility(View.VISIBLE);
                }else if(roleType == 4){
                    editBottomView.setVisibility(View.GONE);
                }
            }
            // The record fragment takes a snapshot of dataBuffer's text when it is first created.
            // Later switches only show it.
            if (recordFragment == null && dataBuffer != null) {
                recordFragment = new RecordListFragment(sourceName, personList, dataBuffer.toString(), 1, 6);
                fragmentTransaction.add(R.id.tabcontent, recordFragment);
            } else {
                fragmentTransaction.show(recordFragment);
            }
            detailBottomView.setVisibility(View.GONE);
            focusPager();
        }
    }

    private void loadContract() {
        ApiClient.getContractDetail(sourceId, new ContractDetailResponseHandler(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only RESULT_OK is handled. Requests 100 and 300 are ignored, and 1 and 8 are passed to
        // the contact fragment. Any other code is read as a person pick: for "persons"
        // [{userId:"57"}], the contract is transferred to "57". An empty or missing list does
        // nothing.
        switch (resultCode) {
            case RESULT_OK:
                switch(requestCode){
                    case 100:
                    case 300:
                        break;
                    case 1:
                    case 8:
                        contactFragment.onActivityResult(requestCode, resultCode, data);
                        break;
                    default:
                        ArrayList tempList = (ArrayList) data.getSerializableExtra("persons");
                        if (tempList != null && tempList.size() > 0) {
                            transferOwner((String) ((Map) tempList.get(0)).get("userId"));
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 转让
     */
    private void transferOwner(String newOwnerId) {
        ApiClient.transferContract(sourceId, newOwnerId, new ContractTransferResponseHandler(this));
    }

    @Override
    public void onCheckedChanged(final RadioGroup radioGroup, final int checkId) {
        // The transaction begun here is replaced in the field by the one from switchTab, and that
        // one is what gets committed below.
        fragmentManager = getSupportFragmentManager();
        // 开启事务
        fragmentTransaction = fragmentManager.beginTransaction();

        switch (checkId) {
            case R.id.id_radio_button_left:
                switchTab(1);
                break;
            case R.id.id_radio_button_right:
                switchTab(2);
                break;
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Dims the dot at currentPage and highlights the dot at position, for example going from 0 to
     * 1 after a swipe. currentPage changes only when both dots exist.
     */
    public void updatePageIndicator(int position) {
        LinearLayout indicator = (LinearLayout) findViewById(R.id.id_point_layout);
        View oldDotView = indicator.getChildAt(currentPage);
        View newDotView = indicator.getChildAt(position);
        if (oldDotView != null && newDotView != null) {
            ImageView oldDot = (ImageView) oldDotView;
            ImageView newDot = (ImageView) newDotView;
            oldDot.setBackgroundResource(R.drawable.feature_point);
            newDot.setBackgroundResource(R.drawable.feature_point_cur);
            currentPage = position;
        }
    }

    int selectedIndex = -1;
    int currentPage = 0;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_left_text:
                finish();
                break;
            case R.id.id_right_text:
                actionMenu.show(titleView.getRightView());
                break;
            case R.id.id_market_edit_bottom_view:
                // Opens the edit form with the current contract JSON text, isEdit 2 and moduleId
                // 6.
                Intent intent = new Intent(this, CrmSheetActivity.class);
                intent.putExtra("dataJsonString", dataBuffer.toString());
                intent.putExtra("isEdit", 2);
                intent.putExtra("moduleId", 6);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crm_page);
        // Prints at most four decimal places and no trailing zeros; 3.0 prints as "3" and 1200.5
        // as "1200.5".
        decimalFormat = new DecimalFormat("####.####");
        dataBuffer = new StringBuffer();
        // Kept as a string and parsed to int wherever a numeric id is needed.
        sourceId = getIntent().getStringExtra("crmId");
        isFree = getIntent().getBooleanExtra("isFree", false);
        personList = new ArrayList();
        // initTitle must come first because it finds the views that initViews and initListeners
        // use.
        initTitle();
        initViews();
        initListeners();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // onResume also runs after onCreate, so the first load happens here. Later returns from
        // the edit, payment or team screens refresh the contract and clear the person list before
        // the response arrives.
        personList.clear();
        loadContract();
    }

    /**
     * The voice callback that initFragment gives to the bottom bar.
     */
    VoiceRecordCallback voiceCallback = new ContractVoiceCallback(this);

    final void loadRecords() {
        // Fetches the contract's records; the response goes to ContractRecordsResponseHandler.
        ApiClient.getContractRecords(sourceId, new ContractRecordsResponseHandler(this));
    }

    /**
     * Passed to each ContactListFragment created in initFragment and switchTab.
     */
    ActionCallback actionCallback = new ContractActionCallback(this);
}
