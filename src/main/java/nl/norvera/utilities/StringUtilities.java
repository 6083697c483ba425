/*
 * String helpers for locale-aware comparison that ignores case and accents, and for stripping
 * combining accent marks from text.
 */
package nl.norvera.utilities;

import java.text.Collator;
import java.text.Normalizer;
import java.util.Locale;

public class StringUtilities {
	
	public static int compareIgnoreCaseAndAccent(String s1, String s2) {
		return compareIgnoreCaseAndAccent(s1, s2, Locale.getDefault());
	}
	
	public static int compareIgnoreCaseAndAccent(String s1, String s2, Locale locale) {
		int result = 0;
		// PRIMARY strength makes the Collator weigh only base letters, so "é" and "E" compare
		// equal. A null sorts before any string, and two nulls are equal.
		if (s1 != null && s2 != null) {
			Collator c = Collator.getInstance(locale);
			c.setStrength(Collator.PRIMARY);
			c.setDecomposition(Collator.FULL_DECOMPOSITION);
			result = c.compare(s1,  s2);
		} else if (s1 != null || s2 != null) {
			result = (s1 == null) ? -1 : 1;
		}
		return result;
	}
	
	public static String removeDiacriticalMarks(String string) {
	    // NFD splits each accented letter into a base letter plus a combining mark, and the regex
	    // then deletes the marks, so "café" becomes "cafe".
	    return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}
}
