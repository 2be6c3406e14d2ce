/*
 * Swing table model for a report: it holds a list of columns and a list of rows, rebuilds itself
 * from an XML tree and writes itself back, and exports its rows as tab-delimited text, CSV or
 * paged HTML. The report does not own a table: it reaches one through either a frame or a
 * controller, and the frame is asked first. Rows come in through addRow, which tracks how much of
 * the current page is used and pads it with empty rows before a row that would not fit. Column
 * widths live in the JTable while it is shown, so they are read back before any change to the
 * column list and before saving. Many can/add/move/pagebreak methods do nothing or return false
 * here and act as hooks for report types.
 */
package jlx;

import CJT.GlobalResource;

import ALVIDOR.XMLObject;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;


public class LXReport extends AbstractTableModel implements LXTableCellRendererDelegate
{
    private static final long serialVersionUID = 1L;

    /**
     * Popup menu for the table; the header toggle item is a field so its listener can relabel it
     * after each toggle.
     */
    JPopupMenu tablePopupMenu;
JMenuItem  jmiTableToggleHeader;  

LXDocument 	    _document;
LXReportFrame 	_frame = null;
LXReportController	_rcontrol = null;
Vector<LXReportColumn>	   _columns = new Vector<LXReportColumn>();	
Vector<LXReportRow>   _rows = new Vector<LXReportRow>();
String	_title;

float  	_rowheight;
boolean _row_height_was_reset = false;  //  this is true if row height was reset when a row was actually put in the report.
float  	_leftmargin;
LXReportBorderItems  borderItems = new LXReportBorderItems();

/**
 * Page capacity in the same units as row height, used by addRow's pagination; XML or
 * setHeightPerPage can replace this default.
 */
float   _heightPerPage = 666;
/**
 * Height used so far on the current page; addRow adds to it and sets it back to 0 when a page is
 * closed.
 */
float	_currentPageHeight;

float	_pageWithScaleFactor = 1;

boolean _shouldShowHeader = true;
boolean _showflag = false;

boolean _tornOff = false;
boolean _hiderightedge;
boolean _alternatingBackground;


/**
 * Raw text of the osx_dict element, kept only so xmlobject can write it back unchanged.
 */
String _osxdata = null;




/**
 * Row height starts at 16; title stays null and left margin 0 until set.
 */
public LXReport(LXDocument doc)
	{
	_document = doc;				
	_rowheight = 16;
	}


/**
 * Each setting is read only if its element exists, so a missing element keeps the field default;
 * columns are appended to any already in the list.
 */
public LXReport(XMLObject root,LXDocument doc)
	{
	_document = doc;
	XMLObject xo = root.queryOne("<lxreport><title>");
	if (xo != null)
		{
		setTitle(xo.getData());
		}
		
	xo = root.queryOne("<lxreport><row_height>");
	if (xo != null)
		{
		setRowHeight(xo.getFloatData());
		}
		
	xo = root.queryOne("<lxreport><left_margin>");
	if (xo != null)
		setLeftMargin(xo.getFloatData());
		
	xo = root.queryOne("<lxreport><height_per_page>");
	if (xo != null)
		setHeightPerPage(xo.getFloatData());
	
	// option_flags is a bit mask: 0x01 show flag, 0x02 hide right edge, 0x04 alternating
	// background; for example 5 turns on the show flag and alternating background. The older
	// show_flag element is read only when option_flags is absent.
	xo = root.queryOne("<lxreport><option_flags>");
	if (xo != null)
		{
		int oflags = xo.getIntData();
		setShowFlag((oflags & 0x01) != 0);
		setHideRightEdge((oflags & 0x02) != 0);
		setAlternatingBackground((oflags & 0x04) != 0);
		}
	else
		{
		 xo = root.queryOne("<lxreport><show_flag>");
		if (xo != null)
			setShowFlag(xo.getBooleanData());
		}

	xo = root.queryOne("<lxreport><tornOff>");
	if (xo != null)
		setTornOff(xo.getBooleanData());
				
	xo = root.queryOne("<lxreport><borderItems>");
	if (xo != null)
		{
		borderItems.setItemsWithXMLObject(xo);
		}
	
	// Columns keep document order; a column element that cannot be built (null) is skipped.
	Vector<XMLObject> cv = root.query("<lxreport><columns><report_column>");
	Enumeration<XMLObject> en = cv.elements();
	while (en.hasMoreElements())
	    {
		XMLObject nx = en.nextElement();
		LXReportColumn ncol = LXReportColumn.LXReportColumnWithXMLRoot(nx);

		if (ncol != null)
		    columns().addElement(ncol);
	    }

	xo = root.queryOne("<lxreport><osx_dict>");
	if (xo != null)
		_osxdata = xo.getData();
    	
	}
	
/**
 * Picks the concrete report class from the <class> element; two older names map to current
 * classes. A missing element, missing text or unknown name returns null, so callers must check the
 * result.
 */
public static LXReport reportWithXMLRoot(XMLObject root,LXDocument doc)
	{
	XMLObject xo = root.queryOne("<lxreport><class>");

	if (xo != null)
		{ 
		String reportclass = xo.getData();
		if (reportclass != null)
			{
			if (reportclass.equals("LXLightListReport"))
				{
				return new LXLightListReport(root,doc);
				}
				
			if (reportclass.equals("LXLightCountReport"))  //  deprecated name for LXColorCountReport
				{
				return new LXColorCountReport(root,doc);
				}
				
			if (reportclass.equals("LXColorCountReport"))
				{
				return new LXColorCountReport(root,doc);
				}
				
			if (reportclass.equals("LXSymbolCountReport"))
				{
				return new LXSymbolCountReport(root,doc);
				}
				
			if (reportclass.equals("LXUnusedCountReport"))
				{
				return new LXUnusedCountReport(root,doc);
				}
				
			if (reportclass.equals("LXPositionListReport"))  //  deprecated name for LXPositionsReport
				{
				return new LXPositionsReport(root,doc);
				}
				
			if (reportclass.equals("LXChannelSummaryReport"))
				{
				return new LXChannelSummaryReport(root,doc);
				}
				
			if (reportclass.equals("LXMultiChannelListReport"))
				{
				return new LXMultiChannelListReport(root,doc);
				}
				
			if (reportclass.equals("LXASCIIPatchReport"))
				{
				return new LXASCIIPatchReport(root,doc);
				}
				
			if (reportclass.equals("LXActiveMagicReport"))
				{
				return new LXActiveMagicReport(root,doc);
				}
				
			if (reportclass.equals("LXGroupSummaryReport"))
				{
				return new LXGroupSummaryReport(root,doc);
				}
			}
		}
		
	return (LXReport)null;
	
	}

	
	
/**
 * Writes both show_flag and the option_flags mask so either reading path in the constructor works;
 * with the show flag and hide right edge set, vflags is 1 + 2 = 3. Columns come from
 * updatedColumns so widths the user dragged in a live table are saved.
 */
public XMLObject xmlobject()
	{
	XMLObject root = new XMLObject("lxreport");
	XMLObject child;

	addClassToXML(root);
	child = root.addChild("title",title());
	child = root.addChild("row_height",rowHeight());
	child = root.addChild("left_margin",leftMargin());
	child = root.addChild("height_per_page",heightPerPage());

	// add columns
	child = root.addChild("columns");
	Enumeration<LXReportColumn> en = updatedColumns().elements();
	while (en.hasMoreElements())
		{
		LXReportColumn rc = en.nextElement();
		child.adoptChild(rc.xmlobject());
		}
			
	child = root.addChild("show_flag",showFlag());

	int vflags = 0;
	if (showFlag()) vflags++;
	if (hideRightEdge()) vflags += 2;
	if (alternatingBackground()) vflags += 4;
	
	child = root.addChild("option_flags",vflags);
	child = root.addChild("tornOff",tornOff());
	
	root.adoptChild(borderItems.xmlobject());
	
	if (_osxdata != null)
			child = root.addChild("osx_dict",_osxdata);
    			
	return root;
	
	}

/**
 * Adds nothing here; reportWithXMLRoot needs a <class> element to rebuild a report, so a report
 * type that must load again has to write one through this method.
 */
public void addClassToXML(XMLObject r)
	{
	
	}


	
//  ACCESSORS
public LXDocument document()
	{
	return _document;
	}
	
public LXReportFrame frame()
	{
	return _frame;
	}
	
/**
 * Attaching a frame sets both the show flag and torn-off state; passing null clears both.
 */
public void setFrame(LXReportFrame rf)
	{
	_frame = rf;
	setShowFlag(_frame != null);
	setTornOff(_frame != null);
	}
	

public LXReportController controller()
	{
	return _rcontrol;
	}
	
/**
 * A non-null controller sets the show flag and clears torn-off; null clears the show flag but
 * leaves torn-off as it was.
 */
public void setController(LXReportController rc)
	{
	_rcontrol = rc;
	setShowFlag(_rcontrol != null);
	if (rc != null)
		setTornOff(false);
	}
	

/**
 * The frame's table wins over the controller's; with neither attached, callers get null and skip
 * table work.
 */
public JTable table()
	{
	if (_frame != null)
		return _frame.table();
	else if (_rcontrol != null)
		return _rcontrol.table();
	else
		return (JTable)null;
	
	}
	
//  DATABASE MANAGER
public LXDatabaseManager databaseManager()
	{
	return document().databaseManager();
	}

public void setDocument(LXDocument lxd)
	{
	_document = lxd;
	}
	

	


// ROWS
public Vector<LXReportRow> rows()
	{
	return _rows;
	}
	
public LXReportRow rowAtIndex(int index)
	{
	return rows().elementAt(index);
	}
	
	
public void setRows(Vector<LXReportRow> v)
	{
	_rows = v;
	}


/**
 * Measures the real height of the table's last row when a table exists, which must be an LXTable
 * for the cast; otherwise estimates from line count. The row list must not be empty, or
 * lastElement throws.
 */
public float heightOfLastRow()
    {
    LXTable t = (LXTable)table();
    if (t != null)
	    {
	    return t.findHeightOfRow(t.getRowCount()-1);
	    }
    else
	    {
	    return estimateHeightOfRow(rows().lastElement());
	    }
    }
    
/**
 * Adds rr, then decides whether nextRow still fits on this page. Example with 666 per page and row
 * height 16: after rr the page holds 600, and nextRow has 5 lines, so 80 is needed against 66
 * remaining. The loop pads 66→50→34→18→2, adding four empty rows, then starts a new page at 0.
 * Padding rows go into the same row list, so row indexes shift.
 */
public void addRow(LXReportRow rr,LXReportRow nextRow)
	{
	rows().addElement(rr);
	
//  determine height for last row
    float lastHt = heightOfLastRow();
    addToCurrentHeight(lastHt);
    
    // Happens at most once per report: when a single-line row measures taller than rows ×
    // rowHeight, the measured height becomes the row height; for example a measured 18 against 16
    // sets rowHeight to 18.
    if (_row_height_was_reset == false)
	    {
	    float estHt = estimateHeightOfRow(rows().lastElement());
	    if ((estHt != lastHt) && (estHt < lastHt))   //  if estimated row height != actual height
		    {
			int lines = maxLinesInRow(rr);
			if (lines == 1)  //  this is a case where report row height was set too high. will only reset if one line was actually in last row.
			    {
			    setRowHeight(lastHt);
			    _row_height_was_reset = true;
			    System.out.println("Report row height was adjusted.");
			    }			
		    }
	    }
	    
	// Without a next row, one standard row height decides whether the page is closed.
	float nextRowHeight = rowHeight();
	if (nextRow != null)
	    nextRowHeight = estimateHeightOfRow(nextRow);
		
	if (heightRemainingOnPage() < nextRowHeight)
        {

	    // The strict > leaves up to one row height of space unfilled at the bottom of a page.
	    while (heightRemainingOnPage() > rowHeight())
	    	{
            rows().addElement(new LXBasicReportRow());  	//  empty ROWS
	        addToCurrentHeight(rowHeight());	
	    	}

	    // A negative remainder means the row just added already ran past the page end.
	    if (heightRemainingOnPage() < 0)
	        System.out.println("There was not enough room to add row.  It will begin next page. " + (rows().size() - 1));
        setCurrentPageHeight(0);
	    }
	    
	}
	
	
/**
 * Each cell holds the display title for its column, stored under the column's key so normal value
 * lookups find it; the null next row makes pagination use one row height.
 */
public void addRowOfHeadings()
	{
	LXBasicReportRow hr = new LXBasicReportRow();
	
	int csz = columns().size();
	for (int i = 0; i < csz; i++)
		{
		LXReportColumn rc = columns().elementAt(i);
		
		hr.setInfoForKey(databaseManager().titleForReportColumnKey(rc.key(),true),rc.key());
		}
		
	addRow(hr,null);
	}
	

/**
 * Counts 1 plus the newlines in each column's text and keeps the largest; "A\nB\nC" gives 3. A
 * null row, no columns or all-null cells give 1.
 */
public int maxLinesInRow(LXReportRow rr)
	{
	int maxLines = 1;
	
	if (rr != null)
	    {
    	int csz = columns().size();
    	for (int i = 0; i < csz; i++)
    		{
    		LXReportColumn rc = columns().elementAt(i);
    		String rcs = rr.infoForKey(rc.key());
    		if (rcs != null)
    		    {
    		    maxLines = Math.max(maxLines,1 + CTStringUtil.countNewlinesInString(rcs));
    		    }
    		}
	    }
	 
	return maxLines;
	}

public float estimateHeightOfRow(LXReportRow rr)
	{
	return (maxLinesInRow(rr) * rowHeight());
	}
	
//  COLUMNS
public Vector<LXReportColumn> columns()
	{
	return _columns;
	}
	
	
public void setColumns(Vector<LXReportColumn> v)
	{
	_columns = v;
	}


/**
 * Falls back to the raw key when the database manager has no title for it.
 */
public String headerStringForColumnKey(String key)
	{
	String hs;
	hs = databaseManager().titleForReportColumnKey(key,true);
	if(hs != null)
	    return hs;
	else
	    return key;

	}

public String title()
	{
	return _title;
	}

	
public void setTitle(String t)
	{
	_title = t;
	}


/**
 * Rounds to the nearest int for JTable; 16.5 becomes 17.
 */
public int getRowHeight()
	{
	return Math.round(rowHeight());
	}
	

public float rowHeight()
	{
	return _rowheight;
	}

public int  rowHeightForOptions()
	{
	return Math.round(_rowheight);
	}

public void setRowHeight(float rh)
	{
	_rowheight = rh;
	}

public float leftMargin()
	{
	return _leftmargin;
	}
	
public void setLeftMargin(float lm)
	{
	_leftmargin = lm;
	}
	
	
public void updateTableRowHeight()
	{
	JTable t = table();
	if (t != null)
		{
		t.setRowHeight(getRowHeight());
		}
	}

	

/**
 * Pushes the report's columns into the table: preferred width, the key as identifier (which
 * updatedColumnsForTable later matches on), header text, and a renderer that uses the column's
 * font or Dialog 10 plain. The renderer's delegate is this report, so backgroundForRow drives row
 * shading; the editor wraps the same renderer. A column-count mismatch is only printed. The table
 * width is then set to the sum of column widths, e.g. 100 + 60 = 160.
 */
public void setupTableColumnModel(JTable table)
	{
	TableColumnModel tcm = table.getColumnModel();
	int ntcols = tcm.getColumnCount();
	int nrcols = columns().size();
	int tcwidth = 0;
	

	if (ntcols != nrcols)
		{
		System.out.println("setupTableColumnModel:Mismatch number of columns");	
		}

	if ((nrcols > 0) && (nrcols == columns().size()))
		{
		for (int i = 0; i < nrcols; i++)
			{
			TableColumn tc = tcm.getColumn(i);
			LXReportColumn rc = columns().elementAt(i);
			int cwidth = rc.getWidth();
			
			tc.setPreferredWidth(cwidth);
			tcwidth += cwidth;
			
			tc.setIdentifier(rc.key());
			if (shouldShowHeader())
				tc.setHeaderValue(headerStringForColumnKey(rc.key()));
			else
				tc.setHeaderValue((String)null);
				
			LXTableCellRenderer 	tcre;

			if (rc.fontName() != null)
				{
   				tcre = new LXTableCellRenderer(rc.fontName(),rc.fontSize(),rc.fontStyle());
   				}
	  		else
	  		    {
				tcre = new LXTableCellRenderer("Dialog",10,Font.PLAIN);
				}
	  		
	  	    tcre.setDelegate(this);
	  		
	  		
			tc.setCellRenderer(tcre);					

			tc.setCellEditor(new LXTableCellEditor(tcre,frame()));
			}
		}
		
	Dimension tsize = table.getSize();
	tsize.setSize(tcwidth,tsize.getHeight());
	table.setSize(tsize);
	
	}

		

	

public void updateColumnsForTable(JTable table)
	// this is called to update the dict record before saving.
	// the width of the columns are taken back from the table and
	// the changed widths are set in the appropriate dict.
	{
	setColumns(updatedColumnsForTable(table));
	}

/**
 * Walks the table's columns in view order, so reordering and resizing by the user are captured; a
 * table column whose identifier matches no report column is dropped from the result.
 */
public Vector<LXReportColumn> updatedColumnsForTable(JTable table)
	{
	TableColumnModel tcm = table.getColumnModel();
	int ntcols = tcm.getColumnCount();
	Vector<LXReportColumn> nrcv = new Vector<LXReportColumn>();	
	
	for (int i= 0; i < ntcols; i++)
		{
		TableColumn tc = tcm.getColumn(i);
		LXReportColumn erc = getColumnForName((String)tc.getIdentifier());
		if (erc != null)
			{
			LXReportColumn lxrc = new LXReportColumn(erc);
			lxrc.setWidth(tc.getWidth());
			nrcv.addElement(lxrc);				
			}
		}
	
	return nrcv;
	}
	
/**
 * With no table the live column list itself is returned, not a new vector.
 */
public Vector<LXReportColumn> updatedColumns()
	{
	JTable t = table();
	if (t != null)
		{
		return updatedColumnsForTable(t);
		}
	
	return columns();
	}
	




// TABLE MODEL STUFF

public int getRowCount()
	{
	return rows().size();
	}
	
public int getColumnCount()
	{
	return columns().size();
	}
	
/**
 * Row indexes include padding rows added by addRow.
 */
public Object getValueAt(int row,int column)
	{
	LXReportRow lxr = rows().elementAt(row);
	LXReportColumn lxc = columns().elementAt(column);
	return lxr.reportInfoForKey(lxc.key());
 	
	}
	
/**
 * Returning null hides the header text when headers are switched off.
 */
public String getColumnName(int column)
	{
	if (shouldShowHeader())
		return getColumnNameAtIndex(column);
	else
		return (String)null;
	}
	
public String getColumnNameAtIndex(int column)
	{
	LXReportColumn rc = columns().elementAt(column);
	return headerStringForColumnKey(rc.key());
	}
	
public String getColumnKeyAtIndex(int column)
	{
	LXReportColumn rc = columns().elementAt(column);
	return rc.key();	
	}
	
public LXReportColumn getColumnForName(String n)
{
Enumeration<LXReportColumn> en;
LXReportColumn rc;
	if (n != null)
		{
		en = columns().elements();
		while (en.hasMoreElements())
			{
			rc = en.nextElement();
			if (n.equals(rc.key()))
				return rc;
				
			} 
		}
		
	return (LXReportColumn)null;
}

public boolean shouldShowHeader()
{
	return _shouldShowHeader;
}

/**
 * Order matters: widths are read back from the table first, because a structure change can make
 * the table rebuild its columns; the model is then reapplied and rows reloaded. With no table only
 * the flag changes.
 */
public void setShouldShowHeader(boolean sh)
{	
	_shouldShowHeader = sh;
	
    JTable t = table();
    if (t == null)
    	return;
    
	updateColumnsForTable(t);	
	fireTableStructureChanged();
	setupTableColumnModel(t);
	reloadReport();
}


public boolean showFlag()
	{
	return _showflag;
	}
	
	
public void setShowFlag(boolean sf)
	{
	_showflag = sf;
	}
	
public boolean tornOff()
	{
	return _tornOff;
	}
	
public void setTornOff(boolean t)
	{
	_tornOff = t;
	}
	
	
public boolean hideRightEdge()
	{
	return _hiderightedge;
	}
	
	
public void setHideRightEdge(boolean sf)
	{
	_hiderightedge = sf;
	}
	
public boolean alternatingBackground()
	{
	return _alternatingBackground;
	}
	
public void setAlternatingBackground(boolean sf)
	{
	_alternatingBackground = sf;
	}
	

	//  DELEGATE METHODS FOR LXTableCellRenderer
public boolean backgroundForRow(int row)
	{
	if (_alternatingBackground == true)
	    {
		if (row % 2 != 0)
			return true;
		else
			return false;
		}
	
    return false;
	}


/**
 * Base reports never draw row borders.
 */
public boolean borderForRow(int row)
	{
	return false;
	}
	
public void toggleShowHeader()
	{
	setShouldShowHeader(!_shouldShowHeader);
	}
	
/**
 * Builds and attaches the right-click menu; the header item's label reflects the current state and
 * flips after each toggle. Every action does nothing unless a controller is attached. Column and
 * page-break items appear only when the matching can... method returns true.
 */
public void setupTablePopupMenu(JTable table)
	{		

    tablePopupMenu = new JPopupMenu();
 
    if (shouldShowHeader())
    	jmiTableToggleHeader = new JMenuItem(GlobalResource.getResource("hideHeaderItem"));
    else
	jmiTableToggleHeader = new JMenuItem(GlobalResource.getResource("showHeaderItem"));

    jmiTableToggleHeader.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e)	
	    {
	    if (controller() != null)
		{
		toggleShowHeader();
		setupTableColumnModel(controller().table());
		
		if (shouldShowHeader())
		    jmiTableToggleHeader.setText(GlobalResource.getResource("hideHeaderItem"));
		else
		    jmiTableToggleHeader.setText(GlobalResource.getResource("showHeaderItem"));  
		}
	    }
	}
	);
    tablePopupMenu.add(jmiTableToggleHeader);
    
   if (canAddDeleteColumn())   
		{
		tablePopupMenu.add(new JSeparator());
	 
		JMenuItem jmiReportAddColumn = new JMenuItem(GlobalResource.getResource("addColumnItem"));
		jmiReportAddColumn.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)	
			    {
				if (controller() != null)
					{
					addColumn(controller().table());
	                controller().frame().setWantsSave(true);
					}
			    }
			}
			);
		tablePopupMenu.add(jmiReportAddColumn);
			
		JMenuItem jmiReportDeleteColumn = new JMenuItem(GlobalResource.getResource("deleteColumnItem"));
		jmiReportDeleteColumn.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)	
			    {
				if (controller() != null)
					{
					JTable table = controller().table();
					
					// getSelectedColumn returns -1 with no selection, which deleteColumn's range
					// check ignores.
					deleteColumn(table.getSelectedColumn(),table);
                    controller().frame().setWantsSave(true);
					}
			    }
			}
			);
		tablePopupMenu.add(jmiReportDeleteColumn);
		}
	if (canAddDeletePagebreak())
		{	
		tablePopupMenu.add(new JSeparator());
		JMenuItem jmiReportAddPageBreak = new JMenuItem(GlobalResource.getResource("addPagebreakItem"));
		jmiReportAddPageBreak.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)	
			    {
				if (controller() != null)
					controller().addReportPageBreak();
			    }
			}
			);
		tablePopupMenu.add(jmiReportAddPageBreak);
			
		JMenuItem jmiReportRemovePageBreak = new JMenuItem(GlobalResource.getResource("removePagebreakItem"));
		jmiReportRemovePageBreak.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)	
			    {
				if (controller() != null)
					controller().removeReportPageBreak();
			    }
			}
			);
		tablePopupMenu.add(jmiReportRemovePageBreak);
			
		JMenuItem jmiReportRemoveAllPageBreaks = new JMenuItem(GlobalResource.getResource("removeAllPagebreaksItem"));
		jmiReportRemoveAllPageBreaks.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)	
			    {
				if (controller() != null)
					controller().removeAllReportPageBreaks();
			    }
			}
			);
		tablePopupMenu.add(jmiReportRemoveAllPageBreaks);
		}
		
	tablePopupMenu.add(new JSeparator());
			 
	JMenuItem jmiReportOptions = new JMenuItem(GlobalResource.getResource("reportOptionsItem"));
	jmiReportOptions.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent e)	
			{
			if (controller() != null)
				{
				LXReportOptionsFrame rof = new LXReportOptionsFrame(controller());
				
				rof.setVisible(true);
			
				}
			}
		}
		);
	tablePopupMenu.add(jmiReportOptions);
			
	 
    table.setComponentPopupMenu(tablePopupMenu);		
	}
//      adding / deleting columns


public boolean canAddDeleteColumn()
    {
	return false;
	}
    	    
/**
 * getColumnToAdd returns null here, so this is a no-op unless a report type supplies a column;
 * widths are saved before the new column is appended.
 */
public void addColumn(JTable table)
	{
	LXReportColumn ncol = getColumnToAdd();
	
	if (ncol != null)
	    {
	    updateColumnsForTable(table);
	    columns().addElement(ncol);
	    
		fireTableStructureChanged();
    	setupTableColumnModel(table);   
	    
	    reloadReport();
	    }
    }
    
    
public LXReportColumn getColumnToAdd()
	{
	return (LXReportColumn) null;
	}
	
	
/**
 * Out-of-range indexes, including -1, are ignored; widths are read back before removal so the
 * remaining columns keep theirs.
 */
public void deleteColumn(int column,JTable table)
	{
	if (canAddDeleteColumn())
		{
	
		if ((column >= 0) && (column < columns().size()))
		    {
		    
		    updateColumnsForTable(table);
		    columns().removeElementAt(column);
		    fireTableStructureChanged();
		    setupTableColumnModel(table);
		    
		    reloadReport();
			}
		}
	}

	
	
//  report row manipulation
public boolean canMoveRow()
	{
	return false;
	}

public boolean canMoveAnyRow()
	{
	return false;
	}

public boolean canDragAndDrop()
	{
	return false;
	}
	
public void moveRowUp(int row)
	{
	
	}
	
public void moveRowDown(int row)
	{
	
	}
	
public void moveRowToRow(int rowStart,int rowEnd)
	{
	
	}

//  PAGE BREAKS    	

	
public boolean canAddDeletePagebreak()
	{
	return false;
	}
	

public void addPagebreak(int r)
	{
	
	}
	
public void removePagebreak(int r)
	{
	
	}
	
	
public void removeAllPagebreaks()
	{
	
	}
	
	
	
	
//  CELL EDITOR 
	
public boolean isCellEditable(int rowIndex,int columnIndex)
	{
	// Editability is decided by the row for the column's key.
	LXReportRow row = rows().elementAt(rowIndex); 
	LXReportColumn col = columns().elementAt(columnIndex);
	return row.canEditCellForKey(col.key());
	}
	

public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
	// The value is cast to String, so a non-String value throws ClassCastException.
	LXReportRow row = rows().elementAt(rowIndex); 
	LXReportColumn col = columns().elementAt(columnIndex);
	row.setReportValueForKey((String)aValue,col.key());
	}


//  PASTE WITHOUT GUI
public String stringValueForColumnIdentifier(String key,int row)
	{
	// A row index past the end yields an empty string instead of throwing.
	if (row < rows().size())
		{
		return rowAtIndex(row).infoForKey(key);
		}
	else 	 	
		return "";
	}
	
	
//  UPDATING THE REPORT
public void reloadReport()
	{

	// Tells listeners all data changed, then lets the controller, or else the frame, recompute row
	// heights; the controller is asked first.
	this.fireTableDataChanged();	
	if (controller() != null)
		controller().updateRowHeights();
	else if (frame() != null)
		frame().updateRowHeights();
	
	}


public void reloadReport(JTable table)
	{
	// The table argument is ignored; the attached controller or frame is used.
	reloadReport();
	}


public float heightRemainingOnPage()
	{
	// Can be negative once a row has overrun the page.
	return (heightPerPage() - currentPageHeight());
	}
	

	
public float currentPageHeight()
	{
	return _currentPageHeight;
	}

	
public void addToCurrentHeight(float a)
	{
	_currentPageHeight += a;
	}


public void setCurrentPageHeight(float cph)
	{
	_currentPageHeight = cph;
	}
	
public float heightPerPage()
	{
	return _heightPerPage;
	}
	
public void setHeightPerPage(float hpp)
	{
	_heightPerPage = hpp;
	}
	
	
/**
 * The header line is always written, even when headers are hidden. Null cells become empty fields,
 * so columns A, B with values "1" and null give "1\t". Padding rows become lines of tabs only.
 */
public String tabDelimitedString()
	{
 	StringBuffer rbs = new StringBuffer();
	Enumeration<LXReportRow> ren = rows().elements();
	boolean firstcol = true;
	LXReportRow        cr;	
	LXReportColumn     cc;
	String cs;

	int colsize = columns().size();
	
	for (int i =0; i < colsize; i++)
	    {
		if (firstcol)
			firstcol = false;
		else
			rbs.append("\t");
			
		rbs.append(getColumnNameAtIndex(i));	
		}
	rbs.append("\n");
	while (ren.hasMoreElements())
		{
		cr = ren.nextElement();
		Enumeration<LXReportColumn> cen = columns().elements();
		firstcol = true;
		while (cen.hasMoreElements())
			{
			cc = cen.nextElement();
			if (firstcol)
				firstcol = false;
			else
				rbs.append("\t");
				
			cs = cr.reportInfoForKey(cc.key());			
			if (cs != null)
				rbs.append(cs);
			}
			
		rbs.append("\n");
		}
		
	return rbs.toString();
	}
	
	
/**
 * Only a value containing a newline is wrapped in quotes, with inner quotes escaped by backslash:
 * a"b\nc becomes "a\"b\nc" in quotes. Other values are written as they are.
 */
public String csvString()
	{
	StringBuffer rbs = new StringBuffer();
	Enumeration<LXReportRow> ren = rows().elements();
	boolean firstcol = true;
	LXReportRow        cr;	
	LXReportColumn     cc;
	String cs;

	int colsize = columns().size();
	
	for (int i =0; i < colsize; i++)
	    {
		if (firstcol)
			firstcol = false;
		else
			rbs.append(",");
			
		rbs.append(getColumnNameAtIndex(i));	
		}
	rbs.append("\n");
	while (ren.hasMoreElements())
		{
		cr = ren.nextElement();
		Enumeration<LXReportColumn> cen = columns().elements();
		firstcol = true;
		while (cen.hasMoreElements())
			{
			cc = cen.nextElement();
			if (firstcol)
				firstcol = false;
			else
				rbs.append(",");
				
			cs = cr.reportInfoForKey(cc.key());			

			if (cs != null)
    			{
    			int nli = cs.indexOf("\n");
    			if (nli >= 0)
    			    {
    			    cs = CTStringUtil.replaceAllInStringAtString(cs,"\"","\\\"");
    			    rbs.append("\"" + cs + "\"");
    			    }
    			else		    
    				rbs.append(cs);
    			}
			}
			
		rbs.append("\n");
		}
		
	return rbs.toString();
	}
	
	
	
//  HTML STRING
public String stringForBorderString(String kstr)
	{
	// Replaces a placeholder token with title, show, venue, designer or today's short date in the
	// default locale; any other string, including literal text, is returned unchanged.
	if (kstr.equals("%TITLE%"))
		{
		return title();
		}
	else if (kstr.equals("%SHOW%"))
		{
		return document().documentInfo().show();
		}
	else if (kstr.equals("%VENUE%"))
		{
		return document().documentInfo().venue();
		}
	else if (kstr.equals("%DESIGNER%"))
		{
		return document().documentInfo().ld();
		}
	else if (kstr.equals("%TIMESTAMP%"))
		{
	    DateFormat dformat = DateFormat.getDateInstance(DateFormat.SHORT,Locale.getDefault());

		return dformat.format(new Date());
		}
		
	return kstr;
	
	}

public void appendHTMLTableRowOfHeadings(StringBuffer rbs)
	{
	// Emits nothing when headers are hidden, matching getColumnName's null.
	if (shouldShowHeader())
	    {
    	rbs.append("<TR>");
    	int colsize = columns().size();
    	for (int i =0; i < colsize; i++)
    	    {
    		rbs.append("<TD>" + getColumnName(i) + "</TD>");
    		}
    	rbs.append("</TR>\n");
	    }
	}
	
	

public void appendHTMLHeader(StringBuffer rbs)
	{
	rbs.append("<title>" + title() + "</title>\n");
	rbs.append("<STYLE TYPE=\"text/css\">P.breakhere {page-break-before: always}</STYLE>");
	
	}

/**
 * Writes the title block, opens a table and adds the heading row; called once at the top of each
 * HTML page.
 */
public void appendHTMLPageTop(StringBuffer rbs)
	{
	rbs.append(title() + "<BR>\n");
	rbs.append(document().documentInfo().show() + "<BR>\n");
	rbs.append(document().documentInfo().venue() + "<BR>\n");
	rbs.append(document().documentInfo().ld() + "<BR><BR>\n");
	rbs.append("<TABLE>\n");
	appendHTMLTableRowOfHeadings(rbs);
	}


public boolean shouldAddRowToHTML(LXReportRow row)
	{
	return true;  // subclasses can override
	}

public void appendTableHTML(StringBuffer rbs)
	{
 	Enumeration<LXReportRow> ren = rows().elements();
 	// Pages by row count rather than height: with 666 per page and row height 16, floor(41.625) +
 	// 4 gives 45. A page top counts as 4 rows, or 5 with headers, leaving 40 data rows per page
 	// with headers.
 	int rowsPerPage =(int) Math.floor(heightPerPage() / rowHeight()) + 4;
 	// Starting at the limit makes the first added row write the first page top.
 	int currentRows = rowsPerPage;
 	int rowsForPageTop = 4;

 	if (shouldShowHeader())
 	    rowsForPageTop ++;

 	boolean firstpage = true;
 	
	LXReportRow        cr;	
	LXReportColumn     cc;
	String cs;

 	
	while (ren.hasMoreElements())
	    {
		cr = ren.nextElement();
		// Rows rejected by shouldAddRowToHTML neither print nor count toward the page.
		if (shouldAddRowToHTML(cr))
			{
			if (currentRows == rowsPerPage)
				{
				if (firstpage)
					firstpage = false;
				else
					{
					rbs.append("</table><p class=breakhere></p>\n");	
					}
				appendHTMLPageTop(rbs);
				currentRows = rowsForPageTop;
				}
			rbs.append("<TR>");
			
			Enumeration<LXReportColumn> cen = columns().elements();
			while (cen.hasMoreElements())
			    {
				cc = cen.nextElement();
				cs = cr.reportInfoForKey(cc.key());
				// A null cell writes no TD, so such a row has fewer cells than the header.
				if (cs != null)
				    {
				    cs = CTStringUtil.HTMLSafeString(cs);
				    cs = CTStringUtil.replaceAllInStringAtString(cs,"\n","<BR>");
				    rbs.append("<TD>" + cs + "</TD>");
				    }
				}
			rbs.append("</TR>\n");
			currentRows++;
			}
		}
		
	// If no row passes the filter, no page top or opening table tag is written, only this closing
	// tag.
	rbs.append("</TABLE>\n");
	
	}


/**
 * Hook for content after the table; writes nothing here.
 */
public void appendPostTableHTML(StringBuffer rbs)
	{
	
	}

/**
 * Builds the whole page: head with title and page-break style, the paged table, then any
 * post-table content.
 */
public String htmlString()
	{
	StringBuffer rbs = new StringBuffer();

	rbs.append("<HTML>\n");
	rbs.append("<HEAD><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");
	
	appendHTMLHeader(rbs);
	rbs.append("</HEAD>\n");
	rbs.append("<BODY>\n");
	
	appendTableHTML(rbs);
	appendPostTableHTML(rbs);
	rbs.append("</BODY>\n");
	rbs.append("</HTML>\n");

	return rbs.toString();
	}
	

}  //  end of class LXReport
