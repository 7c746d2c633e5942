/*
 * Formats counts of seconds as HH:mm:ss durations, and converts millisecond timestamps to and from
 * "yyyy-MM-dd HH:mm:ss" text in the default time zone.
 */
package com.pelrenia.uimodule.util;

import com.pelrenia.originalitytreasure.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

	public static String getTime(long time) {
		String result = null;
		if (time == 0) {
			result = "00:00:00";
		} else {
			// Subtracting the zone's raw offset cancels the local shift applied when formatting,
			// so 3725 seconds prints as 01:02:05; durations of a day or more wrap, with 90000
			// seconds printing 01:00:00.
			time = (time * 1000) - TimeZone.getDefault().getRawOffset();
			Date d = new Date(time);
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			result = formatter.format(d);
		}
		return result;
	}

	public static String getTime(String time) {
		String result = null;
		// Only the exact string "0" takes the shortcut; any other text is converted by
		// Util.String2Long and formatted like the long overload.
		if ("0".equals(time)) {
			result = "00:00:00";
		} else {
			long millis = (Util.String2Long(time) * 1000)
					- TimeZone.getDefault().getRawOffset();
			Date d = new Date(millis);
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			result = formatter.format(d);
		}
		return result;
	}

	public static long getTime() {
		return new Date().getTime();
	}

	/**
	 * Same conversion as getTime(long) but without the zero shortcut, which gives the same
	 * "00:00:00" for zero when the raw offset is the one applied while formatting.
	 */
	public static String getSoundTime(long time) {
		long millis = time * 1000 - TimeZone.getDefault().getRawOffset();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		return formatter.format(new Date(millis));
	}

	public static String getFileLastModified(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date(time));
	}

	/**
	 * Returns epoch milliseconds, or 0 when the text does not parse in the "yyyy-MM-dd HH:mm:ss"
	 * pattern.
	 */
	public static long getRetister(String time) {
		long ret = 0;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = formatter.parse(time);
			ret = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
