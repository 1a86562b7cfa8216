/*
 * Shows one dashboard scene in detail: a chart drawn by the bundled chart.html page in a WebView,
 * a title line, and below it a paged list of rows, all fetched for the chosen time range and the
 * chosen users. A time tab or the custom date dialog sets startDate, endDate or year and
 * rangeType, then fetchChartData and fetchGridData run in that order. fetchChartData clears the
 * shared items list, resets pageIndex, raises gridGeneration and, through resolveChartUrl, sets
 * the chartType and gridUrl that fetchGridData and both callbacks depend on. ChartDataCallback
 * turns the reply into a javascript: URL that runScript hands to the WebView, while
 * GridDataCallback appends rows to items and posts message 2 so RefreshHandler refreshes the
 * adapter. Grid replies to requests sent before the latest chart fetch are dropped by comparing
 * generations, and pull to refresh or a new user selection repeats the current range.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.widget.CustomerListView;
import com.eldara.crm.widget.PullRefreshListener;
import com.eldara.crm.widget.TitleView;
import com.eldara.crm.widget.XScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the title clicks, the date picker changes and the scroll view's refresh and load-more
 * callbacks itself; the static inner classes get the activity passed in and work directly on its
 * package-private fields.
 */
public class CrmDaugeDetailActivity extends BaseActivity implements View.OnClickListener, DatePicker.OnDateChangedListener, PullRefreshListener {

    /**
     * Pull-to-refresh container; RefreshHandler stops its refresh and load-more indicators.
     */
    XScrollView scrollView;

    private TitleView titleView;
    /**
     * Created in initData before the first tab click, because that click's chart fetch calls its
     * reset.
     */
    DetailListAdapter listAdapter;//自定义 ListView 的数据适配器adapter
    /**
     * Rows are Maps with the key name plus one of date, content or money; the grid readers add
     * them, DetailListAdapter reads them, and every fetchChartData clears them.
     */
    List items;//ListView的Item数据源

    //图表
    private RelativeLayout chartLayout;//图表的布局
    private ImageView noDataView;//图表无数据提示
    private CustomerListView customerListView;// ListView
    /**
     * The four time tabs in layout order; initData titles them from showTypes, and the fourth
     * becomes either the custom range or a copy of the third.
     */
    private List tabButtons;
    /**
     * Loads chart.html from the assets and receives every chart script that runScript sends.
     */
    WebView chartWebView;
    private TextView nameText;// 图表名称，  ListView 标题名称
    /**
     * Registered with the WebView under the name control.
     */
    ChartJsBridge jsBridge;
    /**
     * Shown by each range load and by initData, and dismissed only by ChartDataCallback, so a load
     * more that fetches only grid rows leaves it alone.
     */
    ProgressDialog progressDialog;


    /**
     * Labels inside the custom range dialog; DatePickerConfirmListener turns their yyyy-MM-dd text
     * into startDate and endDate.
     */
    TextView startDateText;
    TextView endDateText;


    /**
     * yyyyMMdd bounds of the current range, or empty while a whole year is requested.
     */
    String startDate;
    String endDate;
    /**
     * Calendar year for the 本年 tab, or -1 when startDate and endDate carry the range instead.
     */
    int year;

    /**
     * Scene number from the intent; resolveChartUrl gives 1 to 9 their own interfaces and every
     * other value the last one, and 6 or above hides the filter button.
     */
    private int dashboardId;//场景
    private String chartName;//图表名称
    private String userName;//ListView 标题名称-用户名称
    private int objectType;
    /**
     * Replaced, together with objectType and userName, by the result of the user selection screen.
     */
    private String objectIds;// 用户id

    /**
     * Set by resolveChartUrl on each chart fetch and read by both callbacks to choose the renderer
     * and the row reader.
     */
    int chartType = -1;//图表数据类型
    int rangeType = -1;//时间范围类型  1:年  2:季度  3:月  4:默认  5:自定义时间段
    /**
     * Set back to 0 by every chart fetch and raised by one for each load more.
     */
    int pageIndex = 0;//请求列表数据的分页索引（网络请求常用参数）
    /**
     * Raised by every chart fetch; each GridDataCallback keeps the value it had when its request
     * was made.
     */
    int gridGeneration = 0;//列表清空次数，旧请求的返回不再追加


    /**
     * Overwritten by the hasNextPage flag of each grid page, so the latest page decides whether
     * load more continues.
     */
    private boolean hasNextPage = true;//是否可以加载更多数据
    /**
     * Filled by resolveChartUrl, so it stays null until the first chart fetch.
     */
    private String gridUrl;//下方列表接口


    /**
     * Created while the activity object is constructed, so it binds to the main thread's looper
     * and its messages run there.
     */
    private Handler handler = new RefreshHandler(this);
    /**
     * One listener shared by all tabs; it reads each tab's tag.
     */
    private View.OnClickListener tabClickListener = new RadioClickListener(this);


    /**
     * Functional helpers
     **/


    private String formatDate(String pattern, Date date) {
        // Builds a new formatter on every call, using the device's default time zone and locale.
        return new SimpleDateFormat(pattern).format(date);
    }


    /**
     * The new thread only posts to the WebView; the script itself runs later on the UI thread.
     */
    private void runScript(String javaScript) {
        Thread thread = new Thread(new ScriptRunnable(this, javaScript));
        thread.start();
    }

    // 转义单引号与反斜杠，避免拼接到 JS 中的文本破坏脚本
    private static String escapeJs(String text) {
        // Null passes through unchanged.
        if (text == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added in front of a quote would be doubled as well. Example: a'b\c becomes a\'b\\c,
        // which stays intact inside single quotes in the script.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    // 将数值文本转换为 JS 数字字面量，无法解析时为 null
    private static String jsNumber(String text) {
        // The result goes into the script without quotes, so it may only be number text or the
        // literal null.
        if (text == null) {
            return "null";
        }
        try {
            // toPlainString avoids exponent form: " 1.5E3 " is trimmed, parsed and printed as
            // 1500, while 12.50 stays 12.50.
            return new BigDecimal(text.trim()).toPlainString();
        } catch (NumberFormatException e) {
            // Text such as abc becomes null instead of breaking the script's syntax.
            return "null";
        }
    }

    // 原样抛出异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable, checked or not, is
        // thrown as it is without a throws clause. Callers write throw rethrow(t) so the compiler
        // sees the branch end, but the method never actually returns.
        throw (T) thrown;
    }

    /**
     * @return 根据场景返回图表接口，并设置图表类型与下方列表接口
     */
    private String resolveChartUrl() {
        String url;
        // Every branch sets chartType and gridUrl as a side effect, so calling this is what
        // prepares fetchGridData and both callbacks. Scene 4 has its own chart but shares scene
        // 2's grid interface, and any scene outside 1 to 9 gets chartType 10.
        switch (dashboardId) {
            case 1:
                url = "app/dashboard/getChartData_XZKH.json";
                chartType = 1;
                gridUrl = "app/dashboard/getGridData_XZKH.json";
                break;
            case 2:
                url = "app/dashboard/getChartData_XSJH.json";
                chartType = 2;
                gridUrl = "app/dashboard/getGridData_XSJH.json";
                break;
            case 3:
                url = "app/dashboard/getChartData_HTHK.json";
                chartType = 3;
                gridUrl = "app/dashboard/getGridData_HTHK.json";
                break;
            case 4:
                url = "app/dashboard/getChartData_XSLD.json";
                chartType = 4;
                gridUrl = "app/dashboard/getGridData_XSJH.json";
                break;
            case 5:
                url = "app/dashboard/getChartData_LXJL.json";
                chartType = 5;
                gridUrl = "app/dashboard/getGridData_LXJL.json";
                break;
            case 6:
                url = "app/dashboard/getChartData_MBFX.json";
                chartType = 6;
                gridUrl = "app/dashboard/getGridData_MBFX.json";
                break;
            case 7:
                url = "app/dashboard/getChartData_BFPH.json";
                chartType = 7;
                gridUrl = "app/dashboard/getGridData_BFPH.json";
                break;
            case 8:
                url = "app/dashboard/getChartData_QYKH.json";
                chartType = 8;
                gridUrl = "app/dashboard/getGridData_QYKH.json";
                break;
            case 9:
                url = "app/dashboard/getChartData_JXSJ.json";
                chartType = 9;
                gridUrl = "app/dashboard/getGridData_JXSJ.json";
                break;
            default:
                url = "app/dashboard/getChartData_DHPH.json";
                chartType = 10;
                gridUrl = "app/dashboard/getGridData_DHPH.json";
                break;
        }
        return url;
    }

    /**
     * 上月时间段
     */
    final void loadPreviousRange() {
        // Shown before any request is sent; ChartDataCallback dismisses it.
        progressDialog.show();

        //上月-1号
        Date firstOfLastMonth = DateUtils.getFirstDayOfLastMonth(new Date());
        String previousStart = formatDate("yyyyMMdd", firstOfLastMonth);

        //上月-最后一天
        Date lastOfLastMonth = DateUtils.getLastDayOfLastMonth(new Date());
        String previousEnd = formatDate("yyyyMMdd", lastOfLastMonth);

        // The dates are stored in fields before fetching because both fetch methods read the
        // fields and take no arguments.
        startDate = previousStart;
        endDate = previousEnd;
        // -1 marks a date-range request here, as in every range method except loadCurrentYear.
        year = -1;

        // The chart fetch must come first: it resolves gridUrl and chartType and resets the list,
        // which fetchGridData relies on.
        fetchChartData();//获取图表数据
        fetchGridData();//获取列表数据
    }

    /**
     * 本季度
     */
    final void loadQuarterRange() {
        progressDialog.show();

        //本季度开始日期
        Date firstOfQuarter = DateUtils.getFirstDayOfQuarter(null);
        String quarterStartDate = formatDate("yyyyMMdd", firstOfQuarter);

        //本季度结束日期
        Date lastOfQuarter = DateUtils.getLastDayOfQuarter(null);
        String quarterEndDate = formatDate("yyyyMMdd", lastOfQuarter);

        startDate = quarterStartDate;
        endDate = quarterEndDate;
        year = -1;

        fetchChartData();//获取图表数据
        fetchGridData();//获取列表数据
    }


    /**
     * 当前年
     */
    final void loadCurrentYear() {
        progressDialog.show();

        Calendar cal = Calendar.getInstance();
        // The zone is set before YEAR is read, so the year is the one at UTC+8; close to New Year,
        // a device in another zone can get the neighbouring year.
        cal.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));// 注意时区设置
        year = cal.get(Calendar.YEAR);
        // Empty dates together with a real year mark a whole-year request.
        startDate = "";
        endDate = "";

        fetchChartData();//获取图表数据
        fetchGridData();//获取列表数据
    }


    /**
     * 默认时间段
     */
    final void loadDefaultRange() {
        progressDialog.show();

        Date startDateObject = DateUtils.getDefaultStartDate();
        String startDateString = formatDate("yyyyMMdd", startDateObject);

        Date endDateObject = DateUtils.getDefaultEndDate();
        String endDateString = formatDate("yyyyMMdd", endDateObject);

        startDate = startDateString;
        endDate = endDateString;
        year = -1;

        fetchChartData();//获取图表数据
        fetchGridData();//获取列表数据
    }

    /**
     * 按当前时间段重新请求
     */
    final void reloadAll() {
        // Leaves startDate, endDate and year unchanged, so it repeats whatever range was last set;
        // refresh, the custom dialog and a new user selection in custom mode all use it.
        progressDialog.show();
        fetchChartData();//获取图表数据
        fetchGridData();//获取列表数据
    }

    /**
     * 选择自定义时间-日期选择布局
     */
    final void onCustomRange() {
        // rangeType is not changed here; it becomes 5 only when the dialog is confirmed, so
        // closing the dialog keeps the previous range.
        showDatePickerDialog();
    }



    /**
     * 网络请求- 获取图表数据
     */
    private void fetchChartData() {
        // Clearing before reset means the adapter is told about the empty list, and pageIndex is 0
        // before the next grid request is built.
        items.clear();
        listAdapter.reset();
        // Grid replies still in flight from earlier requests now carry an older generation, and
        // GridDataCallback drops them.
        gridGeneration++;

        // resolveChartUrl runs inside this call, so chartType and gridUrl are set before any reply
        // can read them.
        ApiClient.requestChartData(resolveChartUrl(), endDate, startDate, year, objectType, objectIds, new ChartDataCallback(this));
    }

    /**
     * @param response 回款柱状图
     */
    final void renderContractChart(JSONObject response) {
        try {
            // Only the chartData array is read; if the key is missing, JSONException is thrown and
            // passed on through rethrow.
            final JSONArray chartDataArray = response.getJSONArray("chartData");

            StringBuilder dataBuilder = new StringBuilder();//返回值  [1]二维数组  (例如：  [[20,30,40]] 数值图表值 )
            StringBuilder labelBuilder = new StringBuilder();//返回值  [2]数组        (例如：   ["e","f","g"]横坐标标题)
            StringBuilder yTitleBuilder = new StringBuilder();// 返回值 [3]字符串      (例如：    ['地区名称']点击数值显示标题)

            dataBuilder.append("[[");//列表数据
            labelBuilder.append("[");//横坐标
            // The title array is left open here; its closing quote and bracket are appended after
            // the loop.
            yTitleBuilder.append("['" + escapeJs(chartName));//动态标题

            for (int i = 0; i < chartDataArray.length(); i++) {
                JSONObject cd = chartDataArray.getJSONObject(i);

                // jsNumber keeps the amount numeric in the script, or turns it into null.
                String pay = jsNumber(cd.getString("contractPayment"));
                String type = cd.getString("xLine");

                String typeString = type;
                // The pattern deletes every run of whitespace (its \s* alternative also matches
                // empty strings, which replaceAll leaves as they are), so a label such as North
                // Area becomes NorthArea.
                typeString = Pattern.compile("\\s*|\t|\r|\n").matcher(typeString).replaceAll("");

                dataBuilder.append(pay);
                labelBuilder.append("'" + escapeJs(typeString) + "'");

                // Commas go only between entries; an empty chartData gives [[]] and [].
                if (i < chartDataArray.length() - 1) {
                    dataBuilder.append(",");
                    labelBuilder.append(",");
                }
            }

            dataBuilder.append("]]");
            labelBuilder.append("]");
            yTitleBuilder.append("']");

            // For two points the script reads
            // javascript:createChart('bar',[[20,30]],['A','B'],['title'], true, '元'); the last two
            // arguments go to the page unchanged.
            String json = "javascript:createChart(" + "'bar'" + "," + dataBuilder.toString() + "," + labelBuilder.toString() + "," + yTitleBuilder.toString() + ", true, '元');";

            runScript(json);
        } catch (Throwable t) {
            // Any failure, JSON or otherwise, leaves through rethrow without being wrapped.
            throw rethrow(t);
        }
    }

    /**
     * @param response 客户数折线图
     */
    private void renderLineChart(JSONObject response) {
        try {
            JSONArray chartDataArray = response.getJSONArray("chartData");

            StringBuilder dataBuilder = new StringBuilder();//返回值  [1]二维数组  (例如：  [[20,30,40]] 折线显示 数值图表值 )
            StringBuilder labelBuilder = new StringBuilder();//返回值  [2]数组        (例如：   ["e","f","g"]横坐标标题)
            StringBuilder yTitleBuilder = new StringBuilder();// 返回值 [3]字符串      (例如：    ['地区名称']点击数值显示标题)

            dataBuilder.append("[[");//列表数据
            labelBuilder.append("[");//横坐标
            // substring(0, 4) needs chartName to be at least four characters long; a shorter name
            // throws StringIndexOutOfBoundsException, which rethrow passes on.
            yTitleBuilder.append("['" + escapeJs(chartName.substring(0, 4)));//动态标题

            for (int i = 0; i < chartDataArray.length(); i++) {
                JSONObject cd = chartDataArray.getJSONObject(i);

                String customer = jsNumber(cd.getString("customerCount"));
                String type;
                // With the year tab, xLine is read as yyyyMM, so a value ending in 07 gives 7月.
                // Otherwise it is read as yyyyMMdd: for MMdd 0315, %10000 gives 315, /100 gives 3
                // and %100 gives 15, which makes 3月15日.
                if (rangeType == 1) {
                    type = cd.getInt("xLine") % 100 + "月" + "";
                } else {
                    type = (cd.getInt("xLine") % 10000 / 100) + "月" + (cd.getInt("xLine") % 100) + "日" + "";
                }

                dataBuilder.append(customer);
                // These labels are built only from integers, so they are quoted without escapeJs.
                labelBuilder.append("'" + type + "'");

                if (i < chartDataArray.length() - 1) {
                    dataBuilder.append(",");
                    labelBuilder.append(",");
                }
            }

            dataBuilder.append("]]");
            labelBuilder.append("]");
            yTitleBuilder.append("']");

            // A line chart with unit 人 and false as the fifth argument, unlike the bar charts that
            // pass true.
            String json = "javascript:createChart(" + "'line'" + "," + dataBuilder.toString() + "," + labelBuilder.toString() + "," + yTitleBuilder.toString() + ", false, '人');";

            runScript(json);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * @param response 排行柱状图（单位：元）
     */
    final void renderTopValueChart(JSONObject response) {
        try {
            JSONArray chartDataArray = response.getJSONArray("chartData");

            StringBuilder dataBuilder = new StringBuilder();//返回值  [1]二维数组  (例如：  [[20,30,40]] 数值图表值 )
            StringBuilder labelBuilder = new StringBuilder();//返回值  [2]数组        (例如：   ["e","f","g"]横坐标标题)
            StringBuilder yTitleBuilder = new StringBuilder();// 返回值 [3]字符串      (例如：    ['地区名称']点击数值显示标题)

            dataBuilder.append("[[");//列表数据
            labelBuilder.append("[");//横坐标
            yTitleBuilder.append("['" + escapeJs(chartName));//动态标题

            for (int i = 0; i < chartDataArray.length(); i++) {
                JSONObject cd = chartDataArray.getJSONObject(i);

                // Reads topValue and objectName, like the other ranking charts; only the unit
                // differs between these renderers.
                String customer = jsNumber(cd.getString("topValue"));
                String type = cd.getString("objectName");

                String typeString = type;
                typeString = Pattern.compile("\\s*|\t|\r|\n").matcher(typeString).replaceAll("");

                dataBuilder.append(customer);
                labelBuilder.append("'" + escapeJs(typeString) + "'");

                if (i < chartDataArray.length() - 1) {
                    dataBuilder.append(",");
                    labelBuilder.append(",");
                }
            }

            dataBuilder.append("]]");
            labelBuilder.append("]");
            yTitleBuilder.append("']");

            // The labels array is [] only when chartData was empty; in that case the no-data image
            // is shown and the title reads 暂无数据.
            if (!labelBuilder.toString().equals("[]")) {//web端图标ui显示数据匹配的名称 &&没有数据无名称
                noDataView.setVisibility(View.INVISIBLE);
                nameText.setText(chartName);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                nameText.setText("暂无数据");
            }

            // The script runs even when there is no data, so the page then receives empty arrays.
            String json = "javascript:createChart(" + "'bar'" + "," + dataBuilder.toString() + "," + labelBuilder.toString() + "," + yTitleBuilder.toString() + ", true, '元');";

            runScript(json);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * @param response 排行柱状图（单位：次）
     */
    final void renderTimesBarChart(JSONObject response) {
        try {
            JSONArray chartDataArray = response.getJSONArray("chartData");

            StringBuilder dataBuilder = new StringBuilder();//返回值  [1]二维数组  (例如：  [[20,30,40]] 数值图表值 )
            StringBuilder labelBuilder = new StringBuilder();//返回值  [2]数组        (例如：   ["e","f","g"]横坐标标题)
            StringBuilder yTitleBuilder = new StringBuilder();// 返回值 [3]字符串      (例如：    ['地区名称']点击数值显示标题)

            dataBuilder.append("[[");//列表数据
            labelBuilder.append("[");//横坐标
            yTitleBuilder.append("['" + escapeJs(chartName));//动态标题

            for (int i = 0; i < chartDataArray.length(); i++) {
                JSONObject cd = chartDataArray.getJSONObject(i);

                // Same reading as renderTopValueChart; only the unit at the end of the script is
                // 次.
                String customer = jsNumber(cd.getString("topValue"));
                String type = cd.getString("objectName");

                String typeString = type;
                typeString = Pattern.compile("\\s*|\t|\r|\n").matcher(typeString).replaceAll("");

                dataBuilder.append(customer);
                labelBuilder.append("'" + escapeJs(typeString) + "'");

                if (i < chartDataArray.length() - 1) {
                    dataBuilder.append(",");
                    labelBuilder.append(",");
                }
            }

            dataBuilder.append("]]");
            labelBuilder.append("]");
            yTitleBuilder.append("']");

            if (!labelBuilder.toString().equals("[]")) {//web端图标ui显示数据匹配的名称 &&没有数据无名称
                noDataView.setVisibility(View.INVISIBLE);
                nameText.setText(chartName);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                nameText.setText("暂无数据");
            }

            String json = "javascript:createChart(" + "'bar'" + "," + dataBuilder.toString() + "," + labelBuilder.toString() + "," + yTitleBuilder.toString() + ", true, '次');";

            runScript(json);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * @param response 销售机会数柱状图
     */
    private void renderBarChart(JSONObject response) {
        try {
            JSONArray chartDataArray = response.getJSONArray("chartData");

            StringBuilder dataBuilder = new StringBuilder();//返回值  [1]二维数组  (例如：  [[20,30,40]] 数值图表值 )
            StringBuilder labelBuilder = new StringBuilder();//返回值  [2]数组        (例如：   ["e","f","g"]横坐标标题)
            StringBuilder yTitleBuilder = new StringBuilder();// 返回值 [3]字符串      (例如：    ['地区名称']点击数值显示标题)

            dataBuilder.append("[[");//列表数据
            labelBuilder.append("[");//横坐标
            yTitleBuilder.append("['" + escapeJs(chartName));//动态标题

            for (int i = 0; i < chartDataArray.length(); i++) {
                JSONObject cd = chartDataArray.getJSONObject(i);

                // The opportunity count for each time point, passed through jsNumber.
                String customer = jsNumber(cd.getString("salesOpportunityCount"));
                String type = null;
                // Same xLine rule as renderLineChart: the month alone for the year tab, the month
                // and day otherwise.
                switch (rangeType) {
                    case 1:
                        type = cd.getInt("xLine") % 100 + "月" + "";
                        break;
                    default:
                        type = (cd.getInt("xLine") % 10000 / 100) + "月" + (cd.getInt("xLine") % 100) + "日" + "";
                        break;
                }

                dataBuilder.append(customer);
                labelBuilder.append("'" + type + "'");

                if (i < chartDataArray.length() - 1) {
                    dataBuilder.append(",");
                    labelBuilder.append(",");
                }
            }

            dataBuilder.append("]]");
            labelBuilder.append("]");
            yTitleBuilder.append("']");

            // The fifth argument is false and the unit is an empty string.
            String json = "javascript:createChart(" + "'bar'" + "," + dataBuilder.toString() + "," + labelBuilder.toString() + "," + yTitleBuilder.toString() + ", false, '');";

            runScript(json);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }


    /**
     * @param response 漏斗图
     */
    final void renderFunnelChart(JSONObject response) {
        try {
            JSONArray chartDataArray = response.getJSONArray("chartData");

            StringBuilder dataBuilder = new StringBuilder();//金额数组
            StringBuilder nameBuilder = new StringBuilder();//名称数组
            StringBuilder counterBuilder = new StringBuilder();//数量数组

            dataBuilder.append("[");//金额
            nameBuilder.append("[");//名称
            counterBuilder.append("[");//数量

            // The largest count among the stages that are kept; it is passed as the last script
            // argument.
            int ratioMax = 0;//最大数量

            // i walks every stage; j becomes 1 after the first kept stage, so commas go only
            // before the stages kept after it.
            for (int i = 0, j = 0; i < chartDataArray.length(); i++) {
                JSONObject cd = chartDataArray.getJSONObject(i);

                String massage = jsNumber(cd.getString("salesAmount"));
                String counter = cd.getString("salesOpportunityCount");

                //不添加数量是0的项目
                if (counter.equals("0")) {
                    continue;
                } else {
                    if (j != 0) {
                        dataBuilder.append(",");
                        nameBuilder.append(",");
                        counterBuilder.append(",");
                    }
                    j = 1;
                }

                String type = cd.getString("xLine");
                String typeString = type;

                typeString = Pattern.compile("\\s*|\t|\r|\n").matcher(typeString).replaceAll("");
                dataBuilder.append(massage);
                // Counts go into the script as sent, not through jsNumber, and are also parsed
                // with Integer.parseInt, so a count that is not an integer throws
                // NumberFormatException and no chart is drawn.
                counterBuilder.append(counter);
                nameBuilder.append("'" + escapeJs(typeString) + "'");

                // Example: counts 5, 0 and 3 give [5,3] and ratioMax 5; the stage with 0 adds
                // nothing to any of the three arrays.
                int ratioCounter = Integer.parseInt(counter);
                if (ratioMax < ratioCounter) {
                    ratioMax = ratioCounter;
                }
            }

            dataBuilder.append("]");
            nameBuilder.append("]");
            counterBuilder.append("]");

            //图表返回字段组合-js
            String json = "javascript:createChartForFunnel(" + counterBuilder.toString() + "," + nameBuilder.toString() + "," + dataBuilder.toString() + "," + ratioMax + ");";

            // The amounts array stays [] when no stage came back or every stage had a count of 0.
            if (!dataBuilder.toString().equals("[]")) {//web端图标ui显示数据匹配的名称 &&没有数据无名称
                noDataView.setVisibility(View.INVISIBLE);
                // The title repeats the chosen user's name, in the same form that initData and
                // onActivityResult set.
                nameText.setText(userName + "的" + chartName);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                nameText.setText("暂无数据");
            }
            runScript(json);

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * @param response 联系次数多折线图
     */
    final void renderStackedChart(JSONObject response) {
        try {
            JSONArray chartDataArray = response.getJSONArray("chartData");

            StringBuilder dataBuilder = new StringBuilder();//返回值  [1]二维数组  (例如：  [[20,30,40]] 折线显示 数值图表值 )
            StringBuilder nameBuilder = new StringBuilder();//折线名称数组
            StringBuilder yTitleBuilder = new StringBuilder();//横坐标标题数组

            nameBuilder.append("[");//折线名称
            dataBuilder.append("[");//列表数据
            yTitleBuilder.append("[");//横坐标

            // Each entry is one line of the chart: its name plus a list of points, each with
            // contactCount and xLine.
            for (int i = 0; i < chartDataArray.length(); i++) {
                JSONObject cd = chartDataArray.getJSONObject(i);
                String customer = cd.getString("name");

                nameBuilder.append("'" + escapeJs(customer) + "'");
                JSONArray list = cd.getJSONArray("list");
                dataBuilder.append("[");
                for (int j = 0; j < list.length(); j++) {
                    JSONObject data = list.getJSONObject(j);
                    String dataContent = jsNumber(data.getString("contactCount"));
                    dataBuilder.append(dataContent);

                    //横坐标只取第一条折线
                    if (i == 0) {
                        // The labels therefore follow the first line's points and length, and
                        // every other line is drawn against them.
                        String type = null;
                        switch (rangeType) {
                            case 1:
                                type = data.getInt("xLine") % 100 + "月" + "";
                                break;
                            default:
                                type = (data.getInt("xLine") % 10000 / 100) + "月" + (data.getInt("xLine") % 100) + "日" + "";
                                break;
                        }

                        yTitleBuilder.append("'" + type + "'");
                        if (j < list.length() - 1) {
                            yTitleBuilder.append(",");
                        }
                    }

                    if (j < list.length() - 1) {
                        dataBuilder.append(",");
                    }
                }
                dataBuilder.append("]");//多个折线  例如：   [[3,4],[6,7]]


                if (i < chartDataArray.length() - 1) {
                    nameBuilder.append(",");
                    dataBuilder.append(",");
                }
            }

            nameBuilder.append("]");
            dataBuilder.append("]");
            yTitleBuilder.append("]");

            //图表返回字段组合-js
            String json = "javascript:createChart(" + "'line'" + "," + dataBuilder.toString() + "," + yTitleBuilder.toString() + "," + nameBuilder.toString() + ", false, '');";

            runScript(json);

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * @param response 目标达成率仪表盘 (表盘上限100)
     */
    final void renderGaugeChart(JSONObject response) {
        try {
            // For the gauge, chartData is a single object, not an array.
            JSONObject chartDataObject = response.getJSONObject("chartData");

            // getInt coerces the values and drops any fraction, so the title shows whole amounts.
            int target = chartDataObject.getInt("target");
            int amount = chartDataObject.getInt("targetAmount");
            // The ratio reaches the gauge through jsNumber; the gauge's upper bound is the fixed
            // 100 in the script.
            String ratio = jsNumber(chartDataObject.getString("targetAmountRatio"));


            //目标值 完成
            nameText.setText(userName + " 目标值：" + target + "元" + "  完成额：" + amount + "元");
            //图表返回字段组合-js
            String json = "javascript:createChartForGauge(" + ratio + ",100);";
            runScript(json);


        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /* Grid data callbacks */

    /**
     * 网络请求 - 获取下方列表数据
     */
    private void fetchGridData() {
        // Page size 20; the page index is whatever pageIndex holds, which is 0 after a chart fetch
        // and higher after load more.
        ApiClient.requestGridData(gridUrl, pageIndex, 20, startDate, endDate, year, objectType, objectIds, new GridDataCallback(this));
    }


    /**
     * @param response 客户名称与创建日期
     */
    private void loadCustomerItems(JSONObject response) {
        try {
            JSONObject dataObject = response.getJSONObject("data");
            // Each page overwrites this flag, so onLoadMore stops once a page reports that no more
            // pages follow.
            hasNextPage = dataObject.getBoolean("hasNextPage");
            // Rows sit under data.data; each one adds a map with name and date, and the date stays
            // the server's string, shown without formatting.
            JSONArray itemsArray = dataObject.getJSONArray("data");

            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject item = itemsArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();

                String name = item.getString("customer_name");
                String date = item.getString("create_date");
                map.put("name", name);
                map.put("date", date);
                items.add(map);
            }
            // Message 2 makes RefreshHandler refresh the adapter and stop the load-more indicator
            // on the handler's thread.
            handler.sendEmptyMessage(2);

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * @param response 客户名称与创建人
     */

    final void loadContactRecords(JSONObject response) {
        try {
            JSONObject dataObject = response.getJSONObject("data");
            hasNextPage = dataObject.getBoolean("hasNextPage");
            JSONArray itemsArray = dataObject.getJSONArray("data");

            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject item = itemsArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();

                String name = item.getString("customer_name");
                // Stored under content, so the adapter shows the creator's name below the customer
                // name.
                String content = item.getString("create_user_name");
                map.put("name", name);
                map.put("content", content);
                items.add(map);
            }
            handler.sendEmptyMessage(2);

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }


    /**
     * @param response 排行柱状图（单位：元）
     */
    final void renderTopBarChartYuan(JSONObject response) {
        try {
            JSONArray chartDataArray = response.getJSONArray("chartData");

            StringBuilder dataBuilder = new StringBuilder();//返回值  [1]二维数组  (例如：  [[20,30,40]] 数值图表值 )
            StringBuilder labelBuilder = new StringBuilder();//返回值  [2]数组        (例如：   ["e","f","g"]横坐标标题)
            StringBuilder yTitleBuilder = new StringBuilder();// 返回值 [3]字符串      (例如：    ['地区名称']点击数值显示标题)

            dataBuilder.append("[[");//列表数据
            labelBuilder.append("[");//横坐标
            yTitleBuilder.append("['" + escapeJs(chartName));//动态标题

            for (int i = 0; i < chartDataArray.length(); i++) {
                JSONObject cd = chartDataArray.getJSONObject(i);

                String customer = jsNumber(cd.getString("topValue"));
                String type = cd.getString("objectName");

                String typeString = type;
                typeString = Pattern.compile("\\s*|\t|\r|\n").matcher(typeString).replaceAll("");

                dataBuilder.append(customer);
                labelBuilder.append("'" + escapeJs(typeString) + "'");

                if (i < chartDataArray.length() - 1) {
                    dataBuilder.append(",");
                    labelBuilder.append(",");
                }
            }

            dataBuilder.append("]]");
            labelBuilder.append("]");
            yTitleBuilder.append("']");

            if (!labelBuilder.toString().equals("[]")) {//web端图标ui显示数据匹配的名称 &&没有数据无名称
                noDataView.setVisibility(View.INVISIBLE);
                nameText.setText(chartName);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                nameText.setText("暂无数据");
            }

            String json = "javascript:createChart(" + "'bar'" + "," + dataBuilder.toString() + "," + labelBuilder.toString() + "," + yTitleBuilder.toString() + ", true, '元');";

            runScript(json);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * @param response 销售机会名称与金额
     */
    final void loadOpportunityAmounts(JSONObject response) {
        try {
            JSONObject dataObject = response.getJSONObject("data");
            hasNextPage = dataObject.getBoolean("hasNextPage");
            JSONArray itemsArray = dataObject.getJSONArray("data");

            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject item = itemsArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();

                String name = item.getString("opportunity_name");
                // sales_money is read as a string here, unlike the readers that use getInt.
                String content = item.getString("sales_money");

                map.put("name", name);
                map.put("content", content);
                items.add(map);
            }
            handler.sendEmptyMessage(2);

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * @param response 创建人与客户名称
     */
    final void loadCustomerContactItems(JSONObject response) {
        try {
            JSONObject dataObject = response.getJSONObject("data");
            hasNextPage = dataObject.getBoolean("hasNextPage");
            JSONArray itemsArray = dataObject.getJSONArray("data");

            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject item = itemsArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();

                // Despite the variable names, name holds the creator and money holds the customer
                // name; the adapter falls through to money and shows the customer below the
                // creator.
                String customerName = item.getString("create_user_name");
                String customerMoney = item.getString("customer_name");

                map.put("name", customerName);
                map.put("money", customerMoney);

                items.add(map);
            }
            handler.sendEmptyMessage(2);

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * @param response 活动记录：创建人与内容
     */
    final void loadActivityRecords(JSONObject response) {
        try {
            JSONObject dataObject = response.getJSONObject("data");
            hasNextPage = dataObject.getBoolean("hasNextPage");
            JSONArray itemsArray = dataObject.getJSONArray("data");

            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject item = itemsArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();

                // createUserName becomes the row title and activityContent its second line.
                String name = item.getString("createUserName");
                String content = item.getString("activityContent");
                map.put("name", name);
                map.put("content", content);
                items.add(map);
            }
            handler.sendEmptyMessage(2);

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * @param response 排行柱状图（单位：条）
     */
    final void renderTopCountChart(JSONObject response) {
        try {
            JSONArray chartDataArray = response.getJSONArray("chartData");

            StringBuilder dataBuilder = new StringBuilder();//返回值  [1]二维数组  (例如：  [[20,30,40]] 数值图表值 )
            StringBuilder labelBuilder = new StringBuilder();//返回值  [2]数组        (例如：   ["e","f","g"]横坐标标题)
            StringBuilder yTitleBuilder = new StringBuilder();// 返回值 [3]字符串      (例如：    ['地区名称']点击数值显示标题)

            dataBuilder.append("[[");//列表数据
            labelBuilder.append("[");//横坐标
            yTitleBuilder.append("['" + escapeJs(chartName));//动态标题

            for (int i = 0; i < chartDataArray.length(); i++) {
                JSONObject cd = chartDataArray.getJSONObject(i);

                String customer = jsNumber(cd.getString("topValue"));
                String type = cd.getString("objectName");

                String typeString = type;
                typeString = Pattern.compile("\\s*|\t|\r|\n").matcher(typeString).replaceAll("");

                dataBuilder.append(customer);
                labelBuilder.append("'" + escapeJs(typeString) + "'");

                if (i < chartDataArray.length() - 1) {
                    dataBuilder.append(",");
                    labelBuilder.append(",");
                }
            }

            dataBuilder.append("]]");
            labelBuilder.append("]");
            yTitleBuilder.append("']");

            if (!labelBuilder.toString().equals("[]")) {//web端图标ui显示数据匹配的名称 &&没有数据无名称
                noDataView.setVisibility(View.INVISIBLE);
                nameText.setText(chartName);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                nameText.setText("暂无数据");
            }

            String json = "javascript:createChart(" + "'bar'" + "," + dataBuilder.toString() + "," + labelBuilder.toString() + "," + yTitleBuilder.toString() + ", true, '条');";

            runScript(json);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * @param response 销售机会名称与金额
     */
    final void loadSalesAmountItems(JSONObject response) {
        try {
            JSONObject dataObject = response.getJSONObject("data");
            hasNextPage = dataObject.getBoolean("hasNextPage");
            JSONArray itemsArray = dataObject.getJSONArray("data");

            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject item = itemsArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();

                String name = item.getString("opportunity_name");
                // getInt stores an Integer, so any fraction in the amount is dropped.
                int money = item.getInt("sales_money");
                map.put("name", name);
                map.put("money", money);
                items.add(map);
            }
            handler.sendEmptyMessage(2);

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * @param response 活动记录：创建人与内容
     */
    final void loadActivityRecordsAlt(JSONObject response) {
        try {
            JSONObject dataObject = response.getJSONObject("data");
            hasNextPage = dataObject.getBoolean("hasNextPage");
            JSONArray itemsArray = dataObject.getJSONArray("data");

            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject item = itemsArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();

                String name = item.getString("createUserName");
                String content = item.getString("activityContent");

                map.put("name", name);
                map.put("content", content);
                items.add(map);
            }
            handler.sendEmptyMessage(2);

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Same reader as loadSalesAmountItems and loadOpportunityItems: the opportunity name with an
     * integer amount stored under money.
     */
    final void loadSalesMoneyItems(JSONObject response) {
        try {
            JSONObject dataObject = response.getJSONObject("data");
            hasNextPage = dataObject.getBoolean("hasNextPage");
            JSONArray itemsArray = dataObject.getJSONArray("data");

            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject item = itemsArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();

                String name = item.getString("opportunity_name");
                int money = item.getInt("sales_money");
                map.put("name", name);
                map.put("money", money);
                items.add(map);
            }
            handler.sendEmptyMessage(2);

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }


    /**
     * @param response 销售机会名称与金额
     */
    final void loadOpportunityItems(JSONObject response) {
        try {
            JSONObject dataObject = response.getJSONObject("data");
            hasNextPage = dataObject.getBoolean("hasNextPage");
            JSONArray itemsArray = dataObject.getJSONArray("data");

            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject item = itemsArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();

                String name = item.getString("opportunity_name");
                int money = item.getInt("sales_money");
                map.put("name", name);
                map.put("money", money);
                items.add(map);
            }
            handler.sendEmptyMessage(2);

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * @param response 来源描述与最后修改时间
     */
    final void loadActivityItems(JSONObject response) {
        try {
            JSONObject dataObject = response.getJSONObject("data");
            hasNextPage = dataObject.getBoolean("hasNextPage");
            JSONArray itemsArray = dataObject.getJSONArray("data");

            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject item = itemsArray.getJSONObject(i);
                HashMap<String, Object> map = new HashMap<String, Object>();

                // The date stays a long, and that type is what makes DetailListAdapter format it
                // with DateUtils.getStrTime_ymd.
                long nameLong = item.getLong("lastModifyDate");
                String moduleName = item.getString("moduleName");
                JSONObject sourceDes = item.getJSONObject("sourceDes");
                // sourceDes.value is itself JSON text, so it is parsed a second time to reach
                // sourceName.
                String value = sourceDes.getString("value");
                JSONObject vlaueJson = new JSONObject(value);
                // The row title reads 来自, then the module name, then the source name in brackets.
                String sourceName = "来自" + moduleName + "[" + vlaueJson.getString("sourceName") + "]";

                map.put("name", sourceName);
                map.put("date", nameLong);
                items.add(map);
            }
            handler.sendEmptyMessage(2);

        } catch (Throwable t) {
            throw rethrow(t);
        }
    }


    /**
     * Binds the title bar and the pull-to-refresh scroll view, then the inflated content: the
     * tabs, chart WebView, no-data image, title text and list.
     */
    private void initViews() {
        titleView = (TitleView) findViewById(R.id.title);
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));
        titleView.setTextColors(0, getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
        titleView.setDrawables(R.drawable.crm_back_btn, 0, 0, 0);
        titleView.setTextPaddings(0, 0, 4, 0);//右边文字距离右侧间隙
        //点击事件
        titleView.setClickListeners(this, null, null, this);

        //下拉刷新
        scrollView = (XScrollView) findViewById(R.id.show_scrollerview);
        scrollView.setPullRefreshEnable(true);//设置启动下拉刷新
        scrollView.setPullLoadEnable(false);//关闭上拉加载更多

        //监听器---刷新和加载更多
        scrollView.setIXScrollViewListener(this);

        //渲染界面
        View contentView = LayoutInflater.from(this).inflate(R.layout.activity_vw_scroll_view_content, null);

        // Every view field below is assigned only inside this block.
        if (contentView != null) {
            //tabBar
            tabButtons = new ArrayList<RadioButton>();
            // The list keeps layout order, and initData reaches the tabs by position.
            tabButtons.add((RadioButton) contentView.findViewById(R.id.dashboard_radio_button1));
            tabButtons.add((RadioButton) contentView.findViewById(R.id.dashboard_radio_button2));
            tabButtons.add((RadioButton) contentView.findViewById(R.id.dashboard_radio_button3));
            tabButtons.add((RadioButton) contentView.findViewById(R.id.dashboard_radio_button4));

            //图表无数据提示
            noDataView = (ImageView) contentView.findViewById(R.id.show_no_data);
            // Stays hidden until a ranking or funnel renderer finds no data.
            noDataView.setVisibility(View.INVISIBLE);

            //JS 交互对象
            jsBridge = new ChartJsBridge(this);

            //图表容器父控件
            chartLayout = (RelativeLayout) contentView.findViewById(R.id.show_chart_layout);
            // Makes the chart box a square whose sides both equal the screen width.
            ViewGroup.LayoutParams lp = chartLayout.getLayoutParams();
            lp.height = getScreenWidth(this);
            lp.width = getScreenWidth(this);
            chartLayout.setLayoutParams(lp);

            //图表webView
            chartWebView = (WebView) contentView.findViewById(R.id.show_chart);
            // JavaScript must be enabled for the javascript: URLs from runScript to run in the
            // page.
            chartWebView.getSettings().setJavaScriptEnabled(true);
            chartWebView.getSettings().setAllowFileAccess(true);
            CookieManager.getInstance().setAcceptCookie(true);
            chartWebView.getSettings().setNeedInitialFocus(false);
            chartWebView.addJavascriptInterface(jsBridge, "control");
            chartWebView.loadUrl("file:///android_asset/chart.html");

            //图表名称
            nameText = (TextView) contentView.findViewById(R.id.show_name);

            //listView
            customerListView = (CustomerListView) contentView.findViewById(R.id.show_table);
        }

        // The inflated content becomes the body of the scroll view.
        scrollView.setView(contentView);
    }

    /**
     * Reads the intent extras, labels the title and tabs, and clicks the first tab, which sends
     * the first requests.
     */
    private void initData() {

        // Shown at once; the first tab click below starts the chart request whose callback
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        //上一页面提供- chartName   返回activity 获取id 拼接地区用户
        Bundle bundle = this.getIntent().getExtras();
        // The extras must be present: chartName, ids, objectType, showTypes, name and dashboardId
        // all come from the calling screen.
        chartName = bundle.getString("chartName");
        objectIds = bundle.getString("ids");
        objectType = bundle.getInt("objectType");
        String showTypes = bundle.getString("showTypes");
        userName = bundle.getString("name");
        dashboardId = bundle.getInt("dashboardId");

        //筛选不显示
        if (dashboardId >= 6) {
            // Scenes 6 and above get no right-hand text, so the 筛选 button and its user selection
            // are not offered.
            titleView.setTexts(0, chartName, 0, 0);
        } else {
            titleView.setTexts(0, chartName, 0, "筛选");
        }

        //ListView上方名称
        nameText.setText(userName + "的" + chartName);

        //Tab bar setting
        try {
            // showTypes is a JSON array of objects with typeName; entry i fills tab i, and there
            // are four tabs, so get(i) for a fifth entry throws IndexOutOfBoundsException, which
            // this catch does not cover.
            JSONArray types = new JSONArray(showTypes);
            for (int i = 0; i < types.length(); i++) {
                JSONObject scrollViewTitleJSON = types.getJSONObject(i);
                String title = scrollViewTitleJSON.getString("typeName");

                RadioButton tabButton = (RadioButton) tabButtons.get(i);
                tabButton.setText(title);
                // RadioClickListener matches the tag, not the text, for example 本年 or 上月.
                tabButton.setTag(title);
                tabButton.setOnClickListener(tabClickListener);
            }

            //目标完成分析 自定义需修改
            if (!chartName.equals("目标完成分析")) {
                RadioButton tabButton = (RadioButton) tabButtons.get(3);//自定义
                tabButton.setText("自定义");
                tabButton.setTag("自定义");
                tabButton.setOnClickListener(tabClickListener);
            } else {
                RadioButton tabButton1 = (RadioButton) tabButtons.get(3);
                String lastStr = ((RadioButton) tabButtons.get(2)).getText().toString();
                tabButton1.setText(lastStr);
                tabButton1.setTag(lastStr);
                tabButton1.setOnClickListener(tabClickListener);

                RadioButton lastButton1 = (RadioButton) tabButtons.get(2);
                lastButton1.setVisibility(View.GONE);

            }
        } catch (JSONException e) {
            // On bad JSON, tabs not yet reached keep no tag or listener; if that includes the
            // first tab, the default click below starts nothing and the progress dialog stays on
            // screen.
            e.printStackTrace();
        }

        //ListView适配器
        listAdapter = new DetailListAdapter(this);
        // The list and adapter must exist before the click below, because that click runs a range
        // method whose chart fetch clears items and resets the adapter right away.
        items = new ArrayList<Map<String, Object>>();

        //触发默认点击第一个
        if (tabButtons.size() > 0) {
            RadioButton defaultTabButton = (RadioButton) tabButtons.get(0);
            // performClick calls the tab listener synchronously, so the first tab's range is
            // requested during onCreate.
            defaultTabButton.performClick();
        }
        // The adapter is attached after the first requests are sent; rows arrive later through
        // GridDataCallback.
        customerListView.setAdapter(listAdapter);
    }


    /**
     * 返回/筛选点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_left_text:
                onBackPressed();
                break;
            case R.id.id_right_text:
                // Opens the user selection with request code 101, which onActivityResult answers.
                Intent intent = new Intent();
                intent.setClass(CrmDaugeDetailActivity.this, CrmDaugeContactActivity.class);
                startActivityForResult(intent, 101);
                break;
            default:
                break;
        }
    }

    /**
     * 自定义时间选择控件
     */
    public void showDatePickerDialog() {
        //这是日期选择框
        LayoutInflater factory = getLayoutInflater();
        // A new layout is inflated on each call, so both label fields are rebound to this dialog's
        // views.
        LinearLayout timeLayout = (LinearLayout) factory.inflate(R.layout.datetime_dashboard, null);
        DatePicker startDatePicker = (DatePicker) timeLayout.findViewById(R.id.datepicker);
        final DatePicker endDatePicker = (DatePicker) timeLayout.findViewById(R.id.datepicker2);
        startDateText = (TextView) timeLayout.findViewById(R.id.datetime_title_name);
        endDateText = (TextView) timeLayout.findViewById(R.id.datetime2_title_name);
        //弹出对话框
        new AlertDialog.Builder(this).setView(timeLayout).setPositiveButton("确定", new DatePickerConfirmListener(this)).show();
        //动态设置 title
        Calendar calendar = Calendar.getInstance();
        // Both labels and both pickers start at today, so confirming without any change gives a
        // one-day range of today.
        startDateText.setText(formatDate("yyyy-MM-dd", calendar.getTime()));
        endDateText.setText(formatDate("yyyy-MM-dd", calendar.getTime()));
        //起始日期
        startDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), CrmDaugeDetailActivity.this);
        // Both pickers report to onDateChanged, which tells them apart by id.
        endDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), CrmDaugeDetailActivity.this);
    }

    //获取新的id  以及对应的用户名
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result for request 101 is used; cancelling changes nothing.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            objectIds = data.getExtras().getString("ids");
            objectType = data.getExtras().getInt("objectType");
            userName = data.getExtras().getString("name");
            nameText.setText(userName + "的" + chartName);
            // The current range is requested again for the new users: the custom range reuses its
            // stored dates, the presets recompute theirs from today, and while rangeType is still
            // -1 only the title changes.
            if (rangeType == 5) {
                reloadAll();
            } else if (rangeType == 1) {
                loadCurrentYear();
            } else if (rangeType == 2) {
                loadQuarterRange();
            } else if (rangeType == 3) {
                loadPreviousRange();
            } else if (rangeType == 4) {
                loadDefaultRange();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_dauge_details);

        // initViews must run first, because initData writes to titleView, nameText and the tabs,
        // and its first tab click needs the WebView and the list.
        initViews();
        initData();
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
        Calendar calendar = Calendar.getInstance();
        // Reads the picker itself rather than the year, month and day arguments; Calendar and
        // DatePicker both count months from 0.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        // Only the labels change here; the range is taken from them when the dialog is confirmed.
        switch (datePicker.getId()) {
            case R.id.datepicker:
                startDateText.setText(formatDate("yyyy-MM-dd", calendar.getTime()));
                break;
            case R.id.datepicker2:
                endDateText.setText(formatDate("yyyy-MM-dd", calendar.getTime()));
                break;
        }

    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Message 4, after one second, reloads the current range and then stops the refresh
        // indicator.
        handler.sendEmptyMessageDelayed(4, 1000);
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // While more pages exist, the next page is appended to items because the generation is
        // unchanged; otherwise message 3 stops the indicator after one second.
        if (hasNextPage == true) {
            pageIndex++;
            fetchGridData();
        } else {
            handler.sendEmptyMessageDelayed(3, 1000);
        }
    }

    /**
     * The chart page's window.control. The page only draws what the createChart* scripts hand it
     * and calls nothing back.
     */
    static class ChartJsBridge {
        /**
         * Keeps no reference to the activity it is given.
         */
        ChartJsBridge(CrmDaugeDetailActivity activity) {
        }
    }

    /** Runs one chart script in the page, on the UI thread. */
    static class ScriptRunnable implements Runnable {
        /**
         * Holds the activity until the script has been posted.
         */
        private final CrmDaugeDetailActivity activity;
        private final String script;

        ScriptRunnable(CrmDaugeDetailActivity activity, String script) {
            this.activity = activity;
            this.script = script;
        }

        @Override
        public void run() {
            activity.chartWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Loading a javascript: URL runs the script in the page that is already loaded
                    // instead of navigating away from it.
                    activity.chartWebView.loadUrl(script);
                }
            });
        }
    }

    /** 2: grid rows were added; 3: no further page; 4: the pull to refresh reloads. */
    static class RefreshHandler extends Handler {
        private final CrmDaugeDetailActivity activity;

        RefreshHandler(CrmDaugeDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored.
            switch (msg.what) {
                case 2:
                    // The rows were added to items before the message was sent, so this notify is
                    // what shows them.
                    activity.listAdapter.notifyDataSetChanged();
                    activity.scrollView.stopLoadMore();
                    break;
                case 3:
                    activity.scrollView.stopLoadMore();
                    break;
                case 4:
                    // stopRefresh follows at once and does not wait for the replies to the
                    // requests that reloadAll sends.
                    activity.reloadAll();
                    activity.scrollView.stopRefresh();
                    break;
            }
        }
    }

    /** A time tab: its tag (the tab's title) picks the range. */
    static class RadioClickListener implements View.OnClickListener {
        private final CrmDaugeDetailActivity activity;

        RadioClickListener(CrmDaugeDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The tags are the Chinese tab titles; null, or any title that matches none of them,
            // falls through to the default range 4.
            String tag = (String) v.getTag();
            if ("自定义".equals(tag)) {
                // The custom tab leaves rangeType alone until the dialog is confirmed.
                activity.onCustomRange();
            } else if ("本年".equals(tag)) {
                activity.rangeType = 1;
                activity.loadCurrentYear();
            } else if ("本季度".equals(tag)) {
                activity.rangeType = 2;
                activity.loadQuarterRange();
            } else if ("上月".equals(tag)) {
                activity.rangeType = 3;
                activity.loadPreviousRange();
            } else {
                activity.rangeType = 4;
                activity.loadDefaultRange();
            }
        }
    }

    /** The custom range's 确定: the two picked days (yyyy-MM-dd labels) become the range. */
    static class DatePickerConfirmListener implements DialogInterface.OnClickListener {
        private final CrmDaugeDetailActivity activity;

        DatePickerConfirmListener(CrmDaugeDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The yyyy-MM-dd labels lose their hyphens, which gives the yyyyMMdd form that the
            // preset ranges store.
            activity.startDate = activity.startDateText.getText().toString().replace("-", "");
            activity.endDate = activity.endDateText.getText().toString().replace("-", "");
            // year -1 and rangeType 5 let onActivityResult repeat this same range later through
            // reloadAll.
            activity.year = -1;
            activity.rangeType = 5;
            activity.reloadAll();
        }
    }

    /** The grid rows: a name and its date, content or amount. */
    static class DetailListAdapter extends BaseAdapter {
        private final CrmDaugeDetailActivity activity;

        DetailListAdapter(CrmDaugeDetailActivity activity) {
            this.activity = activity;
        }

        /** The list starts again from its first page. */
        void reset() {
            // Only the page index and the view are reset; fetchChartData clears items itself, just
            // before this call.
            activity.pageIndex = 0;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Counts the shared items list, so every change to the list has to be followed by a
            // notify.
            return activity.items.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows reuse the platform's two-line layout: text1 shows the name and text2 the
                // second value.
                convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            Map item = (Map) activity.items.get(position);
            // The first key found wins, in the order date, content, money; a map with none of them
            // shows the text null.
            Object value = item.containsKey("date") ? item.get("date") : item.containsKey("content") ? item.get("content") : item.get("money");
            if (value instanceof Long) {
                // Only loadActivityItems stores a Long, and it is formatted as a date here; string
                // dates are shown as the server sent them.
                value = DateUtils.getStrTime_ymd((Long) value);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf(item.get("name")));
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(String.valueOf(value));
            return convertView;
        }
    }

    /** Draws the reply with the scene's chart (chartType, see resolveChartUrl). */
    static class ChartDataCallback extends JsonHttpResponseHandler {
        private final CrmDaugeDetailActivity activity;

        ChartDataCallback(CrmDaugeDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // Either failure form dismisses the dialog and shows 加载失败; the old chart stays, but
            // items was already cleared by fetchChartData.
            onRequestFailed();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            onRequestFailed();
        }

        private void onRequestFailed() {
            activity.progressDialog.dismiss();
            Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            activity.progressDialog.dismiss();
            // rs must be 1; otherwise the server's msg is shown as a toast and nothing is drawn.
            if (response.optInt("rs") != 1) {
                Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
                return;
            }
            // chartType is read when the reply arrives: 1 line, 2 opportunity bars, 3 contract
            // bars, 4 funnel, 5 multi-line, 6 gauge, and 7, 8, 9 and the rest ranking bars with
            // units 次, 元, 元 and 条. Any exception from a renderer leaves this method.
            switch (activity.chartType) {
                case 1:
                    activity.renderLineChart(response);
                    break;
                case 2:
                    activity.renderBarChart(response);
                    break;
                case 3:
                    activity.renderContractChart(response);
                    break;
                case 4:
                    activity.renderFunnelChart(response);
                    break;
                case 5:
                    activity.renderStackedChart(response);
                    break;
                case 6:
                    activity.renderGaugeChart(response);
                    break;
                case 7:
                    activity.renderTimesBarChart(response);
                    break;
                case 8:
                    activity.renderTopValueChart(response);
                    break;
                case 9:
                    activity.renderTopBarChartYuan(response);
                    break;
                default:
                    activity.renderTopCountChart(response);
                    break;
            }
        }
    }

    /** Adds the reply's rows with the scene's grid reader (chartType, see resolveChartUrl). */
    static class GridDataCallback extends JsonHttpResponseHandler {
        private final CrmDaugeDetailActivity activity;

        /**
         * Copied from gridGeneration when the request is built, which is after the raise made by
         * the chart fetch that goes with it.
         */
        private final int generation;

        GridDataCallback(CrmDaugeDetailActivity activity) {
            this.activity = activity;
            this.generation = activity.gridGeneration;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // A reply is used only if no chart fetch has run since its request and rs is 1; only
            // onSuccess is overridden here, so failures reach no code in this class.
            if (generation != activity.gridGeneration || response.optInt("rs") != 1) {
                return;
            }
            // Each chartType has its own row reader; 2, 4 and 6 read the same fields with getInt,
            // and 7 and the default read the same activity fields.
            switch (activity.chartType) {
                case 1:
                    activity.loadCustomerItems(response);
                    break;
                case 2:
                    activity.loadSalesMoneyItems(response);
                    break;
                case 3:
                    activity.loadOpportunityAmounts(response);
                    break;
                case 4:
                    activity.loadOpportunityItems(response);
                    break;
                case 5:
                    activity.loadContactRecords(response);
                    break;
                case 6:
                    activity.loadSalesAmountItems(response);
                    break;
                case 7:
                    activity.loadActivityRecords(response);
                    break;
                case 8:
                    activity.loadCustomerContactItems(response);
                    break;
                case 9:
                    activity.loadActivityItems(response);
                    break;
                default:
                    activity.loadActivityRecordsAlt(response);
                    break;
            }
        }
    }
}
