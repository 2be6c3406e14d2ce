/*
 * A text field that shows one piece of info, chosen by key, from an owner reached through its
 * LXInfoTextFields boss. The field stores no text of its own: text() reads the owner's info for
 * the key, and setText sends an info property back to the owner. Non-plain field styles (hex,
 * circle, box) get a decorative GeneralPath built by createPath around the text bounds. draw fills
 * that path before the base text is drawn and strokes it afterwards. Placement comes from the
 * database's light or position info field for the key (angle, distance, inner flag) relative to
 * the owner's bounds. Offsets from the owner's center can also be copied to and pasted from an
 * LXInfoLocationsManager.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A dependent text field containing info belonging to its boss.
 */

public class LXInfoTextField extends LXTextField {
  /**
   * Owner list this field belongs to; infoProvider() goes through it to reach the object whose
   * info is shown.
   */
  LXInfoTextFields _boss;
  String _key = "";
  int _fieldstyle = 0;
  
  /**
   * Box variant, used only with the BOX field style: 0 means no style path, and any other value n
   * is passed to LXShape.specialPath as n - 1.
   */
  int boxstyle = 0;
  
  /**
   * Decorative outline, replaced only by createPath when usesStylePath() is true.
   */
  GeneralPath _stylepath = null;
  
  /**
   * Field style codes compared against _fieldstyle; any value above 0 counts as styled elsewhere
   * in this class.
   */
  public static int LXINFOFIELD_STYLE_PLAIN = 0;
  public static int LXINFOFIELD_STYLE_HEX = 1;
  public static int LXINFOFIELD_STYLE_CIRCLE = 2;
  public static int LXINFOFIELD_STYLE_BOX = 3;

  public LXInfoTextField (LXInfoTextFields boss) {
    super(boss.container());
    _boss = boss;
  }
  
  /**
   * The font is looked up in order: the layer's font for the key, then the light info field's
   * font, then the position info field's font, then a 9-point sans font. The field style is set
   * last, once fonts and colors are in place, and bounds are computed after creation ends.
   */
  public LXInfoTextField (LXInfoTextFields boss, String key) {
    super(boss.container());
    _boss = boss;
    setKey(key);
    // Same alignment value setDefaultLocation uses when no side-specific one applies.
    _alignment = 2;
    _drawFill = false;

    // set font
    Font font = infoProvider().document().layers().fontForKey(key);
    if (font != null) {
      super.setFont(font);
    }
    else {
      LXInfoPropertyField ipf = document().databaseManager().fieldForLightInfoKey(key);
      if (ipf != null) {
        super.setFont(ipf.font());
      }
      else {
        ipf = document().databaseManager().fieldForPositionInfoKey(key);
        if (ipf != null) {
          super.setFont(ipf.font());
        }
        else {
          super.setFont(GraphicUtil.sansFontWithSize(9));
        }
      }
    }

    // set colors
    Color sc = null;
    Color fc = null;
    // Layer colors are read only when the document allows it; otherwise both stay null and the
    // defaults below apply.
    if (infoProvider().document().shouldSetTextFieldStrokeFillColors()) {
      sc = infoProvider().document().layers().strokeColorForKey(key);
      fc = infoProvider().document().layers().fillColorForKey(key);
    }
    if (sc != null) {
      setStrokeColor(sc);
    }
    else {
      setStrokeColor(Color.black);
    }
    if (fc != null) {
      setFillColor(fc);
      setDrawFill(true);
    }
    else {
			// A white fill is set, but fill drawing stays off because _drawFill was cleared above.
			setFillColor(Color.white);
    }
    
    // set stylepath
    int fs = infoProvider().document().layers().fieldStyleForKey(key);
    setFieldStyle(fs);
    setIsCreating(false);
    
    findBoundsIfNeeded();
  }
  
  /**
   * Restores the key, box style and field style from XML. bxs is read before fs so that
   * setFieldStyle's createPath already sees the box style.
   */
  public LXInfoTextField(XMLObject r, LXInfoTextFields boss) {
    super (r, boss.container());
    _boss = boss;
    
    XMLObject x = r.queryOne("<shape><key>");
    if (x != null) {
      setKey(x.getData());
    }
    
    x = r.queryOne("<shape><bxs>");
    if (x != null) {
      boxstyle = x.getIntData();
    }

    x = r.queryOne("<shape><fs>");
    if (x != null) {
      setFieldStyle(x.getIntData());
    }
  }

  public void finishXMLInit () {}

  /**
   * The key is always written. fs and bxs are written only when positive, matching the XML
   * constructor, which leaves both at 0 when they are absent.
   */
  public XMLObject xmlobject () {
    XMLObject root = super.xmlobject();
    root.addChild("key", key());
    if (fieldStyle() > 0) {
      root.addChild("fs", Integer.toString(fieldStyle()));
    }
    if (boxstyle > 0) {
      root.addChild("bxs", Integer.toString(boxstyle));
    }
    return root;
  }
  
  public void addClassToXML (XMLObject r) {
    r.addChild("class", "LXInfoTextField");
  }
  

  /**
   * With a style path, exports an SVG group holding the path, stroked at the world's hexcircle
   * width, followed by the text. Without one, the base export is used.
   */
  public XMLObject svgXML () {
    if (_stylepath != null) {
      XMLObject root = new XMLObject("g");
      XMLObject psvg = LXSVG.svgPathFromPath(_stylepath, LXSVG.shapeStyleString(this, document().world().hexcircleWidth()));
      if (psvg != null) {
        root.adoptChild(psvg);
      }
      XMLObject s_svg = svgTextXML();
      if (s_svg != null) {
        root.adoptChild(s_svg);
      }
      return root;
    }
    else {
      return super.svgXML();
    }
  }

  // setting
  public void setWithShape(LXShape s) {
    // s must be an LXInfoTextField, or the cast throws ClassCastException; key and style are
    // copied before the base shape settings.
    LXInfoTextField sitf = (LXInfoTextField)s;
    setKey(new String(sitf.key()));
    setFieldStyle(sitf.fieldStyle());
    super.setWithShape(s);
    updateDrawPoint();
  }

  public void setTextWithLXTextField (LXTextField tf) {
    // do nothing
  }
  
  // info shape
  public Rectangle drawBounds () {
    // Union of the text bounds and the style path bounds, grown on every side by the truncated
    // stroke width plus 5; for example, a stroke of 1.5 grows each side by 6.
    Rectangle br = bounds();
    if (usesStylePath()) {
      if (_stylepath != null) {
        br = GraphicUtil.combine2DRectangleRectangle(_stylepath.getBounds2D(), br);
      }
    }
    br.grow((int)strokeWidth() + 5, (int)strokeWidth() + 5);
    return br;
  }
  
  public boolean isPastable () {
    return false;
  }

  // grouping
  public boolean isGroupable () {
    return false;
  }
  
  public boolean blockGroupFromSettingProperty (String key) {
    return true;
  }

  // boss
  public LXInfoTextFields boss () {
    return _boss;
  }

  public void setBoss (LXInfoTextFields b) {
    _boss = b;
  }

  /**
   * The object whose info is shown is the boss's own owner.
   */
  public LXInfoTextFieldOwner infoProvider () {
    return boss().boss();
  }

  // key
  public String key () {
    return _key;
  }

  public void setKey (String k) {
    _key = k;
  }

  // field style
  public int fieldStyle () {
    return _fieldstyle;
  }
  
  /**
   * Any non-plain style forces alignment 2. repaint runs both before and after createPath so the
   * areas of the old and new paths are both invalidated.
   */
  public void setFieldStyle (int fs) {
    _fieldstyle = fs;
    if (fs > 0) {
      setAlignment(2);
    }
    repaint();
    createPath();
    repaint();
  }
  
  public boolean usesStylePath () {
    // BOX counts only with a nonzero boxstyle; BOX with boxstyle 0 instead strokes the base path()
    // in draw.
    if ((_fieldstyle == LXINFOFIELD_STYLE_HEX) || (_fieldstyle == LXINFOFIELD_STYLE_CIRCLE) || ((_fieldstyle == LXINFOFIELD_STYLE_BOX) && (boxstyle > 0))) {
      return true;
    }
    else {
      return false;
    }
  }
  
  // style path
  public GeneralPath stylePath () {
    return _stylepath;
  }
  
  public void setStylePath (GeneralPath p) {
    _stylepath = p;
  }

  // text
  public String text () {
    // Returns an empty string when there is no owner or the owner has no info for the key.
    if (infoProvider() != null) {
      Object tobj = infoProvider().infoForKey(key());
      if (tobj != null) {
        return tobj.toString();
      }
    }
    return "";
  }

  public void setText (String t) {
    // The new text goes to the owner as an undoable info property; this field shows it only
    // through text().
    LXSelectionInfoProperty sp = infoProvider().selectionInfoPropertyWith(t, key(), true);
    infoProvider().setWithInfoProperty(sp);
  }
  
  public void textChanged() {
    updateDrawPoint();
    repaint();
  }

  /** set the font without any further changes (no resize). */
  public void setDirectFont (Font f) {
    super.setFont(f);
  }

  /**
   * Records the center before the font change, then recomputes bounds and re-centers, so a size
   * change grows or shrinks evenly around the same point.
   */
  public void setFontRemainCentered (Font f) {
    Point2D cp = GraphicUtil.centerOfRectangle(bounds());
    super.setFont(f);
    findBoundsForDrawPoint();
    centerOnPoint(cp);
  }

  public void setFont (Font f) {
    // Stores the font by key on the layer's owner rather than changing this field directly;
    // setDirectFont bypasses this.
    layer().owner().setFontForKey(f, key());
  }

  // selection
  public void setWithSelectionProperty (LXSelectionProperty sp) {
    // "fld_style" is handled here by parsing its value as the style code; every other key goes to
    // the base class.
    if (sp.key().equals("fld_style")) {
      setFieldStyle(XMLObject.safeParseInt(sp.value()));
    }
    else {
      super.setWithSelectionProperty(sp);
    }
  }
  
  public String getValueForKey (String key) {
    if (key != null) {
      if (key.equals("fld_style")) {
        return Integer.toString(fieldStyle());
      }
      else {
        return super.getValueForKey(key);
      }
    }
    else {
      return null;
    }
  }

  // transform, copy
  public void scaleBoundsFromRectToRect(Rectangle obr, Rectangle nbr) {
    // Only the location is scaled; the size still follows the font.
    setLocation(LXShape.scalePointFromRectToRect(location(), obr, nbr));
  }
  
  public boolean shouldAddTextToXML () {
    return false;
  }
  
  
  /** calculate default location for field based on light info field, bounds, and rotation. */
  static public Point2D defaultLocationWithLightField(LXInfoPropertyField ipf, Rectangle2D r, float rot, boolean flip, float adj) {
    Point2D cp = GraphicUtil.centerOfRectangle(r);
    float a = rot;
    if (flip) {
      a = GraphicUtil.normalizeDegrees(180.0f - a + ipf.angle());
    }
    else {
      a = GraphicUtil.normalizeDegrees(a + ipf.angle());
    }
    float df = ipf.distance();
    if (!ipf.inner()) {
      df += adj;
      float xf = GraphicUtil.RectMaxX(r) - (float)cp.getX();
      float yf = GraphicUtil.RectMaxY(r) - (float)cp.getY();
      float haf = 4.0f;
      // The sectors (-45,45] and (135,225] add the half-height yf; the others add the half-width
      // xf minus 4.
      if (a <= 45.0f && a > -45.0f) {
        df += yf;
      }
      else if (a <= 135.0f && a > 45.0f) {
        df = df + xf - haf;
      }
      else if (a <= 225.0f && a > 135.0f) {
        df += yf;
      }
      else {
        df = df + xf - haf;
      }
    }
    cp = GraphicUtil.pointFromStartWithLengthDirection(cp, df, a);
    return cp;
  }
  
  /** calculate default location for field based on position info field, bounds, and rotation. */
  static public Point2D defaultLocationWithPositionField(LXInfoPropertyField ipf, Rectangle2D r, float rot, boolean flip, Point2D start) {
    Point2D cp = null;
    float a = 0.0f;
    if (!ipf.inner()) { // set rotation and center
      cp = start;
    }
    else {
      cp = GraphicUtil.centerOfRectangle(r);
      a = rot;
    }
    if (flip) {
      a = GraphicUtil.normalizeDegrees(180.0f - a + ipf.angle());
    }
    else {
      a = GraphicUtil.normalizeDegrees(a + ipf.angle());
    }
    float df = ipf.distance();
    cp = GraphicUtil.pointFromStartWithLengthDirection(cp, df, a);
    return cp;
  }

  /**
   * Resets rotation to 0 and places the field around the owner's bounds center. It always uses the
   * flipped angle 180 - a + angle, where a is the owner's rotation only when the owner is an
   * LXLight. The owner must be an LXShape for the bounds cast.
   */
  public void setDefaultLocation() {
    setDirectRotation(0.0f);
    // find light info field
    LXInfoPropertyField ipf = document().databaseManager().fieldForLightInfoKey(key());
    // Falls back to the position info field; if neither exists, the field keeps its current
    // location.
    if (ipf == null) {
      ipf = document().databaseManager().fieldForPositionInfoKey(key());
    }
    if (ipf == null) {
      return;
    }
    LXInfoTextFieldOwner infosrc = infoProvider();
    Rectangle r = ((LXShape)infosrc).bounds();
    Point2D cp = GraphicUtil.centerOfRectangle(r);
    float a = 0.0f;
    if (infosrc instanceof LXLight) {
      a = ((LXShape)infosrc).rotation();
    }
    a = GraphicUtil.normalizeDegrees(180.0f - a + ipf.angle());
    float df = ipf.distance();
    int align = 2;
    if (!ipf.inner()) {
      // Styled outer fields are pushed further out: for example, with hexcircleSize 12 and
      // distance 8, df = 8 + 12/4 = 11, while a distance above 10 adds 12/2.
      if (fieldStyle() > 0) {
        if (df > 10.0f) {
          df += document().world().hexcircleSize() / 2.0f;
        }
        else {
          df += document().world().hexcircleSize() / 4.0f;
        }
      }
      float xf = (float)(r.getX() + r.getWidth() - cp.getX());
      float yf = (float)(r.getY() + r.getHeight() - cp.getY());
      float haf = 4.0f;
      if (a <= 45.0f && a > -45.0f) {
        df += yf;
      }
      else if (a <= 135.0f && a > 45.0f) {
        // Plain fields take alignment 0 in this sector and 1 in the last one; styled fields keep
        // 2.
        if (fieldStyle() == LXINFOFIELD_STYLE_PLAIN) {
          align = 0;
        }
        df = df + xf - haf;
      }
      else if (a <= 225.0f && a > 135.0f) {
        df += yf;
      }
      else {
        if (fieldStyle() == LXINFOFIELD_STYLE_PLAIN) {
          align = 1;
        }
        df = df + xf - haf;
      }
      cp.setLocation(cp.getX() + 1, cp.getY());
    }
    setAlignment(align);
    cp = GraphicUtil.pointFromStartWithLengthDirection(GraphicUtil.point2D2float(cp), df, a);
    centerOnPoint(cp);
  }
  
  public void mouseDown(float x, float y, LXView v) {
    // Each press resets the drag state to 0, so a drag that follows moves the whole selection.
    LXView.setMouseWasDragged(false);
    LXView.setDragState(0);
    LXView.setDragAnchor(handlePoint(LXView.dragState(), x, y));
  }

  public void mouseDragged(float x, float y, boolean constrain, LXView v) {
    LXView.setMouseWasDragged(true);
    float npx = x;
    float npy = y;
		// The offset is measured from the previous anchor, and the anchor then moves to the
		// current point, so each event applies only its own step.
		float dx = npx - (float)LXView.dragAnchor().getX();
		float dy = npy - (float)LXView.dragAnchor().getY();
		LXView.setDragAnchor(npx, npy);
		int ds = LXView.dragState();
		if (ds == 0) {
			v.selectionManager().offsetSelection(dx, dy);
		}
		else {
			// Non-zero drag states apply a "dloc" location property to this field and record it as
			// an edit on the selection manager.
			LXSelectionLocationProperty slp = new LXSelectionLocationProperty("dloc", dx, dy, ds, constrain);
			LXSelectionPropertyEdit spe = new LXSelectionPropertyEdit(this, slp);
			setWithSelectionProperty(slp);
			v.selectionManager().addEdit(spe);
		}
  }
  
  public Color colorForDrawingFill () {
    // White replaces the fill only when the view overrides colors and the document sets text field
    // colors.
    if (document().viewSettings().overrideColor() && document().shouldSetTextFieldStrokeFillColors()) {
			return Color.white;
    }
    else {
      return fillColor();
    }
  }
  
  // stroke
  public Stroke strokeForStylePath() {
		// A negative stroke width is used as an explicit width by its magnitude (-2 gives 2);
		// otherwise the world's hexcircle width is used.
		if (strokeWidth() < 0) {
			return new BasicStroke(-strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
		}
		else {
			return new BasicStroke(document().world().hexcircleWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
		}
	}

  // draw
  public void draw(Graphics g) {
    // The style path is filled before the text and stroked after it, so the outline sits on top.
    // The stroke lightness comes from the frame property "info_field_style_path_lightness".
    if (usesStylePath() && (drawFill())) {
      g.setColor(colorForDrawingFill());
      ((Graphics2D)g).fill(stylePath());
    }
    super.draw(g);
    if (usesStylePath()) {
      if (drawStroke()) {
        float lightness = XMLObject.safeParseFloat(infoProvider().document().frame().getProperty("info_field_style_path_lightness"));
  			g.setColor(GraphicUtil.lighterColor(strokeColor(), lightness));
        Stroke sk = strokeForStylePath();
        ((Graphics2D)g).setStroke(sk);
  			((Graphics2D)g).draw(stylePath());
      }
    }
    else if ((_fieldstyle == LXINFOFIELD_STYLE_BOX) && (drawStroke())) {
      float lightness = XMLObject.safeParseFloat(infoProvider().document().frame().getProperty("info_field_style_path_lightness"));
			g.setColor(GraphicUtil.lighterColor(strokeColor(), lightness));
      Stroke sk = strokeForStylePath();
      ((Graphics2D)g).setStroke(sk);
			((Graphics2D)g).draw(path());
    }
  }
  
  /**
   * Same order as draw(Graphics), but ltf lightens both the fill and the stroke.
   */
  public void draw(Graphics g, float ltf) {
    if (usesStylePath() && (drawFill())) {
      g.setColor(GraphicUtil.lighterColor(colorForDrawingFill(), ltf));
      ((Graphics2D)g).fill(stylePath());
    }
    super.draw(g, ltf);
    if (usesStylePath()) {
      if (drawStroke()) {
  			g.setColor(GraphicUtil.lighterColor(strokeColor(), ltf));
        Stroke sk = strokeForStylePath();
        ((Graphics2D)g).setStroke(sk);
  			((Graphics2D)g).draw(stylePath());
      }
    }
    else if ((_fieldstyle == LXINFOFIELD_STYLE_BOX) && (drawStroke())) {
      g.setColor(GraphicUtil.lighterColor(strokeColor(), ltf));
      Stroke sk = strokeForStylePath();
      ((Graphics2D)g).setStroke(sk);
      ((Graphics2D)g).draw(path());
      
    }
  }
  
  // style path
  public void createPath() {
    // Starts from the base path. Hex draws six sides of length hexcircleSize, starting
    // hexcircleSize below the center (in +y) and turning 60 degrees at each corner. Circle draws a
    // circle of that radius around the text center. Box passes the bounds grown by 2 on each side
    // to specialPath.
    super.createPath();
    if (usesStylePath()) {
      Point2D cp = GraphicUtil.centerOfRectangle(bounds());
      GeneralPath p = new GeneralPath();
      float l = document().world().hexcircleSize();
      if (fieldStyle() == LXINFOFIELD_STYLE_HEX) {
        cp.setLocation(cp.getX(), cp.getY() + l);
        p.moveTo((float)cp.getX(), (float)cp.getY());
        Point2D.Float np = new Point2D.Float((float)cp.getX(), (float)cp.getY());
        np = GraphicUtil.pointFromStartWithLengthDirection(np, l, 120.0f);
        p.lineTo((float)np.getX(), (float)np.getY());
        np = GraphicUtil.pointFromStartWithLengthDirection(np, l, 180.0f);
        p.lineTo((float)np.getX(), (float)np.getY());
        np = GraphicUtil.pointFromStartWithLengthDirection(np, l, 240.0f);
        p.lineTo((float)np.getX(), (float)np.getY());
        np = GraphicUtil.pointFromStartWithLengthDirection(np, l, 300.0f);
        p.lineTo((float)np.getX(), (float)np.getY());
        np = GraphicUtil.pointFromStartWithLengthDirection(np, l, 0.0f);
        p.lineTo((float)np.getX(), (float)np.getY());
        p.lineTo((float)cp.getX(), (float)cp.getY());
      }
      else if (fieldStyle() == LXINFOFIELD_STYLE_BOX) {
        float x = bounds().x-2;
        float y = bounds().y-2;
        float w = bounds().width+4;
        float h = bounds().height+4;
        p = LXShape.specialPath(boxstyle - 1, 0.2f, x, y, w, h);
      }
      else {
        Ellipse2D.Float r = new Ellipse2D.Float((float)cp.getX() - l, (float)cp.getY() - l, l * 2, l * 2);
        p.append(r, true);
      }
      setStylePath(p);
    }
  }
  
  public void repaint() {
    super.repaint();
    // Styled fields also invalidate the style path's bounds in the view.
    if (fieldStyle() > 0) {
      LXView view = layer().view();
      if (view != null) {
        if (stylePath() != null) {
          Rectangle spb = (Rectangle)stylePath().getBounds().clone();
          spb.grow(-3, -3);
          view.repaint(stylePath().getBounds());
        }
      }
    }
  }
  
  // reflect
  public void mirrorAboutX(float mx) {
    // Reflects the box across mx: for x = 10, width 20 and mx = 50, dx = 60, which moves the right
    // edge from 30 to 90 = 2*50 - 10.
    double dx = 2.0f * (mx - getX()) - width();
	  offsetAbsoluteLocation((float)dx, 0.0f, true);
	  float pr = GraphicUtil.angleFromAngleReflected(rotation(), 90.0f);
	  // Angles that land in (90,270) are turned by 180, which keeps the text from ending up upside
	  // down.
	  if (pr > 90.0f && pr < 270.0f) {
	    pr = pr - 180.0f;
	  }
		setRotation(pr);
  }

  public void mirrorAboutY(float my) {
    double dy = 2.0f * (my - getY()) - height();
	  offsetAbsoluteLocation(0.0f, (float)dy, true);
	  float pr = GraphicUtil.angleFromAngleReflected(rotation(), 180.0f);
	  if (pr > 90.0f && pr < 270.0f) {
	    pr = pr - 180.0f;
	  }
		setRotation(pr);
  }

  // relative locations
  public void copyLocationsTo (LXInfoLocationsManager ilm) {
    copyLocationTo(ilm);
  }
  
  public void copyLocationTo (LXInfoLocationsManager ilm) {
    // Saves, under the key, the reference point's offset from the owner's bounds center, together
    // with rotation and alignment.
    Point2D dp = GraphicUtil.centerOfRectangle(infoProvider().bounds());
    Point2D cp = referencePoint();
    float dx = (float)(cp.getX() - dp.getX());
    float dy = (float)(cp.getY() - dp.getY());
    ilm.setLocationForKey(key(), dx, dy, rotation(), alignment());
  }
  
  public void pasteLocationsFrom (LXInfoLocationsManager ilm) {
    pasteLocationFrom(ilm);
  }

  public void resetInfoLocations () {
    setDefaultLocation();
  }

  public void pasteLocationFrom (LXInfoLocationsManager ilm) {
    // When no location is stored for the key, the field does not change.
    LXInfoLocation il = ilm.locationForKey(key());
    if (il != null) {
      Point2D dp = GraphicUtil.centerOfRectangle(infoProvider().bounds());
      float cx = (float)dp.getX() + il.dx();
      float cy = (float)dp.getY() + il.dy();
      setAlignment(il.alignment());
      setRotation(il.rotation());
      centerOnPoint(new Point2D.Float(cx, cy));
      repaint();
    }
  }

  // convert
  public void convertToTextFieldInContainer (LXShapeContainer container, int index) {
    // Puts a plain LXTextField copy at the same center. A styled field also adds its style path as
    // a separate LXPathShape with stroke width 0.5 and the same colors.
    float cx = centerX();
    float cy = centerY();
    LXTextField tf = new LXTextField(container);
    container.addObject(tf, index);
    tf.setWithShape(this);
    tf.centerOnPoint(new Point2D.Float(cx, cy));
    // path
    if (fieldStyle() > 0) {
      LXPathShape pshape = new LXPathShape(container, stylePath());
      pshape.setStrokeWidth(0.5f);
      pshape.setDrawStroke(drawStroke());
      pshape.setDrawFill(drawFill());
      pshape.setStrokeColor(strokeColor());
      pshape.setFillColor(fillColor());
      container.addObject(pshape, index);
    }
  }
  
  public void convertToPlain () {}
  public void convertToStyled () {}
  public void convertToChannel () {}
  public void convertToCircuit () {}

  
  public void addToEOSMagicSheetItems (XMLObject itemsx, int symbolMode, String symdir) {
    // do nothing
  }

}
