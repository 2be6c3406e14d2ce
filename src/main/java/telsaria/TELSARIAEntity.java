package telsaria;

import java.util.Enumeration;

public class TELSARIAEntity extends TELSARIAAcDbEntity {
    public TELSARIAEntity(String name)
    {
        super(name, 0);
    }
    public TELSARIAEntity(String name, int handle)
    {
        super(name, handle);
    } 
    /**
     * Casts every child to TELSARIAPair, so adding any other object type here makes printing fail.
     */
    public void printObjects() {
        System.out.println("ENTITY " + name());
        Enumeration en = objects().elements();
        TELSARIAPair c;
        while (en.hasMoreElements()) {
            c = (TELSARIAPair) en.nextElement();
            System.out.println(c.code()+" "+c.value());
        }
        System.out.println("---");
    }
}
