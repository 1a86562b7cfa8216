/*
 * Shows one field sign-in and its comments. onCreate reads the checkinId extra and builds the
 * image options, then initViews wires the views and loadDetail requests the detail. DetailCallback
 * passes the reply's data object to bindDetail, which rebuilds the comment list on every call but
 * fills the header, recipients, photo grid and voice note only while firstLoad is true.
 * DetailHandler clears that flag and closes the progress dialog. A sent comment goes through
 * submitComment and CommentSubmitCallback to loadComments, whose reply takes the same bindDetail
 * path and so refreshes only the comments.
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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.Constant;
import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.adapter.CrmVoicePlayClickListener;
import com.eldara.crm.download.DownloadListener;
import com.eldara.crm.download.DownloadManager;
import com.eldara.crm.download.DownloadTask;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.photo.util.Bimp;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.utils.ViewHolder;
import com.eldara.crm.widget.CommentBottomView;
import com.eldara.crm.widget.FieldSignCommentLayout;
import com.eldara.crm.widget.TitleView;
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

public class FieldSignDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;

    private RelativeLayout voiceLayout;
    private TextView voiceDurationText;
    private ImageView voiceIcon;
    CrmVoicePlayClickListener voicePlayer;

    private ImageView userImage;
    private TextView userName;
    private TextView timeText;
    private TextView commentCountText;
    private TextView sendRangeCountText;
    private TextView contentText;
    private TextView addressText;
    private TextView accountText;
    private TextView contractText;
    private CommentBottomView commentBottom;
    /**
     * Number of comments in the last bound reply; finish returns it as the "count" extra.
     */
    private int commentTotal = 0;
    /**
     * Comma-separated ids of the recipients whose id is not 0, built once on the first load; the
     * send button opens the contact list only when this is non-empty.
     */
    private String signUserIds;

    GridView attachmentGrid;
    FieldSignCommentLayout commentList;
    /**
     * CommentItem objects read directly by CommentAdapter; bindDetail clears and refills it, so
     * the adapter must be notified after each refill.
     */
    List comments;
    CommentAdapter commentAdapter;

    int checkinId;
    DisplayImageOptions headOptions;
    DisplayImageOptions noImageOptions;

    CrmApplication app;
    /**
     * Stays true until DetailHandler handles message 0, which bindDetail sends only after the
     * sign-in itself is bound.
     */
    boolean firstLoad = true;

    Handler handler = new DetailHandler(this);

    private List audioEntries;
    DownloadListener downloadListener=new DownloadCallback(this);

    int pendingFlag;
    int pendingCount;
    private void initViews(){
        titleView = (TitleView) findViewById(R.id.fieldSignTitle);
        this.titleView.setTextColors(0,-1,0,0);
        this.titleView.setTexts(0x00,R.string.field_sign_activity_title, 0x00, 0x00);
        this.titleView.setImages(R.drawable.crm_back_btn,0,0,0);
        this.titleView.setBackColor(this.getResources().getColor(R.color.titleBackground));
        // The activity is passed as the first click listener; onClick finishes the screen for the
        // id_left_text view.
        this.titleView.setClickListeners(this,
                null, null, null);

        voiceLayout=(RelativeLayout) findViewById(R.id.rl_voice);
        voiceDurationText=(TextView)findViewById(R.id.txtVoiceDuration);
        voiceIcon=(ImageView)findViewById(R.id.imgVoice);

        userImage = (ImageView) findViewById(R.id.user_iv);
        userName = (TextView)findViewById(R.id.username_tv);
        timeText=(TextView)findViewById(R.id.time_tv);
        commentCountText = (TextView)findViewById(R.id.comment_count_tv);
        sendRangeCountText = (TextView) findViewById(R.id.send_rang_count);
        contentText = (TextView)findViewById(R.id.content);
        addressText = (TextView)findViewById(R.id.sign_address);
        accountText = (TextView)findViewById(R.id.account);
        contractText = (TextView)findViewById(R.id.contract);
        attachmentGrid = (GridView) findViewById(R.id.noScrollgridview);
        commentList = (FieldSignCommentLayout) findViewById(R.id.comment_list);
        commentAdapter = new CommentAdapter(this);
        commentList.setAdapter(commentAdapter);
        commentBottom = (CommentBottomView)findViewById(R.id.fieldSignBottom);
        commentBottom.setCallbackListener(new CommentCallback(this));
        findViewById(R.id.fieldsign_send).setOnClickListener(this);
        // The delete control is hidden on this screen; INVISIBLE, unlike GONE, keeps the space it
        // takes.
        findViewById(R.id.filed_sign_del).setVisibility(View.INVISIBLE);
        // Needs checkinId, which onCreate sets before calling initViews.
        loadDetail(checkinId);

    }

    private void loadDetail(int signId){
        // The dialog is closed by DetailHandler on message 0, by onFailure, or by DetailCallback
        // when rs is not 1.
        showProgressDialog(this, this.getResources().getString(R.string.loading));
        ApiClient.getFieldSignDetail(signId, new DetailCallback(this));
    }

    private void submitComment(String comment) throws JSONException {
        // The reply goes to CommentSubmitCallback, which reloads the comments only when rs is 1;
        // CommentCallback catches the declared JSONException.
        ApiClient.addFieldSignComment(checkinId, comment, new CommentSubmitCallback(this));
    }

    private void bindDetail(JSONObject response) throws JSONException {
        // getJSONArray throws when the key is missing; DetailCallback catches and prints the
        // exception, and nothing below runs.
        JSONArray commentsJSON = response.getJSONArray("errandCheckinComms");
        commentCountText.setText("评论："+commentsJSON.length());
        // Set on every call, so after a new comment finish reports the refreshed count.
        commentTotal = commentsJSON.length();
        comments.clear();
        for (int i = 0; i < commentsJSON.length(); i++) {
            JSONObject json = commentsJSON.getJSONObject(i);
            CommentItem item = new CommentItem(this);
            item.setCommentId(json.optInt("commId", 0));
            item.setCreateDate(json.optLong("createDate", 0));
            item.setCreateUserName(json.optString("createUserName", ""));
            item.setCommentContent(json.optString("commentContent", ""));
            item.setCreateUserId(json.optInt("createUserId", 0));
            item.setReplyType(json.optInt("replyType", 0));
            comments.add(item);
        }
        // Message 2 only notifies commentAdapter, on the thread whose looper the handler was
        // created with, which is the activity's main thread.
        handler.sendEmptyMessage(2);
        // The sign itself is only bound on the first load; later loads refresh the comments
        if (firstLoad){
            JSONObject errandCheckinJSON = response.getJSONObject("errandCheckin");
            String createUserName = errandCheckinJSON.optString("createUserName", "");
            userName.setText(createUserName);
            int createUserImage = errandCheckinJSON.optInt("createUserId", 0);
            String imageUrl = app.getHeadImageUrl("" + createUserImage);
            app.getImageLoader().displayImage(imageUrl, userImage, headOptions);
            long time = errandCheckinJSON.optLong("createDate", 0);
            // A missing or zero createDate shows the current time instead of the epoch.
            timeText.setText(DateUtils.getStrDate(time == 0 ? new Date() : new Date(time)));
            contentText.setText(errandCheckinJSON.optString("checkinContent", ""));
            addressText.setText(errandCheckinJSON.optString("address", ""));

            String customerName = errandCheckinJSON.optString("customerName", "");
            accountText.setText(TextUtils.isEmpty(customerName) ? "无相关客户": customerName);
            String contactName = errandCheckinJSON.optString("contactName", "");
            contractText.setText(TextUtils.isEmpty(contactName) ? "无相关联系人" : contactName);

            JSONArray reciveJSON = response.getJSONArray("checkinReciveUsers");
            sendRangeCountText.setText(reciveJSON.length()+"个同事");
            // Example: receivers with ids 5, 0 and 7 give signUserIds "5,7"; an id of 0 is
            // skipped.
            for (int i = 0; i < reciveJSON.length(); i++) {
                JSONObject reciver = reciveJSON.getJSONObject(i);
                int id = reciver.optInt("receiveUserId", 0);
                if (id != 0){
                    signUserIds = (TextUtils.isEmpty(signUserIds)) ? ""+ id :  signUserIds + "," + id;
                }
            }

            JSONArray attachments = response.getJSONArray("checkinAttachments");
            StringBuilder imageIDs = new StringBuilder();
            String audioPath="";
            String audioFile="";
            for (int i = 0; i < attachments.length(); i++) {
                JSONObject attachment = attachments.getJSONObject(i);
                // Type 1 is a photo path, and it is also the default when attachmentType is
                // missing. Type 2 is the voice note, and a later type 2 replaces an earlier one.
                // Other types are ignored.
                int type = attachment.optInt("attachmentType", 1);
                if (type == 1) {
                    imageIDs.append(attachment.optString("attachmentPath", "")).append(",");
                } else if (type == 2) {
                    audioPath = attachment.optString("attachmentPath", "");
                    audioFile=attachment.optString("attachmentName", "");
                }
            }

            // The trailing comma is cut before splitting, so paths a and b give "a,b," and then
            // ["a","b"]. With no photos an empty array is used, because splitting an empty string
            // would yield one empty path.
            String[] ps = imageIDs.length() == 0 ? new String[0]
                    : imageIDs.toString().substring(0, imageIDs.toString().length() - 1).split(",");
            final AttachmentAdapter atta = new AttachmentAdapter(this, ps);
            attachmentGrid.setAdapter(atta);
            // Without a voice path the voice row is hidden. With one, a player is attached to the
            // row before its file path is known.
            if(audioPath!=null&&!audioPath.equals("")) {
                voiceLayout.setVisibility(View.VISIBLE);
                voicePlayer=new CrmVoicePlayClickListener(voiceIcon,voiceDurationText,this);
                voiceLayout.setOnClickListener(voicePlayer);
                String voiceUrl = Constant.imageUrl +audioPath;
                if(!voiceUrl.equals(Constant.imageUrl)){
                    // Reuse a known voice entry, otherwise start downloading it
                    audioEntries = DownloadManager.getInstance().getAllDownloadTask();
                    DownloadTask entry=null;
                    boolean isFind=false;
                    for(int i=0;i<audioEntries.size();i++){
                        entry=(DownloadTask) audioEntries.get(i);
                        if(entry.getUrl().equals(voiceUrl)){
                            isFind=true;
                            voicePlayer.setFilePath(entry.getDownloadSavePath());
                            break;
                        }
                    }

                    if(!isFind){
                        entry = new DownloadTask();
                        entry.setName(audioFile);
                        entry.setUrl(voiceUrl);
                        DownloadManager.getInstance().addDownloadTask(entry, downloadListener);
                    }

                }
            }
            else {
                voiceLayout.setVisibility(View.GONE);

            }
            // Notifies both adapters on the UI thread; atta is final so the Runnable can reach it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    atta.notifyDataSetChanged();
                    commentAdapter.notifyDataSetChanged();
                }
            });
            // Sent last, so firstLoad turns false only after the whole sign-in is bound.
            handler.sendEmptyMessage(0);
        }
    }

    private void processSign(int status){
        // Sends request code 61 with the given status, with a progress dialog that ProcessCallback
        // closes on success; an exception from the call is only printed.
        showProgressDialog(this, "处理中...");

        try {
            ApiClient.processRequest(61, status, new ProcessCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadComments(int signId){
        // The reply goes to CommentsCallback, which is a DetailCallback, so bindDetail runs again.
        // With firstLoad false it rebuilds only the comments. No progress dialog is shown for this
        // request.
        ApiClient.getFieldSignComments(signId,  new CommentsCallback(this));

    }

    // Hands the sign id and its comment count back to the caller
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("id", checkinId);
        intent.putExtra("count", commentTotal);
        // The list screen's onActivityResult reads these extras for request 101 and updates that
        // row's comment count.
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.id_left_text:
                finish();
                break;
            case R.id.fieldsign_send:
                intent = new Intent(this, ContactlistActivity.class);
                // Without recipients the tap does nothing.
                if (!TextUtils.isEmpty(signUserIds)) {
                    intent.putExtra("signUserIds", signUserIds);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_field_sign_detials);

        // getInt falls back to 0 when the extra is absent, and 0 is treated as no sign-in.
        this.checkinId = getIntent().getExtras().getInt("checkinId", 0);
        if (this.checkinId == 0){
            this.finish();
        }
        // Rounded avatar options, used for the poster and for each commenter. The default head
        // drawable is shown while loading, for empty URIs and on failure.
        headOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_default_head)
                .showImageForEmptyUri(R.drawable.icon_default_head)
                .showImageOnFail(R.drawable.icon_default_head)
                .cacheInMemory().cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(20))
                .build();

        // Options for attachment photos, showing the no-image drawable while loading, for empty
        // URIs and on failure.
        noImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_no_img_data)
                .showImageForEmptyUri(R.drawable.icon_no_img_data)
                .showImageOnFail(R.drawable.icon_no_img_data)
                .cacheInMemory().cacheOnDisc()
                .build();

        app = (CrmApplication) getApplication();
        // Created before initViews, because CommentAdapter reads it as soon as the adapter is set
        // on the comment list.
        comments = new ArrayList();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Empties the static Bimp selection list and zeroes Bimp.max each time the screen comes
        // back to the front.
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
    }

    /** 0: the sign-in is shown (later loads refresh only its comments), 2: the comments changed. */
    static class DetailHandler extends Handler {
        private final FieldSignDetailsActivity activity;

        DetailHandler(FieldSignDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                activity.firstLoad = false;
                activity.dismissProgressDialog();
            } else if (msg.what == 2) {
                activity.commentAdapter.notifyDataSetChanged();
            }
        }
    }

    /** A downloaded voice note goes to the player. */
    static class DownloadCallback implements DownloadListener {
        private final FieldSignDetailsActivity activity;

        DownloadCallback(FieldSignDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDownloadSuccessed(DownloadTask downloadTask) {
            // voicePlayer is assigned in bindDetail before the task is queued there, so it exists
            // when that download succeeds.
            activity.voicePlayer.setFilePath(downloadTask.getDownloadSavePath());
        }

        @Override
        public void onDownloadStart(DownloadTask downloadTask) {
        }

        @Override
        public void onDownloadResumed(DownloadTask downloadTask) {
        }

        @Override
        public void onDownloadRetry(DownloadTask downloadTask) {
        }

        @Override
        public void onDownloadUpdated(DownloadTask downloadTask, long downloadLength, long totalLength) {
        }

        @Override
        public void onDownloadPaused(DownloadTask downloadTask) {
        }

        @Override
        public void onDownloadCanceled(DownloadTask downloadTask) {
        }

        @Override
        public void onDownloadFailed(DownloadTask downloadTask) {
        }
    }

    /** One comment of the sign-in. */
    static class CommentItem {
        int commentId, createUserId, replyType;
        long createDate;
        String createUserName, commentContent;

        CommentItem(FieldSignDetailsActivity activity) {
        }

        void setCommentId(int commentId) { this.commentId = commentId; }
        void setCreateDate(long createDate) { this.createDate = createDate; }
        void setCreateUserName(String createUserName) { this.createUserName = createUserName; }
        void setCommentContent(String commentContent) { this.commentContent = commentContent; }
        void setCreateUserId(int createUserId) { this.createUserId = createUserId; }
        void setReplyType(int replyType) { this.replyType = replyType; }
    }

    static class CommentAdapter extends BaseAdapter {
        private final FieldSignDetailsActivity activity;

        CommentAdapter(FieldSignDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // Reads the activity's list directly, so the count reflects whatever bindDetail last
            // put there.
            return activity.comments.size();
        }

        @Override
        public Object getItem(int position) {
            return activity.comments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated once and then reused. Every field is set again below, so no
                // value carries over from a recycled row.
                convertView = LayoutInflater.from(activity).inflate(R.layout.comment_item_layout, parent, false);
            }
            CommentItem item = (CommentItem) activity.comments.get(position);
            activity.app.getImageLoader().displayImage(activity.app.getHeadImageUrl("" + item.createUserId),
                    (ImageView) ViewHolder.get(convertView, R.id.imgPerson), activity.headOptions);
            ((TextView) ViewHolder.get(convertView, R.id.txtPersonName)).setText(item.createUserName);
            ((TextView) ViewHolder.get(convertView, R.id.txtCommentTime)).setText(DateUtils.getStrDate(new Date(item.createDate)));
            ((TextView) ViewHolder.get(convertView, R.id.txtComment)).setText(item.commentContent);
            return convertView;
        }
    }

    /** The photos of the sign-in. */
    static class AttachmentAdapter extends BaseAdapter {
        private final FieldSignDetailsActivity activity;
        private final String[] paths;

        AttachmentAdapter(FieldSignDetailsActivity activity, String[] paths) {
            this.activity = activity;
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.length;
        }

        @Override
        public Object getItem(int position) {
            return paths[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_published_grida, parent, false);
            }
            // Each stored path is appended to Constant.imageUrl to form the image URL.
            activity.app.getImageLoader().displayImage(Constant.imageUrl + paths[position],
                    (ImageView) ViewHolder.get(convertView, R.id.item_grida_image), activity.noImageOptions);
            return convertView;
        }
    }

    static class CommentCallback implements CommentBottomView.OnClickCallback {
        private final FieldSignDetailsActivity activity;

        CommentCallback(FieldSignDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void atCallback() {
        }

        @Override
        public void sendCommentCallback(String comment) {
            try {
                // A JSONException is printed and nothing is shown to the user.
                activity.submitComment(comment);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** The reply to a detail or comments request: {"rs":1,"data":{...}} as bindDetail reads it. */
    static class DetailCallback extends JsonHttpResponseHandler {
        final FieldSignDetailsActivity activity;

        DetailCallback(FieldSignDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Any rs other than 1, including a missing rs that optInt reads as 0, closes the
            // dialog and toasts the server's msg.
            if (response.optInt("rs") != 1) {
                activity.dismissProgressDialog();
                Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                activity.bindDetail(response.getJSONObject("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // Only the dialog is closed; the screen keeps what it already shows.
            activity.dismissProgressDialog();
        }
    }

    /**
     * Handles replies exactly like DetailCallback; only the request that uses it differs.
     */
    static class CommentsCallback extends DetailCallback {
        CommentsCallback(FieldSignDetailsActivity activity) {
            super(activity);
        }
    }

    /** A saved comment: the comments are read again. */
    static class CommentSubmitCallback extends JsonHttpResponseHandler {
        private final FieldSignDetailsActivity activity;

        CommentSubmitCallback(FieldSignDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // When rs is not 1 the server's msg is toasted and the comments are not reloaded.
            if (response.optInt("rs") != 1) {
                Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
                return;
            }
            activity.loadComments(activity.checkinId);
        }
    }

    static class ProcessCallback extends JsonHttpResponseHandler {
        private final FieldSignDetailsActivity activity;

        ProcessCallback(FieldSignDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Closes the dialog and toasts msg whatever the value of rs.
            activity.dismissProgressDialog();
            Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
        }
    }
}
