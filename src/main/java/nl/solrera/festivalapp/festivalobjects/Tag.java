/*
 * A tag with its abbreviation and the film events filed under it.
 */
package nl.solrera.festivalapp.festivalobjects;

public class Tag extends FestivalItem
{
    public FestivalItemCollection filmEvents = new FestivalItemCollection();
    public String abbreviation = null;
}
