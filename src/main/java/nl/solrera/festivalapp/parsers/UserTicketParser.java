/*
 * Builds a MyFestivalTicket from a Ut element: Ke sets the key and Tc sets the ticket count.
 * Anything else goes to the base class, and end tags go to an active sub-parser first. No
 * sub-parsers are registered and canExtend always returns false.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.MyFestivalTicket;

import org.xml.sax.Attributes;

public class UserTicketParser extends BaseParser {

	@Override
	public void createSubParsers() {

	}

	@Override
	public boolean canExtend(FestivalItem itemToExtend) {
		return false;
	}
	
	@Override
	public boolean canParseElement(String localName, Attributes atts) {
		boolean result;
	
		if (localName.equals("Ut")) {
			mCurrentElementName = localName;
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new MyFestivalTicket();
		return mItem;
	}
	
	@Override
	public void endElement(String localName, String currentValue) {
		if (mSubItemParser != null) {
			mSubItemParser.endElement(localName, currentValue);
		} else {
			// Names are compared case-sensitively. Tc goes through Integer.parseInt, which throws
			// NumberFormatException on empty or non-numeric text.
			if (localName.equals("Ke")) {
				((MyFestivalTicket) mItem).key = currentValue;
			} else if (localName.equals("Tc")) {
				((MyFestivalTicket) mItem).tickets = Integer.parseInt(currentValue);
			} else {
				super.endElement(localName, currentValue);
			}
		}
	}
}
