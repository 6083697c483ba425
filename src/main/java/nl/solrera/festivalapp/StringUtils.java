package nl.solrera.festivalapp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public abstract class StringUtils {
	
	/**
	 * Private constructor just to make sure this class cannot be instantiated
	 */
	private StringUtils() {
	}

	/**
	 * Replaces special characters with their ascii equivalent.
	 * @param source The string possibly containing special characters.
	 * @return The string with special characters replaced by ascii character equivalent.
	 */
    public static String unAccent(String source) {
        // initialize
        String returnValue = source;
        // replace sets of special characters with 1 single regular character
        returnValue = returnValue.replaceAll("[\ufffd\ufffd\ufffd\ufffd]","e");
        returnValue = returnValue.replaceAll("[\ufffd\ufffd\ufffd\ufffd]","u");
        returnValue = returnValue.replaceAll("[\ufffd\ufffd\ufffd\ufffd]","i");
        returnValue = returnValue.replaceAll("[\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd]","a");
        returnValue = returnValue.replaceAll("[\ufffd\ufffd\ufffd\ufffd\ufffd]","o");
        returnValue = returnValue.replaceAll("\ufffd","c");
        returnValue = returnValue.replaceAll("[\ufffd\ufffd\ufffd]","E");
        returnValue = returnValue.replaceAll("[\ufffd\ufffd\ufffd]","U");
        returnValue = returnValue.replaceAll("[\ufffd\ufffd\ufffd\ufffd]","I");
        returnValue = returnValue.replaceAll("[\ufffd\ufffd\ufffd\u0300\ufffd]","A");
        returnValue = returnValue.replaceAll("\ufffd\ufffd\ufffd\u0345","O");
        returnValue = returnValue.replaceAll("\ufffd","c");
        // done
        return returnValue;
    }
    
    /**
     * Checks if the first character of a string is a alphabetical character, converts any special characters to ascii.
     * @param source The string to check the first character of.
     * @return The first character of the string if valid, '#' otherwise.
     */
	public static String firstCharacterAsIndex(String source) {
    	// check input
    	String returnValue = source;
    	// Null and empty input are returned unchanged.
    	if (source != null && source.length() > 0) {
    		// check input on alphabetical characters and return '#' otherwise
    		returnValue = source.substring(0, 1).toUpperCase(Locale.getDefault());
    		// replace accents with non-accent characters
            returnValue = unAccent(returnValue);
            // check if we have string between A and Z
            int a = returnValue.compareTo("A");
            // A single-character string compares by its character, so "x-ray" gives "X" and "9
            // songs" gives "#".
            int z = returnValue.compareTo("Z");
            if (a < 0 || z > 0) {
            	returnValue = "#";
            }
    	}
		return returnValue;
	}

	/**
     * Converts every character of a string to upper case A-Z, converts any special characters to ascii first.
     * @param source The string to convert.
     * @return The converted string with '#' for every character outside A-Z, or null for null input.
     */
    public static String toHashAndAZ(String source) {
    	// check input
    	String returnValue = source;
    	if (source != null) {
    		// check input on alphabetical characters and return '#' otherwise
    		returnValue = unAccent(source).toUpperCase();
    		// Every character outside A-Z becomes '#', so "ab1" gives "AB#", and spaces become '#'
    		// as well.
    		String output = "";
    		Character character;
    		for(int i=0; i<returnValue.length(); i++) {
    			character = toHashAndAZ(returnValue.charAt(i));
    			output = output + character;
    		}
    		returnValue = output;
    	}
		return returnValue;
	}

    /**
     * Checks if a character is an upper case alphabetical character.
     * @param source The character to check.
     * @return The character if valid, '#' otherwise.
     */
    public static Character toHashAndAZ(Character source) {
    	// check input
    	Character returnValue = source;
		// check input on letters A~Z
		int compareA = returnValue.compareTo('A');
		int compareZ = returnValue.compareTo('Z');
		// Does not change case, so 'a' sorts after 'Z' and becomes '#'; callers must upper-case
		// first.
		if (compareA < 0 || compareZ > 0) {
			// everything else falls under the # button
			returnValue = '#';
		}
		return returnValue;
	}
    /**
     * Converts dates from the server to Date objects, yyyyMMdd dates are read as UTC.
     * @param v date from the server.
     * @return Date object for application.
     */
	public static Date dateFromString(String v) {
		Date returnValue;
        // try the ISO8601 formatted string
		try {
	        // Without a time zone the pattern is read in the device's default zone.
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	        returnValue = formatter.parse(v);
		}
		catch (Exception e) {
	        // fall back on yyyyMMdd date, mark date as UTC
	        int newInstanceYear = Integer.valueOf( v.substring(0,4) );
	        int newInstanceMonth = Integer.valueOf( v.substring(4,6) );
	        int newInstanceDay = Integer.valueOf( v.substring(6,8) );
	        Calendar output = Calendar.getInstance();
	        TimeZone timeZone = new SimpleTimeZone(0, "UTC"); 
	        output.setTimeZone(timeZone);
	        // Calendar months are zero-based, so month "01" becomes 0. The result is midnight UTC.
	        output.set(newInstanceYear, newInstanceMonth -1, newInstanceDay,0,0,0);
	        output.set(Calendar.MILLISECOND, 0);
	        returnValue = output.getTime();
		}
		return returnValue;
	}

}
