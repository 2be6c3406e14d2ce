package jlx;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Hashtable;

/**
  * A text field that holds a channel string. In console mode it shows
  * the channel together with its current level.
  */
public class LXChannelTextField extends LXTextField
{
static public int CHANNEL_X_OFFSET = 8;
static public int CHANNEL_Y_OFFSET = 28;
static public int LEVEL_Y_OFFSET = 14;

String _channelString;
float _level;			// set from incoming channel levels
public boolean consoleMode;

/**
  * An empty channel text field.
  */
public LXChannelTextField (LXShapeContainer c)
{
super(c);
}

/** Construct out of xmlobject. */
public LXChannelTextField (XMLObject r,LXShapeContainer c)
{
super(r,c);
XMLObject x = r.queryOne("<shape><chan_str>");
if (x!=null)
  _channelString = x.getData();
x = r.queryOne("<shape><console_mode>");
if (x!=null)
  consoleMode = x.getBooleanData();
}

/** Make a new text object out of the main editor. */
public LXChannelTextField (LXShapeContainer c,LXInspectorPanel clouseau)
{
super(c,clouseau);
setFont(clouseau.font());
setAlignment(clouseau.alignment());
}

/** XML hierarchy for a text field. */
public XMLObject xmlobject ()
{
XMLObject root = super.xmlobject();
root.addChild("chan_str",_channelString);
// console_mode is written only when true; the constructor leaves it false when the element is
// absent, so the round trip keeps its value.
if (consoleMode)
  root.addChild("console_mode",consoleMode);
return root;
}

/** Add class name to object. */
public void addClassToXML (XMLObject r)
{
r.addChild("class","LXChannelTextField");
}

/** We need to override text accessors in order to keep the 'guts'
  * of the channel text field in another member variable. At the end,
  * we set it. */
public void setText (String t)
{
super.setText(t);
// super.setText runs first, and the channel string is then set to the same value; setInfoForKey
// and setWithInfoProperty change only the channel string, so the text and channel string can
// differ.
_channelString = t;
}

/** When we are pasted into a document, we will go ahead and avoid 
  * duplicates by choosing a new channel string based on our own
  * _channelString, and taking up that number plus 1.
  */
public void wasPasted ()
{
// A missing or non-numeric channel string gives whatever safeParseInt returns, so pasting "12"
// yields "13" and the text shown changes too.
int cn = XMLObject.safeParseInt(_channelString);
setText(Integer.toString(cn + 1));
}

/** The default behavior is to keep the same string, but we handle
  * duplication by incrementing.
  */
public int willBeDuplicated ()
{
// The next number is one past the current channel, or 1 when there is no channel.
String chan = infoForKey("chan");
if (chan != null)
  return XMLObject.safeParseInt(chan) + 1;
return 1;
}

/** When we're duplicated, we set the string to the given number.
  * It's only going to one place so we can just do so.
  */
public int wasDuplicated (boolean notMirrored,int number)
{
// Mirrored duplicates keep their text and return 0; otherwise the field takes the given number and
// returns the next one.
if (notMirrored)
  {
  setText(Integer.toString(number));
  return willBeDuplicated();
  }
return 0;
}

/** In console mode, draw the channel string and its level; otherwise
  * draw as a plain text field.
  */
public void draw (Graphics g)
{
if (consoleMode)
  {
  // A null clip means drawing everywhere, so drawing only goes ahead when there is no clip or it
  // meets the field's bounds.
  Rectangle cr = g.getClipBounds();
  Rectangle fr = drawBounds();
  if ((cr==null) || (cr.intersects(fr)))
    {
    if (_channelString!=null)
      {
      // The channel and level are placed up from the bottom edge: with height 40 the channel sits
      // 12 below the top and the level 26 below.
      double dx = fr.getX()+CHANNEL_X_OFFSET;
      double dh = fr.getHeight();
      double dy = fr.getY()+dh-CHANNEL_Y_OFFSET;
      g.setColor(strokeColor());
      g.setFont(font());
      drawStringAtPoint(g,_channelString,(int)dx,(int)dy);
      // The level is rounded to a whole number for display, so 47.6 shows as 48.
      String ls = Integer.toString(Math.round(_level));
      dy = fr.getY()+dh-LEVEL_Y_OFFSET;
      drawStringAtPoint(g,ls,(int)dx,(int)dy);
      }
    }
  }
else
  super.draw(g);
}

/** Put additional info on selection panel. The boolean flags that
  * we should add text fields, if we know what they should be named
  * for the purpose of later retrieval.
  */
public void addToInfoProperties (LXSelectionInfoProperties sps,boolean multiple)
{
sps.addSelectionProperty(new LXLightInfoProperty("chan",_channelString,consoleMode));
}

/** Simple dictionary behavior. */
public String infoForKey (String key)
{
if (key.equals("chan"))
  return _channelString;
return null;
}

/** And the other way. */
public void setInfoForKey (String value,String key)
{
if (key.equals("chan"))
  _channelString = value;
}

/** We can use the info property to set the channel. */
public boolean canSetWithInfoProperty ()
{
return true;
}


/** When the combo box does something. We should only see some channel people. */
public void setWithInfoProperty (LXSelectionInfoProperty sp)
{
String k = sp.key();
if (k.equals("chan"))
  _channelString = sp.value();
}

/** The channel key switches console mode on. */
public void addInfoTextFieldForKey (String key)
{
if (key.equals("chan"))
  {
  consoleMode = true;
  repaint();
  }
}

/** The channel key switches console mode off. */
public void removeInfoTextFieldForKey (String key)
{
if (key.equals("chan"))
  {
  consoleMode = false;
  repaint();
  }
}

/** In case someone asks the channel what it is. */
public String channelStringForKey (String k)
{
if (k.equals("intensity"))
  return _channelString;
return null;
}

/** Take the level if the given channel is ours. */
public void setLevelForChannel (float lv,String chan)
{
// A null channel string never matches, since equals is called on the incoming channel.
if (chan.equals(_channelString))
  {
  _level = lv;
  repaint();
  }
}

/** Pick our level out of a dictionary of channel levels.
  */
public void setChannelLevelsFromDictionary (Hashtable<String,Float> dict)
{
// Levels are keyed by whole channel numbers, so a trailing ".0" is cut first: "12.0" looks up
// "12". A field with no channel string takes no level, as draw shows none.
String cch = _channelString;
if (cch == null)
  return;
if (cch.endsWith(".0"))
  cch = cch.substring(0,cch.length() - 2);
Float dlv = dict.get(cch);
if (dlv!=null)
  {
  _level = dlv;
  repaint();
  }
}

/** XML can request one of our important values.
  */
public String getValueForKey (String key)
{
if (key.equals("intensity"))
  return Float.toString(_level);
return super.getValueForKey(key);
}

/** If we want to be something else, our easiest course of action might be to
  * convert from our XMLObject.
  */
public void convertToPlain ()
{
// Conversion rebuilds from this field's XML and puts the new shape at the same index, so stacking
// order is kept.
LXTextField ntf = new LXTextField(xmlobject(),container());
int index = container().indexOfShape(this);
container().removeObject(this);
container().addObject(ntf,index);
}

/** (already).
  */
public void convertToChannel ()
{
}

/** If we want to be something else, our easiest course of action might be to
  * convert from our XMLObject.
  */
public void convertToCircuit ()
{
LXCircuitTextField ntf = new LXCircuitTextField(xmlobject(),container());
int index = container().indexOfShape(this);
container().removeObject(this);
container().addObject(ntf,index);
}

/** Add this field as a button item to an EOS magic sheet.
  */
public void addToEOSMagicSheetItems (XMLObject itemsx,int symbolMode,String symdir)
{
if (CTStringUtil.isEmptyString(_channelString))
  return;
// When the shown text differs from the channel string, the field is exported as a command button;
// otherwise it targets the channel directly.
boolean isCommandString = (!text().equals(_channelString));
String cmdString = null;
if (isCommandString)
  {
  // In command mode, "&" becomes " + " and ">" becomes " Thru ", so "1&3>5" gives "1 + 3 Thru 5".
  cmdString = CTStringUtil.replaceAllInStringAtString(_channelString,"&"," + ");
  cmdString = CTStringUtil.replaceAllInStringAtString(cmdString,">"," Thru ");
  }
else
  if (XMLObject.safeParseFloat(_channelString) <= 0)
    return;
XMLObject root = new XMLObject("ITEM");
root.addAttributeChild("KEY","Button");
Dimension svgdim = size();
// The size is scaled in place on the Dimension from size(), and the scaled width and height are
// reused for RECT.
svgdim.width *= LXSVG.ETC_SCALAR;
svgdim.height *= LXSVG.ETC_SCALAR;
float ctrx = centerX();
float ctry = centerY();
Point2D.Float sloc = document().world().pointForSVGFromLocationAndSize(new Point2D.Float(ctrx,ctry),svgdim,LXSVG.ETC_SCALAR);
root.addAttributeChild("POSX",Float.toString(sloc.x));
root.addAttributeChild("POSY",Float.toString(sloc.y));
String rotstr = Float.toString(GraphicUtil.normalizeDegrees(rotation()));
root.addAttributeChild("ROT",rotstr);
XMLObject datax = root.addChild("ITEMDATA");
XMLObject textx = datax.addChild("TEXT");
textx.addAttributeChild("FONTBOLD","0");
textx.addAttributeChild("FONTUNDERLINE","0");
textx.addAttributeChild("FONTITALIC","0");
// The exported font size is twice the point size, so a 10-point font is written as 20.
int fontsize = font().getSize()*2;
String fontname = font().getFamily();
textx.addAttributeChild("FONTSIZE",fontsize);
textx.addAttributeChild("ALIGNMENT","132");
if (isCommandString)
  {
  textx.addAttributeChild("STR",text());
  }
else
  textx.addAttributeChild("STR","");
textx.addAttributeChild("FONTFAMILY",fontname);
XMLObject rectx = datax.addChild("RECT");
rectx.addAttributeChild("X","0");
rectx.addAttributeChild("Y","0");
rectx.addAttributeChild("W",Integer.toString(svgdim.width));
rectx.addAttributeChild("H",Integer.toString(svgdim.height));
XMLObject penx = datax.addChild("PEN");
penx.addAttributeChild("JOIN","64");
// The pen colour stays "0" in the PEN element; only the command text colour below can replace it,
// and only when a stroke is drawn.
String strokeColorString = "0";
penx.addAttributeChild("COLOR",strokeColorString);
penx.addAttributeChild("CAP","16");
penx.addAttributeChild("WIDTH","1");
penx.addAttributeChild("STYLE","1");
XMLObject brushx = datax.addChild("BRUSH");
Color fillc = fillColor();
if (drawFill())
  brushx.addAttributeChild("COLOR",LXSVG.colorToETC(fillc));
else
  brushx.addAttributeChild("COLOR","0");
brushx.addAttributeChild("STYLE","1");		// solid
XMLObject magicx = datax.addChild("MAGICSHEET");
magicx.addAttributeChild("PARTID","-1");
if (isCommandString)
  magicx.addAttributeChild("TARGETID","-1");
else
  magicx.addAttributeChild("TARGETID",_channelString);
magicx.addAttributeChild("TARGETTYPE","20");
magicx.addAttributeChild("TARGETLISTID","-1");
magicx.addAttributeChild("DECORATIONS","0");
magicx.addAttributeChild("PENLINK","0");
if (isCommandString)
  magicx.addAttributeChild("MODE","5");
else
  magicx.addAttributeChild("MODE","1");
magicx.addAttributeChild("BRUSHLINK","0");
magicx.addAttributeChild("PLACEMENT","1");
magicx.addAttributeChild("STREAMINGINPUTTYPE","0");
if (isCommandString)
  {
  textx = magicx.addChild("TEXT");
  textx.addAttributeChild("FONTBOLD","0");
  textx.addAttributeChild("FONTUNDERLINE","0");
  textx.addAttributeChild("FONTITALIC","0");
  textx.addAttributeChild("FONTSIZE",fontsize);
  // Alignment 1 and 0 map to their own codes; every other value falls back to the default code
  // also used in ITEMDATA.
  if (_alignment==1)
    textx.addAttributeChild("ALIGNMENT","130");
  else
    if (_alignment==0)
      textx.addAttributeChild("ALIGNMENT","129");
  else
    textx.addAttributeChild("ALIGNMENT","132");
  textx.addAttributeChild("STR",text());
  if (drawStroke())
    {
    int replaceOption = LXSVG.ETC_DONT_REPLACE_BLACK;
    if (!drawFill())
      replaceOption = LXSVG.ETC_REPLACE_BLACK_INVERT;
    strokeColorString = LXSVG.colorToETCSigned(strokeColor(),replaceOption);
    }
  textx.addAttributeChild("COLOR",strokeColorString);
  textx.addAttributeChild("STYLE","1");
  textx.addAttributeChild("WIDTH","1");
  textx.addAttributeChild("FONTFAMILY",fontname);
  magicx.addAttributeChild("CMD",cmdString);
  }
else
  {
  magicx.addAttributeChild("CMD","");
  LXLight.addChannelFieldsToMagicSheet(magicx,fillc,_channelString,document().world());
  }
itemsx.adoptChild(root);
}

} /* end of class LXChannelTextField */
