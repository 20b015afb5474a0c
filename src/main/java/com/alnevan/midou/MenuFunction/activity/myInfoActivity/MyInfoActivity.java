/*
 * Shows the cached avatar and nickname, sends taps to other screens, shows a QR card dialog and
 * replaces the avatar. An avatar change runs showPicturePicker, then onActivityResult twice. The
 * first result, from camera or gallery, is copied and sent to ImageDialog for a 200 by 200 crop.
 * The second decodes the crop and uploads it as Base64, and on success UpPic fetches the profile
 * again. The photo's file name passes between the steps through the "temp" preferences key
 * "tempName", and the upload sends the userId read in onCreate.
 */
package com.alnevan.midou.MenuFunction.activity.myInfoActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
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
import com.alnevan.midou.Custom.Public.GetUserInfo;
import com.alnevan.midou.Custom.Public.MakeScanImage;
import com.alnevan.midou.MenuFunction.activity.midouActivity.MidouSettingNetWorkActivity;
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.base.Base64Util;
import com.alnevan.midou.thirdparty.base.ImageTools;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class MyInfoActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * init fills these row and image fields, and setOnClick makes this activity the click listener
	 * for each one, so onClick needs a case for every one of these ids.
	 */
	RelativeLayout new_relativelayout, person_relativelayout,
			midou_relativelayout;
	ImageView myinfo_head_image, myinfo_head_scan, myinfo_head_code;
	View view;
	private TextView mName;
	/**
	 * userId and token are read once in onCreate; smallBitmapAfter holds the Base64 text of the
	 * last uploaded crop.
	 */
	String userId, token, smallBitmapAfter;
	private String nice_name;
	long lasttime =System.currentTimeMillis();
	int clicknum=0;
	private RelativeLayout rl_myinfo_about;
	private RelativeLayout mMidouCir_collection;
	private RelativeLayout mRl_about_feedback;
	
	/**
	 * Back does not finish this screen: the task moves to the background and the home screen is
	 * launched, so this activity stays alive. Every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(false);
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Avatar and nickname are reloaded on every return, so values stored meanwhile (such as the
	 * avatar URL saved after the profile is fetched again) show up without recreating the screen.
	 * A missing or empty nickname shows the placeholder "暂无".
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setImageView(myinfo_head_image);
		nice_name = SharedPreUtil.getString(PushApplication.context, CommonUtil.NICKNAME, null);
		mName.setText(nice_name != null && nice_name.length() > 0 ? nice_name : "暂无");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo_layout);
		// Registers the screen with ActivityUtils, so finishAllActivity can close it along with
		// the rest.
		ActivityUtils.addActivity(this);
		// init must run before the nickname is written, because init is what binds mName.
		init();

		userId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);

		token = SharedPreUtil.getString(PushApplication.context, CommonUtil.TOKEN, null);
		nice_name = SharedPreUtil.getString(PushApplication.context, CommonUtil.NICKNAME, null);
		if (nice_name != null && nice_name.length() > 0) {
			mName.setText(nice_name);
		} else {
			mName.setText("暂无");
		}
	}

	/**
	 * It is static so it can serve both the header image and the QR dialog's person image. It
	 * reads the avatar URL from shared preferences and gives it to the shared ImageLoader with the
	 * fade-in options, which loads it asynchronously.
	 */
	public static void setImageView(ImageView imageView) {
		String picUrl = SharedPreUtil.getString(PushApplication.context, CommonUtil.AVATAR, null);
		LogUtil.d(PushApplication.context, "图片地址：" + picUrl);

		ImageLoader.getInstance().displayImage(picUrl, imageView,
				ImageLoaderOptions.fadein_options);
	}

	public void init() {
		myinfo_head_image = (ImageView) findViewById(R.id.myinfo_head_image);
		myinfo_head_scan = (ImageView) findViewById(R.id.myinfo_head_scan);
		myinfo_head_code = (ImageView) findViewById(R.id.myinfo_head_code);
		person_relativelayout = (RelativeLayout) findViewById(R.id.person_relativelayout);

		new_relativelayout = (RelativeLayout) findViewById(R.id.new_relativelayout);
		midou_relativelayout = (RelativeLayout) findViewById(R.id.midou_relativelayout);
		
		rl_myinfo_about = (RelativeLayout) findViewById(R.id.rl_myinfo_about);

		mName = (TextView) findViewById(R.id.myinfo_head_name);
		

		mMidouCir_collection = (RelativeLayout) findViewById(R.id.midoiucir_cir);
		mRl_about_feedback = (RelativeLayout) findViewById(R.id.rl_about_feedback);
		
		setOnClick();
	}

	public void setOnClick() {
		myinfo_head_image.setOnClickListener(this);
		myinfo_head_scan.setOnClickListener(this);
		myinfo_head_code.setOnClickListener(this);
		person_relativelayout.setOnClickListener(this);
		new_relativelayout.setOnClickListener(this);
		midou_relativelayout.setOnClickListener(this);
		rl_myinfo_about.setOnClickListener(this);
		mMidouCir_collection.setOnClickListener(this);
		mRl_about_feedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case opens another screen, starts the avatar picker with cropping on, or builds the
		// QR card dialog.
		switch (v.getId()) {
		case R.id.rl_about_feedback:

			Intent intentfeedback = new Intent(MyInfoActivity.this,
					FeedBackActivity.class);
			startActivity(intentfeedback);

			break;
		case R.id.person_relativelayout:
			Intent intentPerson = new Intent(MyInfoActivity.this,
					PersonActivity.class);
			// Started for a result with REQUSET, so its reply is kept apart from the picture
			// request codes.
			startActivityForResult(intentPerson, MyInfoActivity.REQUSET);
			break;
		case R.id.new_relativelayout:
			Intent intentNew = new Intent(MyInfoActivity.this,
					NewActivity.class);
			startActivity(intentNew);

			break;
		case R.id.myinfo_head_image:

			showPicturePicker(MyInfoActivity.this, true);

			break;

		case R.id.myinfo_head_code:
			// A fresh card view is inflated on each tap and filled with address, avatar and
			// nickname. MakeScanImage then draws the code into mScanImage.
			view = LayoutInflater.from(MyInfoActivity.this).inflate(
					R.layout.scan_dialog_layout, null);
			mScanImage = (ImageView) view.findViewById(R.id.scan_image);
			TextView pic_name = (TextView) view.findViewById(R.id.pic_name);
			ImageView person = (ImageView) view.findViewById(R.id.scan_person_pic);
			TextView scan_address= (TextView) view.findViewById(R.id.scan_adress);
			// City defaults to "" but province defaults to null, so only a missing or empty
			// province shows "地址 暂无". With province "A" and no city, the text is "A " with a
			// trailing space.
			String privice=SharedPreUtil.getString(PushApplication.context, CommonUtil.PROVINCE, null);
			String city=SharedPreUtil.getString(PushApplication.context, CommonUtil.CITY, "");
			if(privice != null && !privice.equals("")){
				scan_address.setText(privice+" "+city);
			}else{
			    scan_address.setText("地址 暂无");
			}
			setImageView(person);
			String nice_name = SharedPreUtil.getString(PushApplication.context, CommonUtil.NICKNAME, null);
			if (nice_name != null && nice_name.length() > 0) {
				pic_name.setText(nice_name);
			} else {
				pic_name.setText("暂无");
			}
			MakeScanImage.makeScanImage(mScanImage);

			Dialog dialog = new Dialog(MyInfoActivity.this, R.style.AlertDialogStyle);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 将自定义的view设置给dialog
			dialog.setContentView(view);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// Blurs the screen behind the dialog; the attributes read above are written back
			// unchanged.
			window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			window.setAttributes(lp);
			// 显示对话框
			dialog.show();
			break;

		case R.id.myinfo_head_scan:
			Intent intentScan = new Intent(MyInfoActivity.this,
					MipcaActivityCapture.class);
			startActivity(intentScan);
			break;
		case R.id.midoiucir_cir:
			Intent intent = new Intent(this, MiDouCirCollectionActivity.class);
			startActivity(intent);
			break;
		case R.id.midou_relativelayout:
			Intent intentMidou = new Intent(MyInfoActivity.this,
					MidouSettingNetWorkActivity.class);
			// Stores "false" under the shared "config" key before the network-setting screen
			// opens.
			SharedPreUtil.putString(PushApplication.context, "config", "false");
			startActivity(intentMidou);
			break;
		case R.id.rl_myinfo_about:

			Intent intentAbout = new Intent(MyInfoActivity.this,
					AboutMidouActivity.class);
			startActivity(intentAbout);

			break;
		}

	}

	// 拍照
	private static final int TAKE_PICTURE = 0;
	/**
	 * TAKE_PICTURE (0) and CHOOSE_PICTURE (1) double as picker item indices. The dialog's switch
	 * compares the tapped index with them, so the item order "拍照", "相册" has to stay in line with
	 * these values.
	 */
	private static final int CHOOSE_PICTURE = 1;

	/**
	 * CROP is the request code for both sources when cropping is wanted. onActivityResult tells
	 * them apart by whether the result carries a data uri.
	 */
	private static final int CROP = 2;
	private static final int SCALE = 5;
	private static final int CROP_PICTURE = 3;
	/**
	 * Set again each time the QR dialog is built.
	 */
	private ImageView mScanImage;

	// Apart from the picture request codes above, so the person screen's result is not taken
	// for a photo.
	public static final int REQUSET = 4;

	// 获取头像
	public void showPicturePicker(Context context, boolean isCrop) {
		// With cropping on, the camera writes to a new file named from the current time in the
		// public Downloads folder. isCrop also chooses the request code for both sources.
		final boolean crop = isCrop;
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
		builder1.setTitle("图片来源");
		builder1.setNegativeButton("取消", null);
		builder1.setItems(new String[] { "拍照", "相册" },
				new DialogInterface.OnClickListener() {

					// Kept by the listener and set just before each startActivityForResult, so it
					// always matches the branch just taken.
					int REQUEST_CODE;

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						switch (i) {

						case TAKE_PICTURE:
							Intent openCameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							String fileName;
							if (crop) {
								REQUEST_CODE = CROP;
								// The file named by the previous "tempName" is deleted first. A
								// new name from the current milliseconds, such as "12345.jpg", is
								// then saved with commit, which writes at once, so
								// onActivityResult can rebuild the path later.
								SharedPreferences sp = getSharedPreferences(
										"temp", Context.MODE_PRIVATE);
								ImageTools
										.deletePhotoAtPathAndName(
												Environment
														.getExternalStoragePublicDirectory(
																Environment.DIRECTORY_DOWNLOADS)
														.getAbsolutePath(),
												sp.getString("tempName", ""));
								fileName = String.valueOf(System
										.currentTimeMillis()) + ".jpg";
								SharedPreferences.Editor edit = sp.edit();
								edit.putString("tempName", fileName);
								edit.commit();

							} else {

								// Without cropping, the camera always writes the same "image.jpg".
								REQUEST_CODE = TAKE_PICTURE;
								fileName = "image.jpg";
							}
							Uri imageUri = Uri
									.fromFile(new File(
											Environment
													.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
											fileName));

							// EXTRA_OUTPUT makes the camera write the full photo to that file. The
							// result intent may then carry no data uri, which is why
							// onActivityResult falls back to the stored name.
							openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
									imageUri);
							startActivityForResult(openCameraIntent,
									REQUEST_CODE);
							break;
						case CHOOSE_PICTURE:
							Intent openAlbumIntent = new Intent(
									Intent.ACTION_GET_CONTENT);
							if (crop) {
								REQUEST_CODE = CROP;
							} else {
								REQUEST_CODE = CHOOSE_PICTURE;
							}
							// Gallery pick through ACTION_GET_CONTENT, limited to image types; the
							// chosen image comes back as the result's data uri.
							openAlbumIntent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(openAlbumIntent, REQUEST_CODE);
							break;
						}
					}

				});
		builder1.create();
		builder1.show();
	}

	/**
	 * The photo (the camera's file under "tempName", or the gallery's uri) is copied and cropped;
	 * the crop is shown as the avatar and uploaded, then the profile is fetched again so the new
	 * avatar's address is stored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel at any step (camera, gallery or crop) ends here and leaves the current avatar
		// in place.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case CROP:
			// Gallery results carry the picked uri. Camera results may not, so the uri is rebuilt
			// from the Downloads folder plus the stored "tempName".
			Uri uri = data != null && data.getData() != null ? data.getData() : Uri.fromFile(new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
					getSharedPreferences("temp", Context.MODE_PRIVATE).getString("tempName", "")));
			// The image is copied first, and the crop works on ImageDialog's current uri. The
			// second result reads that same uri, so both steps use one file.
			ImageDialog.copyImageUri(this, uri);
			ImageDialog.cropImageUri(this, ImageDialog.getCurrentUri(), 200, 200);
			break;
		case ImageDialog.CROP:
			// A null bitmap, from a missing or unreadable crop file, is reported as failure and
			// nothing is uploaded.
			Bitmap photo = BitmapFactory.decodeFile(ImageDialog.getCurrentUri().getPath());
			if (photo == null) {
				ToastUtil.showToast(PushApplication.context, "修改失败");
				break;
			}
			myinfo_head_image.setImageBitmap(photo);
			ByteArrayOutputStream outPutstream = new ByteArrayOutputStream();
			// JPEG at quality 100, then Base64, so the avatar travels as text in the form params
			// with extension "jpg".
			photo.compress(Bitmap.CompressFormat.JPEG, 100, outPutstream);
			smallBitmapAfter = Base64Util.encode(outPutstream.toByteArray());
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("id", userId);
			params.put("avatar", smallBitmapAfter);
			params.put("extension", "jpg");
			// UpPic handles the server's reply.
			new UpPic().sendHttpUtilsPost(PushApplication.context, URLData.PERSONREMARK, params);
			break;
		}
	}

	/****** 上传头像的请求回调 ******/
	class UpPic extends HttpManager2 {

		/**
		 * Code 0 starts GetUserInfo for this user at GETINFO followed by userId. Any other code,
		 * including a missing one read as -1, shows the server's "msg", or "修改失败" if there is
		 * none.
		 */
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			if (jsonObject.optInt("code", -1) == 0) {
				new GetUserInfo().sendHttpUtilsGet(context, URLData.GETINFO + userId, new HashMap<String, Object>());
			} else {
				ToastUtil.showToast(PushApplication.context, jsonObject.optString("msg", "修改失败"));
			}
		}

		/**
		 * A failed request only shows the failure toast; the header keeps the cropped image that
		 * was already set.
		 */
		@Override
		public void handlerUrlFailse(Context context) {
			ToastUtil.showToast(PushApplication.context, "修改失败");
		}
	}
}
