/*
 * A line shape that carries an optional LXDimensionTextField as its length label and keeps that
 * label in step with itself. Moving, mirroring, rotating, scaling, drawing, hit-testing, SVG
 * output and XML output each handle the line through the superclass first and then pass the same
 * operation to the label when one exists. When the length or direction changes, or when a mouse-up
 * ends a drag, the label text is rewritten from the document world's ruler string for length() and
 * recentred on the midpoint of start() and end(). The label points back to its line through
 * setLine, which setLabel and setWithShape both call.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.Point2D;

public class LXDimensionLine extends LXLineShape {

	LXDimensionTextField _label;
	
    public LXDimensionLine(LXShapeContainer c) { super(c); }
    public LXDimensionLine(LXShapeContainer c, LXInspectorPanel clouseau)
    	{ super (c, clouseau); }

    /**
     * The label is read from a shape element nested under a label child, which is the same layout
     * that xmlobject writes, so a saved line reloads with its label.
     */
    public LXDimensionLine(XMLObject r, LXShapeContainer c) {
        super (r, c);
        
        XMLObject xo = r.queryOne("<shape><label><shape>");
        if (xo != null)
        	setLabel(new LXDimensionTextField(xo, c));
    }

    public XMLObject xmlobject() {
        XMLObject root = super.xmlobject();
        if (label() != null) {
	        XMLObject co = root.addChild("label");
	        co.adoptChild(label().xmlobject());
	    }
        return root;
    }
    
    public void addClassToXML(XMLObject r) {
        r.addChild("class", "LXDimensionLine");
    }
    
    /**
     * The path and the label are wrapped in one "g" group. Null is returned when neither of them
     * produced SVG, so an empty group is never emitted.
     */
    public XMLObject svgXML() {
		XMLObject root = new XMLObject("g");        
        XMLObject s_svg =  LXSVG.svgPathFromPath(path(), LXSVG.shapeStyleString(this));
        if (s_svg != null)
        	root.adoptChild(s_svg);
        
        if (label() != null) {
        	s_svg = label().svgXML();
        	if (s_svg != null)
        		root.adoptChild(s_svg);
        }
        
        if (root.children().size() > 0)
        	return root;

		return null;
    }
    
    public void setWithShape(LXShape s) {
    	super.setWithShape(s);
    	// Only the label is deep-copied here; the clone is then pointed back at this line so it
    	// does not keep following the source line. A source without a label leaves this label as is.
    	if (s instanceof LXDimensionLine) {
    		LXDimensionLine sl = (LXDimensionLine)s;
    		if (sl.label() != null) try {
	    		LXDimensionTextField dtf =
	    			(LXDimensionTextField)sl.label().clone();
	    		setLabel(dtf);
    			dtf.setLine(this);
    		} catch (CloneNotSupportedException e) { }

    	}
    }
    
    public void offsetLocation(float fx, float fy) {
    	super.offsetLocation(fx, fy);
        if (label() != null)
            label().offsetLocation(fx, fy);
    }

    /**
     * The label is hit-tested before the line. On a label hit, the result depends on alt and on
     * disableFieldSelection: with alt false, the label is returned unless field selection is
     * disabled, in which case the line is returned. With alt true this is reversed, so the line is
     * returned while field selection is enabled and the label while it is disabled.
     */
    public LXShape shapeAtPoint(float x, float y, boolean alt) {
    	LXShape rs = null;
    	if (label() != null)
    		rs = label().shapeAtPoint(x, y, false);
    	if (rs == null)
    		rs = super.shapeAtPoint(x, y, alt);
    	else {
    		boolean ds = document().viewSettings().disableFieldSelection();
	    	if (alt) {
	    		if (!ds)
	    			rs = this;
	    	}
	    	else {
	    		if (ds)
	    			rs = this;
	    	}
    	}
    	return rs;
	}

    public void repaintAll() {
    	super.repaint();
    	
    	if (_label != null)
    		label().repaint();
    }

	public LXDimensionTextField label() { return _label; }
    /**
     * The label must not be null, because setLine is called on it at once.
     */
    public void setLabel(LXDimensionTextField dtf) { 
    	_label = dtf; 
    	_label.setLine(this);
    }

  	public void setLength(float l) {
  		super.setLength(l);
  		updateLengthLabel();
  	}
    
  	public void setDirection(float t) {
  		super.setDirection(t);
  		updateLengthLabel();
  	}

	/**
	 * The label is turned by the change in angle, not the new angle. For example, going from 30 to
	 * 45 turns it by 15 degrees. It turns about the midpoint of the endpoints taken after
	 * super.setRotation. Nothing happens while the line is locked.
	 */
	public void setRotation(float r) {
		if (!locked()) {
	    	float dr = r - rotation();
	    	super.setRotation(r);
	    	if (label() != null) {
	    		Point2D.Float rpt = GraphicUtil.centerOfPoints(start(), end());;
	    		label().rotateAboutPointByDegrees(rpt, dr);
	    	}
		}
	}
	
    public void draw(Graphics g) {
    	super.draw(g);

        if (label() != null)
        	label().draw(g);
    }

    public void draw(Graphics g, float ltf) {
    	super.draw(g, ltf);

        if (label() != null)
        	label().draw(g, ltf);
    }
    
    /**
     * A mouse-up that finishes creating the line builds the label. Otherwise the label text is
     * refreshed only when a drag is in progress, meaning LXView.dragState() is nonzero.
     */
    public void mouseUp(float x, float y, LXView v) {
    	if (isCreating()) {
	       	createLengthLabel();
	       	setIsCreating(false);
	    }
	    else if (LXView.dragState() != 0)
	    	updateLengthLabel();
	    
	    repaintAll();
    }
    
    /**
     * The label is centred on the midpoint both before and after the text is set, so it ends up
     * centred on that point whatever size the new ruler string gives it.
     */
    public void updateLengthLabel() {
    	if (label() != null) {
    		Point2D cp = GraphicUtil.centerOfPoints(start(), end());
    		label().centerOnPoint(cp);
			label().setText(document().world().
								rulerStringFromFloat(length()));
			label().centerOnPoint(cp);
			label().repaint();
    	}
    }
    
    /**
     * A new label gets its bounds computed before centring, so the centring uses the bounds of the
     * text. updateLengthLabel then runs whether or not a label already existed.
     */
    public void createLengthLabel() {
    	if (label() == null) {
	    	LXDimensionTextField ltf = new LXDimensionTextField(container());
	    	setLabel(ltf);
	    	Point2D cp = GraphicUtil.centerOfPoints(start(), end());
	    	ltf.setText(document().world().rulerStringFromFloat(length()));
	    	ltf.findBoundsIfNeeded();
	    	ltf.centerOnPoint(cp);
		}
    	updateLengthLabel();
    }
       
    public void changeLineStyle(int ls) {
    	setLineStyle(ls);
    }
    
    public void setFontForKey(Font font, String key) {
    	// A line without a label has no font to set.
    	if (key.equals("dimension") && label() != null)
    		label().setFontRemainCentered(font);
    }

    public void mirrorAboutX(float mx)
    {	super.mirrorAboutX(mx);
    	if (label() != null)
    		label().mirrorAboutX(mx);
    }
    
    public void mirrorAboutY(float my)
    {	super.mirrorAboutY(my);
    	if (label() != null)
    		label().mirrorAboutY(my);
    }

    /**
     * The lock is lifted so that the transform also applies to a locked line, and the saved lock
     * state is put back afterwards. The label is transformed only when the scale differs from 1.0.
     */
    public void transformCoordinatesByScaleAndTranslate(
    						float sc, float x, float y, int opt) {
        boolean saveLock = locked();
		setLocked(false);
        if ((sc != 1.0f) && (label() != null))
        	label().transformCoordinatesByScaleAndTranslate(sc, x, y, opt);
        super.transformCoordinatesByScaleAndTranslate(sc, x, y, opt);
		setLocked(saveLock);
    }

    
    /**
     * Only line styles 5 and 6 count as dimension styles. Any other value returns false.
     */
    public static boolean isDimensionStyle(int ls) {
    	if ((ls == 5)
    	 || (ls == 6))
    		return true;
    	else
    		return false;
    }
    
	public void addToEOSMagicSheetItems(XMLObject itemsx,
									int symbolMode, String symdir) {
		/*	Dimension lines are not exported to EOS magic sheets. */
	}

}
