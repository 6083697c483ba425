/*
 * A user's ticket entry with its count; User matches it by key.
 */
package nl.solrera.festivalapp.festivalobjects;

public class MyFestivalTicket extends FestivalItem
{
    public int tickets;

    public MyFestivalTicket()
    {

    }
}
