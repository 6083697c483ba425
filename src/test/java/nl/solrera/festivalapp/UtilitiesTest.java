/*
 * Pins down, by fixed examples, the rules of the date and text helpers: reading the two server
 * date forms, int dates, weekday numbers, whole-day spans, list index letters and case- and
 * accent-blind comparison. Each test calls only static helpers on literal inputs, so the tests
 * share no state and can run in any order.
 */
package nl.solrera.festivalapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Locale;

import nl.norvera.utilities.DateUtilities;
import nl.norvera.utilities.StringUtilities;

import org.junit.Test;

/**
 * Rules of the date and text helpers that the lists, headers and parsers rest on.
 */
public class UtilitiesTest {

	/**
	 * One hour in milliseconds (3,600,000), used to shift a time by 36 hours so that the span lies
	 * strictly between one and two days.
	 */
	private static final long HOUR = 60 * 60 * 1000;

	@Test
	public void dateRules() {
		// Eight characters are read as yyyyMMdd, anything else as yyyy-MM-ddTHH:mm:ss; failures give null.
		Date day = DateUtilities.parseDate("20150128");
		Date evening = DateUtilities.parseDate("2015-01-28T20:30:00");
		assertEquals(20150128, (int) DateUtilities.toIntDate(day));
		assertEquals("20:30", DateUtilities.timeString(evening));
		// A bare day and a time later on that day count as the same day, so isSameDay ignores the
		// time of day.
		assertTrue(DateUtilities.isSameDay(day, evening));
		assertNull(DateUtilities.parseDate("28-01-2015"));
		assertNull(DateUtilities.parseDate(null));
		// parseToIntDate gives null on the same unreadable form as parseDate rather than throwing.
		assertNull(DateUtilities.parseToIntDate("28-01-2015"));

		// Int dates, 1-based months and Monday-based weekdays.
		assertEquals("20150128", DateUtilities.shortDateString(DateUtilities.toIntDate(DateUtilities.fromIntDate(20150128))));
		assertEquals(20150128, (int) DateUtilities.toIntDate(DateUtilities.createDate(2015, 1, 28)));
		// 2015-01-26 is a Monday and gives 0; the following Sunday, 2015-02-01, gives 6.
		assertEquals(0, DateUtilities.dayOfWeek(DateUtilities.parseDate("20150126")));
		assertEquals(6, DateUtilities.dayOfWeek(DateUtilities.parseDate("20150201")));

		// Whole 24-hour spans, truncated toward zero; month ends follow leap years.
		assertEquals(1, DateUtilities.daysBetween(evening, new Date(evening.getTime() + 36 * HOUR)));
		// Minus 36 hours is -1.5 days; truncation toward zero gives -1, not the floor -2.
		assertEquals(-1, DateUtilities.daysBetween(evening, new Date(evening.getTime() - 36 * HOUR)));
		// 2016 is a leap year, so February ends on the 29th.
		assertEquals(20160229, (int) DateUtilities.toIntDate(DateUtilities.lastDayOfMonth(DateUtilities.parseDate("20160210"))));
		assertEquals(20150201, (int) DateUtilities.toIntDate(DateUtilities.addDays(DateUtilities.parseDate("20150131"), 1)));

		// day() and the server's yyyyMMdd dates are exactly midnight UTC of that day.
		long midnightUtc = 1422403200000L;
		// 16,463 whole days of 86,400,000 ms after the epoch; day() drops the 20:30 to land on
		// that instant.
		assertEquals(midnightUtc, DateUtilities.day(evening).getTime());
		assertEquals(midnightUtc, StringUtils.dateFromString("20150128").getTime());
		assertEquals(evening, StringUtils.dateFromString("2015-01-28T20:30:00"));
	}

	@Test
	public void textRules() {
		// List index letters: first character upper-cased, anything outside A-Z is '#'.
		assertEquals("X", StringUtils.firstCharacterAsIndex("x-ray"));
		// '9' lies outside A-Z, so the index is '#'.
		assertEquals("#", StringUtils.firstCharacterAsIndex("9 songs"));
		assertEquals("", StringUtils.firstCharacterAsIndex(""));
		assertNull(StringUtils.firstCharacterAsIndex(null));
		assertEquals("AB#C", StringUtils.toHashAndAZ("ab1c"));
		// The char form does not upper-case first, so 'a' gives '#', while the string form above
		// turns 'a' into 'A'.
		assertEquals('#', (char) StringUtils.toHashAndAZ('a'));

		// Comparison ignores case and accents; null sorts first.
		assertEquals(0, StringUtilities.compareIgnoreCaseAndAccent("Lumi\u00e8re", "LUMIERE", Locale.ENGLISH));
		assertTrue(StringUtilities.compareIgnoreCaseAndAccent("apple", "Banana", Locale.ENGLISH) < 0);
		assertTrue(StringUtilities.compareIgnoreCaseAndAccent(null, "a", Locale.ENGLISH) < 0);
		assertTrue(StringUtilities.compareIgnoreCaseAndAccent("a", null, Locale.ENGLISH) > 0);
		assertEquals(0, StringUtilities.compareIgnoreCaseAndAccent(null, null, Locale.ENGLISH));
		// Only the accents go; case and spacing are kept.
		assertEquals("Lumiere Creme", StringUtilities.removeDiacriticalMarks("Lumi\u00e8re Cr\u00e8me"));
	}
}
