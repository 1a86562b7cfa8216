/*
 * Shows one business card, fetched by the cardId intent extra, on two swipeable pages (a text page
 * and a photo page) and in a scrolling detail list. From here the user can edit the card, file it
 * into a group, link it to a CRM contact, save it to the phone's contacts or dial its numbers.
 * onCreate must run initViews, initData and bindEvents in that order, because each one uses views
 * that the step before it found or inflated. onResume asks ApiClient for the detail,
 * LoadCardDetailCallback stores the reply in cardData, and fillCardInfo copies it into the views.
 * The edit, group and relate screens are opened for a result, and onActivityResult decides by
 * request code whether to refresh, patch the group label or post the link.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.Constant;
import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.adapter.ViewPagerAdapter;
import com.eldara.crm.app.session.SessionManager;
import com.eldara.crm.domain.CardHolder;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.utils.LogUtils;
import com.eldara.crm.widget.ActionMenu;
import com.eldara.crm.widget.DialogListener;
import com.eldara.crm.widget.EditDialogListener;
import com.eldara.crm.widget.ItemSelectListener;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 名片夹名片详情界面
 * 
 *
 */
public class CardBussinessDetailActivity extends BaseActivity {
	private ViewPager viewPager;//容纳两个pageView的pager
	private ViewPagerAdapter pagerAdapter;
	
	private LayoutInflater inflater;
	/**
	 * Holds the two inflated pages in swipe order; its size also sets how many indicator dots
	 * initData creates.
	 */
	private List pageViews;
	private LinearLayout pointLayout;//页码对应的对象所在layout
	/**
	 * Index of the dot that currently shows the current-page drawable; setPageIndicator reads it
	 * to dim the old dot, then stores the new index.
	 */
	private int currentPage = 0;
	
	private DisplayImageOptions imageOptions;
	
	private SimpleImageLoadingListener imageLoadingAdapter;
	
	/**
	 * Stays -1 when the intent carried no cardId; onResume then never loads a detail, and
	 * openCrmSheet leaves out visitcardUserId.
	 */
	private int cardId = -1;
	
	
	/**
	 * Opened from the title's right button; its items come from R.array.cardBussinessOperate in
	 * initData.
	 */
	ActionMenu operateMenu;
	
	//名片图片显示控件
	private ImageView photoView;
	
	//第一页：名片信息
	private View infoItemView;
	//第二页：名片图片
	private View imageItemView;
	
	//详情内容的滚动层
	private ScrollView scrollView;
	
	//手机号一行
	private RelativeLayout mobileRow;
	
	//电话一行
	private RelativeLayout telephoneRow;
	
	
	TitleView titleView;//上面的标题控件

	//名片信息页上的职务
	private TextView cardPositionText;
	
	private TextView cardCompanyText;
	
	//关联CRM和导出名片按钮
	private TextView relateCrmButton;
	
	private TextView exportCardButton;
	
	//详情字段
	
	private TextView nameText;
	/**
	 * Package-visible, like telephoneText, so that CardDetailClickListener can dial the number
	 * shown in it.
	 */
	TextView phoneText;
	
	TextView telephoneText;
	
	private TextView emailText;
	
	private TextView businessPosText;
	
	private TextView companyText;
	
	private TextView addressText;
	
	private TextView postCodeText;
	
	private TextView webText;
	
	private TextView groupText;
	
	//保存数据
	Map cardData;
	
	//跳转用的意图对象
	Intent intent;
	
	/**
	 * Set to this activity in onCreate and used as the Context for progress dialogs, intents and
	 * reaching CrmApplication's image loader.
	 */
	Context context;
	
	//选择分组的请求码
	private final int requestGroup = 888;
	
	//编辑名片的请求码
	private final int requestEdit = 999;
	//关联CRM(新建联系人)的请求码
	private final int requestRelate = 777;
	
	//从编辑页返回后是否需要刷新详情
	private boolean needRefresh = true;
	
	/**
	 * Each listener is a static nested class holding this activity; it is built once here and
	 * reused for every view it is attached to.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new CardPageChangeListener(this);

	ItemSelectListener operateItemListener = new CardOperateListener(this);

	/**
	 * One click listener serves the title buttons, both card buttons and both phone rows, and
	 * tells them apart by view id.
	 */
	View.OnClickListener clickListener = new CardDetailClickListener(this);

	DialogListener dialogListener = new CardDialogListener(this);

	EditDialogListener editDialogListener = new CardEditDialogListener(this);
	
	/**
     * 初始化界面元素对象
     */
	private void initViews() {

		// The title's center text starts empty and is replaced by the card holder's name in
		// fillCardInfo.
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		titleView.setTextColors(0, this.getResources().getColor(R.color.white), 0, 0);
		titleView.setImageResources(R.drawable.crm_back_btn, 0, 0, R.drawable.detail_action_more);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		titleView.setTexts(0, "", 0, 0);
		
		
		
		mobileRow = (RelativeLayout) findViewById(R.id.rl_mobilephone);
		
		telephoneRow = (RelativeLayout) findViewById(R.id.rl_telephone);
		
		scrollView = (ScrollView) findViewById(R.id.scrollContent);
		
		nameText =  (TextView) findViewById(R.id.txtNameValue);
		
		phoneText = (TextView) findViewById(R.id.txtPhoneValue);
		
		telephoneText = (TextView) findViewById(R.id.txtTelephoneValue);
		
		emailText = (TextView) findViewById(R.id.txtEmailValue);

		businessPosText = (TextView) findViewById(R.id.txtBusinessPosValue);
		
		companyText = (TextView) findViewById(R.id.txtCompanyValue);
		
		addressText = (TextView) findViewById(R.id.txtAddressValue);
		
		postCodeText = (TextView) findViewById(R.id.txtPostCodeValue);
		
		webText = (TextView) findViewById(R.id.txtWebValue);
		
		groupText = (TextView) findViewById(R.id.txtGroupCardValue);
		
		
		viewPager = (ViewPager) findViewById(R.id.id_view_page);
        
        pointLayout = (LinearLayout) findViewById(R.id.id_point_layout);
        
        // Created here because initData fills its items and bindEvents attaches its listener, both
        // later in onCreate.
        operateMenu = new ActionMenu(this,false);
        
	}

	/**
	 * Posts a link between cardId and the contact that the CRM sheet returned; on success
	 * RelateCardCallback reloads the detail, and fillCardInfo then disables the relate button.
	 */
	private void relateCard(int customerId){
		showProgress(context, "处理中...");
		try {
			ApiClient.relateCard(cardId, customerId, new RelateCardCallback(this));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	/**
	 * 加载名片详情信息
	 * 
	 */
	private void loadCardDetail(int cardId) {
		// The progress stays up until LoadCardDetailCallback hides it, on success or on failure.
		showProgress(context, "请稍等...");
		try {
			ApiClient.getCardDetail(cardId , new LoadCardDetailCallback(this));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * 控件数据设置
	 * 
	 */
	final void fillCardInfo(){
		
		// contactId is -1 when the card is linked to no contact; any other value disables the
		// relate button and switches it to the already-related look and label. Nothing here
		// enables the button again.
		if ((Integer)cardData.get("contactId") != -1){
			relateCrmButton.setEnabled(false);//如果contactid不是-1
			relateCrmButton.setBackgroundResource(R.drawable.bussiness_cardbtn_crm_unable);
			relateCrmButton.setText(getResources().getString(R.string.releated_crm));	
		}
		nameText.setText((String)cardData.get("userName"));//姓名
		
		((TextView) titleView.getCenterView()).setText((String)cardData.get("userName"));
		
		phoneText.setText((String)cardData.get("mobileTel"));//手机
			
		telephoneText.setText((String)cardData.get("tel"));//电话
				
		emailText.setText((String)cardData.get("email"));//email
				
		// job and companyName are written twice, to the detail list and to the card info page;
		// openCrmSheet and saveToContacts read the company from the card page copy.
		businessPosText.setText((String)cardData.get("job"));//职务
		
		cardPositionText.setText((String)cardData.get("job"));//名片职务
				
		companyText.setText((String)cardData.get("companyName"));//公司名称
				
		cardCompanyText.setText((String)cardData.get("companyName"));//名片公司名称
				
		addressText.setText((String)cardData.get("address"));//地址
				
		postCodeText.setText((String)cardData.get("postcode"));//邮编
				
		webText.setText((String)cardData.get("webSite"));//网站
				
		groupText.setText((String)cardData.get("groupName"));//名片分组
				
		// A blank visitcardIco is passed as an empty URI, so the loader shows icon_no_img_data
		// through showImageForEmptyUri; otherwise the file name is appended to Constant.imageUrl,
		// so "a.jpg" loads Constant.imageUrl + "a.jpg".
		if (!"".equals((String)cardData.get("visitcardIco"))){
			String url = Constant.imageUrl  + (String)cardData.get("visitcardIco");
			

			((CrmApplication) this.context.getApplicationContext())
			.getImageLoader().displayImage(url, photoView, imageOptions, imageLoadingAdapter);
		
		}else{
			((CrmApplication) this.context.getApplicationContext())
			.getImageLoader().displayImage("", photoView, imageOptions, imageLoadingAdapter);
		}
		// Revealed only after every field above has been set.
		scrollView.setVisibility(View.VISIBLE);
	}

	/**
	 * 名片编辑操作
	 * 
	 */
	final void editCard(){
		// cardData is null until the first successful load, so before that the menu's edit action
		// does nothing.
		if (cardData == null) {
			return;
		}
		// Values come from the text views rather than cardData, so a group name just set by
		// onActivityResult travels with the card; only the id and the photo name come from
		// cardData.
		CardHolder cardHolder = new CardHolder();
		cardHolder.setCardId((Integer)cardData.get("cardId"));
		cardHolder.setUserName(nameText.getText().toString());
		cardHolder.setMobileTel(phoneText.getText().toString());
		cardHolder.setTel(telephoneText.getText().toString());
		cardHolder.setEmail(emailText.getText().toString());
		cardHolder.setJob(businessPosText.getText().toString());
		cardHolder.setCompanyName(companyText.getText().toString());
		cardHolder.setAddress(addressText.getText().toString());
		cardHolder.setPostcode(postCodeText.getText().toString());
		cardHolder.setWebSite(webText.getText().toString());
		cardHolder.setGroupName(groupText.getText().toString());
		cardHolder.setVisitcardIco((String)cardData.get("visitcardIco"));
		
		intent = new Intent(context, CardBussinessCreateActivity.class);
		intent.putExtra("CardHolderBean", cardHolder);
		// The reply to requestEdit sets needRefresh, which the onResume that follows checks.
		startActivityForResult(intent, requestEdit);
	}
	
	/**
	 * 关联CRM操作
	 * 
	 */
	final void openCrmSheet(){

			// Builds contact data for CrmSheetActivity from what the views show: customerName with
			// customer_id 0 only when the card has a company, contact_name only when it has a
			// name, and the remaining fields every time, even when empty.
			JSONObject json = new JSONObject();

			try {
	
				if (cardCompanyText.getText().toString() != null
						&& !cardCompanyText.getText().toString().equals("")) {
					json.putOpt("customerName", cardCompanyText
							.getText().toString());
					json.putOpt("customer_id", 0);
				}

				if (nameText.getText().toString() != null
						&& !nameText.getText().toString().equals("")) {
					json.putOpt("contact_name", nameText.getText()
							.toString());
				}
				
				json.putOpt("job", businessPosText.getText().toString());
				
				json.putOpt("address", addressText.getText().toString());
				
				json.putOpt("postcode", postCodeText.getText().toString());
				
				json.putOpt("email", emailText.getText().toString());
				
				json.putOpt("tel", telephoneText.getText().toString());
				
				json.putOpt("mobile_phone", phoneText.getText().toString());
				
				json.putOpt("web_url", webText.getText().toString());
				// 当前用户id
				json.putOpt("personal_user_id", SessionManager
						.getInstance().getCurrentUser().getUserId());
	
				// Added only when a cardId was passed in.
				if (cardId != -1)
						json.putOpt("visitcardUserId", cardId);
	
			
				LogUtils.log("crmdev", "Card Business Info = "
						+ json.toString());
	
				// crmName falls back to an empty string when no company was added. The sheet
				// replies through onActivityResult under requestRelate, carrying the contactId
				// that relateCard posts.
				if (json != null && !json.toString().equals("{}")) {
					intent = new Intent(context, CrmSheetActivity.class);
					intent.putExtra("crmName", json.optString("customerName",
							""));
					intent.putExtra("isEdit", 2);
					intent.putExtra("moduleId", 1);
					intent.putExtra("mode", 0);
					intent.putExtra("dataJsonString", json.toString());
					startActivityForResult(intent, requestRelate);
	
				}
			} catch (Exception e) {
				// Any exception while building the data is printed, and no screen opens.
				e.printStackTrace();
			}
	}
	
	/**
	 * 保存到本地通讯录的操作
	 */
	final void saveToContacts(){
		// Builds a single holder from the shown fields, without id, group or photo, and hands a
		// one-element list to LogUtils.saveContacts with the application context.
		CardHolder cardHolder = new CardHolder();
		cardHolder.setUserName(nameText.getText().toString());
		cardHolder.setMobileTel(phoneText.getText().toString());
        cardHolder.setTel(telephoneText.getText().toString());
        cardHolder.setEmail(emailText.getText().toString());
        cardHolder.setJob(businessPosText.getText().toString());
        cardHolder.setCompanyName(cardCompanyText.getText().toString());
        cardHolder.setAddress(addressText.getText().toString());
        cardHolder.setPostcode(postCodeText.getText().toString());
        cardHolder.setWebSite(webText.getText().toString());
        List<CardHolder> cardHolders = new ArrayList<CardHolder>();
        cardHolders.add(cardHolder);
		
		LogUtils.saveContacts(getApplicationContext(), cardHolders);
	}
	
   /**
    * 初始化viewpage各种数据
    */
	private void initData() {

		int viewsInicatorCount = 0;
		
		// Read before anything loads, so that onResume can decide whether to fetch.
		cardId = getIntent().getIntExtra("cardId",-1);
		
		pageViews = new ArrayList<View>();
        
        inflater = getLayoutInflater();
        
        //从xml中得到view
        infoItemView = inflater.inflate(R.layout.bussiness_cardinfo_item, null);
        
        imageItemView = inflater.inflate(R.layout.bussiness_cardimage_item, null);
        
        //将view加入到list中
        pageViews.add(infoItemView);
        // Page 0 is the info page and page 1 the photo page; the adapter and the dots follow this
        // order.
        pageViews.add(imageItemView);
        
        //初始化适配器
        pagerAdapter = new ViewPagerAdapter(pageViews);
        
        //设置适配器
        viewPager.setAdapter(pagerAdapter);
        //给indicator添加标记点
        viewsInicatorCount = pageViews.size();
        
        // Makes one dot per page, two here; dot 0 starts with the current drawable to match the
        // pager's first page and currentPage 0.
        for(int i = 0;i < viewsInicatorCount;i++){
        	
        	ImageView imageView = new ImageView(this);
        	
        	LinearLayout.LayoutParams lp = new LinearLayout
    				.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        	
        	// LayoutParams margins are in pixels, not dp.
        	lp.rightMargin = 5;        	
        	
        	if (i == 0){
        		imageView.setBackgroundResource(R.drawable.feature_card_point_cur);
        	}else{
        		imageView.setBackgroundResource(R.drawable.feature_card_point);
        	}
        	
        	pointLayout.addView(imageView,lp);
        }

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String[] modelNames = getResources().getStringArray(
				R.array.cardBussinessOperate);
		// actionId is each item's index in cardBussinessOperate, which is what CardOperateListener
		// switches on: index 0 edits and index 1 picks a group.
		for (int i = 0; i < modelNames.length; i++) {
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("actionId", i);
			map.put("itemName",modelNames[i]);
			map.put("resourseId", -1);
			list.add(map);
		}
		operateMenu.setItems(list, list.size());

		// Both must run after the pages above are inflated, because they look up views inside
		// those pages rather than in the activity layout.
		bindGroupViews();
		
		bindImageView();
		
		// fillCardInfo passes these options on every display. The same placeholder covers loading,
		// an empty URI and a failure, and images are cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_no_img_data)
		.showImageForEmptyUri(R.drawable.icon_no_img_data).showImageOnFail(R.drawable.icon_no_img_data)
		.cacheInMemory().cacheOnDisc().build();

		imageLoadingAdapter = new SimpleImageLoadingListener();
				
	}
	
	/**
	 * 绑定各种事件
	 * 
	 */
	private void bindEvents() {

		// Only the left (back) and right (menu) title slots get a listener; their clicks reach
		// CardDetailClickListener by view id.
		titleView.setOnClickListeners(clickListener, null, null, clickListener);
		
		viewPager.setOnPageChangeListener(pageChangeListener);

		relateCrmButton.setOnClickListener(clickListener);
	
		exportCardButton.setOnClickListener(clickListener);
		
		operateMenu.setOnItemSelectListener(operateItemListener);
		
		mobileRow.setOnClickListener(clickListener);
		
		telephoneRow.setOnClickListener(clickListener);
	}
	
	/**
	 * 绑定名片信息页的控件
	 * 
	 */
	private void bindGroupViews() {

		cardPositionText = (TextView) infoItemView.findViewById(R.id.txtCardBussinessPos);
		
		cardCompanyText = (TextView) infoItemView.findViewById(R.id.txtCardCompany);
		
		relateCrmButton = (TextView) infoItemView.findViewById(R.id.BtnReleateCRM);
		
		exportCardButton = (TextView) infoItemView.findViewById(R.id.BtnExportCard);


	}
	
	/**
	 * 绑定图像对象存放的空间
	 * 
	 */
	private void bindImageView() {

		photoView = (ImageView) imageItemView.findViewById(R.id.imgCardPhoto);
		
	}


    //设置页码标记点的背景,cur为目标位置
	public void setPageIndicator(int cur){
		 
	    // Example: moving from page 0 to page 1 dims dot 0, highlights dot 1 and stores 1. An
	    // index with no dot makes getChildAt return null, and the method returns without changing
	    // currentPage.
	    View left = pointLayout.getChildAt(currentPage);
		
		View right = pointLayout.getChildAt(cur);
		
		if(left == null || right == null){
			return;
		}else{
			ImageView leftImageView = (ImageView) left;
			ImageView rightImageView = (ImageView) right;
			
			leftImageView.setBackgroundResource(R.drawable.feature_card_point);
			rightImageView.setBackgroundResource(R.drawable.feature_card_point_cur);
			
			currentPage = cur;
		}
	}

    //回调处理
	/** 
     * 处理选择分组和编辑名片返回的结果
     * 
     * @param requestCode 由startActivityForResult赋值的唯一标识
     * @param resultCode 返回状态，如RESULT_OK
     * @param data 返回的意图对象
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
    	super.onActivityResult(requestCode, resultCode, data);
        
        // 返回OK
        if (resultCode == RESULT_OK) {
        	
            // Only RESULT_OK replies are handled; a cancelled screen changes nothing here.
            switch (requestCode) {
            
            case requestGroup:
            	// Patches the label directly; while needRefresh is true, the onResume that follows
            	// also reloads the whole card from the server.
            	groupText.setText(data.getStringExtra("groupName"));
            	break;
            case requestEdit:
            	// A missing extra counts as false, and the flag keeps its value until the next
            	// edit result, so later resumes also skip reloading.
            	needRefresh = data.getBooleanExtra("isRefresh", false);
            	break;
            case requestRelate:
            	// contactId falls back to -1 when the extra is absent.
            	relateCard(data.getIntExtra("contactId", -1));
            	break;
            default:
                break;
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_bussiness_card);
        
        context = CardBussinessDetailActivity.this;
        
        initViews();
        
        initData();
        
        bindEvents();
    }
    
    @Override
    protected void onResume() {
    	
    	super.onResume();
    	// Runs on the first show and after every returning screen; needRefresh starts true, so the
    	// first resume loads whenever a cardId was passed.
    	if(cardId != -1 && needRefresh){
    	    loadCardDetail(cardId);
    	}
    	
      }

	/**
	 * Only page selection is acted on: it moves the highlighted dot, and scroll offsets and state
	 * changes are ignored.
	 */
	static class CardPageChangeListener implements ViewPager.OnPageChangeListener {
		private final CardBussinessDetailActivity activity;

		CardPageChangeListener(CardBussinessDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			activity.setPageIndicator(position);
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/** The title's menu (R.array.cardBussinessOperate): 0 edit the card, 1 put it into a group. */
	static class CardOperateListener implements ItemSelectListener {
		private final CardBussinessDetailActivity activity;

		CardOperateListener(CardBussinessDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void itemClick(int actionId, String itemName) {
			if (actionId == 0) {
				activity.editCard();
			} else if (actionId == 1) {
				// The group screen receives the card id and select mode; its RESULT_OK reply with
				// groupName comes back to onActivityResult under requestGroup.
				activity.intent = new Intent(activity, CardHolderGroupActivity.class);
				activity.intent.putExtra("cardId", activity.cardId);
				activity.intent.putExtra("isSelectGroup", true);
				activity.startActivityForResult(activity.intent, activity.requestGroup);
			}
		}
	}

	/** Back, the menu, linking to the CRM, saving to the phone's contacts, and calling a number. */
	static class CardDetailClickListener implements View.OnClickListener {
		private final CardBussinessDetailActivity activity;

		CardDetailClickListener(CardBussinessDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_left_text:
				activity.finish();
				break;
			case R.id.id_right_text:
				activity.operateMenu.show(v);
				break;
			case R.id.BtnReleateCRM:
				activity.openCrmSheet();
				break;
			case R.id.BtnExportCard:
				activity.saveToContacts();
				break;
			case R.id.rl_mobilephone:
				dial(activity.phoneText);
				break;
			case R.id.rl_telephone:
				dial(activity.telephoneText);
				break;
			default:
				break;
			}
		}

		/**
		 * ACTION_DIAL opens the dialer with the number filled in and does not place the call
		 * itself.
		 */
		private void dial(TextView number) {
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.getText())));
		}
	}

	/** Held by the detail; nothing in it opens a dialog with this listener. */
	static class CardDialogListener implements DialogListener {
		CardDialogListener(CardBussinessDetailActivity activity) {
		}

		@Override
		public void onClick(View v) {
		}
	}

	/** Held by the detail; nothing in it opens a dialog with this listener. */
	static class CardEditDialogListener implements EditDialogListener {
		CardEditDialogListener(CardBussinessDetailActivity activity) {
		}

		@Override
		public void onTextChanged(String text) {
		}
	}

	/**
	 * Reply to relateCard: both outcomes hide the progress, success shows the server's msg and
	 * reloads the detail, and failure shows nothing.
	 */
	static class RelateCardCallback extends JsonHttpResponseHandler {
		private final CardBussinessDetailActivity activity;

		RelateCardCallback(CardBussinessDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			activity.hideProgress();
			Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
			activity.loadCardDetail(activity.cardId);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			activity.hideProgress();
		}
	}

	/** The card's fields into cardData (contactId -1 when it is linked to no contact), then shown. */
	static class LoadCardDetailCallback extends JsonHttpResponseHandler {
		private final CardBussinessDetailActivity activity;

		LoadCardDetailCallback(CardBussinessDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			activity.hideProgress();
			JSONObject card = response.optJSONObject("data");
			// Success needs rs 1 and a data object; otherwise the server's msg is shown and
			// cardData keeps its previous value.
			if (response.optInt("rs") != 1 || card == null) {
				Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, Object> data = new HashMap<String, Object>();
			// The card's id is taken from the reply's userId field.
			data.put("cardId", card.optInt("userId"));
			data.put("contactId", card.optInt("contactId", -1));
			// optString turns a missing key into an empty string, which the blank-photo check in
			// fillCardInfo relies on.
			for (String key : new String[] { "userName", "mobileTel", "tel", "email", "job", "companyName", "address",
					"postcode", "webSite", "groupName", "visitcardIco" }) {
				data.put(key, card.optString(key));
			}
			// Assigned before fillCardInfo, which reads every field from it.
			activity.cardData = data;
			activity.fillCardInfo();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			activity.hideProgress();
		}
	}
}
