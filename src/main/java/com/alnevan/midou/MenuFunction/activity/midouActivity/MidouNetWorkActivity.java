/*
 * Collects a name, a birth date and an optional cropped photo for the device whose identifier
 * arrives in the "name" extra, then posts them to the binding endpoint with a signed request.
 * Clicks go through onClick. The image pick dialog returns camera, gallery and crop results to
 * onActivityResult, which leaves a Base64 JPEG in smallBitmapAfter. The birthday field opens a
 * date picker that fills format. The chat button checks the name and birthday, builds the signed
 * map and hands it to UpMacInfo, whose success handler stores a chat entry and opens the chat
 * screen, or reacts to the other codes.
 */
package com.alnevan.midou.MenuFunction.activity.midouActivity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.GetUserInfo;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.MenuFunction.activity.chatActivity.SendChatActivity;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.MenuFunction.activity.myInfoActivity.ImageDialog;
import com.alnevan.midou.db.LitePal.po.Category;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.base.Base64Util;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.GetMd5;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class MidouNetWorkActivity extends Activity implements View.OnClickListener {
    private TextView baby_birthday;
    private EditText baby_name;
    private RelativeLayout back;
    private static final String TAG = "TimeDate";
    private ImageView pic;
    /**
     * Base64 of the cropped photo as a quality-100 JPEG; it stays null until a crop decodes, and
     * avatar and extension are sent only when it is set.
     */
    private String smallBitmapAfter;
    private DateFormat fmtDate;
    private String babyName;
    /**
     * Birthday as yyyy-MM-dd, written only by the date picker callback; it is null until a date is
     * chosen, and the field is sent only then.
     */
    private String format;
    private Button start_chat;
    /**
     * Device identifier from the launching intent's "name" extra; it is sent as identify and is
     * also the first input of the signature.
     */
    private String substringMac;
    private Intent mSendIntent;
    private FrameLayout fl_camer;
    private Intent mMSendIntent;
    /**
     * Static handle to the running instance, set in onCreate and nulled in onDestroy so the field
     * does not outlive the screen.
     */
    public static Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.midou_network);
        ActivityUtils.addActivity(this);

        SharedPreUtil.removeString(PushApplication.context, "netInfoName");

        mActivity =this;

        substringMac = getIntent().getStringExtra("name");
        LogUtil.d(PushApplication.context,"截取的Mac地址：" +substringMac);
        initView();
        initData();
    }


    private void initView() {
        back = (RelativeLayout) findViewById(R.id.rl_networknext2_back);
        fl_camer = (FrameLayout) findViewById(R.id.fl_camer);
        baby_name = (EditText) findViewById(R.id.baby_name);
        baby_birthday = (TextView) findViewById(R.id.baby_birthday);
        start_chat = (Button) findViewById(R.id.start_chat);
        pic = (ImageView) findViewById(R.id.pic);
        // Returning true for an Enter key event consumes it, so Enter does not run the editor's
        // default action; IME actions that arrive with a null event fall through unhandled.
        baby_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {//回车事件
                    return true;
                } else {
                    return false;
                }

            }
        });
    }

    private void initData() {
        // baby_name is registered as well, but onClick has no case for its id, so clicking it does
        // nothing here.
        fl_camer.setOnClickListener(this);
        baby_name.setOnClickListener(this);
        baby_birthday.setOnClickListener(this);
        start_chat.setOnClickListener(this);
        back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_networknext2_back:
                finish();
                break;
            case R.id.fl_camer:

                ImageDialog.showImagePickDialog(this);

                break;
            case R.id.baby_birthday:
                DateShow();
                break;

            case R.id.start_chat:

                HashMap<String, Object> map = new HashMap<String, Object>();


                /*时间戳*/
                long millis = System.currentTimeMillis();

                // trim makes a name of only spaces count as empty, so it fails the check below.
                babyName = baby_name.getText().toString().trim();
                LogUtil.d(PushApplication.context,"baobao的名字：" + babyName);

                String md52;
                // Both the trimmed name and the birthday text must be non-empty; otherwise a
                // failure dialog shows for 2000 ms and no request is made.
                if (babyName != null && babyName.length() > 0 && baby_birthday.getText() != null && baby_birthday.getText().length() > 0) {


                    MakeLoadingDialog.ShowDialog(MidouNetWorkActivity.this, "正在绑定设备...");

                    // The signature is two MD5 rounds: first over the identifier joined with the
                    // key constant, then over that digest followed by the millisecond timestamp
                    // and the Base64 of the name's bytes in the platform default charset. For
                    // example, with millis 12345 and a name whose Base64 is X, the second input is
                    // the first digest followed by 12345X.
                    String stringMD5 = GetMd5.stringToMD5(substringMac + URLData.KEY_SECOND);
                    LogUtil.d(PushApplication.context, "substringMac + URLData.KEY_SECOND" + substringMac + URLData.KEY_SECOND);
                    byte[] bytes = babyName.getBytes();
                    String baby = Base64Util.encode(bytes);
                    md52 = GetMd5.stringToMD5(stringMD5 + millis + baby);
                    LogUtil.d(PushApplication.context, "加密：" + stringMD5 +millis  + baby);

                    MakeLoadingDialog.ShowDialog(this, "正在绑定咪豆...");


                    // time carries the same millis used in the signature, so the two agree;
                    // nick_name is the plain name, while the signature uses its Base64 form.
                    map.put("identify", substringMac);
                    map.put("time", millis);
                    map.put("nick_name", babyName);
                    if (format != null) {
                        map.put("birthday", format);
                    }
                    if (smallBitmapAfter != null) {
                        map.put("avatar", smallBitmapAfter);
                        map.put("extension", "jpg");
                    }
                    map.put("verify", md52);

                    // The loading dialog shown above is dismissed in whichever UpMacInfo callback
                    // runs.
                    new UpMacInfo().sendOkHttpPost(PushApplication.context, URLData.UP_MAC_ADDRESS, map);

                } else {
                    MakeLoadingDialogFail loadingDialog = new MakeLoadingDialogFail(this);
                    loadingDialog.show("请填写宝宝的名字和生日!");
                    loadingDialog.dismiss(2000);
                }

                break;

        }
    }


    private void DateShow() {


        // The picker opens on today's date from a China-locale calendar, and setMaxDate keeps
        // later dates from being chosen.
        fmtDate = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);

        DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // 修改日历控件的年，月，日
                // 这里的year,monthOfYear,dayOfMonth的值与DatePickerDialog控件设置的最新值一致
                dateAndTime.set(Calendar.YEAR, year);
                // Calendar months are zero-based like the picker's, so monthOfYear 0 with
                // dayOfMonth 5 formats as -01-05 after the year.
                dateAndTime.set(Calendar.MONTH, monthOfYear);
                dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // format feeds both the visible birthday text and the request map.
                format = fmtDate.format(dateAndTime.getTime());
                baby_birthday.setText(format);
            }
        };
        DatePickerDialog dateDlg = new DatePickerDialog(MidouNetWorkActivity.this,
                DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, d, dateAndTime.get(Calendar.YEAR),
                dateAndTime.get(Calendar.MONTH), dateAndTime.get(Calendar.DAY_OF_MONTH));
        Date date = new Date();
        DatePicker picker = dateDlg.getDatePicker();
        picker.setMaxDate(date.getTime());
        dateDlg.show();
    }

    /**
     * Countdown timer whose finish and tick callbacks are empty, so running it has no visible
     * effect.
     */
    class TimeCount2 extends CountDownTimer {
        public TimeCount2(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
        }
    }

    /**
     * @desc 绑定Mac地址
     */
    class UpMacInfo extends HttpManager2 {

        private Intent intent;

        /**
         * Response codes are 0 for bound, 400 for already bound, 401 for session ended, and
         * anything else for a generic failure. A missing key or non-numeric code throws, is
         * printed and shows the generic failure message.
         */
        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            // Dismissed before anything is parsed, so the loading dialog closes whatever code
            // comes back.
            MakeLoadingDialog.dismisDialog(MidouNetWorkActivity.this);
            LogUtil.d(PushApplication.context, "绑定咪豆返回的结果：" + jsonObject);
            try {
                String code = jsonObject.getString("code");
                intent = new Intent(MidouNetWorkActivity.this, SendChatActivity.class);
                if (Integer.valueOf(code) == 0) {

                    // On success the user info is fetched again with the stored user id;
                    // GetUserInfo handles that response, not this class.
                    GetUserInfo getUserInfo = new GetUserInfo();
                    getUserInfo.sendHttpUtilsGet(getApplicationContext(), URLData.GETINFO + SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null), new HashMap<String, String>());

                    ToastUtil.showToast(PushApplication.context, jsonObject.getString("msg"));
                    // getString and getJSONObject throw on a missing key, which lands in the catch
                    // and shows the generic failure message after the success toast.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("datas");
                    String id = jsonObject1.getString("id");
                    String ownId = jsonObject1.getString("user_id");
                    // This result and the userList one below are discarded, but a missing
                    // device_id or userList key still throws into the catch.
                    jsonObject1.getString("device_id");
                    String avatar = jsonObject1.getString("avatar");
                    String name = jsonObject1.getString("remark");

                    // Stores a chat-list entry for the device: the remark plus the
                    // guardian-channel suffix as its title, message type 10, one unread message,
                    // pinned, owned by the stored user id.
                    Category category = new Category();
                    category.setHeadImageUrl(avatar);
                    category.setUserName(name + "-(监护人频道)");
                    category.setMessageContent("现在我们可以开始聊天了");
                    category.setUserId(id);
                    category.setMessageType(10);
                    // Seconds as text, for example 12345678 ms gives "12345".
                    category.setMessageTime(System.currentTimeMillis() / 1000 + "");
                    category.setUnreadMessageCount(1);
                    category.setIsfamly("1");
                    category.setPlaceAtTheTop(1);
                    category.setType(0);
                    category.setOwnId(SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));
                    // saveThrows raises on failure, so a failed save is reported by the catch
                    // instead of opening chat.
                    category.saveThrows();
                    LogUtil.d(PushApplication.context, "添加成功---------------------");
                    // Sent after the save, so the row is already stored when the broadcast
                    // arrives.
                    Intent intent = new Intent("android.intent.action.MY_BROADCAST");
                    intent.putExtra("msg", "");
                    PushApplication.context.sendBroadcast(intent);

                    jsonObject1.getJSONArray("userList");

                    // The chat screen gets the device id as userId, type "10" matching the stored
                    // entry, and the same suffixed name; this screen is not finished, so it stays
                    // below chat.
                    mMSendIntent = new Intent(MidouNetWorkActivity.this,SendChatActivity.class);
                    mMSendIntent.putExtra("userId",id);
                    mMSendIntent.putExtra("type", "10");
                    mMSendIntent.putExtra("avatar",avatar);
                    mMSendIntent.putExtra("nickName", name +"-(监护人频道)");
                    mMSendIntent.putExtra("ownId", ownId);
                    startActivity(mMSendIntent);



                } else if (Integer.valueOf(code) == 400) {

                    // Code 400 means the device already has an owner; nothing is stored.
                    MakeLoadingDialogFail loadingDialog = new MakeLoadingDialogFail(MidouNetWorkActivity.this);
                    loadingDialog.show("该设备已被绑定！");
                    loadingDialog.dismiss(3000);

                } else if (Integer.valueOf(code) == 401) {
                    /*退出用户*/
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    // Session end: nologin is marked and the user id and token are removed before
                    // every tracked activity is finished.
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);

                    ActivityUtils.finishAllActivity();

                    /*
                        * 退出登录后把check改为false，跳转到登录界面，退出聊天
                    * */
                    LoginActivity loginActivity = new LoginActivity();
                    // A LoginActivity is created only to read its mActivity field; login is
                    // started by action only when that field is null, with NEW_TASK because the
                    // application context launches it.
                    if (loginActivity.mActivity == null) {
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        PushApplication.context.startActivity(intent);
                    }
                    // These flags change whether or not login was started.
                    CommonUtil.CHECK = false;
                    CommonUtil.isout = true;

                } else {
                    MakeLoadingDialogFail loadingDialog = new MakeLoadingDialogFail(MidouNetWorkActivity.this);
                    loadingDialog.show("绑定失败，请重新点击绑定");
                    loadingDialog.dismiss(3000);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // This catch covers missing keys, a non-numeric code and a failed save, all
                // showing the same retry message.
                MakeLoadingDialogFail loadingDialog = new MakeLoadingDialogFail(MidouNetWorkActivity.this);
                loadingDialog.show("绑定失败，请重新点击绑定");
                loadingDialog.dismiss(3000);
            }
        }

        @Override
        public void handlerUrlFailse(Context context) {
            // Transport failure: the loading dialog closes and a network message shows for 3000
            // ms.
            MakeLoadingDialog.dismisDialog(MidouNetWorkActivity.this);
            MakeLoadingDialogFail loadingDialog = new MakeLoadingDialogFail(MidouNetWorkActivity.this);
            loadingDialog.show("网络故障，请检查下网络");
            loadingDialog.dismiss(3000);
        }
    }


    /**
     * 根据不同的方式，选择图片设置ImageView
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both capture paths end in an 800x800 crop written to ImageDialog's current Uri, which
        // the CROP case then reads.
        switch (requestCode) {

            // 图片已写入当前Uri，直接裁剪
            case ImageDialog.CAMERA:
                // A cancelled capture skips the crop; a camera result needs no data because the
                // image is already at the current Uri.
                if (resultCode != RESULT_CANCELED) {
                    ImageDialog.cropImageUri(MidouNetWorkActivity.this, ImageDialog.getCurrentUri(), 800, 800);
                }
                break;

            // 选取的图片先复制到当前Uri再裁剪
            case ImageDialog.GALLERY:
                if (resultCode != RESULT_CANCELED) {
                    // The gallery returns the chosen image in data; it is copied to the current
                    // Uri so the crop reads and writes the same place as the camera path.
                    Uri imageUri = data.getData();
                    ImageDialog.copyImageUri(MidouNetWorkActivity.this, imageUri);
                    ImageDialog.cropImageUri(MidouNetWorkActivity.this, ImageDialog.getCurrentUri(), 800, 800);
                }
                break;
            // 取得裁剪后的头像
            case ImageDialog.CROP:
                if (resultCode != RESULT_CANCELED) {
                    Uri imageUri = ImageDialog.getCurrentUri();
                    if (null != imageUri) {
                        // The cropped file is decoded from the Uri path; if that yields null, the
                        // bitmap in the result's "data" extra is used instead.
                        Bitmap photo = BitmapFactory.decodeFile(imageUri.getPath());

                        //存Uri到本地
                        LogUtil.d(this, "本地头像图片保存URI：" + imageUri.toString());
                        // The Uri is stored under LOCATION_HEAD_PIC and shown even when decoding
                        // fails and no Base64 is produced.
                        SharedPreUtil.putString(this, CommonUtil.LOCATION_HEAD_PIC, imageUri.toString());

                        pic.setImageURI(imageUri);
                        if (photo == null) {
                            Bundle extra = data != null ? data.getExtras() : null;
                            Bitmap bitmap = null;
                            if (extra != null) {
                                bitmap = (Bitmap) extra.get("data");
                            }
                            photo = bitmap;
                        }
                        if (photo != null) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            // Quality-100 JPEG bytes become the Base64 that the next bind request
                            // sends as avatar with extension jpg.
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            byte[] bytes = out.toByteArray();
                            smallBitmapAfter = Base64Util.encode(bytes);
                            //小图片logo的字节流
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the static field no longer holds the finished screen.
        mActivity = null;
    }
}
