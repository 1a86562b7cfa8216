package com.eldara.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.eldara.crm.Constant;
import com.eldara.crm.R;
import com.eldara.crm.ScrollViewTouchListener;
import com.eldara.crm.adapter.CardInfoItemAdapter;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.photo.activity.AlbumActivity;
import com.eldara.crm.photo.activity.CrmFollowPublishActivity;
import com.eldara.crm.photo.util.Bimp;
import com.eldara.crm.photo.util.FileUtils;
import com.eldara.crm.photo.util.ImageItem;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.video.util.UploadUtil;
import com.eldara.crm.widget.ActionSheetDialog;
import com.eldara.crm.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.eldara.crm.widget.ActionSheetDialog.SheetItemColor;
import com.eldara.crm.widget.RecordBottomView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "dynamic" tab of a record's detail screen: the follow-ups of one record (moduleId +
 * sourceId), paged from the server, shown through CardInfoItemAdapter. It also takes the record
 * bar's actions (type, photo, text, voice) and the outer scroll view's bottom callback that loads
 * the next page. Successor of CrmDynamicActivity.
 */
public class CrmDynamicFragment extends Fragment implements RecordBottomView.OnRecordBottomClickCallback,
		ScrollViewTouchListener.OnScrollCallback {
	/** Request codes the host forwards from its onActivityResult: camera shot and album pick. */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_ALBUM = 8;
	/** Follow-up types: visit (with a location), phone call, plain record. */
	private static final int TYPE_VISIT = 1;
	private static final int TYPE_PHONE = 2;
	private static final int TYPE_RECORD = 4;

	private ListView crmListView;
	private CardInfoItemAdapter cardInfoItemAdapter;
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private Activity mActivity;
	private String nameValue;
	private int moduleId;
	private int sourceId;
	/** Server pages count from 1; this is the last page merged into mData. */
	private int currentPageNo = 1;
	private int totalPages = 0;
	private int rows = 10;
	/** False while a next-page request is in flight, so one bottom scroll sends one request. */
	private boolean enableLoadMore = true;

	public CrmDynamicFragment() {
	}

	public CrmDynamicFragment(String nameValue, int moduleId, int sourceId) {
		this.nameValue = nameValue;
		this.moduleId = moduleId;
		this.sourceId = sourceId;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			nameValue = savedInstanceState.getString("nameValue");
			moduleId = savedInstanceState.getInt("moduleId");
			sourceId = savedInstanceState.getInt("sourceId");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("nameValue", nameValue);
		outState.putInt("moduleId", moduleId);
		outState.putInt("sourceId", sourceId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.crm_list_page, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		crmListView = (ListView) getView().findViewById(R.id.id_crm_list_view);
		cardInfoItemAdapter = new CardInfoItemAdapter(mActivity, nameValue);
		crmListView.setAdapter(cardInfoItemAdapter);
		crmListView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1 whenever the screen comes back, so a follow-up published or deleted
		// on another screen shows here.
		httpGetFollowList(1);
	}

	/**
	 * The record's name, shown in each card as 来自模块【name】. The host sets it again after each
	 * reload of the record.
	 */
	public void setCrmDynamicName(String name) {
		nameValue = name;
		if (cardInfoItemAdapter != null) {
			cardInfoItemAdapter = new CardInfoItemAdapter(mActivity, nameValue);
			cardInfoItemAdapter.setCardInfoList(mData);
			crmListView.setAdapter(cardInfoItemAdapter);
			BaseActivity.setListViewHeight(crmListView);
		}
	}

	/**
	 * The host forwards its results for TAKE_PHOTO and PICK_ALBUM (RESULT_OK only): the chosen
	 * photos are in Bimp.tempSelectBitmap and the publish screen takes it from there.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TAKE_PHOTO) {
			String fileName = "publish_follow_" + System.currentTimeMillis() + ".png";
			Bitmap bm = (Bitmap) data.getExtras().get("data");
			FileUtils.saveBitmap(bm, fileName);
			ImageItem takePhoto = new ImageItem();
			takePhoto.setBitmapName(fileName);
			takePhoto.setBitmap(bm);
			Bimp.tempSelectBitmap.add(takePhoto);
		}
		startActivity(followIntent(CrmFollowPublishActivity.class, TYPE_RECORD));
	}

	/** An intent carrying what the publish screen (and the screens before it) read. */
	private Intent followIntent(Class<?> target, int activityType) {
		Intent intent = new Intent(mActivity, target);
		intent.putExtra("moduleId", moduleId);
		intent.putExtra("sourceId", sourceId);
		intent.putExtra("activityType", activityType);
		intent.putExtra("nameValue", nameValue);
		return intent;
	}

	/**
	 * Picks the follow-up type. A visit first picks its location (CrmLocationActivity mode 2
	 * forwards to the publish screen); a call or a record goes straight to the publish screen.
	 */
	@Override
	public void activityTypeCallback() {
		new ActionSheetDialog(mActivity).builder().setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem("拜访签到", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						startActivity(followIntent(CrmLocationActivity.class, TYPE_VISIT).putExtra("mode", 2));
					}
				})
				.addSheetItem("电话", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						startActivity(followIntent(CrmFollowPublishActivity.class, TYPE_PHONE));
					}
				})
				.addSheetItem("记录", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						startActivity(followIntent(CrmFollowPublishActivity.class, TYPE_RECORD));
					}
				}).show();
	}

	/**
	 * Camera or album. Both are started through the host activity, whose onActivityResult hands
	 * the result back to onActivityResult here.
	 */
	@Override
	public void uploadPhotoCallback() {
		new ActionSheetDialog(mActivity).builder().setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem("拍照", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
					}
				})
				.addSheetItem("相册", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Album mode 1 returns RESULT_OK to the caller instead of opening the
						// publish screen itself.
						mActivity.startActivityForResult(followIntent(AlbumActivity.class, TYPE_RECORD).putExtra("mode", 1),
								PICK_ALBUM);
					}
				}).show();
	}

	/** Text typed in the record bar is published at once as a record. */
	@Override
	public void sendRecordContentCallback(String content) {
		sendCrmFollow(content, "");
	}

	/**
	 * A voice clip from the record bar is uploaded like the publish screen's photos, then
	 * published as a record with one voice attachment (type 2).
	 */
	@Override
	public void sendVoiceRecord(final String filePath, final String fileName) {
		new Thread() {
			public void run() {
				String attachmentValue = null;
				try {
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					FileInputStream in = new FileInputStream(filePath);
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) > 0) {
						outputStream.write(buffer, 0, n);
					}
					in.close();
					List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", fileName);
					map.put("datastream", outputStream);
					dataList.add(map);
					String response = UploadUtil.uploadMultFile(dataList, Constant.url + "servlet/fileServlet");
					CommonUtils.LOGV("samton", "upload voice = " + response);
					JSONObject responseObj = new JSONObject(response);
					JSONArray resultArray = responseObj.optJSONArray("result");
					if (responseObj.optInt("rs", -2) == 1 && resultArray != null && resultArray.length() > 0) {
						JSONObject obj = resultArray.optJSONObject(0);
						JSONObject itemObj = new JSONObject();
						itemObj.put("attachmeType", "2");
						itemObj.put("attachmentName", obj.optString("attachmentName", ""));
						itemObj.put("attachmentPath", obj.optString("attachmentPath", ""));
						itemObj.put("attachmentSuffix", obj.optString("attachmentSuffix", ""));
						itemObj.put("attachmentSize", "1");
						attachmentValue = new JSONArray().put(itemObj).toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (attachmentValue != null) {
					final String attachments = attachmentValue;
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sendCrmFollow("", attachments);
						}
					});
				} else {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mActivity, R.string.send_failure_please, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	/** Loads the next page when the outer scroll view reaches its bottom. */
	@Override
	public void OnScrollBottom() {
		if (currentPageNo < totalPages && enableLoadMore) {
			enableLoadMore = false;
			httpGetFollowList(currentPageNo + 1);
		}
	}

	/** A card opens its follow-up's detail screen, which reads the first map of the list. */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ArrayList<Map<String, Object>> followInfo = new ArrayList<Map<String, Object>>();
			followInfo.add((Map<String, Object>) cardInfoItemAdapter.getItem(position));
			Intent intent = new Intent(mActivity, CrmFollowDetailActivity.class);
			intent.putExtra("followInfoMap", followInfo);
			intent.putExtra("fromName", nameValue);
			startActivity(intent);
		}
	};

	/** Publishes a record (type 4) on this record; on success the list reloads from page 1. */
	private void sendCrmFollow(String content, String attachmentValue) {
		try {
			ApiMethod.sendCrmFollow(ApiMethod.ACTION_SEND_CRM_FOLLOW, moduleId, sourceId, TYPE_RECORD, content, nameValue, attachmentValue, -1, -1,
					"", new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							Toast.makeText(mActivity, "提交活动记录失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							Toast.makeText(mActivity, "提交活动记录失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							CommonUtils.LOGV("samton", "send follow = " + response.toString());
							int rs = response.optInt("rs", -2);
							if (rs == 1) {
								Toast.makeText(mActivity, R.string.send_follow_success, Toast.LENGTH_SHORT).show();
								httpGetFollowList(1);
							} else if (rs == 0 || rs == -1) {
								Toast.makeText(mActivity, response.optString("msg"), Toast.LENGTH_SHORT).show();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests one page of this record's follow-ups. Page 1 replaces the list, later pages are
	 * appended. Reply: {"rs":1,"pagination":{"page":..,"totalPages":..,"data":[follow-up...]}}.
	 */
	private void httpGetFollowList(final int page) {
		try {
			ApiMethod.getFollowList(ApiMethod.ACTION_FOLLOW_LIST, moduleId, sourceId, page, rows,
					new JsonHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							CommonUtils.LOGV("samton", "errorMsg = " + responseString);
							enableLoadMore = true;
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							enableLoadMore = true;
							Toast.makeText(mActivity, "加载失败", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							CommonUtils.LOGV("samton", "follow list = " + response.toString());
							int rs = response.optInt("rs", -2);
							if (rs == 1) {
								JSONObject pagination = response.optJSONObject("pagination");
								if (page == 1) {
									mData.clear();
								}
								mData.addAll(parseFollowList(pagination.optJSONArray("data")));
								currentPageNo = pagination.optInt("page", page);
								totalPages = pagination.optInt("totalPages", 0);
								cardInfoItemAdapter.setCardInfoList(mData);
								BaseActivity.setListViewHeight(crmListView);
							} else if (rs == 0 || rs == -1) {
								Toast.makeText(mActivity, response.optString("msg"), Toast.LENGTH_SHORT).show();
							}
							enableLoadMore = true;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One map per follow-up, under the keys CardInfoItemAdapter and CrmFollowDetailActivity read
	 * (HashMap/ArrayList, so the map can travel in an Intent).
	 */
	private List<Map<String, Object>> parseFollowList(JSONArray followArr) {
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		for (int i = 0; followArr != null && i < followArr.length(); i++) {
			JSONObject followObj = followArr.optJSONObject(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("activityId", followObj.optInt("activityId", 0));
			map.put("createUserId", followObj.optInt("createUserId", 0));
			map.put("createUserName", followObj.optString("createUserName", ""));
			map.put("createDate", followObj.optLong("createDate", 0));
			map.put("moduleId", followObj.optInt("moduleId", 0));
			map.put("moduleName", followObj.optString("moduleName", ""));
			map.put("sourceId", followObj.optInt("sourceId", 0));
			map.put("activityType", followObj.optInt("activityType", 0));
			map.put("activityContent", followObj.optString("activityContent", ""));
			map.put("replyCount", followObj.optInt("replyCount", 0));

			ArrayList<Map<String, Object>> attachInfoList = new ArrayList<Map<String, Object>>();
			JSONArray attachmentArr = followObj.optJSONArray("attachmes");
			for (int j = 0; attachmentArr != null && j < attachmentArr.length(); j++) {
				JSONObject attachItem = attachmentArr.optJSONObject(j);
				HashMap<String, Object> attachMap = new HashMap<String, Object>();
				attachMap.put("attachmeType", attachItem.optInt("attachmeType", -1));
				attachMap.put("attachmentName", attachItem.optString("attachmentName", ""));
				attachMap.put("attachmentPath", attachItem.optString("attachmentPath", ""));
				attachMap.put("attachmentSuffix", attachItem.optString("attachmentSuffix", ""));
				attachMap.put("attachmentSize", attachItem.optInt("attachmentSize", 0));
				attachInfoList.add(attachMap);
			}
			map.put("attachInfoList", attachInfoList);

			map.put("Address", followObj.optString("geoPositionDesc", ""));
			map.put("Latitude", followObj.optDouble("latitude", -1));
			map.put("Longitude", followObj.optDouble("precisions", -1));
			datas.add(map);
		}
		return datas;
	}
}
