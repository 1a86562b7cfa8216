/*
 * Shows the signed-in user and the team of one CRM record, identified by sourceId and moduleId, as
 * an expandable list of members that are either responsible (state 2) or related (state 1).
 * Deleting a member, swapping a member's role, or adding people picked in ContactlistActivity each
 * builds the full responsible and related id lists the team would have after the change and sends
 * them through updateCRMTeamMembers. The local lists are left alone until the server answers with
 * rs 1; then mHandler applies the same change on the main thread and refreshes the adapter.
 * controllerIndex, newAddPersonList and updating carry state from the moment a request is sent to
 * the moment its reply is handled.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.adapter.ExpandableMemberAdapter;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.domain.ContactBean;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.widget.MemberControllerIView;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Team Member Activity
 * @ClassName: CrmTeamMemberActivity 
 */
public class CrmTeamMemberActivity extends BaseActivity {
	
	/**
	 * Message codes handled by mHandler; they must stay different from 0 and -1, which are the
	 * server's rs values reused as error message codes.
	 */
	private final int DELETE_TEAM_MEMBER_SUCCESS = 1;
	private final int ADD_TEAM_MEMBER_SUCCESS = 2;
	private final int CHANGE_AUTHORITY_SUCCESS = 3;
	
	/**
	 * Request code for the contact picker; onActivityResult only reacts to a RESULT_OK carrying
	 * this code.
	 */
	private final int ACTIVITY_MOVE = 800;
	/**
	 * Values for updateCRMTeamMembers' operateWay; onSuccess maps each one to the matching
	 * *_SUCCESS message.
	 */
	private final int ADD_TEAM_MEMBER_OPERATE = 0;
	private final int DELETE_TEAM_MEMBER_OPERATE = 1;
	private final int CHANGE_AUTHORITY_OPERATE = 2;
	
	private TitleView titleView;
	private ImageView imgPersonalPic;
	private TextView txtPersonalName;
	private TextView txtAuthority;
	private ExpandableListView memberListView;
	private ExpandableMemberAdapter mExpandableMemberAdapter;
	/**
	 * Position in otherPersonList of the row passed to the last delete or change-role callback,
	 * read back by mHandler when the reply arrives.
	 */
	private int controllerIndex;
	// True from sending a team change until its reply has been handled. Delete and change-role
	// are not sent meanwhile, since the rows and controllerIndex still describe the old team.
	private boolean updating;
	
	/**
	 * Both come from the intent and are sent with every team update; moduleId is -1 when the extra
	 * is absent.
	 */
	private String sourceId;
	private int moduleId;
	
	private ContactBean personalUserBean;
	/**
	 * Responsible members (state 2) as received from the intent, kept in step with otherPersonList
	 * after each successful change.
	 */
	private List<Map<String,Object>> responsibePersonList;
	/**
	 * Related members (state 1); new picks are appended here and demoted members go to its front.
	 */
	private List<Map<String,Object>> receivePersonList;
	/**
	 * Responsible members followed by related members; this is what the adapter shows, so every
	 * row index refers to this order. Its entries are the same Map objects as in the two lists
	 * above.
	 */
	private List<Map<String,Object>> otherPersonList;
	/**
	 * People returned by the contact picker, kept until the add request's success message copies
	 * them into the team lists.
	 */
	private List<Map<String,Object>> newAddPersonList;
	
	/**
	 * Image loading setup shared by the avatar view, built once in findViews.
	 */
	private DisplayImageOptions options;
	private AnimateFirstDisplayListener animateFirstDisplayListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViews must run first, since initValues uses the views and the image options it
		// creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_member);
		findViews();
		initValues();
		setListener();
	}
	
	private void findViews(){
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		imgPersonalPic = (ImageView) findViewById(R.id.imgPersonalPic);
		txtPersonalName = (TextView) findViewById(R.id.txtPersonalName);
		txtAuthority = (TextView) findViewById(R.id.txtAuthority);
		memberListView = (ExpandableListView) findViewById(R.id.memberListView);
		
		// The default avatar is shown while loading, for an empty URI and on failure; results are
		// cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory().cacheOnDisc().build();
		animateFirstDisplayListener = new AnimateFirstDisplayListener();
	}
	
	private void initValues(){
		//Init receive value from intent
		personalUserBean = (ContactBean) getIntent().getSerializableExtra("personalUserInfo");
		responsibePersonList = (ArrayList<Map<String,Object>>) getIntent().getSerializableExtra("responsibePersonalInfo");
		receivePersonList = (ArrayList<Map<String,Object>>) getIntent().getSerializableExtra("receivePersonalInfo");
		sourceId = getIntent().getStringExtra("sourceId");
		moduleId = getIntent().getIntExtra("moduleId", -1);
		
		otherPersonList = new ArrayList<Map<String,Object>>();
		// Appending at size() keeps responsible members first. Example: 2 responsible and 3
		// related give rows 0–1 responsible and rows 2–4 related.
		otherPersonList.addAll(otherPersonList.size(), responsibePersonList);
		otherPersonList.addAll(otherPersonList.size(), receivePersonList);
		
		//Init TitleView
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		titleView.setTitle(0, R.string.teamMemberTitle, 0, R.string.teamMemberAdd);
		titleView.setTextColor(0, getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
		titleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
		
		// The avatar below is only requested when the image URI is non-empty, otherwise the
		// layout's own image stays.
		txtPersonalName.setText(personalUserBean.getUserName());
		
		//Init image
		if(personalUserBean.getPersonImage() != null && !personalUserBean.getPersonImage().equals("")){
			((CrmApplication)getApplication()).getImageLoader().displayImage(personalUserBean.getPersonImage(), 
					imgPersonalPic,options,animateFirstDisplayListener);
		}
		
		//Init Field data
		CommonUtils.LOGV("crmdebug", "otherPerson Count = "+otherPersonList.size());
		// Debug logging of each member's name, id and picture URL.
		for(int i = 0 ; i < otherPersonList.size();i++){
			CommonUtils.LOGV("crmdebug", "personName = "+(String)otherPersonList.get(i).get("personName")+
					" personId = "+(String)otherPersonList.get(i).get("personId")+
					" personUrl = "+(String)otherPersonList.get(i).get("personUrl"));
		}
		
		// Both callbacks are instance fields initialized at construction, so they already exist
		// when onCreate reaches here.
		mExpandableMemberAdapter = new ExpandableMemberAdapter(this, memberControllerViewCallback, expendListViewListener);
		
		memberListView.setAdapter(mExpandableMemberAdapter);
		
		updateExpandListView();
	}
	
	private void setListener(){
		// The first and fourth TitleView slots share onClickListener, which tells them apart by
		// view id.
		titleView.setListeners(onClickListener, null, null, onClickListener);
		memberListView.setOnGroupClickListener(onGroupClickListener);
	}
	
	/*
     * The method is listening to ExpandListView ListView
     */
    ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        // Consuming the click stops the list from expanding groups on its own; expansion goes
        // through expendListViewListener so the list height is recomputed each time.
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                int groupPosition, long id) {
            return true;// The regulations expandable listview without any response to the group area
        }
    };
    
    /**
     * mExkpandale Listener
     */
    ExpandableMemberAdapter.IExpandableGroupCallback expendListViewListener = new ExpandableMemberAdapter.IExpandableGroupCallback(){

		// Accordion behaviour: every other group is collapsed, the tapped one is toggled, and the
		// list height is recomputed with or without one child row.
		@Override
		public void onGroupExpand(int groupPosition) {
			//The regulations can only open a sub-listview
            for (int i = 0; i < mExpandableMemberAdapter.getGroupCount(); i++) {
            	if (i != groupPosition) { // Shrink down directly subgroups
            		if (memberListView.isGroupExpanded(i)) {
            			memberListView.collapseGroup(i);
            		}
            	} else {
            		if (memberListView.isGroupExpanded(groupPosition)) {
            			memberListView.collapseGroup(i);
            			setListViewHeightBasedOnChildren(false);
            		} else {
            			memberListView.expandGroup(groupPosition);
            			setListViewHeightBasedOnChildren(true);
            		}
            	}
            }
		}
    	
    };
    
    /**
     * Both callbacks send the team as it would look after the action and change nothing locally;
     * the lists are updated only when mHandler receives the success message.
     */
    MemberControllerIView.IMemberControllerViewCallback memberControllerViewCallback = new MemberControllerIView.IMemberControllerViewCallback() {
		
		@Override
		public void distributeAuthoriy(int index) {
			StringBuilder teamMemberResponsibleIds = new StringBuilder();
			StringBuilder teamMemberRelatedIds = new StringBuilder();
			
			CommonUtils.LOGV("crmdebug", "distributeAuthoriy +++ ");
			// A request is still pending, so the rows may not match what the server holds; the tap
			// is dropped.
			if(updating){
				return;
			}
			controllerIndex = index;
			int tmpState;
			String tmpPersonId = "";
			// Every member keeps their side except the chosen one, who switches. Example: A(2),
			// B(1), C(1) with index 2 give responsible "A,C" and related "B".
			for(int i =0 ; i < otherPersonList.size();i++){
				if(i != controllerIndex){
					tmpState = (Integer)otherPersonList.get(i).get("state");//state 1: Downside: Related person ,2 : Upside Responsible person
					tmpPersonId = (String)otherPersonList.get(i).get("personId");
					if(tmpState == 1){
						teamMemberRelatedIds.append(tmpPersonId).append(",");
					}else if(tmpState == 2){
						teamMemberResponsibleIds.append(tmpPersonId).append(",");
					}
				}else{
					tmpState = (Integer)otherPersonList.get(i).get("state");//state 1: Downside: Related person ,2 : Upside Responsible person
					tmpPersonId = (String)otherPersonList.get(i).get("personId");
					if(tmpState == 1){
						teamMemberResponsibleIds.append(tmpPersonId).append(",");
					}else if(tmpState == 2){
						teamMemberRelatedIds.append(tmpPersonId).append(",");
					}
				}
			}//End for loop
			// Strips the trailing comma; a list with no members stays "".
			String tmpResponsibleIds = teamMemberResponsibleIds.toString();
			if(tmpResponsibleIds.length() > 0){
				tmpResponsibleIds = tmpResponsibleIds.substring(0, tmpResponsibleIds.length() - 1);
			}
			String tmpRelatedIds = teamMemberRelatedIds.toString();
			if(tmpRelatedIds.length() > 0){
				tmpRelatedIds = tmpRelatedIds.substring(0,tmpRelatedIds.length() - 1);
			}
			
			updateCRMTeamMembers(tmpResponsibleIds, tmpRelatedIds, CHANGE_AUTHORITY_OPERATE);
		}
		
		@Override
		public void deleteMember(int index) {
			StringBuilder teamMemberResponsibleIds = new StringBuilder();
			StringBuilder teamMemberRelatedIds = new StringBuilder();
			
			if(updating){
				return;
			}
			controllerIndex = index;
			int tmpState;
			String tmpPersonId = "";
			// The chosen row is simply left out. Example: A(2), B(1), C(1) with index 1 give
			// responsible "A" and related "C".
			for(int i =0 ; i < otherPersonList.size();i++){
				if(i != controllerIndex){
					tmpState = (Integer)otherPersonList.get(i).get("state");//state 1: Downside: Related person ,2 : Upside Responsible person
					tmpPersonId = (String)otherPersonList.get(i).get("personId");
					if(tmpState == 1){
						teamMemberRelatedIds.append(tmpPersonId).append(",");
					}else if(tmpState == 2){
						teamMemberResponsibleIds.append(tmpPersonId).append(",");
					}
				}
			}
			String tmpResponsibleIds = teamMemberResponsibleIds.toString();
			if(tmpResponsibleIds.length() > 0){
				tmpResponsibleIds = tmpResponsibleIds.substring(0, tmpResponsibleIds.length() - 1);
			}
			String tmpRelatedIds = teamMemberRelatedIds.toString();
			if(tmpRelatedIds.length() > 0){
				tmpRelatedIds = tmpRelatedIds.substring(0,tmpRelatedIds.length() - 1);
			}
			
			updateCRMTeamMembers(tmpResponsibleIds, tmpRelatedIds, DELETE_TEAM_MEMBER_OPERATE);	
		}
	};
	
	/**
	 * Called after every local change: reloads the adapter, collapses all groups, and sizes the
	 * list for the collapsed state to match.
	 */
	private void updateExpandListView(){
		mExpandableMemberAdapter.setMemberList(otherPersonList);
        for(int i = 0; i < mExpandableMemberAdapter.getGroupCount(); i++)
        {
              if(memberListView.isGroupExpanded(i)){
            	  memberListView.collapseGroup(i);
              }
        }
        
        setListViewHeightBasedOnChildren(false);
	}
	
	/**
	 * Created on the main thread as an activity field, so messages from the HTTP callbacks are
	 * handled there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
			
			// controllerIndex is the row chosen when the request was sent. The list must not be
			// reordered before the reply arrives, or a different person would be removed or
			// changed; updating keeps another delete or change-role from being sent until then.
			case DELETE_TEAM_MEMBER_SUCCESS:
				String personId = (String)otherPersonList.get(controllerIndex).get("personId");
				int removeIndex = -1;
				// State 1 members are removed from the related list, anything else from the
				// responsible list, matched by personId.
				if(((Integer)otherPersonList.get(controllerIndex).get("state")) == 1){
					for(int i = 0 ; i < receivePersonList.size();i++){
						String tmpId = (String)receivePersonList.get(i).get("personId");
						if(personId.equals(tmpId)){
							removeIndex = i;
							break;
						}
					}
					
					if(removeIndex != -1){
						receivePersonList.remove(removeIndex);
					}
				}else{
					for(int i = 0 ; i < responsibePersonList.size();i++){
						String tmpId = (String)responsibePersonList.get(i).get("personId");
						if(personId.equals(tmpId)){
							removeIndex = i;
							break;
						}
					}
					
					if(removeIndex != -1){
						responsibePersonList.remove(removeIndex);
					}
				}
			
				// remove(int) removes by position, the row recorded in controllerIndex.
				otherPersonList.remove(controllerIndex);
				updateExpandListView();
				
				Toast.makeText(CrmTeamMemberActivity.this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
				
				break;
			case ADD_TEAM_MEMBER_SUCCESS:
				
				// Each pick becomes a related member (state 1) appended to both lists, so
				// otherPersonList keeps related members last; the picture URL is looked up by user
				// id.
				for(int i = 0;i < newAddPersonList.size();i++){
					Map<String,Object> personMap = new HashMap<String,Object>();
					String userId = (String)newAddPersonList.get(i).get("userId");
					personMap.put("personId", userId);
					personMap.put("personName", (String)newAddPersonList.get(i).get("userName"));
					personMap.put("personUrl", ((CrmApplication)getApplication()).getPersonImageToUserId(userId));
					personMap.put("state", 1);//1: Downside: Related person ,2: Upside Responsible person
					receivePersonList.add(personMap);
					otherPersonList.add(personMap);
				}
				updateExpandListView();
				
				break;
			case CHANGE_AUTHORITY_SUCCESS:
				CommonUtils.LOGV("crmdebug", "CHANGE_AUTHORITY_SUCCESS ++++++ ");
				int changeIndex = -1;
				String changePersonId = (String)otherPersonList.get(controllerIndex).get("personId");
				int tmpstate = (Integer)otherPersonList.get(controllerIndex).get("state");
				// The state is changed on the shared Map, so the row in otherPersonList sees it
				// too. A promoted member goes to the end of the responsible list, a demoted one to
				// the front of the related list.
				if(tmpstate == 1){
					for(int i = 0 ; i < receivePersonList.size();i++){
						String tmpId = (String)receivePersonList.get(i).get("personId");
						if(changePersonId.equals(tmpId)){
							changeIndex = i;
							break;
						}
					}
					
					if(changeIndex != -1){
						Map<String,Object> map = receivePersonList.get(changeIndex);
						map.put("state", 2);
						responsibePersonList.add(map);
						receivePersonList.remove(changeIndex);
					}
				}else if(tmpstate == 2){
					for(int i = 0 ; i < responsibePersonList.size();i++){
						String tmpId = (String)responsibePersonList.get(i).get("personId");
						if(changePersonId.equals(tmpId)){
							changeIndex = i;
							break;
						}
					}
					
					if(changeIndex != -1){
						Map<String,Object> map = responsibePersonList.get(changeIndex);
						map.put("state", 1);
						receivePersonList.add(0, map);
						responsibePersonList.remove(changeIndex);
					}
				}
				
				// Rebuilt rather than edited, so responsible members come first again. Example:
				// A(2), B(1), C(1), promote C: responsible [A, C], related [B], rows [A, C, B].
				otherPersonList.clear();
				otherPersonList.addAll(otherPersonList.size(), responsibePersonList);
				otherPersonList.addAll(otherPersonList.size(), receivePersonList);
				
				updateExpandListView();
				
				break;
			// rs 0 and rs -1 replies carry the server's msg text, shown as a toast.
			case 0:
				String errorMsg = (String)msg.obj;
				Toast.makeText(CrmTeamMemberActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
				
				break;
			case -1:
				String errorString = (String)msg.obj;
				Toast.makeText(CrmTeamMemberActivity.this, errorString, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			
			//Left on Click
			case R.id.id_left_text:
				finish();
				break;
			
			//Right on Click
			case R.id.id_right_text:
				
				// Joins all current member ids with commas and no trailing comma, passed to the
				// picker as userInfoIds.
				StringBuilder personUserIds = new StringBuilder();
				String tmpPersonId = "";
				for(int i = 0; i < otherPersonList.size();i++){
					tmpPersonId = (String)otherPersonList.get(i).get("personId");
					if(i != otherPersonList.size() -1){
						personUserIds.append(tmpPersonId).append(",");
					}else{
						personUserIds.append(tmpPersonId);
					}
				}
				
				Intent mIntent = new Intent(CrmTeamMemberActivity.this,ContactlistActivity.class);
	            mIntent.putExtra("openWay",4);
	            mIntent.putExtra("selectMode", 0);
	            mIntent.putExtra("fromWay", true);
	            mIntent.putExtra("userInfoIds", personUserIds.toString());
	            
	            // The picked people come back in onActivityResult under this request code.
	            CrmTeamMemberActivity.this.startActivityForResult(mIntent, ACTIVITY_MOVE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * responsibleIds and relatedIds are the complete lists for the team after the change, not a
	 * difference; operateWay selects which success message is sent.
	 */
	private void updateCRMTeamMembers(String responsibleIds,String relatedIds,final int operateWay){
		updating = true;
		try {
			// The enterprise id comes from the stored user info of the signed-in user.
			ApiMethod.updateCRMTeamMember(HXPreferenceUtils.getInstance().getUserInfo().getEnterpriseId(), 
					moduleId, 
					sourceId, 
					responsibleIds, 
					relatedIds, new JsonHttpResponseHandler(){
						// Failures are only logged; no message reaches mHandler, so the lists and
						// rows stay as they were.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							
							CommonUtils.LOGV("crmdebug", "errorMsg = "+responseString);
						}
						
						@Override
						public void onFinish() {
							// Posted after the reply's own message, so the rows have changed
							// before another change can be sent.
							mHandler.post(new Runnable() {
								public void run() {
									// Cleared in every case, failure included, once the request
									// finishes.
									updating = false;
								}
							});
						}
						
						@Override
						public void onSuccess(int statusCode,
								Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try{
								//fetch success
								if(statusCode == 200){
									CommonUtils.LOGV("crmdebug", "updateCRM TeamMember = "+response.toString());
									// A missing rs becomes -2, which matches no branch below, so
									// such a reply changes nothing.
									int rs = response.optInt("rs", -2);
									if(rs == 1){
										//Update UI
										Message msg = new Message();
										switch(operateWay){
										case ADD_TEAM_MEMBER_OPERATE:
											msg.what = ADD_TEAM_MEMBER_SUCCESS;
											mHandler.sendMessage(msg);
											break;
										case DELETE_TEAM_MEMBER_OPERATE :
											msg.what = DELETE_TEAM_MEMBER_SUCCESS;
											mHandler.sendMessage(msg);
											break;
										case CHANGE_AUTHORITY_OPERATE :
											msg.what = CHANGE_AUTHORITY_SUCCESS;
											mHandler.sendMessage(msg);
											break;
										default:
											break;
										}
									}else if(rs == -1){
										Message msg = new Message();
										msg.obj = response.optString("msg");
										msg.what = rs;
										mHandler.sendMessage(msg);
									}else if(rs == 0){
										Message msg = new Message();
										msg.obj = response.optString("msg");
										msg.what = rs;
										mHandler.sendMessage(msg);
									}
									
								}
						    } catch (Exception e) {
						        // A failure while reading the reply is only printed; no message is
						        // sent.
						        e.printStackTrace();
						    }
						}
					});
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled picker, sends nothing.
        switch (resultCode) {
            // The items under the membership of the group selection
            case RESULT_OK:
                if (requestCode == ACTIVITY_MOVE) {
                	
                	// Kept in a field because the ADD_TEAM_MEMBER_SUCCESS handler reads it after
                	// the reply.
                	newAddPersonList = (ArrayList<Map<String,Object>>)data.getSerializableExtra("persons");
                	StringBuilder teamMemberResponsibleIds = new StringBuilder();
        			StringBuilder teamMemberRelatedIds = new StringBuilder();
        			
        			int tmpState;
        			String tmpPersonId = "";
        			// Current members keep their sides; the new picks are added as related below.
        			for(int i =0 ; i < otherPersonList.size();i++){
        				
        				tmpState = (Integer)otherPersonList.get(i).get("state");//state 1: Downside: Related person ,2 : Upside Responsible person
    					tmpPersonId = (String)otherPersonList.get(i).get("personId");
    					if(tmpState == 1){
    						teamMemberRelatedIds.append(tmpPersonId).append(",");
    					}else if(tmpState == 2){
    						teamMemberResponsibleIds.append(tmpPersonId).append(",");
    					}
        				
        			}//End for loop
        			String tmpResponsibleIds = teamMemberResponsibleIds.toString();
        			if(tmpResponsibleIds.length() > 0){
        				tmpResponsibleIds = tmpResponsibleIds.substring(0, tmpResponsibleIds.length() - 1);
        			}
        			
        			CommonUtils.LOGV("crmdebug", "relatedIds = "+teamMemberRelatedIds.toString());
        			
        			String tmpRelatedIds = teamMemberRelatedIds.toString();
        			if(tmpRelatedIds.length() > 0){
        				tmpRelatedIds = tmpRelatedIds.substring(0,tmpRelatedIds.length() - 1);
        			}
        			
        			// Joins the picked user ids with commas and no trailing comma.
        			StringBuilder newAddPersonIds = new StringBuilder();
        			for(int i= 0; i< newAddPersonList.size();i++){
        				if(i == newAddPersonList.size() -1){
        					newAddPersonIds.append((String)newAddPersonList.get(i).get("userId"));
        				}else{
        					newAddPersonIds.append((String)newAddPersonList.get(i).get("userId")).append(",");
        				}
        			}
        			
        			// Example: related "B" and picks X, Y give "B,X,Y"; with no related members
        			// the result is just "X,Y".
        			if(!tmpRelatedIds.equals("")){
        				tmpRelatedIds = new StringBuilder(String.valueOf(tmpRelatedIds)).append(",").append(newAddPersonIds.toString()).toString();
        			}else{
        				tmpRelatedIds = "" + newAddPersonIds.toString();
        			}
        			
        			updateCRMTeamMembers(tmpResponsibleIds, tmpRelatedIds, ADD_TEAM_MEMBER_OPERATE);
                }
            	break;
            default:
            	break;
        }
    }
	
	/**
	 * Initialize listViews height value
	 */
	public void setListViewHeightBasedOnChildren(boolean isOpen){
		// Calculated Height Group Child Height
		int totalHeight = 0;
		// The height is the sum of the measured group rows plus the dividers between them, and
		// optionally one child row. Example: 3 groups of 60 px with a 1 px divider give 182; open
		// with a 40 px child gives 222.
		int childHeight = 0;
		CommonUtils.LOGV("crmdebug", "groupCount == "+mExpandableMemberAdapter.getGroupCount());
		for(int i=0;i<mExpandableMemberAdapter.getGroupCount();i++){
			View listItem = mExpandableMemberAdapter.getGroupView(i, false, null, memberListView);
			
			// Each group must supply a child at position 0; childHeight ends up holding the height
			// measured for the last group's child.
			View childItem = mExpandableMemberAdapter.getChildView(i, 0, true, null, memberListView);
			
			// measure(0, 0) passes an UNSPECIFIED spec, so each row reports its natural size.
			listItem.measure(0, 0); // Calculated Height measuresChild
			childItem.measure(0, 0);
			
			childHeight = childItem.getMeasuredHeight();
			totalHeight +=  listItem.getMeasuredHeight();
		}
		
		ViewGroup.LayoutParams params = memberListView.getLayoutParams();
		params.height = totalHeight+memberListView.getDividerHeight()*(mExpandableMemberAdapter.getGroupCount()-1);
		
		if(isOpen){
			CommonUtils.LOGV("crmdebug", "childHeight === "+childHeight);
			params.height += childHeight;
		}
		
		memberListView.setLayoutParams(params);
	}
	
	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; later loads of the
	 * same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so URIs are remembered for the whole process across all instances; synchronized
		 * because loading callbacks may arrive from other threads.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
