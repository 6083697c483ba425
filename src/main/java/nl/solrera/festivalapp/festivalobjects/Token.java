/*
 * A festival item holding a token string.
 */
package nl.solrera.festivalapp.festivalobjects;

public class Token extends FestivalItem
{
    public String tokenString;
}
