/*
 * Keeps favorite festival items in one of two stores, chosen on every call by the myFestival
 * setting. With the setting on, favorites go to the shared FestivalClient's server call and to its
 * logged-in user's favorite list. With it off, they are kept as a '|'-delimited string in the
 * private "user_preferences" SharedPreferences. Each public method dispatches to the matching
 * private method for the chosen store. The responseHandler must also be a Context, because every
 * public method casts it to one.
 */
package nl.solrera.festivalapp;

import android.content.Context;
import android.content.SharedPreferences;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.MyFestivalFavorite;

public class Favorites {
	private static final String mPrefKey = "favorites";
	
	/**
	 * Keys are stored with a trailing '|' and searched with a leading '|' as well, so item 12 is
	 * looked up as "|12|" and never matches inside "|112|".
	 */
	private static String getKey(FestivalItem item){
		return String.valueOf(item.key) + "|";
	}
	
	private static SharedPreferences getPreferences(Context context){
		return context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
	}

	private static void myFestivalAddFavorite(FestivalItem item, FestivalClientResponseHandler responseHandler) {
		if(ApplicationGlobals.festivalClient.user != null){			
			// Tell the server that we marked this item as a favoriet item
			ApplicationGlobals.festivalClient.setFavorite(item.key, true, responseHandler);
			// Also add the item to the current user
			ApplicationGlobals.festivalClient.user.addFavorite(new MyFestivalFavorite(item.key));
		}
	}

	/**
	 * Scans the logged-in user's favorites, comparing keys with equals. Without a user, nothing
	 * counts as a favorite.
	 */
	private static boolean myFestivalIsFavorite(FestivalItem item, FestivalClientResponseHandler responseHandler) {
		if(ApplicationGlobals.festivalClient.user != null){
			for (MyFestivalFavorite favorite : ApplicationGlobals.festivalClient.user.favorites) {
				if(favorite.key.equals(item.key))
					return true;
			}
		}
		return false;
	}

	private static void myFestivalRemoveFavorite(FestivalItem item, FestivalClientResponseHandler responseHandler) {
		// Without a logged-in user, nothing is sent or changed, as when adding.
		if(ApplicationGlobals.festivalClient != null && ApplicationGlobals.festivalClient.user != null) {
			// Tell the server that we unmarked this item as a favoriet item
			ApplicationGlobals.festivalClient.setFavorite(item.key, false, responseHandler);
			// also update the local user data
			ApplicationGlobals.festivalClient.user.removeFavorite(item.key);
		}
	}

	/**
	 * When nothing is stored yet, the string starts as "|", so adding keys 5 then 7 gives "|5|7|".
	 * A key already present is not appended again, and the string is committed even when
	 * unchanged.
	 */
	private static void noMyFestivalAddFavorite(FestivalItem item, FestivalClientResponseHandler responseHandler) {
		SharedPreferences prefs = getPreferences((Context)responseHandler);
		String preferences = prefs.getString(mPrefKey, "|");
		if(!preferences.contains("|"+getKey(item))){
			preferences += getKey(item);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(mPrefKey, preferences);
		editor.commit();
	}

	/**
	 * Uses the same "|key|" pattern as adding, so the stored string's leading '|' is what lets the
	 * first key match.
	 */
	private static boolean noMyFestivalIsFavorite(FestivalItem item, FestivalClientResponseHandler responseHandler) {
		SharedPreferences prefs = getPreferences((Context)responseHandler);
		String preferences = prefs.getString(mPrefKey, "|");
		return preferences.contains("|"+getKey(item));
	}

	/**
	 * Replacing "|5|" with "|" turns "|5|7|" into "|7|", which keeps one separator between the
	 * remaining keys.
	 */
	private static void noMyFestivalRemoveFavorite(FestivalItem item, FestivalClientResponseHandler responseHandler) {
		SharedPreferences prefs = getPreferences((Context)responseHandler);
		String preferences = prefs.getString(mPrefKey, "|");
		if(preferences.contains("|"+getKey(item))){
			// match the leading separator too, so keys ending in this key stay intact
			preferences = preferences.replace("|"+getKey(item), "|");
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(mPrefKey, preferences);
		editor.commit();
	}
	
	public static void addFavorite(FestivalItem item, FestivalClientResponseHandler responseHandler) {
		if (FestivalAppSettings.myFestival((Context)responseHandler))
			myFestivalAddFavorite(item, responseHandler);
		else
			noMyFestivalAddFavorite(item, responseHandler);
	}
	
	public static boolean isFavorite(FestivalItem item, FestivalClientResponseHandler responseHandler) {
		return (FestivalAppSettings.myFestival((Context)responseHandler)) ? myFestivalIsFavorite(item, responseHandler)
																		  : noMyFestivalIsFavorite(item, responseHandler);
	}
	
	public static void removeFavorite(FestivalItem item, FestivalClientResponseHandler responseHandler) {
		if (FestivalAppSettings.myFestival((Context)responseHandler))
			myFestivalRemoveFavorite(item, responseHandler);
		else
			noMyFestivalRemoveFavorite(item, responseHandler);
	}
}
