/*
 * Binds a list of shared stories to list rows and handles each row's actions. getView fills a
 * recycled row through ViewHolder and shows either a single story (type "0") or a story set (type
 * "1"). It wires three click targets: rl opens the matching player or title screen, rl_down opens
 * an action sheet whose item depends on whether the row belongs to userId, and cloud_txt sends a
 * collect request. The two inner HttpManager2 subclasses carry the row's data object into their
 * reply handlers, which update that object or remove it from mLists and then call
 * notifyDataSetChanged so getView rebinds with the new state. The activity field hosts the loading
 * and result dialogs.
 */
package com.alnevan.midou.MenuFunction.adapter.storyAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.midouCircleActivity.ReportStoryActivity;
import com.alnevan.midou.MenuFunction.activity.storyActivity.NoDoubleClickUtils;
import com.alnevan.midou.MenuFunction.activity.storyActivity.StoryTitleActivityShare;
import com.alnevan.midou.MenuFunction.activity.storyActivity.VoiceBroadCastActivity5Share;
import com.alnevan.midou.MenuFunction.bean.storyBean.StoryShareData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.thirdparty.chatmessage.TimeUtil;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.RoundImageView;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;
import com.alnevan.midou.view.iosdialog.ActionSheetDialogIOS;
import com.alnevan.midou.view.iosdialog.OnOperItemClickL;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class StoryShareActivityAdapter extends BaseAdapter {
    /**
     * Time of the last accepted tap on a single-story row, in milliseconds since the epoch and
     * shared by every row. It starts at 0, so the first tap always passes the 600 ms check.
     */
    private long lastTime;
    /**
     * Avatar options: rows with an empty avatar URI show the iconfont_touxiang drawable. Images
     * are cached in memory and on disk and decoded as RGB_565, which uses two bytes per pixel and
     * has no alpha.
     */
    DisplayImageOptions fadein_options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.iconfont_touxiang).cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * Cover options, the same as fadein_options except that an empty cover URI shows no_bg.
     */
    DisplayImageOptions fadein_options2 = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.no_bg)
            .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    Context context;
    /**
     * The constructor stores the caller's list itself. The delete handler removes entries from it
     * directly, so the caller sees the removal too.
     */
    List<StoryShareData> mLists;
    /**
     * Current user's id. The rl_down listener compares each row's user_id with it to choose
     * between the delete and report menus.
     */
    String userId;
    String token;
    /**
     * The confirm dialog most recently built by showExitGameAlert; each call replaces it.
     */
    private AlertDialog mMDlg;
    /**
     * Hosts the loading, success and failure dialogs. On a 401 reply to a delete, it also starts
     * the login screen.
     */
    private Activity activity;


    public StoryShareActivityAdapter(Context context, Activity mActivity, List<StoryShareData> mLists, String userId, String token) {
        this.context = context;
        this.mLists = mLists;
        this.userId = userId;
        this.token = token;
        activity = mActivity;
    }

    @Override
    public int getCount() {
        // The count comes straight from mLists, so a removed item disappears only once
        // notifyDataSetChanged is called.
        return mLists.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mLists.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Ids are positions, so an item's id shifts when an earlier row is removed.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewHolder viewHolder;

        // A fresh row inflates story_share and caches its child views in a ViewHolder stored as
        // the tag. A recycled row reads the holder back, so the lookups run once per row view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.story_share, null);
            viewHolder.userAvatar = convertView
                    .findViewById(R.id.userAvatar);
            viewHolder.story_total = convertView
                    .findViewById(R.id.story_total);

            viewHolder.title = convertView
                    .findViewById(R.id.title);
            viewHolder.intro = convertView
                    .findViewById(R.id.intro);
            viewHolder.create_time = convertView
                    .findViewById(R.id.create_time);
            viewHolder.cloud_txt = (LinearLayout) convertView.findViewById(R.id.cloud_txt);
            viewHolder.userName = convertView
                    .findViewById(R.id.userName);
            viewHolder.cover = convertView
                    .findViewById(R.id.cover);
            viewHolder.down = convertView
                    .findViewById(R.id.down);
            viewHolder.polygon = convertView
                    .findViewById(R.id.polygon);
            viewHolder.rl = (LinearLayout) convertView.findViewById(R.id.rl);
            viewHolder.text = convertView.findViewById(R.id.text);
            viewHolder.rl_down = (RelativeLayout) convertView.findViewById(R.id.rl_down);
            viewHolder.itemType = (TextView) convertView.findViewById(R.id.itemType);
            viewHolder.info = (TextView) convertView.findViewById(R.id.info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Captured once per bind, and the collect listener reads this copy. It sees a new value
        // only after the row is rebound, as happens when the collect reply calls
        // notifyDataSetChanged.
        final int is_collect = mLists.get(position).getIs_collect();
        ImageLoader.getInstance().displayImage(mLists.get(position).userAvatar, viewHolder.userAvatar, fadein_options);

        ImageLoader.getInstance().displayImage(mLists.get(position).cover, viewHolder.cover, fadein_options2);

        // type, and intro below, are dereferenced without null checks, so every row needs non-null
        // values for both.
        String type = mLists.get(position).type;

        // Single story: the count is fixed at one episode. With a description, info shows the
        // description and story_total shows the count. Without one, story_total is hidden and info
        // shows the count instead. The polygon view is shown only for this type.
        if (type.equals("0")) {
            viewHolder.itemType.setText("分享故事");
            String description = mLists.get(position).getDescription();
            if (description != null && description.length() > 0) {
                viewHolder.info.setText(mLists.get(position).getDescription());
                viewHolder.story_total.setVisibility(View.VISIBLE);
                viewHolder.story_total.setText("共1集");
            } else {
                viewHolder.story_total.setVisibility(View.GONE);
                viewHolder.info.setText("共1集");
            }
            viewHolder.polygon.setVisibility(View.VISIBLE);
        } else if (type.equals("1")) {
            viewHolder.itemType.setText("分享故事集");
            String description = mLists.get(position).getDescription();

            if (description != null && description.length() > 0) {
                viewHolder.info.setText(mLists.get(position).getDescription());
                viewHolder.story_total.setVisibility(View.VISIBLE);
                viewHolder.story_total.setText("共" + mLists.get(position).story_total + "集");
            } else {
                viewHolder.story_total.setVisibility(View.GONE);
                viewHolder.info.setText("共" + mLists.get(position).story_total + "集");
            }
            viewHolder.polygon.setVisibility(View.GONE);
        }

        viewHolder.title.setText(mLists.get(position).title);

        String intro = mLists.get(position).intro;
        // An empty intro hides the view, but its text is still set.
        if (intro.length() > 0) {
            viewHolder.intro.setVisibility(View.VISIBLE);
        } else {
            viewHolder.intro.setVisibility(View.GONE);
        }
        viewHolder.intro.setText(intro);
        viewHolder.userName.setText(mLists.get(position).userName);
        String mTime = mLists.get(position).create_time;

        // create_time must parse as an int, for example "1500000000". Any other text throws
        // NumberFormatException. When it is null, create_time is cleared for this row.
        if (mTime != null) {
            int i = Integer.valueOf(mTime);
            String chatTime = TimeUtil.getChatTime(i);
            TimeUtil.getStandardDate(mTime);
            viewHolder.create_time.setText(chatTime);
        } else {
            viewHolder.create_time.setText("");
        }


        // Each bind sets new listeners that capture this position, replacing the ones left by the
        // view's previous row.
        viewHolder.rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                String type = mLists.get(position).type;


                if (type.equals("0")) {// 单集点击跳转
                    NoDoubleClickUtils.isDoubleClick();
                    long nowTime = System.currentTimeMillis();
                    // Taps less than 600 ms after the last accepted tap on any single-story row
                    // are dropped. With lastTime 10000, a tap at 10400 is ignored; a tap at 10700
                    // is accepted and becomes the new lastTime.
                    if (nowTime - lastTime > 600) {//防止多次点击
                        lastTime = nowTime;

                        StoryShareData storyShareData = mLists.get(position);
                        String address = storyShareData.address;
                        String cover = storyShareData.cover;
                        String description = storyShareData.description;
                        String title = storyShareData.title;



                        // The player receives the row's cover, audio address and description, its
                        // title as name, w_id as num, and the row's type.
                        Intent intent = new Intent(context, VoiceBroadCastActivity5Share.class);
                        intent.putExtra("cover", cover);
                        intent.putExtra("address", address);
                        intent.putExtra("description", description);
                        intent.putExtra("name", title);
                        intent.putExtra("num", storyShareData.w_id);
                        intent.putExtra("Storytype", storyShareData.getType());
                        context.startActivity(intent);
                    }

                } else if (type.equals("1")) {//多集点击跳转

                    StoryShareData storyShareData = mLists.get(position);
                    String id = storyShareData.id;
                    String title = storyShareData.title;


                    // A story set opens its title list by id. Storytype is the literal "1",
                    // matching this branch.
                    Intent intent = new Intent(context, StoryTitleActivityShare.class);
                    intent.putExtra("id", id);
                    intent.putExtra("title", title);
                    intent.putExtra("Storytype", "1");
                    context.startActivity(intent);
                }


            }
        });

        viewHolder.rl_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Rows owned by the current user get the delete menu, and other rows get the
                // report menu. user_id must be non-null here.
                String user_id = mLists.get(position).user_id;
                if (user_id.equals(userId)) {// 跟当前用户一样
                    ShowDialogMe(mLists.get(position).id, position);
                } else {

                    ShowDialogOhter(mLists.get(position).id, position);
                }
            }
        });

        // The label follows the row's collect flag: 0 means not yet collected, and any other value
        // means collected.
        if (is_collect == 0) {
            viewHolder.text.setText("收藏");
        } else {
            viewHolder.text.setText("已收藏");
        }

        // A final copy so the anonymous listener can hand this bind's label view to the reply
        // handler.
        final ViewHolder holder = viewHolder;
        viewHolder.cloud_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an uncollected row sends a request. Otherwise a failure-style notice shows
                // for 2000 ms and nothing is sent.
                if (is_collect == 0) {
                    MakeLoadingDialog.ShowDialog(activity, "正在收藏，请稍等...");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("id", mLists.get(position).id);
                    map.put("type", 3);
                    StoryShareData data = mLists.get(position);

                    // The handler keeps the label view and data object from this bind. On success
                    // it writes to both and then notifies the adapter.
                    StoryShareInterface storyShareInterface = new StoryShareInterface(holder.text, data);
                    storyShareInterface.sendHttpUtilsPost(context, URLData.COLLECTION, map);


                } else {
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(activity);
                    dialogFail.show("您已经收藏过了！");
                    dialogFail.dismiss(2000);
                }
            }
        });


        return convertView;
    }

    /**
     * 他人
     */
    private void ShowDialogOhter(final String msgid, int mposition) {
        // A one-item sheet, so only position 0 acts. The sheet closes after any item tap.
        String[] stringItems = new String[]{"举报此信息"};


        final ActionSheetDialogIOS dialog = new ActionSheetDialogIOS(context, stringItems, null);
        dialog.title("操作").titleTextSize_SP(14.5f).show();


        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // The report screen receives the row's id.
                    Intent intent = new Intent(context, ReportStoryActivity.class);
                    intent.putExtra("id", msgid);
                    context.startActivity(intent);
                }
                dialog.dismiss();
            }
        });
    }


    /**
     * 自己的
     */
    private void ShowDialogMe(final String msgid, final int mposition) {
        // A one-item sheet: position 0 leads to a second confirm dialog instead of deleting at
        // once, and the sheet closes after any item tap.
        String[] stringItems = new String[]{"删除我的故事分享"};


        final ActionSheetDialogIOS dialog = new ActionSheetDialogIOS(context, stringItems, null);
        dialog.title("操作").titleTextSize_SP(14.5f).show();


        dialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    showExitGameAlert(msgid, mposition);
                }
                dialog.dismiss();
            }
        });
    }

    private void showExitGameAlert(final String id, final int mposition) {
        // show() comes first, and then the window's content is replaced by shrew_exit_dialog. The
        // title, text and both buttons are looked up from that window.
        mMDlg = new AlertDialog.Builder(context).create();
        mMDlg.show();
        Window window = mMDlg.getWindow();
        window.setContentView(R.layout.shrew_exit_dialog);
        Button ok = window.findViewById(R.id.btn_ok);
        TextView title = window.findViewById(R.id.tv_title);
        TextView content = window.findViewById(R.id.content);
        title.setText("删除留声");
        content.setText("确定要删除这条留声信息吗？删除后将不会在分享中查到");
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mMDlg.cancel();
            }
        });
        Button cancel = window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteMyMessage(id, mposition);
                mMDlg.cancel();
            }
        });
    }


// ---------------------------------------------------------------------------------接口

    class StoryShareInterface extends HttpManager2 {
        /**
         * Label view and data object from the bind that sent the request.
         */
        private TextView text;
        private StoryShareData mData;

        private StoryShareInterface(TextView text, StoryShareData data) {
            this.text = text;
            this.mData = data;
        }


        @Override
        public void handlerUrlFailse(Context context) {


            // On a network failure the loading dialog closes and a failure notice stays for 2000
            // ms. The collect flag is unchanged, so the row can be tapped again.
            MakeLoadingDialog.dismisDialog(context);


            MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(activity);
            dialogFail.show("收藏失败，请检查网络是否可用！");
            dialogFail.dismiss(2000);


        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            MakeLoadingDialog.dismisDialog(context);


            LogUtil.d(PushApplication.context, "故事分享云收藏的返回：" + jsonObject);

            try {

                // code is read as a string and then parsed. A missing key or a non-numeric code
                // throws and lands in the catch, which only prints the trace; the loading dialog
                // has already closed by then.
                String code = jsonObject.getString("code");

                if (Integer.valueOf(code) == 0) {

                    // Setting the flag on the data object makes the next bind show "已收藏" and block
                    // repeat requests. The label is also updated at once.
                    mData.setIs_collect(1);
                    text.setText("已收藏");
                    MyDialog dialog = new MyDialog(activity);
                    dialog.show("已收藏！");
                    dialog.dismiss(2000);
                    // Rebinding lets the collect listener capture the new flag value.
                    notifyDataSetChanged();

                } else {
                    // Any other code shows the server's msg for 2000 ms and leaves the flag at 0.
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(activity);
                    dialogFail.show(jsonObject.getString("msg"));
                    dialogFail.dismiss(2000);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 删除故事分享
     */
    private void deleteMyMessage(String id, final int mposition) {
        // DeleteStoryInterface closes this loading dialog on either outcome.
        MakeLoadingDialog.ShowDialog(activity, "正在删除");

        DeleteStoryInterface storyInterface = new DeleteStoryInterface(mposition);
        // The id is appended to the DELSTORYCICLE URL, and the GET is sent with an empty parameter
        // map.
        storyInterface.sendHttpUtilsGet(PushApplication.context, URLData.DELSTORYCICLE + id, new HashMap<String, Object>());

    }

    /**
     * Handles the delete reply. The row's data object is fixed when the request is made, so the
     * row removed is that object wherever it sits when the reply arrives.
     */
    class DeleteStoryInterface extends HttpManager2 {
        private int mPosition;
        private StoryShareData mData;

        private DeleteStoryInterface(int position) {
            mPosition = position;
            // Read at construction, so the position must be valid when deleteMyMessage runs.
            mData = mLists.get(position);
        }

        @Override
        public void handlerUrlFailse(Context context) {
            // On failure only the loading dialog closes; the row stays in the list.
            MakeLoadingDialog.dismisDialog(context);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            MakeLoadingDialog.dismisDialog(context);
            LogUtil.d(PushApplication.context, "删除我的故事分享的返回：" + jsonObject);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    ToastUtil.showToast(PushApplication.context, "删除成功");
                    // remove(Object) drops the captured row. notifyDataSetChanged then rebinds the
                    // rows, so listeners capture the shifted positions.
                    mLists.remove(mData);
                    notifyDataSetChanged();
                } else if (code == 401) {
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    LoginActivity activity = new LoginActivity();
                    if (activity.mActivity == null) {
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        StoryShareActivityAdapter.this.activity.startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    ActivityUtils.finishAllActivity();
                } else {
                    // Other codes show the server's msg for 2000 ms, and the row stays.
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(StoryShareActivityAdapter.this.activity);
                    dialogFail.show(jsonObject.getString("msg"));
                    dialogFail.dismiss(2000);
                }
            } catch (Exception e) {
                // Parse errors, such as a missing code key, only print a trace.
                e.printStackTrace();
            }
        }
    }

    /**
     * Cached child views of one story_share row, kept in the row view's tag.
     */
    class ViewHolder {
        RoundImageView userAvatar;
        TextView title;
        TextView intro;
        TextView create_time;
        ImageView cover;
        TextView userName;
        TextView down;
        TextView text;
        ImageView polygon;
        LinearLayout rl;
        LinearLayout cloud_txt;
        TextView story_total;
        RelativeLayout rl_down;

        TextView itemType;
        TextView info;

    }
}
