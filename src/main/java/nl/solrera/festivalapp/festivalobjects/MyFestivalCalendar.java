/*
 * A user's personal festival calendar, holding share URLs and a collection of calendar items keyed
 * by item key. days and itemsForDay group those items by
 * MyFestivalCalendarItem.beginDateWithoutTime.
 */
package nl.solrera.festivalapp.festivalobjects;

import java.util.ArrayList;
import java.util.Date;

public class MyFestivalCalendar extends FestivalItem {
    public String emailShareURL;
    public String socialShareShortUrl;
    public String socialShareUrl;
    private FestivalItemCollection mCalendarItems = new FestivalItemCollection();

    public void addCalendarItem(MyFestivalCalendarItem calendarItem) {
        mCalendarItems.addFestivalItem(calendarItem);
    }

    /**
     * Returns null when the key is absent; the cast holds because items only enter through
     * addCalendarItem.
     */
    public MyFestivalCalendarItem getCalenderItem(String ItemId) {
        return (MyFestivalCalendarItem) mCalendarItems.itemWithKey(ItemId);
    }

    /**
     * Uses the same key match as getCalenderItem but reports only whether the key is present.
     */
    public Boolean hasKeyOnCalendar(String KeyId) {
        Boolean foundOnCalendar = false;
        for (FestivalItem i : mCalendarItems.getItems()) {
            if (i.key.equals(KeyId)) {
                foundOnCalendar = true;
                break;
            }
        }
        return foundOnCalendar;
    }

    public void removeCalendarItem(MyFestivalCalendarItem calendarItem) {
        mCalendarItems.removeFestivalItem(calendarItem);
    }

    public void removeCalendarItem(String calendarItemKey) {
        mCalendarItems.removeFestivalItem(calendarItemKey);
    }

    /**
     * Adds a date whenever it differs from the previous item's date, so items must already be in
     * date order. Unsorted days A, B, A give [A, B, A].
     */
    public ArrayList<Date> days() {
        ArrayList<Date> returnValue = new ArrayList<Date>();
        try {
            Date day = null;
            for (FestivalItem calendarItem : mCalendarItems.getItems()) {
                MyFestivalCalendarItem myItem = (MyFestivalCalendarItem) calendarItem;
                if (day == null || !day.equals(myItem.beginDateWithoutTime())) {
                    day = myItem.beginDateWithoutTime();
                    returnValue.add(day);
                }
            }
        } catch (Exception e) {
            // on failure, return the days collected so far
        }
        return returnValue;
    }

    /**
     * Scans every item and keeps those whose begin date without time equals day, in stored order,
     * so here no sorting is needed.
     */
    public FestivalItemCollection itemsForDay(Date day) {
        FestivalItemCollection returnValue = new FestivalItemCollection();
        for (FestivalItem calendarItem : mCalendarItems.getItems()) {
            MyFestivalCalendarItem myItem = (MyFestivalCalendarItem) calendarItem;
            if (myItem.beginDateWithoutTime().equals(day)) {
                returnValue.addFestivalItem(calendarItem);
            }}
        return returnValue;
    }

}
