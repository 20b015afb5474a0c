/*
 * Shows the signed-in user's conversation list, built from LitePal Category rows, and keeps those
 * rows current from a server history pull and from in-app broadcasts. onCreate sends the history
 * request (GetOldMsg) with the last stored message time, registers MySocketReceiver and fills the
 * static mList with pinned rows first and unpinned rows after; onResume rebuilds the same list
 * with each group ordered newest first. GetOldMsg saves each pulled message as a MessagePo,
 * updates or creates the matching Category, and broadcasts msg "100", which makes MySocketReceiver
 * reload mList from the database and refresh the adapter. The static fields adapter, mList,
 * mActivity and category let the static nested HTTP handlers reach this activity's list and
 * context, so those handlers rely on onCreate having assigned them. A 401 reply in any handler
 * clears the stored user id and token, opens the login screen when LoginActivity has no live
 * instance, and finishes every registered activity.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouNerworkNext2;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouSettingNetWorkActivity;
import com.alnevan.midou.MenuFunction.adapter.chatAdapter.ChatMessageListViewAdapter;
import com.alnevan.midou.MenuFunction.bean.midouBean.MidouData;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.db.LitePal.po.MessagePo;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.VibratorUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @ClassName: ChatMessageActivity
 * @Description: 主界面中包中的会话列表
 *
 */
public class ChatMessageActivity extends Activity {
    /**
     * Tapping this layout opens ContactsActivity; the listener is attached in setOnClick.
     */
    RelativeLayout chat_message_icon;
    /**
     * The empty header added in onCreate takes position 0, so positions this list reports, such as
     * the one saved in onPause, are one higher than the matching index in mList.
     */
    public static ListView chatMessage_listView;
    /**
     * Static so that GetOldMsg, chanlInfo and RemoveFriendBR can call notifyDataSetChanged without
     * an instance; onCreate and onResume each replace it with a new adapter.
     */
    private static ChatMessageListViewAdapter adapter;
    private DateFormat fmtDate;
    /**
     * Top popup built in onCreate; TimeCount dismisses it when its countdown ends.
     */
    public static PopupWindow mPopupWindow4;
    private static TipTextView top;
    private RelativeLayout rl;
    /**
     * Countdown started by MySocketReceiver on the online message; see TimeCount.
     */
    private TimeCount mTime;
    /**
     * Rows shown by the adapter. Created in onCreate and afterwards only cleared and refilled, so
     * every adapter built in onCreate or onResume receives this same list object.
     */
    private static List<MidouData> mList;
    long lasttime = System.currentTimeMillis();
    int clicknum = 0;
    /**
     * Last created instance; the static handlers use it as the Context for starting the login
     * screen, building the TCP client and vibrating.
     */
    public static Activity mActivity;
    /**
     * Time of the newest pulled message, read from the preference ownId + "msglastTime" or 0 when
     * absent, and appended to the history request URL.
     */
    private static int create_time;

    /**
     * Row being built by GetOldMsg for a conversation that has no stored Category; each such
     * conversation gets a new object, and for non-zero types that object is handed to chanlInfo,
     * which saves it once the channel reply arrives.
     */
    private static Category category;

    /**
     * channelInfoId strings from the cached device list JSON, rebuilt in both onCreate and
     * onResume.
     */
    private ArrayList<String> mList1;

    /**
     * Non-static inner receiver, so it holds this activity and can start activities and look up
     * its views.
     */
    private MySocketReceiver receiver;


    /**
     * 将数据写入文件，已存在的文件会被覆盖
     */
    public static void createFile(String name, byte[] byteData) throws IOException {
        // Writes the whole array in one call; DonwLoadVoice uses it to replace a downloaded voice
        // file with its decoded bytes at the same path.
        FileOutputStream fos = new FileOutputStream(name);
        fos.write(byteData);
        fos.close();
    }

    /**
     * Reads to end of stream in chunks of up to 1024 bytes and returns everything read; for
     * example a 2500-byte file stream may come back as 1024, 1024 and 452 bytes before read
     * returns -1. The stream is not closed here, so the caller closes it, as DonwLoadVoice does in
     * a finally block.
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
        }
        return output.toByteArray();
    }
    /**
     * Builds the popup, starts the history pull, registers the receiver, then fills mList from the
     * current user's Category rows, pinned before unpinned, and attaches a new adapter. These
     * queries carry no order clause; onResume, which runs after every onCreate, rebuilds the list
     * sorted by messageTime.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.chat_message_layout);
        ActivityUtils.addActivity(this);
        mActivity = this;
        View popupView4 = getLayoutInflater().inflate(
                R.layout.popupwindow1_top, null);

        // The last argument makes the popup focusable; together with the outside-touch flag and
        // the empty background drawable set below, a touch outside the popup can dismiss it.
        mPopupWindow4 = new PopupWindow(popupView4,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mPopupWindow4.setTouchable(true);
        mPopupWindow4.setOutsideTouchable(true);
        mPopupWindow4.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        mPopupWindow4.setAnimationStyle(R.style.PopupAnimationTop);
        String ownID = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
        // 拉取历史消息
        String time = SharedPreUtil.getString(PushApplication.context, ownID + "msglastTime", null);
        if (time != null) {
            LogUtil.d(PushApplication.context, "最后一条消息的时间：" + time);
            create_time = Integer.parseInt(time);
        } else {
            create_time = 0;
        }
        // With nothing stored the URL ends in "0"; otherwise it ends in the stored time, for
        // example GET_OLD_MSG + "1700" for a stored value of 1700.
        new GetOldMsg().sendHttpUtilsGet(PushApplication.context, URLData.GET_OLD_MSG + create_time, new HashMap<String, Object>());
        LogUtil.d(PushApplication.context, "开始拉取消息了--------------------");


        View headerView = new View(this);
        chatMessage_listView = (ListView) findViewById(R.id.chatMessage_listView);
        // An empty View as header shifts every list position by one; see the field comment on
        // chatMessage_listView.
        chatMessage_listView.addHeaderView(headerView);
        chat_message_icon = (RelativeLayout) findViewById(R.id.chat_message_icon);
        top = (TipTextView) findViewById(R.id.tv_tips);
        rl = (RelativeLayout) findViewById(R.id.rl_id);
        rl.getViewTreeObserver();
        mList = new ArrayList<>();

        /** 广播接收消息 **/
        receiver = new MySocketReceiver();
        // Only this action reaches the receiver; GetOldMsg and chanlInfo send it with msg "100",
        // and MySocketReceiver branches on that msg extra.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MY_BROADCAST");
        // The flags overload exists only from API 33. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out. The receiver is registered on the application context and is
        // unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PushApplication.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            PushApplication.context.registerReceiver(receiver, filter);
        }

        setOnClick();
        String ownId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);

        if (mList.size() > 0) {
            mList.clear();
        }
        String myjson = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);//设备
        try {
            mList1 = new ArrayList<String>();
            // A missing device JSON, or one without datas.deviceList, throws here and is caught
            // below, leaving mList1 empty.
            JSONObject jsonObject = new JSONObject(myjson);
            JSONObject datas = jsonObject.getJSONObject("datas");
            JSONArray deviceList = datas.getJSONArray("deviceList");
            for (int i = 0; i < deviceList.length(); i++) {
                JSONObject object = deviceList.getJSONObject(i);
                // getInt throws when deviceId is missing or not numeric, which ends the loop
                // through the catch, so later devices are not added to mList1.
                object.getInt("deviceId");
                String channelInfoId = object.getString("channelInfoId");
                mList1.add(channelInfoId);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Rows with placeAtTheTop "1" are added before rows with "0", so pinned conversations come
        // first in the list.
        Iterator iter = DataSupport.where("ownId = ? and placeAtTheTop = ?", ownId, "1").find(Category.class).iterator();
        while (iter.hasNext()) {
            Category data = (Category) iter.next();
            MidouData midouData = new MidouData();
            midouData.setChatContent(data.getMessageContent());
            midouData.setChatName(data.getUserName());
            midouData.setChatCount(data.getUnreadMessageCount());
            midouData.setOwnId(data.getOwnId());
            midouData.setMuserId(data.getUserId());
            midouData.setChatIcon(data.getHeadImageUrl());
            midouData.setChatTime(data.getMessageTime());
            midouData.setType("" + data.getMessageType());
            midouData.setMsgType("" + data.getType());
            midouData.setPlaceAtTheTop(1);
            // For messageType 42 the device id is kept as text in bak01; Integer.valueOf throws on
            // non-numeric text and nothing in onCreate catches it, so such rows must hold a
            // decimal integer there.
            if (data.getMessageType() == 42) {
                midouData.setDeviceId(Integer.valueOf(data.getBak01()));
            }
            data.getUserId();
            mList.add(midouData);

        }
        iter = DataSupport.where("ownId = ? and placeAtTheTop = ?", ownId, "0").find(Category.class).iterator();
        while (iter.hasNext()) {
            Category data = (Category) iter.next();
            MidouData midouData = new MidouData();
            midouData.setChatContent(data.getMessageContent());
            midouData.setChatName(data.getUserName());
            midouData.setChatCount(data.getUnreadMessageCount());
            midouData.setOwnId(data.getOwnId());
            midouData.setMuserId(data.getUserId());
            midouData.setChatIcon(data.getHeadImageUrl());
            midouData.setChatTime(data.getMessageTime());
            int type = data.getMessageType();
            LogUtil.d(PushApplication.context, "消息列表type---------:" + type);
            midouData.setType("" + data.getMessageType());
            midouData.setMsgType("" + data.getType());
            midouData.setPlaceAtTheTop(0);


            if (type == 42) {
                midouData.setDeviceId(Integer.valueOf(data.getBak01()));
            }
            mList.add(midouData);

        }
        // The adapter receives the activity twice and mList; onResume replaces it with a new
        // adapter over the same list.
        adapter = new ChatMessageListViewAdapter(this, mList, this);
        chatMessage_listView.setAdapter(adapter);
    }

    /**
     * Same mapping as onCreate, but each group is ordered by messageTime descending, and the
     * database is not queried when no user id is stored. mList is cleared before that check, so
     * with no user id the list object ends up empty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String ownId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
        if (mList.size() > 0) {
            mList.clear();
        }

        String myjson = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);//设备
        try {
            mList1 = new ArrayList<String>();
            JSONObject jsonObject = new JSONObject(myjson);
            JSONObject datas = jsonObject.getJSONObject("datas");
            JSONArray deviceList = datas.getJSONArray("deviceList");
            for (int i = 0; i < deviceList.length(); i++) {
                JSONObject object = deviceList.getJSONObject(i);
                object.getInt("deviceId");
                String channelInfoId = object.getString("channelInfoId");
                mList1.add(channelInfoId);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        if (ownId != null) {
            // Pinned rows, newest first; the unpinned query below is appended after them so pinned
            // rows stay on top.
            List<Category> categories = DataSupport.where("ownId = ? and placeAtTheTop = ? ", ownId, "1").order("messageTime desc").find(Category.class);
            Iterator<Category> iter = categories.iterator();
            while (iter.hasNext()) {
                Category data = iter.next();
                MidouData midouData = new MidouData();
                midouData.setChatContent(data.getMessageContent());
                midouData.setChatName(data.getUserName());
                midouData.setChatCount(data.getUnreadMessageCount());
                midouData.setOwnId(data.getOwnId());
                midouData.setMuserId(data.getUserId());
                midouData.setChatIcon(data.getHeadImageUrl());
                midouData.setChatTime(data.getMessageTime());
                midouData.setType("" + data.getMessageType());
                midouData.setMsgType("" + data.getType());
                midouData.setPlaceAtTheTop(1);


                if (data.getMessageType() == 42) {
                    midouData.setDeviceId(Integer.valueOf(data.getBak01()));
                }

                data.getUserId();


                mList.add(midouData);

            }

            List<Category> all = DataSupport.where("ownId = ? and placeAtTheTop = ?", ownId, "0").order("messageTime desc").find(Category.class);
            iter = all.iterator();
            while (iter.hasNext()) {
                Category data = iter.next();
                MidouData midouData = new MidouData();
                midouData.setChatContent(data.getMessageContent());
                midouData.setChatName(data.getUserName());
                midouData.setChatCount(data.getUnreadMessageCount());
                midouData.setOwnId(data.getOwnId());
                midouData.setMuserId(data.getUserId());
                midouData.setChatIcon(data.getHeadImageUrl());
                midouData.setChatTime(data.getMessageTime());
                int type = data.getMessageType();
                LogUtil.d(PushApplication.context, "消息列表type---------:" + type);
                midouData.setType("" + data.getMessageType());
                midouData.setMsgType("" + data.getType());
                midouData.setPlaceAtTheTop(0);


                if (type == 42) {
                    midouData.setDeviceId(Integer.valueOf(data.getBak01()));
                }


                mList.add(midouData);

            }
            adapter = new ChatMessageListViewAdapter(this, mList, this);
            chatMessage_listView.setAdapter(adapter);
        }

    }

    /**
     * Sets the only click handler in this class: the contacts icon opens ContactsActivity.
     */
    public void setOnClick() {
        chat_message_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ChatMessageActivity.this, ContactsActivity.class);
                startActivity(intent);//查找好友
            }
        });


    }

    /**
     * Back does not finish this activity: it moves the task behind others, starts the home screen
     * and returns true so the default back handling is skipped. Any other key goes to the default
     * handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            returnValue = true;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The saved position counts the header view as 0. The key is spelled "lastPostition" and
        // must match the read in MySocketReceiver.
        int position = chatMessage_listView.getLastVisiblePosition();
        SharedPreUtil.putInt(PushApplication.context, "lastPostition", position);
    }

    @Override
    protected void onStop() {
        super.onStop();
        chatMessage_listView.getLastVisiblePosition();
    }


    /**
     * 从好友列表中查找备注名和头像地址，设置到会话上
     *
     * @param userid
     * @param category
     */
    public static void SaveHeadPic(int userid, Category category) {
        // Friend list JSON holds, under datas, one array per key; every entry in every array is
        // checked, so if the same userId appears more than once the last match wins. The name
        // comes from remark, while GetOldMsg's update path uses nickName. Both fields are read
        // before either is set, so a missing field leaves that entry's values unapplied. Missing
        // JSON is caught and leaves the category unchanged. Nothing is saved here; the caller
        // saves.
        String friendJson = SharedPreUtil.getString(PushApplication.context, CommonUtil.FRIEND_LIST_INFO, null);
        try {
            JSONObject jsonObject = new JSONObject(friendJson);
            JSONObject datas = jsonObject.getJSONObject("datas");
            for (Iterator it = datas.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                JSONArray jsonArray = datas.getJSONArray(key);
                for (int c = 0; c < jsonArray.length(); c++) {
                    JSONObject jsonObject4 = jsonArray.getJSONObject(c);
                    int userId2 = jsonObject4.getInt("userId");
                    if (userid == userId2) {
                        String userName = jsonObject4.getString("remark");
                        String headImageUrl = jsonObject4.getString("userAvatar");
                        category.setUserName(userName);
                        category.setHeadImageUrl(headImageUrl);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a date picker that opens on today's date from a China-locale calendar and is capped
     * at the current time, so later dates cannot be chosen.
     */
    private void DateShow() {

        fmtDate = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
        DatePickerDialog dateDlg = new DatePickerDialog(ChatMessageActivity.this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, null, dateAndTime.get(Calendar.YEAR), dateAndTime
                .get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
        Date date = new Date();
        DatePicker picker = dateDlg.getDatePicker();
        long time = date.getTime();
        picker.setMaxDate(time);
        DatePickerDialog.OnDateSetListener mDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                dateAndTime.set(Calendar.YEAR, year);
                dateAndTime.set(Calendar.MONTH, monthOfYear);
                dateAndTime.set(Calendar.DATE, dayOfMonth);
                dateAndTime.set(Calendar.YEAR, year);
                dateAndTime.set(Calendar.MONTH, monthOfYear);
                dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String select = fmtDate.format(dateAndTime.getTime());
                LogUtil.d(PushApplication.context, "选择的日期：" + select);
            }
        };
        dateDlg.show();
    }

    /**
     * Downloads a voice file named after the message time into sdcard/APKS_MiDou and rewrites it
     * decoded in place; url is the text of the voice message. The existence check comes before the
     * download, so a file already present from an earlier call is neither fetched again nor
     * decoded a second time.
     */
    private static void DonwLoadVoice(final long time, String url) {
        final String fileName1 = time + "";
        File file = new File("sdcard/APKS_MiDou/" + fileName1 + ".wav");
        if (!file.exists()) {
            RequestParams params = new RequestParams(url);
            // 设置保存路径
            params.setSaveFilePath("sdcard/APKS_MiDou/" + fileName1 + ".wav");
            x.http().post(params, new Callback.ProgressCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    try {
                        FileInputStream in = new FileInputStream(result);
                        byte[] bytes;
                        try {
                            bytes = ChatMessageActivity.toByteArray(in);
                        } finally {
                            in.close();
                        }
                        // 每个字节减一还原语音数据
                        for (int i = 0; i < bytes.length; i++) {
                            bytes[i] -= 1;
                        }
                        // Overwrites the downloaded file at the same path, so the raw download
                        // does not remain beside the decoded one.
                        ChatMessageActivity.createFile("sdcard/APKS_MiDou/" + fileName1 + ".wav", bytes);
                        LogUtil.d(PushApplication.context, "语音文件下载成功----------------------");
                    } catch (Exception e) {
                        // A read or write failure is only logged, which can leave the raw or
                        // partly written file under the name that the existence check above then
                        // treats as done.
                        LogUtil.d(PushApplication.context, e.getMessage());
                    }
                }

                // Errors, cancellation and progress events are ignored, so a failed download is
                // not reported anywhere.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onWaiting() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {

                }
            });
            LogUtil.d(PushApplication.context, "语音地址：" + url);
        }

    }

    /**
     * Request handler for a channel's info, created by GetOldMsg when a conversation with non-zero
     * type has no stored Category. On code 0 it caches the raw reply under CHANNEL_JSON plus the
     * channel id, copies remark and avatar into the pending category, saves it, and broadcasts msg
     * "100" so the open list reloads. On 401 it logs the user out.
     */
    public static class chanlInfo extends HttpManager2 {
        private Category category;
        private int mChanneId;

        public chanlInfo(Category mcategory, int channleId) {
            this.category = mcategory;
            this.mChanneId = channleId;
        }

        @Override
        public void handlerUrlFailse(Context context) {

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "频道返回信息：" + jsonObject);
            try {
                // code is read as text; Integer.valueOf throws for non-numeric text, which the
                // catch below swallows so neither branch runs.
                String code = jsonObject.getString("code");
                if (Integer.valueOf(code) == 0) {
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.CHANNEL_JSON + mChanneId, jsonObject + "");
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    String remark = datas.getString("remark");
                    String avatar3 = datas.getString("avatar");
                    category.setUserName(remark);
                    category.setHeadImageUrl(avatar3);
                    // The row is first written here, so a conversation whose channel request fails
                    // never gets a Category.
                    category.save();
                    adapter.notifyDataSetChanged();
                    Intent intent5 = new Intent("android.intent.action.MY_BROADCAST");
                    intent5.putExtra("msg", "100");
                    PushApplication.context.sendBroadcast(intent5);
                }else if (code.equals("401")){
                    SharedPreUtil.putString(PushApplication.context,"nologin","24");
                    SharedPreUtil.removeString(PushApplication.context,CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context,CommonUtil.TOKEN);
                    new LoginActivity();
                    if (LoginActivity.mActivity==null){
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        mActivity.startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;

                    }
                    ActivityUtils.finishAllActivity();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like chanlInfo but only caches the channel reply; GetOldMsg uses it when nothing is cached
     * under CHANNEL_JSON plus the channel id, so later lookups of that key find the reply.
     */
    public static class chanlInfo2 extends HttpManager2 {
        private Category category;
        private int mChanneId;

        public chanlInfo2(int channleId) {
            this.mChanneId = channleId;
        }

        @Override
        public void handlerUrlFailse(Context context) {

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "频道返回信息：" + jsonObject);
            try {
                String code = jsonObject.getString("code");
                if (Integer.valueOf(code) == 0) {
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.CHANNEL_JSON + mChanneId, jsonObject + "");
                }else if (code.equals("401")){
                    SharedPreUtil.putString(PushApplication.context,"nologin","24");
                    SharedPreUtil.removeString(PushApplication.context,CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context,CommonUtil.TOKEN);
                    new LoginActivity();
                    if (LoginActivity.mActivity==null){
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        mActivity.startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;

                    }
                    ActivityUtils.finishAllActivity();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Handler for the history pull started in onCreate; it reaches the list through the activity's
     * static fields.
     */
    public static class GetOldMsg extends HttpManager2 {
        private List<Category> categories;


        /**
         * Marks the pull finished, may start a TCP connection, then handles the reply. Each
         * element of datas.data is one conversation: its message array becomes MessagePo rows and
         * its info object updates or creates that conversation's Category. An exception while
         * handling one conversation stops all later ones through the catch.
         */
        @Override
        public void handlerUrlSuccess(final Context context, JSONObject jsonObject) {
            // The "getoldMsg" flag is set on both success and failure, and removed in onDestroy.
            SharedPreUtil.putBoolean(PushApplication.context, "getoldMsg", true);
            // A TCP connection is tried only when "isAgainTcp" is stored; connectServer runs on
            // its own thread so this callback does not wait on the socket.
            String tcp = SharedPreUtil.getString(PushApplication.context, "isAgainTcp", null);
            if (tcp != null) {
                LogUtil.d(PushApplication.context, "拉取历史消息后连接tcp---------------：");
                final MIDouTcpClient tcpClient = new MIDouTcpClient(mActivity, mActivity);
                // Connects when there is no socket yet or the existing one is not connected; an
                // already connected socket is left alone.
                if (MIDouTcpClient.socket != null) {
                    if (!MIDouTcpClient.socket.isConnected()) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                tcpClient.connectServer(URLData.TCP, 30006);
                            }
                        }.start();
                    }
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            tcpClient.connectServer(URLData.TCP, 30006);
                        }
                    }.start();
                }

            }

            LogUtil.d(PushApplication.context, "拉取历史消息的返回：" + jsonObject);
            String myId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    try {
                        JSONObject datas = jsonObject.getJSONObject("datas");
                        JSONArray data = datas.getJSONArray("data");
                        if (data.length() > 0) {
                            // Vibrates 250 ms once per reply that holds at least one conversation,
                            // not once per message.
                            VibratorUtil.Vibrate(mActivity, 250);
                        }
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject dataJSONObject = data.getJSONObject(i);
                            JSONArray oldMsg = dataJSONObject.getJSONArray("message");
                            LogUtil.d(PushApplication.context, "历史消息的数量：" + oldMsg.length());
                            List<MessagePo> msgList = new ArrayList<>();
                            // Messages are walked from the last array element to the first, so
                            // element 0 is handled last and its create_time and id are what remain
                            // in "msglastTime" and "lastid"; for times [300, 200, 100] the stored
                            // time ends as 300. Both keys are rewritten for every message and
                            // across conversations, so element 0 of the last conversation sets
                            // them.
                            for (int y = (oldMsg.length() - 1); y >= 0; y--) {
                                JSONObject oldMsgJSONObject = oldMsg.getJSONObject(y);
                                int id = oldMsgJSONObject.getInt("id");
                                String message1 = oldMsgJSONObject.getString("message");
                                int to_id = oldMsgJSONObject.getInt("to_id");
                                int from_id = oldMsgJSONObject.getInt("from_id");
                                int msg_type = oldMsgJSONObject.getInt("msg_type");
                                int create_time = oldMsgJSONObject.getInt("create_time");
                                int from_type = oldMsgJSONObject.getInt("from_type");
                                oldMsgJSONObject.getInt("client_id");
                                int type = oldMsgJSONObject.getInt("type");
                                int size = oldMsgJSONObject.getInt("size");

                                /**保存历史消息到数据库**/
                                MessagePo msg = new MessagePo();
                                msg.setCreate_time(create_time);
                                String ownID = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                                SharedPreUtil.putString(PushApplication.context, ownID + "msglastTime", create_time + "");
                                SharedPreUtil.putString(PushApplication.context, "lastid", id + "");
                                msg.setSize(size);
                                msg.setMessage(message1);

                                msg.setFrom_id(from_id);
                                msg.setMsg_type(msg_type);
                                msg.setFrom_type(from_type);
                                msg.setMessage_id(id);
                                // Integer.valueOf throws when no user id is stored, which stops
                                // the whole reply through the catch.
                                msg.setOwn_id(Integer.valueOf(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null)));
                                msg.setSend(false);
                                msg.setSystem_time(System.currentTimeMillis() + "");
                                msg.setTo_id(to_id);
                                msg.setMessage_state(0);
                                // type 2 messages check for a messageType 10 Category for the
                                // recipient to_id. If one exists the message is stored as type 10
                                // and its text is downloaded as voice when the stored "version"
                                // exceeds 19, whatever msg_type is; otherwise type 2 is kept and
                                // only msg_type 1 starts a download. Other types are stored as
                                // sent and never download.
                                if (type == 2) {
                                    categories = DataSupport.where("ownId = ? and messageType = ? and userId= ?", myId, "10", to_id + "").find(Category.class);
                                    if (categories.size() > 0) {
                                        msg.setType(10);
                                        int version = SharedPreUtil.getInt(PushApplication.context, "version");
                                        if (version > 19) {
                                            DonwLoadVoice(create_time, message1);
                                        }


                                    } else {
                                        msg.setType(type);
                                        if (msg_type == 1) {
                                            DonwLoadVoice(create_time, message1);
                                        }
                                    }

                                } else {
                                    msg.setType(type);
                                }
                                msgList.add(msg);

                            }
                            // All messages of one conversation are saved in one batch after the
                            // loop, so a failure inside the loop saves none of that conversation's
                            // messages.
                            DataSupport.saveAll(msgList);
                            // info carries the conversation's preview: sum is the count of new
                            // unread messages, and message, create_time, size, id and msg_type
                            // become the row's preview fields.
                            JSONObject infoObject = dataJSONObject.getJSONObject("info");
                            String message2 = infoObject.getString("message");
                            int id = infoObject.getInt("id");
                            int to_id = infoObject.getInt("to_id");
                            int from_id = infoObject.getInt("from_id");
                            int msg_type = infoObject.getInt("msg_type");
                            int create_time = infoObject.getInt("create_time");
                            infoObject.getInt("from_type");
                            int sum = infoObject.getInt("sum");
                            infoObject.getInt("client_id");
                            int type = infoObject.getInt("type");
                            int size = infoObject.getInt("size");
                            // type 0 conversations are looked up by the sender from_id with
                            // messageType "0" (type + "" + "" is just "0"); others by the
                            // recipient to_id, trying messageType 10 and falling back to 2.
                            if (type == 0) {
                                categories = DataSupport.where("ownId = ? and messageType = ? and userId= ?", myId, type + "" + "", from_id + "").find(Category.class);
                            } else {
                                categories = DataSupport.where("ownId = ? and messageType = ? and userId= ?", myId, "10", to_id + "").find(Category.class);
                                if (categories == null || categories.size() == 0) {
                                    categories = DataSupport.where("ownId = ? and messageType = ? and userId= ?", myId, "2", to_id + "").find(Category.class);
                                }
                                // When no channel reply is cached for to_id, chanlInfo2 fetches
                                // and caches it; this runs whether or not a row was found.
                                String s =SharedPreUtil.getString(PushApplication.context, CommonUtil.CHANNEL_JSON + to_id, null);
                                if (s == null) {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    new chanlInfo2(to_id).sendHttpUtilsGet(PushApplication.context, URLData.CHANNEL_INFO + to_id, map);
                                }
                            }

                            // Existing row: the unread count becomes the stored count plus sum,
                            // e.g. 3 stored and sum 2 gives 5, and the preview fields are replaced
                            // with the info values.
                            if (categories.size() > 0) {
                                LogUtil.d(PushApplication.context, "------------------------");
                                int unreadMessageCount = categories.get(0).getUnreadMessageCount();
                                ContentValues values = new ContentValues();
                                values.put("messageTime", create_time);
                                values.put("unreadMessageCount", sum + unreadMessageCount);
                                values.put("messageContent", message2);
                                values.put("voiceTime", size);
                                values.put("messageId", id);
                                values.put("type", msg_type);
                                if (type == 0) {
                                    // For type 0 the name is refreshed from the friend's nickName,
                                    // while SaveHeadPic, used for new rows, takes remark.
                                    String friendJson = SharedPreUtil.getString(PushApplication.context, CommonUtil.FRIEND_LIST_INFO, null);
                                    LogUtil.d(PushApplication.context, "friendjson-----:" + friendJson);
                                    try {
                                        JSONObject friendjsonObject = new JSONObject(friendJson);
                                        JSONObject frienddatas = friendjsonObject.getJSONObject("datas");
                                        for (Iterator it = frienddatas.keys(); it.hasNext(); ) {

                                            String key = (String) it.next();
                                            JSONArray jsonArray = frienddatas.getJSONArray(key);
                                            for (int c = 0; c < jsonArray.length(); c++) {
                                                JSONObject jsonObject4 = jsonArray.getJSONObject(c);
                                                int userId2 = jsonObject4.getInt("userId");
                                                if (from_id == userId2) {

                                                    String userName = jsonObject4.getString("nickName");

                                                    String headImageUrl = jsonObject4.getString("userAvatar");
                                                    values.put("userName", userName);
                                                    values.put("headImageUrl", headImageUrl);


                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }
                                String ownId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                                if (type == 0) {
                                    // The user id is bound twice, once as the first ownId argument
                                    // and again from the preference; both are the same stored
                                    // value.
                                    DataSupport.updateAll(Category.class, values, "ownId =? and messageType = ? and userId = ? and ownId = ?", ownId, type + "" + "", from_id + "", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                                } else {
                                    // Uses the messageType of the row actually found, 10 or 2, so
                                    // the update targets that row.
                                    int type1 = categories.get(0).getMessageType();
                                    DataSupport.updateAll(Category.class, values, "ownId = ? and messageType = ? and userId = ? ", ownId, type1 + "", to_id + "");
                                }
                                // Refreshes the adapter, then broadcasts msg "100" so
                                // MySocketReceiver reloads mList from the updated rows.
                                adapter.notifyDataSetChanged();

                                Intent intent5 = new Intent("android.intent.action.MY_BROADCAST");
                                intent5.putExtra("msg", "100");
                                PushApplication.context.sendBroadcast(intent5);
                            } else {
                                // No row yet: a new Category is filled from info with unread count
                                // sum; type 0 gets messageType 0 keyed by from_id, and any other
                                // type gets messageType 2 keyed by to_id.
                                ChatMessageActivity.category = new Category();
                                category.setMessageId(id);
                                category.setMessageTime(create_time + "");
                                if (type == 0) {
                                    category.setMessageType(type);
                                } else {
                                    categories = DataSupport.where("ownId = ? and messageType = ? and userId= ?", myId, "10", to_id + "").find(Category.class);
                                    category.setMessageType(2);
                                }
                                category.setMessageContent(message2);
                                if (type == 0) {
                                    category.setUserId(from_id + "");
                                } else {
                                    category.setUserId(to_id + "");
                                }
                                category.setUnreadMessageCount(sum);
                                category.setVoiceTime(size + "");
                                category.setOwnId(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                                category.setType(msg_type);
                                // type 0 rows take name and avatar from the friend list and are
                                // saved now; other rows are saved by chanlInfo only after its
                                // channel request succeeds.
                                if (type == 0) {
                                    SaveHeadPic(from_id, category);
                                    category.save();
                                    adapter.notifyDataSetChanged();
                                    Intent intent5 = new Intent("android.intent.action.MY_BROADCAST");
                                    intent5.putExtra("msg", "100");
                                    PushApplication.context.sendBroadcast(intent5);
                                } else {
                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                    new chanlInfo(category, to_id).sendHttpUtilsGet(PushApplication.context, URLData.CHANNEL_INFO + to_id, map);
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Conversations handled before the exception keep their saved messages and
                        // rows; later ones are skipped.
                        e.getStackTrace();
                    }
                } else if (code == 401) {
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    new LoginActivity();
                    if (LoginActivity.mActivity == null) {
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        mActivity.startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;

                    }
                    ActivityUtils.finishAllActivity();
                }
            } catch (Exception e) {
                // Also catches a missing or non-numeric code in the reply.
                LogUtil.d(PushApplication.context, "拉取历史消息异常：" + e);
            }

        }

        @Override
        public void handlerUrlFailse(Context context) {
            // Sets the same flag as success, so the pull counts as finished either way.
            SharedPreUtil.putBoolean(PushApplication.context, "getoldMsg", true);

        }
    }


    /**
     * Removes the flag set by GetOldMsg, then unregisters the receiver from the application
     * context it was registered on.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreUtil.removeBoolean(PushApplication.context, "getoldMsg");
        if (receiver != null) {
            PushApplication.context.unregisterReceiver(receiver);
            // Nulling the field means a repeated call skips the unregister.
            receiver = null;
        }

    }

    /**
     * Reacts to MY_BROADCAST by its msg extra: "上线" opens the online screen and closes two network
     * setup screens, "咪豆更新" is ignored, and any other value, including "100" and a missing extra,
     * reloads mList from the database and refreshes the adapter on the UI thread.
     */
    public class MySocketReceiver extends BroadcastReceiver {
        private String type;
        private String from_id;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.MY_BROADCAST")) {
                String msg = intent.getStringExtra("msg");
                if (msg != null && msg.equals("上线")) {


                    // Started by action string with no transition animation; each setup activity
                    // is finished only when its static reference is set.
                    Intent intent1 = new Intent("com.alnevan.midou.MenuFunction.activity.chatActivity.MiDouOnLineActivity");
                    startActivity(intent1);
                    mActivity.overridePendingTransition(0, 0);
                    MidouSettingNetWorkActivity midouSet = new MidouSettingNetWorkActivity();
                    if (MidouSettingNetWorkActivity.ActivityA != null) {
                        midouSet.ActivityA.finish();
                    }
                    MidouNerworkNext2 nerwork2 = new MidouNerworkNext2();
                    if (MidouNerworkNext2.ActivityC != null) {
                        nerwork2.ActivityC.finish();
                    }

                    LinearLayout mylayout = (LinearLayout) findViewById(R.id.parent_p);
                    // 2500 ms countdown with a 1000 ms tick; only onFinish acts, dismissing
                    // mPopupWindow4.
                    mTime = new TimeCount(2500, 1000);
                    mTime.start();
                } else if (msg != null && msg.equals("咪豆更新")) {
                    // 咪豆更新时不刷新会话列表
                } else {

                    LogUtil.d(PushApplication.context, "会话列表收到的消息；" + msg);
                    // mList is cleared and refilled in place rather than replaced, so the list
                    // object handed to the adapter stays the same before notifyDataSetChanged.
                    mList.clear();
                    String ownId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                    if (ownId != null) {
                        List<Category> categories = DataSupport.where("ownId = ? and placeAtTheTop = ?", ownId, "1").order("messageTime desc").find(Category.class);
                        if (categories != null) {
                            for (Category data : categories) {
                                MidouData midouData = new MidouData();
                                midouData.setChatContent(data.getMessageContent());
                                midouData.setChatName(data.getUserName());
                                midouData.setChatCount(data.getUnreadMessageCount());
                                midouData.setOwnId(data.getOwnId());
                                midouData.setMuserId(data.getUserId());
                                midouData.setChatIcon(data.getHeadImageUrl());
                                midouData.setChatTime(data.getMessageTime());
                                midouData.setType("" + data.getMessageType());
                                midouData.setMsgType("" + data.getType());
                                midouData.setPlaceAtTheTop(1);
                                if (data.getMessageType() == 42) {
                                    midouData.setDeviceId(Integer.valueOf(data.getBak01()));
                                }

                                mList.add(midouData);
                            }
                        }


                        // Unpinned rows follow pinned ones, each group newest first by
                        // messageTime, matching onResume.
                        List<Category> all = DataSupport.where("ownId = ? and placeAtTheTop = ?", ownId, "0").order("messageTime desc").find(Category.class);
                        if (all != null) {
                            for (Category data : all) {
                                LogUtil.d(PushApplication.context, "遍历列表数据库-----------------");
                                MidouData midouData = new MidouData();

                                // ownId and userId are each set twice; the later values, taken
                                // from the row, are the ones kept.
                                midouData.setOwnId(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                                midouData.setMuserId(data.getUserId());
                                midouData.setType("" + data.getMessageType());
                                midouData.setChatContent(data.getMessageContent());
                                midouData.setChatName(data.getUserName());
                                midouData.setChatIcon(data.getHeadImageUrl());
                                midouData.setChatCount(data.getUnreadMessageCount());
                                midouData.setOwnId(data.getOwnId());
                                midouData.setMuserId(data.getUserId());
                                midouData.setChatTime(data.getMessageTime());
                                midouData.setType("" + data.getMessageType());
                                midouData.setMsgType("" + data.getType());
                                midouData.setPlaceAtTheTop(0);
                                if (data.getMessageType() == 42) {
                                    midouData.setDeviceId(Integer.valueOf(data.getBak01()));
                                }

                                mList.add(midouData);
                            }
                        }
                    }
                    // The adapter is notified on the UI thread once the list has been rebuilt.
                    CommonUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreUtil.getInt(PushApplication.context, "lastPostition");
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Static receiver for a remove-friend action that only tells the adapter to redraw; it does
     * not reload mList from the database, and it needs adapter to have been assigned by onCreate.
     */
    public static class RemoveFriendBR extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent. REMOVE_FRIEND")) {
                LogUtil.d(PushApplication.context, "收到删除好友的广播：" + intent.getAction());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Countdown started after the online message; onTick does nothing and onFinish dismisses
     * mPopupWindow4.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() { // 计时完毕时触发
            mPopupWindow4.dismiss();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
