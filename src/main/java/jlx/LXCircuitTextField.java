package jlx;

import ALVIDOR.XMLObject;

import gnu.jpdf.PDFGraphics;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
  * A text field that holds a circuit string. A used circuit is drawn
  * crossed out.
  */
public class LXCircuitTextField extends LXTextField
{
String circuitString;
public boolean used;		// drawn crossed out when set

/**
  * An empty circuit text field.
  */
public LXCircuitTextField (LXShapeContainer c)
{
super(c);
}

/** Construct out of xmlobject. */
public LXCircuitTextField (XMLObject r,LXShapeContainer c)
{
super(r,c);
XMLObject x = r.queryOne("<shape><cir_str>");
if (x!=null)
  circuitString = x.getData();
x = r.queryOne("<shape><used>");
if (x!=null)
  used = x.getBooleanData();
}

/** Make a new text object out of the main editor. */
public LXCircuitTextField (LXShapeContainer c,LXInspectorPanel clouseau)
{
super(c,clouseau);
setFont(clouseau.font());
setAlignment(clouseau.alignment());
}

/** XML hierarchy for a text field. */
public XMLObject xmlobject ()
{
XMLObject root = super.xmlobject();
// used is written only when true, so a missing element reads back as false.
root.addChild("cir_str",circuitString);
if (used)
  root.addChild("used",used);
return root;
}

/** Add class name to object. */
public void addClassToXML (XMLObject r)
{
r.addChild("class","LXCircuitTextField");
}

/** Further make this glyph suitable for external viewing, with color. */
public XMLObject svgXML ()
{
if (drawFill())
  {
  XMLObject root = new XMLObject("g");
  String sstr = LXSVG.shapeStyleString(this);
  // The path and text are grouped with the fill; without a fill only the text is exported and no
  // cross is drawn.
  XMLObject psvg = LXSVG.svgPathFromPath(path(),sstr);
  if (psvg!=null)
    root.adoptChild(psvg);
  XMLObject s_svg = svgTextXML();
  if (s_svg!=null)
    root.adoptChild(s_svg);
  if (used)
    {
    Point2D.Float dpt = location();
    Point2D.Float ept = new Point2D.Float(dpt.x+width(),dpt.y+height());
    GeneralPath tpath = new GeneralPath();
    tpath.moveTo(dpt.x,dpt.y);
    tpath.lineTo(ept.x,ept.y);
    // The cross goes corner to corner over the field's location and size, drawn with the lighter
    // 0.5 style.
    psvg = LXSVG.svgPathFromPath(tpath,LXSVG.shapeStyleString(this,0.5f));
    if (psvg!=null)
      root.adoptChild(psvg);
    Point2D.Float apt = new Point2D.Float(ept.x,dpt.y);
    Point2D.Float bpt = new Point2D.Float(dpt.x,ept.y);
    tpath = new GeneralPath();
    tpath.moveTo(apt.x,apt.y);
    tpath.lineTo(bpt.x,bpt.y);
    psvg = LXSVG.svgPathFromPath(tpath,LXSVG.shapeStyleString(this,0.5f));
    if (psvg!=null)
      root.adoptChild(psvg);
    }
  return root;
  }
else 
  return svgTextXML();
}

/** We need to override text accessors in order to keep the 'guts'
  * of the circuit text field in another member variable. At the end,
  * we set it.
  */
public void setText (String t)
{
super.setText(t);
circuitString = t;
}

/** When we are pasted into a document, we will go ahead and avoid 
  * duplicates by choosing a new circuit string based on our own
  * circuitString, and taking up that number plus 1.
  */
public void wasPasted ()
{
// An unparsable circuit string gives whatever safeParseInt returns, so "7" pasted becomes "8".
int cn = XMLObject.safeParseInt(circuitString);
setText(Integer.toString(cn + 1));
}

/** The default behavior is to keep the same string, but we handle
  * duplication by incrementing.
  */
public int willBeDuplicated ()
{
String cir = infoForKey("cir");
if (cir != null)
  return XMLObject.safeParseInt(cir) + 1;
return 1;
}

/** When we're duplicated, we set the string to the given number.
  * It's only going to one place so we can just do so.
  */
public int wasDuplicated (boolean notMirrored,int number)
{
// Only unmirrored duplicates get a new number; mirrored ones keep theirs and return 0.
if (notMirrored)
  {
  setText(Integer.toString(number));
  return willBeDuplicated();
  }
return 0;
}


/** Draw the fill, a lightened outline, the text and, when used,
  * a cross over the field.
  */
public void draw (Graphics g)
{
Rectangle cr = g.getClipBounds();
if ((cr==null) || (cr.intersects(drawBounds())))
  {
  if (drawFill())
    {
    g.setColor(fillColor());
    ((Graphics2D)g).fill(path());
    }
  if (drawStroke())
    {
    // The outline is drawn lighter than the stroke color, while the text uses the full stroke
    // color.
    g.setColor(GraphicUtil.lighterColor(strokeColor(),0.5f));
    Stroke sk = new BasicStroke(strokeWidth(),BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER);
    ((Graphics2D)g).setStroke(sk);
    ((Graphics2D)g).draw(path());
    String txt = text();
    // The text and the used cross are drawn only when a stroke is drawn.
    if ((txt!=null) && (txt.length()!=0))
      {
      g.setColor(strokeColor());
      g.setFont(font());
      if (rotation()==0) 
        {
        drawStringAtPoint(g,txt,(int)drawPoint().getX(),(int)drawPoint().getY());
        // For PDF output the text block is closed after each unrotated string.
        if (g instanceof PDFGraphics)
          ((PDFGraphics)g).closeBlock();
        }
      else
        if (g instanceof PDFGraphics)
          {
          PDFGraphics pg = (PDFGraphics)g;
          pg.writeSaveState();
          // In PDF output, the rotated text is positioned using the page origin with the y axis
          // flipped, with the translate and rotate written between a save and a restore of the
          // state.
          Point2D.Double rref = pg.originWithRotation(Math.toRadians(rotation()));
          double tx = -rref.getX();
          double ty = pg.flipY(rref.getY());
          AffineTransform at = AffineTransform.getTranslateInstance(drawPoint().getX(),drawPoint().getY());
          AffineTransform att = AffineTransform.getRotateInstance(Math.toRadians(rotation()));
          at.concatenate(att);
          Point2D.Double ptSrc = new Point2D.Double(0,0);
          Point2D.Double ptDst = new Point2D.Double();
          at.transform(ptSrc,ptDst);
          tx += ptDst.getX();
          ty -= ptDst.getY();
          pg.writeTranslate(tx,ty);
          pg.writeRotate(Math.toRadians(-rotation()));
          drawStringAtPoint(pg,text(),0,0);
          pg.writeRestoreState();
          }
        else
          {
          // The saved transform is put back so that the rotation does not affect later shapes.
          AffineTransform savt = ((Graphics2D)g).getTransform();
          AffineTransform at = AffineTransform.getTranslateInstance(drawPoint().getX(),drawPoint().getY());
          ((Graphics2D)g).transform(at);
          at = AffineTransform.getRotateInstance(Math.toRadians(rotation()));
          ((Graphics2D)g).transform(at);
          drawStringAtPoint(g,text(),0,0);
          ((Graphics2D)g).setTransform(savt);
          }
      }
    if (used)
      {
      // The used cross is drawn lighter still, at 0.75, along both diagonals of the field.
      g.setColor(GraphicUtil.lighterColor(strokeColor(),0.75f));
      int x1 = (int)location().x; int y1 = (int)location().y;
      int x2 = (int)(location().x + width()); int y2 = (int)(location().y + height());
      ((Graphics2D)g).drawLine(x1,y1,x2,y2);
      ((Graphics2D)g).drawLine(x2,y1,x1,y2);
      }
    }
  }
}

/** Put additional info on selection panel. The boolean flags that
  * we should add text fields, if we know what they should be named
  * for the purpose of later retrieval.
  */
public void addToInfoProperties (LXSelectionInfoProperties sps,boolean multiple)
{
sps.addSelectionProperty(new LXLightInfoProperty("cir",circuitString,used));
}

/** Simple dictionary behavior. */
public String infoForKey (String key)
{
if (key.equals("cir"))
  return circuitString;
return null;
}

/** And the other way. */
public void setInfoForKey (String value,String key)
{
if (key.equals("cir"))
  circuitString = value;
}

/** We can use the info property to set the circuit. */
public boolean canSetWithInfoProperty ()
{
return true;
}


/** When the combo box does something. We should only see some circuit people. */
public void setWithInfoProperty (LXSelectionInfoProperty sp)
{
String k = sp.key();
if (k.equals("cir"))
  circuitString = sp.value();
}

/** The circuit key marks the field as used. */
public void addInfoTextFieldForKey (String key)
{
if (key.equals("cir"))
  {
  used = true;
  repaint();
  }
}

/** The circuit key marks the field as unused. */
public void removeInfoTextFieldForKey (String key)
{
if (key.equals("cir"))
  {
  used = false;
  repaint();
  }
}

/** If we want to be something else, our easiest course of action might be to
  * convert from our XMLObject.
  */
public void convertToPlain ()
{
LXTextField ntf = new LXTextField(xmlobject(),container());
int index = container().indexOfShape(this);
container().removeObject(this);
container().addObject(ntf,index);
}

/** If we want to be something else, our easiest course of action might be to
  * convert from our XMLObject.
  */
public void convertToChannel ()
{
LXChannelTextField ntf = new LXChannelTextField(xmlobject(),container());
int index = container().indexOfShape(this);
container().removeObject(this);
container().addObject(ntf,index);
}

/** (already).
  */
public void convertToCircuit ()
{
}

} /* end of class LXCircuitTextField */
