/*
 * Shows the locations the caller passes under locationDatas so one can be picked, with a cancel
 * text on the left of the title. onCreate binds the views, configures the title and hands the list
 * to a LocationListAdapter. It then attaches the item and back listeners, which are created when
 * the activity is constructed.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldara.crm.R;
import com.eldara.crm.adapter.LocationListAdapter;
import com.eldara.crm.widget.TitleView;

import java.util.ArrayList;

public class CrmLocationListActivity
  extends BaseActivity
{
  private TitleView titleView;
  ListView locationListView;
  private LocationListAdapter adapter;
  private ArrayList locations;
  
  public CrmLocationListActivity() {}
  
  private void bindViews()
  {
    this.titleView = ((TitleView)findViewById(R.id.id_crm_titleView));
    this.locationListView = ((ListView)findViewById(R.id.locationInfoList));
  }
  
  private void setupTitleAndList()
  {
    // The list comes only from the intent; this screen does not load locations itself.
    this.locations = ((ArrayList)getIntent().getSerializableExtra("locationDatas"));
    this.titleView.setBackColor(getResources().getColor(R.color.titleBackground));
    this.titleView.setImageResources(0, 0, 0, 0);
    this.titleView.setTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white), 0, 0);
    this.titleView.setVisibilities(0, 0, 8, 8);
    this.titleView.setTexts(Integer.valueOf(R.string.cancel), Integer.valueOf(R.string.selectlocation), Integer.valueOf(0), Integer.valueOf(0));
    
    this.adapter = new LocationListAdapter(this.context);
    this.adapter.setData(this.locations);
    this.locationListView.setAdapter(this.adapter);
  }
  
  private void bindListeners()
  {
    this.locationListView.setOnItemClickListener(this.itemClickListener);
    this.titleView.setOnClickListeners(this.backClickListener, null, null, null);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_locationinfolist);
    // Must come before setupTitleAndList, which builds the adapter from this field. context has no
    // initializer and stays null until this line runs.
    this.context = this;
    bindViews();
    setupTitleAndList();
    bindListeners();
  }
  
  /**
   * Field initializers run during construction, before onCreate, so both listeners exist when
   * bindListeners attaches them.
   */
  View.OnClickListener backClickListener = new LocationBackClickListener(this);
  private AdapterView.OnItemClickListener itemClickListener = new LocationItemClickListener(this);
  private Context context;
}
