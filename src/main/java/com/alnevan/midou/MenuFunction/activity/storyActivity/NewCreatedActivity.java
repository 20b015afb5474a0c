/*
 * Lets the user create a story collection with a name, an intro and an optional cover image. The
 * name must be non-empty and at most 10 characters before newCreated runs. A cover picked through
 * ImageDialog comes back in onActivityResult. The camera or gallery result is cropped, then the
 * crop result is JPEG-compressed and Base64-encoded into smallBitmapAfter, which newCreated reads
 * when building the request. A response code of 0 stores "newCreate" = "1" in shared preferences
 * and closes the activity.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.ImageDialog;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.base.Base64Util;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class NewCreatedActivity extends FragmentActivity implements
		View.OnClickListener {
	TextView back_txt;
	EditText name_txt, intro_txt;
	Button finishBtn;

	ImageView phone_img;

	/**
	 * Read from "loginUI" preferences in onCreate, defaulting to the empty string.
	 */
	String token, userId;

	String id;
	/**
	 * Set from the response's albumId just before a successful create finishes the activity.
	 */
	int idInt;
	
	private Bitmap photo;
	/**
	 * Base64 text of the cover JPEG. It stays null until a crop result decodes, and newCreated
	 * sends "" in that case.
	 */
	String smallBitmapAfter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.new_created_layout);
		ActivityUtils.addActivity(NewCreatedActivity.this);
		SharedPreferences Mysharepreference=NewCreatedActivity.this.getSharedPreferences("loginUI", Context.MODE_PRIVATE);// 本地存储
		userId = Mysharepreference.getString("userId", "");
		token = Mysharepreference.getString("token", "");
		
		init();
	}

	private void init() {
		back_txt = (TextView)findViewById(R.id.back_txt);
		intro_txt = (EditText)findViewById(R.id.intro_txt);
		name_txt = (EditText)findViewById(R.id.name_txt);
		finishBtn = (Button)findViewById(R.id.finishBtn);
		phone_img = (ImageView)findViewById(R.id.phone_img);
		
		setOnClick();
	}
	
	private void setOnClick() {
		back_txt.setOnClickListener(this);
		phone_img.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_txt:
			finish();
			break;
		case R.id.phone_img:
			// The pick result comes back in onActivityResult under the CAMERA or GALLERY request
			// code.
			ImageDialog.showImagePickDialog(NewCreatedActivity.this);

			break;
		case R.id.finishBtn:
			// The name is not trimmed, so a name of only spaces passes this check. Length counts
			// UTF-16 units: a 10-character name is accepted, and an 11-character one shows the
			// failure dialog for 2 seconds instead of creating.
			if (!TextUtils.isEmpty(name_txt.getText().toString())) {
				if(name_txt.getText().toString().length()>10){
					final MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(NewCreatedActivity.this);
					dialog.show("您输入的故事集名称超过10个字符了");
					dialog.dismiss(2000);
				}else{
					newCreated();//新建故事集
				}
				
				
			}else{
				ToastUtil.showToast(PushApplication.context,"请输入故事集名称");
			}
			
			
			
			
			break;
		default:
			break;
		}
		
	}
	
	
	public void newCreated() {
		// Whichever NewCreatedInterface callback runs dismisses this dialog.
		MakeLoadingDialog.ShowDialog(NewCreatedActivity.this,"正在创建，请稍等...");
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("title",name_txt.getText().toString());
		
		if(smallBitmapAfter==null){  // 未选择图片时封面传空串
			map.put("cover","");
		}else{
			map.put("cover",smallBitmapAfter);
		}
		// The extension is always "jpg", matching the JPEG compression in onActivityResult, and is
		// sent even when cover is "".
		map.put("extension", "jpg");
		map.put("description", intro_txt.getText().toString());
		// The request gets the application context, while the callbacks use
		// NewCreatedActivity.this for their dialogs.
		new NewCreatedInterface().sendHttpUtilsPost(PushApplication.context, URLData.ALBUMCREATE, map);
	}
	
	class NewCreatedInterface extends HttpManager2{
		@Override
		public void handlerUrlFailse(Context context) {
			// After a failure the activity stays open with its fields intact, so the user can
			// retry.
			Toast.makeText(NewCreatedActivity.this, "创建失败", Toast.LENGTH_LONG).show();
			MakeLoadingDialog.dismisDialog(NewCreatedActivity.this);
		}

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObj) {
			MakeLoadingDialog.dismisDialog(NewCreatedActivity.this);
			LogUtil.d(PushApplication.context, "新建故事集的返回数据："+jsonObj);
			
			try {
				String code = jsonObj.getString("code");

				if(Integer.valueOf(code)==0){
					SharedPreUtil.putString(PushApplication.context, "newCreate", "1");
					ToastUtil.showToast(PushApplication.context,"创建成功");
					JSONObject jsonObject = jsonObj.getJSONObject("datas");
					// If "datas" or "albumId" is missing, the exception comes after the flag and
					// toast were already set, so finish() is skipped and the screen stays open.
					idInt = jsonObject.getInt("albumId");
					finish();
					
				}else{
					ToastUtil.showToast(PushApplication.context,"创建失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
	}
	
	
	private static final int TAKE_PICTURE = 0;
	private static final int CHOOSE_PICTURE = 1;
	private static final int SCALE = 5;// 照片缩小比例
	private static final int CROP = 2;// 截取
	/**
	 * cutting photo
	 */
	private static final int CROP_PICTURE = 3;
	private Uri imageUri;

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera and gallery results both lead to an 800x800 crop. Only the crop result (CROP)
		// sets the cover.
		switch (requestCode) {
		case ImageDialog.CAMERA: // 拍照
			// RESULT_CANCELED means the user backed out, so nothing changes.
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			ImageDialog.cropImageUri(NewCreatedActivity.this, ImageDialog.getCurrentUri(), 800, 800);
			break;
		case ImageDialog.GALLERY: // 从相册选择
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			Uri originalUri = data.getData(); // 获得图片的uri
			ImageDialog.copyImageUri(NewCreatedActivity.this, originalUri);
			ImageDialog.cropImageUri(NewCreatedActivity.this, ImageDialog.getCurrentUri(), 800, 800);
			break;
		case ImageDialog.CROP: // 裁剪完成
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			imageUri = ImageDialog.getCurrentUri();
			if (imageUri != null) {

				// The file decode shows the preview at once. When data is non-null, the image is
				// decoded again through the ContentResolver and photo is replaced. An exception
				// there is swallowed, and photo keeps the file-decoded bitmap.
				photo = BitmapFactory.decodeFile(imageUri.getPath());
				phone_img.setImageBitmap(photo);
				if (data != null) {
					ContentResolver resolver = getContentResolver();

					try {
						Uri originalUri2 = Uri.parse(imageUri.toString());
						InputStream is = resolver.openInputStream(originalUri2); // 获得图片的uri
						byte[] byetArrayPhoto = readStream(is);
						// getPicFromBytes returns null for bytes that do not decode, which leaves
						// photo null even though the preview is already shown.
						photo = getPicFromBytes(byetArrayPhoto, null);
					} catch (Exception e) {
						e.getMessage();
					}
				}
				
				// With a null photo, smallBitmapAfter keeps its earlier value, so newCreated sends
				// the previous cover or "".
				if (photo != null) {
					ByteArrayOutputStream smallBaos=new ByteArrayOutputStream();
					// Quality 100 keeps the full JPEG quality. The Base64 text of these bytes is
					// what newCreated sends as cover.
					photo.compress(Bitmap.CompressFormat.JPEG, 100, smallBaos);
					byte[] iconByteBm = smallBaos.toByteArray();
					
					smallBitmapAfter = Base64Util.encode(iconByteBm);
				}
				
				
			}
				
			break;
		default:
			break;
		}
	}



	/**
	 * Returns null for null bytes. Otherwise BitmapFactory decodes the bytes, using the default
	 * settings when opts is null, and returns null if they are not an image.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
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
	 * Reads 1024-byte chunks until read returns -1, writing exactly len bytes each time. For
	 * example, 2500 bytes arrive as 1024 + 1024 + 452 with no padding. Both streams are closed
	 * only if reading finishes without an exception.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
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

}
