/*
 * Process-wide singleton that plays one audio source at a time with MediaPlayer. Each playRecorder
 * call first releases any current player, so starting a new clip stops the old one. Completion and
 * failure both go through stopPlay, which releases the player and clears the playing flag.
 */
package com.alnevan.midou.thirdparty.chatmessage;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 语音消息播放，同一时间只放一条
 */
public class SoundUtil {

	private static SoundUtil soundUtil;
	private MediaPlayer mediaPlayer;
	private boolean playState;

	public static synchronized SoundUtil getInstance() {
		if (soundUtil == null) {
			soundUtil = new SoundUtil();
		}
		return soundUtil;
	}

	/** 是否正在播放 */
	public boolean getPlayState() {
		return playState;
	}

	/** 播放 path（本地文件或网络地址），先停掉正在放的 */
	public void playRecorder(Context context, String path) {
		stopPlay();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlay();
				}
			});
			// prepare() is synchronous, so a network path blocks the calling thread until enough
			// data is buffered.
			mediaPlayer.prepare();
			mediaPlayer.start();
			playState = true;
		} catch (Exception e) {
			e.printStackTrace();
			stopPlay();
		}
	}

	public void stopPlay() {
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			// Release still runs after an IllegalStateException from isPlaying or stop, and the
			// field is cleared so the released player is not reused.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playState = false;
	}
}
