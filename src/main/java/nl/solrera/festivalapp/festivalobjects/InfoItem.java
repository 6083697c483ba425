/*
 * A pair of label and value strings; unlike most types here, it is not a festival item.
 */
package nl.solrera.festivalapp.festivalobjects;

public class InfoItem {
    public String label;
    public String value;
}
