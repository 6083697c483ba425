/*
 * Parses a Ca element into a MyFestivalCalendar and adds each Cm parsed by a CalendarItemParser to
 * it. The calendar's own share URLs come from Ur, Ss and Su, and other tags go to BaseParser.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.MyFestivalCalendar;
import nl.solrera.festivalapp.festivalobjects.MyFestivalCalendarItem;

import org.xml.sax.Attributes;

public class CalendarParser extends BaseParser {

	
	@Override
	public void createSubParsers(){
		mParsers.add(new CalendarItemParser());
	}
	@Override
	public boolean canParseElement(String elementName, Attributes atts) {
		boolean returnValue = false;
		if(elementName.equals("Ca")){
			returnValue = true;
			mCurrentElementName = elementName;
		}
		return returnValue;
	}

	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new MyFestivalCalendar();
		return mItem;
	}

	/**
	 * The cast holds because CalendarItemParser is the only child. Extension never happens here,
	 * since mItem is not a ServerResponse, so every Cm arrives as a new item.
	 */
	@Override
	public void foundSubItem(String elementName, Attributes atts, Object subItem) {
		((MyFestivalCalendar)mItem).addCalendarItem((MyFestivalCalendarItem)subItem);
	}
	
	
	/**
	 * While a child is active, every end tag goes to it, and clearing the finished child is left
	 * to isEndElement. Ur and Su are taken here, so the base url and shortUrl are never set from
	 * them on the calendar.
	 */
	public void endElement(String elementName, String value){
		if(mSubItemParser != null){
			mSubItemParser.endElement(elementName, value);
		}else{
			if(elementName.equalsIgnoreCase("Ur")){
				((MyFestivalCalendar)mItem).emailShareURL = value;
			}else{
				if(elementName.equalsIgnoreCase("Ss")){
					((MyFestivalCalendar)mItem).socialShareUrl = value;
				}else{
					if(elementName.equalsIgnoreCase("Su")){
						((MyFestivalCalendar)mItem).socialShareShortUrl = value;
					}else{
						super.endElement(elementName, value);
					}
				}
			}
		}
	}

	@Override
	public boolean canExtend(FestivalItem itemToExtend) {
		return false;
	}
}
