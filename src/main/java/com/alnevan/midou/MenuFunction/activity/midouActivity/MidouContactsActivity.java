/*
 * Shows a device's message history for one channel as a pull-to-refresh list, fetched page by page
 * from the server with the device and channel ids taken from the launching Intent. onCreate posts
 * the request for page 1, and each pull-down posts the next page; GetLisBabumsg parses each reply
 * into MessageItem objects held in messageItemslist, which the HosAdapter shares and renders. Edit
 * and cancel switch the adapter's show mode and the bottom bar. A broadcast carrying a list
 * position marks which item is playing. The fields isRefresh, page, noHaveMore and downTime carry
 * state between requests and must stay in step with the callbacks.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.adapter.midouAdapter.HosAdapter;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.MessageItem;
import com.alnevan.midou.thirdparty.chatmessage.MsgListView;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.thirdparty.chatmessage.SoundUtil;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.createLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pull-down on the MsgListView calls onRefresh; pull-up loading is turned off in onCreate, so
 * onLoadMore is never used.
 */
public class MidouContactsActivity extends Activity implements MsgListView.IXListViewListener{

    private LinearLayout bottom;
    private RelativeLayout edit, cancel;
    int isSelect = 0;
    private String midouId,channelId,avatar,nickName;
    private MsgListView mMsgListView;
    private HosAdapter adapter;
    private TextView tltle;
    /**
     * True from onRefresh until the next reply is handled; it picks prepend over append and
     * whether the refresh indicator must be stopped.
     */
    private boolean isRefresh;
    private List<MessageItem> messageItemslist;
    private Map<String, Object> map;
    /**
     * Points at the live instance; it is set in onCreate and cleared in onDestroy only when it
     * still points at that same instance.
     */
    public static Activity midouContactsActivity;
    private LinearLayout bottom_relative;
    /**
     * Holds the most recently received page, so the bottom bar's click depends on the last reply,
     * not on the whole list.
     */
    private JSONArray datas;
    /**
     * downTime is the create_time of the last item given a time header, used to space headers
     * across the list.
     */
    private long downTime,upTime;
    private HsReceiver receiver3;
    private SoundUtil soundUtil;
    /**
     * Appended to the request URL; starts at 1, goes up once per pull-down and is moved back when
     * that request fails or returns a non-zero code.
     */
    private int page = 1;
    /**
     * Set once a page holds fewer than 10 items; after that, pull-downs only show a notice and
     * send no request.
     */
    private boolean noHaveMore;
    private PopupWindow window;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver3);
        soundUtil.stopPlay();
        // The check stops a later instance's reference from being cleared by an older instance
        // that is being destroyed.
        if (midouContactsActivity == this) {
            midouContactsActivity = null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.midou_contacts);
        ActivityUtils.addActivity(this);
        soundUtil = SoundUtil.getInstance();
        map = new HashMap<String, Object>();
        // Closed by either callback of GetLisBabumsg.
        createLoadingDialog.ShowDialog(this,"加载中...");
        midouContactsActivity = this;
        receiver3 = new HsReceiver();
        IntentFilter filter3 = new IntentFilter();
        // HsReceiver reacts only to this action, sent by other components to report playback
        // position.
        filter3.addAction("android.intent.action.Hsam");
        registerReceiver(receiver3, filter3);
        Intent intent2 = getIntent();
        channelId = intent2.getStringExtra("channelId");
        midouId = intent2.getStringExtra("midouId");
        avatar = intent2.getStringExtra("avatar");
        nickName = intent2.getStringExtra("nickName");

        initView();
        // Created before any reply arrives, because the adapter keeps this same list and sees the
        // inserts after notifyDataSetChanged.
        messageItemslist = new ArrayList<>();
        // This local map hides the field of the same name; only the local one is sent.
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", midouId);
        map.put("channelId", channelId);

        // The page number is appended straight onto the URL, so the first request asks for page 1.
        new GetLisBabumsg().sendHttpUtilsPost(PushApplication.context, URLData.GET_LIS_BABY_MSG + page, map);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel.setVisibility(View.VISIBLE);
                edit.setVisibility(View.GONE);
                bottom_relative.setVisibility(View.VISIBLE);
                // isShow may create the adapter before data arrives; the success handler then
                // attaches it, because the list view still has no adapter.
                isShow(true);
                adapter.notifyDataSetChanged();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
                bottom_relative.setVisibility(View.GONE);
                isShow(false);
                adapter.notifyDataSetChanged();

            }
        });

        mMsgListView.setPullLoadEnable(false);
        //注册监听器
        mMsgListView.setXListViewListener(this);
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no last page, the bar opens SaveExcitedActivity for this device. Otherwise
                // it leaves edit mode and sets the adapter's start flag.
                if (datas == null || datas.length() == 0) {
                    bottom_relative.setVisibility(View.GONE);
                    Intent intent=new Intent(MidouContactsActivity.this,SaveExcitedActivity.class);
                    intent.putExtra("deviceId",""+midouId);
                    startActivity(intent);
                } else {
                    bottom_relative.setVisibility(View.GONE);
                    edit.setVisibility(View.VISIBLE);
                    cancel.setVisibility(View.GONE);
                    isShow(false);
                    adapter.setStart(true);
                    adapter.notifyDataSetChanged();

                }
            }
        });
    }

    /**
     * Sets the adapter's select flag and redraws at once, unlike isShow, whose callers must notify
     * themselves.
     */
    private void isSelect(boolean bol) {
        adapter.setSelect(bol);
        adapter.notifyDataSetChanged();
    }
    /**
     * Creates the adapter lazily over the shared list so that edit mode can be toggled before the
     * first reply.
     */
    private void isShow(boolean bol) {
        if (adapter == null) {
            adapter = new HosAdapter(this,this, messageItemslist,soundUtil,midouId);
        }
        adapter.setShow(bol);
    }

    /**
     * The returned listener consumes ACTION_MOVE and passes on all other events, so a view using
     * it takes taps but not drags.
     */
    private View.OnTouchListener forbidenScroll() {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        };
    }

    private void initView() {
        RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
        tltle = (TextView) findViewById(R.id.ivTitleName);
        tltle.setText(nickName);
        edit = (RelativeLayout) findViewById(R.id.edit);
        cancel = (RelativeLayout) findViewById(R.id.cancel);
        mMsgListView = (MsgListView) findViewById(R.id.msg_listView);
        bottom_relative = (LinearLayout) findViewById(R.id.bottom_relative);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bottom = (LinearLayout) findViewById(R.id.bottom);
    }
    @Override
    public void onRefresh() {
        isRefresh = true;
        // isRefresh stays true here with no request in flight; it is cleared only by the next
        // handled reply.
        if (noHaveMore){
            mMsgListView.stopRefresh();
            MyDialog dialog = new MyDialog(this);
            dialog.show("没有更多信息了");
            dialog.dismiss(2000);
        }else{
            // The page is raised before sending; both callbacks lower it again if the load does
            // not succeed.
            page++;
            HashMap<String, Object> map = new HashMap<>();
            map.put("deviceId", midouId);
            map.put("channelId", channelId);
            new GetLisBabumsg().sendHttpUtilsPost(PushApplication.context, URLData.GET_LIS_BABY_MSG + page, map);
        }
    }
    @Override
    public void onLoadMore() {
    }
    /**
     * Reads the "msg" extra as a list index. A value of 0 or more flags only that item as playing,
     * a negative value clears every flag, and a non-numeric value is ignored.
     */
    class HsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(PushApplication.context,"收到动画广播了--------");
            String mess = intent.getStringExtra("msg");
            int position;
            try {
                position = Integer.parseInt(mess);
            } catch (NumberFormatException e) {
                return;
            }
            LogUtil.d(PushApplication.context,"位置-----------："+position);
            for (int i = 0; i < messageItemslist.size(); i++) {
                if(position>=0){
                    if (i == position) {
                        messageItemslist.get(i).setIsPlayingDrawbale(1);
                    } else {
                        MessageItem messageItem = messageItemslist.get(i);
                        messageItem.setIsPlayingDrawbale(0);
                    }
                }else{
                    MessageItem messageItem = messageItemslist.get(i);
                    messageItem.setIsPlayingDrawbale(0);
                }

            }
            adapter.notifyDataSetChanged();
        }
    }

    class GetLisBabumsg extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            createLoadingDialog.dismisDialog(MidouContactsActivity.this);
            LogUtil.d(PushApplication.context, "聆听宝贝信息记录的返回：" + jsonObject);
            if (isRefresh) {
                mMsgListView.stopRefresh();
            }
            // The current user's id from shared preferences; messages whose from_id matches it are
            // marked as not incoming. It is parsed outside the try, so a stored value that is not
            // an int is not caught here.
            int myId=Integer.parseInt(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID,null));
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    datas = jsonObject.getJSONArray("datas");
                    // A short page means the server has no older data, which ends further
                    // pull-down requests.
                    if(datas.length()<10){
                        noHaveMore = true;
                    }
                    LogUtil.d(PushApplication.context, "聆听宝贝返回的信息条数：" + datas.length()+"    第"+page+"页");
                    // 添加数据源
                    for (int i = datas.length()-1; i >= 0; i--) {
                        JSONObject jsonObject1 = datas.getJSONObject(i);
                        String nick_name = jsonObject1.getString("nick_name");
                        String message = jsonObject1.getString("message");
                        int msgId = jsonObject1.getInt("id");
                        int to_id = jsonObject1.getInt("to_id");
                        int from_id = jsonObject1.getInt("from_id");
                        int msg_type =jsonObject1.getInt("msg_type");
                        String create_time =jsonObject1.getString("create_time");
                        int from_type =jsonObject1.getInt("from_type");
                        // The value is dropped, but getInt still throws when client_id is missing
                        // or not a number, and the catch below then ends the loop.
                        jsonObject1.getInt("client_id");
                        String avatar =jsonObject1.getString("avatar");
                        int type =jsonObject1.getInt("type");
                        String size =jsonObject1.getString("size");
                        MessageItem itemBean = new MessageItem();
                        if (page==0&&i==0){
                            upTime = Long.parseLong(create_time);
                        }
                        // Gaps are measured from the last header, not the previous item. With
                        // downTime 1000, an item at 1200 gets no header, while one at 1400 gets a
                        // header and becomes the new downTime.
                        if (downTime!=0){
                            if (Long.parseLong(create_time) - downTime > 300) {
                                itemBean.setShowTime(true);
                                downTime = Long.parseLong(create_time);
                            }else{
                                itemBean.setShowTime(false);
                            }
                        }
                        // The first item handled on each page always gets a header and resets
                        // downTime, overriding the check above.
                        if(i == datas.length()-1) {
                            downTime = Long.parseLong(create_time);
                            itemBean.setShowTime( true );
                        }
                        itemBean.setName(nick_name);
                        itemBean.setMessage(message);
                        itemBean.setMsgid(msgId);
                        itemBean.setTo_id(to_id);
                        itemBean.setFrom_id(from_id);
                        if(from_id==myId){
                            itemBean.setComMeg(false);
                        }else {
                            itemBean.setComMeg(true);
                        }
                        itemBean.setMsgType(msg_type);
                        // create_time is parsed as both int and long, so it must fit in an int or
                        // this item throws.
                        itemBean.setDate(Integer.parseInt(create_time));
                        itemBean.setFrom_type(from_type);
                        itemBean.setHeadImg(avatar);
                        itemBean.setType(type);
                        itemBean.setVoiceTime(Integer.parseInt(size));
                        itemBean.setCreate_time(create_time);
                        // On a pull-down refresh the page goes in at the front of the list, in its order. On
                        // the first load it is appended.
                        if(isRefresh){
                            // With 3 items, i=2 goes to index 0, i=1 to 1 and i=0 to 2; earlier
                            // items move back by 3.
                            messageItemslist.add(datas.length()-1-i,itemBean);
                        }else{
                            messageItemslist.add(itemBean);
                        }
                    }
                    if(!isRefresh){
                        // Only an empty first load shows the no-data notice; an empty refresh
                        // stays silent.
                        if (messageItemslist.size()==0){
                            MyDialog dialog = new MyDialog(MidouContactsActivity.this);
                            dialog.show(CommonUtil.noListenBaby);
                            dialog.dismiss(2000);
                        }
                    }

                    // On the first reply, or when isShow built the adapter early, the adapter is
                    // attached and the list scrolls to its newest, last item.
                    if (adapter==null || mMsgListView.getAdapter()==null){
                        if (adapter==null) {
                            adapter = new HosAdapter(MidouContactsActivity.this,MidouContactsActivity.this, messageItemslist,soundUtil,midouId);
                        }
                        mMsgListView.setAdapter(adapter);
                        mMsgListView.setSelection(adapter.getCount() - 1);
                    }else {
                        adapter.notifyDataSetChanged();
                        // After a prepend, index datas.length() is the item that was on top
                        // before, so the view stays where the old and new pages meet.
                        mMsgListView.setSelection(datas.length());
                    }
                    LogUtil.d(PushApplication.context, "设置的位置：" + (messageItemslist.size() - datas.length()));

                    LogUtil.d(PushApplication.context, "聆听消息当前页面总数：" + messageItemslist.size());
                } else if (isRefresh) {
                    page--;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared on every handled reply so the next first-style reply appends instead of
            // prepending.
            isRefresh = false;
        }
        @Override
        public void handlerUrlFailse(Context context) {
            createLoadingDialog.dismisDialog(MidouContactsActivity.this);
            if (isRefresh) {
                mMsgListView.stopRefresh();
                // Only a refresh raised the page, so only a failed refresh lowers it.
                page--;
            }
            isRefresh = false;
        }
    }
}
