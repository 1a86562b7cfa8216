/*
 * Empty subclass that takes all WeChat callback handling from WXCallbackActivity.
 */
package com.eldara.crm.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
