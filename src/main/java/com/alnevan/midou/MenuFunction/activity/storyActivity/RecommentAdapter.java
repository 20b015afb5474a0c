/*
 * Binds a list of WeakBean albums to a ListView. Each row shows a cover and a title, plus a
 * collapsible panel with download, collect and share actions. Row state lives in shared fields: i
 * is the row whose panel is open, isOn tracks whether it is expanded, and isShow switches every
 * row into checkbox mode. Click handlers change these fields and call notifyDataSetChanged, and
 * getView re-applies them on the redraw. Download and collect start a loading dialog and post a
 * request. Their HttpManager2 callbacks dismiss the dialog, and on code 0 they clear isShow and
 * refresh the list.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.ShareStoryActivity;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.AnimTools;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @内容 热门和推荐专辑的公共Adapter
 */

public class RecommentAdapter extends BaseAdapter {
    int first;
    /**
     * 列表数据
     */
    List<WeakBean> mLists = new ArrayList<WeakBean>();
    boolean isFalse = true;
    /**
     * 上下文
     */
    Context context;
    /**
     * Activity
     */
    private Activity mActivity;

    /**
     * 用户ID
     */
    String userId;

    /**
     * 登录令牌
     */
    String token;

    /**
     * 更多布局是否展开
     */
    private boolean isOn;

    /**
     * 点击myListView里item的位置
     */
    private int i = -1;

    /**
     * 是否显示选择框
     */
    private boolean isShow;

    /**
     * 是否选择CheckBox
     */
    private boolean isSelect;


    /**
     * 类型
     */
    private String type;

    /**
     * ListView
     */
    private ListView mListView;

    /**
     * The list is kept by reference, not copied, so later changes by the caller show after
     * notifyDataSetChanged. lv is used to scroll when the last visible row opens its panel. type
     * is sent as "type" with collect requests and share intents.
     */
    public RecommentAdapter(Context context, Activity activity, List<WeakBean> list, String type, ListView lv) {
        this.mActivity = activity;
        this.type = type;
        this.context = context;
        this.mLists = list;
        isShow = false;
        isSelect = false;
        this.mListView = lv;
    }

    /**
     * 获取CheckBox选择状态
     */
    public boolean isSelect() {
        return isSelect;
    }

    /**
     * 设置CheckBox选择状态
     */
    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    /**
     * 获取CheckBox显示状态
     */
    public boolean isShow() {
        return isShow;
    }

    /**
     * 设置CheckBox显示状态
     */
    public void setShow(boolean isShow) {
        // Takes effect on the next getView pass; inside this class it is only reset to false,
        // after a successful download or collect.
        this.isShow = isShow;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A new holder is built only when no recycled view is given; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.story_title_item2, null);
            holder.avator = (ImageView) convertView.findViewById(R.id.avator);
            holder.oval_btn_image = (RelativeLayout) convertView.findViewById(R.id.oval_btn_image);
            holder.content_txt = (TextView) convertView.findViewById(R.id.content_txt);

            holder.oval_iconfont = (CheckBox) convertView.findViewById(R.id.oval_iconfont);
            holder.hide_relative = (LinearLayout) convertView.findViewById(R.id.hide_relative);
            holder.download_relative = (RelativeLayout) convertView.findViewById(R.id.download_relative);
            holder.cloud_relative = (RelativeLayout) convertView.findViewById(R.id.cloud_relative);
            holder.share_relative = (RelativeLayout) convertView.findViewById(R.id.share_relative);

            holder.item_relative = (RelativeLayout) convertView.findViewById(R.id.item_relative);
            //默认把更多布局(下载到哪个等)的高度设为0
            ViewGroup.LayoutParams downlayoutParams = holder.hide_relative.getLayoutParams();
            // A freshly inflated panel starts collapsed; AnimTools later animates its height
            // between 0 and 150.
            downlayoutParams.height = 0;
            holder.hide_relative.setLayoutParams(downlayoutParams);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }


        if (mLists.size() == 0) {
            ToastUtil.showToast(PushApplication.context, "该专辑没有故事");
        }
        // Login values are re-read from SharedPreferences each time a row is bound.
        SharedPreferences pre = context.getSharedPreferences("loginUI", Context.MODE_PRIVATE);
        userId = pre.getString("userId", "");
        token = pre.getString("token", "");

        //加载封面
        ImageLoader.getInstance().displayImage(mLists.get(position).cover, holder.avator, ImageLoaderOptions.fadein_options4);

        //加载标题
        holder.content_txt.setText(mLists.get(position).name);

        // position and data are final so the listeners below capture the row they were created
        // for.
        final WeakBean data = mLists.get(position);
        holder.oval_iconfont.isChecked();

        holder.oval_btn_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Opening the last visible row scrolls so that the first visible index plus 2 is
                // at the top. For example, with rows 5 to 9 visible, tapping 9 calls
                // setSelection(7) to make room for the panel.
                int lastpostion = mListView.getLastVisiblePosition();
                if (position == lastpostion) {
                    mListView.setSelection(mListView.getFirstVisiblePosition() + 2);
                }

                // 点击的是不是同一个item对象
                if (i == position) {
                    // 当前更多布局为展开状态,点击后收起
                    if (isOn) {
                        isOn = false;
                        // Collapses from 150 to 0 over 200 units and resets i to -1, so no row
                        // counts as open.
                        AnimTools.anim(holder.hide_relative, 150, 0, 200);
                        i = -1;
                    }
                    // 当前更多布局为收起状态,点击后展开
                    else {
                        isOn = true;
                        AnimTools.anim(holder.hide_relative, 0, 150, 200);
                    }
                } else {
                    // Tapping a different row opens it and records its index. The refresh rebinds
                    // the other rows, and the height check further down closes any panel that was
                    // still open.
                    isOn = true;
                    AnimTools.anim(holder.hide_relative, 0, 150, 200);
                    i = position;
                    RecommentAdapter.this.notifyDataSetChanged();
                }
            }
        });
        // In checkbox mode the more button is hidden and any open panel is forgotten. The refresh
        // runs only while i is not -1, so it triggers one extra pass, not a loop.
        if (isShow) {
            holder.oval_iconfont.setVisibility(View.VISIBLE);
            holder.oval_btn_image.setVisibility(View.GONE);
            if (i != -1) {
                i = -1;
                RecommentAdapter.this.notifyDataSetChanged();
            }
            // This value is overwritten just below by each item's own ischange flag.
            holder.oval_iconfont.setChecked(isSelect);

            //由于ListView的重用可能导致原来展开的布局重新出现
            //默认把更多布局(下载到哪个等)的高度设为0
            ViewGroup.LayoutParams layoutParams1 = holder.hide_relative.getLayoutParams();
            // A recycled view may still carry an expanded height, so it is forced back to 0.
            layoutParams1.height = 0;
            holder.hide_relative.setLayoutParams(layoutParams1);
        } else {
            holder.oval_iconfont.setVisibility(View.GONE);
            holder.oval_btn_image.setVisibility(View.VISIBLE);
        }
        // Each item's ischange flag decides its checkbox state on every bind, in both modes.
        boolean ischange = data.ischange;
        if (ischange) {
            holder.oval_iconfont.setChecked(true);
        } else {
            holder.oval_iconfont.setChecked(false);
        }
        // getHeight returns 0 until the view is laid out, so only panels with a real open height
        // are animated closed.
        if (i != position) {
            int height = holder.hide_relative.getHeight();
            if (height != 0) {
                AnimTools.anim(holder.hide_relative, 150, 0, 200);
            }
        }

        // Collects the bound devices from the cached user JSON and pushes this album to one of
        // them.
        holder.download_relative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The device list is rebuilt on every click.
                mList = new ArrayList<CloudActivity.DeviceBean>();
                List<String> mMidouIdList = new ArrayList<String>();
                List<String> mMidouNameList = new ArrayList<String>();
                try {
                    // If nothing is stored under CommonUtil.MY_JSON, or the JSON lacks datas or
                    // deviceList, an exception is thrown and caught at the end, so no dialog
                    // appears.
                    String userinfo = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);

                    JSONObject myJson = new JSONObject(userinfo);
                    JSONObject datas = myJson.getJSONObject("datas");
                    JSONArray deviceList = datas.getJSONArray("deviceList");

                    //存获得的所有咪豆的Id
                    for (int j = 0; j < deviceList.length(); j++) {
                        JSONObject midouId = deviceList.getJSONObject(j);
                        // Only entries whose buildDevice is 1 are kept. This local type shadows
                        // the adapter field of the same name.
                        int type = midouId.getInt("buildDevice");
                        if (type == 1) {
                            String deviceId = midouId.getString("deviceId");
                            String nickName = midouId.getString("nickName");
                            CloudActivity.DeviceBean bean = new CloudActivity.DeviceBean();
                            bean.setId(deviceId);
                            bean.setType(type);
                            mMidouIdList.add(deviceId);
                            mMidouNameList.add(nickName);
                            mList.add(bean);
                        }

                    }
                    // The branch is chosen from the raw deviceList length, not the filtered count.
                    // With 0 entries a message is shown. With more than 1, a chooser opens if any
                    // entry was kept. With exactly 1, it is used directly if kept. For example,
                    // two devices of which one has buildDevice 1 give a chooser with one name.
                    if (deviceList.length() == 0) {
                        MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(mActivity);
                        dialog.show("您当前没有绑定咪豆设备!");
                        dialog.dismiss(2000L);
                    } else if (deviceList.length() > 1) {
                        if (mMidouNameList.size() > 0) {
                            //取出来的有[]，取出
                            String replace1 = mMidouNameList.toString().replace("[", "");
                            String replace2 = replace1.replace("]", "");
                            //处理设备名的数组
                            final String[] devicenName = mMidouNameList.toArray(new String[0]);

                            //取出来的有[]，取出
                            String replace3 = mMidouIdList.toString().replace("[", "");
                            String replace4 = replace3.replace("]", "");
                            //处理设备Id的数组
                            final String[] devicenId = mMidouIdList.toArray(new String[0]);

                            LogUtil.d(PushApplication.context, "设备-------------：" + devicenName[0]);
                            AlertDialog.Builder alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                            alert.setTitle("选择一个咪豆");
                            // whichButton is the index of the tapped name, so it selects the id at
                            // the same index.
                            alert.setItems(devicenName, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    MakeLoadingDialog.ShowDialog(mActivity, "正在下载，请稍等...");
                                    String str = devicenId[whichButton];
                                    DownMidou(mLists.get(position).getId() + "", str);
                                }
                            });
                            alert.show();
                        } else {
                            MakeLoadingDialogFail dialog2 = new MakeLoadingDialogFail(mActivity);
                            dialog2.show("您当前没有绑定咪豆设备！");
                            dialog2.dismiss(2000L);
                        }

                    } else if (mList.isEmpty()) {
                        MakeLoadingDialogFail dialog2 = new MakeLoadingDialogFail(mActivity);
                        dialog2.show("您当前没有绑定咪豆设备！");
                        dialog2.dismiss(2000L);
                    } else {

                        CloudActivity.DeviceBean deviceBean = mList.get(0);
                        String deviceId = deviceBean.getId();
                        int type = deviceBean.getType();
                        if (type == 1) {
                            //设置ProgressDialog 的标题
                            MakeLoadingDialog.ShowDialog(mActivity, "正在下载，请稍等...");
                            // The loading dialog must be shown before the request, because
                            // DownStory's callbacks are what dismiss it.
                            DownMidou(mLists.get(position).getId() + "", deviceId);
                        } else {
                            MakeLoadingDialogFail dialog2 = new MakeLoadingDialogFail(mActivity);
                            dialog2.show("您当前没有绑定咪豆设备！");
                            dialog2.dismiss(2000L);
                        }

                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }


            }
        });

        // Posts a collect request for this album. "id" is a nested map keyed by the album id, and
        // "type" is the adapter's type. StoryCollectionInterface dismisses the loading dialog when
        // the response arrives.
        holder.cloud_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置ProgressDialog 的标题
                MakeLoadingDialog.ShowDialog(mActivity, "正在收藏，请稍等...");
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                String storyId = mLists.get(position).getId() + "";
                HashMap<String, Object> storyNameMap = new HashMap<String, Object>();
                storyNameMap.put(mLists.get(position).getId() + "", mLists.get(position).id);
                //存id
                hashMap.put("id", storyNameMap);
                hashMap.put("type", type);

                StoryCollectionInterface collectionInterface = new StoryCollectionInterface(holder.hide_relative);
                collectionInterface.sendHttpUtilsPost(context, URLData.COLLECTION, hashMap);

            }
        });
        //点击分享
        holder.share_relative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The album id, title and cover travel through the "story_fragment_share"
                // preferences, and the type travels as an intent extra. commit runs before
                // startActivity, so the values are written before the share screen starts.
                Intent intent = new Intent(context, ShareStoryActivity.class);
                SharedPreferences pre = context.getSharedPreferences("story_fragment_share", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pre.edit();
                editor.putString("id", mLists.get(position).getId() + "");
                editor.putString("title", mLists.get(position).name);
                editor.putString("cover", mLists.get(position).cover);
                //传fragment的类型
                intent.putExtra("type", type);
                editor.commit();
                context.startActivity(intent);

            }
        });

        return convertView;
    }

    /**
     * Caches the row's views so that findViewById runs once per inflated row.
     */
    static class ViewHolder {
        ImageView avator;
        RelativeLayout oval_btn_image;
        TextView content_txt;

        RelativeLayout item_relative;
        /**
         * 选择框CheckBox
         */
        CheckBox oval_iconfont;
        /**
         * 下载,收藏,分享的布局
         */
        LinearLayout hide_relative;

        /**
         * 下载按钮
         */
        RelativeLayout download_relative;
        /**
         * 收藏按钮
         */
        RelativeLayout cloud_relative;
        /**
         * 分享按钮
         */
        RelativeLayout share_relative;
    }

    /**
     * 判断CheckBox的选择状态
     */
    private boolean isCheck;

    /**
     * Holds the type-1 devices found by the most recent download click.
     */
    private ArrayList<CloudActivity.DeviceBean> mList;

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    /**
     * Builds the push request. storyIds maps the album id to itself, deviceId is trimmed, and type
     * is always "1". The caller shows the loading dialog first.
     */
    public void DownMidou(String storyIds, String deviceId) {

        //故事
        HashMap<String, Object> DownMidouMap = new HashMap<String, Object>();

        //故事ID的集合
        HashMap<String, Object> StoryIdMap = new HashMap<String, Object>();
        StoryIdMap.put(storyIds, storyIds);
        DownMidouMap.put("storyIds", StoryIdMap);
        //设置设备Id
        DownMidouMap.put("deviceId", deviceId.trim());
        DownMidouMap.put("type", "1");
        DownStory downStory = new DownStory();
        downStory.sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU, DownMidouMap);
    }

    /**
     * Handles the push-to-device response; both outcomes dismiss the loading dialog.
     */
    class DownStory extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject result) {
            MakeLoadingDialog.dismisDialog(context);
            LogUtil.d(PushApplication.context, "咪豆下载故事的返回：" + result);

            try {
                String code = result.getString("code");
                // code is parsed as an integer; a non-numeric value throws, the exception is
                // caught below, and only the dialog dismissal has happened.
                if (Integer.valueOf(code) == 0) {
                    MyDialog dialog = new MyDialog(mActivity);
                    dialog.show("推送至咪豆成功！");
                    dialog.dismiss(2000L);
                    // On success, leaving checkbox mode and refreshing restores the normal row
                    // layout.
                    isShow = false;
                    RecommentAdapter.this.notifyDataSetChanged();
                } else {
                    // A non-zero code shows the server's msg text for 2000 units.
                    MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(mActivity);
                    String msg = result.getString("msg");
                    dialog.show(msg);
                    dialog.dismiss(2000L);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }


    /**
     * 收藏
     */

    class StoryCollectionInterface extends HttpManager2 {
        private LinearLayout mRelativeLayout;

        /**
         * Stores the row's action panel passed in from the collect click.
         */
        private StoryCollectionInterface(LinearLayout hideRelative) {
            this.mRelativeLayout = hideRelative;
        }

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject result) {
            Log.d("msf", result + "");
            MakeLoadingDialog.dismisDialog(context);

            try {
                String code = result.getString("code");
                // Same rule as for downloads: code 0 shows the success dialog, clears isShow and
                // refreshes; any other code shows the server msg.
                if (Integer.valueOf(code) == 0) {
                    MyDialog dialog = new MyDialog(mActivity);
                    dialog.show("已收藏！");
                    dialog.dismiss(2000L);
                    isShow = false;
                    RecommentAdapter.this.notifyDataSetChanged();
                } else {
                    MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(mActivity);
                    String msg = result.getString("msg");
                    dialog.show(msg);
                    dialog.dismiss(2000L);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    class MiDouShareInterface extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            Toast.makeText(context, "请求服务器失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject result) {
            Toast.makeText(context, "请求成功" + result, Toast.LENGTH_LONG).show();
            Log.d("msf", result + "");
        }
    }

}
