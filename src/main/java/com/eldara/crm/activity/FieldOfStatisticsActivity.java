/*
 * Shows a table of field sign-in statistics, one row per person with name, department, sign-in
 * count and client-visit count, for a chosen time range and an optional department or colleague
 * filter. onCreate builds the views, then initAdapters applies the default range (today), which
 * starts the first statistics request, and requestPersonData fetches the departments for the
 * person filter. The nested callback classes hold the activity, refill sectionList or personList,
 * and post a message to StatisticsHandler, which refreshes the matching adapter. Picking a
 * department opens a second column of its colleagues. Vertical swipes hide or show the filter bar.
 */
package com.eldara.crm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.StatisticsAdapter;
import com.eldara.crm.data.session.SessionManager;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.widget.PinnedHeaderListView;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述:外勤统计
 */
public class FieldOfStatisticsActivity extends BaseActivity implements View.OnClickListener,
        DatePicker.OnDateChangedListener {
    private TitleView titleView;// 头标题
    private RelativeLayout screenLayout;// 筛选

    private LinearLayout selectPersonLayout;// 选择人员ll
    TextView selectPersonText;// 选择人员tv
    ImageView selectPersonIcon;// 选择人员iv
    private LinearLayout selectDayLayout;// 选择今天ll
    private LinearLayout selectWeekLayout;// 选择本周ll
    private LinearLayout selectMonthLayout;// 选择本月ll
    private LinearLayout selectCustomTimeLayout;// 选择自定时间ll
    private ImageView selectTimeIcon;// 选择时间iv
    private ImageView selectDayIcon;// 选择今天iv
    private ImageView selectWeekIcon;// 选择本周iv
    private ImageView selectMonthIcon;// 选择本月iv
    private TextView selectDayText;// 选中今天tv
    private TextView selectWeekText;// 选择本周tv
    private TextView selectMonthText;// 选择本月tv
    private TextView selectCustomTimeText;// 选择自定义日期的tv
    boolean personFilterExpanded = false;// 人员筛选是否展开（true为展开）
    private boolean timeFilterExpanded = false;// 时间筛选是否展开（true为展开）
    int selectedRange = 0;// 选择的时间范围：0今天 1本周 2本月 3自定义
    /**
     * Tracks whether screenLayout is shown, so hideScreen and showScreen only change visibility
     * when the state actually flips.
     */
    private boolean screenVisible = true;

    private ListView personListView;
    StatisticsAdapter currentAdapter;// 当前使用的adapter
    HorizontalScrollView personScrollView; 
    LinearLayout personViewLayout;

    StatisticsAdapter personAdapter;// 人员adapter
    List personList;
    List selectedList;
    /**
     * Holds one width per column of STATISTIC_HEADERS. initAdapters fills it, and
     * StatisticsSectionAdapter reads it by column index for every cell.
     */
    int[] columnWidths = new int[STATISTIC_HEADERS.length];
    public static final String[] STATISTIC_HEADERS = { "姓名", "部门", "签到次数", "客户拜访次数" };
    PinnedHeaderListView statisticsListView;
    StatisticsSectionAdapter statisticsAdapter;
    JSONArray dataArray;
    List dataList;
    private String startTime;
    private String endTime;
    /**
     * Receives what 0 after statistics arrive and what 1 after departments arrive, and refreshes
     * the matching adapter.
     */
    Handler handler = new StatisticsHandler(this);
    private SimpleDateFormat dateFormat;
    DatePicker startDatePicker;
    DatePicker endDatePicker;
    private TextView startDateText;
    private TextView endDateText;
    /**
     * Backs statisticsAdapter by reference. StatisticsCallback clears and refills this same
     * instance, so assigning a new list here would leave the table showing stale rows.
     */
    List sectionList = new ArrayList();
    /**
     * At most one of userIds and deptIds is set by PersonItemClickListener, and the other is
     * nulled. Both stay null until the first pick, so the first loads are unfiltered.
     */
    String userIds;
    String deptIds;
    JSONArray resultArray;
    JSONObject resultObject;
    int currentPosition = 0;
    SparseArray sparseValues = new SparseArray();
    StringBuffer buffer = new StringBuffer();
    /**
     * The departId of the last department picked, which requestStatByType sends to fetch that
     * department's colleagues.
     */
    int statType;
    List resultList = new ArrayList();

    /**
     * Builds a new SimpleDateFormat on each call with the default locale, so callers can pass any
     * pattern.
     */
    private String formatDate(String format, Date date) {
        return new SimpleDateFormat(format).format(date);
    }

    /**
     * 重新设置时间范围
     */
    private void applyTimeRange(int range) {
        // Hides and greys all four options so that only the chosen one is made visible below. This
        // collapses the time row to show the current choice.
        resetTimeFilter();
        timeFilterExpanded = false;
        selectTimeIcon.setImageResource(R.drawable.arrow_blue_left);
        // With this pattern, startTime and endTime are sent to the server as second-precision
        // timestamps.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        switch (range) {
        case 0:
            selectDayLayout.setVisibility(View.VISIBLE);
            selectDayIcon.setImageResource(R.drawable.icon_field_day);
            selectDayText.setTextColor(getResources().getColor(R.color.actionsheet_blue));
            startTime = dateFormat.format(DateUtils.getTimesmorning());
            endTime = dateFormat.format(DateUtils.getTimesnight());
            loadData();
            break;
        case 1:
            selectWeekLayout.setVisibility(View.VISIBLE);
            selectWeekIcon.setImageResource(R.drawable.icon_field_week);
            selectWeekText.setTextColor(getResources().getColor(R.color.actionsheet_blue));
            startTime = dateFormat.format(DateUtils.getTimesWeekmorning());
            endTime = dateFormat.format(DateUtils.getTimesWeeknight());
            loadData();
            break;
        case 2:
            selectMonthLayout.setVisibility(View.VISIBLE);
            selectMonthIcon.setImageResource(R.drawable.icon_field_month);
            selectMonthText.setTextColor(getResources().getColor(R.color.actionsheet_blue));
            startTime = dateFormat.format(DateUtils.getFirstDayOfMonth(new Date()));
            endTime = dateFormat.format(DateUtils.getLastDayOfMonth(new Date()));
            loadData();
            break;
        // startDateText and endDateText are only assigned in showCustomTimeDialog, so this branch
        // relies on the dialog having been shown. A picked day D becomes D 00:00:00 to D 23:59:59,
        // covering the whole of both end days. Any range outside 0 to 3 matches no case, so the
        // options stay hidden and nothing loads.
        case 3:
            selectCustomTimeLayout.setVisibility(View.VISIBLE);
            selectCustomTimeText.setTextColor(getResources().getColor(R.color.actionsheet_blue));
            startTime = startDateText.getText().toString();
            endTime = endDateText.getText().toString();
            startTime = startTime + " 00:00:00";
            endTime = endTime + " 23:59:59";
            loadData();
            break;
        }
    }

    /**
     * Compares raw screen coordinates with the view's on-screen rectangle, edges counted as
     * inside. For example, a view at (0,300) sized 360x600 spans y 300 to 900, so a touch at raw
     * (200,950) is outside.
     */
    private boolean isTouchInside(View targetView, MotionEvent event) {
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        int leftEdge = location[0], topEdge = location[1];
        // 不在view内
        if (event.getRawX() < leftEdge || event.getRawX() > leftEdge + targetView.getWidth()
                || event.getRawY() < topEdge || event.getRawY() > topEdge + targetView.getHeight()) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * 重置view的width <br>
     */

    public static void setViewWidth(View view, int width) {
        // The cast needs LinearLayout params, so the view must already have been added to a
        // LinearLayout, as getView does before calling this.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * 测量view的width <br>
     */

    public int measureViewWidth(View view) {
        // UNSPECIFIED on both axes lets the view report its natural content width, whatever the
        // size of its parent.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    float downX = 0;
    float upX = 0;
    float downY = 0;
    float upY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) { // 如果屏幕被滑动了，筛选栏隐藏或显示
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            upX = ev.getX();
            upY = ev.getY();
            if (personFilterExpanded) {
                if (isTouchInside(personScrollView, ev) == false) {
                    personFilterExpanded = false;
                    selectPersonIcon.setRotation(0);
                    personScrollView.setVisibility(View.GONE);
                }
                return super.dispatchTouchEvent(ev); 
            }
            if (downY - upY > 150) {
                hideScreen();
            } else if (upY - downY > 150) {
                showScreen();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void hideScreen() {
        if (screenVisible) {
            screenLayout.setVisibility(View.GONE);
            screenVisible = false;
        }
    }

    private void showScreen() {
        if (!screenVisible) {
            screenLayout.setVisibility(View.VISIBLE);
            screenVisible = true;
        }
    }

    final void loadData() {
        // The progress dialog is dismissed by StatisticsCallback on success or failure, so each
        // loadData is paired with one callback.
        showProgressDialog(this, "加载中...");
        requestStatistics();
    }

    private void requestStatistics() {
        // userIds or deptIds may be null here, meaning no person or department filter.
        ApiClient.fetchFieldStatistics(startTime, endTime, userIds, deptIds,new StatisticsCallback(this));
    }

    private void requestPersonData() {
        // Needs a logged-in user from SessionManager. The result lands in PersonListCallback,
        // which fills personList.
        ApiClient.fetchPersonList(7,this, SessionManager.getInstance().getCurrentUser().getEnterpriseId(), new PersonListCallback(this));
    }
    final void requestStatByType(){
        // Uses statType, which PersonItemClickListener sets just before calling this.
        ApiClient.fetchStatisticsDetail(5, this, statType, new StatisticsDetailCallback(this));
    }
    /**
     * initViews <br>
     */

    private void initViews() {
        // Must run before initAdapters, because applyTimeRange there uses the filter views found
        // here.
        titleView = (TitleView) findViewById(R.id.id_crm_titleView);
        titleView.setTexts(0, "外勤签到统计", 0, 0);
        titleView.setIcons(R.drawable.crm_back_btn, 0, R.drawable.crm_refresh_btn, 0);
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));
        titleView.setTextColors(0, getResources().getColor(R.color.white), getResources()
                .getColor(R.color.white), 0);
        titleView.setClickListeners(new TitleBackListener(this), null, new TitleRefreshListener(this), null);

        screenLayout = (RelativeLayout) findViewById(R.id.screen_rl);
        selectPersonLayout = (LinearLayout) findViewById(R.id.select_person_ll);
        selectPersonText = (TextView) findViewById(R.id.select_person_tv);
        selectPersonIcon = (ImageView) findViewById(R.id.select_person_iv);
        selectDayLayout = (LinearLayout) findViewById(R.id.select_day_ll);
        selectWeekLayout = (LinearLayout) findViewById(R.id.select_week_ll);
        selectMonthLayout = (LinearLayout) findViewById(R.id.select_month_ll);
        selectCustomTimeLayout = (LinearLayout) findViewById(R.id.select_custom_time_ll);
        selectTimeIcon = (ImageView) findViewById(R.id.select_time_iv);
        selectDayIcon = (ImageView) findViewById(R.id.select_day_iv);
        selectWeekIcon = (ImageView) findViewById(R.id.select_week_iv);
        selectMonthIcon = (ImageView) findViewById(R.id.select_month_iv);
        selectDayText = (TextView) findViewById(R.id.select_day_tv);
        selectWeekText = (TextView) findViewById(R.id.select_week_tv);
        selectMonthText = (TextView) findViewById(R.id.select_month_tv);
        selectCustomTimeText = (TextView) findViewById(R.id.select_custom_time_tv);
        personScrollView = (HorizontalScrollView) findViewById(R.id.show_person_view_hs);
        personViewLayout = (LinearLayout) findViewById(R.id.show_person_view_ll);
        personListView = (ListView) findViewById(R.id.show_person_view_lv);
        statisticsListView = (PinnedHeaderListView) findViewById(R.id.listview);
        // The adapter keeps a reference to sectionList, so later refills show after
        // notifyDataSetChanged.
        statisticsAdapter = new StatisticsSectionAdapter(this,this, sectionList);
        statisticsListView.setAdapter(statisticsAdapter);
        selectPersonLayout.setOnClickListener(this);
        selectDayLayout.setOnClickListener(this);
        selectWeekLayout.setOnClickListener(this);
        selectMonthLayout.setOnClickListener(this);
        selectCustomTimeLayout.setOnClickListener(this);
    }

    /**
     * 初始化Adapter <br>
     */

    private void initAdapters() {
        // Applies the default range, which already calls loadData before the person list has been
        // requested.
        applyTimeRange(selectedRange);
        for (int i = 0; i < columnWidths.length; i++) {
            // Integer division splits the screen evenly. For example, 1080 px over 4 columns gives
            // 270 each, and at 1081 px the extra pixel goes unused.
            columnWidths[i] = getScreenWidth(this) / columnWidths.length;
        }
        personList = new ArrayList();
        selectedList = new ArrayList();
        personAdapter = new StatisticsAdapter(this, personList);
        personListView.setAdapter(personAdapter);
        
        // The department column takes a third of the screen width, the same width
        // StatisticsDetailCallback gives the colleague column.
        personListView.setLayoutParams(new LinearLayout.LayoutParams(getScreenWidth(this) / 3,
                LinearLayout.LayoutParams.MATCH_PARENT));
        currentAdapter = personAdapter;
        personListView.setTag(currentPosition);
        // The listener reads items from this list, so department clicks here take the department
        // branch.
        personListView.setOnItemClickListener(new PersonItemClickListener(this, personListView));
    }

    private void initExtras() {
    }

    /**
     * 重置时间筛选 <br>
     */
    private void resetTimeFilter() {
        // Only the day, week and month options have icons to reset; the custom option changes only
        // its text colour.
        selectDayLayout.setVisibility(View.GONE);
        selectWeekLayout.setVisibility(View.GONE);
        selectMonthLayout.setVisibility(View.GONE);
        selectCustomTimeLayout.setVisibility(View.GONE);
        selectDayIcon.setImageResource(R.drawable.icon_field_day_un);
        selectWeekIcon.setImageResource(R.drawable.icon_field_week_un);
        selectMonthIcon.setImageResource(R.drawable.icon_field_month_un);
        selectDayText.setTextColor(getResources().getColor(R.color.grey));
        selectWeekText.setTextColor(getResources().getColor(R.color.grey));
        selectMonthText.setTextColor(getResources().getColor(R.color.grey));
        selectCustomTimeText.setTextColor(getResources().getColor(R.color.grey));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.select_person_ll:
            if (personFilterExpanded) {
                personFilterExpanded = false;
                selectPersonIcon.setRotation(0);
                personScrollView.setVisibility(View.GONE);
            } else {
                personFilterExpanded = true;
                selectPersonIcon.setRotation(180);
                personScrollView.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.select_day_ll:
            if (timeFilterExpanded) {
                selectedRange = 0;
                applyTimeRange(selectedRange);
            } else {
                selectDayLayout.setVisibility(View.VISIBLE);
                selectWeekLayout.setVisibility(View.VISIBLE);
                selectMonthLayout.setVisibility(View.VISIBLE);
                selectCustomTimeLayout.setVisibility(View.VISIBLE);
                timeFilterExpanded = true;
                selectTimeIcon.setImageResource(R.drawable.arrow_blue_right);
            }
            break;
        case R.id.select_week_ll:
            if (timeFilterExpanded) {
                selectedRange = 1;
                applyTimeRange(selectedRange);
            } else {
                selectDayLayout.setVisibility(View.VISIBLE);
                selectWeekLayout.setVisibility(View.VISIBLE);
                selectMonthLayout.setVisibility(View.VISIBLE);
                selectCustomTimeLayout.setVisibility(View.VISIBLE);
                timeFilterExpanded = true;
                selectTimeIcon.setImageResource(R.drawable.arrow_blue_right);
            }
            break;
        case R.id.select_month_ll:
            if (timeFilterExpanded) {
                selectedRange = 2;
                applyTimeRange(selectedRange);
            } else {
                selectDayLayout.setVisibility(View.VISIBLE);
                selectWeekLayout.setVisibility(View.VISIBLE);
                selectMonthLayout.setVisibility(View.VISIBLE);
                selectCustomTimeLayout.setVisibility(View.VISIBLE);
                timeFilterExpanded = true;
                selectTimeIcon.setImageResource(R.drawable.arrow_blue_right);
            }
            break;
        case R.id.select_custom_time_ll:
            if (timeFilterExpanded) {
                // The custom range is applied only when the dialog's confirm button runs
                // DialogConfirmListener. Dismissing the dialog any other way keeps the previous
                // range.
                showCustomTimeDialog();
            } else {
                selectDayLayout.setVisibility(View.VISIBLE);
                selectWeekLayout.setVisibility(View.VISIBLE);
                selectMonthLayout.setVisibility(View.VISIBLE);
                selectCustomTimeLayout.setVisibility(View.VISIBLE);
                timeFilterExpanded = true;
                selectTimeIcon.setImageResource(R.drawable.arrow_blue_right);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 显示自定义时间的对话框 <br>
     */
    public void showCustomTimeDialog() {
        // Inflates a new layout on each call and replaces the picker and label fields, so
        // onDateChanged and applyTimeRange always use the latest dialog.
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.datetime_dashboard2, null);
        startDatePicker = (DatePicker) layout.findViewById(R.id.datepicker);
        endDatePicker = (DatePicker) layout.findViewById(R.id.datepicker2);
        startDateText = (TextView) layout.findViewById(R.id.datetime_title_name);
        endDateText = (TextView) layout.findViewById(R.id.datetime2_title_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setPositiveButton("确定", new DialogConfirmListener(this));
        builder.show();
        Calendar c = Calendar.getInstance();
        // Both labels start at today, so confirming without changes loads today from 00:00:00 to
        // 23:59:59.
        startDateText.setText(formatDate("yyyy-MM-dd", c.getTime()));
        endDateText.setText(formatDate("yyyy-MM-dd", c.getTime()));
        // Passing this as the listener sends every picker change to onDateChanged, which keeps the
        // labels in sync.
        startDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE),
                this);
        endDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views first, then adapters (which also start the first load), then
        // the department request that fills personAdapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_field_of_statistics);
        initViews();
        initAdapters();
        initExtras();
        requestPersonData();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Reads the date back from the picker itself. Calendar and DatePicker both count months
        // from 0, so the value passes straight through, and the id decides which label gets
        // updated.
        Calendar c = Calendar.getInstance();
        c.set(view.getYear(), view.getMonth(), view.getDayOfMonth());
        switch (view.getId()) {
        case R.id.datepicker:
            startDateText.setText(formatDate("yyyy-MM-dd", c.getTime()));
            break;
        case R.id.datepicker2:
            endDateText.setText(formatDate("yyyy-MM-dd", c.getTime()));
            break;
        default:
            break;
        }
    }

    /** 0: the statistics arrived, 1: the departments arrived. */
    static class StatisticsHandler extends Handler {
        private final FieldOfStatisticsActivity activity;

        StatisticsHandler(FieldOfStatisticsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Any what other than 0 refreshes personAdapter.
            if (msg.what == 0) {
                activity.statisticsAdapter.notifyDataSetChanged();
            } else {
                activity.personAdapter.notifyDataSetChanged();
            }
        }
    }

    /** The table: the column titles, then a row per person (name, department, sign-ins, client visits). */
    static class StatisticsSectionAdapter extends BaseAdapter {
        private final Context context;
        private final FieldOfStatisticsActivity activity;
        private final List rows;

        StatisticsSectionAdapter(Context context, FieldOfStatisticsActivity activity, List rows) {
            this.context = context;
            this.activity = activity;
            this.rows = rows;
        }

        @Override
        public int getCount() {
            // One extra row for the column titles, so an empty result still shows the header.
            return rows.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Position 0 is the header array, and data row i sits at position i + 1.
            return position == 0 ? STATISTIC_HEADERS : rows.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a fresh row on each call. Every item is a String array whose indexes match
            // columnWidths.
            LinearLayout row = new LinearLayout(context);
            String[] cells = (String[]) getItem(position);
            for (int i = 0; i < cells.length; i++) {
                TextView cell = new TextView(context);
                cell.setPadding(8, 8, 8, 8);
                cell.setText(cells[i]);
                row.addView(cell);
                // addView first gives the cell LinearLayout params, which setViewWidth then casts
                // and resizes.
                setViewWidth(cell, activity.columnWidths[i]);
            }
            return row;
        }
    }

    static class TitleBackListener implements View.OnClickListener {
        private final FieldOfStatisticsActivity activity;

        TitleBackListener(FieldOfStatisticsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    static class TitleRefreshListener implements View.OnClickListener {
        private final FieldOfStatisticsActivity activity;

        TitleRefreshListener(FieldOfStatisticsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.loadData();
        }
    }

    /**
     * A department shows its figures and its colleagues in the next column; a colleague shows his
     * own figures and closes the filter.
     */
    static class PersonItemClickListener implements AdapterView.OnItemClickListener {
        private final FieldOfStatisticsActivity activity;
        private final ListView listView;

        PersonItemClickListener(FieldOfStatisticsActivity activity, ListView listView) {
            this.activity = activity;
            this.listView = listView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items are maps built by PersonListCallback (name, departId) or by
            // StatisticsDetailCallback (name, userId). The presence of departId decides the
            // branch.
            Map item = (Map) listView.getItemAtPosition(position);
            activity.selectPersonText.setText((String) item.get("name"));
            if (item.containsKey("departId")) {
                activity.deptIds = String.valueOf(item.get("departId"));
                activity.userIds = null;
                // The cast holds because PersonListCallback stored departId as a boxed int from
                // optInt.
                activity.statType = (Integer) item.get("departId");
                activity.requestStatByType();
            } else {
                activity.userIds = String.valueOf(item.get("userId"));
                activity.deptIds = null;
                activity.personFilterExpanded = false;
                activity.selectPersonIcon.setRotation(0);
                activity.personScrollView.setVisibility(View.GONE);
            }
            // Both branches reload the statistics with the filter just set. A department pick also
            // leaves the panel open so a colleague can be chosen.
            activity.loadData();
        }
    }

    /** {"rs":1,"data":[{userName, departName, checkinCount, visitCount}]} */
    static class StatisticsCallback extends JsonHttpResponseHandler {
        private final FieldOfStatisticsActivity activity;

        StatisticsCallback(FieldOfStatisticsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            activity.dismissProgressDialog();
            // Any rs other than 1 shows the server's msg and keeps the rows already shown.
            if (response.optInt("rs") != 1) {
                Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
                return;
            }
            activity.dataArray = response.optJSONArray("data");
            activity.sectionList.clear();
            for (int i = 0; i < activity.dataArray.length(); i++) {
                JSONObject person = activity.dataArray.optJSONObject(i);
                // optString and optInt turn a missing field into an empty string or 0, so every
                // row still has four cells.
                activity.sectionList.add(new String[] { person.optString("userName"), person.optString("departName"),
                        "" + person.optInt("checkinCount"), "" + person.optInt("visitCount") });
            }
            // Tells the handler to refresh statisticsAdapter, which reads the refilled
            // sectionList.
            activity.handler.sendEmptyMessage(0);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            activity.dismissProgressDialog();
        }
    }

    /** The company's departments, the first column of the person filter. */
    static class PersonListCallback extends JsonHttpResponseHandler {
        private final FieldOfStatisticsActivity activity;

        PersonListCallback(FieldOfStatisticsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            JSONArray departs = response.optJSONArray("data");
            activity.personList.clear();
            // A missing data array leaves personList empty, and the department column shows
            // nothing.
            for (int i = 0; departs != null && i < departs.length(); i++) {
                Map<String, Object> depart = new HashMap<String, Object>();
                depart.put("name", departs.optJSONObject(i).optString("departName"));
                depart.put("departId", departs.optJSONObject(i).optInt("departId"));
                activity.personList.add(depart);
            }
            // Tells the handler to refresh personAdapter.
            activity.handler.sendEmptyMessage(1);
        }
    }

    /** The colleagues of the department picked (statType), shown as the second column. */
    static class StatisticsDetailCallback extends JsonHttpResponseHandler {
        private final FieldOfStatisticsActivity activity;

        StatisticsDetailCallback(FieldOfStatisticsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            JSONArray users = response.optJSONArray("userInfoList");
            List<Map<String, Object>> people = new ArrayList<Map<String, Object>>();
            for (int i = 0; users != null && i < users.length(); i++) {
                Map<String, Object> person = new HashMap<String, Object>();
                person.put("name", users.optJSONObject(i).optString("user_name"));
                person.put("userId", users.optJSONObject(i).optInt("user_id"));
                people.add(person);
            }
            // Keeps only the first child and drops any earlier colleague column, so a second
            // department pick replaces rather than stacks columns.
            while (activity.personViewLayout.getChildCount() > 1) {
                activity.personViewLayout.removeViewAt(1);
            }
            ListView column = new ListView(activity);
            column.setAdapter(new StatisticsAdapter(activity, people));
            // Colleague maps carry userId and no departId, so clicks in this column take the
            // colleague branch and close the filter.
            column.setOnItemClickListener(new PersonItemClickListener(activity, column));
            activity.personViewLayout.addView(column, new LinearLayout.LayoutParams(activity.getScreenWidth(activity) / 3,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /** Shows the figures of the days picked in the dialog. */
    static class DialogConfirmListener implements DialogInterface.OnClickListener {
        private final FieldOfStatisticsActivity activity;

        DialogConfirmListener(FieldOfStatisticsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Sets the custom range and applies it, which reads the dialog labels and loads the
            // statistics.
            activity.selectedRange = 3;
            activity.applyTimeRange(activity.selectedRange);
        }
    }
}
