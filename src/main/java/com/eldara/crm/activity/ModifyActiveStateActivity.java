/*
 * Lets the user pick one state from a list and then save it. The "crm" extra chooses the title and
 * the string array, and the "state" extra preselects a row. Tapping a row only moves the adapter's
 * selection. Save either returns the choice at once (isConver) or sends it through the ApiMethod
 * call that matches crm. A successful save ends with RESULT_OK carrying "state" and closes the
 * screen. Cancel simply closes it.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.ModifyActiveStateAdapter;
import com.eldara.crm.domain.ModifyState;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改市场活动状态
 */
public class ModifyActiveStateActivity extends BaseActivity implements View.OnClickListener {

    private ListView modifyStateList;
    private List<ModifyState> modifyStates;
    private ModifyActiveStateAdapter modifyActiveStateAdapter;

    private TitleView titleView;
    private String activityId;

    /**
     * Selects the record kind: 1, 2, 5 and 10 each choose a title and a string array, and 1, 2 and
     * 5 also choose which server call the save makes.
     */
    private int crm;
    private String title = "";
    private String[] modifyArray;
    /**
     * Preselected state id from the caller, 0 when the extra is absent.
     */
    private int state;
    /**
     * When true, the save returns the chosen state to the caller without any server call.
     */
    private boolean isConver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_active_state);

        state = getIntent().getIntExtra("state", 0);
        // Sent as the record id by all three save calls.
        activityId = getIntent().getStringExtra("activityId");

        crm = getIntent().getIntExtra("crm", 0);

        isConver = getIntent().getBooleanExtra("isConver", false);

        findViews();
        setValues();
        setListeners();
    }

    private void findViews() {
        modifyStateList = (ListView) findViewById(R.id.id_modify_state_list);

        titleView = (TitleView) findViewById(R.id.id_crm_titleView);

    }

    private void setValues() {

        titleView.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.white),
                0, getResources().getColor(R.color.white));
        titleView.setBackground(0, 0, 0, 0);
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));
        switch (crm) {
            case 1:
                title = "修改市场活动状态";
                modifyArray = getResources().getStringArray(R.array.activity_state);
                break;
            case 2:
                title = "修改销售线索状态";
                modifyArray = getResources().getStringArray(R.array.clue_state);
                break;
            case 5:
                title = "修改销售机会机会";
                modifyArray = getResources().getStringArray(R.array.sales_op_array);
                break;
            case 10:
                title = "性别选择";
                modifyArray = getResources().getStringArray(R.array.select_sex);
                break;

        }

        titleView.setTitle("取消", title, 0, "保存");


        modifyStates = new ArrayList<ModifyState>();

        // State ids are one-based array positions: a three-entry array gives rows with ids 1, 2
        // and 3, so the value saved is the array index plus one.
        for (int i = 0; i < modifyArray.length; i++) {
            ModifyState modifyState = new ModifyState();
            modifyState.setStateId(i + 1);
            modifyState.setStateName(modifyArray[i]);
            modifyStates.add(modifyState);
        }

        modifyActiveStateAdapter = new ModifyActiveStateAdapter(this, modifyStates);

        // Marks the caller's current state; a state of 0 matches no row id.
        modifyActiveStateAdapter.setSelectState(state);

        modifyStateList.setAdapter(modifyActiveStateAdapter);


    }

    private void setListeners() {

        modifyStateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Stores the tapped row's id and redraws the list so the adapter can show the new
                // selection.
                modifyActiveStateAdapter.setSelectState(modifyStates.get(position).getStateId());
                modifyActiveStateAdapter.notifyDataSetChanged();
            }
        });

        // Only the left and right title texts get this activity as their listener, and onClick
        // tells them apart by view id.
        titleView.setListeners(this, null, null, this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.id_left_text:
                finish();

                break;
            case R.id.id_right_text:

                // In this mode the selection goes straight back to the caller and nothing is saved
                // here.
                if (isConver) {
                    System.out.println("====================" + modifyActiveStateAdapter.getSelectState());
                    setResult(RESULT_OK, new Intent().putExtra("state", modifyActiveStateAdapter.getSelectState()));
                    finish();
                } else {

                    // Chooses the save call by crm; a crm value other than 1, 2 or 5 makes the
                    // save button do nothing.
                    switch (crm) {
                        case 1:
                            modifyActiviState();

                            break;
                        case 2:
                            modifyClueState();

                            break;
                        case 5:

                            updateSaleOpporState();
                            break;
                    }
                }

                break;
            default:
                break;
        }

    }

    /**
     * 修改市场活动
     */
    private void modifyActiviState() {

        // The JSONException catch only prints the stack trace, and the screen stays open.
        try {
            ApiMethod.modifyActiviState(ApiMethod.ACTION_MODIFY_ACTIVI_STATE, activityId, modifyActiveStateAdapter.getSelectState(), new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Only rs equal to 1 returns the chosen state and closes the screen; any other
                    // reply keeps it open with no message.
                    if (response != null && response.optInt("rs") == 1) {

                        setResult(RESULT_OK, new Intent().putExtra("state", modifyActiveStateAdapter.getSelectState()));
                        finish();

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    System.out.println("============>" + responseString);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 修改销售线索状态
     */
    private void modifyClueState() {

        try {
            // Same flow as the market activity save, but a failure shows a "save failed" toast.
            ApiMethod.modifyClueState(ApiMethod.ACTION_MODIFY_CLUE_STATE, activityId, modifyActiveStateAdapter.getSelectState(), new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Toast.makeText(ModifyActiveStateActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    System.out.println("=====" + response);
                    // The screen closes only when rs equals 1; the caller then gets the same state
                    // id that was sent.
                    if (response != null && response.optInt("rs") == 1) {
                        setResult(RESULT_OK, new Intent().putExtra("state", modifyActiveStateAdapter.getSelectState()));
                        finish();
                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 修改销售机会机会
     */
    private void updateSaleOpporState() {

        try {
            // Sends the opportunity state and follows the same success and failure handling as the
            // clue save.
            ApiMethod.updateSaleOpporState(ApiMethod.ACTION_MODIFY_OPPOR_STATE, activityId, modifyActiveStateAdapter.getSelectState(), new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Toast.makeText(ModifyActiveStateActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    System.out.println("=====" + response);

                    // Any rs other than 1 leaves the screen open so the user can try again.
                    if (response != null && response.optInt("rs") == 1) {

                        setResult(RESULT_OK, new Intent().putExtra("state", modifyActiveStateAdapter.getSelectState()));
                        finish();
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
