/*
 * Holds a user's email address, calendar entries, favourites and tickets. The add methods append
 * without checking for duplicates. Lookups and removals scan a list in order, match on each
 * entry's key and act on the first match.
 */
package nl.solrera.festivalapp.festivalobjects;

import java.util.ArrayList;

public class User extends FestivalItem
{
    public ArrayList<MyFestivalCalendarItem> calendar = new ArrayList<MyFestivalCalendarItem>();
    public ArrayList<MyFestivalFavorite> favorites = new ArrayList<MyFestivalFavorite>();
    public ArrayList<MyFestivalTicket> tickets = new ArrayList<MyFestivalTicket>();

    public String emailAddress;
    public String activeTicketsId;
    public String activeTicketsKey;

    public void addCalendarItem(MyFestivalCalendarItem newItem)
    {
        calendar.add(newItem);
    }

    public void addFavorite(MyFestivalFavorite newItem)
    {
        favorites.add(newItem);
    }

    public void addTicket(MyFestivalTicket newItem)
    {
        tickets.add(newItem);
    }

    public Boolean hasScreeningOnCalendar(String screeningId)
    {
        for(MyFestivalCalendarItem item : calendar)
        {
            // Each entry's key must be non-null, since equals is called on it. A null screeningId
            // simply matches nothing.
            if(item.key.equals(screeningId))
                return true;
        }
        return false;
    }

    public Boolean hasTicketsFor(String screeningId)
    {
        for(MyFestivalTicket ticket : tickets)
        {
            if(ticket.key.equals(screeningId))
                return true;
        }
        return false;
    }

    public void removeCalendarItem(String screeningId)
    {
        for(MyFestivalCalendarItem item : calendar)
        {
            if(item.key.equals(screeningId))
            {
                // Breaking right after the remove is needed, because continuing the for-each over
                // a modified ArrayList would throw ConcurrentModificationException. Only the first
                // matching entry is removed.
                calendar.remove(item);
                break;
            }
        }
    }

    public void removeFavorite(String screeningId)
    {
        for(MyFestivalFavorite favorite : favorites)
        {
            if(favorite.key.equals(screeningId))
            {
                favorites.remove(favorite);
                break;
            }
        }
    }

    public MyFestivalTicket ticketWithKey(String key)
    {
        for(MyFestivalTicket ticket : tickets)
        {
            if(ticket.key.equals(key))
                return ticket;
        }
        // null means the user holds no ticket with this key.
        return null;
    }

}
