/*
 * Connects one LXReport, which also acts as the table model, to a Swing table shown in a tab of
 * the main frame. It handles that tab's life cycle, saving, image and PDF export, printing, column
 * fonts and page breaks. setReport is the hub: it installs the report as the table's model, builds
 * the columns, row height and popup menu, and turns on drag and drop when the report allows it.
 * Selecting rows in the table selects the matching lights or positions in the frame's main view.
 * Printing state is split between the owner frame, which holds the page format, and _pages, which
 * is recomputed each time a format is set.
 */
package jlx;

import ALVIDOR.XMLObject;

import gnu.jpdf.PDFJob;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.DropMode;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LXReportController implements LXTabContext, Printable, Pageable, LXReportContext
{
	/**
	 * After setReport this object is also the table's model, and it points back here through
	 * setController until the tab closes.
	 */
	LXReport _report;
	JLXFrame _myowner;
	/**
	 * Options window tied to this tab; when set, it is closed along with the tab.
	 */
	LXReportOptionsFrame _myoptions = null;
	/**
	 * Created once with the controller and reused by setReport, so each report shown replaces the
	 * model of this same table.
	 */
	LXTable _jtable = new LXReportTable();
	JScrollPane jsp;
	/**
	 * Page count given to the print system; it stays 1 until setPageFormat computes it from a
	 * chosen format.
	 */
	int _pages = 1;
	
	public LXReportController(JLXFrame pf, LXReport r)
	{
		_myowner = pf;
		_report = r;
	}
	
	/////////////////////////////////////////////////////////////////
	//
	//	UI
	//
	/////////////////////////////////////////////////////////////////
	
	public Component initComponents()
	{
		// The scroll pane, not the table, is what the tab shows; its gray viewport shows around a
		// table smaller than the pane.
		jsp = new JScrollPane(_jtable);
		jsp.setVisible(true);
		jsp.setSize(new Dimension(200, 200));
		jsp.setLocation(new Point(0, 0));
		jsp.getViewport().setBackground(Color.gray);

		// Columns keep their set widths instead of being squeezed to fit the pane, so a wide
		// report scrolls sideways. With row and column selection off, single cells are picked,
		// which chooseFont relies on; setReport and initTableDragAndDrop turn row selection back
		// on where needed.
		_jtable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
  		_jtable.setCellSelectionEnabled(true);
		_jtable.setColumnSelectionAllowed(false);
    	_jtable.setRowSelectionAllowed(false);
    	_jtable.setBorder( new LineBorder(Color.black, 1) );
		_jtable.setShowHorizontalLines(false);
		_jtable.setShowVerticalLines(false);
		// Users may drag columns into a new order; updateColumnsForTable later copies that order
		// back into the report.
		_jtable.getTableHeader().setReorderingAllowed(true);
    	
    	ListSelectionModel selectionModel = _jtable.getSelectionModel();
	    selectionModel.addListSelectionListener(new ListSelectionListener() 
		{
			public void valueChanged(ListSelectionEvent e) 
			{
				JTable tbl = table();
				int sr[] = tbl.getSelectedRows();
				// The first selected row is selected with selectIndividualShape and every later
				// row with selectShape. Rows holding neither an LXLight nor an LXPosition are
				// skipped.
				for (int i = 0; i < sr.length; i++)
				{
					if (sr[i] >= 0)
					{
						// Table row indices index report().rows() directly.
						Object tr = report().rows().elementAt(sr[i]);
						if (tr instanceof LXLight)
						{
							if (i == 0)
								frame().mainView().selectionManager().selectIndividualShape((LXLight)tr);
							else
								frame().mainView().selectionManager().selectShape((LXLight)tr);
						}
						else if (tr instanceof LXPosition)
						{
							if (i == 0)
								frame().mainView().selectionManager().selectIndividualShape((LXPosition)tr);
							else
								frame().mainView().selectionManager().selectShape((LXPosition)tr);
						}
					}
				}
			}
	    });

		return jsp;
	}
	
	public void initTableDragAndDrop()
	{
	    // Drag and drop works on whole rows, so row selection is switched on. ON_OR_INSERT lets a
	    // drop land on a row or between rows, and the handler then moves the dragged row there in
	    // the report.
	    table().setRowSelectionAllowed(true);
	    table().setDragEnabled(true);
	    table().setDropMode(DropMode.ON_OR_INSERT);

	    LXReportTableTransferHandler tr = new LXReportTableTransferHandler(table());
	    table().setTransferHandler(tr);
	}
	
	/////////////////////////////////////////////////////////////////
	//
	//	Tab Context Stuff
	//
	/////////////////////////////////////////////////////////////////

	public void tabAdded() 
	{
		setReport(_report); //gotta do this again
	}

	public void tabSelected() 
	{
		// Reloading on each selection brings the table up to date with changes made while another
		// tab was showing.
		report().reloadReport();
	}
	
	public void tabWillClose() 
	{
		// Copies the table's current column order back into the report before the tab goes, so
		// that order is kept.
		report().updateColumnsForTable(table());
	}

	public void tabWasClosed() 
	{
		// The options window belongs to this tab and closes with it; the report then drops its
		// link to this controller.
		if (_myoptions != null)
			_myoptions.doClose();

		report().setController(null);
	}
	
	public LXLayer layerForActions()
	{
		// Actions go to whichever layer is current in the frame's document at the time of the
		// call.
		return frame().document().layers().currentLayer();
	}
	
	public LXView view()
	{
		return frame().mainView();
	}

	public void setOptions(LXReportOptionsFrame rof)
	{
		_myoptions = rof;
	}

	/////////////////////////////////////////////////////////////////
	//
	//	Report Stuff
	//
	/////////////////////////////////////////////////////////////////
	
	public JLXFrame frame()
	{
		return _myowner;
	}

	public LXReport report()
	{
		return _report;
	}
	
	public void setReport(LXReport report)
	{
		_report = report;
		// The back link is set first and the model is installed before setupTableColumnModel runs.
		// reloadReport fills the rows, and the popup menu and drag and drop are added last.
		report.setController(this);
		table().setModel(report);
		report.setupTableColumnModel(table());
		// Only light list reports allow row selection, in several separate ranges; other reports
		// keep the cell selection set in initComponents.
		if (report instanceof LXLightListReport)
		{
			table().setRowSelectionAllowed(true);
			table().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		table().setRowHeight(report.getRowHeight());
		report.reloadReport();
		report.setupTablePopupMenu(table());
		if (report.canDragAndDrop())
			initTableDragAndDrop();
	}
	
	public JTable table()
	{
		return _jtable;
	}
	
	public void updateRowHeights()
	{
		_jtable.updateRowHeights();
	}
	
	public void doSaveAs()
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		LXTXTFileFilter deff = new LXTXTFileFilter();
		chooser.addChoosableFileFilter( new LXReportTemplateFileFilter() );
		chooser.addChoosableFileFilter( deff );
		chooser.addChoosableFileFilter( new LXCSVFileFilter() );
		chooser.addChoosableFileFilter( new LXHTMLFileFilter() );
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(deff);
		chooser.setSelectedFile(new File("untitled"));
		int result = chooser.showSaveDialog(_myowner);
		// Any dialog result other than cancel goes on to save.
		if (result != JFileChooser.CANCEL_OPTION)
		{
	        File nf = chooser.getSelectedFile();
	        String extension = ".txt";
	        // The chosen filter decides the extension, which is appended when the name lacks it.
	        // For example, typing data.csv with the text filter gives data.csv.txt, which is saved
	        // as tab-delimited text.
	        if (chooser.getFileFilter() instanceof LXReportTemplateFileFilter)
	        	extension = ".lxxreport";
	        else if (chooser.getFileFilter() instanceof LXHTMLFileFilter)
	        	extension = ".html";
	        else if (chooser.getFileFilter() instanceof LXCSVFileFilter)
	        	extension = ".csv";
		        
	        String path = nf.getAbsolutePath();
	        if (!path.endsWith(extension))
	        	nf = new File(path + extension);
	        	
	        if (nf.exists())
	        {
	        	int r = JOptionPane.showConfirmDialog(null, "File Exists\nDo You Want To Replace It?");
	        	// Yes overwrites, since it equals OK_OPTION. No reopens this dialog through a
	        	// recursive call, and Cancel or closing the box stops without saving.
	        	if (r == JOptionPane.OK_OPTION)
	        		saveFile(nf);
	        	else if (r == JOptionPane.NO_OPTION)
	        		doSaveAs();
	        }
	        else
	        	saveFile(nf);
		}
		
	}
	
	public void saveFile(File ff)
	{
		// The format follows the file name's ending, not the chooser filter. .htm is saved as HTML
		// too, and any unmatched ending falls back to tab-delimited text.
		String fn = ff.getName();
		if (fn.endsWith(".lxxreport"))
			saveReportTemplate(ff);
		else if (fn.endsWith(".htm") || fn.endsWith(".html"))
    		JLXFrame.writeFile(ff, report().htmlString());
		else if (fn.endsWith(".csv"))
    		JLXFrame.writeFile(ff, report().csvString());
		else
	    	JLXFrame.writeFile(ff, report().tabDelimitedString());
	}
	
	public void saveReportTemplate(File ff)
	{
		// The report's columns first take the table's current order, so the template matches what
		// is on screen.
		report().updateColumnsForTable(table());
		XMLObject rroot = report().xmlobject();
		boolean happy = rroot.writeXMLsafe(ff, null);
		// The cursor is reset whether or not the write worked; a failed write only shows a
		// message.
		_myowner.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		if (!happy)
			JOptionPane.showMessageDialog(_myowner, "Error Writing File");
	}
	
	public JFrame moveTabToFrame()
	{
		return new LXReportFrame(_myowner, report());
	}
	
	/////////////////////////////////////////////////////////////////
	//
	//	Image Stuff
	//
	/////////////////////////////////////////////////////////////////

	public BufferedImage bufferedImage()
	{
		// The image covers the whole table at its current size, not just the part visible in the
		// scroll pane.
		BufferedImage bi = blankBufferedImage(BufferedImage.TYPE_INT_RGB);
		Graphics g = bi.getGraphics();
		g.setClip(0, 0, _jtable.getWidth(), _jtable.getHeight());
		_jtable.paint(g);
		return bi;
	}
	
	public BufferedImage blankBufferedImage(int type)
	{
		int w = _jtable.getWidth();
		int h = _jtable.getHeight();
		// The BufferedImage constructor throws IllegalArgumentException if the table's width or
		// height is 0.
		BufferedImage bi = new BufferedImage(w, h, type);
		return bi;
	}
		
	public void doExportJPEG(JFrame jf, String format)
	{
		// format sets both the default file name's ending and the ImageIO writer, e.g. "png" gives
		// exported.png written as PNG. A null file means no file was picked.
		File def = new File("exported."+format);
		File jpgf = JLXFrame.Choose_File_To_Save(def, jf);
		if (jpgf != null)
		{
			try
			{
				ImageIO.write(bufferedImage(), format, jpgf);
			}
			catch (IOException iox)
			{
				JOptionPane.showMessageDialog(jf, "Error Writing File");
				System.out.print("save jpeg error\n" + iox);
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////
	//
	//	PDF Export
	//
	/////////////////////////////////////////////////////////////////
	
	public void doExportPDF()
	{
		File def = new File("exported.pdf");
		File pdffile = JLXFrame.Choose_File_To_Save(def, _myowner);

		if (pdffile != null)
		{
			try
			{
				FileOutputStream fos = new FileOutputStream(pdffile); 
				PDFJob job = new PDFJob(fos);
				
				PageFormat pf = new PageFormat();
				Paper paper = new Paper();
				// The paper is made exactly the table's size, so the whole table lands on a single
				// PDF page at its screen scale.
				paper.setSize(_jtable.getWidth(), _jtable.getHeight());
				paper.setImageableArea(0, 0, _jtable.getWidth()+300, _jtable.getHeight()+300);
				pf.setPaper(paper);
				
				Graphics pdfGraphics = job.getGraphics(pf);
				pdfGraphics.setClip(0, 0, _jtable.getWidth(), _jtable.getHeight());
				_jtable.paintToPDF(pdfGraphics, _report);
				
				pdfGraphics.dispose();
				job.end(); // finishes the document and writes it to the stream

				// The stream is flushed and closed only after end has written the document into
				// it.
				fos.flush();
				fos.close();
			}
			catch (IOException iox)
			{
				JOptionPane.showMessageDialog(_myowner, "Error Writing File");
				System.out.print("save pdf error\n" + iox);
			}
		}
	}	
	
	/////////////////////////////////////////////////////////////////
	//
	//	Printing
	//
	/////////////////////////////////////////////////////////////////
	
	public Printable getPrintable(int pageIndex) 
	{
		// Every page is drawn by this same object; print picks the content by pageIndex.
		return this;
	}
	
	public PageFormat getPageFormat()
	{
		// The format lives on the owner frame, so all report tabs of that frame share it.
		return _myowner.getPageFormat();
	}
	
	public PageFormat getPageFormat(int pg)
	{
		return getPageFormat();
	}
	
	public void setPageFormat(PageFormat pf)
	{
		_myowner.setPageFormat(pf);
			
		// Each new format recomputes the page count that getNumberOfPages reports, from the table
		// and the report.
		_pages = LXReportFrame.calculateHeightPerPage(pf, 70, (LXTable)table(), report());
	}
	
	public int getNumberOfPages()
	{
		return _pages;
	}
	
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException 
	{
		// Both the drawing and the decision whether pageIndex exists are left to
		// LXReportFrame.printReport, which gets the stored page count.
		return LXReportFrame.printReport(g, pf, pageIndex, table(), report(), getNumberOfPages());
	}
	
	public PrinterJob createPrinterJobWithPageDialog()
	{
		PrinterJob job = PrinterJob.getPrinterJob();
	    PageFormat npf;
		PageFormat pf = getPageFormat(); 
		// Falls back to the job's default page when the frame has no format yet.
		if (pf == null)
				pf = job.defaultPage();
		npf = job.pageDialog(pf);
		// pageDialog returns the same object when the dialog is cancelled
		if (npf == pf)
			return null;
		// Storing the new format also recomputes the page count before the job is returned.
		setPageFormat(npf);
		return job;
	}
	
	public void doPrint()
	{
		// Selection is cleared first so no selection highlight is painted into the printed pages.
		table().clearSelection();
		// A cancelled page dialog yields a null job here.
		PrinterJob job = createPrinterJobWithPageDialog();
		LXReportFrame.doPrintPageableWithJob(this, job);
		JOptionPane.showMessageDialog(frame(), "Printing Complete");
	}
	
	/////////////////////////////////////////////////////////////////
	//
	//	Table Column Stuff
	//
	/////////////////////////////////////////////////////////////////
	
	public void chooseFont()
	{
		// The selected column is a view index, used as is with the column model; nothing happens
		// when no column is selected (-1).
		int cindex = table().getSelectedColumn();
		if (cindex >= 0)
		{
			TableColumnModel tcm = table().getColumnModel();
			TableColumn tc = tcm.getColumn(cindex);
			// Columns reaching here must have an LXTableCellRenderer, or the cast fails.
			LXTableCellRenderer tcr = (LXTableCellRenderer)tc.getCellRenderer();
			Font cfont = tcr.getFont();
			
			// The shared dialog is reused across calls, and only OK changes anything.
			LXFontChooserDialog chooser = LXFontChooserDialog.sharedFontChooser(_myowner);
			chooser.chooseFont(cfont);
			if (chooser.dismissedWithOK())
			{
				// The font is recorded on the report column so it persists, set on the renderer so
				// it shows at once, and then the columns take the table's order and the column model
				// is rebuilt.
				cfont = chooser.getChosenFont();
				// The report's column list is looked up by model index, so after the user reorders
				// columns the font still goes to the right report column.
				LXReportColumn rc = report().columns().elementAt(tc.getModelIndex());
				rc.setFontName(cfont.getFontName());
				rc.setFontSize(cfont.getSize());
				rc.setFontStyle(cfont.getStyle());
				tcr.setCustomFont(cfont);
				report().updateColumnsForTable(table());
				report().fireTableStructureChanged();
				report().setupTableColumnModel(table());
			}
		}
	}
	
	/////////////////////////////////////////////////////////////////
	//
	//	Report Pagebreak Stuff
	//
	/////////////////////////////////////////////////////////////////
	
	public void addReportPageBreak()
	{
		int index = table().getSelectedRow();
		if (index >= 0)
		{
			// The break is recorded at index+1, so with row 4 selected, 5 is passed. Removal uses
			// the same index+1, so the same selected row removes the break that adding made. Both
			// steps then flag the frame as wanting a save.
			report().addPagebreak(index+1);
			frame().setWantsSave(true);
		}
	}
	
	public void removeReportPageBreak()
	{
		int index = table().getSelectedRow();
		if (index >= 0)
		{
			report().removePagebreak(index+1);
			frame().setWantsSave(true);
		}
	}
	
	public void removeAllReportPageBreaks()
	{
		// Needs no selection; it clears every break at once.
		report().removeAllPagebreaks();
		frame().setWantsSave(true);
	}
	
}
