/*
 * Runs the main story screen, a pull-to-refresh list with a banner header, share, search and cloud
 * collection buttons. The story list request fills the banner image and the sift entries. It also
 * uses the banner id to request the daily story, whose reply fills the *Day fields. Tapping the
 * banner passes those fields to VoiceBroadCastActivity. Pulling down clears the list and repeats
 * the story list request. The back key exits only when pressed twice within two seconds.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.adapter.storyAdapter.StroyActivityAdapter;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.MenuFunction.bean.storyBean.StoryData;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.RefreshListViewViewPager;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryActivity extends FragmentActivity implements android.view.View.OnClickListener{
	StroyActivityAdapter adapter;
	/**
	 * Passed to the adapter by reference, so it is cleared and refilled in place, and each change
	 * is followed by notifyDataSetChanged.
	 */
	List<StoryData> mLists=new ArrayList<StoryData>();
	/**
	 * The *Day fields stay null until a DayStoryInterface reply with code 0 sets them. A banner
	 * tap before then passes null extras.
	 */
	private String address,type,descriptionDay,nameDay,idDay,durationDay,addressDay;
	private String num,name,cover,description;
	String userId;
	String token;
	boolean isRefresh=false;
	ImageView body_image;
	RelativeLayout story_share_relative,search_story_relative;
	TextView story_collection;
	LinearLayout body_linearlayout;
	RefreshListViewViewPager story_list;
	/**
	 * lasttime and clicknum drive the double back press exit in onKeyDown.
	 */
	long lasttime = System.currentTimeMillis();
	int clicknum = 0; 
	  @Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.story_layout);
		ActivityUtils.addActivity(this);
		// Both are read with null as the default when nothing is stored.
		userId = SharedPreUtil.getString(getApplicationContext(), CommonUtil.USER_ID, null);
		token = SharedPreUtil.getString(getApplicationContext(), CommonUtil.TOKEN, null);
		StoryActivityInterface storyActivityInterface = new StoryActivityInterface();
		// Both handlers use story_list and adapter, which init assigns right after this call.
		storyActivityInterface.sendHttpUtilsGet(PushApplication.context, URLData.STORYLIST, new HashMap<String, Object>());
		init();

	}
	private void init() {
		story_list = (RefreshListViewViewPager) findViewById(R.id.story_list);
		story_collection = (TextView) findViewById(R.id.story_collection);
		story_list.setOnRefresh(new RefreshListViewViewPager.OnRefresh() {
			@Override 
			public void ontopRefresh() {
				story_list.setRefreshTime("刚刚");
				// The list is cleared now and again when the response arrives, since each response
				// replaces the whole list. A response still pending from an earlier load cannot leave duplicates.
				mLists.clear();
				adapter.notifyDataSetChanged();
				StoryActivityInterface storyActivityInterface = new StoryActivityInterface();
				storyActivityInterface.sendHttpUtilsGet(PushApplication.context, URLData.STORYLIST, new HashMap<String, Object>());
				isRefresh=true;
			}
		});
		// The banner and button views are found inside story_list rather than in the activity
		// layout.
		body_linearlayout = (LinearLayout) story_list.findViewById(R.id.body_linearlayout);
		body_image = (ImageView) story_list.findViewById(R.id.body_image);
		story_share_relative = (RelativeLayout) story_list.findViewById(R.id.story_share_relative);
		search_story_relative = (RelativeLayout) story_list.findViewById(R.id.search_story_relative);
		adapter=new StroyActivityAdapter(this, mLists);
		body_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PushApplication.context,VoiceBroadCastActivity.class);
				intent.putExtra("address", addressDay);
				// The "cover" extra takes the banner image address, not the daily story's own
				// cover. "num" takes the daily story id.
				intent.putExtra("cover", address);
				intent.putExtra("description", descriptionDay);
				intent.putExtra("name", nameDay);
				intent.putExtra("num", idDay);
				intent.putExtra("Storytype", "1");
				startActivity(intent);
			} 
		}); 
		story_list.setAdapter(adapter); 
		setOnClick();
	}
	public void setOnClick(){
		story_share_relative.setOnClickListener(this);
		search_story_relative.setOnClickListener(this);
		story_collection.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Each of the three buttons opens its own screen; any other view id is ignored.
		switch (v.getId()) {
		case R.id.search_story_relative:
			Intent intent = new Intent(StoryActivity.this, SearchStoryActivity.class);
			startActivity(intent);
			break;
		case R.id.story_share_relative:
			Intent intentShare = new Intent(StoryActivity.this, StoryShareActivity.class);
			startActivity(intentShare);
			break;
		case R.id.story_collection:
			Intent intent2 = new Intent(StoryActivity.this, CloudActivity.class);
			startActivity(intent2);
			break;
		}
	}
	class StoryActivityInterface extends HttpManager2 {  
		/**
		 * Holds the banner id read from the reply, and it is appended to the daily story URL.
		 */
		private String id;

		@Override
		public void handlerUrlFailse(Context mContext) {
			// Failure leaves mLists as it was, so after a pull-down, which already cleared it, the
			// list stays empty.
			Toast.makeText(StoryActivity.this, "请求服务器失败", Toast.LENGTH_LONG).show();
			isRefresh=false;
			story_list.completeRefresh();
		}

		@Override
		public void handlerUrlSuccess(Context mContext, JSONObject jsonObj) {
			LogUtil.d(PushApplication.context,"故事接口请求的返回："+jsonObj);
			// Each response carries the whole list, so it replaces the entries. The flag is reset
			// before parsing.
			mLists.clear(); 
			isRefresh=false;
			try {
				JSONObject datas = jsonObj.getJSONObject("datas");
				//轮播
				JSONArray banner=datas.getJSONArray("banner");
				LogUtil.d(PushApplication.context,"bananer   返回："+banner.toString());
				for (int i = 0; i < banner.length(); i++) {
					address = banner.getJSONObject(0).getString("address");
					type = banner.getJSONObject(0).getString("type");
					id = banner.getJSONObject(0).getString("id");
					ImageLoader.getInstance().displayImage(address, body_image, ImageLoaderOptions.round_options2);
				}
				//日间故事接口
				new DayStoryInterface().sendHttpUtilsGet(PushApplication.context, URLData.EVERYDAY_STORY+id, new HashMap<String, Object>());

				//筛选
				JSONArray sift=datas.getJSONArray("sift");
				// Each sift entry needs id, name, cover, description and address. A missing key
				// stops the parse, and the catch refreshes the adapter and completes the refresh.
				for (int i = 0; i < sift.length(); i++) {
					StoryData bean=new StoryData();
					bean.num=sift.getJSONObject(i).getString("id");
					bean.name=sift.getJSONObject(i).getString("name");
					bean.cover=sift.getJSONObject(i).getString("cover");
					bean.description=sift.getJSONObject(i).getString("description");
					bean.address=sift.getJSONObject(i).getString("address");
					mLists.add(bean);
				}
				// Both the success path and the catch refresh the adapter and end the pull-down
				// animation, so a malformed reply does not leave the spinner running.
				adapter.notifyDataSetChanged();
				story_list.completeRefresh();
			} catch (JSONException e) {
				e.printStackTrace();
				adapter.notifyDataSetChanged();
				story_list.completeRefresh();
			}
		}


	}
	class DayStoryInterface extends HttpManager2 {

		@Override
		public void handlerUrlFailse(Context mContext) {
		}

		@Override
		public void handlerUrlSuccess(Context mContext, JSONObject jsonObj) {
			LogUtil.d(PushApplication.context,"每日故事接口的返回："+jsonObj);
			try {
				String code = jsonObj.getString("code");
				int co = Integer.valueOf(code);
				// The fields are assigned in order. A missing key throws partway, so earlier *Day
				// fields take the new values and later ones keep the old ones.
				if (co==0) {
					JSONObject datas = jsonObj.getJSONObject("datas");
					String album_id=datas.getString("album_id");
					idDay=datas.getString("id");
					LogUtil.d(PushApplication.context,"猪八戒吃西瓜的故事ID："+idDay);
					String titleDay=datas.getString("title");
					String coverDay=datas.getString("cover");
					String collect_numberDay=datas.getString("collect_number");
					durationDay=datas.getString("duration");
					addressDay=datas.getString("address");
					descriptionDay=datas.getString("description");
					nameDay=datas.getString("name");
					String midouplay_number=datas.getString("midouplay_number");
					String comment_number=datas.getString("comment_number");
				} else if (code.equals("401")) {
			        SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context,
                            CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context,
                            CommonUtil.TOKEN);
                    LoginActivity loginActivity = new LoginActivity();
                    if (loginActivity.mActivity == null) {
                        Intent intent = new Intent(
                                "com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    ActivityUtils.finishAllActivity();
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Example: a press at t shows the toast and sets lasttime to t. A press at t+1500 brings
		// clicknum to 2 and finishes. A press at t+2500 resets clicknum to 1 and shows the toast
		// again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("-KEYCODE_BACK---");
			long currenttime = System.currentTimeMillis();
			if(currenttime - lasttime <= 2000){
				clicknum++;
				if(clicknum==2){
					finish();
					return true;
				}
				clicknum = 1;
				ToastUtil.showToast(getApplicationContext(), "再点一次退出程序");
			}else{
				clicknum = 1;
				ToastUtil.showToast(getApplicationContext(), "再点一次退出程序");
			}
			// Updated after every back press that did not exit, so the two second window is
			// measured from the latest press.
			lasttime = System.currentTimeMillis();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		// Back presses are always consumed, so the default back handling never runs.
		return true;
	}
	
}
