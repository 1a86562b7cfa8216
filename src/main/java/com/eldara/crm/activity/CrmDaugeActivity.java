package com.eldara.crm.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.widget.TitleView;

public class CrmDaugeActivity
  extends BaseActivity
{
  LinearLayout dashboardContainer;
  RelativeLayout progressLayout;
  private TitleView titleView;
  boolean needLoad = true;
  
  private int[] iconResIds = { R.drawable.icon_dashboard1, R.drawable.icon_dashboard2, R.drawable.icon_dashboard3, R.drawable.icon_dashboard4, R.drawable.icon_dashboard5, R.drawable.icon_dashboard6, R.drawable.icon_dashboard7, R.drawable.icon_dashboard8, R.drawable.icon_dashboard9, R.drawable.icon_dashboard10 };
  
  /**
   * Builds one dashboard row and appends it. Only index picks the icon; the other values go to the
   * click listener.
   */
  final void addDashboardItem(int index, String title, int id, String model, String badge, String memo)
  {
    // With a null parent the item root's layout_* attributes are ignored and addView applies
    // default LinearLayout params.
    View view = LayoutInflater.from(this).inflate(R.layout.item_dauge, null);
  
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
    // Rows appear in call order, and nothing here clears the container first.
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
    // 4 is View.INVISIBLE, so the right slots are hidden but keep their space and the title stays
    // in place.
    this.titleView.setVisibilities(0, 0, 4, 4);
    this.titleView.setOnClickListeners(new DaugeBackClickListener(this), null, null, null);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // needLoad starts true; while it stays true, every resume sends another dashboard request.
    if (this.needLoad) {
      ApiClient.getDashboards(1, 10, new DashboardCallback(this));
    }
  }
}
