/*
 * Process-wide mutable statics: text templates with a %@ placeholder, the shared FestivalClient
 * that Favorites reads, and the display density.
 */
package nl.solrera.festivalapp;

public abstract class ApplicationGlobals {
	public static String mediaBaseUrl = "http://media.festival.example%@";
	public static String htmlTag = "<html><head><style type='text/css'>body {font-family: helvetica; font-size:12.0; margin-left: 0px;}</style></head><body><div id='container'>%@</div></body><html>";
	public static FestivalClient festivalClient;
	public static float displayDensity;
}
