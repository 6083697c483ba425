/*
 * Holds one scheduled screening with its films, location and entry flags, and formats its times
 * for display. The end time is not stored but computed from beginDate plus lengthInMinutes.
 * Sorting and section headers both follow the class-wide sortField, so a list should be sectioned
 * under the same setting it was sorted with. timeString, dateString and endTimeString return an
 * empty string when beginDate is missing.
 */
package nl.solrera.festivalapp.festivalobjects;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import nl.norvera.utilities.DateUtilities;
import nl.solrera.IFFR2015.R;
import nl.solrera.festivalapp.StringUtils;

public class Screening extends FestivalItem {
    public enum ScreeningType {
        Film,
        Event,
        CombinedProgramme
    }
    public enum ScreeningSortField {
        BeginDate,
        Title,
        Location,
    }

    /**
     * Static, so one setting governs compareTo and sectionIndex of every Screening at once.
     * Changing it changes both the order and the headers of all lists.
     */
    public static ScreeningSortField sortField = ScreeningSortField.BeginDate;
    public ScreeningType type;

    public String audienceInfo = null;
    public Date beginDate = null;
    public ArrayList<FilmEvent> films;
    public Boolean freeEntrance = false;
    public Boolean isContinuous = false;
    public Boolean isSoldout = false;
    public String lengthInMinutes = null;
    public String locationKey = null;
    public String locationTitle = null;
    public Boolean notForSale = false;
    public String programType = null;

    /**
     * films starts as an empty list, not null.
     */
    public Screening() {
        films = new ArrayList<FilmEvent>();
    }

    /**
     * Builds "dateString-end time - location" and appends " (soldout string)" when isSoldout is
     * true. timeLocationSoldoutString below does the same but shows only the start time. Missing
     * times leave empty segments.
     */
    public String dateLocationSoldoutString(Context context)
    {
        String output = String.format("%s-%s - %s", dateString(), endTimeString(), locationTitle);
        if(isSoldout)
            output = String.format("%s (%s)", output, context.getString(R.string.soldout));
        return output;
    }
    public String timeLocationSoldoutString(Context context)
    {
        String output = String.format("%s-%s - %s", timeString(), endTimeString(), locationTitle);
        if(isSoldout)
            output = String.format("%s (%s)", output, context.getString(R.string.soldout));
        return output;
    }


    public String timeString() {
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
        if(beginDate == null || lengthInMinutes == null)
            return "";

        int lengthAsInt = -1;
        try
        {
            // Parses lengthInMinutes and adds it to beginDate. "90" on a 20:15 start gives 21:45,
            // rolling into the next day when needed. A non-numeric length such as "90 min" makes
            // parseInt throw, and any exception here yields an empty string.
            lengthAsInt = Integer.parseInt(lengthInMinutes);
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.setTime(beginDate);
            cal.add(Calendar.MINUTE, lengthAsInt);

            return DateUtilities.timeString(cal.getTime());
        }
        catch (Exception e)
        {
            return "";
        }
    }

    @Override
    public int compareTo(FestivalItem item) {
        int returnValue = 0;
        if (Screening.class.isInstance(item))
        {
            // Title compares sortedTitle only. Location compares locationTitle, then beginDate to
            // break ties. BeginDate compares beginDate, then sortedTitle. These keys must be
            // non-null on both items. Non-Screening items fall back to FestivalItem's comparison.
            switch(sortField)
            {
                case Title:
                    returnValue = sortedTitle().compareTo(item.sortedTitle());
                    break;
                case Location:
                    returnValue = this.locationTitle.compareTo(((Screening)item).locationTitle);
                    if(returnValue == 0)
                        returnValue = this.beginDate.compareTo(((Screening)item).beginDate);
                    break;
                case BeginDate:
                    returnValue = this.beginDate.compareTo(((Screening)item).beginDate);
                    if(returnValue == 0)
                        returnValue = sortedTitle().compareTo(item.sortedTitle());
                    break;
                default:returnValue = super.compareTo(item);
            }
            return returnValue;
        }
        else return super.compareTo(item);
    }

    @Override
    public String sectionIndex() {
        String returnValue = "";
        int beginHour = 0;
        // Each header matches the current sort key: the title's first-character index, the
        // location title, or the start hour span. The span uses plain integers, so a 9:40 start
        // gives "9:00 - 10:00" and 23:10 gives "23:00 - 24:00".
        switch(sortField)
        {
            case Title:
                returnValue =  StringUtils.firstCharacterAsIndex(sortedTitle());
                break;
            case Location:
                returnValue = locationTitle;
                break;
            case BeginDate:
                beginHour = beginDate.getHours();
                returnValue = new StringBuilder().append(beginHour).append(":00 - ").append(beginHour+1).append(":00").toString();
                break;
        }
        return returnValue;
    }
}
