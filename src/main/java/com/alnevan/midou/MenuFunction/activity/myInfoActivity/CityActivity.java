/*
 * Lists the cities of one province and, when one is tapped, saves it as the user's area on the
 * server and in shared preferences. onCreate takes the province code and name from the intent and
 * posts for that province's regions; CityInfo flattens the reply into cityList and binds it
 * through CityAdater. A row tap stores the chosen name in region_name and posts the region code;
 * UpAdress, on a zero code, writes proName and region_name to preferences and closes the screen.
 * Network failures are ignored, leaving the list empty or the screen open.
 */
package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.adapter.MyBaseAdapter;
import com.alnevan.midou.MenuFunction.bean.myBean.CityBean;
import com.alnevan.midou.http.HttpRequest.HttpManager;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityActivity extends Activity {
    private RelativeLayout rl_back;
    private ListView lv_city;
    private ArrayList<CityBean> list = new ArrayList<CityBean>();
    private ListView lv_pro;
    private ListView lv_back;
    private String proName;
    public ArrayList<CityBean> cityList;
    private LinearLayout pro_list;
    private LinearLayout city_list_list;
    private RelativeLayout back;
    /**
     * Written by each row tap and read when an upload reply arrives, so if several taps go out
     * before a reply, the name of the last tap is the one saved.
     */
    private String region_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list);
        //添加到堆栈
        ActivityUtils.addActivity(this);
        Intent intent = getIntent();
        String procode = intent.getStringExtra("procode");
        // Not sent to the server; kept only to be saved as the province once an upload succeeds.
        proName = intent.getStringExtra("proName");

        cityList = new ArrayList<CityBean>();

        rl_back = (RelativeLayout) findViewById(R.id.city_back);
        lv_city = (ListView) findViewById(R.id.lv_city);


        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityActivity.this.finish();
            }
        });

        HashMap<String, Object> params = new HashMap<String, Object>();
        // The province code travels in the URL path, while region_code goes in the body as 0.
        params.put("region_code", 0);
        new CityInfo().sendHttpUtilsPost(PushApplication.context, URLData.CIYT_LIST + procode, params);


    }


    class CityInfo extends HttpManager2 {
        @Override
        public void handlerUrlFailse(Context context) {

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "城市的返回：" + jsonObject);
            try {

                String code = jsonObject.getString("code");
                Integer intCode = Integer.valueOf(code);
                if (intCode == 0) {

                    JSONObject datas = jsonObject.getJSONObject("datas");
                    // Each key of datas holds an array of entries with region_code and
                    // region_name; all arrays are merged into one list in key iteration order,
                    // e.g. keys holding 2 and 3 cities give 5 rows.
                    Iterator<String> iterator = datas.keys();
                    while (iterator.hasNext()) {

                        String next = iterator.next();
                        JSONArray jsonArray = datas.getJSONArray(next);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String region_code = jsonObject1.getString("region_code");
                            String region_name = jsonObject1.getString("region_name");
                            CityBean pro = new CityBean();

                            pro.setRegion_code(region_code);
                            pro.setRegion_name(region_name);
                            LogUtil.d(PushApplication.context, "城市名----------：" + region_name);
                            cityList.add(pro);
                        }
                    }
                    CityAdater adapter = new CityAdater(cityList);
                    lv_city.setAdapter(adapter);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    class CityAdater extends MyBaseAdapter<CityBean> {

        public CityAdater(ArrayList cityList) {
            super(cityList);
            // getView and the row click read list, which is set here to the passed cityList.
            this.list = cityList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and then reused; the ViewHolder kept in the tag avoids
            // repeating findViewById on every bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(PushApplication.context, R.layout.city_item, null);
                holder.tv_city_item = (TextView) convertView.findViewById(R.id.tv_city_item);
                holder.city_res = (RelativeLayout) convertView.findViewById(R.id.city_res);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_city_item.setText(list.get(position).getRegion_name());


            // A fresh listener is set on every bind, so a recycled row acts on the position it now
            // shows.
            holder.city_res.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    region_name = list.get(position).getRegion_name();

                    HashMap<String, Object> params1 = new HashMap<String, Object>();
                    // The server gets the logged-in user id and the region code as area; the
                    // region name is kept only locally.
                    params1.put("id", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                    params1.put("area", list.get(position).getRegion_code());
                    new UpAdress().sendHttpUtilsPost(PushApplication.context, URLData.PERSONREMARK, params1);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView tv_city_item;
            RelativeLayout city_res;
        }
    }

    class UpAdress extends HttpManager {
        @Override
        public void noNet(Context context) {

        }

        @Override
        public void handlerUrlSuccess(Context context, String result) {
            LogUtil.d(PushApplication.context, "上传地址的返回：" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");
                // Only code 0 updates preferences and closes; any other code, or a reply that
                // fails to parse, leaves the screen open so another city can be tapped.
                if (code == 0) {
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.PROVINCE, proName);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.CITY, region_name);
                    CityActivity.this.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void handlerUrlFailse(Context context) {

        }
    }
}
