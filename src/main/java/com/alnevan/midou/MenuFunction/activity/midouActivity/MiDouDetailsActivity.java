/*
 * Shows a contact's picture and name passed in the intent. Tapping bt shows a loading dialog and
 * requests that contact's channel map. On a code 0 reply the handler opens SendChatActivity
 * directly for one channel, or lets the user pick from a dialog when there are several. Code 401
 * clears the stored session and returns to login, and a network failure shows a message that
 * closes itself.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.MenuFunction.activity.chatActivity.ContactsActivity;
import com.alnevan.midou.MenuFunction.activity.chatActivity.SendChatActivity;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MiDouDetailsActivity extends FragmentActivity implements View.OnClickListener{
	private String midou_pic;
	private String midou_name;
	private String midou_id;
	private ImageView midou_details_image;
	private TextView midou_name1;
	private Button bt;
	RelativeLayout midou_details_back_relativelayout;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.midou_details_layout);
		// Registration lets ActivityUtils.finishAllActivity in the 401 path close this screen too.
		ActivityUtils.addActivity(this);
		Intent intent=getIntent();
		midou_pic=intent.getStringExtra("midou_pic");
		midou_name=intent.getStringExtra("midou_name");
		midou_id=intent.getStringExtra("midou_id");
		// Runs after the extras are read, because init displays midou_pic and midou_name.
		init();
	}
	public void init(){
		midou_details_back_relativelayout=(RelativeLayout) findViewById(R.id.midou_details_back_relativelayout);
		midou_details_image=(ImageView) findViewById(R.id.midou_details_image);
		midou_name1=(TextView) findViewById(R.id.midou_name);
		bt=(Button) findViewById(R.id.bt);
		ImageLoader.getInstance().displayImage(midou_pic, midou_details_image);
		midou_name1.setText(midou_name);
		setOnClick();
		
	}
	public void setOnClick(){
		midou_details_back_relativelayout.setOnClickListener(this);
		bt.setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.midou_details_back_relativelayout:
			finish();
			break;
		case R.id.bt:
			// A dialog is shown on each tap; both handler callbacks dismiss it before doing
			// anything else.
			MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
			new GetMidouInfo().sendHttpUtilsGet(PushApplication.context, URLData.CITACT_MIODU_INFO+midou_id,
				new HashMap<String, String>());
			break;
		default:
			break;
		}
		
	}
	
	class MidouBean{
		String id;
		String nick_name;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getNick_name() {
			return nick_name;
		}
		public void setNick_name(String nick_name) {
			this.nick_name = nick_name;
		}
		
	}
	
	class GetMidouInfo extends HttpManager2{
		/**
		 * Keep the last key and value from the loop so the single-channel branch can use them as
		 * userId and nickName.
		 */
		private String next;
		private String value;
		
		@Override
		public void handlerUrlSuccess(Context cxt, JSONObject jsonObject) {
			MakeLoadingDialog.dismisDialog(MiDouDetailsActivity.this);
			LogUtil.d(PushApplication.context, "咪豆详情的返回："+jsonObject);
			// Fresh lists for each response, filled in parallel so one index gives one channel's
			// id and name.
			List<MidouBean> list=new ArrayList<>();
			List<String> mList1=new ArrayList<String>();
			List<String> mList2=new ArrayList<String>();
			
			try {
				int code=jsonObject.getInt("code");
				if(code==0){
					JSONObject obj = jsonObject.getJSONObject("datas");
					JSONObject channelList = obj.getJSONObject("channelList");
				    
					Iterator<String> keys = channelList.keys();
					
					
					while(keys.hasNext()){

					    next = keys.next();
						
						// A getString failure here throws to the outer catch, so the whole reply
						// is dropped and no chat opens.
						value = channelList.getString(next);
						
						MidouBean bean=new MidouBean();
						bean.setId(next);
						bean.setNick_name(value);
						
						list.add(bean);
						mList1.add(next);
						mList2.add(value);
						
					}
				final Intent intent=new Intent(MiDouDetailsActivity.this, SendChatActivity.class);
				// With zero channels neither branch runs and the screen stays open.
				if (list.size()==1) {
					intent.putExtra("ownId", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID,null));
					intent.putExtra("userId", next);
					intent.putExtra("type", "2");
					intent.putExtra("avatar","");
					intent.putExtra("nickName",value);
					startActivity(intent);
					finish();
				}else if (list.size()>1) {

						 final Object[] objects = mList2.toArray();  
						 // Converts the names to String[] for setItems; the tapped position
						 // indexes both mList1 and objects.
						 String[] strs = Arrays.asList(objects).toArray(new String[0]);
						
						 AlertDialog.Builder builder=new AlertDialog.Builder(MiDouDetailsActivity.this,AlertDialog.THEME_HOLO_LIGHT);
						 builder.setTitle("选择一个频道");
						
						 builder.setItems(strs, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String s = mList1.get(which);
								intent.putExtra("ownId", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID,null));
								intent.putExtra("userId", ""+s);
								intent.putExtra("type","2");
								intent.putExtra("avatar","");
								intent.putExtra("nickName",(String)objects[which]);
								startActivity(intent);
								// Only after a pick from the dialog, the contacts screen is
								// finished through its static reference before this screen
								// finishes.
								new ContactsActivity();
								ContactsActivity.contactActivity.finish();
								finish();
							}
							});
						 
						 builder.show();
				}
	
				
				}else if (code==401) {
					// Same session reset as for 401 elsewhere: clears the user id and token, opens
					// login only when none is active, and closes all registered activities.
					SharedPreUtil.putString(PushApplication.context, "nologin", "24");
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
					new LoginActivity();
					if (LoginActivity.mActivity==null) {
						Intent intent=new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						startActivity(intent);
						CommonUtil.CHECK=false;
						CommonUtil.isout=true;
					}
					ActivityUtils.finishAllActivity();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void handlerUrlFailse(Context cxt) {
			// Closes the loading dialog, then shows a network error message that dismisses itself
			// after 2000 ms.
			MakeLoadingDialog.dismisDialog(MiDouDetailsActivity.this);
			MakeLoadingDialogFail fail=new MakeLoadingDialogFail(MiDouDetailsActivity.this);
			fail.show("网络故障，请检查下网络");
			fail.dismiss(2000L);
		}
			
	}
}
