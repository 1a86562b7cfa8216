/*
 * Hosts two template tabs, public and private, as fragments in template_content_fl, and passes a
 * chosen template on to its own caller. switchTab hides whichever fragments exist, adds the
 * requested one on first use or shows it afterwards, and restyles the two buttons; currentTab
 * keeps a tap on the open tab from doing anything. A result with request code 0 and RESULT_OK is
 * copied into a new Intent with template_title and template_content, returned, and the screen
 * closes.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.eldara.crm.R;

@SuppressWarnings("ALL")
public class SalesAssistantListOfTemplateActivity extends BaseActivity  implements View.OnClickListener{

    private Button publicTemplateButton;
    private Button privateTemplateButton;
    private FragmentManager fragmentManager;
    private PublicTemplateFragment publicFragment;
    private PrivateTemplateFragment privateFragment;

    private ImageView backImageView;

    /**
     * 0 is public and 1 private; initTab sets 1, matching the switchTab(1) that onCreate makes
     * first.
     */
    private int currentTab;

    private SalesAssistantListOfTemplateActivity templateListActivity;

    private void bindViews() {
        backImageView = (ImageView) findViewById(R.id.back_iv);
        publicTemplateButton = (Button) findViewById(R.id.public_template_btn);
        privateTemplateButton = (Button) findViewById(R.id.private_template_btn);
    }

    private void switchTab(int type) {

        // fragmentManager must be assigned before the first call; onCreate sets it just before
        // switchTab(1).
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Hiding both first leaves only the requested fragment visible after commit.
        hideFragments(fragmentTransaction);

        // Type 0 shows the public fragment; any other value shows the private one, with the button
        // styles swapped.
        if(type==0){
            privateTemplateButton.setBackgroundResource(R.drawable.sales_assistant_template_right_pressed_bg);
            privateTemplateButton.setTextColor(getResources().getColor(R.color.white));
            publicTemplateButton.setBackgroundResource(R.drawable.sales_assistant_template_left_bg);
            publicTemplateButton.setTextColor(getResources().getColor(R.color.actionsheet_blue));
            // Each fragment is created once and then only hidden or shown, so it keeps its state
            // across switches.
            if (publicFragment == null) {
                publicFragment = new PublicTemplateFragment();
                fragmentTransaction.add(R.id.template_content_fl, publicFragment);
            } else {
                fragmentTransaction.show(publicFragment);
            }
        }else{
            privateTemplateButton.setBackgroundResource(R.drawable.sales_assistant_template_right_bg);
            privateTemplateButton.setTextColor(getResources().getColor(R.color.actionsheet_blue));
            publicTemplateButton.setBackgroundResource(R.drawable.sales_assistant_template_pressed_left_bg);
            publicTemplateButton.setTextColor(getResources().getColor(R.color.white));
            if (privateFragment == null) {
                privateFragment = new PrivateTemplateFragment();
                fragmentTransaction.add(R.id.template_content_fl, privateFragment);
            } else {
                fragmentTransaction.show(privateFragment);
            }
        }

        fragmentTransaction.commit();
    }

    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (publicFragment != null) {
            fragmentTransaction.hide(publicFragment);
        }
        if (privateFragment != null) {
            fragmentTransaction.hide(privateFragment);
        }
    }

    private void initTab() {
        // Only sets the tab index; the fragment itself appears through switchTab(1) in onCreate.
        currentTab = 1;
    }

    private void bindListeners() {
        backImageView.setOnClickListener(this);
        publicTemplateButton.setOnClickListener(this);
        privateTemplateButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==0){
            if (resultCode == RESULT_OK) {

                // Copies the two strings into a fresh Intent and closes this screen as well, so
                // the template goes straight back to whoever opened the list.
                Intent intent = new Intent();
                intent.putExtra("template_title", data.getStringExtra("template_title"));
                intent.putExtra("template_content", data.getStringExtra("template_content"));
                setResult(RESULT_OK, intent);
                this.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                SalesAssistantListOfTemplateActivity.this.finish();
                break;

            case R.id.public_template_btn:
                // A tap on the tab already open does nothing, so no transaction is made.
                if(currentTab!=0){
                    switchTab(0);
                    currentTab = 0;
                }
                break;
            case R.id.private_template_btn:
                if(currentTab!=1){
                    switchTab(1);
                    currentTab = 1;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_assistant_list_of_template);
        templateListActivity = this;

        bindViews();

        initTab();

        bindListeners();

        //默认选中私有模版
        fragmentManager = getSupportFragmentManager();
        switchTab(1);
    }

}
