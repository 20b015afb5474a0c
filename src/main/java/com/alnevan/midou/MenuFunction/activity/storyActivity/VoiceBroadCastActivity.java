/*
 * Shows one story's detail page and streams its audio from a URL passed in the launching Intent,
 * with a seek bar, an elapsed-time label and a total-time label. onCreate reads the Intent extras,
 * binds views and click handlers in init, fills the text and a blurred cover background in
 * initData, then starts a worker thread that prepares a Looper and builds a PlayVoice to load the
 * audio. PlayVoice's once-a-second timer moves the seek bar and counts the shared `time` field,
 * which SeekBarChangeEvent resets after a drag. The inner HttpManager2 subclasses handle the
 * story-info, favourite and push-to-device replies, and onDestroy quits the worker Looper and
 * releases the player.
 */
package com.alnevan.midou.MenuFunction.activity.storyActivity;

import android.annotation.SuppressLint;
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

public class VoiceBroadCastActivity extends FragmentActivity{
	private TextView title,content_txt,down_play,story_name,left,right,tv_shoucang;
	private String address;
	private SeekBar skbProgress;
	private ImageView image,play,stop;
	private RelativeLayout back,bg_iamge;
	private Intent intent;
	private PlayVoice playVoice;
	/**
	 * Elapsed playback in whole seconds: the timer tick adds one per second of playback, a
	 * finished drag sets it from the seek target, and completion puts it back to 0.
	 */
	int time=0;
	private TextView currentTime_tv;
	private String cover;
	private String description;
	private String name;//故事名字
	/**
	 * Total length in milliseconds, written by PlayVoice.play() and playUrl() from the player's
	 * reported duration.
	 */
	private int duration;
	private String type;
	/**
	 * Stays 0 until the first timer tick that finds audio playing, then becomes 1, so that tick is
	 * the one that closes the loading dialog.
	 */
	int first;
	/**
	 * The duration as formatted by calculatTime, shown in the `right` label.
	 */
	private String allTime;
	private String num;
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
	 */
	private volatile Looper workerLooper;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.voice_broad_cast_layout);
		// The dialog is closed either on the first tick with playback or by playUrl when loading
		// the audio throws.
		MakeLoadingDialog.ShowDialog(this,"正在加载，请稍等...");
		//获取控件
		init();
		intent =getIntent();
		cover = intent.getStringExtra("cover");
		ActivityUtils.addActivity(this);
		description = intent.getStringExtra("description");
		name=intent.getStringExtra("name");
		num=intent.getStringExtra("num");
		type = intent.getStringExtra("Storytype");
		// When present, `type` must parse as an integer: 0, 1 and 2 fetch story info, whose reply
		// sets the favourite label; 3 hides the favourite button; any other value does neither.
		if(type!=null){
				if(Integer.parseInt(type)==0){
					new StroyInfoInterface().sendHttpUtilsGet(
							PushApplication.context, URLData.SEARCHSTORY_INFO+num,
							new HashMap<String, Object>());
				}
				if(Integer.parseInt(type)==3){
					tv_shoucang.setVisibility(View.GONE);
				}
				if(Integer.parseInt(type)==2||Integer.parseInt(type)==1){
					new StroyInfoInterface().sendHttpUtilsGet(
							PushApplication.context, URLData.SEARCHSTORY_INFO+num,
							new HashMap<String, Object>());
				}
		}
		LogUtil.d(PushApplication.context, "userId-----------------:" +SharedPreUtil.getString(PushApplication.context,CommonUtil.USER_ID, null));
		LogUtil.d(PushApplication.context, "图片："+cover);
		LogUtil.d(PushApplication.context, "description："+description);
		LogUtil.d(PushApplication.context, "name："+name);
		LogUtil.d(PushApplication.context, "num："+num);
		LogUtil.d(PushApplication.context, "type："+type);
		
		// Needs the views bound by init and the extras read above.
		initData();
		//获取播放页面的值
		new Thread(){
			public void run() {
				super.run();
				Looper looper = Looper.myLooper();
				//首先判断当前线程是否已经创建了looper  
				if (looper == null){  
					//如果当前线程没有创建，自己构建出一个looper对象  
					Looper.prepare();  
				}
				// Kept so onDestroy can quit this Looper, which ends the blocking Looper.loop()
				// below and lets the thread finish.
				workerLooper = Looper.myLooper();
				currentTime_tv = (TextView) findViewById(R.id.currentTime_tv);
				skbProgress = (SeekBar)findViewById(R.id.skbProgress); 
				// Built on this thread, so the Handler field inside PlayVoice binds to this
				// thread's Looper and its messages run here, not on the main thread.
				playVoice=new PlayVoice(
						skbProgress);
				skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());  
				intent = getIntent();
				address = intent.getStringExtra("address");
				// Playback itself begins in onPrepared, which calls start on the player.
				playVoice.playUrl(address);
				
				// Blocks and delivers the Handler's messages until workerLooper.quit() is called.
				Looper.loop();
			};
		}.start();
	}

	@SuppressLint("NewApi")
	private void initData() {
		title.setText(name);
		content_txt.setText("  "+description);
		story_name.setText(name);
		// A null cover skips both the foreground image and the blurred background, leaving the
		// background container at its layout size.
		if(cover!=null){
			
			//调用方法,实现ImageView的加载;
			ImageLoader.getInstance().displayImage(
					cover, image);
			// Loading and blurring the bitmap run on a separate thread; only the view changes are
			// posted back through CommonUtil.runOnUIThread.
			new Thread(){
				@SuppressLint("NewApi")
				public void run(){
					String cover = intent.getStringExtra("cover");
					LogUtil.d(PushApplication.context, "\u5730\u5740------------------------------------------\uff1a"+cover);
					if(cover!=null){
						Bitmap bitmap=ImageTools.returnBitmap(cover);
						if(bitmap!=null){
							final Drawable drawable=ImageTools.BoxBlurFilter(bitmap);
							CommonUtil.runOnUIThread(new Runnable() {
								
								public void run() {
									DisplayMetrics metric = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics(metric);
									int width = metric.widthPixels;  // 屏幕宽度（像素）
									RelativeLayout production_factory = (RelativeLayout)findViewById(R.id.lLayout_bg);
									ViewGroup.LayoutParams linearParams =production_factory.getLayoutParams(); //取控件当前的布局参数
									// Makes the container 4:5, width by one and a quarter widths;
									// on a 1080 px wide screen that is 1080 + 270 = 1350 px high.
									linearParams.height = width+width/4;
									linearParams.width = width;
									production_factory.setLayoutParams(linearParams);
									bg_iamge.setBackground(drawable);
								}
							});

						}else{
							// With no bitmap the container is still resized the same way but gets
							// no background drawable.
							CommonUtil.runOnUIThread(new Runnable() {
								
								public void run() {
									DisplayMetrics metric = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics(metric);
									int width = metric.widthPixels;  // 屏幕宽度（像素）
									RelativeLayout production_factory = (RelativeLayout)findViewById(R.id.lLayout_bg);
									ViewGroup.LayoutParams linearParams =production_factory.getLayoutParams(); //取控件当前的布局参数
									linearParams.height = width+width/4;
									linearParams.width = width;
									production_factory.setLayoutParams(linearParams);
								}
							});
							
						}
					}
				};
			}.start();
			
		}
	}

	private void init() {
		//返回
		back=(RelativeLayout) findViewById(R.id.play_story_back);
		tv_shoucang=(TextView) findViewById(R.id.tv_shoucang);

		//下载播放
		down_play = (TextView) findViewById(R.id.down_play);
		// Only the exact value "1" hides the download button; a missing or other value shows it.
		String donwload = getIntent().getStringExtra("noDonwload");
		if(donwload!=null&&donwload.equals("1")){
			down_play.setVisibility(View.GONE);
		}else{
			down_play.setVisibility(View.VISIBLE);
		}
		//标题
		title = (TextView) findViewById(R.id.title_txt);
		//描述
		content_txt = (TextView) findViewById(R.id.content_txt);
		//图片
		image = (ImageView) findViewById(org.litepal.R.id.image);
		//开始播放
		play = (ImageView) findViewById(R.id.start_img);
		bg_iamge = (RelativeLayout) findViewById(R.id.lLayout_bg);
		//停止播放
		stop = (ImageView) findViewById(R.id.stop);
		//总进度
		right = (TextView) findViewById(R.id.right);
		//故事名字
		story_name = (TextView) findViewById(R.id.story_title);
		//各个监听设置
		tv_shoucang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Relies on the label text written by StroyInfoInterface or AllShoucangInterface
				// to tell an already-favourited story.
				if(tv_shoucang.getText().toString().trim().equals("已收藏")){
					MakeLoadingDialogFail dialog1 = new MakeLoadingDialogFail(VoiceBroadCastActivity.this);
					dialog1.show("该故事您已经收藏过了！");
					dialog1.dismiss(2000);
				}else{
					Map<String, Object> params=new HashMap<String, Object>();
					Map<String, Object> mapSid=new HashMap<String, Object>();
					// The story number is used as both key and value of the id map sent to the
					// server.
					mapSid.put(num, num);
					params.put("id",mapSid);
					// Falls back to the number 0 when the page was opened without a Storytype
					// extra.
					if(type!=null){
						params.put("type",type);
					}else{
						params.put("type", 0);
					}
					new AllShoucangInterface().sendHttpUtilsPost
					(PushApplication.context, URLData.ALLsTORY_SHOWCANG, params);
				}
			}
		});
		//下载播放按钮
		down_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Device ids and names are appended together in the loop, so the same index refers
				// to the same device in mListId and mListName.
				List<CloudActivity.DeviceBean> mList=new ArrayList<CloudActivity.DeviceBean>();
				final List<String> mListId=new ArrayList<String>();
				List<String> mListName=new ArrayList<String>();
				try {
					// Any failure here (no cached JSON, a missing key, a wrong type) is caught at
					// the bottom and the tap does nothing visible.
					String userinfo = SharedPreUtil.getString(PushApplication.context,
							CommonUtil.MY_JSON, null);
					JSONObject jsonObject=new JSONObject(userinfo);
					JSONObject jsonData = jsonObject.getJSONObject("datas");
					JSONArray jsonArray = jsonData.getJSONArray("deviceList");
					for(int i = 0;i<jsonArray.length();i++){
						JSONObject jsonObj =    jsonArray.getJSONObject(i);
						// This local `type` hides the field only inside the loop; only devices
						// whose buildDevice is 1 are collected.
						int type =  jsonObj.getInt("buildDevice");
						if(type==1){
							String id = jsonObj.getString("deviceId");
							String name =jsonObj.getString("nickName");
							CloudActivity.DeviceBean bean=new CloudActivity.DeviceBean();
							bean.setId(id);
							bean.setType(type);
							mListId.add(id);
							mListName.add(name);
							mList.add(bean);
						}
					}
					// An empty device list shows the no-device message; exactly one device that is
					// also bound is used at once; otherwise a chooser lists the bound devices, or
					// the message shows if none is bound. For example two devices with one bound
					// still open the chooser with one entry.
					if(jsonArray.length()==0){
						MakeLoadingDialogFail dialog1 = new MakeLoadingDialogFail(VoiceBroadCastActivity.this);
						dialog1.show("您当前没有绑定咪豆设备!");
						dialog1.dismiss(2000);
					}else if(jsonArray.length()==1&&mList.size()==1){
						MakeLoadingDialog.ShowDialog(VoiceBroadCastActivity.this, "正在下载故事...");
						CloudActivity.DeviceBean deviceBean = mList.get(0);
						String deviceId = deviceBean.getId();
						Map<String, Object> map=new HashMap<String, Object>();
						Map<Object, Object> mapSid=new HashMap<Object, Object>();
						mapSid.put(num, ""+num);
						map.put("storyIds", mapSid);
						// Here `type` is the field again, the String extra, which may be null.
						map.put("type", type);
						map.put("deviceId", deviceId);
						new DownLoadInterface().sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU, map);
					}else{
						if(mListName.size()>0){
							//List中设备名字的集合转换为数组传递到对话框上,只接受数组，不接受集合
							final Object[] objects = mListName.toArray();
							// AlertDialog.Builder.setItems takes a CharSequence array, so the name
							// list is turned into a String[].
							String strs[] =Arrays.asList(objects).toArray(new String[0]);
							//创建一个对话框
							AlertDialog.Builder builder = new AlertDialog.Builder(VoiceBroadCastActivity.this,AlertDialog.THEME_HOLO_LIGHT);
							//设置对话框的外观
							builder.setTitle("选择一个频道");
							//设置为列表形式显示 传递为点击事件
							builder.setItems(strs, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									MakeLoadingDialog.ShowDialog(VoiceBroadCastActivity.this, "正在下载故事...");
									//which为点击项在列表中的下标
									Map<String, Object> map=new HashMap<String, Object>();
									Map<Object, Object> mapSid=new HashMap<Object, Object>();
									mapSid.put(num, ""+num);
									map.put("storyIds", mapSid);
									map.put("type", type);
									LogUtil.d(PushApplication.context, "下载故事的type是："+type);
									// `which` is the tapped row, and rows follow mListName order,
									// which matches mListId.
									map.put("deviceId", mListId.get(which));
									LogUtil.d(PushApplication.context, "下载故事的Id："+mListId.get(which));
									new DownLoadInterface().sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU, map);
								}
							});
							//必须显示 否则无效
							builder.show();
						}else{
							MakeLoadingDialogFail dialog1 = new MakeLoadingDialogFail(VoiceBroadCastActivity.this);
							dialog1.show("您当前没有绑定咪豆设备！");
							dialog1.dismiss(2000);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//播放按钮设置监听
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mediaPlayer is null after PlayVoice.stop() (on completion), so a new PlayVoice
				// reloads `address`; built here on the main thread, its Handler binds to the main
				// Looper. Otherwise the paused player resumes.
				if(playVoice.mediaPlayer==null){
					playVoice=new PlayVoice(
							skbProgress);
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
		//停止播放按钮设置监听
		stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pausing keeps the position, so the play button's else branch resumes from there.
				playVoice.pause();
				stop.setVisibility(View.GONE);
				play.setVisibility(View.VISIBLE);
			}
		});
		//关闭页面,销毁页面
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VoiceBroadCastActivity.this.finish();
			}
		});

	}
	/**
	 * 直播故事内层类
	 */
	class LiveStoryInterface extends HttpManager2{

		@Override
		public void handlerUrlFailse(Context context) {
		}

		/**
		 * Only logs the reply; this class is not sent from anywhere in this activity.
		 */
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObj) {
			LogUtil.d(PushApplication.context,"直播故事详情的返回："+jsonObj);
		}
		
	}
	class StroyInfoInterface extends HttpManager2
	{
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObj)
		{
			LogUtil.d(PushApplication.context,"故事详情的返回："+jsonObj);
			try {
				int code = jsonObj.getInt("code");
				// Code 0 sets the favourite label from is_collect, where 0 means not yet
				// favourited.
				if(code==0){
					JSONObject json = jsonObj.getJSONObject("datas");
					int is_collect = json.getInt("is_collect");
					if(is_collect==0){
						tv_shoucang.setText("收藏");
					}else{
						tv_shoucang.setText("已收藏");
					}
				}else if(code==401){
					// Code 401 drops the stored user id and token, records the "nologin" flag,
					// opens login when LoginActivity.mActivity is null, and closes every activity
					// tracked by ActivityUtils.
					SharedPreUtil.putString(
							PushApplication.context,
							"nologin", "24");
					SharedPreUtil.removeString(
							PushApplication.context,
							CommonUtil.USER_ID);
					SharedPreUtil.removeString(
							PushApplication.context,
							CommonUtil.TOKEN);
					LoginActivity mLoginActivity=new LoginActivity();
					if (mLoginActivity.mActivity == null) {	
						String packageName="com.alnevan.midou.MenuFunction.activity.login.LoginActivity";
						// The class name string is passed as the Intent action, so the login
						// screen must be registered under that action.
						Intent intent = new Intent(packageName);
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

		}
	};
	//下载推送故事内层类
	class DownLoadInterface extends HttpManager2{

		@Override
		public void handlerUrlFailse(Context context) {
			// Failure only closes the "downloading" dialog opened by the download button.
			MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity.this);
		}
		//网络下载成功，在这里对推送进行相应的判断
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObj) {
			LogUtil.d(PushApplication.context,"下载播放返回："+jsonObj);
			MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity.this);
			try {
				String code = jsonObj.getString("code");
				// The code arrives as a string; 0 confirms the push, 400 shows the server's msg,
				// and any other code only closes the dialog above.
				if(Integer.valueOf(code)==0){
					MyDialog dialog = new MyDialog(VoiceBroadCastActivity.this);
					dialog.show("推送至咪豆成功!");
					dialog.dismiss(2000);
				}else if(Integer.valueOf(code)==400){
					MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(VoiceBroadCastActivity.this);
					dialog.show(jsonObj.getString("msg"));
					dialog.dismiss(2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	//收藏
	class AllShoucangInterface extends HttpManager2{

		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObj) {
			LogUtil.d(PushApplication.context, "收藏返回："+jsonObj);
			try {
				String code = jsonObj.getString("code");
				// Code 0 also switches the label so a second tap takes the already-favourited
				// branch in init.
				if(Integer.valueOf(code)==0){
					MyDialog dialog = new MyDialog(VoiceBroadCastActivity.this);
					dialog.show("已收藏!");
					dialog.dismiss(2000);
					tv_shoucang.setText("已收藏");
				}else if(Integer.valueOf(code)==400){
					MakeLoadingDialogFail dialog = new MakeLoadingDialogFail(VoiceBroadCastActivity.this);
					dialog.show("该故事您已经收藏过了！");
					dialog.dismiss(2000);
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
	 * 
	 * 音频播放器实现类
	 *
	 */
	class PlayVoice implements MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener  {

		/**
		 * Null after stop(); callers test it to know whether a new PlayVoice is needed.
		 */
		public  MediaPlayer mediaPlayer; // 媒体播放器
		private SeekBar seekBar; // 拖动条

		public PlayVoice(SeekBar seekBar) {
			this.seekBar = seekBar;
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// mTimer and timerTask are field initializers and exist before this line runs; ticks
			// start at once and repeat every 1000 ms, one Timer per PlayVoice.
			mTimer.schedule(timerTask, 0, 1000);
		}

		/**
		 * 开始播放线上音乐
		 */
		public void play() {
			// Refreshes duration and allTime but does not write them to the `right` label.
			mediaPlayer.start();
			duration = mediaPlayer.getDuration();
			allTime = calculatTime(duration);
		}

		/**
		 * 播放音频资源
		 */
		public void playUrl (String url) {
			try {

				// reset lets the same player take a new data source.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				// Synchronous prepare, so the duration read next is already known.
				mediaPlayer.prepare(); // 缓冲
				duration = mediaPlayer.getDuration();
				LogUtil.d(PushApplication.context, "计算的总进度："+duration);
				allTime = calculatTime(duration);
				// playUrl runs on the worker thread at first, so the label write is posted to the
				// UI thread.
				CommonUtil.runOnUIThread(new Runnable() {
					
					public void run() {
						right.setText(allTime);
					}
				});
			} catch (IllegalArgumentException e) {
				// Each failure kind only closes the loading dialog; the player stays unprepared
				// and the labels keep their old text.
				e.printStackTrace();
				MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity.this);
			} catch (SecurityException e) {
				e.printStackTrace();
				MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity.this);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity.this);
			} catch (IOException e) {
				e.printStackTrace();
				MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity.this);
			}

		}

		public void pause() {
			mediaPlayer.pause();
		}

		public void stop() {
			// A cancelled Timer cannot be scheduled again, which is why a finished player is
			// replaced by a new PlayVoice rather than restarted.
			mTimer.cancel();
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				seekBar.setProgress(0);;
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		@Override
		public void onPrepared(MediaPlayer mp) {
			mp.start();
			mp.getDuration();
			Log.e("mediaPlayer", "onPrepared");
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Resets the buttons, bar, time label and `time` on the UI thread, then stop()
			// releases the player, so the next play tap builds a fresh PlayVoice.
			CommonUtil.runOnUIThread(new Runnable() {
				public void run() {
					stop.setVisibility(View.GONE);
					play.setVisibility(View.VISIBLE);
					LogUtil.d(PushApplication.context, "故事播放完成");
					seekBar.setProgress(0);
					currentTime_tv.setText("00:00");
					time = 0;
					PlayVoice.this.stop();
				}
			});
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			/** 
			 * 设置当前的缓冲进度
			 */
			seekBar.setSecondaryProgress(percent);
			// percent runs from 0 to 100 and is used unchanged, so it lines up with the bar only
			// while the bar's max is 100.
			// A stream of unknown length reports a duration of 0 or less.
			if (mediaPlayer.getDuration() > 0) {
				int currentProgress = seekBar.getMax() * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
			}
		}

		/**
		 * 每一秒触发一次 
		 * 这里利用Timer 
		 * java类库中的一个工 具类 
		 * 和Handler发送消息更新UI 主线程
		 */
		Handler handler = new Handler() {
			// Runs on the Looper of the thread that built this PlayVoice; a released player
			// returns early.
			public void handleMessage(Message msg) {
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

		private Timer mTimer = new Timer();
		// 每一秒触发一次 
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Counts only while audio is playing and the bar is not pressed, so `time` stops
				// during pauses and drags.
				if ( mediaPlayer != null && mediaPlayer.isPlaying() && !seekBar.isPressed()) {
					handler.sendEmptyMessage(0);	
					LogUtil.d(PushApplication.context, "进度条改变了");
					// Only the first qualifying tick closes the loading dialog.
					if(first==0){
						MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity.this);
					}
					first=1;
					// `time` counts ticks, not the player position; at 65 ticks the label reads
					// 65000 ms formatted as "01:05".
					time++;
					final String s = formatLongToTimeStr(Long.valueOf((long) time*1000));
					CommonUtil.runOnUIThread(new Runnable() {
						
						public void run() {
							currentTime_tv.setText(s);
						}
					});
					LogUtil.d(PushApplication.context, "time---------------:" + time);
					LogUtil.d(PushApplication.context, "总进度："+duration);
				
				}
			}
		};

	}

	/**
	 * 拖动条事件
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Seek target in milliseconds, recomputed on every progress change and applied on release.
		 */
		int mprogress;
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (playVoice == null || playVoice.mediaPlayer == null) {
				return;
			}
			// With a 200000 ms duration, progress 40 and max 100, the target is 200000 × 40 / 100
			// = 80000 ms.
			mprogress = playVoice.mediaPlayer.getDuration()* progress / seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			//开始拖动
			LogUtil.d(PushApplication.context, "开始拖动");
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			//拖动停止
			if (playVoice == null || playVoice.mediaPlayer == null) {
				return;
			}
			// Seeks only when the finger lifts, not on each intermediate progress change.
			playVoice.mediaPlayer.seekTo(mprogress);
			LogUtil.d(PushApplication.context, "拖动停止");
			final String s = formatLongToTimeStr(Long.valueOf(mprogress));
			currentTime_tv.setText(s);
			// Resynchronises the tick counter with the seek, e.g. 80000 ms gives time 80, so the
			// next tick shows 01:21.
			time = mprogress/1000;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the worker thread's Looper.loop().
		if(workerLooper!=null){
			workerLooper.quit();
		}
		if(playVoice!=null){
			// Cancels the timer and releases the player before dropping the reference.
			playVoice.stop();
			playVoice=null;
		}
	}

	/**
	 * This returns minutes and seconds, with the hour ahead when there is one; 125000 ms gives "02:05".
	 */
	private String calculatTime(int milliSecondTime) {
		// With an hour part, 3725000 ms gives hour 1, minute 2, second 5 and returns "01:02:05";
		// each part is zero-padded to two digits.
		String sHour = "00";
		String min = "00";
		String sec = "00";
		int floatHour = milliSecondTime/1000/60/60;
		int floatMin = (milliSecondTime-floatHour*60*60*1000)/1000/60;
		int floatSec = (milliSecondTime-floatHour*60*60*1000-floatMin*1000*60)/1000;
		if (floatSec>=60) {
			floatMin = floatMin+floatSec/60;
			floatSec = floatSec%60;
		}
		if (floatMin >=60) {
			floatHour = floatHour+floatMin/60;
			floatMin = floatMin%60;
		}
		if (floatHour < 10) {
			sHour = "0"+String.valueOf(floatHour);
		}else {
			sHour = String.valueOf(floatHour);
		}
		if (floatMin<10) {
			min = "0"+String.valueOf(floatMin);
		}else {
			min = String.valueOf(floatMin);
		}
		if (floatSec < 10) {
			sec = "0"+String.valueOf(floatSec);
		}else {
			sec = String.valueOf(floatSec);
		}
		return floatHour > 0 ? sHour+":"+min+":"+sec : min+":"+sec;
	}

	/**
	 * Only minutes and seconds reach the output: 3725000 ms gives 3725 s, then 62 min 5 s, and the
	 * hour split leaves "02:05".
	 */
	private static String formatLongToTimeStr(Long l) { 
		int minute = 0,
				second = 0; 
		second = l.intValue() /1000; 
		if (second >= 60) { 
			minute = second / 60; 
			second = second % 60;
		} 
		if (minute > 60) { 
			int hour = minute / 60; 
			minute = minute % 60; 
		} 
		return getTwoLength(minute) + ":" + getTwoLength(second); 
	} 
	/**
	 * Pads single digits with a leading zero, so 7 gives "07" while 123 stays "123".
	 */
	private static String getTwoLength(int data) { 
		return data < 10 ? "0" + data : "" + data; 
	}
}
