package telsaria;

import java.util.Enumeration;

/**
 * Without a handle argument the handle is 0. The name is whatever the caller passes, such as a
 * code 0 value.
 */
public class DXFEntity extends DXFAcDbEntity {
    public DXFEntity(String name)
    {
        super(name, 0);
    }
    public DXFEntity(String name, int handle)
    {
        super(name, handle);
    } 
    /**
     * Casts every child to DXFPair, so adding any other object type here makes printing fail.
     */
    public void printObjects() {
        System.out.println("ENTITY " + name());
        Enumeration en = objects().elements();
        DXFPair c;
        while (en.hasMoreElements()) {
            c = (DXFPair) en.nextElement();
            System.out.println(c.code()+" "+c.value());
        }
        System.out.println("---");
    }
}
