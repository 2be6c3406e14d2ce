package jlx;

import ALVIDOR.XMLObject;

import java.util.Enumeration;

/**
 * All the properties associated with an info shape.
 * @see LXInfoShape
 * @see LXInfoPropertyField
 */
public class LXInfoPropertyFields extends LXSubindexFields {
    
    LXInfoPropertyFields(XMLObject x) {
        super(x);
    }
    
    // the xml constructor routine calls this - return the proper subtype
    @Override
    public LXPropertyField propertyFieldWithXMLObject(XMLObject x) {
        // Makes the inherited XML loading build info fields instead of plain property fields.
        return new LXInfoPropertyField(x);
    }
    
    /**
     * Return whether the property for the key is hidden.
     */
    public boolean hiddenForKey(String k) {
        // Unknown keys are reported as not hidden, so unlisted properties stay visible.
        LXInfoPropertyField pf = (LXInfoPropertyField)fieldForKey(k);
        if (pf != null) return pf.hidden();
        return false;
    }
    
    /**
     * Return the category in which the info property field is grouped.
     */
    public int categoryForKey(String k) {
        // Unknown keys get 255 so they match no category in the 0 to 6 range.
        LXInfoPropertyField pf = (LXInfoPropertyField)fieldForKey(k);
        if (pf != null) return pf.category();
        return 255; // big number, shouldn't make sense as category number
    }
    
    /**
     * Return whether this info property is a single instance
     */
    public boolean singleForKey(String k) {
        LXInfoPropertyField pf = (LXInfoPropertyField)fieldForKey(k);
        if (pf != null) return pf.single();
        return false;
    }
    
    /**
     * Return whether this info property is numeric in nature, and so should be treated "numerically".
     */
    public boolean numericForKey(String k) {
        LXInfoPropertyField pf = (LXInfoPropertyField)fieldForKey(k);
        if (pf != null) return pf.numeric();
        return false;
    }
    
    /**
     * Make sure that properties with categories >= the input number are "re-hidden".
     */
    public void insureCategoryExists(int numberOfCategories) {
        // With n categories the valid codes are 0 to n-1. For n = 4, codes 4 and up become 0 and
        // are hidden.
        Enumeration<LXPropertyField> en = fields().elements();
        while (en.hasMoreElements()) {
            LXInfoPropertyField pf = (LXInfoPropertyField)en.nextElement();
            if (pf.category() >= numberOfCategories) {
                pf.setCategory(0);
            }
        }
    }


}
