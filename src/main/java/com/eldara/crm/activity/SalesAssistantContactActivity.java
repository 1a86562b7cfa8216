/*
 * Lets the user pick contacts for a sales-assistant item and hands the ticked ones back to the
 * caller. The caller's Intent supplies assistType and a comma-separated selectedIds string, and
 * each onResume with a known assistType requests the contact list. ContactListCallback turns the
 * JSON into HashMaps in contacts, ticking those whose id appears in selectedIds, then posts to
 * handler. ContactHandler copies into contactItems the contacts whose linkManName contains the
 * search text and gives them to the adapter; typing posts the same message. The right title slot
 * returns the ticked maps under linkManInfoList.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.ContactAdapter;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"unused", "rawtypes"})
public class SalesAssistantContactActivity extends BaseActivity{
	private TitleView titleView;
	private ListView listView;
	private EditText searchEdit;
	private LinearLayout searchLayout;
	
	Context context;

    // Comma-separated ids of the contacts that come ticked; initData turns a missing extra into
    // "", so the split in the callback has a string to work on.
    String selectedIds = "";

	// Every contact map from the last successful load, with keys linkManId, linkManName,
	// customerName and a Boolean checked; the filter and the confirm click both read it.
	ArrayList contacts;

    //Intent passed in
    private int assistType = -1;

	// The filtered subset given to the adapter; each handler message clears it and fills it again
	// from contacts.
	List contactItems;

	ContactAdapter contactAdapter;

    private final int initialMode = 1;

    // One listener serves both the back and the confirm slot and tells them apart by view id.
    View.OnClickListener clickListener = new ContactBackClickListener(this);

	private void bindViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		listView = (ListView) findViewById(R.id.listview_contact);
		searchEdit = (EditText) findViewById(R.id.id_search_edit);
		searchLayout = (LinearLayout) findViewById(R.id.id_search_layout);
	}
	private void initData() {
        // -1 means the caller passed no type, and onResume then skips loading.
        assistType = getIntent().getIntExtra("assistType", -1);
        selectedIds = getIntent().getStringExtra("selectedIds") == null ? "" : getIntent().getStringExtra("selectedIds");
        titleView.setTextColors(0, getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
        titleView.setImageResources(R.drawable.crm_back_btn,0,0,0);
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));
        titleView.setTexts(0, "联系人", 0, "确定");
        contacts = new ArrayList();
        contactItems = new ArrayList();

        // context is assigned in onCreate before initData runs, so the adapter receives the
        // activity.
        contactAdapter = new ContactAdapter(context);
        listView.setAdapter(contactAdapter);
    }

    private void bindListeners() {
        titleView.setOnClickListeners(clickListener, null, null, clickListener);
        searchEdit.addTextChangedListener(new ContactSearchWatcher(this));
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_assistant_contact);
        // Must be set before initData, which builds the adapter from it.
        context = this;

        bindViews();
        initData();
        bindListeners();

	}


    private void loadContacts() {
        try {
            ApiClient.getAssistantContacts(assistType, new ContactListCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Created while the activity is constructed, so messages are handled on the main thread; both
    // the network callback and the search watcher post here, and the filter runs against contacts
    // there.
    Handler handler = new ContactHandler(this);

	@Override
	protected void onResume() {
		super.onResume();
        // Loads again on every resume; the callback rebuilds contacts from the JSON, so the
        // checked flags come back from selectedIds each time.
        if (assistType != -1) {
            loadContacts();
        }
	}

    /** Back leaves; 确定 hands the ticked contacts back as linkManInfoList. */
    static class ContactBackClickListener implements View.OnClickListener {
        private final SalesAssistantContactActivity activity;

        ContactBackClickListener(SalesAssistantContactActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Only the right slot sets a result; the back slot finishes without one, so the caller
            // sees RESULT_CANCELED.
            if (v.getId() == R.id.id_right_text) {
                ArrayList picked = new ArrayList();
                for (Object contact : activity.contacts) {
                    // Boolean.TRUE.equals counts a missing or null flag as unticked.
                    if (Boolean.TRUE.equals(((Map) contact).get("checked"))) {
                        picked.add(contact);
                    }
                }
                // picked holds the same map objects as contacts, sent as a Serializable ArrayList
                // extra.
                activity.setResult(RESULT_OK, new Intent().putExtra("linkManInfoList", picked));
            }
            activity.finish();
        }
    }

    /** Shows the contacts whose name holds the search text. */
    static class ContactHandler extends Handler {
        private final SalesAssistantContactActivity activity;

        ContactHandler(SalesAssistantContactActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // The match is a case-sensitive substring test, and an empty search text matches every
            // contact, so after a load with an empty box all contacts show. Example: text "Li"
            // keeps "Li Wei" but not "li wei".
            String text = activity.searchEdit.getText().toString();
            activity.contactItems.clear();
            for (Object contact : activity.contacts) {
                if (((String) ((Map) contact).get("linkManName")).contains(text)) {
                    activity.contactItems.add(contact);
                }
            }
            activity.contactAdapter.setData(activity.contactItems);
        }
    }

    /** The contacts; those among selectedIds come ticked. */
    static class ContactListCallback extends JsonHttpResponseHandler {
        private final SalesAssistantContactActivity activity;

        ContactListCallback(SalesAssistantContactActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (response.optInt("rs") != 1) {
                Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
                return;
            }
            // Example: selectedIds "12,30" splits into ["12","30"], so a contact whose contactId
            // is "30" comes ticked; ids are compared as exact strings.
            List selected = Arrays.asList(activity.selectedIds.split(","));
            // Cleared only after the rs check, so a failed reply keeps the previous list on
            // screen.
            activity.contacts.clear();
            JSONArray data = response.optJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                HashMap contact = new HashMap();
                contact.put("linkManId", item.optString("contactId"));
                contact.put("linkManName", item.optString("contactName"));
                contact.put("customerName", item.optString("customerName"));
                contact.put("checked", selected.contains(item.optString("contactId")));
                activity.contacts.add(contact);
            }
            // Posts rather than filtering here so the same handler path applies the current search
            // text to the new data.
            activity.handler.sendEmptyMessage(0);
        }
    }

    static class ContactSearchWatcher implements TextWatcher {
        private final SalesAssistantContactActivity activity;

        ContactSearchWatcher(SalesAssistantContactActivity activity) {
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
            // Every edit runs a full filter over contacts.
            activity.handler.sendEmptyMessage(0);
        }
    }
}
