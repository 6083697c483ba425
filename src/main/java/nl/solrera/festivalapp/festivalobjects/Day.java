/*
 * A festival day with its date and a collection of screenings; localDate formats the date as
 * weekday, day number and month name.
 */
package nl.solrera.festivalapp.festivalobjects;

import android.text.format.DateFormat;

import java.util.Date;

public class Day extends FestivalItem {
    public Date date;
    public FestivalItemCollection screenings = new FestivalItemCollection();

    public String localDate () {
        return DateFormat.format("EEEE d MMMM", this.date).toString();
    }
}
