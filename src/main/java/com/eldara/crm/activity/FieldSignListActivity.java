package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.b.d_2;
import com.a.a.b.f_2;
import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.data.prefs.SessionManager;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.photo.selection.PhotoSelection;
import com.eldara.crm.widget.FilterPopup;
import com.eldara.crm.widget.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged, filterable list of field signs with pull to refresh and load more. Comment counts are
 * updated from the detail screen's result.
 */
public class FieldSignListActivity extends BaseActivity implements View.OnClickListener {
    private View titleLayout;
    private ImageView leftButton;
    TextView centerText;
    private ImageView rightButton;

    XListView listView;
    SignListAdapter adapter;
    /**
     * Pages are requested pageSize at a time. pageIndex is 1-based and starts at 1.
     */
    int pageSize;
    int pageIndex;

    String[] filterItems;

    d_2 headOptions;
    d_2 noImageOptions;

    /**
     * 1-based position in filterItems. It is read back from the session in onCreate and saved in
     * onPause.
     */
    int filterType = 1;

    CrmApplication app;
    FilterPopup filterPopup;

    boolean loading = false;
    ArrayList items;
    /**
     * Refresh results are parsed here first, so items keeps the old rows until the whole response
     * has parsed.
     */
    ArrayList tempItems;
    RelativeLayout noDataLayout;
    Handler handler = new ListHandler(this);
    int loadedCount;
    int totalCount;

    private void initViews(){
        titleLayout = this.findViewById(R.id.fieldsign_title_layout);

        leftButton = (ImageView) findViewById(R.id.id_left_text);
        leftButton.setOnClickListener(this);

        centerText = (TextView) findViewById(R.id.id_center_text);
        centerText.setOnClickListener(this);

        rightButton = (ImageView) findViewById(R.id.id_right_text);
        rightButton.setOnClickListener(this);

        // filterType must lie between 1 and filterItems.length. Any other value throws
        // ArrayIndexOutOfBoundsException.
        centerText.setText(filterItems[filterType - 1]);

        noDataLayout = (RelativeLayout) findViewById(R.id.fieldsign_list_no_data_layout);

        adapter = new SignListAdapter(this);
        listView = (XListView) findViewById(R.id.fieldsign_list);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new ListRefreshListener(this));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListItemClickListener(this));
        loadData();
        // Opening the list clears the field sign notice flag.
        SessionManager.getInstance().setFieldSignNotice(false);
    }

    /**
     * Same request as loadData, but the result goes to a different callback.
     */
    private void loadList(int pageSize, int pageIndex){
        ApiClient.getFieldSignList(pageSize, pageIndex, filterType,  new ListLoadCallback(this));
    }

    private void deleteSign(long id){
        // The id is passed to the callback so the deleted row can be matched.
        ApiClient.deleteFieldSign(id, new DeleteCallback(this, id));
    }
    /**
     * Appends to items without checking for duplicates. If an entry lacks either array,
     * JSONException stops the loop, the rows already added stay, and no message is sent.
     */
    private void parseItems(JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            SignItem item = new SignItem(this);
            item.setCommentCount(json.optInt("commCount", 0));
            item.setAddress(json.optString("address", ""));
            item.setCustomerId(json.optInt("customerId", 0));
            item.setCustomerName(json.optString("customerName", ""));
            item.setContactId(json.optInt("contactId", 0));
            item.setContactName(json.optString("contactName", ""));
            item.setCheckinId(json.optInt("checkinId", 0));
            item.setCheckinContent(json.optString("checkinContent", ""));
            item.setCreateDate(json.optLong("createDate", 0));
            item.setGeoPositionDesc(json.optString("geoPositionDesc", ""));
            item.setLatitude(json.optDouble("latitude", 0));
            item.setPrecision(json.optDouble("precisions", 0));
            item.setLiveTime(json.optInt("liveTime", 0));

            JSONArray attachments = json.getJSONArray("checkinAttachments");
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < attachments.length(); j++) {
                JSONObject attachment = attachments.getJSONObject(j);
                // Each attachment overwrites the creator name, so the last one wins. With no
                // attachments the name is never set.
                item.setCreateUserName(attachment.optString("createUserName", ""));

                int type = attachment.optInt("attachmentType", 1);
                if (type == 1) {
                    sb.append(attachment.optString("attachmentPath", "")).append(",");
                }
                else if (type == 2) {
                    item.setVoicePath(attachment.optString("attachmentPath", ""));
                    item.setVoiceName(attachment.optString("attachmentName", ""));
                }
            }
            // The trailing comma is cut only when there are images: "a.jpg,b.jpg," becomes
            // "a.jpg,b.jpg". Without images, imagePaths is left unset.
            if (!sb.toString().equals("")) {
                item.setImagePaths(sb.toString().substring(0, sb.toString().length() - 1));
            }

            sb = new StringBuilder();
            JSONArray reciveUsers = json.getJSONArray("checkinReciveUsers");
            for (int j = 0; j < reciveUsers.length(); j++) {
                JSONObject reciver = reciveUsers.getJSONObject(j);
                // Commas go only between ids, with none trailing. A missing id appends "", which
                // gives "12,,34".
                sb.append(reciver.optString("receiveUserId", ""));
                if (j < reciveUsers.length() -1)
                    sb.append(",");
                // Each receiver overwrites the creator id, so the last receiver wins.
                item.setCreateUserId(reciver.optInt("createUserId", 0));
            }
            item.setReceiveUserIds(sb.toString());
            items.add(item);
        }
        handler.sendEmptyMessage(0);
    }
    /**
     * Uses the same field mapping as parseItems, so a change to one must be made in both.
     */
    private void parseRefresh(JSONArray array) throws JSONException {
        tempItems.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            SignItem item = new SignItem(this);
            item.setCheckinId(json.optInt("checkinId", 0));
            item.setCommentCount(json.optInt("commCount", 0));
            item.setAddress(json.optString("address", ""));
            item.setCustomerId(json.optInt("customerId", 0));
            item.setCustomerName(json.optString("customerName", ""));
            item.setContactId(json.optInt("contactId", 0));
            item.setContactName(json.optString("contactName", ""));
            item.setCheckinContent(json.optString("checkinContent", ""));
            item.setCreateDate(json.optLong("createDate", 0));
            item.setGeoPositionDesc(json.optString("geoPositionDesc", ""));
            item.setLatitude(json.optDouble("latitude", 0));
            item.setPrecision(json.optDouble("precisions", 0));
            item.setLiveTime(json.optInt("liveTime", 0));

            JSONArray attachments = json.getJSONArray("checkinAttachments");
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < attachments.length(); j++) {
                JSONObject attachment = attachments.getJSONObject(j);
                item.setCreateUserName(attachment.optString("createUserName", ""));
                int type = attachment.optInt("attachmentType", 1);
                if (type == 1) {
                    sb.append(attachment.optString("attachmentPath", "")).append(",");
                }
                else if (type == 2) {
                    item.setVoicePath(attachment.optString("attachmentPath", ""));
                    item.setVoiceName(attachment.optString("attachmentName", ""));
                }
            }
            if (!sb.toString().equals("")) {
                item.setImagePaths(sb.toString().substring(0, sb.toString().length() - 1));
            }

            sb = new StringBuilder();
            JSONArray reciveUsers = json.getJSONArray("checkinReciveUsers");
            for (int j = 0; j < reciveUsers.length(); j++) {
                JSONObject reciver = reciveUsers.getJSONObject(j);
                sb.append(reciver.optString("receiveUserId", ""));
                if (j < reciveUsers.length() -1)
                    sb.append(",");
                item.setCreateUserId(reciver.optInt("createUserId", 0));
            }
            item.setReceiveUserIds(sb.toString());
            tempItems.add(item);
        }
        // The swap happens only after every entry has parsed. A JSONException above therefore
        // leaves the shown list untouched.
        items.clear();
        items.addAll(tempItems);
        handler.sendEmptyMessage(1);
    }

    private void initFilter(){
        // Reads the same array resource as the field of the same name, which it shadows here.
        String[] filterItems = this.getResources().getStringArray(R.array.FieldSignFilter);
        filterPopup = new FilterPopup(this, filterItems, 0);
        filterPopup.setCallback(new FilterCallback(this));
        filterPopup.setOnSelectListener(new FilterSelectListener(this));
    }

    final void loadData(){
        ApiClient.getFieldSignList(pageSize, pageIndex, filterType,  new ListCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Only results for request 101 are applied. id and count come from the detail screen's
        // finish(), and only the first row with that checkinId is updated.
        if (resultCode == RESULT_OK && requestCode == 101){
            int id = intent.getIntExtra("id", -1);
            int count = intent.getIntExtra("count", -1);
            for (int i = 0; i < items.size(); i++) {
                SignItem item = (SignItem)items.get(i);
                if (item.getCheckinId() == id){
                    item.setCommentCount(count);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_left_text:
                finish();
                break;
            case R.id.id_right_text:
            case R.id.id_center_text:
                // The title and filter buttons both toggle the same popup, anchored under the
                // title layout.
                if (filterPopup.popupWindow.isShowing()){
                    filterPopup.dismiss();
                }
                else{
                    filterPopup.show(titleLayout);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fieldsign_list);

        // Both lists must exist before initViews, since it starts the first load.
        items = new ArrayList();
        tempItems = new ArrayList();

        headOptions = new f_2()
                .a(R.drawable.icon_default_head)
                .b(R.drawable.icon_default_head)
                .c(R.drawable.icon_default_head)
                .a(true).b(true)
                .a(new com.a.a.b.c.c(20))
                .d();

        noImageOptions = new f_2()
                .a(R.drawable.icon_no_img_data)
                .b(R.drawable.icon_no_img_data)
                .c(R.drawable.icon_no_img_data)
                .a(true).b(true)
                .d();
        app = (CrmApplication) getApplication();

        // All of these must be set before initViews. It reads filterType and filterItems for the
        // title and starts the load with pageSize, pageIndex and filterType.
        pageSize = 10;
        pageIndex = 1;
        filterType = SessionManager.getInstance().getFieldSignFilter();
        filterItems = getResources().getStringArray(R.array.FieldSignFilter);
        initViews();
        initFilter();
    }

    @Override
    protected void onPause() {
        // Saved before super.onPause so that the next onCreate restores the same filter.
        SessionManager.getInstance().setFieldSignFilter(filterType);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every time this screen comes to the front, the shared photo selection is emptied and its
        // count reset, keeping both in step.
        PhotoSelection.selectedPhotos.clear();
        PhotoSelection.selectedCount = 0;
    }
}
