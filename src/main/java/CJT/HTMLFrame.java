/*
 * Shows HTML pages in a read-only editor pane inside a scroll pane, loading them from classpath
 * resources, URL strings or URL objects, and reporting failures in message dialogs. Activated
 * links that resolve to a URL are passed to openURL, which subclasses override, while links
 * without one go to doHelpCommand, a hook that does nothing here. The pane's HTML text can be
 * saved to a file the user picks, or printed on a background thread through PrintRunner, which
 * calls doPrint and then endPrinting. startPrinting turns Swing double buffering off and
 * endPrinting restores the saved setting, so those two calls belong together. The pane exists only
 * after createMPane has run, so initComponents, or a subclass's version of it, must come before
 * any page load.
 */
package CJT;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.RepaintManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

public class HTMLFrame extends JFrame implements PrintRunnerPrinter, Printable {

	private static final long serialVersionUID = 1L;
	/**
	 * Created only by createMPane; every load, save and print method dereferences it, so calling
	 * them earlier throws NullPointerException.
	 */
	JEditorPane mpane;
    JScrollPane mscrollpane;
    /**
     * Holds the flag captured by startPrinting so that endPrinting can put double buffering back
     * as it was.
     */
    boolean saveDoubleBuffered;
	
    public void initComponents() {
        setSizeAndCenter(720,480);
        setTitle("HTML");
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(createMPane(),BorderLayout.CENTER);
    }
    
    public void setSizeAndCenter(int w, int h) {
        setSize(new Dimension(w, h));
        Dimension sc = getToolkit().getScreenSize();
        // With a 1920x1080 screen and a 720x480 window, x = 960 - 360 = 600 and y = 540 - 240 =
        // 300.
        int x = (int) (sc.getWidth() / 2.0 - getWidth() / 2);
        int y = (int) (sc.getHeight() / 2.0 - getHeight() / 2);
        setLocation(new Point(x,y));
    }

    public JScrollPane createMPane() {
        mpane = new JEditorPane();
        mpane.setEditable(false);
        mpane.setEditorKit(new HTMLEditorKit());
        mpane.setEditorKit(new HTMLEditorKit());
       	mpane.addHyperlinkListener(new HyperlinkListener() {
        	public void hyperlinkUpdate(HyperlinkEvent he) {
				HyperlinkEvent.EventType type = he.getEventType();
        		if (type == HyperlinkEvent.EventType.ACTIVATED) {
            		URL hurl = he.getURL();
            		// An href that could not be made into a URL arrives with a null URL, so its
            		// raw description text is handed to doHelpCommand.
            		if (hurl == null) {
            			doHelpCommand(he.getDescription(),he.getSourceElement().getDocument());
            		}
            		else {
            			// Goes through openURL(String) and then the virtual openURL(URL), so
            			// subclass overrides such as history or permission checks still apply to
            			// clicked links.
            			openURL(hurl.toExternalForm());
            		}
				}
        	}
        });
        mscrollpane = new JScrollPane(mpane);
        return mscrollpane;
    }
    
    public boolean setURLfromResource(String resource) {
        // Class.getResource resolves a name with a leading slash from the classpath root and any
        // other name relative to this class's package.
        URL u = getClass().getResource(resource);
        if (u != null) {
        	boolean  opened = openURL(u);
            return opened;
        }
    	else {
    		// resourceError is overridable, so a subclass can decide what a missing resource
    		// means.
    		resourceError();
            return false;
    	}
    }

    public void resourceError() {
    	JOptionPane.showMessageDialog(this,"HTML Error: Resource Not Found");
    }
    
    public boolean openURL(String spec) {
    	try {
    		return openURL(new URL(spec));
    	}
    	catch (MalformedURLException ex) {
    		loadingError();
            return false;
    	}
    }
    
    public void loadingError() {
    	JOptionPane.showMessageDialog(this,"HTML Error: Bad URL");
    }
    
    /**
     * Returns true only when setPage completes without an IOException; callers use that result to
     * decide whether to record the page.
     */
    public boolean openURL(URL u) {
    	boolean good = false;
    	try {
            if (u.getProtocol().equals("rsrc")) {
            	String uf = u.getFile();
            	// For rsrc .htm or .html files, this reinstalls an HTMLEditorKit whenever the pane
            	// currently holds some other kind of kit.
            	if ((uf.endsWith(".htm") || uf.endsWith(".html")) &&
            			!(mpane.getEditorKit() instanceof HTMLEditorKit)) {
            		mpane.setEditorKit(new HTMLEditorKit());
            	}
            }
        	mpane.setPage(u);
            good = true;
    	}
        catch (IOException ioe) {
        	JOptionPane.showMessageDialog(this,"HTML: Page Not Available");
        }
        return good;
    }
    
    /**
     * Hands the string straight to setPage, so subclass overrides of openURL are skipped; a
     * malformed string surfaces as an IOException and the same dialog.
     */
    public boolean openPage(String page) {
    	boolean good = false;
    	try {
    		mpane.setPage(page);
    		good = true;
    	}
        catch (IOException ioe) {
        	JOptionPane.showMessageDialog(this,"HTML: Page Not Available");
        }
        return good;
    }
    
    /**
     * Does nothing here; HTMLHelpFrame overrides it to forward link commands to its owner.
     */
    public void doHelpCommand(String command, Document htmldoc) {
    	return;
    }
    
    /**
     * The file suggested in the save chooser; subclasses override it.
     */
    public File defaultFileForSave() {
    	return new File("content.html");
    }
    
    public void saveContent() {
    	// A null file means the user made no choice, and nothing is written.
    	File file = StdFileMenuHandler.Choose_File_To_Save(defaultFileForSave(),this);
	    if (file != null) 
	    {
	    	try {
		    	// A file that does not exist yet passes this check and is created by FileWriter.
		    	if (file.exists() && !file.canWrite()) {
		    		JOptionPane.showMessageDialog(this,"Can't Write to that Location");
			    	return;
		    	}
	    		PrintWriter pout = new PrintWriter(new BufferedWriter(new FileWriter(file)));
	    		// getText returns the document's HTML source, not the rendered text.
	    		pout.print(mpane.getText());
	    		pout.flush();
	    		pout.close();
	    	}
	    	catch (IOException ex) {
	    		JOptionPane.showMessageDialog(this,"An Error Occured");
	    	}
	    }
    }
    
    public void printFile() {
    	// doPrint and endPrinting run on a new thread, not on the caller's thread.
    	PrintRunner pr = new PrintRunner(this);
    	Thread runner = new Thread(pr);
    	runner.start();
    }
    
    public void doPrintOLDSTYLE() {
		// getPrintJob returns null when the user cancels the print dialog.
		PrintJob pj = getToolkit().getPrintJob(this, getTitle(),null);
		if (pj == null) {
			return;
		}
		startPrinting();
		Graphics g = pj.getGraphics();
		g.translate(20,20);
        // Everything goes onto a single page, offset by 20 points from the corner.
        mscrollpane.printAll(g);
        pj.end();
    }
    
	public int print(Graphics g, PageFormat pf, int pageIndex)  
	            throws PrinterException {
		// Keeps 36 points free at the bottom of each page. For an imageable height of 756 this
		// gives 720, so a pane 1500 pixels tall needs ceil(2.08) = 3 pages, numbered 0 to 2.
		double pageHeight = pf.getImageableHeight() - 36;
		double pageWidth = pf.getImageableWidth();
		int totalNumberofPages = (int)Math.ceil(mpane.getHeight()/pageHeight);
		// The printing system keeps requesting pages until it gets NO_SUCH_PAGE, so this check
		// ends the job.
		if(pageIndex >= totalNumberofPages){
		    return Printable.NO_SUCH_PAGE;
		}
		//translate to "origin"
		g.translate((int)pf.getImageableX(),(int)pf.getImageableY());
		//translate up for correct page
		g.translate(0,-(int)pageHeight*pageIndex);
		//make a clipping rectangle to hide the next page
		g.setClip(0,(int)pageHeight*pageIndex,(int)pageWidth,(int)pageHeight);
		// For page 1 the pane is shifted up 720 pixels and clipped to its rows from 720 to 1440,
		// so only that slice is printed.
		mpane.paint(g);
		
		return Printable.PAGE_EXISTS;
	}
	
	public void doPrint() {
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this);
		// printDialog returns false if the user cancels, and in that case nothing is printed.
		if (job.printDialog()) {
			try {
				// endPrinting is not called here; PrintRunner calls it after doPrint returns.
				startPrinting();
				job.print();
			}
			catch (PrinterException e) {
				int r = JOptionPane.showConfirmDialog(this,"An error occured.  Log Details?");
				if (r == JOptionPane.YES_OPTION) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void startPrinting() {
		saveDoubleBuffered = RepaintManager.currentManager(this).isDoubleBufferingEnabled();
		// Double buffering is turned off while printing and switched back on by endPrinting.
		RepaintManager.currentManager(this).setDoubleBufferingEnabled(false);
	}
	
	public void endPrinting() {
		RepaintManager.currentManager(this).setDoubleBufferingEnabled(saveDoubleBuffered);
	}
}
