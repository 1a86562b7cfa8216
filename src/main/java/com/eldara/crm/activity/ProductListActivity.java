/*
 * Shows the product lines attached to one sales opportunity and lets the user edit them before
 * sending them back to the server. getSalesProducts loads the server's records into two lists that
 * start out holding the same maps: listInfos keeps what the server returned, and tempInfos is the
 * working copy that add, update and remove change. Cancelling edit mode rebuilds tempInfos and the
 * totals from listInfos. Saving posts tempInfos, then clears both lists and reloads. productItem
 * and total_money are kept in step with tempInfos, and every change updates the two header text
 * views.
 */
package com.eldara.crm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.adapter.ProductListAdapter;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 普通页面
     */
    public static final int NORMAL_PAGE = 1;
    /**
     * 编辑页面
     */
    public static final int EDIT_PAGE = 2;

    /**
     * Current mode, NORMAL_PAGE or EDIT_PAGE. It is static, so every instance of this screen
     * shares it, and setValues resets it to NORMAL_PAGE on each create.
     */
    public static int page;
    protected static final String TAG = "ProductListActivity";
    /*UI*/
    private Context mContext = ProductListActivity.this;

    /**
     * Created in setValues over listInfos. After that, each refresh hands it tempInfos, so the
     * list view shows the working copy.
     */
    private ProductListAdapter mAdapter;
    private TitleView mTitleView;
    private TextView rightText;
    private TextView product_number_tv;
    private TextView product_total_tv;
    private TextView product_to_add_tv;
    private ListView mListView;

    /**
     * 存放初始数据的集合
     */
    private List<Map<String, Object>> listInfos = new ArrayList<Map<String, Object>>();
    /**
     * 加载数据临时存放的集合
     */
    private List<Map<String, Object>> tempInfos = new ArrayList<Map<String, Object>>();
    /**
     * Read from the "crmId" extra in setValues. getSalesProducts sends it to select the records,
     * and the save payload sends it as "salesOpporId".
     */
    public String salesOpporId;
    public String customerId;
    /*内部变量*/
    private int productItem;  // 商品个数
    /**
     * Sum of total_money over tempInfos. The load, cancel and add paths add through
     * BigDecimal.valueOf, so 0.1 plus 0.2 gives 0.3 rather than the plain double result
     * 0.30000000000000004.
     */
    private double total_money = 0;  //总额
    private boolean isEdit = false;

    /**
     * The calls must run in this order. findView creates rightText and the title listeners.
     * setValues reads salesOpporId and creates mAdapter before getSalesProducts and performClick
     * use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        findView();
        setValues();
        setListener();
        showDialog_y(this, "加载中...");
        getSalesProducts();
        // Enters edit mode at once, before the asynchronous load has finished. tempInfos may still
        // be empty here, and the response later fills it in place.
        if (isEdit) {//默认为修改状态
            rightText.performClick();
        }
    }


    /**
     * Redraws the header from the in-memory count and total each time the screen returns to the
     * front, for example after ProductToAddActivity closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        product_to_add_tv.setText("添加产品");
        //初始化TOP中的内容
        product_number_tv.setText(productItem+"");
        product_total_tv.setText(total_money+"");
    }

    private void findView() {
        mTitleView = new TitleView(this);
        mTitleView = (TitleView) findViewById(R.id.id_crm_titleView);
        rightText = (TextView) mTitleView.findViewById(R.id.id_right_text);
        product_number_tv = (TextView) findViewById(R.id.product_number_tv);
        product_total_tv = (TextView) findViewById(R.id.product_total_tv);
        product_to_add_tv = (TextView) findViewById(R.id.product_to_add_tv);
        mListView = (ListView) findViewById(R.id.product_iv);

        //初始化
        mTitleView.setTitle(0, "产品清单", 0, "编辑");
        mTitleView.setTextColor(0, getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
        mTitleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
        mTitleView.setBackColor(getResources().getColor(R.color.titleBackground));
        // The first listener handles the left button, which is back in normal mode and cancel in
        // edit mode. The fourth listener handles the right button, which is edit in normal mode
        // and save in edit mode.
        mTitleView.setListeners(new View.OnClickListener() {//返回
                    @Override
                    public void onClick(View v) {
                        // Cancel discards every add, update and remove made to tempInfos. It
                        // copies the listInfos maps back and recomputes the count and total from
                        // their "total_money" values, so the header again matches the last server
                        // load.
                        if (page != NORMAL_PAGE) {
                            //显示标题栏普通页面
                            page = NORMAL_PAGE;
                            mTitleView.setTitle(0, "产品清单", 0, "编辑");
                            mTitleView.setTextColor(0, getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
                            mTitleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
                            //底部布局清空
                            product_to_add_tv.setVisibility(View.INVISIBLE);
                            //把所有的临时数据累加到数组
                            tempInfos.clear();
                            total_money=0;
                            for (Map<String, Object> map : listInfos) {
                                tempInfos.add(map);
                                total_money = BigDecimal.valueOf(total_money).add(BigDecimal.valueOf(Double.parseDouble(map.get("total_money") + ""))).doubleValue();
                            }
                            productItem = tempInfos.size();

                            Log.i(TAG, "listInfos--->" + listInfos.toString());
                            Log.i(TAG, "tempInfos--->" + tempInfos.toString());
                            if (null == mAdapter) {
                                mAdapter = new ProductListAdapter(mContext, tempInfos);
                                mListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.refresh(tempInfos);
                            }
                            product_number_tv.setText(productItem+"");
                            product_total_tv.setText(total_money + "");
                        } else {
                            finish();
                        }
                    }
                }, null, null, new View.OnClickListener() {//编辑
                    @Override
                    public void onClick(View v) {
                        // The same right button toggles modes. From NORMAL_PAGE it switches to
                        // edit and shows the add-product text; from EDIT_PAGE it saves.
                        if (page == NORMAL_PAGE) {
                            //显示标题栏编辑页面
                            page = EDIT_PAGE;
                            mTitleView.setTitle(R.string.str_cancel, "产品清单", 0, R.string.save);
                            mTitleView.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
                            mTitleView.setBackground(0, 0, 0, 0);
                            //底部布局联动
                            product_to_add_tv.setVisibility(View.VISIBLE);
                            mAdapter.refresh(tempInfos);
                        } else {
                            //显示标题栏普通页面
                            page = NORMAL_PAGE;
                            mTitleView.setTitle(0, "产品清单", 0, "编辑");
                            mTitleView.setTextColor(0, getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
                            mTitleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);

                            //底部布局清空
                            product_to_add_tv.setVisibility(View.INVISIBLE);
                            // Builds the save payload {"salesOpporId", "custId", "products":
                            // [...]}. Each map's "product_id" goes out as "id" and "product_name"
                            // as "name". The map's own "id", "remark" and "path" are not sent, and
                            // putOpt leaves out any key whose value is null.
                            JSONArray ja = new JSONArray();
                            JSONObject jo_top = new JSONObject();
                            try {
                                for (Map<String, Object> map : tempInfos) {
                                    JSONObject jo = new JSONObject();

                                    jo.putOpt("id", map.get("product_id"));
                                    jo.putOpt("unit", map.get("unit"));
                                    jo.putOpt("name", map.get("product_name"));
                                    jo.putOpt("standard_price", map.get("standard_price"));
                                    jo.putOpt("unit_price", map.get("unit_price"));
                                    jo.putOpt("amount", map.get("amount"));
                                    jo.putOpt("discount", map.get("discount"));
                                    jo.putOpt("total_money", map.get("total_money"));

                                    ja.put(jo);
                                }
                                jo_top.putOpt("salesOpporId", salesOpporId);
                                jo_top.putOpt("custId", customerId);
                                jo_top.put("products", ja);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs even if building the JSON threw, so in that case whatever was
                            // built before the exception is what gets sent.
                            showDialog_y(mContext, "加载中...");
                            editSoProduts(jo_top);
                        }
                    }
                }
        );
        product_to_add_tv.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the extras that getSalesProducts and the save payload depend on. It must run before
     * getSalesProducts in onCreate, or salesOpporId is still null.
     */
    private void setValues() {
        salesOpporId = getIntent().getStringExtra("crmId");
        customerId = getIntent().getStringExtra("customerId");
        page = NORMAL_PAGE;  //默认初始状态
        mAdapter = new ProductListAdapter(mContext, listInfos); //初始化数据
        mListView.setAdapter(mAdapter);
    }

    private void setListener() {
        product_to_add_tv.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses tempInfos, which the adapter displays after each refresh, to find the
                // tapped row. "product_id" is turned into a string and parsed, so a record loaded
                // without one passes -1.
                Map<String, Object> map = tempInfos.get(position);
                Intent intent = new Intent(mContext, ProductDetailsActivity.class);
                intent.putExtra("productId", Integer.parseInt(map.get("product_id") + ""));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_to_add_tv:
                //去添加/选择产品
                startActivityForResult(new Intent(this, ProductToAddActivity.class).putExtra("productItem", productItem).putExtra("total_money", total_money), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each map returned under code 1 is appended to tempInfos through addTempProductData, so
        // each needs a numeric "total_money".
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            List<Map<String, Object>> infos = (List<Map<String, Object>>) data.getSerializableExtra("data");
            for (Map<String, Object> map : infos) {
                addTempProductData(map);
            }
        }

        //编辑详情页面返回
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            int position = data.getIntExtra("position", -1);//哪一条数据
            List<Map<String, Object>> infos = null;
            if (null != data.getSerializableExtra("data")) {//非 删除
                infos = (List<Map<String, Object>>) data.getSerializableExtra("data");
            }
            if (position != -1) {
                if (null != infos) {
                    updateTempProductData(position, infos.get(0));
                } else {
                    removeTempProductData(position);
                }
            }
        }
    }

    /**
     * Back behaves like the title's left button. In edit mode it discards the working copy,
     * returns to normal mode and consumes the key. In normal mode it finishes the activity. Other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (page != NORMAL_PAGE) {
                //显示标题栏普通页面
                page = NORMAL_PAGE;
                mTitleView.setTitle(0, "产品清单", 0, "编辑");
                mTitleView.setTextColor(0, getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
                mTitleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
                //底部布局清空
                product_to_add_tv.setVisibility(View.INVISIBLE);
                //把所有的临时数据累加到数组
                tempInfos.clear();
                total_money=0;
                for (Map<String, Object> map : listInfos) {
                    tempInfos.add(map);
                    total_money = BigDecimal.valueOf(total_money).add(BigDecimal.valueOf(Double.parseDouble(map.get("total_money") + ""))).doubleValue();
                }
                productItem = tempInfos.size();

                Log.i(TAG, "listInfos--->" + listInfos.toString());
                Log.i(TAG, "tempInfos--->" + tempInfos.toString());
                if (null == mAdapter) {
                    mAdapter = new ProductListAdapter(mContext, tempInfos);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.refresh(tempInfos);
                }
                product_number_tv.setText(productItem+"");
                product_total_tv.setText(total_money + "");

            } else {
                finish();
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;

    }

    /**
     * 查询销售机会产品列表
     */
    private void getSalesProducts() {
        try {
            ApiMethod.getSalesProducts(salesOpporId, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.i(TAG, "statusCode---->" + statusCode);
                    dismissDialog();
                    // A status of 0 means no HTTP response arrived, which is why it shows the
                    // no-network message. Other statuses only log and close the dialog.
                    if (statusCode == 0) {
                        Toast.makeText(mContext, "无法连接到网络，请检查您的网络配置!", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.i(TAG, "statusCode---->" + statusCode);
                    dismissDialog();
                    if (statusCode == 404) {
                        Toast.makeText(mContext, "服务器无法连接！", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    dismissDialog();
                    // The call succeeded only when "rs" is 1. Any other value shows the server's
                    // "msg" text. A null response just closes the dialog.
                    if (null != response && 1 == response.optInt("rs")) {
                        try {
                            // A single top-level "path" is copied into every record map,
                            // presumably as the base for "product_picture".
                            String path = response.optString("path", "");
                            Log.i(TAG, "path------------>" + path);
                            JSONArray data = response.getJSONArray("data");
                            Log.i(TAG, "data------------>" + data.toString());
                            total_money = 0;
                            for (int i = 0; i < data.length(); i++) {
                                // Missing numeric fields default to -1, except total_money, which
                                // defaults to 0 so a missing value adds nothing to the sum.
                                // Missing strings default to "". "remark" always starts empty.
                                Map<String, Object> map = new HashMap<String, Object>();
                                JSONObject info = data.getJSONObject(i);
                                map.put("id", info.optInt("id", -1));
                                map.put("unit", info.optString("unit", ""));
                                map.put("amount", info.optInt("amount", -1));
                                map.put("product_id", info.optInt("product_id", -1));
                                map.put("unit_price", info.optDouble("unit_price", -1));
                                map.put("product_name", info.optString("product_name", ""));
                                map.put("product_picture", info.optString("product_picture", ""));
                                map.put("standard_price", info.optDouble("standard_price", -1));
                                map.put("total_money", info.optDouble("total_money", 0));
                                map.put("discount", info.optInt("discount", -1));
                                map.put("remark", "");
                                map.put("path", path);

                                total_money = BigDecimal.valueOf(total_money).add(BigDecimal.valueOf(info.optDouble("total_money", 0))).doubleValue();

                                // The same map object goes into both lists, so until a row is
                                // replaced through updateTempProductData, listInfos and tempInfos
                                // point at identical maps.
                                listInfos.add(map);
                                tempInfos.add(map);
                            }
                            productItem = tempInfos.size();
                            product_number_tv.setText(productItem + "");
                            product_total_tv.setText(total_money + "");
                            if (null == mAdapter) {
                                mAdapter = new ProductListAdapter(mContext, tempInfos);
                                mListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.refresh(tempInfos);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (null != response) {
                        try {
                            Toast.makeText(mContext, "" + response.get("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 临时数据提交
     *
     * @param job 提交的产品数据
     */
    private void editSoProduts(JSONObject job) {
        try {
            ApiMethod.editSoProduts(job, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, "response---->" + response.toString());
                    dismissDialog();
                    try {
                        // "rs" is read as a string and parsed. A non-numeric value throws
                        // NumberFormatException, which is caught and logged, and the toast does
                        // not appear.
                        int rs = Integer.parseInt(response.get("rs") + "");
                        if (1 == rs) {
                            // The literal 0 is the value of Toast.LENGTH_SHORT.
                            Toast.makeText(mContext, "修改成功", 0).show();
                            listInfos.clear();
                            tempInfos.clear();
                            // The dialog closed just above is opened again for the reload, and the
                            // reload's own handlers close it.
                            showDialog_y(mContext, "加载中...");
                            getSalesProducts();
                        } else {
                            Toast.makeText(mContext, response.get("msg") + "", 0).show();
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i(TAG, "statusCode---->" + statusCode);
                    dismissDialog();
                    if (statusCode == 0) {
                        Toast.makeText(mContext, "无法连接到网络，请检查您的网络配置!", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.i(TAG, "statusCode---->" + statusCode);
                    dismissDialog();
                    if (statusCode == 404) {
                        Toast.makeText(mContext, "服务器无法连接！", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从外部添加临时数据,更新UI
     *
     * @param map 新增记录的数据
     */
    public void addTempProductData(Map<String, Object> map) {
        tempInfos.add(map);
        productItem += 1;
        total_money = BigDecimal.valueOf(total_money).add(BigDecimal.valueOf(Double.parseDouble(map.get("total_money") + ""))).doubleValue();
        product_number_tv.setText(productItem + "");
        product_total_tv.setText(total_money + "");
        mAdapter.refresh(tempInfos);
    }

    /**
     * 从外部更新临时数据,更新UI
     *
     * @param position 哪一条记录； map 更新记录的数据
     */
    public void updateTempProductData(int position, Map<String, Object> map) {
        // The old value must be read before the set call below overwrites that entry.
        double oldTotapMoney = Double.parseDouble(tempInfos.get(position).get("total_money") + ""); // 旧数据
        tempInfos.set(position, map);
        total_money = total_money - oldTotapMoney + Double.parseDouble(map.get("total_money") + "");
        product_number_tv.setText(productItem + "");
        product_total_tv.setText(total_money + "");
        mAdapter.refresh(tempInfos);
    }

    /**
     * 从外部删除临时数据,更新UI
     *
     * @param position 哪一条记录需要删除
     */
    public void removeTempProductData(int position) {
        // The amount is read before remove, because after removal that index points at the next
        // row.
        double totapMoney = Double.parseDouble(tempInfos.get(position).get("total_money") + ""); // 旧数据
        tempInfos.remove(position);
        total_money = total_money - totapMoney;
        productItem -= 1;
        product_number_tv.setText(productItem + "");
        product_total_tv.setText(total_money + "");
        mAdapter.refresh(tempInfos);
    }
}
