/*
 * Wraps a result flag in result, which may be null.
 */
package nl.solrera.festivalapp.festivalobjects;

public class Status extends FestivalItem
{
    public Boolean result;

    public Status(Boolean _result)
    {
        result = _result;
    }
}
