/*
 * Loads a region list from the server and shows it as a tappable list. Picking a row opens
 * CityActivity with that region's code and name and closes this screen. onCreate sends a GET
 * request, and the Proinfo callback parses the reply into cityList. Only after parsing does the
 * callback bind the ListView to a ProAdapter over that list. A 401 reply clears the stored login
 * and returns to the login screen, and the back area just finishes the activity.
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
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.adapter.MyBaseAdapter;
import com.alnevan.midou.MenuFunction.bean.myBean.ProBean;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvinceActivity extends Activity implements View.OnClickListener {
	private LinearLayout	pro_list;
	private ListView	lv_pro;
	private ArrayList<ProBean> list;
	private RelativeLayout	back;
	/**
	 * Filled only by the response callback and then used directly as the adapter's backing list.
	 * It stays empty until a successful reply has been parsed.
	 */
	public ArrayList<ProBean>	cityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.province_list);
		ActivityUtils.addActivity(this);
		list = new ArrayList<ProBean>();
		back = (RelativeLayout) findViewById(R.id.pro_back);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("region_code", 0);
		cityList = new ArrayList<ProBean>();
		new Proinfo().sendHttpUtilsGet(PushApplication.context, URLData.CIYT_LIST, new HashMap<String, Object>());
		LogUtil.d(PushApplication.context, "省份数量----------："+cityList.size());
		back.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		finish();
	}
	
	class Proinfo extends HttpManager2{

		@Override
		public void handlerUrlFailse(Context context) {
			
		}

		/**
		 * Reads "code" and then "datas", an object whose keys each map to an array of
		 * {region_code, region_name} items. Every array under every key is flattened into cityList
		 * in iteration order, so all groups end up in one list.
		 */
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			LogUtil.d(PushApplication.context, "选择城市的返回："+jsonObject);
			try {
				String code = jsonObject.getString("code");
				// A non-numeric code throws here and ends in the catch below, as does any missing
				// JSON field, and nothing is shown.
				int codeInt = Integer.valueOf(code);
				if(codeInt == 0){
					JSONObject datas = jsonObject.getJSONObject("datas");
					Iterator<String> iterator = datas.keys();
					while (iterator.hasNext()) {
						String next = iterator.next();
						JSONArray arr = datas.getJSONArray(next);
						for(int i = 0; i < arr.length(); i++){
							JSONObject jsonObject2 = arr.getJSONObject(i);
							String region_code = jsonObject2.getString("region_code");
							String region_name = jsonObject2.getString("region_name");
							ProBean pro = new ProBean();
							pro.setRegion_code(region_code);
							pro.setRegion_name(region_name);
							cityList.add(pro);
						}
					}
					// The list view is looked up and given an adapter only in this branch. After a
					// 401 or an exception it stays without one.
					lv_pro = (ListView) findViewById(R.id.lv_gr);
					ProAdapter adapter = new ProAdapter(cityList);
					lv_pro.setAdapter(adapter);
				}else if(code.equals("401")){
					// Session expired: this marks the logout state in preferences and removes the
					// stored user id and token before leaving.
					SharedPreUtil.putString(PushApplication.context, "nologin", "24");
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
					
					// A new instance is built only to read mActivity. The login screen is started
					// through its action string only when that value is null.
					LoginActivity loginActivity = new LoginActivity();
					if(loginActivity.mActivity == null){
						Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						startActivity(intent);
						CommonUtil.CHECK = false;
						CommonUtil.isout = true;
					}
					// Closes every activity registered with ActivityUtils, including this one,
					// which registered itself in onCreate.
					ActivityUtils.finishAllActivity();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		
	}
	
	/**
	 * Each row shows one region name from the cityList instance that the callback filled.
	 */
	class ProAdapter extends MyBaseAdapter<ProBean>{

		
		public ProAdapter(ArrayList<ProBean> list) {
			super(list);
			this.list = list;
		}



		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			ViewHolder vh ;
			if(v == null){
				vh = new ViewHolder();
				v = View.inflate(PushApplication.context, R.layout.pro_item, null);
				vh.tv_pro_item = (TextView) v.findViewById(R.id.tv_pro_item);
				vh.rl_city = (RelativeLayout) v.findViewById(R.id.rl_city);
				v.setTag(vh);
			}else {
				vh = (ViewHolder) v.getTag();
			}
			
			ProBean pro = list.get(position);
			String proname = pro.getRegion_name();
			vh.tv_pro_item.setText(proname);
			LogUtil.d(PushApplication.context, "省份--------："+proname);
			// The click listener is reattached on every bind. Otherwise a recycled row would keep
			// the position of the row it showed before.
			vh.rl_city.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(PushApplication.context,CityActivity.class);
					intent.putExtra("procode", list.get(position).getRegion_code());
					intent.putExtra("proName", list.get(position).getRegion_name());
					startActivity(intent);
					// Finishing here takes the region list off the back stack, so going back from
					// the city screen does not return to it.
					finish();
				}
			});
			return v;
		}

		
		class ViewHolder{
			TextView tv_pro_item;
			RelativeLayout	rl_city;
		}
		
		
	}

	

}
