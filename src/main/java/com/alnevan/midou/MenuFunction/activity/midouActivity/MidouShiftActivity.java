/*
 * Lists the devices in the cached account JSON and lets the user pick the current one. OpenMyjson
 * fills list once, before the adapter is attached, from datas.deviceList in the CommonUtil.MY_JSON
 * preference. BabyAdapter draws each entry and marks the one whose id equals the deviceId extra.
 * Tapping a row stores that id under a per-user key, broadcasts the change and closes the screen.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MidouShiftActivity extends Activity {
    /**
     * Filled only by OpenMyjson during onCreate and never changed afterwards, so the adapter needs
     * no change notifications.
     */
    private List<midouBean> list;
    private ListView baby_list;
    /**
     * Id of the currently selected device, compared with each row's id to decide where the check
     * mark goes.
     */
    private int midouId;
    /**
     * Rows with no avatar URL show the default avatar. Images are cached in memory and on disk,
     * scaled exactly, and decoded as RGB_565, which uses 2 bytes per pixel instead of ARGB_8888's
     * 4.
     */
    DisplayImageOptions fadein_options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.iconfont_touxiang).cacheInMemory(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_midou_shift);
        ActivityUtils.addActivity(this);
        initList();

    }

    private void initList() {
        list = new ArrayList<>();
        String deviceId = getIntent().getStringExtra("deviceId");
        // The deviceId extra must be a decimal integer string; Integer.parseInt throws
        // NumberFormatException for null or other text.
        midouId = Integer.parseInt(deviceId);

        baby_list = (ListView) findViewById(R.id.baby_list);
        RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run before the adapter is created so getCount sees the loaded entries.
        OpenMyjson();
        final BaseAdapter channeladapter = new BabyAdapter();
        baby_list.setAdapter(channeladapter);
        baby_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int selectID = list.get(position).getId();
                String userId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID,null);

                // The key is the user id followed by "SELECT_MIDOU_ID". For example, user "12"
                // picking device 34 stores "34" under "12SELECT_MIDOU_ID". With no stored user id,
                // concatenation gives "nullSELECT_MIDOU_ID".
                SharedPreUtil.putString(PushApplication.context,userId+"SELECT_MIDOU_ID"
                        ,""+selectID);
                // Receivers of this custom action get the new id as the string extra "midouId".
                // The screen finishes at once, without waiting for any listener.
                Intent intent = new Intent("android.intent.action.Photo_change");
                intent.putExtra("msg","咪豆切换");
                intent.putExtra("midouId",""+selectID);
                PushApplication.context.sendBroadcast(intent);
                finish();
            }
        });
    }


     class BabyAdapter extends BaseAdapter {
        @Override
        public long getItemId(int arg0) {
            // The row position doubles as the item id.
            return arg0;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            BabayHolder holder;
            // The holder is kept in the view tag, so findViewById runs only when a row is first
            // inflated.
            if (view == null) {
                holder = new BabayHolder();
                view = View.inflate(PushApplication.context,
                        R.layout.baby_list_item, null);
                holder.pic = (RoundImageView) view.findViewById(R.id.midou_icon);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.ok = (ImageView) view.findViewById(R.id.ok);
                view.setTag(holder);
            } else {
                holder = (BabayHolder) view.getTag();
            }
            
            midouBean midouBean = list.get(position);
            String name = midouBean.getName();
            String pic = midouBean.getPic();
            int id = midouBean.getId();
            // 当前选中的咪豆显示勾选标记
            if (id==midouId){
                holder.ok.setVisibility(View.VISIBLE);
            }else {
                holder.ok.setVisibility(View.GONE);
            }
            holder.name.setText(name);
            ImageLoader.getInstance().displayImage(pic, holder.pic, fadein_options);
          
            return view;
        }
    }

    class BabayHolder {
        //头像icon
        RoundImageView pic;
        TextView name;
        ImageView ok;
    }

    private void OpenMyjson() {
        String myjson = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
        JSONObject jsonObject = null;
        try {
            // Any exception here, such as a missing key or non-numeric deviceId, is caught and
            // printed. Entries added before the failing element stay, so the list may be partial
            // or empty.
            jsonObject = new JSONObject(myjson);
            LogUtil.d(PushApplication.context,"jsobject:"+jsonObject);
            JSONObject datas = jsonObject.getJSONObject("datas");
            JSONArray deviceList = datas.getJSONArray("deviceList");
            for(int i=0;i < deviceList.length();i++){
                JSONObject jsonObject1 = deviceList.getJSONObject(i);
                String deviceAvatar = jsonObject1.getString  ("deviceAvatar");
                String nickName = jsonObject1.getString ("nickName");
                int deviceId = jsonObject1.getInt("deviceId");
                
                midouBean midouBean = new midouBean();
                midouBean.setId(deviceId);
                midouBean.setName(nickName);
                midouBean.setPic(deviceAvatar);
                list.add(midouBean);
                
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one device's id, nickname and avatar URL.
     */
    class midouBean{
        String name;
        String pic;
        int id;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
