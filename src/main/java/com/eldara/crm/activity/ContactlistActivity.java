/*
 * Lets the user browse, search and pick colleagues fetched from the server. Depending on the
 * openWay extra, the picks then open a one-to-one chat, create or extend a chat group, or go back
 * to the caller. onCreate reads the extras and preselections, and getContacetList fetches the list
 * and posts message 3 to mHandler, which removes existing members and the current user, sorts by
 * pinyin and hands the list to the adapter. Typing runs filterContactData, which matches on a
 * background thread and posts message 0 tagged with a generation number so only the latest search
 * is shown. The list adapter and the strip of selected contacts share one Observable, whose
 * getData() onClick reads as the current selection.
 */
package com.eldara.crm.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.adapter.AddContactAdapter;
import com.eldara.crm.adapter.ContactListAdapter;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.domain.ContactBean;
import com.eldara.crm.domain.SheetBean;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.Observable;
import com.eldara.crm.utils.Pinyin;
import com.eldara.crm.widget.GroupIndex;
import com.eldara.crm.widget.TitleView;
import com.eldara.crm.widget.XListView;
import com.eldara.crm.widget.hzlist.HorizontalListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContactlistActivity extends BaseActivity implements View.OnClickListener{

	private XListView lvContact;
	private GroupIndex mGroupIndex;
	private TextView mGroupIndexHint;
	private EditText searchEdit;
	private ContactListAdapter contactAdapter;
	private LinearLayout searchLayout;
	private RelativeLayout progressBarLayout;
	
	private LinearLayout contactHeadView;
	private TitleView titleView;
	
	private HanyuPinyinOutputFormat hanYuPinOutputFormat;
	/**
	 * Search results shown while a keyword is set, refilled on each filter result; contactList
	 * keeps the full fetched list.
	 */
	private ArrayList<ContactBean> lvFilterContactData;
	private ArrayList<ContactBean> contactList;
	private JSONArray userInfoList;
	private JSONObject userInfo;
	private String baseUrl;
	private String dapartId=null;
	private int departId=-1;
	private int openWay;
	private String departName;
	//列表与已选人员的监听观察者
	private Observable observable;
	private int selectMode = 0;

	private HorizontalListView addContactHlist;
	private RelativeLayout topLayout;
	private RelativeLayout addBottomLayout;
	private TextView addSureText;
	/**
	 * Contacts preselected from userInfoIds, keyed by user id parsed as an int; handed to
	 * AddContactAdapter and pushed to the observers each time the list is rebuilt.
	 */
	private SparseArray<ContactBean> selectContactList;

	private AddContactAdapter addContactAdapter;
	
	
	private ContactBean mContactBean;
	String[] members;
	StringBuffer groupName;
	List<String> userIds;
	private ProgressDialog progressDialog;
	//添加、移动人员，对应的群组
	private String groupId;
	//移动的好友
	private String userId;
	private int position;
	//获取用户信息ids
	private String userInfoIds;
	private boolean startChat=false;
	private boolean fromWay=false;
	/**
	 * Ids hidden from the list: group members or the userId extra in "userId_enterpriseId" form,
	 * or plain user ids from userInfoIds when fromWay is set. Each later source in onCreate
	 * replaces the list built by an earlier one.
	 */
	private List<String> exitingMembers;
	private CrmApplication crmApp;
	/**
	 * Serialises the match-field reset on the UI thread with the background matcher, since both
	 * write matchMode, matchStart and matchEnd on the same ContactBean objects.
	 */
	private final Object filterLock = new Object();
	/**
	 * Bumped by each filterContactData call; a background search and its result message carry the
	 * value they started with, and both are discarded once a newer search has begun.
	 */
	private volatile int filterGeneration = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_page);
		
		crmApp=(CrmApplication)getApplication();
		
		hanYuPinOutputFormat = new HanyuPinyinOutputFormat();
		lvFilterContactData = new ArrayList<ContactBean>();
		contactList = new ArrayList<ContactBean>();
		selectContactList=new SparseArray<ContactBean>();
		
		observable=new Observable();
		
		departId = getIntent().getIntExtra("departId",-1);
		departName=getIntent().getStringExtra("departName");
		userId = getIntent().getStringExtra("userId");
		groupId=getIntent().getStringExtra("groupId");
		position=getIntent().getIntExtra("position", -1);
		userInfoIds=getIntent().getStringExtra("userInfoIds");
		startChat = getIntent().getBooleanExtra("startChat", false);
		fromWay=getIntent().getBooleanExtra("fromWay",false);
		// Members of the group being extended are removed from the list later, so they cannot be
		// picked twice.
		if(groupId!=null){
			EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
			exitingMembers=group.getMembers();
		}
		if(userId!=null){
			exitingMembers=new ArrayList<String>();
			exitingMembers.add(userId);
		}
		// userInfoIds is a comma-separated id list. With fromWay it names people to hide;
		// otherwise it names people to preselect, matched against the application's cached
		// contacts. In the preselect case each matching id must parse as an int, or
		// Integer.valueOf throws.
		if(userInfoIds!=null){
			String[] userInfoArray=userInfoIds.split(",");
			if(fromWay){
				if(userInfoArray!=null){
					exitingMembers=new ArrayList<String>();
					for(int i=0;i<userInfoArray.length;i++){
						exitingMembers.add(userInfoArray[i]);
					}
				}
			}else{
				for(int i=0;i<userInfoArray.length;i++){
					// With no cached contacts every id is skipped and nothing is preselected.
					if(crmApp.getContact()==null){
						continue;
					}
					int count=crmApp.getContact().size();
					for(int j=0;j<count;j++){
						if(crmApp.getContact().get(j).getUserId().equals(userInfoArray[i])){
							selectContactList.append(Integer.valueOf(userInfoArray[i]), crmApp.getContact().get(j));
						}
					}
				}
			}
		}
		// Order matters: setValues needs the views from initViews, setListeners reads the openWay
		// that setValues sets, and the fetch comes last so its result finds the adapter in place.
		initViews();
		setValues();
		setListeners();
		getContacetList();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	}
	
	
	private void initViews(){
		lvContact = (XListView) findViewById(R.id.listview_contact);
		lvContact.setPullRefreshEnable(false);
		lvContact.setPullLoadEnable(false);
		
		mGroupIndex = (GroupIndex) findViewById(R.id.contact_index);
		mGroupIndexHint = (TextView) findViewById(R.id.contact_index_hint);
		searchEdit = (EditText) findViewById(R.id.id_search_edit);
		progressBarLayout=(RelativeLayout)findViewById(R.id.id_progressBar_layout);
		
		addContactHlist=(HorizontalListView)findViewById(R.id.id_add_contact_hlist);
		addContactHlist.setDividerWidth(10);
		
		addBottomLayout=(RelativeLayout)findViewById(R.id.id_add_bottom_layout);
		addSureText=(TextView)findViewById(R.id.id_add_sure_text);
		
		// Inflated without a parent; it only joins the list when added as a header.
		contactHeadView=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.contact_head, null);
		
		titleView=(TitleView)findViewById(R.id.id_crm_titleView);
		searchLayout=(LinearLayout)findViewById(R.id.id_search_layout);
		
		
	}
	
	private void setValues(){
		openWay=getIntent().getIntExtra("openWay", 0);
		selectMode=getIntent().getIntExtra("selectMode", 0);
		// Both adapters are attached to the shared Observable, so each nodifyObservers call
		// reaches the list and the selected strip.
		contactAdapter=new ContactListAdapter(this, contactList,openWay,observable);
		contactAdapter.setIsMultiple(selectMode);
		lvContact.setAdapter(contactAdapter);
		observable.attach(contactAdapter);
		
		addContactAdapter=new AddContactAdapter(this, selectContactList, observable);
		addContactHlist.setAdapter(addContactAdapter);
		observable.attach(addContactAdapter);
		
		titleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
		titleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		if(departName==null){
			titleView.setTitle(0, R.string.contact, 0, 0);
		}else{
			titleView.setTitle(0, departName, 0, 0);
		}
		
	}
	
	private void setListeners(){
		titleView.setListeners(this, null, null, null);
		lvContact.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getContacetList();
			}
			
			@Override
			public void onLoadMore() {

			}
		});

		// Scrolls to the first index entry whose sort-key first character compares at or after the
		// chosen letter, so a letter with no contacts lands on the next later group. An empty
		// selection hides the hint; if nothing qualifies the position stays unchanged.
		mGroupIndex.setOnSelectListener(new GroupIndex.OnSelectListener() {

			@SuppressLint("DefaultLocale")
			@Override
			public void select(String which) {
				try{
				if (which.length() > 0) {
					List<ContactBean> data = contactAdapter.getContactList();
					int len=data.size();
					for(int i=0;i<len;i++){
						ContactBean each=data.get(i);
						if(each.isIndex()){
							if(each.getSortKey().getFirstChar().compareTo(which)>=0){
								lvContact.setSelection(i);
								mGroupIndexHint.setText(which.toUpperCase());
								mGroupIndexHint.setVisibility(View.VISIBLE);
								
								break;
							}
						}
					}
				} else {
					mGroupIndexHint.setVisibility(View.GONE);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			}

		});

		// Every change to the text starts a new filter. The index bar is hidden while a keyword is
		// present and shown again when the field is emptied.
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				filterContactData(searchEdit.getText().toString());
				if(s.length()==0){
					mGroupIndex.setVisibility(View.VISIBLE);
				}else{
					mGroupIndex.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// The search layout is hidden while the field has focus and when focus leaves an empty
		// field; it reappears only when focus leaves with text still entered.
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					searchLayout.setVisibility(View.GONE);
				}else{
					if(((EditText)v).getText().toString().length()==0){
						searchLayout.setVisibility(View.GONE);
					}else{
						searchLayout.setVisibility(View.VISIBLE);
					}
				}
				
			}
		});
		
		// Openings 1, 2 and 4 are multi-pick flows with the confirm bar, and only they register
		// addSureText for clicks. Other openings add the department header, and only on the
		// top-level list where no departName was passed.
		if(openWay==1||openWay==2||openWay==4){//多选联系人
			addBottomLayout.setVisibility(View.VISIBLE);
			addSureText.setOnClickListener(this);
			contactHeadView.setVisibility(View.GONE);
		}else{
			if(departName==null){
				lvContact.addHeaderView(contactHeadView);
			}
		}
		// The header's first child opens DepartActivity; the listener is set even when the header
		// is not shown.
		contactHeadView.getChildAt(0).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent=new Intent(ContactlistActivity.this, DepartActivity.class);
				startActivity(mIntent);
			}
		});
	}

	/**
	 * Requests the contacts for departId, which is -1 when none was passed. On rs equal to 1 the
	 * list is rebuilt from userInfoList, each photo URL formed as baseUrl plus person_image, and
	 * message 3 is posted; any other rs posts nothing. Both failure callbacks post message 2 and
	 * show a toast.
	 */
	private void getContacetList(){
		ApiMethod.getContacetList(ApiMethod.GET_CONTACE_LIST, this, departId,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				System.out.println("=====>"+response);
				if(response!=null&&response.optInt("rs")==1){
					userInfoList=response.optJSONArray("userInfoList");
					baseUrl=response.optString("baseUrl");
					contactList.clear();
					if(userInfoList.length()>0){
						for(int i=0;i<userInfoList.length();i++){
							userInfo=userInfoList.optJSONObject(i);
							ContactBean contactBean=new ContactBean();
							contactBean.setUserInfoId(userInfo.optString("user_info_id"));
							contactBean.setDepartId(userInfo.optInt("depart_id"));
							contactBean.setUserName(userInfo.optString("user_name"));
							contactBean.setUserId(userInfo.optString("user_id"));
							System.out.println(contactBean.getUserName()+"---"+contactBean.getUserId());
							contactBean.setUserNamePy(userInfo.optString("user_name_py"));
							contactBean.setDepartName(userInfo.optString("depart_name"));
							contactBean.setPersonImage(baseUrl+userInfo.optString("person_image"));
							// Two pinyin keys per contact: one from the name as given and one from
							// the name with spaces removed, so either spelling matches; only the
							// first drives sorting.
							contactBean.setSortKey(new Pinyin(contactBean.getUserName(), hanYuPinOutputFormat));
							contactBean.setSortKeyNoSpace(new Pinyin(contactBean.getContactNameNoSpace(), hanYuPinOutputFormat));
							
							contactList.add(contactBean);
						}
					}
					mHandler.sendEmptyMessage(3);
				}
				
			}


			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				mHandler.sendEmptyMessage(2);
				Toast.makeText(ContactlistActivity.this, "获取联系人失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				mHandler.sendEmptyMessage(2);
				Toast.makeText(ContactlistActivity.this, "获取联系人失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Handles messages on the thread that created the activity, so list and adapter changes from
	 * network and search callbacks all happen there. Message 0 applies a search result, 1 and 2
	 * end loading, and 3 applies a fresh fetch.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				// Drops a result from an older search, which would otherwise overwrite the results
				// for the latest keyword.
				if(msg.arg1!=filterGeneration){
					break;
				}
				List<ContactBean> tmpContactData = (List<ContactBean>) msg.obj;
				lvFilterContactData.clear();
				lvFilterContactData.addAll(tmpContactData);
				Collections.sort(lvFilterContactData, new SortContactBySortKey());
				contactAdapter.setContactList(lvFilterContactData);
				// Re-sends the preselection after the adapter list changes so the selected marks
				// are applied again.
				if(selectContactList.size()>0){
					observable.nodifyObservers(selectContactList);
				}
				break;
			case 1:
				progressBarLayout.setVisibility(View.GONE);
				lvContact.stopRefresh();
				break;
			case 2:
				progressBarLayout.setVisibility(View.GONE);
				lvContact.stopRefresh();
				break;
			case 3:
				progressBarLayout.setVisibility(View.GONE);
				// Existing members are compared in "userId_enterpriseId" form, e.g. user 42 in
				// enterprise 7 matches "42_7". Each member removes at most one entry, and the
				// break keeps the loop from reading past a removed index. The current user is then
				// removed by userInfoId.
				if(groupId!=null||userId!=null){
					for(int i=0;i<exitingMembers.size();i++){
						for(int j=0;j<contactList.size();j++){
							if((new StringBuilder(String.valueOf(contactList.get(j).getUserId()))
							.append("_").append(HXPreferenceUtils.getInstance().getUserInfo().getEnterpriseId()).toString()).equals(exitingMembers.get(i))){
								contactList.remove(j);
								break;
							}
						}
						
					}
					for(int i=0;i<contactList.size();i++){
						if(contactList.get(i).getUserInfoId().equals(new StringBuilder(String.valueOf(HXPreferenceUtils.getInstance().getUserInfo().getUserInfoId())).toString())){
							contactList.remove(i);
							break;
						}
					}
				}
				// When starting a chat, the current user is not offered.
				if(startChat){
					for(int i=0;i<contactList.size();i++){
						if(contactList.get(i).getUserInfoId().equals(new StringBuilder(String.valueOf(HXPreferenceUtils.getInstance().getUserInfo().getUserInfoId())).toString())){
							contactList.remove(i);
							break;
						}
					}
				}
				// fromWay ids are plain user ids, unlike the suffixed form used for groups.
				if(fromWay){
					for(int i=0;i<exitingMembers.size();i++){
						for(int j=0;j<contactList.size();j++){
							if(contactList.get(j).getUserId().equals(exitingMembers.get(i))){
								contactList.remove(j);
								break;
							}
						}
					}
				}
				Collections.sort(contactList, new SortContactBySortKey());
				contactAdapter.setContactList(contactList);
				if(selectContactList.size()>0){
					observable.nodifyObservers(selectContactList);
				}
				lvContact.stopRefresh();
				// A keyword typed before the fetch finished is reapplied to the new list.
				if(searchEdit.getText().toString().length()==0){
					mGroupIndex.setVisibility(View.VISIBLE);
				}else{
					filterContactData(searchEdit.getText().toString());
					mGroupIndex.setVisibility(View.GONE);
				}
				break;
			}
		}

	};
	
	
	/**
	 * Resets all match fields, then shows the whole list at once for a blank keyword; otherwise it
	 * matches a snapshot on a new thread and posts message 0. The keyword is lowercased with the
	 * default locale first.
	 */
	public void filterContactData(final String tmpSearchKeyword) {
		final String searchKeyword = tmpSearchKeyword.toLowerCase(Locale.getDefault());
		final int generation = ++filterGeneration;
		synchronized (filterLock) {
		for(ContactBean eachContact:contactList) {
			eachContact.setMatchMode(0);
			eachContact.setMatchStart(0);
			eachContact.setMatchEnd(0);
		}
		}
		
		// Only whitespace counts as blank, e.g. "  " restores the full list. A pending search from
		// an earlier keyword is then dropped, because the generation was already bumped.
		if(searchKeyword.trim().length() == 0) {
			lvFilterContactData.clear();
			lvFilterContactData.addAll(contactList);
			Collections.sort(lvFilterContactData, new SortContactBySortKey());
			contactAdapter.setContactList(lvFilterContactData);
			
		}else {

			// The snapshot copies only list references, so a refetch that clears contactList
			// cannot disturb the loop, while match fields are still written on the beans the
			// adapter shows.
			final List<ContactBean> snapshot = new ArrayList<ContactBean>(contactList);
			new Thread() {
				public void run() {
					synchronized (filterLock) {
					// Quits before matching if another keystroke arrived while this thread waited
					// for the lock.
					if(generation!=filterGeneration){
						return;
					}
					List<ContactBean> tmpContactData = new ArrayList<ContactBean>();
					try {
						//match contacts by name
						Map<String, ContactBean> founds = new HashMap<String, ContactBean>();
						// The passes run in priority order: name, initials, phone, full pinyin.
						// founds, keyed by user id, stops a later pass from adding the same
						// contact again. In this name pass a hit on the name with spaces removed
						// still counts, but indexOf on the raw name may give -1, leaving matchMode
						// 0 and nothing highlighted.
						for(ContactBean eachContact:snapshot) {
							if(eachContact.getUserName().contains(searchKeyword.trim()) ||
									eachContact.getContactNameNoSpace().contains(searchKeyword.trim())
									) {
								int startPos = eachContact.getUserName().indexOf(searchKeyword.trim());
								if(startPos >= 0) {
									eachContact.setMatchMode(1);
									int endPos = startPos + searchKeyword.trim().length();
									eachContact.setMatchStart(startPos);
									eachContact.setMatchEnd(endPos);
								}
								tmpContactData.add(eachContact);
								founds.put(String.valueOf(eachContact.getUserId()), eachContact);
							}
						}
						
						//match contacts by pinyin
						for(ContactBean eachContact:snapshot) {
							// Initials pass through getConnectChars; the highlight range is taken
							// from the name-as-given key only, so a hit only in the no-space key
							// is listed without a range.
							Pinyin sortKey = eachContact.getSortKey();
							Pinyin sortKeyNoSpace = eachContact.getSortKeyNoSpace();
							if((sortKey.getConnectChars().contains(searchKeyword.trim()) ||
									sortKeyNoSpace.getConnectChars().contains(searchKeyword.trim())) &&
									!founds.containsKey(String.valueOf(eachContact.getUserId()))) {
								int startPos = sortKey.getConnectChars().indexOf(searchKeyword.trim());
								if(startPos >= 0) {
									eachContact.setMatchMode(1);
									int endPos = startPos + searchKeyword.trim().length();
									eachContact.setMatchStart(startPos);
									eachContact.setMatchEnd(endPos);
								}
								tmpContactData.add(eachContact);
								founds.put(String.valueOf(eachContact.getUserId()), eachContact);
							}
						}
						
						//match contacts by phone
						for(ContactBean eachContact:snapshot) {
							// Phone pass, marking matchMode 2 to tell phone ranges apart from the
							// mode-1 name ranges.
							if(eachContact.getMobileTel().contains(searchKeyword.trim()) 
									&& !founds.containsKey(String.valueOf(eachContact.getUserId()))) {
								int startPos = eachContact.getMobileTel().indexOf(searchKeyword.trim());
								if(startPos >= 0) {
									eachContact.setMatchMode(2);
									int endPos = startPos + searchKeyword.trim().length();
									eachContact.setMatchStart(startPos);
									eachContact.setMatchEnd(endPos);
								}
								tmpContactData.add(eachContact);
								founds.put(String.valueOf(eachContact.getUserId()), eachContact);
							}
						}
						
						//match contacts by fullpinyin
						for(ContactBean eachContact:snapshot) {
							Pinyin sortKey = eachContact.getSortKey();
							Pinyin sortKeyNoSpace = eachContact.getSortKeyNoSpace();
							// The full-pinyin pass needs at least two characters, so a single
							// letter only matches through name, initials or phone.
							if((sortKey.getFullPinyin().contains(searchKeyword.trim()) ||
									sortKeyNoSpace.getFullPinyin().contains(searchKeyword.trim())) &&
									searchKeyword.trim().length() >= 2 &&
									!founds.containsKey(String.valueOf(eachContact.getUserId()))) {
								int tmpStartPos = sortKey.getFullPinyin().indexOf(searchKeyword.trim());
								if(tmpStartPos >= 0) {
									int tmpEndPos = tmpStartPos + searchKeyword.trim().length();
									// Converts the hit's character range in the full pinyin into a
									// range of pinyin units. With units of lengths 5 and 3 and a
									// hit at offset 3 of length 4 (end 7): unit 0 spans 0 to 5 and
									// holds offset 3, so startPos is 0; unit 1 spans 5 to 8 and
									// holds end 7, so endPos is 2. The loop runs
									// getPinyinPos().size() times and reads getPinyinUnit() at
									// each index, so that list needs at least as many entries.
									int startSum = 0;
									int start = 0;
									int startPos = -1;
									int endPos = -1;
									// map the character offsets back to pinyin unit indexes
									for(int m=0,len=sortKey.getPinyinPos().size();m<len;m++) {
										start = startSum;
										startSum += sortKey.getPinyinUnit().get(m).length();
										
										if(tmpStartPos < startSum && tmpStartPos >= start) {
											startPos = m;
										}
										
										if(tmpEndPos <= startSum && tmpEndPos > start) {
											endPos = m + 1;
										}
										
									}
									// If the start falls in no unit, nothing is highlighted but
									// the contact is still listed; endPos stays -1 when the end
									// lies past the last unit.
									if(startPos >= 0) {
										eachContact.setMatchMode(1);
										eachContact.setMatchStart(startPos);
										eachContact.setMatchEnd(endPos);
									}
								}
								tmpContactData.add(eachContact);
								founds.put(String.valueOf(eachContact.getUserId()), eachContact);
							}
						}
					}catch(Exception e) {
						// A failure partway through still posts whatever matched so far.
						e.printStackTrace();
					}
					// The generation travels in arg1 so the handler can drop stale results.
					Message msg = new Message();
					msg.obj = tmpContactData;
					msg.what = 0;
					msg.arg1 = generation;
					mHandler.sendMessage(msg);
					}
				}
			}
			.start();

		}
	}
	
	/**
	 * Orders by full pinyin with String.compareTo, which compares UTF-16 code units and is
	 * case-sensitive.
	 */
	public class SortContactBySortKey implements Comparator<ContactBean> {
		@Override
		public int compare(ContactBean c1, ContactBean c2) {
			return c1.getSortKey().getFullPinyin().compareTo(c2.getSortKey().getFullPinyin());
		}
	}

	/**
	 * Handles the confirm text and the title's back text; what confirm does depends on openWay.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_add_sure_text:
			if(openWay==1){//选择人员创建聊天群组
				// A single pick with no group or existing user opens a one-to-one chat addressed
				// as "userId_enterpriseId" instead of creating a group.
				if(observable.getData().size()==1&&groupId==null&& userId==null){//单聊
					mContactBean=observable.getData().valueAt(0);
					if(mContactBean!=null){
						startActivity(new Intent(this,ChatActivity.class).putExtra("userId", new StringBuilder(String.valueOf(mContactBean.getUserId())).append("_").append(HXPreferenceUtils.getInstance().getUserInfo().getEnterpriseId()).toString()));
						finish();
					}
				}else if(observable.getData().size()==0){
					Toast.makeText(this, "请至少选择一个聊天对象",Toast.LENGTH_SHORT).show();
				}else{      
					final String creatingGroupMsg = getResources().getString(R.string.Is_to_create_a_group_chat);
					final String createGroupFailedMsg = getResources().getString(R.string.Failed_to_create_groups);
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(creatingGroupMsg);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
				
					// Runs on a new thread. createPublicGroup returns the group or throws, and the
					// UI updates after it go through runOnUiThread.
					new Thread(new Runnable() {
						private EMGroup mEMGroup;
						public void run() {
								userIds=new ArrayList<String>();
								groupName=new StringBuffer();
								// When a single user is being turned into a group, that user's id
								// goes first and members gets one extra slot, e.g. two picks plus
								// userId give length 3. members always equals userIds in size, so
								// toArray fills it in place.
								if(userId!=null){
									members=new String[observable.getData().size()+1];
									userIds.add(userId);
								}else{
									members=new String[observable.getData().size()];
								}
		                        for(int i=0;i<observable.getData().size();i++){
		                        	mContactBean=observable.getData().valueAt(i);
		                        	groupName.append(mContactBean.getUserName()+" ");
		                        	userIds.add(mContactBean.getUserId()+"_"+ HXPreferenceUtils.getInstance().getUserInfo().getEnterpriseId());
		                        }
		                        userIds.toArray(members);
		                        // Adding to an existing group only returns the id array under
		                        // "newmembers"; no group call is made here.
		                        if(groupId!=null){//添加成员到群组
									setResult(RESULT_OK, new Intent().putExtra("newmembers", members));
									progressDialog.dismiss();
									finish();
								}else{//创建群组
			                        try {
			                        	// The group name is each picked name followed by a space.
			                        	mEMGroup= EMGroupManager.getInstance().createPublicGroup(groupName.toString(), "", members, true,200);
			                                runOnUiThread(new Runnable() {
												@Override
												public void run() {
													 progressDialog.dismiss();
													 if (mEMGroup != null) {
					                                            // 进入群聊
					                                    Intent intent = new Intent(ContactlistActivity.this, ChatActivity.class);
					                                    intent.putExtra("chatType", 2);
					                                    intent.putExtra("groupId", mEMGroup.getGroupId());
					                                    startActivity(intent);
					                                    finish();
					                                }
												}
											});
			                        }catch (final EaseMobException e) {
		                                // A failed creation shows the message with the exception
		                                // text appended and keeps the activity open.
		                                runOnUiThread(new Runnable() {
		                                    public void run() {
		                                        progressDialog.dismiss();
		                                        Toast.makeText(ContactlistActivity.this, createGroupFailedMsg + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		                                    }
		                                });
		                            }
								}
		                        
							}
					}).start();
				}
			}else if(openWay==4){
				// Returns each pick as a map of userId and userName in the "persons" extra.
				ArrayList<Map<String, Object>> personList=new ArrayList<Map<String, Object>>();
				for(int i=0;i<observable.getData().size();i++){
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("userId", observable.getData().valueAt(i).getUserId());
					map.put("userName", observable.getData().valueAt(i).getUserName());
					personList.add(map);
				}
				Intent mIntent=new Intent();
				mIntent.putExtra("persons", personList);
				setResult(RESULT_OK, mIntent);
				finish();
			}else if(openWay == 5){
				ArrayList<Map<String,Object>> personList = new ArrayList<Map<String,Object>>();
				for(int i=0;i<observable.getData().size();i++){
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("userId", observable.getData().valueAt(i).getUserId());
					map.put("userName", observable.getData().valueAt(i).getUserName());
					personList.add(map);
				}
				Intent mIntent=new Intent();
				mIntent.putExtra("personalUserId", (String)personList.get(0).get("userId")) ;
				mIntent.putExtra("personalUserName", (String)personList.get(0).get("userName")) ;
				startActivity(mIntent);
				finish();
			}else{
				// In single-select mode only the first selected contact is used. When position is
				// not -1, its user id, parsed as an int, becomes the value of that sheet entry.
				// Its id-to-name pair is added to the option info, a new one when the entry has none.
				mContactBean=observable.getData().valueAt(0);
				if(mContactBean!=null){
					if(position!=-1){
						SheetBean sheetBean=crmApp.getUserSheetBeans().get(position);
						if(sheetBean!=null){
							// The picked user id must parse as an int, both for the value and for
							// the option key.
							sheetBean.setValue(Integer.valueOf(mContactBean.getUserId()));
							
							SparseArray<String> optionInfo=sheetBean.getOptionInfo();
							if(optionInfo==null){
								optionInfo=new SparseArray<String>();
							}
							optionInfo.append(Integer.valueOf(mContactBean.getUserId()), mContactBean.getUserName());
							sheetBean.setOptionInfo(optionInfo);
						}
					}
				}
				// RESULT_OK is returned even when no sheet entry was changed.
				setResult(RESULT_OK);
				finish();
			}
			break;
		// The back text registered through titleView.setListeners; it finishes without setting a
		// result, so the caller receives RESULT_CANCELED.
		case R.id.id_left_text: // 返回按钮
			finish();
			break;
		}
	}


}
