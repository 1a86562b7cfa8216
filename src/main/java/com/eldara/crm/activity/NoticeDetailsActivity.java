/*
 * Shows one notice: reads its id from the launching intent, fetches its details, fills the title,
 * department and time views, and renders its HTML body in a WebView. onCreate must call setValues
 * before getNoticeDetails, because setValues is where noticeId is read from the intent. Before
 * loading, the HTML body goes through htmlSrcConvertValue, which rewrites upload image paths to
 * absolute addresses and adds a UTF-8 meta tag. makeFile is a standalone helper that prepares a
 * doc/news.html file in external storage or in app storage and returns its path.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.Constant;
import com.eldara.crm.R;
import com.eldara.crm.http.ApiMethod;
import com.eldara.crm.utils.DateUtils;
import com.eldara.crm.widget.TitleView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NoticeDetailsActivity extends BaseActivity{
	protected static final String TAG = "NoticeDetailsActivity";
	private TitleView mTitleView;
	private List<Map<String, Object>> listInfos = new ArrayList<Map<String,Object>>();
	private int noticeId;
	private String deptName;
	private long publishDate;
	private String noticeTitle;
	private String content;

	private TextView nameTv;
	private TextView fromTv;
	private TextView timeTv;
	private WebView notice_web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_details);
		findViews();
		setValues();
		setListener();
		getNoticeDetails(noticeId);

	}


	private void findViews(){
		mTitleView = new TitleView(this);
		// The TitleView built on the line above is replaced by the one from the layout.
		mTitleView = (TitleView) findViewById(R.id.id_crm_titleView);

		nameTv = (TextView)findViewById(R.id.name);
		fromTv = (TextView)findViewById(R.id.from);
		timeTv = (TextView)findViewById(R.id.time);
		notice_web = (WebView)findViewById(R.id.notice_web);
	}

	private void setValues(){

		// 初始化TitleView
		mTitleView.setTitle(0, R.string.dept_notice, 0, 0);
		mTitleView.setBackColor(getResources().getColor(R.color.titleBackground));
		mTitleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
		mTitleView.setBackground(R.drawable.back_selector, 0, 0, 0);

		// Falls back to -1 when the intent carries no noticeId extra, and that -1 is then sent to
		// the server as the id.
		noticeId = getIntent().getIntExtra("noticeId", -1);
	}

	private void setListener(){
		mTitleView.setListeners(new View.OnClickListener(){	//backBtn添加监听

			@Override
			public void onClick(View v) {
				finish();
			}}, null, null, null);

	}

	/**
	 * 获取通告详情
	 */
	private void getNoticeDetails(int noticeId){
		Log.i(TAG, "getNoticeDetails()---->");
		try {
			ApiMethod.getNoticeDetails(noticeId, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					Log.i(TAG, "response---->"+response.toString());
					dismissDialog();
					try {
						if(Integer.parseInt(""+response.get("rs")) == 1){
							JSONObject info = response.getJSONObject("noticeInfo");
							Log.i(TAG, "info---->"+info.toString());
							// Concatenating with "" yields the text "null" for an absent field, so
							// content is never null at this point.
							content = ""+info.opt("content");
							// publishDate is taken as epoch milliseconds for Date. A non-numeric
							// value throws NumberFormatException, which is caught below before any
							// view is filled.
							publishDate = Long.parseLong(""+info.opt("publishDate"));
							noticeTitle = ""+info.opt("noticeTitle");
                            deptName = ""+info.opt("deptName");

							nameTv.setText(noticeTitle);
							fromTv.setText("来自 "+deptName);
							timeTv.setText(DateUtils.getTimestampString(new Date(publishDate)));

							Log.i(TAG, "content--->"+content);

							// Both checks are needed before loading: the HTML is rewritten and the
							// WebView configured only when there is a body to show.
							if(content != null && !content.equals("")){
								content=htmlSrcConvertValue(content);
							       WebSettings ws =  notice_web.getSettings();
							       ws.setJavaScriptEnabled(true);
							       notice_web.setInitialScale(100);
							       ws.setSupportZoom(true);
							       ws.setBuiltInZoomControls(true);
							       ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
							       ws.setAllowFileAccess(false);
							       // The body is loaded as an in-memory UTF-8 HTML string with no
							       // base URL, which is why image paths have to be made absolute
							       // first.
							       notice_web.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
							       ws.setTextSize(WebSettings.TextSize.LARGEST);
							}
						}else {
							Toast.makeText(NoticeDetailsActivity.this, ""+response.get("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}


				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					Log.i(TAG, "statusCode---->"+statusCode);
					dismissDialog();
					switch (statusCode) {
					// A status of 0 gets the no-network toast. Other statuses are only logged.
					case 0:
						Toast.makeText(NoticeDetailsActivity.this, "无法连接到网络，请检查您的网络配置!", Toast.LENGTH_LONG).show();
						break;

					default:
						break;
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					Log.i(TAG, "statusCode---->"+statusCode);
					dismissDialog();
					switch (statusCode) {
					case 404:
						Toast.makeText(NoticeDetailsActivity.this, "无法连接到服务器!", Toast.LENGTH_LONG).show();
						break;

					default:
						break;
					}

				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	 /**
	  * Parses the HTML with Jsoup and rewrites each img whose trimmed src starts with "/" and
	  * contains "upload/". The new src is Constant.imageUrl followed by the part from "upload/"
	  * onward, so "/site/upload/a.png" becomes Constant.imageUrl plus "upload/a.png". Then it adds
	  * a meta element to the head and returns the serialized document.
	  */
	 public static String htmlSrcConvertValue(String newsBody) {
	        Document doc = Jsoup.parse(newsBody);
	        String imageUrl;
	        Elements pngs = doc.select("img[src]");
	        // 将以/开头的相对地址替换为完整地址
	        for (Element element : pngs) {
	            imageUrl = element.attr("src");
	            if (imageUrl.trim().startsWith("/") && imageUrl.indexOf("upload/") >= 0) {
	                imageUrl = Constant.imageUrl
	                        + imageUrl.substring(imageUrl.indexOf("upload/"));
	                element.attr("src", imageUrl);
	                Log.i(TAG, "imageUrl--->"+imageUrl);
	            }
	        }
	        Element headElement=doc.head();
	        headElement.appendElement("meta");
	        // This selects every meta tag in the head, not only the new one, so any existing meta
	        // tags also get their http-equiv and content overwritten.
	        Elements aaa=headElement.getElementsByTag("meta");
	        for(Element ele:aaa){
	              ele.attr("http-equiv","Content-Type");
	              ele.attr("content","text/html; charset=utf-8");
	        }
	        return doc.toString();
	    }
	 /**
	  * Returns the absolute path of doc/news.html, placed under the external storage root when it
	  * is mounted and under getFilesDir() otherwise. The directory and an empty file are created
	  * if they are missing. Returns null if any exception is thrown. mkdir creates only the last
	  * directory level.
	  */
	 public static String makeFile(Context mContext) {
			String url ="";
		    String docPath ="";
		    String sdStatus = Environment.getExternalStorageState();
		    if(sdStatus.equals(Environment.MEDIA_MOUNTED)){
		    	try{
		    	File sdDire = Environment.getExternalStorageDirectory();   //获取跟目录
		    	url = sdDire.getAbsolutePath();
		    	docPath = url + File.separator + "doc";
		    	File docDir = new File(docPath);
		    	if (!docDir.exists()) {
					docDir.mkdir();// 创建文件夹
				}
		    	File htmlFile = new File(docPath+ File.separator + "news.html");
		    	if (!htmlFile.exists()) {
		    		htmlFile.createNewFile();

				}
		    	url = htmlFile.getAbsolutePath();
		    	}catch(Exception e){
		    		e.printStackTrace();
		    		return null;
		    	}
		    }else{
		    	try{
		    	File sdDire = mContext.getFilesDir();   //获取跟目录
		    	url = sdDire.toString();
		    	docPath = url + File.separator + "doc";
		    	File docDir = new File(docPath);
		    	if (!docDir.exists()) {
					docDir.mkdir();// 创建文件夹
				}
		    	File htmlFile = new File(docPath+ File.separator + "news.html");
		    	if (!htmlFile.exists()) {
		    		htmlFile.createNewFile();

				}
		    	url = htmlFile.getAbsolutePath();
		    	}catch(Exception e){
		    		e.printStackTrace();
		    		return null;
		    	}
		    }

		    return url;//返回值为html文件的绝对路径


	 }
}
