/*
 * Stand-in for Risetek's common library (outside code that can't be had here): screen sizes and time text.
 */
package com.risetek.common.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class CommonUtils {

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * yyyyMMddHHmmss -> yyyy-MM-dd HH:mm:ss; a time that can't be read is returned as it is.
	 */
	public static String formatTime(String time) {
		if (time == null) {
			return "";
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(
					new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time));
		} catch (ParseException e) {
			return time;
		}
	}
}
