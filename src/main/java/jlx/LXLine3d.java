/*
 * A line shape that also carries a start height and an end height. Its values are read from and
 * written to XML, edited through string key/value properties, and drawn in section views. When the
 * heights differ and it is not a vector, it draws as a rectangle between the two heights;
 * otherwise it draws as a single segment, with crosshairs unless it is a vector. For GL output it
 * produces one or two quad faces, or one vector line running from the start height to the end
 * height.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Vector;

import lxgl.LXGLFace;
import lxgl.LXGLFaceColor;
import lxgl.LXGLQuadFace;
import lxgl.LXGLVectorLine;

public class LXLine3d extends LXLineShape {

/**
 * The start and end heights may be stored in either order; upperZ and lowerZ sort them whenever an
 * ordered pair is needed.
 */
float _startz;
float _endz;
boolean _doublesided;
/**
 * When true, the shape is drawn and exported as one sloped line instead of a panel with a fill.
 */
boolean _vector;

/*constructors*/
public LXLine3d (LXShapeContainer c)
	{
	super(c);
	}

public LXLine3d (LXShapeContainer c, LXInspectorPanel clouseau)
	{
	super(c, clouseau);
	}

public LXLine3d (XMLObject r, LXShapeContainer c)
	{
	super(r, c);
	XMLObject x;
	boolean savelocked;
	// The lock state left by the superclass constructor is saved, cleared while the stored values
	// are applied, and restored afterward; a missing tag leaves its field at 0 or false.
	savelocked = locked();
	setLocked(false);
	x = r.queryOne("<shape><stz>");
	if (x != null) { setStartZ(x.getFloatData()); }
	x = r.queryOne("<shape><edz>");
	if (x != null) { setEndZ(x.getFloatData()); }
	x = r.queryOne("<shape><2sides>");
	if (x != null) { setDoubleSided(x.getBooleanData()); }
	x = r.queryOne("<shape><vector>");
	if (x != null) { setIsVector(x.getBooleanData()); }
	setLocked(savelocked);
	}

/*xml*/
public XMLObject xmlobject()
	{
	XMLObject root = super.xmlobject();
	root.addChild("stz", startZ());
	root.addChild("edz", endZ());
	// Both flags are written only when true, which works because a missing tag reads back as the
	// default false.
	if (doubleSided() == true) { root.addChild("2sides", true); }
	if (isVector() == true) { root.addChild("vector", true); }
	return root;
	}

public void addClassToXML (XMLObject r)
	{
	r.addChild("class", "LXLine3d");
	}

public void setWithShape (LXShape s)
	{
	super.setWithShape(s);
	// The cast throws ClassCastException if s is not an LXLine3d.
	LXLine3d sl = (LXLine3d)s;
	setStartZ(sl.startZ());
	setEndZ(sl.endZ());
	setDoubleSided(sl.doubleSided());
	setIsVector(sl.isVector());
	}

public void setWithLXLineShape (LXShape s)
	{
	// Calls the superclass copy directly, bypassing the cast above, so any LXShape can be passed;
	// this shape's heights and flags stay as they are.
	super.setWithShape(s);
	}

public float startZ()
	{
	return _startz;
	}

public void setStartZ (float z)
	{
	_startz = z;
	}

public float endZ()
	{
	return _endz;
	}

public void setEndZ (float z)
	{
	_endz = z;
	}

public float upperZ()
	{
	// With start 10 and end 4, upperZ gives 10 and lowerZ gives 4; equal heights give the same
	// value from both.
	return (_startz > _endz) ? _startz : _endz;
	}

public float lowerZ()
	{
	return (_startz > _endz) ? _endz : _startz;
	}

/**
 * Both heights move by dz, so their difference is kept.
 */
public void offsetZ (float dz)
	{
	float z;
	z = startZ() + dz;
	setStartZ(z);
	z = endZ() + dz;
	setEndZ(z);
	}

public boolean doubleSided()
	{
	return _doublesided;
	}

public void setDoubleSided (boolean ds)
	{
	_doublesided = ds;
	}

public boolean isVector ()
	{
	return _vector;
	}

public void setIsVector (boolean v)
	{
	_vector = v;
	}

/*selection property process*/
public void addToInspectableProperties (LXSelectionProperties sps, boolean multiple)
	{
	super.addToInspectableProperties(sps, multiple);
	sps.addSelectionProperty(new LXSelectionProperty("start_z", getValueForKey("start_z")));
	sps.addSelectionProperty(new LXSelectionProperty("end_z", getValueForKey("end_z")));
	sps.addSelectionProperty(new LXSelectionProperty("n_sides", getValueForKey("n_sides")));
	return;
	}

public String getValueForKey (String key)
	{
	if (key != null)
		{
		// Heights are formatted with the world's ruler units, and the side count is reported as
		// "2" or "1".
		if (key.equals("start_z")) { return document().world().rulerStringFromFloat(startZ()); }
		else if (key.equals("end_z")) { return document().world().rulerStringFromFloat(endZ()); }
		else if (key.equals("n_sides")) { if (doubleSided()) { return "2"; } else { return "1"; } }
		}
	return super.getValueForKey(key);
	}

public boolean setValueForKey (String key, String value)
	{
	if (key != null)
		{
		if (key.equals("start_z"))
			{
			setStartZ(document().world().floatFromDocUnitsString(value));
			return true;
			}
		else if (key.equals("end_z"))
			{
			setEndZ(document().world().floatFromDocUnitsString(value));
			return true;
			}
		else if (key.equals("n_sides"))
			{
			// The shape becomes double-sided only when the value parses to exactly 2; any other
			// result makes it single-sided.
			setDoubleSided((XMLObject.safeParseInt(value) == 2));
			return true;
			}
		}
	return super.setValueForKey(key, value);
	}

/*logistics*/
public float z2DForSectionLayer (LXSectionLayer sl)
	{
	// Front sections take the Y values of the endpoints, using the minimum or, if reversed, the
	// maximum. Side sections take the X values, using the maximum or, if reversed, the minimum.
	if (sl.isFront() == true)
		{
		if (sl.isReversed() == true) { return (float)Math.max(start().getY(), end().getY()); }
		else { return (float)Math.min(start().getY(), end().getY()); }
		}
	else
		{
		if (sl.isReversed() == true) { return (float)Math.min(start().getX(), end().getX()); }
		else { return (float)Math.max(start().getX(), end().getX()); }
		}
	}

public Point2D.Float startPointInSection (LXSectionLayer sl)
	{
	// Front sections pair plan X with the height; side sections pair plan Y, passed through the
	// layer's flip, with the height.
	if (sl.isFront() == true) { return sl.convertPoint(new Point2D.Float((float)start().getX(), startZ())); }
	else { return sl.convertPoint(new Point2D.Float(layer().flipIfNeeded((float)start().getY()), startZ())); }
	}

public Point2D.Float endPointInSection (LXSectionLayer sl)
	{
	if (sl.isFront() == true) { return sl.convertPoint(new Point2D.Float((float)end().getX(), endZ())); }
	else { return sl.convertPoint(new Point2D.Float(layer().flipIfNeeded((float)end().getY()), endZ())); }
	}

public Rectangle boundsInSection (LXSectionLayer sl)
	{
	Rectangle r = GraphicUtil.rectangleFromTwoPoints(startPointInSection(sl), endPointInSection(sl));
	// The stroke width is truncated to int before growing the bounds, so a width of 1.5 adds 1 on
	// each side.
	r.grow((int)strokeWidth(), (int)strokeWidth());
	return r;
	}

public Rectangle drawBoundsInSection (LXSectionLayer sl)
	{
	Rectangle r = boundsInSection(sl);
	// Adds the handle size to the margin so the clip test in drawInSection also covers handles.
	r.grow((int)handleSize(), (int)handleSize());
	return r;
	}

public boolean canDrawInSection ()
	{
	return true;
	}

/*drawing*/
public void drawInSection (Graphics g, LXSectionLayer sl)
	{
	Rectangle cr;
	Stroke sk;
		
	cr = g.getClipBounds();
	// A null clip means there are no clip bounds, so the shape is always drawn.
	if ((cr == null) || (cr.intersects(drawBoundsInSection(sl)) == true))
		{
		// Draws a closed rectangle whose corners combine the two section points; for example,
		// points (0,10) and (20,4) give x from 0 to 20 and y from 4 to 10.
		if ((startZ() != endZ()) && (isVector() == false))
			{
			GeneralPath p = new GeneralPath();
			Point2D.Float sectstart, sectend;
			sectstart = startPointInSection(sl);
			sectend = endPointInSection(sl);
			p.moveTo(sectstart.getX(), sectstart.getY());
			p.lineTo(sectstart.getX(), sectend.getY());
			p.lineTo(sectend.getX(), sectend.getY());
			p.lineTo(sectend.getX(), sectstart.getY());
			p.lineTo(sectstart.getX(), sectstart.getY());
			if (drawFill() == true)
				{
				g.setColor(fillColorForSection());
				((Graphics2D)g).fill(p);
				}
			if (drawStroke() == true)
				{
				g.setColor(strokeColor());
				// Each named line style picks its dash array with a miter limit of 10; any other
				// style gets a solid stroke.
				if (lineStyle() == LXLineStyleDashed)
					{
					sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, dash_array, 0.0f);
					}
				else if (lineStyle() == LXLineStyleCenter)
					{
					sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, cl_dash_array, 0.0f);
					}
				else if (lineStyle() == LXLineStyleShortDashed)
					{
					sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, hidden_dash_array, 0.0f);
					}
				else if (lineStyle() == LXLineStyleHidden)
					{
					sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, construct_dash_array, 0.0f);
					}
				else if (lineStyle() == LXLineStyleSection)
					{
					sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, phantom_dash_array, 0.0f);
					}
				else { sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER); }
				((Graphics2D)g).setStroke(sk);
				((Graphics2D)g).draw(p);
				}
			}
		else
			{
			// Equal heights, or any vector, are drawn as the single segment between the two
			// section points.
			if (drawStroke() == true)
				{
				GeneralPath p = new GeneralPath();
				Point2D.Float sectstart, sectend;
				sectstart = startPointInSection(sl);
				sectend = endPointInSection(sl);
				p.moveTo(sectstart.getX(), sectstart.getY());
				p.lineTo(sectend.getX(), sectend.getY());
				if (isVector() == false)
					{
					// Each end gets a crosshair with arms of at least 2, so a stroke of 0.5 gives
					// arms of 2 and a stroke of 3 gives arms of 3.
					float ll = Math.max(2.0f, strokeWidth());
					p.moveTo(sectstart.getX() - ll, sectstart.getY());
					p.lineTo(sectstart.getX() + ll, sectstart.getY());
					p.moveTo(sectstart.getX(), sectstart.getY() - ll);
					p.lineTo(sectstart.getX(), sectstart.getY() + ll);
					p.moveTo(sectend.getX() - ll, sectend.getY());
					p.lineTo(sectend.getX() + ll, sectend.getY());
					p.moveTo(sectend.getX(), sectend.getY() - ll);
					p.lineTo(sectend.getX(), sectend.getY() + ll);
					}
				g.setColor(strokeColor());
				if (lineStyle() == LXLineStyleDashed)
					{
					sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, dash_array, 0.0f);
					}
				else if (lineStyle() == LXLineStyleCenter)
					{
					sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, cl_dash_array, 0.0f);
					}
				else if (lineStyle() == LXLineStyleShortDashed)
					{
					sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, hidden_dash_array, 0.0f);
					}
				else if (lineStyle() == LXLineStyleHidden)
					{
					sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, construct_dash_array, 0.0f);
					}
				else if (lineStyle() == LXLineStyleSection)
					{
					sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, phantom_dash_array, 0.0f);
					}
				else { sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER); }
				((Graphics2D)g).setStroke(sk);
				((Graphics2D)g).draw(p);
				}
			}
		}
	return;
	}

/*selection process*/
public int numberOfHandles (LXSectionLayer sl)
	{
	// Reports 8 handles whatever section layer is passed.
	return 8;
	}

/*conversion*/
public void convertToPosition ()
	{
	return;
	}

public LXShape convertTo3D ()
	{
	LXShapeContainer container = container();
	// An index below 0 means this shape is not in the container, so nothing changes and null is
	// returned.
	int index = container.indexOfShape(this);
	if (index >= 0)
		{
		// The new shape copies this one's state and is inserted at the same index, so the shape
		// order in the container is kept.
		LXLineShape ns = new LXLineShape(container);
		ns.setWithShape(this);
		container.removeObject(this);
		container.addObject(ns, index);
		return ns;
		}
	else { return null; }
	}

/*output*/
public void writeToGLFaces (Vector<LXGLFace> faces, LXPoint3d pt, int options)
	{
	float dv;
	double sx, sy, sz, ex, ey, ez;
	LXPoint3d a, b, c, d, n;
	LXGLQuadFace qf;
	LXGLVectorLine vl;
	
	// The fill color entry comes before the faces it colors and is added only for panels.
	if (isVector() == false)
		{
		LXGLFaceColor fc = new LXGLFaceColor(fillColor());
		faces.addElement(fc);
		}
	// Coordinates are taken relative to pt and divided by the scale factor, with Y negated. For
	// example, a scale factor of 2, pt at the origin, start (0,0), end (4,0) and heights 10 and 0
	// give a(0,0,5), b(2,0,5), c(2,0,0) and d(0,0,0).
	dv = document().world().lxglScaleConversionFactor();
	sx = (start().getX() - pt.x()) / dv;
	sy = (pt.y() - start().getY()) / dv;
	sz = (upperZ() - pt.z()) / dv;
	ex = (end().getX() - pt.x()) / dv;
	ey = (pt.y() - end().getY()) / dv;
	ez = (lowerZ() - pt.z()) / dv;
	a = new LXPoint3d(sx, sy, sz);
	b = new LXPoint3d(ex, ey, sz);
	c = new LXPoint3d(ex, ey, ez);
	d = new LXPoint3d(sx, sy, ez);
	if (isVector() == true)
		{
		// A vector line runs from the start at its start height to the end at its end height.
		vl = LXGLVectorLine.vectorLineWithPoints(new LXPoint3d(sx, sy, (startZ() - pt.z()) / dv), new LXPoint3d(ex, ey, (endZ() - pt.z()) / dv));
		faces.add(vl);
		}
	else
		{
		// The front face lists its corners d, c, b, a, with the normal turned +90 degrees from the
		// a-to-c direction; the back face lists them in reverse order with the normal turned -90
		// degrees.
		n = normalForVeritcalFaceWithCorners(a, c, false);
		qf = LXGLQuadFace.quadFaceWithPoints(d, c, b, a, n);
		faces.add(qf);
		if (doubleSided() == true)
			{
			n = normalForVeritcalFaceWithCorners(a, c, true);
			qf = LXGLQuadFace.quadFaceWithPoints(a, b, c, d, n);
			faces.add(qf);
			}
		}
	return;
	}

public void writeToGLFaces (Vector<LXGLFace> faces, LXPoint3d pt)
	{
	// Delegates to the three-argument form with options set to 0.
	this.writeToGLFaces(faces, pt, 0);
	return;
	}

public static LXPoint3d normalForVeritcalFaceWithCorners (LXPoint3d a, LXPoint3d c, boolean reverse)
	{
	float dir;
	float pdir;
	LXSphericalPoint nsp;
	
	// The plan angle from a to c is turned by 90 degrees and normalized. It is then built into a
	// spherical point in radians, with 0 as the second angle and a radius of 1, and converted to
	// Cartesian form.
	dir = GraphicUtil.degreesBetweenPoints(a.point2d(), c.point2d());
	if (reverse == true) { pdir = GraphicUtil.normalizeDegrees(dir - 90.0f); }
	else { pdir = GraphicUtil.normalizeDegrees(dir + 90.0f); }
	nsp = new LXSphericalPoint(Math.toRadians(pdir), 0.0, 1.0);
	return LXSphericalPoint.cartesianWithSpherical(nsp);
	}

}
