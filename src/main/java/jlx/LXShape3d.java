/*
 * LXShape3d gives a flat shape a height range, from startZ to endZ, and a flag that adds a bottom
 * face. The XML constructor and xmlobject() read and write these values beside the base shape
 * data. getValueForKey and setValueForKey show them to the inspector as strings. In a section
 * view, the section layer maps the bounds edges and the z values to two points, which are drawn as
 * a line with end ticks or as a filled rectangle. For 3D output, the first four points of the
 * flattened path are translated, scaled and extruded between lowerZ and upperZ into quad faces.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Vector;

import lxgl.LXGLFace;
import lxgl.LXGLFaceColor;
import lxgl.LXGLQuadFace;

//
// the LXShape3d class represents the 3d representation of a shape
//

public class LXShape3d extends LXShape {

    /**
     * Start and end heights in document units; either one may be the larger, and upperZ/lowerZ put
     * them in order wherever the code needs a top and a bottom.
     */
    float _startz;
    float _endz;
    /**
     * When true, writeToGLFaces adds a downward face at lowerZ, and xmlobject writes a 2sides tag.
     */
    boolean _doublesided;


// constructors and destructors

    public LXShape3d(LXShapeContainer c) {
        super(c);
    }

    public LXShape3d(LXShapeContainer c, LXInspectorPanel clouseau) {
        super(c, clouseau);
    }

    public LXShape3d(XMLObject r, LXShapeContainer c) {
        super(r, c);

        // The lock state set up by the superclass constructor is saved and cleared while the
        // stored values are applied, then put back, so the shape ends with the lock state it was
        // loaded with.
        boolean savelocked = locked();
        setLocked(false);

        // Each tag is optional; when one is missing, its field keeps the Java default of 0 or
        // false.
        XMLObject x = r.queryOne("<shape><stz>");
        if (x != null) {
            setStartZ(x.getFloatData());
        }

        x = r.queryOne("<shape><edz>");
        if (x != null) {
            setEndZ(x.getFloatData());
        }

        x = r.queryOne("<shape><2sides>");
        if (x != null) {
            setDoubleSided(x.getBooleanData());
        }

        setLocked(savelocked);
    }

    @Override
    public XMLObject xmlobject() {
        XMLObject root = super.xmlobject();
        // These tag names match the ones the XML constructor queries under shape; 2sides is left
        // out when false, and reading then leaves the flag at its default false.
        root.addChild("stz", startZ());
        root.addChild("edz", endZ());
        if (doubleSided()) {
            root.addChild("2sides", true);
        }
        return root;
    }

    @Override
    public void addClassToXML(XMLObject r) {
        r.addChild("class", "LXShape3d");
    }

    @Override
    public void setWithShape(LXShape s) {
        super.setWithShape(s);
        // The cast throws ClassCastException unless s is an LXShape3d; setWithLXShape copies only
        // the base properties and takes any LXShape.
        LXShape3d sl = (LXShape3d)s;
        setStartZ(sl.startZ());
        setEndZ(sl.endZ());
        setDoubleSided(sl.doubleSided());
    }

    public void setWithLXShape(LXShape s) {
        super.setWithShape(s);
    }


// shape methods

    public float startZ() {
        return _startz;
    }

    public void setStartZ(float z) {
        _startz = z;
    }

    public float endZ() {
        return _endz;
    }

    public void setEndZ(float z) {
        _endz = z;
    }

    /**
     * Returns the larger of the two heights, so startZ 10 with endZ 4 gives upperZ 10 and lowerZ
     * 4, whichever end was set first.
     */
    public float upperZ() {
        return (_startz > _endz) ? _startz : _endz;
    }

    public float lowerZ() {
        return (_startz > _endz) ? _endz : _startz;
    }

    @Override
    public void offsetZ(float dz) {
        // Both ends move by the same dz, so the span is kept: 2..5 offset by 3 becomes 5..8.
        float z = startZ() + dz;
        setStartZ(z);
        z = endZ() + dz;
        setEndZ(z);
    }

    public boolean doubleSided() {
        return _doublesided;
    }

    public void setDoubleSided(boolean ds) {
        _doublesided = ds;
    }


// inspectable methods

    @Override
    public void addToInspectableProperties(LXSelectionProperties sps, boolean multiple) {
        super.addToInspectableProperties(sps, multiple);
        // Each value comes from getValueForKey, so the inspector shows the same ruler-formatted
        // text that setValueForKey parses back.
        sps.addSelectionProperty( new LXSelectionProperty("start_z", getValueForKey("start_z")) );
        sps.addSelectionProperty( new LXSelectionProperty("end_z", getValueForKey("end_z")) );
        sps.addSelectionProperty( new LXSelectionProperty("n_sides", getValueForKey("n_sides")) );
    }

    @Override
    public String getValueForKey(String key) {
        // A null or unknown key falls through to the superclass.
        if (key != null) {
            if (key.equals("start_z")) {
                return document().world().rulerStringFromFloat(startZ());
            } else if (key.equals("end_z")) {
                return document().world().rulerStringFromFloat(endZ());
            } else if (key.equals("n_sides")) {
                if (doubleSided()) {
                    return "2";
                } else {
                    return "1";
                }
            }
        }
        return super.getValueForKey(key);
    }

    @Override
    public boolean setValueForKey(String key, String value) {
        if (key != null) {
            if (key.equals("start_z")) {
                setStartZ(document().world().floatFromDocUnitsString(value));
                return true;
            } else if (key.equals("end_z")) {
                setEndZ(document().world().floatFromDocUnitsString(value));
                return true;
            } else if (key.equals("n_sides")) {
                // Only a value that parses to 2 makes the shape double-sided; any other value
                // clears the flag.
                setDoubleSided((XMLObject.safeParseInt(value) == 2));
                return true;
            }
        }
        return super.setValueForKey(key, value);
    }


// shape in section methods

    @Override
    public float z2DForSectionLayer(LXSectionLayer sl) {
        // Returns the bounds edge taken as this shape's depth in the section: front sections use a
        // y edge and others an x edge, and a reversed section takes the opposite edge. For bounds
        // x=10, width=20 in a non-reversed side section, the result is 30.
        Rectangle br = bounds();
        if (sl.isFront()) {
            if (sl.isReversed()) {
                return br.y + br.height;
            } else {
                return br.y;
            }
        } else {
            if (sl.isReversed()) {
                return br.x;
            } else {
                return br.x + br.width;
            }
        }
    }

    public Point2D.Float startPointInSection(LXSectionLayer sl) {
        // The horizontal coordinate is the left edge for front sections and the layer-flipped top
        // edge for others, paired with startZ; convertPoint then maps it into section coordinates.
        Rectangle br = bounds();
        if (sl.isFront()) {
            return sl.convertPoint( new Point2D.Float(br.x, startZ()) );
        } else {
            return sl.convertPoint( new Point2D.Float(layer().flipIfNeeded(br.y), startZ()) );
        }
    }

    public Point2D.Float endPointInSection(LXSectionLayer sl) {
        // Mirror of startPointInSection, using the right or bottom edge paired with endZ.
        Rectangle br = bounds();
        if (sl.isFront()) {
            return sl.convertPoint( new Point2D.Float(br.x + br.width, endZ()) );
        } else {
            return sl.convertPoint( new Point2D.Float(layer().flipIfNeeded((br.y + br.height)), endZ()) );
        }
    }

    @Override
    public Rectangle boundsInSection(LXSectionLayer sl) {
        // The box spanned by the two section points grows by the stroke width, cut to int, on
        // every side, so the stroke's outer half stays inside it.
        Rectangle r = GraphicUtil.rectangleFromTwoPoints(startPointInSection(sl), endPointInSection(sl));
        r.grow( (int)strokeWidth(), (int)strokeWidth() );
        return r;
    }

    public Rectangle drawBoundsInSection(LXSectionLayer sl) {
        Rectangle r = boundsInSection(sl);
        // Handle size is added on top of boundsInSection, so the clip test in drawInSection also
        // covers the handles.
        r.grow( (int)handleSize(), (int)handleSize() );
        return r;
    }

    @Override
    public boolean canDrawInSection() {
        return true;
    }

    @Override
    public void drawInSection(Graphics g, LXSectionLayer sl) {
        Rectangle cr = g.getClipBounds();
        // A null clip means no clipping, so the shape is always drawn.
        if ((cr == null) || cr.intersects(drawBoundsInSection(sl))) {
            // Equal heights give a zero-height section, so instead of an empty rectangle the code
            // draws the segment with a plus-shaped tick at each end, and only when stroking is
            // enabled.
            if (startZ() == endZ()) {
                if (drawStroke()) {
                    Stroke sk;
                    GeneralPath p = new GeneralPath();
                    Point2D.Float sectstart = startPointInSection(sl);
                    Point2D.Float sectend = endPointInSection(sl);

                    p.moveTo( sectstart.getX(), sectstart.getY() );
                    p.lineTo( sectend.getX(), sectend.getY() );

                    // Tick half-length is at least 2 so ticks stay visible with thin strokes: a
                    // width of 0.5 gives ticks 4 units long, and a width of 3 gives 6.
                    float ll = Math.max( 2.0f, strokeWidth() );
                    p.moveTo( (sectstart.getX() - ll), sectstart.getY() );
                    p.lineTo( (sectstart.getX() + ll), sectstart.getY() );
                    p.moveTo( sectstart.getX(), (sectstart.getY() - ll) );
                    p.lineTo( sectstart.getX(), (sectstart.getY() + ll) );
                    p.moveTo( (sectend.getX() - ll), sectend.getY() );
                    p.lineTo( (sectend.getX() + ll), sectend.getY() );
                    p.moveTo( sectend.getX(), (sectend.getY() - ll) );
                    p.lineTo( sectend.getX(), (sectend.getY() + ll) );

                    g.setColor(strokeColor());
                    // The line style picks the dash pattern, all with square caps, miter joins and
                    // a miter limit of 10; any style not listed here draws solid.
                    if (lineStyle() == LXLineStyleDashed) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, dash_array, 0.0f);
                    } else if (lineStyle() == LXLineStyleCenter) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, cl_dash_array, 0.0f);
                    } else if (lineStyle() == LXLineStyleShortDashed) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, hidden_dash_array, 0.0f);
                    } else if (lineStyle() == LXLineStyleHidden) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, construct_dash_array, 0.0f);
                    } else if (lineStyle() == LXLineStyleSection) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, phantom_dash_array, 0.0f);
                    } else {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
                    }
                    ((Graphics2D)g).setStroke(sk);
                    ((Graphics2D)g).draw(p);
                }
            } else {
                // The closed outline runs through the four corners made by crossing the start and
                // end x values with the start and end y values.
                GeneralPath p = new GeneralPath();
                Point2D.Float sectstart = startPointInSection(sl);
                Point2D.Float sectend = endPointInSection(sl);

                p.moveTo( sectstart.getX(), sectstart.getY() );
                p.lineTo( sectstart.getX(), sectend.getY() );
                p.lineTo( sectend.getX(), sectend.getY() );
                p.lineTo( sectend.getX(), sectstart.getY() );
                p.lineTo( sectstart.getX(), sectstart.getY() );

                // Fill is drawn before the stroke so the outline stays on top of it.
                if (drawFill()) {
                    g.setColor(fillColorForSection());
                    ((Graphics2D)g).fill(p);
                }

                if (drawStroke()) {
                    Stroke sk;
                    g.setColor(strokeColor());
                    if (lineStyle() == LXLineStyleDashed) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, dash_array, 0.0f);
                    } else if (lineStyle() == LXLineStyleCenter) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, cl_dash_array, 0.0f);
                    } else if (lineStyle() == LXLineStyleShortDashed) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, hidden_dash_array, 0.0f);
                    } else if (lineStyle() == LXLineStyleHidden) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, construct_dash_array, 0.0f);
                    } else if (lineStyle() == LXLineStyleSection) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, phantom_dash_array, 0.0f);
                    } else {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
                    }
                    ((Graphics2D)g).setStroke(sk);
                    ((Graphics2D)g).draw(p);                 
                }
            }
        }
    }

    @Override
    public int numberOfHandles(LXSectionLayer sl) {
        // Always 8 handles, whatever the section layer.
        return 8;
    }


// conversion-to-3d methods

    @Override
    public LXShape convertTo3D() {
        // Replaces this shape in its container with a new LXShape given this shape's settings
        // through its setWithShape. The new shape is removed and inserted at the same index, so
        // drawing order is kept. Returns null, changing nothing, when the container does not hold
        // this shape.
        LXShapeContainer container = container();
        int index = container.indexOfShape(this);
        if (index >= 0) {
            LXShape ns = new LXShape(container);
            ns.setWithShape(this);
            container.removeObject(this);
            container.addObject(ns, index);
            return ns;
        }
        return null;
    }


// static methods

    public static void fillArrayOfPointsWithElementsFromPath(Point2D[] vpts, GeneralPath bp) {
        // Flattening with tolerance 0.6 turns curves into line segments. Only the first four
        // MOVETO/LINETO points are kept and close segments are skipped, so vpts must hold at least
        // four entries. If the path has fewer points, the later slots are left as they were.
        PathIterator pit = bp.getPathIterator(null, 0.6f);
        float[] coords = new float[6];

        int oi = 0;
        int seg = 0;
        while (! pit.isDone()) {
            seg = pit.currentSegment(coords);
            if (seg == PathIterator.SEG_MOVETO) {
                if (oi < 4) {
                    vpts[oi] = new Point2D.Float(coords[0], coords[1]);
                    oi++;
                }
            } else if (seg == PathIterator.SEG_LINETO) {
                if (oi < 4) {
                    vpts[oi] = new Point2D.Float(coords[0], coords[1]);
                    oi++;
                }
            }
            pit.next();
        }
    }


// 3d GL methods

    @Override
    public void writeToGLFaces(Vector<LXGLFace> faces, LXPoint3d pt, int options) {
        // Points and heights are moved relative to pt and divided by 18; y is negated so that
        // larger document y maps lower. For example, x=54 with pt.x=18 becomes 2.0, and y=36 with
        // pt.y=72 becomes 2.0.
        Point2D[] points = new Point2D[4];
        fillArrayOfPointsWithElementsFromPath(points, path());

        for (int i = 0; i < 4; i++) {
            points[i].setLocation( ((points[i].getX()-pt.x())/18.0), ((pt.y()-points[i].getY())/18.0) );
        }
        // The top face uses upperZ and the bottom uses lowerZ, so the solid is the same whichever
        // of start or end is higher.
        double sz = (upperZ() - pt.z())/18.0;
        double ez = (lowerZ() - pt.z())/18.0;

        // A color entry with the fill color goes into the list ahead of the faces of this solid.
        LXGLFaceColor fc = new LXGLFaceColor(fillColor());
        faces.addElement(fc);
        LXPoint3d a = new LXPoint3d(points[3].getX(), points[3].getY(), sz);
        LXPoint3d b = new LXPoint3d(points[2].getX(), points[2].getY(), sz);
        LXPoint3d c = new LXPoint3d(points[1].getX(), points[1].getY(), sz);
        LXPoint3d d = new LXPoint3d(points[0].getX(), points[0].getY(), sz);
        LXPoint3d n = new LXPoint3d(0.0f, 0.0f, 1.0f);
        // Top face with normal +z; since d..a hold points 0..3, the corners are passed in path
        // order.
        LXGLQuadFace qf = LXGLQuadFace.quadFaceWithPoints(d, c, b, a, n);
        faces.add(qf);

        if (doubleSided()) {
            // Bottom face with normal -z, passed in the reverse order (points 3..0) of the top.
            a = new LXPoint3d(points[0].getX(), points[0].getY(), ez);
            b = new LXPoint3d(points[1].getX(), points[1].getY(), ez);
            c = new LXPoint3d(points[2].getX(), points[2].getY(), ez);
            d = new LXPoint3d(points[3].getX(), points[3].getY(), ez);
            n = new LXPoint3d(0.0f, 0.0f, -1.0f);
            qf = LXGLQuadFace.quadFaceWithPoints(d, c, b, a, n);
            faces.add(qf);
        }

        // Side walls: each one joins consecutive path points, 1-0, 2-1, 3-2 and then 0-3 to close
        // the loop, between sz and ez. Its normal is derived from two diagonally opposite corners.
        a = new LXPoint3d(points[1].getX(), points[1].getY(), sz);
        b = new LXPoint3d(points[1].getX(), points[1].getY(), ez);
        c = new LXPoint3d(points[0].getX(), points[0].getY(), ez);
        d = new LXPoint3d(points[0].getX(), points[0].getY(), sz);
        n = LXLine3d.normalForVeritcalFaceWithCorners(c, a, false);
        qf = LXGLQuadFace.quadFaceWithPoints(d, c, b, a, n);
        faces.add(qf);

        a = new LXPoint3d(points[2].getX(), points[2].getY(), sz);
        b = new LXPoint3d(points[2].getX(), points[2].getY(), ez);
        c = new LXPoint3d(points[1].getX(), points[1].getY(), ez);
        d = new LXPoint3d(points[1].getX(), points[1].getY(), sz);
        n = LXLine3d.normalForVeritcalFaceWithCorners(c, a, false);
        qf = LXGLQuadFace.quadFaceWithPoints(d, c, b, a, n);
        faces.add(qf);

        a = new LXPoint3d(points[3].getX(), points[3].getY(), sz);
        b = new LXPoint3d(points[3].getX(), points[3].getY(), ez);
        c = new LXPoint3d(points[2].getX(), points[2].getY(), ez);
        d = new LXPoint3d(points[2].getX(), points[2].getY(), sz);
        n = LXLine3d.normalForVeritcalFaceWithCorners(c, a, false);
        qf = LXGLQuadFace.quadFaceWithPoints(d, c, b, a, n);
        faces.add(qf);

        a = new LXPoint3d(points[0].getX(), points[0].getY(), sz);
        b = new LXPoint3d(points[0].getX(), points[0].getY(), ez);
        c = new LXPoint3d(points[3].getX(), points[3].getY(), ez);
        d = new LXPoint3d(points[3].getX(), points[3].getY(), sz);
        n = LXLine3d.normalForVeritcalFaceWithCorners(c, a, false);
        qf = LXGLQuadFace.quadFaceWithPoints(d, c, b, a, n);
        faces.add(qf);
    }

    @Override
    public void writeToGLFaces(Vector<LXGLFace> faces, LXPoint3d pt) {
        Point2D[] points = new Point2D[4];
        fillArrayOfPointsWithElementsFromPath(points, path());
        float dv = document().world().lxglScaleConversionFactor();

        for (int i = 0; i < 4; i++) {
            points[i].setLocation( ((points[i].getX()-pt.x())/dv), ((pt.y()-points[i].getY())/dv) );
        }
        double sz = (upperZ() - pt.z())/dv;
        double ez = (lowerZ() - pt.z())/dv;

        LXGLFaceColor fc = new LXGLFaceColor(fillColor());
        faces.addElement(fc);
        LXPoint3d a = new LXPoint3d(points[3].getX(), points[3].getY(), sz);
        LXPoint3d b = new LXPoint3d(points[2].getX(), points[2].getY(), sz);
        LXPoint3d c = new LXPoint3d(points[1].getX(), points[1].getY(), sz);
        LXPoint3d d = new LXPoint3d(points[0].getX(), points[0].getY(), sz);
        LXPoint3d n = new LXPoint3d(0.0f, 0.0f, 1.0f);
        // Passing a..d here lists the top face as points 3,2,1,0, the reverse of the order in the
        // other overload.
        LXGLQuadFace qf = LXGLQuadFace.quadFaceWithPoints(a, b, c, d, n);
        faces.add(qf);

        if (doubleSided()) {
            a = new LXPoint3d(points[0].getX(), points[0].getY(), ez);
            b = new LXPoint3d(points[1].getX(), points[1].getY(), ez);
            c = new LXPoint3d(points[2].getX(), points[2].getY(), ez);
            d = new LXPoint3d(points[3].getX(), points[3].getY(), ez);
            n = new LXPoint3d(0.0f, 0.0f, -1.0f);
            qf = LXGLQuadFace.quadFaceWithPoints(a, b, c, d, n);
            faces.add(qf);
        }

        a = new LXPoint3d(points[1].getX(), points[1].getY(), sz);
        b = new LXPoint3d(points[1].getX(), points[1].getY(), ez);
        c = new LXPoint3d(points[0].getX(), points[0].getY(), ez);
        d = new LXPoint3d(points[0].getX(), points[0].getY(), sz);
        // The wall normal here comes from corners b and d, the other diagonal from the one used in
        // the options overload.
        n = LXLine3d.normalForVeritcalFaceWithCorners(b, d, false);
        qf = LXGLQuadFace.quadFaceWithPoints(a, b, c, d, n);
        faces.add(qf);

        a = new LXPoint3d(points[2].getX(), points[2].getY(), sz);
        b = new LXPoint3d(points[2].getX(), points[2].getY(), ez);
        c = new LXPoint3d(points[1].getX(), points[1].getY(), ez);
        d = new LXPoint3d(points[1].getX(), points[1].getY(), sz);
        n = LXLine3d.normalForVeritcalFaceWithCorners(b, d, false);
        qf = LXGLQuadFace.quadFaceWithPoints(a, b, c, d, n);
        faces.add(qf);

        a = new LXPoint3d(points[3].getX(), points[3].getY(), sz);
        b = new LXPoint3d(points[3].getX(), points[3].getY(), ez);
        c = new LXPoint3d(points[2].getX(), points[2].getY(), ez);
        d = new LXPoint3d(points[2].getX(), points[2].getY(), sz);
        n = LXLine3d.normalForVeritcalFaceWithCorners(b, d, false);
        qf = LXGLQuadFace.quadFaceWithPoints(a, b, c, d, n);
        faces.add(qf);

        a = new LXPoint3d(points[0].getX(), points[0].getY(), sz);
        b = new LXPoint3d(points[0].getX(), points[0].getY(), ez);
        c = new LXPoint3d(points[3].getX(), points[3].getY(), ez);
        d = new LXPoint3d(points[3].getX(), points[3].getY(), sz);
        n = LXLine3d.normalForVeritcalFaceWithCorners(b, d, false);
        qf = LXGLQuadFace.quadFaceWithPoints(a, b, c, d, n);
        faces.add(qf);
    }

}
