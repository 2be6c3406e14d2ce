package telsaria;

/**
 * Writes the object's name with code 0 and its handle with code 5, then its inner pairs.
 */
public class LXDXFJObject extends TELSARIAAcDbEntity
{
    public LXDXFJObject(String name) 
    { 
        super(name, 0);
    }

    public LXDXFJObject(String name, int handle) 
    {
        super(name, handle);
    }


    public void appendDXFStringToStringBuffer(StringBuffer ms)
    {
        // Stuff the name and code, no special 
        // formatting for these types, following the spec.
        ms.append("0\n"+name()+"\n5\n"+handleHexString()+"\n");

        appendInnerDXFToStringBuffer( ms );
    }

}
