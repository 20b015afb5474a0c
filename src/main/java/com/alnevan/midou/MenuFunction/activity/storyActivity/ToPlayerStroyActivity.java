/*
 * Android activity that plays one story's audio with a seek bar, shows its title, description and
 * cover, and lets the user collect the story or push it to a bound device. onCreate binds the
 * views, reads the intent extras, asks the server for the story's details (which sets the collect
 * label), fills the text, then starts a thread with its own Looper that builds a PlayVoice and
 * streams the extra "address". PlayVoice owns the MediaPlayer and a one-second Timer. Each tick
 * moves the seek bar through a Handler and counts the shared field time for the elapsed label.
 * SeekBarChangeEvent seeks and rewrites time. The nested HttpManager2 subclasses receive the
 * server's replies, and onDestroy stops the player.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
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

/*播放故事页面*/
public class ToPlayerStroyActivity extends Activity {
    private TextView title;
    private TextView content_txt;
    private TextView down_play;
    private ImageView image;
    private RelativeLayout bg_iamge;
    private TextView story_name;
    private Intent intent;
    private String name;
    private String description;
    private String cover;
    private String type;
    private String num;
    /**
     * Stream URL, read from the extra "address" on the player thread and reused by the play button
     * when the player has to be rebuilt.
     */
    private String address;//音频的地址
    /**
     * Total length in milliseconds, written by PlayVoice from MediaPlayer.getDuration after
     * prepare or start.
     */
    private int duration;
    private RelativeLayout back;
    private TextView tv_shoucang;
    //播放
    private PlayVoice playVoice;
    private ImageView play;
    private ImageView stop;
    private SeekBar skbProgress;
    private TextView currentTime_tv;
    private TextView left;
    private TextView right;
    /**
     * The total length formatted by calculatTime, shown in the right-hand label after playUrl.
     */
    private String allTime; //总的播放进度的转换
    /**
     * Seconds of playback counted by the timer. The seek bar sets it on release and completion
     * resets it.
     */
    int time = 0;
    /**
     * Stays 0 until the first timer tick that finds audio playing, so the loading dialog opened in
     * onCreate is dismissed once; after that it is 1.
     */
    int first;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_broad_cast_layout);
        MakeLoadingDialog.ShowDialog(ToPlayerStroyActivity.this,"正在加载，请稍等...");
        // init must run before the intent handling and initData, because they use tv_shoucang,
        // title, content_txt and the other views it looks up.
        init();

        intent = getIntent();
        cover = intent.getStringExtra("cover");
        // Registers the activity with ActivityUtils, whose finishAllActivity the detail callback
        // calls on a 401 reply.
        ActivityUtils.addActivity(this);

        description = intent.getStringExtra("description");
        name = intent.getStringExtra("name");
        num = intent.getStringExtra("num");
        type = intent.getStringExtra("Storytype");
        // Storytype 0, 1 and 2 all request the detail by num, and the reply sets the collect
        // label; 3 only hides the collect button; other values and a missing extra send no
        // request.
        if (type!=null) {
            if (Integer.parseInt(type) == 0) {//请求故事的详情信息
                StroyInfoInterface stroyInfoInterface_song = new StroyInfoInterface();
                stroyInfoInterface_song.sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORY_INFO + num, new HashMap<String, Object>());
            }
            if(Integer.parseInt(type)==3){
                tv_shoucang.setVisibility(View.GONE);
            }
            if (Integer.parseInt(type) == 2||Integer.parseInt(type) == 1) {
                StroyInfoInterface stroyInfoInterface_song = new StroyInfoInterface();
                stroyInfoInterface_song.sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORY_INFO + num, new HashMap<String, Object>());
            }
        }

        //在数据的回调的时候判断是否已经收藏

        String token = SharedPreUtil.getString(PushApplication.context,CommonUtil.TOKEN,null);
        LogUtil.d(PushApplication.context,"token-----------------:"+ (token != null ? "***" : null));
        LogUtil.d(PushApplication.context,"userId-----------------:"+SharedPreUtil.getString(PushApplication.context,CommonUtil.USER_ID,null));

        LogUtil.d(PushApplication.context,"图片："+cover);
        LogUtil.d(PushApplication.context,"description："+description);
        LogUtil.d(PushApplication.context,"name："+name);
        LogUtil.d(PushApplication.context,"num："+num);
        LogUtil.d(PushApplication.context,"type："+type);
        initData();
        // Playback is set up off the main thread; a Looper is prepared here so that the Handler
        // created inside PlayVoice is bound to this thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Looper looper = Looper.myLooper();
                if (looper == null) {
                    Looper.prepare();
                }
                //拖动条
                currentTime_tv = (TextView) ToPlayerStroyActivity.this.findViewById(R.id.currentTime_tv);

                skbProgress = (SeekBar) ToPlayerStroyActivity.this.findViewById(R.id.skbProgress);

                //初始化音频
                playVoice = new PlayVoice(skbProgress);
                skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
                //获取到资源文件的地址
                intent = getIntent();
                address = intent.getStringExtra("address");
                //调用播放音频的方法
                playVoice.playUrl(address);
                // Blocks this thread, handling the handler's messages until PlayVoice.stop quits
                // this looper.
                Looper.loop();
            }
        }.start();
    }
    /*初始化界面数据*/
    private void initData() {
        //获取意图传递过来的数据
        title.setText(name);
        content_txt.setText("  "+description);
        story_name.setText(name);
        // With a cover URL, ImageLoader shows it in the image view, while a second thread fetches
        // the same URL as a Bitmap, blurs it and then sets it as the backdrop.
        if (cover != null) {
            //加载图片
            ImageLoader.getInstance().displayImage(cover, image);
            new Thread() {
                @Override
                public void run() {
                    String cover = intent.getStringExtra("cover");
                    //加载网络图片
                    Bitmap bitmap = ImageTools.returnBitmap(cover);
                    // When the bitmap cannot be fetched, neither the backdrop nor the layout size
                    // is changed.
                    if (bitmap != null) {
                        Drawable drawable = ImageTools.BoxBlurFilter(bitmap);
                        CommonUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                DisplayMetrics metric = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(metric);
                                int  width = metric.widthPixels;     // 屏幕宽度（像素）
                                RelativeLayout  production_factory = (RelativeLayout) findViewById(R.id.lLayout_bg);
                                // 获取控件的布局属性
                                ViewGroup.LayoutParams params = production_factory.getLayoutParams();
                                // The backdrop is 1.25 times the screen width tall; on a
                                // 1080-pixel-wide screen it becomes 1080 by 1350.
                                params.height = width+width/4;  //指定新的高度
                                params.width = width;     //指定新的宽度
                                production_factory.setLayoutParams(params);
                                bg_iamge.setBackground(drawable);
                            }
                        });


                    }
                }
            }.start();

        } else {
            //设置默认的底色
            CommonUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    DisplayMetrics metric = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metric);
                    int  width = metric.widthPixels;     // 屏幕宽度（像素）
                    RelativeLayout  production_factory = (RelativeLayout) findViewById(R.id.lLayout_bg);
                    // 获取控件的布局属性
                    ViewGroup.LayoutParams params = production_factory.getLayoutParams();
                    params.height = width+width/4;  //指定新的高度
                    params.width = width;     //指定新的宽度
                    production_factory.setLayoutParams(params);
                }
            });
        }
    }

    /*所欲控件的点击事件*/
    private void init() {
        //初始化所有的控件
        back = (RelativeLayout) findViewById(R.id.play_story_back);
        tv_shoucang = (TextView) findViewById(R.id.tv_shoucang);
        down_play = (TextView) findViewById(R.id.down_play);
        //根据意图传递过来的数据判断是否隐藏下载按钮
        String donwload = getIntent().getStringExtra("noDonwload");
        // The extra "noDonwload" equal to "1" hides the download button; any other value or no
        // extra shows it.
        if (donwload != null && donwload.equals("1")) {
            down_play.setVisibility(View.GONE);
        } else {
            down_play.setVisibility(View.VISIBLE);
        }
        title = (TextView) findViewById(R.id.title_txt);
        content_txt = (TextView) findViewById(R.id.content_txt);
        image = (ImageView) findViewById(R.id.image);
        play = (ImageView) findViewById(R.id.start_img);
        bg_iamge = (RelativeLayout) findViewById(R.id.lLayout_bg);
        stop = (ImageView) findViewById(R.id.stop);
        right = (TextView) findViewById(R.id.right);
        story_name = (TextView) findViewById(R.id.story_title);
        //收藏
        tv_shoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is the only collected state: the detail callback and a successful
                // collect reply both set it to "已收藏".
                if (tv_shoucang.getText().toString().trim().equals("已收藏")) {
                    MakeLoadingDialogFail ma = new MakeLoadingDialogFail(ToPlayerStroyActivity.this);
                    ma.show("该故事您已经收藏过了！");
                    ma.dismiss(2000);
                } else {
                    //发起收藏请求
                   Map<String, Object> params = new HashMap<String, Object>();
                    Map<String, Object> init = new HashMap<String, Object>();
                    init.put(num, num);
                    params.put("id", init);
                    params.put("type", getIntent().getStringExtra("collectionStory"));
                    AllShoucangInterface myCustomInterface_music2 = new AllShoucangInterface();
                    myCustomInterface_music2.sendHttpUtilsPost(PushApplication.context, URLData.ALLsTORY_SHOWCANG, params);
                }
            }
        });
        //下载按钮
        down_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先要获取到绑定的设备
                List<CloudActivity.DeviceBean> mList = new ArrayList<CloudActivity.DeviceBean>();
                List<String> mList1 = new ArrayList<String>();
                List<String> mList2= new ArrayList<String>();
                try {
                    // Bound devices come from the cached user JSON under CommonUtil.MY_JSON, at
                    // datas.deviceList; any exception here, such as a missing or malformed cache,
                    // is caught at the end and only printed.
                    String userinfo = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
                    JSONObject object = new JSONObject(userinfo);
                    JSONObject datas = object.getJSONObject("datas");
                    JSONArray deviceList = datas.getJSONArray("deviceList");
                    for (int i = 0; i < deviceList.length(); i++) {
                        JSONObject jsonObject = deviceList.getJSONObject(i);
                        //得到一个设备的绑定状态
                        int buildDevice = jsonObject.getInt("buildDevice");
                        // Only entries with buildDevice 1 are kept; mList1 (ids) and mList2
                        // (names) are filled in the same order, so a chooser index maps a name
                        // back to its device id.
                        if (buildDevice == 1) {
                            //取得设备的id和名称
                            String id = jsonObject.getString("deviceId");
                            String name = jsonObject.getString("nickName");
                            //将对象添加到列表
                            CloudActivity.DeviceBean deviceBean = new CloudActivity.DeviceBean();
                            deviceBean.setId(id);
                            deviceBean.setType(buildDevice);
                            mList1.add(id);
                            mList2.add(name);
                            mList.add(deviceBean);
                        }
                    }
                    // The first branch checks the bound devices, the others count every entry in
                    // deviceList.
                    if (mList.isEmpty()) {
                        MakeLoadingDialogFail failDialog = new MakeLoadingDialogFail(ToPlayerStroyActivity.this);
                        failDialog.show("您当前没有绑定咪豆设备!");
                        failDialog.dismiss(2000);
                    } else if (deviceList.length() == 1) {
                        //只有一个设备
                        MakeLoadingDialog.ShowDialog(ToPlayerStroyActivity.this,"正在下载故事...");
                        CloudActivity.DeviceBean deviceBean = mList.get(0);
                        String id = deviceBean.getId();
                        //下载故事
                        HashMap<String, Object> download = new HashMap<String, Object>();
                        HashMap<Object, Object> downLoadId = new HashMap<Object, Object>();
                        downLoadId.put(num, ""+num);
                        download.put("storyIds",downLoadId);
                        download.put("type", type);
                        download.put("deviceId", id);
                        DownLoadInterface downLoadInterface = new DownLoadInterface();
                        downLoadInterface.sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU, download);
                    } else if (deviceList.length() > 1) {
                        if (mList2.size() > 0) {
                            //将数组装化为String[]
                            Object[] objects = mList2.toArray();
                            String[] strs = Arrays.asList(objects).toArray(new String[0]);
                            new AlertDialog.Builder(ToPlayerStroyActivity.this, AlertDialog.THEME_HOLO_LIGHT).setTitle("选择一个频道")
                                    .setItems(strs, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            MakeLoadingDialog.ShowDialog(ToPlayerStroyActivity.this,"正在下载故事...");
                                            HashMap<String, Object> download = new HashMap<String, Object>();
                                            HashMap<Object, Object> downLoadId = new HashMap<Object, Object>();
                                            downLoadId.put(num, ""+num);
                                            download.put("storyIds",downLoadId);
                                            download.put("type", type);
                                            LogUtil.d(PushApplication.context, "下载故事的type是：" + type);
                                            // which is the tapped row of strs, built from mList2,
                                            // so the same index in mList1 gives that device's id.
                                            download.put("deviceId", mList1.get(which));
                                            LogUtil.d(PushApplication.context, "下载故事的Id：" + mList1.get(which));
                                            DownLoadInterface downLoadInterface = new DownLoadInterface();
                                            downLoadInterface.sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU, download);

                                        }
                                    }).show();
                        } else {
                            //无频道
                            MakeLoadingDialogFail failDialog = new MakeLoadingDialogFail(ToPlayerStroyActivity.this);
                            failDialog.show("您当前没有绑定咪豆设备！");
                            failDialog.dismiss(2000);

                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //播放
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null player means PlayVoice.stop has released it, for instance after
                // onCompletion, so a fresh PlayVoice is built and the stored address is streamed
                // again; otherwise the paused player resumes.
                if (playVoice.mediaPlayer == null) {
                    playVoice = new PlayVoice(skbProgress);
                    stop.setVisibility(View.VISIBLE);
                    play.setVisibility(View.GONE);
                    playVoice.playUrl(address);
                } else {
                    playVoice.play();
                    stop.setVisibility(View.VISIBLE);
                    play.setVisibility(View.GONE);
                }
            }
        });
        //暂停
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing keeps the player and its position, so the play button resumes from the
                // same place.
                playVoice.pause();
                stop.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
            }
        });
        //返回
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
        // stop cancels the timer, quits the player thread's looper and releases the MediaPlayer.
        if (playVoice != null) {
            playVoice.stop();
            playVoice = null;
        }
    }
    /**
     * Wraps one MediaPlayer for one playback: after stop releases it, the instance is left behind
     * and a new one is built.
     */
    class PlayVoice implements
                               MediaPlayer.OnBufferingUpdateListener,
                               MediaPlayer.OnCompletionListener,
                               MediaPlayer.OnPreparedListener {
        private Timer mTimer = new Timer();
        /**
         * Runs every second from construction, before playback starts, and does nothing while the
         * player is null, paused or the user holds the seek bar, so a drag is not overwritten.
         */
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer == null)
                    return;
                if (mediaPlayer.isPlaying() && seekBar.isPressed() == false) {
                    // The seek bar is moved by the handler, on the thread that built this
                    // PlayVoice, while the text label is updated through runOnUIThread.
                    handler.sendEmptyMessage(0);
                    LogUtil.d(PushApplication.context,"进度条改变了");
                    //第一次开始播放时关闭加载框
                    if(first==0){
                        MakeLoadingDialog.dismisDialog(ToPlayerStroyActivity.this);
                    }
                    first = 1;
                    // One tick adds one second, so the label counts timer ticks rather than
                    // reading the player position; 65 ticks show "01:05".
                    time++;
                    String s = formatLongToTimeStr(time * 1000L);
                    CommonUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            currentTime_tv.setText(s);

                        }
                    });
                    LogUtil.d(PushApplication.context,"time---------------:" + time);
                    LogUtil.d(PushApplication.context, "总进度：" + duration);
                }
            }
        };
        private SeekBar seekBar;

        public MediaPlayer mediaPlayer;

        public PlayVoice(SeekBar seekBar) {
            /*初始化进度条*/
            this.seekBar = seekBar;
            try {
                //初始化播放器
                mediaPlayer = new MediaPlayer();
                //设置音频流的类型
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Delay 0 and period 1000 ms: the first tick runs at once.
            mTimer.schedule(timerTask, 0, 1000);
        }

        /**
         * 播放音频
         */
        public void play() {
            // Resumes after pause and reads the length again into duration and allTime.
            mediaPlayer.start();
            //得到总的播放进度
            duration = mediaPlayer.getDuration();
            allTime  = calculatTime(duration);

        }

        public void playUrl(String url) {
            try {
                // reset clears any earlier source so setDataSource is allowed; prepare then blocks
                // the calling thread until the stream is ready or fails.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepare();// 准备播放
                //得到总的播放进度
                duration = mediaPlayer.getDuration();
                LogUtil.d(PushApplication.context,"计算的总进度："+duration);
                //计算总进度的转换
                allTime = calculatTime(duration);
                // playUrl can run on the player thread, so the right label is set through
                // runOnUIThread.
                CommonUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        //设置右侧时间
                        right.setText(allTime);
                    }
                });


            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // Each failure closes the loading dialog and shows a two-second failure message.
                showPlayFailed();
            } catch (SecurityException e) {
                e.printStackTrace();
                showPlayFailed();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                showPlayFailed();
            } catch (IOException e) {
                e.printStackTrace();
                showPlayFailed();
            }
        }

        private void showPlayFailed() {
            CommonUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    MakeLoadingDialog.dismisDialog(ToPlayerStroyActivity.this);
                    MakeLoadingDialogFail failDialog = new MakeLoadingDialogFail(ToPlayerStroyActivity.this);
                    failDialog.show("故事加载失败！");
                    failDialog.dismiss(2000);
                }
            });
        }

        /**
         * 暂停
         */
        public void pause() {
            mediaPlayer.pause();
        }

        /**
         * 停止
         */
        public void stop() {
            mTimer.cancel();
            // Quits the looper only when the handler belongs to the player thread from onCreate,
            // which ends its Looper.loop; a PlayVoice built by the play button is bound to the
            // main looper, which is left running.
            if (handler.getLooper() != Looper.getMainLooper()) {
                handler.getLooper().quit();
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                seekBar.setProgress(0);
                mediaPlayer.release();
                // Setting the field to null is what makes the timer, the handler, the seek bar
                // listener and the play button treat the player as gone.
                mediaPlayer = null;
            }
        }

        /*
         * 装载完毕 开始播放流媒体
         * @see
         * android.media.MediaPlayer.OnPreparedListener#onPrepared(android.
         * media.MediaPlayer)
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
                // Starts playback once the player reports it is prepared.
                mp.start();
                mp.getDuration();
                Log.e("mediaPlayer", "onPrepared");

        }
        /*
         * 播放完成
         *
         * @see MediaPlayer.OnCompletionListener#onCompletion(android.media.
         * MediaPlayer)
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            LogUtil.d(PushApplication.context,"故事播放完成");
            CommonUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Puts the controls back to their idle state, clears the counter and releases
                    // the player, so the next tap on play builds a new PlayVoice and streams
                    // again.
                    play.setVisibility(View.VISIBLE);
                    stop.setVisibility(View.GONE);
                    seekBar.setProgress(0);
                    currentTime_tv.setText("00:00");
                    time = 0;
                    PlayVoice.this.stop();
                }
            });
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // percent is the buffered share of the stream, 0 to 100, shown as the bar's secondary
            // progress.
            seekBar.setSecondaryProgress(percent);
            // A stream of unknown length reports a duration of 0 or less.
            if (mediaPlayer.getDuration() > 0) {
                int currentProgress = seekBar.getMax()
                        * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
            }
        }
        /**
         * 根据当前播放位置更新进度条
         */
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {

            @SuppressWarnings("unused")
            @Override
            public void handleMessage(Message msg) {
                // Messages can arrive after stop has nulled the player, so they are dropped then.
                if (mediaPlayer == null) {
                    return;
                }
                int position = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    // 计算进度（获取进度条最大刻度*当前音乐播放位置 / 当前音乐时长）
                    long pos = seekBar.getMax() * position / duration;
                    seekBar.setProgress((int) pos);
                }
            }
        };

    }
    /*计算播放进度*/
    private String calculatTime(int milliSecondTime) {

        int hour = 0;
        int minute = 0;
        int seconds = 0;

        // hour, minute and seconds are still 0 here, so this is the whole hours; the next two
        // lines take the minutes and then the seconds left over.
        hour = (milliSecondTime-hour*60*60*1000 -minute*60*1000-seconds*1000) / (60 * 1000 * 60);
        minute = (milliSecondTime-hour*60*60*1000 -minute*60*1000-seconds*1000)/ (60 * 1000);
        seconds = (milliSecondTime-hour*60*60*1000 -minute*60*1000)/ 1000;
        // The leftover values are already under 60, so these two checks only carry if that ever
        // changes.
        if (seconds >= 60) {
            int a = seconds;
            seconds = a % 60;
            minute = minute + a / 60;
        }
        if (minute >= 60) {
            int a = minute;
            minute = a % 60;
            hour = hour + a / 60;
        }

        // A duration of -1 divides to 0 in every field and yields "00:00".
        String sh = "";
        String sm = "";
        String ss = "";
        sh = hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour);
        sm = minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute);
        ss = seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds);
        // The hour shows only when there is one: 3725000 ms becomes "01:02:05" and 185000 ms
        // becomes "03:05".
        return hour > 0 ? sh + ":" + sm + ":" + ss : sm + ":" + ss;
    }
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * Target position in milliseconds, updated on every progress change and used only when the
         * user releases the bar.
         */
        int mprogress;
        /**
         * 进度发生改变时触发
         * progress：当前的进度
         * fromUser:判读是否用户主导的改变
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (playVoice.mediaPlayer == null) {
                return;
            }
            // Bar value back to milliseconds: duration 120000, progress 25 and max 100 give 30000.
            // This also runs for the handler's own setProgress calls, so mprogress follows
            // playback.
            mprogress =  playVoice.mediaPlayer.getDuration() * progress / seekBar.getMax();
        }

        /**
         * 开始触摸时触发
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LogUtil.d(PushApplication.context,"开始拖动");
        }

        /**
         * 结束触摸时触发
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // 当滚动条的滚动停止时，检测滚动条的位置并设置声音加载的位置
                //设置当前播放的位置
            if (playVoice.mediaPlayer == null) {
                return;
            }
            // Seeks only on release, so a drag does not seek on every step.
            playVoice.mediaPlayer.seekTo(mprogress);
            LogUtil.d(PushApplication.context,"拖动停止");
            String s = formatLongToTimeStr((long) mprogress);
            currentTime_tv.setText(s);
            // Syncs the tick counter with the new position: 30000 ms gives 30, and the timer
            // counts on from there.
            time = mprogress / 1000;


        }
    }
    /*将毫秒数转化为时间*/
    private static String formatLongToTimeStr(Long l) {
        // Unlike calculatTime, only minutes and seconds are returned.
        int hour = 0;
        int minute = 0;
        int second = 0;
        // intValue keeps the low 32 bits of the long before the division.
        second = l.intValue() / 1000;
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        // Hours are split off only above 60 minutes and do not appear in the result: 3725000 ms
        // gives "02:05", while exactly 3600000 ms gives "60:00".
        if (minute > 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        return (getTwoLength(minute) + ":" + getTwoLength(second));
    }

    /**
     * Pads values below 10 with one leading zero, so 5 becomes "05" and 12 stays "12".
     */
    private static String getTwoLength(final int data) {
        if (data < 10) {
            return "0" + data;
        } else {
            return "" + data;
        }
    }
    /*故事信息回调*/
    class StroyInfoInterface extends HttpManager2{

        @Override
        public void handlerUrlFailse(Context context) {

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject object) {
            LogUtil.d(PushApplication.context,"故事详情的返回："+object);
            try {
                int code = object.getInt("code");
                // code 0 carries datas.is_collect: 0 shows "收藏" and any other value "已收藏".
                if(code==0){
                    JSONObject datas = object.getJSONObject("datas");
                    //得到是否收藏
                    int is_collect = datas.getInt("is_collect");
                    if(is_collect ==0){
                        tv_shoucang.setText("收藏");
                    }else
                    {
                        tv_shoucang.setText("已收藏");
                    }
                }else if(code == 401){
                    SharedPreUtil.putString(PushApplication.context,"nologin","24");
                    SharedPreUtil.removeString(PushApplication.context,CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context,CommonUtil.TOKEN);
                    new LoginActivity();
                    if(LoginActivity.mActivity==null) {
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        ToPlayerStroyActivity.this.startActivity(intent);
                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    ActivityUtils.finishAllActivity();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /*收藏回调*/
    class AllShoucangInterface extends HttpManager2{

        @Override
        public void handlerUrlSuccess(Context context, JSONObject object) {
            LogUtil.d(PushApplication.context,"收藏返回："+object);
            try {
                // code arrives as a string and is parsed; 0 marks the story collected, 400 means
                // it already was, and other codes show nothing.
                String code = object.getString("code");
                if (Integer.valueOf(code)==0){
                    MyDialog myDialog = new MyDialog(ToPlayerStroyActivity.this);
                    myDialog.show("已收藏!");
                    myDialog.dismiss(2000);
                    tv_shoucang.setText("已收藏");
                }else if(Integer.valueOf(code)==400){
                    MakeLoadingDialogFail ma = new MakeLoadingDialogFail(ToPlayerStroyActivity.this);
                    ma.show("该故事您已经收藏过了！");
                    ma.dismiss(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void handlerUrlFailse(Context context) {
        }
    }
    //直播故事详情回调
    class LiveStoryInterface extends HttpManager2{

        /**
         * Only logs the reply.
         */
        @Override
        public void handlerUrlSuccess(Context context, JSONObject object) {
            LogUtil.d(PushApplication.context,"直播故事详情的返回："+object);
        }
        @Override
        public void handlerUrlFailse(Context context) {
        }
    }
    /*下载故事interface*/
    class DownLoadInterface extends HttpManager2{

        @Override
        public void handlerUrlFailse(Context context) {
            // Failure only closes the "正在下载故事..." dialog, with no message.
            MakeLoadingDialog.dismisDialog(ToPlayerStroyActivity.this);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject object) {
            LogUtil.d(PushApplication.context,"下载播放返回："+object);
            // The loading dialog is closed before the code is read, so it also closes when parsing
            // fails. 0 shows success, 400 shows the server's "msg", and other codes show nothing.
            MakeLoadingDialog.dismisDialog(ToPlayerStroyActivity.this);
            try {
                String code = object.getString("code");
                if(Integer.valueOf(code)==0){
                    MyDialog myDialog = new MyDialog(ToPlayerStroyActivity.this);
                    myDialog.show("推送至咪豆成功!");
                    myDialog.dismiss(2000);
                }else if(Integer.valueOf(code)==400){
                    MakeLoadingDialogFail makeLoadingDialogFail  = new MakeLoadingDialogFail(ToPlayerStroyActivity.this);
                    makeLoadingDialogFail .show(object.getString("msg"));
                    makeLoadingDialogFail .dismiss(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
