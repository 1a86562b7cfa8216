/*
 * Builds a flow red packet order from three carrier groups, yd, lt and dx. Each group's selected
 * list is filled by onActivityResult under that group's request code. updateSummary then recounts
 * the group and redraws the per-group count, the total count and the total price. submitOrder
 * joins the three lists into one order and starts FlowOrderActivity with it. onCreate sets up the
 * views, the title, the lists and the listeners, and then loadFlowProducts asks
 * ApiClient.requestFlowProducts for products through a PayProductCallback. ydCount, ltCount,
 * dxCount and the matching price fields are the running totals that both the summary and the
 * submitted order read.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.api.ApiClient;
import com.eldara.crm.data.session.SessionManager;
import com.eldara.crm.domain.FlowItem;
import com.eldara.crm.utils.LogUtils;
import com.eldara.crm.utils.OrderCodeUtils;
import com.eldara.crm.widget.TitleView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * @ClassName: FlowRedPayActivity
 * @Description: 构建流量分配订单
 */
public class FlowRedPayActivity extends BaseActivity {
	private TitleView titleView;
	// 分别代表移动、联通、电信;
	RelativeLayout ydSelectorLayout;
	RelativeLayout ltSelectorLayout;
	RelativeLayout dxSelectorLayout;
	private TextView ydCountText;
	private TextView ltCountText;
	private TextView dxCountText;
	private TextView totalCountText;// 流量红包总数统计
	private EditText remarkEdit;// 选填备注信息
	private TextView totalPriceText;// 流量红包总金额统计
	private TextView payButton;// 立即购买按钮

	private ArrayList orderItems;// 订单列表
	Intent orderIntent;
	ArrayList ydSelected;
	ArrayList ltSelected;
	ArrayList dxSelected;

	/**
	 * Each request code ties a returned selection to one group in onActivityResult.
	 */
	private final int ydRequestCode = 9090;
	private final int ltRequestCode = 9091;
	private final int dxRequestCode = 9092;
	
	int ydCount = 0;// 移动流量包数据
	private float ydPrice = 0;
	int ltCount = 0;// 联通流量包数量
	private float ltPrice = 0;
	int dxCount = 0;// 电信流量包数量
	private float dxPrice = 0;
	ArrayList ydFlowList;// 移动流量数据加载
	ArrayList ltFlowList;// 联通流量数据加载
	ArrayList dxFlowList;// 电信流量数据加载
	DecimalFormat priceFormat;
	Context context;

	// 获取流量产品列表
	private void loadFlowProducts() {
		// The dialog opens before the request is sent, and PayProductCallback receives this
		// activity.
		showProgressDialog(context, "请稍等...");
		ApiClient.requestFlowProducts(new PayProductCallback(this));
	}

	/**
	 * 统计更新
	 */
	private void updateSummary(ArrayList array, int fType) {
		// Each item adds price * count rounded half up to two places, e.g. price "1.25" with count
		// 3 adds 3.75, so a group's price is a sum of rounded line totals.
		int count = 0;
		float price = 0;
		for (FlowItem item : (ArrayList<FlowItem>) array) {
			LogUtils.debug("samton", " ZZZZ === " + item.getPrice());
			LogUtils.debug("samton", "YYYZZ = "
					+ Float.parseFloat(item.getPrice()) + " count = " + item.getCount());
			price = price
					+ new BigDecimal(Float.parseFloat(item.getPrice()) * item.getCount())
							.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			count = count + item.getCount();
		}
		// fType 1, 2 and 3 select yd, lt and dx. Any other value stores nothing but still redraws
		// the totals from the values already kept.
		switch (fType) {
		case 1:
			LogUtils.debug("samton", " currentYDCount = " + array.size());
			ydCount = count;
			ydPrice = price;
			LogUtils.debug("samton", " currentYDPrice = " + ydPrice);
			ydCountText.setText(count + "个");
			break;
		case 2:
			LogUtils.debug("samton", " currentLTCount = " + array.size());
			ltCount = count;
			ltPrice = price;
			LogUtils.debug("samton", " currentYDPrice = " + ltPrice);
			ltCountText.setText(count + "个");
			break;
		case 3:
			LogUtils.debug("samton", " currentDXCount = " + array.size());
			dxCount = count;
			dxPrice = price;
			dxCountText.setText(count + "个");
			break;
		default:
			break;
		}
		// The totals combine all three groups' stored values, so a group that has not returned a
		// selection yet counts as 0.
		totalCountText.setText((ydCount + ltCount + dxCount) + "个");// 流量包总数统计
		float sum = new BigDecimal(ydPrice + ltPrice + dxPrice).setScale(2,
				BigDecimal.ROUND_HALF_UP).floatValue();
		totalPriceText.setText("￥" + formatPrice(sum));// 流量包总价格统计
	}

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flowred_payment);
		context = this;
		CrmApplication.getInstance().addActivity(this);// 加入Activity队列
		priceFormat = new DecimalFormat(".00");
		initViews();
		initTitle();
		initListeners();
		loadFlowProducts();
	}

	// 初始化主视图
	private void initViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		ydSelectorLayout = (RelativeLayout) findViewById(R.id.rl_YDSelector);
		ltSelectorLayout = (RelativeLayout) findViewById(R.id.rl_LTSelector);
		dxSelectorLayout = (RelativeLayout) findViewById(R.id.rl_DXSelector);
		ydCountText = (TextView) findViewById(R.id.txtYDFlowRedCount);
		ltCountText = (TextView) findViewById(R.id.txtLTFlowRedCount);
		dxCountText = (TextView) findViewById(R.id.txtDXFlowRedCount);
		totalCountText = (TextView) findViewById(R.id.txtFlowRedTotal);
		remarkEdit = (EditText) findViewById(R.id.flowRemarkEdit);
		totalPriceText = (TextView) findViewById(R.id.txtTotalPrice);
		payButton = (TextView) findViewById(R.id.txtPayPriceFlow);
		// The pay button is enabled from the start, before any group has been chosen.
		payButton.setEnabled(true);
	}

	// 初始化Titlle
	private void initTitle() {
		titleView.setTextColors(0,
				getResources().getColor(R.color.flow_red),
				0, 0);
		titleView.setDrawables(R.drawable.flow_back_btn,
				0, 0, 0);
		titleView.setBackColor(getResources().getColor(
				R.color.titleRedBackground));
		titleView.setTitleTexts(Integer.valueOf(0), "流量红包", Integer.valueOf(0),
				Integer.valueOf(0));
		// initTitle also creates the selection, order and product lists, so it must run before
		// anything adds to them.
		ydSelected = new ArrayList();
		ltSelected = new ArrayList();
		dxSelected = new ArrayList();
		orderItems = new ArrayList();
		ydFlowList = new ArrayList();
		ltFlowList = new ArrayList();
		dxFlowList = new ArrayList();
	}

	// 初始化事件
	private void initListeners() {
		titleView.setClickListeners(new PayBackListener(this), null, null, null);
		// 移动运营商选择事件
		ydSelectorLayout.setOnClickListener(new YdSelectorListener(this));
		// 联通运营商选择事件
		ltSelectorLayout.setOnClickListener(new LtSelectorListener(this));
		// 电信运营商选择事件
		dxSelectorLayout.setOnClickListener(new DxSelectorListener(this));
		// 立即购买事件
		payButton.setOnClickListener(new PayButtonListener(this));
	}

	// 提交订单
	final void submitOrder() {
		orderIntent = new Intent(context, FlowOrderActivity.class);
		// The list is cleared first so a repeated submit does not add the same items twice; items
		// go in yd, then lt, then dx order.
		orderItems.clear();
		orderItems.addAll(ydSelected);
		orderItems.addAll(ltSelected);
		orderItems.addAll(dxSelected);

		String salePhone = SessionManager.getInstance().getCurrentUser().getPhone();// 销售的联系方式
		String orderName = salePhone + "的流量红包";// 订单名称
		String orderRemark;// 订单备注
		// An empty remark is replaced by the field's hint text.
		if (remarkEdit.getText().toString().equals(""))
			orderRemark = remarkEdit.getHint().toString();
		else
			orderRemark = remarkEdit.getText().toString();
		String orderCount = String.valueOf(ydCount + ltCount + dxCount);// 商品数量统计
		// The three prices are summed, rounded half up to two places and padded by formatPrice,
		// e.g. 4.0 + 2.5 + 0 gives "6.50".
		String totalAmount = formatPrice(new BigDecimal(ydPrice + ltPrice
				+ dxPrice).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());// 3项和只要保留两位小数即可
		// OrderCodeUtils.generateCode(16) is called on every submit, so each tap sends a freshly
		// generated order code.
		String orderCode = OrderCodeUtils.generateCode(16);// 订单号
		LogUtils.debug(
				"samton",
				" salePhone = " + salePhone + " orderName = " + orderName
						+ " orderRemark = " + orderRemark + " orderCount = "
						+ orderCount + " totalAmount = " + totalAmount
						+ " orderCode = " + orderCode);
		orderIntent.putExtra("salePhone", salePhone);
		orderIntent.putExtra("orderName", orderName);
		orderIntent.putExtra("orderRemark", orderRemark);
		orderIntent.putExtra("orderCount", orderCount);
		orderIntent.putExtra("totalAmount", totalAmount);
		orderIntent.putExtra("orderCode", orderCode);
		orderIntent.putExtra("orderItems", orderItems);
		startActivity(orderIntent);
	}

	/**
	 * 改变价格显示,确保满足 0.00的格式显示
	 */
	private String formatPrice(float price) {
		// String.valueOf of a float always shows at least one digit after the point, so only a
		// single decimal needs padding: 6.5 becomes "6.50", while 10.78 is returned unchanged.
		String strPrice = String.valueOf(price); // 10.78
		if (strPrice.lastIndexOf(".") == strPrice.length() - 2)
			return price + "0";
		else
			return String.valueOf(price);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns early and keeps the group's previous selection and totals.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case ydRequestCode:
			// The returned "payFlowRedList" replaces the group's list instead of adding to it, and
			// then only that group is recounted.
			ydSelected.clear();
			ydSelected
					.addAll((ArrayList) data.getSerializableExtra("payFlowRedList"));
			updateSummary(ydSelected, 1);
			break;
		case ltRequestCode:
			ltSelected.clear();
			ltSelected
					.addAll((ArrayList) data.getSerializableExtra("payFlowRedList"));
			updateSummary(ltSelected, 2);
			break;
		case dxRequestCode:
			dxSelected.clear();
			dxSelected
					.addAll((ArrayList) data.getSerializableExtra("payFlowRedList"));
			updateSummary(dxSelected, 3);
			break;
		default:
			break;
		}
	}
}
