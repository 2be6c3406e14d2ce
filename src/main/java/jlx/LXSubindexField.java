/*
 * Holds a property field's subindex, abbreviation and "gdtf" attribute names, reading each from an
 * optional XML child and writing it back only when set. mergeFieldProperties copies all three from
 * another field outright. updateFieldProperties always takes the subindex, but fills the
 * abbreviation and attribute names only where this field has none.
 */
package jlx;

import ALVIDOR.XMLObject;

public class LXSubindexField extends LXPropertyField
{
    public static final boolean SAVE_FIELD = false;
    public static final boolean DONT_SAVE_FIELD = true;
    int _subindex = 0;
    String abbr;
    public String attribute_names;
    public boolean mark = false;

    public LXSubindexField()
    {
        super();
        abbr = null;
        attribute_names = null;
    }

    /**
     * Each child is optional; a missing one leaves the subindex at 0 or the string null.
     */
    public LXSubindexField(XMLObject x)
    {
        super(x);
        XMLObject xc = x.oneChildWithIdent("subindex");
        if (xc != null)
            setSubindex(xc.getIntData());
        xc = x.oneChildWithIdent("abbr");
        if (xc != null)
            abbr = xc.getData();
        xc = x.oneChildWithIdent("gdtf");
        if (xc != null)
            attribute_names = xc.getData();
    }

    public XMLObject xmlobject()
    {
        XMLObject root = super.xmlobject();
        // A subindex of 0 or less is not written, so it reads back as 0.
        if (subindex() > 0)
            root.addAttributeChild("subindex",subindex());
        if (abbr != null)
            root.addAttributeChild("abbr",abbreviation());
        if (attribute_names != null)
            root.addAttributeChild("gdtf",attribute_names);
        return root;
    }

    public int subindex()
    {
        return _subindex;
    }

    public void setSubindex(int si)
    {
        _subindex = si;
    }

    public String abbreviation()
    {
        return abbr;
    }

    public void setAbbreviation(String abbreviation)
    {
        this.abbr = abbreviation;
    }

    public void mergeFieldProperties(LXPropertyField field)
    {
        super.mergeFieldProperties(field);
        // The field must be an LXSubindexField, or the cast throws ClassCastException. Null values
        // are copied too, clearing this field's own.
        setSubindex(((LXSubindexField)field).subindex());
        setAbbreviation(((LXSubindexField)field).abbreviation());
        attribute_names = ((LXSubindexField)field).attribute_names;
    }

    public void updateFieldProperties(LXPropertyField field)
    {
        super.updateFieldProperties(field);
        setSubindex(((LXSubindexField)field).subindex());
        // Keeps an abbreviation already set here and fills only a null one from the other field.
        if (abbr == null)
            setAbbreviation(((LXSubindexField)field).abbreviation());
        if (attribute_names == null)
            attribute_names = ((LXSubindexField)field).attribute_names;
    }
}
