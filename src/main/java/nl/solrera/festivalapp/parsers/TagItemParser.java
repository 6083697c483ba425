/*
 * Builds a Tag from a Ta element and stores its Ab child text as the abbreviation. Each Fe child
 * is parsed by the FilmEventItemParser sub-parser and added to the tag's film events. While a
 * sub-parser is active, end tags are forwarded to it instead of being handled here.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.FilmEvent;
import nl.solrera.festivalapp.festivalobjects.Tag;

import org.xml.sax.Attributes;

public class TagItemParser extends BaseParser {
	
	@Override
	public void createSubParsers() {
		mParsers.add(new FilmEventItemParser());
	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend) {
		return Tag.class.isInstance(itemToExtend);
	}
	
	@Override
	public boolean canParseElement(String localName, Attributes atts) {
		boolean result;
	
		// The Ta match is case-sensitive, unlike the case-insensitive Ab check in endElement. The
		// accepted name is kept in mCurrentElementName.
		if (localName.equals("Ta")) {
			mCurrentElementName = localName;
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	@Override
	public void foundSubItem(String localName, Attributes atts, Object subItem) {
		// Sub-items under any other element name are dropped. The cast assumes the Fe sub-parser
		// produced a FilmEvent.
		if (localName.equals("Fe")) {
			((Tag)mItem).filmEvents.addFestivalItem((FilmEvent)subItem);
		}
	}
	
	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new Tag();
		return mItem;
	}
	
	@Override
	public void endElement(String localName, String currentValue) {
		// While a nested Fe element is being parsed, its end tags go to that sub-parser, so an Ab
		// inside a film event cannot overwrite this tag's abbreviation.
		if (mSubItemParser != null) {
			mSubItemParser.endElement(localName, currentValue);
		} else {
		
			if (localName.equalsIgnoreCase("Ab")) {
				((Tag)mItem).abbreviation = currentValue;
			} else {
				super.endElement(localName, currentValue);
			}
		}
	}
}
