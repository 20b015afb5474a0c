/*
 * Shows the web page named by the launching intent's "webUrl" extra in a WebView, behind a loading
 * dialog that closes when the page finishes or fails. The "more" button opens an action sheet with
 * three choices. Two of them start CreateActivity with a mode flag and the intent's id,
 * description and photo and voice lists; the third opens a WeChat share dialog using the static
 * api registered in onCreate. onResume reloads the page once whenever a stored "isBianji" flag is
 * "true". A confirm dialog can post a message id to the circle-share endpoint, and ShareToMycircle
 * handles the server's reply.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.CreateActivity;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;
import com.alnevan.midou.view.iosdialog.ActionSheetDialogIOS;
import com.alnevan.midou.view.iosdialog.BaseAnimatorSet;
import com.alnevan.midou.view.iosdialog.BounceTopEnter;
import com.alnevan.midou.view.iosdialog.OnOperItemClickL;
import com.alnevan.midou.view.iosdialog.ShareTopDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoWebViewActivity2 extends Activity {

    /**
     * Holds the page loaded from mWebUrl; onResume reloads it, so it must be assigned in onCreate
     * before the activity resumes.
     */
    private WebView mWebView;
    /**
     * Read once from the "webUrl" extra; it is both the page shown and the link passed to the
     * share dialog.
     */
    private String mWebUrl;
    /**
     * Taken from the "type" extra and forwarded only to the edit choice of the action sheet.
     */
    private String mType;
    private RelativeLayout mMore;
    BaseAnimatorSet bas_in;

    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy so the static
     * field does not keep a destroyed activity reachable.
     */
    public static Activity webView2Activity;
    /**
     * Static WeChat API object, rebuilt and registered on every onCreate and passed to
     * ShareTopDialog when sharing.
     */
    public static IWXAPI api;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 微信appid

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference after destruction means other code reading
        // webView2Activity gets null instead of a finished activity.
        webView2Activity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is read with a null default, so a missing key skips the reload just like any
        // value other than "true".
        String bianji = SharedPreUtil.getString(PushApplication.context, "isBianji", null);
        if(bianji!=null && bianji.equals("true")){

            mWebView.reload();
            // Removing the flag right after reloading limits it to one reload; later resumes show
            // the page as it is.
            SharedPreUtil.removeString(PushApplication.context,"isBianji");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_web_view2);
        // Registers this activity with ActivityUtils.
        ActivityUtils.addActivity(this);
        webView2Activity = this;

        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);

        // Shown before loading starts; it stays up until onPageFinished or onReceivedError in the
        // client below dismisses it.
        MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");

        mWebUrl = getIntent().getStringExtra("webUrl");
        mType = getIntent().getStringExtra("type");
        TextView midou_txt = (TextView) findViewById(R.id.midou_txt);
        mMore = (RelativeLayout) findViewById(R.id.more);
        midou_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mWebView = (WebView) findViewById(R.id.web);
        // The load request is issued before the settings and clients below are attached.
        mWebView.loadUrl(mWebUrl);

//    设置Web视图

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        // NARROW_COLUMNS together with the wide viewport fits text columns to the screen width;
        // LOAD_NO_CACHE forces each load to come from the network.
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


        //处理google js监听函数
        WebChromeClient webChromeClient = new WebChromeClient();

        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to an external browser.
                view.loadUrl(url);
                //在当前WebView中打开链接，返回true表示事件已被消耗
                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) { //页面加载完成

                super.onPageFinished(view, url);
                MakeLoadingDialog.dismisDialog(VideoWebViewActivity2.this);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // An error hides the loading dialog first, then shows a failure message that
                // closes itself after 2000 ms.
                MakeLoadingDialog.dismisDialog(VideoWebViewActivity2.this);
                MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(VideoWebViewActivity2.this);
                dialogFail.show("加载失败，请检查网络是否可用！");
                dialogFail.dismiss(2000L);
            }

        });


        mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh action sheet rather than reusing one.
                ActionSheetDialogMe();
            }
        });
    }

    private void ActionSheetDialogMe() {
        // The position of each label in this array is the position the click handler below
        // switches on, from 0 to 2.
        final String[] stringItems = {"编辑留声", "分享到咪豆圈", "分享到更多"};
        final ActionSheetDialogIOS dialog = new ActionSheetDialogIOS(this, stringItems, null);
        dialog.title("操作")
                .titleTextSize_SP(14.5f)
                .show();

        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is editing: the "create" flag "4" plus the type. mType+"" turns a
                // null type into the text "null".
                if (position == 0) {
                    ArrayList<String> list = getIntent().getStringArrayListExtra("photoList");
                    ArrayList<String> voiceList = getIntent().getStringArrayListExtra("voiceList");
                    Intent intent = new Intent(VideoWebViewActivity2.this, CreateActivity.class);
                    intent.putExtra("create", "4");//作为一个判断标志
                    intent.putExtra("msgId", getIntent().getStringExtra("id"));
                    intent.putExtra("des", getIntent().getStringExtra("desition"));
                    intent.putStringArrayListExtra("photoList", list);
                    intent.putStringArrayListExtra("voiceList", voiceList);
                    intent.putExtra("type", mType+"");
                    startActivity(intent);
                } else if (position == 1) {
                    //分享到咪豆圈
                    ArrayList<String> list = getIntent().getStringArrayListExtra("photoList");
                    ArrayList<String> voiceList = getIntent().getStringArrayListExtra("voiceList");
                    Intent intent = new Intent(VideoWebViewActivity2.this, CreateActivity.class);
                    // Flag "3" selects circle sharing; unlike the edit branch, no type is sent.
                    intent.putExtra("create", "3");//作为一个判断标志
                    intent.putExtra("msgId", getIntent().getStringExtra("id"));
                    intent.putStringArrayListExtra("photoList", list);
                    intent.putStringArrayListExtra("voiceList", voiceList);
                    intent.putExtra("des", getIntent().getStringExtra("desition"));
                    startActivity(intent);
                } else if (position == 2) {
                    String info = "";
                    String desition = getIntent().getStringExtra("desition");
                    // An empty description is replaced by a fixed "no message yet" text, so the
                    // share card always has body text.
                    if (desition.equals("")) {
                        info = "还没有留言呦";
                    } else {
                        info = desition;
                    }
                    // The sender name is the stored CommonUtil.REMARK value, or null if none is
                    // stored.
                    String name = SharedPreUtil.getString(PushApplication.context, CommonUtil.REMARK, null);
                    bas_in = new BounceTopEnter();
                    ShareTopDialog dialog = new ShareTopDialog(VideoWebViewActivity2.this, VideoWebViewActivity2.this, api, mWebUrl, name, info);
                    // The animation set passed here has an empty setAnimation, so the dialog
                    // appears without a custom entry animation.
                    dialog.showAnim(new com.alnevan.midou.MenuFunction.activity.chatActivity.BaseAnimatorSet() {
                            @Override
                            public void setAnimation(View view) {
                            }
                        })
                        .show();
                }

                // This dialog is the action sheet, not the share dialog of the third branch, whose
                // local variable is scoped inside that branch; so the sheet closes after any item
                // is clicked.
                dialog.dismiss();
            }
        });
    }


    /**
     * Shows a confirm dialog; only its btn_cancel button sends the share request for the given
     * message id.
     */
    private void ShareToMIdouCircle(final int id) {

        final android.app.AlertDialog dlg = new android.app.AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        // 设置窗口的内容页面,shrew_exit_dialog.xml文件中定义view内容
        window.setContentView(R.layout.shrew_exit_dialog);
        // 确认按钮只关闭对话框
        Button ok = (Button) window.findViewById(R.id.btn_ok);
        TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText("将会分享这条留声消息到你的咪豆圈，你的好友也能看到此条消息，是否分享？");
        tv_title.setText("分享留声");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn_ok only closes the dialog and sends nothing.
                dlg.cancel();
            }
        });
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog opened here is closed by either callback of ShareToMycircle
                // when the request ends.
                MakeLoadingDialog.ShowDialog(VideoWebViewActivity2.this, "正在分享，请稍等...");
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", id);

                ShareToMycircle shareToMycircle = new ShareToMycircle();
                // Posts the map holding the id to URLData.MIDOUCIRCLESHARE; the reply goes to the
                // handlers of this ShareToMycircle instance.
                shareToMycircle.sendHttpUtilsPost(PushApplication.context, URLData.MIDOUCIRCLESHARE, map);
                // 关闭alert对话框架
                dlg.cancel();
            }
        });


    }


    /**
     * Handles the share request's outcome; both paths first dismiss the loading dialog opened
     * before the request was sent.
     */
    class ShareToMycircle extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            MakeLoadingDialog.dismisDialog(context);
            LogUtil.d(PushApplication.context, "分享到咪豆圈的返回：" + jsonObject);
            try {
                int code = jsonObject.getInt("code");
                // Only code 0 shows the success toast; other codes, and replies without an integer
                // "code" that throw into the catch block, give the user no message.
                if (code == 0) {
                    ToastUtil.showToast(PushApplication.context, "分享成功");
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

        }
    }

}
