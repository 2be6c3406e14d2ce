/*
 * Holds one DXF block, with its own header pairs (such as layer and name) in the inherited list
 * and a separate DXFEntities list for the shapes inside it. The parser sends each pair to one list
 * or the other, and writing emits BLOCK, the header, the inner entities, then ENDBLK.
 */
package telsaria;

import java.util.Enumeration;

import jlx.CTStringUtil;

public class DXFBlock extends DXFAcDbEntity implements DXFObject {

    public static boolean DONOT_ADD2entities = false;
    public static boolean DO_ADD2entities = true;

    DXFEntities _entities;

    public DXFBlock(String name) 
    {
        super(name, 0);
        _entities = new DXFEntities("blk ents");
    }
    
    public DXFBlock(String name, int handle) 
    {
        super(name, handle);
        _entities = new DXFEntities("blk ents");
    }

    /**
     * When add2ents is true the pair goes to the inner entities list, where a code 0 pair starts a
     * new entity; otherwise it stays with the block's own pairs.
     */
    public void addObject(String value, int code, boolean add2ents)
    {
        if(add2ents) _entities.addObject(value, code);
        else addObject(value, code);
    }

    public DXFEntities entities() {
        return _entities;
    }

    /**
     * The name is read from group code 2, not from the constructor, so a block created as "BLOCK"
     * by the parser still reports its real block name.
     */
    public String name()
    {
        return valueForCode(2);
    }

    public void printObjects() {
        System.out.println("BLOCK " + name());
        Enumeration en = objects().elements();
        while (en.hasMoreElements()) {
            DXFObject cobj = (DXFObject) en.nextElement();
            cobj.printObjects();
        }
        entities().printObjects();
        System.out.println("---");
    }

    
    public void appendDXFStringToStringBuffer(StringBuffer sb) 
    {
        sb.append("0\nBLOCK\n100\nAcDbEntity\n5\n"+handleHexString()+"\n8\n"+valueForCode(8)+"\n");
        sb.append( "100\nAcDbBlockBegin\n2\n"+name()+"\n70\n0\n");
        sb.append( "10\n0\n20\n0\n30\n0\n3\n"+name()+"\n");
        entities().appendInnerDXFToStringBuffer(sb);
        // ENDBLK takes handle _handle+1, so a block with handle 32 ends with handle 33, and that
        // number must not go to any other object.
        sb.append( "0\nENDBLK\n5\n"+CTStringUtil.int2hexStr(_handle+1)+"\n100\nAcDbEntity\n8\n0\n100\nAcDbBlockEnd\n");
    }

}
