/*
 * Plays a story's audio from a URL passed in the launching Intent, shows its title, description
 * and a blurred cover, and lets the user collect the story or push it to a bound device. onCreate
 * reads the extras, requests the story's collected state for types 0 to 2, fills the views, and
 * starts a Looper thread that builds a PlayVoice and prepares the stream. PlayVoice owns the
 * MediaPlayer and a one-second Timer; the Timer task counts elapsed seconds and, through a
 * Handler, moves the SeekBar. SeekBarChangeEvent seeks when a drag ends. The HttpManager2
 * subclasses handle the server replies for story info, collecting and downloading.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.midou.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alnevan.midou.Custom.Common.CommonUtil;
import com.alnevan.midou.Custom.Common.url.URLData;
import com.alnevan.midou.Custom.Public.ActivityUtils;
import com.alnevan.midou.Custom.Public.MakeLoadingDialogFail;
import com.alnevan.midou.Custom.Public.MyDialog;
import com.alnevan.midou.MenuFunction.activity.login.LoginActivity;
import com.alnevan.midou.http.HttpRequest.HttpManager2;
import com.alnevan.midou.thirdparty.chatmessage.PushApplication;
import com.alnevan.midou.untils.ImageTools;
import com.alnevan.midou.untils.LogUtil;
import com.alnevan.midou.untils.SharedPreUtil;
import com.alnevan.midou.view.dialog.MakeLoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields playVoice, address, num, type, time and first are used from the UI thread, the setup
 * Looper thread and the Timer thread. playVoice is replaced with a fresh instance whenever the
 * previous player has been released.
 */
public class VoiceBroadCastActivity3 extends FragmentActivity {
    private RelativeLayout back;

    /**
     * Replaced by a new instance when play is pressed after completion released the player, and
     * set to null in onDestroy.
     */
    private PlayVoice playVoice;
    private ImageView play,stop,image;
    private RelativeLayout bg_iamge;
    private SeekBar skbProgress;
    private TextView  tv_shoucang,title,content_txt,right,down_play;
    private Intent intent;
    /**
     * Copied from the Intent extras. num is the story id sent to the server, and type is the
     * Storytype extra kept as text and parsed with Integer.parseInt wherever a branch depends on
     * it.
     */
    private String address,cover, num,name,  description,type;
    /**
     * Total length formatted by calculatTime and shown in the right-hand TextView.
     */
    private String  allTime;
    private TextView currentTime_tv,story_name,left;
    private int duration;
    /**
     * Elapsed seconds, increased by one on each timer tick while playing. It is reset to 0 on
     * completion and set from the seek target after a drag, so the shown time follows this counter
     * rather than the player position.
     */
    int time = 0;
    /**
     * Starts at 0. The first timer tick that sees playback running dismisses the loading dialog
     * and sets this to 1, so the dialog is closed only once.
     */
    int first;
    /**
     * Looper of the setup thread, kept so onDestroy can quit it and let that thread finish. It is
     * volatile because it is written on that thread and read on the UI thread.
     */
    private volatile Looper setupLooper;
    /**
     * Shows the loading dialog first; it stays up until the first playing timer tick or a playUrl
     * failure dismisses it. init must run before the type branch, because that branch hides
     * tv_shoucang.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        this.setContentView(R.layout.voice_broad_cast_layout);
        MakeLoadingDialog.ShowDialog(this,"正在加载，请稍等...");
        init();
        intent = getIntent();
        cover = intent.getStringExtra("cover");
        // Registers the activity so that ActivityUtils.finishAllActivity, called on a 401 reply,
        // also closes it.
        ActivityUtils.addActivity(VoiceBroadCastActivity3.this);
        description = intent.getStringExtra("description");
        name = intent.getStringExtra("name");
         num = intent.getStringExtra("num");
        type = intent.getStringExtra("Storytype");
        if(type!=null){
            // Types 0, 1 and 2 fetch the story details only to learn whether the story is already
            // collected. Type 3 skips the request and hides the collect button.
            if (Integer.parseInt(type)==0){
                new StroyInfoInterface().sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORY_INFO+num, new HashMap<String, Object>());
            }
            if (Integer.parseInt(type)==3){
                tv_shoucang.setVisibility(View.GONE);
            }
            if (Integer.parseInt(type)==2||Integer.parseInt(type)==1){
                new StroyInfoInterface().sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORY_INFO+num, new HashMap<String, Object>());
            }
        }
        // the token itself is never written to the log
        LogUtil.d(PushApplication.context, "token-----------------:" + (SharedPreUtil.getString(PushApplication.context,CommonUtil.TOKEN,null) != null ? "***" : null));
        LogUtil.d(PushApplication.context, "userId-----------------:" + SharedPreUtil.getString(PushApplication.context,CommonUtil.USER_ID,null));
        LogUtil.d(PushApplication.context,"图片："+cover);
        LogUtil.d(PushApplication.context,"description："+description);
        LogUtil.d(PushApplication.context,"name："+name);
        LogUtil.d(PushApplication.context,"num："+num);
        LogUtil.d(PushApplication.context,"type："+type);
        // initData needs name, description and cover, so it runs after the extras are read.
        initData();
        // Player setup runs on its own thread so that the blocking prepare inside playUrl stays
        // off the UI thread.
        new Thread() {
            public void run() {
                super.run();
                Looper looper = Looper.myLooper();
                // A Looper is prepared here because PlayVoice creates a Handler in a field
                // initializer, and a Handler built without a Looper binds to the current thread's
                // Looper. Looper.loop then keeps this thread alive to deliver the timer's progress
                // messages until onDestroy quits it.
                if (looper==null){
                    Looper.prepare();
                }
                setupLooper = Looper.myLooper();
                currentTime_tv = (TextView) findViewById(R.id.currentTime_tv);
            skbProgress = (SeekBar) findViewById(R.id.skbProgress);
            // The SeekBar is handed to PlayVoice, which updates it from its handler, from the
            // buffering callback and on stop.
            playVoice = new PlayVoice(skbProgress);

                skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
                    intent = getIntent();
            // address is read here and reused by the play button when a released player has to be
            // rebuilt.
            address = intent.getStringExtra("address");// 获取播放地址
                playVoice.playUrl(address);
                Looper.loop();
            }
        }.start();

    }

    /**
     * Fills the text views at once. When a cover URL exists, it also loads that URL into the image
     * through ImageLoader, while a second thread fetches a bitmap to build a blurred backdrop.
     */
    private void initData() {
        title.setText(name);
        content_txt.setText("  "+description);
        story_name.setText(name);
        if (cover!=null){
            ImageLoader.getInstance().displayImage(cover,image);
            new Thread(){
                public void run(){
                    String cover = intent.getStringExtra("cover");
                    // The bitmap is fetched and blurred off the UI thread. Both branches then
                    // resize the background layout on the UI thread, but only a decoded bitmap
                    // also sets the blurred drawable.
                    Bitmap bitmap = ImageTools.returnBitmap(cover);
                    if(bitmap != null) {
                        final Drawable drawable = ImageTools.BoxBlurFilter(bitmap);
                        CommonUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                DisplayMetrics dm = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(dm);
                                int screenWidth = dm.widthPixels;
                                RelativeLayout production_factory;
                                production_factory = (RelativeLayout)findViewById(R.id.lLayout_bg);
                                ViewGroup.LayoutParams lp = production_factory.getLayoutParams();
                                // The height is 1.25 times the screen width: on a 1080 px wide
                                // screen the layout becomes 1080 by 1350, that is 1080 + 270.
                                lp.height = screenWidth+screenWidth/4;
                                lp.width = screenWidth;
                                production_factory.setLayoutParams(lp);
                                bg_iamge.setBackground(drawable);
                            }
                        });
                    }else {
                        CommonUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                DisplayMetrics dm = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(dm);
                                int screenWidth = dm.widthPixels;
                                RelativeLayout production_factory;
                                production_factory = (RelativeLayout)findViewById(R.id.lLayout_bg);
                                ViewGroup.LayoutParams lp = production_factory.getLayoutParams();
                                lp.height = screenWidth+screenWidth/4;
                                lp.width = screenWidth;
                                production_factory.setLayoutParams(lp);
                            }
                        });

                    }
                }
            }.start();
        }
    }

    /**
     * Looks up every view and attaches the click listeners. It must run before anything touches
     * these fields.
     */
    private void init() {
        back = (RelativeLayout)findViewById(R.id.play_story_back);
        tv_shoucang = (TextView)findViewById(R.id.tv_shoucang);
        down_play = (TextView)findViewById(R.id.down_play);
        title = (TextView)findViewById(R.id.title_txt);
        content_txt = (TextView)findViewById(R.id.content_txt);
        image = (ImageView)findViewById(R.id.image);
        play = (ImageView)findViewById(R.id.start_img);
        bg_iamge = (RelativeLayout)findViewById(R.id.lLayout_bg);
        stop = (ImageView)findViewById(R.id.stop);
        right = (TextView)findViewById(R.id.right);
        story_name = (TextView)findViewById(R.id.story_title);
        tv_shoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text carries the collected state: it is set from the story info reply
                // or after a successful collect. A story already shown as collected only gets a
                // short notice and sends no new request.
                if (tv_shoucang.getText().toString().trim().equals("已收藏")){
                    final MyDialog myDialog=new MyDialog(VoiceBroadCastActivity3.this);
                    myDialog.show("已收藏！");
                    myDialog.dismiss(2000);
                }else {
                    // The request body holds the story id in a map keyed and valued by num, plus
                    // the story type, which defaults to 0 when no Storytype extra was passed.
                    Map<String, Object> collcetStoryIds=new HashMap<>();
                    Map<String, Object> storyIds=new HashMap<>();
                    storyIds.put(num,num);
                    collcetStoryIds.put("id", storyIds);
                    if (type!=null){
                        collcetStoryIds.put("type", type);
                    }else {
                        collcetStoryIds.put("type", 0);
                    }

                    new AllShoucangInterface().sendHttpUtilsPost(PushApplication.context, URLData.ALLsTORY_SHOWCANG, collcetStoryIds);
                }
            }
        });
        down_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds three parallel lists from the cached user profile: device beans, device
                // ids and nicknames. They are kept at matching indexes so that a chosen nickname
                // maps back to its id.
                List<CloudActivity.DeviceBean> list = new ArrayList<CloudActivity.DeviceBean>();
                List<String> devStrings = new ArrayList<>();
                List<String> devNicks = new ArrayList<>();
                try {
                    // Any exception here, such as one from a missing or malformed cached profile,
                    // is caught at the end and only printed, so the click then has no visible
                    // effect.
                    String userinfo = SharedPreUtil.getString(
                            PushApplication.context, CommonUtil.MY_JSON, null);
                    final JSONObject jsonObject = new JSONObject(userinfo);
                    JSONObject jsonObject2 = jsonObject.getJSONObject("datas");
                    final JSONArray jsonArray = jsonObject2.getJSONArray("deviceList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject jsonObjectDevice = jsonArray
                                .getJSONObject(i);
                        int type;
                        type = jsonObjectDevice.getInt("buildDevice");
                        // Only devices whose buildDevice value is 1 are offered as download
                        // targets.
                        if (type == 1) {
                            String deviceId = jsonObjectDevice
                                    .getString("deviceId");
                            String nickname = jsonObjectDevice
                                    .getString("nickName");
                            CloudActivity.DeviceBean device = new CloudActivity.DeviceBean();
                            device.setId(deviceId);
                            device.setType(type);

                            devStrings.add(deviceId);
                            devNicks.add(nickname);
                            list.add(device);
                        }
                    }
                    // The branch depends on the size of the raw deviceList, not on the filtered
                    // list. For example, one entry with buildDevice 1 downloads straight to that
                    // device, while two entries of which only one qualifies open the chooser with
                    // a single nickname.
                    if (jsonArray.length()==0 || list.isEmpty()){
                        MakeLoadingDialogFail myDialog=new MakeLoadingDialogFail(VoiceBroadCastActivity3.this);
                        myDialog.show("您当前没有绑定咪豆设备！");
                        myDialog.dismiss(2000);
                    } else if (jsonArray.length()==1){
                        MakeLoadingDialog.ShowDialog(VoiceBroadCastActivity3.this,"正在下载故事...");
                        CloudActivity.DeviceBean deviceBean = list.get(0);
                        final String DeviceId = deviceBean.getId();

                        Map<String, Object> params = new HashMap<>();
                        Map<Object, Object> storyIds=new HashMap<>();
                        storyIds.put(num,num+"");
                        params.put("storyIds", storyIds);
                        // The download request sends type 1 when the story type is 0, and passes
                        // other types through unchanged.
                        if (Integer.parseInt(type)==0){
                            params.put("type", "1");
                        } else {
                            params.put("type", type);
                        }
                        params.put("deviceId", DeviceId);
                        new DownLoadInterface().sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU, params);
                    }else if (jsonArray.length()>1) {
                        if (devNicks.size() > 0) {
                            // The nicknames are copied into a String array because
                            // AlertDialog.Builder.setItems takes an array of items.
                            final Object[] objects = devNicks.toArray();
                            String[] mStringArray = Arrays.asList(objects).toArray(new String[0]);
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(VoiceBroadCastActivity3.this, AlertDialog.THEME_HOLO_LIGHT);
                            //dialog参数设置
                            builder.setTitle("选择一个频道");  //设置标题

                            // Item i in the dialog is nickname i, so devStrings.get(i) is the
                            // matching device id.
                            builder.setItems(mStringArray, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    MakeLoadingDialog.ShowDialog(VoiceBroadCastActivity3.this,"正在下载故事...");
                                    Map<String, Object> params = new HashMap<>();
                                    Map<Object, Object> storyIds=new HashMap<>();
                                    storyIds.put(num,num+"");
                                    params.put("storyIds", storyIds);
                                    if (Integer.parseInt(type)==0){
                                        params.put("type", "1");
                                    } else {
                                        params.put("type", type);
                                    }
                                    LogUtil.d(PushApplication.context,"下载故事的type是："+type);
                                    params.put("deviceId", devStrings.get(i));
                                    LogUtil.d(PushApplication.context,"下载故事的Id："+devStrings.get(i));
                                    new DownLoadInterface().sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU, params);
                                }
                            });
                            builder.show();  //显示出来

                        } else {
                            MakeLoadingDialogFail myDialog=new MakeLoadingDialogFail(VoiceBroadCastActivity3.this);
                            myDialog.show("您当前没有绑定咪豆设备！");
                            myDialog.dismiss(2000);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null player means completion released the previous one, and its Timer was
                // cancelled too, so a fresh PlayVoice is built and the stream is prepared again.
                // Otherwise playback simply resumes.
                if (playVoice.mediaPlayer==null){
                    playVoice = new PlayVoice(skbProgress);
                    stop.setVisibility(View.VISIBLE);
                    play.setVisibility(View.GONE);
                    playVoice.playUrl(address);
                }else {
                    playVoice.play();
                    stop.setVisibility(View.VISIBLE);
                    play.setVisibility(View.GONE);
                }
            }
        });

        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing also stops the timer task from counting, because it only ticks while the
                // player reports that it is playing.
                playVoice.pause();
                stop.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping cancels the progress Timer and releases the player. Quitting the setup Looper
        // ends the thread started in onCreate.
        if (null != playVoice) {
            playVoice.stop();
            playVoice = null;
        }
        if (setupLooper != null) {
            setupLooper.quit();
        }
    }

    /**
     * Wraps one MediaPlayer and one Timer for a single stream. Once stop has run, both are
     * finished, so a new instance is needed to play again.
     */
    class PlayVoice implements MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
        private SeekBar seekBar;
        public MediaPlayer mediaPlayer;

        /**
         * The field initializers for mTimer, handler and timerTask run before this body, so the
         * schedule call at the end finds them ready. The task runs every 1000 ms starting at once,
         * and the Handler binds to the Looper of the thread that constructs this object.
         */
        public PlayVoice(SeekBar s) {
            super();
            this.seekBar = s;
            try {
                // 实例化MediaPlayer
                mediaPlayer = new MediaPlayer();
                // 设置流媒体的类型
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnCompletionListener(this);
                // 给当前MediaPlayer注册一个事件监听接口，调用这个函数会去调用接口里的方法
                mediaPlayer.setOnPreparedListener(this);

            } catch (Exception e) {
                e.printStackTrace();

            }
            mTimer.schedule(timerTask, 0, 1000);
        }

        /**
         * Resumes a paused player and recomputes duration and allTime, without updating the
         * total-time label.
         */
        public void play() {
            mediaPlayer.start();
            duration = mediaPlayer.getDuration();
            allTime = calculatTime(duration);
        }

        /**
         * reset() lets the same player take a new source. Exceptions are printed and close the
         * loading dialog; duration and allTime keep their previous values.
         */
        public void playUrl(String videoUrl) {
            try {
                // 重置MediaPlayer
                 mediaPlayer.reset();
                // 设置流媒体的来源地
                mediaPlayer.setDataSource(videoUrl);
                // 准备开始播放，如果是网络文件会缓冲，本地文件不需要，OK，会调用OnPrepared的接口方法"onPrepared()"
                mediaPlayer.prepare();
                // After a successful prepare the total length is known. It is formatted and posted
                // to the UI thread for the right-hand label; for example, 185000 ms shows 03:05.
                duration = mediaPlayer.getDuration();
                LogUtil.d(PushApplication.context,"计算的总进度："+duration);
                allTime = calculatTime(duration);
                CommonUtil.runOnUIThread(new Runnable()
                {
                    @Override
                    public void run() {
                       right.setText(allTime);
                    }
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // Each failure closes the loading dialog so the screen is not left blocked, and
                // playback stays off.
                MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity3.this);

            } catch (SecurityException e) {
                e.printStackTrace();
                MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity3.this);

            } catch (IllegalStateException e) {
                e.printStackTrace();
                MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity3.this);

            } catch (IOException e) {
                e.printStackTrace();
                MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity3.this);

            }

        }

        java.util.Timer mTimer = new java.util.Timer();

        public void pause() {
            mediaPlayer.pause();
        }

        /**
         * Cancelling the Timer is final for this instance. The player is released and set to null
         * so that the handler, the timer task and the play button all see the released state.
         */
        public void stop() {
            mTimer.cancel();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                seekBar.setProgress(0);
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }


        Handler handler = new Handler() {

            public void handleMessage(Message msg) {
                // Runs on the Looper of the thread that built this PlayVoice. It returns early
                // when the player was released between the timer tick and delivery of the message.
                if (mediaPlayer == null) return;
                boolean isPlaying = mediaPlayer.isPlaying();
                if(isPlaying) {
                    //获取当前音频的播放进度跟播放总时间
                    //mediaPlayer.getCurrentPosition() 音频播放的当前位置 毫秒值
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    //mediaPlayer.getDuration() 音频的总时间 毫秒值
                    int duration = mediaPlayer.getDuration();
                    if(duration > 0) {
                        //计算当前播放的百分比
                        long pos = seekBar.getMax() * currentPosition/ duration;
                        seekBar.setProgress((int) pos);
                    }
                }
            };
        };

        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread once a second.
                if (mediaPlayer == null)
                    return;
                // Ticks count only while the player is playing and the user is not holding the
                // bar, so the thumb does not move under the finger during a drag.
                if (mediaPlayer.isPlaying() && seekBar.isPressed() == false) {
                    handler.sendEmptyMessage(0); // 发送消息
                    LogUtil.d(PushApplication.context,"进度条改变了");
                    if (first==0)MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity3.this);
                    first = 1;
                    time++;
                    // The displayed time comes from the tick counter: after 75 ticks, time is 75
                    // and the label reads 01:15.
                    final String currenTime = formatLongToTimeStr(Long.valueOf(time*1000L));
                    CommonUtil.runOnUIThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            currentTime_tv.setText(currenTime);
                        }
                    });
                    LogUtil.d(PushApplication.context,"time---------------:"+time);
                    LogUtil.d(PushApplication.context,"总进度："+duration);
                }
            }
        };

        /**
         * The buffering percent is written straight to the secondary progress, so it lines up with
         * the played progress when the bar's max is 100.
         */
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // 监听当前音频时间的缓冲
            this.seekBar.setSecondaryProgress(percent); // 网络缓冲进度
            // A stream of unknown length reports a duration of 0 or less.
            if (mediaPlayer.getDuration() > 0) {
                int currentProgress = seekBar.getMax()
                        * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
            }
        }

        /**
         * Starting here makes playback begin without a tap once the player reports that it is
         * prepared.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            // 当缓冲结束的时候，会调用这里，可以自动播放
            mp.start();
            mp.getDuration();
            Log.e("mediaPlayer", "onPrepared");
        }


        /**
         * 媒体播放完后的操作
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The UI reset and the release are posted to the UI thread together. The play button
            // shows again, and the next tap finds a null player and rebuilds it.
            CommonUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    VoiceBroadCastActivity3.this.stop.setVisibility(View.GONE);
                    VoiceBroadCastActivity3.this.play.setVisibility(View.VISIBLE);
                    LogUtil.d(PushApplication.context,"故事播放完成");
                    seekBar.setProgress(0);
                    currentTime_tv.setText("00:00");
                    // time is reset before stop so that a later PlayVoice starts counting from
                    // zero.
                    time = 0;
                    PlayVoice.this.stop();
                }
            });
        }

    }

    //拖动滚动条改变播放的当前位置
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * Target position in milliseconds. It is recomputed on each progress change and applied
         * only when the drag ends.
         */
        int mprogress;
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (playVoice == null || playVoice.mediaPlayer == null) {
                return;
            }
            // Maps bar progress to milliseconds: with duration 120000, progress 25 and max 100,
            // the result is 30000.
            mprogress = playVoice.mediaPlayer.getDuration() * progress
                    / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LogUtil.d(PushApplication.context,"开始拖动");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // 将媒体播放器的 播放位置 调整到指定位置
            if (playVoice == null || playVoice.mediaPlayer == null) {
                return;
            }
            // Seeking only on release avoids one seek per progress step. The label and the tick
            // counter are set to the target, so 30000 ms shows 00:30 and time becomes 30.
            playVoice.mediaPlayer.seekTo(mprogress);
            LogUtil.d(PushApplication.context,"拖动停止");
            final String currenTime = formatLongToTimeStr(Long.valueOf(mprogress));
            currentTime_tv.setText(currenTime);
            time = mprogress/1000;
        }
    }

    /**
     * Handles the story details reply: code 0 sets the collect label from is_collect, and code 401
     * is treated as an expired session.
     */
    class StroyInfoInterface extends HttpManager2{
        @Override
        public void handlerUrlFailse(Context context) {

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context,"故事详情的返回："+jsonObject);
            try {
                int code = jsonObject.getInt("code");
                if (code==0){
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    int is_collect = datas.getInt("is_collect");
                    if (is_collect==0){
                        tv_shoucang.setText("收藏");
                    }else {
                        tv_shoucang.setText("已收藏");
                    }
                }else if (code==401){
                    // A 401 removes the stored user id and token and opens the login screen by its
                    // action name when LoginActivity.mActivity is null. It then finishes every
                    // activity registered with ActivityUtils, this one included.
                    SharedPreUtil.putString(PushApplication.context,"nologin","24");
                    SharedPreUtil.removeString(PushApplication.context,CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context,CommonUtil.TOKEN);
                    String name_app;
                    LoginActivity activity = new LoginActivity();
                    if(activity.mActivity==null){
                        name_app = "com.alnevan.midou.MenuFunction.activity.login.LoginActivity";
                        Intent intent = new Intent(name_app);
                        VoiceBroadCastActivity3.this.startActivity(intent);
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

    /**
     * Handles the collect reply: code 0 marks the story as collected so later taps send no
     * request, and 400 reports it as already collected. Other codes are ignored.
     */
    class AllShoucangInterface extends HttpManager2{
        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context,"收藏返回："+jsonObject);
            try {
                // The code is read as a string and then converted, so both a numeric and a string
                // code in the JSON work. A non-numeric code throws, and the exception is caught
                // below.
                String code = jsonObject.getString("code");
                if (Integer.valueOf(code)==0){
                    tv_shoucang.setText("已收藏");
                    MyDialog myDialog=new MyDialog(VoiceBroadCastActivity3.this);
                    myDialog.show("已收藏！");
                    myDialog.dismiss(2000);
                }else if (Integer.valueOf(code)==400){

                    MakeLoadingDialogFail myDialog=new MakeLoadingDialogFail(VoiceBroadCastActivity3.this);
                    myDialog.show("该故事您已经收藏过了！");
                    myDialog.dismiss(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handlerUrlFailse(Context context) {

        }
    }


    /**
     * Handles the download reply. The loading dialog shown before the request is closed on failure
     * and success alike, and a 400 shows the server's msg text.
     */
    class DownLoadInterface extends HttpManager2{
        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity3.this);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context,"下载播放返回："+jsonObject);
            MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity3.this);
            try {
                String code = jsonObject.getString("code");
                if (Integer.valueOf(code)==0){
                    MyDialog myDialog=new MyDialog(VoiceBroadCastActivity3.this);
                    myDialog.show("推送至咪豆成功！");
                    myDialog.dismiss(2000);
                }else if (Integer.valueOf(code)==400){
                    MakeLoadingDialogFail myDialog=new MakeLoadingDialogFail(VoiceBroadCastActivity3.this);
                    myDialog.show(jsonObject.getString("msg"));
                    myDialog.dismiss(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only logs the reply it receives.
     */
    class LiveStoryInterface extends HttpManager2 {
        @Override
        public void handlerUrlFailse(Context context) {

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject mJsonObject) {
            LogUtil.d(PushApplication.context, "直播故事详情的返回：" + mJsonObject);
        }
    }


    /**
     * 毫秒转化为分秒
     *
     * @param milliSecondTime
     * @return 00:00
     */
    private String calculatTime(int milliSecondTime) {
        // Splits milliseconds into hours, minutes and seconds, pads each to two digits, and drops
        // the hour part when it is zero. For example, 3725000 ms gives hour 1, minute 2 and second
        // 5, so 01:02:05, while 75000 ms gives 01:15.
        int hour = milliSecondTime / 3600000;
        int minute = (milliSecondTime - hour * 60 * 60 * 1000) / 60000;
        int seconds = (milliSecondTime - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;
        if (seconds >= 60) {
            seconds = seconds % 60;
            minute += seconds / 60;
        }
        if (minute >= 60) {
            minute = minute % 60;
            hour += minute / 60;
        }
        String strHour;
        String strMin;
        String strSec;
        if (hour < 10) {
            strHour = "0" + String.valueOf(hour);
        } else {
            strHour = String.valueOf(hour);
        }
        if (minute < 10) {
            strMin = "0" + String.valueOf(minute);
        } else {
            strMin = String.valueOf(minute);
        }
        if (seconds < 10) {
            strSec = "0" + String.valueOf(seconds);
        } else {
            strSec = String.valueOf(seconds);
        }
        return hour > 0 ? strHour + ":" + strMin + ":" + strSec : strMin + ":" + strSec;
    }

    /**
     * Formats milliseconds as mm:ss from whole seconds: 75000 gives 75 seconds, then minute 1 and
     * second 15, returned as 01:15. Fractions of a second are truncated.
     */
    private static String formatLongToTimeStr(Long l) {
        int minute = 0;
        int second = 0;
        second = l.intValue() / 1000;
        if (second >= 60) {
            minute = second / 60;         //取整
            second = second % 60;         //取余
        }
        if(minute>60){
            int hour;
            hour = minute / 60;
            minute = minute %60;
        }
        return getTwoLength(minute) + ":" + getTwoLength(second);
    }

    /**
     * Left-pads with one zero below 10, so 5 becomes 05 and 42 stays 42.
     */
    private static String getTwoLength(final int data) {
        if (data < 10) {
            return "0" + data;
        } else {
            return "" + data;
        }
    }
}
