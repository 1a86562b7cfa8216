package com.eldara.crm.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.eldara.crm.R;
import com.eldara.crm.widget.TitleView;

public class ShowWebViewActivity  extends BaseActivity {
    private String title,loadUrl;
    TitleView titleView;
    WebView webView;
    ProgressBar progressBar;

    private void initViews(){
        titleView=new TitleView(this);
        titleView=(TitleView)this.findViewById(R.id.id_crm_titleView);
        progressBar=(ProgressBar)findViewById(R.id.webview_progressBar);
        webView=(WebView)findViewById(R.id.webView);
    }

    private void initData(){
        title=getIntent().getStringExtra("title");
        loadUrl=getIntent().getStringExtra("loadUrl");
        // The "title" extra is required, since equals is called on it. Only the feedback title
        // gets a right-hand label and listener; any other title gets a back listener alone.
        if(title.equals("帮助和反馈")){
            titleView.setTexts(0,"帮助和反馈",0,R.string.feed_back);
            titleView.setTextColors(0,getResources().getColor(R.color.white),0,getResources().getColor(R.color.white));
            titleView.setOnClickListeners(new FeedbackBackListener(this),null,null,new FeedbackRightListener(this));
        }else {
            titleView.setTexts(0,title,0,0);
            titleView.setTextColors(0,getResources().getColor(R.color.white),0,0);
            titleView.setOnClickListeners(new BackListener(this),null,null,null);
        }
        titleView.setIcons(R.drawable.crm_back_btn,0,0,0);
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initViews();
        initData();
        // initData must run before this, because it reads loadUrl from the intent.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(loadUrl);
        webView.setWebViewClient(new ShowWebViewClient(this));
        webView.setWebChromeClient(new ShowWebChromeClient(this));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        if(keyCode ==KeyEvent.KEYCODE_BACK)
        {
            if(webView.canGoBack()){
                webView.goBack();
                titleView.setTexts(0,"帮助和反馈",0,R.string.feed_back);
                titleView.setVisibilities(0,0,0,0);
            }else{
                finish();
            }
            ret=true;
        }
        else
        {
            ret=super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
