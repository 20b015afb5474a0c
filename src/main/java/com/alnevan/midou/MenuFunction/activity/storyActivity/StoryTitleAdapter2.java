/*
 * Binds a list of stories to list rows that show a cover and a name, and lets one row at a time
 * slide open a hidden panel with download, collect and share actions. All rows share one
 * expanded-row index (i) and open flag (isOn), and a call to notifyDataSetChanged makes the other
 * rows collapse on their next getView. Download reads the cached login JSON to find bound devices.
 * It either asks the user to pick one or uses the single device, then posts through DownMidou,
 * while collect posts directly. Both replies go to HttpManager2 subclasses, which close the
 * loading dialog, show the result and leave selection mode.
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

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.ShareStoryActivity;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.MenuFunction.bean.storyBean.StoryTitleData;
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

public class StoryTitleAdapter2 extends BaseAdapter {
    Context context;
    List<StoryTitleData> mLists = new ArrayList<StoryTitleData>();
    boolean isFalse = true;
    private Activity mActivity;
    private String type;
    /**
     * Selection mode: when true, each row shows its checkbox in place of the expand button and no
     * panel may stay open; both request callbacks set it back to false.
     */
    private boolean isShow;
    /**
     * Whether the row at index i is open; one flag serves all rows because only one panel can be
     * open at a time.
     */
    private boolean isOn;
    /**
     * Checked state given to every row's checkbox in selection mode, although each item's ischange
     * flag then overrides it in getView.
     */
    private boolean isSelect;
    private ListView mListView;
    int first;
    /**
     * Position of the expanded row, or -1 when no row is open.
     */
    private int i = -1;
    /**
     * Rebuilt on each download click, holding only the devices whose buildDevice is 1.
     */
    private ArrayList<CloudActivity.DeviceBean> mList;


    /**
     * Keeps the caller's list by reference, so the caller's changes appear after
     * notifyDataSetChanged; both selection mode and the select flag start off.
     */
    public StoryTitleAdapter2(Context context, Activity activity, List<StoryTitleData> lists, String type, ListView mListView) {
        this.mActivity = activity;
        this.type = type;
        this.context = context;
        this.mLists = lists;
        this.isShow = false;
        this.isSelect = false;
        this.mListView = mListView;

    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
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
        return position;
    }

    /**
     * Read again from the loginUI preferences on every getView call; an empty string when the key
     * is absent.
     */
    String userId;
    String token;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflates the row and caches its child views in a ViewHolder tag only when the list
        // supplies no recycled view.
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
            // A newly inflated row starts with its panel at height 0; AnimTools is later given 0
            // to 150 to open it and 150 to 0 to close it.
            ViewGroup.LayoutParams params = holder.hide_relative.getLayoutParams();
            params.height = 0;
            holder.hide_relative.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(mLists.size() == 0){
            ToastUtil.showToast(PushApplication.context,"该专辑没有故事");
        }
        SharedPreferences preferences = context.getSharedPreferences("loginUI", context.MODE_PRIVATE);
        userId = preferences.getString("userId", "");
        token = preferences.getString("token", "");
        ImageLoader.getInstance().displayImage(mLists.get(position).cover, holder.avator, ImageLoaderOptions.fadein_options4);
        holder.content_txt.setText(mLists.get(position).name);
        final StoryTitleData data = mLists.get(position);

        holder.oval_iconfont.isChecked();

        holder.share_relative.setVisibility(View.VISIBLE);

        // Tapping the open row closes it and clears i. Tapping the same row while it is closed
        // reopens it and keeps i. Tapping another row opens that row, stores its position and
        // refreshes the list. For example, with row 2 open, tapping row 5 sets i to 5, and row 2
        // then sees i != 2 with a non-zero height and animates shut.
        holder.oval_btn_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the tapped row is the last visible one, selecting first visible + 2 scrolls
                // the list down. For example, with row 10 first and row 14 last, tapping 14 makes
                // row 12 the top row, which leaves room below for the panel.
                int lastpostion = mListView.getLastVisiblePosition();
                if(position == lastpostion){
                    mListView.setSelection(mListView.getFirstVisiblePosition()+2); //可让倒數第一个刷新数据
                }


                if (i == position) {
                    if (isOn == true) {
                        isOn = false;
                        AnimTools.anim(holder.hide_relative, 150, 0, 200);
                        i = -1;
                    } else {
                        isOn = true;
                        AnimTools.anim(holder.hide_relative, 0, 150, 200);
                    }
                } else {
                    isOn = true;
                    AnimTools.anim(holder.hide_relative, 0, 150, 200);
                    i = position;
                    StoryTitleAdapter2.this.notifyDataSetChanged();
                }
            }
        });
        // In selection mode the panel is forced to height 0 with no animation, and any open row is
        // forgotten.
        if (isShow == true) {
            holder.oval_iconfont.setVisibility(View.VISIBLE);
            holder.oval_btn_image.setVisibility(View.GONE);
            // The guard lets this refresh run only once: after i becomes -1, later getView passes
            // skip the notify, which stops a refresh loop.
            if (i != -1) {
                i = -1;
                this.notifyDataSetChanged();
            }
            //每行按钮的选中状态
            holder.oval_iconfont.setChecked(isSelect);
            ViewGroup.LayoutParams params = holder.hide_relative.getLayoutParams();
            params.height = 0;
            holder.hide_relative.setLayoutParams(params);
        } else {
            holder.oval_iconfont.setVisibility(View.GONE);
            holder.oval_btn_image.setVisibility(View.VISIBLE);
        }
        // The item's own flag wins over the isSelect value set above, so the checkbox shows
        // ischange whether or not selection mode is on.
        boolean ischange = data.ischange;
        if (ischange == true) {
            holder.oval_iconfont.setChecked(true);
        } else {
            holder.oval_iconfont.setChecked(false);
        }

        //收起layout
        if (i != position) {
            // getHeight is 0 for a row that is not yet laid out or is already collapsed, so only a
            // panel that is visibly open gets the closing animation.
            int height = holder.hide_relative.getHeight();
            if (height != 0) {
                AnimTools.anim(holder.hide_relative, 150, 0, 200);
            }
        }


        // 下载到咪豆设备
        holder.download_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mList = new ArrayList<>();
                List<String> mList2 = new ArrayList<>();
                List<String> mList3 = new ArrayList<>();
                try {
                    // Any missing preference, parse error or missing key ends in the catch at the
                    // bottom, which only prints the stack trace and shows the user nothing.
                    String userinfo = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
                    JSONObject jsonObject = new JSONObject(userinfo);
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    JSONArray deviceList = datas.getJSONArray("deviceList");
                    for (int k = 0; k < deviceList.length(); k++) {
                        JSONObject jsonObject1 = deviceList.getJSONObject(k);
                        int buildDevice = jsonObject1.getInt("buildDevice");
                        // Only entries with buildDevice 1 are collected, into three lists that
                        // share each index: bean, id and nickname.
                        if (buildDevice == 1) {
                            String deviceId = jsonObject1.getString("deviceId");
                            String nickName = jsonObject1.getString("nickName");
                            CloudActivity.DeviceBean bean = new CloudActivity.DeviceBean();
                            bean.setId(deviceId);
                            bean.setType(buildDevice);
                            mList2.add(deviceId);
                            mList3.add(nickName);
                            mList.add(bean);
                        }
                    }
                    // The first branch checks the bound devices. The others count every entry in
                    // deviceList, including devices whose buildDevice is not 1.
                    if (mList.size() == 0) {
                        MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(mActivity);
                        makeLoadingDialogFail.show("您当前没有绑定咪豆设备!");
                        makeLoadingDialogFail.dismiss(2000);
                    } else if (deviceList.length() > 1) {
                        if (mList3.size() > 0) {
                            // Nicknames are taken from the list as they are, since a nickname may
                            // contain a comma. For ids, List.toString gives "[A, B]". Stripping the
                            // brackets and splitting on "," gives {"A", " B"}, so every entry after
                            // the first keeps a leading space. DownMidou trims the device id for
                            // this reason.
                            String s3 = mList3.toString();
                            String replace = s3.replace("[", "");
                            String replace1 = replace.replace("]", "");
                            // items and ids are built from lists with the same order, so the
                            // tapped index which selects the id that belongs to the chosen
                            // nickname.
                            final String[] items = mList3.toArray(new String[mList3.size()]);
                            String s2 = mList2.toString();
                            String replace2 = s2.replace("[", "");
                            String replace3 = replace2.replace("]", "");
                            final String[] ids = replace3.split(",");
                            LogUtil.d(PushApplication.context, "设备-------------：" + items[0]);
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                            builder.setTitle("选择一个咪豆");
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The loading dialog opened here is closed by whichever
                                    // DownStory callback runs.
                                    MakeLoadingDialog.ShowDialog(mActivity, "正在下载，请稍等...");
                                    String deviceId = ids[which];
                                    // The empty-string concatenation turns the story id into a
                                    // String for DownMidou.
                                    DownMidou("" + mLists.get(position).getId(), deviceId);
                                }
                            });
                            builder.show();
                        } else {
                            MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(mActivity);
                            makeLoadingDialogFail.show("您当前没有绑定咪豆设备！");
                            makeLoadingDialogFail.dismiss(2000);
                        }
                    } else {
                        // Reached only when mList is not empty, so index 0 exists.
                        CloudActivity.DeviceBean deviceBean = mList.get(0);
                        String midouID = deviceBean.getId();
                        int type = deviceBean.getType();
                        if(type==1) {
                            MakeLoadingDialog.ShowDialog(mActivity, "正在下载，请稍等...");
                            DownMidou(mLists.get(position).getId() + "", midouID);
                        }else{
                            MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(mActivity);
                            makeLoadingDialogFail.show("您当前没有绑定咪豆设备！");
                            makeLoadingDialogFail.dismiss(2000);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 点击收藏*/
        holder.cloud_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The body puts the story id as both key and value of a nested map under "id",
                // next to the adapter's type. For example, story 42 gives {"id": {"42": "42"},
                // "type": type}.
                MakeLoadingDialog.ShowDialog(mActivity, "正在收藏，请稍等...");
                HashMap<String, Object> hmp = new HashMap<>();
                String id = mLists.get(position).id;
                HashMap<String, Object> hmp1 = new HashMap<>();
                hmp1.put(mLists.get(position).id, mLists.get(position).id);
                hmp.put("id", hmp1);
                hmp.put("type", type);
                new StoryCollectionInterface(holder.hide_relative).sendHttpUtilsPost(context, URLData.COLLECTION, hmp);
            }
        });

        /**
         * 点击分享*/

        holder.share_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShareStoryActivity.class);
                // The story's id, title and cover travel through the story_fragment_share
                // preferences. commit writes them synchronously before the activity starts, and
                // only the type goes as an intent extra.
                SharedPreferences story_fragment_share = context.getSharedPreferences("story_fragment_share", context.MODE_PRIVATE);
                SharedPreferences.Editor edit = story_fragment_share.edit();
                edit.putString("id", mLists.get(position).id);
                edit.putString("title", mLists.get(position).name);
                edit.putString("cover", mLists.get(position).cover);
                intent.putExtra("type", type);
                edit.commit();
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches each row's child views so that a recycled row needs no further findViewById lookups.
     */
    static class ViewHolder {
        ImageView avator;
        RelativeLayout oval_btn_image;
        TextView content_txt;
        CheckBox oval_iconfont;
        LinearLayout hide_relative;
        RelativeLayout download_relative;
        RelativeLayout cloud_relative;
        RelativeLayout share_relative;
        RelativeLayout item_relative;

    }

    private boolean isCheck;

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    //下载到咪豆
    public void DownMidou(String storyId, String mid) {
        HashMap<String, Object> hmp = new HashMap<>();
        HashMap<String, Object> hmp1 = new HashMap<>();
        hmp1.put(storyId, storyId);
        hmp.put("storyIds", hmp1);
        hmp.put("deviceId", mid.trim());
        hmp.put("type", SharedPreUtil.getString(PushApplication.context, "downLoadType", null));
        new DownStory().sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU, hmp);
    }

    //下载故事
    class DownStory extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            MakeLoadingDialog.dismisDialog(context);
            LogUtil.d(PushApplication.context, "咪豆下载故事的返回：" + jsonObject);
            try {
                String code = jsonObject.getString("code");
                if (Integer.valueOf(code) == 0) {
                    MyDialog myDialog = new MyDialog(mActivity);
                    myDialog.show("推送至咪豆成功！");
                    myDialog.dismiss(2000);
                    isShow = false;
                    StoryTitleAdapter2.this.notifyDataSetChanged();
                } else if (Integer.valueOf(code) == 400) {
                    MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(mActivity);
                    makeLoadingDialogFail.show(jsonObject.getString("msg"));
                    makeLoadingDialogFail.dismiss(1800);
                    isShow = false;
                    StoryTitleAdapter2.this.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handlerUrlFailse(Context context) {
            // On failure only the loading dialog is closed; no message reaches the user.
            MakeLoadingDialog.dismisDialog(context);
        }
    }

    //收藏
    class StoryCollectionInterface extends HttpManager2 {
        /**
         * The row's action panel, handed over from the click that made the request.
         */
        private LinearLayout mRelativeLayout;

        private StoryCollectionInterface(LinearLayout relative_layout) {
            mRelativeLayout = relative_layout;
        }

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            // Logs the raw reply under the tag msf before the code is checked.
            Log.d("msf", "" + jsonObject);
            MakeLoadingDialog.dismisDialog(context);
            try {
                String code = jsonObject.getString("code");
                if (Integer.valueOf(code) == 0) {
                    MyDialog myDialog = new MyDialog(mActivity);
                    myDialog.show("已收藏！");
                    myDialog.dismiss(1800);
                    isShow = false;
                    StoryTitleAdapter2.this.notifyDataSetChanged();
                } else if (Integer.valueOf(code) == 400) {
                    MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(mActivity);
                    makeLoadingDialogFail.show(jsonObject.getString("msg"));
                    makeLoadingDialogFail.dismiss(1800);
                    isShow = false;
                    StoryTitleAdapter2.this.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
