package com.eldara.crm.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.app.session.SessionManager;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.widget.TitleView;

/**
 * Shows the session company's name and number, and offers the relieve action.
 */
public class CompanyManagerActivity
  extends BaseActivity
{
  private TitleView titleView;
  private TextView companyNameText;
  private TextView companyNumberText;
  private TextView relieveButton;
  LinearLayout relieveLayout;
  private final int relieveStateOne = 1;
  private final int relieveStateTwo = 2;
  private Context context;
  
  private void bindViews()
  {
    this.titleView = ((TitleView)findViewById(R.id.id_crm_titleView));
    this.relieveButton = ((TextView)findViewById(R.id.btnRelieveCompany));
    this.companyNameText = ((TextView)findViewById(R.id.txtCompanyName));
    this.companyNumberText = ((TextView)findViewById(R.id.txtCompanyNumber));
    this.relieveLayout = ((LinearLayout)findViewById(R.id.ly_releiveCompany));
  }
  
  private void setupTitleAndInfo()
  {
    this.titleView.setImageResources(R.drawable.crm_back_btn, 0, 0, 0);
    this.titleView.setTextColors(0, getResources().getColor(R.color.white), 0, 0);
    this.titleView.setBackColor(getResources().getColor(R.color.titleBackground));
    this.titleView.setTexts(Integer.valueOf(0), getResources().getString(R.string.company_manager_title), Integer.valueOf(0), Integer.valueOf(0));
    // 0 is View.VISIBLE and 8 is View.GONE, so the left and middle slots show and the two right
    // slots take no space.
    this.titleView.setVisibilities(0, 0, 8, 8);
    // Name and number come from the session company, so they appear at once, before any request
    // returns.
    this.companyNameText.setText(SessionManager.getInstance().getCompany().getName());
    this.companyNumberText.setText(String.format(getResources().getString(R.string.company_number), new Object[] { SessionManager.getInstance().getCompany().getNumber() }));
  }
  
  private void bindListeners()
  {
    this.relieveButton.setOnClickListener(this.clickListener);
    this.titleView.setOnClickListeners(this.clickListener, null, null, null);
  }
  
  /**
   * An exception while sending the request is only logged; the screen keeps the session values.
   */
  private void requestCompanyInfo()
  {
    try
    {
      ApiClient.getDetail(28, String.valueOf(SessionManager.getInstance().getCompany().getId()), new CompanyInfoCallback(this));
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * As with requestCompanyInfo, an exception while sending is only logged and the caller gets no
   * signal.
   */
  private void relieveCompany(int companyId, int relieveType)
  {
    try
    {
      ApiClient.relieveCompany(companyId, relieveType, new RelieveCompanyCallback(this));
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  View.OnClickListener clickListener = new RelieveClickListener(this);
  Handler handler = new CompanyManagerHandler(this);
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_company_manager);
    this.context = this;
    // Views must be bound before the title setup and listeners use them.
    bindViews();
    setupTitleAndInfo();
    bindListeners();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Runs on every resume, not only on creation, so each return to this screen asks the server
    // again.
    requestCompanyInfo();
  }
}
