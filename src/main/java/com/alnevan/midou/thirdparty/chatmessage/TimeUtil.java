/*
 * Formats chat timestamps and voice-message durations for display, choosing a pattern by how far
 * the time lies from now; relative "ago" text is handed to GetTimerStatic.
 */
package com.alnevan.midou.thirdparty.chatmessage;

import com.alnevan.midou.MenuFunction.bean.GetTimerStatic;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天时间的显示
 */
public class TimeUtil {

	/**
	 * time 为秒。今天只显示时分，昨天显示"昨天 时分"，今年显示月日时分，更早带年份
	 */
	public static String getChatTime(long time) {
		// The input is in seconds, so it is scaled by 1000 to the milliseconds Date expects.
		Date date = new Date(time * 1000);
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		String pattern;
		if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd HH:mm";
		} else {
			// Days are compared only within one calendar year, so 31 December seen on 1 January
			// takes the year branch and shows the full date, not "yesterday"; a future time gives
			// a negative difference and the month-day pattern.
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				pattern = "HH:mm";
			} else if (days == 1) {
				pattern = "昨天 HH:mm";
			} else {
				pattern = "MM-dd HH:mm";
			}
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** 语音时长（秒）：一分钟内只显示秒数，否则显示 分'秒 */
	public static String getVoiceRecorderTime(int time) {
		// Under a minute only the bare seconds are returned: 45 gives "45".
		if (time < 60) {
			return time + "";
		}
		// Example: 125 seconds is 2 minutes and 5 seconds, printed as 2'05 with the seconds
		// zero-padded.
		return time / 60 + "'" + String.format(Locale.CHINA, "%02d", time % 60);
	}

	/** 距今多久，如"2分钟前"；time 为秒 */
	public static String getStandardDate(String time) {
		return GetTimerStatic.getStandardDate(time);
	}
}
