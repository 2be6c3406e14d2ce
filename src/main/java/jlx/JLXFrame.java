package jlx;

import ALVIDOR.XMLObject;
import ALVIDOR.XMLObserver;

import CJT.CTReadProgressFrame;
import CJT.GlobalResource;
import CJT.StdWindowsFileMenuHandler;

import NorreTix.CJTNotes;
import NorreTix.CJTNotesFrame;

import lxgl.LXGLModelFrame;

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
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * The main window: one document shown in the plan view of the "Plot" tab, with the toolbar above
 * and the inspector beside it. Reports and sections open as further tabs. The frame is itself the
 * context of the Plot tab, and the delegate that license checks ask for their values.
 */
public class JLXFrame extends StdWindowsFileMenuHandler implements LXTabContext, LXSeriesProLicenseDelegate, XMLObserver {
	private static final long serialVersionUID = 1L;

	/** The first frame created; it holds the application-wide properties. */
	public static JLXFrame masterFrame = null;

	/** Library codes for the property list library editor. */
	public static final int LAMP_LIBRARY = 0;
	public static final int FRAME_LIBRARY = 1;

	/** The classpath folders of the bundled gobo and color libraries. */
	static final String GOBO_FOLDER = "templates";
	static final String COLOR_FOLDER = "colors";
	static final String LICENSE_FILE = "license.lxseriespro";

	LXDocument _document = null;
	LXView _mainView;
	LXViewScrollPane _mainScrollPane;
	LXToolbar _toolbar;
	LXInspectorPanel _inspector;
	public LXTabOrganizer tabOrganizer;

	public LXBeamFrame _beampanel = null;
	public JMenuItem jmiImportOSCEOSPatch = new JMenuItem();
	CJTNotesFrame _notesFrame = null;
	LXColladaExporterFrame _colladaFrame = null;
	LXPreferencesFrame _prefs = null;
	LXPropertyListLibraryFrame _propertyLibraryFrame = null;
	CTReadProgressFrame _progress = null;
	JMenu _insertComponentMenu = null;

	LXSeriesProLicense _proLicense = null;
	PageFormat _pageFormat = null;
	int _textToolMode = 0;

	public JLXFrame() {
		super();
		init();
	}

	/** path is a plot file to open once the window is up. */
	public JLXFrame(String path) {
		super(path);
		init();
	}

	void init() {
		if (masterFrame == null) masterFrame = this;
		if (new File(licensePath()).exists()) _proLicense = new LXSeriesProLicense(licensePath(), this);
		startup();
	}

	/** Called from the StdMainFrame constructor, before any field of this class is set. */
	@Override
	public String resourceBundleName() {
		return "jlx.LXPlanResources";
	}

	//////////////////////////////////////////////////////////////////////////////
	//	Components

	@Override
	public void initApplicationComponents() {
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
		split.setResizeWeight(1.0);
		getContentPane().add(_toolbar, BorderLayout.NORTH);
		getContentPane().add(split, BorderLayout.CENTER);

		int w = XMLObject.safeParseInt(getProperty("mainframe_w", "0"));
		int h = XMLObject.safeParseInt(getProperty("mainframe_h", "0"));
		if (w > 100 && h > 100) {
			setBounds(insureFrameOnScreen(this, XMLObject.safeParseInt(getProperty("mainframe_x", "0")), XMLObject.safeParseInt(getProperty("mainframe_y", "0")), w, h));
		} else {
			resizeAndCenter(1100, 800, this);
		}

		setDocument(new LXDocument(this));
		updateTitles();
	}

	/**
	 * The database comes first: every key clones it. Then symbols, lamps, frames, gobos and colors,
	 * each from the bundled library plus the user's files in the library directory.
	 */
	void initSharedLibraries() {
		String udir = userDirectoryPath(true) + File.separator;
		LXDatabaseManager.initSharedLXDatabaseManagerWithResource(getClass().getResourceAsStream("/lxdatabase.xml"));
		LXSymbolManager.initSharedLXSymbolManagerWithResourceAndCustomDirectory("/symbols.xml", filePathsFromFolder(udir + "symbols", true));
		LXLampManager.initSharedLampManagerWithResourceAndCustomFile(getClass().getResourceAsStream("/lamps.properties"), udir + "lamps.properties");
		LXFrameManager.initSharedFrameManagerWithResourceAndCustomFile(getClass().getResourceAsStream("/frames.properties"), udir + "frames.properties");
		LXGoboLibrary.initSharedLXGoboLibraryWithResourceAndCustomDirectory(resourceNamesInFolder(getClass(), GOBO_FOLDER, true), filePathsFromFolder(udir + GOBO_FOLDER, true));
		LXColorLibrary.initSharedLXColorLibraryWithResourceAndCustomDirectory(resourceNamesInFolder(getClass(), COLOR_FOLDER, true), filePathsFromFolder(udir + COLOR_FOLDER, true));
	}

	public LXDocument document() { return _document; }
	public LXView mainView() { return _mainView; }
	public LXViewScrollPane mainScrollPane() { return _mainScrollPane; }
	public LXToolbar toolbar() { return _toolbar; }
	public LXInspectorPanel inspector() { return _inspector; }
	public LXSelectionManager selectionManager() { return mainView().selectionManager(); }
	public LXDocumentWorldSpace world() { return document().world(); }

	/** Shows doc, which replaces the current document, and resets the tools and the selection. */
	void setDocument(LXDocument doc) {
		_document = doc;
		selectionManager().undoManager().discardAllEdits();
		toolbar().userViewsChanged(doc.userViewManager());
		inspector().documentChange();
		inspector().symbolsPanel().updateSymbolPanel(doc.key());
		updateMainViewSize();
		toolbar().selectArrowTool();
		selectionManager().resetSelection();
		setUndoStatus(false, false);
		setWantsSave(false);
	}

	void updateTitles() {
		String name = (documentFile() != null) ? documentFile().getName() : GlobalResource.getResource("untitledName");
		setTitle(name);
		tabOrganizer.setMainTitle(name);
	}

	//////////////////////////////////////////////////////////////////////////////
	//	Documents (StdFileMenuHandler hooks)

	@Override
	public void newDocument() {
		closeDocument();
		setDocument(new LXDocument(this));
	}

	@Override
	public boolean readDocument(File f) {
		_progress = new CTReadProgressFrame(this);
		_progress.initComponents();
		_progress.setVisible(true);
		XMLObject root = XMLObject.readXML(f, this);
		_progress.finishing();
		// The new document is built before the current one is closed, so a file that cannot be
		// read leaves the current document in place.
		LXDocument doc = null;
		try {
			if (root != null && root.getPedigree().equals("<lxplot>")) doc = new LXDocument(this, root);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		_progress.dispose();
		_progress = null;
		if (doc == null) return false;
		closeDocument();
		setDocument(doc);
		doc.setupWithCurrentUserView();
		doc.restoreTabs();
		doc.restoreBeamAndModelFrame();
		if (doc.notes() != null && doc.notes().windowShowing()) showNotes();
		return true;
	}

	@Override
	public void xmlParseProgressUpdate() {
		if (_progress != null) _progress.updateCount();
	}

	@Override
	public boolean writeDocument(File f) {
		if (_notesFrame != null) _notesFrame.updateBeforeSave();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		boolean ok = document().xmlobject().writeXMLsafe(f, getBooleanProperty("lxxSkipXMLProlog") ? "NO_PROLOG" : null);
		setCursor(Cursor.getDefaultCursor());
		return ok;
	}

	/** Closes the windows and tabs that belong to the current document. */
	@Override
	public void closeDocument() {
		LXDocument doc = document();
		if (doc == null) return;
		if (_notesFrame != null) _notesFrame.doClose();
		LXBeamFrame bf = _beampanel;
		if (bf != null) {
			bf.doClose();
			bf.dispose();
		}
		if (_propertyLibraryFrame != null) {
			LXPropertyListLibraryFrame plf = _propertyLibraryFrame;
			plf.doClose(false);
			plf.dispose();
		}
		doc.layers().closeAllSectionFrames();
		doc.reports().closeAllReports();
		doc.closeModelFrame();
		tabOrganizer.resetTabs();
		_document = null;
	}

	@Override
	public String documentExtension() {
		return "lxxplot";
	}

	@Override
	public File defaultFileForSave() {
		if (documentFile() != null) return documentFile();
		return new File(GlobalResource.getResource("untitledName") + ".lxxplot");
	}

	@Override
	public void setDocumentFile(File f) {
		super.setDocumentFile(f);
		updateTitles();
	}

	/** Close acts on the current tab; only on the Plot tab does it close the document. */
	@Override
	public void doClose() {
		if (tabOrganizer.tabPane().getSelectedIndex() > 0) tabOrganizer.closeCurrentTab();
		else super.doClose();
	}

	public void saveFile() {
		doSave();
	}

	@Override
	public void startupHasCompleted() {
		if (startupFilePath != null) openFile(new File(startupFilePath));
	}

	/** Keeps the window's bounds with the properties. */
	@Override
	public void saveProperties() {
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
			doc.layers().addLayer(new LXLayer(en.nextElement(), doc.layers()));
		}
		doc.layers().connectKeyEntries();
		doc.layers().connectPositions();
		inspector().layersChanged();
		mainView().repaint();
		setWantsSave(true);
	}

	//////////////////////////////////////////////////////////////////////////////
	//	Menus

	/** Each menu is built by its own method and added here in menu bar order. */
	@Override
	public void initApplicationMenus() {
		getJMenuBar().add(initFileMenu());
	}

	@Override
	public JMenu initFileMenu() {
		JMenu m = super.initFileMenu();
		m.add(new JSeparator());
		jmiImportOSCEOSPatch.setText(GlobalResource.getResource("importOSCEOSPatchItem"));
		jmiImportOSCEOSPatch.setEnabled(false);	// enabled by the beam frame while OSC targets EOS
		jmiImportOSCEOSPatch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LXOSCInterface.sharedOSCInterface().doImportEOSPatch();
			}
		});
		m.add(jmiImportOSCEOSPatch);
		m.add(new JSeparator());
		m.add(menuItemFromAcceleratedAction(quitAction));
		return m;
	}

	/** Re-syncs the View menu after a user view is applied; the View menu is not built yet. */
	public void setupMenusForViewOptions() {
	}

	/** Re-syncs preference-driven menu items; none exist yet. */
	public void updateMenusForPreferences() {
	}

	/** Enables the zoom items; none exist yet. */
	public void updateMenusForZoom() {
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
			Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
			LXView v = (w instanceof LXSectionFrame) ? ((LXSectionFrame)w).sectionView() : tabOrganizer.currentTabContext().view();
			LXSelectionManager sm = v.selectionManager();
			if (command.equals("moveForwardItem")) sm.bringForward();
			else if (command.equals("moveBackwardItem")) sm.bringBackward();
			else if (command.equals("sendToLayerItem")) sm.sendToLayer();
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	//	View and selection updates

	/** Sizes the view to the world at the current zoom; the document is null while it is built. */
	public void updateMainViewSize() {
		mainView().updateSizeForDocument();
		mainView().revalidate();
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
		inspector().selectionChange();
		if (_beampanel != null) _beampanel.selectionChange();
	}

	/** Undo and redo share the main view's undo manager, so open section windows follow it. */
	public void setUndoStatus(boolean canUndo, boolean canRedo) {
		LXLayerManager lm = document().layers();
		LXSectionLayer[] sections = { lm.frontSectionLayer(), lm.sideSectionLayer() };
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
		if (b) toolbar().setToolsTo3D(); else toolbar().setToolsTo2D();
	}

	/** 1 text area, 2 channel field, 3 circuit field, else a plain text field. */
	public int textToolMode() { return _textToolMode; }
	public void setTextToolMode(int m) { _textToolMode = m; }

	public void showRulers() { setShowingRulers(true); }
	public void hideRulers() { setShowingRulers(false); }
	public void showCoordinates() { setShowingRulers(true); }
	public void dontShowCoordinates() { setShowingRulers(false); }

	void setShowingRulers(boolean b) {
		document().lxviewSettings().setShowRulers(b);
		mainScrollPane().setShowingRulers(b);
		mainScrollPane().updateRulers();
	}

	public PageFormat getPageFormat() { return _pageFormat; }
	public void setPageFormat(PageFormat pf) { _pageFormat = pf; }

	public float getFloatProperty(String key, float def) {
		String s = getProperty(key);
		if (s == null) return def;
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public String imageFileFormat() {
		return getProperty("imageFileFormat", "png");
	}

	//////////////////////////////////////////////////////////////////////////////
	//	Tabs

	public void tabSelectionChanged(LXTabContext ctx) {
		if (ctx instanceof LXReportController) ((LXReportController)ctx).tabSelected();
		else if (ctx instanceof LXSectionController) ((LXSectionController)ctx).tabSelected();
	}

	public void addReportTab(LXReport r) {
		LXReportController c = new LXReportController(this, r);
		tabOrganizer.addTab(r.title(), c.initComponents(), c);
		c.tabAdded();
		tabOrganizer.selectLastTab();
	}

	public void reloadReportTab() {
		LXTabContext ctx = tabOrganizer.currentTabContext();
		if (ctx instanceof LXReportController) ((LXReportController)ctx).report().reloadReport();
	}

	/** Shows the side (true) or front section: its window if it has one, else its tab. */
	public void showSectionController(boolean side) {
		LXSectionLayer sl = side ? document().layers().sideSectionLayer() : document().layers().frontSectionLayer();
		if (sl.sectionFrame() != null) {
			sl.sectionFrame().toFront();
			return;
		}
		JTabbedPane tp = tabOrganizer.tabPane();
		for (int i = 1; i < tp.getTabCount(); i++) {
			LXTabContext ctx = ((LXButtonTabComponent)tp.getTabComponentAt(i)).getContext();
			if (ctx instanceof LXSectionController && ((LXSectionController)ctx).sectionLayer() == sl) {
				tp.setSelectedIndex(i);
				return;
			}
		}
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
		if (document().notes() == null) document().setNotes(new CJTNotes());
		_notesFrame = new CJTNotesFrame(document());
	}

	public void notesFrameClosed() { _notesFrame = null; }

	public void setColladaFrame(LXColladaExporterFrame cf) { _colladaFrame = cf; }

	public void doExportCollada(LXColladaExporterFrame cef) {
		File f = Choose_File_To_Save(exportFile(".dae"), this);
		if (f != null) document().writeFacesToColladaFile(f.getPath(), cef);
	}

	public void doExportBeamsToCollada() {
		File f = Choose_File_To_Save(exportFile("_beams.dae"), this);
		if (f != null) document().writeBeamsToDAEFile(f.getPath());
	}

	/** The document's name with suffix in place of its extension. */
	File exportFile(String suffix) {
		return new File(CTStringUtil.pathDeletingExtension(defaultFileForSave().getName()) + suffix);
	}

	public void saveBufferedImage(BufferedImage bi, String format, String name) {
		File f = Choose_File_To_Save(new File(name + "." + format.toLowerCase()), this);
		if (f == null) return;
		try {
			if (!ImageIO.write(bi, format, f)) JOptionPane.showMessageDialog(this, GlobalResource.getResource("saveErrorMessage") + "\n" + f.getPath());
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, GlobalResource.getResource("saveErrorMessage") + "\n" + e);
		}
	}

	public void setPrefs(LXPreferencesFrame p) { _prefs = p; }

	public void checkForUpdate(boolean interactive, LXPreferencesFrame pf) {
		if (interactive) JOptionPane.showMessageDialog(pf, GlobalResource.getResource("updateCheckUnavailable"));
	}

	public void setPropertyLibraryFrame(LXPropertyListLibraryFrame f) { _propertyLibraryFrame = f; }

	public String titleForEditingPropertyListLibrary(int lib) {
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
		propertyListLibraryForEditing(lib).setProperties(p);
	}

	public JMenu insertComponentMenu() {
		if (_insertComponentMenu == null) {
			_insertComponentMenu = new JMenu();
			LXComponentManager.defaultComponentManager(this).reloadComponents();
		}
		return _insertComponentMenu;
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
		return (masterFrame != null) && LXSeriesProLicense.licenseIsValid(masterFrame.proLicense());
	}

	/** Returns hasFeatures(); without them it says so and offers the license dialog. */
	public boolean checkForFeaturesAndNotify(Component parent, int reason) {
		if (hasFeatures()) return true;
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
			if (u != null && u.getProtocol().equals("jar")) {
				JarFile jf = ((JarURLConnection)u.openConnection()).getJarFile();
				String prefix = folder + "/";
				Enumeration<JarEntry> en = jf.entries();
				while (en.hasMoreElements()) {
					String n = en.nextElement().getName();
					if (n.startsWith(prefix) && n.length() > prefix.length() && n.indexOf('/', prefix.length()) < 0) names.add(n.substring(prefix.length()));
				}
			} else if (u != null) {
				String[] fl = new File(u.toURI()).list();
				if (fl != null) names.addAll(Arrays.asList(fl));
			}
		} catch (Exception e) {
			System.out.println("Could not list resources in " + folder + ": " + e);
		}
		String[] r = new String[names.size()];
		for (int i = 0; i < r.length; i++) {
			r[i] = fullPath ? "/" + folder + "/" + names.elementAt(i) : names.elementAt(i);
		}
		return r;
	}

	/** The files in dir, as names or full paths; null when dir does not exist. */
	public static String[] filePathsFromFolder(String dir, boolean fullPath) {
		File d = new File(dir);
		String[] names = d.list();
		if (names != null && fullPath) {
			for (int i = 0; i < names.length; i++) names[i] = new File(d, names[i]).getPath();
		}
		return names;
	}

	public static boolean writeFile(File f, String s) {
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
			w.write(s);
			return true;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(masterFrame, GlobalResource.getResource("saveErrorMessage") + "\n" + e);
			return false;
		}
	}
}
