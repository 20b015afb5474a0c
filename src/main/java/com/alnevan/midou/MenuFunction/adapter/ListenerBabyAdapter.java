/*
 * Binds each ListenerBabyBean in the list to a baby_item row. The icon drawable is chosen from the
 * bean's channel number and the name comes from its remark, except on the first row, which always
 * shows a fixed label. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.alnevan.midou.MenuFunction.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouListenerBabyActivity;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;

import java.util.ArrayList;

public class ListenerBabyAdapter extends MyBaseAdapter<MidouListenerBabyActivity.ListenerBabyBean>{

    public ListenerBabyAdapter(ArrayList<MidouListenerBabyActivity.ListenerBabyBean> list) {
        super(list);
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        // The three child views are looked up only for a freshly inflated row; a recycled
        // convertView reuses the holder stored in its tag.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(PushApplication.context, R.layout.baby_item, null);
            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_listenerbaby_item);
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_baby_item_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_baby_item_names);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MidouListenerBabyActivity.ListenerBabyBean bean = list.get(position);
        int channel = bean.getChannel();
        // Channels 1 through 9 each select their own drawable. Any other value sets no image, so
        // the ImageView keeps what it already showed, which on a recycled row is the previous
        // item's icon.
        if (channel == 1){
            holder.iv_icon.setImageResource(R.drawable.listener_one);
        } else if (channel == 9){
            holder.iv_icon.setImageResource(R.drawable.listener_nine);
        }else if (channel == 2){
            holder.iv_icon.setImageResource(R.drawable.listener_second);
        } else if (channel == 3){
            holder.iv_icon.setImageResource(R.drawable.listener_three);
        } else if (channel == 4){
            holder.iv_icon.setImageResource(R.drawable.listener_four);
        } else if (channel == 5){
            holder.iv_icon.setImageResource(R.drawable.listener_five);
        } else if (channel == 6){
            holder.iv_icon.setImageResource(R.drawable.listener_six);
        } else if (channel == 7){
            holder.iv_icon.setImageResource(R.drawable.listener_seven);
        } else if (channel == 8){
            holder.iv_icon.setImageResource(R.drawable.listener_eight);
        }
        // Position 0 ignores the bean's remark and shows the fixed label; every later row shows
        // getRemark().
        if (position==0) {
            holder.tv_name.setText("家庭圈");
        }else {
            holder.tv_name.setText(list.get(position).getRemark());
        }
        return convertView;
    }

    class ViewHolder{
        ImageView iv_icon;
        TextView tv_name;
        LinearLayout ll_item;
    }
}
