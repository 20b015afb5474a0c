/*
 * Lists the current user's locally stored messages of type "702". onCreate first zeroes the unread
 * count on the matching Category rows and broadcasts the change. It then loads the MessagePo rows
 * and wraps them in MsgBean objects that the adapter shows. Everything happens once in onCreate,
 * so the list does not change while the screen is open.
 */
package com.alnevan.midou.MenuFunction.activity.chatActivity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.db.LitePal.po.MessagePo;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.thirdparty.chatmessage.TimeUtil;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class MiDouTeamActivity extends Activity {


	private List<MsgBean> list;
	public String ownId;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mi_dou_team);
		// If no user id is stored this is null, and the queries below are then run with null.
		ownId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MiDouTeamActivity.this.finish();
			}
		});
		ActivityUtils.addActivity(this);
		ContentValues values = new ContentValues();
		values.put("unreadMessageCount", 0);
		// Only Category rows for this user with messageType "702" are reset.
		DataSupport.updateAll(Category.class, values , "ownId = ? and messageType = ?",ownId,"702");
		// 发送广播
		Intent intent = new Intent("android.intent.action.MY_BROADCAST");
		intent.putExtra("msg", "msg");
		PushApplication.context.sendBroadcast(intent);
		// The filter uses own_id and type here, unlike the Category update above.
		List<MessagePo> pro = DataSupport.where("own_id = ? and type = ? ",ownId,"702").find(MessagePo.class);
		LogUtil.d(PushApplication.context, "消息个数："+pro.size());
		list = new ArrayList<MsgBean>();
		for (int i = 0; i < pro.size(); i++) {
			MessagePo messagePo = pro.get(i);
			 String bak01 = messagePo.getBak01();
			 int create_time = messagePo.getCreate_time();
			 String message = messagePo.getMessage();
			MsgBean bean = new MsgBean();
			// The time is stored as a string and parsed back to an int in getView.
			bean.setTime(create_time+"");
			bean.setTitle(bak01);
			bean.setTrext(message);
			// Inserting at the front reverses the query order: rows returned as a, b, c are shown
			// as c, b, a.
			list.add(0, bean);
		}
		TeamAdaper adapter = new TeamAdaper();
		ListView listView = (ListView) findViewById(R.id.team_listView);
		listView.setAdapter(adapter);
	}
	class MsgBean {
		String time;
		String title;
		String trext;
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getTrext() {
			return trext;
		}
		public void setTrext(String trext) {
			this.trext = trext;
		}
	}
	class TeamAdaper extends BaseAdapter {

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holer;
			// A recycled row already carries its ViewHolder as its tag, so its views are not
			// looked up again.
			if (convertView==null) {
				holer = new ViewHolder();
				convertView = View.inflate(PushApplication.context, R.layout.midouteam_item, null);
				holer.title = (TextView) convertView.findViewById(org.litepal.R.id.title);
				holer.text = (TextView) convertView.findViewById(R.id.text);
				holer.titme = (TextView) convertView.findViewById(R.id.datetime);
				convertView.setTag(holer);
			}else {
				holer = (ViewHolder) convertView.getTag();
			}
				holer.title.setText(list.get(position).getTitle());
				holer.text.setText(list.get(position).getTrext());
				// For example, a stored time "1500" is parsed to 1500 and passed to
				// TimeUtil.getChatTime for display.
				holer.titme.setText(TimeUtil.getChatTime(Integer.parseInt(list.get(position).getTime())));
			return convertView;
		}
		
	}
	class ViewHolder {
		ImageView chat_message_icon;
		TextView title;
		TextView text;
		TextView titme;
	}
}
