/*
 * ListView adapter that draws each channel bean as a row from baby_item, with an icon picked by
 * channel number and the remark as its name. Rows are recycled through a ViewHolder kept in the
 * view's tag, so the child views are looked up only once for each inflated row.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.MenuFunction.adapter.MyBaseAdapter;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;

import java.util.ArrayList;

/**
 * 这是装有 头像 昵称  头像标志的 adapter
 *
 */
public class SelectChannleAdapter extends MyBaseAdapter<SelectChannleActivity.ListenerBabyBean>{
	public SelectChannleAdapter(ArrayList<SelectChannleActivity.ListenerBabyBean> list) {
		super(list);
		// Stores the list in the field that getView reads by position.
		this.list=list;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// A null convertView means no row is available for reuse: inflate one and cache its views
		// in a new holder; otherwise take the holder from the tag.
		if (convertView==null) {
			holder=new ViewHolder();
			// Inflated with the application context and no parent view.
			convertView=View.inflate(PushApplication.context, R.layout.baby_item, null);
			holder.ll_item=(LinearLayout) convertView.findViewById(R.id.ll_listenerbaby_item);
			holder.iv_icon=(ImageView) convertView.findViewById(R.id.iv_baby_item_icon);
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_baby_item_names);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		SelectChannleActivity.ListenerBabyBean listenerBabyBean = list.get(position);
		int channel = listenerBabyBean.getChannel();
		// Channels 1 to 9 each map to their own icon; any other value, e.g. 0, sets no image, so a
		// recycled row keeps the icon it showed before.
		if(channel==1){
			holder.iv_icon.setImageResource(R.drawable.listener_one);
		}
		else if(channel==9){
			holder.iv_icon.setImageResource(R.drawable.listener_nine);
		}
		else if(channel==2){
			holder.iv_icon.setImageResource(R.drawable.listener_second);
		}
		else if(channel==3){
			holder.iv_icon.setImageResource(R.drawable.listener_three);
		}
		else if(channel==4){
			holder.iv_icon.setImageResource(R.drawable.listener_four);
		}
		else if(channel==5){
			holder.iv_icon.setImageResource(R.drawable.listener_five);
		}
		else if(channel==6) {
			holder.iv_icon.setImageResource(R.drawable.listener_six);
		}
		else if(channel==7){
			holder.iv_icon.setImageResource(R.drawable.listener_seven);
		}
		else if(channel==8){
			holder.iv_icon.setImageResource(R.drawable.listener_eight);
		}
		// The remark is the channel's nickname, the same value the activity passes on as
		// "nickName".
		holder.tv_name.setText(list.get(position).getRemark());
		return convertView;
	}
	/**
	 * Caches a row's views so that a reused row needs no findViewById calls.
	 */
	class ViewHolder{
		LinearLayout ll_item;
		ImageView iv_icon;
		TextView tv_name;
	}
}
