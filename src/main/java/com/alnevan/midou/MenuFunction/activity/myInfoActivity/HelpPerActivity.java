package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帮助：常见问题列表，点击打开帮助详情
 */
public class HelpPerActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_help_back;
    private ListView lv_help;
    private ArrayList<String> titles = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_per);
        //添加到堆栈
        ActivityUtils.addActivity(this);
        rl_help_back = (RelativeLayout) findViewById(R.id.rl_help_back);
        lv_help = (ListView) findViewById(R.id.lv_help);
        rl_help_back.setOnClickListener(this);
        lv_help.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(HelpPerActivity.this, HelpDetailActivity.class));
            }
        });
        MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
        new HelpList().sendHttpUtilsGet(PushApplication.context, URLData.USER_FEEDBACK, new HashMap<String, Object>());
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    class HelpList extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            MakeLoadingDialog.dismisDialog(context);
            LogUtil.d(PushApplication.context, "帮助的返回：" + jsonObject);
            try {
                if (jsonObject.getInt("code") == 0) {
                    JSONArray datas = jsonObject.getJSONArray("datas");
                    titles.clear();
                    for (int i = 0; i < datas.length(); i++) {
                        titles.add(datas.getJSONObject(i).getString("title"));
                    }
                    lv_help.setAdapter(new ArrayAdapter<String>(HelpPerActivity.this,
                            android.R.layout.simple_list_item_1, titles));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
