/*
 * Static helpers that turn java.util.Date values into calendar fields, shifted dates, yyyyMMdd
 * integers and formatted text, mostly by loading the date into a fresh Calendar in the default
 * time zone. Several methods read fields from one Calendar and build the result in a second one.
 * The integer form year*10000 + month*100 + day links fromIntDate, toIntDate, parseToIntDate and
 * shortDateString. The three SimpleDateFormat fields are shared static instances used for all
 * parsing and formatting.
 */
package nl.norvera.utilities;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

public class DateUtilities {
	
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyyMMdd");
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat xmlDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	/**
	 * month is 1-based here and shifted to Calendar's 0-based month. Only year, month and day are
	 * set, so the time of day stays at the current clock time: createDate(2015, 1, 28) gives 28
	 * January 2015 at the present hour and minute.
	 */
	public static Date createDate(int year, int month, int day) {
		Calendar result = Calendar.getInstance();
		result.set(year, month - 1, day);
		return result.getTime();
	}
	
	/**
	 * Reads year, month and day in the default zone, then rebuilds that date at 00:00:00.000 UTC.
	 * The returned instant is midnight UTC of the local calendar day, not local midnight.
	 */
	public static Date day(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		Calendar result = Calendar.getInstance();
		result.setTimeZone(new SimpleTimeZone(0,"UTC"));
		result.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result.getTime();
	}
	
	public static int dayOfMonth(Date date) {
		Calendar date_cal = Calendar.getInstance();
		date_cal.setTime(date);
		return date_cal.get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Maps to a Monday-based index from Monday 0 to Sunday 6. The default branch also returns 6.
	 */
	public static int dayOfWeek(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		switch (dayOfWeek) {
		case Calendar.MONDAY:	return 0;
		case Calendar.TUESDAY:	return 1;
		case Calendar.WEDNESDAY: return 2;
		case Calendar.THURSDAY:	return 3;
		case Calendar.FRIDAY:	return 4;
		case Calendar.SATURDAY:	return 5;
		case Calendar.SUNDAY:
		default:
				return 6;
		}
		
	}
	/**
	 * Counts whole 24-hour periods from date1 to date2, truncating toward zero, so 36 hours gives
	 * 1 and -36 hours gives -1.
	 */
	public static int daysBetween(Date date1, Date date2) {
		long diff = (date2.getTime() - date1.getTime());
		return (int) (diff / (24 * 60 * 60 * 1000));
	}
	
	/**
	 * Like createDate, this keeps the current time of day and changes only the date to day 1.
	 */
	public static Date firstDayOfMonth(Date date) {
		Calendar date_cal = Calendar.getInstance();
		date_cal.setTime(date);
		
		Calendar result = Calendar.getInstance();
		result.set(date_cal.get(Calendar.YEAR), date_cal.get(Calendar.MONTH), 1);
		return result.getTime();
	}
	
	public static Date addDays(Date date, int days) {
		Calendar date_cal = Calendar.getInstance();
		date_cal.setTime(date);
		date_cal.add(Calendar.DAY_OF_MONTH, days);
		return date_cal.getTime();
	}
	
	/**
	 * Calendar.add clamps the day to the target month's length, so 31 January plus one month gives
	 * the last day of February.
	 */
	public static Date addMonths(Date date, int months) {
		Calendar date_cal = Calendar.getInstance();
		date_cal.setTime(date);
		date_cal.add(Calendar.MONTH, months);
		return date_cal.getTime();
	}
	
	/**
	 * Compares only year, month and day in the default zone, so times on the same local date
	 * match.
	 */
	public static Boolean isSameDay(Date date1, Date date2) {
		Calendar date1_cal = Calendar.getInstance();
		date1_cal.setTime(date1);
		int year1 = date1_cal.get(Calendar.YEAR);
		int month1 = date1_cal.get(Calendar.MONTH);
		int day1 = date1_cal.get(Calendar.DAY_OF_MONTH);
		
		Calendar date2_cal = Calendar.getInstance();
		date2_cal.setTime(date2);
		int year2 = date2_cal.get(Calendar.YEAR);
		int month2 = date2_cal.get(Calendar.MONTH);
		int day2 = date2_cal.get(Calendar.DAY_OF_MONTH);
		
		if (year1 == year2 && month1 == month2 && day1 == day2) {
			return true;
		}
		return false;
	}
	
	/**
	 * One Calendar is reused, so date1's year and month are captured before setTime(date2)
	 * overwrites them.
	 */
	public static Boolean isSameMonth(Date date1, Date date2) {
		Calendar date_cal = Calendar.getInstance();
		date_cal.setTime(date1);
		int year = date_cal.get(Calendar.YEAR);
		int month = date_cal.get(Calendar.MONTH);
		date_cal.setTime(date2);
		
		if (year == date_cal.get(Calendar.YEAR) && month == date_cal.get(Calendar.MONTH)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Goes to day 1, adds a month, then steps back a day: for February 2016 that is 1 March minus
	 * one day, 29 February. The time of day is the current clock time.
	 */
	public static Date lastDayOfMonth(Date date) {
		Calendar date_cal = Calendar.getInstance();
		date_cal.setTime(date);
		
		Calendar result = Calendar.getInstance();
		result.set(date_cal.get(Calendar.YEAR), date_cal.get(Calendar.MONTH), 1);
		result.add(Calendar.MONTH, 1);
		result.add(Calendar.DAY_OF_MONTH, -1);
		return result.getTime();
	}
	
	/**
	 * An 8-character text is read as yyyyMMdd and any other length as yyyy-MM-dd'T'HH:mm:ss. Any
	 * exception, including one from a null text, is swallowed and gives null.
	 */
	public static Date parseDate(String text) {
		Date result = null;
		try {
			if (text.length() == 8)
				result = shortDateFormat.parse(text);
			else
				result = xmlDateFormat.parse(text);
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * Splits the integer field by field: for 20150128, year is 2015, month is 128/100 - 1 = 0
	 * (January) and day is 28. The result is local midnight with zero milliseconds.
	 */
	public static Date fromIntDate(int intDate) {
		Calendar calendar = Calendar.getInstance();
		int year = intDate / 10000;
		int month = (intDate % 10000) / 100 - 1;
		int day = intDate % 100;
		calendar.set(year, month, day, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
	
	/**
	 * Inverse of fromIntDate in the default zone: 28 January 2015 becomes 2015*10000 + 1*100 + 28
	 * = 20150128.
	 */
	public static Integer toIntDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return year * 10000 + month * 100 + day;
	}
	
	public static Integer parseToIntDate(String text) {
		Date date = DateUtilities.parseDate(text);
		// Text that is not a date gives null, as parseDate does.
		return date == null ? null : toIntDate(date);
	}
	
	public static String shortDateString(Date date) {
		return shortDateFormat.format(date);
	}

	// date is a yyyyMMdd integer as produced by toIntDate
	public static String shortDateString(Integer date) {
		return shortDateFormat.format(fromIntDate(date));
	}

	/**
	 * Formats as 24-hour hours and minutes in the default zone.
	 */
	public static String timeString(Date date) {
		return timeFormat.format(date);
	}
}
