/*
 * A profile screen that shows the nickname, phone, province and city, and avatar from
 * SharedPreUtil, refreshing them in onResume. Clicks open the nickname editor for a result, show a
 * QR-code dialog built from stored profile data, open the province picker or account screen, or
 * start an avatar pick through ImageDialog. onActivityResult chains camera or gallery, then crop,
 * then decode, then a Base64 JPEG upload by UpPic. On server code 0, UpPic starts GetUserInfo,
 * which reloads the avatar and writes the returned profile and device fields back into
 * SharedPreUtil, or on 401 clears the login and finishes every activity. CityReceiver is
 * registered on the application context in onCreate and unregistered there in onDestroy.
 */
package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MakeScanImage;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.MenuFunction.bean.myBean.UserInfoBean;
import com.alnevan.midou.http.HttpRequest.HttpManager;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.base.Base64Util;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人信息的Acticity
 * 
 * 处理几个relativelayout的点击事件 1、姓名，跳到PersonRemark界面 2、二维码
 * 3、帐号与安全，跳到AccountSafetyActivity 4、头像 5、所在城市
 * 
 * @see PersonRemarkActivity AccountSafetyActivity
 * 
 */
public class PersonActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code for PersonRemarkActivity; onActivityResult reads the new nickname only when the
	 * result carries this code and RESULT_OK.
	 */
	public static final int REQUSET = 1;
	/**
	 * Extra key for the nickname handed back to the caller; its value also matches the literal key
	 * read from PersonRemarkActivity's result.
	 */
	public static final String USER_NAME = "USER_NAME";
	/**
	 * Extra key for the cropped avatar's uri string put into this screen's result.
	 */
	public static final String PIC_URL = "PIC_URL";
	View view;
	RelativeLayout person_name_relativelayout, person_scan_relativelayout,
			person_account_relativelayout, scan_back_relativelayout;
	private ImageView head_image;// 头像图片
	private TextView name;// 昵称
	private TextView phone_num;// 电话号码
	private TextView tv_user_name, address;// 用户名和地址
	/**
	 * Static, so it refers to the view found by the most recent init; onResume and UpAdress both
	 * write the province and city line into it.
	 */
	private static TextView address1;
	private Uri imageUri;
	private String location_pic;
	private String code, city2;
	/**
	 * Static province that UpAdress shows and stores as CommonUtil.PROVINCE together with city2.
	 */
	private static String privice;
	private RelativeLayout city;

	Bitmap photo = null;
	private String smallBitmapAfter;
	/**
	 * Registered and unregistered on PushApplication.context; both calls must use the same context
	 * for the unregister to find it.
	 */
	private CityReceiver receiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PushApplication.context.unregisterReceiver(receiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_layout);
		ActivityUtils.addActivity(this);// 加入activity处理
		receiver = new CityReceiver();
		IntentFilter filter = new IntentFilter();
		// Only broadcasts whose action equals this exact string reach CityReceiver.
		filter.addAction("android.intent. CITY_RESULT");
		PushApplication.context.registerReceiver(receiver, filter);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Province defaults to null and city to "", so a stored province "广东" with no city shows
		// "广东 ", while a missing or empty province shows 未填写.
		String provice = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.PROVINCE, null);// 所在的省份
		String city = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.CITY, "");// 所在的地区
		if (provice != null && provice.length() > 0) {
			address1.setText(provice + " " + city);
		} else {
			address1.setText("未填写");
		}

		String mName = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.NICKNAME, null);
		name.setText(mName);// 设置用户名
		tv_user_name.setText(mName);
		String num = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.PHONE_NUMBER, null);
		phone_num.setText(num);// 电话号码

		/*
		 * 加载图片
		 */
		String picUrl = SharedPreUtil.getString(PushApplication.context,
				CommonUtil.AVATAR, null);
		LogUtil.d(PushApplication.context, "图片地址：" + picUrl);
		// A missing or empty avatar URL skips loading and leaves whatever the layout's image view
		// already shows.
		if (picUrl != null && picUrl.length() != 0) {
			ImageLoader.getInstance().displayImage(picUrl, head_image,
					ImageLoaderOptions.fadein_options);
		}
	}

	/**
	 * 初始化
	 */
	public void init() {

		// Must run after setContentView, because every lookup here needs the inflated
		// person_layout; setOnClick then relies on these fields being set.
		address1 = (TextView) findViewById(R.id.myinfo_person_address);
		person_name_relativelayout = (RelativeLayout) findViewById(R.id.person_name_relativelayout);
		person_scan_relativelayout = (RelativeLayout) findViewById(R.id.person_scan_relativelayout);
		person_account_relativelayout = (RelativeLayout) findViewById(R.id.person_account_relativelayout);
		scan_back_relativelayout = (RelativeLayout) findViewById(R.id.scan_back_relativelayout);

		head_image = (ImageView) findViewById(R.id.myinfo_head_image);
		name = (TextView) findViewById(R.id.myinfo_head_name);
		phone_num = (TextView) findViewById(R.id.myinfo_person_phone);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		city = (RelativeLayout) findViewById(R.id.select_city);

		setOnClick();
	}

	/**
	 * 为控件设置监听事件
	 */
	public void setOnClick() {
		person_name_relativelayout.setOnClickListener(this);
		person_scan_relativelayout.setOnClickListener(this);
		person_account_relativelayout.setOnClickListener(this);
		scan_back_relativelayout.setOnClickListener(this);
		head_image.setOnClickListener(this);
		city.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_back_relativelayout:
			finish();
			break;
		case R.id.myinfo_head_image:
			// ImageDialog's camera, gallery and crop results come back through onActivityResult as
			// ImageDialog.CAMERA, GALLERY and CROP.
			ImageDialog.showImagePickDialog(PersonActivity.this);
			break;
		case R.id.person_name_relativelayout:
			Intent intentRemark = new Intent(this, PersonRemarkActivity.class);
			// Started for a result so the edited nickname returns under REQUSET.
			startActivityForResult(intentRemark, REQUSET);
			break;

		case R.id.person_scan_relativelayout:
			// The dialog view is inflated anew on each click, so every dialog shows the values
			// stored at that moment.
			view = LayoutInflater.from(this).inflate(
					R.layout.scan_dialog_layout, null);
			ImageView mScanImage = (ImageView) view
					.findViewById(R.id.scan_image);
			TextView pic_name = (TextView) view.findViewById(R.id.pic_name);
			TextView scan_address = (TextView) view
					.findViewById(R.id.scan_adress);
			ImageView person = (ImageView) view
					.findViewById(R.id.scan_person_pic);

			String privice = SharedPreUtil.getString(PushApplication.context,
					CommonUtil.PROVINCE, null);// 所在的省份
			String city = SharedPreUtil.getString(PushApplication.context,
					CommonUtil.CITY, "");// 所在的地区
			// An empty or missing province shows 地址 暂无 in place of the address line.
			if (privice == null || privice.equals("")) {
				scan_address.setText("地址 暂无");
			} else {
				scan_address.setText(privice + " " + city);
			}

			String picUrl = SharedPreUtil.getString(PushApplication.context,
					CommonUtil.AVATAR, null);
			// Unlike onResume, the avatar is passed to ImageLoader even when the stored URL is
			// null.
			ImageLoader.getInstance().displayImage(picUrl, person,
					ImageLoaderOptions.fadein_options);

			String nice_name = SharedPreUtil.getString(PushApplication.context,
					CommonUtil.NICKNAME, null);
			if (nice_name != null && nice_name.length() > 0) {
				pic_name.setText(nice_name);
			} else {
				pic_name.setText("暂无");
			}
			/**
			 * 生成二维码
			 */
			MakeScanImage.makeScanImage(mScanImage);

			Dialog dialog = new Dialog(this, R.style.AlertDialogStyle);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
			dialog.setContentView(view);// 为dialog设置好要显示的内容
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// Blur behind is the only window change; lp is written back as read.
			window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
					WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

			window.setAttributes(lp);
			dialog.show();
			break;
		case R.id.select_city:
			Intent intentciyt = new Intent(this, ProvinceActivity.class);
			startActivity(intentciyt);
			break;

		case R.id.person_account_relativelayout:

			Intent intent = new Intent(this, AccountSafetyActivity.class);
			startActivity(intent);
			// This screen finishes after starting the account screen, so back from there does not
			// return here.
			finish();
			break;
		}
	}

	/**
	 * 处理昵称修改以及头像拍照、选图、裁剪的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The new nickname updates both labels, is stored as NICKNAME, and is passed up to this
		// screen's caller under USER_NAME.
		if (requestCode == REQUSET && resultCode == RESULT_OK) {
			String str = data.getStringExtra("USER_NAME");
			name.setText(str);
			tv_user_name.setText(str);
			SharedPreUtil.putString(this, CommonUtil.NICKNAME, str);

			Intent intent = new Intent();
			intent.putExtra(USER_NAME, str);
			this.setResult(RESULT_OK, intent);
		}

		// Any resultCode other than RESULT_CANCELED goes on. The camera result
		// (CAMERA) is cropped in place to 200 x 200.
		switch (requestCode) {
		case ImageDialog.CAMERA:
			if (resultCode != RESULT_CANCELED) {
				ImageDialog.cropImageUri(this, ImageDialog.getCurrentUri(),
						200, 200);
			}
			break;
		case ImageDialog.GALLERY:
			if (resultCode != RESULT_CANCELED) {
				// The gallery uri goes to ImageDialog.copyImageUri first, so the crop runs on
				// ImageDialog.getCurrentUri(), the same uri the CROP branch reads.
				Uri imageUri = data.getData();
				ImageDialog.copyImageUri(this, imageUri);
				ImageDialog.cropImageUri(this, ImageDialog.getCurrentUri(), 200,
						200);

			}
			break;
		case ImageDialog.CROP:
			if (resultCode != RESULT_CANCELED) {
				// 裁剪图片结束
				this.imageUri = ImageDialog.getCurrentUri();
				if (this.imageUri != null) {
					// A first decode comes from the file path; if data is non-null, the image is
					// decoded again through the ContentResolver. An exception there is swallowed
					// and keeps the decode from the path.
					photo = BitmapFactory.decodeFile(this.imageUri.getPath());
					LogUtil.d(this, "本地头像图片保存URI：" + this.imageUri.toString());
					Intent intent2 = new Intent();
					intent2.putExtra(PIC_URL, this.imageUri.toString());
					this.setResult(RESULT_OK, intent2);

					if (data != null) {
						ContentResolver resolver = getContentResolver();
						try {
							photo = getPicFromBytes(
									readStream(resolver.openInputStream(Uri
											.parse(this.imageUri.toString()))), null);
						} catch (Exception e) {
							e.getMessage();
						}
					}

					// A failed decode shows 修改失败 and leaves the switch with no upload and no
					// loading dialog.
					if (photo == null) {
						ToastUtil.showToast(PushApplication.context, "修改失败");
						break;
					}

					// This loading dialog is closed by UpPic on no network, failure or a non-zero
					// code, and otherwise by GetUserInfo.
					MakeLoadingDialog.ShowDialog(this, "正在修改头像...");
					ByteArrayOutputStream outPutstream = new ByteArrayOutputStream();
					// Quality 100 JPEG bytes are Base64 encoded and sent as avatar with id and
					// extension "jpg" to URLData.PERSONREMARK.
					photo.compress(Bitmap.CompressFormat.JPEG, 100, outPutstream);
					byte[] byteArray = outPutstream.toByteArray();
					String smallBitmapAfter = Base64Util.encode(byteArray);

					/***** 上传头像 *****/
					HashMap<String, Object> params = new HashMap<>();
					params.put("id", SharedPreUtil.getString(
							PushApplication.context, CommonUtil.USER_ID, null));
					params.put("avatar", smallBitmapAfter);
					params.put("extension", "jpg");

					UpPic upPic = new UpPic();
					upPic.sendHttpUtilsPost(PushApplication.context,
							URLData.PERSONREMARK, params);

					Intent intent = new Intent();
					intent.putExtra(PIC_URL, location_pic);
					this.setResult(RESULT_OK, intent2);
				}
			}
			break;
		}
	}

	/**
	 * To generate a bitmap from a byte array.
	 * 
	 * @param bytes
	 * @param opts
	 * @return
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		// Null bytes give null; with null opts the plain decodeByteArray overload is used.
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * <pre>
	 * Description:
	 * 		To generate an array of bytes from a <code>InputStream</code> object.
	 * </pre>
	 * 
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Reads in 1024-byte chunks until read returns -1, then closes both streams; a 2500-byte
		// stream takes reads of 1024, 1024 and 452 bytes.
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/****** 上传头像的请求回调 ******/
	class UpPic extends HttpManager {

		@Override
		public void noNet(Context context) {
			MakeLoadingDialog.dismisDialog(context);
		}

		@Override
		public void handlerUrlSuccess(Context context, String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					GetUserInfo getUserInfo = new GetUserInfo();
					getUserInfo.sendHttpUtilsGet(
							PersonActivity.this.getApplicationContext(),
							URLData.GETINFO
									+ SharedPreUtil.getString(
											PushApplication.context,
											CommonUtil.USER_ID, null),
							new HashMap<>());

				} else {

					MakeLoadingDialog.dismisDialog(context);
					MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(
							PersonActivity.this);
					dialog.show(jsonObject.getString("msg"));
					dialog.dismiss(2000L);
				}
			} catch (Exception e) {
				// Any parse error in the response closes the loading dialog and shows 修改失败.
				e.getStackTrace();
				MakeLoadingDialog.dismisDialog(context);
				ToastUtil.showToast(PushApplication.context, "修改失败");
			}
		}

		@Override
		public void handlerUrlFailse(Context context) {
			ToastUtil.showToast(PushApplication.context, "修改失败");
			MakeLoadingDialog.dismisDialog(context);
		}

	}

	/***** 获取用户信息 *****/
	class GetUserInfo extends HttpManager2 {

		@Override
		public void handlerUrlSuccess(Context context, JSONObject result) {
			MakeLoadingDialog.dismisDialog(context);
			LogUtil.d(PushApplication.context, "用户信息的返回：" + result);
			try {
				// code is read as a string and compared after Integer.valueOf, so a non-numeric
				// code falls to the catch below.
				String code = result.getString("code");
				result.getString("msg");
				if (Integer.valueOf(code) == 0) {

					// The whole response is kept under MY_JSON before the individual fields are
					// pulled out.
					SharedPreUtil.putString(PushApplication.context,
							CommonUtil.MY_JSON, result + "");
					// 得到了所有的用户信息，全部保存到本地文件
					JSONObject datas = result.getJSONObject("datas");
					String deviceToken = datas.getString("deviceToken");
					String capacity = datas.getString("capacity");
					String backgroup = datas.getString("backgroup");
					String avatar = datas.getString("avatar");
					// The avatar view is refreshed from the server's URL, not from the local crop.
					ImageLoader.getInstance().displayImage(avatar, head_image,
							ImageLoaderOptions.fadein_options5);

					MyDialog dialog = new MyDialog(PersonActivity.this);
					dialog.show("修改成功！");
					dialog.dismiss(2000L);

					String address = datas.getString("address");
					String phone_number = datas.getString("phone_number");
					String city = datas.getString("city");
					String nick_name = datas.getString("nick_name");
					String id = datas.getString("id");
					String area = datas.getString("area");
					String remark = datas.getString("remark");
					SharedPreUtil.putString(PushApplication.context,
							CommonUtil.REMARK, remark);

					// 得到了关于设备信息的JSONArray
					JSONArray deviceList = datas.getJSONArray("deviceList");
					List<UserInfoBean.DeviceList> mLists = new ArrayList<UserInfoBean.DeviceList>();
					// Every device writes the same set of keys, so after the loop they hold the
					// last device's values; with three devices, the third one's.
					for (int i = 0; i < deviceList.length(); i++) {
						UserInfoBean.DeviceList deviceList1 = new UserInfoBean.DeviceList();
						String custodyType = deviceList.getJSONObject(i)
								.getString("custodyType");
						String birthday = deviceList.getJSONObject(i)
								.getString("birthday");
						String channelInfoId = deviceList.getJSONObject(i)
								.getString("channelInfoId");
						String versionTitle = deviceList.getJSONObject(i)
								.getString("versionTitle");
						deviceList.getJSONObject(i).getString("nickName");
						String deviceType = deviceList.getJSONObject(i)
								.getString("deviceType");
						String deviceVersion = deviceList.getJSONObject(i)
								.getString("deviceVersion");
						deviceList.getJSONObject(i).getString("powerSaving");
						String buildDevice = deviceList.getJSONObject(i)
								.getString("buildDevice");
						String deviceAvatar = deviceList.getJSONObject(i)
								.getString("deviceAvatar");
						String deviceId = deviceList.getJSONObject(i)
								.getString("deviceId");

						SharedPreUtil.putString(PushApplication.context,
								CommonUtil.BIRTHDAY, birthday);
						SharedPreUtil.putString(PushApplication.context,
								CommonUtil.BUILDDEVICE, buildDevice);
						SharedPreUtil.putString(PushApplication.context,
								CommonUtil.CHANNELINFOID, channelInfoId);
						SharedPreUtil.putString(PushApplication.context,
								CommonUtil.CUSTODYTYPE, custodyType);
						SharedPreUtil.putString(PushApplication.context,
								CommonUtil.DEVICEAVATAR, deviceAvatar);
						SharedPreUtil.putString(PushApplication.context,
								CommonUtil.DEVICETYPE, deviceType);
						SharedPreUtil.putString(PushApplication.context,
								CommonUtil.DEVICEVERSION, deviceVersion);
						SharedPreUtil.putString(PushApplication.context,
								CommonUtil.VERSIONTITLE, versionTitle);
						SharedPreUtil.putString(PushApplication.context,
								CommonUtil.DEVICEID, deviceId);

						mLists.add(deviceList1);

					}

					SharedPreUtil.putString(PushApplication.context,
							CommonUtil.NICKNAME, nick_name);// 昵称
					SharedPreUtil.putString(PushApplication.context,
							CommonUtil.PHONE_NUMBER, phone_number);// 电话号码
					SharedPreUtil.putString(PushApplication.context,
							CommonUtil.ID, id);
					SharedPreUtil.putString(PushApplication.context,
							CommonUtil.ADDRESS, address);// 地址
					SharedPreUtil.putString(PushApplication.context,
							CommonUtil.AREA, area);
					SharedPreUtil.putString(PushApplication.context,
							CommonUtil.AVATAR, avatar);// 头像
					SharedPreUtil.putString(PushApplication.context,
							CommonUtil.BACKGROUP, backgroup);// 背景图片
					SharedPreUtil.putString(PushApplication.context,
							CommonUtil.CAPACITY, capacity);
					SharedPreUtil.putString(PushApplication.context,
							CommonUtil.CITY, city);
					SharedPreUtil.putString(PushApplication.context,
							CommonUtil.DEVICETOKEN, deviceToken);

				} else if (Integer.valueOf(code) == 401) {
					SharedPreUtil.putString(PushApplication.context,
							"nologin", "24");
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

		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(context);
		}

	}

	/***** 广播接受选择器的数据 *****/
	public class CityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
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
					// Only code 0 updates address1 and stores PROVINCE and CITY; any other code or
					// a parse failure leaves both unchanged.
					if (code == 0) {
						address1.setText(privice + " " + city2);
						SharedPreUtil.putString(PushApplication.context,
								CommonUtil.PROVINCE, privice);
						SharedPreUtil.putString(PushApplication.context,
								CommonUtil.CITY, city2);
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

}
