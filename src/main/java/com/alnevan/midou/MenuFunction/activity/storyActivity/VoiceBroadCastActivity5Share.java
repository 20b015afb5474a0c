/*
 * Plays one story's audio from a URL passed in the launching Intent, shows the story's name,
 * description and a blurred cover, and lets the user collect the story or push it to a bound
 * device. onCreate reads the extras, asks the server for the collected state according to
 * Storytype, then starts a thread with its own Looper that builds a PlayVoice and loads the audio.
 * While the audio plays, the PlayVoice timer ticks once a second, counting seconds in the shared
 * field time and posting to a Handler that moves the seek bar. onDestroy stops the player, cancels
 * the timer and quits that Looper. Server replies reach HttpManager2 subclasses that update the
 * collect label and show dialogs.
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
import com.alnevan.midou.MenuFunction.application.ImageLoaderOptions;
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

public class VoiceBroadCastActivity5Share extends FragmentActivity {
	private RelativeLayout back;
	private ImageView play,stop;
    private TextView tv_shoucang,title, content_txt, left, right,currentTime_tv,down_play,story_name;
    private ImageView image;
    /**
     * Filled from the Intent extras in onCreate, before initData reads them.
     */
    private String cover,description,name;
    /**
     * num is the story id used by the info request, the collect request and the download request;
     * type holds the raw Storytype extra; allTime is the formatted length shown in the right
     * label.
     */
    private String address,num,type,allTime;	//音频播放地址
    /**
     * Length in milliseconds, refreshed by PlayVoice.play and playUrl.
     */
    private int duration;
	private RelativeLayout bg_iamge;
	private Intent intent;
	private PlayVoice playVoice;
	private SeekBar skbProgress;//播放进度条
	/**
	 * Written on the playback thread and read by onDestroy on the main thread, hence volatile.
	 */
	private volatile Looper playLooper;
	/**
	 * Played seconds counted by the timer. It is shared by every PlayVoice built here and is reset
	 * by a seek-bar release and by completion.
	 */
	int time=0;
	/**
	 * Stays 0 until the first timer tick, then 1, so the loading dialog is dismissed by that first
	 * tick only.
	 */
	int first;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_broad_cast_layout);
		// Dismissed by the progress timer once audio is actually playing, or when loading fails.
		MakeLoadingDialog.ShowDialog(this, "正在加载，请稍等...");
		init();
		intent = getIntent();
		cover = intent.getStringExtra("cover");
		ActivityUtils.addActivity(this);
		description = intent.getStringExtra("description");
		name = intent.getStringExtra("name");
		num = intent.getStringExtra("num");
		type = intent.getStringExtra("Storytype");
		// A missing Storytype skips the info request and leaves the collect label as laid out. 0
		// and 1 or 2 query different info URLs, and 3 hides the collect button. A non-numeric
		// value makes parseInt throw here.
		if( type!= null){
			if(Integer.parseInt(type)==0){
				new  StroyInfoInterface().sendHttpUtilsGet(PushApplication.context, URLData.STORY_CIRCLE_STORY_INFO +num, new HashMap<String, Object>());
			}
			if(Integer.parseInt(type)==3){
				tv_shoucang.setVisibility(View.GONE);
			}
			if(Integer.parseInt(type)==2||Integer.parseInt(type)==1){
				new  StroyInfoInterface().sendHttpUtilsGet(PushApplication.context, URLData.SEARCHSTORY_INFO +num, new HashMap<String, Object>());
			}
			}
		// --------------------token----------------------
		LogUtil.d(PushApplication.context,"token-----------------:"+(SharedPreUtil.getString(PushApplication.context,CommonUtil.TOKEN, null) != null));
		LogUtil.d(PushApplication.context,"userId-----------------:"+SharedPreUtil.getString(PushApplication.context,CommonUtil.USER_ID, null));
		LogUtil.d(PushApplication.context,"图片："+cover);
		LogUtil.d(PushApplication.context,"description："+description);
		LogUtil.d(PushApplication.context,"name："+name);
		LogUtil.d(PushApplication.context,"num："+num);
		LogUtil.d(PushApplication.context,"type："+type);
		// Must follow the extra reads and init, since it sets views from name, description and
		// cover.
		initData();
		// The thread prepares its own Looper so that the Handler inside the new PlayVoice binds to
		// it, and loop() keeps the thread alive until onDestroy quits it. The blocking prepare
		// inside playUrl therefore runs here rather than on the UI thread.
		new Thread(){
			@Override
			public void run() {
				super.run();
				Looper looper =Looper.myLooper();
				// Looper.prepare throws if the thread already has a Looper, hence the check.
				if(looper == null){
					Looper.prepare();
				}			
			playLooper = Looper.myLooper();
			currentTime_tv=(TextView)findViewById(R.id.currentTime_tv);
			skbProgress=(SeekBar)findViewById(R.id.skbProgress);
			playVoice=new PlayVoice(skbProgress);
			skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
			intent = getIntent();
			address = intent.getStringExtra("address");
			// playUrl only loads the source. Starting playback is left to onPrepared.
			playVoice.playUrl(address);
			Looper.loop();
			}
		}.start();
	}

	/**
	 * Sets the title, description and name views. When a cover URL exists, it shows the rounded
	 * cover at once and builds a blurred copy for the background on a worker thread.
	 */
	private void initData() {
		title.setText(name);
		// Concatenation turns a missing description into the text "null" rather than throwing.
		content_txt.setText(""+description);
		story_name.setText(name);
		if(cover!=null){
			ImageLoader.getInstance().displayImage(cover, image, ImageLoaderOptions.round_options9);
			/**图片使用虚化，启动新线程，进行虚化*/
			new Thread(){

				@Override
				public void run() {
					String getC = intent.getStringExtra("cover");
					Bitmap bitmap = ImageTools.returnBitmap(getC);
					// Both branches size lLayout_bg to the screen width and 1.25 times that
					// height, for example 1080 wide gives 1080 + 270 = 1350 high. Only a fetched
					// bitmap also sets the blurred background.
					if(bitmap != null){
						final Drawable drawable = ImageTools.BoxBlurFilter(bitmap);
						CommonUtil.runOnUIThread(new Runnable() {

							@Override
							public void run() {
								DisplayMetrics dm = new DisplayMetrics();
								//取得窗口属性
								getWindowManager().getDefaultDisplay().getMetrics(dm);
								int swidth = dm.widthPixels;
								RelativeLayout production_factory = (RelativeLayout)findViewById(R.id.lLayout_bg);
								ViewGroup.LayoutParams l=production_factory.getLayoutParams();
								l.height =swidth + swidth/4 ;
								l.width =swidth ;
								production_factory.setLayoutParams(l);
								bg_iamge.setBackground(drawable);
							}
						});

					}else{
						CommonUtil.runOnUIThread(new Runnable() {

							@Override
							public void run() {
								DisplayMetrics dm = new DisplayMetrics();
								//取得窗口属性
								getWindowManager().getDefaultDisplay().getMetrics(dm);
								int swidth = dm.widthPixels;
								RelativeLayout production_factory = (RelativeLayout)findViewById(R.id.lLayout_bg);
								ViewGroup.LayoutParams l=production_factory.getLayoutParams();
								l.height =swidth + swidth/4 ;
								l.width =swidth ;
								production_factory.setLayoutParams(l);
							}
						});
					}
				}
			}.start();
		}
	}
	/**
	 * Binds most views and all click listeners. The seek bar and current-time label are bound on
	 * the playback thread instead. Must run before initData, which writes to these views.
	 */
	private void init() {
		back = (RelativeLayout) findViewById(R.id.play_story_back);
		tv_shoucang = (TextView) findViewById(R.id.tv_shoucang);
		down_play =(TextView)findViewById(R.id.down_play);
		title= (TextView) findViewById(R.id.title_txt);
		content_txt= (TextView) findViewById(R.id.content_txt);
		
		image = (ImageView) findViewById(R.id.image);
		play = (ImageView) findViewById(R.id.start_img);
		bg_iamge = (RelativeLayout) findViewById(R.id.lLayout_bg);
		stop = (ImageView) findViewById(R.id.stop);
		right = (TextView) findViewById(R.id.right);	
		story_name = (TextView) findViewById(R.id.story_title);		
		tv_shoucang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label compared here is the one AllShoucangInterface sets on success and
				// StroyInfoInterface sets from is_collect. When it matches, no request is sent.
				if (tv_shoucang.getText().toString().trim().equals("已收藏")) {
					MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(
							VoiceBroadCastActivity5Share.this);
					makeLoadingDialogFail.show("该故事您已经收藏过了！");
					makeLoadingDialogFail.dismiss(2000);
				} else {
					Map<String, Object> params = new HashMap<String, Object>();


					// The body nests the story id under "id" as a map keyed and valued by num,
					// with type 1.
					Map<String, Object> param = new HashMap<>();
					param.put(num,num);
					params.put("id",param);
					params.put("type",1);
					new AllShoucangInterface().sendHttpUtilsPost(PushApplication.context,URLData.ALLsTORY_SHOWCANG, params);
				}

				
		}
		});
		// Reads the cached user JSON and keeps only devices whose buildDevice is 1. Their ids and
		// nicknames go into two lists filled in the same order.
		down_play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 List<CloudActivity.DeviceBean> mList = new ArrayList<>();
		     	 List<String> mList1 = new ArrayList<>();
		     	 List<String> mList2 = new ArrayList<>();
		     	// Any parse failure, such as a missing key, is caught at the end and only printed.
		     	try {
					String userinfo = SharedPreUtil.getString(PushApplication.context,CommonUtil.MY_JSON, null);
					JSONObject jsonObject = new JSONObject(userinfo);
					JSONObject datas = jsonObject.getJSONObject("datas");
					JSONArray deviceList = datas.getJSONArray("deviceList");
					for (int i = 0; i < deviceList.length(); i++) {
						JSONObject jsonObject2 = deviceList.getJSONObject(i);
						int device = jsonObject2.getInt("buildDevice");
						if (device == 1) {
							String id = jsonObject2.getString("deviceId");
							String buildNick = jsonObject2.getString("nickName");
							CloudActivity.DeviceBean deviceBean5 = new CloudActivity.DeviceBean();
							deviceBean5.setId(id);
							deviceBean5.setType(device);
							mList1.add(id);
							mList2.add(buildNick);
							mList.add(deviceBean5);
						}
					}
					// An empty deviceList shows the no-device message, and exactly one entry that
					// is bound downloads at once. Otherwise a picker lists the bound nicknames, or
					// the no-device message shows when none is bound. For example, two entries
					// with one bound still open the picker with one name.
					if(deviceList.length()==0){
						MakeLoadingDialogFail m = new MakeLoadingDialogFail(VoiceBroadCastActivity5Share.this);
						m.show("您当前没有绑定咪豆设备！");
						m.dismiss(2000);
					}else
					if (deviceList.length() == 1 && mList.size() == 1) {
						MakeLoadingDialog.ShowDialog(VoiceBroadCastActivity5Share.this, "正在下载故事...");
						CloudActivity.DeviceBean deviceBean3 = mList.get(0);
						String deviceId = deviceBean3.getId();
						Map<String, Object> params = new HashMap<>();
						// storyIds is a map keyed by num, sent with type 2 and the chosen device
						// id.
						Map<Object,Object>param1=new HashMap<Object, Object>();
						param1.put(num,num+"");
						params.put("storyIds", param1);
						params.put("type", 2);
						params.put("deviceId", deviceId);
						new DownLoadInterface().sendHttpUtilsPost(PushApplication.context,URLData.STORY_DOWNLOAD_MIDOU, params);
					} else if (deviceList.length() >= 1) {
						if (mList2.size() > 0) {
							final Object[] objects = mList2.toArray();
							// setItems needs a String array, so the nickname list is converted.
							String[] items = Arrays.asList(objects).toArray(new String[0]);
							AlertDialog.Builder builder = new AlertDialog.Builder(VoiceBroadCastActivity5Share.this,AlertDialog.THEME_HOLO_LIGHT);
							builder.setTitle("选择一个频道");
							builder.setItems(items,new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,int which) {
										MakeLoadingDialog.ShowDialog(VoiceBroadCastActivity5Share.this, "正在下载故事...");
										Map<String, Object> params = new HashMap<>();
										Map<Object,Object> param=new HashMap<Object, Object>();
										param.put(num,num+"");
										params.put("storyIds", param);
										params.put("type",2);		//故事
										LogUtil.d(PushApplication.context,"下载故事的type是："+type);
										// which indexes mList1 because mList1 and mList2 were
										// filled in the same order.
										params.put("deviceId", mList1.get(which));
										
										LogUtil.d(PushApplication.context,"下载故事的Id："+mList1.get(which));
										new DownLoadInterface().sendHttpUtilsPost(PushApplication.context,URLData.STORY_DOWNLOAD_MIDOU, params);
									}
								});
							builder.show();

						} else {
							MakeLoadingDialogFail m = new MakeLoadingDialogFail(VoiceBroadCastActivity5Share.this);
							m.show("您当前没有绑定咪豆设备！");
							m.dismiss(2000);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				
			
			}
		});
		// After completion, stop has released the player and set mediaPlayer to null. A fresh
		// PlayVoice is then built and the URL reloaded on the UI thread, so its Handler binds to
		// the main Looper. Otherwise the existing player resumes.
		play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(playVoice.mediaPlayer==null){
					playVoice=new PlayVoice(skbProgress);
					stop.setVisibility(View.VISIBLE);
					play.setVisibility(View.GONE);
					playVoice.playUrl(address);
				}else{
					playVoice.play();
					stop.setVisibility(View.VISIBLE);
					play.setVisibility(View.GONE);
				}

			}
		});
		stop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The timer keeps running after a pause, but isTicking turns false, so time stops
				// counting.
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
	// 停止播放并释放播放器
	@Override
	protected void onDestroy() {
		// stop cancels the timer and releases the player, and quitting the Looper lets the
		// playback thread leave loop().
		super.onDestroy();
		if (playVoice!=null) {
			playVoice.stop();
			playVoice = null;
		}
		if (playLooper != null) {
			playLooper.quit();
		}
	}
	/**
	 * Wraps one MediaPlayer and one Timer. Once stop has cancelled the Timer, this instance cannot
	 * tick again, which is why the play button builds a new one.
	 */
	class PlayVoice implements MediaPlayer.OnBufferingUpdateListener,
	MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	private Timer mTimer = new Timer();
	// 每秒刷新进度条和当前播放时间
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			// Counts only while audio is playing and the seek bar is not held, so pausing or
			// dragging freezes the count.
			if (isTicking()) {
				// The Handler moves the seek bar on the thread whose Looper it is bound to.
				handler.sendEmptyMessage(0);
				LogUtil.d(PushApplication.context,"进度条改变了");
				if (first == 0) {
					MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity5Share.this);
				}
				first = 1;
				// time counts playing seconds itself and is not read from the player. Releasing a
				// drag and the end of the story set it back. For example, 65 ticks show "01:05".
				time++;
				final String s = formatLongToTimeStr(time*1000L);
				// The task runs on the Timer's own thread, so the label is set through the UI
				// thread.
				CommonUtil.runOnUIThread(new Runnable() {
					
					@Override
					public void run() {
						currentTime_tv.setText(s);
					}
				});
				LogUtil.d(PushApplication.context,"time---------------:"+time);
				LogUtil.d(PushApplication.context,"总进度："+duration);
			}
		}
	};
	public MediaPlayer mediaPlayer; // 设置接口的音频播放
	private SeekBar seekBar;
	/**
	 * Exceptions while setting up the player are only printed. The timer starts at once with a
	 * 1000 ms period, before any source is loaded, and isTicking keeps it idle until playback
	 * begins.
	 */
	public PlayVoice(SeekBar seekBar) {// 音频的进度条
		// 视图中实例化seekBar
		this.seekBar = seekBar;
		try {
			// 初始化播放器
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mTimer.schedule(timerTask, 0, 1000);
	}
	/**
	 * Resumes the player and recomputes duration and allTime, without rewriting the right label.
	 */
	public void play() {
		mediaPlayer.start();
		duration = mediaPlayer.getDuration();
		 allTime = calculatTime(duration);				
	}
	// 通过URL装载音频
	public void playUrl(String VideoUrl) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(VideoUrl);
			mediaPlayer.prepare();// 同步装载媒体资源
			duration = mediaPlayer.getDuration();
			LogUtil.d(PushApplication.context,"计算的总进度："+ duration);
			 allTime = calculatTime(duration);
			 CommonUtil.runOnUIThread(new Runnable() {
				
				@Override
				public void run() {
					right.setText(allTime);
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity5Share.this);
		} catch (SecurityException e) {
			e.printStackTrace();
			MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity5Share.this);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity5Share.this);
		} catch (IOException e) {
			e.printStackTrace();
			MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity5Share.this);
		}
	}
	public void pause() {
		mediaPlayer.pause();// 暂停
	}
	/**
	 * Synchronized like stop, so a tick never tests the player while stop is releasing it and
	 * setting it to null.
	 */
	private synchronized boolean isTicking() {
		return mediaPlayer != null && mediaPlayer.isPlaying() && !seekBar.isPressed();
	}
	public synchronized void stop() {
			// The timer is cancelled first so no tick follows. The null reference marks the player
			// as released for the play button.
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
		mp.start(); // 在装载完毕后播放影音文件
		mp.getDuration();
		Log.e("mediaPlayer", "onPrepared");
	}
	// 播放完毕后的动作
	@Override
	public void onCompletion(MediaPlayer mp) {
		LogUtil.d(PushApplication.context,"故事播放完成");
		CommonUtil.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				stop.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
				seekBar.setProgress(0);
				currentTime_tv.setText("00:00");
				time=0;
				PlayVoice.this.stop();
			}
		});
	}
	// 刷新进度条
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mediaPlayer == null) {
				return;
			}
			int position = mediaPlayer.getCurrentPosition(); // 获得歌曲的播放位置
			int duration = mediaPlayer.getDuration(); // 获得歌曲的总播放时间
			// The check avoids dividing by zero. For example, max 100, position 30000 and duration
			// 120000 give 100 * 30000 / 120000 = 25.
			if (duration > 0) {
				// 计算进度条的比例位置
				long pos = seekBar.getMax() * position / duration;
				seekBar.setProgress((int) pos);
			}
		}
	};		
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// 更新进度条进度
		seekBar.setSecondaryProgress(percent);
		// 更新播放进度
		// A stream of unknown length reports a duration of 0 or less.
		if (mediaPlayer.getDuration() > 0) {
			int currentProgress = seekBar.getMax()
					* mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
		}
	}
	}
	/**
	 * Turns a seek-bar position into milliseconds on every change and seeks only on release. For
	 * example, duration 200000, progress 50 and max 100 give 100000, so the label shows "01:40"
	 * and time becomes 100.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int mprogress;
		/**
		 * fromUser is ignored, so the Handler's own setProgress calls also keep mprogress current.
		 */
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (playVoice == null || playVoice.mediaPlayer == null) {
				return;
			}
			mprogress = playVoice.mediaPlayer.getDuration() * progress
					/ seekBar.getMax();
		}
		public void onStartTrackingTouch(SeekBar seekBar) {
			LogUtil.d(PushApplication.context,"开始拖动");
		}
		/**
		 * Without a live player there is nothing to seek, so nothing changes.
		 */
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (playVoice == null || playVoice.mediaPlayer == null) {
				return;
			}
			playVoice.mediaPlayer.seekTo(mprogress);
			LogUtil.d(PushApplication.context,"拖动停止");
			String s =formatLongToTimeStr((long)mprogress);
			currentTime_tv.setText(s);
			// 设置当前播放的位置
			time=mprogress/1000;
		}
	}
	/**
	 * Returns minutes and seconds, with the hour ahead when there is one. For example, 125000
	 * ms gives "02:05", and 3725000 ms gives "01:02:05".
	 */
	private String calculatTime(int milliSecondTime) {
		int minute = 0;
		int second = 0;
		int hour = 0;
		// Each smaller unit is what remains after removing the larger ones, all in integer
		// milliseconds.
		hour = milliSecondTime / (60 * 60 * 1000);
		minute = (milliSecondTime - hour * 60 * 60 * 1000) / (60 * 1000);
		second = (milliSecondTime - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;
		if (second >= 60) {
			second = second % 60;
			minute += second / 60;
		}
		if (minute >= 60) {
			minute = minute % 60;
			hour += minute / 60;
		}
		// Values below 10 get a leading zero.
		String strHour = hour < 10 ? "0" + String.valueOf(hour) : String
				.valueOf(hour);
		String strMinute = minute < 10 ? "0" + String.valueOf(minute) : String
				.valueOf(minute);
		String strSecond = second < 10 ? "0" + String.valueOf(second) : String
				.valueOf(second);
		return hour > 0 ? strHour + ":" + strMinute + ":" + strSecond : strMinute + ":" + strSecond;
	}
	 /**
	  * Handles the push-to-device reply. The loading dialog is dismissed on both success and
	  * failure, code 0 shows success, 400 shows the server's msg, and any other code shows
	  * nothing.
	  */
	 class DownLoadInterface extends HttpManager2 {


	        @Override
	        public void handlerUrlFailse(Context context) {
	            MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity5Share.this);

	        }

	        @Override
	        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
	            LogUtil.d(PushApplication.context,"下载播放返回："+ jsonObject);
	            MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity5Share.this);
	            try {
	                String code = jsonObject.getString("code");
	                // The code arrives as a string. A non-numeric value throws and is caught
	                // below.
	                if (Integer.valueOf(code) == 0) {
	                    MyDialog m = new MyDialog(VoiceBroadCastActivity5Share.this);
	                    m.show("推送至咪豆成功！");
	                    m.dismiss(2000);
	                } else if (Integer.valueOf(code) == 400) {
	                    MakeLoadingDialogFail m = new MakeLoadingDialogFail(VoiceBroadCastActivity5Share.this);
	                    m.show(jsonObject.getString("msg"));
	                    m.dismiss(2000);

	                }
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }
	//收藏
	class AllShoucangInterface extends HttpManager2 {

		/**
		 * Code 0 sets the collected label, which later clicks check to skip the request, and 400
		 * reports the story as already collected. A failed request does nothing.
		 */
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			LogUtil.d(PushApplication.context,"收藏返回：" + jsonObject);
			try {
				String code = jsonObject.getString("code");
				if (Integer.valueOf(code) == 0) {
					tv_shoucang.setText("已收藏");
					MyDialog m = new MyDialog(VoiceBroadCastActivity5Share.this);
					m.show("已收藏！");
					m.dismiss(2000);
				} else if (Integer.valueOf(code) == 400) {
					MakeLoadingDialogFail m = new MakeLoadingDialogFail(VoiceBroadCastActivity5Share.this);
					m.show("该故事您已经收藏过了！");
					m.dismiss(2000);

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
	 * Reads the collected state for the current story. A 401 reply ends the session.
	 */
	class StroyInfoInterface extends HttpManager2 {


        @Override
        public void handlerUrlFailse(Context context) {

        }

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context,"故事详情的返回：" +jsonObject);
            try {
                int code = jsonObject.getInt("code");
                if (code == 0) {
                	
                	JSONObject datas = jsonObject.getJSONObject("datas");
                	int is_collect = datas.getInt("is_collect");
                	// 0 means not collected, and any other value shows the collected label.
                	if(is_collect==0){
                		tv_shoucang.setText("收藏");
                	}else{
                		tv_shoucang.setText("已收藏");
                	}
                } else if (code == 401) {
					// Records a nologin marker and removes the stored user id and token. The login
					// screen is opened by action name only when mActivity is null, then
					// ActivityUtils, with which onCreate registered this activity, is told to
					// finish all activities.
					SharedPreUtil.putString(PushApplication.context, "nologin", "24");
					SharedPreUtil.removeString(PushApplication.context,CommonUtil.USER_ID);
					SharedPreUtil.removeString(PushApplication.context,CommonUtil.TOKEN);
					LoginActivity m = new LoginActivity();
					if (m.mActivity == null) {
						Intent intent = new Intent(
								"com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
						startActivity(intent);
						CommonUtil.CHECK = false;
						CommonUtil.isout=true;
					}
					ActivityUtils.finishAllActivity();
				}
            } catch (Exception e) {
            	e.printStackTrace();
            }

        }
    }

	/**
	 * Only logs a successful reply and ignores failure.
	 */
	class LiveStoryInterface extends HttpManager2 {

        @Override
        public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
            LogUtil.d(PushApplication.context,"直播故事详情的返回：" + jsonObject);
        }

        @Override
        public void handlerUrlFailse(Context context) {
           
        }
    }
	// 毫秒转为 分:秒
	private static String formatLongToTimeStr(Long l) { 
        int hour = 0;  
        int minute = 0;  
        int second = 0;  
        second = l.intValue() / 1000;  
        
        if (second >= 60) {  
            minute = second / 60;         //取整  
            second = second % 60;         //取余  
        }  
        if (minute > 60) {  
            hour = minute / 60;  
            minute = minute % 60;  
        }
	        return(getTwoLength(minute) + ":" + getTwoLength(second));
	    }

    /**
     * Pads values below 10 with a leading zero, for example 5 becomes "05" and 42 stays "42".
     */
    private static String getTwoLength(final int data) {  
        if (data < 10) {  
            return "0" + data;  
        } else {  
            return "" + data;  
        }  
    }
}
