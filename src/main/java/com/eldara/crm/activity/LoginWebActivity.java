/*
 * Confirms a web-client login from the phone. The screen shows a prompt; its confirm text sends
 * ApiClient.loginWeb with the sid from the intent, while cancel and back just close the screen.
 * LoginWebCallback closes the screen when the reply's rs field is 1 and otherwise toasts the
 * reply's msg. The click handler and the callback share the loginInProgress flag: the handler sets
 * it before the request, and the callback's onFinish clears it.
 */
package com.eldara.crm.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldara.crm.R;
import com.eldara.crm.api.ApiClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 在web登录画面
 */
public class LoginWebActivity extends BaseActivity implements OnClickListener {
    private TextView summaryText, sureText;
    private TextView cancelText;
    private ImageView backImage;
    private String sid;
    /**
     * Set before the request, so repeated taps on confirm send only one loginWeb call. Cleared
     * when the request finishes.
     */
    boolean loginInProgress;

    private void initViews() {
        summaryText = (TextView) findViewById(R.id.login_web_summary);
        ViewGroup.LayoutParams params = summaryText.getLayoutParams();
        // The summary text takes five ninths of the screen width. For example, a 1080 px screen
        // gives 1080 * 5 / 9 = 600 px. Multiplying before dividing keeps the integer rounding loss
        // small.
        params.width = getScreenWidth(this) * 5 / 9;
        summaryText.setLayoutParams(params);
        summaryText.setText("即将在浏览器上登录网页版请确认是否本人操作");
        sureText = (TextView) findViewById(R.id.login_web_sure);
        sureText.setOnClickListener(this);
        cancelText = (TextView) findViewById(R.id.login_web_cancel);
        cancelText.setOnClickListener(this);
        backImage = (ImageView) findViewById(R.id.login_web_back);
        backImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login_web_back:
            finish();
            break;
        case R.id.login_web_cancel:
            finish();
            break;
        case R.id.login_web_sure:
            if (!loginInProgress) {
                loginInProgress = true;
                ApiClient.loginWeb(new LoginWebCallback(
                                this), sid);
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_web);
        // getExtras() is read without a check, so the screen expects to be started with an extras
        // bundle that holds sid.
        sid = getIntent().getExtras().getString("sid");
        initViews();
    }

    /** The browser is logged in: the screen closes. A refusal (an old code, say) is shown. */
    static class LoginWebCallback extends JsonHttpResponseHandler {
        private final LoginWebActivity activity;

        LoginWebCallback(LoginWebActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // optInt returns 0 when rs is absent, so a reply without that field is treated as a
            // refusal.
            if (response.optInt("rs") == 1) {
                Toast.makeText(activity, "网页版已登录", Toast.LENGTH_SHORT).show();
                activity.finish();
            } else {
                Toast.makeText(activity, response.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish() {
            // The HTTP handler calls onFinish after both success and failure, so the confirm text
            // works again whether or not the request went through.
            activity.loginInProgress = false;
        }
    }
}
