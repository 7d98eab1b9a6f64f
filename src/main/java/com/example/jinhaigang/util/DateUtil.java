/*
 * Compares two timestamps written as yyyy-MM-dd HH:mm:ss and returns one unit of the gap from the
 * first to the second: either whole days, or the hours, minutes or seconds left after the larger
 * units. Each method parses both strings with a new formatter and subtracts the two times in
 * milliseconds. It then divides by the unit size using long division, which truncates. If either
 * string fails to parse, the stack trace is printed and the method returns 0.
 */
package com.example.jinhaigang.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

	public static int getDaysBetween(String time1, String time2) {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long day = 0;
		try {

			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

			Date date1 = format.parse(time1);

			cal.setTime(date1);

			Date date2 = format.parse(time2);

			// A gap of 53 hours gives 2. A negative gap truncates toward zero, so minus 30 hours
			// gives -1.
			day = (date2.getTime() - date1.getTime()) / (24 * 60 * 60 * 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return (int) day;
	}

	public static int getHoursPart(String time1, String time2) {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long day = 0;
		long hour = 0;
		try {

			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

			Date date1 = format.parse(time1);

			cal.setTime(date1);

			Date date2 = format.parse(time2);

			day = (date2.getTime() - date1.getTime()) / (24 * 60 * 60 * 1000);
			hour = (date2.getTime() - date1.getTime()) / (60 * 60 * 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// This is total hours minus whole days times 24, so a gap of 53 hours gives 53 - 2*24 = 5.
		return (int) (hour - day * (24));
	}

	public static int getMinutesPart(String time1, String time2) {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long day = 0;
		long hour = 0;
		long min = 0;
		try {

			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

			Date date1 = format.parse(time1);

			cal.setTime(date1);

			Date date2 = format.parse(time2);

			day = (date2.getTime() - date1.getTime()) / (24 * 60 * 60 * 1000);
			hour = (date2.getTime() - date1.getTime()) / (60 * 60 * 1000);
			min = (date2.getTime() - date1.getTime()) / (60 * 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// A gap of 1 day, 2 hours and 7 minutes is 1567 minutes, which gives 1567 - 1440 - 2*60 =
		// 7.
		return (int) (min - day * (24 * 60) - (hour - day * 24) * 60);
	}

	public static int getSecondsPart(String time1, String time2) {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long day = 0;
		long hour = 0;
		long min = 0;
		long s = 0;
		try {

			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

			Date date1 = format.parse(time1);

			cal.setTime(date1);

			Date date2 = format.parse(time2);

			// hour, min and s hold only the remainder after the larger units
			day = (date2.getTime() - date1.getTime()) / (24 * 60 * 60 * 1000);
			hour = (date2.getTime() - date1.getTime()) / (60 * 60 * 1000) - day * 24;
			min = (date2.getTime() - date1.getTime()) / (60 * 1000) - day * (24 * 60) - hour * 60;
			 // A gap of 3725 seconds gives hour 1, min 2, and s = 3725 - 3600 - 120 = 5.
			 s=(date2.getTime()-date1.getTime())/1000 - day * (24 * 60 * 60) - hour * 60 * 60 - min * 60;

			 // These lines go through AppLog's caller-tagged debug, so each tag names
			 // getSecondsPart and its line.
			 AppLog.debug("====day"+day);
			 AppLog.debug("====hour"+hour);
			 AppLog.debug("====min"+min);
			 AppLog.debug("====second"+s);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return (int) s;
	}


}
