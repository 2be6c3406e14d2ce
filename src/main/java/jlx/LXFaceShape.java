/*
 * Wraps a 3D polygon face, whose vertices are in face coordinates, as a 2D shape. It projects that
 * face three ways: to a plan path, to section-layer views, and to a list of GL faces. Each
 * projection scales the vertices by the world's lxgl scale conversion factor and offsets them by
 * the world origin; the plan path also flips y when the world needs it. Edits (offset, rotate,
 * translate) first change the face's vertices and then rebuild the path from them. XML storage
 * keeps the face as a string next to the inherited style fields.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Vector;

import lxgl.LXGLCubeSpace;
import lxgl.LXGLFace;
import lxgl.LXGLFaceColor;

public class LXFaceShape extends LXShape {
  
  /**
   * Polygon in face coordinates, null until assigned. Only createPathFromFace and isNotEmptyObject
   * test it for null; moving, drawing and xmlobject expect a face to be present.
   */
  public LXGLFace glface;
  /**
   * When true, writeToGLFaces also emits the reversed face. It is saved as a "2sides" tag and
   * exposed as n_sides "2" or "1".
   */
  public boolean doubleSided;
  
  public LXFaceShape(LXShapeContainer c) {
    super(c);
  }
  
  public LXFaceShape(LXShapeContainer c, LXInspectorPanel clouseau) {
    super(c, clouseau);
    _isCreating = false;
  }

  public LXFaceShape(LXGLFace f, Color color, LXShapeContainer c) {
    super(c);
    setStrokeColor(color);
    setFillColor(color);
    glface = f;
    // The colors are set before the path is built from the face; no path is built if the container
    // is null.
    createPathFromFace();
    _isCreating = false;
  }
    
  public LXFaceShape(XMLObject r, LXShapeContainer c) {
    super(r, c);
    // The lock read by super is lifted while the face is restored and reapplied at the end, so the
    // loaded shape keeps its stored lock state.
    boolean savelocked = locked();
    setLocked(false);
    XMLObject x = r.queryOne("<shape><glface>");
    if (x != null) {
      glface = LXGLFace.faceWithString(x.getData());
      createPathFromFace();
    }
    // Only the presence of the 2sides tag counts; its content is never read.
    if (r.queryOne("<shape><2sides>") != null)
      doubleSided = true;
    setLocked(savelocked);
  }
  
  public XMLObject xmlobject() {
    XMLObject root = new XMLObject("shape");
    addClassToXML(root);
    root.addChild("rotate", rotation());
    root.addChild("drawSt", drawStroke());
    root.addChild("stWidth", strokeWidth());
    root.addChild("stColor", LXColorEntry.stringWithColor(strokeColor()));
    root.addChild("drawFl", drawFill());
    root.addChild("flColor", LXColorEntry.stringWithColor(fillColor())); 
    root.addChild("lnStyle", lineStyle());
    root.addChild("lock", locked());
    // This string is what faceWithString parses back in the XML constructor.
    root.addChild("glface", glface.stringValue());
    if (doubleSided)
      root.addChild("2sides", true);
    return root;
  }
  
  public void addClassToXML(XMLObject r) {
    r.addChild("class", "LXFaceShape");
  }
  
  public void setWithShape(LXShape s) {
    super.setWithShape(s);
    // Rebuilds this face from the other shape's string form. s must be an LXFaceShape, or the cast
    // throws ClassCastException.
    glface = LXGLFace.faceWithString(((LXFaceShape)s).glface.stringValue());
  }
  
  // backdoor to avoid recursion;
  public void setWithLXShape(LXShape s) {
    // Copies only the inherited state and leaves glface as it is.
    super.setWithShape(s);
  }
  
  public boolean canDrawInSection() {
    return true;
  }
  
  public boolean isNotEmptyObject() {
    if (glface != null)
      return true;
    else
      return false;
  }
  
  public void createPath() {
    createPathFromFace();
  }
  
  public void createPathFromFace() {
    // Without a face or a container there is no world to convert against, so the previous path is
    // kept.
    if ((glface == null) || (container() == null))
      return;
    float scaleFactor = document().world().lxglScaleConversionFactor();
    LXPoint3d op = new LXPoint3d( document().world().origin(), 0);
    int nv = glface.numberOfVertices();
    GeneralPath p = new GeneralPath();
    // Vertex 0 starts the path, so the face needs at least one vertex. Example: vertex (2,3) with
    // factor 10 and origin (100,50) scales to (20,30) and is placed at (120,80), before any y
    // flip.
    Point2D.Float npt = lxpointFromFacePoint(glface.vertexAt(0), op, scaleFactor);
    p.moveTo(npt.getX(), document().world().flipYIfNeeded((float)npt.getY()));
    for (int i = 1; i < nv; i++) {
      npt = lxpointFromFacePoint(glface.vertexAt(i), op, scaleFactor);
      p.lineTo(npt.getX(), document().world().flipYIfNeeded((float)npt.getY()));
    }
    setPath(p);
  }
  
  
  public static LXPoint3d convertFacePointToLXPoint (LXPoint3d fpt, LXPoint3d origin, float sfactor) {
    LXPoint3d ap = new LXPoint3d(fpt);
    ap.scale(sfactor);
    ap = LXPoint3d.translatePoint(ap, origin);
    return ap;
  }
  
  public static Point2D.Float lxpointFromFacePoint(LXPoint3d fpt, LXPoint3d origin, float sfactor) {
    LXPoint3d ap = convertFacePointToLXPoint(fpt, origin, sfactor);
    return ap.point2d(); 
  }
  
  public static Point2D.Float convertFacePointForSection (LXPoint3d fpt, LXSectionLayer sl, LXPoint3d op, float sfactor) {
    LXPoint3d ap = convertFacePointToLXPoint(fpt, op, sfactor);
    // Front layers project onto the x-z plane and others onto y-z; the layer's convertPoint then
    // maps the point into section space.
    if (sl.isFront())
      return sl.convertPoint(new Point2D.Float(ap.x(), ap.z()));
    else
      return sl.convertPoint( new Point2D.Float(ap.y(), ap.z()));
  }
  
  public static Point2D.Float facePointFromLXPoint(Point2D.Float lxpt, Point2D.Float op, float sfactor) {
    // Reverses the plan conversion in 2D: (120,80) with origin (100,50) and factor 10 gives (2,3).
    return new Point2D.Float( (lxpt.x - op.x)/sfactor, (lxpt.y - op.y)/sfactor );
  }
  
  public Point2D.Float location() {
    return GraphicUtil.floatCenterOfRectangle(bounds());
  }
    
  public void offsetLocation(float fx, float fy) {
    // Repainting both before and after the move refreshes the old area and the new one.
    repaint();
    int nv = glface.numberOfVertices();
    float scaleFactor = document().world().lxglScaleConversionFactor();
    for (int i = 0; i < nv; i++) { 
       // Screen offsets are divided by the factor, and y is negated. With factor 10, a move of
       // (20,10) shifts a vertex by (2,-1).
       LXPoint3d newv = LXPoint3d.translatePoint(glface.vertexAt(i), fx/scaleFactor, -fy/scaleFactor, 0.0f);
       glface.setVertexAt(i, newv);
    }    
    createPath();
    repaint(); 
  }
  
 
  
  
  public void rotateAboutPointByDegrees(Point2D.Float rpt, float rt) {
    // convert rpt to face coordinates. 
    Point2D.Float cartesian = new Point2D.Float(rpt.x, document().world().flipYIfNeeded(rpt.y));
       
    Point2D.Float frpt = LXFaceShape.facePointFromLXPoint(cartesian, document().world().origin(), 
    document().world().lxglScaleConversionFactor());
    
    int nv = glface.numberOfVertices();
    for (int i = 0; i < nv; i++) {
      LXPoint3d newv = LXPoint3d.rotatePointAround2DPoint(glface.vertexAt(i), frpt, rt);
      glface.setVertexAt(i, newv);
    }
    // The vertices have moved, so the normal is recomputed before the path is rebuilt.
    glface.findNormal();
    createPath();
    
  } 
  
  // conversion from jlx coordinates to OpenGl Coords
  public void transformCoordinatesByScaleAndTranslate(float sc, float x, float y, int opt)  {
    // The face vertices are shifted first, then the inherited transform runs on the rest of the
    // shape.
    translateOriginBasedPoints(x, y);
    super.transformCoordinatesByScaleAndTranslate(sc, x, y, opt); 
  }
  
  
  public void translateOriginBasedPoints(float x, float y) {
    translateOriginBasedPoints(x,y,1.f);
  }
  
  public void translateOriginBasedPoints(float x, float y, float sc) {
    float scaleFactor = document().world().lxglScaleConversionFactor();
    // Shifts are negated and scaled: x=50 with factor 10 moves each vertex by -5.
    float tx = -x/scaleFactor;
    float ty = -y/scaleFactor;
    
    int nv = glface.numberOfVertices();
    for (int i = 0; i < nv; i++) { 
       LXPoint3d newv = LXPoint3d.translatePoint(glface.vertexAt(i), tx, ty, 0);
       glface.setVertexAt(i, newv);
    }
    createPathFromFace();
    repaintAll();
  }

  public String getValueForKey(String key) {
    if ((key != null) && key.equals("n_sides")) {
      if (doubleSided)
        return "2";
      else
        return "1"; 
    }
    else
      return super.getValueForKey(key);
  }

  public boolean setValueForKey(String key, String value) {
    if ((key != null) && key.equals("n_sides")) {
      // Any value other than 2, including one that cannot be parsed, makes the face single-sided.
      doubleSided = (XMLObject.safeParseInt(value) == 2);
      return true;
    }
    else
      return super.setValueForKey(key, value);
  }
  
    
  public Rectangle boundsInSection (LXSectionLayer sl) {
    float scaleFactor = document().world().lxglScaleConversionFactor();
    LXPoint3d op = new LXPoint3d( document().world().origin(), 0);
    LXGLCubeSpace cubeSpace = new LXGLCubeSpace();
    // The cube space collects the face's extent, and its two corners are projected into section
    // space.
    glface.addToCubeSpace(cubeSpace);
    Point2D.Float ssp = convertFacePointForSection(cubeSpace.minimumCorner(), sl, op, scaleFactor);
    Point2D.Float sep = convertFacePointForSection(cubeSpace.maximumCorner(), sl, op, scaleFactor);
    Rectangle br = GraphicUtil.rectangleFromTwoPoints(ssp, sep);
    // The box is grown by the stroke width so that a stroke on an edge stays inside it.
    br.grow((int)strokeWidth(), (int)strokeWidth());
    return br;
  }
  

  public void drawInSection(Graphics g, LXSectionLayer sl) {
    Rectangle r = boundsInSection(sl);
    Rectangle cr = g.getClipBounds();
    // Skips all path building when a clip exists and misses the shape's section bounds.
    if ((cr != null) && (!cr.intersects(r)))
      return;
    float scaleFactor = document().world().lxglScaleConversionFactor();
    LXPoint3d op = new LXPoint3d( document().world().origin(), 0);
    int nv = glface.numberOfVertices();
    GeneralPath p = new GeneralPath();
    Point2D.Float npt = convertFacePointForSection(glface.vertexAt(0), sl, op, scaleFactor);
    p.moveTo(npt.getX(), npt.getY());
    for (int i = 1; i < nv; i++) {
      npt = convertFacePointForSection(glface.vertexAt(i), sl, op, scaleFactor);
      p.lineTo(npt.getX(), npt.getY());
    }
    if (drawFill()) {
      g.setColor(fillColor());
      ((Graphics2D)g).fill(p);
    }
    if (drawStroke()) {
      g.setColor(strokeColor());
      // Square caps and miter joins keep the polygon corners sharp.
      Stroke sk = new BasicStroke(strokeWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
      ((Graphics2D)g).setStroke(sk);
      ((Graphics2D)g).draw(p);
    }
  }

  /**
   * Returns a depth key taken from the plan bounds. A front layer uses a y edge and a side layer
   * an x edge; a reversed layer uses the opposite edge.
   */
  public float z2DForSectionLayer (LXSectionLayer sl) {
    Rectangle br = bounds();
    if (sl.isFront()) {
      if (sl.isReversed())
        return br.y+br.height;
      else
        return br.y;
    }
    else {
      if (sl.isReversed())
         return br.x;
      else
         return br.x+br.width;
    } 
  }
 
 public void writeToGLFaces(Vector<LXGLFace> faces, LXPoint3d pt)
 {
   // The fill color entry goes in just before the face, and before its reversed copy when
   // doubleSided, so the face entries follow it in that order.
   faces.addElement(new LXGLFaceColor(fillColor()));
   faces.addElement(glface);
   if (doubleSided)
     faces.addElement(glface.reversedFace());
 }
 
 public void addToInspectableProperties(LXSelectionProperties sps, boolean multiple) {
  // Exposes the location and the side count as editable properties.
  sps.addSelectionProperty(new LXSelectionProperty("loc_x", getValueForKey("loc_x")));
  sps.addSelectionProperty(new LXSelectionProperty("loc_y", getValueForKey("loc_y")));
  sps.addSelectionProperty(new LXSelectionProperty("n_sides", getValueForKey("n_sides")));
 }

}
