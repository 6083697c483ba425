/*
 * Reads a "media-clip" root element into a ServerResponse of media-clip type and attaches each
 * nested "asset" to the Asset held in the response's itemToExtend field. Each asset child marks
 * that Asset's details as loaded and adds to its BBWMediaClip, which is created on first use.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.Asset;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;
import nl.solrera.festivalapp.festivalobjects.ServerResponse;
import nl.solrera.festivalapp.festivalobjects.ServerResponse.ServerResponseType;
import nl.solrera.festivalapp.festivalobjects.bluebillywig.BBWMediaClip;
import nl.solrera.festivalapp.festivalobjects.bluebillywig.BBWMediaClipAsset;

import org.xml.sax.Attributes;

public class MediaClipParser extends BaseParser
{
	@Override
	public void createSubParsers()
	{
		mParsers.add(new MediaClipAssetParser());
	}
	
	@Override
	public boolean canExtend(FestivalItem itemToExtend)
	{
		return Asset.class.isInstance(itemToExtend);
	}
	
	@Override
	public boolean canParseElement(String elementName, Attributes atts)
	{
		if (elementName.equals("media-clip"))
			return true;
		
		return false;
	}
	
	@Override
	public Object createNewItem(Attributes atts)
	{
		mItem = new ServerResponse();
		
		((ServerResponse) mItem).responseType = ServerResponseType.ServerResponseTypeMediaClip;		
		
		return mItem;
	}
	
	@Override
	public void foundSubItem(String elementName, Attributes atts, Object subItem)
	{
		if (elementName.equals("asset"))
		{
			// itemToExtend must already hold an Asset, since it is cast without a check; that same
			// Asset becomes the response item.
			Asset asset = (Asset) ((ServerResponse) mItem).itemToExtend;
			((ServerResponse) mItem).item = asset;
			
			asset.detailsLoaded = true;
			
			// The clip is created only when absent, so a second asset child appends to the same
			// list, and an Asset that already had a clip keeps its earlier assets.
			if (asset.mediaClip == null)
				asset.mediaClip = new BBWMediaClip();
			
			asset.mediaClip.assets.add((BBWMediaClipAsset) subItem);
		}
	}
}
