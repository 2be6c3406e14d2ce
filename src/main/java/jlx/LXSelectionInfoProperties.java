package jlx;

/**
 * Info properties of the selection: filled through addToInfoProperties instead of the
 * inspectable properties, so every entry is an LXSelectionInfoProperty.
 */
public class LXSelectionInfoProperties extends LXSelectionProperties
{
    public LXSelectionInfoProperties()
    {
    }

    public LXSelectionInfoProperties(LXSelectionManager sm)
    {
        super(sm);
    }

    public void setSelectionManager(LXSelectionManager sm)
    {
        _selectionmgr = sm;
        // Cleared first so that a new manager replaces the entries instead of adding to them.
        properties().removeAllElements();
        _selectionmgr.addToInfoProperties(this);
    }
}
