/*
 * Wraps an ordered list of festival items with lookup by key, removal, favorites filtering, title
 * search and sorting. The list-taking constructor and getItems share the backing list with the
 * caller, so changes on either side show on the other.
 */
package nl.solrera.festivalapp.festivalobjects;

import java.util.ArrayList;
import java.util.Collections;

import nl.solrera.festivalapp.Favorites;
import nl.solrera.festivalapp.FestivalClientResponseHandler;

public class FestivalItemCollection {
    private ArrayList<FestivalItem> mItems = new ArrayList<FestivalItem>();

    public FestivalItemCollection() {

    }

    public FestivalItemCollection(ArrayList<FestivalItem> items) {
        mItems = items;
    }

    public void addFestivalItem(FestivalItem item) {
        mItems.add(item);
    }

    public void clear() {
        mItems.clear();
    }

    public ArrayList<FestivalItem> getItems() {
        return mItems;
    }

    /**
     * Asks Favorites about each item and keeps the matches in list order.
     */
    public ArrayList<FestivalItem> getFavorites(FestivalClientResponseHandler responseHandler) {
        ArrayList<FestivalItem> favorites = new ArrayList<FestivalItem>();
        for (FestivalItem item : mItems) {
            if (Favorites.isFavorite(item, responseHandler)) {
                favorites.add(item);
            }
        }
        return favorites;
    }

    public FestivalItem itemWithIndex(int i) {
        return mItems.get(i);
    }

    /**
     * A linear scan that returns the first item whose key equals the argument, or null; an item
     * with a null key makes equals throw.
     */
    public FestivalItem itemWithKey(String key) {
        for (FestivalItem i : this.mItems) {
            if (i.key.equals(key)) {
                return i;
            }
        }
        return null;
    }

    public void removeFestivalItem(FestivalItem item) {
        mItems.remove(item);
    }

    /**
     * Removes only the first item with that key, and does nothing when none matches.
     */
    public void removeFestivalItem(String key) {
        FestivalItem i = itemWithKey(key);
        if (i != null) {
            removeFestivalItem(i);
        }
    }

    /**
     * A case-sensitive substring match on titles. A null or empty query returns this same
     * collection rather than a copy, so changes to the result affect the original.
     */
    public FestivalItemCollection search(String text) {
        FestivalItemCollection result =  new FestivalItemCollection();
        if (text != null && text.length() > 0) {
            for (FestivalItem item : mItems) {
                if (item.title.contains(text.subSequence(0, text.length()))) {
                    result.addFestivalItem(item);
                }
            }
        } else {
            result = this;
        }
        return result;
    }

    public int size() {
        return mItems.size();
    }

    /**
     * Relies on FestivalItem.compareTo, so every item needs a sorted title set.
     */
    public void sort() {
        Collections.sort(mItems);
    }

}
