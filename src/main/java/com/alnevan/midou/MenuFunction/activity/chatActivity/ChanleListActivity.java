/*
 * Loads the user's channels from the server and opens a chat with the one tapped. onCreate shows a
 * loading dialog and sends a GET to URLData.CHANILE_LIST_INFO. The getChanleList callbacks close
 * that dialog and then either fill mMList and attach ChanleListAdapter, show a notice for an empty
 * list, or, on code 401, clear the stored login and go to the login screen. Tapping a row picks
 * the chat type from local Category rows, starts SendChatActivity, and closes both this screen and
 * the contacts screen.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class ChanleListActivity extends Activity {
    private ListView mMListView;
    /**
     * Filled once, in the success callback. The adapter is created only after the list is
     * complete.
     */
    private ArrayList<ChanleBean> mMList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chanle_list);
        ActivityUtils.addActivity(this);
        final RelativeLayout back = (RelativeLayout) findViewById(R.id.contacts_back_relativelayout);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mMListView = (ListView) findViewById(R.id.listView);
        // An empty header view is added. Row clicks use the adapter position in getView rather
        // than a ListView item click, so the header does not shift which channel is opened.
        mMListView.addHeaderView(new View(ChanleListActivity.this));
        mMList = new ArrayList<>();
        MakeLoadingDialog.ShowDialog(ChanleListActivity.this,"正在加载，请稍等...");
        getChanleList getChanleList=new getChanleList();
        // The empty map sends the request without parameters.
        getChanleList.sendHttpUtilsGet(PushApplication.context, URLData.CHANILE_LIST_INFO,new HashMap<String, String>());
    }

    class getChanleList extends HttpManager2 {
        @Override
        public void handlerUrlFailse(Context context) {
            // On a network failure the loading dialog is replaced by an error notice that closes
            // itself after 2000 ms.
            MakeLoadingDialog.dismisDialog(context);
            MakeLoadingDialogFail failDialog = new MakeLoadingDialogFail(ChanleListActivity.this);
            failDialog.show("网络故障，请检查下网络");
            failDialog.dismiss(2000);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject json) {
            MakeLoadingDialog.dismisDialog(context);
            LogUtil.d(PushApplication.context, "群列表的返回：" + json);
            try {
                // If "code" or "datas" is missing, a JSONException is thrown and caught below,
                // which shows the load-failed notice.
                int code = json.getInt("code");
                // A code other than 0 or 401 does nothing beyond closing the loading dialog.
                if (code == 0) {
                    JSONArray jsonArray = json.getJSONArray("datas");
                    // An empty datas array sets no adapter, so the list stays blank and a notice
                    // closes after 2000 ms.
                    if(jsonArray.length()>0){
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        ChanleBean chanleBean = new ChanleBean();
                        // getString throws if any item lacks one of these keys. That stops the
                        // loop before the adapter is set, so items already added stay in mMList
                        // but are never shown.
                        chanleBean.setChanleId(object.getString("channel_info_id"));
                        chanleBean.setHeadUrl(object.getString("avatar"));
                        chanleBean.setName(object.getString("remark"));
                        mMList.add(chanleBean);
                    }
                    ChanleListAdapter adapter = new ChanleListAdapter();
                    mMListView.setAdapter(adapter);
                    }else{
                        MyDialog mydialog = new MyDialog(ChanleListActivity.this);
                        mydialog.show(CommonUtil.noCollectionChanle);
                        mydialog.dismiss(2000);
                    }
                } else if (code == 401) {
                    // Stores the "nologin" flag with value "24" and removes the saved user id and
                    // token before leaving.
                    SharedPreUtil.putString(PushApplication.context,"nologin","24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    new LoginActivity();
                    // The login screen is started through its implicit action only when no
                    // LoginActivity instance has been recorded. After that, every activity
                    // registered with ActivityUtils is finished, including this one.
                    if (LoginActivity.mActivity == null) {
                        Intent intentLog = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intentLog);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout=true;
                    }
                    ActivityUtils.finishAllActivity();
                }
            } catch (Exception e) {
                LogUtil.d(PushApplication.context, "群列表解析失败：" + e);
                MakeLoadingDialogFail failDialog = new MakeLoadingDialogFail(ChanleListActivity.this);
                failDialog.show("加载失败，请稍后重试");
                failDialog.dismiss(2000);
            }
        }
    }

    /**
     * The model for one row, filled from one item of datas: chanleId from channel_info_id, headUrl
     * from avatar, and name from remark.
     */
    class ChanleBean {
        String name;
        int type;
        String headUrl;
        String ownId;
        String chanleId;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }

        public String getOwnId() {
            return ownId;
        }

        public void setOwnId(String ownId) {
            this.ownId = ownId;
        }

        public String getChanleId() {
            return chanleId;
        }

        public void setChanleId(String chanleId) {
            this.chanleId = chanleId;
        }
    }

    class ChanleListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMList.size();
        }

        @Override
        public Object getItem(int i) {
            return mMList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The list position doubles as the item id.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // A view is inflated only when none is recycled. Its child views are cached in a
            // ViewHolder stored as the tag, so a recycled row skips the findViewById calls.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(PushApplication.context, R.layout.baby_midou_item, null);
                viewHolder.head = (ImageView) view.findViewById(R.id.iv_baby_item_icon);
                viewHolder.right = (ImageView) view.findViewById(R.id.myinfo_person_right);
                viewHolder.name = (TextView) view.findViewById(R.id.tv_baby_item_names);
                viewHolder.ll_listenerbaby_item = (LinearLayout) view.findViewById(R.id.ll_listenerbaby_item);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.name.setText(mMList.get(position).getName());
            ImageLoader.getInstance().displayImage(mMList.get(position).getHeadUrl(), viewHolder.head);
            // The right arrow is hidden on every row.
            viewHolder.right.setVisibility(View.GONE);
            // The listener is set again each time a row is bound. A recycled view therefore opens
            // the channel at its current position, not the one it first showed.
            viewHolder.ll_listenerbaby_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intentL = new Intent(ChanleListActivity.this, SendChatActivity.class);
                    ChanleBean chanleBean = mMList.get(position);
                    final String url = chanleBean.getHeadUrl();
                    String name = chanleBean.getName();
                    String id = chanleBean.getChanleId();
                    intentL.putExtra("avatar", "" + url);
                    intentL.putExtra("nickName", "" + name);
                    // Prefixing "" turns a null stored id into the text "null" instead of passing
                    // null.
                    intentL.putExtra("ownId", "" + SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                    intentL.putExtra("userId", "" + id);
                    String ownid = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                    // Chooses the chat type from local history. If a Category row with messageType
                    // "10" exists for this user and channel, "10" is sent. Otherwise, for example
                    // on first contact, "2" is sent.
                    List<Category> message = DataSupport.where(" ownId = ? and messageType = ? and userId= ?",ownid ,"10", id).find(Category.class);
                    if(message.size()>0){
                        intentL.putExtra("type", "10");
                    }else{
                        intentL.putExtra("type", "2");
                    }
                    startActivity(intentL);
                    new ContactsActivity();
                    // The contacts screen and this screen are both finished after the chat starts,
                    // so Back from the chat skips the selection steps.
                    ContactsActivity.contactActivity.finish();
                    finish();
                }
            });
            return view;
        }

        class ViewHolder {
            ImageView head;
            ImageView right;
            TextView name;
            LinearLayout ll_listenerbaby_item;
        }
    }
}
