package nl.solrera.festivalapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in the private "user_preferences" file.
 */
public class UserSettings {
	
	public enum Setting {
		TwitterSecret,
		TwitterToken,
		FacebookToken,
		FacebookExpires,
		UserBadge,
		UserId
	}
	
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * Function that removes the user's badge, uid and token to clear login information
	 * @param context The context to use for the persistance of the token.
	 */
	public static void clearUserToken (Context context) {
        // get settings and edit then, then save new values and return from function
		SharedPreferences.Editor editor = getPreferences(context).edit();
        // Removes the same keys storeUserToken writes; UserId and UserBadge share two of them.
        editor.remove("myfestival_token");
        editor.remove("myfestival_uid");
        editor.remove("myfestival_badge");
        editor.commit();
	}
	
	/**
	 * Function that returns the user's token for myfestival function on the server
	 * @param context The context to use for the persistance of the token.
	 * @return A string with the user's token.
	 */
	public static String getUserToken(Context context) {
		String returnValue = "";
        // Returns "" when no token is stored.
        returnValue = getPreferences(context).getString("myfestival_token", "");
		return returnValue;
	}

	/**
	 * Function that returns true if a user token is stored in the settings for myfestival information
	 * @param context The context to use for the persistance of the token.
	 * @return True if a token is found, false otherwise.
	 */
	public static Boolean hasUserToken(Context context) {
		Boolean returnValue = false;
		try {
			// Checks presence only, so a stored empty token still counts as signed in. Any failure
			// reads as false.
			returnValue = getPreferences(context).contains("myfestival_token");
		}
		catch (Exception ex) {
		}
		return returnValue;
	}
	
	/**
	 * Function that stores the user's sign-in credentials in preferences
	 * @param token The token of the user.
	 * @param uid The id of the user.
	 * @param badge The id of the badge of the user.
	 * @param context The context to use for the persistance of the token.
	 */
	public static void storeUserToken(String token, String uid, String badge, Context context) {
        // get settings and edit then, then save new values and return from function
		SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("myfestival_token", token);
        editor.putString("myfestival_uid", uid);
        editor.putString("myfestival_badge", badge);
        // The three values are written in one commit, so they are saved together.
        editor.commit();
	}

	/**
	 * Every Setting value has a key, so the null branches below are only reached for an unmapped
	 * value.
	 */
	private static String getSettingKey(Setting setting) {
		String returnValue = null;
		switch (setting) {
		case FacebookExpires:
			returnValue = "facebook_expires";
			break;
		case FacebookToken:
			returnValue = "facebook_token";
			break;
		case TwitterSecret:
			returnValue = "twitter_secret";
			break;
		case TwitterToken:
			returnValue = "twitter_token";
			break;
		case UserBadge:
			returnValue = "myfestival_badge";
			break;
		case UserId:
			returnValue = "myfestival_uid";
			break;
		}
		return returnValue;
	}
	
	public static void deleteSetting(Setting setting, Context context) {
        // get settings and edit them
		SharedPreferences.Editor editor = getPreferences(context).edit();
		String key = getSettingKey(setting);
		if (key != null) {
			editor.remove(key);
	        editor.commit();
		}
	}
	
	public static String getSetting(Setting setting, Context context) {
		SharedPreferences preferences = getPreferences(context);
		String returnValue = "";
		String key = getSettingKey(setting);
		if (key != null) {
			// Returns "" when the key is absent.
			returnValue = preferences.getString(key, "");
		}
		return returnValue;
	}
	
	public static void saveSetting(Setting setting, String value, Context context) {
        // get settings and edit them
		SharedPreferences.Editor editor = getPreferences(context).edit();
		String key = getSettingKey(setting);
		if (key != null) {
	        editor.putString(key, value);
	        editor.commit();
		}
	}

}
