/*
 * First step of joining a company: the user types a company code. submit runs from the title's
 * Next text: it trims the code, rejects an empty value with a toast, and otherwise opens a loading
 * dialog and queries the code through ApiClient.queryCompany. CompanyQueryCallback gets both this
 * activity and the code, so the reply handling knows which code was queried. When a screen started
 * with request code 0 returns RESULT_OK, this screen closes.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.eldara.crm.R;
import com.eldara.crm.api.ApiClient;
import com.eldara.crm.utils.ToastUtils;
import com.eldara.crm.widget.TitleView;

/**
 * 输入企业编号，申请加入已有公司
 */
public class JoinExistingCompanyActivity extends BaseActivity {
    private TitleView titleView;
    private EditText companyCodeEdit;

    final void submit() {
        String companyCode = companyCodeEdit.getText().toString().trim();
        // Unlike the later join steps, an empty code gets a toast but no requestFocus.
        if (companyCode == null || companyCode.equals("")) {
            ToastUtils.show(this, "请先填写公司编号");
            return;
        }
        showLoadingDialog(this, "加载中...");
        requestJoin(companyCode);
    }

    private void requestJoin(final String companyCode) {
        // The code is handed to the callback as well as to the query, so the callback has the code
        // its reply belongs to.
        ApiClient.queryCompany(companyCode, new CompanyQueryCallback(this, companyCode));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Unlike the two later join screens, this one calls no setResult before finishing, so
            // its caller sees the default canceled result.
            if (requestCode == 0) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_existing_company);
        titleView = new TitleView(this);
        titleView = (TitleView) findViewById(R.id.id_crm_titleView);
        titleView.setTexts(R.string.cancel, "输入企业编号", 0, R.string.next);
        titleView.setIcons(0, 0, 0, 0);
        titleView.setTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white), 0, getResources()
                .getColor(R.color.white));
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));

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
        companyCodeEdit = (EditText) findViewById(R.id.company_code_et);
    }
}
