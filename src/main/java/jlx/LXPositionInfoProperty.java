/*
 * Selection info property whose human-readable key is found by looking up its key with the
 * database manager's position-info lookup.
 */
package jlx;

public class LXPositionInfoProperty extends LXSelectionInfoProperty
{
    public LXPositionInfoProperty(String k, String hk, boolean r)
    {
        super(k, hk, r);
    }
    
    public LXPositionInfoProperty(LXLightInfoProperty sp)
    {
        super(sp);
    }
    
    public String humanKeyUsingDatabase(LXDatabaseManager dbm)
    {
        return(dbm.humanKeyForPositionInfoKey(key()));
    }
}
