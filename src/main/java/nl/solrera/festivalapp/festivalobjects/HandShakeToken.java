/*
 * A festival item carrying a single token string, initially null.
 */
package nl.solrera.festivalapp.festivalobjects;

public class HandShakeToken extends FestivalItem {
    public String token;
}
