/*
 * News item sorted newest first and sectioned by its date, written as full weekday, day number and
 * full month name.
 */
package nl.solrera.festivalapp.festivalobjects;

import android.text.format.DateFormat;

import java.util.Date;

public class News extends AssetFestivalItem
{
    public Date date;
    public String text;
    public String type;

    public News(String _type)
    {
        super();

        date = null;
        text = null;
        type = _type;
    }

    @Override
    public int compareTo(FestivalItem item) {
        if(News.class.isInstance(item))
            return ((News)item).date.compareTo(date);
        else return 0;
    }

    public String localDate()
    {
        CharSequence dateCS = DateFormat.format("EEEE d MMMM", date);

        return dateCS.toString();
    }

    @Override
    public String sectionIndex() {
        return localDate();
    }
}
