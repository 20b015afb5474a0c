/*
 * Plays one story's audio from a URL passed in the launching Intent. It shows the story's cover, a
 * blurred backdrop, the title and the description, and lets the user favourite the story or push
 * it to a bound device. onCreate reads the extras, may request the story details to set the
 * favourite label, fills the views, then starts a worker thread with its own Looper that builds a
 * PlayVoice and prepares the stream synchronously. PlayVoice owns the MediaPlayer and a one-second
 * Timer; each tick advances the shared time counter, moves the seek bar through a Handler and
 * refreshes the elapsed label, and the seek listener writes time back after a drag. HttpManager2
 * subclasses handle the server replies, and onDestroy quits the worker Looper and releases the
 * player.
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
 * Fields are shared between the UI thread, the playback worker thread, the Timer thread and the
 * MediaPlayer callbacks.
 */
public class VoiceBroadCastActivity2 extends FragmentActivity {
    private ImageView play, image, stop;
    private Intent intent;
    /**
     * Story data copied from Intent extras; num is the story id, appended to the details URL and
     * used as both key and value in request maps, and type holds a numeric string.
     */
    private String address, name, description, cover, num, type;
    private TextView content_txt, title, right, left;
    private RelativeLayout back, bg_iamge;
    private PlayVoice playVoice;
    private SeekBar skbProgress;
    /**
     * allTime is the formatted total length shown in right; duration is the total in milliseconds,
     * set by play and playUrl.
     */
    private String allTime;
    private int duration;
    private TextView currentTime_tv;
    private TextView tv_shoucang, down_play, story_name;
    /**
     * time counts elapsed seconds from timer ticks, is reset on completion and is set from the
     * seek position after a drag; first stays 0 until the first playing tick.
     */
    int time = 0, first;
    /**
     * Kept so onDestroy can quit the worker thread's loop; volatile because that thread writes it
     * and the UI thread reads it.
     */
    private volatile Looper workerLooper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_broad_cast_layout);
        // This dialog is dismissed by the first playing timer tick, or by playUrl when the stream
        // fails with an IOException.
        MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
        // init runs first because initData, the click listeners and the network replies all write
        // into the views it looks up.
        init();
        // 获得传过来的图片地址、标题、简介
        intent = getIntent();
        cover = intent.getStringExtra("cover");
        // Registering here lets finishAllActivity, called on a 401 reply, close this activity too.
        ActivityUtils.addActivity(this);

        description = intent.getStringExtra("description");
        name = intent.getStringExtra("name");
        num = intent.getStringExtra("num");
        type = intent.getStringExtra("Storytype");

        // Storytype must parse as an int: 0, 1 and 2 request the story details so the favourite
        // label reflects is_collect, and 3 hides the favourite button.
        if (type != null) {
            if (Integer.parseInt(type) == 0) {
                String url = URLData.SEARCHSTORY_INFO + num;
                new StroyInfoInterface().sendHttpUtilsGet(PushApplication.context, url,
                        new HashMap<String, Object>());
            }
            if (Integer.parseInt(type) == 3) {
                tv_shoucang.setVisibility(View.GONE);
            }

            if (Integer.parseInt(type) == 2 || (Integer.parseInt(type) == 1)) {
                String url = URLData.SEARCHSTORY_INFO + num;
                new StroyInfoInterface().sendHttpUtilsGet(PushApplication.context, url,
                        new HashMap<String, Object>());
            }
        }

        LogUtil.d(PushApplication.context, "userId-----------------:"
                + SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID, null));

        LogUtil.d(PushApplication.context, "图片：" + cover);
        LogUtil.d(PushApplication.context, "description：" + description);
        LogUtil.d(PushApplication.context, "name：" + name);
        LogUtil.d(PushApplication.context, "num：" + num);
        LogUtil.d(PushApplication.context, "type：" + type);

        // 设置界面的信息
        initData();

        // Playback is set up off the UI thread because playUrl calls the blocking prepare(). The
        // thread gets its own Looper so the Handler inside PlayVoice binds to it and the
        // MediaPlayer delivers onPrepared and onCompletion on it; Looper.loop keeps the thread
        // alive until onDestroy quits it.
        new Thread() {
            public void run() {
                super.run();

                Looper looper = Looper.myLooper();
                // Looper.prepare may be called only once per thread, so it is skipped if a Looper
                // already exists.
                if (looper == null) {
                    Looper.prepare();
                }
                workerLooper = Looper.myLooper();
                currentTime_tv = (TextView) findViewById(R.id.currentTime_tv);
                skbProgress = (SeekBar) findViewById(R.id.skbProgress);
                playVoice = new PlayVoice(skbProgress);
                skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());

                // 加载网络音频
                intent = getIntent();
                address = intent.getStringExtra("address");
                // 加载网络音频需要网络
                playVoice.playUrl(address);

                Looper.loop();

            }

        }.start();
    }

    /**
     * 设置界面信息
     */
    private void initData() {
        // 电台的标题
        title.setText(name);
        // 电台简介
        content_txt.setText("  " + description);
        story_name.setText(name);
        // With no cover, neither the image nor the backdrop is set. The backdrop bitmap is fetched
        // on a second thread because returnBitmap takes a URL, and the view changes are posted
        // back to the UI thread.
        if (cover != null) {
            // 设置电台的图片
            ImageLoader.getInstance().displayImage(cover, image);
            // 设置背景图片
            new Thread() {
                public void run() {
                    // Reads the same cover extra that onCreate stored in the field.
                    String cover = intent.getStringExtra("cover");
                    Bitmap aBitmap = ImageTools.returnBitmap(cover);

                    if (aBitmap != null) {
                        // 图片模糊化
                        Drawable drawable = ImageTools.BoxBlurFilter(aBitmap);
                        CommonUtil.runOnUIThread(new Runnable() {

                            @Override
                            public void run() {
                                DisplayMetrics dm = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(dm);
                                int width = dm.widthPixels;
                                // 设置rlayout的高度和宽度
                                RelativeLayout production_factory = (RelativeLayout) findViewById(R.id.lLayout_bg);
                                ViewGroup.LayoutParams layoutParams = production_factory.getLayoutParams();
                                // The backdrop is the screen width wide and 1.25 times that high:
                                // a 1080-pixel-wide screen gives 1080 + 270 = 1350 pixels, with
                                // integer division dropping any remainder.
                                layoutParams.height = (width + width / 4);
                                layoutParams.width = width;
                                production_factory.setLayoutParams(layoutParams);

                                // 设置背景图片
                                bg_iamge.setBackground(drawable);
                            }
                        });
                    } else {
                        // Without a bitmap only the backdrop size is applied and no background is
                        // set.
                        CommonUtil.runOnUIThread(new Runnable() {

                            @Override
                            public void run() {
                                DisplayMetrics dm = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(dm);
                                int width = dm.widthPixels;
                                // 设置rlayout的高度和宽度
                                RelativeLayout production_factory = (RelativeLayout) findViewById(R.id.lLayout_bg);
                                ViewGroup.LayoutParams layoutParams = production_factory.getLayoutParams();
                                layoutParams.height = (width + width / 4);
                                layoutParams.width = width;
                                production_factory.setLayoutParams(layoutParams);

                            }
                        });

                    }
                }
            }.start();
        }

    }

    /**
     * 第一个进行初始化
     */
    private void init() {
        // These lookups must run after setContentView, since findViewById searches the layout set
        // there.
        back = (RelativeLayout) findViewById(R.id.play_story_back);
        tv_shoucang = (TextView) findViewById(R.id.tv_shoucang);
        down_play = (TextView) findViewById(R.id.down_play);

        title = (TextView) findViewById(R.id.title_txt);
        content_txt = (TextView) findViewById(R.id.content_txt);
        image = (ImageView) findViewById(R.id.image);
        play = (ImageView) findViewById(R.id.start_img);
        bg_iamge = (RelativeLayout) findViewById(R.id.lLayout_bg);
        stop = (ImageView) findViewById(R.id.stop);
        right = (TextView) findViewById(R.id.right);
        story_name = (TextView) findViewById(R.id.story_title);

        tv_shoucang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The favourite state is read from the button text, which StroyInfoInterface and
                // AllShoucangInterface set; when already collected, only a two-second message is
                // shown and no request is sent.
                if (tv_shoucang.getText().toString().trim().equals("已收藏")) {
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(VoiceBroadCastActivity2.this);
                    dialogFail.show("该故事您已经收藏过了！");
                    dialogFail.dismiss(2000);
                } else {

                    // The story id is nested as both key and value in an inner map under id; a
                    // missing type falls back to 0 here, while the push requests below fall back
                    // to 2.
                    Map<String, Object> mMap = new HashMap<String, Object>();
                    Map<String, Object> mMap2 = new HashMap<String, Object>();
                    mMap2.put(num, num);
                    mMap.put("id", mMap2);

                    if (type != null) {
                        mMap.put("type", type);
                    } else {
                        mMap.put("type", 0);
                    }
                    // 收藏故事
                    new AllShoucangInterface().sendHttpUtilsPost(PushApplication.context, URLData.ALLsTORY_SHOWCANG,
                            mMap);
                }
            }
        });

        // 下载推送到咪豆
        down_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设备类型的集合,id,name
                List<CloudActivity.DeviceBean> mList = new ArrayList<CloudActivity.DeviceBean>();
                List<String> mList1 = new ArrayList<String>();
                List<String> mList2 = new ArrayList<String>();

                try {
                    // Devices come from the cached user JSON under datas.deviceList; a missing
                    // cache entry or key throws and lands in the catch at the end, which only
                    // prints the trace.
                    String userinfo = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
                    JSONObject jsonObject = new JSONObject(userinfo);
                    JSONObject datas = jsonObject.getJSONObject("datas");
                    JSONArray deviceList = datas.getJSONArray("deviceList");
                    JSONObject jsonObject1;

                    for (int i = 0; i < deviceList.length(); i++) {
                        jsonObject1 = deviceList.getJSONObject(i);
                        int device = jsonObject1.getInt("buildDevice");
                        // Only entries whose buildDevice is 1 are kept as push targets.
                        if (device == 1) {
                            String deviceId = jsonObject1.getString("deviceId");
                            String nickName = jsonObject1.getString("nickName");
                            CloudActivity.DeviceBean bean = new CloudActivity.DeviceBean();
                            bean.setId(deviceId);
                            bean.setType(device);
                            mList1.add(deviceId);
                            mList2.add(nickName);
                            mList.add(bean);
                        }

                    }

                    // These branches count every entry in deviceList; the single-entry branch
                    // also needs that entry to be kept above.
                    if (deviceList.length() == 0) {
                        MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(VoiceBroadCastActivity2.this);
                        dialogFail.show("您当前没有绑定咪豆设备！");
                        dialogFail.dismiss(2000);
                    } else if (deviceList.length() == 1 && mList.size() == 1) {

                        // With exactly one kept device the push goes straight to it with no
                        // chooser; DownLoadInterface dismisses this loading dialog on both success
                        // and failure.
                        MakeLoadingDialog.ShowDialog(VoiceBroadCastActivity2.this, "正在下载故事...");
                        CloudActivity.DeviceBean mBean = mList.get(0);
                        String id = mBean.getId();

                        HashMap<String, Object> mMap = new HashMap<String, Object>();
                        HashMap<Object, Object> mMap2 = new HashMap<Object, Object>();
                        mMap2.put(num, num + "");
                        mMap.put("storyIds", mMap2);

                        if (type != null) {
                            mMap.put("type", type);
                        } else {
                            mMap.put("type", 2);
                        }

                        mMap.put("deviceId", id);
                        new DownLoadInterface().sendHttpUtilsPost(PushApplication.context,
                                URLData.STORY_DOWNLOAD_MIDOU, mMap);

                    } else {

                        // Otherwise the user picks from the nicknames, and if none qualified the
                        // no-device message shows. Example: three entries with buildDevice 1, 0, 1
                        // give a two-item list, and picking item 1 sends the third entry's
                        // deviceId.
                        if (mList2.size() > 0) {
                            // The names are copied into a String[] because setItems takes an array
                            // of CharSequence items.
                            final Object[] objects = mList2.toArray();
                            String[] str;
                            List<Object> lists = Arrays.asList(objects);
                            str = lists.toArray(new String[0]);
                            // 选择设备
                            AlertDialog.Builder builder = new AlertDialog.Builder(VoiceBroadCastActivity2.this,
                                    AlertDialog.THEME_HOLO_LIGHT);
                            builder.setTitle("选择一个频道");
                            builder.setItems(str, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    MakeLoadingDialog.ShowDialog(VoiceBroadCastActivity2.this, "正在下载故事...");

                                    HashMap<String, Object> mMap = new HashMap<String, Object>();
                                    HashMap<Object, Object> mMap2 = new HashMap<Object, Object>();
                                    mMap2.put(num, num + "");
                                    mMap.put("storyIds", mMap2);

                                    if (type != null) {
                                        mMap.put("type", type);
                                    } else {
                                        mMap.put("type", 2);
                                    }
                                    LogUtil.d(PushApplication.context, "下载故事的type是：" + type);
                                    // which indexes mList1 in the same order as the names shown in
                                    // the dialog.
                                    mMap.put("deviceId", mList1.get(which));
                                    LogUtil.d(PushApplication.context, "下载故事的Id：" + mList1.get(which));
                                    new DownLoadInterface().sendHttpUtilsPost(PushApplication.context,
                                            URLData.STORY_DOWNLOAD_MIDOU, mMap);

                                }
                            });

                            builder.show();
                        } else {
                            MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(VoiceBroadCastActivity2.this);
                            dialogFail.show("您当前没有绑定咪豆设备！");
                            dialogFail.dismiss(2000);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // A null player means stop() has released it, as after completion, so a new PlayVoice with
        // its own timer is built and the stream is loaded again, here on the UI thread; otherwise
        // the paused player resumes.
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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

        // After pausing, timer ticks do nothing because each one checks isPlaying first.
        stop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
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

        // Quitting the Looper lets the worker thread return from Looper.loop and end.
        if (workerLooper != null) {
            workerLooper.quit();
        }

        // stop cancels the timer and releases the player; clearing the field makes the seek
        // listener's null checks return early.
        if (playVoice != null) {

            playVoice.stop();
            playVoice = null;
        }
    }

    /**
     * Wraps one MediaPlayer and one Timer. Its Handler field is built with the no-argument
     * constructor, which needs a Looper on the constructing thread, and the constructor registers
     * this object for buffering, prepared and completion events.
     */
    class PlayVoice implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnPreparedListener {
        /**
         * A cancelled Timer cannot be rescheduled, so after stop() this instance no longer ticks
         * and the play button builds a new PlayVoice.
         */
        private Timer mTimer = new Timer();
        public MediaPlayer mediaPlayer;// 媒体播放器
        private SeekBar seekBar;// 拖动条

        public PlayVoice(SeekBar seekBar) {
            this.seekBar = seekBar;
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置播放的音频类型
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);// 注册一个监听器
                mediaPlayer.setOnCompletionListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Field initialisers run before the constructor body, so timerTask exists here; the
            // first tick fires at once, then once a second on the Timer's own thread.
            mTimer.schedule(timerTask, 0, 1000);// 每隔一秒执行一次TIMERTASK
        }

        /**
         * Elapsed time is counted from ticks rather than read from the player, so pauses freeze it
         * and a drag resets it.
         */
        TimerTask timerTask = new TimerTask() {// 初始化定时器
            @Override
            public void run() {
                // A tick already running when stop() nulls the player must tolerate a null player.
                if (mediaPlayer == null)
                    return;
                // Ticks are skipped while the seek bar is pressed, so the timer does not overwrite
                // the user's drag.
                if (mediaPlayer.isPlaying() && !seekBar.isPressed()) {
                    // The seek bar update is handed to the Handler, which runs it on the worker
                    // thread's Looper.
                    handler.sendEmptyMessage(0);
                    LogUtil.d(PushApplication.context, "进度条改变了");
                    // first gates the dismissal so the loading dialog closes on the first playing
                    // tick only.
                    if (first == 0) {
                        MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity2.this);
                    }
                    first = 1;
                    time++;

                    // Example: after 75 ticks, 75000 ms formats as 01:15.
                    final String s = formatLongToTimeStr(time * 1000L);
                    CommonUtil.runOnUIThread(new Runnable() {

                        @Override
                        public void run() {
                            currentTime_tv.setText(s);
                        }
                    });
                    LogUtil.d(PushApplication.context, "time---------------:" + time);
                    LogUtil.d(PushApplication.context, "总进度：" + duration);

                }
            }
        };

        /**
         * Reads the player into a local so a concurrent stop() cannot null the field between the
         * check and the calls.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MediaPlayer player = mediaPlayer;
                if (player == null)
                    return;
                int position = player.getCurrentPosition();
                int duration = player.getDuration();

                if (duration > 0) {
                    // Scales the position into the bar's range: with a max of 100, position 30000
                    // and duration 120000 give 100 * 30000 / 120000 = 25.
                    long pos = seekBar.getMax() * position / duration;
                    seekBar.setProgress((int) pos);
                }
            }
        };

        /**
         * Resumes a paused player and recomputes duration and allTime; the label in right is only
         * written by playUrl.
         */
        public void play() {
            mediaPlayer.start();
            duration = mediaPlayer.getDuration();
            allTime = calculatTime(duration);
        }

        public void playUrl(String url) {
            try {
                // reset returns the player to its idle state so setDataSource is allowed even on a
                // player that was used before.
                mediaPlayer.reset();// 把各项参数恢复到初始状态
                mediaPlayer.setDataSource(url);
                // prepare is synchronous, so getDuration is valid right after it; onPrepared still
                // fires and starts playback.
                mediaPlayer.prepare(); // 进行缓冲
                duration = mediaPlayer.getDuration();
                LogUtil.d(PushApplication.context, "计算的总进度：" + duration);
                allTime = calculatTime(duration);
                CommonUtil.runOnUIThread(new Runnable() {

                    @Override
                    public void run() {
                        right.setText(allTime);
                    }
                });

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Only an IOException, such as a missing or unreachable source, closes the loading
                // dialog and shows a failure message; the other exceptions are only printed.
                MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity2.this);

                MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(VoiceBroadCastActivity2.this);
                dialogFail.show("故事源不存在");
                dialogFail.dismiss(2000);
            }
        }

        public void pause() {
            mediaPlayer.pause();
        }

        /**
         * The timer is cancelled first so no new ticks start; the null check makes repeated calls,
         * such as from completion and then onDestroy, leave the player alone.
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

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Playback starts as soon as preparation completes, without waiting for a tap.
            mp.start();// 直接开始播放
            mp.getDuration();

            Log.e("mediaPlayer", "onPrepared");

        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            LogUtil.d(PushApplication.context, "故事播放完成");
            // The reset is posted to the UI thread because completion arrives on the player's
            // Looper thread; stop then releases the player so the next play tap builds a fresh
            // PlayVoice.
            CommonUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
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
            // percent is the buffered share from 0 to 100, stored unscaled as secondary progress.
            seekBar.setSecondaryProgress(percent);
            // A stream of unknown length reports a duration of 0 or less.
            if (mediaPlayer.getDuration() > 0) {
                int currentProgress = seekBar.getMax() * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
            }
        }

    }

    /**
     * Records the target position while the user drags and seeks only when the finger lifts.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int mprogress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (playVoice == null || playVoice.mediaPlayer == null) {
                return;
            }
            // Converts bar units back to milliseconds: progress 25 on a max of 100 with a 120000
            // ms track gives 25 * 120000 / 100 = 30000.
            this.mprogress = progress * playVoice.mediaPlayer.getDuration() / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            LogUtil.d(PushApplication.context, "开始拖动");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (playVoice == null || playVoice.mediaPlayer == null) {
                return;
            }
            // Seeking happens only here, so progress changes made by the Handler never move
            // playback.
            playVoice.mediaPlayer.seekTo(mprogress);
            LogUtil.d(PushApplication.context, "拖动停止");

            String s = formatLongToTimeStr((long) mprogress);
            currentTime_tv.setText(s);
            // time is resynced in whole seconds so later ticks continue from the drag point: 30000
            // ms gives 30.
            time = mprogress / 1000;
        }

    }

    // 转换成00:00格式
    private String calculatTime(int milliSecondTime) {

        // The hour shows only when there is one, e.g. 3723000 ms gives hours 1, minutes 2, seconds 3
        // and returns "01:02:03".
        int hours = milliSecondTime / (1000 * 60 * 60);
        int minutes = (milliSecondTime - hours * 60 * 60 * 1000) / (1000 * 60);

        int seconds = (milliSecondTime - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000;
        String sh = null;
        String sm = null;
        String ss = null;
        if (seconds >= 60) {
            seconds = seconds % 60;
            minutes += seconds / 60;
        }
        if (minutes >= 60) {
            minutes = minutes % 60;
            hours += minutes / 60;
        }

        // Each part is padded to two digits, so 5 minutes 7 seconds with no hours gives 05:07.
        if (hours < 10) {
            sh = "0" + String.valueOf(hours);
        } else {
            sh = String.valueOf(hours);
        }
        if (minutes < 10) {
            sm = "0" + String.valueOf(minutes);
        } else {
            sm = String.valueOf(minutes);
        }
        if (seconds < 10) {
            ss = "0" + String.valueOf(seconds);
        } else {
            ss = String.valueOf(seconds);
        }
        return hours > 0 ? sh + ":" + sm + ":" + ss : sm + ":" + ss;
    }

    /**
     * 把长整型转换成    00:00
     */
    private static String formatLongToTimeStr(Long l) {
        int minute = 0;
        int second = 0;
        int hour = 0;
        // Whole seconds come from integer division, so 125999 ms gives 125 seconds, then 2 minutes
        // 5 seconds, returned as 02:05.
        second = l.intValue() / 1000;
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }

        if (minute > 60) {
            hour = minute / 60;
            minute = minute % 60;
        }

        return getTwoLength(minute) + ":" + getTwoLength(second);
    }

    /**
     * 补齐两位数字
     */
    private static String getTwoLength(final int data) {
        // Pads single digits only: 7 gives 07, while 12 stays 12.
        return data < 10 ? "0" + data : "" + data;
    }

    /**
     * 直播故事信息
     */
    class LiveStoryInterface extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context context, JSONObject response) {
            // Only logs the live-story reply; its failure callback does nothing.
            LogUtil.d(PushApplication.context, "直播故事详情的返回：" + response);
        }

        @Override
        public void handlerUrlFailse(Context context) {

        }

    }

    /**
     * 展示详情的信息
     */
    class StroyInfoInterface extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject response) {
            LogUtil.d(PushApplication.context, "故事详情的返回：" + response);
            try {
                // Code 0 sets the favourite label from datas.is_collect. Code 401 stores a flag
                // under nologin, removes the stored user id and token, may open the login screen
                // and finishes every registered activity.
                int code = response.getInt("code");
                if (code == 0) {
                    JSONObject object = response.getJSONObject("datas");
                    int is_collect = object.getInt("is_collect");
                    if (is_collect == 0) {
                        tv_shoucang.setText("收藏");
                    } else {
                        tv_shoucang.setText("已收藏");
                    }

                } else if (code == 401) {
                    SharedPreUtil.putString(PushApplication.context, "nologin", "24");
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
                    SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);
                    // The login screen is started through an implicit Intent with that action
                    // string only when mActivity is null.
                    LoginActivity mLoginActivity = new LoginActivity();
                    if (mLoginActivity.mActivity == null) {
                        Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
                        startActivity(intent);

                        CommonUtil.CHECK = false;
                        CommonUtil.isout = true;
                    }
                    // Runs whether or not the login screen was started, and includes this
                    // activity, which onCreate registered.
                    ActivityUtils.finishAllActivity();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载并播放
     */
    class DownLoadInterface extends HttpManager2 {

        @Override
        public void handlerUrlFailse(Context context) {
            MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity2.this);
        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject response) {
            LogUtil.d(PushApplication.context, "下载播放返回：" + response);
            // Both outcomes dismiss the loading dialog shown before the push request; code 0 shows
            // success, 400 shows the server's msg and other codes show nothing.
            MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity2.this);

            try {
                String code = response.getString("code");
                if (Integer.valueOf(code) == 0) {
                    MyDialog dialog = new MyDialog(VoiceBroadCastActivity2.this);
                    dialog.show("推送至咪豆成功！");
                    dialog.dismiss(2000);

                } else if (Integer.valueOf(code) == 400) {
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(VoiceBroadCastActivity2.this);
                    dialogFail.show(response.getString("msg"));
                    dialogFail.dismiss(2000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 收藏
     */
    class AllShoucangInterface extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context context, JSONObject response) {
            LogUtil.d(PushApplication.context, "收藏返回：" + response);
            try {
                // Code 0 confirms and changes the label to collected so the next tap is answered
                // without a request; code 400 shows the already-collected message.
                String code = response.getString("code");
                if (Integer.valueOf(code) == 0) {
                    MyDialog dialog = new MyDialog(VoiceBroadCastActivity2.this);
                    dialog.show("已收藏！");
                    dialog.dismiss(2000);
                    tv_shoucang.setText("已收藏");

                } else if (Integer.valueOf(code) == 400) {
                    MakeLoadingDialogFail dialogFail = new MakeLoadingDialogFail(VoiceBroadCastActivity2.this);
                    dialogFail.show("该故事您已经收藏过了！");
                    dialogFail.dismiss(2000);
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
