/*
 * Shows the user's business cards as a searchable, sortable list: all cards, or only one group's
 * cards when a "groupId" extra is passed. onResume clears allCardHolders and queries the server.
 * The JSON callback parses each card into allCardHolders and posts message 0 to the handler, which
 * runs the current search-box text back through filterByKeyword. A blank keyword sorts a copy of
 * the list on the UI thread by sortMode. Otherwise KeywordSearchThread searches a snapshot and
 * posts message 1 tagged with searchSeq, so only the newest search reaches the adapter. The export
 * entry switches into a selection mode whose chosen cards ExportTask hands to
 * LogUtils.exportContacts off the UI thread.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.CardHolderAdapter;
import com.eldara.crm.api.ApiClient;
import com.eldara.crm.domain.CardHolder;
import com.eldara.crm.utils.DisplayUtils;
import com.eldara.crm.utils.LogUtils;
import com.eldara.crm.utils.Pinyin;
import com.eldara.crm.widget.GroupIndex;
import com.eldara.crm.widget.ItemSelectListener;
import com.eldara.crm.widget.XListView;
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

/**
 * 名片夹列表
 * 
 */
public class CardHolderListActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Holds the "data" array of the latest response; parseCardHolders is the only code here that
	 * reads or writes it, one entry at a time through currentObject.
	 */
	private JSONArray dataArray;
	private JSONObject currentObject;
	// 当前页码
	int pageNum = 0;
	/**
	 * Header row inflated in initViews; added above the list only in the all-cards view (groupId
	 * == -1), removed on entering export mode and re-added on leaving it. Its second child opens
	 * the groups screen.
	 */
	private LinearLayout groupHeaderView;
	private RelativeLayout groupLayout;
	/**
	 * Reused for every scanner launch in openScanner; each call replaces it.
	 */
	private Intent intent;
	/**
	 * Add menu shown under addImage; its item actionIds are the indexes of
	 * R.array.cardHolderOperate, which OperateItemSelectListener maps to actions.
	 */
	private com.eldara.crm.widget.ActionMenu operateMenu;
	private TextView exportButton;
	/**
	 * Shows the selected-count text while exporting; set to empty whenever the selection is
	 * cleared.
	 */
	TextView selectedNumView;
	LinearLayout searchLayout;
	EditText searchEdit;
	private LinearLayout addCardLayout;
	private LinearLayout exportAddressLayout;
	private LinearLayout addBottomLayout;
	/**
	 * Bar shown in place of addBottomLayout during export mode; its height is recomputed each time
	 * that mode is entered.
	 */
	private RelativeLayout exportBottomLayout;

	private ImageView backImage;
	ImageView addImage;
	/**
	 * Overlay shown while the search box has focus; tapping it ends the search through
	 * searchDismissListener.
	 */
	private ImageView searchBlankImage;
	private ImageView leadImage;
	private RelativeLayout titleNameLayout;
	/**
	 * Its visibility is the export-mode flag used across the class: GONE means the normal list,
	 * and any other value means export mode. Its text also decides whether a tap selects or clears
	 * everything.
	 */
	TextView selectAllView;
	private LinearLayout titleLayout;
	TextView titleNameView;
	private TextView cardHolderLine;
	/**
	 * Sort dropdown opened from the title; entry p sets sortMode to p + 1.
	 */
	com.eldara.crm.widget.PopMenu filterPopup;
	/**
	 * Pull-to-refresh and load-more are switched off in initViews, so a load delivers the whole
	 * list in one response.
	 */
	XListView listView;
	String[] filterItems = null;
	/**
	 * Title bar height; the status bar height is added to it to place the sort dropdown.
	 */
	private int popupOffset;
	private GroupIndex groupIndex;
	/**
	 * Shows the letter last chosen on the side index, whether or not a card starts with it.
	 */
	TextView indexHintView;

	/**
	 * Every card from the latest load, as parsed. It is cleared at the start of each onResume, so
	 * returning to the screen reloads it rather than appending duplicates. KeywordSearchThread
	 * copies it before searching, so the background thread never walks this list while the UI
	 * thread changes it.
	 */
	ArrayList allCardHolders;
	/**
	 * Reused buffer for the blank-keyword view; it is refilled from allCardHolders and sorted on
	 * each such filter.
	 */
	ArrayList filteredCardHolders;
	/**
	 * Default pinyin output format shared by every Pinyin key built in parseCardHolders.
	 */
	private HanyuPinyinOutputFormat pinyinFormat;
	/**
	 * Built over allCardHolders in initList, but each filter replaces its data through setData.
	 */
	com.eldara.crm.adapter.CardHolderAdapter adapter;
	/**
	 * -1 selects the all-cards view. Any other value loads only that group, hides leadImage and
	 * omits the group header.
	 */
	private int groupId = -1; // 联系人分组ID
	/**
	 * Replaced in onCreate by the "groupName" extra, which can be null; initList checks for null
	 * and for an empty string before showing it.
	 */
	private String groupName = "";
	// 当前排序模式：1，按姓名排序；2，按公司名排序；3，按职位排序
	int sortMode = 1;
	// 每次过滤递增，只显示最新一次搜索的结果
	int searchSeq;

	/**
	 * 解析联系人
	 * 
	 * @param json
	 */
	private void parseCardHolders(JSONObject json) {
		// opt* getters are used throughout, so a missing key yields 0, 0L or an empty string
		// instead of throwing.
		dataArray = json.optJSONArray("data");

		if (dataArray != null) {
			if (dataArray.length() > 0) {
				for (int i = 0; i < dataArray.length(); i++) {
					currentObject = dataArray.optJSONObject(i);
					CardHolder cardHolder = new CardHolder();
					cardHolder.setUserId(currentObject.optInt("userId"));
					cardHolder.setAddress(currentObject.optString("address"));
					cardHolder.setUserName(currentObject.optString("userName"));
					cardHolder.setJob(currentObject.optString("job"));
					cardHolder.setTel(currentObject.optString("tel"));
					cardHolder.setMobileTel(currentObject.optString("mobileTel"));
					cardHolder.setCompanyName(currentObject.optString("companyName"));
					cardHolder.setEmail(currentObject.optString("email"));
					cardHolder.setPostcode(currentObject.optString("postcode"));
					cardHolder.setWebSite(currentObject.optString("webSite"));
					cardHolder.setCreateDate(currentObject.optLong("createDate"));
					cardHolder.setContactId(currentObject.optInt("contactId"));
					// These four pinyin keys are what the comparators sort on and what
					// KeywordSearchThread matches against, besides the raw text.
					cardHolder.setUserNameKey(new Pinyin(cardHolder.getUserName(), pinyinFormat));
					cardHolder.setCompanyNameKey(new Pinyin(cardHolder.getCompanyName(), pinyinFormat));
					cardHolder.setJobKey(new Pinyin(cardHolder.getJob(), pinyinFormat));
					cardHolder.setEmailKey(new Pinyin(cardHolder.getEmail(), pinyinFormat));
					switch (sortMode) {
					// 按姓名排序
					case 1:
						Collections.sort(filteredCardHolders,
								new UserNameComparator(this));
						break;
					// 按公司名排序
					case 2:
						Collections.sort(filteredCardHolders,
								new CompanyNameComparator(this));
						break;
					}

					// Cards are appended in server order; sorting for display happens later, in
					// filterByKeyword.
					allCardHolders.add(cardHolder);
				}
			}
		}

		// Posted even when "data" is missing or empty, so the handler still dismisses the progress
		// dialog and redraws the list. The what-0 branch re-filters from allCardHolders rather
		// than reading msg.obj.
		Message msg = handler.obtainMessage();
		msg.what = 0;
		msg.obj = allCardHolders;
		handler.sendMessage(msg);
	}

	/**
	 * Created during field initialization on the thread that constructs the activity, the main
	 * thread. Messages posted from the search thread are therefore handled on the UI thread, where
	 * views may be touched.
	 */
	Handler handler = new CardHolderHandler(CardHolderListActivity.this);

	/**
	 * Must run before initList and bindListeners, which use the views looked up here.
	 */
	private void initViews() {
		addCardLayout = (LinearLayout) findViewById(R.id.id_add_card_layout);
		exportAddressLayout = (LinearLayout) findViewById(R.id.id_export_address_layut);
		addBottomLayout = (LinearLayout) findViewById(R.id.id_add_bottom_layout);
		exportBottomLayout = (RelativeLayout) findViewById(R.id.id_export_bottom_layout);
		cardHolderLine = (TextView) findViewById(R.id.id_card_holder_line);
		selectAllView = (TextView) findViewById(R.id.id_all_select);
		titleLayout = (LinearLayout) findViewById(R.id.data_list_title_rl);
		backImage = (ImageView) findViewById(R.id.data_list_back_iv);
		addImage = (ImageView) findViewById(R.id.data_list_add_iv);
		searchBlankImage = (ImageView) findViewById(R.id.data_list_search_blank);
		leadImage = (ImageView) findViewById(R.id.data_list_lead_iv);
		titleNameLayout = (RelativeLayout) findViewById(R.id.data_list_title_name_ll);
		titleNameView = (TextView) findViewById(R.id.data_list_title_name_tv);
		listView = (XListView) findViewById(R.id.listview_card_holder);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		groupIndex = (GroupIndex) findViewById(R.id.contact_index);
		indexHintView = (TextView) findViewById(R.id.contact_index_hint);

		// Inflated with no parent, so the row appears only once addHeaderView attaches it to the
		// list.
		groupHeaderView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.card_holder_group, null);
		groupLayout = (RelativeLayout) groupHeaderView
				.findViewById(R.id.id_group_layout);
		exportButton = (TextView) findViewById(R.id.id_export_btn);
		selectedNumView = (TextView) findViewById(R.id.id_selected_num);
		searchLayout = (LinearLayout) findViewById(R.id.id_search_layout);
		searchEdit = (EditText) findViewById(R.id.id_search_edit);

	}

	/**
	 * 初始化操作功能弹出列表
	 */
	private void initList() {
		// 初始化操作弹出菜单列表
		operateMenu = new com.eldara.crm.widget.ActionMenu(this, false);

		// Each item's actionId is its index in the string array. For example, the first entry has
		// actionId 0, which OperateItemSelectListener treats as "open the scanner".
		List<Map<String, Object>> operateItems = new ArrayList<Map<String, Object>>();
		String[] strings = getResources().getStringArray(R.array.cardHolderOperate);
		for (int i = 0; i < strings.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("actionId", i);
			item.put("itemName", strings[i]);
			item.put("resourseId", -1);
			operateItems.add(item);
		}

		operateMenu.setItems(operateItems, operateItems.size());

		// 初始化筛选弹出列表
		popupOffset = getViewHeight(titleLayout);
		filterItems = getResources().getStringArray(R.array.cardHolderFilter);
		
		FilterItemClickListener listener = new FilterItemClickListener(CardHolderListActivity.this);
		DismissListener dismissListener = new DismissListener(CardHolderListActivity.this);
		// A passed group name becomes the title. Otherwise the first filter entry is shown,
		// matching the default sortMode of 1.
		if (null != groupName && !groupName.equals("")) {
			titleNameView.setText(groupName);
		} else {
			titleNameView.setText(filterItems[0]);
		}

		if (filterItems != null) {
			filterPopup = new com.eldara.crm.widget.PopMenu(this, filterItems,
					popupOffset + getStatusBarHeight(this));
			filterPopup.setOnItemClickListener(listener);
			filterPopup.setOnDismissListener(dismissListener);
		}

		// 初始化联系人列表
		adapter = new com.eldara.crm.adapter.CardHolderAdapter(this, allCardHolders);
		listView.setAdapter(adapter);
		// Only the all-cards view has the group header; a group view would otherwise link back to
		// the groups list from inside a group.
		if (groupId == -1) {// 未指定分组时才添加分组头部
			listView.addHeaderView(groupHeaderView);
		}
	}

	/**
	 * 操作菜单点击事件监听器
	 */
	com.eldara.crm.widget.ItemSelectListener itemListener = new OperateItemSelectListener(this);

	/**
	 * Assigned in bindListeners; SearchFocusListener attaches it to searchBlankImage on every
	 * focus change.
	 */
	View.OnClickListener searchDismissListener;

	/**
	 * 查找全部联系人
	 */
	final void loadCards() {
		// Asynchronous: CardHolderListCallback parses the reply into allCardHolders, or dismisses
		// the progress dialog on failure.
		ApiClient.queryCardHolders(pageNum, new CardHolderListCallback(this));
	}

	/**
	 * 查找分组联系人
	 */
	private void loadGroupCards() {
		// Same handling as loadCards, because GroupCardHolderCallback inherits every callback
		// method unchanged.
		ApiClient.queryGroupCardHolders(groupId, new GroupCardHolderCallback(CardHolderListActivity.this));
	}

	/**
	 * Collects the non-null values of the selection, which is keyed by userId, and exports them on
	 * the calling thread. ExportTask does the same work off the UI thread.
	 */
	final void exportSelected() {

		SparseArray<CardHolder> items = adapter.getSelectedItems();
		List<CardHolder> exportList = new ArrayList<CardHolder>();
		for (int i = 0; i < items.size(); i++) {
			CardHolder ch = items.valueAt(i);
			if (ch != null) {
				exportList.add(ch);
			}
		}
		LogUtils.exportContacts(this, exportList);
	}

	/**
	 * Group extras are added only in a group view. The scanMode, scanType and page extras are
	 * fixed values read by CameraScanActivity.
	 */
	final void openScanner() {
		intent = new Intent(this, CameraScanActivity.class);
		if (groupId != -1) {
			intent.putExtra("groupId", groupId);
			intent.putExtra("groupName", groupName);
		}
		intent.putExtra("scanMode", 0);
		intent.putExtra("scanType", 1);
		intent.putExtra("page", 13);
		startActivity(intent);
	}

	/**
	 * 过滤搜索输入内容
	 */
	public void filterByKeyword(String keyword) {
		// Lowercased with the default locale, because matches() lowercases card text the same way;
		// the keyword is not trimmed for matching.
		keyword = keyword.toLowerCase(Locale.getDefault());
		// Each call bumps the sequence, so any search still running carries a stale number and its
		// result is dropped. For example, typing "a" then "ab" starts searches 1 and 2; if search
		// 1 finishes last, its arg1 of 1 no longer equals searchSeq 2.
		searchSeq++;

		/**
		 * 重置高亮显示
		 */
		for (CardHolder cc : (ArrayList<CardHolder>) allCardHolders) {
			cc.setNameHighlight(0);
			cc.setCompanyHighlight(0);
			cc.setJobHighlight(0);
		}

		// A keyword of only spaces counts as blank: all cards are shown, sorted on the UI thread
		// with no search thread.
		if (keyword.trim().length() == 0) {
			filteredCardHolders.clear();
			filteredCardHolders.addAll(allCardHolders);

			// sortMode 1 sorts by name, 2 by company and 3 by job; any other value leaves the load
			// order.
			switch (sortMode) {
			// 按姓名排序
			case 1:
				Collections.sort(filteredCardHolders, new UserNameComparator(this));
				break;
			// 按公司名排序
			case 2:
				Collections.sort(filteredCardHolders, new CompanyNameComparator(this));
				break;
			case 3:
				Collections.sort(filteredCardHolders, new JobComparator(this));
				break;
			}

			// sortMode goes with the data, presumably so the adapter can group rows by the active
			// key.
			adapter.setData(filteredCardHolders, sortMode);
		} else {
			(new KeywordSearchThread(this, keyword)).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.data_list_back_iv:
			// Same steps as the back key in onKeyDown. Outside export mode the screen closes.
			// Inside it, the selection is emptied, the labels reset, the header restored in the
			// all-cards view, and the normal bars shown again.
			if (selectAllView.getVisibility() == View.GONE) {
				finish();
			} else {
				selectAllView.setText("全选");
				selectedNumView.setText("");
				adapter.getSelectedItems().clear();
				adapter.notifyDataSetChanged();
				adapter.setExportMode(false);
				if (groupId == -1) {
					listView.addHeaderView(groupHeaderView);
				}
				cardHolderLine.setVisibility(View.VISIBLE);
				addCardLayout.setVisibility(View.VISIBLE);
				exportAddressLayout.setVisibility(View.VISIBLE);
				exportBottomLayout.setVisibility(View.GONE);
				leadImage.setVisibility(View.VISIBLE);
				addImage.setVisibility(View.VISIBLE);
				selectAllView.setVisibility(View.GONE);
			}
			break;
		// 筛选菜单
		case R.id.data_list_title_name_ll:
			// Toggles the dropdown, so a second tap on the title closes it.
			if (filterPopup.popupWindow.isShowing()) {
				filterPopup.dismissPopupWindow();
			} else {
				filterPopup.showAsDropDown(titleNameLayout);
			}
			break;
		// 操作菜单
		case R.id.data_list_add_iv:
			operateMenu.show(addImage);
			break;
		// 全选按钮
		case R.id.id_all_select:
			// The label text decides the direction. Select-all rebuilds the selection from the
			// adapter's current list, skipping cards already exported. For example, 5 shown cards
			// with 2 exported gives a count of 3. Cards sharing a userId collapse into one entry.
			String type = selectAllView.getText().toString();
			if (type.equals("全选")) {
				int cNum = adapter.getCardHolders().size();
				SparseArray items = adapter.getSelectedItems();
				items.clear();
				for (int i = 0; i < cNum; i++) {
					if (!((CardHolder) adapter.getCardHolders().get(i)).isExported()) {
						items.append(((CardHolder) adapter.getCardHolders().get(i)).getUserId(),
								adapter.getCardHolders().get(i));
					}
				}
				adapter.notifyDataSetChanged();
				selectedNumView.setText("已选：" + items.size());
				selectAllView.setText("全不选");
			} else {
				adapter.getSelectedItems().clear();
				adapter.notifyDataSetChanged();
				selectedNumView.setText("");
				selectAllView.setText("全选");
			}

			break;
		case R.id.id_add_card_layout:
			openScanner();
			break;
		case R.id.id_export_address_layut:
			// Enters export mode. The export bar is set to the add bar's height minus 10dp; for
			// example, a 60px add bar at density 2 gives 60 − 20 = 40px. The header is removed
			// only if the list has one.
			adapter.setExportMode(true);
			int bottomHeight = getViewHeight(addBottomLayout);
			ViewGroup.LayoutParams lp = exportBottomLayout.getLayoutParams();
			lp.height = bottomHeight
					- DisplayUtils.dip2px(this, 10);
			exportBottomLayout.setLayoutParams(lp);
			if (listView.getHeaderViewsCount() > 0) {
				listView.removeHeaderView(groupHeaderView);
			}

			cardHolderLine.setVisibility(View.GONE);
			addCardLayout.setVisibility(View.GONE);
			exportAddressLayout.setVisibility(View.GONE);
			exportBottomLayout.setVisibility(View.VISIBLE);
			leadImage.setVisibility(View.GONE);
			addImage.setVisibility(View.GONE);
			selectAllView.setVisibility(View.VISIBLE);
			break;
		// 导出
		case R.id.id_export_btn:
			// Nothing is exported with an empty selection; a toast asks for at least one card.
			if (adapter.getSelectedItems().size() > 0) {
				new ExportTask(this).execute();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.select_atleast_one),
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: the method returns true in both modes, so the default back
		// handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (selectAllView.getVisibility() == View.GONE) {
				finish();
			} else {
				selectAllView.setText("全选");
				selectedNumView.setText("");
				adapter.getSelectedItems().clear();
				adapter.notifyDataSetChanged();
				adapter.setExportMode(false);
				if (groupId == -1) {
					listView.addHeaderView(groupHeaderView);
				}
				cardHolderLine.setVisibility(View.VISIBLE);
				addCardLayout.setVisibility(View.VISIBLE);
				exportAddressLayout.setVisibility(View.VISIBLE);
				exportBottomLayout.setVisibility(View.GONE);
				leadImage.setVisibility(View.VISIBLE);
				addImage.setVisibility(View.VISIBLE);
				selectAllView.setVisibility(View.GONE);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Must follow initList, because operateMenu and adapter are created there.
	 */
	private void bindListeners() {
		exportButton.setOnClickListener(this);
		operateMenu.setItemSelectListener(itemListener);
		addCardLayout.setOnClickListener(this);
		exportAddressLayout.setOnClickListener(this);
		selectAllView.setOnClickListener(this);

		backImage.setOnClickListener(this);
		addImage.setOnClickListener(this);
		titleNameLayout.setOnClickListener(this);

		// 侧边栏滑动事件
		groupIndex.setOnSelectListener(new GroupIndexSelectListener(
				CardHolderListActivity.this));

		// 分组监听
		groupHeaderView.getChildAt(1).setOnClickListener(
				new GroupHeaderClickListener(CardHolderListActivity.this));

		// 列表项回调
		adapter.setCallBack(new CardHolderAdapterCallback(CardHolderListActivity.this));

		// 根据关键字过滤通讯录
		searchEdit.addTextChangedListener(new SearchTextWatcher(CardHolderListActivity.this));
		searchEdit.setOnFocusChangeListener(new SearchFocusListener(CardHolderListActivity.this));
		searchDismissListener = new SearchDismissListener(CardHolderListActivity.this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_holder_list);
		// A missing extra gives -1, the all-cards view.
		groupId = getIntent().getIntExtra("groupId", -1);
		groupName = getIntent().getStringExtra("groupName");
		pinyinFormat = new HanyuPinyinOutputFormat();
		filteredCardHolders = new ArrayList<CardHolder>();
		allCardHolders = new ArrayList<CardHolder>();
		initViews();
		initList();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so cards added by the scanner or on the groups
		// screen show up. The dialog is dismissed by the handler's what-0 branch, a refusal from
		// the server or a failed request.
		showProgressDialog(CardHolderListActivity.this, "处理中...");
		allCardHolders.clear();
		if (groupId == -1) {
			loadCards();
		} else {
			leadImage.setVisibility(View.GONE);
			loadGroupCards();
		}
	}

	/** 0: the cards have arrived (shown through the search box's filter); 1: the cards a search found. */
	static class CardHolderHandler extends Handler {
		private final CardHolderListActivity activity;

		CardHolderHandler(CardHolderListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 0 means a load finished: the dialog is closed and the current search text is
			// re-applied, which also sorts or searches the new data.
			if (msg.what == 0) {
				activity.dismissProgressDialog();
				activity.filterByKeyword(activity.searchEdit.getText().toString());
			} else if (msg.arg1 == activity.searchSeq) {
				activity.adapter.setData((List) msg.obj, activity.sortMode);
			}
		}
	}

	static class UserNameComparator implements Comparator<CardHolder> {
		UserNameComparator(CardHolderListActivity activity) {
		}

		@Override
		public int compare(CardHolder a, CardHolder b) {
			// Compares full pinyin strings with String.compareTo, so Chinese names order by
			// romanization, by char code and case-sensitively.
			return a.getUserNameKey().getFullPinyin().compareTo(b.getUserNameKey().getFullPinyin());
		}
	}

	static class CompanyNameComparator implements Comparator<CardHolder> {
		CompanyNameComparator(CardHolderListActivity activity) {
		}

		@Override
		public int compare(CardHolder a, CardHolder b) {
			return a.getCompanyNameKey().getFullPinyin().compareTo(b.getCompanyNameKey().getFullPinyin());
		}
	}

	static class JobComparator implements Comparator<CardHolder> {
		JobComparator(CardHolderListActivity activity) {
		}

		@Override
		public int compare(CardHolder a, CardHolder b) {
			return a.getJobKey().getFullPinyin().compareTo(b.getJobKey().getFullPinyin());
		}
	}

	/** Entry p of the filter (R.array.cardHolderFilter) sorts by sort mode p + 1. */
	static class FilterItemClickListener implements AdapterView.OnItemClickListener {
		private final CardHolderListActivity activity;

		FilterItemClickListener(CardHolderListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.filterPopup.dismissPopupWindow();
			activity.sortMode = position + 1;
			activity.titleNameView.setText(activity.filterItems[position]);
			activity.filterByKeyword(activity.searchEdit.getText().toString());
		}
	}

	static class DismissListener implements PopupWindow.OnDismissListener {
		DismissListener(CardHolderListActivity activity) {
		}

		@Override
		public void onDismiss() {
		}
	}

	/** The add menu (R.array.cardHolderOperate): 0 scan a card, 1 the groups. */
	static class OperateItemSelectListener implements ItemSelectListener {
		private final CardHolderListActivity activity;

		OperateItemSelectListener(CardHolderListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void itemClick(int actionId, String itemName) {
			if (actionId == 0) {
				activity.openScanner();
			} else if (actionId == 1) {
				activity.startActivity(new Intent(activity, CardHolderGroupActivity.class));
			}
		}
	}

	/** {"data":[card]} into the list; a refusal is shown. */
	static class CardHolderListCallback extends JsonHttpResponseHandler {
		private final CardHolderListActivity activity;

		CardHolderListCallback(CardHolderListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// An "rs" of 1 means success; any other value shows the server's "msg" text. On
			// refusal or failure, allCardHolders stays empty because onResume cleared it, and the
			// adapter is not refreshed.
			if (response.optInt("rs") == 1) {
				activity.parseCardHolders(response);
			} else {
				activity.dismissProgressDialog();
				Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			activity.dismissProgressDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			activity.dismissProgressDialog();
		}
	}

	/**
	 * Group loads reuse the full-list parsing and error handling unchanged.
	 */
	static class GroupCardHolderCallback extends CardHolderListCallback {
		GroupCardHolderCallback(CardHolderListActivity activity) {
			super(activity);
		}
	}

	/** Writes the selected cards to the phone's contacts; they are then marked exported once written, and unselected. */
	static class ExportTask extends AsyncTask<Void, Void, Boolean> {
		private final CardHolderListActivity activity;
		private final List<CardHolder> exportList = new ArrayList<CardHolder>();

		/**
		 * The selection is copied on the UI thread at construction, so the background work does
		 * not read the SparseArray while the user changes it.
		 */
		ExportTask(CardHolderListActivity activity) {
			this.activity = activity;
			SparseArray<CardHolder> items = activity.adapter.getSelectedItems();
			for (int i = 0; i < items.size(); i++) {
				if (items.valueAt(i) != null) {
					exportList.add(items.valueAt(i));
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return LogUtils.exportContacts(activity, exportList);
		}

		@Override
		protected void onPostExecute(Boolean exported) {
			// Each card is flagged with the export result, so a failed export sets the flag to
			// false. The selection is cleared either way. Cards flagged true are then skipped by
			// select-all and by taps.
			SparseArray<CardHolder> items = activity.adapter.getSelectedItems();
			for (CardHolder card : exportList) {
				card.setExported(exported);
			}
			items.clear();
			activity.adapter.notifyDataSetChanged();
			activity.selectedNumView.setText("");
		}
	}

	/** Finds the cards whose name, company, job title or e-mail holds the keyword (as written or in pinyin). */
	static class KeywordSearchThread extends Thread {
		private final CardHolderListActivity activity;
		private final String keyword;
		private final int seq;
		private final List<CardHolder> cards;

		/**
		 * The sequence number and a copy of the card list are both taken at construction on the UI
		 * thread, so they stay fixed while the thread runs.
		 */
		KeywordSearchThread(CardHolderListActivity activity, String keyword) {
			this.activity = activity;
			this.keyword = keyword;
			this.seq = activity.searchSeq;
			this.cards = new ArrayList<CardHolder>(activity.allCardHolders);
		}

		@Override
		public void run() {
			List<CardHolder> found = new ArrayList<CardHolder>();
			for (CardHolder card : cards) {
				// A card is kept when any of name, company, job or email matches; the result keeps
				// the load order.
				if (matches(card.getUserName(), card.getUserNameKey()) || matches(card.getCompanyName(), card.getCompanyNameKey())
						|| matches(card.getJob(), card.getJobKey()) || matches(card.getEmail(), card.getEmailKey())) {
					found.add(card);
				}
			}
			// what is 1 and arg1 is the captured sequence; sending through the handler moves the
			// result to the UI thread.
			activity.handler.obtainMessage(1, seq, 0, found).sendToTarget();
		}

		private boolean matches(String text, Pinyin key) {
			// Matches when the lowercased raw text, the full pinyin or the key's connect chars
			// contain the already lowercased keyword.
			return text.toLowerCase(Locale.getDefault()).contains(keyword) || key.getFullPinyin().contains(keyword)
					|| key.getConnectChars().contains(keyword);
		}
	}

	/** A letter of the index: the list goes to the first name starting with it. */
	static class GroupIndexSelectListener implements GroupIndex.OnSelectListener {
		private final CardHolderListActivity activity;

		GroupIndexSelectListener(CardHolderListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void select(String text) {
			// Scans the adapter's current list for the first card whose name-key first char equals
			// the letter, ignoring case. The header count is added because list positions include
			// header rows. With no match the list does not move.
			activity.indexHintView.setText(text);
			List cards = activity.adapter.getCardHolders();
			for (int i = 0; i < cards.size(); i++) {
				if (text.equalsIgnoreCase(((CardHolder) cards.get(i)).getUserNameKey().getFirstChar())) {
					activity.listView.setSelection(i + activity.listView.getHeaderViewsCount());
					return;
				}
			}
		}
	}

	/** The group row at the top of the list: the groups. */
	static class GroupHeaderClickListener implements View.OnClickListener {
		private final CardHolderListActivity activity;

		GroupHeaderClickListener(CardHolderListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, CardHolderGroupActivity.class));
		}
	}

	/** A tapped card: its detail, or in export mode (un)selected unless it was exported already. */
	static class CardHolderAdapterCallback implements CardHolderAdapter.CallBack {
		private final CardHolderListActivity activity;

		CardHolderAdapterCallback(CardHolderListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(CardHolder card) {
			// Outside export mode a tap opens the card detail, passing userId as "cardId". In
			// export mode a tap toggles the card in the userId-keyed selection and updates the
			// count; exported cards ignore taps.
			if (activity.selectAllView.getVisibility() == View.GONE) {
				Intent intent = new Intent(activity, CardBussinessDetailActivity.class);
				intent.putExtra("cardId", card.getUserId());
				activity.startActivity(intent);
			} else if (!card.isExported()) {
				SparseArray<CardHolder> items = activity.adapter.getSelectedItems();
				if (items.get(card.getUserId()) == null) {
					items.put(card.getUserId(), card);
				} else {
					items.remove(card.getUserId());
				}
				activity.adapter.notifyDataSetChanged();
				activity.selectedNumView.setText("已选：" + items.size());
			}
		}
	}

	static class SearchTextWatcher implements TextWatcher {
		private final CardHolderListActivity activity;

		SearchTextWatcher(CardHolderListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit re-filters, so each keystroke bumps searchSeq and may start a new search
			// thread.
			activity.filterByKeyword(s.toString());
		}
	}

	/** While the search box has the focus, the blank over the list leaves the search when tapped. */
	static class SearchFocusListener implements View.OnFocusChangeListener {
		private final CardHolderListActivity activity;

		SearchFocusListener(CardHolderListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The blank overlay's visibility follows the search box's focus; the same dismiss
			// listener is attached again on each change.
			activity.searchBlankImage.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
			activity.searchBlankImage.setOnClickListener(activity.searchDismissListener);
		}
	}

	static class SearchDismissListener implements View.OnClickListener {
		private final CardHolderListActivity activity;

		SearchDismissListener(CardHolderListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Clearing focus makes SearchFocusListener hide the overlay; the soft keyboard is then
			// hidden for the search box's window.
			activity.searchEdit.clearFocus();
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(activity.searchEdit.getWindowToken(), 0);
		}
	}
}
