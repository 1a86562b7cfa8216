/*
 * Collects a new sales plan of the type given by the "type" and "typeName" extras and posts it to
 * the server. Reminder contacts come from SalesAssistantContactActivity (request 1), and name and
 * content can be filled from SalesAssistantListOfTemplateActivity (request 2). The deadline is
 * picked with a TimeSelector that is handed the deadline TextView. The title's right-hand "完成"
 * text checks the fields, builds a JSON body and submits it through ApiClient.addSalesPlan. On
 * success the screen finishes with RESULT_OK, which the type-select screen passes on.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.api.ApiClient;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.widget.TimeSelector;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesAssistantToAddActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Self-reference set in onCreate; the anonymous listeners and the HTTP callbacks use it for
     * Toasts and for finishing.
     */
    SalesAssistantToAddActivity activity;
    private TitleView titleView;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_assistant_to_add);
        activity = this;

        // initData must run before initTitle, which shows the title computed there. initViews must
        // run before initListeners, which attaches to those views.
        initViews();
        initData();
        initTitle();
        initListeners();
    }

    private RelativeLayout hostPersonLayout;
    private RelativeLayout deadlineLayout;
    TextView hostPersonValue;
    TextView deadlineValue;
    EditText nameEdit;
    EditText contentEdit;
    private Button templateButton;
    TextView contentCountView;
    String templateTitle;
    String templateContent;

    String remindValue;
    /**
     * Decimal string of the type number from initData; it is "-1" when no type extra was passed.
     */
    String typeValue;

    private void initTitle() {
        titleView = (TitleView) findViewById(R.id.id_crm_titleView);
        titleView.setTextColors(0, getResources().getColor(R.color.white),
                0, getResources().getColor(R.color.white));
        titleView.setDrawables(R.drawable.crm_back_btn,
                0, 0, 0);
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));
        // The fourth text slot is the submit action, and its listener is the fourth argument
        // below.
        titleView.setTexts(0, title,
                0, "完成");
        titleView.setOnClickListeners(new AddPlanBackClickListener(this)
                , null, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks run in the order name, content, remind person, type,
                        // deadline. The first empty field shows its own Toast and stops the
                        // submit.
                        String name = nameEdit.getText().toString();
                        String content = contentEdit.getText().toString();
                        // remind_person takes the text shown in hostPersonValue, which holds the
                        // joined contact names built in onActivityResult, including any
                        // "...等N位联系人" suffix, not the ids.
                        String remindPerson = hostPersonValue.getText().toString();
                        String deadline = deadlineValue.getText().toString();
                        String superType = typeValue;
                        if(name == null || name.equals("")){
                            Toast.makeText(activity, "计划名称不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(content == null || content.equals("")){
                            Toast.makeText(activity, "计划内容不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(remindPerson == null || remindPerson.equals("")){
                            Toast.makeText(activity, "提醒人员不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // typeValue always holds a number string, so it passes here even when it
                        // is "-1".
                        if(superType == null || superType.equals("")){
                            Toast.makeText(activity, "计划类型不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(deadline == null || deadline.equals("")){
                            Toast.makeText(activity, "提醒时间不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONObject jsonBody = new JSONObject();
                        try {
                            jsonBody.put("userId", HXPreferenceUtils.getInstance().getUserInfo().getUserId());
                            // The user name is looked up in the application by the user id turned
                            // into a string.
                            jsonBody.put("userName",((CrmApplication)getApplication()).getUserName(HXPreferenceUtils.getInstance().getUserInfo().getUserId() + ""));
                            jsonBody.put("plan_name", name);
                            jsonBody.put("plan_content", content);
                            jsonBody.put("remind_person", remindPerson);
                            // Sent as an int; for example, "3" from the phone row becomes 3.
                            jsonBody.put("super_type", Integer.parseInt(typeValue));
                            jsonBody.put("deadline", deadline);
                            jsonBody.put("is_remind", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        submit(jsonBody);
                    }
                });
    }

    /**
     * Posts the JSON as a string. On success it returns OK with an empty intent and closes the
     * form. On failure it shows a Toast and keeps the form open, so the user can retry with the
     * same input.
     */
    private void submit(JSONObject jsonObject){
        ApiClient.addSalesPlan(jsonObject.toString(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] bytes) {
                Intent resultIntent = new Intent();
                activity.setResult(RESULT_OK, resultIntent);
                activity.finish();
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(activity, "失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews(){
        hostPersonLayout = (RelativeLayout) findViewById(R.id.hostPerson_rl);
        deadlineLayout = (RelativeLayout) findViewById(R.id.deadline_rl);
        hostPersonValue = (TextView) findViewById(R.id.txtHostPersonValue);
        deadlineValue = (TextView) findViewById(R.id.template_time_tv);
        nameEdit = (EditText) findViewById(R.id.new_assistant_name_et);
        contentEdit = (EditText) findViewById(R.id.new_assistant_content_et);
        templateButton = (Button) findViewById(R.id.template_btn);
        contentCountView = (TextView) findViewById(R.id.content_count_tv);
    }

    private int assistantType;

    private void initData(){
        // -1 stands for a missing "type" extra; initData and the contact picker both receive it.
        assistantType = getIntent().getIntExtra("type", -1);
        typeValue = assistantType + "";
        if(assistantType != -1){
            // For example, typeName "电话" gives the title "新建电话计划".
            title = "新建" + getIntent().getStringExtra("typeName") + "计划";
        }else{
            title = "新建计划";
        }
    }

    /**
     * Comma-joined ids of the chosen contacts. They are sent back to the contact picker as
     * "selectedIds" and rebuilt on each pick.
     */
    String selectedPersonIds = "";
    String selectedPersonNames = "";

    private void initListeners(){
        hostPersonLayout.setOnClickListener(this);
        deadlineLayout.setOnClickListener(this);
        templateButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 200; for example, 57 characters shows "57/200".
                // The limit is not enforced here.
                int length = s.toString().length();
                contentCountView.setText(length + "/200");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the contact picker and request 2 is the template list; other codes are
        // ignored.
        if(requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Expects an ArrayList of maps with "linkManName" and "linkManId" under
                // "linkManInfoList".
                List verifyPersonList = (ArrayList) data.getSerializableExtra("linkManInfoList");
                Log.i("crm_debug", "verifyPersonList------>" + verifyPersonList.toString());
                // Both strings are reset so that a new pick replaces the old one instead of
                // appending to it.
                selectedPersonNames = "";
                selectedPersonIds = "";
                for (int i = 0; i < verifyPersonList.size(); i++) {
                    Map<String, Object> linkmanInfo = (Map<String, Object>) verifyPersonList.get(i);
                    // Only the first three names are shown, while every id is kept. With three
                    // contacts A, B and C: i=0 adds "A,", i=1 adds "B," (because size-1 is 2), and
                    // i=2 adds "C", giving "A,B,C". Contacts after the third add no name.
                    if (i < 2) {
                        if (verifyPersonList.size() - 1 == i) {
                            selectedPersonNames += linkmanInfo.get("linkManName");
                        } else {
                            selectedPersonNames += linkmanInfo.get("linkManName") + ",";
                        }
                    } else if(i == 2){
                        selectedPersonNames += linkmanInfo.get("linkManName");
                    }
                    // The comma is left off after the last element. Five contacts with ids 1 to 5
                    // give "1,2,3,4,5".
                    if (verifyPersonList.size() - 1 == i) {
                        selectedPersonIds += linkmanInfo.get("linkManId");
                    } else {
                        selectedPersonIds += linkmanInfo.get("linkManId") + ",";
                    }
                }
                // More than three contacts adds a count; for five, the names become
                // "A,B,C...等5位联系人".
                if (verifyPersonList.size() > 3) {
                    selectedPersonNames += "...等" + verifyPersonList.size() + "位联系人";
                }
                hostPersonValue.setText(selectedPersonNames);
            }
        }else if(requestCode == 2){
            if(resultCode == RESULT_OK){
                templateTitle = data.getStringExtra("template_title");
                templateContent = data.getStringExtra("template_content");
                // The template overwrites anything typed. Setting the content also fires the
                // TextWatcher, so the counter updates.
                nameEdit.setText(templateTitle);
                contentEdit.setText(templateContent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hostPerson_rl:
                // Passes the plan type and the current id list; the picker's answer comes back
                // under request 1.
                startActivityForResult(new Intent(activity, SalesAssistantContactActivity.class).putExtra("assistType", assistantType).putExtra("selectedIds", selectedPersonIds), 1);
                break;
            case R.id.deadline_rl:
                // Starts the picker 15 minutes ahead: 15*60*1000 is 900000 ms. The deadline text
                // that the submit handler reads is the TextView passed to show.
                TimeSelector timeSelector = new TimeSelector(activity, new Date(new Date().getTime() + 15 * 60 * 1000));
                timeSelector.show(deadlineValue);
                break;
            case R.id.template_btn:
                startActivityForResult(new Intent(activity, SalesAssistantListOfTemplateActivity.class), 2);
                break;
        }
    }

    static class AddPlanBackClickListener implements View.OnClickListener {
        private final SalesAssistantToAddActivity activity;

        AddPlanBackClickListener(SalesAssistantToAddActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Closes without setting a result, so the caller gets RESULT_CANCELED.
            activity.finish();
        }
    }
}
