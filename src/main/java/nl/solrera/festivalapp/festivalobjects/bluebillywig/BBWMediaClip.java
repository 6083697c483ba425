/*
 * Holds a clip's assets and thumbnails and picks one asset to play. It prefers MP4iPod assets and,
 * among those, the one with the lowest bandwidth.
 */
package nl.solrera.festivalapp.festivalobjects.bluebillywig;

import java.util.ArrayList;

import nl.solrera.festivalapp.festivalobjects.bluebillywig.BBWMediaClipAsset.MediaClipAssetType;

public class BBWMediaClip {
	public ArrayList<BBWMediaClipAsset> assets;
	public ArrayList<BBWMediaClipThumbnail> thumbnails;
	
	public BBWMediaClip(){
		assets = new ArrayList<BBWMediaClipAsset>();
		thumbnails = new ArrayList<BBWMediaClipThumbnail>();
	}
	
	/**
	 * Keeps the first asset until an MP4iPod appears, and after that only a lower-bandwidth
	 * MP4iPod replaces it. Example: [MP4Main 900, MP4iPod 800, MP4iPod 400] returns the 400 asset.
	 * With no MP4iPod the first asset is returned, and an empty list gives null.
	 */
	public BBWMediaClipAsset getBestAsset(){
		BBWMediaClipAsset returnValue = null;
		for(BBWMediaClipAsset asset : assets){
			if(returnValue == null){
				returnValue = asset;
			}else{
				if(returnValue.type != MediaClipAssetType.MP4iPod && asset.type == MediaClipAssetType.MP4iPod){
					returnValue = asset;
				}else{
					if(asset.type == MediaClipAssetType.MP4iPod){
						if(returnValue.bandWidth > asset.bandWidth){
							returnValue = asset;
						}
					}
				}
			}
		}
		return returnValue;
	}
}
