/*
 * A festival item whose constructor sets just the title.
 */
package nl.solrera.festivalapp.festivalobjects;

public class ListHeader extends FestivalItem {

    public ListHeader(String title) {
        this.title = title;
    }
}
