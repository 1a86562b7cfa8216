/*
 * Shows four sales-plan types as a list, each with an icon, a name and a description. Tapping a
 * row opens SalesAssistantToAddActivity for a result, passing the type number and its name. When
 * that form reports RESULT_OK, this screen also finishes with RESULT_OK, which passes the success
 * back to whatever opened it. The init steps in onCreate must keep their order, because each one
 * reads fields that an earlier step sets.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.widget.TitleView;

public class SalesAssistantSelectTypeActivity extends BaseActivity {
    /**
     * Self-reference assigned in onCreate; onActivityResult uses it to set the result and finish.
     */
    SalesAssistantSelectTypeActivity activity;
    private ListView listView;

    private String title;

    private SalesAssistantTypeAdapter adapter;

    private TitleView titleView;
    /**
     * typeIcons, typeNames and typeDescriptions are parallel arrays indexed by list position. They
     * must stay the same length, because the adapter takes its count from typeNames and getView
     * indexes all three arrays.
     */
    public static final int[] typeIcons = {R.drawable.icon_sales_assistant_type_qq, R.drawable.icon_sales_assistant_type_emil, R.drawable.icon_sales_assistant_type_phone, R.drawable.icon_sales_assistant_type_message};
    public static final String[] typeNames = {"QQ", "邮件", "电话", "短信"};
    public static final String[] typeDescriptions = {"定时提醒我发QQ消息给客户", "定时发送邮件给客户", "定时提醒我打电话给客户", "定时提醒我发短信给客户"};

    /**
     * Reads the title field, so this must run after initData has set it.
     */
    private void initTitle() {
        titleView = (TitleView) findViewById(R.id.id_crm_titleView);
        titleView.setTextColors(0, getResources().getColor(R.color.white),
                0, 0);
        titleView.setDrawables(R.drawable.crm_back_btn,
                0, 0, 0);
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));
        titleView.setTexts(0, title,
                0, 0);
        // Only the first click slot gets a listener, and it closes the screen.
        titleView.setOnClickListeners(new TitleBackClickListener(this)
                , null, null, null);
    }

    private void initViews(){
        listView = (ListView) findViewById(R.id.sales_assistant_select_type_lv);
    }

    /**
     * Sets title for initTitle, and binds the adapter to the list that initViews looked up.
     */
    private void initData(){
        title = "选择计划类型";
        // The adapter's constructor ignores the activity argument and keeps only the context.
        adapter = new SalesAssistantTypeAdapter(this, activity);
        listView.setAdapter(adapter);
    }

    private void initListeners(){
        listView.setOnItemClickListener(new ItemClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. The only child started here is the add form, with code
        // 1. Its OK result makes this screen return OK with an empty intent, so the caller learns
        // of success but gets no data.
        if(resultCode == RESULT_OK){
            System.out.println("-----------------------------SalesAssistantSelectTypeActivity----------------------------");
            Intent resultIntent = new Intent();
            activity.setResult(RESULT_OK, resultIntent);
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_assistant_select_type);
        activity = this;

        // The order matters. initViews finds the ListView that initData fills. initData sets the
        // title that initTitle shows. initListeners needs the list to exist.
        initViews();
        initData();
        initTitle();
        initListeners();
    }

    /** The plan types: icon and name over their description. */
    static class SalesAssistantTypeAdapter extends BaseAdapter {
        private final Context context;

        /**
         * The activity parameter is not stored.
         */
        SalesAssistantTypeAdapter(Context context, SalesAssistantSelectTypeActivity activity) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return typeNames.length;
        }

        @Override
        public Object getItem(int position) {
            return typeNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list supplies one. Otherwise it inflates the platform
            // two-line item with attach set to false, because ListView adds the row itself.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(android.R.id.text1);
            name.setText(typeNames[position]);
            // The type icon is drawn at the left of the name; the description goes in the second
            // line.
            name.setCompoundDrawablesWithIntrinsicBounds(typeIcons[position], 0, 0, 0);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(typeDescriptions[position]);
            return convertView;
        }
    }

    /** Opens the new plan form for the type; types are numbered from 1. */
    static class ItemClickListener implements AdapterView.OnItemClickListener {
        private final SalesAssistantSelectTypeActivity activity;

        ItemClickListener(SalesAssistantSelectTypeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(activity, SalesAssistantToAddActivity.class);
            // Types are sent 1-based. The QQ row at position 0 sends type 1, and the SMS row at
            // position 3 sends type 4.
            intent.putExtra("type", position + 1);
            intent.putExtra("typeName", typeNames[position]);
            // Request code 1; when the form returns, this activity's onActivityResult handles it.
            activity.startActivityForResult(intent, 1);
        }
    }

    static class TitleBackClickListener implements View.OnClickListener {
        private final SalesAssistantSelectTypeActivity activity;

        TitleBackClickListener(SalesAssistantSelectTypeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Finishing without setResult leaves the default RESULT_CANCELED, so the caller does
            // not treat this as a new plan.
            activity.finish();
        }
    }
}
