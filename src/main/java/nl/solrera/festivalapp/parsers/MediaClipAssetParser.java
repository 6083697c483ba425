/*
 * Builds a BBWMediaClipAsset from the attributes of an "asset" start tag alone: media type,
 * bandwidth, file name and source. It overrides no end-tag handling and registers no sub-parsers.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.bluebillywig.BBWMediaClipAsset;
import nl.solrera.festivalapp.festivalobjects.bluebillywig.BBWMediaClipAsset.MediaClipAssetType;

import org.xml.sax.Attributes;

public class MediaClipAssetParser extends BaseParser
{
	@Override
	public boolean canExtend(FestivalItem itemToExtend)
	{
		return false;
	}
	
	@Override
	public boolean canParseElement(String elementName, Attributes atts)
	{
		if (elementName.equals("asset"))
		{
			mCurrentElementName = elementName;
			
			return true;
		}
			
		return false;
	}
	
	@Override
	public void foundSubItem(String elementName, Attributes atts, Object subItem)
	{
	}
	
	@Override
	public Object createNewItem(Attributes atts)
	{	
		BBWMediaClipAsset asset = new BBWMediaClipAsset();
		
		try
		{
			// Any exception from parseString falls back to Unknown instead of ending the parse.
			asset.type = MediaClipAssetType.parseString(atts.getValue("media-type"));
		}
		catch (Exception e)
		{
			asset.type = MediaClipAssetType.Unknown;
		}
		
		// An Unknown asset keeps the defaults for bandwidth, file name and source; only recognised
		// types copy these attributes.
		if (asset.type != MediaClipAssetType.Unknown)
		{
			try
			{
				// A missing or non-numeric bandwidth such as "high" makes valueOf throw, which
				// leaves bandWidth at its default.
				asset.bandWidth = Integer.valueOf(atts.getValue("bandwidth"));
			}
			catch (Exception e)
			{
				
			}
			
			asset.fileName = atts.getValue("filename");
			asset.source = atts.getValue("src");
		}
		
		mItem = asset;
		
		return asset;
	}
}
