/*
 * Lets the user pick flow packages for one carrier type. initData turns the raw product maps
 * passed in the intent into FlowItem objects and copies in the counts already bought. It then
 * hands the list to a PackageAdapter shown inside a FieldSignCommentLayout. selectedMap holds each
 * item whose count is above zero, keyed by its position in productList. adapterListener, the back
 * listener and the confirm listener each receive this activity. onCreate must call initViews
 * before initData, because initData writes into the views that initViews finds.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.adapter.PackageAdapter;
import com.eldara.crm.adapter.PackageItemListener;
import com.eldara.crm.domain.FlowItem;
import com.eldara.crm.utils.LogUtils;
import com.eldara.crm.widget.FieldSignCommentLayout;
import com.eldara.crm.widget.TitleView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlowRedPackageActivity extends BaseActivity {
	
	private FieldSignCommentLayout packageLayout;
	
	private PackageAdapter packageAdapter;

	private TitleView titleView;
	
	private TextView confirmButton;// 确认
	
	private Context context;
	
	private int ispType;
	
	private ArrayList havePaymentList;// 已购买的流量包
	
	private ArrayList productListRaw;// 库存列表
	
	int productCount = 0;
	
	List productList; // 重构后的产品列表
	
	ArrayList selectedList;// 选中的产品列表
	SparseArray selectedMap;// 选中的产品列表
	
	PackageItemListener adapterListener = new PackageAdapterListener(this);
	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_redpackage);
		context = this;
		initViews();
		initData();
		initListeners();
	}
	
	// 初始化视图
	private void initViews(){
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		packageLayout = (FieldSignCommentLayout) findViewById(R.id.ly_flowRedPackageList);// 套餐包ListView
		confirmButton = (TextView) findViewById(R.id.txtBtnConfirm);
	}
	
	// 初始化数据
	private void initData(){
		// Both serializable extras must be present, since productListRaw.size() and the loop over
		// havePaymentList read them without a null check. ISPType falls back to 1 when it is
		// absent.
		ispType = getIntent().getIntExtra("ISPType", 1);
		havePaymentList = (ArrayList)getIntent().getSerializableExtra("havePaymentFlowList");
		productListRaw = (ArrayList)getIntent().getSerializableExtra("FlowRedProductList");
		productCount = productListRaw.size();
		
		titleView.setTextColors(0,
				getResources().getColor(R.color.flow_red),
				0, 0);
		titleView.setDrawables(R.drawable.flow_back_btn,
				0, 0, 0);
		titleView.setBackColor(getResources().getColor(
				R.color.titleRedBackground));
		titleView.setTitleTexts(Integer.valueOf(0), "流量红包套餐", Integer.valueOf(0),
				Integer.valueOf(0));
		packageAdapter = new PackageAdapter(this,adapterListener);
		selectedList = new ArrayList();
		selectedMap = new SparseArray();
		productList = new ArrayList();
		LogUtils.debug("samton", "RedProduct ListLength =  "+productListRaw.size());
		for(int i=0;i<productCount;i++){
			Map mapItem = (Map)productListRaw.get(i);
			FlowItem flowRedItem = new FlowItem();// 流量项
			flowRedItem.setIspType(ispType);// 设置运营商
			// Each flowSize must be an integer followed by exactly one unit letter; this debug
			// line already parses it, so a malformed value throws here before the real parse.
			LogUtils.debug("samton", "FlowSize = "+Integer.parseInt(((String)mapItem.get("flowSize")).substring(0, ((String)mapItem.get("flowSize")).length()-1)));
			LogUtils.debug("samton", "ProductId = "+(String)mapItem.get("productId"));
			int flowSize = 0;// 流量单位
			// The last character is dropped and the rest parsed, and a value containing "G" is
			// scaled to MB: "2G" gives 2 * 1024 = 2048, while "500M" gives 500.
			if(((String)mapItem.get("flowSize")).contains("G")){
				flowSize = Integer.parseInt(((String)mapItem.get("flowSize")).substring(0, ((String)mapItem.get("flowSize")).length()-1) );
				flowSize = flowSize*1024;// 转换为M为计费单位
			}else{
				flowSize = Integer.parseInt(((String)mapItem.get("flowSize")).substring(0, ((String)mapItem.get("flowSize")).length()-1) );
			}
			flowRedItem.setFlowSizeText((String)mapItem.get("flowSize"));// 获取流量池大小,MB
			flowRedItem.setFlowSize(flowSize);// 获取流量池大小,MB
			flowRedItem.setProductId(Integer.parseInt((String)mapItem.get("productId")));// 获取流量池ProductID
			flowRedItem.setCount(0);// 已购买数量清零处理
			// flowPrice arrives as an Integer and is stored as its decimal string, e.g. 5 becomes
			// "5".
			flowRedItem.setPrice(String.valueOf(((Integer)mapItem.get("flowPrice")).intValue()));// 获取流量池价格
			productList.add(flowRedItem);
		}
		// 填充已购买数量
		for(FlowItem fItem:(ArrayList<FlowItem>)havePaymentList){
			// For each bought item, the first product with the same productId takes its count;
			// bought ids with no matching product are ignored.
			int fId = fItem.getProductId();
			for(FlowItem fRedItem:(List<FlowItem>)productList){
				if(fRedItem.getProductId() == fId){
					fRedItem.setCount(fItem.getCount());
					break;
				}
			}
		}
		// 将已有的值填入selectedMap
		for(int i=0;i<productList.size();i++){
			if(((FlowItem) productList.get(i)).getCount() > 0){
				// Keys are positions in productList, so the map stays correct only while that list
				// keeps its order.
				selectedMap.put(i, (FlowItem)productList.get(i));
			}
		}
		packageAdapter.setItems(productList);
		packageLayout.setAdapter(packageAdapter);
	}
	// 初始化按键监听
	private void initListeners(){
		// 返回按键监听
		titleView.setClickListeners(new PackageBackListener(this), null, null, null);
		// 添加福袋
		confirmButton.setOnClickListener(new PackageConfirmListener(this));
	}
}
