/*
 * Reads festival configuration from string resources through the given Context, with a fresh
 * lookup on each call. Text settings are returned as stored. Flag settings are true only when the
 * resource text is exactly the lowercase "true", so "True" or an empty value gives false.
 */
package nl.solrera.festivalapp;

import android.content.Context;

import nl.solrera.IFFR2015.R;

public class FestivalAppSettings {
	public static String edition(Context context) {
		return context.getString(R.string.setting_festival_edition);
	}
	public static String hostname(Context context) {
		return context.getString(R.string.setting_festival_hostname);
	}
	public static String festivalWebsite(Context context) {
		return context.getString(R.string.setting_festival_url);
	}
	public static String googleTrackingId(Context context) {
		return context.getString(R.string.setting_google_tracking_id);
	}
	/**
	 * Favorites calls this on every add, check and remove to choose between the server-backed
	 * store and the local one.
	 */
	public static Boolean myFestival(Context context) {
		return context.getString(R.string.setting_myfestival).equals("true");
	}
	public static Boolean myFestivalAllowRegistration(Context context) {
		return context.getString(R.string.setting_myfestival_allow_registration).equals("true");
	}
	public static Boolean myFestivalShareCalendar(Context context) {
		return context.getString(R.string.setting_myfestival_share_my_calendar).equals("true");
	}
	public static Boolean myFestivalTickets(Context context) {
		return context.getString(R.string.setting_myfestival_tickets).equals("true");
	}
	public static Boolean showFilmInfo(Context context) {
		return context.getString(R.string.setting_show_film_info).equals("true");
	}
	public static Boolean showTicketsLink(Context context) {
		return context.getString(R.string.setting_show_tickets_link).equals("true");
	}
}
