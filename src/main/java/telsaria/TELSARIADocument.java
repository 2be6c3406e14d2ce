package telsaria;

/**
 * Holds the parsed sections. Each stays null until its setter is called.
 */
public class TELSARIADocument {

    TELSARIAEntities _entities;
    TELSARIAHeaderEntries _header;
    TELSARIATables _tables;
    TELSARIABlocks _blocks;
    TELSARIAObjects _dxfobjects;

    public static int ACAD_R12 = 1009;
    public static int ACAD_R13 = 1012;
    public static int ACAD_2000 = 1015;

    public TELSARIADocument()
    {
    }

    public TELSARIAEntities entities() { return _entities; }
    public void setEntities(TELSARIAEntities es) { _entities = es; }

    public TELSARIAHeaderEntries headerEntries() { return _header; }
    public void setHeaderEntries(TELSARIAHeaderEntries h) { _header = h; }

    public TELSARIATables tables() { return _tables; }
    public void setTables(TELSARIATables t) { _tables = t; }

    public TELSARIABlocks blocks() { return _blocks; }
    public void setBlocks(TELSARIABlocks b) { _blocks = b; }

    public TELSARIAObjects dxfobjects() { return _dxfobjects; }
    public void setDXFObjects(TELSARIAObjects os) { _dxfobjects = os; }
   
 }
