/*
 * Handles a CalendarResponse root by creating a ServerResponse of calendar type and handing Ca
 * elements to a CalendarParser. The resulting MyFestivalCalendar is stored as the response's
 * single item, not appended to the list as the base foundSubItem would do.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.ServerResponse.ServerResponseType;

import org.xml.sax.Attributes;

public class CalendarResponseParser extends BaseParser {
	public void createSubParsers(){
		mParsers.add(new CalendarParser());
	}
	
	public boolean canParseElement(String elementName, Attributes atts) {
		boolean returnValue = false;
		if(elementName.equals("CalendarResponse")){
			returnValue = true;
		}
		return returnValue;
	}

	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new ServerResponse();
		((ServerResponse)mItem).responseType = ServerResponseType.ServerResponseTypeCalendar;
		return mItem;
	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend) {
		return false;
	}
	
	/**
	 * A second Ca would replace the first, because item holds one value.
	 */
	@Override
	public void foundSubItem(String elementName, Attributes atts, Object subItem) {
		((ServerResponse) mItem).item = (FestivalItem)subItem;
	}
}
