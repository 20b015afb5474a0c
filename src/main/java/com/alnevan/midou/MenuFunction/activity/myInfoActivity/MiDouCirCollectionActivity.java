/*
 * Lists the user's saved MiDou circle posts. onCreate shows a loading dialog and sends a GET to
 * URLData.MIDOU_CIRCLE_COLLECTION. The success callback turns each datas entry into one text line
 * in items, toggles the empty-state text, and sets a simple ArrayAdapter on the ListView. Both
 * callbacks dismiss the dialog, and clicking back finishes the activity.
 */
package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * 我收藏的咪豆圈
 */
public class MiDouCirCollectionActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_collection_back;
    private ListView lv_collection;
    private TextView tv_collection_empty;
    /**
     * Backing list for the adapter, reused across responses.
     */
    private ArrayList<String> items = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.midou_circle_collection);
        //添加到堆栈
        ActivityUtils.addActivity(this);
        rl_collection_back = (RelativeLayout) findViewById(R.id.rl_collection_back);
        lv_collection = (ListView) findViewById(R.id.lv_collection);
        tv_collection_empty = (TextView) findViewById(R.id.tv_collection_empty);
        rl_collection_back.setOnClickListener(this);
        MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
        // The request uses the application context and has no parameters.
        new CollectionList().sendHttpUtilsGet(PushApplication.context, URLData.MIDOU_CIRCLE_COLLECTION, new HashMap<String, Object>());
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * datas 是收藏的咪豆圈：发布人 remark、内容 description
     */
    class CollectionList extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            // On failure the list stays as it was, and no empty-state text is shown.
            MakeLoadingDialog.dismisDialog(context);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            MakeLoadingDialog.dismisDialog(context);
            LogUtil.d(PushApplication.context, "收藏的返回：" + jsonObject);
            try {
                // Only code 0 changes the list, and other codes are ignored without a message.
                if (jsonObject.getInt("code") == 0) {
                    JSONArray datas = jsonObject.getJSONArray("datas");
                    // Cleared first, so a repeated response replaces rows instead of appending
                    // them.
                    items.clear();
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject item = datas.getJSONObject(i);
                        // Joins the two fields with a full-width colon, for example remark "A" and
                        // description "B" give the row "A：B".
                        items.add(item.getString("remark") + "：" + item.getString("description"));
                    }
                    // The empty text is visible only when zero rows were built.
                    tv_collection_empty.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
                    // A new adapter is set each time, backed by the same items list.
                    lv_collection.setAdapter(new ArrayAdapter<String>(MiDouCirCollectionActivity.this,
                            android.R.layout.simple_list_item_1, items));
                }
            } catch (Exception e) {
                // An exception inside the loop skips both the empty-state and adapter updates,
                // even though items has already been cleared.
                e.printStackTrace();
            }
        }
    }
}
