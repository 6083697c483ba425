/*
 * Base type for festival content. It holds shared identity and display fields and loads a square
 * thumbnail on demand. queueImageRetrieve remembers the target view and puts at most one
 * high-priority download per item on the shared retrieve queue. The download thread, given this
 * item as handler, reports back through ImageRetrieved or ImageRetrieveFailed. A success caches a
 * scaled, centre-cropped bitmap and pushes it into the view. Sorting and section indexes use the
 * sorted title, which must be set before either runs.
 */
package nl.solrera.festivalapp.festivalobjects;

import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.SoftReference;

import nl.solrera.festivalapp.ApplicationGlobals;
import nl.solrera.festivalapp.HttpImageRetrieveQueue;
import nl.solrera.festivalapp.HttpImageRetrieveThread;
import nl.solrera.festivalapp.HttpImageRetrievedHandler;
import nl.solrera.festivalapp.StringUtils;
import nl.solrera.festivalapp.controls.FestivalItemImageView;

public class FestivalItem implements HttpImageRetrievedHandler, Comparable<FestivalItem> {

    /**
     * Replaced on every queueImageRetrieve call, so only the most recent view receives the
     * finished thumbnail.
     */
    protected FestivalItemImageView mImageView;
    public boolean detailsLoaded = false;
    public String key = null;
    public String imageUrl = null;
    public String title = null;
    public String url = null;
    public String shortUrl = null;
    protected SoftReference<Bitmap> mThumbnail = null;
    /**
     * The pending download, cleared only by dequeueImageRetrieve; while it is set,
     * queueImageRetrieve enqueues nothing new.
     */
    protected HttpImageRetrieveThread mThread = null;
    /**
     * After two failed downloads, queueImageRetrieve stops trying for this item.
     */
    protected int mImageFailCount = 0;
    private String mSortedTitle;
    private String mThumbUrl = null;

    public String sortedTitle() { return mSortedTitle; }

    public void setSortedTitle(String value) {
        mSortedTitle = value;
    }

    /**
     * Fills the first literal {0} in imageUrl with a density bucket. A density of exactly 1.0
     * gives mdpi, below 1.0 gives ldpi and anything above gives hdpi (2.0 gives hdpi). The result
     * is cached on first call, so later changes to imageUrl or density are ignored. imageUrl must
     * be non-null.
     */
    public String thumbUrl() {
        if (mThumbUrl == null) {
            if (ApplicationGlobals.displayDensity == 1.0f) {
                mThumbUrl = imageUrl.replaceFirst("\\{0\\}", "mdpi");
            } else if (ApplicationGlobals.displayDensity < 1.0f) {
                mThumbUrl = imageUrl.replaceFirst("\\{0\\}", "ldpi");
            } else {
                mThumbUrl = imageUrl.replaceFirst("\\{0\\}", "hdpi");
            }
        }
        return mThumbUrl;
    }

    /**
     * Removes the pending download from the shared queue and forgets it, so a later
     * queueImageRetrieve can enqueue again.
     */
    public void dequeueImageRetrieve(FestivalItemImageView forImageView) {
        if (mThread != null) {
            Log.v("FestivalItem", String.format("dequeueImageRetrieve - thread exists:  %s", this.key));
            HttpImageRetrieveQueue queue = HttpImageRetrieveQueue.getInstance();
            queue.dequeue(mThread);
            mThread = null;
        }
    }

    /**
     * Returns null if the thumbnail was never loaded or has been reclaimed.
     */
    public Bitmap thumbnail() {
        Bitmap returnValue = null;
        if (mThumbnail!= null && mThumbnail.get() != null) {
            returnValue = mThumbnail.get();
        }
        return returnValue;
    }

    public void queueImageRetrieve(FestivalItemImageView forImageView) {
        try {
            // Skips items without an image URL or with two failures; any exception below is
            // printed and swallowed.
            if (mImageFailCount < 2 && imageUrl != null) {
                mImageView = forImageView;
                // A repeat call while a download is pending only retargets the image view.
                if (mThread == null) {
                    mThread = new HttpImageRetrieveThread(key, thumbUrl(), this);
                    HttpImageRetrieveQueue queue = HttpImageRetrieveQueue.getInstance();
                    queue.enqueue(mThread, HttpImageRetrieveQueue.RetrievePriority.PriorityHigh);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ImageRetrieved(Bitmap image) {
        try {
            int width = image.getWidth();
            int height = image.getHeight();
            // The target side is 63 density-independent pixels, for example 126 px at density 2.0.
            int sizeX = (int)(63 * ApplicationGlobals.displayDensity);
            int sizeY = sizeX;

            double scale = 0;
            // Scales so the shorter side equals the target and the longer side overflows. A
            // 400x300 image at density 1.0 gets scale 63/300 = 0.21 and becomes 84x63.
            if (width < height) {
                scale = (double)(float)sizeX / width;
            } else {
                scale = (double)(float)sizeX / height;
            }

            width = (int)(width * scale);
            height = (int)(height * scale);

            Bitmap scaledImage = Bitmap.createScaledBitmap(image, width, height, true);

            // Trims the overflow equally from both ends of the longer side. With width 84,
            // halveAmount is (84-63)/2 = 10, which keeps 64 px from x = 10; an odd overflow leaves
            // one extra pixel.
            if (width > height) {
                int halveAmount = (width - sizeX) / 2;
                scaledImage = Bitmap.createBitmap(scaledImage, halveAmount, 0, width - (halveAmount * 2), height);
            } else {
                int halveAmount = (height - sizeY) / 2;
                scaledImage = Bitmap.createBitmap(scaledImage, 0, halveAmount, width, height - (halveAmount * 2));
            }
            // Cached before the view update, so a failure in the view still leaves thumbnail()
            // able to return it.
            mThumbnail = new SoftReference<Bitmap>(scaledImage);

            try {
                if (mImageView != null) {
                    mImageView.setImageBitmap(scaledImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each failure counts toward the limit of two checked in queueImageRetrieve.
     */
    public void ImageRetrieveFailed() {
        mImageFailCount++;
    }

    /**
     * Compares sorted titles without regard to case, so both items need a non-null sorted title.
     */
    @Override
    public int compareTo(FestivalItem another) {
        String myTitle = sortedTitle();
        String otherTitle = another.sortedTitle();
        return myTitle.compareToIgnoreCase(otherTitle);
    }

    /**
     * Takes the first character of the sorted title through StringUtils.unAccent; anything not an
     * ASCII letter becomes #, so "2001" gives #. An empty sorted title throws.
     */
    public String sectionIndex() {
        String returnValue = StringUtils.unAccent(sortedTitle().substring(0,1));
        if (!returnValue.matches("[A-Za-z]")) {
            returnValue = "#";
        }
        return returnValue;
    }


}
