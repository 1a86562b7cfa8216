/*
 * Lists the company's dashboards and opens a chart screen for the one tapped. onResume requests
 * the dashboard list until one load has succeeded. DashboardCallback clears the list container and
 * adds one inflated row per returned item through addDashboardItem. Each row gets its own click
 * listener holding that dashboard's id, name and show types, which it passes with the logged-in
 * user's id and name to CrmDaugeDetailActivity. The needLoad flag is shared between onResume and
 * the callback, and it stops later resumes from reloading.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.domain.UserInfo;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CrmDaugeActivity
  extends BaseActivity
{
  LinearLayout dashboardContainer;
  RelativeLayout progressLayout;
  private TitleView titleView;
  /**
   * True until a reply with rs 1 arrives. A failed reply leaves it set, so the next onResume tries
   * again.
   */
  boolean needLoad = true;
  
  /**
   * Ten icons; addDashboardItem picks entry index-1 for an index from 1 to 10.
   */
  private int[] iconResIds = { R.drawable.icon_dashboard1, R.drawable.icon_dashboard2, R.drawable.icon_dashboard3, R.drawable.icon_dashboard4, R.drawable.icon_dashboard5, R.drawable.icon_dashboard6, R.drawable.icon_dashboard7, R.drawable.icon_dashboard8, R.drawable.icon_dashboard9, R.drawable.icon_dashboard10 };
  
  /**
   * Inflates one row without a parent and appends it to dashboardContainer, so rows appear in call
   * order. For example, index 3 shows icon_dashboard3, while index 0 or 11 shows icon_dashboard10.
   */
  final void addDashboardItem(int index, String title, int id, String model, String badge, String memo)
  {
    View view = LayoutInflater.from(this).inflate(R.layout.item_dauge, null);
  
    // Each row has its own listener, so a tap opens that row's dashboard.
    view.setOnClickListener(new DaugeItemClickListener(this, model, id, title, badge, memo, index));
    
    ImageView iconImage = (ImageView)view.findViewById(R.id.dauge_iv);
    int res = 0;
    // Indexes outside 1..10 fall back to the last icon
    switch (index)
    {
    case 1: 
      res = this.iconResIds[0];
      break;
    case 2: 
      res = this.iconResIds[1];
      break;
    case 3: 
      res = this.iconResIds[2];
      break;
    case 4: 
      res = this.iconResIds[3];
      break;
    case 5: 
      res = this.iconResIds[4];
      break;
    case 6: 
      res = this.iconResIds[5];
      break;
    case 7: 
      res = this.iconResIds[6];
      break;
    case 8: 
      res = this.iconResIds[7];
      break;
    case 9: 
      res = this.iconResIds[8];
      break;
    case 10: 
      res = this.iconResIds[9];
      break;
    default: 
      res = this.iconResIds[9];
    }
    iconImage.setImageResource(res);
    
    TextView text = (TextView)view.findViewById(R.id.dauge_name);
    text.setText(title);
    this.dashboardContainer.addView(view);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_crm_dauge);
    this.progressLayout = ((RelativeLayout)findViewById(R.id.id_progressBar_layout));
    this.dashboardContainer = ((LinearLayout)findViewById(R.id.dashboard_scroll));
    this.titleView = ((TitleView)findViewById(R.id.id_crm_titleView));
    this.titleView.setBackColor(getResources().getColor(R.color.titleBackground));
    
    this.titleView.setTexts(Integer.valueOf(0), Integer.valueOf(R.string.dashboard), Integer.valueOf(0), Integer.valueOf(0));
    this.titleView.setTextColors(0, getResources().getColor(R.color.white), 0, 0);
    this.titleView.setIcons(R.drawable.crm_back_btn, 0, 0, 0);
    // 0 and 4 are the values of View.VISIBLE and View.INVISIBLE.
    this.titleView.setVisibilities(0, 0, 4, 4);
    // Only the left slot gets a listener, and that listener finishes the activity.
    this.titleView.setOnClickListeners(new DaugeBackClickListener(this), null, null, null);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    if (this.needLoad) {
      // Skipped once a load has succeeded, so coming back from a chart keeps the rows already
      // shown instead of fetching them again. The reply is handled by DashboardCallback.
      ApiClient.getDashboards(1, 10, new DashboardCallback(this));
    }
  }

  /** Fills the list from the company's dashboards; needLoad is cleared once they have come. */
  static class DashboardCallback extends JsonHttpResponseHandler
  {
    private final CrmDaugeActivity activity;

    DashboardCallback(CrmDaugeActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response)
    {
      // The progress view is hidden for every reply that reaches onSuccess, whatever rs says.
      this.activity.progressLayout.setVisibility(View.GONE);
      // optInt gives 0 when rs is missing, so such a reply shows msg and leaves needLoad true.
      if (response.optInt("rs") != 1) {
        Toast.makeText(this.activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
        return;
      }
      this.activity.needLoad = false;
      JSONArray data = response.optJSONArray("data");
      // Clearing first means a reload replaces the rows instead of appending a second copy.
      this.activity.dashboardContainer.removeAllViews();
      for (int i = 0; i < data.length(); i++)
      {
        // Each item's dashboardId, dashboardName, showTypes, badge and memo feed one row. optInt
        // and optString give 0 and an empty string for missing keys.
        JSONObject item = data.optJSONObject(i);
        // The dashboard id is the scene (1..10), which also picks the icon.
        this.activity.addDashboardItem(item.optInt("dashboardId"), item.optString("dashboardName"), item.optInt("dashboardId"), item.optString("showTypes"), item.optString("badge"), item.optString("memo"));
      }
    }
  }

  static class DaugeBackClickListener implements View.OnClickListener
  {
    private final CrmDaugeActivity activity;

    DaugeBackClickListener(CrmDaugeActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
      this.activity.finish();
    }
  }

  /** Opens the dashboard's chart, at first for the logged-in user. */
  static class DaugeItemClickListener implements View.OnClickListener
  {
    private final CrmDaugeActivity activity;
    private final String model;
    private final int id;
    private final String title;

    DaugeItemClickListener(CrmDaugeActivity activity, String model, int id, String title, String badge, String memo, int index)
    {
      this.activity = activity;
      this.model = model;
      this.id = id;
      this.title = title;
    }

    @Override
    public void onClick(View v)
    {
      // Read at tap time, so the chart opens for whoever is logged in when the row is tapped.
      UserInfo user = HXPreferenceUtils.getInstance().getUserInfo();
      Intent intent = new Intent(this.activity, CrmDaugeDetailActivity.class);
      intent.putExtra("dashboardId", this.id);
      intent.putExtra("chartName", this.title);
      intent.putExtra("showTypes", this.model);
      // ids as a string, objectType 1 and name are the same extras CrmDaugeContactActivity returns
      // when members are picked; here they name the logged-in user alone.
      intent.putExtra("ids", user.getUserId() + "");
      intent.putExtra("objectType", 1);
      intent.putExtra("name", user.getUserName());
      this.activity.startActivity(intent);
    }
  }
}
