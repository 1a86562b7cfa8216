package com.eldara.crm.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eldara.crm.R;
import com.eldara.crm.adapter.ContactAdapter;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "rawtypes"})
public class SalesAssistantContactActivity extends BaseActivity{
	private TitleView titleView;
	private ListView listView;
	private EditText searchEdit;
	private LinearLayout searchLayout;
	
	Context context;

    // A missing extra becomes an empty string in initData, so selectedIds is never null after it
    // runs.
    String selectedIds = "";

	ArrayList contacts;

    //Intent passed in
    private int assistType = -1;

	List contactItems;

	ContactAdapter contactAdapter;

    private final int initialMode = 1;

    View.OnClickListener clickListener = new ContactBackClickListener(this);

	private void bindViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		listView = (ListView) findViewById(R.id.listview_contact);
		searchEdit = (EditText) findViewById(R.id.id_search_edit);
		searchLayout = (LinearLayout) findViewById(R.id.id_search_layout);
	}
	private void initData() {
        assistType = getIntent().getIntExtra("assistType", -1);
        selectedIds = getIntent().getStringExtra("selectedIds") == null ? "" : getIntent().getStringExtra("selectedIds");
        titleView.setTextColors(0, getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
        titleView.setImageResources(R.drawable.crm_back_btn,0,0,0);
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));
        titleView.setTexts(0, "联系人", 0, "确定");
        contacts = new ArrayList();
        contactItems = new ArrayList();

        // context is assigned in onCreate before initData runs; moving that assignment later would
        // hand the adapter null.
        contactAdapter = new ContactAdapter(context);
        listView.setAdapter(contactAdapter);
    }

    private void bindListeners() {
        // The back slot and the right-hand confirm slot share one listener, which has to tell the
        // two views apart itself.
        titleView.setOnClickListeners(clickListener, null, null, clickListener);
        searchEdit.addTextChangedListener(new ContactSearchWatcher(this));
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_assistant_contact);
        context = this;

        bindViews();
        initData();
        bindListeners();

	}


    private void loadContacts() {
        try {
            // Errors thrown while starting the request are only printed; the list then stays as it
            // was.
            ApiClient.getAssistantContacts(assistType, new ContactListCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    Handler handler = new ContactHandler(this);

	@Override
	protected void onResume() {
		super.onResume();
        // Loads on every resume, but only when the intent carried assistType; the -1 default means
        // no request is made.
        if (assistType != -1) {
            loadContacts();
        }
	}

}
