/*
 * Builds the field from XML, from its key, hkey and rpt children, and writes it back to XML. A
 * missing rpt child reads as reportable, so the writer only stores rpt when the field is not
 * reportable.
 */
package jlx;

import ALVIDOR.XMLObject;

/**
 * Holds the key, human key and reportable flag of a property field.
 */

public class LXPropertyField
{
    String _key;
    String _hkey;
    boolean _reportable;
    
    public LXPropertyField()
    {
        super();
        setKey("");
        setHumanKey("");
    }
    
    /**
     * Missing key or hkey children become empty strings rather than null.
     */
    public LXPropertyField(XMLObject x)
    {
        super();
        XMLObject xc = x.oneChildWithIdent("key");
        if(xc != null){
            setKey(xc.getData());
        }
        else{
            setKey("");
        }
        // human key
        xc = x.oneChildWithIdent("hkey");
        if(xc != null){
            setHumanKey(xc.getData());
        }
        else{
            setHumanKey("");
        }
	// reportable
        xc = x.oneChildWithIdent("rpt");
        if(xc != null){
            setReportable(xc.getBooleanData());
        }
        else{
            setReportable(true);
        }
    }
    
    public String toString()
    {
        return("key = " + key() + " | " + "human key = " + humanKey());
    }
    
    public XMLObject xmlobject()
    {
        XMLObject root = new XMLObject("pfield");
        root.addAttributeChild("key",key());
        root.addAttributeChild("hkey",humanKey());
	// Writes rpt only for the non-default case, as "n", matching the reader's default of true.
	if(reportable() == false){
	    root.addChild("rpt","n");
	}
        return(root);
    }
    
    public boolean reportable()
    {
        return(_reportable);
    }
    
    public void setReportable(boolean r)
    {
        _reportable = r;
    }
    
    public String key()
    {
        return(_key);
    }
    
    public void setKey(String k)
    {
        _key = k;
    }
    
    public String humanKey()
    {
        return(_hkey);
    }
    
    public void setHumanKey(String hk)
    {
        _hkey = hk;
    }
    
    /**
     * Copies only the human key and the reportable flag; this field keeps its own key.
     */
    public void mergeFieldProperties(LXPropertyField mf)
    {
        setHumanKey(mf.humanKey());
        setReportable(mf.reportable());
    }
    
    public void updateFieldProperties(LXPropertyField mf)
    {
    }
}
