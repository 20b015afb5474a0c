/*
 * Builds the screen where a user writes a description, attaches pictures and a set of voice clips,
 * and sends them as a new post or as an edit of an existing one. The "create" intent extra picks
 * the mode: "2" shows a share toggle, "3" and "4" preload voice URLs and a photo list, and "4"
 * sends an update keyed by the "msgId" extra instead of a new post. Two in-app broadcast receivers
 * are registered in onCreate and unregistered in onDestroy. While the screen is open, they replace
 * the voice map and the remote photo list. On save, a background thread base64-encodes the
 * pictures into a nested map, adds the description, device id and change flags, and posts it. The
 * inner HTTP handlers close the loading dialog and finish the screen on success.
 */
package com.alnevan.midou.MenuFunction.activity.midouCircleActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.midou.R;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.midouActivity.SelectChannleActivity;
import com.alnevan.midou.MenuFunction.activity.midouActivity.SimpleImageLoader;
import com.alnevan.midou.MenuFunction.activity.midouActivity.VideoWebViewActivity2;
import com.alnevan.midou.MenuFunction.activity.storyActivity.SerializableMap;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.base.Base64Util;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.BitmapUtil;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.untils.ToastUtil;
import com.alnevan.midou.view.HorizontalListView;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;
import com.alnevan.midou.view.dialog.createLoadingDialog;
import com.alnevan.midou.view.likeWechatPic.PhotoGridManager;
import com.alnevan.midou.view.likeWechatPic.PhotoPickManger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建或编辑一条留声
 */
public class CreateActivity extends Activity {

    private ArrayList<File> picFileList = new ArrayList<>();
    private CreateReceiver mReceiver3;

    private RemoveURl mRemoveURl;

    private HorizontalListView myListView;

    /**
     * Local picture files collected from the picker during this session; each save reads and
     * encodes them again from disk.
     */
    private List<File> myList;

    private HorizontalScrollView my_scrollView;
    private TextView save;
    private PhotoGridManager photoGridManager1;
    private PhotoPickManger pickManger1;
    private ImageView add_voice;
    private SerializableMap serializableMap;


    /**
     * Dismissing here keeps a loading dialog from outliving the window when the screen leaves the
     * foreground mid-upload.
     */
    protected void onPause() {

        super.onPause();
        MakeLoadingDialog.dismisDialog(CreateActivity.this);
    }

    /**
     * Both receivers are registered unconditionally in onCreate, so each has exactly one matching
     * unregister here.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver3);
        unregisterReceiver(mRemoveURl);
        MakeLoadingDialog.dismisDialog(CreateActivity.this);
    }

    private EditText edit;
    /**
     * Photo paths carried in through the "photoList" extra or replaced by the remove broadcast;
     * they are uploaded alongside myList and count against the nine-picture limit.
     */
    private ArrayList<String> mPhotoList;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_layout);
        ActivityUtils.addActivity(CreateActivity.this);
        initView(savedInstanceState);
        mReceiver3 = new CreateReceiver();
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("android.intent.action.CREATE_INFO");
        mRemoveURl = new RemoveURl();
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("android.intent.action.REMOVE_URL");
        // Both receivers go through registerAppReceiver so that on newer platforms they only
        // receive broadcasts sent from inside the app.
        registerAppReceiver(mRemoveURl, filter4);

        registerAppReceiver(mReceiver3, filter3);
        Intent intent3 = getIntent();
        String create = intent3.getStringExtra("create");
        // With no "create" extra the share panel is hidden, and "2" shows it and preloads photos.
        // Any other value leaves the layout's own visibility until the "3" and "4" branches below
        // hide it.
        if (create != null) {
            if (create.equals("2")) {
                mMShare.setVisibility(View.VISIBLE);
                mPhotoList = getIntent().getStringArrayListExtra("photoList");
            }
        } else {
            mMShare.setVisibility(View.GONE);
        }
        // The device id comes first from an int stored under the user id plus "MIDOUID". Zero
        // means none was stored, so the first entry of the cached account JSON,
        // datas.deviceList[0].deviceId, is used instead. If that JSON is missing or malformed, the
        // exception is swallowed and deviceId stays null.
        String ownID = SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null);
        int midouid = SharedPreUtil.getInt(PushApplication.context, ownID + "MIDOUID");
        if (midouid != 0) {
            deviceId = "" + midouid;
        } else {

            String myjson = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
            try {
                JSONObject jsonObject = new JSONObject(myjson);
                JSONObject datas = jsonObject.getJSONObject("datas");
                JSONArray array = datas.getJSONArray("deviceList");
                JSONObject jsonObject1 = array.getJSONObject(0);
                int deviceId1 = jsonObject1.getInt("deviceId");
                deviceId = deviceId1 + "";
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        if (create != null) {
            // Edit mode: type "0" restores only pictures. Any other type also restores the voice
            // clips and switches the voice button into its filled, disabled state with the delete
            // button shown.
            if (create.equals("4")) {
                mMShare.setVisibility(View.GONE);
                String type = getIntent().getStringExtra("type");
                if (type.equals("0")) {
                    mPhotoList = getIntent().getStringArrayListExtra("photoList");
                } else {
                    add_voice.setImageResource(R.drawable.play_voice);
                    btn_del.setVisibility(View.VISIBLE);
                    add_voice.setEnabled(false);
                    ArrayList<String> voiceList = getIntent().getStringArrayListExtra("voiceList");
                    mPhotoList = getIntent().getStringArrayListExtra("photoList");
                    map = new HashMap<>();
                    // Voice URLs are keyed by position, so a list of two becomes {"url0": first,
                    // "url1": second}; this is the same map sent later as "config".
                    for (int i = 0; i < voiceList.size(); i++) {
                        String s = voiceList.get(i);
                        map.put("url" + i, s);
                    }

                }
            }
        }


        if (create != null) {
            // Mode "3" restores voices the same way as edit mode, but only switches the voice
            // button to its filled state when at least one clip arrived.
            if (create.equals("3")) {
                mMShare.setVisibility(View.GONE);
                ArrayList<String> voiceList = getIntent().getStringArrayListExtra("voiceList");
                mPhotoList = getIntent().getStringArrayListExtra("photoList");
                map = new HashMap<>();
                for (int i = 0; i < voiceList.size(); i++) {
                    String s = voiceList.get(i);
                    map.put("url" + i, s);
                }
                if (voiceList.size() > 0) {
                    add_voice.setImageResource(R.drawable.play_voice);
                    btn_del.setVisibility(View.VISIBLE);
                    add_voice.setEnabled(false);
                }
            }
        }


        btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the voice set marks voices as changed, so "isConfig" reports the change
                // even though "config" is then left out of the request.
                changeVoice = 1;
                map.clear();
                btn_del.setVisibility(View.GONE);
                add_voice.setEnabled(true);
                add_voice.setImageResource(R.drawable.midou_keepmoving_addvoice);
            }
        });


        // 保存留声
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode sends an update for the existing post, and every other mode creates a
                // new one. File reading, bitmap decoding, encoding and the request call all run on
                // a new thread instead of the UI thread.
                if (create != null && create.equals("4")) {
                    MakeLoadingDialog.ShowDialog(CreateActivity.this, "正在编辑留声，请稍等...");
                    new Thread() {
                        public void run() {
                            super.run();
                            Map<String, Object> picMap = new HashMap<>();
                            for (int i = 0; i < myList.size(); i++) {
                                HashMap<String, Object> imageMap = new HashMap<>();
                                File file = myList.get(i);
                                Uri uri = Uri.fromFile(file);
                                // The bitmap is decoded only for its width and height. The
                                // uploaded bytes are the file as stored on disk; a file that
                                // decodes to no picture is left out.
                                Bitmap bitmapFromUri = getBitmapFromUri(uri);
                                if (bitmapFromUri == null) {
                                    continue;
                                }
                                byte[] bytesFromFile = getBytesFromFile(file);
                                String encode = Base64Util.encode(bytesFromFile);
                                imageMap.put("img", encode);
                                imageMap.put("width", bitmapFromUri.getWidth());
                                imageMap.put("height", bitmapFromUri.getHeight());
                                imageMap.put("extension", "jpg");
                                // Keys are the list index as a string, so if the second of three
                                // files fails to decode, the keys are "0" and "2".
                                picMap.put(i + "", imageMap);

                            }
                            // Each remote photo is decoded, written to a new file named after the
                            // current millisecond time, and read back. Its bytes are therefore
                            // re-encoded from the bitmap rather than copied, and its key is "url"
                            // plus the index.
                            if (mPhotoList != null) {
                                if (mPhotoList.size() > 0) {
                                    for (int i = 0; i < mPhotoList.size(); i++) {
                                        HashMap<String, Object> imageMap = new HashMap<>();
                                        String s = mPhotoList.get(i);
                                        Bitmap bitmap = BitmapUtil.getBitmap(s);
                                        String time = System.currentTimeMillis() + "";
                                        File imgs = BitmapUtil.saveMyBitmap(bitmap, "" + time);
                                        byte[] bytesFromFile = getBytesFromFile(imgs);
                                        String encode = Base64Util.encode(bytesFromFile);
                                        imageMap.put("img", encode);
                                        imageMap.put("width", bitmap.getWidth());
                                        imageMap.put("height", bitmap.getHeight());
                                        imageMap.put("extension", "jpg");
                                        picMap.put("url" + i, imageMap);

                                    }
                                }
                            }

                            String trim = edit.getText().toString().trim();
                            HashMap<String, Object> map2 = new HashMap<>();
                            // An empty description is left out of the edit request rather than
                            // sent as an empty string.
                            if (!trim.equals("")) {
                                map2.put("description", trim);
                            }
                            map2.put("deviceId", deviceId);
                            map2.put("imgs", picMap);
                            if (map != null) {
                                if (map.size() > 0) {
                                    map2.put("config", map);
                                    LogUtil.d(PushApplication.context, "编辑后语音集合的长度：" + map.size());
                                }
                            }
                            // The change flags are 0 or 1 and are sent as strings, telling the
                            // server whether pictures and voices were altered. The voice map
                            // itself is only attached when it is non-empty.
                            map2.put("isConfig", changeVoice + "");
                            map2.put("isImgs", changePic + "");
                            // The post id from the "msgId" extra is appended to the update URL.
                            new updateMyVoice().sendOkHttpPost(PushApplication.context, URLData.UPDATE_MY_SAVE_VOICE + getIntent().getStringExtra("msgId"), map2);
                        }
                    }.start();
                } else {
                    final VideoWebViewActivity2 webViewActivity2 = new VideoWebViewActivity2();
                    MakeLoadingDialog.ShowDialog(CreateActivity.this, "正在发送，请稍等...");
                    new Thread() {
                        public void run() {
                            super.run();
                            SharedPreUtil.getInt(PushApplication.context, "createMidouCir");
                            // When webView2Activity on that object is non-null, the post goes to
                            // the circle endpoint with the incoming msgId as "affixId" and
                            // affixType "1". Otherwise it goes to the personal voice endpoint.
                            if (webViewActivity2.webView2Activity != null) {
                                LogUtil.d(PushApplication.context, "webViewActivity2-----------------------");
                                HashMap<String, Object> map = new HashMap<>();
                                getIntent().getStringExtra("msgId");
                                String msgId1 = getIntent().getStringExtra("msgId");
                                map.put("affixId", msgId1);
                                map.put("affixType", "1");
                                String trim = edit.getText().toString().trim();
                                map.put("description", trim);
                                map.put("deviceId", deviceId);
                                Map<String, Object> picMap = new HashMap<>();
                                if (mPhotoList == null || mPhotoList.size() == 0) {

                                } else {
                                    for (int i = 0; i < mPhotoList.size(); i++) {
                                        LogUtil.d(PushApplication.context, "num-----------:" + num);
                                        HashMap<String, Object> imageMap = new HashMap<>();
                                        String s = mPhotoList.get(i);
                                        Bitmap bitmap = BitmapUtil.getBitmap(s);
                                        String time = System.currentTimeMillis() + "";
                                        File imgs = BitmapUtil.saveMyBitmap(bitmap, time + "");
                                        byte[] bytesFromFile = getBytesFromFile(imgs);
                                        String encode = Base64Util.encode(bytesFromFile);
                                        imageMap.put("img", encode);
                                        imageMap.put("width", bitmap.getWidth());
                                        imageMap.put("height", bitmap.getHeight());
                                        imageMap.put("extension", "jpg");
                                        picMap.put("url" + i + "", imageMap);
                                    }
                                }
                                // Local files in this branch are keyed "location" plus the index,
                                // so they can't collide with the "url" keys of remote photos in
                                // the same map.
                                for (int i = 0; i < myList.size(); i++) {
                                    LogUtil.d(PushApplication.context, "num-----------:" + num);
                                    HashMap<String, Object> imageMap = new HashMap<>();
                                    File file = myList.get(i);
                                    Uri uri = Uri.fromFile(file);
                                    Bitmap bitmapFromUri = getBitmapFromUri(uri);
                                    if (bitmapFromUri == null) {
                                        continue;
                                    }
                                    byte[] bytesFromFile = getBytesFromFile(file);
                                    String encode = Base64Util.encode(bytesFromFile);
                                    imageMap.put("img", encode);
                                    imageMap.put("width", bitmapFromUri.getWidth());
                                    imageMap.put("height", bitmapFromUri.getHeight());
                                    imageMap.put("extension", "jpg");
                                    picMap.put("location" + i + "", imageMap);
                                }

                                map.put("imgs", picMap);
                                map.put("isImgs", changePic + "");
                                map.put("isConfig", changeVoice + "");
                                new AddMyVoiewInterface().sendOkHttpPost(PushApplication.context, URLData.CREATE_MIDOU_CIRCLE, map);
                            } else {
                                Map<String, Object> picMap = new HashMap<>();
                                if (mPhotoList == null || mPhotoList.size() == 0) {

                                } else {
                                    for (int i = 0; i < mPhotoList.size(); i++) {
                                        LogUtil.d(PushApplication.context, "num-----------:" + num);
                                        HashMap<String, Object> imageMap = new HashMap<>();
                                        String s = mPhotoList.get(i);
                                        Bitmap bitmap = BitmapUtil.getBitmap(s);
                                        String time = System.currentTimeMillis() + "";
                                        File imgs = BitmapUtil.saveMyBitmap(bitmap, time + "");
                                        byte[] bytesFromFile = getBytesFromFile(imgs);
                                        String encode = Base64Util.encode(bytesFromFile);
                                        imageMap.put("img", encode);
                                        imageMap.put("width", bitmap.getWidth());
                                        imageMap.put("height", bitmap.getHeight());
                                        imageMap.put("extension", "jpg");
                                        picMap.put("url" + i + "", imageMap);
                                    }
                                }
                                // Same encoding as above, but local file keys here are "l" plus
                                // the index.
                                for (int i = 0; i < myList.size(); i++) {
                                    LogUtil.d(PushApplication.context, "num-----------:" + num);
                                    HashMap<String, Object> imageMap = new HashMap<>();
                                    File file = myList.get(i);
                                    Uri uri = Uri.fromFile(file);
                                    Bitmap bitmapFromUri = getBitmapFromUri(uri);
                                    if (bitmapFromUri == null) {
                                        continue;
                                    }
                                    byte[] bytesFromFile = getBytesFromFile(file);
                                    String encode = Base64Util.encode(bytesFromFile);
                                    imageMap.put("img", encode);
                                    imageMap.put("width", bitmapFromUri.getWidth());
                                    imageMap.put("height", bitmapFromUri.getHeight());
                                    imageMap.put("extension", "jpg");
                                    picMap.put("l" + i + "", imageMap);
                                }
                                String trim = edit.getText().toString().trim();
                                HashMap<String, Object> map2 = new HashMap<>();
                                map2.put("description", trim);
                                // In mode "2", isCircle follows the share toggle (field i, 1 when
                                // the check mark is shown). Mode "3" and no mode send 1, and any
                                // other mode omits it.
                                if (create != null) {
                                    if (create.equals("2")) {
                                        map2.put("isCircle", i);
                                    }
                                    if (create.equals("3")) {
                                        map2.put("isCircle", 1);
                                    }
                                } else {
                                    map2.put("isCircle", 1);
                                }
                                map2.put("deviceId", deviceId);
                                if (map != null) {
                                    if (map.size() > 0) {
                                        map2.put("config", map);
                                    }
                                }
                                map2.put("imgs", picMap);
                                // Unlike the circle branch, this request carries no change flags,
                                // and it carries "config" only when the voice map has entries.
                                new AddMyVoiewInterface().sendOkHttpPost(PushApplication.context, URLData.MY_VOICE, map2);
                            }
                        }
                    }.start();
                }
            }
        });

        add_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the voice picker for this device with "create" set to "1".
                Intent intent = new Intent(CreateActivity.this, SelectChannleActivity.class);
                intent.putExtra("midouId", deviceId + "");
                intent.putExtra("create", "1");
                startActivity(intent);
            }
        });


        share_midoucir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the current icon state. Tapping while the plain icon is visible
                // selects sharing (i = 1) and swaps in the check mark; tapping again sets i back
                // to 0.
                if (iv.getVisibility() == View.VISIBLE) {
                    i = 1;
                    iv.setVisibility(View.GONE);
                    yes.setVisibility(View.VISIBLE);
                } else {
                    i = 0;
                    iv.setVisibility(View.VISIBLE);
                    yes.setVisibility(View.GONE);
                }

            }
        });

        cht_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The loader is initialised before the grid manager below is built.
        SimpleImageLoader.init(getApplicationContext());
        // 初始化PhotoPickManger
        pickManger1 = new PhotoPickManger("pick1", this, savedInstanceState,
                new PhotoPickManger.OnPhotoPickFinsh() {
                    @Override
                    public void onPhotoPick(List<File> entityDatas) {
                        photoGridManager1.getAdapter().notifyDataSetChanged();
                    }
                });

        // 初始化gridPhotoManger
        photoGridManager1 = new PhotoGridManager(gridview1, pickManger1, 9,
                9, mPhotoList);
        setPickMangerAndPhotoGridManger(pickManger1, photoGridManager1);
    }

    /**
     * Filled in onCreate from stored preferences; sent as "deviceId" with every save and passed to
     * the voice picker.
     */
    private String deviceId;

    private ImageView iv;
    private RelativeLayout share_midoucir;
    private ImageView yes;
    /**
     * Share flag toggled by share_midoucir: 1 when sharing is selected, 0 otherwise.
     */
    int i = 0;

    /**
     * Voice entries keyed "url0", "url1" and so on, filled from the intent or replaced by the
     * create broadcast, and cleared by the delete button.
     */
    private Map<String, Object> map;
    int num;
    private RelativeLayout cht_back;
    private GridView gridview1;
    private RelativeLayout add_pic;

    /**
     * Binds views, prefills the description from the "des" extra, and sizes the picture grid as a
     * fixed-width row.
     */
    private void initView(Bundle savedInstanceState) {
        String des = getIntent().getStringExtra("des");
        myList = new ArrayList<>();
        save = findViewById(R.id.save);
        edit = findViewById(R.id.intro_txt);
        edit.setText(des);
        share_midoucir = findViewById(R.id.share_midoucir);
        iv = findViewById(R.id.iv);
        yes = findViewById(R.id.yes);
        cht_back = findViewById(R.id.cht_back);
        add_voice = findViewById(R.id.image);
        btn_del = findViewById(R.id.btn_del);
        mMShare = findViewById(R.id.share);
        gridview1 = findViewById(R.id.gridview1);
        int w = 100;
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        // Sizes are in dp scaled by screen density. At density 2.0 the grid is 1872 px wide with
        // 200 px columns, and NO_STRETCH keeps the columns at that width.
        int gridviewWidth = (int) (936 * density);
        int itemWidth = (int) (w * density);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);

        gridview1.setLayoutParams(params);
        gridview1.setColumnWidth(itemWidth);
        // setHorizontalSpacing takes pixels, so this gap is 5 px at every density.
        gridview1.setHorizontalSpacing(5);
        gridview1.setStretchMode(GridView.NO_STRETCH);
        add_pic = findViewById(R.id.add_pic);
        add_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mPhotoListlist = getIntent().getStringArrayListExtra("photoList");
        // A "Share" extra of "1" only relabels the save button; the save logic is unchanged.
        String share = getIntent().getStringExtra("Share");
        if (share != null) {
            if (share.equals("1")) {
                save.setText("分享");
            }
        }
    }


    /**
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. The flag exists only from API
     * 33, so older versions use the two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private Button btn_del;
    private LinearLayout mMShare;

    private ArrayList<String> mPhotoListlist;

    /**
     * Decodes the full picture through the content resolver. Any failure is logged and turned into
     * null, which callers treat as "skip this file".
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bm;
        try {
            bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (Exception e) {
            Log.e("[Android]", e.getMessage());
            Log.e("[Android]", "目录为：" + uri);
            e.printStackTrace();
            bm = null;
        }

        return bm;
    }


    /**
     * 获取文件字节数组
     *
     * @param f
     * @return
     */
    public static byte[] getBytesFromFile(File f) {
        // Returns null for a null file or on an I/O error, so callers get a null array in those
        // cases.
        if (f == null) {
            return null;
        }
        try {
            FileInputStream stream = new FileInputStream(f);

            ByteArrayOutputStream out = new ByteArrayOutputStream(1000);

            byte[] b = new byte[1000];

            int n;

            // Reads in 1000-byte chunks until end of stream: a 2500-byte file takes reads of 1000,
            // 1000 and 500 bytes before -1.
            while ((n = stream.read(b)) != -1)
                out.write(b, 0, n);

            stream.close();

            out.close();

            return out.toByteArray();
        } catch (IOException e) {
            e.getStackTrace();
        }
        return null;
    }

    /**
     * 设置pickManger与photoGridManger
     */
    public void setPickMangerAndPhotoGridManger(final PhotoPickManger pickManger,
                                                final PhotoGridManager photoGridManager) {
        // 设置图片
        photoGridManager.setDrawableAdd(R.drawable.midou_keepmoving_addphoto);
        photoGridManager.setDrawableDel(R.drawable.photo_del_black);

        // 添加图片回调
        pickManger.setOnPhotoPickFinsh(new PhotoPickManger.OnPhotoPickFinsh() {
            @Override
            public void onPhotoPick(List<File> entityDatas) {
                photoGridManager.getAdapter().notifyDataSetChanged();
                LogUtil.d(PushApplication.context, "返回的图片张数：" + entityDatas.size());
                myList.addAll(entityDatas);
                changePic = 1;

            }
        });

        // 当添加item回调
        photoGridManager.setOnItemAddAction(new PhotoGridManager.OnItemAction() {
            // 点添加图片
            @Override
            public void onItemAciton(PhotoGridManager photoGridManager) {
                // The picker may return only what is left of nine after the already selected local
                // photos and the preloaded remote ones. With 3 selected and 2 remote, it asks for
                // at most 4.
                pickManger.setReturnFileCount((9)
                        - pickManger
                        .getSelectsPhotos()
                        .size()
                        - (mPhotoList == null ? 0 : mPhotoList.size()));
                pickManger.start(PhotoPickManger.Mode.AS_WEIXIN_IMGCAPTRUE);
            }
        });

        pickManger.flushBundle();
    }

    // 选图结果交给pickManger处理
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        // Picker results arrive through this activity, so they must be forwarded here to reach the
        // picker and its callback.
        super.onActivityResult(requestCode, resultCode, data);
        pickManger1.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the picker's state in the bundle that is later passed back to its constructor as
        // savedInstanceState.
        super.onSaveInstanceState(outState);
        pickManger1.onSaveInstanceState(outState);
    }

    /**
     * Closes the screen when the countdown ends; after a successful edit it runs for two seconds,
     * the same time the confirmation dialog is shown.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    class ViewHolder {
        private TextView mTitle;
        private ImageView mImage;


    }

    /**
     * Handles the response for both kinds of new-post request.
     */
    class AddMyVoiewInterface extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            MakeLoadingDialog.dismisDialog(CreateActivity.this);
            LogUtil.d(PushApplication.context, "留住感动返回：" + jsonObject);
            createLoadingDialog.dismisDialog(CreateActivity.this);
            try {
                int code = jsonObject.getInt("code");
                String msg = jsonObject.getString("msg");
                // Code 0 stores "isUp" as "true" in preferences, confirms and closes the screen.
                // Code 400 asks the user to add voice or photos and keeps the screen open. Any
                // other code only shows a failure toast.
                if (code == 0) {
                    SharedPreUtil.putString(PushApplication.context, "isUp", "true");
                    ToastUtil.showToast(context, "保存成功，请到我的留声查看");
                    finish();
                } else if (code == 400) {
                    MyDialog myDialog2 = new MyDialog(CreateActivity.this);
                    myDialog2.show("请添加留声或上传照片");
                    myDialog2.dismiss(2500);
                } else {
                    ToastUtil.showToast(PushApplication.context, "分享失败，请再试一次");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * A failed request closes the loading dialog and shows a time-out notice for two seconds,
         * leaving the screen open for another try.
         */
        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(CreateActivity.this);
            MakeLoadingDialogFail fail = new MakeLoadingDialogFail(CreateActivity.this);
            fail.show(CommonUtil.timeOUt);
            fail.dismiss(2000);
        }
    }

    class CreateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {

            // Any broadcast marks voices as changed, even one that carries no map.
            changeVoice = 1;
            Bundle bundle = intent.getExtras();


            serializableMap = (SerializableMap) bundle.get("map");
            // A non-empty map replaces the voice set and disables the add button in its filled
            // state. An empty map replaces it and hides the delete button. A missing map only
            // hides the delete button and keeps the current map.
            if (serializableMap != null) {
                map = serializableMap.getMap();
                LogUtil.d(PushApplication.context, "map的长度：" + map.size());
                if (map.size() > 0) {
                    add_voice.setImageResource(R.drawable.play_voice);
                    btn_del.setVisibility(View.VISIBLE);
                    add_voice.setEnabled(false);
                } else {
                    btn_del.setVisibility(View.GONE);
                }
            } else {
                btn_del.setVisibility(View.GONE);
            }
        }
    }

    class RemoveURl extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> list = intent.getStringArrayListExtra("list");
            // Replaces the remote photo list with the broadcast one and marks pictures changed, so
            // the next save sends "isImgs" as 1.
            mPhotoList = list;
            changePic = 1;
        }

    }

    /**
     * Change flags that start at 0 and become 1 once pictures or voices are altered.
     */
    int changePic;
    int changeVoice;

    class updateMyVoice extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(CreateActivity.this);
            MakeLoadingDialogFail fail = new MakeLoadingDialogFail(CreateActivity.this);
            fail.show(CommonUtil.timeOUt);
            fail.dismiss(2000);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context, "更新留声的返回：" + jsonObject);
            MakeLoadingDialog.dismisDialog(CreateActivity.this);
            try {
                int code = jsonObject.getInt("code");
                // Code 0 stores "isUp" and "isBianji" as "true", shows a confirmation and starts a
                // two-second countdown that closes the screen. Any other code shows a failure
                // dialog and keeps the screen open.
                if (code == 0) {
                    SharedPreUtil.putString(PushApplication.context, "isUp", "true");
                    MyDialog myDialog1 = new MyDialog(CreateActivity.this);
                    myDialog1.show("编辑成功！");
                    myDialog1.dismiss(2000);
                    SharedPreUtil.putString(PushApplication.context, "isBianji", "true");
                    TimeCount count = new TimeCount(2000, 1000);
                    count.start();
                } else {
                    MakeLoadingDialogFail fail = new MakeLoadingDialogFail(CreateActivity.this);
                    fail.show("编辑失败！");
                    fail.dismiss(2000);
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

}
