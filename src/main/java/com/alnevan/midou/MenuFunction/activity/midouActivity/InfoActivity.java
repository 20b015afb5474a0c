package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.midou.R;
import com.alnevan.midou.Custom.Public.ActivityUtils;

/**
 * 配置网络的帮助页面，地址由 intent 的 url 带来(NET_HLEP 的返回)
 */
public class InfoActivity extends Activity {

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
		// 帮助地址还没取到时 url 为 null
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			web.loadUrl(url);
		}
	}
}
