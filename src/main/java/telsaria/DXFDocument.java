/*
 * Holds the five sections of a DXF drawing (header, tables, blocks, entities and objects) as plain
 * references, each with a getter and a setter; a new document has all five null until they are
 * set.
 */
package telsaria;

public class DXFDocument {

    DXFEntities _entities;
    DXFHeaderEntries _header;
    DXFTables _tables;
    DXFBlocks _blocks;
    DXFObjects _dxfobjects;

    /**
     * Version constants named by release; nothing in this class reads them.
     */
    public static int ACAD_R12 = 1009;
    public static int ACAD_R13 = 1012;
    public static int ACAD_2000 = 1015;

    public DXFDocument()
    {
    }

    public DXFEntities entities() { return _entities; }
    public void setEntities(DXFEntities es) { _entities = es; }

    public DXFHeaderEntries headerEntries() { return _header; }
    public void setHeaderEntries(DXFHeaderEntries h) { _header = h; }

    public DXFTables tables() { return _tables; }
    public void setTables(DXFTables t) { _tables = t; }

    public DXFBlocks blocks() { return _blocks; }
    public void setBlocks(DXFBlocks b) { _blocks = b; }

    public DXFObjects dxfobjects() { return _dxfobjects; }
    public void setDXFObjects(DXFObjects os) { _dxfobjects = os; }
   
 }
