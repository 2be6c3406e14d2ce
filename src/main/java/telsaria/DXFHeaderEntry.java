package telsaria;

/**
 * One header variable, named by its code 9 value and holding the pairs that follow it.
 */
public class DXFHeaderEntry extends DXFSection {

    public DXFHeaderEntry(String name) {
        super(name);
    }
  
    public void appendDXFStringToStringBuffer(StringBuffer ms)
    {
        // Writes code 9 with the variable name before its pairs, which matches the way
        // DXFHeaderEntries starts an entry.
        ms.append("9\n" + name()+"\n");
        appendInnerDXFToStringBuffer(ms);
    }   

}
