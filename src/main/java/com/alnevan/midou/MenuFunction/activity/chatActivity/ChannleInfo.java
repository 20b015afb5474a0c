/*
 * Shows a chat channel's details screen. In onResume it loads the member list from the server and
 * fills a grid through ChannleAdapter, and the screen lets the user pin the channel, save it to
 * the address book, clear local history, rename it or leave it. The channel id and type come from
 * the launching Intent; the type string decides which actions are allowed, and type "10" hides
 * leaving and refuses unpinning and renaming. The inner HttpManager2 subclasses write their
 * results back into the activity's fields and views, and the grid data lives in the static mList
 * that the adapter reads. Local state is kept in SharedPreUtil flags keyed by channel id plus
 * type, and in LitePal Category and MessagePo rows filtered by the current user id.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.db.LitePal.po.MessagePo;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.CornerUtils;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.untils.ViewFindUtils;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class ChannleInfo extends Activity {
    /**
     * Member ids from the last channel-info response. The list is recreated on every onResume,
     * filled by GetchanlInfo, and passed to FriendinfoListActivity as "idList".
     */
    private ArrayList<String> idList;
    /**
     * Static, like channle_name and gv; initView rebinds them to the views of the newest instance
     * on each onCreate.
     */
    private static TextView channle_con;
    private TextView mSetChann;
    private static TextView channle_name;
    private ImageView channle_open;
    private ImageView channle_close;
    private RelativeLayout rl_chanle_up;
    private static GridView gv;
    /**
     * Which confirmation is pending: 1 means clear history, 2 means leave. A click handler sets it
     * just before DelChannle, which reads it for both the dialog text and the action.
     */
    private int i = 0;
    private String channle;
    private RelativeLayout remove_chat;
    /**
     * Channel remark from the latest successful info response; userList at 65 holds that
     * response's raw member array.
     */
    private static String remark;
    private static JSONArray userList;
    private String strFromAct2;
    private RelativeLayout modify;
    private Button exit;
    /**
     * The "type" extra read in onCreate; the static type field below is read from the same extra
     * in onResume.
     */
    private String mType;
    private RelativeLayout mRl_shock_btn;
    private ImageView mNo_save;
    private ImageView mYes_save;
    /**
     * Direction of the last address-book request, 1 to save and 0 to unsave. It is set before
     * posting so that Maillist applies the matching icons and flag when the request succeeds.
     */
    private int isSave = 0;
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static Activity channleInfo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channle_info);
        // Registers this screen so that ActivityUtils.finishAllActivity, called on a 401 response,
        // closes it along with the others.
        ActivityUtils.addActivity(this);
        channleInfo = this;
        initView();
        //获取从上一页中展示的是频道名称还是群名称
        Intent intent = getIntent();
        String channleName = intent.getStringExtra("channleName");
        mType = intent.getStringExtra("type");
        // Requires a non-null "channleName" extra; the guardian-channel suffix is stripped so only
        // the bare name is shown.
        mSetChann.setText(channleName.replace("-(监护人频道)", ""));
        findViewById(R.id.view);
        // Requires a non-null "type" extra; type "10" channels get no leave button.
        if (mType.equals("10")) {
            exit.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both child screens are started with request code 0, so any non-null result data from
        // either one replaces the shown name with its "strResult" extra.
        if (data != null) {
            String strResult = data.getStringExtra("strResult");
            mSetChann.setText(strResult);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreated before each load so that member ids from earlier responses are not carried
        // over.
        idList = new ArrayList<>();
        Intent intent = getIntent();
        channle = intent.getStringExtra("channleId");
        // Static, so the listeners and HTTP callbacks below share one value for the current
        // channel type.
        type = intent.getStringExtra("type");
        //1  网络数据加载
        //1.1保存好友的USERID 为邀请好友准备
        //1.2保存信息
        //1.3跳转好友详情
        if (type.equals("10")) {
            // Type "10" is forced pinned on every resume. The flag key is id + "open" + type, so
            // channel "35" with type "10" gives "35open10".
            SharedPreUtil.putBoolean(PushApplication.context, channle + "open" + type, true);
        }
        // The request carries no parameters; the channel id travels at the end of the URL.
        HashMap<String, Object> map = new HashMap<>();
        // The loading dialog is closed by GetchanlInfo in both its success and failure callbacks.
        MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
        new GetchanlInfo(channle).sendHttpUtilsGet(PushApplication.context, URLData.CHANNEL_INFO + channle, map);
        //清空消息
        remove_chat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks the pending confirmation as "clear history" before the dialog reads it.
                i = 1;
                // 弹出提示框,告诉他是否真的要清空
                DelChannle();
            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into mList, whose last entry is the add-member
                // placeholder for types other than "10".
                ChannleBean channleBean = mList.get(position);
                String avatar = channleBean.getAvatar();
                String nick_name = channleBean.getNick_name();
                int id2 = channleBean.getId();
                // Any bean with id 0 opens the invite list; the placeholder always has id 0
                // because its fields keep their defaults.
                if (id2 == 0) {
                    Intent i = new Intent(ChannleInfo.this, FriendinfoListActivity.class);
                    i.putStringArrayListExtra("idList", idList);
                    i.putExtra("channleId", channle);
                    // Started for a result with request code 0, so its reply lands in
                    // onActivityResult.
                    startActivityForResult(i, 0);
                } else {
                    int user_type = channleBean.getUser_type();
                    // user_type 1 opens the friend screen; 2 and 10 open MIdouToDelActivity3; any
                    // other value does nothing.
                    if (user_type == 1) {
                        Intent intent2 = new Intent(PushApplication.context, FriendInfoForsendActivity.class);
                        intent2.putExtra("headPic", avatar);
                        intent2.putExtra("name", nick_name);
                        intent2.putExtra("id", id2 + "");
                        intent2.putExtra("type", type);
                        startActivity(intent2);
                    } else if (user_type == 2 || user_type == 10) {
                        Intent intent2 = new Intent(PushApplication.context, MIdouToDelActivity3.class);
                        intent2.putExtra("avatar", avatar);
                        intent2.putExtra("nick_name", nick_name);
                        intent2.putExtra("id", id2 + "");
                        intent2.putExtra("type", type);
                        startActivity(intent2);
                    }
                }

            }
        });

        //置顶
        boolean open = SharedPreUtil.getBoolean(PushApplication.context, channle + "open" + type, false);
        // Shows whichever pin icon matches the stored flag; the flag defaults to unpinned when
        // absent.
        if (open) {
            channle_close.setVisibility(View.GONE);
            channle_open.setVisibility(View.VISIBLE);
        } else {
            channle_close.setVisibility(View.VISIBLE);
            channle_open.setVisibility(View.GONE);
        }
        rl_chanle_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is read again at click time, so it reflects any change made since
                // onResume.
                boolean open = SharedPreUtil.getBoolean(PushApplication.context, channle + "open" + type, false);
                if (type.equals("10")) {
                    // Type "10" channels can never be unpinned here, so the click only shows a
                    // two-second notice.
                    MakeLoadingDialogFail fail = new MakeLoadingDialogFail(ChannleInfo.this);
                    fail.show("监护人频道不可以取消置顶！");
                    fail.dismiss(2000);
                } else {
                    if (open) {
                        channle_close.setVisibility(View.VISIBLE);
                        channle_open.setVisibility(View.GONE);
                        // Clears the pin flag, then sets placeAtTheTop to 0 on the Category rows
                        // whose ownId is the current user, whose userId is this channel and whose
                        // messageType is this type.
                        SharedPreUtil.putBoolean(PushApplication.context, channle + "open" + type, false);


                        //update category
                        ContentValues values = new ContentValues();
                        values.put("placeAtTheTop", 0);
                        DataSupport.updateAll(Category.class, values, "ownId = ? and userId = ? and messageType=?", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null), channle, type);
                    } else {
                        channle_close.setVisibility(View.GONE);
                        channle_open.setVisibility(View.VISIBLE);
                        // Sets the pin flag, then updates the same Category rows with
                        // placeAtTheTop 1.
                        SharedPreUtil.putBoolean(PushApplication.context, channle + "open" + type, true);

                        //update category
                        ContentValues values = new ContentValues();
                        values.put("placeAtTheTop", 1);

                        DataSupport.updateAll(Category.class, values, "ownId = ? and userId = ? and messageType=?", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null), channle, type);
                    }
                }
            }
        });
        //保存到通讯录
        boolean save = SharedPreUtil.getBoolean(PushApplication.context, channle + "save" + type, false);
        // The address-book icons follow the id + "save" + type flag, which only Maillist updates,
        // and only after a successful request.
        if (save) {
            mNo_save.setVisibility(View.GONE);
            mYes_save.setVisibility(View.VISIBLE);
        } else {
            mNo_save.setVisibility(View.VISIBLE);
            mYes_save.setVisibility(View.GONE);
        }
        mRl_shock_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite of the stored state; the icons and the flag stay unchanged
                // until the server answers with code 0.
                boolean save = SharedPreUtil.getBoolean(PushApplication.context, channle + "save" + type, false);
                if (save) {
                    isSave = 0;
                    HashMap<String, Object> maps = new HashMap<>();
                    maps.put("id", channle);
                    maps.put("isSave", "0");
                    new Maillist().sendHttpUtilsPost(PushApplication.context, URLData.SAVE_MAIL_LIST + channle, maps);
                } else {
                    isSave = 1;
                    HashMap<String, Object> maps = new HashMap<>();
                    maps.put("id", channle);
                    maps.put("isSave", "1");
                    new Maillist().sendHttpUtilsPost(PushApplication.context, URLData.SAVE_MAIL_LIST + channle, maps);
                }
            }
        });

    }
    //初始化
    private void initView() {
        // Binds every view once per onCreate; the static fields end up pointing at this instance's
        // views.
        mSetChann = (TextView) findViewById(R.id.set_channle_name);
        channle_name = (TextView) findViewById(R.id.channle_name);
        channle_con = (TextView) findViewById(R.id.channle_con);
        rl_chanle_up = (RelativeLayout) findViewById(R.id.rl_chanle_up);
        gv = (GridView) findViewById(R.id.gv);
        channle_close = (ImageView) findViewById(R.id.channle_close);
        channle_open = (ImageView) findViewById(R.id.channle_open);
        remove_chat = (RelativeLayout) findViewById(R.id.remove_chat);
        RelativeLayout channle_back = (RelativeLayout) findViewById(R.id.channle_back);
        exit = (Button) findViewById(R.id.exit);
        modify = (RelativeLayout) findViewById(R.id.person_relativelayout);
        mRl_shock_btn = (RelativeLayout) findViewById(R.id.rl_shock_btn);
        mNo_save = (ImageView) findViewById(R.id.no_save);
        mYes_save = (ImageView) findViewById(R.id.yes_save);
        channle_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // onDestroy also sends this same title broadcast after finish, so leaving through
                // the back button broadcasts the title twice.
                finish();
                // A receiver gets this only if it registers this exact action string, space
                // included.
                Intent intent5 = new Intent("android.intent. Modify_title");
                intent5.putExtra("title", mSetChann.getText().toString().trim());
                // 发送广播
                sendBroadcast(intent5);
                LogUtil.d(PushApplication.context, "向聊天页面发送修改title的广播");
            }
        });
        //退出群聊
        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set even for type "10", where the click only shows a toast and no dialog opens.
                i = 2;
                // 弹出提示框
                if (mType.equals("10")) {
                    ToastUtil.showToast(PushApplication.context, "监护人频道不可删除");
                } else {
                    DelChannle();
                }

            }
        });
        //修改备注
        modify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type "10" channels refuse renaming with a dialog that closes after 2.5 seconds.
                if (mType.equals("10")) {
                    MyDialog myDialog = new MyDialog(ChannleInfo.this);
                    myDialog.show("监护人频道不可以修改备注");
                    myDialog.dismiss(2500);
                } else {
                    Intent intent = new Intent(ChannleInfo.this, ModifyChannleActivity.class);
                    intent.putExtra("id", channle);
                    intent.putExtra("type", mType);
                    // The new name comes back through onActivityResult under "strResult".
                    startActivityForResult(intent, 0);
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the final shown name, trimmed, so the chat page can update its title however this
        // screen was closed.
        Intent intent5 = new Intent("android.intent. Modify_title");
        String trim = mSetChann.getText().toString().trim();
        intent5.putExtra("title", trim);
        // 发送广播
        sendBroadcast(intent5);
        LogUtil.d(PushApplication.context, "向聊天页面发送修改title的广播");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }
    //删除频道
    private void DelChannle() {
        // Confirmation dialog shared by clear and leave; the field i picks the text and the
        // action.
        AlertDialog mDlg = new AlertDialog.Builder(this).create();
        mDlg.show();
        // 注意此处要放在show之后 否则会报异常
        Window window = mDlg.getWindow();
        window.setContentView(R.layout.shrew_exit_dialog);
        Button ok = (Button) window.findViewById(R.id.btn_ok);
        TextView title = (TextView) window.findViewById(R.id.tv_title);
        TextView content = (TextView) window
                .findViewById(R.id.content);
        // Any value of i other than 1 gets the leave-channel text.
        if (i == 1) {
            title.setText("清空消息");
            content.setText("是否确认删除历史消息？再次进入消息时，所有消息将被清空？");
        } else {
            title.setText("退出群聊");
            content.setText("退出后不会通知群聊中的其他成员，且不会再接收此群聊消息，确认退出？");
        }

        // The button with id btn_ok only dismisses the dialog; the confirmed action runs from the
        // btn_cancel handler below.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg.cancel();

            }
        });

        Button cancel = (Button) window
                .findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current user's id, used as own_id when matching local message rows.
                String ownId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);

                if (i == 1) {

                    new SendChatActivity();
                    // Closes the chat screen held in SendChatActivity.sendActivity before its
                    // stored messages are deleted; the call needs that static field to be set.
                    SendChatActivity.sendActivity.finish();
                    // Deletes every stored message sent to this channel by the current user with
                    // this type.
                    DataSupport.deleteAll(MessagePo.class, "to_id=? and own_id=? and type =?", channle, ownId, mType);
                    if (!mType.equals("10")) {
                    }
                    // The Category row is kept but reset: zero unread, blank content, type "0" and
                    // an empty time.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("unreadMessageCount", 0);
                    contentValues.put("messageContent", " ");
                    contentValues.put("type", "0");
                    contentValues.put("messageTime", "");
                    int answer = DataSupport.updateAll(Category.class, contentValues, "ownId = ? and userId=? and messageType = ?",
                            SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null), channle,
                            mType);

                    LogUtil.d(PushApplication.context, "更新了" + answer + "条");
                    //发送广播，进行刷新
                    Intent intent4 = new Intent("android.intent.action.MY_BROADCAST");
                    intent4.putExtra("msg", "msg");
                    PushApplication.context.sendBroadcast(intent4);
                    ToastUtil.showToast(PushApplication.context, "已删除");
                    finish();
                } else if (i == 2) {
                    // Leave request: userType 1 plus the current user id, posted to the exit URL
                    // for this channel; ExitChannle handles the reply.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("userType", 1);
                    map.put("userId", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                    MakeLoadingDialog.ShowDialog(ChannleInfo.this, "正在删除，请稍等...");
                    new ExitChannle().sendHttpUtilsPost(PushApplication.context, URLData.EXIT_CHANNLE + channle, map);

                }

                // Closes the dialog after either branch, including when i is neither 1 nor 2.
                mDlg.cancel();
            }
        });

    }


    /**
     * 添加到通讯录或取消
     */

    class Maillist extends HttpManager2 {


        /**
         * Only a code of 0 changes anything. isSave, captured before the post, decides whether the
         * icons and the flag switch to saved or to unsaved.
         */
        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {

            LogUtil.d(PushApplication.context, "添加到通讯录的返回：" + jsonObject);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    if (isSave == 1) {
                        ToastUtil.showToast(PushApplication.context, "添加成功");
                        mNo_save.setVisibility(View.GONE);
                        mYes_save.setVisibility(View.VISIBLE);
                        // Stores the saved state under the same id + "save" + type key that
                        // onResume reads.
                        SharedPreUtil.putBoolean(PushApplication.context, channle + "save" + type, true);
                    } else {
                        ToastUtil.showToast(PushApplication.context, "取消成功");
                        mNo_save.setVisibility(View.VISIBLE);
                        mYes_save.setVisibility(View.GONE);
                        SharedPreUtil.putBoolean(PushApplication.context, channle + "save" + type, false);
                    }

                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        /**
         * On failure the icons and the stored flag keep their previous state.
         */
        @Override
        public void handlerUrlFailse(Context context) {

        }
    }

    /**
     * Handles the leave-channel reply; on code 0 it removes the local data for this channel and
     * closes both the chat screen and this screen.
     */
    class ExitChannle extends HttpManager2 {

        public ExitChannle() {
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "退出群的返回：" + jsonObject);
            // Closes the loading dialog shown before the post, whatever the reply holds.
            MakeLoadingDialog.dismisDialog(ChannleInfo.this);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    // These deletions match type "2" literally rather than mType, removing
                    // messages and Category rows stored under that type for this channel and user.
                    DataSupport.deleteAll(MessagePo.class, "to_id=? and own_id=? and type =?", channle, SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null), "2");
                    DataSupport.deleteAll(Category.class, " messageType=? and userId=? and ownId = ?","2", channle, SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                    new SendChatActivity();
                    // The chat screen is closed first, then this screen, so neither shows a
                    // channel the user has left.
                    SendChatActivity.sendActivity.finish();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void handlerUrlFailse(Context context) {
            // On network failure only the loading dialog is closed; the user stays in the channel
            // locally.
            MakeLoadingDialog.dismisDialog(ChannleInfo.this);
        }

    }

    /**
     * One grid cell. A bean left at its defaults (id 0, avatar null) is the add-member placeholder
     * that the adapter and the click handler both detect.
     */
    static class ChannleBean {
        public String avatar;
        public int id;
        public String nick_name;
        public String remark;
        public int user_type;

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getUser_type() {
            return user_type;
        }

        public void setUser_type(int user_type) {
            this.user_type = user_type;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

    }

    /**
     * Static grid data, shared by the activity and the static ChannleAdapter; it is replaced on
     * every successful info response.
     */
    static ArrayList<ChannleBean> mList;
    private static String type;

    class GetchanlInfo extends HttpManager2 {

        /**
         * Channel id this request was made for; it keys the cached JSON.
         */
        private String id;

        public GetchanlInfo(String mid) {
            super();
            id = mid;
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "频道详情信息：" + jsonObject);
            MakeLoadingDialog.dismisDialog(ChannleInfo.this);
            // Assigned before parsing, so any bound adapter now reads this list, which stays empty
            // if the response fails.
            mList = new ArrayList<ChannleBean>();
            try {
                String code = jsonObject.getString("code");
                // The code arrives as a string. A non-numeric value throws and is caught below,
                // leaving the grid without a new adapter.
                if (Integer.valueOf(code) == 0) {
                    //保存下来
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.CHANNEL_JSON+id, jsonObject+"");

                    // 拿到名片数据
                    JSONObject TJData = jsonObject.getJSONObject("datas");
                    remark = TJData.getString("remark");
                    userList = TJData.getJSONArray("userList");

                    // The member count is the raw array length and does not include the
                    // placeholder cell.
                    channle_con.setText("频道成员" + " : " + " " + userList.length() + "人");
                    for (int i = 0; i < userList.length(); i++) {
                        // 拿到名片数据
                        JSONObject yuangong = userList.getJSONObject(i);
                        // Both the display name and the remark are read from the member's "remark"
                        // key.
                        String nick_name = yuangong.getString("remark");
                        String id = yuangong.getString("id");
                        // Ids are appended in response order, and duplicates are kept.
                        idList.add(id);
                        String avatar = yuangong.getString("avatar");
                        String remark = yuangong.getString("remark");
                        String user_type = yuangong.getString("user_type");
                        ChannleBean channleBean = new ChannleBean();
                        channleBean.setAvatar(avatar);
                        // A non-numeric id or user_type aborts the loop through the catch, leaving
                        // a partial list and no adapter.
                        channleBean.setId(Integer.valueOf(id));
                        channleBean.setNick_name(nick_name);
                        channleBean.setUser_type(Integer.valueOf(user_type));
                        channleBean.setRemark(remark);

                        // 数据装到集合中
                        mList.add(channleBean);
                    }
                    // Types other than "10" get a trailing placeholder, so three members become
                    // four cells, the last one showing the add icon.
                    if (!mType.equals("10")) {
                        ChannleBean channleBean = new ChannleBean();
                        mList.add(channleBean);
                    }

                    // A fresh adapter is set on each response, so the grid redraws from the new
                    // mList without a notify call.
                    ChannleAdapter adapter = new ChannleAdapter();
                    gv.setAdapter(adapter);
                } else if (code.equals("401")) {
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    new LoginActivity();
                    if (LoginActivity.mActivity == null) {
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    ActivityUtils.finishAllActivity();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handlerUrlFailse(Context context) {
            // On failure the loading dialog is closed and a two-second network error notice is
            // shown; the grid keeps whatever it showed before.
            MakeLoadingDialog.dismisDialog(ChannleInfo.this);
            MakeLoadingDialogFail fail = new MakeLoadingDialogFail(ChannleInfo.this);
            fail.show("网络故障，请检查下网络");
            fail.dismiss(2000);
        }

    }

    /**
     * Static, so it holds no activity reference and reads the shared static mList directly.
     */
    private static class ChannleAdapter extends BaseAdapter {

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
            // The position doubles as the item id, since beans carry no stable key of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, and both branches below reset the image and the text for
            // the new position.
            if (convertView == null) {
                convertView = View.inflate(PushApplication.context, R.layout.channle_gv_item, null);
            }
            ImageView iamge = (ImageView) convertView.findViewById(R.id.image);
            TextView text = (TextView) convertView.findViewById(R.id.text);
            ChannleBean channleBean = mList.get(position);
            String avatar = channleBean.getAvatar();
            int id = channleBean.getId();
            // Only a cell with both a null avatar and id 0 becomes the add button, with its label
            // hidden.
            if (avatar == null && id == 0) {
                iamge.setImageResource(R.drawable.add);
                text.setVisibility(View.GONE);
            } else {
                // Avatars are cached in memory and on disk, scaled exactly, drawn with a rounded
                // radius of 14 in RGB_565, and fall back to the default avatar icon for an empty
                // URI.
                DisplayImageOptions fadein_options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.iconfont_touxiang).cacheInMemory(true).cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.EXACTLY).displayer(new RoundedBitmapDisplayer(14)).
                                bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoader.getInstance().displayImage(channleBean.getAvatar(), iamge, fadein_options);
                // Shows the remark, which is also the value stored as the nick name.
                text.setText(channleBean.getRemark());
            }

            return convertView;
        }

    }


    /**
     * Alternative confirmation dialog built on BaseDialog; it reads the same i, channle and mType
     * fields as DelChannle.
     */
    public class CustomBaseDialog extends BaseDialog<CustomBaseDialog> {

        private TextView tv_cancel;
        private TextView tv_exit;

        public CustomBaseDialog(Context context) {
            super(context);
        }

        @Override
        public View onCreateView() {
            //1、得到布局
            widthScale(0.85f);
            showAnim(new Swing());
            View inflate = View.inflate(context, R.layout.dialog_custom_base, null);
            tv_cancel = (TextView) ViewFindUtils.find(inflate, R.id.tv_cancel);
            tv_exit = (TextView) ViewFindUtils.find(inflate, R.id.tv_exit);
            TextView text = (TextView)ViewFindUtils.find(inflate, R.id.text);
            text.setText("删除消息后，所有历史消息将被清空!");
            //2、设置圆角效果
            inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5)));
            return inflate;
        }

        @Override
        public void setUiBeforShow() {
            // Cancel only dismisses; the exit button dismisses first and then acts on i.
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            tv_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();

                    String ownId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);

                    if (i == 1) {
                        //将消息清空
                        new SendChatActivity();
                        // As in DelChannle, the chat screen is closed through the static
                        // sendActivity before its messages are deleted.
                        SendChatActivity.sendActivity.finish();
                        DataSupport.deleteAll(MessagePo.class, "to_id=? and own_id=? and type =?", channle, ownId, mType);
                        // Unlike DelChannle, here types other than "10" delete the Category row
                        // outright instead of resetting it.
                        if (!mType.equals("10")) {
                            DataSupport.deleteAll(Category.class, "ownId = ? and messagetype = ? and userId=?",ownId, mType,channle);
                        }
                        // Only type "10" keeps its Category row, with unread set to zero and
                        // content blanked, and sends the refresh broadcast.
                        if (mType.equals("10")) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("unreadMessageCount", 0);
                            contentValues.put("messageContent", " ");
                            DataSupport.updateAll(Category.class, contentValues, "ownId = ? and userId=? and messageType = ?",
                                    SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null), channle,
                                    mType);
                            Intent intent4 = new Intent("android.intent.action.MY_BROADCAST");
                            intent4.putExtra("msg", "msg");
                            PushApplication.context.sendBroadcast(intent4);
                        }
                        ToastUtil.showToast(PushApplication.context, "已删除");
                        finish();
                    } else if (i == 2) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("userType", 1);
                        map.put("userId", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                        // Posts the leave request without a loading dialog; ExitChannle still
                        // calls dismisDialog in both of its callbacks.
                        new ExitChannle().sendHttpUtilsPost(PushApplication.context, URLData.EXIT_CHANNLE + channle, map);

                    }

                }
            });
        }
    }
}
