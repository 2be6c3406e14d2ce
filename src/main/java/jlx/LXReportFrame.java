/*
 * Shows one LXReport in an editable table window, lets the user change its columns, page breaks,
 * row order, header and fonts from menus, saves it as text, CSV, HTML or a report template, and
 * prints it. The constructor builds the menus from the report's capability flags, then setReport
 * binds the report as the table model and links the report back to this frame. For printing the
 * frame itself is the Pageable and Printable: setPageFormat works out the usable height per page
 * and the page count, and print hands each page to printReport, which uses pageRectangle to find
 * that page's rows. Static helpers pick, load or create reports through dialogs for the owning
 * JLXFrame. Closing the window or moving it to a tab writes the table's column state back into the
 * report and clears the report's frame link.
 */
package jlx;

import CJT.GlobalResource;
import CJT.StdFileMenuHandler;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LXReportFrame extends JFrame implements Printable, Pageable, LXReportContext {
    private static final long serialVersionUID = 1L;
    
    /**
     * Set only by setReport, which also points the report's frame at this window; doClose clears
     * that link again but keeps this field.
     */
    LXReport _report;
    JLXFrame _myowner;
    /**
     * Registered through setOptions; when the window closes, thisWindowClosing closes this options
     * frame first, and the field stays null if none was registered.
     */
    LXReportOptionsFrame _myoptions=null;
    /**
     * Built as an LXReportTable; table() returns it as a plain JTable, and the printing helpers
     * cast back to LXTable, so the table must stay an LXTable.
     */
    LXTable _jtable=new LXReportTable();
    JScrollPane jsp;

    /**
     * _myowner is set before initComponents because adjPosition centres on it there, and report
     * must be non-null because initComponents reads its capability flags and setReport
     * dereferences it.
     */
    public LXReportFrame(JLXFrame pf,LXReport report) {
        super();
        _myowner=pf;
        initComponents(report);
        setReport(report);
    }

    JMenuBar jMenuBar1=new JMenuBar();

    /**
     * Every menu item is created here, but the column, page-break and row-move items are added to
     * the menu and given listeners only when the report allows those actions.
     */
    JMenu jMenuFile=new JMenu();
    JMenuItem jmiFilePrint=new JMenuItem();
    JMenuItem jmiFileSave=new JMenuItem();
    JMenuItem jmiFileClose=new JMenuItem();
    JMenuItem jmiFileMoveToTab=new JMenuItem();
    JMenu jMenuTable=new JMenu();
    JMenuItem jmiTableAddColumn=new JMenuItem();
    JMenuItem jmiTableDeleteColumn=new JMenuItem();
    JMenuItem jmiTableAddPageBreak=new JMenuItem();
    JMenuItem jmiTableRemovePageBreak=new JMenuItem();
    JMenuItem jmiTableRemoveAllPageBreaks=new JMenuItem();
    JMenuItem jmiTableMoveRowUp=new JMenuItem();
    JMenuItem jmiTableMoveRowDown=new JMenuItem();
    JMenuItem jmiTableToggleHeader=new JMenuItem();
    JMenuItem jmiTableChooseFont=new JMenuItem();
    JMenuItem jmiReportOptions =new JMenuItem();


    /**
     * Builds the scroll pane, the menus and the listeners, then centres the window; it must run
     * before setReport, because setReport labels the header toggle item that is added here.
     */
    public void initComponents(LXReport report) {
        jsp = new JScrollPane(_jtable);
        jsp.setVisible(true);
        jsp.setSize(new Dimension(200,200));
        jsp.setLocation(new Point(0,0));
        getContentPane().add(jsp);
        setSize(new Dimension(480, 500));

        // With auto-resize off the columns keep their own widths, so the table can be wider than
        // the window; printing then scales it down to the page width.
        _jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        _jtable.setCellSelectionEnabled(true);
        // Turning column selection back off after enabling cell selection makes a click highlight
        // whole rows, while the clicked column is still recorded in the column selection model,
        // where getSelectedColumn finds it for the font and delete-column actions.
        _jtable.setColumnSelectionAllowed(false);
        _jtable.setRowSelectionAllowed(true);
        _jtable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _jtable.setBorder(new LineBorder(Color.black, 1));
        _jtable.setShowHorizontalLines(false);
        _jtable.setShowVerticalLines(false);
        jMenuBar1.setVisible(true);
        setJMenuBar(jMenuBar1);

        jMenuFile.setVisible(true);
        // Labels and accelerators come from GlobalResource keys; each accelerator string is parsed
        // by KeyStroke.getKeyStroke(String).
        jMenuFile.setText(GlobalResource.getResource("fileMenuItem"));
 
        jmiFileSave.setVisible(true);
        jmiFileSave.setText(GlobalResource.getResource("saveItem"));
        jmiFileSave.setAccelerator(KeyStroke.getKeyStroke(GlobalResource.getResource("saveItem_acc")));
 
        jmiFilePrint.setVisible(true);
        jmiFilePrint.setText(GlobalResource.getResource("printItem"));
        jmiFilePrint.setAccelerator(KeyStroke.getKeyStroke(GlobalResource.getResource("printItem_acc")));

        jmiFileClose.setVisible(true);
        jmiFileClose.setText(GlobalResource.getResource("closeItem"));
        jmiFileClose.setAccelerator(KeyStroke.getKeyStroke(GlobalResource.getResource("closeItem_acc")));

        jmiFileMoveToTab.setVisible(true);
        jmiFileMoveToTab.setText(GlobalResource.getResource("moveFrameToTabItem"));

        jMenuBar1.add(jMenuFile);
        jMenuFile.add(jmiFileSave);
        jMenuFile.add(jmiFilePrint);
        jMenuFile.add(jmiFileMoveToTab);
        jMenuFile.add(jmiFileClose);

        // The flags are read once from the report given here; setReport later only relabels the
        // header toggle item, so the set of menu items stays as built now.
        boolean canAddDeleteColumn=report.canAddDeleteColumn();
        boolean canAddRemovePageBreaks=report.canAddDeletePagebreak();
        boolean canMoveRow=report.canMoveRow();
 
        jMenuTable.setVisible(true);
        jMenuTable.setText(GlobalResource.getResource("tableMenuItem"));
        jMenuBar1.add(jMenuTable);

        // This item gets its text in setupMenusForReport, because the text depends on whether the
        // report currently shows its header.
        jmiTableToggleHeader.setVisible(true);
        jMenuTable.add(jmiTableToggleHeader);

        jmiTableChooseFont.setVisible(true);
        jMenuTable.add(jmiTableChooseFont);
        jmiTableChooseFont.setText(GlobalResource.getResource("fontItem"));

        if(canAddDeleteColumn){
            jMenuTable.add(new JSeparator());
            jmiTableAddColumn.setVisible(true);
            jmiTableAddColumn.setText(GlobalResource.getResource("addColumnItem"));
            jmiTableDeleteColumn.setVisible(true);
            jmiTableDeleteColumn.setText(GlobalResource.getResource("deleteColumnItem"));
            jMenuTable.add(jmiTableAddColumn);
            jMenuTable.add(jmiTableDeleteColumn);
        }
        if(canAddRemovePageBreaks){
            jMenuTable.add(new JSeparator());
            jmiTableAddPageBreak.setVisible(true);
            jmiTableAddPageBreak.setText(GlobalResource.getResource("addPagebreakItem"));
            jmiTableRemovePageBreak.setVisible(true);
            jmiTableRemovePageBreak.setText(GlobalResource.getResource("removePagebreakItem"));
            jmiTableRemoveAllPageBreaks.setVisible(true);
            jmiTableRemoveAllPageBreaks.setText(GlobalResource.getResource("removeAllPagebreaksItem"));
            jMenuTable.add(jmiTableAddPageBreak);
            jMenuTable.add(jmiTableRemovePageBreak);
            jMenuTable.add(jmiTableRemoveAllPageBreaks);
        }
        if(canMoveRow){
            // A separator comes before the move-row items only when the column items were added.
            if(canAddDeleteColumn){
                jMenuTable.add(new JSeparator());
            }
            jmiTableMoveRowUp.setVisible(true);
            jmiTableMoveRowUp.setText(GlobalResource.getResource("moveRowUpItem"));
            jmiTableMoveRowDown.setVisible(true);
            jmiTableMoveRowDown.setText(GlobalResource.getResource("moveRowDownItem"));
            jMenuTable.add(jmiTableMoveRowUp);
            jMenuTable.add(jmiTableMoveRowDown);
        }

        jMenuTable.addSeparator();

        jMenuTable.add(jmiReportOptions);
        jmiReportOptions.setVisible(true);
        jmiReportOptions.setText(GlobalResource.getResource("reportOptionsItem"));
  
        // Each time the window becomes active the report is reloaded, so the table shows the
        // document's current data after work in another window.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                thisWindowClosing(e);
            }
            public void windowActivated(WindowEvent e) {
                report().reloadReport();
            }
        });
       
        jmiFileSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuFileSaveActionPerformed(e);
            }
        });
        jmiFilePrint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuFilePrintActionPerformed(e);
            }
        });
        jmiFileClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuFileCloseActionPerformed(e);
            }
        });
        jmiFileMoveToTab.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuFileMoveToTabActionPerformed(e);
            }
        });
        jmiTableToggleHeader.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toggleHeaderActionPerformed(e);
            }
        });
        jmiTableChooseFont.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseFontActionPerformed(e);
            }
        });
        // Listeners are attached under the same flags as the menu items above, so an item that was
        // left out never gets a handler.
        if(canAddDeleteColumn){
            jmiTableAddColumn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    addColumnActionPerformed(e);
                }
            });
            jmiTableDeleteColumn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    deleteColumnActionPerformed(e);
                }
            });
        }
        if(canAddRemovePageBreaks){
            jmiTableAddPageBreak.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    addPageBreakActionPerformed(e);
                }
            });
            jmiTableRemovePageBreak.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    removePageBreakActionPerformed(e);
                }
            });
            jmiTableRemoveAllPageBreaks.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    removeAllPageBreaksActionPerformed(e);
                }
            });
        }
        if(canMoveRow){
            jmiTableMoveRowUp.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    moveRowUpActionPerformed(e);
                }
            });
            jmiTableMoveRowDown.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    moveRowDownActionPerformed(e);
                }
            });
        }

        jmiReportOptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jMenuShowOptionsActionPerformed(e);
            }
        });
       

        // Runs after setSize so the centring uses the final 480x500 size.
        adjPosition();
    }

    /**
     * Centres this window on the owner frame and does nothing without an owner. Example: owner at
     * (100,50) sized 800x600 and this window 480x500 gives x=100+400-240=260 and y=50+300-250=100.
     */
    public void adjPosition() {
        if(_myowner!=null){
            Dimension dc=_myowner.getSize();
            Point pc=_myowner.getLocation();
            Dimension d=getSize();
            int x=pc.x+dc.width/2-d.width/2;
            int y=pc.y+dc.height/2-d.height/2;
            setLocation(new Point(x,y));
        }
    }

    public JLXFrame frame(){
        return _myowner;
    }

    /**
     * Mode 0 opens or shows a report, and any other mode closes the chosen one. It returns null
     * when the user cancels or when, in mode 0, a report already on screen is brought forward;
     * otherwise it returns the report that was picked, loaded or created.
     */
    public static LXReport selectReport(JLXFrame parent,int mode){
        LXReport lr=null;
        if(parent.document().reports().numberOfReports()>0){
            String[] klist=parent.document().reports().reportTitles(mode);
            String message;
            if(mode==0){
                message="Choose Report to Create";
            }else{
                message="Choose Report to Delete";
            }
            // The first title is the default choice, so this list needs at least one entry.
            Object selectedValue = JOptionPane.showInputDialog(parent, message,"Input", JOptionPane.INFORMATION_MESSAGE,null,klist,klist[0]);
            if(selectedValue!=null){
                // The two special entries are matched by their exact text; any other choice is
                // looked up by title.
                if(selectedValue.equals("Load from Library...")){
                    lr=selectReportToLoad(parent);
                    if(lr!=null){
                        parent.document().reports().addReport(lr);
                    }
                }else if(selectedValue.equals("New...")){
                    lr=selectNewReport(parent);
                    if(lr!=null){
                        parent.document().reports().addReport(lr);
                    }
                }else{
                    lr=parent.document().reports().reportMatchingTitle((String)selectedValue);
                    if(lr!=null){
                        // A report with its own frame is shown and reloaded in mode 0, with lr
                        // cleared so null is returned; in the other mode the frame is closed,
                        // which also detaches it from the report.
                        if(lr.frame()!=null){
                            if(lr.showFlag()){
                                if(mode==0){
                                    lr.frame().setVisible(true);
                                    lr.frame().toFront();
                                    lr.reloadReport();
                                    lr=null;
                                }else{
                                    lr.frame().doClose();
                                }
                            }
                        }else if(lr.controller()!=null){
                            if(lr.showFlag()){
                                if(mode==0){
                                    lr.reloadReport();
                                    parent.tabOrganizer.selectTabWithContext(lr.controller());
                                    lr=null;
                                }else{
                                    parent.tabOrganizer.closeTabWithContext(lr.controller());
                                }
                            }
                        }
                    }
                }
            }
        }else{
            // With no reports yet, mode 0 goes straight to the library chooser, and any other mode
            // returns null.
            if(mode==0){
                lr=selectReportToLoad(parent);
                if(lr!=null){
                    parent.document().reports().addReport(lr);
                }
            }
        }
        return lr;
    }

    /**
     * Offers the report templates found in the user's reports folder, each shown with a leading
     * "~", then the bundled templates, then "-", "New..." when the owner has features, and
     * "Import...". The choice is read from the XML source that matches it and turned into a report
     * for the owner's document. It returns null on cancel, on "-", or when the XML can't be read.
     */
    public static LXReport selectReportToLoad(JLXFrame parent){
        String[] jrlist=JLXFrame.resourceNamesInFolder(parent.getClass(), "reports", false);
        int lused=jrlist.length;
        String userReportsPath=parent.userDirectoryPath(true)+System.getProperty("file.separator")+"reports";
        String[] urlist=JLXFrame.filePathsFromFolder(userReportsPath, false);
        int ulused=0;
        if(urlist!=null){
            ulused=urlist.length;
        }
        // Both sources are empty or missing, so there is nothing to offer.
        if(lused+ulused==0){
            JOptionPane.showMessageDialog(parent, "Report Directories Not Found");
            return null;
        }
        // Sized for every name found, but only names ending in ".lxxreport" are copied, so li can
        // end below the array length and the trailing slots stay null.
        String[] klist=new String[lused+ulused];
        
        int ss;
        int li=0;
        if(ulused>0){
            for(int ri=0;ri<ulused;ri++){
                if(urlist[ri].endsWith(".lxxreport")){
                    // The "~" prefix marks user-folder entries, and the selection branch below
                    // uses it to build a path in the user folder instead of a class-path resource
                    // path.
                    klist[li]="~"+urlist[ri];
                    li++;
                }
            }
        }
        if(lused>0){
            for(int ri=0;ri<lused;ri++){
                if(jrlist[ri].endsWith(".lxxreport")){
                    klist[li]=jrlist[ri];
                    li++;
                }
            }
        }

        // ss counts the li template names plus "-" and "Import...", plus "New..." when features
        // exist. Example: 3 templates without features gives 5 slots: names at 0 to 2, "-" at 3
        // and "Import..." at 4.
        ss=li+2;
        if(JLXFrame.hasFeatures()) ss++;
        
        String[] slist=new String[ss];
        for(int ri=0;ri<li;ri++){
            if(klist[ri].endsWith(".lxxreport")){
                // Removes the 10 characters of ".lxxreport" so the dialog shows bare names, "~"
                // prefix kept.
                slist[ri]=klist[ri].substring(0,klist[ri].length()-10);
            }else{
                slist[ri]=klist[ri];
            }
        }
        
        ss=li;
        slist[ss]="-";
        ss++;
        if(JLXFrame.hasFeatures()){
            slist[ss]="New...";
            ss++;
        }
        slist[ss]="Import...";
        
        // The default is slist[0], which is "-" when no template was found.
        Object selectedValue = JOptionPane.showInputDialog(parent, "Choose Report to Create","Input", JOptionPane.INFORMATION_MESSAGE,null,slist,slist[0]);
        if(selectedValue!=null){
            String selectedString=(String)selectedValue;
            if(selectedString.equals(slist[li])){
                return null;
            }
            if(JLXFrame.hasFeatures()){
                if(selectedString.equals(slist[li+1])){
                    return selectNewReport(parent);
                }
                // ss now points at "Import..." in either layout: li+2 after "New...", otherwise
                // li+1.
                ss=li+2;
            }else{
                ss=li+1;
            }
            if(selectedString.equals(slist[ss])){
                // "Import..." asks for any file and reads it as report XML; if the read fails,
                // control falls through to return null at the end.
                File kfile=StdFileMenuHandler.Choose_File_To_Open(null, null, parent);
                if(kfile==null) return null;
                XMLObject kroot=XMLObject.readXML(kfile, null);
                if(kroot!=null) return LXReport.reportWithXMLRoot(kroot, parent.document());
            }else if(selectedString.startsWith("~")){
                // The "~" is dropped and the extension that was stripped for display is added back
                // to rebuild the file path in the user folder.
                File kfile=new File(userReportsPath+System.getProperty("file.separator")+selectedString.substring(1,selectedString.length())+".lxxreport");
                XMLObject kroot=XMLObject.readXML(kfile, null);
                if(kroot!=null) return LXReport.reportWithXMLRoot(kroot, parent.document());
            }else{              
                // Bundled templates are read as class-path resources under /reports/ relative to
                // the owner's class.
                String ripath="/reports/"+selectedString+".lxxreport";
                XMLObject kroot=XMLObject.readXML(parent.getClass().getResourceAsStream(ripath), null);
                if(kroot!=null) return LXReport.reportWithXMLRoot(kroot, parent.document());
            }
        }

        return null;
    }

    /**
     * Offers the two kinds of new report, each built on the owner's document, and returns null on
     * cancel.
     */
    public static LXReport selectNewReport(JLXFrame parent){
        String[] slist=new String[2];
        slist[0]="List Report";
        slist[1]="Count Report";
        Object selectedValue = JOptionPane.showInputDialog(parent, "Choose type of new report.","Input", JOptionPane.INFORMATION_MESSAGE,null,slist,slist[0]);
        if(selectedValue!=null){
            if(selectedValue.equals(slist[0])){
                return new LXLightListReport(parent.document());
            }else if(selectedValue.equals(slist[1])){
                return new LXLightCountReport(parent.document());
            }
        }
        return null;
    }

    /**
     * Lets an options frame register itself so it is closed together with this window.
     */
    public void setOptions(LXReportOptionsFrame rof){
        _myoptions=rof;
    }


    //////////////////////////////////////////////////////////////////
    // LXReportContext Methods
    //////////////////////////////////////////////////////////////////

    public LXReport report(){
        return _report;
    }

    /**
     * Order matters: the report becomes the table model before it sets up the column model and row
     * height for that model, and reloadReport then fills the rows; setFrame(this) is what
     * selectReport later checks through frame().
     */
    public void setReport(LXReport report){
        _report=report;
        report.setFrame(this);
        setTitle(report.title());
        table().setModel(report);
        report.setupTableColumnModel(table());
        table().setRowHeight(report.getRowHeight());
        report.reloadReport();

        setupMenusForReport();
    }

    /**
     * The label offers the opposite of the current state: "hide" while the header shows, "show"
     * otherwise.
     */
    public void setupMenusForReport(){
        if(report().shouldShowHeader()){
            jmiTableToggleHeader.setText(GlobalResource.getResource("hideHeaderItem"));
        }else{
            jmiTableToggleHeader.setText(GlobalResource.getResource("showHeaderItem"));
        }
    }

    public JTable table(){
        return _jtable;
    }

    public void updateRowHeights(){
        _jtable.updateRowHeights();
    }

    /**
     * The extension comes from the chosen filter, with text as the default, and is added only when
     * the typed name lacks it. Example: "summary" with the CSV filter becomes "summary.csv", while
     * "summary.txt" becomes "summary.txt.csv". On an existing file, Yes overwrites, No reopens
     * this dialog, and Cancel stops.
     */
    public void doSaveAs() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        LXTXTFileFilter deff=new LXTXTFileFilter();
        chooser.addChoosableFileFilter(new LXReportTemplateFileFilter());
        chooser.addChoosableFileFilter(deff);
        chooser.addChoosableFileFilter(new LXCSVFileFilter());
        chooser.addChoosableFileFilter(new LXHTMLFileFilter());
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(deff);
        chooser.setSelectedFile(new java.io.File("untitled"));
        int result = chooser.showSaveDialog(this);
        if(result!=JFileChooser.CANCEL_OPTION){
            String extension;
            File nf=chooser.getSelectedFile();
            extension=".txt";
            if(chooser.getFileFilter() instanceof LXReportTemplateFileFilter){
                extension=".lxxreport";
            }else if(chooser.getFileFilter() instanceof LXHTMLFileFilter){
                extension=".html";
            }else if(chooser.getFileFilter() instanceof LXCSVFileFilter){
                extension=".csv";
            }
            String path=nf.getAbsolutePath();
            if(!path.endsWith(extension)){
                nf= new File(path+extension);
            }
            if(nf.exists()){
                int r=JOptionPane.showConfirmDialog(null,"File Exists\nDo You Want To Replace It?");
                if(r==JOptionPane.YES_OPTION) saveFile(nf);
                else if(r==JOptionPane.NO_OPTION) doSaveAs();
            }else{
                saveFile(nf);
            }
        }
    }

    /**
     * The format is chosen by the file name's ending, not by the filter, so ".htm" also writes
     * HTML and any other ending gets tab-delimited text.
     */
    public void saveFile(File ff){
        String fn=ff.getName();
        if(fn.endsWith(".lxxreport")){
            saveReportTemplate(ff);
            return;
        }
        if(fn.endsWith(".htm")||fn.endsWith(".html")){
            JLXFrame.writeFile(ff, report().htmlString());
            return;
        }
        if(fn.endsWith(".csv")){
            JLXFrame.writeFile(ff,report().csvString());
            return;
        }
        JLXFrame.writeFile(ff,report().tabDelimitedString());
    }

    public void saveReportTemplate(File ff){
        // The table's current column state is copied into the report before it is serialised, so
        // the template matches what is on screen.
        report().updateColumnsForTable(table());
        XMLObject rroot=report().xmlobject();
        // writeXMLsafe reports success as a boolean, and only a false result brings up the error
        // dialog.
        boolean happy=rroot.writeXMLsafe(ff, null);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        if(!happy){
            JOptionPane.showMessageDialog(this,"Error Writing File");
        }
    }

    //////////////////////////////////////////////////////////////////
    // Printable Methods
    //////////////////////////////////////////////////////////////////

    public Printable getPrintable( int pageIndex ){
        return this;
    }

    /**
     * The page format is kept on the owner frame, so all its windows share it; it can be null
     * before one is chosen, which createPrinterJobWithPageDialog handles.
     */
    public PageFormat getPageFormat(){
        return _myowner.getPageFormat();
    }
    public PageFormat getPageFormat( int pg ){
        return getPageFormat();
    }
    public void setPageFormat(PageFormat pf){
        _myowner.setPageFormat(pf);
        // Recomputes the page count whenever the format changes, with a fixed title height of 70,
        // so getNumberOfPages matches the new format before the job asks for it.
        _pages=calculateHeightPerPage(pf,70,(LXTable)table(),report());
    }

    int _pages=1;
    public int getNumberOfPages(){
        return _pages;
    }
    public int print(Graphics g,PageFormat pf,int pageIndex) throws PrinterException{
        return printReport(g,pf,pageIndex,table(),report(),getNumberOfPages());
    }

    /**
     * Returns null when the page dialog is cancelled; otherwise the new format goes through
     * setPageFormat, so the page count is current before the job uses this Pageable.
     */
    public PrinterJob createPrinterJobWithPageDialog(){
        PrinterJob job = PrinterJob.getPrinterJob();
        PageFormat pf=getPageFormat();
        if(pf==null) pf=job.defaultPage();
        PageFormat npf=job.pageDialog(pf);
        // the page dialog returns the same format when cancelled
        if(npf==pf){
            return null;
        }
        setPageFormat(npf);
        return job;
    }
    
    public void doPrint(){
        // Clearing the selection keeps selected rows from being painted highlighted on paper.
        table().clearSelection();
        PrinterJob job=createPrinterJobWithPageDialog();
        doPrintPageableWithJob(this,job);
        JOptionPane.showMessageDialog(frame(), "Printing Complete");
    }

    /**
     * Fits as many rows of the smallest row height as the space allows and returns their total
     * height. Example: page 700, header 20, title 70, row 16 gives floor(610/16)=38 rows, so 608.
     */
    public static float heightForRowsPerPageWithElements(LXTable table,double pageHeight,float headerHeight,float titleHeight){
        double oneRowHeight=table.findMinimumRowHeight();
        int numRowsPerPage=(int)Math.floor((pageHeight-headerHeight-titleHeight)/oneRowHeight);
        return (float)oneRowHeight*numRowsPerPage;
    }

    /**
     * Works in table units: when the table plus left margin is wider than the page, scale shrinks
     * it, and the page height is divided by scale to match. Example: imageable width 540 at x 36
     * gives 504, and a 600-wide table with margin 30 gives scale 504/630=0.8. The header's height
     * is read with a 1-pixel line border, then its own border is put back. The height per page is
     * stored before the reload and the row-height update, and the page count is taken afterwards.
     */
    public static int calculateHeightPerPage(PageFormat pf,int titleHeight,LXTable table,LXReport report){
        double sy=pf.getImageableY()+18;
        double pageHeight=pf.getImageableHeight()-sy;
        double pageWidth=pf.getImageableWidth()-pf.getImageableX();
        double tableWidth=table.getWidth()+report.leftMargin();
        double scale=1;
        if(tableWidth>pageWidth){
            scale=pageWidth/tableWidth;
        }
        JTableHeader jth=table.getTableHeader();
        Border headerborder=jth.getBorder();
        jth.setBorder(new LineBorder(Color.black,1));
        int headerheight=(int)(jth.getHeight()*scale);
        jth.setBorder(headerborder);
        report.setHeightPerPage(heightForRowsPerPageWithElements(table,(float)(pageHeight/scale),headerheight,titleHeight));
        report.reloadReport();
        table.updateRowHeights();
        return calculateNumberOfPages(table,report);
    }

    /**
     * Packs rows greedily: a row that would overflow the page starts the next page and counts as
     * that page's first row. Example: perpage 608 with 16-pixel rows puts rows 0 to 37 on page 1,
     * and row 38 (total 624) opens page 2. No rows gives 1 page, and a row taller than perpage
     * ends up alone on its page.
     */
    public static int calculateNumberOfPages(JTable table,LXReport report){
        float perpage=report.heightPerPage();
        float current=0;
        int rowcount=table.getRowCount();
        int pagecount=1;
        for(int n=0;n<rowcount;n++){
            float thisrow=table.getRowHeight(n);
            current+=thisrow;
            if(current>perpage){
                pagecount++;
                current=thisrow;
            }
        }
        return pagecount;
    }
    
    /**
     * Repeats the walk in calculateNumberOfPages so page boundaries agree, then returns the
     * table-space rectangle from the first cell of the page's first row to the last cell of its
     * last row. Example: with 38 rows per page, index 1 gives rows 38 to 75, since row 76 opens
     * page 3. It returns null when pageIndex is past the last page, and the table must be an
     * LXTable.
     */
    public static Rectangle pageRectangle(int pageIndex,JTable table,LXReport report){
        float perpage=report.heightPerPage();
        float current=0;
        int rowcount=table.getRowCount();
        int pagecount=1;
        int beginrow=-1;
        if(pageIndex==0) beginrow=0;
        int endrow=rowcount;
        for(int n=0;n<rowcount;n++){
            float thisrow=((LXTable)table).getRowHeight(n);
            current+=thisrow;
            if(current>perpage){
                pagecount++;
                current=thisrow;
                if(pagecount==pageIndex+1){
                    beginrow=n;
                }else if(pagecount==pageIndex+2){
                    endrow=n-1;
                    n=rowcount; // ends the loop
                }
            }
        }
        // On the last page no later page sets endrow, so it drops from rowcount to the last real
        // row.
        if(endrow==rowcount) endrow--;
        int colCount=table.getColumnCount();
        if(beginrow>=0){
            Rectangle firstCellRect=table.getCellRect(beginrow,0,true);
            Rectangle lastCellRect=table.getCellRect(endrow,colCount-1,true);
            double width=lastCellRect.getWidth()+lastCellRect.getX()-firstCellRect.getX();
            double height=lastCellRect.getY()+lastCellRect.getHeight()-firstCellRect.getY();
            Rectangle r=new Rectangle((int)firstCellRect.getX(),(int)firstCellRect.getY(),(int)width,(int)height);
            return r;
        }else{
            return null;
        }
    }
    

    /**
     * Draws the border texts unscaled at the top, then the table header and the page's rows scaled
     * to fit the page width. The header background is turned white and the table border removed
     * while painting, and both are restored before either return. Here the title band is four font
     * lines plus 10, and the header height gets 2 pixels added after scaling.
     */
    public static int printReport(Graphics g,PageFormat pf,int pageIndex,JTable table,LXReport report,int totalNumberofPages) throws PrinterException{
        int fontHeight=g.getFontMetrics().getHeight();
        Graphics2D g2=(Graphics2D)g;
        double pageWidth=pf.getImageableWidth()-pf.getImageableX();
        double tableWidth=table.getWidth()+report.leftMargin();
        double scale=1;
        if(tableWidth>pageWidth){
            scale=pageWidth/tableWidth;
        }
        JTableHeader jth=table.getTableHeader();
        Border headerborder=jth.getBorder();
        Color bg=jth.getBackground();
        jth.setBackground(Color.white);
        Border tableborder=table.getBorder();
        table.setBorder(null);

        int headerheight=(int)(jth.getHeight()*scale)+2;
        int titleheight=4*fontHeight+10;
        double tableWidthOnPage=tableWidth*scale;
        // Answering NO_SUCH_PAGE for an index at or past the count ends the print loop.
        if(pageIndex>=totalNumberofPages){
            jth.setBorder(headerborder);
            jth.setBackground(bg);
            table.setBorder(tableborder);
            return Printable.NO_SUCH_PAGE;
        }
        // print page border information
        g2.translate((int)pf.getImageableX(),(int)pf.getImageableY());
        FontMetrics fm=g2.getFontMetrics();
        Enumeration en=report.borderItems.items().elements();
        int bix=0;
        while(en.hasMoreElements()){
            LXReportBorderItem crbi=(LXReportBorderItem)en.nextElement();
            if(crbi.line<4){
                int biy=(crbi.line+1)*fontHeight;
                String rbs=crbi.string;
                if(rbs.equals("%PAGE%")){
                    rbs="Page: "+(pageIndex+1);
                }else{
                    rbs=report.stringForBorderString(rbs);
                }
                // Column 0 is left-aligned, 1 centred on the scaled table width, and 2
                // right-aligned. Example: table 504 wide on the page, margin 30 and text 100 wide
                // gives a centred x of 252+30-50=232. Any other column keeps the previous item's
                // x, which starts at 0.
                switch(crbi.column){
                    case 0:
                        bix=(int)(3+report.leftMargin());
                        break;
                    case 1:
                        bix=(int)(tableWidthOnPage/2.0+report.leftMargin()-fm.getStringBounds(rbs, g2).getWidth()/2.0);
                        break;
                    case 2:
                        bix=(int)(tableWidthOnPage-(fm.getStringBounds(rbs, g2).getWidth()+3));
                        break;
                }
                g2.drawString(rbs,bix,biy);
                
            }
        }

        // translate to limit printing to this page
        g2.translate(0,headerheight+titleheight);
        // After moving below the title and header bands, drawing is scaled and then shifted up by
        // the page's first row y, so that row lands at the top. The clip keeps only this page's
        // rows, with 10 pixels of extra width. Example: a page starting at y=608 shifts by -608.
        g2.scale(scale,scale);
        Rectangle pageRect=pageRectangle(pageIndex,table,report);
        int translatey=(int)pageRect.getY();
        g2.translate(report.leftMargin(),-translatey);
        g2.setClip(0,translatey,(int)pageRect.getWidth()+10,(int)pageRect.getHeight());
        table.paint(g2);
        // Undoes the row shift and the scale, then moves up into the header band and clips to it
        // (5 pixels above it included) before painting the header at the same scale.
        g2.translate(0, translatey);
        g2.scale(1/scale,1/scale);
        g2.translate(0,-headerheight);
        g2.setClip(0,-5,(int)pageRect.getWidth()+10,headerheight+10);
        g2.scale(scale,scale);
        jth.paint(g2);
        // Gray top and left lines frame the header, since its normal border is not used here.
        g2.setColor(Color.gray);
        g2.drawLine(0,0,(int)pageRect.getWidth()-1,0);
        g2.drawLine(0,0,0,headerheight);
        jth.setBorder(headerborder);
        jth.setBackground(bg);
        table.setBorder(tableborder);
        return Printable.PAGE_EXISTS;
    }

    /**
     * A null job, meaning the page dialog was cancelled, prints nothing, and neither does
     * cancelling the print dialog; on a PrinterException the user is asked whether to log the
     * stack trace.
     */
    public static void doPrintPageableWithJob(Pageable pageable,PrinterJob job){
        if(job==null) return;
        job.setPageable(pageable);
        if(job.printDialog()){
            try{
                job.print();
            }catch(PrinterException e){
                int r=JOptionPane.showConfirmDialog(null,"An error occured.  Log Details?");
                if(r==JOptionPane.YES_OPTION) e.printStackTrace();
            }
        }
    }

    //////////////////////////////////////////////////////////////////
    // network access methods
    //////////////////////////////////////////////////////////////////
    public void respondToGetRequest(String request, DataOutputStream dout) {
        // Paths ending in ".data" get the tab-delimited text, any other path gets HTML, both as
        // UTF-8 bytes; errors are printed to standard output and not rethrown.
        try{
            if(request.endsWith(".data")){
                dout.write(report().tabDelimitedString().getBytes("UTF-8"));
            }else{
                dout.write(report().htmlString().getBytes("UTF-8"));
            }
        }catch (Exception e){
            System.out.print("report encountered an network error "+e+"\n");
        }
    }

    //////////////////////////////////////////////////////////////////
    // Frame Action Methods
    //////////////////////////////////////////////////////////////////

    public void doClose(){
        // Hides the window first, saves the table's column state into the report while the table
        // still exists, clears the report's frame link so selectReport no longer treats it as open
        // in a frame, then disposes.
        setVisible(false);
        report().updateColumnsForTable(table());
        report().setFrame(null);
        dispose();
    }    

    void thisWindowClosing(java.awt.event.WindowEvent e) {
        // An open options frame belongs to this window and is closed with it.
        if(_myoptions!=null) _myoptions.doClose();
        doClose();
    }

    public void jMenuFileMoveToTabActionPerformed(ActionEvent e) {
        // The column state is saved and the frame link cleared before the owner adds the report as
        // a tab; doClose then hides and disposes this window.
        report().updateColumnsForTable(table());
        report().setFrame(null);
        _myowner.addReportTab(_report);
        doClose();
    }
    public void jMenuFilePrintActionPerformed(ActionEvent e) {
        doPrint();
    }
    public void jMenuFileSaveActionPerformed(ActionEvent e) {
        doSaveAs();
    }
    public void jMenuFileCloseActionPerformed(ActionEvent e) {
        doClose();
    }   

    public void addColumnActionPerformed(ActionEvent e){
        report().addColumn(table());
    }

    public void deleteColumnActionPerformed(ActionEvent e){
        // getSelectedColumn gives a view index, and -1 when nothing is selected; it is passed on
        // unchanged.
        report().deleteColumn(table().getSelectedColumn(),table());
    }
 
    public void addPageBreakActionPerformed(ActionEvent e){
        int index=table().getSelectedRow();
        // The break index is one past the selected row, so the break falls after that row; without
        // a selection nothing happens.
        if(index>=0) report().addPagebreak(index+1);
    }

    public void removePageBreakActionPerformed(ActionEvent e){
        int index=table().getSelectedRow();
        if(index>=0) report().removePagebreak(index+1);
    }

    public void removeAllPageBreaksActionPerformed(ActionEvent e){
        report().removeAllPagebreaks();
    }

    public void moveRowUpActionPerformed(ActionEvent e){
        // Stopping the editor first commits a pending edit to its current row before rows move.
        TableCellEditor editor=table().getCellEditor();
        if( editor != null) editor.stopCellEditing();
        int index=table().getSelectedRow();
        int cindex=table().getSelectedColumn();
        // Normally row 0 can't move up; when the report can move any row, any index, -1 included,
        // is passed through. The selection follows the row only in the normal case. Example: row 3
        // moves and row 2 is selected.
        if(index>0||report().canMoveAnyRow()){
            report().moveRowUp(index);
            if(!report().canMoveAnyRow()) table().changeSelection(index-1,cindex,false,false);
        }
    }

    public void moveRowDownActionPerformed(ActionEvent e){
        TableCellEditor editor=table().getCellEditor();
        if( editor != null) editor.stopCellEditing();
        int index=table().getSelectedRow();
        int cindex=table().getSelectedColumn();
        table().clearSelection();
        // Normally only rows 0 to size-2 can move down, so with 10 rows indexes 0 to 8 pass.
        // Example: row 3 moves and row 4 is selected. The selection is cleared before the move and
        // only restored in the normal case.
        if((index>=0&&index<report().rows().size()-1)||report().canMoveAnyRow()){
            report().moveRowDown(index);
            if(!report().canMoveAnyRow()) table().changeSelection(index+1,cindex,false,false);
        }
    }

    public void toggleHeaderActionPerformed(ActionEvent e) {
        // The column model is rebuilt because it depends on header visibility, and the menu label
        // is switched to match.
        report().toggleShowHeader();
        report().setupTableColumnModel(table());
        setupMenusForReport();
    }

    /**
     * The selected column is found in the report's column list by its model index, and the
     * columns then take the table's order. The column's renderer must be an LXTableCellRenderer.
     */
    public void chooseFontActionPerformed(ActionEvent e) {
        int cindex=table().getSelectedColumn();
        if(cindex>=0){
            TableColumnModel tcm=table().getColumnModel();
            TableColumn tc=tcm.getColumn(cindex);
            LXTableCellRenderer tcr=(LXTableCellRenderer)tc.getCellRenderer();
            Font cfont=tcr.getFont();
            // The shared dialog starts with the column's current font, and the result is used only
            // when it was dismissed with OK.
            LXFontChooserDialog chooser=LXFontChooserDialog.sharedFontChooser(this);
            chooser.chooseFont(cfont);
            if(chooser.dismissedWithOK()){
                cfont=chooser.getChosenFont();
                // The view index from the selection is turned into the model index, since the
                // report's column list follows model order and the user may have reordered columns
                // in the view.
                LXReportColumn rc=report().columns().elementAt(tc.getModelIndex());
                rc.setFontName(cfont.getFontName());
                rc.setFontSize(cfont.getSize());
                rc.setFontStyle(cfont.getStyle());
                // The renderer takes the font at once; the columns are saved before
                // fireTableStructureChanged, and the column model is rebuilt afterwards from the
                // report.
                tcr.setCustomFont(cfont);
                report().updateColumnsForTable(table());
                report().fireTableStructureChanged();
                report().setupTableColumnModel(table());
            }
        }
    }
    
    public void jMenuShowOptionsActionPerformed(ActionEvent e) {
        // The options frame opens only when the owner's feature check passes.
        if(_myowner.checkForFeaturesAndNotify(this,0)){
            LXReportOptionsFrame rof=new LXReportOptionsFrame(this);
            rof.setVisible(true);
        }
    }
}
