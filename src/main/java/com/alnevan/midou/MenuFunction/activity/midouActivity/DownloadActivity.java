/*
 * Shows a device's download list and its storage use, and keeps the list refreshed by polling.
 * onCreate builds the rows from a JSON string passed in the launching Intent, asks GetDeviceSpace
 * for the device's space, and starts a TimeCount. Each time that countdown finishes, a
 * RefreshStoryInterface post refetches the list, rebuilds the shared list field and a new adapter,
 * and starts the next countdown. The loading dialog opened in onCreate is closed by the space
 * request's callbacks. mDestroyed and the cancel in onDestroy keep a late refresh from touching
 * the finished screen.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.bean.storyBean.ShowList;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadActivity extends Activity {

	/**
	 * Rows backing the adapter; both the initial parse and every refresh clear and refill this
	 * same list.
	 */
	private List<ShowList> list;
	private ListView mListView;
	/**
	 * Device id from the launching Intent; it is appended to the space URL and sent as deviceId on
	 * each refresh.
	 */
	private String midouid;
	/**
	 * Holds only the most recently started countdown, which is the one onDestroy cancels.
	 */
	private TimeCount mTimeCount;
	private ProgressBar pro;
	private TextView tv_space;
	private boolean mDestroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);

		ActivityUtils.addActivity(this);

		Intent it = getIntent();
		midouid = it.getStringExtra("midouid");
		// JSON text of the first list response; when it is absent, no rows are built and the
		// polling timer is never started.
		String down_list = it.getStringExtra("list");

		list = new ArrayList<ShowList>();

		MakeLoadingDialog.ShowDialog(DownloadActivity.this, "正在加载，请稍等...");

		initView();
		// Runs alongside the list parse below; its callbacks close the loading dialog and fill the
		// space bar.
		new GetDeviceSpace().sendHttpUtilsGet(PushApplication.context,
				URLData.GET_DEVICE_SPACE + midouid, new HashMap<>());

		if (null != down_list) {
			try {
				JSONObject jo_datas = new JSONObject(down_list);
				int code = jo_datas.getInt("code");

				// Only code 0 builds rows and starts polling; any other code or a parse exception
				// leaves the list empty with no timer.
				if (code == 0) {

					list.clear();

					JSONObject jsonobjdatas = jo_datas
							.getJSONObject("datas");

					JSONArray jo = jsonobjdatas.getJSONArray("showListLoading");

					// 如果下载列表为零就弹出一个提示
					if (jo.length() == 0) {
						MyDialog dialog = new MyDialog(DownloadActivity.this);
						dialog.show(CommonUtil.noDownStroy);
						dialog.dismiss(2000);
					}

					for (int i = 0; i < jo.length(); i++) {
						JSONObject jo_datasobj = jo.getJSONObject(i);

						int id = jo_datasobj.getInt("id");
						String name = jo_datasobj.getString("name");
						String description = jo_datasobj
								.getString("description");
						String cover = jo_datasobj.getString("cover");
						String create_time = jo_datasobj
								.getString("create_time");
						String address = jo_datasobj.getString("address");

						ShowList bean = new ShowList();
						bean.setCover(cover);
						bean.setName(name);
						bean.setDescription(description);
						bean.setCreate_time(create_time);
						bean.setAddress(address);
						bean.setId(id + "");

						list.add(bean);

					}

					DownLoadAdapter adapter = new DownLoadAdapter(
							DownloadActivity.this, DownloadActivity.this, list,
							midouid);
					mListView.setAdapter(adapter);
					// 定时刷新音频下载列表
					mTimeCount = new TimeCount(60 * 1000, 1000);// 构造CountDownTimer对象
					// One 60 000 ms countdown with 1 000 ms ticks; only onFinish does work, so the
					// list refreshes about once a minute.
					mTimeCount.start();

				}

			} catch (Exception e) {
				e.getStackTrace();
			}
		}

	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_id);

		RelativeLayout back = (RelativeLayout) findViewById(R.id.title_back_relativelayout);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		pro = (ProgressBar) findViewById(R.id.pro);
		tv_space = (TextView) findViewById(R.id.tv_space);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
	}

	/**
	 * Handles the periodic list refresh; the next countdown is started only here, so polling
	 * continues only while responses keep arriving.
	 */
	class RefreshStoryInterface extends HttpManager2 {

		@Override
		public void handlerUrlSuccess(Context context, JSONObject json) {

			// Dropped after onDestroy so no dialog or adapter is set on the closed screen.
			if (mDestroyed) {
				return;
			}
			try {
				// 清空list集合内容
				list.clear();

				LogUtil.d(PushApplication.context, "刷新成功的返回：" + json);
				int code = json.getInt("code");
				if (code == 0) {
					JSONObject datasJson = json.getJSONObject("datas");
					JSONArray showListLoadingArray = datasJson
							.getJSONArray("showListLoading");

					// 如果下载列表为零就弹出一个提示
					if (showListLoadingArray.length() == 0) {
						MyDialog dialog = new MyDialog(DownloadActivity.this);
						dialog.show(CommonUtil.noDownStroy);
						dialog.dismiss(2000);
					}

					for (int i = 0; i < showListLoadingArray.length(); i++) {
						JSONObject obj = showListLoadingArray.getJSONObject(i);

						int id = obj.getInt("id");
						String name = obj.getString("name");
						String description = obj.getString("description");
						String cover = obj.getString("cover");
						String create_time = obj.getString("create_time");
						String address = obj.getString("address");

						ShowList bean = new ShowList();
						bean.setCover(cover);
						bean.setName(name);
						bean.setDescription(description);
						bean.setCreate_time(create_time);
						bean.setAddress(address);
						bean.setId(id + "");

						list.add(bean);

					}
					DownLoadAdapter adapter = new DownLoadAdapter(
							DownloadActivity.this, DownloadActivity.this, list,
							midouid);
					mListView.setAdapter(adapter);
					// 定时刷新音频下载列表
					mTimeCount = new TimeCount(60 * 1000, 1000);// 构造CountDownTimer对象
					mTimeCount.start();

				}

			} catch (Exception e) {
				e.getStackTrace();
				// On a malformed response the countdown is restarted anyway, so polling keeps
				// going; a non-zero code instead starts no timer and ends polling.
				mTimeCount = new TimeCount(60 * 1000, 1000);
				mTimeCount.start();
			}
		}

		/**
		 * A failed request starts no new countdown, so polling stops until the activity is
		 * reopened.
		 */
		@Override
		public void handlerUrlFailse(Context context) {

		}

	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			String deviceId = midouid;
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("deviceId", deviceId);
			new RefreshStoryInterface().sendHttpUtilsPost(
					DownloadActivity.this, URLData.STORY_LILS, params);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

		}
	}

	/**
	 * 处理获取设备的空间的类
	 */
	class GetDeviceSpace extends HttpManager2 {

		@Override
		public void handlerUrlSuccess(Context context, JSONObject json) {
			LogUtil.d(PushApplication.context, "获得设备空间的返回：" + json);
			// Closes the dialog shown in onCreate before parsing, so it goes away whatever code
			// comes back.
			MakeLoadingDialog.dismisDialog(DownloadActivity.this);

			try {
				int code = json.getInt("code");
				if (code == 0) {

					JSONObject datas = json.getJSONObject("datas");

					int storageSpace = datas.getInt("storageSpace");
					double userdSpace = datas.getDouble("userdSpace");

					tv_space.setText("咪豆已用空间" + userdSpace + "G,可用空间"
							+ storageSpace + "G");

					// Maps used over total onto a 0..1000 scale: with userdSpace 2.5 and
					// storageSpace 8, i is 2500 and the progress is 2500 / 8 = 312. j is only
					// logged.
					double i = userdSpace * 1000;
					int j = storageSpace * 1000;
					
					LogUtil.d(PushApplication.context, "i============:"+ i);
					LogUtil.d(PushApplication.context, "i1============:"+ j);
					LogUtil.d(PushApplication.context, "i1============:"+ j);

					pro.setMax(1000);
					// A storageSpace of 0 makes this integer division throw; the catch then leaves
					// the bar unchanged while the text above is already set.
					pro.setProgress((int) i / storageSpace);

				} else if (code == 401) {
					// Code 401 signs the user out: sets the nologin flag, removes the stored user
					// id and token, opens the login screen by its action name unless
					// LoginActivity.mActivity is still set, and finishes every activity registered
					// through ActivityUtils.
					SharedPreUtil.putString(PushApplication.context, "nologin",
							"24");
					SharedPreUtil.removeString(PushApplication.context,
							CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context,
							CommonUtil.TOKEN);

					new LoginActivity();
					// 判断如果登陆的活动已经被销毁，就执行启动
					if (null == LoginActivity.mActivity) {
						Intent intent = new Intent(
								"com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						startActivity(intent);
						CommonUtil.CHECK = false;
						CommonUtil.isout = true;
					}
					ActivityUtils.finishAllActivity();
				}
			} catch (Exception e) {
				e.getStackTrace();
			}

		}

		@Override
		public void handlerUrlFailse(Context context) {
			// On a failed space request the dialog is replaced by a two-second network error
			// notice; the list and polling are unaffected.
			MakeLoadingDialog.dismisDialog(DownloadActivity.this);
			MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(
					DownloadActivity.this);
			makeLoadingDialogFail.show("网络故障，请检查下网络");
			makeLoadingDialogFail.dismiss(2000);
		}
	}
}
