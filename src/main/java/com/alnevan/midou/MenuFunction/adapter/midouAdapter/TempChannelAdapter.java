/*
 * Lists the channel invitations sent to this device in a ListView, with one row per invitation and
 * an accept and an ignore button on each row. A button click shows a loading dialog and posts to
 * an endpoint built from the invitation id, handled by a new AnswerInterface. On a success code
 * that handler removes the invitation from the shared list and re-measures the ListView. It hides
 * the two container views once no invitations remain, shows a message, and broadcasts
 * "android.intent.action.Refresh" carrying deviceId. The list is the caller's own object, so each
 * removal changes it for the caller as well.
 */
package com.alnevan.midou.MenuFunction.adapter.midouAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.midouActivity.Utility;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 临时频道：别人邀请咪豆加入的频道，可以同意或忽略；处理后发 Refresh 广播刷新频道列表
 */
public class TempChannelAdapter extends BaseAdapter {
    private Context mContext;
    private Activity mActivity;
    /**
     * The caller's list object itself, not a copy; AnswerInterface removes handled invitations
     * from it directly.
     */
    private List<TempChannelBean> mList;
    /**
     * Sent as the "msg" extra of the refresh broadcast after a successful answer.
     */
    private String deviceId;
    /**
     * Re-measured through Utility.setListViewHeightBasedOnChildren each time a row is removed.
     */
    private ListView mListView;
    /**
     * ll_acc and view_ll1 are shown by the constructor and hidden only when a successful answer
     * leaves the list empty.
     */
    private LinearLayout ll_acc;
    private View view_ll1;

    public TempChannelAdapter(Context context, Activity activity, List<TempChannelBean> list, String deviceId,
                              ListView listView, LinearLayout ll_acc, View view_ll1) {
        this.mContext = context;
        this.mActivity = activity;
        this.mList = list;
        this.deviceId = deviceId;
        this.mListView = listView;
        this.ll_acc = ll_acc;
        this.view_ll1 = view_ll1;
        // Set visible whatever the list size; only the success path in AnswerInterface sets them
        // back to GONE.
        ll_acc.setVisibility(View.VISIBLE);
        view_ll1.setVisibility(View.VISIBLE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row is
        // first inflated.
        if (contentView == null) {
            contentView = View.inflate(mContext, R.layout.temp_channel_item, null);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) contentView.findViewById(R.id.iv_image_icon);
            holder.tv_names = (TextView) contentView.findViewById(R.id.tv_addfriends_name);
            holder.tv_remark = (TextView) contentView.findViewById(R.id.tv_remark);
            holder.accept = (Button) contentView.findViewById(R.id.accept);
            holder.ignore = (Button) contentView.findViewById(R.id.ignore);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // Listeners are set again on every call, so a recycled row's buttons always act on the
        // bean at its current position.
        final TempChannelBean bean = mList.get(position);
        ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.iv_icon, ImageLoaderOptions.fadein_options);
        // The inviter's nickname is followed by the fixed text "邀请加入".
        holder.tv_names.setText(bean.getNick_name() + "邀请加入");
        holder.tv_remark.setText(bean.getRemark());
        //同意加入
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeLoadingDialog.ShowDialog(mActivity, "正在加入，请稍等...");
                // The URL is CHANNEL_ACCEPT with the id appended; for example, id 12 gives
                // CHANNEL_ACCEPT + "12". The body is an empty parameter map, and "done" is the
                // text shown on success.
                new AnswerInterface(bean, "已加入该频道！").sendHttpUtilsPost(PushApplication.context, URLData.CHANNEL_ACCEPT + bean.getId(), new HashMap<String, Object>());
            }
        });
        //忽略
        holder.ignore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeLoadingDialog.ShowDialog(mActivity, "正在删除，请稍等...");
                // The same flow as accept, but the id is appended to DEL_CHANEL_ACC and a
                // different success text is passed.
                new AnswerInterface(bean, "已忽略该邀请").sendHttpUtilsPost(PushApplication.context, URLData.DEL_CHANEL_ACC + bean.getId(), new HashMap<String, Object>());
            }
        });
        return contentView;
    }

    /**
     * 同意或忽略邀请的返回：成功后去掉这一行，没有邀请时隐藏临时频道栏，并通知频道列表刷新
     */
    class AnswerInterface extends HttpManager2 {
        /**
         * The exact invitation object to remove on success, paired with the message to show.
         */
        TempChannelBean bean;
        String done;

        AnswerInterface(TempChannelBean bean, String done) {
            this.bean = bean;
            this.done = done;
        }

        @Override
        public void handlerUrlFailse(Context context) {
            // On a failed request the loading dialog is closed and the row stays, so the user can
            // press the button again.
            MakeLoadingDialog.dismisDialog(mActivity);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject response) {
            LogUtil.d(PushApplication.context, "临时频道处理的返回：" + response);
            MakeLoadingDialog.dismisDialog(mActivity);
            try {
                // A code of 0 means success; any other code shows the server's "msg" text instead.
                int code = response.getInt("code");
                MyDialog dialog = new MyDialog(mActivity);
                if (code == 0) {
                    // TempChannelBean keeps Object's equals, so this removes only this exact
                    // instance; if it is already gone, remove returns false and the list is
                    // unchanged.
                    mList.remove(bean);
                    notifyDataSetChanged();
                    // The ListView height is recomputed because its row count has just dropped.
                    Utility.setListViewHeightBasedOnChildren(mListView);
                    if (mList.size() == 0) {
                        ll_acc.setVisibility(View.GONE);
                        view_ll1.setVisibility(View.GONE);
                    }
                    dialog.show(done);
                    // Listeners for this action receive deviceId under "msg" and can reload the
                    // channel list.
                    Intent intent = new Intent("android.intent.action.Refresh");
                    intent.putExtra("msg", deviceId);
                    PushApplication.context.sendBroadcast(intent);
                } else {
                    dialog.show(response.getString("msg"));
                }
                // Called with 2000 after either message, success or error.
                dialog.dismiss(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the row's views so getView can reuse them.
     */
    class ViewHolder {
        ImageView iv_icon;
        TextView tv_names;
        TextView tv_remark;
        Button accept;
        Button ignore;
    }

    /**
     * 一条临时频道邀请
     */
    public static class TempChannelBean {
        /**
         * Appended to the accept and ignore URLs.
         */
        private int id;
        private String nick_name;
        private String remark;
        private String avatar;
        /**
         * from_user and channel_info_id have only setters here and are not read in this file.
         */
        private int from_user;
        private int channel_info_id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setFrom_user(int from_user) {
            this.from_user = from_user;
        }

        public void setChannel_info_id(int channel_info_id) {
            this.channel_info_id = channel_info_id;
        }
    }
}
