/*
 * Handles the server's reply to a user-info request. Code 0 caches the whole reply and each
 * profile field in shared preferences, copies each device's fields into fixed keys, and then
 * broadcasts that the profile changed. Code 401 marks the user as logged out, clears the stored
 * user id and token, opens the login screen if none exists, and finishes all activities. Any other
 * code does nothing. Any exception, such as a missing key or a non-numeric code, is printed and
 * dropped, so writes already made stay in place.
 */
package com.alnevan.midou.Custom.Public;

import android.content.Context;
import android.content.Intent;

import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.bean.myBean.UserInfoBean;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserInfo extends HttpManager2 {

	@Override
	public void handlerUrlSuccess(Context ctx, JSONObject response) {
		LogUtil.d(PushApplication.context, "用户信息的返回：" + response);

		try {
			String code = response.getString("code");
			// The value is discarded, but getString still throws JSONException when "msg" is
			// absent, so such a reply skips both branches.
			response.getString("msg");

			// Integer.valueOf throws NumberFormatException for a non-numeric code; the catch below
			// absorbs it.
			if (Integer.valueOf(code) == 0) {
				// Stored before "datas" is parsed, so MY_JSON is updated even if a later read
				// fails.
				SharedPreUtil.putString(PushApplication.context, CommonUtil.MY_JSON, response + "");

				JSONObject jsonObject = response.getJSONObject("datas");

				// All field reads run before the first individual write at REMARK, so a missing
				// key aborts with none of these profile keys changed. The discarded reads
				// (capacity, backgroup, area) still require their keys to exist.
				String deviceToken = jsonObject.getString("deviceToken");// 登录标识
				jsonObject.getString("capacity");
				jsonObject.getString("backgroup");
				String avatar = jsonObject.getString("avatar");
				String address = jsonObject.getString("address");
				String phone_num = jsonObject.getString("phone_number");
				String city = jsonObject.getString("city");
				String province = jsonObject.getString("province");
				String nickName = jsonObject.getString("nick_name");
				String id = jsonObject.getString("id");
				jsonObject.getString("area");
				String remark = jsonObject.getString("remark");

				SharedPreUtil.putString(PushApplication.context, CommonUtil.REMARK, remark);

				SharedPreUtil.putString(PushApplication.context, CommonUtil.PROVINCE, province);
				SharedPreUtil.putString(PushApplication.context, CommonUtil.AVATAR, avatar);

				SharedPreUtil.putString(PushApplication.context, CommonUtil.CITY, city);
				SharedPreUtil.putString(PushApplication.context, CommonUtil.NICKNAME, nickName);
				SharedPreUtil.putString(PushApplication.context, CommonUtil.PHONE_NUMBER, phone_num);
				SharedPreUtil.putString(PushApplication.context, CommonUtil.ID, id);
				SharedPreUtil.putString(PushApplication.context, CommonUtil.ADDRESS, address);
				SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICETOKEN, deviceToken);
				// An empty array skips the loop, leaving the device keys from any earlier reply in
				// place.
				JSONArray jar = jsonObject.getJSONArray("deviceList");
				List<UserInfoBean.DeviceList> mLists = new ArrayList<UserInfoBean.DeviceList>();
				for (int i = 0; i < jar.length(); i++) {
					UserInfoBean.DeviceList deviceList = new UserInfoBean.DeviceList();
					// Each entry's keys are read before that entry's writes. A missing key in
					// entry 2 leaves entries 0 and 1 written and skips the broadcast.
					String custodyType = jar.getJSONObject(i).getString("custodyType");
					String birth_day = jar.getJSONObject(i).getString("birthday");
					String channelInfoId = jar.getJSONObject(i).getString("channelInfoId");
					String versionTitle = jar.getJSONObject(i).getString("versionTitle");
					jar.getJSONObject(i).getString("nickName");
					String deviceType = jar.getJSONObject(i).getString("deviceType");
					String deviceVersion = jar.getJSONObject(i).getString("deviceVersion");
					jar.getJSONObject(i).getString("powerSaving");
					String buildDevice = jar.getJSONObject(i).getString("buildDevice");
					String deviceAvatar = jar.getJSONObject(i).getString("deviceAvatar");
					String deviceId = jar.getJSONObject(i).getString("deviceId");
					// If USER_ID is unset, ownID is null and concatenation yields "null". For
					// example, USER_ID "7" with channelInfoId "c1" gives the key "7c1isSend",
					// while an unset id gives "nullc1isSend".
					String ownID = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
					SharedPreUtil.putString(PushApplication.context, ownID + channelInfoId + "isSend", buildDevice);
					// These keys are the same on every pass, so after the loop they hold only the
					// last device's values; only the isSend key above is kept per channel.
					SharedPreUtil.putString(PushApplication.context, CommonUtil.BIRTHDAY, birth_day);
					SharedPreUtil.putString(PushApplication.context, CommonUtil.BUILDDEVICE, buildDevice);
					SharedPreUtil.putString(PushApplication.context, CommonUtil.CHANNELINFOID, channelInfoId);
					SharedPreUtil.putString(PushApplication.context, CommonUtil.CUSTODYTYPE, custodyType);
					SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICEAVATAR, deviceAvatar);
					SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICETYPE, deviceType);
					SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICEVERSION, deviceVersion);

					SharedPreUtil.putString(PushApplication.context, CommonUtil.VERSIONTITLE, versionTitle);
					SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICEID, deviceId);

					mLists.add(deviceList);

				}

				// 通知头像等资料已更新
				Intent intent = new Intent("android.intent.action.Photo_change");
				intent.putExtra("msg", "msg");
				PushApplication.context.sendBroadcast(intent);

			}
			else if (Integer.valueOf(code) == 401) {
				// Written before the user id and token are removed.
				SharedPreUtil.putString(PushApplication.context, "nologin", "24");
				SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
				SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
				new LoginActivity();
				// Starts the login screen only when LoginActivity.mActivity is null.
				// FLAG_ACTIVITY_NEW_TASK is required because the application context, not an
				// activity, starts it.
				if (LoginActivity.mActivity == null) {
					Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PushApplication.context.startActivity(intent);
					CommonUtil.CHECK = false;
					CommonUtil.isout = true;
				}
				// Runs whether or not the login screen was started above.
				ActivityUtils.finishAllActivity();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A failed request changes no stored state.
	 */
	@Override
	public void handlerUrlFailse(Context ctx) {

	}

}
