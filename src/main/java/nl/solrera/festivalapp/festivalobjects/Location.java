/*
 * A venue with address details, a type string and a coordinate string. Helpers format the address
 * for multi-line or single-line display. They also turn the ll field, two comma-separated decimal
 * degrees, into a GeoPoint in microdegrees.
 */
package nl.solrera.festivalapp.festivalobjects;

import com.google.android.maps.GeoPoint;

import nl.solrera.festivalapp.StringUtils;

public class Location extends FestivalItem {
    public String abbreviation = null;
    public String address = null;
    public String city = null;
    public String content = null;
    public String ll = null;
    public String phone = null;
    public String type = null;
    public String zipCode = null;


    public Location(String itemType) {
        this.type = itemType;
    }

    /**
     * Missing parts are skipped, and zip and city share a line separated by two spaces, giving
     * "<address>\n<zip>  <city>\n<phone>".
     */
    public String getAddressLines() {
        String returnValue = "";
        if (this.address != null) {
            returnValue += this.address + "\n";
        }
        if (this.zipCode != null) {
            returnValue += this.zipCode + "  ";
        }
        if (this.city != null) {
            returnValue += this.city + "\n";
        }
        if (this.phone != null) {
            returnValue += this.phone;
        }
        return returnValue;
    }

    /**
     * Leaves out zip code and phone; trim drops the trailing space when city is null.
     */
    public String getAddressSingleLine() {
        String returnValue = "";
        if (this.address != null) {
            returnValue += this.address + " ";
        }
        if (this.city != null) {
            returnValue += this.city;
        }
        return returnValue.trim();
    }

    /**
     * Overrides the base version, which uses the sorted title, and derives the index from the
     * plain title instead.
     */
    public String sectionIndex() {
        return StringUtils.firstCharacterAsIndex(title);
    }

    public GeoPoint point() {
        int latitude = 0;
        int longitude = 0;

        // Null strings or strings under 15 characters give point 0,0. Longer strings need a comma
        // and a decimal point in each part, or the split or parse throws.
        if (ll != null && ll.length() >= 15) {
            String latString = ll.split(",")[0];
            String longString = ll.split(",")[1];

            latitude = stringToMicrodegrees(latString);
            longitude = stringToMicrodegrees(longString);
        }
        return new GeoPoint(latitude, longitude);
    }

    /**
     * Joins the integer part with the fraction cut or zero-padded to six digits: 4.9 becomes "4" +
     * "900000", which is 4900000. For -0.5, "-0500000" parses to -500000, so the sign survives. A
     * space after the comma makes parseInt throw.
     */
    private int stringToMicrodegrees(String coordinate) {
        // e.g. 12.345678 should be converted to 12345678 (microdegrees)
        String before = coordinate.split("\\.")[0];
        String after = coordinate.split("\\.")[1];
        if (after.length() > 6) {
            after = after.substring(0, 6);
        }
        while (after.length() < 6) {
            after += "0";
        }
        return Integer.parseInt(before + after);
    }

}
