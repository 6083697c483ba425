/*
 * Builds a News item from an "Nw" element, setting its date and text from child end tags and
 * adding each nested "As" asset returned by an AssetItemParser. End tags go to an active asset
 * sub-parser first, so tags inside an asset are not read as news fields.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.StringUtils;
import nl.solrera.festivalapp.festivalobjects.Asset;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.News;

import org.xml.sax.Attributes;

public class NewsItemParser extends BaseParser
{
	@Override
	public void createSubParsers()
	{
		mParsers.add(new AssetItemParser());
	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend)
	{
		return News.class.isInstance(itemToExtend);
	}
	
	@Override
	public boolean canParseElement(String elementName, Attributes atts)
	{
		if (elementName.equals("Nw"))
		{
			mCurrentElementName = elementName;
			
			return true;
		}
			
		return false;
	}
	
	@Override
	public void foundSubItem(String elementName, Attributes atts, Object subItem)
	{
		if (elementName.equals("As"))
			((News) mItem).assets.addAsset((Asset) subItem);
	}
	
	@Override
	public Object createNewItem(Attributes atts)
	{		
		mItem = new News(atts.getValue("Type"));
		return mItem;
	}
	
	@Override
	public void endElement(String elementName, String value)
	{
		if (mSubItemParser != null)
    	{
    		mSubItemParser.endElement(elementName, value);
    	}
		else if (elementName.equals("Dt"))
		{
			// StringUtils.dateFromString decides which format is accepted; any exception it throws
			// is printed and leaves date unchanged.
			try
			{
				((News) mItem).date = StringUtils.dateFromString(value);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else if (elementName.equals("Te"))
			((News) mItem).text = value;
		else
			super.endElement(elementName, value);
	}
}
