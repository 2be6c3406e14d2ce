/*
 * Writes a DXF entity that carries a numeric handle: group code 0 with the entity name, code 5
 * with the handle, the AcDbEntity subclass marker, then the section's own pairs.
 */
package telsaria;

import jlx.CTStringUtil;

public class DXFAcDbEntity extends DXFSection {
    int _handle;
    public DXFAcDbEntity(String name, int handle)
    {
        super(name);
        _handle = handle;
    }

    public int handle() { return _handle; }
    public String handleHexString() {
        return CTStringUtil.int2hexStr(_handle);
    }

    public void appendDXFStringToStringBuffer(StringBuffer ms)
    {
        ms.append( "0\n" + name() + "\n5\n"+handleHexString()+"\n100\nAcDbEntity\n");
        appendInnerDXFToStringBuffer(ms);
    }

}
