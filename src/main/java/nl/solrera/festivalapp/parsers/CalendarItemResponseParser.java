/*
 * Handles a CalendarItemResponse root by creating a ServerResponse of calendar-item type and
 * handing Cm elements to a CalendarItemParser. foundSubItem stores the single parsed item in the
 * response's item field, where the base version would append it to the list for this type.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.ServerResponse.ServerResponseType;

import org.xml.sax.Attributes;

public class CalendarItemResponseParser extends BaseParser {
	
	public void createSubParsers(){
		mParsers.add(new CalendarItemParser());
	}
	
	public boolean canParseElement(String elementName, Attributes atts) {
		boolean returnValue = false;
		if(elementName.equals("CalendarItemResponse")){
			returnValue = true;
		}
		return returnValue;
	}

	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new ServerResponse();
		((ServerResponse)mItem).responseType = ServerResponseType.ServerResponseTypeCalendarItem;
		return mItem;
	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend) {
		return false;
	}
	/**
	 * When the child extends itemToExtend, startElement skips this call, so item keeps its earlier
	 * value.
	 */
	@Override
	public void foundSubItem(String elementName, Attributes atts, Object subItem) {
		((ServerResponse) mItem).item = (FestivalItem)subItem;
	}
}
