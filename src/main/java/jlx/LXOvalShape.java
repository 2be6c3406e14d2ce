/*
 * An LXShape whose outline is an ellipse filling its width and height, rotated about its centre,
 * with "Ellipse" as its export key.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

public class LXOvalShape extends LXShape {

	public LXOvalShape(LXShapeContainer c) {
		super(c);
	}
	public LXOvalShape(LXShapeContainer c, LXInspectorPanel clouseau) {
		super(c, clouseau);
	}
	public LXOvalShape(XMLObject r, LXShapeContainer c) {
		super(r, c);
	}

	public void addClassToXML(XMLObject r) {
		r.addChild("class", "LXOvalShape");
	}

	/**
	 * Builds the ellipse centred on the origin so rotation turns it about its own centre, then
	 * shifts it so the centre lands at (getX()+width/2, getY()+height/2). Example: width 40 and
	 * height 20 at (100, 50) start at (-20, -10) and move by (120, 60).
	 */
	public void createPath() {
		Ellipse2D.Float r = new Ellipse2D.Float(-width()/2.0f, -height()/2.0f, width(), height());
		GeneralPath np = new GeneralPath();
		np.append(r, true);
		AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(rotation()));
		np.transform(at);
		at = AffineTransform.getTranslateInstance(getX()-r.getX(), getY()-r.getY());
		np.transform(at);
		setPath(np);
	}
	
	public String keyForEOSMagicSheetExport() {
		return "Ellipse";
	}
	
	public void addToEOSMagicSheetItemData(XMLObject datax) {
	}
	
}
