/*
 * Shows the logged-in company's name and number and lets the user relieve the company. onCreate
 * fills the views from the session's cached company, and each onResume then asks the server for
 * fresh details. Both server replies become Messages on the handler, whose what codes 0, 1 and 2
 * drive the screen updates. This keeps view changes on the handler's thread rather than in the
 * network callbacks. The relieve button and the title's back text share one click listener, and a
 * successful relieve hides the relieve section.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.app.session.SessionManager;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class CompanyManagerActivity
  extends BaseActivity
{
  private TitleView titleView;
  private TextView companyNameText;
  private TextView companyNumberText;
  private TextView relieveButton;
  LinearLayout relieveLayout;
  /**
   * The relieve type the relieve button sends to the server.
   */
  private final int relieveStateOne = 1;
  private final int relieveStateTwo = 2;
  /**
   * Set to the activity itself in onCreate; the handler uses it as the Toast context.
   */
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
    // The values 0 and 8 are those of View.VISIBLE and View.GONE.
    this.titleView.setVisibilities(0, 0, 8, 8);
    // Shows the session's cached company at once, before the detail request made in onResume
    // replaces the name and number.
    this.companyNameText.setText(SessionManager.getInstance().getCompany().getName());
    // The company_number string is used as a format pattern, with the company number as its one
    // argument.
    this.companyNumberText.setText(String.format(getResources().getString(R.string.company_number), new Object[] { SessionManager.getInstance().getCompany().getNumber() }));
  }
  
  private void bindListeners()
  {
    // clickListener is a field initializer, so it already exists by the time onCreate reaches this
    // line.
    this.relieveButton.setOnClickListener(this.clickListener);
    this.titleView.setOnClickListeners(this.clickListener, null, null, null);
  }
  
  private void requestCompanyInfo()
  {
    try
    {
      // Runs on every resume, so returning from another screen refreshes the details.
      // CompanyInfoCallback turns the reply into message 1 or 0. An exception thrown while
      // starting the request is only printed, and the cached values stay on screen.
      ApiClient.getDetail(28, String.valueOf(SessionManager.getInstance().getCompany().getId()), new CompanyInfoCallback(this));
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  private void relieveCompany(int companyId, int relieveType)
  {
    try
    {
      // The reply goes to RelieveCompanyCallback. A thrown exception is printed and nothing is
      // shown to the user.
      ApiClient.relieveCompany(companyId, relieveType, new RelieveCompanyCallback(this));
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  View.OnClickListener clickListener = new RelieveClickListener(this);
  /**
   * Built with the no-argument Handler constructor during construction, so it is bound to the
   * looper of the thread that creates the activity, which for an Android activity is the main
   * thread.
   */
  Handler handler = new CompanyManagerHandler(this);
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_company_manager);
    this.context = this;
    bindViews();
    setupTitleAndInfo();
    bindListeners();
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    requestCompanyInfo();
  }

  /** The title's back text and the relieve button. */
  static class RelieveClickListener
    implements View.OnClickListener
  {
    private final CompanyManagerActivity activity;
    
    RelieveClickListener(CompanyManagerActivity activity)
    {
      this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
      if (v.getId() == R.id.id_left_text) {
        this.activity.finish();
      } else if (v.getId() == R.id.btnRelieveCompany) {
        // Uses the id of the session's company, not the id from the detail reply.
        this.activity.relieveCompany(SessionManager.getInstance().getCompany().getId(), this.activity.relieveStateOne);
      }
    }
  }
  
  /**
   * 0 shows the text in obj; 1 shows the company details in obj (a JSONObject); 2 shows the text
   * in obj and hides the relieve action, which is done.
   */
  static class CompanyManagerHandler
    extends Handler
  {
    private final CompanyManagerActivity activity;
    
    CompanyManagerHandler(CompanyManagerActivity activity)
    {
      this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case 0: 
        Toast.makeText(this.activity.context, (String)msg.obj, Toast.LENGTH_SHORT).show();
        break;
      case 1: 
        // The cast matches what CompanyInfoCallback posts under what 1, the data object of the
        // reply.
        JSONObject company = (JSONObject)msg.obj;
        // optString gives an empty string for a missing key, so a reply without companyName blanks
        // the name instead of keeping the cached one.
        this.activity.companyNameText.setText(company.optString("companyName"));
        this.activity.companyNumberText.setText(String.format(this.activity.getResources().getString(R.string.company_number), new Object[] { company.optString("companyNumber") }));
        break;
      case 2: 
        Toast.makeText(this.activity.context, (String)msg.obj, Toast.LENGTH_SHORT).show();
        // After a successful relieve the whole section is hidden, so the button can't be pressed
        // again while this screen lives.
        this.activity.relieveLayout.setVisibility(View.GONE);
        break;
      }
    }
  }
  
  /** The company details reply: {"rs":1,"data":{...}}, else {"rs":0,"msg":...}. */
  static class CompanyInfoCallback
    extends JsonHttpResponseHandler
  {
    private final CompanyManagerActivity activity;
    
    CompanyInfoCallback(CompanyManagerActivity activity)
    {
      this.activity = activity;
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
      // optInt returns 0 when rs is missing or not a number, so such replies take the error branch
      // and show msg.
      if (response.optInt("rs") == 1) {
        this.activity.handler.obtainMessage(1, response.optJSONObject("data")).sendToTarget();
      } else {
        this.activity.handler.obtainMessage(0, response.optString("msg")).sendToTarget();
      }
    }
  }
  
  /** The relieve reply: rs 1 when done; msg tells the result either way. */
  static class RelieveCompanyCallback
    extends JsonHttpResponseHandler
  {
    private final CompanyManagerActivity activity;
    
    RelieveCompanyCallback(CompanyManagerActivity activity)
    {
      this.activity = activity;
    }
    
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
      // Both outcomes carry msg. Only rs 1 selects what 2, which also hides the relieve section.
      this.activity.handler.obtainMessage(response.optInt("rs") == 1 ? 2 : 0, response.optString("msg")).sendToTarget();
    }
  }
}
