/*
 * Takes a free-text feedback message and posts it to the server. The submit tap trims the text,
 * rejects an empty one with a toast, and otherwise posts it with type 2 through TellOur; only a
 * reply whose code is 0 shows a success toast and closes the screen.
 */
package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedBackActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_feedbackdetail_back;
    private TextView tv_feedback_submit;
    private EditText et_feedbackdetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedbackdetail);
        //添加到堆栈
        ActivityUtils.addActivity(this);
        initView();
    }

    private void initView() {
        rl_feedbackdetail_back = (RelativeLayout) findViewById(R.id.rl_feedbackdetail_back);
        rl_feedbackdetail_back.setOnClickListener(this);

        tv_feedback_submit = (TextView) findViewById(R.id.tv_feedback_submit);
        tv_feedback_submit.setOnClickListener(this);
        et_feedbackdetail = (EditText) findViewById(R.id.et_feedbackdetail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_feedbackdetail_back:
                FeedBackActivity.this.finish();
                break;
            case R.id.tv_feedback_submit:
                // Trimming makes input of only spaces count as empty, e.g. "   " becomes "" and is
                // rejected before any request is sent.
                String feedback = et_feedbackdetail.getText().toString().trim();
                if (TextUtils.isEmpty(feedback)){
                    Toast.makeText(FeedBackActivity.this,"反馈内容不能空",Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    HashMap<String , Object>params = new HashMap<String , Object>();
                    params.put("type",2);
                    params.put("content",feedback);
                    new TellOur().sendHttpUtilsPost(PushApplication.context, URLData.TELL_OUR,params);
                }

                break;
        }
    }
    class TellOur extends HttpManager2{

        /**
         * A failed request does nothing, so the text stays in the box and can be submitted again.
         */
        @Override
        public void handlerUrlFailse(Context context) {

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context,"反馈的返回："+jsonObject);
            try {
                // Any other code leaves the screen open with no message; a missing code makes
                // getInt throw, and the catch shows nothing either.
                int code = jsonObject.getInt("code");
                if (code==0){
                    Toast.makeText(FeedBackActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                    FeedBackActivity.this.finish();
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

}
