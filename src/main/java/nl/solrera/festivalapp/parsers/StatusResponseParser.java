/*
 * Turns a StatusResponse root element into a ServerResponse of the status type. The response's
 * item is a Status built from the element's Status attribute. canExtend always returns false, so
 * this parser never fills an existing item.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.Status;

import org.xml.sax.Attributes;

public class StatusResponseParser extends BaseParser {
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend) {
		return false;
	}
	
	@Override
	public boolean canParseElement(String localName, Attributes atts) {
		return localName.equals("StatusResponse");
	}
	
	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new ServerResponse();
		((ServerResponse)mItem).responseType = ServerResponse.ServerResponseType.ServerResponseTypeStatus;
		// Only the exact lowercase text "true" gives a true Status, while "True" or "1" give
		// false. A missing Status attribute makes getValue return null, and then equals throws
		// NullPointerException.
		Status status = new Status(atts.getValue("Status").equals("true"));
		((ServerResponse)mItem).item = status;
		return mItem;
	}
}
