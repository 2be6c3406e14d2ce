/*
 * Serves as the label of a dimension line. It refuses pasting, grouping, group property changes
 * and conversion to other text kinds. setFont sends font changes to the layer's owner under the
 * "dimension" key, while setDirectFont and setFontRemainCentered set the font on the field itself.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Font;
import java.awt.geom.Point2D;

public class LXDimensionTextField extends LXTextField {

	LXDimensionLine _line;
	
    public LXDimensionTextField(LXShapeContainer c) {
    	super (c);
    	setAlignment(2);
    	_isCreating = false;
    }
    
    public LXDimensionTextField(XMLObject r, LXShapeContainer c) {
    	super (r, c);
    	setAlignment(2);
    	_isCreating = false;
    }

	public void addClassToXML(XMLObject r) {
        r.addChild("class", "LXDimensionTextField");
    }
	
	public boolean isPastable() { return false; }
    public boolean isGroupable() { return false; }

	public LXDimensionLine line() { return _line; }
    public void setLine(LXDimensionLine ln) { _line = ln; }

    public boolean blockGroupFromSettingProperty(String k) { return true; }

    /**
     * The font is not set here. The layer owner's setFontForKey decides which labels change;
     * LXDimensionLine's version calls setFontRemainCentered on its label.
     */
    public void setFont(Font f) {
    	layer().owner().setFontForKey(f, "dimension");
    }
    
    public void setDirectFont(Font f) { super.setFont(f);}

    /**
     * The centre of the old bounds is kept fixed while the font, and so the size, changes.
     */
    public void setFontRemainCentered(Font f)
    {	Point2D cp = GraphicUtil.centerOfRectangle(bounds());
    	super.setFont(f);
    	findBoundsForDrawPoint();
        centerOnPoint(cp);
    }
    
    public void convertToPlain() {}
    public void convertToStyled() {}
    public void convertToChannel() {}
    public void convertToCircuit() {}
    
    /**
     * The box is reflected by a shift of 2·(mx − x) − width. For example, with mx 100, x 80 and
     * width 10, dx is 30, so the left edge moves to 110 and the right edge to 120, which mirrors
     * the old left edge at 80. A reflected angle strictly between 90 and 270 is turned by 180 so
     * the text is not drawn upside down.
     */
    public void mirrorAboutX(float mx)
    {	double dx = (2.0f * (mx - getX())) - width();
    	offsetAbsoluteLocation( (float)dx, 0.0f, true);
    	float pr = GraphicUtil.angleFromAngleReflected(rotation(),90.0f);
    	if ((pr > 90.0f) && (pr < 270.0f)) pr -= 180;
    	setRotation(pr);
    }
    
    public void mirrorAboutY(float my)
    {	double dy = (2.0f * (my - getY())) - height();
    	offsetAbsoluteLocation( 0.0f, (float)dy, true );
    	float pr = GraphicUtil.angleFromAngleReflected(rotation(),180.0f);
    	if ((pr > 90.0f) && (pr < 270.0f)) pr -= 180;
    	setRotation(pr);
    }
}
