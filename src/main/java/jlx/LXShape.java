/*
 * Models a rectangle-based drawing shape and also acts as the factory that rebuilds concrete shape
 * classes from saved XML. Its geometry is a top-left location, a width, a height and a clockwise
 * rotation. The geometry setters, apart from setDirectRotation and replaceLocation, repaint the
 * old area, rebuild the GeneralPath through createPath and repaint the new area, so the path
 * follows those fields. Mouse events store a drag state and an anchor in LXView. Each drag becomes
 * a selection property ("dloc" or a section key) that goes through setWithSelectionProperty into
 * offsetLocation or deltaBounds and setBounds. Inspector edits use the key strings of
 * setValueForKey and getValueForKey, while xmlobject and the XML constructor save and load a
 * separate set of tags.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.undo.UndoManager;

import lxgl.LXGLFace;

/**
 * Implements LXShapeContainer with empty child methods: addObject and removeObject do nothing,
 * indexOfShape gives -1 and shapeCount gives 0, so a plain shape is a container with no children.
 * clone is a shallow super.clone followed by setWithShape.
 */
public class LXShape implements LXShapeContainer, Cloneable {
    /**
     * Line style codes are stored as plain ints in the lnStyle XML tag and the ln_style inspector
     * key, so renumbering them changes how saved documents load. In this class draw gives dash
     * patterns only to Dashed, Center, ShortDashed, Hidden and Section; every other code strokes a
     * solid line.
     */
    public static int LXLineStylePlain = 0;
    public static int LXLineStyleDashed = 1;
    public static int LXLineStyleArrowEnd = 2;
    public static int LXLineStyleArrowStart = 3;
    public static int LXLineStyleArrowBoth = 4;
    public static int LXLineStyleDimension = 5;
    public static int LXLineStyleDimensionArrows = 6;
    public static int LXLineStyleCurtain = 7;
    public static int LXLineStyleDeepCurtain = 8;
    public static int LXLineStyleDouble = 9;
    public static int LXLineStyleCenter = 10;
    public static int LXLineStyleShortDashed = 11;
    public static int LXLineStyleHidden = 12;
    public static int LXLineStyleSection = 13;

    /**
     * Style codes for specialPath. 0 gives only the rounded rectangle, 1 to 4 add a triangular
     * notch on one side, and 5 to 8 replace one rounded corner with a point that reaches outside
     * the box.
     */
    public static int LXSPECIAL_PATH_ROUND_RECT = 0;
    public static int LXSPECIAL_PATH_LEFT_CALLOUT = 1;
    public static int LXSPECIAL_PATH_RIGHT_CALLOUT = 2;
    public static int LXSPECIAL_PATH_TOP_CALLOUT = 3;
    public static int LXSPECIAL_PATH_BOTTOM_CALLOUT = 4;
    public static int LXSPECIAL_PATH_TL_CORNER_CALLOUT = 5;
    public static int LXSPECIAL_PATH_TR_CORNER_CALLOUT = 6;
    public static int LXSPECIAL_PATH_BR_CORNER_CALLOUT = 7;
    public static int LXSPECIAL_PATH_BL_CORNER_CALLOUT = 8;

    /**
     * layer(), document(), undoManager(), repaint and the XML code all reach the layer through
     * this container, so it has to be set before any of them run.
     */
    LXShapeContainer _container = null;
    /**
     * Derived from location, size and rotation by createPath. It stays null until the first
     * geometry setter or createPath runs, and bounds() and draw treat null as an empty shape.
     */
    GeneralPath _path = null;
    Point2D.Float _location = new Point2D.Float(0, 0);  //upper left corner before rotation
    float _width = 0;
    float _height = 0;
    float _rotation = 0;						// rotated clockwise around the centerOfTheShape
    boolean _drawStroke = true;
    Color _strokeColor = Color.black;
    boolean _drawFill = true;
    Color _fillColor = Color.white;
    /**
     * Bit mask read by blockGroupFromSettingProperty. Bit 2 is draw_st, 4 is draw_fl, 8 is
     * st_color, 0x10 is fl_color and 0x20 is st_w; bit 1 covers any key without its own bit.
     * Loading the XML value "y" sets all sixteen low bits.
     */
    int _blocks_group_flags = 0;
    float _strokeWidth = 1;
    int _lineStyle = LXLineStylePlain;
    /**
     * _isCreating is true from construction until mouseUp, or until the end of the XML
     * constructor. While it is true and the size is zero, handleAt reports the last handle.
     * _locked makes setWithSelectionProperty ignore every key except locked.
     */
    boolean _isCreating, _locked;
    /**
     * Optional link to another layer. It is saved by name under p_layer and looked up by that name
     * through the layer owner on load.
     */
    LXLayer planLayer = null;

    /**
     * Dash patterns shared by every shape, given as on/off lengths for BasicStroke. draw maps
     * Dashed to dash_array, ShortDashed to hidden_dash_array, Hidden to construct_dash_array,
     * Section to phantom_dash_array and Center to cl_dash_array.
     */
    static float dash_array[] = {9, 9};
    static float hidden_dash_array[] = {4, 5};
    static float construct_dash_array[] = {1, 5};
    static float phantom_dash_array[] = {24, 9, 6, 9, 6, 9};
    static float cl_dash_array[] = {6, 9, 12, 9};

    /**
     * These match the how argument of constrainSize: 0 copies width into height, 1 copies height
     * into width, and any other value keeps the smaller side for both.
     */
    public static final int LXTakeWidth = 0;
    public static final int LXTakeHeight = 1;
    public static final int LXTakeSmaller = 2;

    /**
     * Starts as a zero-size box at the origin with no path. _isCreating stays true, so the first
     * drag can size the shape from its last handle.
     */
    public LXShape(LXShapeContainer c) {
        setContainer(c);
        _isCreating = true;
    }

    /**
     * Copies rotation, stroke, fill and line style from the inspector panel so a newly drawn shape
     * starts with the current inspector settings. The geometry still starts empty.
     */
    public LXShape(LXShapeContainer c, LXInspectorPanel clouseau) {
        setContainer(c);
        _isCreating = true;

        _rotation = clouseau.rotation();
        _strokeWidth = clouseau.strokeWidth();
        _lineStyle = clouseau.lineStyle();
        _drawFill = clouseau.drawFill();
        _drawStroke = clouseau.drawStroke();
        _fillColor = clouseau.fillColor();
        _strokeColor = clouseau.strokeColor();
    }

    /**
     * Rebuilds a shape from a saved shape element and applies each tag only if it is present, so a
     * record without a tag keeps the field default. Width and height are read before brecty
     * because flipIfNeeded needs height() to convert the stored y. The rotation is set with
     * setDirectRotation, and only the final createPath builds the path with it.
     */
    public LXShape(XMLObject r, LXShapeContainer c) {
        setContainer(c);
        _isCreating = true;

        XMLObject x = r.oneChildWithIdent("brectw");
        float fx;
        if (x != null) {
            fx = x.getFloatData();
            x = r.oneChildWithIdent("brecth");
            if (x != null) {
                setSize(fx, x.getFloatData());
            }
        }
        x = r.oneChildWithIdent("brectx");
        if (x != null) {
            fx = x.getFloatData();
            x = r.oneChildWithIdent("brecty");
            if (x != null) {
                setLocation(fx, layer().flipIfNeeded(x.getFloatData(), height()));
            }
        }
        x = r.oneChildWithIdent("rotate");
        if (x != null) {
            setDirectRotation(x.getFloatData());
        }
        x = r.oneChildWithIdent("drawSt");
        if (x != null) {
            setDrawStroke(x.getBooleanData());
        }
        x = r.oneChildWithIdent("stColor");
        if (x != null) {
            Color xc = LXColorEntry.colorWithString(x.getData());
            if (xc != null)
                setStrokeColor(xc);
        }
        x = r.oneChildWithIdent("stWidth");
        if (x != null) {
            setStrokeWidth(x.getFloatData());
        }
        x = r.oneChildWithIdent("drawFl");
        if (x != null) {
            setDrawFill(x.getBooleanData());
        }
        x = r.oneChildWithIdent("flColor");
        if (x != null) {
            Color xc = LXColorEntry.colorWithString(x.getData());
            if (xc != null)
                setFillColor(xc);
        }
        // blk_grp holds either "y", meaning every blocking bit, or an integer mask. An absent tag
        // clears the mask; this matches xmlobject, which writes the tag only when the mask is
        // positive.
        x = r.oneChildWithIdent("blk_grp");
        if (x != null) {
            if (x.getData().equals("y")) {
                _blocks_group_flags = 0xffff;
            } else {
                setBlockGroupFromSettingPropertyFlags(x.getIntData());
            }
        } else {
            _blocks_group_flags = 0;
        }
        x = r.oneChildWithIdent("lnStyle");
        if (x != null) {
            setLineStyle(x.getIntData());
        }
        // Resolving the plan layer needs this shape's layer and that layer's owner, both reached
        // through the container set at the top of the constructor.
        x = r.oneChildWithIdent("p_layer");
        if (x != null) {
            planLayer = layer().owner().layerForName(x.getData());
        }
        x = r.oneChildWithIdent("lock");
        if (x != null) {
            setLocked(x.getBooleanData());
        }

        // Building the path last picks up the size, location and rotation read above.
        // setDirectRotation does not apply the rotation to the path by itself.
        _isCreating = false;
        createPath();
    }

    /**
     * Picks the concrete class from the text of the shape's class element, compared exactly and
     * with case. "LXTextfield" and "LXTextarea" map to LXTextField and LXTextArea. A missing class
     * element or a name not in this list returns null, so callers get no shape for it.
     */
    public static LXShape shapeWithXMLObject(XMLObject r, LXShapeContainer container) {
        XMLObject x = r.queryOne("<shape><class>");
        if (x != null) {
            String cn = x.getData();
            if (cn.equals("LXShape")) {
                return new LXShape(r, container);
            } else if (cn.equals("LXOvalShape")) {
                return new LXOvalShape(r, container);
            } else if (cn.equals("LXLight")) {
                return new LXLight(r, container);
            } else if (cn.equals("LXLineShape")) {
                return new LXLineShape(r, container);
            } else if (cn.equals("LXCurveShape")) {
                return new LXCurveShape(r, container);
            } else if (cn.equals("LXDimensionLine")) {
                return new LXDimensionLine(r, container);
            } else if (cn.equals("LXPosition")) {
                return new LXPosition(r, container);
            } else if (cn.equals("LXPathPosition")) {
                return new LXPathPosition(r, container);
            } else if (cn.equals("LXGroup")) {
                return new LXGroup(r, container);
            } else if (cn.equals("LXTextfield")) {
                return new LXTextField(r, container);
            } else if (cn.equals("LXTextarea")) {
                return new LXTextArea(r, container);
            } else if (cn.equals("LXPathShape")) {
                return new LXPathShape(r, container);
            } else if (cn.equals("LXImage")) {
                return new LXImage(r, container);
            } else if (cn.equals("LXKeyBlock")) {
                return new LXKeyBlock(r, container);
            } else if (cn.equals("LXTitleBlock")) {
                return new LXTitleBlock(r, container);
            } else if (cn.equals("LXLine3d")) {
                return new LXLine3d(r, container);
            } else if (cn.equals("LXShape3d")) {
                return new LXShape3d(r, container);
            } else if (cn.equals("LXDocumentInfoTextField")) {
                return new LXDocumentInfoTextField(r, container);
            } else if (cn.equals("LXChannelTextField")) {
                return new LXChannelTextField(r, container);
            } else if (cn.equals("LXCircuitTextField")) {
                return new LXCircuitTextField(r, container);
            } else if (cn.equals("LXFaceShape")) {
                return new LXFaceShape(r, container);
            }
        }
        return null;
    }

    /**
     * Writes the geometry and style tags that the XML constructor reads. brecty goes through the
     * same flipIfNeeded call as on load. blk_grp and p_layer are left out when they are empty, so
     * loading the record back restores their defaults. Subclasses can change the class tag by
     * overriding addClassToXML.
     */
    public XMLObject xmlobject() {
        XMLObject root = new XMLObject("shape");

        addClassToXML(root);
        root.addChild("brectx", getX());
        root.addChild("brecty", layer().flipIfNeeded(getY(), height()));
        root.addChild("brectw", width());
        root.addChild("brecth", height());

        root.addChild("rotate", rotation());
        root.addChild("drawSt", drawStroke());
        root.addChild("stWidth", strokeWidth());
        root.addChild("stColor", LXColorEntry.stringWithColor(strokeColor()));
        root.addChild("drawFl", drawFill());
        if (blockGroupFromSettingPropertyFlags() > 0) {
            root.addChild("blk_grp", blockGroupFromSettingPropertyFlags());
        }
        root.addChild("flColor", LXColorEntry.stringWithColor(fillColor()));
        root.addChild("lnStyle", lineStyle());
        if (planLayer != null) {
            root.addChild("p_layer", planLayer.name());
        }
        root.addChild("lock", locked());

        return root;
    }

    /**
     * Exports the current path with the style string that LXSVG builds from this shape's stroke
     * and fill settings.
     */
    public XMLObject svgXML() {
        return LXSVG.svgPathFromPath(path(), LXSVG.shapeStyleString(this));
    }

    /**
     * Returns null when the stroke is off. With standardStyle, a fixed white, round-capped,
     * one-unit outline replaces this shape's own stroke settings.
     */
    public XMLObject svgXMLOutline(boolean standardStyle) {
        if (drawStroke()) {
            String styleString;
            if (standardStyle) {
                styleString = "fill:none;stroke:#ffffff;stroke-width:1;stroke-linecap:round;stroke-linejoin:round";
            } else {
                styleString = LXSVG.shapeOutlineStyleString(this);
            }
            return LXSVG.svgPathFromPath(path(), styleString);
        }
        return null;
    }

    /**
     * Returns null when fill is off. With standardStyle, a fixed fill color replaces this shape's
     * fill.
     */
    public XMLObject svgXMLBase(boolean standardStyle) {
        if (drawFill()) {
            String styleString;
            if (standardStyle) {
                styleString = "fill:#294663";
            } else {
                styleString = LXSVG.shapeBaseStyleString(this);
            }
            return LXSVG.svgPathFromPath(path(), styleString);
        }
        return null;
    }

    /**
     * shapeWithXMLObject switches on this class tag, so its text must match one of the names
     * listed there.
     */
    public void addClassToXML(XMLObject r) {
        r.addChild("class", "LXShape");
    }

    /**
     * Copies geometry and style from s. Each geometry setter rebuilds the path, so the target gets
     * its own GeneralPath instead of sharing one. Both colors are rebuilt as new Color objects.
     * The lock state, the plan layer and the creating flag are not among the fields copied.
     */
    public void setWithShape(LXShape s) {
        setSize(s.width(), s.height());
        setLocation(s.location());
        setDrawStroke(s.drawStroke());
        setBlockGroupFromSettingPropertyFlags(s.blockGroupFromSettingPropertyFlags());
        setStrokeWidth(s.strokeWidth());
        setLineStyle(s.lineStyle());
        setDrawFill(s.drawFill());
        setRotation(s.rotation());
        setContainer(s.container());
        // After super.clone, both shapes hold the same Point2D, and setLocation above only writes
        // into that shared object. A fresh point stops a later move of one shape from shifting the
        // other.
        replaceLocation(s.location());

        Color sc = s.strokeColor();
        setStrokeColor(new Color(sc.getRed(), sc.getGreen(), sc.getBlue(), sc.getAlpha()));
        sc = s.fillColor();
        setFillColor(new Color(sc.getRed(), sc.getGreen(), sc.getBlue(), sc.getAlpha()));
    }

    /**
     * super.clone is shallow and shares location, path and colors with this shape; setWithShape
     * then gives the copy its own path, point and colors.
     */
    public Object clone() throws CloneNotSupportedException {
        LXShape c = (LXShape) super.clone();
        c.setWithShape(this);
        return c;
    }

    public LXShapeContainer container() {
        return _container;
    }

    public void setContainer(LXShapeContainer c) {
        _container = c;
    }

    public LXDocument document() {
        return layer().document();
    }

    public LXLayer layer() {
        return container().layer();
    }

    public UndoManager undoManager() {
        return layer().undoManager();
    }

    public GeneralPath path() {
        return _path;
    }

    public void setPath(GeneralPath p) {
        _path = p;
    }

    /**
     * Builds the box centred on the origin, rotates it about the origin by rotation() degrees,
     * then moves that centre to the centre of the unrotated box. Example: location (10, 20) and
     * size 40 by 10 give the rectangle (-20, -5, 40, 10) and a translation of (30, 25), so at zero
     * rotation the path spans x 10 to 50 and y 20 to 30.
     */
    public void createPath() {
        Rectangle2D.Float r = new Rectangle2D.Float(-width() / 2, -height() / 2, width(), height());

        GeneralPath np = new GeneralPath();
        np.append(r, true);
        AffineTransform at;
        // Rotating before translating turns the box about its own centre, so the centre stays in
        // place at any angle. The Java2D y axis points down, so positive degrees turn clockwise on
        // screen.
        at = AffineTransform.getRotateInstance(Math.toRadians(rotation()));
        np.transform(at);
        at = AffineTransform.getTranslateInstance(getX() - r.getX(), getY() - r.getY());
        np.transform(at);

        setPath(np);
    }

    public void reversePath(LXView v) {
    }

    /**
     * Asks the layer's view to redraw drawBounds(). With no layer or no view nothing is repainted,
     * but container() must still be set.
     */
    public void repaint() {
        LXLayer l = layer();
        if (l != null) {
            LXView view = l.view();
            if (view != null)
                view.repaint(drawBounds());
        }
    }

    public void repaintAll() {
        repaint();
    }

    public void repaintForSectionDrag(LXView v, LXSectionLayer sl) {
        v.repaint(boundsInSection(sl));
    }

    public Point2D.Float location() {
        return _location;
    }

    /**
     * Repainting before and after the change clears the old area and draws the new one. The
     * point's values are copied into the existing _location object; the argument itself is not
     * stored.
     */
    public void setLocation(Point2D.Float pt) {
        repaint();
        _location.setLocation(pt);
        createPath();
        repaint();
    }

    /**
     * Unlike setLocation, this does not rebuild the path, so the path only matches if the geometry
     * was already set through a rebuilding setter.
     */
    public void replaceLocation(Point2D.Float pt) {   //no redraw
        _location = new Point2D.Float(0, 0);  //so we wont point to the object of another
        _location.setLocation(pt);
    }

    public void setLocation(float x, float y) {
        repaint();
        _location.setLocation(x, y);
        createPath();
        repaint();
    }

    /**
     * Moves by the difference between the property's point and the current corner, so an absolute
     * location goes through offsetLocation like a drag.
     */
    public void setLocation(LXSelectionLocationProperty slp) {
        offsetLocation(slp.getX() - getX(), slp.getY() - getY());
    }

    /**
     * Offsets are added to the top-left corner. A zero offset still repaints and rebuilds the
     * path.
     */
    public void offsetLocation(float fx, float fy) {
        float dfx = getX() + fx;
        float dfy = getY() + fy;
        setLocation(dfx, dfy);
    }

    /**
     * Maps a section-view drag onto plan coordinates. sdloc_f adds fx to x, sdloc_fr subtracts it
     * from x, sdloc_s subtracts it from y and sdloc_sr adds it to y. fy becomes a height change
     * through offsetZ, which does nothing in this class. Any other key returns without moving.
     * Example: sdloc_s with fx 3 moves y from 20 to 17.
     */
    public void offsetLocation(float fx, float fy, String skey) {
        float dfx = getX(), dfy = getY();
        if (skey.equals("sdloc_f")) {
            dfx = dfx + fx;
        } else if (skey.equals("sdloc_fr")) {
            dfx = dfx - fx;
        } else if (skey.equals("sdloc_s")) {
            dfy = dfy - fx;
        } else if (skey.equals("sdloc_sr")) {
            dfy = dfy + fx;
        } else
            return;
        setLocation(dfx, dfy);
        offsetZ(-fy);
    }

    public void offsetZ(float dz) {
    }

    /**
     * In this class this is a plain offset; mirrorAboutX and mirrorAboutY call it with fordup
     * true.
     */
    public void offsetAbsoluteLocation(float fx, float fy, boolean fordup) {
        offsetLocation(fx, fy);
    }

    public float getX() {
        return _location.x;
    }

    public float getY() {
        return _location.y;
    }

    /**
     * Text conversion goes through the section layer when this shape's container is one, and
     * through the document's world units otherwise; the other three converters below follow the
     * same rule.
     */
    public String stringFromX(float x) {
        if (container() instanceof LXSectionLayer)
            return ((LXSectionLayer) container()).stringFromX(x);
        return document().world().stringFromX(x);
    }

    public String stringFromY(float y) {
        if (container() instanceof LXSectionLayer)
            return ((LXSectionLayer) container()).stringFromY(y);
        return document().world().stringFromY(y);
    }

    public float xFromString(String s) {
        if (container() instanceof LXSectionLayer)
            return ((LXSectionLayer) container()).xFromString(s);
        return document().world().xFromString(s);
    }

    public float yFromString(String s) {
        if (container() instanceof LXSectionLayer)
            return ((LXSectionLayer) container()).yFromString(s);
        return document().world().yFromString(s);
    }

    public float width() {
        return _width;
    }

    public void setWidth(float w) {
        repaint();
        _width = w;
        createPath();
        repaint();
    }

    public float height() {
        return _height;
    }

    public void setHeight(float h) {
        repaint();
        _height = h;
        createPath();
        repaint();
    }

    /**
     * Centre of the unrotated box. Rotation turns about this point, so changing the rotation never
     * moves it.
     */
    public float centerX() {
        return getX() + width() / 2;
    }

    public float centerY() {
        return getY() + height() / 2;
    }

    /**
     * Converts a centre into the top-left corner. Example: centre (50, 25) with size 40 by 10 sets
     * location (30, 20).
     */
    public void setCenter(float cx, float cy) {
        setLocation(cx - width() / 2, cy - height() / 2);
    }

    Point2D.Float centerOfShape() {
        return new Point2D.Float(centerX(), centerY());
    }

    /**
     * The casts truncate toward zero, so a 10.9 by 4.2 shape reports 10 by 4.
     */
    public Dimension size() {
        return new Dimension((int) width(), (int) height());
    }

    public void setSize(float w, float h) {
        repaint();
        _width = w;
        _height = h;
        createPath();
        repaint();
    }

    /**
     * Scales this shape's unrotated box from the old selection bounds to the new ones; the
     * rotation is left unchanged.
     */
    public void scaleBoundsFromRectToRect(Rectangle obr, Rectangle nbr) {
        Rectangle2D.Float nb = new Rectangle2D.Float();
        nb.setRect(getX(), getY(), width(), height());
        setBounds(scaleRectFromRectToRect(nb, obr, nbr));
    }

    public void scaleObjectFromRectToRect(Rectangle obr, Rectangle nbr) {
        scaleBoundsFromRectToRect(obr, nbr);
    }

    public void scaleInGroupFromRectToRect(Rectangle obr, Rectangle nbr) {
        scaleBoundsFromRectToRect(obr, nbr);
    }

    /**
     * Maps the corner as a point and the size as lengths, so a box keeps its relative place and
     * proportion between the two rectangles.
     */
    public static Rectangle2D scaleRectFromRectToRect(Rectangle2D r, Rectangle2D obr, Rectangle2D nbr) {
        Rectangle2D.Float rr = new Rectangle2D.Float();
        Point2D.Float lpt = scalePointFromRectToRect(new Point2D.Float((float) r.getX(), (float) r.getY()), obr, nbr);
        rr.setRect(lpt.getX(), lpt.getY(), scaleWidthFromRectToRect(r.getWidth(), obr, nbr), scaleHeightFromRectToRect(r.getHeight(), obr, nbr));
        return rr;
    }

    /**
     * Finds the point's fraction across obr and applies it to nbr. Example: x 15 in obr at x 10
     * with width 20 gives 0.25, and with nbr at x 100 with width 40 the result is 110. A zero
     * width or height in obr keeps the fraction at 1, which puts the point on nbr's right or
     * bottom edge.
     */
    public static Point2D.Float scalePointFromRectToRect(Point2D.Float pt, Rectangle2D obr, Rectangle2D nbr) {
        double xf = 1;
        double yf = 1;
        if (obr.getWidth() != 0)
            xf = (pt.getX() - obr.getX()) / obr.getWidth();
        if (obr.getHeight() != 0)
            yf = (pt.getY() - obr.getY()) / obr.getHeight();

        return new Point2D.Float((float) (nbr.getX() + nbr.getWidth() * xf), (float) (nbr.getY() + nbr.getHeight() * yf));
    }

    /**
     * Scales by the ratio of the two widths, and returns w unchanged when the old width is zero.
     * Example: 10 with widths 20 and 40 gives 20.
     */
    public static double scaleWidthFromRectToRect(double w, Rectangle2D obr, Rectangle2D nbr) {
        if (obr.getWidth() == 0)
            return w;
        return (w / obr.getWidth()) * nbr.getWidth();
    }

    public static double scaleHeightFromRectToRect(double h, Rectangle2D obr, Rectangle2D nbr) {
        if (obr.getHeight() == 0)
            return h;
        return (h / obr.getHeight()) * nbr.getHeight();
    }

    /**
     * Returns the integer box around the rotated path, so for a turned shape it is larger than the
     * shape itself. An empty Rectangle is returned when there is no path.
     */
    public Rectangle bounds() {
        if (path() != null)
            return path().getBounds();
        return new Rectangle();
    }

    /**
     * Sets the corner and size together with one path rebuild, so the rebuild never sees a
     * half-updated box between the location and the size.
     */
    public void setBounds(float x, float y, float w, float h) {
        repaint();
        _location.setLocation(x, y);
        _width = w;
        _height = h;
        createPath();
        repaint();
    }

    public void setBounds(Rectangle2D nb) {
        setBounds((float) nb.getX(), (float) nb.getY(), (float) nb.getWidth(), (float) nb.getHeight());
    }

    /**
     * Pads the path bounds by the stroke width plus 5, so thick strokes, square caps and miters
     * fall inside the repaint and clip tests. Example: bounds (10, 20, 40, 10) with stroke 2 grow
     * by 7 on each side to (3, 13, 54, 24).
     */
    public Rectangle drawBounds() {
        Rectangle br = bounds();
        br.grow((int) strokeWidth() + 5, (int) strokeWidth() + 5);
        return br;
    }

    public Rectangle allBounds() {
        return bounds();
    }

    public Rectangle boundsInSection(LXSectionLayer sl) {
        return null;
    }

    /**
     * For a marquee, any overlap with the padded drawBounds counts as a hit; the shape does not
     * have to be fully inside.
     */
    public boolean includesRectangle(Rectangle2D r) {
        return r.intersects(drawBounds());
    }

    /**
     * Counts a hit anywhere inside the integer bounds of the path or on a handle. For a rotated
     * shape, the corners of the bounding box outside the path also count. Coordinates are
     * truncated to ints for the bounds test.
     */
    public boolean containsPoint(float x, float y) {
        if (bounds().contains((int) x, (int) y)) {
            return true;
        }
        int hx;
        hx = handleAt(x, y);
        if (hx > 0)
            return true;
        return false;
    }

    /**
     * Same test for a section view. In this class boundsInSection returns null, so the result here
     * is false.
     */
    public boolean containsPoint(float x, float y, LXSectionLayer sl) {
        Rectangle r = boundsInSection(sl);
        if (r == null)
            return false;
        if (r.contains((int) x, (int) y)) {
            return true;
        }
        int hx;
        hx = handleAt(x, y, sl);
        if (hx > 0)
            return true;
        return false;
    }

    public LXShape shapeAtPoint(float x, float y, boolean alt) {
        if (containsPoint(x, y))
            return this;
        return null;
    }

    public LXShape shapeAtPoint(float x, float y, boolean alt, LXSectionLayer sl) {
        if (containsPoint(x, y, sl))
            return this;
        return null;
    }

    /**
     * Makes the size square when constrain is true; how follows LXTakeWidth, LXTakeHeight and
     * LXTakeSmaller. Example: 30 by 20 with how 2 gives 20 by 20, and with how 0 gives 30 by 30.
     */
    public static Point2D constrainSize(float w, float h, boolean constrain, int how) {
        float nw, nh;
        nw = w;
        nh = h;
        if (constrain) {
            if (how == 0) {
                nh = nw;
            } else if (how == 1) {
                nw = nh;
            } else {
                if (nw < nh) {
                    nh = nw;
                } else {
                    nw = nh;
                }
            }
        }
        return new Point2D.Float(nw, nh);
    }

    /**
     * Applies a drag delta to one handle of the box x, y, w, h. The handle comes from
     * LXView.dragState(): 1 top-left, 2 left, 3 bottom-left, 4 top, 5 bottom, 6 top-right, 7
     * right, 8 bottom-right. When a side is dragged past the opposite side, the size is made
     * positive again, the corner is recomputed, and the drag state switches to the mirrored handle
     * so later deltas act on the new side. Any other state leaves the box as given before
     * constraining.
     */
    public Rectangle2D deltaBounds(float x, float y, float w, float h, float dx, float dy, boolean constrain) {
        int hnd = LXView.dragState();
        float nbx = x;
        float nby = y;
        float nbw = w;
        float nbh = h;
        int how = 0;

        // how picks the side a constrained square follows. The top and bottom handles follow the
        // height, the left and right handles follow the width, and the corner handles follow the
        // height when dx < dy.
        switch (hnd) {
            // Example: box (0, 0, 20, 20) with dx = dy = 5 gives (5, 5, 15, 15). With dx 30 and dy
            // 0 the width becomes -10, so the state switches to 6 and the box becomes (20, 0, 10,
            // 20).
            case 1: // top-left handle
                nbw -= dx;
                nbh -= dy;
                if ((nbw < 0) && (nbh < 0)) {
                    LXView.setDragState(8);
                    nbw = -nbw;
                    nbh = -nbh;
                    nbx += dx - nbw;
                    nby += dy - nbh;
                } else if (nbw < 0) {
                    LXView.setDragState(6);
                    nbw = -nbw;
                    nbx += dx - nbw;
                    nby += dy;
                } else if (nbh < 0) {
                    LXView.setDragState(3);
                    nbh = -nbh;
                    nbx += dx;
                    nby += dy - nbh;
                } else {
                    nbx += dx;
                    nby += dy;
                }
                if (dx < dy)
                    how = 1;
                break;
            case 2: // left handle
                nbw -= dx;
                if (nbw < 0) {
                    LXView.setDragState(7);
                    nbw = -nbw;
                    nbx += dx - nbw;
                } else
                    nbx += dx;
                break;
            case 3: // bottom-left handle
                nbw -= dx;
                nbh += dy;
                if ((nbw < 0) && (nbh < 0)) {
                    LXView.setDragState(6);
                    nbw = -nbw;
                    nbh = -nbh;
                    nbx += dx - nbw;
                    nby -= nbh;
                } else if (nbw < 0) {
                    LXView.setDragState(8);
                    nbw = -nbw;
                    nbx += dx - nbw;
                } else if (nbh < 0) {
                    LXView.setDragState(1);
                    nbh = -nbh;
                    nbx += dx;
                    nby -= nbh;
                } else {
                    nbx += dx;
                }
                if (dx < dy)
                    how = 1;
                break;
            case 5: // bottom handle
                nbh += dy;
                if (nbh < 0) {
                    LXView.setDragState(4);
                    nbh = -nbh;
                    nby -= nbh;
                }
                how = 1;
                break;
            case 4: // top handle
                nbh -= dy;
                if (nbh < 0) {
                    LXView.setDragState(5);
                    nbh = -nbh;
                    nby += dy - nbh;
                } else
                    nby += dy;
                how = 1;
                break;
            case 6: // top-right handle
                nbh -= dy;
                nbw += dx;
                if ((nbw < 0) && (nbh < 0)) {
                    LXView.setDragState(3);
                    nbw = -nbw;
                    nbh = -nbh;
                    nbx -= nbw;
                    nby += dy;
                } else if (nbw < 0) {
                    LXView.setDragState(1);
                    nbw = -nbw;
                    nbx -= nbw;
                    nby += dy;
                } else if (nbh < 0) {
                    LXView.setDragState(8);
                    nbh = -nbh;
                    nby += dy - nbh;
                } else
                    nby += dy;
                if (dx < dy)
                    how = 1;
                break;
            // Example: x 10, width 20 and dx -30 give a width of -10, so the state becomes 2 and
            // the box becomes x 0, width 10. The dragged edge, now at 0, has become the left edge.
            case 7: // right handle
                nbw += dx;
                if (nbw < 0) {
                    LXView.setDragState(2);
                    nbw = -nbw;
                    nbx -= nbw;
                }
                break;
            case 8: // bottom-right handle
                nbw += dx;
                nbh += dy;
                if ((nbw < 0) && (nbh < 0)) {
                    LXView.setDragState(1);
                    nbw = -nbw;
                    nbh = -nbh;
                    nbx -= nbw;
                    nby -= nbh;
                } else if (nbw < 0) {
                    LXView.setDragState(3);
                    nbw = -nbw;
                    nbx -= nbw;
                } else if (nbh < 0) {
                    LXView.setDragState(6);
                    nbh = -nbh;
                    nby -= nbh;
                }
                if (dx < dy)
                    how = 1;
                break;
        }

        return constrainRectangle(nbx, nby, nbw, nbh, constrain, how);
    }

    /**
     * how 0 copies the width into the height, 1 copies the height into the width, and any other
     * value keeps the smaller side. The corner x, y is returned as given.
     */
    public Rectangle2D constrainRectangle(float x, float y, float w, float h, boolean c, int how) {
        //constrain is supposed to make a square
        float rw = w;
        float rh = h;
        if (c) {
            if (how == 0) {
                rh = rw;
            } else if (how == 1) {
                rw = rh;
            } else if (rw > rh)
                rw = rh;
            else rh = rw;
        }
        return new Rectangle2D.Float(x, y, rw, rh);
    }

    /**
     * locked is the only key honoured while the shape is locked, so a locked shape can still be
     * unlocked from the inspector. The location keys move or resize the shape without flagging the
     * document for saving. Other keys mark the document for saving only when setValueForKey
     * recognises them.
     */
    public void setWithSelectionProperty(LXSelectionProperty sp) {
        if (sp.key().equals("locked")) {
            setLocked(sp.value().equals("y"));
            document().frame().setWantsSave(true);
            return;
        }
        if (locked())
            return;
        // All four section keys share one handler, which reads the key back from the property to
        // choose the plan axis and the direction.
        if (sp.key().equals("dloc")) {
            setDlocationSelectionProperty((LXSelectionLocationProperty) sp);
        } else if (sp.key().equals("loc")) {
            setLocation((LXSelectionLocationProperty) sp);
        } else if (sp.key().equals("sdloc_f")) {
            setSectionDlocationSelectionProperty((LXSelectionLocationProperty) sp);
        } else if (sp.key().equals("sdloc_fr")) {
            setSectionDlocationSelectionProperty((LXSelectionLocationProperty) sp);
        } else if (sp.key().equals("sdloc_s")) {
            setSectionDlocationSelectionProperty((LXSelectionLocationProperty) sp);
        } else if (sp.key().equals("sdloc_sr")) {
            setSectionDlocationSelectionProperty((LXSelectionLocationProperty) sp);
        } else if (setValueForKey(sp.key(), sp.value())) {
            document().frame().setWantsSave(true);
        }
    }

    public void getInfoProperty(LXSelectionInfoProperty sp) {
    }

    public void getAnyInfoProperty(LXSelectionInfoProperty sp) {
        getInfoProperty(sp);
    }

    public boolean canSetWithInfoProperty() {
        return false;
    }

    public void setWithInfoProperty(LXSelectionInfoProperty sp) {
    }

    public void addInfoFieldForKeyToVector(String key, Vector<LXShape> v) {
    }

    public void copyLocationsTo(LXInfoLocationsManager ilm) {
    }

    public void pasteLocationsFrom(LXInfoLocationsManager ilm) {
    }

    public void resetInfoLocations() {
    }

    public void addInfoTextFieldForKey(String key) {
    }

    public void removeInfoTextFieldForKey(String key) {
    }

    /**
     * Read-side counterpart of setWithSelectionProperty. Location keys reply through the location
     * property; every other key replies with getValueForKey's string, which is null for unknown
     * keys.
     */
    public void getSelectionProperty(LXSelectionProperty sp) {
        if (sp.key().equals("dloc"))
            getDLocationSelectionProperty((LXSelectionLocationProperty) sp);
        else if (sp.key().equals("sdloc_f"))
            getSectionDLocationSelectionProperty((LXSelectionLocationProperty) sp);
        else if (sp.key().equals("sdloc_fr"))
            getSectionDLocationSelectionProperty((LXSelectionLocationProperty) sp);
        else if (sp.key().equals("sdloc_s"))
            getSectionDLocationSelectionProperty((LXSelectionLocationProperty) sp);
        else if (sp.key().equals("sdloc_sr"))
            getSectionDLocationSelectionProperty((LXSelectionLocationProperty) sp);
        else {
            sp.replyWithValue(getValueForKey(sp.key()));
        }
    }

    /**
     * Replies with the top-left corner and echoes the caller's handle number.
     */
    public void getDLocationSelectionProperty(LXSelectionLocationProperty slp) {
        int h = slp.getHandle();
        slp.replyWith(getX(), getY(), h);
    }

    /**
     * Handle 0 means a move by the property's x and y. For any other handle, the drag state is
     * stored first because deltaBounds reads LXView.dragState() rather than the property. The box
     * it returns is then applied with setBounds.
     */
    public void setDlocationSelectionProperty(LXSelectionLocationProperty slp) {
        if (locked())
            return;
        int h = slp.getHandle();
        if (h == 0)
            offsetLocation(slp.getX(), slp.getY());
        else {
            LXView.setDragState(slp.getHandle());
            Rectangle2D nb = deltaBounds(getX(), getY(), width(), height(), slp.getX(), slp.getY(), slp.getConstrained());
            setBounds((float) nb.getX(), (float) nb.getY(), (float) nb.getWidth(), (float) nb.getHeight());
        }
    }

    /**
     * Replies with a zero point in this class and keeps the caller's handle.
     */
    public void getSectionDLocationSelectionProperty(LXSelectionLocationProperty slp) {
        int h = slp.getHandle();
        slp.replyWith(0, 0, h);
    }

    /**
     * Like setDlocationSelectionProperty, except that a plain move goes through the keyed
     * offsetLocation so the section's axis and direction apply.
     */
    public void setSectionDlocationSelectionProperty(LXSelectionLocationProperty slp) {
        if (locked())
            return;
        int h = slp.getHandle();
        if (h == 0)
            offsetLocation(slp.getX(), slp.getY(), slp.key());
        else {
            LXView.setDragState(slp.getHandle());
            Rectangle2D nb = deltaBounds(getX(), getY(), width(), height(), slp.getX(), slp.getY(), slp.getConstrained());
            setBounds((float) nb.getX(), (float) nb.getY(), (float) nb.getWidth(), (float) nb.getHeight());
        }
    }

    /**
     * Applies one inspector key. It returns true when the key is recognised and false for a null
     * or unknown key. Numbers go through XMLObject's parse helpers, colors through LXColorEntry,
     * and sizes through the document world's unit parser.
     */
    public boolean setValueForKey(String key, String value) {
        if (key != null) {
            if (key.equals("st_w")) {
                setStrokeWidth(XMLObject.safeParseFloat(value));
                return true;
            } else if (key.equals("rotate")) {
                setRotation(XMLObject.safeParseFloat(value));
                return true;
            } else if (key.equals("draw_st")) {
                setDrawStroke(booleanForValue(value));
                return true;
            } else if (key.equals("st_color")) {
                setStrokeColor(LXColorEntry.colorWithString(value));
                return true;
            } else if (key.equals("draw_fl")) {
                setDrawFill(booleanForValue(value));
                return true;
            } else if (key.equals("fl_color")) {
                setFillColor(LXColorEntry.colorWithString(value));
                return true;
            } else if (key.equals("blk_grp")) {
                setBlockGroupFromSettingPropertyFlags(XMLObject.safeParseInt(value));
                return true;
            } else if (key.equals("st_trans")) {
                setStrokeTransparency(XMLObject.safeParseFloat(value));
                return true;
            } else if (key.equals("fl_trans")) {
                setFillTransparency(XMLObject.safeParseFloat(value));
                return true;
            } else if (key.equals("ln_style")) {
                // Goes through changeLineStyle, which narrows the accepted codes, then rebuilds
                // the path; setLineStyle by itself neither rebuilds nor repaints.
                changeLineStyle(XMLObject.safeParseInt(value));
                createPath();
                return true;
            } else if (key.equals("loc_x")) {
                // The text gives the centre, which is converted to the corner to match
                // getValueForKey. Example: width 40 and a typed centre of 100 set the corner x to
                // 60.
                setLocation(xFromString(value) - width() / 2, location().y);
                return true;
            } else if (key.equals("loc_y")) {
                setLocation(location().x, yFromString(value) - height() / 2);
                return true;
            } else if (key.equals("locked")) {
                setLocked(booleanForValue(value));
                return true;
            } else if (key.equals("size_w")) {
                // Only the edited dimension changes; the other one is read back so setSize can set
                // both at once.
                float w = document().world().floatFromDocUnitsString(value);
                float h = height();
                setSize(w, h);
                return true;
            } else if (key.equals("size_h")) {
                float w = width();
                float h = document().world().floatFromDocUnitsString(value);
                setSize(w, h);
                return true;
            }
        }
        return false;
    }

    /**
     * Only the exact text "y" counts as true; null, "Y" and "n" all give false.
     */
    public static boolean booleanForValue(String v) {
        if (v != null) return v.equals("y");
        return false;
    }

    public static String valueForBoolean(boolean b) {
        if (b) return "y";
        return "n";
    }

    /**
     * Returns the inspector text for a key in the formats setValueForKey reads, or null for a null
     * or unknown key. loc_x and loc_y report the centre, not the stored corner.
     */
    public String getValueForKey(String key) {
        if (key != null) {
            if (key.equals("st_w")) {
                return Float.toString(strokeWidth());
            } else if (key.equals("rotate")) {
                return Float.toString(rotation());
            } else if (key.equals("draw_st")) {
                return valueForBoolean(drawStroke());
            } else if (key.equals("st_color")) {
                return LXColorEntry.stringWithColor(strokeColor());
            } else if (key.equals("st_trans")) {
                return Float.toString(strokeTransparency());
            } else if (key.equals("draw_fl")) {
                return valueForBoolean(drawFill());
            } else if (key.equals("blk_grp")) {
                return Integer.toString(blockGroupFromSettingPropertyFlags());
            } else if (key.equals("fl_color")) {
                return LXColorEntry.stringWithColor(fillColor());
            } else if (key.equals("fl_trans")) {
                return Float.toString(fillTransparency());
            } else if (key.equals("ln_style")) {
                return Integer.toString(lineStyle());
            } else if (key.equals("loc_x")) {
                return stringFromX(centerX());
            } else if (key.equals("loc_y")) {
                return stringFromY(centerY());
            } else if (key.equals("size_w")) {
                return document().world().rulerStringFromFloat(width());
            } else if (key.equals("size_h")) {
                return document().world().rulerStringFromFloat(height());
            } else if (key.equals("locked")) {
                return valueForBoolean(locked());
            }
        }
        return null;
    }

    /**
     * Adds position and size for every selected shape. The remaining properties are added only
     * when this shape is the single selection, through addToSingularInspectableProperties, which
     * adds nothing in this class.
     */
    public void addToInspectableProperties(LXSelectionProperties sps, boolean multiple) {

        sps.addSelectionProperty(new LXSelectionProperty("loc_x", getValueForKey("loc_x")));
        sps.addSelectionProperty(new LXSelectionProperty("loc_y", getValueForKey("loc_y")));
        sps.addSelectionProperty(new LXSelectionProperty("size_w", getValueForKey("size_w")));
        sps.addSelectionProperty(new LXSelectionProperty("size_h", getValueForKey("size_h")));
        if (!multiple) {
            addToSingularInspectableProperties(sps);
        }
    }

    public void addToSingularInspectableProperties(LXSelectionProperties sps) {
    }

    public void addToInfoProperties(LXSelectionInfoProperties sps, boolean multiple) {
    }

    /**
     * Selects or deselects this shape in the selection manager of the document's main view.
     */
    public void selectByScript(boolean select) {
        if (select)
            document().view().selectionManager().selectShape(this);
        else
            document().view().selectionManager().deselectShape(this);
    }

    public boolean drawStroke() {
        return _drawStroke;
    }

    /**
     * The style setters only repaint. The path does not depend on stroke or fill, so it is not
     * rebuilt.
     */
    public void setDrawStroke(boolean d) {
        _drawStroke = d;
        repaint();
    }

    public float strokeWidth() {
        return _strokeWidth;
    }

    public void setStrokeWidth(float w) {
        _strokeWidth = w;
        repaint();
    }

    public int lineStyle() {
        return _lineStyle;
    }

    /**
     * Stores the code with no repaint and no path rebuild; the XML constructor and setValueForKey
     * take care of those.
     */
    public void setLineStyle(int ls) {
        _lineStyle = ls;
    }

    /**
     * Codes from ArrowEnd upward become Plain, except ShortDashed and Hidden, so only Plain,
     * Dashed, ShortDashed and Hidden survive. Example: Dimension (5) and Center (10) both become
     * Plain (0), while Hidden (12) is kept.
     */
    public void changeLineStyle(int ls) {
        if ((ls >= LXLineStyleArrowEnd) && (ls != LXLineStyleShortDashed) && (ls != LXLineStyleHidden)) {
            setLineStyle(LXLineStylePlain);
        } else
            setLineStyle(ls);
    }

    public boolean drawFill() {
        return _drawFill;
    }

    public void setDrawFill(boolean d) {
        _drawFill = d;
        repaint();
    }

    /**
     * Tells whether group-wide edits should skip this shape for key k, using the bits in
     * _blocks_group_flags. Example: a mask of 0x0A blocks draw_st and st_color but lets fill and
     * width through. A key without its own bit, such as rotate, uses bit 1.
     */
    public boolean blockGroupFromSettingProperty(String k) {
        if (k.equals("draw_st")) {
            if ((_blocks_group_flags & 2) != 0)
                return true;
            return false;
        }
        if (k.equals("draw_fl")) {
            if ((_blocks_group_flags & 4) != 0)
                return true;
            return false;
        }
        if (k.equals("st_color")) {
            if ((_blocks_group_flags & 8) != 0)
                return true;
            return false;
        }
        if (k.equals("fl_color")) {
            if ((_blocks_group_flags & 0x10) != 0)
                return true;
            return false;
        }
        if (k.equals("st_w")) {
            if ((_blocks_group_flags & 0x20) != 0)
                return true;
            return false;
        }
        if ((_blocks_group_flags & 1) != 0)
            return true;
        return false;
    }

    public int blockGroupFromSettingPropertyFlags() {
        return _blocks_group_flags;
    }

    /**
     * Any int is stored as given; blockGroupFromSettingProperty only reads bits 1 through 0x20.
     */
    public void setBlockGroupFromSettingPropertyFlags(int b) {
        _blocks_group_flags = b;
    }

    public Color strokeColor() {
        return _strokeColor;
    }

    public void setStrokeColor(Color c) {
        _strokeColor = c;
        repaint();
    }

    /**
     * Transparency here is the alpha component as a float from 0 (clear) to 1 (opaque).
     */
    public float strokeTransparency() {
        float[] values = new float[4];
        strokeColor().getComponents(values);
        return values[3];
    }

    /**
     * Rebuilds the color from float components with the new alpha. Values outside 0 to 1 make the
     * Color constructor throw IllegalArgumentException. Example: 0.5 on opaque black gives black
     * at alpha 0.5.
     */
    public void setStrokeTransparency(float strans) {
        float[] values = new float[4];
        strokeColor().getComponents(values);
        setStrokeColor(new Color(values[0], values[1], values[2], strans));
    }

    public Color fillColor() {
        return _fillColor;
    }

    public void setFillColor(Color c) {
        _fillColor = c;
        repaint();
    }

    public float fillTransparency() {
        float[] values = new float[4];
        fillColor().getComponents(values);
        return values[3];
    }

    public void setFillTransparency(float ftrans) {
        float[] values = new float[4];
        fillColor().getComponents(values);
        setFillColor(new Color(values[0], values[1], values[2], ftrans));
    }

    public float rotation() {
        return _rotation;
    }

    public void setDirectRotation(float r) {  //no path rebuild or repaint
        _rotation = r;
    }

    /**
     * The turn is about the centre, so the corner stays fixed and only the path changes.
     */
    public void setRotation(float r) {
        repaint();
        _rotation = r;
        createPath();
        repaint();
    }

    /**
     * Turns the shape's centre about rpt by rt degrees and adds rt to the rotation. The centre's
     * distance and direction from rpt are measured, the direction is reduced by rt, and the new
     * centre is placed at the same distance. The rotation is set before the move, which works
     * because setRotation does not move the centre.
     */
    public void rotateAboutPointByDegrees(Point2D.Float rpt, float rt) {
        Point2D.Float cpt = new Point2D.Float(centerX(), centerY());
        float dltod = GraphicUtil.distanceBetweenPoints(rpt, cpt);
        float tltod = GraphicUtil.degreesBetweenPoints(rpt, cpt) - rt;
        Point2D ncpt = GraphicUtil.pointFromStartWithLengthDirection(rpt, dltod, tltod);
        setRotation(GraphicUtil.normalizeDegrees(rotation() + rt));
        offsetLocation((float) (ncpt.getX() - cpt.getX()), (float) (ncpt.getY() - cpt.getY()));
    }

    public boolean locked() {
        return _locked;
    }

    public void setLocked(boolean l) {
        _locked = l;
    }

    public boolean isCreating() {
        return _isCreating;
    }

    public void setIsCreating(boolean b) {
        _isCreating = b;
    }

    public boolean isPastable() {
        return true;
    }

    public boolean isGroupable() {
        return true;
    }

    //selection drawing
    public Color colorForSelectionIndication() {
        // Locked shapes draw their handles in a separate dark color so they look different from
        // unlocked shapes, whose handles are gray.
        if (locked())
            return new Color(0x80, 0x33, 0x33);
        return Color.gray;
    }

    public void draw2DSelectionIndication(Graphics g) {
        g.setColor(colorForSelectionIndication());
        drawHandles(g);
    }

    public void draw3DSelectionIndication(Graphics g, LXSectionLayer sl) {
        g.setColor(colorForSelectionIndication());
        drawHandles(g, sl);
    }

    /**
     * Shapes on a section layer draw handles only in a section view. Plan shapes draw section
     * handles in a section view and plan handles in any other view.
     */
    public void drawSelectionIndication(Graphics g, LXView v) {
        if (layer() instanceof LXSectionLayer) {
            if (v instanceof LXSectionView) {
                draw2DSelectionIndication(g);
            }
        } else {
            if (v instanceof LXSectionView) {
                draw3DSelectionIndication(g, ((LXSectionView) v).sectionLayer());
            } else
                draw2DSelectionIndication(g);
        }
    }

    /**
     * Eight handles, numbered as in deltaBounds and handlePoint. The section variant returns 0, so
     * no section handles are drawn or hit in this class.
     */
    public int numberOfHandles() {
        return 8;
    }

    public int numberOfHandles(LXSectionLayer sl) {
        return 0;
    }

    public void drawHandles(Graphics g) {
        for (int h = numberOfHandles(); h > 0; h--) {
            drawAHandle(h, g);
        }
    }

    public void drawHandles(Graphics g, LXSectionLayer sl) {
        for (int h = numberOfHandles(sl); h > 0; h--) {
            drawAHandle(h, sl, g);
        }
    }

    /**
     * Skips handles outside the clip; a null clip means the whole surface is drawn.
     */
    public void drawAHandle(int which, Graphics g) {
        Rectangle2D hr = handleRect(which);
        Rectangle cr = g.getClipBounds();
        if ((cr == null) || cr.intersects(hr)) {
            ((Graphics2D) g).fill(hr);
        }
    }

    public void drawAHandle(int which, LXSectionLayer sl, Graphics g) {
        Rectangle2D hr = handleRect(which, sl);
        Rectangle cr = g.getClipBounds();
        if ((cr == null) || cr.intersects(hr)) {
            ((Graphics2D) g).fill(hr);
        }
    }

    /**
     * Returns the handle under x, y, or 0 for none. A zero-size shape that is still being created
     * reports the last handle, the bottom-right one in this class, so the first drag sizes it from
     * that corner. Handles are tested from the highest number down, so where handles overlap on a
     * small shape the higher number wins.
     */
    public int handleAt(float x, float y) {
        int h = 0;

        if ((width() == 0) && (height() == 0) && isCreating()) {
            return numberOfHandles();
        }

        for (h = numberOfHandles(); h > 0; h--) {
            Rectangle2D hr = handleRect(h);
            if (hr.contains(x, y))
                return h;
        }
        return 0;
    }

    public int handleAt(float x, float y, LXSectionLayer sl) {
        int h = 0;

        if ((width() == 0) && (height() == 0) && isCreating()) {
            return numberOfHandles();
        }

        for (h = numberOfHandles(sl); h > 0; h--) {
            Rectangle2D hr = handleRect(h, sl);
            if (hr.contains(x, y))
                return h;
        }
        return 0;
    }

    public Rectangle rectForHandles() {
        return bounds();
    }

    public Rectangle rectForHandles(LXSectionLayer sl) {
        return boundsInSection(sl);
    }

    /**
     * Uses (0, 0) as the fallback point for handle numbers outside 1 to 8.
     */
    public Point2D.Float handlePoint(int which) {
        return handlePoint(which, 0, 0);
    }

    /**
     * Places handles on the integer bounds of the rotated path, not on the rotated corners. For
     * any other handle number, x and y come back unchanged; mouseDown uses this to pass the click
     * point through.
     */
    public Point2D.Float handlePoint(int which, float x, float y) {
        double px = x, py = y;
        Rectangle hr = rectForHandles();
        switch (which) {
            case 1: // top-left
                px = hr.getX();
                py = hr.getY();
                break;
            case 2: // left
                px = hr.getX();
                py = hr.getY() + hr.getHeight() / 2;
                break;
            case 3: // bottom-left
                px = hr.getX();
                py = hr.getY() + hr.getHeight();
                break;
            case 5: // bottom
                px = hr.getX() + hr.getWidth() / 2;
                py = hr.getY() + hr.getHeight();
                break;
            case 4: // top
                px = hr.getX() + hr.getWidth() / 2;
                py = hr.getY();
                break;
            case 7: // right
                px = hr.getX() + hr.getWidth();
                py = hr.getY() + hr.getHeight() / 2;
                break;
            case 6: // top-right
                px = hr.getX() + hr.getWidth();
                py = hr.getY();
                break;
            case 8: // bottom-right
                px = hr.getX() + hr.getWidth();
                py = hr.getY() + hr.getHeight();
                break;
        }
        return new Point2D.Float((float) px, (float) py);
    }

    public Point2D.Float handlePoint(int which, LXSectionLayer sl) {
        return handlePoint(which, 0, 0, sl);
    }

    /**
     * A null section layer gives the origin; otherwise the handles sit on rectForHandles(sl).
     */
    public Point2D.Float handlePoint(int which, float x, float y, LXSectionLayer sl) {
        double px = x, py = y;
        Rectangle hr = rectForHandles(sl);
        if (sl == null)
            return new Point2D.Float(0, 0);
        switch (which) {
            case 1: // top-left
                px = hr.getX();
                py = hr.getY();
                break;
            case 2: // left
                px = hr.getX();
                py = hr.getY() + hr.getHeight() / 2;
                break;
            case 3: // bottom-left
                px = hr.getX();
                py = hr.getY() + hr.getHeight();
                break;
            case 5: // bottom
                px = hr.getX() + hr.getWidth() / 2;
                py = hr.getY() + hr.getHeight();
                break;
            case 4: // top
                px = hr.getX() + hr.getWidth() / 2;
                py = hr.getY();
                break;
            case 7: // right
                px = hr.getX() + hr.getWidth();
                py = hr.getY() + hr.getHeight() / 2;
                break;
            case 6: // top-right
                px = hr.getX() + hr.getWidth();
                py = hr.getY();
                break;
            case 8: // bottom-right
                px = hr.getX() + hr.getWidth();
                py = hr.getY() + hr.getHeight();
                break;
        }
        return new Point2D.Float((float) px, (float) py);
    }

    /**
     * Divides by the zoom so handles stay about 5 screen pixels across, with a floor of 3 document
     * units. Example: zoom 0.5 gives 10, and zoom 2 gives 2.5, which is raised to 3.
     */
    public float handleSize() {
        return Math.max(3, 5 / layer().view().zoom());
    }

    /**
     * Builds a square of handleSize centred on hx, hy.
     */
    public Rectangle2D handleRect(float hx, float hy) {
        float hs = handleSize();
        float ho = hs / 2;
        return new Rectangle2D.Float(hx - ho, hy - ho, hs, hs);
    }

    public Rectangle2D handleRect(int which) {
        Point2D.Float hp = handlePoint(which);
        return handleRect((float) hp.getX(), (float) hp.getY());
    }

    public Rectangle2D handleRect(int which, LXSectionLayer sl) {
        Point2D.Float hp = handlePoint(which, sl);
        return handleRect((float) hp.getX(), (float) hp.getY());
    }

    /**
     * Returns the handle rectangle made 2 units wider and 3 units taller.
     */
    public Rectangle2D handleRectangle(int which) {
        Rectangle2D hr = handleRect(which);
        return new Rectangle2D.Double(hr.getX(), hr.getY(), hr.getWidth() + 2, hr.getHeight() + 3);
    }

    public void wasRemoved() {
        repaintAll();
    }

    public void wasPasted() {
    }

    public int willBeDuplicated() {
        return 1;
    }

    /**
     * Returns the next number to give the following duplicate; a plain shape uses one number.
     */
    public int wasDuplicated(boolean notMirrored, int number) {
        return number + 1;
    }

    public void finishDuplication() {
    }

    public void addObject(LXShape s, int index) {
    }

    public void removeObject(LXShape s) {
    }

    public int indexOfShape(LXShape s) {
        return -1;
    }

    public int shapeCount() {
        return 0;
    }

    public LXShape nextShapeAfterShape(LXShape shape, int offset, boolean sameLayerOnly) {
        return null;
    }

    //mapped behaviors
    public void mouseDown(float x, float y, LXView v) {
        // Records which handle was hit, if any, and where the drag starts. In the layer's own
        // view, a handle hit anchors at the snapped handle point, so later deltas measure from the
        // handle and not from where inside it the click fell. In a section view, or for a move,
        // the anchor is the snapped click point. A view that is neither the layer's view nor a
        // section view leaves the drag state at 0, which means a move.
        LXView.setMouseWasDragged(false);

        int dragstate = 0;
        if (v == layer().view()) {
            dragstate = handleAt(x, y);
        } else if (v instanceof LXSectionView)
            dragstate = handleAt(x, y, ((LXSectionView) v).sectionLayer());
        LXView.setDragState(dragstate);
        float ax = v.snapX(x);
        float ay = v.snapY(y);
        if (dragstate > 0) {
            if (v instanceof LXSectionView) {
                LXView.setDragAnchor(ax, ay);
            } else
                LXView.setDragAnchor(handlePoint(dragstate, ax, ay));
        } else
            LXView.setDragAnchor(ax, ay);
    }

    public void mouseDragged(float x, float y, boolean constrain, LXView v) {
        // Each event gives a delta from the stored anchor, and the anchor then moves to the new
        // point, so deltas are incremental and never add up twice.
        LXView.setMouseWasDragged(true);
        float dx, dy;

        if (LXView.dragState() == 0)//moving
        {
            float npx = v.snapX(x);
            float npy = v.snapY(y);
            dx = npx - (float) LXView.dragAnchor().getX();
            dy = npy - (float) LXView.dragAnchor().getY();

            // For moves the delta is recomputed from the snapped centre, so it is the shape's
            // centre that snaps, not the pointer position.
            float scpx = v.snapX(centerX() + dx);
            float scpy = v.snapY(centerY() + dy);
            dx = scpx - centerX();
            dy = scpy - centerY();

            LXView.setDragAnchor(npx, npy);
        } else//resizing
        {
            float npx = v.snapX(x);
            float npy = v.snapY(y);
            dx = npx - (float) LXView.dragAnchor().getX();
            dy = npy - (float) LXView.dragAnchor().getY();

            LXView.setDragAnchor(npx, npy);
        }

        // In the plan view, a move shifts the whole selection. A resize builds a dloc property,
        // makes the edit object from it before applying it, applies it to this shape only, and
        // then registers the edit.
        if (v == layer().view()) {
            int ds = LXView.dragState();
            if (ds == 0) {//a move
                v.selectionManager().offsetSelection(dx, dy);
            } else {
                LXSelectionLocationProperty slp = new LXSelectionLocationProperty("dloc", dx, dy, ds, constrain);
                LXSelectionPropertyEdit spe = new LXSelectionPropertyEdit(this, slp);
                setWithSelectionProperty(slp);
                v.selectionManager().addEdit(spe);
            }
        } else if (v instanceof LXSectionView) {
            // In a section view, horizontal motion is dropped unless constrain is set. The key,
            // chosen from whether the section is front and whether it is reversed, tells
            // offsetLocation which plan axis and sign to use.
            LXSectionLayer sl = ((LXSectionView) v).sectionLayer();
            int ds = LXView.dragState();
            if (ds == 0) {//a move
                if (!constrain) dx = 0;
                v.selectionManager().offsetSelection(dx, dy, v, sl);
            } else {
                String property = null;
                if (sl.isFront()) {
                    if (sl.isReversed()) property = "sdloc_fr";
                    else property = "sdloc_f";
                } else {
                    if (sl.isReversed()) property = "sdloc_sr";
                    else property = "sdloc_s";
                }
                if (!constrain) dx = 0;
                LXSelectionLocationProperty slp = new LXSelectionLocationProperty(property, dx, dy, ds, constrain);
                LXSelectionPropertyEdit spe = new LXSelectionPropertyEdit(this, slp);
                setWithSelectionProperty(slp);
                v.selectionManager().addEdit(spe);
                repaintForSectionDrag(v, sl);
            }
        }
    }

    /**
     * Ends creation, so handleAt stops treating a zero-size shape as being sized, then repaints.
     */
    public void mouseUp(float x, float y, LXView v) {
        setIsCreating(false);
        repaintAll();
    }

    /**
     * Fills before stroking so the outline sits on top. Both steps are skipped when the padded
     * bounds miss the clip. The stroke is set on the Graphics2D and is left there for whatever
     * draws next.
     */
    public void draw(Graphics g) {
        if (path() != null) {
            Rectangle cr = g.getClipBounds();
            if ((cr == null) || (cr.intersects(drawBounds()))) {
                if (drawFill()) {
                    g.setColor(fillColor());
                    ((Graphics2D) g).fill(path());
                }
                if (drawStroke()) {
                    g.setColor(strokeColor());
                    Stroke sk;
                    // Every style uses square caps and miter joins. The dashed styles pass a miter
                    // limit of 10, which is also the BasicStroke default.
                    if ((lineStyle() == LXLineStyleDashed)) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, dash_array, 0);
                    } else if (lineStyle() == LXLineStyleCenter) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, cl_dash_array, 0);
                    } else if (lineStyle() == LXLineStyleShortDashed) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, hidden_dash_array, 0);
                    } else if (lineStyle() == LXLineStyleHidden) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, construct_dash_array, 0);
                    } else if (lineStyle() == LXLineStyleSection) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, phantom_dash_array, 0);
                    } else {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
                    }

                    ((Graphics2D) g).setStroke(sk);
                    ((Graphics2D) g).draw(path());
                }
            }
        }
    }

    /**
     * Same as draw, but both colors are first lightened by ltf through GraphicUtil.
     */
    public void draw(Graphics g, float ltf) {
        if (path() != null) {
            Rectangle cr = g.getClipBounds();
            if ((cr == null) || (cr.intersects(drawBounds()))) {
                if (drawFill()) {
                    g.setColor(GraphicUtil.lighterColor(fillColor(), ltf));
                    ((Graphics2D) g).fill(path());
                }
                if (drawStroke()) {
                    g.setColor(GraphicUtil.lighterColor(strokeColor(), ltf));

                    Stroke sk;
                    if ((lineStyle() == LXLineStyleDashed)) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, dash_array, 0);
                    } else if (lineStyle() == LXLineStyleCenter) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, cl_dash_array, 0);
                    } else if (lineStyle() == LXLineStyleShortDashed) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, hidden_dash_array, 0);
                    } else if (lineStyle() == LXLineStyleHidden) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, construct_dash_array, 0);
                    } else if (lineStyle() == LXLineStyleSection) {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, phantom_dash_array, 0);
                    } else {
                        sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
                    }

                    ((Graphics2D) g).setStroke(sk);
                    ((Graphics2D) g).draw(path());
                }
            }
        }
    }

    /**
     * Swaps in a black stroke and a white fill, draws, then restores the saved colors. The color
     * setters repaint, so each call also queues repaints of this shape. An ltf of exactly 1 uses
     * the plain draw.
     */
    public void drawInBlackAndWhite(Graphics g, float ltf) {
        Color saveStroke = strokeColor();
        Color saveFill = fillColor();
        setStrokeColor(Color.BLACK);
        setFillColor(Color.WHITE);

        if (ltf == 1) {
            draw(g);
        } else
            draw(g, ltf);

        setStrokeColor(saveStroke);
        setFillColor(saveFill);
    }

    public void prepareToDrawToPDF() {
    }

    public void doneDrawingToPDF() {
    }

    public float z2DForSectionLayer(LXSectionLayer sl) {
        return -100;
    }

    public boolean canDrawInSection() {
        return false;
    }

    public void drawInSection(Graphics g, LXSectionLayer sl) {
    }

    /**
     * Caps alpha at 0xe6 so section fills stay slightly see-through. Example: an opaque fill
     * (alpha 255) becomes alpha 230, while alpha 100 is kept.
     */
    public Color fillColorForSection() {
        Color c = fillColor();
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        int a = c.getAlpha();
        if (a > 0xe6) a = 0xe6;
        return new Color(r, g, b, a);
    }

    public Font fontForKey(String key) {
        return null;
    }

    public void connectKeyEntry() {
    }

    public void scalarChanged(double ratio) {
    }

    /**
     * Multiplies a numeric string in dict by ratio, in place. Example: "2.5" with ratio 2 becomes
     * "5.0".
     */
    public static void changeDistanceInDictionary(Hashtable<String, String> dict, String key, double ratio) {
        double d = XMLObject.safeParseDouble(dict.get(key));
        d *= ratio;
        dict.put(key, Double.toString(d));
    }

    public void writeToGLFaces(Vector<LXGLFace> faces, LXPoint3d pt, int options) {
    }

    public void writeToGLFaces(Vector<LXGLFace> faces, LXPoint3d pt) {
    }

    public void setFontForKey(Font font, String key) {
    }

    public Color strokeColorForKey(String key) {
        return null;
    }

    public Color fillColorForKey(String key) {
        return null;
    }

    public void setStrokeColorForKey(Color color, String key) {
    }

    public void setFillColorForKey(Color color, String key) {
    }

    public int fieldStyleForKey(String key) {
        return -1;
    }

    public void changeTextFieldPropertyForKey(LXSelectionProperty sp, String key, LXCompoundSelectionEdit edit) {
    }

    public LXShape directSelectShapeAtPoint(float x, float y) {
        return this;
    }

    public boolean shouldAddLightToListIfKey(String k, boolean notEmpty) {
        return false;
    }

    public boolean shouldAddLightToListIfKeyID(String k) {
        return false;
    }

    public boolean shouldAddPositionToList() {
        return false;
    }

    /**
     * The shape is empty only when both sides are zero; a zero-width shape with some height still
     * counts as not empty.
     */
    public boolean isNotEmptyObject() {
        if ((width() == 0) && (height() == 0))
            return false;
        return true;
    }

    /**
     * Orders by top-left corner: 'r' puts larger x first, 'l' smaller x first, 't' larger y first,
     * and any other character smaller y first. Equal coordinates give 0. Example: with 'r', a
     * shape at x 50 compared with one at x 20 returns -1.
     */
    public int compareLocationTo(LXShape lxs, char optc) {
        Point2D.Float mc, oc;
        mc = location();
        oc = lxs.location();
        if (optc == 'r') {
            if (mc.x > oc.x) return -1;
            if (mc.x == oc.x) return 0;
            return 1;
        } else if (optc == 'l') {
            if (mc.x < oc.x) return -1;
            if (mc.x == oc.x) return 0;
            return 1;
        } else if (optc == 't') {
            if (mc.y > oc.y) return -1;
            if (mc.y == oc.y) return 0;
            return 1;
        } else {
            if (mc.y < oc.y) return -1;
            if (mc.y == oc.y) return 0;
            return 1;
        }
    }

    /**
     * Appends without joining to p's current point, so each shape stays its own subpath.
     */
    public boolean addToPath(GeneralPath p) {
        p.append(path(), false);  //false means dont connect
        return true;
    }

    public void convertPathToShapes() {
        LXPathShape.convertPathToShapesWithShape(this);
    }

    /**
     * Replaces this shape with a path position at the same index in its container. A shape the
     * container does not list is left alone.
     */
    public void convertToPosition() {
        LXShapeContainer container = container();
        int index = container.indexOfShape(this);
        if (index >= 0) {
            LXPathPosition ns = new LXPathPosition(container);
            ns.setWithBasicShape(this);
            ns.setInitialInfo();
            container.removeObject(this);
            container.addObject(ns, index);
        }
    }

    /**
     * Only an exact LXShape converts, not a subclass. It is swapped for a 3D shape at the same
     * index and that shape is returned; null comes back when nothing was replaced.
     */
    public LXShape convertTo3D() {
        if (getClass() == LXShape.class) {
            LXShapeContainer container = container();
            int index = container.indexOfShape(this);
            if (index >= 0) {
                LXShape3d ns = new LXShape3d(container);
                ns.setWithLXShape(this);
                container.removeObject(this);
                container.addObject(ns, index);
                return ns;
            }
        }
        return null;
    }

    /**
     * Builds a rounded rectangle over x, y, w, h with corner size d = parameter × min(w, h), plus
     * an optional triangular callout on one side or a pointed corner. Example: parameter 0.1 on
     * 100 by 50 gives d = 5. Each rounded corner is a cubic curve whose first control point is the
     * box corner and whose second control point equals its end point. Callouts reach d outside the
     * box.
     */
    public static GeneralPath specialPath(int style, float parameter, float x, float y, float w, float h) {
        float d = parameter * Math.min(w, h);
        GeneralPath p = new GeneralPath();
        float minx = x, maxx = x + w, topy = y, boty = y + h;
        float sd;

        //upper left corner
        float ul1y = topy + d;
        p.moveTo(minx, ul1y);
        float ul2x = minx + d;
        // A corner callout replaces the curve with a point d beyond the corner on both axes, then
        // returns to the corner's end point.
        if (style == LXSPECIAL_PATH_TL_CORNER_CALLOUT ) {
            p.lineTo(minx - d, topy - d);
            p.lineTo(ul2x, topy);
        } else {
            p.curveTo(minx, topy, ul2x, topy, ul2x, topy);
        }

        float ur1x = maxx - d;
        // The top callout splits the straight top edge between the corners into fifths, and a
        // notch rises from 2/5 to 3/5 with its tip d above. Example: x 0, w 100 and d 5 put the
        // corners at 5 and 95, the fifths at 18, the base from 41 to 59 and the tip at (50, -5).
        if (style == LXSPECIAL_PATH_TOP_CALLOUT )  //top callout
        {
            float tx, ty;
            sd = (ur1x - ul2x) / 5;
            tx = ul2x + 2 * sd;
            ty = topy;
            p.lineTo(tx, ty);
            ty -= d;
            tx += sd / 2.0;
            p.lineTo(tx, ty);
            p.lineTo(ul2x + 3 * sd, topy);
        }

        p.lineTo(ur1x, topy);
        float tx, ty;
        ty = topy + d;

        //upper right corner
        if (style == LXSPECIAL_PATH_TR_CORNER_CALLOUT ) {
            p.lineTo(maxx + d, topy - d);
            p.lineTo(maxx, ty);
        } else {
            p.curveTo(maxx, topy, maxx, ty, maxx, ty);
        }

        // The right callout splits the full height, corners included, into fifths, with its tip d
        // to the right at 2.5 fifths.
        if (style == LXSPECIAL_PATH_RIGHT_CALLOUT )  //right callout
        {
            sd = (boty - topy) / 5;
            p.lineTo(maxx, topy + 2 * sd);
            p.lineTo(maxx + d, topy + 2.5 * sd);
            p.lineTo(maxx, topy + 3 * sd);
        }

        p.lineTo(maxx, boty - d);
        tx = maxx - d;

        //lower right corner
        if (style == LXSPECIAL_PATH_BR_CORNER_CALLOUT ) {
            p.lineTo(maxx + d, boty + d);
            p.lineTo(tx, boty);
        } else {
            p.curveTo(maxx, boty, tx, boty, tx, boty);
        }

        // The bottom callout uses the same fifths as the top but counts them leftward from the
        // lower right corner. With the example above, from 95 the base runs from 59 to 41 with the
        // tip at 50.
        if (style == LXSPECIAL_PATH_BOTTOM_CALLOUT )  //bottom callout
        {
            sd = (ur1x - ul2x) / 5;
            tx -= 2 * sd;
            p.lineTo(tx, boty);
            tx -= sd / 2;
            p.lineTo(tx, boty + d);
            tx -= sd / 2;
            p.lineTo(tx, boty);
        }

        p.lineTo(minx + d, boty);
        float bl2y = boty - d;

        //lower left corner
        if (style == LXSPECIAL_PATH_BL_CORNER_CALLOUT ) {
            p.lineTo(minx - d, boty + d);
            p.lineTo(minx, bl2y);
        } else {
            p.curveTo(minx, boty, minx, bl2y, minx, bl2y);
        }
        // The left callout splits the straight left edge into thirds and puts its notch in the
        // middle third, with its tip d to the left.
        if (style == LXSPECIAL_PATH_LEFT_CALLOUT )  //left side callout
        {
            sd = (bl2y - ul1y) / 3;
            ty = bl2y - sd;
            p.lineTo(minx, ty);
            ty -= sd / 2;
            p.lineTo(minx - d, ty);
            p.lineTo(minx, bl2y - 2 * sd);
        }

        // The final line back to the starting point closes the outline without calling closePath.
        p.lineTo(minx, ul1y);
        return p;
    }


    /**
     * Only an exact LXShape converts. The special path is built from the unrotated box, then the
     * rotation, stroke and fill settings are copied to the new path shape, which takes this
     * shape's index. null comes back when nothing was replaced.
     */
    public LXShape convertToSpecialShapeType(int style, float parameter) {
        LXShape ns = null;
        if (getClass() == LXShape.class) {
            LXShapeContainer container = container();
            int index = container.indexOfShape(this);
            if (index >= 0) {
                GeneralPath p = specialPath(style, parameter, getX(), getY(), width(), height());
                ns = new LXPathShape(container, p);
                ns.setDrawStroke(drawStroke());
                ns.setStrokeColor(strokeColor());
                ns.setDrawFill(drawFill());
                ns.setFillColor(fillColor());
                ns.setStrokeWidth(strokeWidth());
                ns.setRotation(rotation());
                container.removeObject(this);
                container.addObject(ns, index);
            }
        }
        return ns;
    }

    /**
     * With leftright the shape mirrors across the world's origin x; otherwise it mirrors across
     * the world's origin y.
     */
    public void mirror(boolean leftright) {
        if (leftright)
            mirrorAboutX(document().world().originX());
        else
            mirrorAboutY(document().world().originY());
    }

    /**
     * Reflects the box across the vertical line x = mx, so the new corner is 2·mx − x − w.
     * Example: mx 0, x 10 and w 20 give dx −40, which moves the box from 10–30 to −30–−10. The
     * rotation is reflected about 90 degrees with GraphicUtil.
     */
    public void mirrorAboutX(float mx) {
        double dx = 2 * (mx - getX()) - width();
        offsetAbsoluteLocation((float) dx, 0, true);
        float pr = GraphicUtil.angleFromAngleReflected(rotation(), 90);
        setRotation(pr);
    }

    /**
     * Same reflection for the horizontal line y = my. The rotation goes through the same
     * reflection about 90 degrees as in mirrorAboutX.
     */
    public void mirrorAboutY(float my) {
        double dy = 2 * (my - getY()) - height();
        offsetAbsoluteLocation(0, (float) dy, true);
        float pr = GraphicUtil.angleFromAngleReflected(rotation(), 90);
        setRotation(pr);
    }

    /**
     * Scales the size and the centre about (0, 0) by sc, then offsets by x, y, with the lock
     * cleared during the change and restored after. Example: sc 2 on a 4 by 2 shape centred at
     * (10, 5) gives an 8 by 4 shape centred at (20, 10). setSize must run before setCenter because
     * setCenter converts the centre using the current width and height.
     */
    public void transformCoordinatesByScaleAndTranslate(float sc, float x, float y, int opt) {
        boolean saveLock = locked();
        setLocked(false);

        if (sc != 1) {
            float cx = centerX(), cy = centerY(), wd = width(), ht = height();
            wd *= sc;
            ht *= sc;
            setSize(wd, ht);
            setCenter(cx * sc, cy * sc);
        }

        offsetLocation(x, y);
        setLocked(saveLock);
    }

    /**
     * Snaps the top-left corner to the view's grid, and moves the shape only when snapping changes
     * the corner.
     */
    public void cleanUpLocation() {
        Point2D.Float xcp = location();
        float scpx = layer().view().snapX(xcp.x);
        float scpy = layer().view().snapY(xcp.y);
        if ((scpx != xcp.x) || (scpy != xcp.y))
            offsetLocation(scpx - xcp.x, scpy - xcp.y);
    }

    public boolean canAddSpecialPath() {
        return false;
    }

    //EOS magic exports
    public String keyForEOSMagicSheetExport() {
        // Item key written by the sheet item export below. It pairs with the unit-square polygon
        // that addToEOSMagicSheetItemData adds.
        return "Square";
    }

    /**
     * Adds a four-point polygon on the unit square, with corners (0,0), (1,0), (1,1) and (0,1).
     * The item's RECT, added after this, carries the scaled size.
     */
    public void addToEOSMagicSheetItemData(XMLObject datax) {
        XMLObject polyx = datax.addChild("POLY");
        XMLObject pointx;
        pointx = polyx.addChild("POINT");
        pointx.addAttributeChild("X", "0");
        pointx.addAttributeChild("Y", "0");
        pointx = polyx.addChild("POINT");
        pointx.addAttributeChild("X", "1");
        pointx.addAttributeChild("Y", "0");
        pointx = polyx.addChild("POINT");
        pointx.addAttributeChild("X", "1");
        pointx.addAttributeChild("Y", "1");
        pointx = polyx.addChild("POINT");
        pointx.addAttributeChild("X", "0");
        pointx.addAttributeChild("Y", "1");
    }


    /**
     * Integer size, truncated as in size().
     */
    public Dimension sizeForETCMagicRect() {
        return size();
    }

    public float rotationForETCMagic() //used to reverse direction
    {
        return GraphicUtil.normalizeDegrees(rotation() + 180);
    }

    public void addToEOSMagicSheetItems(XMLObject itemsx, int symbolMode, String symdir) {
        _addToEOSMagicSheetItems(itemsx, symbolMode, symdir);
    }

    /**
     * Builds one ITEM element and hands it to itemsx. It holds the size scaled by LXSVG's scalar
     * (kept as ints in the Dimension), a position computed from the centre by the document world,
     * the reversed rotation, this shape's polygon and a RECT of the scaled size. It also holds pen
     * and brush colors, each 0 when stroke or fill is off, and a fixed block of default link
     * attributes.
     */
    public void _addToEOSMagicSheetItems(XMLObject itemsx, int symbolMode, String symdir) {
        XMLObject root = new XMLObject("ITEM");
        root.addAttributeChild("KEY", keyForEOSMagicSheetExport());
        Dimension svgdim = sizeForETCMagicRect();
        svgdim.width *= LXSVG.ETC_SCALAR;
        svgdim.height *= LXSVG.ETC_SCALAR;
        float ctrx = centerX(), ctry = centerY();
        Point2D.Float sloc = document().world().pointForSVGFromLocationAndSize(
                new Point2D.Float(ctrx, ctry), svgdim, LXSVG.ETC_SCALAR);
        root.addAttributeChild("POSX", Float.toString(sloc.x));
        root.addAttributeChild("POSY", Float.toString(sloc.y));

        root.addAttributeChild("ROT", rotationForETCMagic());

        XMLObject datax = root.addChild("ITEMDATA");
        addToEOSMagicSheetItemData(datax);
        XMLObject rectx = datax.addChild("RECT");
        rectx.addAttributeChild("X", "0");
        rectx.addAttributeChild("Y", "0");
        rectx.addAttributeChild("W", Integer.toString(svgdim.width));
        rectx.addAttributeChild("H", Integer.toString(svgdim.height));

        XMLObject penx = datax.addChild("PEN");
        penx.addAttributeChild("JOIN", "64");
        // The stroke color is converted with the replace-black-invert option; the fill color below
        // uses the default conversion.
        if (drawStroke())
            penx.addAttributeChild("COLOR", LXSVG.colorToETC(strokeColor(), LXSVG.ETC_REPLACE_BLACK_INVERT));
        else
            penx.addAttributeChild("COLOR", "0");

        penx.addAttributeChild("CAP", "16");
        penx.addAttributeChild("WIDTH", "2");
        penx.addAttributeChild("STYLE", "1");

        XMLObject brushx = datax.addChild("BRUSH");
        Color fillc = fillColor();
        if (drawFill()) {
            brushx.addAttributeChild("COLOR", LXSVG.colorToETC(fillc));
        } else
            brushx.addAttributeChild("COLOR", "0");

        brushx.addAttributeChild("STYLE", "1");

        XMLObject magicx = datax.addChild("MAGICSHEET");
        magicx.addAttributeChild("PARTID", "-1");
        magicx.addAttributeChild("TARGETID", "-1");
        magicx.addAttributeChild("TARGETTYPE", "0");
        magicx.addAttributeChild("TARGETLISTID", "-1");
        magicx.addAttributeChild("DECORATIONS", "0");
        magicx.addAttributeChild("PENLINK", "0");
        magicx.addAttributeChild("MODE", "0");
        magicx.addAttributeChild("BRUSHLINK", "0");
        magicx.addAttributeChild("PLACEMENT", "1");
        magicx.addAttributeChild("STREAMINGINPUTTYPE", "0");
        magicx.addAttributeChild("CMD", "");

        itemsx.adoptChild(root);
    }
}
