/*
 * Shows a web page in an embedded WebView, with the page title and URL passed in as intent extras.
 * The title decides the title bar: the help-and-feedback title gets a right-hand feedback text and
 * a back text that walks web history, while any other title gets a back text that closes the
 * screen. Links open inside the same WebView, so the back key first steps back through page
 * history and closes the activity only when none is left. A progress bar tracks loading and
 * disappears at 100.
 */
package com.eldara.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
        // The "title" extra is required, since equals is called on it below; "loadUrl" goes
        // straight to the WebView in onCreate.
        title=getIntent().getStringExtra("title");
        loadUrl=getIntent().getStringExtra("loadUrl");
        if(title.equals("帮助和反馈")){
            titleView.setTexts(0,"帮助和反馈",0,R.string.feed_back);
            titleView.setTextColors(0,getResources().getColor(R.color.white),0,getResources().getColor(R.color.white));
            titleView.setOnClickListeners(new FeedbackBackListener(this),null,null,new FeedbackRightListener(this));
        }else {
            titleView.setTexts(0,title,0,0);
            titleView.setTextColors(0,getResources().getColor(R.color.white),0,0);
            titleView.setOnClickListeners(new BackListener(this),null,null,null);
        }
        // Icon and background are set after the branch because they are the same for both kinds of
        // page.
        titleView.setIcons(R.drawable.crm_back_btn,0,0,0);
        titleView.setBackColor(getResources().getColor(R.color.titleBackground));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initViews();
        initData();
        // initData must run before this, because it fills loadUrl from the intent.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(loadUrl);
        webView.setWebViewClient(new ShowWebViewClient(this));
        webView.setWebChromeClient(new ShowWebChromeClient(this));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // ret reports whether the key was consumed: the back key is consumed on every path here,
        // and other keys get the default handling's answer.
        boolean ret = false;
        if(keyCode ==KeyEvent.KEYCODE_BACK)
        {
            if(webView.canGoBack()){
                webView.goBack();
                // Going back inside the help page puts the feedback text back into the title bar's
                // right slot.
                if(title.equals("帮助和反馈")){
                    titleView.setTexts(0,"帮助和反馈",0,R.string.feed_back);
                    titleView.setVisibilities(0,0,0,0);
                }
            }else{
                finish();
            }
            ret=true;
        }
        else
        {
            ret=super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    /** The title's back text: closes the page. */
    static class BackListener implements View.OnClickListener {
        private final ShowWebViewActivity activity;

        BackListener(ShowWebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** The help page's back text: goes back as the back key does. */
    static class FeedbackBackListener implements View.OnClickListener {
        private final ShowWebViewActivity activity;

        FeedbackBackListener(ShowWebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // A null event is acceptable because, for the back key, onKeyUp never reads the event;
            // only other keys pass it on to super.
            activity.onKeyUp(KeyEvent.KEYCODE_BACK, null);
        }
    }

    /** The help page's right text: opens the feedback form. */
    static class FeedbackRightListener implements View.OnClickListener {
        private final ShowWebViewActivity activity;

        FeedbackRightListener(ShowWebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.startActivity(new Intent(activity, FeedBackActivity.class));
        }
    }

    /** Opens the links of the page in this web view, so the back key can return to the page. */
    static class ShowWebViewClient extends WebViewClient {
        ShowWebViewClient(ShowWebViewActivity activity) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link inside this WebView, which
            // builds the history that canGoBack in onKeyUp walks.
            view.loadUrl(url);
            return true;
        }
    }

    /** Shows the loading progress in the progress bar and hides it when the page is loaded. */
    static class ShowWebChromeClient extends WebChromeClient {
        private final ShowWebViewActivity activity;

        ShowWebChromeClient(ShowWebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            activity.progressBar.setProgress(newProgress);
            // newProgress runs from 0 to 100: at 40 the bar is visible and shows 40, and at 100 it
            // is gone until a later load reports progress again.
            activity.progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
        }
    }
}
