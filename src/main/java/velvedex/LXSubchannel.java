/*
 * Describes one part of a patched fixture: an offset, optional key and use, a byte resolution,
 * home and park values and an optional DMX table, plus the address and level from LXPatchElement.
 * It can copy itself, write itself as an XML "sc" element, and write channel and level labels into
 * two parallel string vectors. Slot 0 of those vectors holds DMX address 1. Subindex 0 is labelled
 * with the plain channel number, and any other subindex as channel.subindex.
 */
package velvedex;

import ALVIDOR.XMLObject;

import java.util.Vector;

import jlx.CTStringUtil;
import jlx.LXDMXTable;

public class LXSubchannel extends LXPatchElement {


    public int subindex;
    public int offset;
    public int resolution;
    public String key;
    public String use;
    public boolean externalIntensity;
    public double home;
    public double park;
    public LXDMXTable values;


    public Object clone()
    {
        LXSubchannel sc = new LXSubchannel();
        sc.address=address;
        sc.level=level;
        sc.subindex=subindex;
        sc.offset=offset;
        sc.resolution=resolution;
        sc.key=key;
        sc.use=use;
        sc.home=home;
        sc.park=park;
        sc.externalIntensity=externalIntensity;

        // Values is cloned, while the other fields are copied as plain values.
        if (values!=null)
            sc.values= (LXDMXTable) values.clone();

        return sc;
    }

        
    
    public LXSubchannel() {
        super();
        address=0;
        level=100;
        subindex=0;
        home=0; 
        // A negative park means no park value, so xmlobject leaves the park child out.
        park=-1;
        resolution=1;
        key=null;
        use=null;
        values=null;
        externalIntensity=false;
    }
    
    public static LXSubchannel subchannelWithSubindex(int si)
    {
        LXSubchannel sc = new LXSubchannel();
        sc.subindex=si;
        return sc;
    }

    public XMLObject xmlobject() 
    {
        XMLObject r = new XMLObject("sc");
        r.addAttributeChild("si", subindex);
        r.addChild("d", offset);
        if (key!=null) r.addChild("k", key);
        // Optional children are written only when they differ from the constructor defaults:
        // resolution 1, home 0, park below 0 and level 100.
        if (resolution > 1) r.addChild("bytes", resolution);
        if (home!=0) r.addChild("home", home);
        if (park>=0) r.addChild("park", park);
        if (level!=100.0) r.addChild("level", level);
        if (use!=null) r.addChild("use", use);

        if (values!=null) {
            r.adoptChild(values.xmlobject());
        }

        return r;
    }

    public void addPatchToArray(Vector<String> arr, Vector<String> larr, int cn, boolean hex)
    {
        // if address is > 0
        if (address > 0) { 
            // Addresses start at 1 and slots at 0, so address 1 writes slot 0. Address 0 means
            // unpatched and writes nothing.
            int ai = address-1;
            CTStringUtil.replaceElementAtIndexInStringVector( Integer.toString(cn), ai, arr );
            CTStringUtil.replaceElementAtIndexInStringVector( stringWithLevel(level, hex), ai, larr );    
        }
    }

    public void addExtendedPatchToArray(Vector<String> arr, Vector<String> larr, int cn, boolean hex)
    {
        if (subindex == 0) {
            addPatchToArray(arr, larr, cn, hex);
            // the fine byte of a 16 bit channel sits at the slot after the patched address
            if (resolution == 2 && address > 0) {
                // Slot address is the one after address-1. For example, channel 12 at address 5
                // with resolution 2 writes "12" at slot 4 and "12.500" at slot 5, with level label
                // "100".
                CTStringUtil.replaceElementAtIndexInStringVector(Integer.toString(cn) + ".500", address, arr);
                CTStringUtil.replaceElementAtIndexInStringVector("100", address, larr);
            }
        }
        else {
            if (address > 0) {  // address is not 0, index is not 0... 
                int ai = address-1;
                CTStringUtil.replaceElementAtIndexInStringVector(Integer.toString(cn) + "." + Integer.toString(subindex), ai, arr);
                CTStringUtil.replaceElementAtIndexInStringVector(stringWithLevel(level, hex), ai, larr);    
                if (resolution == 2) {
                    ai++;
                    // The second byte is labelled with subindex+500, so subindex 2 on channel 7
                    // gives "7.502" in the slot after the main one.
                    CTStringUtil.replaceElementAtIndexInStringVector(Integer.toString(cn) + "." + Integer.toString(subindex + 500), ai, arr);
                    CTStringUtil.replaceElementAtIndexInStringVector("100", ai, larr);
                }
            }
        }
    }


    /**
     * Sets address and level only when sc is this object, and then returns true. For any other
     * subchannel it returns true when this address differs from the given one and false when they
     * match.
     */
    public boolean patchAddress(int address, double level, LXSubchannel sc)
    {
        if (sc == this) {
            this.address = address;
            this.level = level;
            return true;
        }
        else if (this.address != address) return true;
        return false;

    }

    static public String stringWithLevel(double level, boolean hex)
    {
        if (hex)
            return CTStringUtil.hexWithLevel(level);
        // Decimal labels round to the nearest whole number, so level 49.5 gives "50".
        return Integer.toString((int) Math.round(level));
    }
}
