/*
 * Represents one named value gathered from the objects in a selection, along with flags describing
 * how they answered. Each answer goes through replyWithValue: the first non-null answer becomes
 * the value, a later differing one marks multiple values, and a null answer marks a missing
 * response. canAbsorbProperty feeds in another property's value when the keys match. The label
 * helpers turn the multiple-values flag into a "..." marker.
 */
package jlx;

public class LXSelectionProperty
{
    /**
     * The value stays null until a non-null reply arrives, unless it was set at construction.
     */
    String _object = null;
    String _key = null;
    boolean _multi_values = false;
    boolean _response = false;
    boolean _no_response = false;

    public LXSelectionProperty ()
    {
        _key = "";
    }

    public LXSelectionProperty (String key, String value)
    {
        _key = key;
        _object = value;
    }
    

    /** Copy */
    public LXSelectionProperty (LXSelectionProperty sp)
    {
        setKey(sp.key());
        setValue(sp.value());
        setHasMultipleValues(sp.hasMultipleValues());
        setHasResponse(sp.hasResponse());
        setHasNoResponse(sp.hasNoResponse());
    }

    public String key()
    {
        return _key;
    }

    public void setKey(String k)
    {
        _key = k;
    }

    public String value()
    {
        return _object;
    }

    public void setValue(String v)
    {
        _object = v;
    }

    public void replyWithValue(String v)
    {
        // null means nobody responded for this property.
        // Note that empty string "" means this property responded, but there was no value.
        if (v != null)
        {
            setHasResponse(true);
            String sob = value();
            if (sob != null)
            {
                if (!v.equals(sob))
                {
                    // The first value is kept: replies "a" then "b" leave the value "a" with
                    // multiple values set, and a later null reply also sets no-response, making
                    // hasMixedResponse true.
                    setHasMultipleValues(true);
                }
            }
            else
            {
                // there was no previous value set
                setValue(v);
            }
        }
        else
        {
            setHasNoResponse(true);
        }
    }
    

    public boolean hasMultipleValues()
    {
        return _multi_values;
    }
    

    public void setHasMultipleValues(boolean b)
    {
        _multi_values = b;
    }

    public boolean hasResponse()
    {
        return _response;
    }
    

    public void setHasResponse(boolean b)
    {
        _response = b;
    }

    public boolean hasNoResponse()
    {
        return _no_response;
    }
    
    public void setHasNoResponse(boolean b)
    {
        _no_response = b;
    }

    public boolean hasMixedResponse()
    {
        if (_response && _no_response) return true;

        return false;
    }

    public String humanKeyUsingDatabase(LXDatabaseManager dbm)
    {
        return dbm.humanKeyForGraphicKey(key());
    }

    public String humanKeyForTable(LXDatabaseManager dbm)
    {
        String rs;

        rs = humanKeyUsingDatabase(dbm);
        
        // Example: a key mapped to "Width" with differing values gives "Width (...)".
        if (hasMultipleValues())
            rs += " (...)";

        return rs;
    }

    public String textForLabel()
    {
        if (hasMultipleValues())
            return "...";

        return "";
    }    

    public String textForLabel(String label)
    {
        if (hasMultipleValues())
            return label + "...";

        return label;
    }

    public String textForLabel(String label, String suffix)
    {
        // With multiple values the suffix is dropped: ("Size ", "pt") gives "Size ..." instead of
        // "Size pt".
        if (hasMultipleValues())
            return label + "...";

        return label + suffix;
    }


    public boolean canAbsorbProperty(LXSelectionProperty sp)
    {
        String spk = sp.key();
        // Only equal, non-null keys merge; a null key on sp is never absorbed.
        if (spk != null && spk.equals(key()))
        {
            replyWithValue(sp.value());
            return true;
        }
        return false;
    }
}
// end LXSelectionProperty
