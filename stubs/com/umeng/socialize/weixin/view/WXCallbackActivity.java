// Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry): the screen
// WeChat opens to return a share result. There is no WeChat or Umeng here, so there is no result to
// pass on: it closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
