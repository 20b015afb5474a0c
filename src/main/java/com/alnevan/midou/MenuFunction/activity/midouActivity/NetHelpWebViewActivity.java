package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.SharedPreUtil;

/**
 * 一键配置失败的原因：NET_HLEP 返回的 error 页面(MidouNerworkNext2 存在 userId+"error")
 */
public class NetHelpWebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_help);
		ActivityUtils.addActivity(this);
		findViewById(R.id.rl_help_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView web = (WebView) findViewById(R.id.web);
		web.setWebViewClient(new WebViewClient());
		String userId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
		String url = SharedPreUtil.getString(PushApplication.context, userId + "error", null);
		if (url != null) {
			web.loadUrl(url);
		}
	}
}
