/*
 * Report screen for an item identified by the "id" extra, with all wiring done inside onCreate
 * through anonymous listeners. Submit with non-empty text opens a loading dialog and posts type 1,
 * the raw id string and the text to URLData.REPORT; empty text only shows a toast. The
 * ReportInterface callbacks close the loading dialog on both outcomes. The screen closes only when
 * the server code is 0.
 */
package com.alnevan.midou.MenuFunction.activity.midouCircleActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class ReportMIdouCircleActiviyt extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_midou_circle_activiyt);
        ActivityUtils.addActivity(this);
        //获取信息
        final String id = getIntent().getStringExtra("id");
        //获取控件
        TextView midou_txt = (TextView) findViewById(R.id.midou_txt);
        TextView submit_txt = (TextView) findViewById(R.id.submit_txt);
        final EditText edit_txt = (EditText) findViewById(R.id.edit_txt);


        //返回
        midou_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //举报
        submit_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取举报信息
                if (!TextUtils.isEmpty(edit_txt.getText().toString())) {
                    //开启加载的dialog
                    MakeLoadingDialog.ShowDialog(ReportMIdouCircleActiviyt.this, "正在提提交举报信息");

                    HashMap<String, Object> maps = new HashMap<String, Object>();
                    maps.put("type", 1);
                    // detail_id is sent as the extra's string without parsing, unlike the other
                    // two report screens, which send an int.
                    maps.put("detail_id", id);
                    maps.put("content", edit_txt.getText().toString());
                    new ReportInterface().sendHttpUtilsPost(ReportMIdouCircleActiviyt.this, URLData.REPORT, maps);
                } else
                    ToastUtil.showToast(PushApplication.context, "举报信息不能为空");

            }
        });
    }

    class ReportInterface extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            Toast.makeText(ReportMIdouCircleActiviyt.this, "请求服务器失败", Toast.LENGTH_LONG).show();
            // Dismissing here as well as in the success path means a failed request never leaves
            // the loading dialog open.
            MakeLoadingDialog.dismisDialog(ReportMIdouCircleActiviyt.this);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject json) {
            //关闭加载的dialog
            MakeLoadingDialog.dismisDialog(ReportMIdouCircleActiviyt.this);
            LogUtil.d(PushApplication.context, "举报接口的返回：" + json);
            // The dialog was dismissed before this try. A reply without a numeric code throws, is
            // printed and still leaves the dialog closed, and the screen stays open so the user
            // can retry.
            try {
                String code = json.getString("code");
                int num = Integer.valueOf(code).intValue();
                // Only code 0 counts as success; a code of "1", for example, leaves the user on
                // this screen with the text kept.
                if (num == 0) {

                    ToastUtil.showToast(PushApplication.context, "举报成功");
                    ReportMIdouCircleActiviyt.this.finish();

                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

}
