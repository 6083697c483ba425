/*
 * Matches a TicketResponse root element and parses its Tb children with TicketBundleParser. The
 * ContentType attribute decides whether the ServerResponse is typed as a ticket-bundle list or a
 * single ticket bundle.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;

import org.xml.sax.Attributes;

public class TicketBundleResponseParser extends BaseParser {
	
	@Override
	public void createSubParsers() {
		mParsers.add(new TicketBundleParser());
	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend) {
		return false;
	}

	
	@Override
	public boolean canParseElement(String localName, Attributes atts) {
		return localName.equals("TicketResponse");
	}
	
	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new ServerResponse();
		
		String contentType = atts.getValue("ContentType");
		// Only the exact value "List" selects the list type; any other value gives the
		// single-bundle type. A missing ContentType attribute throws NullPointerException here.
		if (contentType.equals("List")) {
			((ServerResponse)mItem).responseType = ServerResponse.ServerResponseType.ServerResponseTypeTicketBundleList;
		} else {
			((ServerResponse)mItem).responseType = ServerResponse.ServerResponseType.ServerResponseTypeTicketBundle;
		}
		
		return mItem;
	}
}
