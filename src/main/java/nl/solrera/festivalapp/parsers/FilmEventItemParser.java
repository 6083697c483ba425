/*
 * Builds a FilmEvent from an "Fe" element, copying text fields from its end tags and collecting
 * nested assets, info items, screenings, tags and further film events from five sub-parsers.
 * Because one of those sub-parsers is another FilmEventItemParser, an event can contain other
 * events, each parser instance keeping its own mItem. Finished children arrive through
 * foundSubItem, keyed by element name, while end tags are routed to the active sub-parser before
 * this parser reads them.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.Asset;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.FilmEvent;
import nl.solrera.festivalapp.festivalobjects.InfoItem;
import nl.solrera.festivalapp.festivalobjects.Screening;
import nl.solrera.festivalapp.festivalobjects.Tag;

import org.xml.sax.Attributes;

public class FilmEventItemParser extends BaseParser
{
	@Override
	public void createSubParsers()
	{
		mParsers.add(new AssetItemParser());
		mParsers.add(new FilmEventItemParser());
		mParsers.add(new InfoItemParser());
		mParsers.add(new ScreeningItemParser());
		mParsers.add(new TagItemParser());
	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend)
	{
		// Unlike DayItemParser, claiming an existing FilmEvent leaves its lists as they are, so
		// children found now are added to those already held.
		return FilmEvent.class.isInstance(itemToExtend);
	}
	
	@Override
	public boolean canParseElement(String elementName, Attributes atts)
	{
		if (elementName.equals("Fe"))
		{
			mCurrentElementName = elementName;
			
			return true;
		}
			
		return false;
	}
	
	@Override
	public void foundSubItem(String elementName, Attributes atts, Object subItem)
	{
		// The element name decides both which collection receives the child and the cast applied
		// to it; a name outside these five is ignored.
		if (elementName.equals("Fe"))
			((FilmEvent) mItem).filmEvents.add((FilmEvent) subItem);
		else if (elementName.equals("In"))
			((FilmEvent) mItem).filmInfo.add((InfoItem) subItem);
		else if (elementName.equals("Sc"))
			((FilmEvent) mItem).screenings.add((Screening) subItem);
		else if (elementName.equals("As"))
			((FilmEvent) mItem).assets.addAsset((Asset) subItem);
		else if (elementName.equals("Ta"))
			((FilmEvent) mItem).tags.add((Tag) subItem);
	}
	
	@Override
	public Object createNewItem(Attributes atts)
	{		
		mItem = new FilmEvent(atts.getValue("Type"));
		
		return mItem;
	}
	
	@Override
	public void endElement(String elementName, String value)
	{
		// End tags inside a nested child go to that child's parser first; only tags closed
		// directly on this event reach the checks below, which ignore case.
		if (mSubItemParser != null)
    	{
    		mSubItemParser.endElement(elementName, value);
    	}
		else if (elementName.equalsIgnoreCase("Di"))
			((FilmEvent) mItem).directors = value;
		else if (elementName.equalsIgnoreCase("Pc"))
			((FilmEvent) mItem).productionCountries = value;
		else if (elementName.equalsIgnoreCase("Lm"))
			((FilmEvent) mItem).lengthInMinutes = value;
		else if (elementName.equalsIgnoreCase("Hv"))
		{
			// Only the exact lowercase text "true" sets hasVideo; "TRUE", "1" or an empty value
			// all give false.
			if (value.equals("true"))
				((FilmEvent) mItem).hasVideo = true;
			else
				((FilmEvent) mItem).hasVideo = false;
		}
		else if (elementName.equalsIgnoreCase("Sy"))
			((FilmEvent) mItem).synopsis = value;
		else if (elementName.equalsIgnoreCase("Ke"))
		{
			((FilmEvent) mItem).key = value;
			
			if (value.equalsIgnoreCase("paradocs-presentation-the-prologue"))
			{
				
			}
		}
		else
			super.endElement(elementName, value);
	}
}
