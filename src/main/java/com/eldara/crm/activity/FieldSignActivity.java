/*
 * Runs a field sign-in form: each row starts a child screen for a result (100 location, 200
 * client, 300 contact, 400 camera, 500 recipients), and onActivityResult copies the answer into
 * fields that onSaveInstanceState and onRestoreInstanceState carry across recreation. Photos sit
 * in the static Bimp.tempSelectBitmap list, and Bimp.max is the count that
 * PhotoGridAdapter.refresh syncs and prepareUpload walks. A new camera shot goes through UiHandler
 * message 2 to processPhotos, which rotates it, halves it and adds a watermark. The sign button
 * shows progress and starts SubmitRunnable on a worker thread; its prepareUpload encodes the
 * photos and the voice note into uploadItems and starts UploadTask, which posts them and turns the
 * reply into attachments. Message 3 then runs submitFieldSign on the main thread, and its
 * SubmitCallback finishes the screen on success, while upload failures arrive as message 4.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.Constant;
import com.eldara.crm.R;
import com.eldara.crm.adapter.CrmVoicePlayClickListener;
import com.eldara.crm.app.session.SessionManager;
import com.eldara.crm.domain.CrmBean;
import com.eldara.crm.net.ApiClient;
import com.eldara.crm.photo.activity.GalleryActivity;
import com.eldara.crm.photo.util.Bimp;
import com.eldara.crm.photo.util.ImageItem;
import com.eldara.crm.photo.util.WatermarkUtil;
import com.eldara.crm.utils.AppCache;
import com.eldara.crm.utils.AuthorManager;
import com.eldara.crm.utils.LogUtils;
import com.eldara.crm.utils.ViewHolder;
import com.eldara.crm.video.util.UploadUtil;
import com.eldara.crm.widget.FieldSignBottomView;
import com.eldara.crm.widget.PromptDialog;
import com.eldara.crm.widget.TitleView;
import com.eldara.crm.widget.VoiceCallbackListener;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a field sign-in. It collects location, client, contact, text, photos, an optional
 * voice note and the recipients, then uploads them. Photos live in the static Bimp selection, so
 * this screen clears it when leaving and on destroy.
 */
public class FieldSignActivity extends BaseActivity implements View.OnClickListener {
   private TitleView titleView;
   private TextView dateText;
   private TextView addressText;
   private TextView clientText;
   private TextView contactText;
   private EditText contentEdit;
   private TextView rangeCountText;
   private LinearLayout sendLayout;
   GridView photoGrid;
   FieldSignBottomView bottomView;
   PhotoGridAdapter photoAdapter;
   /**
    * Set only by the location result (or a restore); submitFieldSign sends it in two argument
    * positions, and processPhotos adds a place line to the watermark only when it is non-empty.
    */
   String address;
   private String contactName;
   private String contactId;
   private String content;
   private String customName;
   private String customId;
   /**
    * Comma-joined recipient user ids from the 500 result. prepareUpload and submitFieldSign both
    * stop with a hint while it is empty, and onResume counts its parts for the label.
    */
   private String selectedUserIds;
   private String currentUserId;
   /**
    * launchCamera sets this name and photoPath before opening the camera, the 400 result checks
    * that file, and processPhotos then overwrites both with the stamped copy in Pictures.
    */
   private String photoName;
   /**
    * Set with voicePath by sendVoiceRecord; prepareUpload reads voicePath's file and sends it
    * under this name.
    */
   String voiceName;
   private String photoPath;
   String voicePath;
   /**
    * Both coordinates stay 0.0 until a location result arrives, and submitFieldSign sends them as
    * decimal text, so an unpicked location goes out as "0.0".
    */
   private double latitude = 0.0D;
   private double longitude = 0.0D;
   /**
    * Built while the activity is constructed on the main thread, so its messages run there; the
    * worker threads reach the views only through it or runOnUiThread.
    */
   Handler uiHandler = new UiHandler(this);
   VoiceCallbackListener voiceCallback = new VoiceRecordCallback(this);
   /**
    * Each entry is a map with "name" and "datastream" (a ByteArrayOutputStream), in send order;
    * UploadTask pairs the server reply with these entries by index.
    */
   List uploadItems = new ArrayList();
   /**
    * One map per uploaded file, built by UploadTask from the reply and joined field by field in
    * submitFieldSign; an empty list makes the submit stop with the photo hint.
    */
   List attachments;
   CrmVoicePlayClickListener voiceAdapter;
   AdapterView.OnItemClickListener itemClickListener = new PhotoItemClickListener(this);
   /**
    * Formatted once in initViews, so it shows when the screen opened, not when it is submitted;
    * only the date label uses it.
    */
   private String dateString;
   private ImageView voiceImage;
   private TextView voiceDurationText;
   RelativeLayout voiceLayout;
   View recordingContainer;
   ImageView micImage;
   TextView recordingHint;
   /**
    * Parallel comma-joined photo names and paths, filled by onSaveInstanceState and split again by
    * index in onRestoreInstanceState.
    */
   private String savedPhotoNames;
   private String savedPhotoPaths;
   /**
    * Fourteen frames; actionVoiceUI uses the volume level directly as the index, so levels must
    * lie in 0..13.
    */
   Drawable[] micAnimFrames;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_fieldsign);
      this.currentUserId = SessionManager.getInstance().getCurrentUser().getUserName();
      // initVoice must come after initViews, since it uses voiceImage, voiceDurationText,
      // bottomView and contentEdit, which initViews looks up.
      this.initViews();
      this.initVoice();
   }

   private void initViews() {
      this.titleView = (TitleView)this.findViewById(R.id.id_crm_titleView);
      this.titleView.setTitles(0, R.string.field_sign_title, 0, R.string.sign);
      this.titleView.setIcons(R.drawable.crm_back_btn, 0, 0, 0);
      this.titleView.setBackColor(this.getResources().getColor(R.color.titleBackground));
      this.titleView.setTextColors(0, this.getResources().getColor(R.color.white), 0, this.getResources().getColor(R.color.white));
      // Only the left and right title items get a listener: onClick closes the screen for
      // id_left_text and starts the submit for id_right_text.
      this.titleView.setClickListeners(this, null, null, this);
      this.dateText = (TextView)this.findViewById(R.id.txtFieldSignDate);
      Date now = new Date();
      // Date and minute in a Chinese pattern, shown in the date label only.
      SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
      this.dateString = format.format(now);
      this.dateText.setText(this.dateString);
      this.findViewById(R.id.rl_fieldSignAddress).setOnClickListener(this);
      this.addressText = (TextView)this.findViewById(R.id.txtFieldSignAddress);
      this.findViewById(R.id.rl_fieldSignClient).setOnClickListener(this);
      this.clientText = (TextView)this.findViewById(R.id.txtFieldSignClient);
      this.findViewById(R.id.rl_fieldSignContact).setOnClickListener(this);
      this.contactText = (TextView)this.findViewById(R.id.txtFieldSignContact);
      this.contentEdit = (EditText)this.findViewById(R.id.editFieldSignContent);
      this.rangeCountText = (TextView)this.findViewById(R.id.send_rang_count);
      // Starts at zero colleagues; the 500 result and onResume replace the count once ids are
      // chosen.
      this.rangeCountText.setText("0个同事");
      this.sendLayout = (LinearLayout)this.findViewById(R.id.fieldsign_send);
      this.sendLayout.setOnClickListener(this);
      this.photoGrid = (GridView)this.findViewById(R.id.noScrollgridview);
      // -1 is opaque white as an ARGB int, and the transparent selector hides the pressed
      // highlight on grid cells.
      this.photoGrid.setBackgroundColor(-1);
      this.photoGrid.setSelector(new ColorDrawable(0));
      this.photoAdapter = new PhotoGridAdapter(this, this);
      // refresh runs before the adapter is set so Bimp.max already matches any photos left in the
      // shared selection.
      this.photoAdapter.refresh();
      this.photoGrid.setAdapter(this.photoAdapter);
      this.photoGrid.setOnItemClickListener(this.itemClickListener);
      this.bottomView = (FieldSignBottomView)this.findViewById(R.id.fieldSignView);
      this.bottomView.setOnFieldBottomClickListener(new BottomViewClickListener(this));
      this.attachments = new ArrayList();
      this.voiceImage = (ImageView)this.findViewById(R.id.imgPVoice);
      this.voiceDurationText = (TextView)this.findViewById(R.id.txtVoiceDuration);
      this.voiceLayout = (RelativeLayout)this.findViewById(R.id.rl_voice);
      this.recordingContainer = this.findViewById(R.id.recording_container);
      this.micImage = (ImageView)this.findViewById(R.id.mic_image);
      this.recordingHint = (TextView)this.findViewById(R.id.recording_hint);
      this.micAnimFrames = new Drawable[]{this.getResources().getDrawable(R.drawable.record_animate_01), this.getResources().getDrawable(R.drawable.record_animate_02), this.getResources().getDrawable(R.drawable.record_animate_03), this.getResources().getDrawable(R.drawable.record_animate_04), this.getResources().getDrawable(R.drawable.record_animate_05), this.getResources().getDrawable(R.drawable.record_animate_06), this.getResources().getDrawable(R.drawable.record_animate_07), this.getResources().getDrawable(R.drawable.record_animate_08), this.getResources().getDrawable(R.drawable.record_animate_09), this.getResources().getDrawable(R.drawable.record_animate_10), this.getResources().getDrawable(R.drawable.record_animate_11), this.getResources().getDrawable(R.drawable.record_animate_12), this.getResources().getDrawable(R.drawable.record_animate_13), this.getResources().getDrawable(R.drawable.record_animate_14)};
   }

   /**
    * Gives the voice row a player bound to its icon and duration label, lets the bottom bar report
    * recording touches to voiceCallback, and makes a tap on the text box close the playback
    * controller.
    */
   private void initVoice() {
      this.voiceAdapter = new CrmVoicePlayClickListener(this.voiceImage, this.voiceDurationText, this);
      this.bottomView.setVoiceCallbackListener(this.voiceCallback);
      this.contentEdit.setOnClickListener(this);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // -1 is Activity.RESULT_OK; canceled or failed child screens leave every field as it was.
      if(resultCode == -1) {
         switch(requestCode) {
         case 100:
            // Location result: coordinates and address come back as extras from
            // CrmLocationActivity in mode 1.
            Bundle extras = data.getExtras();
            this.latitude = extras.getDouble("Latitude");
            this.longitude = extras.getDouble("Longitude");
            this.address = extras.getString("Address");
            this.addressText.setText(this.address);
            break;
         case 200:
            // Picking a client clears the contact name, id and label; the 300 branch can later set
            // both contact and client together.
            CrmBean client = (CrmBean)data.getSerializableExtra("crmBean");
            this.customId = client.getCrmId();
            this.customName = client.getCrmName();
            this.clientText.setText(this.customName);
            this.contactText.setText("");
            this.contactName = "";
            this.contactId = "";
            break;
         case 300:
            // An id of "0" means that part is absent: a contact id "0" keeps the current contact,
            // and a customer id "0" keeps the current client; otherwise the contact's customer
            // replaces the client.
            CrmBean contact = (CrmBean)data.getSerializableExtra("crmBean");
            if(!contact.getCrmId().equals("0")) {
               this.contactId = contact.getCrmId();
               this.contactName = contact.getCrmName();
               this.contactText.setText(this.contactName);
            }

            if(!contact.getCustomerId().equals("0")) {
               this.customId = contact.getCustomerId();
               this.customName = contact.getCustomerName();
               this.clientText.setText(this.customName);
            }
            break;
         case 400:
            // Camera result: the shot is added only if fewer than nine photos are selected and the
            // camera wrote the file at photoPath, and message 2 then stamps it. A missing file
            // shows the camera-permission hint; a full selection with the file present does
            // nothing.
            File photoFile = new File(this.photoPath);
            if(Bimp.tempSelectBitmap.size() < 9 && photoFile.exists()) {
               ImageItem item = new ImageItem();
               item.setBitmapName(this.photoName);
               item.setImagePath(this.photoPath);
               Bimp.tempSelectBitmap.add(item);
               this.uiHandler.sendEmptyMessage(2);
            } else if(!photoFile.exists()) {
               Toast.makeText(this, "请先开启相机权限，在拍照", 0).show();
            }
            break;
         case 500:
            // Joins the picked users' userId values in order, e.g. users 12 and 34 give "12,34"
            // and the label "2个同事". A null or empty list keeps the earlier choice.
            ArrayList persons = (ArrayList)data.getSerializableExtra("persons");
            if(persons != null && persons.size() > 0) {
               StringBuilder ids = new StringBuilder();

               for(int index = 0; index < persons.size(); ++index) {
                  Map person = (Map)persons.get(index);
                  ids.append(person.get("userId"));
                  if(index != persons.size() - 1) {
                     ids.append(",");
                  }
               }

               this.selectedUserIds = ids.toString();
               this.rangeCountText.setText(persons.size() + "个同事");
            }
            break;
         default:
            break;
         }
      }

   }

   @Override
   public void onClick(View view) {
      Intent intent;
      switch(view.getId()) {
      case R.id.id_left_text:
         // Clears the static selection so the next screen using Bimp starts empty.
         Bimp.tempSelectBitmap.clear();
         Bimp.max = 0;
         this.finish();
         return;
      case R.id.id_right_text:
         // The text is read here on the main thread; compression, file reading and the network
         // calls then run on a new thread.
         this.showProgress(this, "处理中...");
         this.content = this.contentEdit.getText().toString();
         (new Thread(new SubmitRunnable(this))).start();
         return;
      case R.id.fieldsign_send:
         intent = new Intent(this, ContactlistActivity.class);
         intent.putExtra("openWay", 4);
         intent.putExtra("selectMode", 0);
         // The current ids go to the contact list only when some were already chosen.
         if(!TextUtils.isEmpty(this.selectedUserIds)) {
            intent.putExtra("userInfoIds", this.selectedUserIds);
         }

         this.startActivityForResult(intent, 500);
         return;
      case R.id.rl_fieldSignAddress:
         // The location screen opens only with GPS on; otherwise a prompt offers the system
         // location settings, and its cancel handler does nothing.
         if(LogUtils.isGpsEnabled(this.getApplicationContext())) {
            intent = new Intent(this, CrmLocationActivity.class);
            intent.putExtra("mode", 1);
            this.startActivityForResult(intent, 100);
            return;
         }

         new PromptDialog(this).builder()
               .setTitle(this.getResources().getString(R.string.dialog_prompt_title))
               .setMessage("GPS卫星定位未开启，是否立即开启")
               .setPositiveButton(this.getResources().getString(R.string.dialog_opengps), new GpsOpenListener(this))
               .setNegativeButton(this.getResources().getString(R.string.dialog_cancel), new GpsCancelListener(this))
               .show();
         return;
      case R.id.rl_fieldSignClient:
         intent = new Intent(this, CrmSearchActivity.class);
         intent.putExtra("data_list_page", 3);
         intent.putExtra("crmSelectMode", 1);
         intent.putExtra("cancelBackData", false);
         intent.putExtra("isDefaultSearch", true);
         this.startActivityForResult(intent, 200);
         return;
      case R.id.rl_fieldSignContact:
         intent = new Intent(this, CrmSearchActivity.class);
         intent.putExtra("data_list_page", 4);
         intent.putExtra("crmSelectMode", 1);
         intent.putExtra("cancelBackData", false);
         intent.putExtra("isDefaultSearch", true);
         // Contact search gets the chosen client id, or an empty string when no client is picked.
         if(TextUtils.isEmpty(this.customId)) {
            intent.putExtra("crmId", "");
         } else {
            intent.putExtra("crmId", this.customId);
         }

         intent.putExtra("moduleFromId", 2);
         this.startActivityForResult(intent, 300);
         return;
      // Tapping the text box closes the voice playback controller, so it doesn't stay over the
      // keyboard.
      case R.id.editFieldSignContent:
         this.bottomView.hidePlayVoiceController();
         return;
      default:
         return;
      }
   }

   /**
    * Reached through message 3 after a successful upload. It joins each attachment field into its
    * own comma-separated string in list order, so position i of every string describes the same
    * file, e.g. sizes of 2048 and 512 bytes give "2048,512".
    */
   final void submitFieldSign() throws JSONException {
      StringBuilder paths = new StringBuilder();
      StringBuilder names = new StringBuilder();
      StringBuilder types = new StringBuilder();
      StringBuilder sizes = new StringBuilder();
      StringBuilder suffixes = new StringBuilder();
      // No attachments means no upload reply was kept, so the sign-in stops with the take-a-photo
      // hint.
      if(this.attachments.size() == 0) {
         this.showToast("请先拍照");
         this.hideProgress();
      } else {
         for(int index = 0; index < this.attachments.size(); ++index) {
            Map attachment = (Map)this.attachments.get(index);
            names.append(attachment.get("attachmentName"));
            paths.append(attachment.get("attachmentPath"));
            suffixes.append(attachment.get("attachmentSuffix"));
            types.append(attachment.get("attachmentType"));
            sizes.append(attachment.get("attachmentSize"));
            if(index < this.attachments.size() - 1) {
               names.append(",");
               paths.append(",");
               suffixes.append(",");
               types.append(",");
               sizes.append(",");
            }
         }

         // Null client and contact ids become empty strings, since a sign-in without either is
         // allowed.
         if(TextUtils.isEmpty(this.customId)) {
            this.customId = "";
         }

         if(TextUtils.isEmpty(this.contactId)) {
            this.contactId = "";
         }

         // Recipients are checked again here because this also runs for a repeated upload attempt.
         if(TextUtils.isEmpty(this.selectedUserIds)) {
            this.showToast("请选择发送范围！");
            this.hideProgress();
         } else {
            // Coordinates become text by concatenation, e.g. 121.5 gives "121.5"; the result
            // arrives on SubmitCallback.
            ApiClient.submitFieldSign("" + this.longitude, "" + this.latitude, this.address, this.address, this.customId, this.contactId, this.content, this.selectedUserIds, paths.toString(), names.toString(), suffixes.toString(), types.toString(), sizes.toString(), new SubmitCallback(this));
         }
      }
   }

   // Rotates, scales and watermarks the latest photo with its time, place and person, then saves it as a file.
   final void processPhotos() {
      LogUtils.log("devlog", "Bitmap size == " + Bimp.tempSelectBitmap.size());
      int size = Bimp.tempSelectBitmap.size();
      if(size != 0) {
         // Only the last item is processed, which is the one the 400 result has just appended.
         ImageItem item = Bimp.tempSelectBitmap.get(size - 1);
         String date = "";
         String time = "";

         try {
            LogUtils.log("devlog", "Picture ImagePath === " + item.getImagePath());
            // EXIF DateTime has the form "YYYY:MM:DD HH:MM:SS"; the date part gets dashes instead
            // of colons. A missing tag or unreadable file is caught, and date and time stay empty
            // in the watermark.
            String dateTime = new ExifInterface(item.getImagePath()).getAttribute("DateTime");
            LogUtils.log("devlog", "Image Bitmap date = " + dateTime);
            String[] parts = dateTime.split(" ");
            date = parts[0].replace(":", "-");
            time = parts[1];
         } catch (Exception e) {
            e.printStackTrace();
         }

         String watermark;
         if(this.address != null && !this.address.equals("")) {
            watermark = "时间：" + date + " " + time + "\n" + "地点：" + this.address + "\n" + "人物：" + SessionManager.getInstance().getCurrentUser().getUserName();
         } else {
            watermark = "时间：" + date + " " + time + "\n" + "人物：" + SessionManager.getInstance().getCurrentUser().getUserName();
         }

         // The stamped copy gets a fresh millisecond-based name in the public Pictures directory,
         // so the camera's original in the files dir stays until clearCachedJpgs removes it.
         this.photoName = String.valueOf(System.currentTimeMillis());
         this.photoName = "publish_follow_" + this.photoName + ".jpg";
         this.photoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
         File dir = new File(this.photoPath);
         if(!dir.exists()) {
            dir.mkdirs();
         }

         this.photoPath = this.photoPath + "/" + this.photoName;
         File file = new File(this.photoPath);
         if(file.exists()) {
            file.delete();
         }

         try {
            FileOutputStream output = new FileOutputStream(file);
            // Rotates by the source file's EXIF orientation, then halves both sides, e.g.
            // 4000x3000 becomes 2000x1500, then adds the watermark with factor 0.5 before writing
            // the file.
            Bitmap rotated = this.rotateBitmap(item.getBitmap(), this.readExifRotation(item.getImagePath()));
            int width = (int)(0.5F * (float)rotated.getWidth());
            int height = (int)(0.5F * (float)rotated.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(rotated, width, height, true);
            Bitmap marked = WatermarkUtil.addWatermark(this, scaled, watermark, 0.5F);
            marked.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.close();
            // The item now points at the stamped file and bitmap, so the grid and the upload use
            // the watermarked version.
            item.setBitmapName(this.photoName);
            item.setImagePath(this.photoPath);
            item.setBitmap(marked);
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   // Collects the selected photos and the recorded voice as upload streams, then starts the upload.
   final void prepareUpload() {
      // Three outcomes: no recipients stops here; selected photos (Bimp.max > 0) are encoded with
      // any voice note and uploaded; with none selected, entries kept in uploadItems from an
      // earlier attempt are sent again, and if there are none the user is asked for a photo. A
      // voice note alone never starts an upload.
      if(TextUtils.isEmpty(this.selectedUserIds)) {
         this.showToast("请选择发送范围！");
         this.hideProgress();
      } else if(Bimp.max > 0) {
         // Walks Bimp.max, not the selection size, so the count must not exceed the list
         // size.
         for(int index = 0; index < Bimp.max; ++index) {
            HashMap upload = new HashMap();
            ImageItem item = Bimp.tempSelectBitmap.get(index);
            String name = item.getBitmapName();
            if(name == null || name.equals("")) {
               // Unnamed items get a time-based name; adding index*1000 ms keeps names distinct
               // within one pass, e.g. index 2 adds 2000.
               item.setBitmapName("publish_follow_" + String.valueOf(System.currentTimeMillis() + index * 1000) + ".png");
            }

            upload.put("name", item.getBitmapName());
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Each photo is held as an in-memory PNG stream; UploadTask later reads its byte count
            // as attachmentSize.
            item.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
            upload.put("datastream", stream);
            this.uploadItems.add(upload);
         }

         // The shared selection is emptied once its bitmaps are in uploadItems, which also leaves
         // Bimp.max at 0 for a retry.
         Bimp.tempSelectBitmap.clear();
         Bimp.max = 0;
         if(this.voicePath != null && !this.voicePath.equals("")) {
            LogUtils.log("devlog", "filePath voice = " + this.voicePath);

            try {
               File voiceFile = new File(this.voicePath);
               FileInputStream input = new FileInputStream(voiceFile);
               ByteArrayOutputStream output = new ByteArrayOutputStream();
               // Copies the whole voice file through a 1000-byte buffer into memory.
               byte[] buffer = new byte[1000];

               while(true) {
                  int read = input.read(buffer);
                  if(read == -1) {
                     break;
                  }

                  output.write(buffer, 0, read);
               }

               input.close();
               output.close();
               HashMap upload = new HashMap();
               upload.put("name", this.voiceName);
               upload.put("datastream", output);
               this.uploadItems.add(upload);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         (new UploadTask(this)).start();
      } else if(this.uploadItems.size() == 0) {
         this.showToast("请先拍照");
         this.hideProgress();
      } else {
         (new UploadTask(this)).start();
      }

   }

   /**
    * Posts to the main thread because prepareUpload calls this from the worker thread.
    */
   private void showToast(String message) {
      this.runOnUiThread(new ToastRunnable(this, message));
   }

   @Override
   protected void onResume() {
      // Puts the kept fields back into the views after a child screen or a restore, moves the
      // cursor to the end of the text, and recounts recipients, e.g. "12,34" shows 2.
      super.onResume();
      this.addressText.setText(this.emptyIfNull(this.address));
      this.clientText.setText(this.emptyIfNull(this.customName));
      this.contactText.setText(this.emptyIfNull(this.contactName));
      this.contentEdit.setText(this.emptyIfNull(this.content));
      this.contentEdit.requestFocus();
      Editable text = this.contentEdit.getText();
      this.contentEdit.setSelection(text.length());
      if(!this.emptyIfNull(this.selectedUserIds).equals("")) {
         String[] ids = this.emptyIfNull(this.selectedUserIds).split(",");
         this.rangeCountText.setText(ids.length + "个同事");
      }

      // Module settings hold, under key 1, a map whose "Grid" entry is an Integer; 0 there
      // triggers a reload of the user's rights.
      int grid = ((Integer)((Map)((Map)AppCache.getInstance().getModuleSettings()).get(Integer.valueOf(1))).get("Grid")).intValue();
      if(grid == 0) {
         ApiClient.fetchGridSettings(new AuthorReloadCallback(this));
      }

      // Resyncs Bimp.max and redraws, picking up changes made to the shared selection while
      // another screen was on top.
      this.photoAdapter.refresh();
   }

   /**
    * Null and empty both map to "".
    */
   private String emptyIfNull(String value) {
      return TextUtils.isEmpty(value) ? "" : value;
   }

   /**
    * Picks a millisecond-stamped .jpg path in the app's private files dir and asks CaptureActivity
    * to write the shot there; the 400 result then checks that file, and onSaveInstanceState keeps
    * the path across recreation.
    */
   final void launchCamera() {
      Intent intent = new Intent(this, CaptureActivity.class);
      this.photoName = String.valueOf(System.currentTimeMillis());
      this.photoName = "publish_follow_" + this.photoName + ".jpg";
      this.photoPath = this.getApplicationContext().getFilesDir().getAbsolutePath();
      File dir = new File(this.photoPath);
      if(!dir.exists()) {
         dir.mkdirs();
      }

      this.photoPath = this.photoPath + "/" + this.photoName;
      LogUtils.log("devlog", "Cy Bitmap path = " + this.photoPath);
      intent.putExtra("fileName", this.photoPath);
      this.startActivityForResult(intent, 400);
   }

   @Override
   protected void onDestroy() {
      Bimp.tempSelectBitmap.clear();
      Bimp.max = 0;
      super.onDestroy();
   }

   @Override
   protected void onRestoreInstanceState(Bundle state) {
      // Keys match onSaveInstanceState, which stores "" for empty values; a missing key gives null
      // for strings and 0.0 for doubles.
      this.photoName = state.getString("name");
      this.photoPath = state.getString("path");
      this.voiceName = state.getString("voiceName");
      this.voicePath = state.getString("voicePath");
      this.latitude = state.getDouble("latitude");
      this.longitude = state.getDouble("longitude");
      this.address = state.getString("address");
      this.customId = state.getString("customid");
      this.customName = state.getString("customname");
      this.contactId = state.getString("contactid");
      this.contactName = state.getString("contactname");
      this.content = state.getString("content");
      this.selectedUserIds = state.getString("choeseid");
      this.savedPhotoNames = state.getString("holename");
      this.savedPhotoPaths = state.getString("holepath");
      // Rebuilds the shared selection from the parallel lists, index by index, e.g. names "a,b"
      // with paths "/x/a,/x/b" give two items. Only each item's name and path are set.
      if(!TextUtils.isEmpty(this.savedPhotoNames) && !TextUtils.isEmpty(this.savedPhotoPaths)) {
         Bimp.max = 0;
         Bimp.tempSelectBitmap.clear();
         String[] names = this.savedPhotoNames.split(",");
         String[] paths = this.savedPhotoPaths.split(",");

         for(int index = 0; index < names.length; ++index) {
            ImageItem item = new ImageItem();
            item.setBitmapName(names[index]);
            item.setImagePath(paths[index]);
            Bimp.tempSelectBitmap.add(item);
         }
      }

      super.onRestoreInstanceState(state);
   }

   @Override
   protected void onSaveInstanceState(Bundle state) {
      this.putStringSafe(state, "name", this.photoName);
      this.putStringSafe(state, "path", this.photoPath);
      this.putStringSafe(state, "voiceName", this.voiceName);
      this.putStringSafe(state, "voicePath", this.voicePath);
      state.putDouble("latitude", this.latitude);
      state.putDouble("longitude", this.longitude);
      this.putStringSafe(state, "address", this.address);
      this.putStringSafe(state, "customid", this.customId);
      this.putStringSafe(state, "customname", this.customName);
      this.putStringSafe(state, "contactid", this.contactId);
      this.putStringSafe(state, "contactname", this.contactName);
      // Reads the text from the view so it is saved and shown again by onResume after recreation.
      this.content = this.contentEdit.getText().toString();
      this.putStringSafe(state, "content", this.content);
      this.putStringSafe(state, "choeseid", this.selectedUserIds);

      // Builds parallel comma-joined name and path strings that start over at index 0. With an
      // empty photo list, both strings are cleared.
      this.savedPhotoNames = null;
      this.savedPhotoPaths = null;
      for(int index = 0; index < Bimp.tempSelectBitmap.size(); ++index) {
         ImageItem item = Bimp.tempSelectBitmap.get(index);
         if(index != 0) {
            this.savedPhotoNames = this.savedPhotoNames + "," + item.getBitmapName();
            this.savedPhotoPaths = this.savedPhotoPaths + "," + item.getImagePath();
         } else {
            this.savedPhotoNames = item.getBitmapName();
            this.savedPhotoPaths = item.getImagePath();
         }
      }

      this.putStringSafe(state, "holename", this.savedPhotoNames);
      this.putStringSafe(state, "holepath", this.savedPhotoPaths);
      super.onSaveInstanceState(state);
   }

   /**
    * Stores "" for null or empty values, so every key is present; the restore side treats "" like
    * an unset value through TextUtils.isEmpty.
    */
   private void putStringSafe(Bundle bundle, String key, String value) {
      if(TextUtils.isEmpty(value)) {
         bundle.putString(key, "");
      } else {
         bundle.putString(key, value);
      }
   }

   /**
    * Maps EXIF orientation to clockwise degrees: 3 gives 180, 6 gives 90, 8 gives 270; other
    * values, a missing tag (default 1) or a read error give 0.
    */
   private int readExifRotation(String path) {
      int degrees = 0;

      try {
         switch(new ExifInterface(path).getAttributeInt("Orientation", 1)) {
         case 3:
            degrees = 180;
            break;
         case 6:
            degrees = 90;
            break;
         case 8:
            degrees = 270;
            break;
         default:
            break;
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      return degrees;
   }

   // Falls back to the original bitmap when rotating runs out of memory.
   private Bitmap rotateBitmap(Bitmap source, int degrees) {
      Matrix matrix = new Matrix();
      matrix.postRotate((float)degrees);
      Bitmap rotated = null;

      try {
         rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
      } catch (OutOfMemoryError e) {
      }

      if(rotated == null) {
         rotated = source;
      }

      // The source is recycled only when a new bitmap replaced it, so callers must use only the
      // returned bitmap afterwards.
      if(source != rotated) {
         source.recycle();
      }

      return rotated;
   }

   /**
    * Deletes every .jpg in the app's files dir, where launchCamera puts camera shots;
    * SubmitCallback runs it after a successful sign-in.
    */
   final void clearCachedJpgs() {
      File filesDir = this.getApplicationContext().getFilesDir();
      if(filesDir.exists()) {
         File[] files = filesDir.listFiles();
         if(files != null) {
            for(File file : files) {
               if(file.getName().endsWith(".jpg")) {
                  file.delete();
               }
            }
         }
      }

   }

   @Override
   public void hideProgress() {
      super.hideProgress();
   }

   @Override
   public void onBackPressed() {
      // Back first closes the voice playback controller when shown, and only otherwise leaves the
      // screen; onDestroy then clears the shared selection.
      if(this.bottomView.isPlayVoiceControllerShown()) {
         this.bottomView.hidePlayVoiceController();
      } else {
         super.onBackPressed();
      }
   }

   /**
    * Messages: 2 a photo was taken (stamp it, show it), 3 the files are uploaded (send the
    * sign-in), 4 the upload failed (obj: the reason).
    */
   static class UiHandler extends Handler {
      private final FieldSignActivity activity;

      UiHandler(FieldSignActivity activity) {
         this.activity = activity;
      }

      @Override
      public void handleMessage(Message msg) {
         switch(msg.what) {
         case 2:
            // Stamps before refreshing, so the grid shows the watermarked bitmap and Bimp.max
            // counts the new photo.
            this.activity.processPhotos();
            this.activity.photoAdapter.refresh();
            break;
         case 3:
            try {
               this.activity.submitFieldSign();
            } catch (JSONException e) {
               e.printStackTrace();
            }
            break;
         case 4:
            this.activity.hideProgress();
            // obj is the reason string set by UploadTask, either the server's msg or the default
            // upload-failure text.
            Toast.makeText(this.activity, (String)msg.obj, Toast.LENGTH_SHORT).show();
            break;
         default:
            break;
         }
      }
   }

   /** The recording overlay while the hold-to-talk button is pressed. */
   static class VoiceRecordCallback implements VoiceCallbackListener {
      private final FieldSignActivity activity;

      VoiceRecordCallback(FieldSignActivity activity) {
         this.activity = activity;
      }

      @Override
      public void actionVoiceUI(int volume) {
         // volume is used as the frame index, so a level outside 0..13 would leave the array.
         this.activity.micImage.setImageDrawable(this.activity.micAnimFrames[volume]);
      }

      @Override
      public void actionTouchUpUI() {
         // Releasing the button hides the recording overlay, whether the recording was kept or
         // dropped.
         this.activity.recordingContainer.setVisibility(View.INVISIBLE);
      }

      @Override
      public void actionTouchDownUI() {
         this.activity.recordingContainer.setVisibility(View.VISIBLE);
         this.activity.recordingHint.setText(this.activity.getString(R.string.move_up_to_cancel));
         this.activity.recordingHint.setBackgroundColor(Color.TRANSPARENT);
      }

      @Override
      public void actionTouchMoveUI(float y) {
         // Above the button (negative y) a release drops the recording.
         if(y < 0) {
            this.activity.recordingHint.setText(this.activity.getString(R.string.release_to_cancel));
            this.activity.recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
         } else {
            this.activity.recordingHint.setText(this.activity.getString(R.string.move_up_to_cancel));
            this.activity.recordingHint.setBackgroundColor(Color.TRANSPARENT);
         }
      }
   }

   /** The cell after the last photo takes another one; a photo opens the gallery at it. */
   static class PhotoItemClickListener implements AdapterView.OnItemClickListener {
      private final FieldSignActivity activity;

      PhotoItemClickListener(FieldSignActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         // A position equal to the selection size is the add cell; with nine photos getCount omits
         // that cell, so the grid offers no camera then.
         if(position == Bimp.tempSelectBitmap.size()) {
            this.activity.launchCamera();
         } else {
            Intent intent = new Intent(this.activity, GalleryActivity.class);
            intent.putExtra("position", "1");
            intent.putExtra("ID", position);
            this.activity.startActivity(intent);
         }
      }
   }

   /** The photos taken (at most nine), then a cell to take another. */
   static class PhotoGridAdapter extends BaseAdapter {
      private final LayoutInflater inflater;
      private final FieldSignActivity activity;

      PhotoGridAdapter(Context context, FieldSignActivity activity) {
         this.inflater = LayoutInflater.from(context);
         this.activity = activity;
      }

      /** Counts the selection (Bimp.max) and shows it again. */
      void refresh() {
         Bimp.max = Bimp.tempSelectBitmap.size();
         this.notifyDataSetChanged();
      }

      @Override
      public int getCount() {
         // One cell per photo plus the add cell, capped at nine, e.g. 3 photos give 4 cells and 9
         // give 9.
         return Bimp.tempSelectBitmap.size() == 9 ? 9 : Bimp.tempSelectBitmap.size() + 1;
      }

      @Override
      public Object getItem(int position) {
         // Items aren't looked up through the adapter; getView and the click listener index
         // Bimp.tempSelectBitmap directly.
         return null;
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         if(convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_published_grida, parent, false);
         }

         ImageView image = (ImageView)ViewHolder.get(convertView, R.id.item_grida_image);
         // The cell just past the last photo shows the add image.
         if(position == Bimp.tempSelectBitmap.size()) {
            image.setImageBitmap(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.smiley_add_btn_nor));
         } else {
            image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
         }

         return convertView;
      }
   }

   /**
    * Bridges the bottom bar to the activity: the photo button opens the camera, and a finished
    * recording becomes the voice note.
    */
   static class BottomViewClickListener implements FieldSignBottomView.OnFieldBottomClickListener {
      private final FieldSignActivity activity;

      BottomViewClickListener(FieldSignActivity activity) {
         this.activity = activity;
      }

      @Override
      public void takePhoto() {
         this.activity.launchCamera();
      }

      /** The recorded note is kept for the upload and can be played back from its row. */
      @Override
      public void sendVoiceRecord(String filePath, String fileName) {
         this.activity.voicePath = filePath;
         this.activity.voiceName = fileName;
         this.activity.voiceAdapter.setFilePath(filePath);
         this.activity.voiceLayout.setOnClickListener(this.activity.voiceAdapter);
         this.activity.voiceLayout.setVisibility(View.VISIBLE);
         this.activity.bottomView.hidePlayVoiceController();
      }
   }

   /** Opens the system's location settings. */
   static class GpsOpenListener implements View.OnClickListener {
      private final FieldSignActivity activity;

      GpsOpenListener(FieldSignActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onClick(View v) {
         this.activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
      }
   }

   /**
    * The cancel button of the GPS prompt has no extra work; the location stays unpicked.
    */
   static class GpsCancelListener implements View.OnClickListener {
      GpsCancelListener(FieldSignActivity activity) {
      }

      @Override
      public void onClick(View v) {
      }
   }

   /**
    * Worker-thread entry for the sign button; prepareUpload in turn starts UploadTask as a second
    * thread.
    */
   static class SubmitRunnable implements Runnable {
      private final FieldSignActivity activity;

      SubmitRunnable(FieldSignActivity activity) {
         this.activity = activity;
      }

      @Override
      public void run() {
         this.activity.prepareUpload();
      }
   }

   /**
    * Posts the photos and the voice note to the upload servlet and keeps what it answers, one
    * attachment per file in the order sent (type 1 photo, 2 voice; size in bytes).
    */
   static class UploadTask extends Thread {
      private final FieldSignActivity activity;

      UploadTask(FieldSignActivity activity) {
         this.activity = activity;
      }

      @Override
      public void run() {
         // Blocking multipart upload of every uploadItems entry; a null response goes to the
         // failure path with the default reason.
         String response = UploadUtil.uploadMultFile(this.activity.uploadItems, Constant.url + "servlet/fileServlet");
         String reason = "上传图片失败";
         try {
            if(response != null) {
               JSONObject reply = new JSONObject(response);
               JSONArray result = reply.optJSONArray("result");
               // Success needs rs == 1 and a result array; a missing rs counts as -2, a failure.
               if(reply.optInt("rs", -2) == 1 && result != null) {
                  this.activity.attachments.clear();
                  // Reply entries are paired by index with uploadItems, so the reply must list
                  // files in send order and have no more entries than were sent.
                  for(int index = 0; index < result.length(); ++index) {
                     JSONObject file = result.getJSONObject(index);
                     Map upload = (Map)this.activity.uploadItems.get(index);
                     HashMap attachment = new HashMap();
                     attachment.put("attachmentName", file.optString("attachmentName", ""));
                     attachment.put("attachmentPath", file.optString("attachmentPath", ""));
                     attachment.put("attachmentSuffix", file.optString("attachmentSuffix", ""));
                     // The type comes from the amr suffix alone.
                     attachment.put("attachmentType", "amr".equals(file.optString("attachmentSuffix")) ? 2 : 1);
                     // The size is the local encoded byte count, e.g. a 204800-byte PNG stream
                     // gives 204800, not a value from the server.
                     attachment.put("attachmentSize", ((ByteArrayOutputStream)upload.get("datastream")).size());
                     this.activity.attachments.add(attachment);
                  }
                  // Hands over to the main thread, where message 3 runs submitFieldSign with the
                  // new attachments.
                  this.activity.uiHandler.sendEmptyMessage(3);
                  return;
               }
               // The server's msg replaces the default reason when present.
               reason = reply.optString("msg", reason);
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
         // Any failure, including unreadable JSON, ends here as message 4 with the reason.
         this.activity.uiHandler.obtainMessage(4, reason).sendToTarget();
      }
   }

   /**
    * Shows a short toast; showToast posts it so it runs on the main thread.
    */
   static class ToastRunnable implements Runnable {
      private final FieldSignActivity activity;
      private final String message;

      ToastRunnable(FieldSignActivity activity, String message) {
         this.activity = activity;
         this.message = message;
      }

      @Override
      public void run() {
         Toast.makeText(this.activity, this.message, Toast.LENGTH_SHORT).show();
      }
   }

   /** The user's rights, read again (as after the login). */
   static class AuthorReloadCallback extends JsonHttpResponseHandler {
      AuthorReloadCallback(FieldSignActivity activity) {
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
         // Rights are replaced only when rs is 1; the old data is cleared just before the new
         // reply is loaded.
         if(response.optInt("rs", -2) == 1) {
            AuthorManager.getInstance().cleanAuthorData();
            AuthorManager.getInstance().init(response.toString());
         }
      }
   }

   /** A saved sign-in closes the screen; a refusal shows the server's reason. */
   static class SubmitCallback extends JsonHttpResponseHandler {
      private final FieldSignActivity activity;

      SubmitCallback(FieldSignActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
         // Progress is hidden in every outcome, success or refusal.
         this.activity.hideProgress();
         if(response.optInt("rs", -2) != 1) {
            Toast.makeText(this.activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
            return;
         }

         Toast.makeText(this.activity, "签到成功", Toast.LENGTH_SHORT).show();
         // Removes the camera originals from the files dir, then reports RESULT_OK to the caller
         // before closing.
         this.activity.clearCachedJpgs();
         this.activity.setResult(RESULT_OK);
         this.activity.finish();
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
         this.activity.hideProgress();
         // HTTP or network failure shows a generic failure text; the form and the attachments stay
         // for another try.
         Toast.makeText(this.activity, "签到失败", Toast.LENGTH_SHORT).show();
      }
   }
}
