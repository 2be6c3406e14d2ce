/*
 * Collects entities from a pair stream: each code 0 pair starts a new DXFEntity named by its
 * value, and every later pair goes to that entity until the next code 0.
 */
package telsaria;

import java.util.Enumeration;

public class DXFEntities extends DXFSection {

    DXFEntity _current;

    public DXFEntities(String name) {
        super(name);
    }
    
    public void addObject(String value, int code)
    {
        if (code == 0) {
            _current = new DXFEntity(value);
            objects().addElement(_current);
        }
        else {
            // Pairs that arrive before any code 0 are dropped.
            if (_current != null) {
                _current.addObject(value, code);
            }
        }
    }
    
    public void addEntity(DXFEntity e)
    {
        objects().addElement(e);
    }

    public void addEntity(LXDXFJObject e)
    {
        objects().addElement(e);
    }


    public void printObjects() {
        System.out.println("ENTITIES " + name());
        Enumeration en = objects().elements();
        DXFObject c;
        while (en.hasMoreElements()) {
            c = (DXFObject) en.nextElement();
            c.printObjects();
        }
        System.out.println("===");
    }
}
