package com.alnevan.midou.MenuFunction.activity.midouCircleActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Public.ActivityUtils;

/**
 * 咪豆圈一条分享的页面：extra webUrl 为页面地址
 */
public class VideoWebViewActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_web_view);
        ActivityUtils.addActivity(this);

        TextView midou_txt = (TextView) findViewById(R.id.midou_txt);
        midou_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView = (WebView) findViewById(R.id.web);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // 链接在本页内打开
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("webUrl"));
    }
}
