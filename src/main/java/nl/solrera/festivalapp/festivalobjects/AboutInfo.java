/*
 * A festival item that holds an ordered, initially empty list of strings.
 */
package nl.solrera.festivalapp.festivalobjects;

import java.util.ArrayList;

public class AboutInfo extends FestivalItem {
    public ArrayList<String> strings = new ArrayList<String>();
}
