/*
 * Shares a story with an optional comment, like the other share screen, but takes the share type
 * from the launching intent. A loading dialog is shown before the request. On success the title is
 * cleared, a dialog is shown, and TimeCount closes the activity after two seconds. On a non-zero
 * code it shows the server's "msg" text.
 */
package com.alnevan.midou.MenuFunction.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.base.NewMyImageUtils;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 精选页面下面 分享页面
 *
 */
public class ShareStoryActivity extends FragmentActivity implements View.OnClickListener {

    TextView share_title_txt;
    TextView share_txt;
    TextView share_cancle;
    ImageView share_image;
    EditText edit_txt;
    String id = "";
    int idInt;
    String title = "";
    String cover = "";
    String userId;
    String token;
    /**
     * Read from the intent extra "type"; it is null when the extra is absent and is then sent as a
     * null value.
     */
    private String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);

        SharedPreferences mPreferences = getSharedPreferences("loginUI", Context.MODE_PRIVATE);
        userId = mPreferences.getString("userId", "");
        token = mPreferences.getString("token", "");

        SharedPreferences mPreferencesA = getSharedPreferences("story_fragment_share", Context.MODE_PRIVATE);
        id = mPreferencesA.getString("id", "");
        // Requires a numeric stored id; a missing or non-numeric value throws
        // NumberFormatException before the views are bound.
        idInt = Integer.parseInt(id);
        title = mPreferencesA.getString("title", "");
        cover = mPreferencesA.getString("cover", "");
        mType = getIntent().getStringExtra("type");
        init();

    }

    private void init() {
        share_title_txt = (TextView) findViewById(R.id.share_title_txt);
        share_txt = (TextView) findViewById(R.id.share_txt);
        share_cancle = (TextView) findViewById(R.id.share_cancle);
        share_image = (ImageView) findViewById(R.id.share_image);
        edit_txt = (EditText) findViewById(R.id.edit_txt);
        share_title_txt.setText(title);
        // Loads the cover through the app's own image helper rather than a loader with explicit
        // options.
        NewMyImageUtils.getImageUtils(this, cover, share_image);
        setOnClick();
    }

    private void setOnClick() {
        share_cancle.setOnClickListener(this);
        share_txt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_cancle:
                this.finish();
                break;

            case R.id.share_txt:
                MakeLoadingDialog.ShowDialog(this, "正在分享，请稍等...");
                HashMap<String, Object> map = new HashMap<String, Object>();
                // The intro is always sent, trimmed, so an empty or whitespace-only input is sent
                // as an empty string.
                map.put("intro", edit_txt.getText().toString().trim());
                // The share type comes from the caller, unlike the other share screen, which
                // always sends 1.
                map.put("type", mType);
                map.put("fromType", 1);//1为自己手机
                map.put("detailId", idInt);
                ShareActvityInterface shareActvityInterface = new ShareActvityInterface();
                shareActvityInterface.sendHttpUtilsPost(PushApplication.context, URLData.SEARCHSTORYSHARE, map);
                break;

            default:
                break;
        }
    }

    class ShareActvityInterface extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            // A request failure gives only a long toast; the activity stays open so the user can
            // retry.
            Toast.makeText(ShareStoryActivity.this, "请求服务器失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            Log.d("分享的返回：", "" + jsonObject);
            try {
                String code = jsonObject.getString("code");
                // Integer.valueOf throws on a non-numeric code; the catch below absorbs it and
                // nothing is shown.
                if (Integer.valueOf(code) == 0) {
                    share_title_txt.setText("");
                    MyDialog dialog = new MyDialog(ShareStoryActivity.this);
                    dialog.show("分享成功!");
                    dialog.dismiss(2000);
                    // A local timer is enough because, once started, CountDownTimer keeps running
                    // without a stored reference; it finishes the activity after 2000 ms.
                    TimeCount count = new TimeCount(2000, 1000);
                    count.start();
                } else {
                    MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(ShareStoryActivity.this);
                    // A missing "msg" key throws JSONException, which is caught, and the failure
                    // dialog is never shown.
                    makeLoadingDialogFail.show(jsonObject.getString("msg"));
                    makeLoadingDialogFail.dismiss(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        public void onFinish() {// 计时完毕时触发
            finish();
        }

        /**
         * Ticks are ignored; only the end of the countdown matters.
         */
        public void onTick(long millisUntilFinished) {// 计时过程显示

        }
    }
}
