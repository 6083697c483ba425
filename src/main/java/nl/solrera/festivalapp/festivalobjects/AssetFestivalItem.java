/*
 * A base for festival items that own an asset collection, created empty for each instance.
 */
package nl.solrera.festivalapp.festivalobjects;

public class AssetFestivalItem extends FestivalItem {
    public AssetCollection assets = new AssetCollection();
}
