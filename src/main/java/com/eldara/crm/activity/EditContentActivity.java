/*
 * Edits one text value for a caller, with the field's name passed in as title and its current
 * value as contentStr. The right title text validates the input against the field's name and
 * returns it as the content extra with RESULT_OK. The left text finishes with no result.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.widget.TitleView;

public class EditContentActivity
  extends BaseActivity
  implements View.OnClickListener
{
  private TitleView titleView;
  private String title;
  private EditText contentEdit;
  private String content = "";
  private String initialContent = "";
  
  private Intent resultIntent;
  
  private void bindViews()
  {
    this.titleView = ((TitleView)findViewById(R.id.id_crm_titleView));
    this.contentEdit = ((EditText)findViewById(R.id.id_edit_content));
  }
  
  private void setupViews()
  {
    this.contentEdit.setText(this.initialContent);
    // Places the cursor after the preset text.
    this.contentEdit.setSelection(this.initialContent.length());
    this.titleView.setTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
    this.titleView.setImageResources(0, 0, 0, 0);
    this.titleView.setBackColor(getResources().getColor(R.color.titleBackground));
    // Without a title, the title texts and the hint are left unset.
    if (this.title != null)
    {
      this.titleView.setTexts("取消", this.title, Integer.valueOf(0), "完成");
      this.contentEdit.setHint("输入" + this.title);
    }
  }
  
  private void bindListeners()
  {
    this.titleView.setOnClickListeners(this, null, null, this);
  }
  
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.id_left_text: 
      finish();
      break;
    case R.id.id_right_text: 
      // The title picks the check: mobile number, contact phone or email, and any other title
      // accepts all text. An empty string skips every check, so the caller can get an empty value
      // back.
      this.content = this.contentEdit.getText().toString();
      // Non-empty input is validated according to the field being edited
      if (("手机号码".equals(this.title)) && (this.content != null) && 
        (!this.content.equals("")) && (!CommonUtils.checkMobileNumber(this.content)))
      {
        // 0 is Toast.LENGTH_SHORT. Returning keeps the screen open so the user can correct the
        // value.
        Toast.makeText(this, "请输入正确的手机号码", 0).show();
        return;
      }
      // A contact phone passes if either the general number check or the mobile check accepts it.
      if (("联系电话".equals(this.title)) && (this.content != null) && 
        (!this.content.equals("")) && (!CommonUtils.checkNumber(this.content)) && (!CommonUtils.checkMobileNumber(this.content)))
      {
        Toast.makeText(this, "请输入正确的联系电话", 0).show();
        return;
      }
      if (("邮箱".equals(this.title)) && (this.content != null) && 
        (!this.content.equals("")) && (!CommonUtils.checkEmail(this.content)))
      {
        Toast.makeText(this, "请输入正确的邮箱", 0).show();
        return;
      }
      this.resultIntent = new Intent();
      if (this.content != null) {
        this.resultIntent.putExtra("content", this.content);
      }
      // -1 is Activity.RESULT_OK. The left text's finish sets no result, so in that case the
      // caller sees RESULT_CANCELED.
      setResult(-1, this.resultIntent);
      finish();
      break;
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_content);
    this.title = getIntent().getStringExtra("title");
    this.initialContent = getIntent().getStringExtra("contentStr");
    bindViews();
    setupViews();
    bindListeners();
  }
}
