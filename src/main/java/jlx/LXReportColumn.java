/*
 * Describes one report column: the property key it shows, a width, an alignment code and an
 * optional font name, size and style. A column is built directly, copied from another, or read
 * from a "report_column" XML element, and xmlobject writes the same tags back. When read from XML,
 * width defaults to 50 and alignment to 0 if their tags are absent.
 */
package jlx;

import ALVIDOR.XMLObject;

public class LXReportColumn
{
  String _key     	= "";
  float  _width     = 50.0f;
  int    _align	= 0;

  /**
   * Null means no font override; xmlobject writes the three font tags only when this is set.
   */
  String _fontname;
  float  _fontsize;
  int    _fontstyle	= 0;


  public LXReportColumn(String key, float width, int alignment)
    {
      _key   = key;
      _width = width;
      _align = alignment;
    }


  /**
   * Copies every field, including a null font name.
   */
  public LXReportColumn(LXReportColumn erc)
    {
      _key    = erc.key();
      _width  = erc.width();
      _align  = erc.alignment();

      _fontname  = erc.fontName();
      _fontsize  = erc.fontSize();
      _fontstyle = erc.fontStyle();
    }


  public static LXReportColumn LXReportColumnWithXMLRoot(XMLObject root)
    {
      // ident is required; without it the method returns null and ignores the other tags.
      XMLObject xo = root.queryOne("<report_column><ident>");

      if (xo != null)
	{
	  String key = xo.getData();

	  float width;
	  xo = root.queryOne("<report_column><width>");

	  if (xo != null)
	    {
	      width = xo.getFloatData();
	    }
	  else
	    {
	      width = 50.0f;
	    }

	  int alignment;
	  xo = root.queryOne("<report_column><alignment>");

	  if (xo != null)
	    {
	      alignment = xo.getIntData();
	    }
	  else
	    {
	      alignment = 0;
	    }

	  LXReportColumn rc = new LXReportColumn(key, width, alignment);

	  // Font name and style are read only when font_size is present, so a name without a size is
	  // dropped on load. xmlobject writes a size only when a name is set, so a size without a name
	  // is not saved.
	  xo = root.queryOne("<report_column><font_size>");

	  if (xo != null)
	    {
	      rc.setFontSize(xo.getFloatData());

	      xo = root.queryOne("<report_column><font_name>");

	      if (xo != null)
		{
		  rc.setFontName(xo.getData());
		}

	      xo = root.queryOne("<report_column><font_style>");

	      if (xo != null)
		{
		  rc.setFontStyle(xo.getIntData());
		}
	    }

	  return rc;
	}
      else
	{
	  return null;
	}
    }

  public XMLObject xmlobject()
    {
      XMLObject root = new XMLObject("report_column");

      root.addChild("ident", key());
      root.addChild("width", width());
      root.addChild("alignment", alignment());

      if (fontName() != null)
	{
	  root.addChild("font_name", fontName());
	  root.addChild("font_size", fontSize());
	  root.addChild("font_style", fontStyle());
	}

      return root;
    }

  public String key()
    {
      return _key;
    }

  public void setKey(String k)
    {
      _key = k;
    }

  /**
   * Rounds the float width to the nearest int, for example 50.5 gives 51 and 50.4 gives 50.
   */
  public int getWidth()
    {
      return Math.round(width());
    }

  public float width()
    {
      return _width;
    }

  public void setWidth(float w)
    {
      _width = w;
    }

  public int alignment()
    {
      return _align;
    }

  public void setAlignment(int a)
    {
      _align = a;
    }

  public String fontName()
    {
      return _fontname;
    }

  public void setFontName(String fn)
    {
      _fontname = fn;
    }

  public float fontSize()
    {
      return _fontsize;
    }

  public void setFontSize(float fs)
    {
      _fontsize = fs;
    }

  public int fontStyle()
    {
      return _fontstyle;
    }

  public void setFontStyle(int fs)
    {
      _fontstyle = fs;
    }

}
