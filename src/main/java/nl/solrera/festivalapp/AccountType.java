/*
 * Enumerates the three account kinds the app distinguishes.
 */
package nl.solrera.festivalapp;

public enum AccountType {
	Twitter,
	Facebook,
	MyFestival
}
