/*
 * Builds a User from a Us element. Em, AId and AKe set the email address and the active-ticket id
 * and key. Uc, Uf and Ut children are parsed by their own sub-parsers and appended to the
 * calendar, favorites and tickets lists. End tags go to the active sub-parser first, so a Ke
 * inside a child never reaches this parser.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.MyFestivalCalendarItem;
import nl.solrera.festivalapp.festivalobjects.MyFestivalFavorite;
import nl.solrera.festivalapp.festivalobjects.MyFestivalTicket;
import nl.solrera.festivalapp.festivalobjects.User;

import org.xml.sax.Attributes;

public class UserItemParser extends BaseParser {
	
	@Override
	public void createSubParsers() {
		mParsers.add(new UserCalendarItemParser());
		mParsers.add(new UserFavoriteParser());
		mParsers.add(new UserTicketParser());
	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend) {
		return false;
	}
	
	@Override
	public boolean canParseElement(String localName, Attributes atts) {
		// Unlike the child parsers, this does not record mCurrentElementName when it accepts Us.
		return localName.equals("Us");
	}
	
	@Override
	public void foundSubItem(String localName, Attributes atts, Object subItem) {

		// The element name chooses both the target list and the cast. Each name must therefore
		// stay paired with the sub-parser that produces that type. Sub-items under unknown names
		// are dropped.
		if (localName.equals("Uc")) {
			((User)mItem).calendar.add((MyFestivalCalendarItem)subItem);
		} else if (localName.equals("Uf")) {
			((User)mItem).favorites.add((MyFestivalFavorite)subItem);
		} else if (localName.equals("Ut")) {
			((User)mItem).tickets.add((MyFestivalTicket)subItem);
		}

	}

	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new User();
		return mItem;
	}
	
	@Override
	public void endElement(String localName, String currentValue) {
		if (mSubItemParser != null) {
			mSubItemParser.endElement(localName, currentValue);
		} else {
		
			// The user's own fields are matched case-insensitively, whereas the child parsers
			// compare Ke case-sensitively.
			if (localName.equalsIgnoreCase("Em")) {
				((User)mItem).emailAddress = currentValue;
			} else if (localName.equalsIgnoreCase("AId")) {
				((User)mItem).activeTicketsId = currentValue;
			} else if (localName.equalsIgnoreCase("AKe")) {
				((User)mItem).activeTicketsKey = currentValue;
			} else {
				super.endElement(localName, currentValue);
			}
		}
	}
}
