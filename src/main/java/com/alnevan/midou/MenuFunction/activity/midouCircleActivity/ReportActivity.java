/*
 * Report screen for an item whose numeric id arrives as the "other_story_id" extra. onCreate
 * parses that id, then init binds the views and setOnClick routes both taps to onClick. Submit
 * posts type 1, the id and the typed text to URLData.REPORT through the ReportInterface subclass
 * of HttpManager2, whose overrides handle the reply. Both the back text and submit close the
 * screen.
 */
package com.alnevan.midou.MenuFunction.activity.midouCircleActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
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

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 故事的举报界面
 */
public class ReportActivity extends FragmentActivity implements View.OnClickListener{
    TextView submit_txt;
    TextView midou_txt;
    EditText edit_txt;
    String userId;
    String token;
    String id ;
    int idInt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_layout);
        ActivityUtils.addActivity(this);
        String other_story_id = getIntent().getStringExtra("other_story_id");
        SharedPreferences sp1 = getSharedPreferences("loginUI", Context.MODE_PRIVATE);
        userId = sp1.getString("userId", "");
        token = sp1.getString("token", "");
        // Integer.valueOf throws if the extra is missing or is not a plain integer, so the caller
        // must pass a numeric string; for example "42" becomes 42.
        idInt = Integer.valueOf(other_story_id).intValue();

        init();


    }

    private void init() {
        submit_txt = (TextView) findViewById(R.id.submit_txt);
        midou_txt = (TextView) findViewById(R.id.midou_txt);
        edit_txt = (EditText) findViewById(R.id.edit_txt);
        setOnClick();
    }

    private void setOnClick() {
        submit_txt.setOnClickListener(this);
        midou_txt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.midou_txt:
                finish();
                break;
            case R.id.submit_txt:
                // Blank text sends nothing, but the screen still closes below.
                if (!TextUtils.isEmpty(edit_txt.getText().toString())) {
                    HashMap<String, Object> maps = new HashMap<String, Object>();
                    // ReportMIdouCircleActiviyt also sends type 1, while ReportStoryActivity sends
                    // 0.
                    maps.put("type",1);
                    maps.put("detail_id",idInt);
                    maps.put("content",edit_txt.getText().toString());

                    // request to connect
                    new ReportInterface().sendHttpUtilsPost(ReportActivity.this, URLData.REPORT, maps);
                }


                // finish() runs right after the request is started, so the reply callbacks arrive
                // after this screen has begun closing.
                finish();
                break;
        }

    }

    class ReportInterface extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            Toast.makeText(ReportActivity.this, "请求服务器失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject json) {
            LogUtil.d(PushApplication.context, "举报的返回：" + json);
            try {
                // A missing code key or a non-numeric value throws, and the exception is only
                // printed; a code other than 0 shows nothing.
                String code = json.getString("code");
                int num = Integer.valueOf(code).intValue();
                if (num == 0) {
                    ToastUtil.showToast(PushApplication.context, "举报成功");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


}
