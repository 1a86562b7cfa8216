/*
 * Lists the user's card groups from the server in one of two modes, chosen by the isSelectGroup
 * extra. In select mode the user picks a group, and Save moves the card named by the cardId extra
 * into it and returns the group's name as the result. Otherwise the right title button toggles an
 * edit mode: there, tapping a group opens a rename prompt and the button opens an add prompt,
 * while outside edit mode a tap opens that group's card list. The prompt listeners and
 * UpdateGroupCallback share groupId and groupName, and groupId -1 means the prompt adds a new
 * group. Every resume clears the list and loads it again.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.CardGroupAdapter;
import com.eldara.crm.domain.CardGroup;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.widget.EditDialogListener;
import com.eldara.crm.widget.PromptDialog;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 名片夹分组的界面
 * 
 *
 */
public class CardHolderGroupActivity extends BaseActivity  implements View.OnClickListener {

	TitleView titleView; 
	
	TextView groupLine;
	
	private ListView groupListView;
	
	CardGroupAdapter groupAdapter ;
	
	
	/**
	 * Backing list shared with groupAdapter; loads append to it and the handler then refreshes the
	 * adapter.
	 */
	List groups;
	
	
	/**
	 * Scratch fields that LoadGroupsCallback fills while reading a reply.
	 */
	JSONArray groupArray;
	
	
	JSONObject groupJson;
	
	/**
	 * Read from isSelectGroup in onCreate before setupViews, which sets up the title and the
	 * adapter from it.
	 */
	boolean selectMode = false;
	
	private int cardId = -1;
	
	
	
	int pageIndex=0;
	
	/**
	 * -1 while adding; only a rename tap sets it to a group's id, and it is reset after the update
	 * reply or on cancel.
	 */
	int groupId = -1;
	
	int pageNumber = 1;
	
	/**
	 * Text typed in the current prompt, or null when nothing has been typed since the last reset.
	 */
	String groupName;
	
	/**
	 * Its messages only trigger a redraw of the list on the main thread.
	 */
	Handler handler = new GroupHandler(this);
	
	/**
	 * 设置监听者
	 */
	private void setupListeners() {
		
		titleView.setOnClickListeners(this, null, null, this);
		
		// Needs groupAdapter, so it must run after setupViews.
		groupAdapter.setGroupListener(new GroupOperateListener(this));
		
	}
	
	/**
	 * 更新分组信息
	 * 
	 * @param params
	 *            参数
	 */
	private void requestGroupUpdate(RequestParams params) {
		
		ApiClient.updateCardGroup(params, new UpdateGroupCallback(this));
	}
	
	/**
	 * 初始化各种控件对象，如finviewbyid，初始各种变量
	 */
	private void setupViews() {

		titleView.setTextColors(0,this.getResources().getColor(R.color.white),
				0, this.getResources().getColor(R.color.white));
		// In select mode the right slot shows a save text instead of the settings icon.
		if (selectMode) {
			
			titleView.setImageResources(R.drawable.crm_back_btn,0,0,0);
			
			titleView.setTexts(0, "添加到分组", 0, "保存");
		}else{
			
			titleView.setImageResources(R.drawable.crm_back_btn,0,0,R.drawable.menu_setting);
		    
			titleView.setTexts(0, "分组", 0, 0);
		}
		
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		
		groupLine = (TextView) findViewById(R.id.id_c_h_group_line);
		
		// groups is created here, so onResume and the callbacks depend on onCreate having run
		// setupViews first.
		groups = new ArrayList<CardGroup>();
		
		groupAdapter = new CardGroupAdapter(this,groups);
		
		if (selectMode) {
			groupAdapter.setSelectMode(true);
		} 
		
		groupListView.setAdapter(groupAdapter);
	}

	private void findViews() {

		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		
		groupListView = (ListView) findViewById(R.id.id_c_h_group_list);
		
	}
	
	final void loadGroups() {
		
		ApiClient.getCardGroups(new LoadGroupsCallback(this));
		
	}

	/**
	 * 修改名片分组
	 */
	private void assignGroup() {
		
		// The selected adapter position indexes groups, and onClick calls this only once a
		// position is selected. The local groupId leaves the field used by the prompts untouched.
		int groupId = ((CardGroup) groups.get(groupAdapter.getSelectedPosition())).getId();
		
		ApiClient.moveCardToGroup(cardId, groupId, new AssignGroupCallback(this));
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.id_left_text:
			// In browse mode, Back first leaves edit mode and restores the settings icon; only a
			// second Back closes the screen.
			if (selectMode){
				finish();
			}else{
				if (groupAdapter.isEditMode()) {
					groupAdapter.setEditMode(false);
					titleView.setImageResources(R.drawable.crm_back_btn,0,0,R.drawable.menu_setting);
				} else {
					finish();
				}
			}
			break;
		case R.id.id_right_text:
			if (selectMode) {
				if (groupAdapter.getSelectedPosition() != -1) {
					assignGroup();
				} else {
					Toast.makeText(this, "请选择一个分组", Toast.LENGTH_SHORT)
					.show();
			    }
			}else{
				// In edit mode this button opens the add prompt; groupId is still -1 from its
				// start value or the last reset, so confirming sends only a name.
				if(groupAdapter.isEditMode()){	
					pageNumber=1;
					new PromptDialog(this).builder()
					.setEditListener(new AddGroupInputListener(this))
					.setTitle(getResources().getString(R.string.dialog_add_c_h_title))
					.setPositiveButton(getResources().getString(R.string.dialog_ok), new AddGroupConfirmListener(this))
					.setNegativeButton(getResources().getString(R.string.dialog_cancel),new AddGroupCancelListener(this)).show();
				}else{
					// Entering edit mode swaps the settings icon for the add icon, and the same
					// button then adds a group.
					groupAdapter.setEditMode(true);
					titleView.setImageResources(R.drawable.crm_back_btn,0,0,R.drawable.crm_add_btn);		
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_card_holder_group);
	    
		selectMode = this.getIntent().getBooleanExtra("isSelectGroup", false);
		
		cardId = getIntent().getIntExtra("cardId",-1);
		
		findViews();
		
		setupViews();
		
		setupListeners();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first keeps the reload from appending to old entries, and notifying at once
		// stops the list from showing stale rows while the request runs.
		groups.clear();
		groupAdapter.notifyDataSetChanged();
		loadGroups();
	}

	/** The groups have arrived: the list shows them. */
	static class GroupHandler extends Handler {
		private final CardHolderGroupActivity activity;

		GroupHandler(CardHolderGroupActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.groupAdapter.notifyDataSetChanged();
		}
	}

	/** A tapped group: in edit mode it is renamed, otherwise its cards are listed. */
	static class GroupOperateListener implements CardGroupAdapter.GroupListener {
		private final CardHolderGroupActivity activity;

		GroupOperateListener(CardHolderGroupActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onGroupClick(int position) {
			CardGroup group = (CardGroup) activity.groups.get(position);
			if (activity.groupAdapter.isEditMode()) {
				activity.groupId = group.getId();
				// groupName is cleared so that only text typed into this prompt is sent; the
				// prompt title shows the group's current name.
				activity.groupName = null;
				new PromptDialog(activity).builder().setEditListener(new AddGroupInputListener(activity))
						.setTitle(group.getName())
						.setPositiveButton(activity.getResources().getString(R.string.dialog_ok), new AddGroupConfirmListener(activity))
						.setNegativeButton(activity.getResources().getString(R.string.dialog_cancel), new AddGroupCancelListener(activity))
						.show();
			} else {
				Intent intent = new Intent(activity, CardHolderListActivity.class);
				intent.putExtra("groupId", group.getId());
				intent.putExtra("groupName", group.getName());
				activity.startActivity(intent);
			}
		}
	}

	/** A group added or renamed: the groups are loaded again; a refusal is shown. */
	static class UpdateGroupCallback extends JsonHttpResponseHandler {
		private final CardHolderGroupActivity activity;

		UpdateGroupCallback(CardHolderGroupActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// Both outcomes reset groupId and groupName, so the next prompt adds a group unless a
			// rename tap sets groupId again.
			activity.groupId = -1;
			activity.groupName = null;
			if (response.optInt("rs") == 1) {
				activity.groups.clear();
				activity.groupAdapter.notifyDataSetChanged();
				activity.loadGroups();
			} else {
				Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			activity.groupId = -1;
			activity.groupName = null;
			Toast.makeText(activity, "保存分组失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** {"data":[{groupId, groupName, count}]} into the list. */
	static class LoadGroupsCallback extends JsonHttpResponseHandler {
		private final CardHolderGroupActivity activity;

		LoadGroupsCallback(CardHolderGroupActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			activity.groupArray = response.optJSONArray("data");
			// A reply without a data array adds nothing, but the handler is still notified.
			for (int i = 0; activity.groupArray != null && i < activity.groupArray.length(); i++) {
				activity.groupJson = activity.groupArray.optJSONObject(i);
				CardGroup group = new CardGroup();
				group.setId(activity.groupJson.optInt("groupId"));
				group.setName(activity.groupJson.optString("groupName"));
				group.setCount(activity.groupJson.optInt("count"));
				activity.groups.add(group);
			}
			// The handler notifies groupAdapter once, after every group in the reply has been
			// added.
			activity.handler.sendEmptyMessage(0);
		}
	}

	/** The card is in the group picked: the detail gets the group's name back. */
	static class AssignGroupCallback extends JsonHttpResponseHandler {
		private final CardHolderGroupActivity activity;

		AssignGroupCallback(CardHolderGroupActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			if (response.optInt("rs") == 1) {
				// The name comes from the position selected when the reply arrives and goes back
				// to the caller with RESULT_OK; a failed rs keeps this screen open and shows the
				// server's msg.
				CardGroup group = (CardGroup) activity.groups.get(activity.groupAdapter.getSelectedPosition());
				activity.setResult(RESULT_OK, new Intent().putExtra("groupName", group.getName()));
				activity.finish();
			} else {
				Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** The name typed in the group prompt. */
	static class AddGroupInputListener implements EditDialogListener {
		private final CardHolderGroupActivity activity;

		AddGroupInputListener(CardHolderGroupActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTextChanged(String text) {
			activity.groupName = text;
		}
	}

	/** Ok on the group prompt: saves the name, as a new group or for the group tapped (groupId). */
	static class AddGroupConfirmListener implements View.OnClickListener {
		private final CardHolderGroupActivity activity;

		AddGroupConfirmListener(CardHolderGroupActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			RequestParams params = new RequestParams();
			params.put("groupName", activity.groupName);
			// Example: after tapping group 5 and typing a name, params carry groupName and groupId
			// 5, which renames it; from the add prompt groupId is -1, so only groupName is sent.
			if (activity.groupId != -1) {
				params.put("groupId", activity.groupId);
			}
			activity.requestGroupUpdate(params);
		}
	}

	/** Cancel on the group prompt: the next prompt adds a group again. */
	static class AddGroupCancelListener implements View.OnClickListener {
		private final CardHolderGroupActivity activity;

		AddGroupCancelListener(CardHolderGroupActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Resetting here makes sure a later add prompt does not carry a rename's groupId or
			// stale text.
			activity.groupId = -1;
			activity.groupName = null;
		}
	}
}
