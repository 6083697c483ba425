/*
 * Keeps assets in insertion order and builds filtered views from them on each call. The gallery
 * order puts every video first, followed by at most one photo. Separate views return all photos or
 * the first video. Views are new lists, so changing them never touches the stored assets.
 */
package nl.solrera.festivalapp.festivalobjects;

import java.util.ArrayList;

public class AssetCollection {
    private ArrayList<Asset> mItems = new ArrayList<Asset>();

    public void addAsset(Asset newAsset) {
        mItems.add(newAsset);
    }

    public Asset assetAtIndex(int indexPath) {
        // for use in the gallery film detail view; all videos come first,
        // followed by the first image
        Asset returnValue = null;
        // Builds the same order as getAssetsForAdapter. For example, videos V1 and V2 with photos
        // P1 and P2 give [V1, V2, P1], and any index of 3 or more returns null.
        ArrayList<Asset> list = new ArrayList<Asset>();
        for (Asset a : mItems) { if (a.type == Asset.AssetType.Video) { list.add(a); } }
        // The break keeps only the first photo in insertion order.
        for (Asset a : mItems) { if (a.type == Asset.AssetType.Photo) { list.add(a); break; } }
        if (list.size() > indexPath) {
            returnValue = list.get(indexPath);
        }
        return returnValue;
    }

    public void clear() {
        mItems = new ArrayList<Asset>();
    }

    public int size() {
        return mItems.size();
    }

    /**
     * Uses the same order as assetAtIndex, so position n here matches assetAtIndex(n).
     */
    public ArrayList<Asset> getAssetsForAdapter() {
        ArrayList<Asset> list = new ArrayList<Asset>();
        for (Asset a : mItems) { if (a.type == Asset.AssetType.Video) { list.add(a); } }
        for (Asset a : mItems) { if (a.type == Asset.AssetType.Photo) { list.add(a); break; } }
        return list;
    }
    
    public ArrayList<Asset> getPhotoAssets() {
        ArrayList<Asset> list = new ArrayList<Asset>();
        for (Asset a : mItems) { if (a.type == Asset.AssetType.Photo) { list.add(a); } }
        return list;
    }

    /**
     * Returns the first video in insertion order, or null when there is none.
     */
    public Asset getVideoAsset() {
        Asset returnValue = null;
        for (Asset a : mItems) { if (a.type == Asset.AssetType.Video) { returnValue = a; break; } }
        return returnValue;
    }
}
