/*
 * Shows a list of chat logs and a title, both handed over by the starting intent. onCreate sets
 * the layout, then finds the views, fills the title bar and adapter, and finally attaches
 * listeners. That order matters because each step uses the views or the adapter made in the step
 * before.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldara.crm.R;
import com.eldara.crm.adapter.ChatLogAdapter;
import com.eldara.crm.widget.TitleView;

import java.util.ArrayList;
import java.util.List;

public class SearchChatLogListActivity extends BaseActivity {
    private TitleView titleView;
    private ListView listView;
    private ChatLogAdapter adapter;
    private List chatLogs=new ArrayList();

    private void initViews(){
        titleView=new TitleView(this);
        titleView=(TitleView)this.findViewById(R.id.id_crm_titleView);
        listView=(ListView)findViewById(R.id.search_chat_log_listview);
    }

    private void initData(){
        String title=getIntent().getStringExtra("title");
        // The "data" extra replaces the empty list made at field initialisation; it must be
        // present, since toString is called on it on the next line.
        chatLogs= (List) getIntent().getSerializableExtra("data");
        Log.i("devlog",chatLogs.toString());
        titleView.setTexts(0,title,0,0);
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));
        titleView.setTextColors(0,getResources().getColor(R.color.white),0,0);
        titleView.setIcons(R.drawable.back_selector,0,0,0);
        // The adapter is built over the list from the intent, so the rows are exactly what the
        // caller sent; nothing is loaded here.
        adapter=new ChatLogAdapter(this,chatLogs,0);
        listView.setAdapter(adapter);
    }

    private void initListeners(){
        titleView.setOnClickListeners(new BackClickListener(this),null,null,null);
        listView.setOnItemClickListener(new ItemClickListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_log_list);
        initViews();
        initData();
        initListeners();
    }

    /** A found log leads back to the conversation it was found in. */
    private static class ItemClickListener implements AdapterView.OnItemClickListener {
        private final SearchChatLogListActivity activity;

        ItemClickListener(SearchChatLogListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Finishing returns to whatever activity lies below this one on the back stack; the
            // tapped position is not read.
            activity.finish();
        }
    }
}
