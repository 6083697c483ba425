/*
 * Empty type that serves as the element type of a clip's thumbnail list.
 */
package nl.solrera.festivalapp.festivalobjects.bluebillywig;

public class BBWMediaClipThumbnail {
}
