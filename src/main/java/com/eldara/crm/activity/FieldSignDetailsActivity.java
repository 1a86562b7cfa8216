package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.b.d_2;
import com.a.a.b.f_2;
import com.eldara.crm.AppPaths;
import com.eldara.crm.CrmApplication;
import com.eldara.crm.R;
import com.eldara.crm.adapter.VoicePlayAdapter;
import com.eldara.crm.download.AudioDownloadManager;
import com.eldara.crm.download.AudioEntry;
import com.eldara.crm.download.DownloadListener;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.photo.selection.PhotoSelection;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.widget.CommentBottomView;
import com.eldara.crm.widget.FieldSignCommentLayout;
import com.eldara.crm.widget.TitleView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one field sign with its comments, image and voice attachments, and hands the sign id and
 * comment count back to the caller when it closes.
 */
public class FieldSignDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TitleView titleView;

    private RelativeLayout voiceLayout;
    private TextView voiceDurationText;
    private ImageView voiceIcon;
    VoicePlayAdapter voicePlayer;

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
    private int commentTotal = 0;
    /**
     * Comma-joined receiver ids, for example "12,34", built on the first load. While it is null or
     * empty the send button does nothing.
     */
    private String signUserIds;

    GridView attachmentGrid;
    FieldSignCommentLayout commentList;
    List comments;
    CommentAdapter commentAdapter;

    int checkinId;
    d_2 headOptions;
    d_2 noImageOptions;

    CrmApplication app;
    boolean firstLoad = true;

    Handler handler = new DetailHandler(this);

    private List audioEntries;
    DownloadListener downloadListener=new DownloadCallback(this);

    int pendingFlag;
    int pendingCount;
    /**
     * Must run after checkinId is read, because its last step starts loading that sign. Every view
     * is looked up before the load so the callback finds them bound.
     */
    private void initViews(){
        titleView = (TitleView) findViewById(R.id.fieldSignTitle);
        this.titleView.setTextColors(0,-1,0,0);
        this.titleView.setTexts(0x00,R.string.field_sign_activity_title, 0x00, 0x00);
        this.titleView.setImages(R.drawable.crm_back_btn,0,0,0);
        this.titleView.setBackColor(this.getResources().getColor(R.color.titleBackground));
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
        // INVISIBLE hides the delete button but keeps its space in the layout, unlike GONE.
        findViewById(R.id.filed_sign_del).setVisibility(View.INVISIBLE);
        loadDetail(checkinId);

    }

    private void loadDetail(int signId){
        showProgressDialog(this, this.getResources().getString(R.string.loading));
        ApiClient.getFieldSignDetail(signId, new DetailCallback(this));
    }

    private void submitComment(String comment) throws JSONException {
        ApiClient.addFieldSignComment(checkinId, comment, new CommentSubmitCallback(this));
    }

    /**
     * The comment list is replaced, not appended to, so repeated loads never duplicate comments. A
     * missing array key throws JSONException, while missing fields inside an entry fall back to 0
     * or "".
     */
    private void bindDetail(JSONObject response) throws JSONException {
        JSONArray commentsJSON = response.getJSONArray("errandCheckinComms");
        commentCountText.setText("评论："+commentsJSON.length());
        // This count is what finish() returns to the caller.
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
        handler.sendEmptyMessage(2);
        // The sign itself is only bound on the first load; later loads refresh the comments
        if (firstLoad){
            JSONObject errandCheckinJSON = response.getJSONObject("errandCheckin");
            String createUserName = errandCheckinJSON.optString("createUserName", "");
            userName.setText(createUserName);
            int createUserImage = errandCheckinJSON.optInt("createUserId", 0);
            String imageUrl = app.getHeadImageUrl("" + createUserImage);
            app.getImageLoader().a(imageUrl, userImage, headOptions);
            long time = errandCheckinJSON.optLong("createDate", 0);
            // A missing createDate reads as 0 and shows the current time rather than the epoch.
            timeText.setText(DateUtils.formatDateTime(time == 0 ? new Date() : new Date(time)));
            contentText.setText(errandCheckinJSON.optString("checkinContent", ""));
            addressText.setText(errandCheckinJSON.optString("address", ""));

            String customerName = errandCheckinJSON.optString("customerName", "");
            // An empty customer or contact name shows a placeholder text instead of a blank line.
            accountText.setText(TextUtils.isEmpty(customerName) ? "无相关客户": customerName);
            String contactName = errandCheckinJSON.optString("contactName", "");
            contractText.setText(TextUtils.isEmpty(contactName) ? "无相关联系人" : contactName);

            JSONArray reciveJSON = response.getJSONArray("checkinReciveUsers");
            sendRangeCountText.setText(reciveJSON.length()+"个同事");
            for (int i = 0; i < reciveJSON.length(); i++) {
                JSONObject reciver = reciveJSON.getJSONObject(i);
                int id = reciver.optInt("receiveUserId", 0);
                // Receivers without an id read as 0 and are skipped. The first id has no leading
                // comma: 12 then 34 gives "12,34".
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
                // A missing type counts as 1, an image. Image paths are collected with a trailing
                // comma. For type 2, a voice, the last one listed wins, and other types are
                // ignored.
                int type = attachment.optInt("attachmentType", 1);
                if (type == 1) {
                    imageIDs.append(attachment.optString("attachmentPath", "")).append(",");
                } else if (type == 2) {
                    audioPath = attachment.optString("attachmentPath", "");
                    audioFile=attachment.optString("attachmentName", "");
                }
            }

            // Drops the trailing comma before splitting, so "a.jpg,b.jpg," gives ["a.jpg",
            // "b.jpg"].
            String[] ps = imageIDs.toString().substring(0, imageIDs.toString().length() - 1).split(",");
            final AttachmentAdapter atta = new AttachmentAdapter(this, ps);
            attachmentGrid.setAdapter(atta);
            if(audioPath!=null&&!audioPath.equals("")) {
                voiceLayout.setVisibility(View.VISIBLE);
                voicePlayer=new VoicePlayAdapter(voiceIcon,voiceDurationText);
                voiceLayout.setOnClickListener(voicePlayer);
                String voiceUrl = AppPaths.ATTACHMENT_BASE_URL +audioPath;
                if(!voiceUrl.equals(AppPaths.ATTACHMENT_BASE_URL)){
                    // Reuse a known voice entry, otherwise start downloading it
                    audioEntries = AudioDownloadManager.getInstance().getEntries();
                    AudioEntry entry=null;
                    boolean isFind=false;
                    // Entries are matched by their full URL. A match reuses the file already
                    // recorded for it, and no second download starts.
                    for(int i=0;i<audioEntries.size();i++){
                        entry=(AudioEntry) audioEntries.get(i);
                        if(entry.getUrl().equals(voiceUrl)){
                            isFind=true;
                            voicePlayer.setFilePath(entry.getFilePath());
                            break;
                        }
                    }

                    // A new entry carries only its name and URL. The download result is reported
                    // to downloadListener.
                    if(!isFind){
                        entry = new AudioEntry();
                        entry.setName(audioFile);
                        entry.setUrl(voiceUrl);
                        AudioDownloadManager.getInstance().download(entry, downloadListener);
                    }

                }
            }
            else {
                voiceLayout.setVisibility(View.GONE);

            }
            // Adapters must be notified on the UI thread. runOnUiThread runs at once when already
            // on it and posts the work otherwise.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    atta.notifyDataSetChanged();
                    commentAdapter.notifyDataSetChanged();
                }
            });
            handler.sendEmptyMessage(0);
        }
    }

    private void processSign(int status){
        showProgressDialog(this, "处理中...");

        try {
            // A failure to start the request is only printed. The progress dialog shown above is
            // not dismissed here.
            ApiClient.processRequest(61, status, new ProcessCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadComments(int signId){
        ApiClient.getFieldSignComments(signId,  new CommentsCallback(this));

    }

    // Hands the sign id and its comment count back to the caller
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("id", checkinId);
        intent.putExtra("count", commentTotal);
        // setResult must come before super.finish() or the caller never receives it. This runs on
        // every close, including the early one in onCreate.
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
                // Without any receiver ids the contact list is not opened at all.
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

        this.checkinId = getIntent().getExtras().getInt("checkinId", 0);
        // finish() does not return from onCreate, so the rest of the steps below still run for an
        // id of 0.
        if (this.checkinId == 0){
            this.finish();
        }
        headOptions = new f_2()
                .a(R.drawable.icon_default_head)
                .b(R.drawable.icon_default_head)
                .c(R.drawable.icon_default_head)
                .b().c()
                .a(new com.a.a.b.c.c(20))
                .d();

        noImageOptions = new f_2()
                .a(R.drawable.icon_no_img_data)
                .b(R.drawable.icon_no_img_data)
                .c(R.drawable.icon_no_img_data)
                .b().c()
                .d();

        app = (CrmApplication) getApplication();
        // Created before initViews, which starts the load whose result clears and fills this list.
        comments = new ArrayList();

        initViews();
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
