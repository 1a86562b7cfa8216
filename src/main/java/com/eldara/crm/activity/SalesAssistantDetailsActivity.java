/*
 * Shows one plan for one contact and lets the user mark it executed or delete it. onCreate reads
 * planId, contactId, planTypeId and pageType from the Intent and entry 8 of AuthorManager's button
 * map, then sets up the title bar, which reads pageType and permissionMap and so must come after
 * readIntentExtras. Each onResume shows a loading dialog and requests the details, which
 * DetailsLoadCallback copies into fields and views. Submitting sends execState "1" with remark
 * and, on success, flags SalesAssistantListActivity to reload and fetches the details again; a
 * successful delete sets the same flag and closes the screen.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.utils.AuthorManager;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class SalesAssistantDetailsActivity extends BaseActivity{

	private TitleView titleView;
	private Map permissionMap;
	private int pageType;
	String planName;
	private String pageTitle;
	TextView customerNameView;
	TextView executionTimeView;
	RelativeLayout executionTimeLayout;
	TextView executionStateView;
	TextView titleContentView;
	TextView contentView;
	Button submitButton;

	String planId;
	String planTitle;
	String customerNames;
	String planContent;
	String contactNames;
	String execState;
	/**
	 * Sent as the remark with every state update; it starts as "" and is not changed within this
	 * class.
	 */
	String remark = "";
    String planDesc;
	long timestamp;
	
	SalesAssistantDetailsActivity detailsActivity;
    /**
     * One listener handles the left and right slots; the class below tells them apart.
     */
    View.OnClickListener deleteClickListener = new DetailsDeleteClickListener(this);

	int planTypeId;

	private String contactId;

    String typeName;
    int state;

    private void bindTitleBar() {

		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		titleView.setTextColors(0, getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
		titleView.setImageResources(R.drawable.crm_back_btn, 0,0,0);
		
		// pageType 1 (opened from the per-contact list) shows no delete; otherwise 删除 appears only
		// when the Delete permission is non-zero. Example: Delete = 0 gives an empty right text
		// and no right listener.
		if(pageType == 1){
			titleView.setTexts(0, pageTitle, 0, "");
			titleView.setOnClickListeners(deleteClickListener, null, null, null);
		}else{
			// The map must hold an Integer under "Delete", since the cast unboxes it.
			if(((Integer)permissionMap.get("Delete"))==0){
				titleView.setTexts(0, pageTitle, 0, "");
				titleView.setOnClickListeners(deleteClickListener, null, null, null);
			}else{
				titleView.setTexts(0, pageTitle, 0, "删除"); 
				titleView.setOnClickListeners(deleteClickListener, null, null, deleteClickListener);
			}
		}
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
	}
	private void deletePlan(final String planId) {
        ApiClient.deletePlan(planId, new DetailsDeleteCallback(this));
    }

	private void bindViews() {
		customerNameView = (TextView) findViewById(R.id.customer_name_content_tv);
		executionTimeView = (TextView) findViewById(R.id.execution_time_tv);
		executionTimeLayout = (RelativeLayout) findViewById(R.id.execution_time_rl);
		executionStateView = (TextView) findViewById(R.id.execution_state_tv);
		titleContentView = (TextView) findViewById(R.id.title_content_tv);
		contentView = (TextView) findViewById(R.id.content_tv);
		submitButton = (Button) findViewById(R.id.submit_btn);
	}

    private void readIntentExtras() {
        pageTitle = "条目详情";
        planId = getIntent().getStringExtra("planId");
        contactId = getIntent().getStringExtra("contactId");
        planTypeId = getIntent().getIntExtra("planTypeId", -1);
        pageType = getIntent().getIntExtra("pageType", -1);

        // Entry 8 of the button-permission map; its Delete value decides the title bar in
        // bindTitleBar.
        permissionMap = (Map) ((Map) AuthorManager.getInstance().getButtonsAuthor()).get(8);
    }

	private void bindListeners() {
        submitButton.setOnClickListener(new DetailsSubmitClickListener(this));
	}

    /**
     * Package-private so the submit callback can reload after a successful update.
     */
    final void loadDetails() {
        ApiClient.getPlanDetails(planId, contactId, new DetailsLoadCallback(this));
	}

    final void submitExecution() {
        // execState must already hold the new state; the submit click sets it to "1" just before
        // calling this.
        ApiClient.updateExecState(planId, execState, remark, new DetailsSubmitCallback(this));
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_assistant_details);
		
		detailsActivity = this;
		
		// bindViews, then readIntentExtras, then bindTitleBar: the title bar needs pageType and
		// permissionMap.
		bindViews();
        readIntentExtras();
        bindTitleBar();
        bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
        // DetailsLoadCallback dismisses this dialog in onSuccess and again in onFinish.
        showLoadingDialog(detailsActivity, "加载中...");
        loadDetails();
	}

	/** The left slot goes back; the right one (删除) deletes the plan. */
	static class DetailsDeleteClickListener implements View.OnClickListener {
		private final SalesAssistantDetailsActivity activity;

		DetailsDeleteClickListener(SalesAssistantDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Any other id (the left slot) closes the screen.
			if (v.getId() == R.id.id_right_text) {
				activity.deletePlan(activity.planId);
			} else {
				activity.finish();
			}
		}
	}

	/** A deleted plan closes the detail; the plan list reloads when shown again. */
	static class DetailsDeleteCallback extends JsonHttpResponseHandler {
		private final SalesAssistantDetailsActivity activity;

		DetailsDeleteCallback(SalesAssistantDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			if (response.optInt("rs") != 1) {
				Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			// Static flag read by the list screen's onResume, which then clears its groups and
			// loads again.
			SalesAssistantListActivity.isRefreshNeeded = true;
			activity.finish();
		}
	}

	static class DetailsLoadCallback extends JsonHttpResponseHandler {
		private final SalesAssistantDetailsActivity activity;

		DetailsLoadCallback(SalesAssistantDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFinish() {
			// onFinish runs after success or failure, so the dialog closes even when the request
			// fails.
			activity.dismissDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			activity.dismissDialog();
			// On any rs other than 1 the fields and views keep their previous values.
			if (response.optInt("rs") != 1) {
				Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject data = response.optJSONObject("data");
			activity.planTitle = data.optString("title");
			activity.planContent = data.optString("content");
			activity.customerNames = data.optString("customerName");
			activity.contactNames = data.optString("contactName");
			activity.execState = data.optString("execState");
			activity.typeName = data.optString("typeName");
			// Contact and customer names joined by two spaces, e.g. "A  B".
			activity.customerNameView.setText(activity.contactNames + "  " + activity.customerNames);
			activity.executionTimeView.setText(data.optString("executionTime"));
			// Only the exact string "1" counts as executed; any other value shows 未执行.
			activity.executionStateView.setText("1".equals(activity.execState) ? "已执行" : "未执行");
			activity.titleContentView.setText(activity.planTitle);
			activity.contentView.setText(activity.planContent);
			// The submit button shows only while the plan is unexecuted, so it can be marked done
			// once per load.
			activity.submitButton.setVisibility("1".equals(activity.execState) ? View.GONE : View.VISIBLE);
		}
	}

	/** Marks the plan done (execState 1). */
	static class DetailsSubmitClickListener implements View.OnClickListener {
		private final SalesAssistantDetailsActivity activity;

		DetailsSubmitClickListener(SalesAssistantDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Set before the request so submitExecution sends "1"; if the request fails the local
			// value stays "1" until the next load overwrites it.
			activity.execState = "1";
			activity.submitExecution();
		}
	}

	static class DetailsSubmitCallback extends JsonHttpResponseHandler {
		private final SalesAssistantDetailsActivity activity;

		DetailsSubmitCallback(SalesAssistantDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			if (response.optInt("rs") != 1) {
				Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			SalesAssistantListActivity.isRefreshNeeded = true;
			// Fetches again so the state text and submit button show the new state.
			activity.loadDetails();
		}
	}
}
