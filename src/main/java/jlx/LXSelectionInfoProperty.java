/*
 * Collects one keyed value across several selected objects and also tracks whether those objects
 * show a text field. The field status starts at -1 (unset). The first reported status is kept, and
 * a later differing one turns it into 2 (mixed). Same-key properties are merged through
 * canAbsorbProperty, which combines both the value and the field status.
 */
package jlx;

public class LXSelectionInfoProperty extends LXSelectionProperty 
{
    int _textfieldstatus = -1;

    public LXSelectionInfoProperty()
    {
        super(); // LXSelectionProperty
    }

    public LXSelectionInfoProperty (String key, String value)
    {
        super(key, value); // LXSelectionProperty
    }

    public LXSelectionInfoProperty (String key, String value, boolean hasfield)
    {
        super(key, value); // LXSelectionProperty
        setHasTextField(hasfield);
    }

    public LXSelectionInfoProperty (LXSelectionInfoProperty sp)
    {
        super(sp);
        // The new object's status is still -1, so this copies the source status unchanged,
        // including 2.
        setTextFieldStatus(sp.textFieldStatus());
    }

    public int textFieldStatus()
    {
        return _textfieldstatus;
    }
    

    public boolean hasTextField()
    {
        // Both 1 (has a field) and 2 (mixed) count as true; 0 and the unset -1 do not.
        if (textFieldStatus() > 0) return true;
        return false;
    }
    

    public void setTextFieldStatus(int i)
    {
        // -1 means not yet set; responses that disagree mark the status as mixed (2)
        if (_textfieldstatus == -1)
        {
            _textfieldstatus = i;
        }
        else if (_textfieldstatus != i)
        {
            _textfieldstatus = 2;
        }
    }

    public void setHasTextField(boolean b)
    {
        if (b)
            setTextFieldStatus(1);
        else
            setTextFieldStatus(0);
    }

    public boolean canAbsorbProperty(LXSelectionProperty sp)
    {
        String spk = sp.key();
        if (spk != null && spk.equals(key()))
        {
            replyWithValue(sp.value());
            // A same-key property must be an LXSelectionInfoProperty or this cast throws
            // ClassCastException; for example, this at 1 absorbing one at 0 ends at 2.
            setTextFieldStatus(((LXSelectionInfoProperty)sp).textFieldStatus());
            return true;
        }
        return false;
    }
}
// end LXSelectionInfoProperty
