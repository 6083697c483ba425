/*
 * Lists the channels through which an item can be shared.
 */
package nl.solrera.festivalapp;

public enum ShareType {
	Email,
	Twitter,
	Facebook,
	SMS,
}
