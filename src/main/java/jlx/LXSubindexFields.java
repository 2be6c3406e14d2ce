/*
 * Holds a list of subindex-keyed property fields and adds lookups by subindex, by key and by
 * attribute name, plus sorting by subindex and selective saving. Every element of fields() is cast
 * to LXSubindexField, so the list must hold only that type, which propertyFieldWithXMLObject
 * provides. A selective save runs in order: markAllUnsaved sets every mark, markToSaveFieldWithKey
 * clears the marks of the fields to keep, and xmlobject with encodeMarkedOnly set writes only the
 * unmarked ones. The class is its own Comparator, used by sortBySubindex.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

// for fields that are indexed by subindex
public class LXSubindexFields extends LXPropertyFields implements Comparator<LXPropertyField>{
    
    public LXSubindexFields(){ super(); }
    
    LXSubindexFields(XMLObject x){ super(x); }
    
    /**
     * With encodeMarkedOnly set, builds a "fields" element holding only fields whose mark is
     * false, meaning those cleared by markToSaveFieldWithKey; otherwise it defers to the inherited
     * encoding.
     */
    public XMLObject xmlobject(){
        if (encodeMarkedOnly){
            XMLObject root = new XMLObject("fields");
            Enumeration<LXPropertyField> en = fields().elements();
            while(en.hasMoreElements()){
                LXSubindexField pf = (LXSubindexField)en.nextElement();
                if (!pf.mark){
                    root.adoptChild(pf.xmlobject());
                }
            }
            return root;
        }
        return super.xmlobject();
    }
    
    /**
     * Makes an LXSubindexField from an XML element; the casts throughout this class need every
     * field to be of that type.
     */
    public LXPropertyField propertyFieldWithXMLObject(XMLObject x){
        return new LXSubindexField(x);
    }

    /**
     * Merges through the inherited three-argument merge, then reorders the merged list by
     * ascending subindex only when sort is true.
     */
    public void mergeFieldsFromLXPropertyFields(LXPropertyFields mflds, boolean replace, boolean update, boolean sort){
        super.mergeFieldsFromLXPropertyFields(mflds, replace, update);
        if (sort){
            sortBySubindex();
        }
    }

    /**
     * Orders by subindex alone: 3 against 7 gives -1, and equal subindexes give 0, so
     * Collections.sort keeps such fields in their existing order.
     */
    public int compare(LXPropertyField a, LXPropertyField b){
        if (((LXSubindexField)a).subindex()>((LXSubindexField)b).subindex()){
            return 1;
        } else if (((LXSubindexField)a).subindex()==((LXSubindexField)b).subindex()){
            return 0;
        }
        return -1;
    }
    
    public void sortBySubindex(){
        Collections.sort(fields(), this);
    }
    
    /**
     * First step of a selective save: flags every field so none is written until
     * markToSaveFieldWithKey clears its mark.
     */
    public void markAllUnsaved(){
        Enumeration<LXPropertyField> en = fields().elements();
        while(en.hasMoreElements()){
            LXSubindexField pf = (LXSubindexField)en.nextElement();
            pf.mark = true;
        }
    }
    
    /**
     * A key with no field is ignored.
     */
    public void markToSaveFieldWithKey(String key){
        LXSubindexField pf = (LXSubindexField)fieldForKey(key);
        if (pf != null){
            pf.mark = false;
        }
    }

    /**
     * Returns 0 when no field has key k, so 0 doubles as the not-found value.
     */
    public int subindexForKey(String k){
        LXSubindexField pf = (LXSubindexField)fieldForKey(k);
        if (pf!=null){
            return pf.subindex();
        }
        return 0;
    }
    
    /**
     * Scans in list order and returns the subindex of the first field whose comma-separated
     * attribute_names holds an entry equal to aname, compared case-sensitively; -1 if none. E.g.
     * "Dimmer,Shutter" matches "Shutter" but not "shutter".
     */
    public int subindexForGDTFAttribute(String aname){
        Enumeration<LXPropertyField> en = fields().elements();
        while(en.hasMoreElements()){
            LXSubindexField pf = (LXSubindexField)en.nextElement();
            if (!CTStringUtil.isEmptyString(pf.attribute_names)){
                Vector<String> attrarr = CTStringUtil.substringsUsingSeperator(pf.attribute_names, ",");
                Enumeration<String> ens = attrarr.elements();
                while(ens.hasMoreElements()){
                    String astr = ens.nextElement();
                    if (astr.equals(aname)){
                        return pf.subindex(); // match
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Linear search for the first field with subindex si, or null; shared by the three getters
     * below.
     */
    LXSubindexField fieldForSubindex(int si){
        Enumeration<LXPropertyField> en = fields().elements();
        while(en.hasMoreElements()){
            LXSubindexField pf = (LXSubindexField)en.nextElement();
            if (pf.subindex()==si){
                return pf;
            }
        }
        return null;
    }

    /**
     * Returns null when no field has that subindex, which nextAvailableCustomSubindex uses as its
     * free-slot test.
     */
    public String keyForSubindex(int si){
        LXSubindexField pf = fieldForSubindex(si);
        if (pf!=null){
            return pf.key();
        }
        return null;
    }
    
    public String humanKeyForSubindex(int si){
        LXSubindexField pf = fieldForSubindex(si);
        if (pf!=null){
            return pf.humanKey();
        }
        return null;
    }

    public String abbreviationForSubindex(int si){
        LXSubindexField pf = fieldForSubindex(si);
        if (pf!=null){
            return pf.abbreviation();
        }
        return null;
    }
    
    /**
     * Appends without checking for a duplicate subindex or key; setFieldDictionaryWithFieldsArray
     * runs after the append so it sees the new field.
     */
    public void addCustomSubindexField(LXSubindexField nf){
        fields().addElement(nf);
        setFieldDictionaryWithFieldsArray();
    }
    
    /**
     * Searches upward from 1001 for the first subindex no field uses, within 1001-1499, 2001-2499,
     * 3001-3499 and 4001 upward. E.g. with 1001 and 1002 taken it returns 1003; with all of
     * 1001-1499 taken, 1499 steps to 1500, which the first range test moves to 2001.
     */
    public int nextAvailableCustomSubindex(){
        boolean found = false;
        int next = 1001;
        while(!found){
            String skey = keyForSubindex(next);
            if (skey==null){
                return next;
            }
            next++;
            if (next>1499 && next<2000){ next = 2001; } // jump 2000
            else if (next>2499 && next<3000){ next = 3001; } // jump 3000
            else if (next>3499 && next<4000){ next = 4001; } // jump 4000
        }
        return next;
    }

    /**
     * Read by xmlobject; false by default, so all fields are encoded.
     */
    public boolean encodeMarkedOnly = false;
}
