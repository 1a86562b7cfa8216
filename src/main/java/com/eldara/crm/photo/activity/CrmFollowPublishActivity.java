/*
 * Builds and submits a CRM activity record made of text, optional photos and an optional location.
 * Photos live in the shared Bimp.tempSelectBitmap list, which the grid adapter, the camera result
 * handler and other screens all read or change, and every exit path clears it and zeroes Bimp.max.
 * Sending runs in two stages. First, httpPublishFollowInfo encodes the photos and uploadImage
 * posts them from a worker thread, filling attachmentInfoList from the server reply. Then mHandler
 * calls sendCrmFollow on the main thread, and that reply goes back through mHandler to close the
 * screen or show an error. The isSending flag blocks a second submit while either stage is
 * pending.
 */
package com.eldara.crm.photo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.Constant;
import com.eldara.crm.R;
import com.eldara.crm.activity.BaseActivity;
import com.eldara.crm.activity.CrmLocationActivity;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.photo.util.Bimp;
import com.eldara.crm.photo.util.FileUtils;
import com.eldara.crm.photo.util.ImageItem;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.utils.ViewHolder;
import com.eldara.crm.video.util.UploadUtil;
import com.eldara.crm.widget.FollowBottomView;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CrmFollowPublishActivity extends BaseActivity {
	private GridView noScrollgridview;
	private EditText editFollowContent;
	private FollowBottomView followBottomView;
	private TitleView titleView;
	private LinearLayout ly_location;
	private TextView txtLocationAddr;

	private GridAdapter adapter;

	public static Bitmap bimap;
	/**
	 * Server-side descriptions of uploaded photos, keyed attachmentName, attachmentPath and
	 * attachmentSuffix. The list is rebuilt from each upload reply and cleared when there are no
	 * photos, so a later send never reuses stale entries.
	 */
	private List<Map<String, Object>> attachmentInfoList;
	/**
	 * Set from the start of uploadImage until an error message is handled, or for good once the
	 * record is accepted. The send button does nothing while it is set.
	 */
	private boolean isSending;

	/**
	 * Kept apart from -1 and 0, which mHandler treats as server error codes.
	 */
	private final int UPLOAD_IMAGE_FILE_SUCCESS = 1;
	private final int SEND_CRM_FOLLOW_SUCCESS = 2;

	private int moduleId;
	private int sourceId;
	private int activityType;
	private String nameValue;

	private double precisions = -1;// 经度
	private double latitude = -1;// 纬度
	private String geoPositionDesc;// 地址

	/**
	 * Request code for the location picker. The camera uses request code 1, so onActivityResult
	 * can tell the two results apart.
	 */
	private static final int GET_ADDRESS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.smiley_add_btn_nor);

		setContentView(R.layout.activity_follow_publish);

		// Views must be bound before initValues writes to them, and listeners are attached last.
		initViews();
		initValues();
		setListener();
	}

	private void initViews() {
		titleView = (TitleView) findViewById(R.id.id_crm_titleView);
		followBottomView = (FollowBottomView) findViewById(R.id.followBottomView);
		editFollowContent = (EditText) findViewById(R.id.editFollowContent);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		ly_location = (LinearLayout) findViewById(R.id.ly_location);
		txtLocationAddr = (TextView) findViewById(R.id.txtLocationAddr);
	}

	private void initValues() {
		// Missing extras fall back to -1, and these values are sent unchanged with the record.
		moduleId = getIntent().getIntExtra("moduleId", -1);
		sourceId = getIntent().getIntExtra("sourceId", -1);
		activityType = getIntent().getIntExtra("activityType", -1);
		nameValue = getIntent().getStringExtra("nameValue");

		// Pre-filled location, with -1 as the fallback when a coordinate extra is absent. The
		// address label is set only when a non-empty address came in.
		latitude = getIntent().getDoubleExtra("Latitude", -1);
		precisions = getIntent().getDoubleExtra("Longitude", -1);
		geoPositionDesc = getIntent().getStringExtra("Address");
		if (geoPositionDesc != null && !geoPositionDesc.equals(""))
			txtLocationAddr.setText(geoPositionDesc);

		titleView.setTextColor(getResources().getColor(R.color.white),
				getResources().getColor(R.color.white), 0, getResources()
						.getColor(R.color.white));
		titleView.setBackground(0, 0, 0, 0);
		titleView.setBackColor(getResources().getColor(R.color.titleBackground));
		titleView.setTitle(R.string.dialog_cancel, "添加活动记录", 0,
				R.string.sendmessage);

		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		// update starts the background refresh loop, so the grid shows any photos already in the
		// shared selection.
		adapter.update();
		noScrollgridview.setAdapter(adapter);

		attachmentInfoList = new ArrayList<Map<String, Object>>();
	}

	private void setListener() {
		// Only the left (cancel) and right (send) title texts get this listener.
		titleView.setListeners(onClickListener, null, null, onClickListener);
		followBottomView.setOnFollowBottomClickListener(onFollowBottomClickListener);
		noScrollgridview.setOnItemClickListener(onItemClickListener);
		ly_location.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ly_location:
				Intent intent = new Intent(CrmFollowPublishActivity.this,
						CrmLocationActivity.class);
				intent.putExtra("mode", 1);
				startActivityForResult(intent, GET_ADDRESS);
				break;

			// Cancel discards the shared photo selection so the next publish screen starts empty.
			case R.id.id_left_text:
				Bimp.tempSelectBitmap.clear();
				Bimp.max = 0;
				finish();
				break;

			case R.id.id_right_text:
				// Ignored while an upload or send is pending, so repeated taps cannot submit
				// twice.
				if (!isSending)
					httpPublishFollowInfo();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Message codes: 1 means images are uploaded and the record should now be sent; 2 means the
	 * record was saved; -1 and 0 carry a message string in obj. Any other code is ignored.
	 */
	private Handler mHandler = new Handler() {
		// The handler is created with the activity on the main thread, so these cases run on the
		// UI thread even when posted from the upload thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String errorMsg = null;
			switch (msg.what) {
			case UPLOAD_IMAGE_FILE_SUCCESS:
				// Stage two reads the current text again, so edits made during the photo upload
				// are included.
				sendCrmFollow(editFollowContent.getText().toString());
				break;

			case SEND_CRM_FOLLOW_SUCCESS:
				// Success clears the shared selection before closing, as cancel does.
				Bimp.tempSelectBitmap.clear();
				Bimp.max = 0;
				Toast.makeText(CrmFollowPublishActivity.this,
						getResources().getString(R.string.send_follow_success),
						Toast.LENGTH_SHORT).show();
				finish();
				break;

			// Clearing isSending lets the user tap send again after reading the error.
			case -1:
				isSending = false;
				errorMsg = (String) msg.obj;
				Toast.makeText(CrmFollowPublishActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
				break;

			case 0:
				isSending = false;
				errorMsg = (String) msg.obj;
				Toast.makeText(CrmFollowPublishActivity.this, errorMsg,
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Posts through mHandler, so it can be called from the upload thread or from the HTTP
	 * callbacks alike.
	 */
	private void sendErrorMessage(String text) {
		Message msg = new Message();
		msg.what = -1;
		msg.obj = text;
		mHandler.sendMessage(msg);
	}

	/**
	 * 获取所有拍照，本地上传的Bitmap的地址
	 */
	private String getAttachmentsInfo() {
		// Stays empty if building the JSON fails. With no attachments the result is "[]".
		String result = "";

		try {
			JSONArray attachmentObj = new JSONArray();
			for (int i = 0; i < attachmentInfoList.size(); i++) {
				JSONObject itemObj = new JSONObject();
				// attachmeType and attachmentSize are sent as the fixed string "1" for every
				// photo. Only name, path and suffix come from the upload reply.
				itemObj.put("attachmeType", "1");
				itemObj.put("attachmentName",
						(String) attachmentInfoList.get(i)
								.get("attachmentName"));
				itemObj.put("attachmentPath",
						(String) attachmentInfoList.get(i)
								.get("attachmentPath"));
				itemObj.put("attachmentSuffix",
						(String) attachmentInfoList.get(i).get(
								"attachmentSuffix"));
				itemObj.put("attachmentSize", "1");

				attachmentObj.put(itemObj);
			}
			result = attachmentObj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	FollowBottomView.OnFollowBottomClickListener onFollowBottomClickListener = new FollowBottomView.OnFollowBottomClickListener() {
		@Override
		public void uploadFromCamera() {
			// Without an output URI, the camera returns a small bitmap in the "data" extra, which
			// onActivityResult picks up under request code 1.
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(openCameraIntent, 1);
		}

		@Override
		public void uploadFromAlbum() {
			Intent intent = new Intent(CrmFollowPublishActivity.this,
					AlbumActivity.class);
			// Started without a result, so the grid catches up with the album's choices through
			// onRestart.
			startActivity(intent);
		}

	};

	/**
	 * 提交活动记录数据
	 */
	private void sendCrmFollow(String content) {
		// Attachments come from attachmentInfoList as the last upload left it, or an empty array
		// if there were no photos.
		String attachmentValue = getAttachmentsInfo();
		try {
			// The 58 is passed through as given. Transport failures are reported to the user and
			// the screen stays open.
			ApiMethod.sendCrmFollow(ApiMethod.ACTION_SEND_CRM_FOLLOW, moduleId, sourceId, activityType,
					content, nameValue, attachmentValue, precisions, latitude,
					geoPositionDesc, new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							CommonUtils.LOGV("samton", "errorMsg = "
									+ responseString);
							// Both failure overloads post the same generic error, which also
							// clears isSending.
							sendErrorMessage("提交活动记录失败");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							sendErrorMessage("提交活动记录失败");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Leaves isSending set only for a 200 reply with rs 1, so no second
							// submit slips in while the screen closes. Any other reply re-enables
							// sending.
							isSending = statusCode == 200 && response.optInt("rs", -2) == 1;
							try {
								if (statusCode == 200) {
									CommonUtils.LOGV("samton",
											"sendCRM Follow = "
													+ response.toString());
									// rs defaults to -2 when missing. That value, any code other
									// than 1, -1 or 0, and any non-200 status post nothing, so the
									// user sees no message.
									int rs = response.optInt("rs", -2);

									if (rs == 1) {
										Message msg = new Message();
										msg.what = SEND_CRM_FOLLOW_SUCCESS;
										mHandler.sendMessage(msg);

									} else if (rs == -1) {
										Message msg = new Message();
										// The server's msg text is shown as-is and is empty when
										// the reply has none.
										msg.obj = response.optString("msg");
										msg.what = rs;
										mHandler.sendMessage(msg);

									} else if (rs == 0) {
										Message msg = new Message();
										msg.obj = response.optString("msg");
										msg.what = rs;
										mHandler.sendMessage(msg);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			sendErrorMessage("提交活动记录失败");
		}
	}

	/**
	 * 上传跟进记录照片信息到服务器
	 */
	private void httpPublishFollowInfo() {
		// Each map holds a "name" and a "datastream" with the PNG bytes, the shape uploadMultFile
		// is given.
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		CommonUtils.LOGV("samton",
				"Bitmap size == " + Bimp.tempSelectBitmap.size());
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			ImageItem item = Bimp.tempSelectBitmap.get(i);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			Bitmap bitmap = item.getBitmap();
			// PNG is lossless, so the quality argument 100 does not change the output size.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			CommonUtils.LOGV("samton", "outputStream.size() === "
					+ outputStream.size());
			String bitmapName = item.getBitmapName();
			// Photos without a name get publish_follow_<ms>.png. Adding i*1000 keeps names within
			// one batch apart: at time T, the third photo (i = 2) gets T+2000.
			if (bitmapName == null || bitmapName.equals("")) {
				item.setBitmapName("publish_follow_"
						+ String.valueOf(System.currentTimeMillis() + i * 1000)
						+ ".png");
			}
			map.put("name", item.getBitmapName());
			map.put("datastream", outputStream);
			dataList.add(map);
		}

		// Empty text blocks the send, but only after every photo has already been encoded. With
		// text present, uploadImage runs even when there are no photos.
		if (!editFollowContent.getText().toString().equals(""))
			uploadImage(dataList);
		else
			Toast.makeText(CrmFollowPublishActivity.this,
					getResources().getText(R.string.follow_content_notempty),
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * 上传图片
	 * 
	 * @param dataList
	 */
	private void uploadImage(final List<Map<String, Object>> dataList) {
		// Set before the thread starts, so the send button stays locked for the whole upload.
		isSending = true;
		if (dataList != null && dataList.size() > 0) {
			new Thread() {
				public void run() {
					// Blocking network call, hence the worker thread. A null response falls
					// through to the generic error below.
					String response = UploadUtil.uploadMultFile(dataList,
							Constant.url + "servlet/fileServlet");
					boolean notified = false;
					try {
						if (response != null) {
							CommonUtils.LOGV("samton", "uploadImages = "
									+ response);
							JSONObject responseObj = new JSONObject(response);
							int rs = responseObj.optInt("rs", -2);
							// rs -1 and 0 post their own message below, so they count as notified.
							// rs 1 counts only once a non-empty result list has been stored.
							notified = rs == -1 || rs == 0;
							if (rs == 1) {
								JSONArray resultArray = responseObj
										.optJSONArray("result");
								if (resultArray != null) {
									// Cleared only when a result array is present, replacing any
									// entries from an earlier attempt.
									attachmentInfoList.clear();
									if (resultArray.length() > 0) {
										for (int i = 0; i < resultArray
												.length(); i++) {
											JSONObject obj = resultArray
													.optJSONObject(i);
											Map<String, Object> map = new HashMap<String, Object>();
											map.put(
													"attachmentName",
													obj.optString(
															"attachmentName",
															""));
											map.put(
													"attachmentPath",
													obj.optString(
															"attachmentPath",
															""));
											map.put(
													"attachmentSuffix",
													obj.optString(
															"attachmentSuffix",
															""));
											attachmentInfoList.add(map);
										}
										// The record is sent only after the list is filled,
										// because sendCrmFollow reads it on the main thread.
										Message msg = new Message();
										msg.what = UPLOAD_IMAGE_FILE_SUCCESS;
										mHandler.sendMessage(msg);
										notified = true;
									}
								}

							} else if (rs == -1) {
								Message msg = new Message();
								msg.obj = responseObj.optString("msg", "上传图片失败");
								msg.what = rs;
								mHandler.sendMessage(msg);

							} else if (rs == 0) {
								Message msg = new Message();
								msg.obj = responseObj.optString("msg", "上传图片失败");
								msg.what = rs;
								mHandler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Catches every path that posted nothing: a null response, bad JSON, an
					// unknown rs, or rs 1 with a missing or empty result, e.g.
					// {"rs":1,"result":[]}.
					if (!notified)
						sendErrorMessage("上传图片失败");
				};
			}.start();
		} else {
			// With no photos, the upload stage is skipped and the record goes out with no
			// attachments.
			attachmentInfoList.clear();
			sendCrmFollow(editFollowContent.getText().toString());
		}
	}

	/**
	 * Grid of the selected photos plus a trailing add cell. It reads Bimp.tempSelectBitmap
	 * directly rather than keeping its own copy.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;

		private boolean shape;

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void update() {
			loading();
		}

		@Override
		public int getCount() {
			// One add cell follows the photos and is dropped at nine: 3 photos give 4 cells, 9
			// photos give 9.
			int count = Bimp.tempSelectBitmap.size() == 9 ? 9
					: Bimp.tempSelectBitmap.size() + 1;
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_published_grida, parent, false);
			}
			ImageView imgPreview = (ImageView) ViewHolder.get(convertView,
					R.id.item_grida_image);
			// The cell just past the last photo is the add button.
			if (position == Bimp.tempSelectBitmap.size()) {
				imgPreview.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.smiley_add_btn_nor));
				if (position == 9) {
					imgPreview.setVisibility(View.GONE);
				}
			} else {
				imgPreview.setImageBitmap(Bimp.tempSelectBitmap.get(position)
						.getBitmap());
			}

			return convertView;
		}

		/**
		 * Raises Bimp.max one step at a time until it reaches the selection size, posting a refresh
		 * for each step. This is why every place that clears the selection also zeroes max.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						// At least one refresh is posted per call. With max 0 and 3 photos, this
						// posts 3 step refreshes and a final one, 4 in all.
						if (Bimp.max >= Bimp.tempSelectBitmap.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							CommonUtils.LOGV("samton",
									"time time time ____======____+++");
						}
					}
				}
			}).start();
		}

		/**
		 * Created on the main thread along with the adapter, so notifyDataSetChanged runs on the
		 * UI thread even though loading posts from a worker.
		 */
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Refreshes through the activity's adapter field, which holds this instance.
					adapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Returning from the album, gallery, camera or location screen reruns the refresh so the grid
	 * matches the shared selection.
	 */
	protected void onRestart() {
		adapter.update();
		super.onRestart();
	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i--) {
			s.charAt(i);
		}
		return path;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// A camera photo is added only under the nine-photo cap and only when the capture was
			// not cancelled.
			if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
				String fileName = String.valueOf(System.currentTimeMillis());
				fileName = "publish_follow_" + fileName + ".png";
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				// The bitmap is saved under the same file name it carries in the selection, so the
				// upload keeps that name instead of generating one.
				FileUtils.saveBitmap(bm, fileName);

				ImageItem takePhoto = new ImageItem();
				takePhoto.setBitmapName(fileName);
				takePhoto.setBitmap(bm);
				Bimp.tempSelectBitmap.add(takePhoto);
			}
			break;

		case GET_ADDRESS:
			if (resultCode == RESULT_OK) {
				// Replaces any location passed in at start, and the label is always updated from
				// the returned address.
				latitude = data.getDoubleExtra("Latitude", -1);
				precisions = data.getDoubleExtra("Longitude", -1);
				geoPositionDesc = data.getStringExtra("Address");
				txtLocationAddr.setText(geoPositionDesc);
			}
			break;

		default:
			break;
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The add cell opens the album picker, and a photo cell opens the gallery at that
			// photo's index.
			if (position == Bimp.tempSelectBitmap.size()) {
				Log.i("ddddddd", "----------");
				Intent intent = new Intent(CrmFollowPublishActivity.this,
						AlbumActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(CrmFollowPublishActivity.this,
						GalleryActivity.class);
				intent.putExtra("position", "1");
				intent.putExtra("ID", position);
				startActivity(intent);
			}
		}
	};
}
