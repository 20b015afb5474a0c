/*
 * Story report screen. onCreate reads the story id from the "id" extra, logs it and parses it to
 * an int, then init binds the views before onClick handles both taps. Submit with non-empty text
 * posts type 0, the id and the text to URLData.REPORT through ReportInterface; blank text does
 * nothing and keeps the screen open. The screen closes on the back text, or when the reply's code
 * is 0.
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

public class ReportStoryActivity extends FragmentActivity implements View.OnClickListener{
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
        setContentView(R.layout.report_story_layout);
        ActivityUtils.addActivity(this);
        SharedPreferences sp1 = getSharedPreferences("loginUI", Context.MODE_PRIVATE);
        userId = sp1.getString("userId", "");
        token = sp1.getString("token", "");
        getSharedPreferences("storyshareactivityadapter", Context.MODE_PRIVATE);
        id =getIntent().getStringExtra("id");
        LogUtil.d(PushApplication.context, "id------------------------------:" + id);
        // A null or non-numeric extra makes Integer.valueOf throw here, so the launching screen
        // must supply digits; for example "7" becomes 7.
        idInt = Integer.valueOf(id).intValue();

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
                if (!TextUtils.isEmpty(edit_txt.getText().toString())) {
                    HashMap<String, Object> maps = new HashMap<String, Object>();
                    // Type 0 marks story reports, as opposed to the type 1 used by the other
                    // report screens in this package.
                    maps.put("type",0);
                    maps.put("detail_id",idInt);
                    maps.put("content",edit_txt.getText().toString());

                    // request to connect
                    new ReportInterface().sendHttpUtilsPost(ReportStoryActivity.this, URLData.REPORT, maps);
                }


                // Unlike ReportActivity, this branch has no finish(); the screen closes only after
                // a successful reply.
                break;
        }

    }

    class ReportInterface extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            // A failed request only shows a toast and leaves the text in place, so the user can
            // submit again.
            Toast.makeText(ReportStoryActivity.this, "请求服务器失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject json) {
            LogUtil.d(PushApplication.context, "举报接口的返回：" + json);
            try {
                  // A JSONException from a missing code, or a NumberFormatException from a
                  // non-numeric one, is caught and printed. Non-zero codes are ignored.
                  String code = json.getString("code");
                  int num = Integer.valueOf(code).intValue();
                if (num == 0){

                    ToastUtil.showToast(PushApplication.context,"举报成功");
                    ReportStoryActivity.this.finish();

                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }


}
