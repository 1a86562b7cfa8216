/*
 * Turns the contract detail reply into the state and views of SalesContractDetailActivity. A
 * refusal, meaning an rs other than 1, only shows msg and leaves the screen as it was. On success
 * it keeps the raw data JSON in dataBuffer and fills the header fields. It then stores the owner,
 * responsible and related ids and roleType on the activity and builds the team list and the menu.
 * Only after that does it call loadRecords, so the record form loads after the detail.
 */
package com.eldara.crm.activity;

import android.view.View;
import android.widget.Toast;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.domain.ContactBean;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Shows a loaded contract on SalesContractDetailActivity: the overview, the team, the "more" menu
 * (transfer, for the owner and the responsible people), then loads the record form's columns.
 */
class ContractDetailResponseHandler extends JsonHttpResponseHandler {
	private final SalesContractDetailActivity activity;

	ContractDetailResponseHandler(SalesContractDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (response.optInt("rs") != 1) {
			Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject data = response.optJSONObject("data");
		// The buffer is emptied before appending, so it holds only the latest detail.
		activity.dataBuffer.setLength(0);
		activity.dataBuffer.append(data.toString());
		activity.sourceName = data.optString("contractName");
		activity.opportunityNameView.setText(activity.sourceName);
		activity.stageView.setText(data.optString("stageName"));
		activity.moneyView.setText(activity.decimalFormat.format(data.optDouble("totalMoney", 0)));
		activity.notCollectionView.setText(activity.decimalFormat.format(data.optDouble("notCollected", 0)));
		// contractId holds the owner's user id: loadTeamMembers shows it as the owner.
		activity.contractId = data.optInt("personalUserId");
		// responsibles and relateds are comma-separated user id lists read from the top level of
		// the reply, not from data; a missing one becomes empty.
		activity.responsibleIds = response.optString("responsibles", "");
		activity.receiveIds = response.optString("relateds", "");
		// A missing roleType defaults to 1, which shows the transfer item.
		activity.roleType = response.optInt("roleType", 1);

		// Members are listed as the owner, then the responsible people, then the related people;
		// the first two groups are marked primary.
		List<ContactBean> members = new ArrayList<ContactBean>();
		addMembers(members, String.valueOf(activity.contractId), true);
		addMembers(members, activity.responsibleIds, true);
		addMembers(members, activity.receiveIds, false);
		activity.teamAdapter.setDataSetChanged(members);

		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		if (activity.roleType == 1 || activity.roleType == 2) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("actionId", 0);
			item.put("actionName", "TRANSFER_OTHER");
			item.put("itemName", activity.moreItems[0]);
			item.put("resourseId", activity.actionIcons[0]);
			items.add(item);
		}
		activity.actionMenu.setMode(false);
		activity.actionMenu.setItems(items, items.size());
		// With no menu item, that is a roleType other than 1 or 2, the title's right view is
		// hidden.
		activity.titleView.getRightView().setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
		activity.loadRecords();
	}

	private void addMembers(List<ContactBean> members, String ids, boolean primary) {
		// Splitting an empty string gives one empty element, which the length check skips, so an
		// empty list adds no member; "3,,7" adds 3 and 7.
		for (String id : ids.split(",")) {
			if (id.length() > 0) {
				ContactBean member = new ContactBean();
				member.setUserId(id);
				member.setPrimaryPerson(primary);
				member.setPersonImage(((CrmApplication) activity.getApplication()).getPersonImageToUserId(id));
				members.add(member);
			}
		}
	}
}
