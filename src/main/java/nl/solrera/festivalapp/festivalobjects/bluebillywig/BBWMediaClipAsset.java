/*
 * Describes one rendition of a clip by its type, bandwidth, source and file name, with a parser
 * that maps type strings to MediaClipAssetType.
 */
package nl.solrera.festivalapp.festivalobjects.bluebillywig;

public class BBWMediaClipAsset {
	public MediaClipAssetType type;
	public int bandWidth;
	public String source;
	public String fileName;
	
	public static enum MediaClipAssetType {
		Unknown,
		ThumbnailSet,
		MP4iPod,
		MP4Main; 
		
		/**
		 * MP4_IPOD is matched case-sensitively, while MP4_MAIN and thumbnailset ignore case. Any
		 * other text maps to Unknown, and a null value throws NullPointerException.
		 */
		public static MediaClipAssetType parseString(String value){
			MediaClipAssetType returnValue;			
			if(value.equals("MP4_IPOD")){
				returnValue = MP4iPod;
			}else{
				if(value.equalsIgnoreCase("MP4_MAIN")){
					returnValue = MP4Main;
				}else{
					if(value.equalsIgnoreCase("thumbnailset")){
						returnValue = ThumbnailSet;
					}else{
						returnValue = Unknown;
					}
				}
			}
			return returnValue;
		}
	};
}
