/*
 * Builds the DXF header as one entry per variable. Pairs after an entry opens are attached to that
 * entry. valueForVariable later finds an entry by name and reads one group code from it.
 */
package telsaria;

import java.util.Enumeration;

/**
 * Header Section
 *
 *  each entry starts with code 9 (the variable name), followed by its code/value pairs
 */


public class DXFHeaderEntries extends DXFSection {

   DXFHeaderEntry _current;

   public DXFHeaderEntries(String name) {
       super(name);
       _current = null;
   }

    public void addObject(String name, int code)
    {
        if (code == 9) {
            _current = new DXFHeaderEntry(name);
            objects().addElement(_current);
        }
        else {
            if (_current != null) {
                _current.addObject(name, code);
            }
            else {
                // A pair that comes before any variable name is only printed to standard output
                // and is otherwise lost.
                System.out.println("could not add current is null "+name+"( "+code+" )");
            }
        }
    }

    /**
     * Takes the code first, the reverse of addObject's order.
     */
    public void addObjectWithCode(int code, String value)
    {
        addObject(value, code);
    }

    public void addObjectWithCode(int code, int value)
    {
        // Integers are stored as decimal strings, so code 70 with value 3 adds the pair "3" under
        // code 70.
        addObject(Integer.toString(value), code);
    }


    public String valueForVariable(String name, int code)
    {
        Enumeration en = objects().elements();
        DXFHeaderEntry te = null;
        DXFObject cne;
        while (en.hasMoreElements()) {
            cne = (DXFObject) en.nextElement();
            // The name match ignores case, and only the first entry with a duplicate name is read.
            // Null comes back when no entry matches.
            if (cne.name().compareToIgnoreCase(name) == 0) {
                te = (DXFHeaderEntry) cne;
                break;
            }
        }
        if (te != null) {
            return te.valueForCode(code);
        }
        return null;

    }

    public void printObjects() {
        System.out.println("Header Entries");
        Enumeration en = objects().elements();
        DXFHeaderEntry c;
        while (en.hasMoreElements()) {
            c = (DXFHeaderEntry) en.nextElement();
            c.printObjects();
        }
    }

}
