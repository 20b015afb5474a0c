/*
 * Shows the bundled help image in a WebView, with a progress bar while it loads and a back area
 * that closes the screen. The fields marked @ViewInject are filled by xUtils during
 * x.view().inject(this).
 */
package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HelpDetailActivity extends Activity implements View.OnClickListener{
    @ViewInject(R.id.rl_aboutmidoudetail_back)
    private RelativeLayout rl_aboutmidoudetail_back;
    @ViewInject(R.id.wv_help_detail)
    private WebView mWebView;
    @ViewInject(R.id.pb_loading_help)
    private ProgressBar pbLoading_help;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpdetail);
        //添加到堆栈
        ActivityUtils.addActivity(this);
        // Fills the three @ViewInject fields from the layout set above; before this call they are
        // null, so the listener line below must come after it.
        x.view().inject(this);
        rl_aboutmidoudetail_back.setOnClickListener(this);
        // Loads a file packaged in the app's assets, so no network is involved.
        mWebView.loadUrl("file:///android_asset/help.jpg");
        WebSettings settings = mWebView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // With the wide viewport on, overview mode zooms the page out so the image fits the screen
        // width.
        settings.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient(){
            /**
             * 开始加载页面
             *
             */
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar stays visible from page start until onPageFinished hides it.
                pbLoading_help.setVisibility(View.VISIBLE);
                LogUtil.d(PushApplication.context,"页面加载中。。。。。。。。。。。。。。");

            }
            /** 加载页面结束 */
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbLoading_help.setVisibility(View. INVISIBLE);
            }

            /** 在当前WebView中加载页面 */


            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any link the page tries to follow reloads the help image instead, and returning
                // true stops the WebView from loading the requested URL itself, so the view never
                // leaves the help image.
                view.loadUrl("file:///android_asset/help.jpg");
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
            switch (v.getId()){
                case R.id.rl_aboutmidoudetail_back:
                    HelpDetailActivity.this.finish();
                    break;
                default:
                    break;
            }
    }
}
