/*
 * Builds the application's main window: the view, tabs, toolbar, inspector and menu bar. It also
 * supplies the document hooks that StdFileMenuHandler calls around new, open, save and quit. A
 * document enters only through setDocument, which resets tools, selection and undo, and leaves
 * through closeDocument, which shuts the windows and tabs tied to it; readDocument and newDocument
 * build the replacement before closing the old one. Menu commands are actions keyed by resource
 * name; each switches on its key and acts on the current tab's view, its selection manager or the
 * document. Export, printing, the update check, net sharing HTTP answers, the console log and the
 * license hooks sit beside them.
 */
package jlx;

import ALVIDOR.XMLObject;
import ALVIDOR.XMLObserver;

import CJT.CTReadProgressFrame;
import CJT.GlobalResource;
import CJT.StdWindowsFileMenuHandler;

import NorreTix.CJTNotes;
import NorreTix.CJTNotesFrame;

import gnu.jpdf.PDFJob;

import lxgl.LXFaces2DocumentImporter;
import lxgl.LXGLModelFrame;

import telsaria.LXDoc2DXFExporter;
import telsaria.DXF2DocumentImporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import java.util.function.Consumer;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The main window: one document shown in the plan view of the "Plot" tab, with the toolbar above
 * and the inspector beside it. Reports and sections open as further tabs. The frame is itself the
 * context of the Plot tab, and the delegate that license checks ask for their values.
 */
public class JLXFrame extends StdWindowsFileMenuHandler implements LXTabContext, LXSeriesProLicenseDelegate, XMLObserver, LXNetSharingProvider {
	private static final long serialVersionUID = 1L;

	/** The first frame created; it holds the application-wide properties. */
	public static JLXFrame masterFrame = null;

	/** Library codes for the property list library editor. */
	public static final int LAMP_LIBRARY = 0;
	/**
	 * Any code other than LAMP_LIBRARY is treated as the frame library by the library methods near
	 * the end.
	 */
	public static final int FRAME_LIBRARY = 1;

	/** The classpath folders of the bundled gobo and color libraries. */
	static final String GOBO_FOLDER = "templates";
	/**
	 * The same names serve as subfolders of the user directory for the user's own gobos and
	 * colours.
	 */
	static final String COLOR_FOLDER = "colors";
	static final String LICENSE_FILE = "license.lxseriespro";

	/**
	 * Null before the first setDocument, and from closeDocument until the next setDocument;
	 * document() and world() callers need it set.
	 */
	LXDocument _document = null;
	/**
	 * The main view and its scroll pane are made once and stay across documents; each new document
	 * is shown in them.
	 */
	LXView _mainView;
	LXViewScrollPane _mainScrollPane;
	LXToolbar _toolbar;
	LXInspectorPanel _inspector;
	public LXTabOrganizer tabOrganizer;

	/**
	 * Created by the first showBeamFrame or given through setBeamFrame; closeDocument closes and
	 * disposes it.
	 */
	public LXBeamFrame _beampanel = null;
	public JMenuItem jmiImportOSCEOSPatch = new JMenuItem();
	/**
	 * Null when no notes window is open; showNotes reuses it, and notesFrameClosed clears it.
	 */
	CJTNotesFrame _notesFrame = null;
	LXColladaExporterFrame _colladaFrame = null;
	/**
	 * showPreferences reads this right after new LXPreferencesFrame(this) without assigning it, so
	 * it must have been set through setPrefs by then.
	 */
	LXPreferencesFrame _prefs = null;
	/**
	 * Same arrangement as _prefs: showPropertyLibraryFrame reads it right after construction, and
	 * setPropertyLibraryFrame is how it gets set.
	 */
	LXPropertyListLibraryFrame _propertyLibraryFrame = null;
	/**
	 * Non-null only while readDocument parses, so parse progress updates have a window to go to.
	 */
	CTReadProgressFrame _progress = null;
	JMenu _insertComponentMenu = null;

	/**
	 * Loaded in init when the license file exists; later replaced only by a license that passes
	 * licenseIsValid.
	 */
	LXSeriesProLicense _proLicense = null;
	/**
	 * Null until Page Setup is confirmed; until then, printing uses the printer's default page.
	 */
	PageFormat _pageFormat = null;
	/**
	 * 0 is the plain text field mode.
	 */
	int _textToolMode = 0;

	public JLXFrame() {
		super();
		// init runs after StdMainFrame's constructor has returned, so this class's field
		// initializers have run by then.
		init();
	}

	/** path is a plot file to open once the window is up. */
	public JLXFrame(String path) {
		// The path is only kept here; startupHasCompleted opens it.
		super(path);
		init();
	}

	void init() {
		// The first frame made becomes the master, and only the master redirects console output,
		// so a later frame does not tee System.out a second time.
		if (masterFrame == null) masterFrame = this;
		if (masterFrame == this) startConsoleLog();
		// Without a license file, _proLicense stays null and hasFeatures() is false.
		if (new File(licensePath()).exists()) _proLicense = new LXSeriesProLicense(licensePath(), this);
		startup();
	}

	/** Called from the StdMainFrame constructor, before any field of this class is set. */
	@Override
	public String resourceBundleName() {
		// It returns a constant and reads no field.
		return "jlx.LXPlanResources";
	}

	//////////////////////////////////////////////////////////////////////////////
	//	File menu: import, export and printing

	/** Adds the Import and Export submenus, Page Setup and Print to the File menu. */
	void addImportExportPrintItems(JMenu m) {
		JMenu im = new JMenu(GlobalResource.getResource("importMenuItem"));
		// Place File offers every file type; no filter is set.
		im.add(ioMenuItem("placeFileItem", withFileToOpen(null, this::placeFile)));
		im.add(ioMenuItem("importDXFItem", withFileToOpen("dxf", this::importDXF)));
		// Layers come from another plot file, so the chooser offers the plot extension.
		im.add(ioMenuItem("importLayersItem", withFileToOpen(documentExtension(), f -> importLXXLayersFromFile(f.getPath()))));
		// This import shows no chooser here and works on the current document.
		im.add(ioMenuItem("importFlyItem", () -> { LXFlyImporter.importToLXDocument(document()); importDone(); }));
		im.add(ioMenuItem("importStagePluginItem", withFileToOpen("xml", f -> { new LXStagePluginImEx(document()).importStagePluginDataFromFile(f); importDone(); })));
		im.add(ioMenuItem("importFacesItem", withFileToOpen(null, f -> { LXFaces2DocumentImporter.importFacesFromFile(f, document()); importDone(); })));
		JMenu em = new JMenu(GlobalResource.getResource("exportMenuItem"));
		// With a report tab in front, the report exports itself; otherwise the plan is written to
		// the chosen file as one PDF page.
		em.add(ioMenuItem("exportPDFItem", () -> {
			if (currentReportController() != null) currentReportController().doExportPDF();
			else withFileToSave(".pdf", this::exportPDF).run();
		}));
		em.add(ioMenuItem("exportImageFileItem", () -> {
			// The plan image is named after the document with its extension removed, and
			// saveBufferedImage adds the format, so stage.lxxplot suggests stage.png.
			if (currentReportController() != null) currentReportController().doExportJPEG(this, imageFileFormat());
			else saveBufferedImage(mainView().bufferedImage(), imageFileFormat(), exportFile("").getName());
		}));
		em.add(ioMenuItem("exportSVGItem", withFileToSave(".svg", this::exportSVG)));
		em.add(ioMenuItem("exportDXFItem", withFileToSave(".dxf", this::exportDXF)));
		em.add(ioMenuItem("exportEOSPatchItem", withFileToSave("_eos.txt", f -> writeFile(f, document().eosConsoleData()))));
		em.add(ioMenuItem("exportEOSMagicSheetItem", withFileToSave("_magicsheet.xml", f -> document().eosMagicSheet(0, f.getParent()).writeXML(f, null))));
		em.add(ioMenuItem("exportColladaItem", this::showColladaFrame));
		// Saving a report needs a report tab in front; otherwise the user is told so.
		em.add(ioMenuItem("exportReportItem", () -> {
			if (currentReportController() != null) currentReportController().doSaveAs();
			else JOptionPane.showMessageDialog(this, GlobalResource.getResource("noReportTabMessage"));
		}));
		m.add(new JSeparator());
		m.add(im);
		m.add(em);
		m.add(new JSeparator());
		m.add(ioMenuItem("pageSetupItem", this::doPageSetup));
		JMenuItem pi = ioMenuItem("printItem", () -> {
			// Printing acts on what the current tab shows: a report prints itself, while a plot or
			// section tab prints its view.
			if (currentReportController() != null) currentReportController().doPrint();
			else printPlot(tabOrganizer.currentTabContext().view());
		});
		// Print is the only item built by ioMenuItem that gets a keyboard shortcut.
		pi.setAccelerator(KeyStroke.getKeyStroke(GlobalResource.getResource("printItem_acc")));
		m.add(pi);
	}

	JMenuItem ioMenuItem(String key, Runnable job) {
		JMenuItem mi = new JMenuItem(GlobalResource.getResource(key));
		mi.addActionListener(e -> job.run());
		return mi;
	}

	/** Asks for a file to read (of extension ext, or any when null) and gives it to job. */
	Runnable withFileToOpen(String ext, Consumer<File> job) {
		// The chooser appears each time the item runs, and cancel skips the job. The folder last
		// used is shared with every other chooser.
		return () -> {
			File f = Choose_File_To_Open(null, ext, this);
			if (f != null) job.accept(f);
		};
	}

	/** Asks where to write, offering the document's name with suffix, and gives the file to job. */
	Runnable withFileToSave(String suffix, Consumer<File> job) {
		return () -> {
			// The suggestion is a bare name placed in the chooser's starting folder; stage.lxxplot
			// with .svg suggests stage.svg. The name the user accepts is used as it stands, with
			// no extension added.
			File f = Choose_File_To_Save(exportFile(suffix), this);
			if (f != null) job.accept(f);
		};
	}

	void importDone() {
		// Imports change the layers, so the inspector's layer list and the plan are refreshed.
		inspector().layersChanged();
		mainView().repaint();
	}

	/** Places an image or PDF at the middle of the visible part of the plan; DXF and plot files import whole. */
	public void placeFile(File f) {
		Rectangle r = mainView().getVisibleRect();
		float z = mainView().zoom();
		// The visible rectangle is in view pixels, and its centre divided by the zoom gives
		// document coordinates. With r = (200, 100, 800, 600) and zoom 2, the graphic goes to
		// (300, 200).
		document().addGraphicFromFile(f, new Point2D.Float((r.x + r.width / 2) / z, (r.y + r.height / 2) / z), mainView());
		importDone();
	}

	public void importDXF(File f) {
		new DXF2DocumentImporter().importDXFWithDelegate(this, f, this);
		importDone();
	}

	public void exportSVG(File f) {
		LXSVG.svgFromDocument(document()).writeXML(f, null);
	}

	public void exportDXF(File f) {
		LXDoc2DXFExporter ex = new LXDoc2DXFExporter(document());
		ex.createExportableDocument();
		writeFile(f, ex.dxfString());
	}

	/** Writes the plan as one page of the world's size, without the selection. */
	public void exportPDF(File f) {
		LXView v = mainView();
		v.endEditing();
		PageFormat pf = new PageFormat();
		Paper paper = new Paper();
		// The page is exactly the world's size, with no margin, so the whole world fits on one
		// page.
		paper.setSize(world().getWidth(), world().getHeight());
		paper.setImageableArea(0, 0, world().getWidth(), world().getHeight());
		pf.setPaper(paper);
		try (FileOutputStream fos = new FileOutputStream(f)) {
			PDFJob job = new PDFJob(fos);
			Graphics2D g = (Graphics2D)job.getGraphics(pf);
			// The view paints at its zoom, and scaling by 1/zoom brings it back to world size: at
			// zoom 2, a view 2000 pixels wide lands on a page 1000 points wide.
			g.scale(1 / v.zoom(), 1 / v.zoom());
			// These flags are set just around the paint call and put back in reverse order
			// afterwards.
			v.setPaintingPDF(true);
			document().layers().prepareToDrawToPDF();
			v.setShouldPaintSelection(false);
			v.paint(g);
			v.setShouldPaintSelection(true);
			document().layers().doneDrawingToPDF();
			v.setPaintingPDF(false);
			// Disposing the page graphics ends the page; end then writes the objects,
			// cross-reference table and trailer, and the try closes the stream after that.
			g.dispose();
			job.end();
		} catch (IOException e) {
			// Opening or writing the file may throw IOException; the message includes the
			// exception.
			JOptionPane.showMessageDialog(this, GlobalResource.getResource("saveErrorMessage") + "\n" + e);
		}
	}

	public void showColladaFrame() {
		if (_colladaFrame == null) {
			// Created once and kept, so later calls only show it and bring it to the front.
			_colladaFrame = new LXColladaExporterFrame(this);
			_colladaFrame.adjPosition();
		}
		_colladaFrame.setVisible(true);
		_colladaFrame.toFront();
	}

	/** The page dialog returns the same format when it is cancelled. */
	public void doPageSetup() {
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat pf = (getPageFormat() != null) ? getPageFormat() : job.defaultPage();
		PageFormat npf = job.pageDialog(pf);
		// Only a confirmed dialog returns a different object, which is kept for later printing and
		// page setups.
		if (npf != pf) setPageFormat(npf);
	}

	public void printPlot(LXView v) {
		v.endEditing();
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(new LXPlotPrintable(v), (getPageFormat() != null) ? getPageFormat() : job.defaultPage());
		// A cancelled print dialog prints nothing.
		if (!job.printDialog()) return;
		try {
			job.print();
		} catch (PrinterException e) {
			JOptionPane.showMessageDialog(this, e.toString());
		}
	}

	/**
	 * The view at full size, or at its zoom when the document allows zoomed printing, tiled
	 * across the pages row by row; or shrunk onto one page when the document asks for that.
	 */
	class LXPlotPrintable implements Printable {
		LXView v;

		LXPlotPrintable(LXView view) {
			v = view;
		}

		public int print(Graphics g, PageFormat pf, int pageIndex) {
			// s = 1 prints at the view's zoomed size; otherwise 1/zoom brings it back to world
			// size.
			double s = world().allowZoomedPrinting ? 1.0 : 1.0 / v.zoom();
			double w = v.printableWidth() * s, h = v.printableHeight() * s;
			double iw = pf.getImageableWidth(), ih = pf.getImageableHeight();
			// The picture is cut into tiles one imageable area in size: w = 1500, h = 900 on a 540
			// x 720 area gives 3 columns and 2 rows, 6 pages.
			int cols = (int)Math.ceil(w / iw), rows = (int)Math.ceil(h / ih);
			if (world().scaleToOnePageBeforePrinting()) {
				// One-page printing shrinks by the smaller ratio: 1500 x 900 on 540 x 720 gives
				// min(0.36, 0.8) = 0.36.
				s *= Math.min(iw / w, ih / h);
				cols = rows = 1;
			}
			// The printer job stops once pageIndex reaches the tile count. An empty view gives
			// zero columns and returns here, before pageIndex % cols is computed.
			if (pageIndex >= cols * rows) return NO_SUCH_PAGE;
			Graphics2D g2 = (Graphics2D)g;
			// The clip is set before the translation, so neighbouring tiles are cut off at the
			// imageable area.
			g2.clip(new Rectangle2D.Double(pf.getImageableX(), pf.getImageableY(), iw, ih));
			// Page n shows column n % cols and row n / cols. Page 4 of 3 columns is column 1, row
			// 1, so the drawing shifts left by 540 and up by 720.
			g2.translate(pf.getImageableX() - (pageIndex % cols) * iw, pf.getImageableY() - (pageIndex / cols) * ih);
			g2.scale(s, s);
			// The selection is hidden while the page paints and shown again afterwards.
			v.setShouldPaintSelection(false);
			v.printAll(g2);
			v.setShouldPaintSelection(true);
			return PAGE_EXISTS;
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	//	Components

	@Override
	public void initApplicationComponents() {
		// The shared libraries load before any view or document exists.
		initSharedLibraries();

		// The view and scroll pane must exist before the document, which resets the zoom through
		// them; the tab organizer takes the scroll pane, and the toolbar and inspector call back
		// into this frame while they are built.
		_mainView = new LXView(this);
		_mainView.setTransferHandler(new JLXTransferHandler(_mainView));
		_mainScrollPane = new LXViewScrollPane(_mainView);
		_mainScrollPane.getViewport().setBackground(Color.gray);
		tabOrganizer = new LXTabOrganizer(this, _mainScrollPane);
		_toolbar = new LXToolbar(this);
		_inspector = new LXInspectorPanel(this);

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabOrganizer.tabPane(), _inspector);
		// A resize weight of 1 gives all extra width to the tabs, so the inspector keeps its
		// width.
		split.setResizeWeight(1.0);
		getContentPane().add(_toolbar, BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);

		int w = XMLObject.safeParseInt(getProperty("mainframe_w", "0"));
		int h = XMLObject.safeParseInt(getProperty("mainframe_h", "0"));
		// Saved bounds are used only when both sides exceed 100. Otherwise, as on a first run with
		// the 0 defaults, the window is 1100 x 800 and centred.
		if (w > 100 && h > 100) {
			setBounds(insureFrameOnScreen(this, XMLObject.safeParseInt(getProperty("mainframe_x", "0")), XMLObject.safeParseInt(getProperty("mainframe_y", "0")), w, h));
		} else {
			resizeAndCenter(1100, 800, this);
		}

		// The first document is set only now, because setDocument calls into the toolbar,
		// inspector and selection manager.
		setDocument(new LXDocument(this));
		updateTitles();
	}

	/**
	 * The database comes first: every key clones it. Then symbols, lamps, frames, gobos and colors,
	 * each from the bundled library plus the user's files in the library directory.
	 */
	void initSharedLibraries() {
		// User files are looked up in this folder: symbols, lamps.properties, frames.properties,
		// and the gobo and colour folders.
		String udir = userDirectoryPath(true) + File.separator;
		LXDatabaseManager.initSharedLXDatabaseManagerWithResource(getClass().getResourceAsStream("/lxdatabase.xml"));
		// filePathsFromFolder returns null when a folder is missing, and that null is passed on as
		// is.
		LXSymbolManager.initSharedLXSymbolManagerWithResourceAndCustomDirectory("/symbols.xml", filePathsFromFolder(udir + "symbols", true));
		LXLampManager.initSharedLampManagerWithResourceAndCustomFile(getClass().getResourceAsStream("/lamps.properties"), udir + "lamps.properties");
		LXFrameManager.initSharedFrameManagerWithResourceAndCustomFile(getClass().getResourceAsStream("/frames.properties"), udir + "frames.properties");
		// For gobos and colours, the bundled files are listed from the classpath folder, so their
		// names need not be known in advance.
		LXGoboLibrary.initSharedLXGoboLibraryWithResourceAndCustomDirectory(resourceNamesInFolder(getClass(), GOBO_FOLDER, true), filePathsFromFolder(udir + GOBO_FOLDER, true));
		LXColorLibrary.initSharedLXColorLibraryWithResourceAndCustomDirectory(resourceNamesInFolder(getClass(), COLOR_FOLDER, true), filePathsFromFolder(udir + COLOR_FOLDER, true));
	}

	public LXDocument document() { return _document; }
	public LXView mainView() { return _mainView; }
	public LXViewScrollPane mainScrollPane() { return _mainScrollPane; }
	public LXToolbar toolbar() { return _toolbar; }
	public LXInspectorPanel inspector() { return _inspector; }
	/**
	 * selectionManager() and world() go through the main view and the document, so both must be
	 * set.
	 */
	public LXSelectionManager selectionManager() { return mainView().selectionManager(); }
	public LXDocumentWorldSpace world() { return document().world(); }

	/** Shows doc, which replaces the current document, and resets the tools and the selection. */
	void setDocument(LXDocument doc) {
		// _document is set first, so every call below that reads document() or world() sees the
		// new document.
		_document = doc;
		doc.world().setupSpacingFromRulerUnits();
		// Edits in the undo history belong to the old document, so they are dropped.
		selectionManager().undoManager().discardAllEdits();
		toolbar().userViewsChanged(doc.userViewManager());
		inspector().documentChange();
		inspector().symbolsPanel().updateSymbolPanel(doc.key());
		updateMainViewSize();
		toolbar().selectArrowTool();
		selectionManager().resetSelection();
		setUndoStatus(false, false);
		// The file name is left to the caller: doNew and openFile set it after this, and the
		// setDocumentFile override updates the titles.
		setWantsSave(false);
	}

	void updateTitles() {
		// The same name titles both the window and the Plot tab.
		String name = (documentFile() != null) ? documentFile().getName() : GlobalResource.getResource("untitledName");
		setTitle(name);
		tabOrganizer.setMainTitle(name);
	}

	//////////////////////////////////////////////////////////////////////////////
	//	Documents (StdFileMenuHandler hooks)

	@Override
	public void newDocument() {
		// Built first, as in readDocument: its resetZoom may repaint the view, which needs a document.
		LXDocument doc = new LXDocument(this);
		closeDocument();
		setDocument(doc);
	}

	@Override
	public boolean readDocument(File f) {
		// The progress window shows while the file is parsed. readXML gets this frame as its
		// observer, so parse updates reach xmlParseProgressUpdate.
		_progress = new CTReadProgressFrame(this);
		_progress.initComponents();
		_progress.setVisible(true);
		XMLObject root = XMLObject.readXML(f, this);
		_progress.finishing();
		// The new document is built before the current one is closed, so a file that cannot be
		// read leaves the current document in place.
		LXDocument doc = null;
		try {
			// Only a root of <lxplot> is accepted; a failed parse (null) or any other root leaves
			// doc null.
			if (root != null && root.getPedigree().equals("<lxplot>")) doc = new LXDocument(this, root);
		} catch (RuntimeException e) {
			// A runtime error while building counts as an unreadable file; its trace is printed.
			e.printStackTrace();
		}
		// The progress window is removed on both paths, before the result is decided.
		_progress.dispose();
		_progress = null;
		// On false, the caller shows the open error and the current document stays.
		if (doc == null) return false;
		closeDocument();
		setDocument(doc);
		// Tabs and auxiliary windows are restored only after closeDocument has shut those of the
		// old document.
		doc.setupWithCurrentUserView();
		doc.restoreTabs();
		doc.restoreBeamAndModelFrame();
		// The notes window opens when the loaded notes say it was showing.
		if (doc.notes() != null && doc.notes().windowShowing()) showNotes();
		return true;
	}

	@Override
	public void xmlParseProgressUpdate() {
		if (_progress != null) _progress.updateCount();
	}

	@Override
	public boolean writeDocument(File f) {
		// The notes window puts its text into the document first, so the saved XML includes it.
		if (_notesFrame != null) _notesFrame.updateBeforeSave();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The prolog is skipped when the lxxSkipXMLProlog property is on. The result goes back to
		// saveToFile, which clears the unsaved flag or reports the error.
		boolean ok = document().xmlobject().writeXMLsafe(f, getBooleanProperty("lxxSkipXMLProlog") ? "NO_PROLOG" : null);
		setCursor(Cursor.getDefaultCursor());
		return ok;
	}

	/** Closes the windows and tabs that belong to the current document. */
	@Override
	public void closeDocument() {
		LXDocument doc = document();
		// There is nothing to close before the first document is set.
		if (doc == null) return;
		if (_notesFrame != null) _notesFrame.doClose();
		LXBeamFrame bf = _beampanel;
		if (bf != null) {
			bf.doClose();
			bf.dispose();
		}
		// Network input ends with the document, and the import item that depends on it is switched
		// off.
		releaseNetworkInput();
		if (_propertyLibraryFrame != null) {
			LXPropertyListLibraryFrame plf = _propertyLibraryFrame;
			plf.doClose(false);
			plf.dispose();
		}
		doc.layers().closeAllSectionFrames();
		doc.reports().closeAllReports();
		doc.closeModelFrame();
		// The tabs are reset while _document still refers to the old document.
		tabOrganizer.resetTabs();
		// Until setDocument runs again, calls that need document() find null.
		_document = null;
	}

	@Override
	public String documentExtension() {
		// Given without a dot: the Open dialog's filter offers it, and Save As appends it after a
		// dot when the name does not already match.
		return "lxxplot";
	}

	@Override
	public File defaultFileForSave() {
		if (documentFile() != null) return documentFile();
		// A bare name, which the chooser places in its starting folder; exportFile builds its
		// suggestions on it.
		return new File(GlobalResource.getResource("untitledName") + ".lxxplot");
	}

	@Override
	public void setDocumentFile(File f) {
		super.setDocumentFile(f);
		// Every change of file, including the null set by doNew, renames the window and the Plot
		// tab.
		updateTitles();
	}

	/** Close acts on the current tab; only on the Plot tab does it close the document. */
	@Override
	public void doClose() {
		// Tab 0 is the Plot tab. super.doClose calls doNew, which asks about unsaved changes
		// first.
		if (tabOrganizer.tabPane().getSelectedIndex() > 0) tabOrganizer.closeCurrentTab();
		else super.doClose();
	}

	public void saveFile() {
		// Whether the save succeeded is not passed on.
		doSave();
	}

	@Override
	public void startupHasCompleted() {
		// The startup check is not interactive, so it speaks up only about a newer version.
		if (getBooleanProperty(LXPreferencesFrame.CHECK_UPDATE_ON_STARTUP)) checkForUpdate(false, null);
		// openFile does not ask about unsaved changes before replacing the document.
		if (startupFilePath != null) openFile(new File(startupFilePath));
	}

	/** Keeps the window's bounds with the properties. */
	@Override
	public void saveProperties() {
		// Bounds are saved only for a visible window in its normal state, so a maximised or
		// iconified window keeps the last normal bounds.
		if (isVisible() && getExtendedState() == NORMAL) {
			setProperty("mainframe_x", Integer.toString(getX()));
			setProperty("mainframe_y", Integer.toString(getY()));
			setProperty("mainframe_w", Integer.toString(getWidth()));
			setProperty("mainframe_h", Integer.toString(getHeight()));
		}
		super.saveProperties();
	}

	/**
	 * Adds the layers of another plot file to the current document. The other plot's key entries
	 * are merged first, so its lights find their symbols.
	 */
	public void importLXXLayersFromFile(String path) {
		// Read without an observer, so no progress window appears.
		XMLObject root = XMLObject.readXML(new File(path), null);
		if (root == null || !root.getPedigree().equals("<lxplot>")) {
			JOptionPane.showMessageDialog(this, GlobalResource.getResource("openErrorMessage") + "\n" + path);
			return;
		}
		LXDocument doc = document();
		XMLObject xo = root.oneChildWithIdent("key");
		if (xo != null) doc.addEntriesFromKey(new LXKey(xo), false);
		Enumeration<XMLObject> en = root.query("<lxplot><layers><layer>").elements();
		while (en.hasMoreElements()) {
			// Each layer is built against the current document's layer manager.
			doc.layers().addLayer(new LXLayer(en.nextElement(), doc.layers()));
		}
		// Connections run once, after every imported layer is in place.
		doc.layers().connectKeyEntries();
		doc.layers().connectPositions();
		inspector().layersChanged();
		mainView().repaint();
		// The document now has layers it did not have before, so it is marked unsaved.
		setWantsSave(true);
	}

	//////////////////////////////////////////////////////////////////////////////
	//	Menus

	/** Each menu is built by its own method and added here in menu bar order. */
	@Override
	public void initApplicationMenus() {
		// Menu bar order is File, Edit, Arrange, Format, Document, View, Layers, Key, Reports,
		// Window.
		getJMenuBar().add(initFileMenu());
		initEditMenus();
		getJMenuBar().add(initViewMenu());
		getJMenuBar().add(initLayersMenu());
		getJMenuBar().add(initKeyMenu());
		getJMenuBar().add(initReportsMenu());
		getJMenuBar().add(initWindowMenu());
	}

	@Override
	public JMenu initFileMenu() {
		// The base menu ends at Save As; Quit is added last here, since the base class leaves that
		// to subclasses.
		JMenu m = super.initFileMenu();
		m.add(new JSeparator());
		jmiImportOSCEOSPatch.setText(GlobalResource.getResource("importOSCEOSPatchItem"));
		jmiImportOSCEOSPatch.setEnabled(false);	// enabled by the beam frame while OSC targets EOS
		jmiImportOSCEOSPatch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (LXOSCInterface.hasSharedInterface()) LXOSCInterface.sharedOSCInterface().doImportEOSPatch();
				else jmiImportOSCEOSPatch.setEnabled(false);	// the beam frame released the interface
			}
		});
		m.add(jmiImportOSCEOSPatch);
		addImportExportPrintItems(m);
		m.add(new JSeparator());
		m.add(menuItemFromAcceleratedAction(quitAction));
		return m;
	}

	/** Re-syncs the View menu's check marks with the document and the main view. */
	public void setupMenusForViewOptions() {
		// Called each time the View menu opens; before the menu or the first document exists, it
		// does nothing.
		if (_jmiRulers == null || document() == null) return;
		_jmiRulers.setSelected(document().lxviewSettings().showRulers());
		_jmiBWSymbols.setSelected(document().viewSettings().overrideColor());
		_jmiReshapePaths.setSelected(mainView().reshapePaths());
		_jmiClickSetsFocus.setSelected(mainView().nextClickSets() == LXView.CLICK_SETS_FOCUS_POINT);
		_jmiClickSetsOrigin.setSelected(mainView().nextClickSets() == LXView.CLICK_SETS_ORIGIN);
		_jmiToolTipCoords.setSelected(mainView().showingToolTipCoords());
		// An out-of-range mode marks the first radio item: mode 7 selects the field item.
		_jmiTextModes[(textToolMode() >= 0 && textToolMode() < _jmiTextModes.length) ? textToolMode() : 0].setSelected(true);
		updateMenusForPreferences();
		updateMenusForZoom();
	}

	/** Re-syncs preference-driven menu items. */
	public void updateMenusForPreferences() {
		if (_jmi3DTools != null) _jmi3DTools.setSelected(shouldDraw3DObjects());
	}

	/** Enables the zoom items: zooming stops at 1/32 and 32 times actual size. */
	public void updateMenusForZoom() {
		if (_jmiZoomIn == null || mainView() == null) return;
		// Zoom in is disabled at 32 or more and zoom out at 1/32 or less; reset is disabled only
		// at exactly 1.
		_jmiZoomIn.setEnabled(mainView().zoom() < 32.0f);
		_jmiZoomOut.setEnabled(mainView().zoom() > 1.0f / 32.0f);
		_jmiResetZoom.setEnabled(mainView().zoom() != 1.0f);
	}

	/**
	 * Format and arrange commands, named by their resource keys. They act on the active section
	 * window, or else on the view of the current tab.
	 */
	public class jlxFormatCommandAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		String command;

		public jlxFormatCommandAction(String key) {
			super(GlobalResource.getResource(key));
			command = key;
		}

		public void actionPerformed(ActionEvent e) {
			// A focused section window takes the command; otherwise it goes to the current tab's
			// view.
			Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
			LXView v = (w instanceof LXSectionFrame) ? ((LXSectionFrame)w).sectionView() : tabOrganizer.currentTabContext().view();
			LXSelectionManager sm = v.selectionManager();
			switch (command) {
			case "moveForwardItem" -> sm.bringForward();
			case "bringToFrontItem" -> sm.bringToFront();
			case "moveBackwardItem" -> sm.bringBackward();
			case "sendToBackItem" -> sm.bringToBack();
			case "sendToLayerItem" -> sm.sendToLayer();
			case "alignHorizontalItem" -> sm.alignObjects(true);
			case "alignVerticalItem" -> sm.alignObjects(false);
			case "distributeHorizontalItem" -> sm.distributeObjects(0);
			case "distributeVerticalItem" -> sm.distributeObjects(1);
			case "groupItem" -> sm.group();
			case "ungroupItem" -> sm.ungroup();
			case "lockItem" -> sm.lockSelection();
			case "unlockItem" -> sm.unlockSelection();
			case "resetCroppingItem" -> sm.resetCropping();
			case "cleanupItem" -> sm.cleanup();
			case "rotateToFocusItem" -> sm.rotateToFocus();
			case "fieldStylePlainItem" -> sm.changeFieldStyle(LXInfoTextField.LXINFOFIELD_STYLE_PLAIN);
			case "fieldStyleHexItem" -> sm.changeFieldStyle(LXInfoTextField.LXINFOFIELD_STYLE_HEX);
			case "fieldStyleCircleItem" -> sm.changeFieldStyle(LXInfoTextField.LXINFOFIELD_STYLE_CIRCLE);
			case "fieldStyleBoxItem" -> sm.changeFieldStyle(LXInfoTextField.LXINFOFIELD_STYLE_BOX);
			case "fontItem" -> sm.chooseFont();
			case "gelColorItem" -> {
				String s = JOptionPane.showInputDialog(JLXFrame.this, GlobalResource.getResource("gelColorPrompt"));
				if (s != null) sm.useColorNamed(s);
			}
			case "strokeColorItem", "fillColorItem" -> {
				// The action's own label titles the chooser, and one case serves both colours,
				// with the key deciding which is set. Cancel gives null and changes nothing.
				Color c = JColorChooser.showDialog(JLXFrame.this, (String)getValue(NAME), null);
				if (c != null && command.equals("strokeColorItem")) sm.useStrokeColor(c);
				else if (c != null) sm.useFillColor(c);
			}
			case "reversePathsItem" -> sm.reversePaths();
			case "convertToPathItem" -> sm.convertSelectionToPath();
			case "pathsToShapesItem" -> sm.convertPathsToShapes();
			case "convertToPositionItem" -> sm.convertToPosition();
			case "convertTo3DItem" -> sm.convertTo3D();
			case "textToPlainItem" -> sm.convertTextToPlain();
			case "textToStyledItem" -> sm.convertTextToStyled();
			case "textToChannelItem" -> sm.convertTextToChannel();
			case "textToCircuitItem" -> sm.convertTextToCircuit();
			case "simplifyItem" -> sm.simplifyObjects();
			case "simplifyDimensionsItem" -> sm.simplifyDimensionLines();
			case "createDimensionsItem" -> sm.createDimensions();
			case "createConnectionItem" -> sm.createConnection();
			case "connectDeviceItem" -> sm.connectDevice();
			case "selectionToSymbolItem" -> sm.selectionToSymbol();
			case "pathToKeyItem" -> sm.pathToKeyWizard(true);
			case "pathToSymbolItem" -> sm.pathToKeyWizard(false);
			case "blockGroupPropertiesItem" -> sm.editSelectionBlocksGroupProperties();
			case "renumberItem" -> sm.rnrSelection();
			case "updateNumberingItem" -> sm.updateNumbering();
			case "cleanupPositionsLightsItem" -> sm.cleanupPositionsLights();
			case "defaultInfoFieldsItem" -> sm.setDefaultVisibleInfoFields();
			case "mapPositionsVerticalItem" -> sm.mapPositionsToVertical();
			case "mapPositionsAsDrawnItem" -> sm.mapPositionsToAsDrawn();
			default -> {	// specialPath<n>Item: a single rectangle becomes special path type n
				// Every other key these menus give this action has its own case, so only
				// specialPath keys land here; specialPath3Item keeps the digit 3 and gives type 3.
				if (sm.okToConvertRectangle()) sm.convertRectangleToPathWithType(Integer.parseInt(command.replaceAll("\\D", "")));
			}
			}
			// Only the view the command acted on is repainted.
			v.repaint();
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	//	View, Layers, Key and Reports menus

	JMenuItem _jmiZoomIn, _jmiZoomOut, _jmiResetZoom;
	JCheckBoxMenuItem _jmiRulers, _jmiBWSymbols, _jmiReshapePaths, _jmiClickSetsFocus, _jmiClickSetsOrigin, _jmiToolTipCoords, _jmi3DTools;
	JRadioButtonMenuItem[] _jmiTextModes;
	/**
	 * Reports items that need a report tab; their enabled state is refreshed each time the menu
	 * opens.
	 */
	Vector<JMenuItem> _reportTabItems;

	/** Gives mi the key+"_acc" accelerator when the bundle has one. */
	static void setBundleAccelerator(JMenuItem mi, String key) {
		// Items with no _acc entry in the bundle get no shortcut.
		if (GlobalResource.getGlobalResource().containsKey(key + "_acc")) mi.setAccelerator(KeyStroke.getKeyStroke(GlobalResource.getResource(key + "_acc")));
	}

	/** Runs r each time m opens, so its items show the current state. */
	static void onMenuSelected(JMenu m, Runnable r) {
		m.addMenuListener(new MenuListener() {
			// menuSelected fires as the menu opens, before its items show.
			public void menuSelected(MenuEvent e) { r.run(); }
			public void menuDeselected(MenuEvent e) { }
			public void menuCanceled(MenuEvent e) { }
		});
	}

	/** Adds mi to m with the bundle text of key, its key+"_acc" accelerator when the bundle has one, and r as its action. */
	<T extends JMenuItem> T addMenuCommand(JMenu m, T mi, String key, Runnable r) {
		// The item is returned with its own type, so callers keep checkbox and radio items typed
		// as such.
		mi.setText(GlobalResource.getResource(key));
		setBundleAccelerator(mi, key);
		mi.addActionListener(e -> r.run());
		m.add(mi);
		return mi;
	}

	JMenu initViewMenu() {
		JMenu m = new JMenu(GlobalResource.getResource("viewMenuItem"));
		// Zooming from the menu recentres on the middle of the visible plot, not on the mouse.
		_jmiZoomIn = addMenuCommand(m, new JMenuItem(), "zoomInItem", () -> { mainView().zoomIn(); mainView().setLastMouseMoveToCenterOfPlot(); });
		_jmiZoomOut = addMenuCommand(m, new JMenuItem(), "zoomOutItem", () -> { mainView().zoomOut(); mainView().setLastMouseMoveToCenterOfPlot(); });
		// Reset refreshes the zoom items at once.
		_jmiResetZoom = addMenuCommand(m, new JMenuItem(), "resetZoomItem", () -> { mainView().resetZoom(); updateMenusForZoom(); });
		m.add(new JSeparator());
		// Swing toggles a check item before calling its listeners, so isSelected() already holds
		// the new state.
		_jmiRulers = addMenuCommand(m, new JCheckBoxMenuItem(), "showRulersItem", () -> setShowingRulers(_jmiRulers.isSelected()));
		_jmiBWSymbols = addMenuCommand(m, new JCheckBoxMenuItem(), "blackAndWhiteSymbolsItem", () -> document().setOverrideColor(_jmiBWSymbols.isSelected()));
		_jmiReshapePaths = addMenuCommand(m, new JCheckBoxMenuItem(), "reshapePathsItem", () -> mainView().toggleReshapePaths());
		// Both items are read back from the single nextClickSets value, so at most one of them
		// shows a mark.
		_jmiClickSetsFocus = addMenuCommand(m, new JCheckBoxMenuItem(), "nextClickSetsFocusItem", () -> { mainView().toggleNextClickSetsFocus(); setupMenusForViewOptions(); });
		_jmiClickSetsOrigin = addMenuCommand(m, new JCheckBoxMenuItem(), "nextClickSetsOriginItem", () -> { mainView().toggleNextClickSetsOrigin(); setupMenusForViewOptions(); });
		_jmiToolTipCoords = addMenuCommand(m, new JCheckBoxMenuItem(), "toolTipCoordinatesItem", () -> mainView().setShowToolTipCoordinates(_jmiToolTipCoords.isSelected()));
		_jmi3DTools = addMenuCommand(m, new JCheckBoxMenuItem(), "draw3DToolsItem", () -> setShouldDraw3DObjects(_jmi3DTools.isSelected()));
		JMenu tm = new JMenu(GlobalResource.getResource("textToolModeMenu"));
		ButtonGroup bg = new ButtonGroup();
		String[] modes = { "textModeFieldItem", "textModeAreaItem", "textModeChannelItem", "textModeCircuitItem" };
		_jmiTextModes = new JRadioButtonMenuItem[modes.length];
		for (int i = 0; i < modes.length; i++) {
			final int mode = i;
			// Index i is the mode (0 field, 1 area, 2 channel, 3 circuit), matching textToolMode;
			// the final copy lets the lambda keep it.
			bg.add(_jmiTextModes[i] = addMenuCommand(tm, new JRadioButtonMenuItem(), modes[i], () -> setTextToolMode(mode)));
		}
		m.add(tm);
		m.add(new JSeparator());
		addMenuCommand(m, new JMenuItem(), "saveViewItem", () -> document().userViewManager().saveCurrentView(0));
		addMenuCommand(m, new JMenuItem(), "saveViewWithLayersItem", () -> document().userViewManager().saveCurrentView(1));
		addMenuCommand(m, new JMenuItem(), "saveLayersViewItem", () -> document().userViewManager().saveCurrentView(2));
		addMenuCommand(m, new JMenuItem(), "renameViewItem", () -> document().userViewManager().renameSavedView());
		addMenuCommand(m, new JMenuItem(), "deleteViewItem", () -> document().userViewManager().deleteSavedView());
		m.add(new JSeparator());
		// false asks for the front section, true for the side.
		addMenuCommand(m, new JMenuItem(), "frontSectionItem", () -> showSectionController(false));
		addMenuCommand(m, new JMenuItem(), "sideSectionItem", () -> showSectionController(true));
		addMenuCommand(m, new JMenuItem(), "closeTabItem", () -> tabOrganizer.closeCurrentTab());
		addMenuCommand(m, new JMenuItem(), "moveTabToWindowItem", () -> tabOrganizer.moveCurrentTabToFrame());
		// Check marks are re-read each time the menu opens, since the document or view may have
		// changed them.
		onMenuSelected(m, () -> setupMenusForViewOptions());
		return m;
	}

	/** Layer commands act on the current layer; beam and device commands on every layer. */
	JMenu initLayersMenu() {
		JMenu m = new JMenu(GlobalResource.getResource("layersMenuItem"));
		// The inspector hears of the new layer before the general refresh.
		addMenuCommand(m, new JMenuItem(), "addLayerItem", () -> { document().layers().addNewLayer(); inspector().layerWasAdded(); layersEdited(); });
		addMenuCommand(m, new JMenuItem(), "deleteLayerItem", () -> {
			// Cancelling the confirmation deletes nothing.
			if (JOptionPane.showConfirmDialog(this, GlobalResource.getResource("deleteLayerMessage"), getTitle(), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
			// The selection is cleared before the layer is removed.
			selectionManager().resetSelection();
			document().layers().deleteCurrentLayer();
			layersEdited();
		});
		addMenuCommand(m, new JMenuItem(), "moveLayerForwardItem", () -> { document().layers().moveCurrentLayerForward(); layersEdited(); });
		addMenuCommand(m, new JMenuItem(), "moveLayerBackwardItem", () -> { document().layers().moveCurrentLayerBackward(); layersEdited(); });
		m.add(new JSeparator());
		// Selecting beams changes no content, so the document is not marked unsaved.
		addMenuCommand(m, new JMenuItem(), "selectAllBeamsItem", () -> document().layers().selectAllBeams());
		addMenuCommand(m, new JMenuItem(), "clearBeamsItem", () -> { document().layers().clearBeams(); layersEdited(); });
		addMenuCommand(m, new JMenuItem(), "clearBeamsAndChannelsItem", () -> { document().layers().clearBeamsAndChannels(); layersEdited(); });
		addMenuCommand(m, new JMenuItem(), "disconnectBeamsItem", () -> { document().layers().disconnectBeams(); layersEdited(); });
		addMenuCommand(m, new JMenuItem(), "makeLEDBeamsItem", () -> { document().layers().makeLEDBeams(); layersEdited(); });
		m.add(new JSeparator());
		addMenuCommand(m, new JMenuItem(), "clearDevicesItem", () -> { document().layers().clearDevices(); layersEdited(); });
		addMenuCommand(m, new JMenuItem(), "clearDeviceColorsItem", () -> { document().layers().clearDeviceColors(); layersEdited(); });
		addMenuCommand(m, new JMenuItem(), "markUsedCircuitsItem", () -> { document().layers().markAllUsedCircuitFields(); layersEdited(); });
		return m;
	}

	void layersEdited() {
		inspector().layersChanged();
		mainView().repaint();
		// Every layer edit marks the document unsaved.
		setWantsSave(true);
	}

	/** Key commands go through the inspector's symbols panel, as its popup does. */
	JMenu initKeyMenu() {
		JMenu m = new JMenu(GlobalResource.getResource("keyMenuItem"));
		addMenuCommand(m, new JMenuItem(), "loadKeyItem", () -> inspector().symbolsPanel().changeKey(document().key()));
		addMenuCommand(m, new JMenuItem(), "editKeyEntryItem", () -> inspector().symbolsPanel().editKeyEntry(document().key()));
		m.add(new JSeparator());
		// New and duplicate key entries need the licensed features; without them the user is told,
		// and nothing is added.
		addMenuCommand(m, new JMenuItem(), "newKeyEntryItem", () -> { if (checkForFeaturesAndNotify(this, 0)) inspector().symbolsPanel().addNewKeyEntry(document().key()); });
		addMenuCommand(m, new JMenuItem(), "duplicateKeyEntryItem", () -> { if (checkForFeaturesAndNotify(this, 0)) inspector().symbolsPanel().duplicateKeyEntry(document().key()); });
		addMenuCommand(m, new JMenuItem(), "removeUnusedEntriesItem", () -> inspector().symbolsPanel().removeUnused(document().key()));
		m.add(new JSeparator());
		addMenuCommand(m, new JMenuItem(), "lampLibraryItem", () -> showPropertyLibraryFrame(LAMP_LIBRARY));
		addMenuCommand(m, new JMenuItem(), "frameLibraryItem", () -> showPropertyLibraryFrame(FRAME_LIBRARY));
		return m;
	}

	/** One library editor at a time: an open one is brought to the front. */
	void showPropertyLibraryFrame(int lib) {
		// The library code counts only when the editor is created; if one is already open, it is
		// brought forward with whichever library it shows.
		if (_propertyLibraryFrame == null) new LXPropertyListLibraryFrame(this, lib);
		_propertyLibraryFrame.setVisible(true);
		_propertyLibraryFrame.toFront();
	}

	/** Report tab commands act on the current tab and are enabled only when it shows a report. */
	JMenu initReportsMenu() {
		JMenu m = new JMenu(GlobalResource.getResource("reportsMenuItem"));
		addMenuCommand(m, new JMenuItem(), "openReportItem", () -> {
			LXReport r = LXReportFrame.selectReport(this, 0);
			if (r != null) {
				// A report chosen here opens as a tab and marks the document unsaved.
				addReportTab(r);
				setWantsSave(true);
			}
		});
		addMenuCommand(m, new JMenuItem(), "deleteReportItem", () -> {
			// The selector is skipped when the document has no reports.
			LXReport r = (document().reports().numberOfReports() > 0) ? LXReportFrame.selectReport(this, 1) : null;
			if (r != null) {
				document().reports().removeReport(r);
				setWantsSave(true);
			}
		});
		m.add(new JSeparator());
		// The list must exist before addReportCommand adds items to it.
		_reportTabItems = new Vector<JMenuItem>();
		addReportCommand(m, "addPagebreakItem", rc -> rc.addReportPageBreak());
		addReportCommand(m, "removePagebreakItem", rc -> rc.removeReportPageBreak());
		addReportCommand(m, "removeAllPagebreaksItem", rc -> rc.removeAllReportPageBreaks());
		addReportCommand(m, "fontItem", rc -> rc.chooseFont());
		addReportCommand(m, "reportOptionsItem", rc -> new LXReportOptionsFrame(rc).setVisible(true));
		m.add(new JSeparator());
		addReportCommand(m, "saveReportItem", rc -> rc.doSaveAs());
		addReportCommand(m, "exportImageFileItem", rc -> rc.doExportJPEG(this, imageFileFormat()));
		addReportCommand(m, "exportReportPDFItem", rc -> rc.doExportPDF());
		addReportCommand(m, "printReportItem", rc -> rc.doPrint());
		onMenuSelected(m, () -> {
			// All report items are enabled or disabled together, according to whether a report tab
			// is current.
			for (JMenuItem mi : _reportTabItems) mi.setEnabled(currentReportController() != null);
		});
		return m;
	}

	void addReportCommand(JMenu m, String key, Consumer<LXReportController> c) {
		_reportTabItems.add(addMenuCommand(m, new JMenuItem(), key, () -> {
			LXReportController rc = currentReportController();
			if (rc != null) c.accept(rc);
		}));
	}

	/** The current tab's report controller, or null when the current tab is not a report. */
	LXReportController currentReportController() {
		LXTabContext ctx = tabOrganizer.currentTabContext();
		// The Plot tab's context is this frame, which is not a report controller, so the result
		// there is null.
		return (ctx instanceof LXReportController) ? (LXReportController)ctx : null;
	}

	//////////////////////////////////////////////////////////////////////////////
	//	Edit, Arrange, Format and Document menus

	JMenuItem _undoItem = null;
	JMenuItem _redoItem = null;
	JCheckBoxMenuItem _presetRotatedItem = null;
	JCheckBoxMenuItem _keepCenterItem = null;

	/** Adds the Edit, Arrange, Format and Document menus to the menu bar. */
	void initEditMenus() {
		getJMenuBar().add(initEditMenu());
		JMenu m = new JMenu(GlobalResource.getResource("arrangeMenuItem"));
		// Arrange commands are format actions (kind 1), acting on the selection of the focused
		// section window or the current tab.
		addCommandItems(m, 1, "moveForwardItem", "bringToFrontItem", "moveBackwardItem", "sendToBackItem", "sendToLayerItem", null,
				"alignHorizontalItem", "alignVerticalItem", "distributeHorizontalItem", "distributeVerticalItem", null,
				"groupItem", "ungroupItem", "lockItem", "unlockItem", null, "resetCroppingItem", "cleanupItem", "rotateToFocusItem");
		getJMenuBar().add(m);
		getJMenuBar().add(initFormatMenu());
		getJMenuBar().add(initDocumentMenu());
	}

	JMenu initEditMenu() {
		JMenu m = new JMenu(GlobalResource.getResource("editMenuItem"));
		_undoItem = addCommandItem(m, new jlxEditCommandAction("undoItem"), "undoItem");
		_redoItem = addCommandItem(m, new jlxEditCommandAction("redoItem"), "redoItem");
		_undoItem.setEnabled(false);
		// Undo and redo stay off until setUndoStatus says there is something to undo or redo.
		_redoItem.setEnabled(false);
		// The leading null puts a separator after Redo.
		addCommandItems(m, 0, null, "cutItem", "copyItem", "pasteItem", "deleteItem", null,
				"selectAllItem", "selectNextItem", "selectPreviousItem", "selectConnectedLinesItem", "selectPositionsLightsItem", "selectLightsWithKeyItem", "findLightsItem", null,
				"duplicateItem", "moveSelectionItem", "mirrorLeftRightItem", "mirrorTopBottomItem", "flipLeftRightItem", "flipTopBottomItem", "scaleItem", null,
				"copyInfoLocationsItem", "pasteInfoLocationsItem", "resetInfoLocationsItem", "copyFocusInfoItem", "pasteFocusInfoItem", "pasteFocusInfoWithOffsetItem", null,
				"saveComponentItem", "renameComponentItem", "deleteComponentItem");
		m.add(insertComponentMenu());
		return m;
	}

	JMenu initFormatMenu() {
		JMenu m = new JMenu(GlobalResource.getResource("formatMenuItem"));
		JMenu fs = new JMenu(GlobalResource.getResource("fieldStyleMenuItem"));
		addCommandItems(fs, 1, "fieldStylePlainItem", "fieldStyleHexItem", "fieldStyleCircleItem", "fieldStyleBoxItem");
		m.add(fs);
		addCommandItems(m, 1, "fontItem", "gelColorItem", "strokeColorItem", "fillColorItem", null,
				"reversePathsItem", "convertToPathItem", "pathsToShapesItem");
		JMenu sp = new JMenu(GlobalResource.getResource("specialPathMenuItem"));
		// Nine items, specialPath0Item to specialPath8Item.
		for (int i = 0; i <= 8; i++) addCommandItems(sp, 1, "specialPath" + i + "Item");
		m.add(sp);
		addCommandItems(m, 1, null, "convertToPositionItem", "convertTo3DItem", "textToPlainItem", "textToStyledItem", "textToChannelItem", "textToCircuitItem", null,
				"simplifyItem", "simplifyDimensionsItem", "createDimensionsItem", "createConnectionItem", "connectDeviceItem", null,
				"selectionToSymbolItem", "pathToKeyItem", "pathToSymbolItem", "blockGroupPropertiesItem", null,
				"renumberItem", "updateNumberingItem", "cleanupPositionsLightsItem", "defaultInfoFieldsItem", "mapPositionsVerticalItem", "mapPositionsAsDrawnItem");
		return m;
	}

	JMenu initDocumentMenu() {
		JMenu m = new JMenu(GlobalResource.getResource("documentMenuItem"));
		JMenu ps = new JMenu(GlobalResource.getResource("presetSizeMenuItem"));
		_presetRotatedItem = new JCheckBoxMenuItem(GlobalResource.getResource("presetRotatedItem"));
		ps.add(_presetRotatedItem);
		ps.add(new JSeparator());
		// presetSize1Item to presetSize18Item reach the document action's default case, and the
		// rotated box is read at click time; presetSize12Item selects size 12.
		for (int i = 1; i <= 18; i++) addCommandItems(ps, 2, "presetSize" + i + "Item");
		m.add(ps);
		addCommandItems(m, 2, "sizeToContentsItem", "expandToContentsItem", "addOutlineItem", null,
				"keyBlockItem", "positionKeyBlockItem", "titleBlockItem", "updateTitleBlockItem", "positionTitleBlockItem", "rulerBlockItem", null,
				"centerLineItem", "horizontalCenterLineItem", "deleteEmptyObjectsItem", null,
				"setOriginItem", "centerOriginXItem", "centerOriginYItem", "flipOriginYItem");
		// The check item takes its label from the action; its mark is set from the world each time
		// the menu opens.
		_keepCenterItem = new JCheckBoxMenuItem(new jlxDocumentCommandAction("keepCenterItem"));
		m.add(_keepCenterItem);
		onMenuSelected(m, () -> _keepCenterItem.setSelected(world().shouldKeepCenterOnResize()));
		return m;
	}

	/** Adds the item for a, with the accelerator key + "_acc" when the bundle has one. */
	JMenuItem addCommandItem(JMenu m, AbstractAction a, String key) {
		JMenuItem mi = menuItemFromAction(a);
		setBundleAccelerator(mi, key);
		m.add(mi);
		return mi;
	}

	/** Adds an item per key, a separator per null; kind 0 edit, 1 format, 2 document commands. */
	void addCommandItems(JMenu m, int kind, String... keys) {
		for (String k : keys) {
			// kind 0 makes edit actions, 1 format actions, and any other value document actions.
			if (k == null) m.add(new JSeparator());
			else addCommandItem(m, (kind == 0) ? new jlxEditCommandAction(k) : (kind == 1) ? new jlxFormatCommandAction(k) : new jlxDocumentCommandAction(k), k);
		}
	}

	/** Edit commands, named by their resource keys; they act on the current tab's context. */
	public class jlxEditCommandAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		String command;

		public jlxEditCommandAction(String key) {
			super(GlobalResource.getResource(key));
			command = key;
		}

		public void actionPerformed(ActionEvent e) {
			LXTabContext ctx = tabOrganizer.currentTabContext();
			LXView v = ctx.view();
			LXSelectionManager sm = v.selectionManager();
			String s;
			switch (command) {
			// Undo and redo go to the main view's selection manager, whichever tab is current.
			case "undoItem" -> selectionManager().undo();
			case "redoItem" -> selectionManager().redo();
			// Cut copies the selection to the clipboard, then deletes it.
			case "cutItem" -> { document().copyToClipboard(); v.deleteSelection(ctx); }
			case "copyItem" -> document().copyToClipboard();
			case "pasteItem" -> document().pasteFromClipboard(ctx);
			case "deleteItem" -> v.deleteSelection(ctx);
			case "selectAllItem" -> sm.selectAll(ctx);
			case "selectNextItem" -> sm.selectNextObject(1);
			case "selectPreviousItem" -> sm.selectNextObject(-1);
			case "selectConnectedLinesItem" -> sm.selectConnectedLines();
			case "selectPositionsLightsItem" -> sm.selectPositionsLights();
			case "selectLightsWithKeyItem" -> {
				// The prompt is prefilled with the key ID of the selected symbol; cancel gives
				// null and selects nothing.
				s = JOptionPane.showInputDialog(JLXFrame.this, GlobalResource.getResource("selectLightsWithKeyPrompt"), document().key().keyIDOfSelectedSymbol());
				if (s != null) sm.selectLightsWithKeyID(s);
			}
			case "findLightsItem" -> {
				s = JOptionPane.showInputDialog(JLXFrame.this, GlobalResource.getResource("findLightsPrompt"));
				if (s != null) sm.selectLightsMatchingString(s);
			}
			case "duplicateItem" -> sm.duplicateSelection();
			case "moveSelectionItem" -> sm.moveSelection();
			case "mirrorLeftRightItem" -> sm.mirrorSelection(true);
			case "mirrorTopBottomItem" -> sm.mirrorSelection(false);
			case "flipLeftRightItem" -> sm.flipSelection(true);
			case "flipTopBottomItem" -> sm.flipSelection(false);
			case "scaleItem" -> sm.scaleSelection();
			case "copyInfoLocationsItem" -> sm.copyInfoLocations();
			case "pasteInfoLocationsItem" -> sm.pasteInfoLocations();
			case "resetInfoLocationsItem" -> sm.resetInfoLocations();
			case "copyFocusInfoItem" -> sm.copyFocusInfo();
			case "pasteFocusInfoItem" -> sm.pasteFocusInfo();
			case "pasteFocusInfoWithOffsetItem" -> sm.pasteFocusInfoWithOffset();
			case "saveComponentItem" -> document().copyToComponent();
			case "renameComponentItem" -> LXComponentManager.defaultComponentManager(JLXFrame.this).renameComponent();
			case "deleteComponentItem" -> LXComponentManager.defaultComponentManager(JLXFrame.this).deleteComponent();
			}
			// Every edit command repaints the current tab's view.
			v.repaint();
		}
	}

	/** Page size, blocks, guide lines and origin commands on the document. */
	public class jlxDocumentCommandAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		String command;

		public jlxDocumentCommandAction(String key) {
			super(GlobalResource.getResource(key));
			command = key;
		}

		public void actionPerformed(ActionEvent e) {
			LXDocument doc = document();
			switch (command) {
			case "sizeToContentsItem" -> doc.setSizeToMatchContents();
			case "expandToContentsItem" -> doc.expandDocumentSizeToMatchContents();
			case "addOutlineItem" -> doc.addOutlineToCurrentSize();
			case "keyBlockItem" -> doc.createKeyBlock();
			case "positionKeyBlockItem" -> doc.positionExistingKeyBlockForOutline();
			case "titleBlockItem" -> doc.createTitleBlock();
			case "updateTitleBlockItem" -> doc.updateTitleBlock();
			case "positionTitleBlockItem" -> doc.positionExistingTitleBlockForOutline();
			case "rulerBlockItem" -> doc.createRulerBlock();
			case "centerLineItem" -> doc.addCenterLine();
			case "horizontalCenterLineItem" -> doc.addHorizontalCenterLine();
			case "deleteEmptyObjectsItem" -> doc.deleteEmptyObjects();
			case "setOriginItem" -> mainView().toggleNextClickSetsOrigin();
			case "centerOriginXItem" -> world().centerOriginX();
			case "centerOriginYItem" -> world().centerOriginY();
			case "flipOriginYItem" -> world().flipOriginY();
			case "keepCenterItem" -> world().toggleShouldKeepCenter();
			// Only presetSize keys arrive here, since every other document key has its own case;
			// the digits give the size number.
			default -> doc.selectPresetSize(Integer.parseInt(command.replaceAll("\\D", "")), _presetRotatedItem.isSelected());
			}
			// Every document command resizes the view and marks the document unsaved, whatever it
			// changed.
			updateMainViewSize();
			setWantsSave(true);
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	//	View and selection updates

	/** Sizes the view to the world at the current zoom; the document is null while it is built. */
	public void updateMainViewSize() {
		mainView().updateSizeForDocument();
		mainView().revalidate();
		// Rulers need the document, so they are skipped while it is null.
		if (document() != null) mainScrollPane().updateRulers();
		mainView().repaint();
	}

	public void updateWithWorld() {
		updateMainViewSize();
	}

	public void updateMousePosition(int x, int y) {
		mainScrollPane().updateMousePosition(x, y);
	}

	public void selectionChange(boolean hasSelection) {
		// The beam window follows the selection only when it exists.
		inspector().selectionChange();
		if (_beampanel != null) _beampanel.selectionChange();
	}

	/** Undo and redo share the main view's undo manager, so open section windows follow it. */
	public void setUndoStatus(boolean canUndo, boolean canRedo) {
		// The items are null until the Edit menu is built.
		if (_undoItem != null) {
			_undoItem.setEnabled(canUndo);
			_redoItem.setEnabled(canRedo);
		}
		LXLayerManager lm = document().layers();
		LXSectionLayer[] sections = { lm.frontSectionLayer(), lm.sideSectionLayer() };
		// Each of the two section layers passes the same state to its window when it has one.
		for (LXSectionLayer sl : sections) {
			if (sl.sectionFrame() != null) sl.sectionFrame().setUndoStatus(canUndo, canRedo);
		}
	}

	public void toolChange(int tool, boolean userChosen) {
		mainView().setCursorForTool(tool);
	}

	public boolean shouldDraw3DObjects() {
		return getBooleanProperty("draw_3d_objects");
	}

	public void setShouldDraw3DObjects(boolean b) {
		setProperty("draw_3d_objects", b ? "y" : "n");
		// The toolbar switches to 3D or 2D tools along with the setting.
		if (b) toolbar().setToolsTo3D(); else toolbar().setToolsTo2D();
	}

	/** 1 text area, 2 channel field, 3 circuit field, else a plain text field. */
	public int textToolMode() { return _textToolMode; }
	/**
	 * No range check here; the View menu maps an unknown mode to its first item.
	 */
	public void setTextToolMode(int m) { _textToolMode = m; }

	public void showRulers() { setShowingRulers(true); }
	public void hideRulers() { setShowingRulers(false); }
	/**
	 * Coordinates are shown by the rulers, so these two just show or hide the rulers.
	 */
	public void showCoordinates() { setShowingRulers(true); }
	public void dontShowCoordinates() { setShowingRulers(false); }

	void setShowingRulers(boolean b) {
		// The setting is kept in the document's view settings and applied to the scroll pane at
		// once.
		document().lxviewSettings().setShowRulers(b);
		mainScrollPane().setShowingRulers(b);
		mainScrollPane().updateRulers();
	}

	public PageFormat getPageFormat() { return _pageFormat; }
	public void setPageFormat(PageFormat pf) { _pageFormat = pf; }

	public float getFloatProperty(String key, float def) {
		String s = getProperty(key);
		// A missing or unparsable value gives def: "1.5" gives 1.5, "abc" gives def.
		if (s == null) return def;
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public String imageFileFormat() {
		// The name is passed to ImageIO as the format and used in lower case as the file
		// extension.
		return getProperty("imageFileFormat", "png");
	}

	//////////////////////////////////////////////////////////////////////////////
	//	Tabs

	public void tabSelectionChanged(LXTabContext ctx) {
		// The Plot tab, which is this frame, needs no notice.
		if (ctx instanceof LXReportController) ((LXReportController)ctx).tabSelected();
		else if (ctx instanceof LXSectionController) ((LXSectionController)ctx).tabSelected();
	}

	public void addReportTab(LXReport r) {
		LXReportController c = new LXReportController(this, r);
		tabOrganizer.addTab(r.title(), c.initComponents(), c);
		// The controller is told once its tab exists, and the new tab is then brought to the
		// front.
		c.tabAdded();
		tabOrganizer.selectLastTab();
	}

	public void reloadReportTab() {
		LXTabContext ctx = tabOrganizer.currentTabContext();
		// Only a report tab reloads; any other tab ignores the call.
		if (ctx instanceof LXReportController) ((LXReportController)ctx).report().reloadReport();
	}

	/** Shows the side (true) or front section: its window if it has one, else its tab. */
	public void showSectionController(boolean side) {
		LXSectionLayer sl = side ? document().layers().sideSectionLayer() : document().layers().frontSectionLayer();
		// A section already in its own window is just brought to the front.
		if (sl.sectionFrame() != null) {
			sl.sectionFrame().toFront();
			return;
		}
		JTabbedPane tp = tabOrganizer.tabPane();
		// Index 0 is the Plot tab, so the search starts at 1; each tab's component carries its
		// context.
		for (int i = 1; i < tp.getTabCount(); i++) {
			LXTabContext ctx = ((LXButtonTabComponent)tp.getTabComponentAt(i)).getContext();
			if (ctx instanceof LXSectionController && ((LXSectionController)ctx).sectionLayer() == sl) {
				tp.setSelectedIndex(i);
				return;
			}
		}
		// With neither a window nor a tab, a new section tab is made and selected.
		LXSectionController c = new LXSectionController(this, sl);
		tabOrganizer.addTab(GlobalResource.getResource(side ? "sideSectionTitle" : "frontSectionTitle"), c.initComponents(), c);
		tabOrganizer.selectLastTab();
	}

	// The Plot tab: the frame is its own context, and the tab never closes or moves.
	public LXLayer layerForActions() { return document().layers().currentLayer(); }
	public LXView view() { return mainView(); }
	public void tabWillClose() { }
	public void tabWasClosed() { }
	public JFrame moveTabToFrame() { return null; }

	//////////////////////////////////////////////////////////////////////////////
	//	Auxiliary windows

	public void showBeamFrame() {
		if (_beampanel == null) {
			// Created once; later calls just show it and bring it to the front.
			_beampanel = new LXBeamFrame(this);
			_beampanel.adjPosition();
		}
		_beampanel.setVisible(true);
		_beampanel.toFront();
	}

	public void doShowBeamFrame() { showBeamFrame(); }
	public void setBeamFrame(LXBeamFrame bf) { _beampanel = bf; }

	public void beamPaneShowingModel(boolean b) {
		if (_beampanel != null) _beampanel.setShowingModel(b);
	}

	/** Opens the 3D rendering window, or refreshes and fronts it when it is open. */
	public void createModelFrame() {
		// The document keeps its model frame: a new frame gets the document as its studio
		// provider, while an existing one gets doModelUpdate before being fronted.
		LXGLModelFrame mf = document().modelFrame();
		if (mf == null) {
			mf = new LXGLModelFrame(document());
			mf.setStudioProvider(document());
		} else {
			document().doModelUpdate();
		}
		mf.setVisible(true);
		mf.toFront();
	}

	public void doShowModelFrame() { createModelFrame(); }

	public void showNotes() {
		if (_notesFrame != null) {
			_notesFrame.toFront();
			return;
		}
		// Notes are created on first use, so the window has something to edit.
		if (document().notes() == null) document().setNotes(new CJTNotes());
		_notesFrame = new CJTNotesFrame(document());
	}

	/**
	 * Cleared so that the next showNotes makes a new window.
	 */
	public void notesFrameClosed() { _notesFrame = null; }

	public void setColladaFrame(LXColladaExporterFrame cf) { _colladaFrame = cf; }

	public void doExportCollada(LXColladaExporterFrame cef) {
		File f = Choose_File_To_Save(exportFile(".dae"), this);
		// Cancel writes nothing.
		if (f != null) document().writeFacesToColladaFile(f.getPath(), cef);
	}

	public void doExportBeamsToCollada() {
		File f = Choose_File_To_Save(exportFile("_beams.dae"), this);
		if (f != null) document().writeBeamsToDAEFile(f.getPath());
	}

	/** The document's name with suffix in place of its extension. */
	File exportFile(String suffix) {
		// With stage.lxxplot as the default name, _beams.dae gives stage_beams.dae.
		return new File(CTStringUtil.pathDeletingExtension(defaultFileForSave().getName()) + suffix);
	}

	public void saveBufferedImage(BufferedImage bi, String format, String name) {
		// The chooser suggests the name with the format in lower case as its extension: stage and
		// PNG give stage.png.
		File f = Choose_File_To_Save(new File(name + "." + format.toLowerCase()), this);
		if (f == null) return;
		try {
			// ImageIO.write returns false when no writer handles the format; that case and an
			// IOException both show the save error.
			if (!ImageIO.write(bi, format, f)) JOptionPane.showMessageDialog(this, GlobalResource.getResource("saveErrorMessage") + "\n" + f.getPath());
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, GlobalResource.getResource("saveErrorMessage") + "\n" + e);
		}
	}

	public void setPrefs(LXPreferencesFrame p) { _prefs = p; }

	/**
	 * Compares versionid with the first line of the text at the update_check_url setting. Asked by
	 * the user (interactive) it always answers; otherwise it speaks only of a newer version.
	 */
	public void checkForUpdate(boolean interactive, LXPreferencesFrame pf) {
		String u = getProperty("update_check_url");
		String msg = GlobalResource.getResource("updateCheckNoURL");
		boolean newer = false;
		// With no URL set, the message says so, and it is shown only when the user asked.
		if (u != null && !u.isEmpty()) {
			try {
				URLConnection c = new URL(u).openConnection();
				// Connecting and reading each give up after five seconds with an IOException.
				c.setConnectTimeout(5000);
				c.setReadTimeout(5000);
				try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
					// An empty response reads as null, which String.valueOf turns into "null";
					// that fails the version pattern below.
					String latest = String.valueOf(r.readLine()).trim();
					// Only dotted numbers such as 2.10.1 count as a version; anything else is
					// reported as a failed check.
					if (!latest.matches("\\d+(\\.\\d+)*")) throw new IOException("not a version: " + latest);
					newer = compareVersions(latest, GlobalResource.getResource("versionid")) > 0;
					msg = newer ? GlobalResource.getResource("updateAvailableMessage") + " " + latest : GlobalResource.getResource("updateCurrentMessage");
				}
			} catch (IOException e) {
				// Every failure here, including a bad URL or a timeout, is an IOException, and it
				// reaches the user only in an interactive check.
				msg = GlobalResource.getResource("updateCheckFailedMessage") + "\n" + e;
			}
		}
		// The parent is the preferences window when the check was started from there.
		if (interactive || newer) JOptionPane.showMessageDialog((pf != null) ? pf : this, msg);
	}

	/** Compares dotted version texts number by number: "1.10" comes after "1.9". */
	static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// A missing part counts as 0, so 1.2 and 1.2.0 are equal; 1.10 against 1.9 gives 10 -
			// 9 = 1.
			int d = XMLObject.safeParseInt((i < pa.length) ? pa[i] : "0") - XMLObject.safeParseInt((i < pb.length) ? pb[i] : "0");
			if (d != 0) return d;
		}
		return 0;
	}

	public void setPropertyLibraryFrame(LXPropertyListLibraryFrame f) { _propertyLibraryFrame = f; }

	public String titleForEditingPropertyListLibrary(int lib) {
		// Any code other than LAMP_LIBRARY gives the frame library, here and in the two methods
		// below.
		return GlobalResource.getResource((lib == LAMP_LIBRARY) ? "lampLibraryTitle" : "frameLibraryTitle");
	}

	public LXPropertyListLibrary sharedPropertyListLibraryForEditing(int lib) {
		if (lib == LAMP_LIBRARY) return LXLampManager.sharedLXLampManager();
		return LXFrameManager.sharedLXFrameManager();
	}

	public LXPropertyListLibrary propertyListLibraryForEditing(int lib) {
		if (lib == LAMP_LIBRARY) return document().key().lamps();
		return document().key().frames();
	}

	public void setEditedPropertyListProperties(Properties p, int lib) {
		// The edited properties go into the current document's key, not into the shared library.
		propertyListLibraryForEditing(lib).setProperties(p);
	}

	public JMenu insertComponentMenu() {
		if (_insertComponentMenu == null) {
			// Made once; the component manager reloads at that moment only.
			_insertComponentMenu = new JMenu();
			LXComponentManager.defaultComponentManager(this).reloadComponents();
		}
		return _insertComponentMenu;
	}

	//////////////////////////////////////////////////////////////////////////////
	//	Window menu, network sharing and the additions to the Help menu

	LXNetSharing _netSharing = null;
	JCheckBoxMenuItem _jmiNetSharing = new JCheckBoxMenuItem();

	/** Beams and the 3D rendering, notes, the colour and gobo libraries, net sharing, preferences. */
	JMenu initWindowMenu() {
		JMenu m = new JMenu(GlobalResource.getResource("windowMenuItem"));
		addMenuCommand(m, new JMenuItem(), "beamControlsItem", () -> showBeamFrame());
		// New beams are pushed to the auxiliary windows before the plan is repainted.
		addMenuCommand(m, new JMenuItem(), "createBeamsItem", () -> { selectionManager().createBeams(); document().updateBeamsInAuxWindows(); mainView().repaint(); });
		addMenuCommand(m, new JMenuItem(), "renderingItem", () -> createModelFrame());
		m.add(new JSeparator());
		addMenuCommand(m, new JMenuItem(), "notesItem", () -> showNotes());
		// Each click opens a new library window.
		addMenuCommand(m, new JMenuItem(), "colorLibraryItem", () -> new LXColorLibraryFrame(this).setVisible(true));
		addMenuCommand(m, new JMenuItem(), "goboLibraryItem", () -> new LXGoboLibraryFrame(this).setVisible(true));
		m.add(new JSeparator());
		// The net sharing item is kept in a field so toggleNetSharing can set its mark.
		addMenuCommand(m, _jmiNetSharing, "netSharingItem", () -> toggleNetSharing());
		addMenuCommand(m, new JMenuItem(), "preferencesItem", () -> showPreferences());
		return m;
	}

	public void showPreferences() {
		if (_prefs == null) new LXPreferencesFrame(this);
		_prefs.setVisible(true);
		_prefs.toFront();
	}

	/** The DMX input and the OSC link are started from the beam window's Network tab and end with it. */
	void releaseNetworkInput() {
		// The shared interface is released only if one exists; the import item depends on it and
		// is disabled.
		if (LXOSCInterface.hasSharedInterface()) LXOSCInterface.releaseSharedOSCInterface();
		jmiImportOSCEOSPatch.setEnabled(false);
		LXDMXInputCenter.closeSharedLXDMXInputCenter();
	}

	/** Starts sharing on the netSharingPort setting (0: a free port), or stops it. */
	public void toggleNetSharing() {
		if (_netSharing == null) _netSharing = new LXNetSharing(0, this);
		// The port is read from the settings each time sharing starts, not while it runs.
		if (!_netSharing.isSharing()) _netSharing.setPort(XMLObject.safeParseInt(getProperty("netSharingPort", "0")));
		_netSharing.toggleSharing();
		// The mark follows isSharing() after the toggle rather than the click, so it shows whether
		// sharing is actually running.
		_jmiNetSharing.setSelected(_netSharing.isSharing());
	}

	/**
	 * "GET /" lists the reports open in their own windows, "GET /n" answers report n as HTML and
	 * "GET /n.data" as tab-delimited text; a report is served while it is in its own window.
	 */
	public void respondToHTTPRequest(String rqs, BufferedReader brs, DataOutputStream dout) {
		// For "GET /3.data HTTP/1.0", res is /3.data, num is 3 and ri is 3; a request that is not
		// a GET gives an empty res and a 404.
		String res = (rqs != null && rqs.startsWith("GET /")) ? rqs.substring(4).split(" ")[0] : "";
		// Every .data in the path is removed; a path like /abc leaves a non-number, so ri is -1
		// and the answer is a 404.
		String num = res.startsWith("/") ? res.substring(1).replace(".data", "") : "";
		int ri = num.matches("\\d+") ? Integer.parseInt(num) : -1;
		LXDocumentReportsManager rm = document().reports();
		try {
			if (res.equals("/")) {
				StringBuilder sb = new StringBuilder("<HTML><BODY>\n");
				for (int i = 0; i < rm.numberOfReports(); i++) {
					// Links use the report's index among all reports, so the numbers stay valid
					// while reports without a window are left out.
					if (rm.reportAtIndex(i).frame() != null) sb.append("<A HREF=\"/" + i + "\">" + rm.reportAtIndex(i).title() + "</A><BR>\n");
				}
				// writeBytes sends the low byte of each char, which suits the ASCII header; the
				// page body goes out as UTF-8 bytes.
				dout.writeBytes("HTTP/1.0 200 OK\r\nContent-Type: text/html; charset=UTF-8\r\n\r\n");
				dout.write(sb.append("</BODY></HTML>\n").toString().getBytes(StandardCharsets.UTF_8));
			} else if (ri >= 0 && ri < rm.numberOfReports() && rm.reportAtIndex(ri).frame() != null) {
				// Report n is served only while it has its own window; .data asks for plain text.
				dout.writeBytes("HTTP/1.0 200 OK\r\nContent-Type: " + (res.endsWith(".data") ? "text/plain" : "text/html") + "; charset=UTF-8\r\n\r\n");
				rm.respondToGETRequestForReportAtIndex(res, dout, ri);
			} else {
				dout.writeBytes("HTTP/1.0 404 Not Found\r\n\r\n");
			}
		} catch (IOException e) {
			// An I/O error ends the response and is only printed.
			System.out.println("Net sharing: " + e);
		}
	}

	public JFrame frameForAlert() { return this; }

	/** The Help menu of StdMainFrame, with the license, the update check and the console log. */
	@Override
	public void initHelpMenu() {
		// These items follow, after a separator, those the base class puts in the Help menu.
		super.initHelpMenu();
		JMenu m = helpMenu();
		m.add(new JSeparator());
		addMenuCommand(m, new JMenuItem(), "licenseInfoItem", () -> showProLicense());
		addMenuCommand(m, new JMenuItem(), "checkForUpdateItem", () -> checkForUpdate(true, null));
		addMenuCommand(m, new JMenuItem(), "consoleLogItem", () -> showConsoleLog());
	}

	/** The copy of the console output named by the sysoutfile resource, in the user folder. */
	File consoleLogFile() {
		return new File(userDirectoryPath(false), getSysOutFileProperty());
	}

	/** Copies what is printed to System.out into the console log, unless output stays on stdout. */
	void startConsoleLog() {
		// The value stdout leaves System.out alone.
		if (getSysOutFileProperty().equals("stdout")) return;
		try {
			File f = consoleLogFile();
			// The folder is made if needed; FileOutputStream starts the log afresh on every run.
			f.getParentFile().mkdirs();
			OutputStream log = new FileOutputStream(f);
			// The old stream is kept in a local so the new one can pass every byte to it as well
			// as to the log.
			PrintStream out = System.out;
			System.setOut(new PrintStream(new OutputStream() {
				public void write(int b) throws IOException { out.write(b); log.write(b); }
				// Each write goes to the console first and then to the file; the PrintStream
				// flushes on each println.
				public void write(byte[] b, int o, int l) throws IOException { out.write(b, o, l); log.write(b, o, l); }
			}, true));
		} catch (IOException e) {
			// When the log cannot be opened, System.out is unchanged, so this line goes to the
			// console.
			System.out.println("No console log: " + e);
		}
	}

	public void showConsoleLog() {
		String text;
		try {
			// The whole log is read as UTF-8; if it cannot be read, the exception text is shown
			// instead.
			text = new String(Files.readAllBytes(consoleLogFile().toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			text = e.toString();
		}
		JTextArea ta = new JTextArea(text);
		ta.setEditable(false);
		// A new window each time, showing the log as it was when opened.
		JFrame cf = new JFrame(GlobalResource.getResource("consoleLogItem"));
		cf.getContentPane().add(new JScrollPane(ta));
		cf.setSize(600, 400);
		cf.setLocationRelativeTo(this);
		cf.setVisible(true);
	}

	//////////////////////////////////////////////////////////////////////////////
	//	License and features

	String licensePath() {
		return userDirectoryPath(false) + File.separator + LICENSE_FILE;
	}

	public LXSeriesProLicense proLicense() { return _proLicense; }

	/** Keeps and stores the license only when it is valid. */
	public void setNewLXSeriesProLicense(String name, String code) {
		LXSeriesProLicense lic = new LXSeriesProLicense(name, code, this);
		// Only a valid license is kept and written to the license file; an invalid one leaves the
		// current license in place.
		if (LXSeriesProLicense.licenseIsValid(lic)) {
			_proLicense = lic;
			lic.writeToFile(licensePath());
		} else {
			JOptionPane.showMessageDialog(this, GlobalResource.getResource("licenseInvalidMessage"));
		}
	}

	public void showProLicense() {
		LXSeriesProLicenseDialog.showLicenseDialog(this);
	}

	public static boolean hasFeatures() {
		// Static and read from the master frame, so every frame shares one license.
		return (masterFrame != null) && LXSeriesProLicense.licenseIsValid(masterFrame.proLicense());
	}

	/** Returns hasFeatures(); without them it says so and offers the license dialog. */
	public boolean checkForFeaturesAndNotify(Component parent, int reason) {
		if (hasFeatures()) return true;
		// The answer is false even if the user goes on to enter a valid license, so the action has
		// to be repeated.
		if (JOptionPane.showConfirmDialog(parent, GlobalResource.getResource("featuresRequireLicenseMessage"), getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			showProLicense();
		}
		return false;
	}

	// No license values are configured, so every license is refused: codes never decode to a
	// negative pca, match() then returns 0, which differs from the base.
	public int base() { return -1; }
	public int pca() { return -1; }
	public int pcb() { return -1; }
	public boolean checkTemporaryLicenseName(String name) { return false; }

	//////////////////////////////////////////////////////////////////////////////
	//	Files and resources

	/**
	 * The names of the classpath resources in /folder/, from the jar or the class directory that
	 * holds it; with fullPath they are "/folder/name", ready for getResourceAsStream.
	 */
	public static String[] resourceNamesInFolder(Class<?> c, String folder, boolean fullPath) {
		Vector<String> names = new Vector<String>();
		URL u = c.getResource("/" + folder);
		try {
			// Inside a jar the folder is not a directory, so the jar's entries are scanned
			// instead.
			if (u != null && u.getProtocol().equals("jar")) {
				JarFile jf = ((JarURLConnection)u.openConnection()).getJarFile();
				String prefix = folder + "/";
				Enumeration<JarEntry> en = jf.entries();
				while (en.hasMoreElements()) {
					String n = en.nextElement().getName();
					// Only direct children count: with folder templates, templates/a.png gives
					// a.png, while templates/ and templates/sub/b.png are skipped.
					if (n.startsWith(prefix) && n.length() > prefix.length() && n.indexOf('/', prefix.length()) < 0) names.add(n.substring(prefix.length()));
				}
			} else if (u != null) {
				// From a class directory, the folder is listed like any other directory,
				// subfolders included.
				String[] fl = new File(u.toURI()).list();
				if (fl != null) names.addAll(Arrays.asList(fl));
			}
		} catch (Exception e) {
			System.out.println("Could not list resources in " + folder + ": " + e);
		}
		String[] r = new String[names.size()];
		for (int i = 0; i < r.length; i++) {
			// With fullPath, a.png in templates becomes /templates/a.png.
			r[i] = fullPath ? "/" + folder + "/" + names.elementAt(i) : names.elementAt(i);
		}
		return r;
	}

	/** The files in dir, as names or full paths; null when dir does not exist. */
	public static String[] filePathsFromFolder(String dir, boolean fullPath) {
		File d = new File(dir);
		// File.list gives null when the folder is missing or is not a directory.
		String[] names = d.list();
		if (names != null && fullPath) {
			// Names are turned into paths inside dir, in place.
			for (int i = 0; i < names.length; i++) names[i] = new File(d, names[i]).getPath();
		}
		return names;
	}

	public static boolean writeFile(File f, String s) {
		// The text is written as UTF-8, and the try closes the writer.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
			w.write(s);
			return true;
		} catch (IOException e) {
			// On failure the error is shown over the master frame and false is returned.
			JOptionPane.showMessageDialog(masterFrame, GlobalResource.getResource("saveErrorMessage") + "\n" + e);
			return false;
		}
	}
}
