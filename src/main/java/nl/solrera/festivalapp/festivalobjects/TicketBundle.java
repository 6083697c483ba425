/*
 * Holds a ticket count, barcode images, start and end dates and a location title, and builds a
 * subtitle from them. Unlike Screening, the end time is read from endDate rather than computed.
 */
package nl.solrera.festivalapp.festivalobjects;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TicketBundle extends FestivalItem
{
    public Integer ticketCount;
    public ArrayList<Bitmap> barcodes = new ArrayList<Bitmap>();
    public Date beginDate;
    public Date endDate;
    public String locationTitle;

    public Date beginDateWithoutTime()
    {
        // Unlike the string methods, this needs beginDate set; it returns local midnight of that
        // day.
        return new Date(beginDate.getYear(), beginDate.getMonth(), beginDate.getDate());
    }


    public String beginTimeString()
    {
        if (beginDate == null)
            return "";
        final SimpleDateFormat spf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return spf.format(beginDate);
    }
    public String dateString() {
        if (beginDate == null)
            return "";
        final SimpleDateFormat spf = new SimpleDateFormat("EE dd MMM HH:mm", Locale.getDefault());
        return spf.format(beginDate);
    }
    public String endTimeString() {
        if (endDate == null)
            return "";
        final SimpleDateFormat spf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return spf.format(endDate);
    }

    public String subtitle() {
        // Gives "dateString-end time - location". A missing date leaves its segment empty, for
        // example "-21:30 - Hall" when beginDate is null. A null locationTitle prints as "null".
        return String.format("%s-%s - %s", dateString(), endTimeString(), locationTitle);
    }
}
