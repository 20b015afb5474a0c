/*
 * Shows the offline stories of one device (mMidouId) as numbered rows, each with a cover, a name
 * and a hidden action panel that slides open when the row's iv_ll is tapped. A story's hint flag
 * picks the row's look and which panel opens: hide_relative with no_play, listen and delete, or
 * hide_relative2 with add_play and delete. selectedPosition and isOn are shared by all rows and
 * track the one open panel. Each panel button shows a loading dialog and posts through an
 * HttpManager2 subclass. The NOPlay and DeleMidouStory replies dismiss that dialog and, on code 0,
 * ask MidouOffLineStoryActivity to reload the list.
 */
package com.alnevan.midou.MenuFunction.adapter.midouAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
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
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouOffLineStoryActivity;
import com.alnevan.midou.MenuFunction.adapter.MyBaseAdapter;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.MenuFunction.bean.storyBean.ShowList;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.AnimTools;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MidouLineStoryAdapter extends MyBaseAdapter<ShowList>{

    private ListView mlistView;
    private String mMidouId;
    private Activity mActivity;
    /**
     * True while the selected row's panel is expanded. Repeated taps on the same row toggle it,
     * and a tap on a different row sets it true.
     */
    private boolean isOn;
    /**
     * Position of the row whose panel is open, or -1 for none. It is shared by all rows, so only
     * one row counts as selected, and every panel button sets it back to -1 before sending its
     * request.
     */
    private int selectedPosition = -1;
    /**
     * 0 for the no_play button and 1 for add_play. It is set just before the NOPlay request and
     * read again in NOPlay's success callback to pick the message, so it holds the most recent
     * click's value when the reply is handled.
     */
    private int isCode;
    private boolean isShow;
    private boolean isSelect;

    public boolean isSelect() {
        return isSelect;
    }
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    /**
     * 构造函数
     *
     * @param context Context
     * @param list1    list
     * @param midouId    midouId
     * @param lsitView    lsitView
     */
    public MidouLineStoryAdapter(Activity activity, Context context, ArrayList<ShowList>list1, String midouId, ListView lsitView) {
        // MyBaseAdapter gets the list and this.list is then set to the same reference; getView
        // reads every row from this.list.
        super(list1);
        this.list = list1;
        this.isShow = false;
        this.isSelect = false;
        this.mMidouId=midouId;
        mlistView = lsitView;
        this.mActivity=activity;
    }

    /**
     * getView
     * @param position int
     * @param convertView View
     * @param parent ViewGroup
     * @return View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        final boolean hint;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(PushApplication.context, R.layout.offline_item, null);
            holder.avator = (ImageView) convertView.findViewById(R.id.avator);
            holder.oval_btn_image = (ImageView) convertView.findViewById(R.id.oval_btn_image);
            holder.content_txt = (TextView) convertView.findViewById(R.id.content_txt);
            holder.oval_iconfont = (CheckBox) convertView.findViewById(R.id.oval_iconfont);

            holder.hide_relative = (LinearLayout) convertView.findViewById(R.id.hide_relative);
            holder.dele_relative = (RelativeLayout) convertView.findViewById(R.id.cloud_relative);
            holder.no_play = (RelativeLayout) convertView.findViewById(R.id.share_relative);
            holder.listen = (RelativeLayout) convertView.findViewById(R.id.move_relative);
            holder.item_relative = (RelativeLayout) convertView.findViewById(R.id.item_relative);
            holder.iv_ll = (LinearLayout) convertView.findViewById(R.id.iv_ll);
            holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
            // Saves the layout's original number colors so that non-hinted rows can restore them
            // after a recycled row was shown as hinted.
            holder.tv_position_colors = holder.tv_position.getTextColors();
            //第二个弹框
            holder.hide_relative2 = (LinearLayout) convertView.findViewById(R.id.hide_relative2);
            holder.add_play = (RelativeLayout) convertView.findViewById(R.id.add_play);
            holder.cloud_relative2 = (RelativeLayout) convertView.findViewById(R.id.cloud_relative2);
            holder.start_image = (ImageView) convertView.findViewById(R.id.start_image);
            //未播放
            holder.hint = (RelativeLayout) convertView.findViewById(R.id.hint);
            //最上面条目线
            holder.view = convertView.findViewById(R.id.view1);
            holder.move_rl = (RelativeLayout)convertView.findViewById(R.id.move_rl);
            // Both panels start at height 0 so a new row begins collapsed. AnimTools.anim later
            // grows them from 0 to 150, and the selection branch below reads hide_relative's
            // height to tell whether it is still open.
            ViewGroup.LayoutParams hide_relative_params = holder.hide_relative.getLayoutParams();
            hide_relative_params.height = 0;
            holder.hide_relative.setLayoutParams(hide_relative_params);
            ViewGroup.LayoutParams hide_relative2_params = holder.hide_relative2.getLayoutParams();
            hide_relative2_params.height = 0;
            holder.hide_relative2.setLayoutParams(hide_relative2_params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LogUtil.d(this,"adapter页面List的长度："+list.size());
        String name = list.get(position).getName();
        holder.content_txt.setText(name);

        // The top divider is hidden only on the first row.
        if (position == 0){
            holder.view.setVisibility(View.GONE);
        } else {
            holder.view.setVisibility(View.VISIBLE);
        }

        final ShowList show = list.get(position);
        // Hinted rows get gray text, the hint marker and no start image; other rows get black text
        // and the start image. Both branches set all three, because a recycled row may carry the
        // other look.
        hint = show.isHint();
        if (hint==true){
            // Concatenating with "" turns a null cover into the string "null" instead of passing
            // null to the image loader.
            ImageLoader.getInstance().displayImage("" + list.get(position).getCover(), holder.avator, ImageLoaderOptions.fadein_options4);
            holder.content_txt.setTextColor(PushApplication.context.getResources().getColor(R.color.gray));
            holder.start_image.setVisibility(View.GONE);
            holder.hint.setVisibility(View.VISIBLE);
        }else {
                ImageLoader.getInstance().displayImage("" + list.get(position).getCover(), holder.avator, ImageLoaderOptions.fadein_options4);
                holder.hint.setVisibility(View.GONE);
                holder.start_image.setVisibility(View.VISIBLE);
                holder.content_txt.setTextColor(PushApplication.context.getResources().getColor(R.color.black));
          }
        final ViewHolder finalHolder1 = holder;
        // A new listener is installed on every bind, so the captured position and hint always
        // match the row's current data. On the already selected row, a tap toggles the panel
        // through isOn, animating 150 to 0 to close (which also clears the selection) or 0 to 150
        // to open. On any other row it opens this panel, records the position and calls
        // notifyDataSetChanged, so the other rows redraw and collapse their panels in the branch
        // below.
        holder.iv_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition == position) {
                    if (hint==true){
                        if (isOn) {
                            isOn = false;
                            AnimTools.anim(finalHolder1.hide_relative2, 150, 0, 280);
                            selectedPosition = -1;
                        } else {
                            isOn = true;
                            AnimTools.anim(finalHolder1.hide_relative2, 0, 150, 280);
                        }
                    }
                    else {
                        if (isOn) {
                            isOn = false;
                            AnimTools.anim(finalHolder1.hide_relative, 150, 0, 280);
                            selectedPosition = -1;
                        } else {
                            isOn = true;
                            finalHolder1.hide_relative.setVisibility(View.VISIBLE);
                            AnimTools.anim(finalHolder1.hide_relative, 0, 150, 280);
                        }
                    }
                } else {
                    if (hint==true) {
                        isOn = true;
                        AnimTools.anim(finalHolder1.hide_relative2, 0, 150, 280);
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }else {
                        isOn = true;
                        finalHolder1.hide_relative.setVisibility(View.VISIBLE);
                        AnimTools.anim(finalHolder1.hide_relative, 0, 150, 280);
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                }
            }
        });


        // In this list the drag handle and the checkbox are always hidden, and only the number
        // button shows.
        holder.move_rl.setVisibility(View.GONE);
        holder.oval_iconfont.setVisibility(View.GONE);
        holder.oval_btn_image.setVisibility(View.VISIBLE);
       // Numbers are 1-based: position 0 shows "1".
       holder.tv_position.setText("" + (position + 1));
       // Hinted rows get a fixed number color. Other rows restore the colors saved at inflation,
       // so a recycled row does not keep the hinted color.
       if (hint==true){
           holder.tv_position.setTextColor(0xFFFCF2);
       }else {
           holder.tv_position.setTextColor(holder.tv_position_colors);
       }
        // This branch runs after a tap calls notifyDataSetChanged. The selected row keeps
        // hide_relative2 visible only if it is hinted. Every other row has hide_relative animated
        // shut when its height is not 0 and has hide_relative2 hidden, which closes the panel
        // opened earlier.
        if (selectedPosition== position) {
            if (hint==true){

              holder.hide_relative2.setVisibility(View.VISIBLE);
            }
            else {

                holder.hide_relative2.setVisibility(View.GONE);

            }
        } else {
            int height = holder.hide_relative.getHeight();
            if (height == 0) {

            } else {
                AnimTools.anim(holder.hide_relative, 150, 0, 280);
            }
            holder.hide_relative2.setVisibility(View.GONE);
        }

        //未播放
        final ViewHolder finalHolder = holder;
        // Hides the story. ids is a nested map from the position as a string to the story id; for
        // example, row 2 with id 57 gives ids={"2":57}. It is sent with deviceId and is_show 0,
        // and the NOPlay reply reloads the list.
        holder.no_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeLoadingDialog.ShowDialog(mActivity, "正在加载，请稍等...");
                isSelect = false;
                selectedPosition = -1;
                isCode = 0;
                finalHolder.hide_relative.setVisibility(View.GONE);
                final Map<String, Object> map = new HashMap<>();
                final Map<String, Object> map2 = new HashMap<>();
                map2.put(""+position,list.get(position).getId());
                map.put("ids",map2);
                map.put("deviceId", mMidouId);
                map.put("is_show", isCode);
                new NOPlay().sendHttpUtilsPost(PushApplication.context, URLData.NO_PLAY, map);

            }
        });


        //试听
        holder.listen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeLoadingDialog.ShowDialog(mActivity, "正在加载，请稍等...");
                selectedPosition = -1;
                finalHolder.hide_relative.setVisibility(View.GONE);
                Map<String, Object> map = new HashMap<>();
                map.put("id", list.get(position).getId());
                map.put("type", 4);
                map.put("deviceId", mMidouId);
                new AddPlay().sendHttpUtilsPost(PushApplication.context, URLData.DOWNlOAD_PLAY, map);
                selectedPosition = -1;

            }
        });

        //删除
        holder.dele_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeLoadingDialog.ShowDialog(mActivity, "正在删除，请稍等...");
                selectedPosition = -1;
                finalHolder.hide_relative.setVisibility(View.GONE);
                final Map<String, Object> map = new HashMap<>();
                final Map<String, Object> map2 = new HashMap<>();
                map2.put(""+position,list.get(position).getId());
                map.put("ids",map2);
                map.put("deviceId", mMidouId);
                new DeleMidouStory().sendHttpUtilsPost(PushApplication.context, URLData.DELE_MIDOU_STORY, map);
            }
        });


        //弹框2删除
        holder.cloud_relative2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeLoadingDialog.ShowDialog(mActivity, "正在删除，请稍等...");
                selectedPosition = -1;
                finalHolder.hide_relative2.setVisibility(View.GONE);
                final Map<String, Object> map = new HashMap<>();
                final Map<String, Object> map2 = new HashMap<>();
                map2.put(""+position,list.get(position).getId());
                map.put("ids",map2);
                map.put("deviceId", mMidouId);
                new DeleMidouStory().sendHttpUtilsPost(PushApplication.context, URLData.DELE_MIDOU_STORY, map);
            }
        });


        //添加！！！
        holder.add_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeLoadingDialog.ShowDialog(mActivity, "正在加载，请稍等...");
                isSelect = false;
                selectedPosition = -1;
                isCode = 1;
                finalHolder.hide_relative2.setVisibility(View.GONE);
                final Map<String, Object> map = new HashMap<>();
                final Map<String, Object> map2 = new HashMap<>();
                map2.put(""+position,list.get(position).getId());
                map.put("ids",map2);
                map.put("deviceId", mMidouId);
                map.put("is_show", isCode);
                new NOPlay().sendHttpUtilsPost(PushApplication.context, URLData.NO_PLAY, map);

            }
        });

        return convertView;
    }

    /**
     * 隐藏或添加到播放列表的返回
     */

    class NOPlay extends HttpManager2 {
        @Override
        public void handlerUrlSuccess(Context context, JSONObject response) {
            LogUtil.d(PushApplication.context, "隐藏的返回：" + response);
            MakeLoadingDialog.dismisDialog(context);
            try {
                int code = response.getInt("code");
                if (code == 0) {
                    if (isCode == 0) {
                        MyDialog myDialog = new MyDialog(mActivity);
                        myDialog.show("故事隐藏成功!");
                        myDialog.dismiss(2000);
                    } else {
                        MyDialog myDialog = new MyDialog(mActivity);
                        myDialog.show("故事已添加到播放列表!");
                        myDialog.dismiss(2000);
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("deviceId",mMidouId);
                    LogUtil.d(PushApplication.context,"隐藏后的咪豆ID----："+mMidouId);
                    new MidouOffLineStoryActivity.GetMIDouOffLineStroyList().sendHttpUtilsPost(context, URLData.STORY_LILS, map);
                    selectedPosition = -1;

                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
        }
    }

    /**
     * 删除服务器故事的返回
     */

    class DeleMidouStory extends HttpManager2 {
        @Override
        public void handlerUrlSuccess(Context context, JSONObject response) {
            LogUtil.d(PushApplication.context, "删除咪豆上的故事的返回：" + response);
            MakeLoadingDialog.dismisDialog(context);
            try {
                int code = response.getInt("code");
                if (code == 0) {
                    selectedPosition = -1;
                    MyDialog myDialog = new MyDialog(mActivity);
                    myDialog.show(response.getString("msg"));
                    myDialog.dismiss(2000);
                    Map<String, Object> map = new HashMap<>();
                    map.put("deviceId",mMidouId);
                    new MidouOffLineStoryActivity.GetMIDouOffLineStroyList().sendHttpUtilsPost(context, URLData.STORY_LILS, map);
                } else if (code == 401) {
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    LoginActivity loginActivity = new LoginActivity();
                    if (loginActivity.mActivity == null) {
                        // The login intent is started from mActivity before finishAllActivity
                        // runs, so the launch happens from an activity that has not yet been
                        // finished.
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        mActivity.startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    ActivityUtils.finishAllActivity();
                }else {
                    MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(mActivity);
                    makeLoadingDialogFail.show(response.getString("msg"));
                    makeLoadingDialogFail.dismiss(2000);
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
        }
    }


    /**
     * 咪豆试听的请求
     */
    class AddPlay extends HttpManager2 {
        @Override
        public void handlerUrlSuccess(Context context, JSONObject response) {
            LogUtil.d(PushApplication.context, "咪豆试听的返回；" + response);
            MakeLoadingDialog.dismisDialog(context);
            try {
                int code = response.getInt("code");
                if (code == 0) {
                    MyDialog myDialog = new MyDialog(mActivity);
                    myDialog.show("试听成功！");
                    myDialog.dismiss(2000);
                } else {
                    MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(mActivity);
                    makeLoadingDialogFail.show(response.getString("msg"));
                    makeLoadingDialogFail.dismiss(1500);
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(context);
        }
    }

    /**
     * Caches a row's views and its original number colors. It is stored as the row's tag, so
     * recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView avator;
        TextView content_txt;
        ImageView oval_btn_image;
        CheckBox oval_iconfont;
        LinearLayout hide_relative, iv_ll, hide_relative2;
        RelativeLayout dele_relative, no_play, listen;
        TextView tv_position;
        ColorStateList tv_position_colors;
        RelativeLayout item_relative, add_play, cloud_relative2,hint;
        ImageView start_image;

        View view;
        RelativeLayout move_rl;
    }

}
