/*
 * Represents a drawing symbol in one of two forms: a list of LXSymbolPoint path points in symbol
 * coordinates, or a shape group held either as a built LXGroup or as its stored XML. The group
 * form wins where both exist: xmlobject writes the group first, and setGroup drops the points. A
 * group read from XML stays XML until group(c) first builds it against a shape container and
 * caches it. Placement methods return either a transformed GeneralPath made from the points or a
 * copy of the group centered, rotated and scaled at a point.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

public class LXSymbol {
    
    /**
     * Starts with an empty ident and an empty point list, so path() and the extent methods work
     * before any points are added.
     */
    public LXSymbol(){
        super();
        _ident = "";
        _points = new Vector<>();
        group = null;
    }
    
    public LXSymbol(XMLObject x){
        this();
        setWithXML(x);
    }
    
    /**
     * Copies by round-tripping through XML, so a group in s reaches the copy only through its
     * encoding, stored in group_xml and rebuilt when group(c) is called.
     */
    public LXSymbol(LXSymbol s){
        this();
        setWithXML(s.xmlobject());
    }
    
    /**
     * Writes the id, then exactly one of the built group, the stored group XML or the points;
     * setGroup nulls the points, so a grouped symbol never writes both forms.
     */
    public XMLObject xmlobject(){
        XMLObject root =  new XMLObject("symbol");
        XMLObject child = root.addChild("id", ident());
        if (group!=null){
            child = root.addChild("group");
            child.adoptChild(group.xmlobject());
        } else if (group_xml != null){
            child = root.addChild("group");
            child.adoptChild(group_xml);
        } else if (points()!=null){
            child = root.addChild("points");
            Enumeration<LXSymbolPoint> en = points().elements();
            while(en.hasMoreElements()){
                LXSymbolPoint cpt = en.nextElement();
                child.adoptChild(cpt.xmlobject());
            }
        }
        return root;
    }
    
    /**
     * The point list is always replaced, so x without points leaves an empty list; the id and
     * group_xml change only when found in x, so an existing group_xml or built group is kept
     * otherwise.
     */
    public void setWithXML(XMLObject x){
        setPointsWithXMLObject(x);
        XMLObject xi = x.queryOne("<symbol><id>");
        if (xi != null){
            setIdent(xi.getData());
        }
        xi = x.queryOne("<symbol><group><shape>");
        if (xi != null){
            group_xml = xi;
        }
    }
    
    /**
     * With a group, the size is the group bounds but the origin is set to half of it, e.g. bounds
     * 40x20 give (20,10,40,20); scaleToFitSize reads only width and height. Otherwise returns the
     * min/max box of the points, or (0,0,0,0) when there are none.
     */
    public Rectangle2D.Float rectangleEnclosingPoints(LXShapeContainer c){
        LXGroup g = group(c);
        if (g != null){
            Rectangle2D.Float rr = new Rectangle2D.Float();
            Rectangle br = g.bounds();
            rr.setRect(br.getWidth()/2., br.getHeight()/2., br.getWidth(), br.getHeight());
            return rr;
        }
        float mnx=0, mny=0, mxx=0, mxy=0;
        boolean first = true;
        Enumeration<LXSymbolPoint> en = points().elements();
        while(en.hasMoreElements()){
            LXSymbolPoint sp = en.nextElement();
            float cx = sp.x();
            float cy = sp.y();
            // The first point seeds both min and max, so coordinates need not straddle zero.
            if (first){
                mnx = cx;
                mny = cy;
                mxx = cx;
                mxy = cy;
                first = false;
                continue;
            }
            // Once seeded min never exceeds max, so a value cannot be both below min and above max
            // and else-if suffices.
            if (cx<mnx){
                mnx = cx;
            } else if (cx>mxx){
                mxx = cx;
            }
            if (cy<mny){
                mny = cy;
            } else if (cy>mxy){
                mxy = cy;
            }
        }
        return new Rectangle2D.Float(mnx,mny,(mxx-mnx),(mxy-mny));
    }
    
    /**
     * Takes the smaller of the height and width ratios so the box fits both ways, then caps it at
     * ms; a zero extent leaves that ratio at 1. E.g. size 100x50 and box 40x20 give 2.5 each,
     * capped to 0.5 when ms is 0.5. The null container means a group still held as XML is built
     * against null.
     */
    public float scaleToFitSize(Dimension ds, float ms){
        Rectangle2D.Float r = rectangleEnclosingPoints(null);
        float h = (float)r.getHeight();
        float w = (float)r.getWidth();
        float hs = 1;
        float vs = 1;
        if (h != 0){
            vs = ds.height/h;
        }
        if (w != 0){
            hs = ds.width/w;
        }
        if (vs<hs){
            hs = vs;
        }
        if (hs>ms){
            hs = ms;
        }
        return hs;
    }
    
    /**
     * Same rule as scaleToFitSize measured on the group bounds; the group field is read directly
     * and not built from group_xml, so it must already be set.
     */
    public float scaleGroupToFitSize(Dimension ds, float ms){
        Rectangle br = group.bounds();
        float h = br.height;
        float w = br.width;
        float hs = 1;
        float vs = 1;
        if (h != 0){
            vs = ds.height/h;
        }
        if (w != 0){
            hs = ds.width/w;
        }
        if (vs<hs){
            hs = vs;
        }
        if (hs>ms){
            hs = ms;
        }
        return hs;
    }
    
    public String ident(){ return _ident; }
    public void setIdent(String s){ _ident = s; }
    
    public Vector<LXSymbolPoint> points(){ return _points; }
    public void setPoints(Vector<LXSymbolPoint> pts){ _points = pts; }
    /**
     * Checks the group field, not group_xml, so an unbuilt group falls back to the points. Without
     * a group it returns the smallest x, or 0 for no points; with one it treats the group as
     * centered and returns minus half its width.
     */
    public float minX(){
        float mx = 0;
        if (group == null){
            boolean first = true;
            Enumeration<LXSymbolPoint> en = points().elements();
            while(en.hasMoreElements()){
                LXSymbolPoint sp = en.nextElement();
                if (first){
                    mx = sp.x();
                    first = false;
                } else {
                    mx = Math.min(mx, sp.x());
                }
            }
            return mx;
        }
        Rectangle r = group.bounds();
        mx = (float)-(r.getWidth()/2.);
        return mx;
    }
    /**
     * Mirror of minX giving the largest x, or plus half the group width.
     */
    public float maxX(){
        float mx = 0;
        if (group == null){
            boolean first = true;
            Enumeration<LXSymbolPoint> en = points().elements();
            while(en.hasMoreElements()){
                LXSymbolPoint sp = en.nextElement();
                if (first){
                    mx = sp.x();
                    first = false;
                } else {
                    mx = Math.max(mx, sp.x());
                }
            }
            return mx;
        }
        Rectangle r = group.bounds();
        mx = (float)(r.getWidth()/2.);
        return mx;
    }
    /**
     * Mirror of minX for y, using minus half the group height.
     */
    public float minY(){
        float mx = 0;
        if (group == null){
            boolean first = true;
            Enumeration<LXSymbolPoint> en = points().elements();
            while(en.hasMoreElements()){
                LXSymbolPoint sp = en.nextElement();
                if (first){
                    mx = sp.y();
                    first = false;
                } else {
                    mx = Math.min(mx, sp.y());
                }
            }
            return mx;
        }
        Rectangle r = group.bounds();
        mx = (float)-(r.getHeight()/2.);
        return mx;
    }
    /**
     * Mirror of minX giving the largest y, or plus half the group height.
     */
    public float maxY(){
        float mx = 0;
        if (group == null){
            boolean first = true;
            Enumeration<LXSymbolPoint> en = points().elements();
            while(en.hasMoreElements()){
                LXSymbolPoint sp = en.nextElement();
                if (first){
                    mx = sp.y();
                    first = false;
                } else {
                    mx = Math.max(mx, sp.y());
                }
            }
            return mx;
        }
        Rectangle r = group.bounds();
        mx = (float)(r.getHeight()/2.);
        return mx;
    }
    
    /**
     * Replaces the point list with one LXSymbolPoint per matched <pt>, in the order query returns
     * them.
     */
    public void setPointsWithXMLObject(XMLObject xo){
        Vector<XMLObject> pxa = xo.query("<symbol><points><pt>");
        Vector<LXSymbolPoint> pa = new Vector<>();
        Enumeration<XMLObject> en = pxa.elements();
        while(en.hasMoreElements()){
            XMLObject px = en.nextElement();
            LXSymbolPoint sp = new LXSymbolPoint(px);
            pa.addElement(sp);
        }
        setPoints(pa);
    }
    
    /**
     * Clears group_xml and the points so only the new group is encoded and used; afterwards the
     * point-based methods such as path() have no list to read.
     */
    public void setGroup(LXGroup g){
        LXGroup ng = new LXGroup(g.container());
        ng.setWithShape(g);
        group = ng; // copy our group
        group_xml = null;
        setPoints(null);    // clear current points representation
    }
    
    /**
     * Builds the group from group_xml on the first call, against container c, and caches it; later
     * calls return the cached group whatever container is passed. Returns null for a point-only
     * symbol.
     */
    public LXGroup group(LXShapeContainer c){
        if (group !=null){
            return group;
        }
        if (group_xml != null){
            group = new LXGroup(group_xml, c);
            return group;
        }
        return null;
    }

    /**
     * Returns null for a point-only symbol. The copy is centered on pt before its rotation is set
     * to rotate minus 90, so 90 gives 0; the scaling overload sets rotation first and centers
     * after.
     */
    public LXGroup group(Point2D.Float pt, double rotate, LXShapeContainer c){
        LXGroup g = group(c);
        LXGroup rg = g;
        if (g!=null){
            rg = new LXGroup(c); // copy for the symbol
            rg.setWithShape(g);
            rg.centerOnPoint(pt);
            rg.setRotation((float)(rotate-90.0));
        }
        return rg;
    }
    
    /**
     * Scales only when scale is not 1: the object bounds are multiplied and truncated to int, e.g.
     * 45x30 at 1.5 gives 67x45, and the objects are mapped from the old rectangle to the new one.
     */
    public LXGroup group(Point2D.Float pt, double rotate, double scale, LXShapeContainer c){
        LXGroup g = group(c);
        LXGroup rg = g;
        if (g!=null){
            rg = new LXGroup(c); // copy for the symbol
            rg.setWithShape(g);
            if (scale != 1.){
                Rectangle gr = rg.boundsFromObjects();
                Rectangle grs = new Rectangle(gr);
                grs.width = (int)(grs.width*scale);
                grs.height = (int)(grs.height*scale);
                rg.scaleObjectFromRectToRect(gr, grs);
            }
            rg.setRotation((float)(rotate-90.0));
            rg.centerOnPoint(pt);
        }
        return rg;
    }
    
    /**
     * group(c) runs first, so scaleGroupToFitSize finds the group built. The factor fits sz at no
     * more than half size and the new size is rounded: sz 100x100 with bounds 80x40 gives 1.25,
     * capped to 0.5, so 80x40 becomes 40x20.
     */
    public LXGroup group(Point2D.Float pt, Dimension sz, LXShapeContainer c){
        LXGroup g = group(c);
        LXGroup rg = g;
        if (g!=null){
            float sc = scaleGroupToFitSize(sz, 1f/2f);
            rg = new LXGroup(c); // copy for the symbol
            rg.setWithShape(g);
            Rectangle gr = rg.bounds();
            Rectangle grs = new Rectangle(gr);
            if (sc != 1.){
                grs.width = Math.round(sc*grs.width);
                grs.height = Math.round(sc*grs.height);
                // text fields resize with the scaled bounds only while scaling this group
                LXTextField.setResizeOnScaleBounds(true);
                rg.scaleObjectFromRectToRect(gr, grs);
                LXTextField.setResizeOnScaleBounds(false);
            }
            rg.centerOnPoint(pt);
        }
        return rg;
    }
    
    /**
     * Builds a new path on each call by letting each point append itself in list order, so callers
     * may transform the result freely; needs a non-null point list.
     */
    public GeneralPath path(){
        GeneralPath gp = new GeneralPath();
        Enumeration<LXSymbolPoint> en = points().elements();
        while(en.hasMoreElements()){
            LXSymbolPoint sp = en.nextElement();
            sp.addToPath(gp);
        }
        return gp;
    }
    
    /**
     * Same walk as path() with each point adding its DXF form.
     */
    public GeneralPath pathForDXF(){
        GeneralPath gp = new GeneralPath();
        Enumeration<LXSymbolPoint> en = points().elements();
        while(en.hasMoreElements()){
            LXSymbolPoint sp = en.nextElement();
            sp.addToPathForDXF(gp);
        }
        return gp;        
    }
    
    public GeneralPath pathAtPointWithRotation(Point2D.Float pt, double rotate){
        return pathAtPointWithRotation(path(), pt, rotate);
    }
    
    public GeneralPath pathForDXFAtPointWithRotation(Point2D.Float pt, double rotate){
        return pathAtPointWithRotation(pathForDXF(), pt, rotate);
    }
    
    /**
     * Rotates about the origin, then translates to pt, changing gp itself; rotate is in radians as
     * AffineTransform takes it. E.g. (10,0) with rotate pi/2 and pt (100,100) goes to (0,10), then
     * (100,110).
     */
    public GeneralPath pathAtPointWithRotation(GeneralPath gp, Point2D.Float pt, double rotate){
        AffineTransform at = AffineTransform.getRotateInstance(rotate);
        gp.transform(at);
        at = AffineTransform.getTranslateInstance(pt.getX(), pt.getY());
        gp.transform(at);
        return gp;
    }
    
    /**
     * Rotate, then scale about the origin, then translate, so pt itself is not scaled. E.g. (10,0)
     * with rotate 0 and scale 0.5 at (100,100) ends at (105,100).
     */
    public GeneralPath pathAtPointWithRotationAndScale(Point2D.Float pt, double rotate, double scale){
        GeneralPath gp = path();
        AffineTransform at = AffineTransform.getRotateInstance(rotate);
        gp.transform(at);
        at = AffineTransform.getScaleInstance(scale, scale);
        gp.transform(at);
        at = AffineTransform.getTranslateInstance(pt.getX(), pt.getY());
        gp.transform(at);
        return gp;        
    }

    /**
     * Fits the point box into sz at no more than half size and draws it unrotated at pt.
     */
    public GeneralPath pathAtPointWithSize(Point2D.Float pt, Dimension sz){
        float sc = scaleToFitSize(sz, 1f/2f);
        return pathAtPointWithRotationAndScale(pt, 0, sc);
    }
    
    /**
     * A 20x20 square around the origin: one point with the default op, then four with op 1, the op
     * symbolWithPathShape uses for line segments, going round the corners back to the start.
     */
    public static LXSymbol defaultSymbol(){
        LXSymbol lxs = new LXSymbol();
        LXSymbolPoint sp = new LXSymbolPoint();
        sp.setX(-10f);
        sp.setY(-10f);
        lxs.points().addElement(sp);
        sp = new LXSymbolPoint();
        sp.setOp(1);
        sp.setX(10f);
        sp.setY(-10f);
        lxs.points().addElement(sp);
        sp = new LXSymbolPoint();
        sp.setOp(1);
        sp.setX(10f);
        sp.setY(10f);
        lxs.points().addElement(sp);
        sp = new LXSymbolPoint();
        sp.setOp(1);
        sp.setX(-10f);
        sp.setY(10f);
        lxs.points().addElement(sp);
        sp = new LXSymbolPoint();
        sp.setOp(1);
        sp.setX(-10f);
        sp.setY(-10f);
        lxs.points().addElement(sp);
        return lxs;
    }
    
    /**
     * Shifts ps so its bounds center is at 0,0, calling offsetLocation on ps itself, then maps
     * each segment: a move to a default-op point, a line to op 1, a cubic to ops 4, 5 and 6, and a
     * close to an op 1 line back to the last move point.
     */
    public static LXSymbol symbolWithPathShape(LXPathShape ps){
        LXSymbol lxs = new LXSymbol();
        Point2D.Float pscpt = GraphicUtil.floatCenterOfRectangle(ps.bounds());
        ps.offsetLocation(-pscpt.x, -pscpt.y);
        PathIterator pit = ps.path().getPathIterator(null);
        float[] coords = new float[6];
        float ax = 0, ay = 0;
        while(!pit.isDone()){
            int seg = pit.currentSegment(coords);
            if (seg==PathIterator.SEG_MOVETO){
                LXSymbolPoint sp = new LXSymbolPoint();
                sp.setX(coords[0]);
                sp.setY(coords[1]);
                // Remembered so a later close can return here.
                ax = coords[0];
                ay = coords[1];
                lxs.points().addElement(sp);
            } else if (seg==PathIterator.SEG_LINETO){
                LXSymbolPoint sp = new LXSymbolPoint();
                sp.setOp(1);
                sp.setX(coords[0]);
                sp.setY(coords[1]);
                lxs.points().addElement(sp);
            } else if (seg==PathIterator.SEG_CUBICTO){
                // a cubic segment is stored as three points: two control points and the end point
                LXSymbolPoint sp = new LXSymbolPoint();
                sp.setOp(4);
                sp.setX(coords[0]);
                sp.setY(coords[1]);
                lxs.points().addElement(sp);
                sp = new LXSymbolPoint();
                sp.setOp(5);
                sp.setX(coords[2]);
                sp.setY(coords[3]);
                lxs.points().addElement(sp);
                sp = new LXSymbolPoint();
                sp.setOp(6);
                sp.setX(coords[4]);
                sp.setY(coords[5]);
                lxs.points().addElement(sp);
            } else if (seg==PathIterator.SEG_CLOSE){
                // close by drawing a line back to the last move point
                LXSymbolPoint sp = new LXSymbolPoint();
                sp.setOp(1);
                sp.setX(ax);
                sp.setY(ay);
                lxs.points().addElement(sp);
            }
            pit.next();
        }
        return lxs;
    }
    
    String _ident;          // identifier for symbol
    Vector<LXSymbolPoint> _points;  // symbol points in symbol coordinate-space
    /**
     * Built group; when set it takes precedence over group_xml and the points.
     */
    LXGroup group;
    /**
     * Group XML read by setWithXML and kept until group(c) builds the group from it.
     */
    XMLObject group_xml;
}
