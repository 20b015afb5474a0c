/*
 * Shows the installed version name and asks the server whether a newer one exists. onCreate reads
 * versionName, displays it, shows a loading dialog and sends it as the version parameter to
 * URLData.CHENK_ERSION. The inner callback shows the server's title and description when
 * datas.status is 1, "已是最新版本" for any other status, and one shared failure text for network
 * errors, non-zero codes or parse errors. Clicking back finishes the activity.
 */
package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 版本信息：当前版本和服务器上的最新版本
 */
public class MidouVersionInfoActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_version_back;
    private TextView tv_version_now, tv_version_title, tv_version_description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.midou_version_info);
        //添加到堆栈
        ActivityUtils.addActivity(this);
        rl_version_back = (RelativeLayout) findViewById(R.id.rl_version_back);
        tv_version_now = (TextView) findViewById(R.id.tv_version_now);
        tv_version_title = (TextView) findViewById(R.id.tv_version_title);
        tv_version_description = (TextView) findViewById(R.id.tv_version_description);
        rl_version_back.setOnClickListener(this);
        // Either the real versionName or the fallback text, and whichever it is gets sent to the
        // server.
        String version;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not found, so the
            // catch supplies placeholder text.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "没有找到版本号";
        }
        tv_version_now.setText("当前版本：" + version);
        // Opened before the request, and closed in both callbacks.
        MakeLoadingDialog.ShowDialog(this, "正在检查更新...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The server receives the displayed version string under the key "version".
        params.put("version", version);
        new CheckVersion().sendHttpUtilsGet(PushApplication.context, URLData.CHENK_ERSION, params);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * status 1 有新版本：显示标题和说明；否则已是最新版本
     */
    class CheckVersion extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
            // Only the title changes, so the description keeps its layout default.
            tv_version_title.setText("检查更新失败");
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            MakeLoadingDialog.dismisDialog(context);
            LogUtil.d(PushApplication.context, "版本的返回：" + jsonObject);
            try {
                if (jsonObject.getInt("code") == 0) {
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    // Only status 1 counts as an update, and 0 or any other value reads as up to
                    // date.
                    if (datas.getInt("status") == 1) {
                        tv_version_title.setText(datas.getString("title"));
                        tv_version_description.setText(datas.getString("description"));
                    } else {
                        tv_version_title.setText("已是最新版本");
                    }
                } else {
                    // A non-zero code gets the same text as a network failure.
                    tv_version_title.setText("检查更新失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A missing key or wrong type, such as a non-integer status, also ends here with
                // the failure text.
                tv_version_title.setText("检查更新失败");
            }
        }
    }
}
