/*
 * Keeps the list of report border items, starting from a default layout of placeholder strings at
 * fixed line and column slots. The list is converted to and from a "borderItems" XML element whose
 * "bi" children hold "s", "r" and "c" values. Loading from XML replaces the defaults entirely.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

public class LXReportBorderItems
{
  Vector<LXReportBorderItem> _items;

  public LXReportBorderItems()
    {
      _items = new Vector<LXReportBorderItem>();

      _items.add(new LXReportBorderItem("%TITLE%", 0, 0));
      _items.add(new LXReportBorderItem("%PAGE%", 0, 2));

      _items.add(new LXReportBorderItem("%SHOW%", 1, 0));

      _items.add(new LXReportBorderItem("%VENUE%",   2, 0));

      _items.add(new LXReportBorderItem("%DESIGNER%",   3, 0));

      _items.add(new LXReportBorderItem("%TIMESTAMP%",   1, 2));

    }


  public void setItemsWithXMLObject(XMLObject xr)
    {
      // Clears first, so XML with no complete "bi" children leaves the list empty rather than
      // keeping the defaults.
      _items.removeAllElements();

      Vector<XMLObject> xarr = xr.query("<borderItems><bi>");

      for (Enumeration<XMLObject> en = xarr.elements(); en.hasMoreElements();)
	{
	  XMLObject xo = en.nextElement();

	  XMLObject xxo = xo.queryOne("<bi><s>");

	  // A "bi" is kept only when s, r and c are all present; incomplete ones are skipped silently.
	  if (xxo != null)
	    {
	      String s = xxo.getData();

	      xxo = xo.queryOne("<bi><r>");
	      if (xxo != null)
		{
		  int l  = xxo.getIntData();

		  xxo = xo.queryOne("<bi><c>");

		  if (xxo != null)
		    {
		      _items.addElement(new LXReportBorderItem(s, l, xxo.getIntData()));
		    }
		}
	    }
	}
    }

  public XMLObject xmlobject()
    {
      XMLObject root = new XMLObject("borderItems");

      for (Enumeration<LXReportBorderItem> en = _items.elements(); en.hasMoreElements();)
	{
	  LXReportBorderItem bi = en.nextElement();

	  XMLObject child = root.addChild("bi");

	  child.addChild("s", bi.string);
	  // Written as "r" and "c", the same tags setItemsWithXMLObject reads back into line and
	  // column.
	  child.addChild("r", bi.line);
	  child.addChild("c", bi.column);
	}

      return root;
    }

  public Vector<LXReportBorderItem> items()
    {
      return _items;
    }

}
