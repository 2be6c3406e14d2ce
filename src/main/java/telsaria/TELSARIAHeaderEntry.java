package telsaria;

public class TELSARIAHeaderEntry extends TELSARIASection {

    public TELSARIAHeaderEntry(String name) {
        super(name);
    }
  
    public void appendDXFStringToStringBuffer(StringBuffer ms)
    {
        // Writes code 9 with the variable name before its pairs, which matches the way
        // TELSARIAHeaderEntries starts an entry.
        ms.append("9\n" + name()+"\n");
        appendInnerDXFToStringBuffer(ms);
    }   

}
