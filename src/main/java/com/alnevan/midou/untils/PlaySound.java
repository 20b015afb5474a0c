/*
 * Plays the device's default notification sound once; nothing happens when no ringtone resolves
 * for that URI.
 */
package com.alnevan.midou.untils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * 新消息提示音
 */
public class PlaySound {

	public static void soundRing(Context context) {
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
		if (ringtone != null) {
			ringtone.play();
		}
	}
}
