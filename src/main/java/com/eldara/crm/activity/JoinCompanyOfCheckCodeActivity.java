/*
 * Second step of joining a company: the user enters a phone number or email, asks for a check
 * code, then submits the code for verification. getCheckCode checks the account format and calls
 * ApiClient.sendCheckCode with the company code from the previous screen. submit checks both
 * fields and calls ApiClient.verifyCheckCode. Each path opens a loading dialog before its
 * asynchronous request, and the callbacks get this activity to handle the reply. The
 * checkCodeRequested flag links the two: submit will not verify until getCheckCode has been
 * called.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.api.ApiClient;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.ToastUtils;
import com.eldara.crm.widget.TitleView;

/**
 * 输入验证码画面
 */
public class JoinCompanyOfCheckCodeActivity extends BaseActivity {
    private TitleView titleView;
    String companyCode;
    private String adminName;
    private String companyName;
    private EditText accountEdit, checkCodeEdit;
    Button checkCodeButton;
    private TextView descriptionText;
    /**
     * Set by getCheckCode and read by submit. Nothing here resets it, so one earlier request lets
     * every later submit through.
     */
    private boolean checkCodeRequested = false;

    /**
     * The checks run in a fixed order: account, then code, then the requested flag. The first
     * failure shows a toast and returns, so no dialog opens and no request starts.
     */
    final void submit() {
        String loginName = accountEdit.getText().toString().trim();
        if (loginName == null || loginName.equals("")) {
            ToastUtils.show(this, "请输入手机号码或邮箱");
            accountEdit.requestFocus();
            return;
        }
        String checkCode = checkCodeEdit.getText().toString().trim();
        if (checkCode == null || checkCode.equals("")) {
            ToastUtils.show(this, "请输入验证码");
            checkCodeEdit.requestFocus();
            return;
        }
        if (!checkCodeRequested) {
            ToastUtils.show(this, "请先获取验证码");
            return;
        }
        showLoadingDialog(this, "加载中...");
        verifyCheckCode(loginName, checkCode);
    }

    private void sendCheckCode(String loginName) {
        // companyCode is the extra read in onCreate, so the code is requested for the company
        // chosen on the earlier screen.
        ApiClient.sendCheckCode(loginName, companyCode, new CheckCodeSendCallback(
                this));
    }

    private void verifyCheckCode(String loginName, String checkcode) {
        // loginName is also given to the callback, so the reply handling still has the account
        // once the asynchronous request returns.
        ApiClient.verifyCheckCode(loginName, checkcode,
                new CheckCodeVerifyCallback(this, loginName));
    }

    public void getCheckCode(View view) {
        checkCodeRequested = true;
        String loginName = accountEdit.getText().toString().trim();
        if (loginName == null || loginName.equals("")) {
            ToastUtils.show(this, "请输入手机号码或邮箱");
            accountEdit.requestFocus();
            return;
        }
        // The value must pass as a mobile number or as an email. If it fails both, the method
        // returns before any dialog or request.
        if (!CommonUtils.checkMobileNumber(loginName) && !CommonUtils.checkEmail(loginName)) {
            ToastUtils.show(this, "请输入正确的手机号或邮箱");
            accountEdit.requestFocus();
            return;
        }
        showLoadingDialog(this, "加载中...");
        sendCheckCode(loginName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 0 is handled. This screen then returns RESULT_OK
        // itself and closes, so the result passes back through the join screens one after another.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_company_of_checkcode);
        titleView = new TitleView(this);
        titleView = (TitleView) findViewById(R.id.id_crm_titleView);
        titleView.setTexts("上一步", "帐号验证", 0, R.string.next);
        titleView.setIcons(0, 0, 0, 0);
        titleView.setTextColors(getResources().getColor(R.color.white), getResources()
                .getColor(R.color.white), 0, getResources().getColor(
                        R.color.white));
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));

        // Passed as the first listener to setClickListeners. It closes the screen for either title
        // text id.
        OnClickListener backListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.id_left_text) {
                    finish();
                } else if (v.getId() == R.id.id_right_text) {
                    finish();
                }
            }
        };
        // The fourth listener treats the title's right text as Next and runs submit. Its left text
        // closes the screen.
        titleView.setClickListeners(backListener, null, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.id_left_text:
                    finish();
                    break;
                case R.id.id_right_text:
                    submit();
                    break;
                default:
                    break;
                }
            }
        });

        checkCodeButton = (Button) findViewById(R.id.check_code_btn);
        accountEdit = (EditText) findViewById(R.id.register_name_et);
        checkCodeEdit = (EditText) findViewById(R.id.check_code_et);
        descriptionText = (TextView) findViewById(R.id.description_company_info_tv);
        // The three extras come from the previous step. companyCode is used by sendCheckCode;
        // adminName and companyName only fill the description text.
        companyCode = getIntent().getStringExtra("companyCode");
        adminName = getIntent().getStringExtra("adminName");
        companyName = getIntent().getStringExtra("companyName");
        descriptionText.setText("公司\"" + companyName + "\"的管理员为" + adminName
                + ",向他发送申请");
    }
}
