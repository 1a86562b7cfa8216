/*
 * Lists field sign-ins page by page under a chosen filter. onCreate sets page size 10, page 1 and
 * the saved filter, then initViews sets up the XListView and calls loadData. Its ListCallback
 * reply goes to parseRefresh, which replaces the list, while loading more goes through loadList
 * and ListLoadCallback to parseItems, which appends. Both post to ListHandler, which rebinds
 * SignListAdapter, toggles the empty view, ends the pull or load state and compares the row count
 * with the server total. Tapping a row opens FieldSignDetailsActivity with request 101 so its
 * comment count can be written back, and the user's own rows can be deleted.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.Constant;
import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.app.session.SessionManager;
import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.photo.util.Bimp;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.utils.ViewHolder;
import com.eldara.crm.widget.PopMenu;
import com.eldara.crm.widget.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldSignListActivity extends BaseActivity implements View.OnClickListener {
    private View titleLayout;
    private ImageView leftButton;
    TextView centerText;
    private ImageView rightButton;

    XListView listView;
    SignListAdapter adapter;
    /**
     * pageIndex is 1-based. onLoadMore raises it before the request, and loadMoreFailed lowers it
     * back.
     */
    int pageSize;
    int pageIndex;

    String[] filterItems;

    DisplayImageOptions headOptions;
    DisplayImageOptions noImageOptions;

    /**
     * The 1-based filter type sent to the server. It also indexes filterItems as filterType - 1,
     * so it must stay between 1 and the array length.
     */
    int filterType = 1;

    CrmApplication app;
    PopMenu filterPopup;

    boolean loading = false;
    /**
     * The rows shown on screen; SignListAdapter holds this same reference once ListHandler calls
     * setItems.
     */
    ArrayList items;
    /**
     * parseRefresh fills this before items is replaced, so a parse error part way through leaves
     * the shown rows untouched.
     */
    ArrayList tempItems;
    RelativeLayout noDataLayout;
    Handler handler = new ListHandler(this);
    int loadedCount;
    /**
     * Total from the last successful page reply; DeleteCallback lowers it by one for each removed
     * row.
     */
    int totalCount;

    private void initViews(){
        titleLayout = this.findViewById(R.id.fieldsign_title_layout);

        leftButton = (ImageView) findViewById(R.id.id_left_text);
        leftButton.setOnClickListener(this);

        centerText = (TextView) findViewById(R.id.id_center_text);
        centerText.setOnClickListener(this);

        rightButton = (ImageView) findViewById(R.id.id_right_text);
        rightButton.setOnClickListener(this);

        // Needs filterItems and filterType, both set in onCreate before initViews runs.
        centerText.setText(filterItems[filterType - 1]);

        noDataLayout = (RelativeLayout) findViewById(R.id.fieldsign_list_no_data_layout);

        adapter = new SignListAdapter(this);
        listView = (XListView) findViewById(R.id.fieldsign_list);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new ListRefreshListener(this));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ListItemClickListener(this));
        // The first page is requested as soon as the list is ready; onCreate sets pageSize and
        // pageIndex beforehand.
        loadData();
        // Clears the session's field-sign notice flag once the list is opened.
        SessionManager.getInstance().setFieldSignNotice(false);
    }

    private void loadList(int pageSize, int pageIndex){
        // Uses ListLoadCallback, so the reply is appended; loadData is the counterpart that
        // replaces the list.
        ApiClient.getFieldSignList(pageSize, pageIndex, filterType,  new ListLoadCallback(this));
    }

    private void loadMoreFailed(){
        // Undoes the increment made by onLoadMore: a failed page 3 sets pageIndex back to 2, so
        // the next load asks for page 3 again.
        pageIndex--;
        listView.stopLoadMore();
    }

    private void deleteSign(long id){
        // DeleteCallback keeps the id so it can find the row once the server confirms the delete.
        ApiClient.deleteFieldSign(id, new DeleteCallback(this, id));
    }
    /**
     * Appends one page to items without clearing it, then posts message 0.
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

            // getJSONArray throws if an entry lacks checkinAttachments or checkinReciveUsers;
            // ListCallback catches and prints the exception.
            JSONArray attachments = json.getJSONArray("checkinAttachments");
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < attachments.length(); j++) {
                JSONObject attachment = attachments.getJSONObject(j);
                // The poster's name is read from the attachments, and the last one wins; with no
                // attachments it stays null.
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
            // The trailing comma is cut, so paths a and b give "a,b". Without photos imagePaths
            // stays null, which hides the row's photo.
            if (!sb.toString().equals("")) {
                item.setImagePaths(sb.toString().substring(0, sb.toString().length() - 1));
            }

            sb = new StringBuilder();
            JSONArray reciveUsers = json.getJSONArray("checkinReciveUsers");
            for (int j = 0; j < reciveUsers.length(); j++) {
                JSONObject reciver = reciveUsers.getJSONObject(j);
                // Ids are joined as text without a trailing comma, so 5 and 7 give "5,7". Ids of 0
                // are not skipped here.
                sb.append(reciver.optString("receiveUserId", ""));
                if (j < reciveUsers.length() -1)
                    sb.append(",");
                // The creator id is read from the receivers, and the last one wins; with no
                // receivers it stays 0.
                item.setCreateUserId(reciver.optInt("createUserId", 0));
            }
            item.setReceiveUserIds(sb.toString());
            items.add(item);
        }
        // Message 0 makes ListHandler end the load-more state rather than the refresh.
        handler.sendEmptyMessage(0);
    }
    /**
     * Parses entries the same way as parseItems, but into tempItems, and then replaces items.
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
        // The swap happens only after every entry has parsed.
        items.clear();
        items.addAll(tempItems);
        // Message 1 makes ListHandler stop the pull-to-refresh state.
        handler.sendEmptyMessage(1);
    }

    private void initFilter(){
        // Reads the same FieldSignFilter array as the field; this local copy feeds the PopMenu.
        String[] filterItems = this.getResources().getStringArray(R.array.FieldSignFilter);
        filterPopup = new PopMenu(this, filterItems, 0);
        filterPopup.setOnDismissListener(new FilterCallback(this));
        filterPopup.setOnItemClickListener(new FilterSelectListener(this));
    }

    final void loadData(){
        // Sends the same request as loadList, but its ListCallback reply replaces the list.
        // Callers set pageIndex to 1 first.
        ApiClient.getFieldSignList(pageSize, pageIndex, filterType,  new ListCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        // Request 101 comes from ListItemClickListener, and the details screen puts "id" and
        // "count" in its result. A missing id reads as -1, matches no row, and nothing changes.
        if (resultCode == RESULT_OK && requestCode == 101){
            int id = intent.getIntExtra("id", -1);
            int count = intent.getIntExtra("count", -1);
            for (int i = 0; i < items.size(); i++) {
                SignItem item = (SignItem)items.get(i);
                if (item.getCheckinId() == id){
                    item.setCommentCount(count);
                    // Only the matching row's count changes, and the first match ends the search.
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
                // Either title control toggles the filter menu, which drops down below the title
                // layout.
                if (filterPopup.popupWindow.isShowing()){
                    filterPopup.dismissPopupWindow();
                }
                else{
                    filterPopup.showAsDropDown(titleLayout);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fieldsign_list);

        items = new ArrayList();
        tempItems = new ArrayList();

        headOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_default_head)
                .showImageForEmptyUri(R.drawable.icon_default_head)
                .showImageOnFail(R.drawable.icon_default_head)
                .cacheInMemory().cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(20))
                .build();

        noImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_no_img_data)
                .showImageForEmptyUri(R.drawable.icon_no_img_data)
                .showImageOnFail(R.drawable.icon_no_img_data)
                .cacheInMemory().cacheOnDisc()
                .build();
        app = (CrmApplication) getApplication();

        // Set before initViews, because initViews calls loadData right away.
        pageSize = 10;
        pageIndex = 1;
        // The filter chosen last time, which onPause saves.
        filterType = SessionManager.getInstance().getFieldSignFilter();
        filterItems = getResources().getStringArray(R.array.FieldSignFilter);
        initViews();
        // Created after initViews. The title clicks that use filterPopup cannot arrive before
        // onCreate returns.
        initFilter();
    }

    @Override
    protected void onPause() {
        // Saves the filter so the next opening of the list starts with it.
        SessionManager.getInstance().setFieldSignFilter(filterType);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Empties the static Bimp selection list and zeroes Bimp.max each time the list comes back
        // to the front.
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
    }

    /** 0: a page was added, 1: the list was loaded again. */
    static class ListHandler extends Handler {
        private final FieldSignListActivity activity;

        ListHandler(FieldSignListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message rebinds the same items list and shows the empty layout when there are
            // no rows.
            activity.adapter.setItems(activity.items);
            activity.adapter.notifyDataSetChanged();
            activity.noDataLayout.setVisibility(activity.items.isEmpty() ? View.VISIBLE : View.GONE);
            if (msg.what == 1) {
                activity.listView.stopRefresh();
            } else {
                activity.listView.stopLoadMore();
            }
            // More pages are offered while fewer rows are held than the total. With a total of 23,
            // 20 rows allow another load, and 23 rows stop it.
            activity.listView.setIsHasMore(activity.items.size() < activity.totalCount);
        }
    }

    /** One field sign-in of the list. */
    static class SignItem {
        int commentCount, customerId, contactId, checkinId, liveTime, createUserId;
        String address, customerName, contactName, checkinContent, geoPositionDesc, createUserName, voicePath,
                voiceName, imagePaths, receiveUserIds;
        long createDate;
        double latitude, precision;

        SignItem(FieldSignListActivity activity) {
        }

        void setCommentCount(int commentCount) { this.commentCount = commentCount; }
        void setAddress(String address) { this.address = address; }
        void setCustomerId(int customerId) { this.customerId = customerId; }
        void setCustomerName(String customerName) { this.customerName = customerName; }
        void setContactId(int contactId) { this.contactId = contactId; }
        void setContactName(String contactName) { this.contactName = contactName; }
        int getCheckinId() { return checkinId; }
        void setCheckinId(int checkinId) { this.checkinId = checkinId; }
        void setCheckinContent(String checkinContent) { this.checkinContent = checkinContent; }
        void setCreateDate(long createDate) { this.createDate = createDate; }
        void setGeoPositionDesc(String geoPositionDesc) { this.geoPositionDesc = geoPositionDesc; }
        void setLatitude(double latitude) { this.latitude = latitude; }
        void setPrecision(double precision) { this.precision = precision; }
        void setLiveTime(int liveTime) { this.liveTime = liveTime; }
        void setCreateUserName(String createUserName) { this.createUserName = createUserName; }
        void setVoicePath(String voicePath) { this.voicePath = voicePath; }
        void setVoiceName(String voiceName) { this.voiceName = voiceName; }
        void setImagePaths(String imagePaths) { this.imagePaths = imagePaths; }
        void setCreateUserId(int createUserId) { this.createUserId = createUserId; }
        void setReceiveUserIds(String receiveUserIds) { this.receiveUserIds = receiveUserIds; }
    }

    /** A row per sign-in: who, when, what, where, for whom, the first photo; the user's own can be deleted. */
    static class SignListAdapter extends BaseAdapter {
        private final FieldSignListActivity activity;
        /**
         * Starts empty until ListHandler passes in the activity's list; after that both share one
         * list.
         */
        private List items = new ArrayList();

        SignListAdapter(FieldSignListActivity activity) {
            this.activity = activity;
        }

        void setItems(List items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused, so every view below is set again, including photo visibility
                // and the delete listener.
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_fieldsign, parent, false);
            }
            final SignItem item = (SignItem) items.get(position);
            activity.app.getImageLoader().displayImage(activity.app.getHeadImageUrl("" + item.createUserId),
                    (ImageView) ViewHolder.get(convertView, R.id.user_iv), activity.headOptions);
            ((TextView) ViewHolder.get(convertView, R.id.username_tv)).setText(item.createUserName);
            ((TextView) ViewHolder.get(convertView, R.id.time_tv)).setText(DateUtils.getStrDate(new Date(item.createDate)));
            ((TextView) ViewHolder.get(convertView, R.id.content)).setText(item.checkinContent);
            ((TextView) ViewHolder.get(convertView, R.id.sign_address)).setText(item.address);
            ((TextView) ViewHolder.get(convertView, R.id.account)).setText(TextUtils.isEmpty(item.customerName) ? "无相关客户" : item.customerName);
            ((TextView) ViewHolder.get(convertView, R.id.contract)).setText(TextUtils.isEmpty(item.contactName) ? "无相关联系人" : item.contactName);
            ((TextView) ViewHolder.get(convertView, R.id.comment_count_tv)).setText("评论：" + item.commentCount);
            ((TextView) ViewHolder.get(convertView, R.id.send_rang_count)).setText((TextUtils.isEmpty(item.receiveUserIds) ? 0 : item.receiveUserIds.split(",").length) + "个同事");
            ImageView photo = (ImageView) ViewHolder.get(convertView, R.id.item_grida_image);
            photo.setVisibility(item.imagePaths == null ? View.GONE : View.VISIBLE);
            if (item.imagePaths != null) {
                // Only the first photo path is shown, appended to Constant.imageUrl.
                activity.app.getImageLoader().displayImage(Constant.imageUrl + item.imagePaths.split(",")[0], photo, activity.noImageOptions);
            }
            View delete = ViewHolder.get(convertView, R.id.filed_sign_del);
            // The delete control shows only on rows whose creator id equals the logged-in user's
            // id.
            delete.setVisibility(item.createUserId == HXPreferenceUtils.getInstance().getUserInfo().getUserId() ? View.VISIBLE : View.GONE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the delete at once, without a confirmation step. The row leaves the
                    // list only after the server replies with rs 1.
                    activity.deleteSign(item.getCheckinId());
                }
            });
            return convertView;
        }
    }

    /** Pulling down loads the first page again; the footer loads the next page. */
    static class ListRefreshListener implements XListView.IXListViewListener {
        private final FieldSignListActivity activity;

        ListRefreshListener(FieldSignListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh() {
            // Goes back to page 1, and the reply replaces the list.
            activity.pageIndex = 1;
            activity.loadData();
        }

        @Override
        public void onLoadMore() {
            // Raised before the request; a failed reply lowers it again through loadMoreFailed.
            activity.pageIndex++;
            activity.loadList(activity.pageSize, activity.pageIndex);
        }
    }

    /** Opens the sign-in; its comment count comes back in the result (request 101). */
    static class ListItemClickListener implements AdapterView.OnItemClickListener {
        private final FieldSignListActivity activity;

        ListItemClickListener(FieldSignListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(activity, FieldSignDetailsActivity.class);
            // The row's checkinId is passed on; the details screen finishes at once when it gets
            // 0.
            intent.putExtra("checkinId", ((SignItem) parent.getItemAtPosition(position)).getCheckinId());
            activity.startActivityForResult(intent, 101);
        }
    }

    /** The reply to a page: {"rs":1,"total":n,"data":[sign-ins]}. */
    static class ListCallback extends JsonHttpResponseHandler {
        final FieldSignListActivity activity;

        ListCallback(FieldSignListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // When rs is not 1, msg is toasted and the list state is ended. A load-more reply also
            // lowers pageIndex, while a first-page reply stops the refresh.
            if (response.optInt("rs") != 1) {
                Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
                if (this instanceof ListLoadCallback) {
                    activity.loadMoreFailed();
                } else {
                    activity.listView.stopRefresh();
                }
                return;
            }
            // The total is stored before parsing, so ListHandler compares against the new value.
            activity.totalCount = response.optInt("total");
            try {
                // A JSONException is printed and ListHandler is never messaged, so the list keeps
                // its current state.
                parse(response.getJSONArray("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /** The first page replaces the list. */
        void parse(JSONArray data) throws JSONException {
            activity.parseRefresh(data);
        }
    }

    /** A further page is added to the list. */
    static class ListLoadCallback extends ListCallback {
        ListLoadCallback(FieldSignListActivity activity) {
            super(activity);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // This onFailure variant undoes the page increment; ListCallback itself overrides no
            // onFailure.
            activity.loadMoreFailed();
        }

        @Override
        void parse(JSONArray data) throws JSONException {
            activity.parseItems(data);
        }
    }

    /** A deleted sign-in leaves the list. */
    static class DeleteCallback extends JsonHttpResponseHandler {
        private final FieldSignListActivity activity;
        private final long id;

        DeleteCallback(FieldSignListActivity activity, long id) {
            this.activity = activity;
            this.id = id;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            if (response.optInt("rs") != 1) {
                Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
                return;
            }
            for (int i = 0; i < activity.items.size(); i++) {
                // Removes the first row with that id and lowers totalCount, so the more-pages
                // check stays in step.
                if (((SignItem) activity.items.get(i)).getCheckinId() == id) {
                    activity.items.remove(i);
                    activity.totalCount--;
                    break;
                }
            }
            // Message 1 rebinds the list, updates the empty view and stops the refresh state.
            activity.handler.sendEmptyMessage(1);
        }
    }

    /**
     * Closing the filter menu triggers nothing further.
     */
    static class FilterCallback implements PopupWindow.OnDismissListener {
        FilterCallback(FieldSignListActivity activity) {
        }

        @Override
        public void onDismiss() {
        }
    }

    /** Item p of the filter shows filter type p + 1 from its first page. */
    static class FilterSelectListener implements AdapterView.OnItemClickListener {
        private final FieldSignListActivity activity;

        FilterSelectListener(FieldSignListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Closes the menu, then reloads from page 1 under the new filter; for example, the
            // second item sets filterType 2.
            activity.filterPopup.dismissPopupWindow();
            activity.filterType = position + 1;
            activity.centerText.setText(activity.filterItems[position]);
            activity.pageIndex = 1;
            activity.loadData();
        }
    }
}
