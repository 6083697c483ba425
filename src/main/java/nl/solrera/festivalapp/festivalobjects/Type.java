/*
 * A festival item holding a number as a string, null until set.
 */
package nl.solrera.festivalapp.festivalobjects;

public class Type extends FestivalItem
{
    public String number = null;
}
