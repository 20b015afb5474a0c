/*
 * Plays a story's audio from the "address" intent extra and shows its name, description, cover and
 * a blurred cover background, with buttons to collect the story or push it to a bound device.
 * onCreate reads the extras, may request story details to set the collect label, and starts a
 * looper thread that builds a PlayVoice and prepares the URL. PlayVoice's timer ticks each second
 * while playing: it posts to its handler to move the seek bar and advances the shared time counter
 * that is shown as elapsed time. SeekBarChangeEvent turns a drag back into milliseconds and resets
 * that counter. Server replies arrive in HttpManager2 subclasses whose handlers update the label
 * or show dialogs, and onDestroy stops the player and quits the looper.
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
 * 直播音频
 */
public class VoiceBroadCastActivity4Share extends FragmentActivity {
	
	private RelativeLayout back;	
	private TextView tv_shoucang;	//收藏
	private TextView down_play;		//下载至咪豆播放
	private RelativeLayout bg_iamge;
	private TextView title;
	private TextView content_txt;
	private SeekBar skbProgress;//进度条
	private ImageView image,stop,play;
	private PlayVoice playVoice;
	private Intent intent;
	private String address;
	private String description;
	private String cover;
	private String name;
	private String num;
	private String type;
	private TextView story_name,right,left;
	/**
	 * Formatted total length, such as "03:05", written by play and playUrl and shown in the
	 * right-hand text view.
	 */
	private String allTime;//总时长
	/**
	 * Last total duration in milliseconds read by PlayVoice from the player.
	 */
	private int duration;
	private TextView currentTime_tv;
	/**
	 * Stays 0 until the first timer tick during playback, which dismisses the loading dialog once
	 * and then sets it to 1.
	 */
	int first;//标记
	/**
	 * Looper of the playback thread; it is written on that thread and read on the main thread in
	 * onDestroy, which is why it is volatile.
	 */
	private volatile Looper mLooper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_broad_cast_layout);
		// The dialog stays up until the first playing timer tick or until showLoadFailed dismisses
		// it.
		MakeLoadingDialog.ShowDialog(VoiceBroadCastActivity4Share.this, "正在加载，请稍等...");
		// init has to run before the type checks and initData, because both write to views that
		// init looks up, such as tv_shoucang.
		init();
		intent = getIntent();
		cover = intent.getStringExtra("cover");
		ActivityUtils.addActivity(VoiceBroadCastActivity4Share.this);		
		description = intent.getStringExtra("description");
		name = intent.getStringExtra("name");
		num = intent.getStringExtra("num");
	    type = intent.getStringExtra("Storytype");	    
	    // Types 0, 1 and 2 each request story details to set the collect label, and type 3 hides
	    // the collect button; a null type does neither.
	    if(type!=null){
	    	   if(Integer.parseInt(type)==0){
					new StroyInfoInterface().sendHttpUtilsGet(PushApplication.context,
							URLData.SEARCHSTORY_INFO+num, new HashMap<String, Object>());
			    }
				//类型为3时不显示收藏
			    if(Integer.parseInt(type)==3){
				   tv_shoucang.setVisibility(View.GONE);
			    }		    	   
			    if(Integer.parseInt(type)==2||Integer.parseInt(type)==1){
					new StroyInfoInterface().sendHttpUtilsGet(PushApplication.context,
							URLData.SEARCHSTORY_INFO+num, new HashMap<String, Object>());
			    }
	    }
		LogUtil.d(PushApplication.context, "userId-----------------:"+SharedPreUtil.getString(PushApplication.context, CommonUtil.USER_ID,null));
		LogUtil.d(PushApplication.context, "图片："+cover);
		LogUtil.d(PushApplication.context, "description："+description);
		LogUtil.d(PushApplication.context, "name："+name);
		LogUtil.d(PushApplication.context, "num："+num);
		LogUtil.d(PushApplication.context, "type："+type);
		initData();
		// The thread prepares its own Looper before building PlayVoice, because PlayVoice's
		// handler field binds to the looper of the thread that constructs it; Looper.loop() then
		// keeps the thread serving that handler until onDestroy quits it.
		new Thread() {
			
			public void run() {
				super.run();
				Looper looper = Looper.myLooper();
				if (looper == null) {
					Looper.prepare();
				}
				mLooper = Looper.myLooper();
			currentTime_tv = (TextView) findViewById(R.id.currentTime_tv);
			skbProgress = (SeekBar)findViewById(R.id.skbProgress);
			playVoice = new PlayVoice(skbProgress);
			skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
			intent = getIntent();
			// address is only assigned here, and the play button reuses it when it rebuilds the
			// player after completion.
			address = intent.getStringExtra("address");
			// prepare inside playUrl is synchronous, so loading the stream blocks this thread
			// rather than the UI thread.
			playVoice.playUrl(address);
			Looper.loop();
			}	
		}.start();
	}
	/**
	 * Fills the texts, shows the cover, and sizes the background to the screen width by 1.25 times
	 * that width.
	 */
	private void initData() {
		title.setText(name);//直播的名字
		content_txt.setText("  "+description);//直播的描述
		story_name.setText(name);
		if(cover!=null){
		     ImageLoader.getInstance().displayImage(cover, image);
			// 耗时操作，放在子线程中运行
			new Thread() {

				// Fetching and blurring the bitmap run off the UI thread; when returnBitmap gives
				// null, neither the resize nor the background is applied.
				public void run() {
					// 获取图片的地址 然后 处理图片
					String cover = intent.getStringExtra("cover");
					Bitmap bitmap = ImageTools.returnBitmap(cover);
					if(bitmap!=null){
					//模糊处理
					final Drawable drawable = ImageTools.BoxBlurFilter(bitmap);
					
						CommonUtil.runOnUIThread(new Runnable() {
							@Override
							public void run() {
								DisplayMetrics dm = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(dm);
								int width = dm.widthPixels;// 宽度
								RelativeLayout production_factory = (RelativeLayout) findViewById(R.id.lLayout_bg);
								ViewGroup.LayoutParams para = production_factory.getLayoutParams();
								// Example: a width of 1080 gives a height of 1080 + 270 = 1350.
								para.height = width + width / 4;// 高度
								para.width = width;
								production_factory.setLayoutParams(para);
								bg_iamge.setBackground(drawable);
							}
						});
					}
				};

			}.start();
		}else{
			// Without a cover the background still gets the same width-based size, just with no
			// blurred image.
			CommonUtil.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int width = dm.widthPixels;// 宽度
					RelativeLayout production_factory = (RelativeLayout) findViewById(R.id.lLayout_bg);
					ViewGroup.LayoutParams para = production_factory.getLayoutParams();
					para.height = width + width / 4;// 高度
					para.width = width;
					production_factory.setLayoutParams(para);
				}
			});
         }

	}

	/**
	 * Looks up views and wires the click listeners; it must run after setContentView.
	 */
	private void init() {
		back =(RelativeLayout) findViewById(R.id.play_story_back);
		tv_shoucang = (TextView) findViewById(R.id.tv_shoucang);
		down_play = (TextView) findViewById(R.id.down_play);
		title = (TextView) findViewById(R.id.title_txt);
		content_txt = (TextView) findViewById(R.id.content_txt);
		image = (ImageView) findViewById(org.litepal.R.id.image);
		play = (ImageView) findViewById(R.id.start_img);
		bg_iamge = (RelativeLayout) findViewById(R.id.lLayout_bg);
		stop = (ImageView) findViewById(R.id.stop);
		right = (TextView) findViewById(R.id.right);
		story_name = (TextView) findViewById(R.id.story_title);
		
		//点击收藏按钮
		tv_shoucang.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label text itself is the collected state; "已收藏" is set by a
					// StroyInfoInterface or AllShoucangInterface success.
					if(tv_shoucang.getText().toString().trim().equals("已收藏")){
						MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(VoiceBroadCastActivity4Share.this);
						makeLoadingDialogFail.show("您已经收藏过该故事！");
						makeLoadingDialogFail.dismiss(2000);
					}else{						
					Map<String, Object> params=new HashMap<String, Object>();
					Map<String, Object> id=new HashMap<String, Object>();
					// The story num is used as both the key and the value of the map sent as "id".
					id.put(num, num);
					params.put("id", id);
					// Falls back to type 0 when no Storytype extra was passed.
					if(type != null){
					 params.put("type", type);
					}else{
					 params.put("type",0);
					}
					new AllShoucangInterface().sendHttpUtilsPost(PushApplication.context,
							URLData.ALLsTORY_SHOWCANG, params);
					}
					}
				});
		
		down_play.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {

				List<CloudActivity.DeviceBean> mList = new ArrayList<CloudActivity.DeviceBean>();
				List<String> mList1 = new ArrayList<String>();
				List<String> mList2 = new ArrayList<String>();
				try {
					// If the cached JSON is malformed or lacks datas or deviceList, the exception
					// is only printed by the catch at the end, so the click shows nothing.
					String userinfo = SharedPreUtil.getString(PushApplication.context, CommonUtil.MY_JSON, null);
					JSONObject jsonObject = new JSONObject(userinfo);
					JSONObject datas = jsonObject.getJSONObject("datas");
					JSONArray deviceList = datas.getJSONArray("deviceList");
					int length = deviceList.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject1 = deviceList.getJSONObject(i);
						int buildDevice = jsonObject1.getInt("buildDevice");
						// Only entries with buildDevice 1 are kept; mList1 (ids) and mList2
						// (nicknames) grow together, so a dialog index picks the matching
						// deviceId.
						if (buildDevice == 1) {
							String deviceId = jsonObject1.getString("deviceId");
							String nickName = jsonObject1.getString("nickName");
							CloudActivity.DeviceBean bean = new CloudActivity.DeviceBean();
							bean.setId(deviceId);
							bean.setType(buildDevice);
							mList1.add(deviceId);
							mList2.add(nickName);
							mList.add(bean);
						}
					}

					// The first branch counts only kept devices. The later branches count every
					// entry in deviceList, including ones skipped above.
					if (mList.isEmpty()) {
						MakeLoadingDialogFail makeLoadingDialog = new MakeLoadingDialogFail(VoiceBroadCastActivity4Share.this);
						makeLoadingDialog.show("您当前没有绑定咪豆设备！");
						makeLoadingDialog.dismiss(2000);
					} else if (deviceList.length() == 1) {
						MakeLoadingDialog.ShowDialog(VoiceBroadCastActivity4Share.this, "正在下载故事...");
						// With a single device the story is pushed without asking: storyIds maps
						// num to itself, type is 2 and deviceId is the kept device's id.
						CloudActivity.DeviceBean deviceBean = mList.get(0);
						String id = deviceBean.getId();
						Map<String, Object> deMap = new HashMap<String, Object>();
						Map<Object, Object> deviceMap = new HashMap<Object, Object>();
						deviceMap.put(num, num+"");
						deMap.put("storyIds", deviceMap);
						deMap.put("type", 2);
						deMap.put("deviceId", id);
						new DownLoadInterface().sendHttpUtilsPost(PushApplication.context, URLData.STORY_DOWNLOAD_MIDOU,
								deMap);
					} else if (deviceList.length() > 1) {
						if (mList2.size() > 0) {
							// 选择频道
							Object[] objects = mList2.toArray();
							// The dialog items keep mList2's order, which is what lets which index
							// into mList1 below.
							String[] strs = Arrays.asList(objects).toArray(new String[] {});
							AlertDialog.Builder builder = new AlertDialog.Builder(VoiceBroadCastActivity4Share.this, AlertDialog.THEME_HOLO_LIGHT);
							builder.setTitle("选择一个频道");
							builder.setItems(strs, new DialogInterface.OnClickListener() {
 
								@Override
								public void onClick(DialogInterface arg0, int which) {
									MakeLoadingDialog.ShowDialog(VoiceBroadCastActivity4Share.this, "正在下载故事...");
									Map<String, Object> deMap = new HashMap<String, Object>();
									Map<Object, Object> deviceMap = new HashMap<Object, Object>();
									deviceMap.put(num, num+"");
									deMap.put("storyIds", deviceMap);
									deMap.put("type", 2);
									// which is the tapped row, and mList1 is index-aligned with
									// the nicknames shown.
									deMap.put("deviceId", mList1.get(which));
									LogUtil.d(PushApplication.context, "下载故事的Id：" + mList1.get(which));
									new DownLoadInterface().sendHttpUtilsPost(PushApplication.context,
											URLData.STORY_DOWNLOAD_MIDOU, deMap);
								}
							});
							builder.show();
						} else {
							MakeLoadingDialogFail makeLoadingDialog = new MakeLoadingDialogFail(VoiceBroadCastActivity4Share.this);
							makeLoadingDialog.show("您当前没有绑定咪豆设备！");
							makeLoadingDialog.dismiss(2000);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		//在播放按钮事件
		play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// mediaPlayer is null after PlayVoice.stop(), which onCompletion calls; a new
			// PlayVoice then replays the same address. Otherwise the paused player simply resumes.
			if(playVoice.mediaPlayer == null){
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
		//暂停按钮事件
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pause keeps the position, so the play button resumes from the same spot through
				// play().
				playVoice.pause();
				stop.setVisibility(View.GONE);
		        play.setVisibility(View.VISIBLE);
			}
		});
		
		//返回按钮事件
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Code 0 shows success and switches the label to "已收藏", and 400 reports that the story is
	 * already collected; other codes and failures change nothing.
	 */
	class  AllShoucangInterface extends HttpManager2{
	
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			LogUtil.d(PushApplication.context, "收藏返回："+jsonObject);	
			try {
				String code = jsonObject.getString("code");
				int code_int =Integer.valueOf(code);
				if (code_int == 0) {
				     MyDialog myDialog = new MyDialog(VoiceBroadCastActivity4Share.this);
					 myDialog.show("已收藏！");
					 myDialog.dismiss(2000);
					 tv_shoucang.setText("已收藏");
				} else if (code_int == 400) {
					MakeLoadingDialogFail makeLoadingDialog = new MakeLoadingDialogFail(VoiceBroadCastActivity4Share.this);
					makeLoadingDialog.show("该故事您已经收藏过了！");
					makeLoadingDialog.dismiss(2000);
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
	 * 下载故事至设备
	 *
	 */
	class  DownLoadInterface extends HttpManager2{
		/**
		 * Both the failure and success handlers dismiss the "正在下载故事..." dialog shown by the
		 * download click.
		 */
		@Override
		public void handlerUrlFailse(Context context) {
			MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity4Share.this);
		}
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
			LogUtil.d(PushApplication.context, "下载播放返回："+jsonObject);	
			MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity4Share.this);
			try {
				
				String code = jsonObject.getString("code");				
				int code_int = Integer.valueOf(code);
				if(code_int == 0){
					MyDialog myDialog = new MyDialog(VoiceBroadCastActivity4Share.this);
					myDialog.show("推送至咪豆成功！");
					myDialog.dismiss(2000);
					
					
				}else if(code_int == 400){
					MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(VoiceBroadCastActivity4Share.this);
					// On code 400 the server's "msg" text is shown as the message.
					makeLoadingDialogFail.show(jsonObject.getString("msg"));// 提示信息
					makeLoadingDialogFail.dismiss(2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Sets the collect label from is_collect (0 gives "收藏", anything else "已收藏"). Code 401 clears
	 * the stored user id and token and marks the user as logged out.
	 */
	class  StroyInfoInterface extends HttpManager2{
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
		LogUtil.d(PushApplication.context, "故事详情的返回："+jsonObject);			
		try {
			int code = jsonObject.getInt("code");
			if(code == 0){
			JSONObject datas = jsonObject.getJSONObject("datas");
			int is_collect = datas.getInt("is_collect");
			if(is_collect == 0){				
				tv_shoucang.setText("收藏");				
			}else{
				tv_shoucang.setText("已收藏");
			}			
			}else if(code == 401){
				SharedPreUtil.putString(PushApplication.context, "nologin", "24");// 标记该用户未登录
				SharedPreUtil.removeString(PushApplication.context, CommonUtil.USER_ID);
				SharedPreUtil.removeString(PushApplication.context, CommonUtil.TOKEN);	
				// The login screen is started by its action string only when mActivity reads null
				// on this new instance.
				LoginActivity loginActivity = new LoginActivity();	
				if (loginActivity.mActivity == null) {
					Intent intent = new Intent("com.alnevan.midou.MenuFunction.activity.login.LoginActivity");
					startActivity(intent);
					CommonUtil.CHECK = false;
					CommonUtil.isout = true;
				}
				// This activity was registered with ActivityUtils in onCreate.
				ActivityUtils.finishAllActivity();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		}
        @Override
        public void handlerUrlFailse(Context context) {
        	
        }
	}
	class LiveStoryInterface extends HttpManager2{
		@Override
		public void handlerUrlSuccess(Context context, JSONObject jsonObject) {
		LogUtil.d(PushApplication.context, "直播故事详情的返回："+jsonObject);				
		}
        @Override
        public void handlerUrlFailse(Context context) {
        	
        }
	}
    /**
     * 播放
     *
     */
	class PlayVoice implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
		private SeekBar seekBar;
		/**
		 * Becomes null after stop(); the play button, the handler and the timer task all check it
		 * before use.
		 */
		public MediaPlayer mediaPlayer;
		/**
		 * Each PlayVoice owns its timer, which the constructor schedules and stop() cancels.
		 */
		private Timer mTimer = new Timer();//进度条定时器
		/**
		 * Construct it only on a thread with a Looper (the playback thread or the UI thread),
		 * since the handler field binds to the constructing thread. The timer task starts at once
		 * and repeats every 1000 ms.
		 */
		public PlayVoice(SeekBar seekBar) {
			this.seekBar =seekBar;
			try {				
				mediaPlayer = new MediaPlayer();				
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			   //设置进度条定时器
			mTimer.schedule(timerTask, 0,1000);
		}
		/**
		 * Resumes playback and refreshes duration and allTime from the player.
		 */
		public void play() {
			mediaPlayer.start();
			duration = mediaPlayer.getDuration();
			allTime = calculatTime(duration);	
		}
		
		/**
		 * reset lets the player accept a new source, and prepare blocks until the stream is ready.
		 * The formatted total is posted to the UI thread, and any of the four caught exceptions
		 * replaces the loading dialog with a failure message.
		 */
		public void playUrl(String url) {
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepare();
				// Example: a duration of 185000 ms becomes "03:05" through calculatTime.
				duration = mediaPlayer.getDuration();
				LogUtil.d(PushApplication.context, "计算的总进度："+duration);
				allTime = calculatTime(duration);
				
				CommonUtil.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					right.setText(allTime);
					
				}
				});
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				showLoadFailed();
			} catch (SecurityException e) {
				e.printStackTrace();
				showLoadFailed();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				showLoadFailed();
			} catch (IOException e) {
				e.printStackTrace();
				showLoadFailed();
			}
		}
		
		public void pause() {
			mediaPlayer.pause();
		}
		
		public void stop() {
			// The null check lets stop() be called more than once. Clearing the field makes the
			// play button build a fresh PlayVoice, whose own timer replaces this cancelled one.
			mTimer.cancel();
			if(mediaPlayer !=null ){
				mediaPlayer.stop();
				seekBar.setProgress(0);
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}


		@Override
		public void onPrepared(MediaPlayer mp) {
			 // This callback is where start() is called for a prepared source.
			 mp.start(); // 开始播放
			int duration = mp.getDuration();
			
			Log.e("mediaPlayer", "onPrepared");
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			LogUtil.d(PushApplication.context, "故事播放完成");
			// Resets the buttons, seek bar and elapsed label, then stop() releases and nulls the
			// player so the next play click builds a new one.
			CommonUtil.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					play.setVisibility(View.VISIBLE);
					stop.setVisibility(View.GONE);
					seekBar.setProgress(0);
					currentTime_tv.setText("00:00");
					// Resets the elapsed-second counter so the next playback's label starts from
					// zero again.
					time = 0;
					PlayVoice.this.stop();
				}
			});
		}
		
		/**
		 * Handles the timer's messages on the looper of the thread that built this PlayVoice. It
		 * scales the position to the seek bar: with max 100, position 30000 and duration 120000,
		 * the progress is 25.
		 */
		Handler handler =  new Handler(){
			@Override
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
				
			};
			
		};
		
		
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// The buffered percentage goes straight into the seek bar's secondary progress.
			seekBar.setSecondaryProgress(percent);
			// A stream of unknown length reports a duration of 0 or less.
			if (mediaPlayer.getDuration() > 0) {
				int currentProgress = seekBar.getMax()
						* mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
			}
		}
		/**
		 * 进度条定时任务
		 */
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				if (mediaPlayer == null)
					return;
				// Ticks count only while the player is playing and the bar is not pressed, so
				// pausing or dragging does not advance time.
				if (mediaPlayer.isPlaying() && seekBar.isPressed() == false) {
					handler.sendEmptyMessage(0); 
					LogUtil.d(PushApplication.context, "进度条改变了");
					
					// Only the first playing tick dismisses the loading dialog opened in onCreate.
					if(first==0){
					MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity4Share.this);
					}
					first = 1;
					String s = null;
					// Elapsed time is counted in ticks, not read from the player: after 75 ticks
					// the label shows "01:15".
					time++;			
					s = formatLongToTimeStr(time * 1000l);
					final String finalS = s;
					CommonUtil.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							currentTime_tv.setText(finalS);
						}
					});					
					LogUtil.d(PushApplication.context, "time---------------:"+time);
					LogUtil.d(PushApplication.context, "总进度："+duration);
				}
			}
		};
	}
	

	/**
	 * mprogress holds the drag target in milliseconds: with duration 120000, progress 50 and max
	 * 100 it is 60000.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int mprogress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (playVoice == null || playVoice.mediaPlayer == null) {
				return;
			}
			this.mprogress = playVoice.mediaPlayer.getDuration() * progress / seekBar.getMax();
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
			// The player seeks only when the drag ends, not on every progress change.
			playVoice.mediaPlayer.seekTo(mprogress);
			LogUtil.d(PushApplication.context, "拖动停止");
			String s = formatLongToTimeStr((long)mprogress);
			currentTime_tv.setText(s);
			// Re-syncs the tick counter with the seek target, so 60000 ms makes time 60 and the
			// timer continues counting from there.
			time = mprogress / 1000;
		}
	}
	
	/**
	 * Posts to the UI thread because playUrl calls it from the playback thread.
	 */
	private void showLoadFailed() {
		CommonUtil.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				MakeLoadingDialog.dismisDialog(VoiceBroadCastActivity4Share.this);
				MakeLoadingDialogFail makeLoadingDialogFail = new MakeLoadingDialogFail(VoiceBroadCastActivity4Share.this);
				makeLoadingDialogFail.show("加载失败，请稍后重试！");
				makeLoadingDialogFail.dismiss(2000);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop cancels the timer and releases the player, and quitting the looper lets the
		// playback thread leave Looper.loop().
		if(playVoice != null){
		playVoice.stop();
		playVoice = null;
		}
		if (mLooper != null) {
			mLooper.quit();
		}
	}
	
	/**
	 * 毫秒数转换成 分:秒
	 * 
	 */
	private String calculatTime(int milliSecondTime) {
		String hours = "";
		String minutes = "";
		String seconds = "";
		// Example: 3725000 ms gives hour 1, minute 2, second 5. The hour shows only when there is
		// one, so the result is "01:02:05".
		int hour = milliSecondTime / (1000 * 60 * 60);
		int minute = (milliSecondTime - (hour * 60 * 60 * 1000)) / (1000 * 60);
		int second = (milliSecondTime - (hour * 60 * 60 * 1000) - (minute * 60 * 1000)) / 1000;

		if (second >= 60) {
			second = second % 60;
			minute = minute + second / 60;
		}

		if (minute >= 60) {
			minute = minute % 60;
			hour = hour + minute / 60;
		}

		// Each part is padded to two digits, so 5 becomes "05".
		if (hour < 10) {
			hours = "0" + String.valueOf(hour);
		} else {
			hours = String.valueOf(hour);
		}

		if (minute < 10) {
			minutes = "0" + String.valueOf(minute);
		} else {
			minutes = String.valueOf(minute);
		}

		if (second < 10) {
			seconds = "0" + String.valueOf(second);
		} else {
			seconds = String.valueOf(second);
		}

		return hour > 0 ? hours + ":" + minutes + ":" + seconds : minutes + ":" + seconds;
	}
	
	/**
	 * Formats milliseconds as minutes:seconds, so 75000 gives "01:15".
	 */
	private static String formatLongToTimeStr(Long l) {
		int minute = 0,second = 0;
		second = l.intValue() / 1000;
		if (second >= 60) {
			minute = second / 60;
			second = second % 60;
		}
		if (minute > 60) {
			int hour = minute / 60;
			minute = minute % 60;
		}
		return (getTwoLength(minute) + ":" + getTwoLength(second));
	}
	
	/**
	 * Elapsed seconds shared across the class: the timer task adds one per tick, a finished drag
	 * sets it, and completion resets it to 0.
	 */
	int time=0;
	/**
	 * Pads values below 10 with a leading zero, so 7 gives "07" and 12 gives "12".
	 */
	private static String getTwoLength(final int data) {
		return data < 10 ? "0" + data : "" + data;
	}
}
