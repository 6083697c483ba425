/*
 * Records a favourite by key; the one-argument constructor sets the inherited key.
 */
package nl.solrera.festivalapp.festivalobjects;

public class MyFestivalFavorite extends FestivalItem
{
    public MyFestivalFavorite()
    {

    }
    public MyFestivalFavorite(String _id)
    {
        key = _id;
    }
}
