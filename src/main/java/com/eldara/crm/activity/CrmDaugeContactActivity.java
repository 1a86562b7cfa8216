/*
 * Lets the user pick who a dashboard should cover: a department or company members. A two-row list
 * built by ContactTypeAdapter from fixed titles and icons opens the department picker or the
 * member picker for a result. onActivityResult turns that pick into ids, objectType and name
 * extras, returns them with RESULT_OK and finishes. The title's left text goes back without a
 * result.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.crm.R;
import com.eldara.crm.widget.TitleView;

import java.util.ArrayList;
import java.util.Map;

public class CrmDaugeContactActivity
  extends BaseActivity
  implements View.OnClickListener, AdapterView.OnItemClickListener
{
  private TitleView titleView;
  private ListView listView;
  
  private void setupViews()
  {
    this.titleView = ((TitleView)findViewById(R.id.id_crm_titleView));
    this.titleView.setTextColors(0, getResources().getColor(R.color.white), 0, 0);
    this.titleView.setImageResources(R.drawable.crm_back_btn, 0, 0, 0);
    this.titleView.setBackColor(getResources().getColor(R.color.titleBackground));
    this.titleView.setTexts(Integer.valueOf(0), Integer.valueOf(R.string.contact), Integer.valueOf(0), Integer.valueOf(0));
    
    this.titleView.setOnClickListeners(this, null, null, null);
    
    this.listView = ((ListView)findViewById(R.id.id_modify_state_list));
    // Row 0 reads "company departments" and row 1 "company members". This order must match the
    // positions handled in onItemClick.
    String[] titles = { "公司部门", "公司成员" };
    int[] imageRes = { R.drawable.depart_img, R.drawable.default_avatar };
    ContactTypeAdapter adapter = new ContactTypeAdapter(this, titles, imageRes);
    this.listView.setAdapter(adapter);
    this.listView.setOnItemClickListener(this);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // A department was picked
    if ((requestCode == 200) && (resultCode == -1))
    {
      // -1 is Activity.RESULT_OK. The department's id goes out as a string under ids with
      // objectType 2; for example, departId 7 gives ids "7".
      Intent intent = new Intent();
      int id = data.getExtras().getInt("departId");
      String name = data.getExtras().getString("departName");
      intent.putExtra("ids", id + "");
      intent.putExtra("objectType", 2);
      intent.putExtra("name", name);
      setResult(-1, intent);
      finish();
    }
    // Members were picked; their ids are joined with commas
    if ((requestCode == 201) && (resultCode == -1))
    {
      // persons is read as a list of maps holding userId and userName. A null or empty list sets
      // no result, and the activity stays open.
      ArrayList<Map> selectPerson = (ArrayList)data.getSerializableExtra("persons");
      if ((selectPerson != null) && (selectPerson.size() > 0))
      {
        Intent intent = new Intent();
        StringBuilder builder = new StringBuilder();
        // Joins the ids without a trailing comma: userIds 5, 9 and 12 give "5,9,12".
        for (int i = 0; i < selectPerson.size(); i++)
        {
          builder.append(selectPerson.get(i).get("userId"));
          if (i != selectPerson.size() - 1) {
            builder.append(",");
          }
        }
        intent.putExtra("ids", builder.toString());
        intent.putExtra("objectType", 1);
        // Only the first member's name is returned, however many members were picked.
        intent.putExtra("name", selectPerson.get(0).get("userName").toString());
        setResult(-1, intent);
        finish();
      }
    }
  }
  
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.id_left_text: 
      // Leaving this way sets no result, so the caller receives RESULT_CANCELED.
      onBackPressed();
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.modify_active_state);
    setupViews();
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    Intent intent = new Intent();
    // Request codes 200 for departments and 201 for members tell the two replies apart in
    // onActivityResult. The openWay and selectMode extras are passed on to those screens as they
    // are.
    if (position == 0)
    {
      intent.setClass(this, DepartActivity.class);
      intent.putExtra("openWay", 1);
      startActivityForResult(intent, 200);
    }
    if (position == 1)
    {
      intent.setClass(this, ContactlistActivity.class);
      intent.putExtra("openWay", 4);
      intent.putExtra("selectMode", 1);
      startActivityForResult(intent, 201);
    }
  }

  /** The two kinds of people filter, each an icon and a title. */
  static class ContactTypeAdapter extends BaseAdapter
  {
    private final Context context;
    private final String[] titles;
    private final int[] imageRes;

    ContactTypeAdapter(Context context, String[] titles, int[] imageRes)
    {
      this.context = context;
      this.titles = titles;
      this.imageRes = imageRes;
    }

    @Override
    public int getCount()
    {
      // The row count follows titles, so imageRes must be at least as long.
      return this.titles.length;
    }

    @Override
    public Object getItem(int position)
    {
      return this.titles[position];
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // Reuses a recycled row when the list offers one and inflates only otherwise. The icon and
      // title are set every time because a recycled row still shows its old data.
      if (convertView == null) {
        convertView = LayoutInflater.from(this.context).inflate(R.layout.item_dauge, parent, false);
      }
      ((ImageView)convertView.findViewById(R.id.dauge_iv)).setImageResource(this.imageRes[position]);
      ((TextView)convertView.findViewById(R.id.dauge_name)).setText(this.titles[position]);
      return convertView;
    }
  }
}
