/*
 * Parses an As element into an Asset. Va sets its value, Ty picks Video or Photo, Vt picks the
 * video host, and other tags go to BaseParser for the shared FestivalItem fields. No sub-parsers
 * are registered and foundSubItem is empty, so nested elements never become items.
 */
package nl.solrera.festivalapp.parsers;

import nl.solrera.festivalapp.festivalobjects.Asset;
import nl.solrera.festivalapp.festivalobjects.Asset.AssetType;
import nl.solrera.festivalapp.festivalobjects.Asset.VideoType;
import nl.solrera.festivalapp.festivalobjects.FestivalItem;

import org.xml.sax.Attributes;

public class AssetItemParser extends BaseParser {
	
	public boolean canParseElement(String elementName, Attributes atts) {
		boolean returnValue = false;
		// Storing the name lets the base isEndElement detect the closing As tag.
		if(elementName.equals("As")){
			mCurrentElementName = elementName;
			returnValue = true;
		}
		return returnValue;
	}
	
	@Override
	public Object createNewItem(Attributes atts) {
		mItem = new Asset();
		return mItem;
	}
	
	@Override
	public void foundSubItem(String elementName, Attributes atts, Object subItem) {
	}
	
	@Override
	public void endElement(String elementName, String value) {
		if(elementName.equals("Va")){
			((Asset)mItem).value = value;
		}else{
			if(elementName.equals("Ty")){
				// The match is exact: any Ty other than Video, including "video", becomes Photo.
				if(value.equals("Video")){
					((Asset)mItem).type = AssetType.Video;
				}else{
					((Asset)mItem).type = AssetType.Photo;
				}
			}else{
				// Vt values are compared case-sensitively, and an unrecognised value leaves
				// videoType unchanged.
				if(elementName.equals("Vt")){
					if(value.equals("YouTube")){
						((Asset)mItem).videoType = VideoType.Youtube;
					}else{
						if(value.equals("BlueBillywig")){
							((Asset)mItem).videoType = VideoType.BlueBillyWig;
						}else{
							if(value.equals("VideoDock")){
								((Asset)mItem).videoType = VideoType.VideoDock;
							}
						}
					}
				}else{
					super.endElement(elementName, value);	
				}
			}
		}
	}

	@Override
	public boolean canExtend(FestivalItem itemToExtend) {
		return false;
	}
}
