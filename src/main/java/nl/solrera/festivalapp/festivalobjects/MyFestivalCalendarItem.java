/*
 * Holds one entry of a user's festival calendar: a screening, an appointment or a pushed
 * appointment. It also turns the entry's dates and location into display strings. The
 * four-argument constructor maps type names to the two enums and keeps only the appointment text
 * that fits the chosen type. detailsText and listText then build on the date and time formatters
 * and pick their layout from type and screeningType. Items sort by beginDate and are grouped into
 * one-hour sections by sectionIndex. beginDate and endDate must be set before any formatting
 * method is called.
 */
package nl.solrera.festivalapp.festivalobjects;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import nl.solrera.IFFR2015.R;

public class MyFestivalCalendarItem extends FestivalItem {
    public enum CalendarItemType {
        Screening,
        Appointment,
        AppointmentPushed,
    }

    public enum CalendarItemScreeningType {
        NotSet,
        Film,
        Event,
        CombinedProgramme
    }


    /**
     * The boxed flags start as null. listText unboxes isSoldOut for every screening, so screening
     * items must have it set.
     */
    public Boolean isContinues;
    public Boolean isSoldOut;
    public Boolean freeEntrance;
    public Boolean notForSale;
    public String admissionInfo = null;
    public String attendees = null;
    public Date beginDate = null;
    public Date endDate = null;
    public String locationKey = null;
    public String locationTitle = null;
    public String synopsis = null;

    public CalendarItemType type;
    public CalendarItemScreeningType screeningType;
    public String appointmentType;
    public String appointmentPushedType;




    public MyFestivalCalendarItem()
    {

    }

    /**
     * Builds an item from type names, matched case-sensitively. xmlTypeAsString must be one of the
     * three CalendarItemType names, because the switch below reads type. xmlScreeningTypeAsString
     * is only read for screenings, and must then be non-null.
     */
    public MyFestivalCalendarItem (
            String xmlTypeAsString,
            String xmlScreeningTypeAsString,
            String _appointmentType,
            String _appointmentPushedType
    )
    {
        if(xmlTypeAsString.equals("Screening"))
            type = CalendarItemType.Screening;
        else if(xmlTypeAsString.equals("Appointment"))
            type = CalendarItemType.Appointment;
        else if(xmlTypeAsString.equals("AppointmentPushed"))
            type = CalendarItemType.AppointmentPushed;

        // Each type keeps only its own extra text. A screening keeps neither appointment string,
        // and each appointment kind ignores the screening name and the other kind's argument.
        switch(type)
        {
            case Screening:
                // An unrecognised screening name falls back to NotSet rather than failing.
                if(xmlScreeningTypeAsString.equals("Film"))
                    screeningType = CalendarItemScreeningType.Film;
                else if(xmlScreeningTypeAsString.equals("CombinedProgramme"))
                    screeningType = CalendarItemScreeningType.CombinedProgramme;
                else if(xmlScreeningTypeAsString.equals("Event"))
                    screeningType = CalendarItemScreeningType.Event;
                else
                    screeningType = CalendarItemScreeningType.NotSet;
                break;
            case Appointment:
                screeningType = CalendarItemScreeningType.NotSet;
                appointmentType = _appointmentType;
                break;
            case AppointmentPushed:
                screeningType = CalendarItemScreeningType.NotSet;
                appointmentPushedType = _appointmentPushedType;
                break;
        }
    }

    public String beginDateString()
    {
        final java.text.DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        return dateFormat.format(beginDate);
    }

    public Date beginDateWithoutTime()
    {
        // Rebuilds local midnight of the same day. getYear returns years since 1900 and this Date
        // constructor expects the same base, so year, month and day survive while the time fields
        // become zero.
        return new Date(beginDate.getYear(), beginDate.getMonth(), beginDate.getDate());
    }

    public String beginTimeString()
    {
        final java.text.DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        return dateFormat.format(beginDate);
    }

    @Override
    public int compareTo(FestivalItem item) {
        // Only other calendar items are ordered, by beginDate; any other FestivalItem compares as
        // equal and returns 0.
        if(MyFestivalCalendarItem.class.isInstance(item))
            return this.beginDate.compareTo(((MyFestivalCalendarItem)item).beginDate);
        else return 0;
    }

    @Override
    public String sectionIndex() {
        // Formats the one-hour span that contains beginDate, using a fixed dummy day because only
        // the time is shown. A 14:35 start gives "14:00 - 15:00" in a 24-hour locale. For 23:10
        // the hour 24 rolls over to the next day's 00:00, giving "23:00 - 00:00".
        Date d = new Date(1, 1, 1, beginDate.getHours(), 0);
        DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
        String returnValue = df.format(d);
        returnValue += " - ";
        d = new Date(1,1,1, beginDate.getHours()+1,0);
        returnValue += df.format(d);
        return returnValue;
    }

    public String endTimeString()
    {
        final java.text.DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        return dateFormat.format(endDate);
    }

    public String detailsText()
    {
        String typeDescription = null;
        switch(type)
        {
            case Appointment: typeDescription = appointmentType; break;
            case AppointmentPushed: typeDescription = appointmentPushedType; break;
            default:break;
        }
        // Screenings, and appointments whose text is null, use "date; start - end - location".
        // Otherwise the type text goes before the location. Here an empty but non-null type still
        // gets its own segment, which listText leaves out.
        if (typeDescription == null)
            return String.format("%s; %s - %s - %s", beginDateString(), beginTimeString(), endTimeString(), locationTitle);
        return String.format("%s; %s - %s - %s - %s", beginDateString(), beginTimeString(), endTimeString(), typeDescription, locationTitle);
    }

    public String listText(Context c)
    {
        String returnValue = "";
        String appointment = "";
        // Every layout starts "start-end - location", for example "20:00-21:30 - Hall". Sold-out
        // screenings add " (", the soldout string and ")". Event and CombinedProgramme screenings
        // then add a second line with their label, while Film and NotSet add none.
        switch (type) {
            case Screening:
                switch (screeningType) {
                    case Event:
                        if (isSoldOut)
                            returnValue = new StringBuilder(beginTimeString()).append("-").append(endTimeString()).append(" - ").append(locationTitle).append(" (").append(c.getString(R.string.soldout)).append(")\n").append(c.getString(R.string.event)).toString();
                        else
                            returnValue = new StringBuilder(beginTimeString()).append("-").append(endTimeString()).append(" - ").append(locationTitle).append("\n").append(c.getString(R.string.event)).toString();
                        break;
                    case CombinedProgramme:
                        if (isSoldOut)
                            returnValue = new StringBuilder(beginTimeString()).append("-").append(endTimeString()).append(" - ").append(locationTitle).append(" (").append(c.getString(R.string.soldout)).append(")\n").append(c.getString(R.string.combined_programme)).toString();
                        else
                            returnValue = new StringBuilder(beginTimeString()).append("-").append(endTimeString()).append(" - ").append(locationTitle).append("\n").append(c.getString(R.string.combined_programme)).toString();
                        break;
                    default:
                        if (isSoldOut)
                            returnValue = new StringBuilder(beginTimeString()).append("-").append(endTimeString()).append(" - ").append(locationTitle).append(" (").append(c.getString(R.string.soldout)).append(")").toString();
                        else
                            returnValue = new StringBuilder(beginTimeString()).append("-").append(endTimeString()).append(" - ").append(locationTitle).toString();
                        break;
                }
                break;
            case Appointment:
                // A null or empty appointment type leaves out its segment.
                appointment = appointmentType != null ? appointmentType : "";
                if(appointment.length() == 0)
                    returnValue = new StringBuilder(beginTimeString()).append("-").append(endTimeString()).append(" - ").append(locationTitle).toString();
                else
                    returnValue = new StringBuilder(beginTimeString()).append("-").append(endTimeString()).append(" - ").append(appointment).append(" - ").append(locationTitle).toString();
                break;
            case AppointmentPushed:
                // Pushed appointments follow the same layout, using appointmentPushedType.
                appointment = appointmentPushedType != null ? appointmentPushedType : "";
                if(appointment.length() == 0)
                    returnValue = new StringBuilder(beginTimeString()).append("-").append(endTimeString()).append(" - ").append(locationTitle).toString();
                else
                    returnValue = new StringBuilder(beginTimeString()).append("-").append(endTimeString()).append(" - ").append(appointment).append(" - ").append(locationTitle).toString();
                break;
        }

        return returnValue;
    }
}
