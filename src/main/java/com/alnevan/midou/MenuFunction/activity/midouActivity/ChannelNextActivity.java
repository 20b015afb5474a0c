/*
 * Shows one channel of a device: its title, a grid of members and a list of pending entries, both
 * filled from one channel-info request. onCreate reads the intent extras, registers a receiver for
 * "android.intent.action.CHANNEL", wires the click handlers, then posts deviceId and channel to
 * GET_MIDOU_CHANNEL_INFO. MidouVerification parses the reply into mList and list and installs
 * fresh adapters. The receiver sends the same request again, so each broadcast refreshes both
 * sections. When channelNum is 1, adding friends and renaming are refused with a one-button
 * dialog, and the title can change through onActivityResult or a shared-preference value read in
 * onResume.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.chatActivity.BaseAnimatorSet;
import com.alnevan.midou.view.MyGridView;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.MaterialDialog;
import com.alnevan.midou.view.dialog.OnBtnClickL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelNextActivity extends Activity {
    private View shenpi_view;
    private LinearLayout shenpi_ll;
    private ListView shenpi_lv;
    private RelativeLayout back, add_friend, modify_name;
    private TextView titleName;
    private MyGridView gv;
    /**
     * Static so the static ChannleAdapter can read it; the grid click handler indexes the same
     * list, so grid positions and beans line up.
     */
    static ArrayList<ChannleBean> mList;
    private String title;
    private String id;
    private ArrayList<String> idList;
    /**
     * Channel number parsed once in onCreate; only the value 1 changes behaviour, in the
     * add-friend and rename handlers.
     */
    private int channleId;
    private BaseAnimatorSet bas_in;
    private BaseAnimatorSet bas_out;
    private String channelNum;
    private String midouId;
    /**
     * Pending entries shown by YanZhengAdapter, which reads this field on every call, so
     * reassigning it changes what the adapter shows.
     */
    private List<ChannleBean> list;
    private int num;

    // 初始化弹对话框的动画效果
    public void setBasIn(BaseAnimatorSet bas_in) {
        // Passed to showAnim in both dialogs; it stays null unless this setter is called first.
        this.bas_in = bas_in;
    }

    // 初始化弹对话框的动画效果
    public void setBasOut(BaseAnimatorSet bas_out) {
        this.bas_out = bas_out;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 读取share中保存的分组名称，更新标题后将其清除
        String midouaddremark = SharedPreUtil.getString(
                PushApplication.context, "MIDOUADDREMARK", null);
        // The key is removed after use, so a stored name updates the title once and is not applied
        // again on later resumes.
        if (midouaddremark != null) {
            titleName.setText(midouaddremark);
            SharedPreUtil.removeString(PushApplication.context, "MIDOUADDREMARK");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; each created activity registers
        // exactly one receiver.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_next);
        ActivityUtils.addActivity(this);
        receiver = new ChannelReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CHANNEL");
        // Registered before the first request is sent, so a broadcast arriving while that request
        // is pending triggers a second refresh.
        registerReceiver(receiver, filter);
        // Must run before initData and before any reply arrives, because both use the views found
        // here.
        initView();
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        id = intent.getStringExtra("id");
        channelNum = intent.getStringExtra("channelNum");
        midouId = intent.getStringExtra("midouId");
        idList = new ArrayList<String>();
        // channelNum must be a decimal integer string; parseInt throws on null or non-numeric text
        // and onCreate fails.
        num = Integer.parseInt(channelNum);
        initData();
        HashMap<String, Object> map = new HashMap<>();
        map.put("deviceId", midouId);
        map.put("channel", channelNum);
        // 执行获取群聊中成员列表，同时获取正待验证以及点击的头像信息
        new MidouVerification().sendHttpUtilsPost(PushApplication.context,
                URLData.GET_MIDOU_CHANNEL_INFO, map);
    }

    private void initData() {
        titleName.setText(title);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        add_friend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For channel 1 the button only shows the refusal dialog; other channels open the
                // member selection screen with the channel id, device id and channel number.
                if (num == 1) {
                    MaterialDialogOneBtn();
                } else {
                    Intent intent = new Intent(ChannelNextActivity.this,
                            MIdouSelectPeoActivity.class);
                    // id is the "id" extra, or the last broadcast message once the receiver has
                    // run; "" + null becomes the text "null".
                    intent.putExtra("channleId", "" + id);
                    intent.putExtra("midouid", midouId);
                    intent.putExtra("channelNum", channelNum);
                    startActivity(intent);
                }
            }
        });
        modify_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (num == 1) {
                    MaterialDialogOneBtn2();
                } else {
                    Intent intent = new Intent(ChannelNextActivity.this,
                            MidouModfiChannameActivity.class);
                    intent.putExtra("channelNum", "" + channelNum);
                    intent.putExtra("midouId", "" + midouId);
                    intent.putExtra("channleId", id);
                    // Request code 1, but onActivityResult checks resultCode == 1 and reads the
                    // "name" extra to retitle the screen.
                    startActivityForResult(intent, 1);
                }
            }
        });
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ChannleBean channleBean = mList.get(position);
                int user_type = channleBean.getUser_type();
                String avatar = channleBean.getAvatar();
                String nick_name = channleBean.getNick_name();
                int id1 = channleBean.getId();
                // A user_type of 1 opens the friend screen with only the id; every other type
                // opens the delete screen with id, nickname and avatar.
                if (user_type == 1) {
                    Intent intent = new Intent(ChannelNextActivity.this,
                            com.alnevan.midou.MenuFunction.activity.myInfoActivity.BestFriendsActivity.class);
                    intent.putExtra("id1", "" + id1);
                    intent.putExtra("userType", "1");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ChannelNextActivity.this,
                            MIdouDelActivity.class);
                    intent.putExtra("id", "" + id1);
                    intent.putExtra("nick_name", nick_name);
                    intent.putExtra("avatar", avatar);
                    startActivity(intent);
                }
            }
        });
    }

    private ChannelReceiver receiver;

    class ChannelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Overwrites id with the broadcast's "msg" extra, which later add-friend and rename
            // clicks pass on. It then resends the request with unchanged deviceId and channel.
            if (intent != null) {
                String msg = intent.getStringExtra("msg");
                id = msg;
                HashMap<String, Object> map = new HashMap<>();
                map.put("deviceId", midouId);
                map.put("channel", channelNum);
                // 收到广播后重新请求频道信息
                new MidouVerification().sendHttpUtilsPost(
                        PushApplication.context, URLData.GET_MIDOU_CHANNEL_INFO,
                        map);
            }
        }
    }

    private void initView() {
        shenpi_ll = (LinearLayout) findViewById(R.id.shenpi_ll);
        shenpi_lv = (ListView) findViewById(R.id.shenpi_lv);
        shenpi_view = findViewById(R.id.shenpi_view);
        back = (RelativeLayout) findViewById(R.id.back);
        titleName = (TextView) findViewById(R.id.titleName);
        add_friend = (RelativeLayout) findViewById(R.id.add_friend);
        modify_name = (RelativeLayout) findViewById(R.id.modify_name);
        gv = (MyGridView) findViewById(R.id.gv);
    }

    /**
     * Handles the channel-info reply. Only code 0 changes anything; a missing "member" or
     * "tempMember" array throws into the catch and leaves the previous lists and views unchanged.
     */
    class MidouVerification extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "咪豆验证接口的返回：" + jsonObject);
            // Both lists are built here and replace the fields only after they are fully parsed.
            ArrayList<ChannleBean> newMembers = new ArrayList<>();
            List<ChannleBean> newPending = new ArrayList<>();
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    JSONArray userList = datas.getJSONArray("member");
                    JSONArray tempMember = datas.getJSONArray("tempMember");


                    // With no members the whole member section is hidden. Otherwise chengyuan_ll,
                    // chengyuan_view and iv1 are shown.
                    if (userList.length() <= 0) {
                        LinearLayout chengyuan_ll = (LinearLayout) findViewById(R.id.chengyuan_ll);
                        View chengyuan_view = findViewById(R.id.chengyuan_view);
                        chengyuan_ll.setVisibility(View.GONE);
                        chengyuan_view.setVisibility(View.GONE);
                    }else{
                        LinearLayout chengyuan_ll = (LinearLayout) findViewById(R.id.chengyuan_ll);
                        View view = findViewById(R.id.iv1);
                        View chengyuan_view = findViewById(R.id.chengyuan_view);
                        chengyuan_ll.setVisibility(View.VISIBLE);
                        chengyuan_view.setVisibility(View.VISIBLE);
                        view.setVisibility(View.VISIBLE);
                    }

                    newMembers.clear();
                    // Each member's userId is read as a string and parsed, for example "42"
                    // becomes id 42. A non-numeric value throws before mList is replaced, so the
                    // old grid stays.
                    for (int i = 0; i < userList.length(); i++) {
                        JSONObject jsonObject1 = userList.getJSONObject(i);
                        String id = jsonObject1.getString("userId");

                        idList.add(id);

                        String avatar = jsonObject1.getString("avatar");
                        String remark = jsonObject1.getString("remark");
                        String user_type = jsonObject1.getString("userType");
                        ChannleBean channleBean = new ChannleBean();
                        channleBean.setAvatar(avatar);
                        channleBean.setId(Integer.valueOf(id));
                        channleBean.setNick_name(remark);
                        channleBean.setUser_type(Integer.valueOf(user_type));
                        newMembers.add(channleBean);
                    }
                    // A new adapter is set on each reply instead of notifying the old one. mList
                    // is replaced after the member loop, so a parse error in the pending loop
                    // below leaves new members shown with the old pending list.
                    mList = newMembers;
                    ChannleAdapter adapter = new ChannleAdapter();
                    gv.setAdapter(adapter);

                    // When there are no pending entries the header, list and divider are hidden.
                    if (tempMember.length() > 0) {
                        shenpi_ll.setVisibility(View.VISIBLE);
                        shenpi_lv.setVisibility(View.VISIBLE);
                        shenpi_view.setVisibility(View.VISIBLE);
                    } else {
                        shenpi_ll.setVisibility(View.GONE);
                        shenpi_lv.setVisibility(View.GONE);
                        shenpi_view.setVisibility(View.GONE);
                    }
                    newPending.clear();
                    for (int y = 0; y < tempMember.length(); y++) {
                        JSONObject jsonObject1 = tempMember.getJSONObject(y);
                        String avatar = jsonObject1.getString("avatar");
                        String remark = jsonObject1.getString("remark");
                        // Pending entries read userType and userId with getInt and store the text
                        // in remark rather than nick_name, because YanZhengAdapter displays
                        // getRemark.
                        int userType = jsonObject1.getInt("userType");
                        int userId = jsonObject1.getInt("userId");
                        ChannleBean channleBean = new ChannleBean();
                        channleBean.setRemark(remark);
                        channleBean.setAvatar(avatar);
                        channleBean.setId(userId);
                        channleBean.setUser_type(userType);
                        newPending.add(channleBean);
                    }
                    list = newPending;
                    YanZhengAdapter adapter1 = new YanZhengAdapter();
                    shenpi_lv.setAdapter(adapter1);
                    Utility.setListViewHeightBasedOnChildren(shenpi_lv);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * On failure nothing is updated; the views keep whatever the previous reply produced.
         */
        @Override
        public void handlerUrlFailse(Context context) {

        }
    }

    /**
     * Rows for pending entries: avatar loaded with the activity's fadein_options plus the remark
     * text.
     */
    class YanZhengAdapter extends BaseAdapter {

        public YanZhengAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is passed in, but the child views are
            // looked up on every call.
            if (convertView == null) {
                convertView = View.inflate(PushApplication.context,
                        R.layout.yanzheng_item, null);
            }
            ImageView iamge = (ImageView) convertView.findViewById(R.id.pic);
            TextView text = (TextView) convertView.findViewById(R.id.name);
            ChannleBean channleBean = list.get(position);
            ImageLoader.getInstance().displayImage(channleBean.getAvatar(),
                    iamge, fadein_options);
            text.setText(channleBean.getRemark());
            return convertView;
        }
    }

    /**
     * One-button dialog refusing to add friends on channel 1; the button just dismisses it.
     */
    private void MaterialDialogOneBtn() {
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.btnNum(1).content("家庭圈不能添加好友").btnText("确定").showAnim(bas_in)
                .dismissAnim(bas_out).show();
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same one-button pattern as MaterialDialogOneBtn, refusing a rename on channel 1.
     */
    private void MaterialDialogOneBtn2() {
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.btnNum(1).content("家庭圈不能修改名称").btnText("确定").showAnim(bas_in)
                .dismissAnim(bas_out).show();
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (resultCode == 1) {
                String name = data.getStringExtra("name");
                titleName.setText(name);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static, so it cannot reach the instance field fadein_options and builds equal options itself
     * in getView.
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(PushApplication.context,
                        R.layout.channle_gv_item, null);
            }
            ImageView iamge = (ImageView) convertView.findViewById(org.litepal.R.id.image);
            TextView text = (TextView) convertView.findViewById(R.id.text);
            ChannleBean channleBean = mList.get(position);
            String avatar = channleBean.getAvatar();
            int id = channleBean.getId();
            // A bean with no avatar and id 0 is drawn as the add icon with its label hidden; every
            // other bean shows its avatar and nickname.
            if (avatar == null && id == 0) {
                iamge.setImageResource(R.drawable.add);
                text.setVisibility(View.GONE);
            } else {
                DisplayImageOptions fadein_options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.iconfont_touxiang)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoader.getInstance().displayImage(channleBean.getAvatar(),
                        iamge, fadein_options);
                text.setText(channleBean.getNick_name());
            }
            return convertView;
        }
    }

    /**
     * Shared holder for both sections: member beans fill nick_name and pending beans fill remark,
     * and both set avatar, id and user_type.
     */
    static class ChannleBean {
        public String avatar;
        public int id;
        public String nick_name;
        public String remark;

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

        public int user_type;

    }

    /**
     * Empty avatar URIs show the default avatar drawable. Images are cached in memory and on disk,
     * and RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
     */
    DisplayImageOptions fadein_options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.iconfont_touxiang)
            .cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
}
