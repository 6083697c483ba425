/*
 * A festival item describing one media asset: whether it is a photo or a video, a string value, a
 * video source type, an optional media clip and an image.
 */
package nl.solrera.festivalapp.festivalobjects;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

import nl.solrera.festivalapp.festivalobjects.bluebillywig.BBWMediaClip;

public class Asset extends FestivalItem {
    public AssetType type;
    public String value;
    public VideoType videoType;
    public BBWMediaClip mediaClip;
    /**
     * The soft reference lets the bitmap be reclaimed under memory pressure, so get() may return
     * null.
     */
    public SoftReference<Bitmap> image;

    public enum AssetType {
        Photo,
        Video
    }

    public enum VideoType {
        Youtube,
        BlueBillyWig,
        VideoDock
    }


}
