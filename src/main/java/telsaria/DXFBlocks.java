/*
 * Parses the BLOCKS section from a stream of code/value pairs into DXFBlock objects and finds them
 * by name. A code 0 BLOCK pair opens a new current block, and ENDBLK closes it. Any other code 0
 * pair switches all later pairs into that block's entities.
 */
package telsaria;

import java.util.Enumeration;
import java.util.Vector;

public class DXFBlocks extends DXFSection {

    Vector <DXFBlock> _blocks;
    DXFBlock _current;
    /**
     * Stays false until the first code 0 pair other than BLOCK, so a block's header pairs land on
     * the block itself.
     */
    boolean add_to_entities;

    public DXFBlocks(String name) {
        super(name);
        _blocks = new Vector<DXFBlock>();
        _current = null;
        add_to_entities = false;
    }

    public void addObject(String value, int code)
    {
        if (code == 0 ) {
            if (value.equals("BLOCK")) {
                _current = new DXFBlock(value);
                objects().addElement(_current);
                return;
            }
            else if (value.equals("ENDBLK")) {
                add_to_entities = false;
                _current = null;
                return;
            }
            add_to_entities = true;
        }
        // Pairs that come outside a BLOCK/ENDBLK span are dropped.
        if (_current != null) {
            _current.addObject(value, code, add_to_entities);
        }
    }


    public DXFBlock blockWithName(String name) 
    {
        Enumeration ve = objects().elements();
        DXFBlock cb;

        while (ve.hasMoreElements()) {
            cb = (DXFBlock) ve.nextElement();
            // The match ignores case and returns the first matching block, or null when none
            // matches.
            if (cb.name().compareToIgnoreCase(name) == 0) return cb;
        }
        return null;
    }

    public void printObjects() {
        System.out.println("BLOCKS " + name());

        Enumeration ve = objects().elements();
        DXFBlock cb;

        while (ve.hasMoreElements()) {
            cb = (DXFBlock) ve.nextElement();
            cb.printObjects();
        }
        System.out.println("===");
    }
}
