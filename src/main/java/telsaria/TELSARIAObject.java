package telsaria;

import java.util.Vector;

/**
 * TELSARIAObject represents an element of the dxf file
 * it encapsulates name and a vector of objects
 *
 */
public interface TELSARIAObject
{
    /**
     * For TELSARIAPair leaves, name() is empty and objects() is null.
     */
    public String name();
    public Vector<TELSARIAObject> objects();
    public void appendDXFStringToStringBuffer(StringBuffer sb);
    public void printObjects();
}
