/*
 * Shows contact details: onCreate shows a loading dialog and sends a GET with no parameters to
 * URLData.GET_ERCODE through the inner HttpManager2 subclass. Both callbacks dismiss the dialog,
 * and on code 0 the success callback fills in the phone, the email and a QR code image loaded from
 * a URL.
 */
package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 联系我们：电话、邮箱和公众号二维码
 */
public class InteractDetailActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_interact_back;
    private TextView tv_interact_phone, tv_interact_email;
    private ImageView iv_interact_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interact_detail);
        //添加到堆栈
        ActivityUtils.addActivity(this);
        rl_interact_back = (RelativeLayout) findViewById(R.id.rl_interact_back);
        tv_interact_phone = (TextView) findViewById(R.id.tv_interact_phone);
        tv_interact_email = (TextView) findViewById(R.id.tv_interact_email);
        iv_interact_code = (ImageView) findViewById(R.id.iv_interact_code);
        rl_interact_back.setOnClickListener(this);
        // Shown before the request starts, since each callback path closes it.
        MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
        // The request uses the application context, not this activity.
        new Contact().sendHttpUtilsGet(PushApplication.context, URLData.GET_ERCODE, new HashMap<String, Object>());
    }

    @Override
    public void onClick(View v) {
        // Only the back bar registers this listener, so any click closes the screen.
        finish();
    }

    /**
     * An inner, non-static class, so the callbacks can reach this activity's views.
     */
    class Contact extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            MakeLoadingDialog.dismisDialog(context);
            LogUtil.d(PushApplication.context, "联系我们的返回：" + jsonObject);
            try {
                // Any code other than 0 leaves the layout's default texts without a message.
                if (jsonObject.getInt("code") == 0) {
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    tv_interact_phone.setText(datas.getString("phone"));
                    tv_interact_email.setText(datas.getString("email"));
                    // qrcode is an image URL, loaded asynchronously with fade-in options.
                    ImageLoader.getInstance().displayImage(datas.getString("qrcode"), iv_interact_code,
                            ImageLoaderOptions.fadein_options);
                }
            } catch (Exception e) {
                // Fields are set in order, so a missing email key leaves the phone already filled
                // and skips the image.
                e.printStackTrace();
            }
        }
    }
}
