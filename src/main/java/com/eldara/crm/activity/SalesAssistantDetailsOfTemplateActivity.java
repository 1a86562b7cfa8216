/*
 * Shows a template's title and content, read from the "title" and "content" extras. The left title
 * slot closes the screen; the right slot (引用模板) returns both strings as template_title and
 * template_content with RESULT_OK.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.widget.TitleView;

public class SalesAssistantDetailsOfTemplateActivity extends BaseActivity{

	private TitleView titleView;

	private TextView nameView;
	private TextView contentView;

	String templateTitle;
	String templateContent;

    SalesAssistantDetailsOfTemplateActivity templateActivity;

	private void bindTitleBar() {
        titleView = (TitleView) findViewById(R.id.id_crm_titleView);
        titleView.setTextColors(0, getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
        titleView.setImageResources(R.drawable.crm_back_btn, 0,0,0);

        titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		titleView.setTexts(0, "模板详情", 0, "引用模板");

        // fillData runs before this, so both strings are set by the time either listener fires.
        titleView.setOnClickListeners(new TemplateBackClickListener(this), null, null, new TemplateRightClickListener(this));
	}

	private void bindViews() {
		nameView = (TextView) findViewById(R.id.new_assistant_name_et);
		contentView = (TextView) findViewById(R.id.new_assistant_content_et);
	}

	/**
	 * Missing extras leave the fields null, and the right slot then returns null for them.
	 */
	private void fillData() {
		templateTitle = getIntent().getStringExtra("title");
		templateContent = getIntent().getStringExtra("content");
		
		nameView.setText(templateTitle);
		contentView.setText(templateContent);
	}

	private void initListeners() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_assistant_details_of_template);
        templateActivity = this;

        bindViews();
        fillData();
        bindTitleBar();
        initListeners();
	}

    static class TemplateBackClickListener implements View.OnClickListener {
        private final SalesAssistantDetailsOfTemplateActivity activity;

        TemplateBackClickListener(SalesAssistantDetailsOfTemplateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** 引用模板: hands the template's title and content back. */
    static class TemplateRightClickListener implements View.OnClickListener {
        private final SalesAssistantDetailsOfTemplateActivity activity;

        TemplateRightClickListener(SalesAssistantDetailsOfTemplateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // These keys are the ones SalesAssistantListOfTemplateActivity.onActivityResult reads
            // and passes on to its own caller.
            intent.putExtra("template_title", activity.templateTitle);
            intent.putExtra("template_content", activity.templateContent);
            // The back slot finishes without a result, so only this path gives the caller
            // RESULT_OK.
            activity.setResult(RESULT_OK, intent);
            activity.finish();
        }
    }
}
