/*
 * Holds tags in a collection that starts empty rather than null.
 */
package nl.solrera.festivalapp.festivalobjects;

public class TagList extends FestivalItem
{
    public FestivalItemCollection tags = new FestivalItemCollection();
}
