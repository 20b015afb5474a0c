/*
 * Shows one row per province from a list of ProBean entries, putting each region name into a
 * reused row view. Tapping a row's container opens CityActivity with that entry's region code and
 * name as the "procode" and "proName" extras. Inflation, logging and the launch all go through the
 * app-wide PushApplication.context rather than the parent's context.
 */
package com.alnevan.midou.MenuFunction.adapter.myAdapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.CityActivity;
import com.alnevan.midou.MenuFunction.adapter.MyBaseAdapter;
import com.alnevan.midou.MenuFunction.bean.myBean.ProBean;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.ToastUtil;

import java.util.ArrayList;

/**
 * Description : 省份适配器
 */
public class ProAdapter extends MyBaseAdapter<ProBean> {
        public ProAdapter(ArrayList<ProBean> list){
            super(list);
            // Sets the list field that getView and the click listener read by position.
            this.list=list;
            ToastUtil.showToast(PushApplication.context,list.size()+"");
        }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            // A null convertView means there is no row to recycle, so the layout is inflated and
            // its views are cached in a ViewHolder stored as the tag; otherwise the cached holder
            // is read back from the tag.
            if (convertView==null){
                holder=new ViewHolder();
                convertView=View.inflate(PushApplication.context, R.layout.pro_item,null);
                holder.tv_pro_item=(TextView)convertView.findViewById(R.id.tv_pro_item);
                holder.rl_city=(RelativeLayout)convertView.findViewById(R.id.rl_city);
                convertView.setTag(holder);
            }else {
                holder=(ViewHolder)convertView.getTag();
            }
            ProBean proBean=list.get(position);
            proBean.getRegion_code();
            String regionName=proBean.getRegion_name();
            holder.tv_pro_item.setText(regionName);
            LogUtil.d(PushApplication.context,"省份--------："+regionName);
            // 点击item时通过intent把省代码传递下去
            holder.rl_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PushApplication.context, CityActivity.class);
                    // The launch comes from an application context, not an Activity, and Android
                    // requires such a start to carry the new-task flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("procode", list.get(position).getRegion_code());
                    intent.putExtra("proName", list.get(position).getRegion_name());
                    PushApplication.context.startActivity(intent);
                }
            });
    return convertView;
    }
    class ViewHolder{
        TextView tv_pro_item;
        RelativeLayout rl_city;
    }

}
