package telsaria;

import java.util.Vector;

/**
 * DXFObject represents an element of the dxf file
 * it encapsulates name and a vector of objects
 *
 */
public interface DXFObject
{
    /**
     * For DXFPair leaves, name() is empty and objects() is null.
     */
    public String name();
    public Vector<DXFObject> objects();
    /**
     * Writes this element as DXF text into the buffer, each code line followed by its value line.
     */
    public void appendDXFStringToStringBuffer(StringBuffer sb);
    public void printObjects();
}
