/*
 * Lets the user pick one device entry from the cached profile JSON and bind it to the device whose
 * MAC arrives in the "netMac" extra. initView fills the list, MyAdapter draws it, and a tap opens
 * a two-button dialog; either button posts the bind request through Havamidou with a different
 * isClear value. Before posting, the tap copies the item's channel id, avatar and nickname into
 * activity fields, which the success handler reads to save a greeting message and open the chat. A
 * separate button skips binding and passes the MAC to MidouNetWorkActivity.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.GetUserInfo;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.MenuFunction.activity.chatActivity.SendChatActivity;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.db.LitePal.po.MessagePo;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.GetMd5;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预备绑定哪一个宝贝的页面
 *
 */
public class SelectBabyNumActivity extends Activity {

    private ListView lv;
    private RelativeLayout rl_networknext2_back;
    /**
     * Uppercased MAC from the intent; the same string is sent as identify, hashed into verify and
     * handed to the network screen.
     */
    private String mac;
    private String verify;
    /**
     * Millisecond timestamp taken on each tap; it is sent as "time" and also mixed into verify, so
     * both values come from the same tap.
     */
    private long current;
    private ArrayList<MidouBean> list;
    /**
     * The tapped item's userid, which initView fills with channelInfoId; it becomes the chat's
     * "userId" extra after a successful bind.
     */
    private String mId1;
    /**
     * Set only when a dialog button is pressed, then read by Havamidou when the bind succeeds.
     */
    private String nickName;
    private String deviceAvatar;
    private String channelInfoId;
    public static Activity babyNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(PushApplication.context, "选择宝贝页面创建了---------------");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_baby_num);

        SharedPreUtil.removeString(PushApplication.context, "netInfoName");

        ActivityUtils.addActivity(this);

        babyNum = this;
        //初始化
        initView();
        //监听事件
        rl_networknext2_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        MyAdapter adapter = new MyAdapter();
        lv.setAdapter(adapter);
        Utility.setListViewHeightBasedOnChildren(lv);

        String netMac = getIntent().getStringExtra("netMac");
        if (netMac.equals(":")) {
            netMac = netMac.replace(":", "");
        }
        LogUtil.d(PushApplication.context, "mac地址---------------：" + netMac);
        // Uppercasing happens once here, before any tap, so the request and the hash use the same
        // form of the address.
        mac = netMac.toUpperCase();
        lv.setHeaderDividersEnabled(true);
        lv.setFooterDividersEnabled(true);




        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                final String deviceid = list.get(position).getDeviceId();
                // verify = MD5(MD5(mac + KEY_SECOND) + current), where current is appended as
                // decimal digits by string concatenation.
                current = System.currentTimeMillis();
                String mac1 = mac + URLData.KEY_SECOND;
                String mac2 = GetMd5.stringToMD5(mac1);
                String nickName = list.get(position).getNickName();
                LogUtil.d(PushApplication.context, "niceName-----------:" + nickName);

                verify = GetMd5.stringToMD5(mac2 + current);

                mId1 = list.get(position).getUserid();
                LogUtil.d(PushApplication.context, "id是-----------------：" + mId1);

                // show() runs before the window's content is replaced because AlertDialog sets up
                // its own layout when first shown, which would cover a custom view set earlier.
                final AlertDialog mDlg = new AlertDialog.Builder(SelectBabyNumActivity.this).create();
                mDlg.show();
                Window window = mDlg.getWindow();
                window.setContentView(R.layout.shrew_exit_dialog);
                final Button ok = (Button) window.findViewById(R.id.btn_ok);
                TextView title = (TextView) window.findViewById(R.id.tv_title);
                TextView content = (TextView) window.findViewById(R.id.content);
                title.setText("下载故事");
                content.setText("宝宝" + list.get(position).getNickName() + "的播放列表中有许多故事，是否要下载到这个咪豆设备？");
                // btn_ok is relabelled "don't download" and sends isClear 0; btn_cancel below is
                // relabelled "download" and sends isClear 1.
                ok.setText("不下载");


                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MakeLoadingDialog.ShowDialog(SelectBabyNumActivity.this, "正在绑定咪豆...");
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("deviceId", list.get(position).getDeviceId());
                        map.put("isClear", 0);
                        map.put("identify", mac);
                        map.put("time", current);
                        map.put("verify", verify);
                        // These three values are stored just before the request so the success
                        // handler can build the greeting message and chat intent.
                        channelInfoId = list.get(position).getChannelInfoId();
                        deviceAvatar = list.get(position).getDeviceAvatar();
                        SelectBabyNumActivity.this.nickName = list.get(position).getNickName();
                        // The string device id is parsed to an int for the message sender id; mId1
                        // travels along for the chat intent.
                        new Havamidou(Integer.valueOf(deviceid), mId1).sendHttpUtilsPost(PushApplication.context, URLData.BIAND_MIDOU_HAVE, map);
                        // Only the choice dialog closes here; the loading dialog stays up until
                        // the response or failure handler dismisses it.
                        mDlg.cancel();
                    }
                });

                Button cancel = (Button) window.findViewById(R.id.btn_cancel);
                cancel.setText("下载");
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MakeLoadingDialog.ShowDialog(SelectBabyNumActivity.this, "正在绑定咪豆...");
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("deviceId", list.get(position).getDeviceId());
                        map.put("isClear", 1);
                        map.put("identify", mac);
                        map.put("time", current);
                        map.put("verify", verify);
                        channelInfoId = list.get(position).getChannelInfoId();
                        deviceAvatar = list.get(position).getDeviceAvatar();
                        SelectBabyNumActivity.this.nickName = list.get(position).getNickName();
                        new Havamidou(Integer.valueOf(deviceid), mId1).sendHttpUtilsPost(PushApplication.context, URLData.BIAND_MIDOU_HAVE, map);
                        mDlg.cancel();
                    }
                });
            }
        });
        Button button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectBabyNumActivity.this, MidouNetWorkActivity.class);
                intent.putExtra("name", mac);
                startActivity(intent);
            }
        });
    }

    /**
     * Parses the JSON cached under MY_JSON at datas.deviceList and keeps only entries whose
     * buildDevice is "0". Seven fields are copied, and userid receives the channelInfoId value.
     * Any parse failure ends the loop in the catch below, leaving the entries already added,
     * possibly none, so the list shows only those.
     */
    private void initView() {
        list = new ArrayList<>();
        lv = (ListView) findViewById(R.id.lv);
        rl_networknext2_back = (RelativeLayout) findViewById(R.id.rl_networknext2_back);
        //获取完整的用户信息
        try {
            String myJson = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
            JSONObject jsonObject = new JSONObject(myJson);
            JSONObject jsonData = jsonObject.getJSONObject("datas");
            JSONArray deviceList = jsonData.getJSONArray("deviceList");
            for (int i = 0; i < deviceList.length(); i++) {
                JSONObject jsonObject1 = deviceList.getJSONObject(i);
                String buildDevice = jsonObject1.getString("buildDevice");
                String channelInfoId = deviceList.getJSONObject(i).getString("channelInfoId");
                // A string comparison, so a value of 0 stored as a number is read by getString as
                // "0" and still passes.
                if (buildDevice.equals("0")) {
                    MidouBean bean = new MidouBean();

                    bean.setCustodyType(jsonObject1.getString("custodyType"));
                    bean.setChannelInfoId(jsonObject1.getString("channelInfoId"));
                    bean.setNickName(jsonObject1.getString("nickName"));
                    bean.setDeviceType(jsonObject1.getString("deviceType"));
                    bean.setDeviceAvatar(jsonObject1.getString("deviceAvatar"));
                    bean.setDeviceId(jsonObject1.getString("deviceId"));
                    bean.setUserid(channelInfoId);

                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row data for the list; initView sets only custodyType, channelInfoId, nickName, deviceType,
     * deviceAvatar, deviceId and userid, so the remaining fields stay null.
     */
    class MidouBean {
        public String birthday;
        public String versionTitle;
        public String nickName;
        public String deviceType;
        public String deviceVersion;
        public String powerSaving;
        public String buildDevice;
        public String deviceAvatar;
        public String deviceId;
        public String custodyType;
        public String userid;
        public String channelInfoId;

        public String getCustodyType() {
            return custodyType;
        }

        public void setCustodyType(String custodyType) {
            this.custodyType = custodyType;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getChannelInfoId() {
            return channelInfoId;
        }

        public void setChannelInfoId(String channelInfoId) {
            this.channelInfoId = channelInfoId;
        }

        public String getVersionTitle() {
            return versionTitle;
        }

        public void setVersionTitle(String versionTitle) {
            this.versionTitle = versionTitle;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public String getDeviceVersion() {
            return deviceVersion;
        }

        public void setDeviceVersion(String deviceVersion) {
            this.deviceVersion = deviceVersion;
        }

        public String getPowerSaving() {
            return powerSaving;
        }

        public void setPowerSaving(String powerSaving) {
            this.powerSaving = powerSaving;
        }

        public String getBuildDevice() {
            return buildDevice;
        }

        public void setBuildDevice(String buildDevice) {
            this.buildDevice = buildDevice;
        }

        public String getDeviceAvatar() {
            return deviceAvatar;
        }

        public void setDeviceAvatar(String deviceAvatar) {
            this.deviceAvatar = deviceAvatar;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }
    }


    /**
     * Caches a row's two views in its tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView pic;
        TextView name;
    }

    /**
     * Reads the outer list directly, so rows match whatever initView loaded before setAdapter.
     */
    class MyAdapter extends BaseAdapter {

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
            // Inflates a row only when there is no recycled view, then binds the nickname and
            // loads the avatar with a fade-in; a recycled row gets a new image request for its new
            // position.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(PushApplication.context, R.layout.baby_midou_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.tv_baby_item_names);
                holder.pic = (ImageView) convertView.findViewById(R.id.iv_baby_item_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MidouBean midouBean = list.get(position);
            holder.name.setText(midouBean.getNickName());
            ImageLoader.getInstance().displayImage(midouBean.getDeviceAvatar(), holder.pic, ImageLoaderOptions.fadein_options);
            return convertView;
        }
    }

    /**
     * Handles the bind response. It carries the numeric device id, saved as the greeting's sender,
     * and mId, passed as the chat's userId.
     */
    class Havamidou extends HttpManager2 {
        private String mId;
        private int midoudeviceId;

        private Havamidou(int deviceId, String mId) {
            this.mId = mId;
            midoudeviceId = deviceId;

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject result) {
            LogUtil.d(PushApplication.context, "绑定咪豆 （选择已有咪豆情况）+" + result);
            MakeLoadingDialog.dismisDialog(context);
            try {
                int code = result.getInt("code");
                if (code == 400) {
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(SelectBabyNumActivity.this);
                    dialogFail.show(result.getString("msg"));
                    dialogFail.dismiss(1800);
                } else if (code == 0) {
                    // Refetches the user's info so the cached profile picks up the new binding.
                    new GetUserInfo().sendHttpUtilsGet(SelectBabyNumActivity.this.getApplicationContext(), URLData.GETINFO + SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null), new HashMap<String, Object>());
                     /*为其生成消息*/
                    ToastUtil.showToast(PushApplication.context, "绑定成功，开始聊天");
                    MessagePo message = new MessagePo();
                    // Stored in seconds; for example 123456 ms becomes 123. system_time below
                    // keeps full milliseconds as a string.
                    message.setCreate_time((int) (System.currentTimeMillis() / 1000));
                    message.setMessage("现在我们可以开始聊天了");
                    message.setMsg_type(0);
                    message.setType(10);
                    message.setFrom_id(midoudeviceId);
                    message.setFrom_type(1);
                    // Own id is the stored user id parsed to an int, and to_id is the
                    // channelInfoId saved from the tapped item.
                    message.setOwn_id((Integer.valueOf(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null))));
                    message.setSend(false);
                    message.setSystem_time(System.currentTimeMillis() + "");
                    message.setMessage_state(0);
                    message.setTo_id(Integer.valueOf(channelInfoId));
                    // The message is saved before the chat screen opens.
                    message.saveThrows();

                    Intent intent = new Intent(SelectBabyNumActivity.this, SendChatActivity.class);
                    intent.putExtra("ownId", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                    intent.putExtra("userId", mId);
                    intent.putExtra("type", "10");
                    intent.putExtra("avatar", deviceAvatar);
                    intent.putExtra("nickName", nickName);
                    startActivity(intent);

                    // The instances here only serve to read each activity's reference field; each
                    // reference that is non-null is finished. This screen finishes only when
                    // MiDouActivity's midou field is set.
                    MidouSettingNetWorkActivity midouSettingNetWorkActivity = new MidouSettingNetWorkActivity();
                    MidouNerworkNext2 midouNerworkNext2 = new MidouNerworkNext2();
                    TraditionActivity1 traditionActivity1 = new TraditionActivity1();
                    TraditionActivity2 traditionActivity2 = new TraditionActivity2();
                    SorftAppActivity sorftApp = new SorftAppActivity();
                    MiDouActivity miDouActivity = new MiDouActivity();
                    if (miDouActivity.midou != null) {
                        finish();
                    }
                    if (midouSettingNetWorkActivity.ActivityA != null) {
                        midouSettingNetWorkActivity.ActivityA.finish();
                    }
                    if (midouNerworkNext2.next2 != null) {
                        midouNerworkNext2.next2.finish();
                    }
                    if (traditionActivity1.ActivityD != null) {
                        traditionActivity1.ActivityD.finish();
                    }
                    if (traditionActivity2.ActivityE != null) {
                        traditionActivity2.ActivityE.finish();
                    }
                    if (sorftApp.sorftApp != null) {
                        sorftApp.sorftApp.finish();
                    }
                } else if (code == 401) {
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);

                    LoginActivity loginActivity = new LoginActivity();
                    if (loginActivity.mActivity == null) {
                        Intent intent2 = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intent2);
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
            MakeLoadingDialog.dismisDialog(context);
        }
    }
}
