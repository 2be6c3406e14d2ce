/*
 * Extends the light-count report with two computed columns, a full color name and a count of
 * sheets, both derived from each row's "item" text of the form "color / frame". The color part may
 * be a pair joined by "+", and each color may carry a numeric multiplier around "x". Color names
 * are looked up in the document key; the frame part gives frames per sheet, which divides the row
 * quantity. Each column toggle edits the column list, fires a structure change, rebuilds the table
 * column model and reloads the report, and does nothing while no table is attached.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.util.Enumeration;

import javax.swing.JTable;

public class LXColorCountReport extends LXLightCountReport
{
	private static final long serialVersionUID = 1L;
	
	public LXColorCountReport(LXDocument doc)
	{ super(doc);
	  _key = "color";
	  }
	 
	public LXColorCountReport(XMLObject root,LXDocument doc)
	{ super(root,doc);
	  
	  // Keeps any key already set by the superclass constructor from the XML and only falls back
	  // to "color" when none was set.
	  if (_key == null) _key = "color";
	  }

	public void addClassToXML(XMLObject r)
	{ r.addChild("class","LXColorCountReport");
	  }
	 
	public String headerStringForColumnKey(String ck)
	{ if (ck.equals("full_cname")) return databaseManager().titleForReportColumnKey(ck,true);
	else if (ck.equals("sheets")) return databaseManager().titleForReportColumnKey(ck,true);
	else return super.headerStringForColumnKey(ck);
	  }
	 
    public boolean shouldConsiderStringEmpty(String s)
    { if (s.equals("")) return true;
      // Text whose part before "/" is a single space also counts as empty; a null result from the
      // split counts as not empty.
      String beforeslash = CTStringUtil.substringBeforeSeperator(s,"/");
      if ((beforeslash != null) && (beforeslash.equals(" "))) return true;
      return false;
      }
		  
    public Object getValueAt(int row,int column)
    { LXReportColumn lxc = (columns().elementAt(column));
      // Neither computed column holds a stored value; both are rebuilt on each call from the row's
      // "item" info.
      if (lxc.key().equals("sheets")) return sheetsForRow(row);
      else if (lxc.key().equals("full_cname"))
      { LXReportRow lxr = (rows().elementAt(row));
        String s = lxr.reportInfoForKey("item");
        return fullColorNameForItem(s);
	  	}
      else return super.getValueAt(row,column);
      }

    public String frameForItem(String item)
    { String rs = CTStringUtil.substringAfterSeperator(item,"/ ");
      return rs;
      }
		    
    public String colorNameForItem(String item)
    { String rs = CTStringUtil.substringBeforeSeperator(item," /");
      return rs;
      }
		    
    // a numeric prefix of 2..9 before "x" is a multiplier and is skipped when looking up the name
    public String fullNameForColorName(String cname)
    { String mcc = "x";
      // The search starts past the first character, so a name that begins with "x" is looked up
      // whole. Without a 2..9 prefix, only the text before "x" is looked up, so "12xBlue" looks up
      // "12".
      int xr = cname.indexOf(mcc);
      if (xr > 0)
      { String astr = CTStringUtil.substringBeforeSeperator(cname,mcc);
        if (!CTStringUtil.containsNonNumericCharacter(astr))
        { int m = XMLObject.safeParseInt(astr);
          if ((m > 1) && (m < 10)) 
          { astr = CTStringUtil.substringAfterSeperator(cname,mcc);
            return document().key().fullColorNameForColorName(astr);
		  	}
		  	}
        return document().key().fullColorNameForColorName(astr);
		}
      else return document().key().fullColorNameForColorName(cname);
      }
		    
    public String fullColorNameForItem(String ri)
    { String rn = null;
      int pr = ri.indexOf("+");
      // A pair "R+G / F" becomes the full name of R, then " + ", then the full name of G. Each
      // half falls back to its raw text when the key has no full name. Only the second half has
      // its " /" suffix removed.
      if (pr > 0) 
      { rn = ri.substring(0,pr);
        String frn = fullNameForColorName(rn);
        if (frn != null) frn = frn + " + ";
        else frn = rn + " + ";
        String srn = ri.substring(pr + 1,ri.length());
        pr = srn.indexOf(" /");
        if (pr > 0) srn = srn.substring(0,pr);
        String ssrn = fullNameForColorName(srn);
        if (ssrn != null) frn = frn + ssrn;
        else frn = frn + srn;
        return frn;
      	}
      else 
      { pr = ri.indexOf(" /");
        if (pr > 0) rn = ri.substring(0,pr);
        else rn = ri;
        return fullNameForColorName(rn);
		}
	  }
		    		    
    public String sheetsForRow(int row)
    { LXReportRow lxr = (rows().elementAt(row));
      String s = lxr.reportInfoForKey("item");
      double fps = 0.0;
      String ffistr = frameForItem(s);
      // fps stays 0 when the item has no frame part, which yields an empty cell and also avoids
      // dividing by zero.
      if (ffistr != null) fps = XMLObject.safeParseFloat(document().key().framesPerSheet(ffistr));
      if (fps > 0)
      { double n = XMLObject.safeParseFloat(lxr.reportInfoForKey("qty"));
        return sheetsStringForColorString(colorNameForItem(s),fps,n);
        }
      else return "";
      }
		    
    public String sheetsStringForColorString(String cstr,double fps,double count)
    { int trng = cstr.indexOf("+");
      if (trng > 0)
      { String lstr = CTStringUtil.substringBeforeSeperator(cstr,"+");
        String rstr = CTStringUtil.substringAfterSeperator(cstr,"+");
        // Both halves use the same quantity and frames per sheet. "2xR+G" with qty 10 and fps 4
        // gives "5+3": ceil(2*10/4) and ceil(10/4).
        return countStringForColorString(lstr,fps,count) + "+" + countStringForColorString(rstr,fps,count);
        }
      else return countStringForColorString(cstr,fps,count);
      }
		    
    public String countStringForColorString(String cstr,double fps,double count)
    { return Integer.toString(countForColorString(cstr,fps,count));
      }
		    
    // sheets needed, scaled by a numeric multiplier found before or after "x"
    public int countForColorString(String cstr,double fps,double count)
    { String mcc = "x";
      int trng = cstr.indexOf(mcc);
      if (trng > 0)
      { String astr = CTStringUtil.substringBeforeSeperator(cstr,mcc);
        int m = XMLObject.safeParseInt(astr);
        // A prefix of 2..9 wins, otherwise a numeric suffix is used, so "Bx3" with qty 10 and fps
        // 4 gives ceil(30/4) = 8. The result is always rounded up to whole sheets.
        if (!CTStringUtil.containsNonNumericCharacter(astr) && (m > 1) && (m < 10)) return (int)Math.ceil(((double)m)*count/fps);
        else 
	    { astr = CTStringUtil.substringAfterSeperator(cstr,mcc);
          m = XMLObject.safeParseInt(astr);
          if (!CTStringUtil.containsNonNumericCharacter(astr)) return (int)Math.ceil(((double)m)*count/fps);
          }
        }
      // Strings with no usable multiplier give ceil(count/fps), for example 10/4 rounds up to 3.
      return (int)Math.ceil(count/fps);
      }
		    
    public LXReportColumn sheetsColumn()
    { Enumeration<LXReportColumn> en = columns().elements();
      while(en.hasMoreElements())
      { LXReportColumn rc = en.nextElement();
        if (rc.key().equals("sheets")) return rc;
		}
	  return null;
	  }
	 
    public boolean hasSheetsColumn()
    { if (sheetsColumn() != null) return true;
      else return false;
      }
	  
    public void setSheetsColumn(boolean b)
    { JTable t = table();
      if (t != null)
      { if (b)
        { if (!hasSheetsColumn())
          { updateColumnsForTable(t);
            columns().addElement(new LXReportColumn("sheets",60.0f,0));
			fireTableStructureChanged();
		    setupTableColumnModel(t);
			}
		  }
        else
        { updateColumnsForTable(t); 
          // When the column is absent, Vector.remove(null) changes nothing, but the structure
          // change and reload still happen.
          columns().remove(sheetsColumn());
          fireTableStructureChanged();
		  setupTableColumnModel(t); 
		  }
	    // Reloads in both branches, even when an already present column was requested again.
	    reloadReport();
        }
      }
		    
    public LXReportColumn fullColorNameColumn()
    { Enumeration<LXReportColumn> en = columns().elements();
      while(en.hasMoreElements())
      { LXReportColumn rc = en.nextElement();
        if (rc.key().equals("full_cname")) return rc;
		}
	  return null;
	  }
		    
    public boolean hasFullColorNameColumn()
    { if (fullColorNameColumn() != null) return true;
      else return false;
      }
	  
    public void setFullColorNameColumn(boolean b)
    { JTable t = table();
      if (t != null)
      { if (b)
        { if (!hasFullColorNameColumn())
          { updateColumnsForTable(t);
            columns().add(new LXReportColumn("full_cname",200.0f,0));
		    fireTableStructureChanged();
		    setupTableColumnModel(t);
			}
		  }
        else
        { updateColumnsForTable(t); 
          columns().remove(fullColorNameColumn());
          fireTableStructureChanged();
		  setupTableColumnModel(t); 
		  }
	    reloadReport(); 	  
	    }
	  }
	  
  }
