/*
 * Holds the document's show, venue and ld strings, each empty until set. They are read from and
 * written to the lxplot XML root, and can also be read or set by key ("docinfo_show",
 * "docinfo_venue", "docinfo_ld") for fields that display them.
 */
package jlx;

import ALVIDOR.XMLObject;

public class LXDocumentInfo {

	String _show;
	String _venue;
	String _ld;

    public LXDocumentInfo() {
    	_show = "";
    	_venue = "";
    	_ld = "";
    }
    
    /**
     * A missing element leaves the current value unchanged.
     */
    public void setupWithXMLRoot(XMLObject xr) {
    	XMLObject xo;

    	xo = xr.queryOne("<lxplot><show>");
    	if (xo != null)
    		setShow(xo.getData());
    	
    	xo = xr.queryOne("<lxplot><venue>");
    	if (xo != null)
    		setVenue(xo.getData());
    	
    	xo = xr.queryOne("<lxplot><ld>");
    	if (xo != null)
    		setLD(xo.getData());
    }

    public void addToXMLRoot(XMLObject xr) {
    	xr.addChild("show", show());
    	xr.addChild("venue", venue());
    	xr.addChild("ld", ld());
    }
    
    public String show() { return _show; }
    public void setShow(String s) { _show = s; }
    
    public String venue() { return _venue; }
    public void setVenue(String s) { _venue = s; }

    public String ld() { return _ld; }
    public void setLD(String s) { _ld = s; }

    /**
     * A null or unrecognised key gives null, and setInfoForKey ignores such keys.
     */
    public String infoForKey(String k) {
    	if (k != null) {
	    	if (k.equals("docinfo_show"))
	    		return show();
	    	else if (k.equals("docinfo_venue"))
	    		return venue();
	    	else if (k.equals("docinfo_ld"))
	    		return ld();
		}
		return null;
    }

    public void setInfoForKey(String v, String k) {
    	if (k != null) {
	    	if (k.equals("docinfo_show"))
	    		setShow(v);
	    	if (k.equals("docinfo_venue"))
	    		setVenue(v);
	    	if (k.equals("docinfo_ld"))
	    		setLD(v);
	    }
    }

}
