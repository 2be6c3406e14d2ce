/*
 * A text field whose text is kept not in the field itself but in the document's LXDocumentInfo,
 * under the key held in _field. text() reads that value, and setText writes it back and asks the
 * inspector to refresh. _initialized keeps setText from writing anything until the field key has
 * been set.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Font;

public class LXDocumentInfoTextField extends LXTextField {

	String _field;
	boolean _initialized = false;

    public LXDocumentInfoTextField(LXShapeContainer c, String k) {
    	super (c);
    	
    	setField(k);
    	_isCreating = false;
    	_initialized = true;	// after setField
    }
    
    /**
     * Locking is lifted and _isCreating is set while the draw point, alignment, font and field key
     * are read, and both are restored at the end. A font is applied only when both size and name
     * are present. The style defaults to PLAIN, and the size is cut to an int, so 12.7 becomes 12.
     */
    public LXDocumentInfoTextField(XMLObject r, LXShapeContainer c) {
    	super (r, c);
    	
    	boolean savelocked = locked();
    	setLocked(false);
    	_isCreating = true;
    	
    	XMLObject x;
    	
    	x = r.queryOne("<shape><drawptx>");
        if (x != null) {
        	float fx = x.getFloatData();
            x = r.queryOne("<shape><drawpty>");
            if (x != null)
	        	setDrawPoint(fx, layer().flipIfNeeded(x.getFloatData()));
        }

        x = r.queryOne("<shape><align>");
        if (x != null)
            setAlignment(x.getIntData());
        
        x = r.queryOne("<shape><font_size>");
        if (x != null) {
        	float fx = x.getFloatData();
            x = r.queryOne("<shape><font_name>");
            if (x != null) {
            	String fn = x.getData();
                x = r.queryOne("<shape><font_style>");
                if (x != null)
                	setDirectFont(new Font(fn, x.getIntData(), (int)fx));
                else
                	setDirectFont(new Font(fn, Font.PLAIN, (int)fx));
            }
        }
        
        x = r.queryOne("<shape><field_key>");
        if (x != null)
        	setField(x.getData());
        
        _isCreating = false;
    	_initialized = true;	// after setField
        finishXMLInit();
        setLocked(savelocked);
    }
	
	/**
	 * field_key is saved so that the XML constructor can find the same document info entry again.
	 */
	public XMLObject xmlobject() {
        XMLObject root = super.xmlobject();
        root.addChild("field_key", field());
        return root;
    }
	
	public void addClassToXML(XMLObject r) {
        r.addChild("class", "LXDocumentInfoTextField");
    }

	public String field() { return _field; }
    public void setField(String k) { _field = k; }

    /**
     * The result is null when the field key is null or not one of the docinfo keys.
     */
    public String text() {
    	return document().documentInfo().infoForKey(field());
    }
    /* The text lives in the document info: store it there and have the
     * inspector refresh. Nothing is stored until the field is initialized. */
    public void setText(String t) {
    	if (_initialized) {
	    	document().documentInfo().setInfoForKey(t, field());
			document().frame().inspector().updateDocumentInfo(document(), true);
		}
		updateDrawPoint();
		repaint();
    }
    
}
