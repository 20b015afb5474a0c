/*
 * Backs a ListView of collected stories, giving each row a cover, a name and a panel that expands
 * under it with download, delete, move and share actions. getView binds the rows and wires the
 * buttons; the fields i and isOn track which single row's panel is open, and isShow switches rows
 * to a checkbox mode that closes any open panel. Download reads the bound devices from the saved
 * user JSON, lets the user pick one when there are several, and posts the request through
 * DownStory. Delete confirms in a dialog, drops the row at once, and lets DeleSaveStory put it
 * back if the request fails or returns a non-zero code.
 */
package com.alnevan.midou.MenuFunction.adapter.storyAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.alnevan.midou.MenuFunction.activity.storyActivity.CloudActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.CloudShareActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.SearchStroyCollectionActivity;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.MenuFunction.bean.storyBean.StoryTitleData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.AnimTools;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏的列表
 */
public class CollStoryListAdapter extends BaseAdapter {


    /**
     * The list the constructor receives replaces this initial ArrayList, so rows removed or
     * reinserted here change the caller's own list object.
     */
    List<StoryTitleData> mLists = new ArrayList<StoryTitleData>();
    Context context;
    /**
     * When true, every row shows its checkbox instead of the expand button; it is only read in
     * getView, so a change takes effect when the rows are next bound.
     */
    private boolean isShow;
    /**
     * Checked state given to each checkbox in selection mode, though the item's ischange flag
     * applied later in getView decides the final state.
     */
    private boolean isSelect;
    /**
     * Position of the row whose action panel is open, or -1 when none is; only one row is open at
     * a time because opening another replaces this value.
     */
    private int i = -1;
    /**
     * Whether the panel at position i is currently expanded, which lets a second tap on the same
     * row close it.
     */
    private boolean isOn;
    private Activity mActivity;
    private ListView mListView;
    /**
     * Devices found on the current download click, kept at the same indexes as the names shown in
     * the picker so a picked index maps to its device; rebuilt on each click.
     */
    private List<CloudActivity.DeviceBean> mList;
    private int mHeight;

    /**
     * The ListView is kept to read visible positions and scroll when the last visible row is
     * expanded; the Activity hosts the dialogs.
     */
    public CollStoryListAdapter(Context context, Activity activity, List<StoryTitleData> lists, ListView listView) {
        this.context = context;
        mLists = lists;
        isShow = false;
        isSelect = false;
        mActivity = activity;
        mListView = listView;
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

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.story_collection_item, null);
            holder.avator = (ImageView) convertView.findViewById(R.id.avator);
            holder.oval_btn_image = (RelativeLayout) convertView.findViewById(R.id.oval_btn_image);
            holder.content_txt = (TextView) convertView.findViewById(R.id.content_txt);
            holder.oval_iconfont = (CheckBox) convertView.findViewById(R.id.oval_iconfont);
            holder.hide_relative = (LinearLayout) convertView.findViewById(R.id.hide_relative);
            holder.down_relative = (RelativeLayout) convertView.findViewById(R.id.download_relative);
            holder.dele_relative = (RelativeLayout) convertView.findViewById(R.id.cloud_relative);
            holder.share_relative = (RelativeLayout) convertView.findViewById(R.id.share_relative);
            holder.move_relative = (RelativeLayout) convertView.findViewById(R.id.move_relative);
            holder.item_relative = (RelativeLayout) convertView.findViewById(R.id.item_relative);

            // 给隐藏布局重新设置高度
            ViewGroup.LayoutParams params = holder.hide_relative.getLayoutParams();
            // New rows start with the hidden panel at zero height, so it stays closed until the
            // expand button animates it open.
            params.height = 0;
            holder.hide_relative.setLayoutParams(params);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 显示图片的配置
        ImageLoader.getInstance().displayImage(mLists.get(position).cover, holder.avator, ImageLoaderOptions.fadein_options4);
        holder.content_txt.setText(mLists.get(position).name);
        final ViewHolder holder1 = holder;
        holder.oval_btn_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the tapped row is the last visible one, the list is scrolled so that the
                // position two below the first visible one is at the top, e.g. first visible 4
                // puts 6 at the top, leaving room for the panel to open.
                int lastpostion = mListView.getLastVisiblePosition();
                if (position == lastpostion) {
                    mListView.setSelection(mListView.getFirstVisiblePosition() + 2);
                }
                // Tapping the open row toggles it, and closing also clears i so no row counts as
                // open. Tapping a different row opens it, records it in i and rebinds the list so
                // the previously open row is closed by the check below.
                if (i == position) {
                    if (isOn) {
                        isOn = false;
                        AnimTools.anim(holder1.hide_relative, 150, 0, 200);
                        i = -1;
                    } else {
                        isOn = true;
                        AnimTools.anim(holder1.hide_relative, 0, 150, 200);
                    }
                } else {
                    isOn = true;
                    AnimTools.anim(holder1.hide_relative, 0, 150, 200);
                    i = position;
                    notifyDataSetChanged();
                }
            }
        });
        // On rebinding, a row that is not at i but still has a non-zero panel height, such as the
        // previously opened row or a recycled view that held it, is closed with the same 150, 0
        // call used on collapse.
        if (i != position) {
            int height = holder.hide_relative.getHeight();
            if (height != 0) {
                AnimTools.anim(holder.hide_relative, 150, 0, 200);
            }
        }

        // In selection mode any open panel is forced shut. i is reset before notifyDataSetChanged,
        // so the rebind it triggers finds i at -1 and does not call it again.
        if (isShow) {
            holder.oval_iconfont.setVisibility(View.VISIBLE);
            holder.oval_btn_image.setVisibility(View.GONE);
            if (i != -1) {
                i = -1;
                notifyDataSetChanged();
            }
            holder.oval_iconfont.setChecked(isSelect);
            // 给隐藏布局重新设置高度
            ViewGroup.LayoutParams params = holder.hide_relative.getLayoutParams();
            params.height = 0;
            holder.hide_relative.setLayoutParams(params);
        } else {
            holder.oval_iconfont.setVisibility(View.GONE);
            holder.oval_btn_image.setVisibility(View.VISIBLE);
        }
        // The checkbox ends up following the item's own ischange flag, replacing the isSelect
        // value set just above.
        StoryTitleData data = mLists.get(position);
        boolean ischange = data.ischange;
        if (ischange) {
            holder.oval_iconfont.setChecked(true);
        } else {
            holder.oval_iconfont.setChecked(false);
        }
        // 下载到哪个米兜
        holder.down_relative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获取云端设备
                mList = new ArrayList<CloudActivity.DeviceBean>();
                // The device beans and the names list get entries at matching indexes, and only
                // entries whose buildDevice is 1 are added.
                List<String> mList1 = new ArrayList<String>();
                final List<String> mList2 = new ArrayList<String>();
                try {
                    //先获取用户身份信息
                    String userinfo = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
                    JSONObject jsonObject = new JSONObject(userinfo);
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    JSONArray deviceList = datas.getJSONArray("deviceList");
                    // This loop's i shadows the adapter field i, so the open-row index is not
                    // touched here.
                    for (int i = 0; i < deviceList.length(); i++) {
                        JSONObject jsonObject1 = deviceList.getJSONObject(i);
                        int device = jsonObject1.getInt("buildDevice");
                        //筛选米兜设备
                        if (device == 1) {
                            String deviceId = jsonObject1.getString("deviceId");
                            String nickName = jsonObject1.getString("nickName");
                            CloudActivity.DeviceBean bean = new CloudActivity.DeviceBean();
                            bean.setId(deviceId);
                            mList1.add(deviceId);
                            mList2.add(nickName);
                            mList.add(bean);
                        }
                    }
                    //如果没有设备
                    if (deviceList.length() == 0) {
                        MakeLoadingDialogFail mDownloadDialog = new MakeLoadingDialogFail(mActivity);
                        mDownloadDialog.show("您当前没有绑定咪豆设备！");
                        mDownloadDialog.dismiss(2000);
                    } else if (deviceList.length() > 1) {
                        if (mList2.size() > 0) {
                            // Copies the names into a String array, the form
                            // AlertDialog.Builder.setItems takes.
                            final Object[] objects = mList2.toArray();
                            //类型转换
                            String[] strs = Arrays.asList(objects).toArray(new String[0]);
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                            builder.setTitle("选择一个咪豆");
                            builder.setItems(strs, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the tapped name's index in mList2, and mList holds
                                    // the matching device at that same index.
                                    DownMidou(mLists.get(position).getId(), mList.get(which).getId());
                                }
                            });
                            builder.show();
                        } else {
                            MakeLoadingDialogFail mDownloadDialog = new MakeLoadingDialogFail(mActivity);
                            mDownloadDialog.show("您当前没有绑定咪豆设备！");
                            mDownloadDialog.dismiss(2000);
                        }
                    } else {
                        if (mList2.size() > 0) {
                            // With exactly one entry that passes the filter, it is used directly
                            // without a picker.
                            String id = mList.get(0).getId();
                            DownMidou(mLists.get(position).getId(), id);
                        } else {
                            MakeLoadingDialogFail mDownloadDialog = new MakeLoadingDialogFail(mActivity);
                            mDownloadDialog.show("您当前没有绑定咪豆设备！");
                            mDownloadDialog.dismiss(2000);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 删除功能
        holder.dele_relative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes this row's panel so a successful delete can reset its height.
                CollStoryListAdapter.this.showExitGameAlert(position, holder1.hide_relative);
            }
        });
        // 移动功能
        holder.move_relative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Launched through PushApplication.context with FLAG_ACTIVITY_NEW_TASK and kept
                // out of the recents list; only the story id is passed.
                Intent intent = new Intent(PushApplication.context, SearchStroyCollectionActivity.class);
                intent.putExtra("id", mLists.get(position).getId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                PushApplication.context.startActivity(intent);
            }
        });
        //分享功能
        holder.share_relative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share screen receives the story's id, title and cover, with type and
                // fromType both passed as the string "0".
                Intent intent = new Intent(PushApplication.context, CloudShareActivity.class);
                intent.putExtra("id", mLists.get(position).getId());
                intent.putExtra("title", mLists.get(position).getName());
                intent.putExtra("cover", mLists.get(position).getCover());
                intent.putExtra("type", "0");
                intent.putExtra("fromType", "0");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                PushApplication.context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * 下载
     *
     * @param id
     * @param deviceId
     */
    public void DownMidou(String id, String deviceId) {
        // Shows the loading dialog that DownStory closes on either reply. storyIds is a map whose
        // key and value are both the story id, e.g. {"42": "42"}; type is the saved downLoadType
        // preference and may be null.
        MakeLoadingDialog.ShowDialog(mActivity, "正在下载，请稍等...");
        HashMap<String, Object> maps = new HashMap<String, Object>();
        HashMap<String, Object> id1 = new HashMap<String, Object>();
        id1.put(id, id);
        maps.put("storyIds", id1);
        maps.put("deviceId", deviceId);
        maps.put("type", SharedPreUtil.getString(PushApplication.context, "downLoadType", null));
        DownStory downStory = new DownStory();
        downStory.sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU, maps);
    }

    /**
     * 下载到米兜
     */
    class DownStory extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            MakeLoadingDialog.dismisDialog(context);
            LogUtil.d(PushApplication.context, "咪豆下载故事的返回：" + jsonObject);
            try {
                String code = jsonObject.getString("code");
                if (Integer.valueOf(code) == 0) {
                    MyDialog mDownloadDialog = new MyDialog(mActivity);
                    mDownloadDialog.show("推送至咪豆成功！");
                    mDownloadDialog.dismiss(2000);
                } else {
                    MakeLoadingDialogFail mDownloadDialog = new MakeLoadingDialogFail(mActivity);
                    mDownloadDialog.show(jsonObject.getString("msg"));
                    mDownloadDialog.dismiss(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
        }
    }


    /**
     * 删除
     */
    private void showExitGameAlert(final int position, final LinearLayout hide_relative) {
        // The dialog is shown first and its window content then set to the custom layout, so the
        // title, text and buttons are looked up in that window.
        mMDlg = new AlertDialog.Builder(mActivity).create();
        mMDlg.show();
        Window window = mMDlg.getWindow();
        window.setContentView(R.layout.shrew_exit_dialog);
        final Button ok = (Button) window.findViewById(R.id.btn_ok);
        TextView title = (TextView) window.findViewById(R.id.tv_title);
        TextView content = (TextView) window.findViewById(R.id.content);
        title.setText("删除");
        content.setText("您确定要删除故事吗？");
        // btn_ok only closes the dialog; the deletion runs from the btn_cancel listener below.
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mMDlg.cancel();
            }
        });
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeLoadingDialog.ShowDialog(mActivity, "正在删除...");
                HashMap<String, Object> maps = new HashMap<String, Object>();
                HashMap<String, Object> ids = new HashMap<String, Object>();
                // The ids map uses the story id as both key and value, the same shape as storyIds
                // in the download request.
                ids.put(mLists.get(position).getId() + "", mLists.get(position).getId());
                maps.put("ids", ids);
                // The removed item and its index are stored on the request object before sending,
                // so restore can reinsert it if the delete fails.
                DeleSaveStory story = new DeleSaveStory(hide_relative);
                story.mRemoved = mLists.get(position);
                story.mRemovedPos = position;
                story.sendHttpUtilsPost(PushApplication.context, URLData.DELETE_SAVE_STROY, maps);
                // The row is removed locally right after the request is sent, before any reply.
                // The ids map was already built, so the request still carries the removed item's
                // id. A failed reply puts the row back.
                mLists.remove(mLists.get(position));
                notifyDataSetChanged();
                mMDlg.cancel();
            }

        });
    }

    /**
     * 删除收藏的
     */
    class DeleSaveStory extends HttpManager2 {
        /**
         * Panel of the row that was deleted, reset to zero height on success.
         */
        private LinearLayout mRelativeLayout;
        private StoryTitleData mRemoved;
        private int mRemovedPos;

        private DeleSaveStory(LinearLayout linearLayout) {
            mRelativeLayout = linearLayout;
        }

        /**
         * Reinserts the removed item at its old index, clamped to the current size: removed from 5
         * while the list now holds 3 items, it goes in at 3, the end. Does nothing when no item
         * was recorded.
         */
        private void restore() {
            if (mRemoved != null) {
                mLists.add(Math.min(mRemovedPos, mLists.size()), mRemoved);
                notifyDataSetChanged();
            }
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            MakeLoadingDialog.dismisDialog(context);
            LogUtil.d(PushApplication.context, "云收藏故事删除的返回：" + jsonObject);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    MyDialog mDownloadDialog = new MyDialog(mActivity);
                    mDownloadDialog.show(jsonObject.getString("msg"));
                    mDownloadDialog.dismiss(2000);
                    i = -1;
                    //隐藏布局隐藏(不然下移一个)
                    ViewGroup.LayoutParams params = mRelativeLayout.getLayoutParams();
                    params.height = 0;
                    mRelativeLayout.setLayoutParams(params);
                } else {
                    restore();
                    MakeLoadingDialogFail mDownloadDialog = new MakeLoadingDialogFail(mActivity);
                    mDownloadDialog.show(jsonObject.getString("msg"));
                    mDownloadDialog.dismiss(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
            restore();
        }
    }

    /**
     * Views of one row, stored in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        CheckBox oval_iconfont;
        TextView content_txt;
        ImageView avator;
        RelativeLayout oval_btn_image;
        LinearLayout hide_relative;
        RelativeLayout down_relative;
        RelativeLayout dele_relative;
        RelativeLayout share_relative;
        RelativeLayout move_relative;
        RelativeLayout item_relative;

    }

    /**
     * Confirmation dialog of the latest delete prompt, shared with its button listeners; each
     * prompt replaces it.
     */
    private AlertDialog mMDlg;

}
