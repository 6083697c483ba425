/*
 * Parses an AccountResponse into a ServerResponse whose item is an AccountToken holding a token, a
 * badge and a user id. No sub-parsers are registered, so every end tag inside the response is
 * handled directly in endElement.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.AccountToken;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.ServerResponse.ServerResponseType;

import org.xml.sax.Attributes;

public class AccountResponseParser extends BaseParser {
	public boolean canParseElement(String elementName, Attributes atts) {
		boolean returnValue = false;
		
		if(elementName.equals("AccountResponse")){
			returnValue = true;
		}
		return returnValue;
	}
	
	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new ServerResponse();
		
		((ServerResponse)mItem).responseType = ServerResponseType.ServerResponseTypeAccount;
		return mItem;
	}
	
	/**
	 * The AccountToken is created on the first end tag of any name, so a response with no child
	 * elements leaves item null. To, Ub and Uid are matched ignoring case. Other names are
	 * ignored, and BaseParser's field handling is never used.
	 */
	public void endElement(String elementName, String value){
		if(((ServerResponse)mItem).item == null){
			AccountToken item = new AccountToken();
			((ServerResponse)mItem).item = item;
		}		
		AccountToken item = (AccountToken)(((ServerResponse) mItem).item);
		
		if(elementName.equalsIgnoreCase("To")){
			item.token = value;
		}else{
			if(elementName.equalsIgnoreCase("Ub")){
				item.badge = value;
			}else{
				if(elementName.equalsIgnoreCase("Uid")){
					item.userId = value;
				}
			}
		}
	}

	@Override
	public boolean canExtend(FestivalItem itemToExtend){
		return false;
	}


}
