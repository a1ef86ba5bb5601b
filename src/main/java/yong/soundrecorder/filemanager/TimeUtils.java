/*
 * Formats millisecond durations as zero-padded clock strings and builds a compact timestamp for
 * the current moment.
 */
package yong.soundrecorder.filemanager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	private static long time;
	public static String format(long formatTime) {
		formatTime=formatTime/1000;
		// Whole seconds are split into hours, minutes and seconds, each taken modulo 60. For
		// example, 3,723,000 ms gives 01:02:03, and the hours wrap past 59.
		return new StringBuilder().append(format2String((int) (formatTime / 3600 % 60))).append(":")
				.append(format2String((int) (formatTime / 60 % 60))).append(":")
				.append(format2String((int) (formatTime % 60))).toString();
	}

	public static String format2String(int time) {
		return new StringBuilder().append(time < 10 ? "0" : "").append(time).toString();
	}
	
	public static String formatAsMS(long formatTime){
		formatTime=formatTime/1000;
		// The hour field is dropped: 3,723,000 ms gives 02:03.
		return new StringBuilder()
				.append(format2String((int) (formatTime / 60 % 60))).append(":")
				.append(format2String((int) (formatTime % 60))).toString();
	}
	public static String getCurrentStringTime() {
		// Fourteen digits, year first, in the default time zone, so strings built here sort by
		// time.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		return df.format(curDate);
	}
	public static void offset() {
		time=System.currentTimeMillis();
	}
	public static void endWithLog(){
		time=System.currentTimeMillis();
	}
}
