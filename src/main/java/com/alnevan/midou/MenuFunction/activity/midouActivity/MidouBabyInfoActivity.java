/*
 * Shows one device's baby profile: its avatar, nickname, version and birthday, all read from the
 * starting Intent's extras. It lets the user change the avatar, the name and the birthday. A
 * birthday picked in the date dialog is POSTed through UpBabyBirthday, and the avatar goes through
 * the ImageDialog camera, gallery and crop results in onActivityResult, then a Base64 JPEG upload
 * in Uppic. After either server reply reports code 0, GetUserInfo refetches the user, rewrites the
 * SharedPreUtil keys and the Category chat rows, and sends broadcasts. Renaming is handed to
 * BabyNamesActivity, and the shown name changes only through BabynameReceiver, which is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.ImageDialog;
import com.alnevan.midou.MenuFunction.bean.myBean.UserInfoBean;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.base.Base64Util;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.RoundImageView;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;
import com.alnevan.midou.view.wheelView.WheelMain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 米豆宝贝的信息页面
 */
public class MidouBabyInfoActivity extends Activity implements View.OnClickListener {
    /* 拍照的照片存储位置 */
    private File tempFile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
    /**
     * Avatar URL taken from the "deviceAvatar" extra; initView hands it to ImageLoader for
     * display.
     */
    private String deviceAvatar;    
    private RoundImageView babyPhoto;
    private TextView name;
    private String nickName;
    private TextView tv_babyinfo_day;
    /**
     * Birthday text from the "birthday" extra, shown as it arrives; it is not parsed or validated.
     */
    private String birthday;
    private RelativeLayout rl_babyinfo_item;
    private RelativeLayout rl_babyinfo_name;

    /**
     * Bitmap decoded from the cropped image. Uppic's success handler displays it, so it must still
     * hold the uploaded image when the server reply arrives.
     */
    private Bitmap photo ;
    private String imagePath;
    private static final int PHOTO_WITH_DATA = 18;
    private Bitmap bitmap;
    private RelativeLayout rl_midou_babyinfo_back;
    private Uri uri;
    private static final int PHOTO_REQUEST_CUT = 3;
    private String deviceId;
    private String deviceVersion;
    /**
     * The chosen date as text in the yyyy-MM-dd pattern. It is set in onDateSet and read later by
     * UpBabyBirthday, so a second pick made before the first reply returns changes what gets
     * displayed.
     */
    private String mFormat;
    DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat fmtDate;
    WheelMain wheelMain;
    /**
     * Kept as a field so that onDestroy can unregister the same instance that onCreate registered.
     */
    private BabynameReceiver receiver;
    /**
     * URI of the cropped image, copied from ImageDialog.getCurrentUri() when the crop result
     * arrives.
     */
    private Uri imageUri;
    private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_WITH_CAMERA = 37;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.midou_babyinfo);
        // Registers the activity with ActivityUtils, so the finishAllActivity call in
        // GetUserInfo's 401 branch also closes this screen.
        ActivityUtils.addActivity(MidouBabyInfoActivity.this);
        Intent intent = getIntent();
        // Every extra may be absent, in which case getStringExtra gives null and initView shows
        // that value as is.
        birthday = intent.getStringExtra("birthday");
        deviceAvatar = intent.getStringExtra("deviceAvatar");
        nickName = intent.getStringExtra("nickName");
        deviceId=intent.getStringExtra("deviceId");
        deviceVersion=intent.getStringExtra("deviceVersion");
        // Must run after the extras are read, because it displays them. It must also run before
        // the receiver is registered, because the receiver writes into the name view that initView
        // looks up.
        initView();

        receiver=new BabynameReceiver();
        IntentFilter intentFilter=new IntentFilter();
        // Only broadcasts with this action reach the receiver. Whoever sends it supplies the new
        // name in the "msg" extra.
        intentFilter.addAction("android.intent.action.babyname_change");
        registerReceiver(receiver, intentFilter);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; without it, the receiver registration
        // would outlive the activity.
        unregisterReceiver(receiver);
    }
    class BabynameReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            // Puts the "msg" extra straight into the name view. A missing extra gives null, which
            // is passed to setText as well.
            if (intent!=null) {
                String msg=intent.getStringExtra("msg");
                name.setText(msg);
            }

        }

    }
    private void initView() {
        rl_midou_babyinfo_back = (RelativeLayout) findViewById(R.id.rl_midou_babyinfo_back);
        rl_midou_babyinfo_back.setOnClickListener(this);
        rl_babyinfo_item = (RelativeLayout) findViewById(R.id.rl_babyinfo_item);
        babyPhoto = (RoundImageView) findViewById(R.id.iv_babyinfo_icon);
        // ImageLoader loads the URL into the round view; the screen does not wait for the image.
        ImageLoader.getInstance().displayImage(deviceAvatar, babyPhoto);
        rl_babyinfo_item.setOnClickListener(this);
        rl_babyinfo_name = (RelativeLayout) findViewById(R.id.rl_babyinfo_name);
        name = (TextView) findViewById(R.id.iv_babyinfo_names);
        name.setText(nickName);
        rl_babyinfo_name.setOnClickListener(this);
        TextView iv_babyinfo_v=(TextView) findViewById(R.id.iv_babyinfo_v);
        // The version is only displayed and has no click listener, unlike the avatar row, the name
        // row and the birthday text.
        iv_babyinfo_v.setText(deviceVersion);
        tv_babyinfo_day = (TextView) findViewById(R.id.tv_babyinfo_day);
        tv_babyinfo_day.setText(birthday);
        // Tapping the birthday text opens DateShow, which is the only path that uploads a new
        // birthday.
        tv_babyinfo_day.setOnClickListener(this);

    }

    /**
     * 宝贝生日选择器显示的页面
     */

    private void DateShow() {



        fmtDate = new SimpleDateFormat("yyyy-MM-dd");

        // The Calendar starts at the current time in the China locale. The dialog therefore opens
        // on today's date, not on the stored birthday.
        final Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);

        DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {


                // The picker's month is zero-based, and Calendar.MONTH uses the same base, so the
                // value is copied across unchanged. Formatting then yields a four-digit year, a
                // two-digit month and a two-digit day joined by hyphens.
                dateAndTime.set(Calendar.YEAR, year);
                dateAndTime.set(Calendar.MONTH, monthOfYear);
                dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                mFormat = fmtDate.format(dateAndTime.getTime());
                LogUtil.d(PushApplication.context, "选择的日期：" + mFormat);
                if (TextUtils.isEmpty(mFormat)) {

                    Toast.makeText(MidouBabyInfoActivity.this.getApplicationContext(), "宝宝生日不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // The request carries the new birthday together with the nickname currently on
                    // screen. A rename already received by BabynameReceiver is therefore sent
                    // along with it.
                    Map<String, Object> tempMap = new HashMap<String, Object>();
                    tempMap.put("birthday", mFormat);
                    tempMap.put("nickName",name.getText().toString().trim());
                    // The endpoint is URLData.updata_MIDOU_INFO with the deviceId extra appended.
                    // A missing deviceId appends the text "null".
                    new UpBabyBirthday().sendHttpUtilsPost(MidouBabyInfoActivity.this,(URLData.updata_MIDOU_INFO + deviceId), tempMap);
                }


            }


        };
        DatePickerDialog dateDlg = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, d,
                dateAndTime.get(Calendar.YEAR),
                dateAndTime.get(Calendar.MONTH),
                dateAndTime.get(Calendar.DAY_OF_MONTH));

        DatePicker mDatePicker = dateDlg.getDatePicker();
        // Caps the picker at the current moment, so a birthday in the future cannot be chosen.
        mDatePicker.setMaxDate(System.currentTimeMillis());//获取当前系统时间
        dateDlg.show();
    }


    /**
     * 单击事件的点击
     */

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_midou_babyinfo_back://返回键
                finish();
                break;
            case R.id.rl_babyinfo_item:
                // 显示选择相机或本地图片的示图对话框
                showSelectDialog();

                break;
            case R.id.rl_babyinfo_name:
                // Opens the rename screen with the device id and the current name. getText()
                // returns a CharSequence, so the name travels as a CharSequence extra, not a
                // String.
                Intent names=new Intent(getApplicationContext(),BabyNamesActivity.class);
                names.putExtra("deviceId", deviceId);
                names.putExtra("babyname", name.getText());
                startActivity(names);
                break;
            case R.id.tv_babyinfo_day:
                DateShow();
                break;

            default:
                break;
        }
    }


    /**
     * 显示选择相机或本地图片的示图对话框
     */
    private void showSelectDialog() {
        // The request codes that the chosen source later returns with are the ImageDialog.CAMERA,
        // GALLERY and CROP constants handled in onActivityResult.
        ImageDialog.showImagePickDialog(MidouBabyInfoActivity.this);
    }

    /**
     * 处理拍照、图库选择和裁剪的回调，裁剪完成后上传头像
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results each start a crop of ImageDialog's current URI. Only the CROP
        // result decodes and uploads the image, so an avatar change always takes two round trips
        // through onActivityResult.
        switch (requestCode) {
            case ImageDialog.CAMERA:// 获取照相机时保存照片到路径回调
                // 系统相机存储成功，返回码为：-1
                if (resultCode != RESULT_CANCELED) {
                    // The camera has already written to ImageDialog's current URI, so the crop
                    // starts on that URI with 600 and 600 as its size arguments.
                    ImageDialog.cropImageUri(this, ImageDialog.getCurrentUri(), 600, 600);
                }

                break;
            case ImageDialog.GALLERY:// 从图库中选择图片回调
                if (resultCode != RESULT_CANCELED) {
                    // The gallery returns its own URI, which copyImageUri hands to ImageDialog
                    // before the crop starts on getCurrentUri().
                    Uri imagUri = data.getData();
                    ImageDialog.copyImageUri(this, imagUri);
                    ImageDialog.cropImageUri(this, ImageDialog.getCurrentUri(), 600, 600);
                }

                break;
            case ImageDialog.CROP:// 裁剪完成回调
                if (resultCode != RESULT_CANCELED) {
                    imageUri = ImageDialog.getCurrentUri();
                    if (imageUri != null) {
                        // The first decode reads the file path of the URI. decodeFile gives null
                        // when the path cannot be decoded.
                        photo = BitmapFactory.decodeFile(imageUri.getPath());
                        if (data != null) {
                            ContentResolver resolver = getContentResolver();
                            try {
                                // When the crop returns an Intent, the image is read again through
                                // the ContentResolver, and that result replaces the first decode.
                                // If this read gives no bitmap, the first decode is kept.
                                Bitmap reread = getPicFromBytes(
                                        readStream(resolver.openInputStream(Uri.parse(imageUri.toString()))),
                                        null);
                                // A failed or empty re-read leaves the first decode in place. An
                                // exception from the stream is caught below and has the same
                                // effect.
                                if (reread != null) {
                                    photo = reread;
                                }
                            } catch (Exception e) {
                                e.getMessage();
                            }
                        }
                        // With no bitmap from either read, the case ends here, so no loading
                        // dialog is shown and nothing is uploaded.
                        if (photo == null) {
                            break;
                        }
                        // The dialog is shown before the upload starts, and both Uppic handlers
                        // dismiss it.
                        MakeLoadingDialog.ShowDialog(this, "正在修改，请稍等...");
                        ByteArrayOutputStream outPutstream = new ByteArrayOutputStream();
                        // The whole bitmap is compressed at JPEG quality 100 and then
                        // Base64-encoded. The request body therefore grows with the crop size.
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, outPutstream);
                        byte[] byteArray = outPutstream.toByteArray();
                        final String smallBitmapAfter = Base64Util.encode(byteArray);

                        HashMap<String, Object> map = new HashMap<String, Object>();

                        // The server receives the device id, the Base64 image and the "jpg"
                        // extension. The URL also ends with the device id.
                        map.put("id", deviceId);
                        map.put("avatar", smallBitmapAfter);
                        map.put("extension", "jpg");
                        // Uses the application-wide context rather than the activity, while the
                        // response handlers still update this activity's views.
                        new Uppic().sendHttpUtilsPost(PushApplication.context,URLData.MODIFY_BABY_PIC+deviceId, map);
                    }

                }

                break;

            default:

                break;

        }

    }

    /**
     * 处理照片
     * @param buf
     * @param options
     * @return
     */
    public static Bitmap getPicFromBytes(byte[] buf, BitmapFactory.Options options) {
        // Returns null when buf is null. Options apply only when given, so callers may pass null,
        // as onActivityResult does.
        Bitmap bitmap = null;
        if (buf != null) {
            if (options != null)
                bitmap = BitmapFactory
                        .decodeByteArray(buf, 0, buf.length, options);
            else
                bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);
        }
        return bitmap;
    }

    /**
     * 解析照片
     * @param inStream
     * @return
     * @throws Exception
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        // Copies the stream in chunks of up to 1024 bytes until read returns -1. A stream of 2500
        // bytes, for example, can arrive as 1024, 1024 and 452.
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        // Closes the caller's stream as well, so the stream cannot be used again after this call.
        inStream.close();
        return data;

    }


    // 使用系统当前日期加以调整作为照片的名称
    private String getPhotoFileName() {
        // Called once, while the tempFile field is initialised. The quoted IMG is a literal, so
        // the name is IMG_, then the date and time in the pattern, then ".jpg".
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";

    }

    /**
     * 上传宝宝生日
     */
    class UpBabyBirthday extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "上传宝宝名字的返回：" + jsonObject);
            MakeLoadingDialog.dismisDialog(MidouBabyInfoActivity.this);
            try {
                // Code 0 means the update was accepted. A reply without an integer "code" throws
                // and is caught below, leaving the birthday text unchanged.
                int code = jsonObject.getInt("code");

                if (code == 0) {
                    tv_babyinfo_day.setText(mFormat);
                    // The user-info URL ends with the USER_ID stored in SharedPreUtil. GetUserInfo
                    // then refreshes the cached profile and the chat entries that depend on the
                    // new data.
                    new GetUserInfo().sendHttpUtilsGet(MidouBabyInfoActivity.this.getApplicationContext(),
                            URLData.GETINFO + SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID,
                                    null),
                            new HashMap<String, Object>());
                }
            } catch (Exception e) {
                e.getStackTrace();
            }

        }

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(MidouBabyInfoActivity.this);
        }
    }




    /**
     * 获取用户信息
     */
    class GetUserInfo extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "用户信息的返回：" + jsonObject);
            try {
                // The code is read as a string and parsed with Integer.valueOf. A non-numeric code
                // throws NumberFormatException, which the catch at the end handles.
                String code = jsonObject.getString("code");
                String msg = jsonObject.getString("msg");
                if (Integer.valueOf(code) == 0) {
                    // The full raw response is cached under MY_JSON before the individual fields
                    // are parsed. getString throws on any missing field, which stops the parsing
                    // that follows.
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.MY_JSON, jsonObject + "");
                    JSONObject object = jsonObject.getJSONObject("datas");
                    String deviceToken = object.getString("deviceToken");
                    String capacity = object.getString("capacity");
                    String backgroup = object.getString("backgroup");
                    String avatar = object.getString("avatar");
                    String address = object.getString("address");
                    String phone_number = object.getString("phone_number");
                    String city = object.getString("city");
                    String province = object.getString("province");
                    String nick_name = object.getString("nick_name");
                    String id = object.getString("id");
                    String area = object.getString("area");
                    String remark = object.getString("remark");
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.REMARK, remark);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.PROVINCE, province);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.AVATAR, avatar);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.CITY, city);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.NICKNAME, nick_name);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.PHONE_NUMBER, phone_number);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.ID, id);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.ADDRESS, address);
                    SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICETOKEN, deviceToken);
                    // Every device writes to the same SharedPreUtil keys, so after the loop those
                    // keys hold the last device in the list.
                    JSONArray array = object.getJSONArray("deviceList");
                    List<UserInfoBean.DeviceList> mLists = new ArrayList<UserInfoBean.DeviceList>();
                    for (int j = 0; j < array.length(); j++) {
                        UserInfoBean.DeviceList mBean = new UserInfoBean.DeviceList();

                        String custodyType = array.getJSONObject(j).getString("custodyType");
                        String birthday = array.getJSONObject(j).getString("birthday");
                        String channelInfoId = array.getJSONObject(j).getString("channelInfoId");
                        String versionTitle = array.getJSONObject(j).getString("versionTitle");
                        String nickName = array.getJSONObject(j).getString("nickName");
                        String deviceType = array.getJSONObject(j).getString("deviceType");
                        String deviceVersion = array.getJSONObject(j).getString("deviceVersion");
                        String powerSaving = array.getJSONObject(j).getString("powerSaving");
                        String buildDevice = array.getJSONObject(j).getString("buildDevice");
                        String deviceAvatar = array.getJSONObject(j).getString("deviceAvatar");
                        String deviceId = array.getJSONObject(j).getString("deviceId");
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.BIRTHDAY, birthday);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.BUILDDEVICE, buildDevice);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.CHANNELINFOID, channelInfoId);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.CUSTODYTYPE, custodyType);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICEAVATAR, deviceAvatar);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICETYPE, deviceType);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICEVERSION, deviceVersion);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.VERSIONTITLE, versionTitle);
                        SharedPreUtil.putString(PushApplication.context, CommonUtil.DEVICEID, deviceId);
                        String OwnId = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
                        // Finds the chat Category row for this user and device channel, matching
                        // ownId to USER_ID, messageType to 10 and userId to channelInfoId.
                        List<Category> categories = DataSupport.where("ownId = ? and messageType = ? and  userId =?", OwnId, "10", channelInfoId).find(Category.class);
                        // With no matching row, a new type-10 entry is created for the device's
                        // channel, carrying one unread message and pinned to the top.
                        if (categories.size() == 0) {
                            Category category = new Category();
                            category.setUserName(nickName + "-(监护人频道)");
                            category.setType(2);
                            category.setOwnId(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                            category.setMessageTime(System.currentTimeMillis() / 1000 + "");
                            category.setMessageType(10);
                            category.setMessageContent("可以开始聊天了");
                            category.setUserId(channelInfoId);
                            category.setType(0);
                            category.setHeadImageUrl(deviceAvatar);
                            category.setUnreadMessageCount(1);
                            category.setIsfamly("1");
                            category.setPlaceAtTheTop(1);
                            category.saveThrows();
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("headImageUrl", deviceAvatar);
                            values.put("userName", nickName + "-(监护人频道)");
                            DataSupport.updateAll(Category.class, values, "ownId = ? and userId=? and messageType = ?", SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null), channelInfoId, "10");
                            Intent intent=new Intent("android.intent.action.MY_BROADCAST");
                            intent.putExtra("msg", "msg");
                            PushApplication.context.sendBroadcast(intent);
                        }

                        mLists.add(mBean);
                    }
                    // Sent once after the loop, and sent even when deviceList is empty.
                    Intent intent = new Intent("android.intent.action.Photo_change");
                    intent.putExtra("msg", "msg");
                    PushApplication.context.sendBroadcast(intent);
                } else if (Integer.valueOf(code) == 401) {

                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    LoginActivity mLoginActivity = new LoginActivity();
                    if (mLoginActivity.mActivity == null) {
                        Intent mIntent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        MidouBabyInfoActivity.this.startActivity(mIntent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    ActivityUtils.finishAllActivity();

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * A failed refetch is ignored, so the cached values stay as they were.
         */
        @Override
        public void handlerUrlFailse(Context context) {

        }


    }

    /**
     * 上传宝宝的头像
     */
    class Uppic extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {

            MakeLoadingDialog.dismisDialog(MidouBabyInfoActivity.this);
            LogUtil.d(PushApplication.context, "上传头像的返回：" + jsonObject);

            try {
                // The avatar URL in datas is read but not displayed. The view shows the locally
                // cropped bitmap instead, and a missing "datas" or "avatar" throws before that
                // bitmap is shown.
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    JSONObject datas2 = jsonObject.getJSONObject("datas");
                    String url = datas2.getString("avatar");
                    babyPhoto.setImageBitmap(photo);
                    new GetUserInfo().sendHttpUtilsGet(MidouBabyInfoActivity.this.getApplicationContext(),
                            URLData.GETINFO + SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID,
                                    null),
                            new HashMap<String, Object>());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public void handlerUrlFailse(Context context) {
            // On failure the loading dialog is closed and the old avatar stays on screen.
            MakeLoadingDialog.dismisDialog(MidouBabyInfoActivity.this);
        }


    }
}
