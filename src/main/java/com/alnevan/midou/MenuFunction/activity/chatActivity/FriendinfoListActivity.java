/*
 * Lets the user pick friends to add to a chat channel. onCreate reads the channel id and requests
 * the candidate list with GetFriendlist. That handler flattens the grouped response into mList and
 * attaches AddFriendAdapter to the list view. Tapping a row toggles its check mark and adds or
 * removes an entry in map3, except for people already in the channel. Save posts map3 through
 * AddFriend, which closes the screen when the server answers with code 0, while a 401 from the
 * list request logs the user out.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Activity;
import android.content.Context;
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
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.http.HttpRequest.HttpManager;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendinfoListActivity extends Activity {
    //绑定UI
    private RelativeLayout list_back;
    private TextView save;
    private ListView lv;
    private  List<FriendBean> mList;
    private AddFriendAdapter adapter;
    /**
     * Entry built for the most recent selection; it is reassigned on every pick, so each value in
     * map3 is its own map.
     */
    private Map<String,Object> map2;
    private String channleId;
    /**
     * Current selections, keyed by user id as a string, each value being a map with userId and
     * userType 1; it drives the check marks and is the body sent on save.
     */
    Map<String,Object> map3=new HashMap<String,Object>();
    private ArrayList<String> list;
    private ArrayList<String> idList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendinfo_list);
        ActivityUtils.addActivity(this);
        idList=getIntent().getStringArrayListExtra("idList");
        channleId=getIntent().getStringExtra("channleId");
        list=new ArrayList<>();
        MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
        // The channel id is appended to the list URL; each returned entry's exist flag refers to
        // that channel.
        new GetFriendlist().sendHttpUtilsGet(getApplicationContext(), URLData.GET_CHANNLE_INFO_LIST+channleId, new HashMap<String, Object>());
        initView();
        initData();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }
    //数据初始化
    private void initData() {
        //返回
        list_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //保存
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty selection is sent; otherwise a toast says no contact was
                // chosen.
                if(map3.size()>0){
                    Map<String,Object> map = new HashMap<>();
                    map.put("id",channleId);
                    // The whole selection map goes out as userList; choosing users 12 and 34 sends
                    // id set to the channel id and userList {"12": {userId: "12", userType: 1},
                    // "34": {userId: "34", userType: 1}}.
                    map.put("userList",map3);//添加好友的id
                    new AddFriend().sendHttpUtilsPost(PushApplication.context, URLData.ADD_FRIEND_TO_CHANNLE+channleId,map);
                }else{
                    ToastUtil.showToast(PushApplication.context,"没有选择联系人");
                }

            }
        });


    }
    /**
     * 初始化UI
     */
    private void initView() {
        list_back=(RelativeLayout) findViewById(R.id.list_back);
        save=(TextView)findViewById(R.id.save);
        lv=(ListView)findViewById(R.id.lv);
    }
    /**
     * 获取好友
     */
    class GetFriendlist extends HttpManager {
        @Override
        public void noNet(Context mContext) {
            MakeLoadingDialog.dismisDialog(mContext);
            MakeLoadingDialogFail fail = new MakeLoadingDialogFail(FriendinfoListActivity.this);
            fail.show("网络故障，请检查下网络");
            fail.dismiss(2000);
        }
        @Override
        public void handlerUrlSuccess(Context mContext, String response) {
            LogUtil.d(PushApplication.context, "在添加群好友选择页面好友列表返回的结果：" + response);
            MakeLoadingDialog.dismisDialog(mContext);//关闭加载框
            try {
                JSONObject jsonObject=new JSONObject(response);
                int code=jsonObject.getInt("code");
                if (code == 0) {
                    //将好友列表信息保存到本地
                    SharedPreUtil.putString(PushApplication.context,CommonUtil.FRIEND_LIST_INFO, response);
                    //存放bean对象的集合
                    mList = new ArrayList<>();
                    adapter=new AddFriendAdapter();
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    //把一个对象中所有的键循环到迭代器
                    Iterator<String> it = datas.keys();
                    //遍历
                    while (it.hasNext()) {
                        String s = it.next();
                        //获取到键之后在从对象集合中取到对应键的数组
                        JSONArray jsonArray = datas.getJSONArray(s);
                        //然后依次循环出数组的内容
                        for (int m = 0; m < jsonArray.length(); m++) {
                            //单个对象
                            JSONObject json = jsonArray.getJSONObject(m);
                            String userId=json.getString("userId");
                            list.add(userId);
                            String nickName = json.getString("nickName");
                            String userAvatar = json.getString("userAvatar");
                            // exist 1 marks someone already in the channel; the adapter uses it to
                            // show the marker and to block selection.
                            int exist = json.getInt("exist");//是否已经在群了，0=不在，1=在
                            FriendBean fb = new FriendBean();
                             fb.setExistNum(exist);
                            fb.setAvatar(userAvatar);
                            fb.setName(nickName);
                            fb.setUserId(userId);
                            //循环逐一的添加对应数据
                            mList.add(fb);
                        }
                    }


                    // The adapter is attached only after mList is filled, so getCount sees every
                    // entry on first layout.
                    lv.setAdapter(adapter);
                } else if (code == 401) {
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    LoginActivity login = new LoginActivity();
                    if (login.mActivity == null) {
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout= true;
                    }
                    //退出所有活动
                    ActivityUtils.finishAllActivity();

                }
            } catch (Exception e) {
                // A parse failure here leaves the list without an adapter; the loading dialog was
                // already closed above.
                e.printStackTrace();
            }
        }


        @Override
        public void handlerUrlFailse(Context mContext) {
            MakeLoadingDialog.dismisDialog(mContext);
            MakeLoadingDialogFail fail = new MakeLoadingDialogFail(FriendinfoListActivity.this);
            fail.show("网络故障，请检查下网络");
            fail.dismiss(2000);
        }
    }

    /**
     * One row's data: the friend's id, nickname, avatar URL and the exist flag copied from the
     * response.
     */
    class FriendBean
    {
        String userId;
        String name;
        String avatar;
        int existNum;
        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }



        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }


        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getExistNum() {
            return existNum;
        }

        public void setExistNum(int existNum) {
            this.existNum = existNum;
        }
    }
    /**
     * Views of one list row, kept in the row's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder
    {
        ImageView avator, box;
        TextView name,select;
        RelativeLayout item_relative;
    }
    /**
     * Adapter over mList; all selection state lives in map3 rather than in the row views, because
     * ListView recycles rows.
     */
    class AddFriendAdapter extends BaseAdapter
    {
        boolean ischeck = true;
        private String userId;

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public Object getItem(int position) {

            return mList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView==null)
            {
                holder = new ViewHolder();
                convertView = View.inflate(PushApplication.context, R.layout.add_friend_channle_list, null);
                holder.avator =(ImageView)convertView.findViewById(R.id.avator);
                holder.name =(TextView)convertView.findViewById(R.id.content_txt);

                holder.select=(TextView)convertView.findViewById(R.id.oval_btn_image);

                holder.box =(ImageView) convertView.findViewById(R.id.box);
                holder.item_relative=(RelativeLayout)convertView.findViewById(R.id.item_relative);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }

            // Missing avatar URLs fall back to the default head icon; images are cached in memory
            // and on disk and decoded as RGB_565.
            DisplayImageOptions fadein_options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.iconfont_touxiang).cacheInMemory(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
            final FriendBean friendBean=mList.get(position);
            // Overwritten by every bound row, so it holds the id of whichever row was bound last;
            // the click handler relies on the captured friendBean instead.
            userId = friendBean.getUserId();
            final int existNum = friendBean.getExistNum();
            if(existNum==1){
                holder.select.setVisibility(View.VISIBLE);
            }else{
                holder.select.setVisibility(View.GONE);
            }
            // Restores the check mark from map3 on every bind; without this a recycled row would
            // show the previous occupant's mark.
            holder.box.setVisibility(map3.containsKey(""+ friendBean.getUserId()) ? View.VISIBLE : View.GONE);
            ImageLoader.getInstance().displayImage(friendBean.getAvatar(), holder.avator, fadein_options);
            holder.name.setText(friendBean.getName());
            holder.item_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String  userId2= friendBean.getUserId();
                    //先判断是否已经在群中
                   int s= holder.select.getVisibility();
                   if(s==View.GONE){
                       //判断是否选择为添加好友，
                       int f=holder.box.getVisibility();
                       if(f==View.VISIBLE){
                           //改为隐藏
                           holder.box.setVisibility(View.GONE);
                           //同时在map3中去掉该值
                           for (Iterator<String> iterator = map3.keySet().iterator(); iterator.hasNext();) {
                               String key = iterator.next();
                               int integer3=Integer.parseInt(key);
                               if(integer3==Integer.valueOf(userId2)){
                                   iterator.remove();
                               }
                           }
                       }else{
                           //做相反的操作新增一个集合加对于的key与value值即可
                           holder.box.setVisibility(View.VISIBLE);
                           map2 = new HashMap<>();
                           map2.put("userId",userId2);
                           map2.put("userType",1);
                           // The key is the id as a string, matching the containsKey lookup in the
                           // bind step.
                           map3.put(""+ userId2, map2);
                       }
                   }else{
                       ToastUtil.showToast(PushApplication.context,"不能添加");
                   }
                }
            });
            return convertView;

        }
    }
    /**
     * Save-request handler: on code 0 it toasts success and closes the picker; any other code
     * leaves the screen open.
     */
    class AddFriend extends HttpManager2 {

        @Override
        public  void handlerUrlFailse(Context mContext) {
            }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObj) {
            LogUtil.d(PushApplication.context, "添加群成员的返回：" + jsonObj);
            try {
                int code = jsonObj.getInt("code");
                if(code==0){
                    ToastUtil.showToast(PushApplication.context,"添加成功");
                    finish();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
