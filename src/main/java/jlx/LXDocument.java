/*
 * Holds the state of one open plot: world space, view settings, document info, layers, symbol key,
 * user views, reports, notes and default info fields, all tied to the owning JLXFrame and its main
 * view. One constructor builds a fresh document from defaults. The other rebuilds it from an XML
 * root, and xmlobject writes the same sections back out, adding a JPEG preview. Most operations
 * hand off to the layer manager, the key or the frame, and then ask the frame to refresh the main
 * view size or the inspector's symbols panel. The class also answers key-owner, notes-owner, 3D
 * model and OSC callbacks, and writes patch addresses onto lights from an imported patch list.
 * Boolean preferences are stored as "y"/"n" strings in the frame's properties.
 */
package jlx;

import NorreTix.CJTNotes;
import NorreTix.CJTNotesOwner;

import CJT.GlobalResource;

import ALVIDOR.XMLObject;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import telsaria.DXF2DocumentImporter;

import lxgl.LXColladaExporter;
import lxgl.LXGLFaces;
import lxgl.LXGLLights;
import lxgl.LXGLModelFrame;
import lxgl.LXGLStudioDataProvider;

/**
 * Each implemented interface is served by delegation: key callbacks go to the layers and symbols
 * panel, GL data requests go to the layers with the beam export origin, OSC levels go to the
 * layers, and notes events go to the frame.
 */
public class LXDocument implements LXKeyOwner, LXGLStudioDataProvider, LXOSCListenerDelegate, CJTNotesOwner {

    /**
     * Written into every saved document by xmlobject. On load, a filevers value above this shows a
     * warning dialog, but parsing still goes on.
     */
    static final float CURRENT_FILE_VERSION = 4.2f;
    /**
     * Starts at the current version, is overwritten by the loaded filevers value, and is reset to
     * the current version each time xmlobject runs.
     */
    float _fileversion = CURRENT_FILE_VERSION;

    /**
     * Space kept for the title-block sidebar. It is added to the page size by
     * addOutlineToCurrentSize, halved to shift the origin in updateDocumentSize, used to place the
     * outline divider line, and returned as the fallback by lengthOfSidebarInOutlineLayer.
     */
    static final float LXLAYOUT_MIN_SIDEBAR = 200f;

    LXKey _key;
    JLXFrame _frame;
    LXLayerManager _layers;
    LXDocumentWorldSpace _world = new LXDocumentWorldSpace();
    LXDocumentViewSettingsManager _viewsettings = new LXDocumentViewSettingsManager();
    LXDocumentInfo _docinfo = new LXDocumentInfo();
    LXUserViewManager _userviewmgr;
    LXUserView _currentUserView = null;
    LXDocumentReportsManager _reports;
    LXGLModelFrame _modelFrame = null;
    /**
     * Deferred-update flag for the 3D model. updateModel only sets it, and doModelUpdate clears it
     * only when a model frame exists, so it stays true while no model frame is open.
     */
    boolean _modelNeedsUpdate = false;
    LXDefaultInfoFields _defaultFields;

    /**
     * While true, updateBeamsInAuxWindows does nothing.
     */
    boolean _suspendAuxBeamUpdates = false;

    /**
     * Set for the whole of createTitleBlock so that updateTitleBlock, if triggered while a block
     * is being built, returns without rebuilding.
     */
    boolean _creatingTitleBlock = false;
    /**
     * Re-entry guard for updateKeyEntrySelection: a nested call made while one is running returns
     * at once. Every exit path of that method must reset it, or all later calls would be ignored.
     */
    boolean _updatingKeyEntrySelection = false;
    CJTNotes _notes = null;

    /**
     * Raw text of the osx_dict element, kept as read and written back unchanged by xmlobject.
     */
    String _osxdata = null;

    /**
     * Call order matters here. The frame is needed by view() and by setSize's main-view refresh.
     * Ruler units must exist before the bounce distance is derived from them. Layers must exist
     * before initDefaultKey, because setKey calls layers().connectKeyEntries.
     */
    public LXDocument(JLXFrame frame) {
        super();
        _frame = frame;
        view().resetZoom();
        setSize(540, 720);
        // The origin is placed at the page centre: 270 and 360 are half of the 540 by 720 size
        // just set.
        world().setOriginX(270);
        world().setOriginY(360);
        world().initRulerUnits();
        // Must come before initDefaultKey; setKey reaches into the layer manager, which would
        // still be null otherwise.
        initLayers();
        initDefaultKey();
        initUserViews();
        viewSettings().initBounceDistanceWithRulerUnits(world().rulerUnits());
        _reports = new LXDocumentReportsManager(this);
        _defaultFields = new LXDefaultInfoFields();
    }

    /**
     * Rebuilds a saved document section by section from the XML root r. Each optional section
     * falls back to the same defaults the plain constructor uses. Layers are read before the key,
     * and the key before user views, so each later step finds the earlier parts in place.
     */
    public LXDocument(JLXFrame frame, XMLObject r) {
        super();
        _frame = frame;
        view().resetZoom();

        // Created before parsing so that the reports and default_fields sections below have
        // objects to fill.
        _reports = new LXDocumentReportsManager(this);
        _defaultFields = new LXDefaultInfoFields();

        // With no filevers child, _fileversion keeps its initial CURRENT_FILE_VERSION value.
        XMLObject xo = r.oneChildWithIdent("filevers");
        if (xo != null) {
            setFileVersion(xo.getFloatData());
        }

        if (_fileversion > CURRENT_FILE_VERSION) {
            JOptionPane.showMessageDialog(frame, "Newer file version");
        }

        // World, view settings, lx view settings and document info each pick their own children
        // out of r; unlike the later sections, they are not gated on one child existing.
        world().setupWithXMLRoot(r);

        viewSettings().setupWithXMLRoot(r);

        lxviewSettings().setupWithXMLRoot(r);

        documentInfo().setupWithXMLRoot(r);

        xo = r.oneChildWithIdent("default_fields");
        if (xo != null) {
            _defaultFields.addFieldsFromXMLObject(xo);
        }
        xo = r.oneChildWithIdent("CTNotes");
        if (xo != null) {
            setNotes(new CJTNotes(xo));
        }

        // Layers are set before the key, because setKey immediately connects key entries to the
        // layers' lights.
        xo = r.oneChildWithIdent("layers");
        if (xo != null) {
            setLayers(new LXLayerManager(xo, this));
        } else {
            initLayers();
        }
        xo = r.oneChildWithIdent("key");
        if (xo != null) {
            setKey(new LXKey(xo));
        } else {
            initDefaultKey();
        }

        xo = r.oneChildWithIdent("userviews");
        if (xo != null) {
            setUserViewManager(new LXUserViewManager(this, xo));
            // Called only after the manager exists and is stored, so it can resolve its views
            // against this document.
            userViewManager().resolveAfterUnarchiving();
        } else {
            initUserViews();
        }

        xo = r.oneChildWithIdent("current_view><userview");
        if (xo != null) {
            _currentUserView = new LXUserView(xo);
        }

        xo = r.oneChildWithIdent("reports");
        if (xo != null) {
            reports().setReportsWithXMLObject(xo);
        }

        xo = r.oneChildWithIdent("osx_dict");
        if (xo != null) {
            _osxdata = xo.getData();
        }
        // Runs last among the structural steps, after both layers and key are in place.
        layers().connectPositions();
        // Needs both layers (to find lights) and the key (for its database manager), so it must
        // follow their setup.
        updateDatabaseForDeprecations();
    }

    /**
     * Besides building the "lxplot" tree, this has side effects. It resets _fileversion to
     * current, syncs user views for archiving, and creates and keeps a "cv" current user view if
     * none existed, so later saves reuse it.
     */
    public XMLObject xmlobject() {
        XMLObject root = new XMLObject("lxplot");
        setFileVersion(CURRENT_FILE_VERSION);
        root.addChild("filevers", _fileversion);
        world().addToXMLRoot(root);
        viewSettings().addToXMLRoot(frame(), root);
        lxviewSettings().addToXMLRoot(root);
        documentInfo().addToXMLRoot(root);
        // The tab list child is written only when the frame reports a non-empty restore string.
        String trs = frame().tabOrganizer.tabRestoreString();
        if (trs.length() > 0) {
            root.addChild("tablist", trs);
        }
        root.adoptChild(key().xmlobject(true, true));
        root.adoptChild(layers().xmlobject());
        if (notes() != null) {
            root.adoptChild(notes().xmlobject());
        }
        // Must run before the manager's xmlobject so the archived user views match the current
        // state.
        userViewManager().synchForArchiving();
        root.adoptChild(userViewManager().xmlobject());
        root.adoptChild(reports().xmlobject());
        // The default_fields element is omitted when there are no fields; the loader then leaves
        // _defaultFields empty.
        if (defaultFields().numberOfFields() > 0) {
            root.adoptChild(defaultFields().xmlobject());
        }
        // An existing current view is refreshed from the document; otherwise one is built with
        // OPTION_NO_LAYERS and stored in _currentUserView.
        if (_currentUserView != null) {
            _currentUserView.prepareForSave(this);
        } else {
            _currentUserView = new LXUserView("cv", this, LXUserView.OPTION_NO_LAYERS);
        }
        XMLObject cvr = root.addChild("current_view");
        cvr.adoptChild(_currentUserView.xmlobject());

        if (_osxdata != null) {
            root.addChild("osx_dict", _osxdata);
        }

        // embed a jpeg preview of the main view
        try {
            // The preview is embedded only at zoom 2.0 or below; larger zooms skip it with a
            // console message.
            if (view().zoom() <= 2.0) {
                BufferedImage bi = view().bufferedImage();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    ImageIO.createImageOutputStream(baos);
                    if (bi instanceof RenderedImage) {
                        ImageIO.write(bi, "jpeg", baos);
                    }
                } catch (IOException ex) {
                    System.out.println("io exception image output stream");
                } catch (ClassCastException cex) {
                    System.out.println("class cast image exception");
                    cex.printStackTrace(System.out);
                }
                // If writing failed or no bytes were produced, the array is empty and no preview
                // child is added.
                byte[] b = baos.toByteArray();
                if (b.length > 0) {
                    root.addChild("preview", CTBase64Codec.encodeBytesToBase64(b));
                }
            } else {
                System.out.println("Zoom is too large to include preview");
            }
        } catch (Exception ex) {
            System.out.println("Error saving preview");
        }

        return root;
    }

    @Override
    public JLXFrame frame() {
        return (_frame);
    }

    /**
     * Every method here that takes no view argument works on the frame's main view.
     */
    public LXView view() {
        return (frame().mainView());
    }

    public LXUserViewManager userViewManager() {
        return (_userviewmgr);
    }

    public void initUserViews() {
        _userviewmgr = new LXUserViewManager(this);
    }

    public void setUserViewManager(LXUserViewManager uvm) {
        _userviewmgr = uvm;
    }

    /**
     * Does nothing for a document with no saved current view, such as one made by the plain
     * constructor. Otherwise it applies the view's options and then shows or hides the rulers to
     * match showRulers.
     */
    public void setupWithCurrentUserView() {
        if (_currentUserView != null) {
            _currentUserView.setOptionsForDocument(this);
            if (lxviewSettings().showRulers()) {
                frame().showRulers();
            } else {
                frame().hideRulers();
            }
        }
    }

    /**
     * The restore string is comma-separated tokens whose first character is a type and whose rest
     * is an index. For example "s2,r0" shows the section controller with true and then opens a tab
     * for report 0. The list is cleared afterwards, so tabs are restored once per load.
     */
    public void restoreTabs() {
        String trs = viewSettings().restoreTabList();
        if (trs != null) {
            Vector<String> rtv = CTStringUtil.substringsUsingSeperator(trs, ",");
            Enumeration<String> en = rtv.elements();
            while (en.hasMoreElements()) {
                String ts = en.nextElement();
                restore(ts.substring(0, 1), XMLObject.safeParseInt(ts.substring(1)));
            }
            viewSettings().setRestoreTabList(null);
        }
    }

    /**
     * For "s", index 1 calls showSectionController(false) and index 2 calls it with true; other
     * indexes and other types are ignored.
     */
    public void restore(String type, int index) {
        if (type.equals("s")) {
            if (index == 1) {
                frame().showSectionController(false);
            } else if (index == 2) {
                frame().showSectionController(true);
            }
        } else if (type.equals("r")) {
            LXReport r = reports().reportAtIndex(index);
            frame().addReportTab(r);
        }
    }

    /**
     * Acts only when JLXFrame.hasFeatures() is true, since testing is a local constant false.
     * Restoring the model opens the beam frame first and then the model frame; otherwise the beam
     * frame may be restored alone.
     */
    public void restoreBeamAndModelFrame() {
        boolean testing = false;
        if (JLXFrame.hasFeatures() || testing) {
            if (viewSettings().restoreModel()) {
                frame().doShowBeamFrame();
                frame().doShowModelFrame();
            } else if (viewSettings().restoreBeamFrame()) {
                frame().doShowBeamFrame();
            }
        }
    }

    public LXDocumentReportsManager reports() {
        return (_reports);
    }

    public int indexOfReport(LXReport r) {
        return (reports().indexOfReport(r));
    }

    public LXDefaultInfoFields defaultFields() {
        return (_defaultFields);
    }

    @Override
    public float fileVersion() {
        return (_fileversion);
    }

    public void setFileVersion(float fv) {
        _fileversion = fv;
    }

    public LXKey key() {
        return (_key);
    }

    /**
     * The owner back-reference is set before connectKeyEntries, so the layers can link lights to
     * the new key's entries. _layers must already be non-null.
     */
    public void setKey(LXKey k) {
        _key = k;
        k.setOwner(this);
        layers().connectKeyEntries();
    }

    /**
     * Unused entries are deleted first when asked. Each entry that addEntriesFromVector returns is
     * then passed to the layers so their lights refresh. The selected symbol is reset to index 0,
     * and the symbols panel is redrawn.
     */
    public void addEntriesFromKeyVector(Vector<LXKeyEntry> kv, boolean deleteUnused) {
        if (deleteUnused) {
            key().deleteEntriesNotInUseByLXDocument(this);
        }
        Vector<LXKeyEntry> v = key().addEntriesFromVector(kv);
        Enumeration<LXKeyEntry> en = v.elements();
        while (en.hasMoreElements()) {
            LXKeyEntry ke = en.nextElement();
            layers().updatedKeyEntry(ke);
        }
        key().setIndexOfSelectedSymbol(0);
        frame().inspector().symbolsPanel().updateSymbolPanel(key());
    }

    public void addEntriesFromKey(LXKey akey, boolean deleteUnused) {
        // Unlike a direct key().addEntriesFromKey, this path also updates layers, resets the
        // selection index and fires keyHasChanged.
        addEntriesFromKeyVector(akey.entries(), deleteUnused);
        keyHasChanged();
    }

    /**
     * The argument order is value, then key. The value is applied to the lights whose key ID
     * matches the symbol currently selected in the key, not to the on-screen selection.
     */
    public void broadcastValueForKeyToSelectedKeyID(String value, String key) {
        Vector<LXLight> v = lightsForSelectedKeyID();
        view().selectionManager().setDeviceValueForKeyInVectorOfLights(value, key, v);
    }

    public LXDatabaseManager databaseManager() {
        return (key().databaseManager());
    }

    /**
     * If any lights are returned for "chans", only a deprecation warning is printed; otherwise the
     * database manager hides the channels field.
     */
    public void updateDatabaseForDeprecations() {
        Vector<LXLight> tl = new Vector<>();
        layers().addLightsToVector(tl, true, "chans", true);
        if (tl.size() > 0) {
            System.out.println("Warning 'channels' property will not be supported in future versions.");
        } else {
            databaseManager().hideLXLightChannelsField();
        }
    }

    /**
     * The key file name comes from the frame property first, then the global resource (copied into
     * the frame property so later lookups find it there), then a fixed fallback name. It is
     * prefixed with "/keys/" and loaded from the classpath. If that load throws, the fixed
     * fallback is loaded, and an exception from that second load is not caught here.
     */
    public void initDefaultKey() {
        String rsrc_path = frame().getProperty("defaultKeyFile");
        if (rsrc_path == null) {
            rsrc_path = GlobalResource.getResource("defaultKeyFile");
            if (rsrc_path == null) {
                rsrc_path = " default.lxkey";
            } else {
                frame().setProperty("defaultKeyFile", rsrc_path);
            }
        }
        rsrc_path = "/keys/" + rsrc_path;

        LXKey dkey = null;

        try {
            dkey = LXKey.keyWithStream(getClass().getResourceAsStream(rsrc_path));
        } catch (Exception ex) {
            dkey = LXKey.keyWithStream(getClass().getResourceAsStream("/keys/ default.lxkey"));
        }

        setKey(dkey);
    }

    @Override
    public void keyHasChanged() {
        frame().inspector().symbolsPanel().keyHasChanged(key());
    }

    @Override
    public void symbolHasChanged(LXKeyEntry ke) {
        // Lights are updated from the changed entry before the symbols panel is refreshed.
        layers().updatedKeyEntry(ke);
        keyHasChanged();
    }

    @Override
    public void keyIDHasChanged(LXKeyEntry ke, String oldID) {
        // The old ID is passed so the layers can find lights still carrying it.
        layers().updatedKeyEntryID(ke, oldID);
    }

    @Override
    public void updateKeyEntrySelection(String keyID, boolean broadcast, boolean multiple) {
        if (_updatingKeyEntrySelection) {
            return;
        }
        _updatingKeyEntrySelection = true;

        LXSelectionManager sm = view().selectionManager();
        // Captured once; the Cancel branch below may turn it false, which stops any broadcast
        // later.
        boolean hasSelection = sm.selectionCount() != 0;

        boolean confirmBroadcast = true;
        // The accessory check applies only when there is a selection, broadcast is requested and a
        // concrete key ID is given.
        if (hasSelection && broadcast && keyID != null) {
            // see if we need to confirm
            LXKeyEntry ke = key().entryWithKeyID(keyID);
            // The guard flag is cleared before each early return; otherwise every later call would
            // be ignored.
            if (ke == null) {
                _updatingKeyEntrySelection = false;
                return; // key with this id is no longer in key
            }
            // An acc_loc property marks the entry as an accessory, so the user chooses between
            // adding it and changing the light type.
            Object pobj = ke.objectForKey("acc_loc");
            if (pobj != null) {
                confirmBroadcast = false;
                int result = JOptionPane.showConfirmDialog(frame(),
                        "Do you want to add an accessory to the selected light(s)?\n(Yes to add accessory or No to change type)",
                        "How do you want to handle accessory?", JOptionPane.YES_NO_CANCEL_OPTION);
                // Yes attaches the symbol to the selected lights, and the list selection is not
                // updated.
                if (result == JOptionPane.YES_OPTION) {
                    sm.addSymbolToLights(0, keyID, false, false);
                    _updatingKeyEntrySelection = false;
                    return;
                } else if (result == JOptionPane.CANCEL_OPTION) {
                    // clear the selection as well as the flag
                    sm.resetSelection();
                    hasSelection = false;
                }
            }
        }

        /**
         * List of symbols and current position have nothing to do with selection on screen. This should be set with the
         * keid passed
         */
        int i;
        // With a null keyID, the key's current selected index is kept and only shown. With an ID,
        // its index is looked up, shown and stored.
        if (keyID == null) {
            i = key().indexOfSelectedSymbol();
            frame().inspector().symbolsPanel().keySelectionChanged(i, key().entryAtIndex(i), multiple);
        } else {
            i = key().indexOfEntryWithKeyID(keyID);
            frame().inspector().symbolsPanel().keySelectionChanged(i, key().entryAtIndex(i), multiple);
            key().setIndexOfSelectedSymbol(i);
        }

        /**
         * If nothing is selected, then set the current keyID to the list selected
         */
        if (!hasSelection) {
            // With no selection, the list choice alone sets the key's selected symbol.
            key().setIndexOfSelectedSymbol(i);
        }
        // broadcast to selected lights only if hasSelection is true
        else if (broadcast) {
            boolean shouldSetSelection = true;
            // A second prompt is shown only when the accessory dialog did not already run; No
            // deselects all lights and skips the change.
            if (confirmBroadcast) {
                int result = JOptionPane.showConfirmDialog(frame(),
                        "Do you want to change the type of the selected lights?", "Change selected?.",
                        JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.NO_OPTION) {
                    sm.deselectAllSendChange(false);
                    shouldSetSelection = false;
                }
            }
            if (shouldSetSelection) {
                // Applying the "id" property to the selection is what answers the prompt's
                // change-type question.
                sm.setWithSelectionProperty(new LXSelectionProperty("id", keyID));
            }
        }
        _updatingKeyEntrySelection = false;

    }

    @Override
    public void editKeyEntryProperties(LXKey key) {
        frame().inspector().symbolsPanel().editKeyEntry(key);
    }

    /**
     * true if a light or the example light of a key block uses the key id
     */
    @Override
    public boolean includesKeyID(String kid) {
        // Lights from the layer manager are checked first, and the first match returns at once.
        Vector<LXLight> v = new Vector<>();
        layers().addLightsToVector(v, true, null, false);
        Enumeration<LXLight> en = v.elements();
        while (en.hasMoreElements()) {
            LXLight cl = en.nextElement();
            if (cl.keyID().equals(kid)) {
                return (true);
            }
        }
        // Key blocks are checked too, so an ID used only by a key block's example light still
        // counts.
        Vector<LXShape> vkb = layers().objectsWithClass(LXKeyBlock.class);
        Enumeration<LXShape> enkb = vkb.elements();
        while (enkb.hasMoreElements()) {
            LXKeyBlock ckb = (LXKeyBlock) enkb.nextElement();
            if (ckb.exampleLight != null && ckb.exampleLight.keyID().equals(kid)) {
                return (true);
            }
        }
        return (false);
    }

    /**
     * returns the key id of a gobo (type 1) or iris entry, adding one from the goboiris resource if the key has none
     */
    public String keyIDForAccessoryType(int type) {
        // Type 1 prefers "GOBOT", then "GOBO"; any other type looks for "IRIS". A shared
        // "goboiris" entry is the next choice. For example, type 2 with only "goboiris" in the key
        // returns "goboiris".
        LXKeyEntry ke = null;
        String keyidstring = null;

        if (type == 1) {
            ke = key().entryWithKeyID("GOBOT");
            if (ke != null) {
                keyidstring = "GOBOT";
            } else {
                ke = key().entryWithKeyID("GOBO");
                if (ke != null) {
                    keyidstring = "GOBO";
                }
            }
        } else {
            ke = key().entryWithKeyID("IRIS");
            if (ke != null) {
                keyidstring = "IRIS";
            }
        }
        if (keyidstring != null) {
            return (keyidstring);
        }

        if (key().entryWithKeyID("goboiris") != null) { // shared accessory key exists
            return ("goboiris");
        }

        // As a last resort, the first entry of the goboiris.lxkey resource is renamed to "GOBO" or
        // "IRIS" and merged in without deleting unused entries. The merge also resets the selected
        // symbol to 0 and refreshes the panel.
        XMLObject xo = XMLObject.readXML(getClass().getResourceAsStream("/goboiris.lxkey"), null);
        LXKey k = new LXKey(xo);
        ke = k.entryAtIndex(0);
        if (type == 1) {
            keyidstring = "GOBO";
        } else {
            keyidstring = "IRIS";
        }
        ke.setObjectForKey(keyidstring, "id");
        addEntriesFromKeyVector(k.entries(), false);
        // The ID is checked again after the merge, and null is returned if the key still lacks it.
        ke = key().entryWithKeyID(keyidstring);
        if (ke != null) {
            return (keyidstring);
        } else {
            return (null);
        }
    }

    public LXLayerManager layers() {
        return (_layers);
    }

    /**
     * The manager is pointed back at this document so its later calls reach this key and frame.
     */
    public void setLayers(LXLayerManager layers) {
        _layers = layers;
        layers.setDocument(this);
    }

    public void initLayers() {
        _layers = new LXLayerManager(this);
    }

    @Override
    public LXLayer defaultLayer() {
        if (layers().layers().size() > 0) {
            return (layers().layerAtIndex(0));
        }
        return (new LXLayer(layers()));
    }

    @Override
    public LXDocumentWorldSpace world() {
        return (_world);
    }

    /**
     * Every size setter in this group changes the world space first and then has the frame resize
     * the main view to match.
     */
    public void setSize(float w, float h) {
        world().setSize(w, h);
        frame().updateMainViewSize();
    }

    public void setSize(float w, float h, boolean setorigin, float x, float y) {
        // The layer manager is passed so the world space can act on layer contents when the origin
        // is set.
        world().setSize(w, h, setorigin, x, y, layers());
        frame().updateMainViewSize();

    }

    public void setSizeToMatchContents() {
        // Only objects in visible layers count towards the new size.
        Rectangle r = layers().boundsFromObjectsInVisibleLayers();
        world().setSizeWithRectangle(r, layers());
        frame().updateMainViewSize();
    }

    public void expandDocumentSizeToMatchContents() {
        // Bounds of all objects are combined with the current page rectangle from (0,0), and the
        // result becomes the new size.
        Rectangle r = layers().boundsFromObjects();
        Rectangle cr = new Rectangle(0, 0, (int) world().getWidth(), (int) world().getHeight());
        r = GraphicUtil.combineRectangles(r, cr);
        world().setSizeWithRectangle(r, layers());
        frame().updateMainViewSize();
    }

    /**
     * The outline layer holds a border shape at index 0 and a divider line at index 1. A missing
     * layer is created at index 0 with both shapes. An existing layer with one or no objects is
     * left alone. Example for 1000x800, vertical aspect: border at (5,5) sized 990x790; divider
     * from (795,795) to (795,5). Horizontal aspect: divider from (5,595) to (995,595).
     */
    public void addOutlineLayerWithSize(Dimension dsize) {
        final LXLayer saveCurrent = layers().currentLayer();
        LXShape borderShape = null;
        LXLineShape dividerLine = null;

        final LXLayer existing = layers().outlineLayer();
        if (existing == null) {
            final LXLayer nl = new LXLayer(layers());
            nl.setName("outline");
            nl.outline_layer = true;
            layers().addLayer(nl, 0);
            borderShape = new LXShape(nl);
            nl.addObject(borderShape);
            dividerLine = new LXLineShape(nl);
            nl.addObject(dividerLine);
        } else if (existing.objects().size() > 1) {
            borderShape = existing.objects().elementAt(0);
            dividerLine = (LXLineShape) existing.objects().elementAt(1);
            // Both shapes are dropped when the second object is not a line, so nothing is resized.
            if (!(dividerLine instanceof LXLineShape)) {
                borderShape = null;
                dividerLine = null;
            }
        }
        if (borderShape != null) {
            final Rectangle2D.Double br = new Rectangle2D.Double(0, 0, dsize.getWidth(), dsize.getHeight());
            borderShape.setLocation(5, 5);
            borderShape.setSize((float) dsize.getWidth() - 10, (float) dsize.getHeight() - 10);
            borderShape.setLocked(true);
            borderShape.setDrawFill(false);
            if (dividerLine != null) {
                // Reading this preference with a default also writes "y" into the properties when
                // it was unset.
                if (getBooleanPreference("title_block_vertical_aspect", true)) {
                    dividerLine.setStart(GraphicUtil.RectMaxX(br) - LXLAYOUT_MIN_SIDEBAR - 5.0f,
                            GraphicUtil.RectMaxY(br) - 5.0f);
                    dividerLine.setEnd(GraphicUtil.RectMaxX(br) - LXLAYOUT_MIN_SIDEBAR - 5.0f,
                            GraphicUtil.RectMinY(br) + 5.0f);
                } else {
                    dividerLine.setStart(GraphicUtil.RectMinX(br) + 5.0f,
                            GraphicUtil.RectMaxY(br) - LXLAYOUT_MIN_SIDEBAR - 5.0f);
                    dividerLine.setEnd(GraphicUtil.RectMaxX(br) - 5.0f,
                            GraphicUtil.RectMaxY(br) - LXLAYOUT_MIN_SIDEBAR - 5.0f);
                }
            }
            dividerLine.setLocked(true);
        }
        // The layer that was current on entry is restored, whatever layer adding or editing made
        // current.
        layers().setCurrentLayer(saveCurrent);
    }

    /**
     * Grows the page so the outline and sidebar fit around the current content. Vertical aspect
     * example: 540x720 becomes 750x730 (width plus 200+10, height plus 10).
     */
    public void addOutlineToCurrentSize() {
        final Dimension currentSize = world().size();
        if (getBooleanPreference("title_block_vertical_aspect", true)) {
            currentSize.width += LXLAYOUT_MIN_SIDEBAR + 10;
            currentSize.height += 10;
        } else {
            currentSize.width += 10;
            currentSize.height += LXLAYOUT_MIN_SIDEBAR + 10;
        }

        // The old value is read with the one-argument getter, so an unset preference is saved back
        // as "n" after the forced "y".
        final boolean saveOutlinePref = getBooleanPreference("create_outline_layer");
        setBooleanPreference("create_outline_layer", true);
        updateDocumentSize(currentSize);
        setBooleanPreference("create_outline_layer", saveOutlinePref);

    }

    /**
     * Tags 1 to 18 pick fixed width and height pairs; any other tag leaves both at 0. Rotated
     * swaps them, so tag 1 rotated gives 864x648.
     */
    public void selectPresetSize(int tag, boolean rotated) {
        float nw = 0.0f, nh = 0.0f;
        switch (tag) {
            case 1:
                nw = 648f;
                nh = 864f;
                break;
            case 2:
                nw = 864f;
                nh = 1296f;
                break;
            case 3:
                nw = 1296f;
                nh = 1728f;
                break;
            case 4:
                nw = 1728f;
                nh = 2592f;
                break;
            case 5:
                nw = 2592f;
                nh = 3456f;
                break;
            case 6:
                nw = 2160f;
                nh = 3024f;
                break;
            case 7:
                nw = 1872f;
                nh = 2736f;
                break;
            case 8:
                nw = 1944f;
                nh = 2808f;
                break;
            case 9:
                nw = 576f;
                nh = 792f;
                break;
            case 10:
                nw = 792f;
                nh = 1224f;
                break;
            case 11:
                nw = 1224f;
                nh = 1584f;
                break;
            case 12:
                nw = 1584f;
                nh = 2448f;
                break;
            case 13:
                nw = 2448f;
                nh = 3168f;
                break;
            case 14:
                nw = 2383f;
                nh = 3370f;
                break;
            case 15:
                nw = 1683f;
                nh = 2383f;
                break;
            case 16:
                nw = 1190f;
                nh = 1683f;
                break;
            case 17:
                nw = 841f;
                nh = 1190f;
                break;
            case 18:
                nw = 595f;
                nh = 841f;
                break;
        }
        if (rotated) {
            float tw = nh;
            nh = nw;
            nw = tw;
        }

        // The new size is compared with the world size truncated to int, and nothing is done when
        // both match.
        final boolean changed = (nw != (int) world().getWidth()) || (nh != (int) world().getHeight());
        if (changed) {
            updateDocumentSize(new Dimension((int) nw, (int) nh));
            frame().inspector().documentChange();
        }
    }

    /**
     * The origin shift is the new page centre minus the current origin. With the outline on, it
     * moves half a sidebar left (vertical aspect) or down (horizontal). Example: origin (270,360),
     * new size 750x730, vertical: x shift 375-270-100=5, y shift 365-360=5.
     */
    public void updateDocumentSize(Dimension nsize) {
        final boolean addOutlineLayer = getBooleanPreference("create_outline_layer", true);
        final Rectangle mrect = new Rectangle(0, 0, (int) nsize.getWidth(), (int) nsize.getHeight());
        float adjOriginX = (float) ((nsize.getWidth() / 2f) - world().originX());
        float adjOriginY = (float) ((nsize.getHeight() / 2f) - world().originY());
        if (addOutlineLayer) {
            if (getBooleanPreference("title_block_vertical_aspect", true)) {
                adjOriginX -= LXLAYOUT_MIN_SIDEBAR / 2f;
            } else {
                adjOriginY += LXLAYOUT_MIN_SIDEBAR / 2f;
            }
        }
        world().setSizeWithRectangle(mrect, layers(), adjOriginX, adjOriginY);
        frame().updateMainViewSize();
        if (addOutlineLayer) {
            // The outline is built after the world and view are resized, using the same requested
            // size.
            addOutlineLayerWithSize(nsize);
        }
    }

    public void setWidth(String xstr) {
        world().setWidth(xstr, layers());
        frame().updateMainViewSize();
    }

    public void setWidth(float w) {
        world().setWidth(w, layers());
        frame().updateMainViewSize();
    }

    public void setHeight(String ystr) {
        world().setHeight(ystr, layers());
        frame().updateMainViewSize();
    }

    public void setHeight(float h) {
        world().setHeight(h, layers());
        frame().updateMainViewSize();
    }

    @Override
    public CJTNotes notes() {
        return (_notes);
    }

    public void setNotes(CJTNotes notes) {
        _notes = notes;
    }

    @Override
    public void notesFrameClosed() {
        frame().notesFrameClosed();
    }

    @Override
    public void notesChanged() {
        // Any notes edit marks the frame as needing a save.
        frame().setWantsSave(true);
    }

    /**
     * Only the exact value "y" reads as true. An unset key returns false and is not written.
     */
    public boolean getBooleanPreference(String key) { // returns false if not set
        String p = frame().getProperty(key);
        if (p != null) {
            return (p.equals("y"));
        } else {
            return (false);
        }
    }

    /**
     * Unlike the one-argument form, an unset key is stored with the default value, so later reads
     * see it.
     */
    public boolean getBooleanPreference(String key, boolean default_value) { // returns supplied default if not set
        String p = frame().getProperty(key);
        if (p != null) {
            return (p.equals("y"));
        } else {
            setBooleanPreference(key, default_value);
            return (default_value);
        }
    }

    public void setBooleanPreference(String key, boolean value) {
        if (value) {
            frame().setProperty(key, "y");
        } else {
            frame().setProperty(key, "n");
        }
    }

    public boolean shouldSetTextFieldStrokeFillColors() {
        return (getBooleanPreference("auto_info_field_color"));
    }

    /**
     * The path suffix picks the importer: dxf goes to the DXF importer with the frame as delegate,
     * lxx or lxxplot goes to the frame's layer import, and pdf is rendered to an image. Anything
     * else is decoded as an image stream. Suffixes match only in all-lower or all-upper case, so
     * "plan.Dxf" is treated as an image.
     */
    public void addGraphicFromFile(File gf, Point2D.Float loc, LXView view) {
        if (gf != null) {
            final String fp = gf.getPath();

            if (fp.endsWith("dxf") || fp.endsWith("DXF")) {
                final DXF2DocumentImporter importer = new DXF2DocumentImporter();
                importer.importDXFWithDelegate(frame(), gf, frame());
                return;
            }

            if (fp.endsWith("lxx") || fp.endsWith("lxxplot") || fp.endsWith("LXXPLOT") || fp.endsWith("LXX")) {
                frame().importLXXLayersFromFile(fp);
                return;
            }

            // The bare file name is the path after the parent directory and its separator. It is
            // passed to the layers before any image is added.
            final int fpplen = gf.getParent().length();
            final String lpc = fp.substring(fpplen + 1, fp.length());

            layers().willImportImageFromFile(lpc);

            final LXLayer cl = view.currentLayer();
            if (fp.endsWith("pdf") || fp.endsWith("PDF")) {
                if (cl != null) {
                    final Image image = ICEImageImporter.importPDF(gf.getAbsolutePath());
                    if (image != null) {
                        final LXImage ni = cl.addGraphicFromImage(image, loc);
                        if (ni != null) {
                            // The original PDF bytes are kept as base64 in the new image,
                            // alongside the rendered picture.
                            ni.setEncodedPDFData(CTBase64Codec.base64FromContentsOfFile(gf));
                        }
                    }
                }
                return;
            }
            // Without a current layer in the given view, the file is ignored.
            if (cl != null) {
                FileInputStream fis;
                try {
                    fis = new FileInputStream(gf.getPath());
                } catch (FileNotFoundException ex) {
                    return;
                }
                final Image image = LXImage.imageWithInputStream(fis);
                if (image != null) {
                    cl.addGraphicFromImage(image, loc);
                }
            }
        }
    }

    public void addGraphicFromUrl(String urlstr, Point2D.Float loc, LXView view) {
        if (urlstr != null) {
            final LXLayer cl = view.currentLayer();
            if (cl != null) {
                try {
                    // Any failure, from a malformed URL to a read error, ends in the same dialog
                    // plus a console line.
                    final URL ourl = new URL(urlstr);
                    final InputStream uis = ourl.openStream();
                    final Image image = LXImage.imageWithInputStream(uis);
                    if (image != null) {
                        cl.addGraphicFromImage(image, loc);
                    }
                    uis.close();
                } catch (Exception muex) {
                    JOptionPane.showMessageDialog(frame(), "Could Not Open Image URL");
                    System.out.print(muex + "\n");
                }
            }
        }
    }

    public void addCenterLine() {
        // The vertical centre line runs through the origin's x across the full page height; the
        // horizontal one below runs through the origin's y across the full width.
        layers().currentLayer().addCenterLine(world().originX(), world().getHeight());
    }

    public void addHorizontalCenterLine() {
        layers().currentLayer().addHorizontalCenterLine(world().originY(), world().getWidth());
    }

    //////////////////////////////////////
    // key block
    //////////////////////////////////////

    public void replaceCurrentBlockWithBlock(LXGroup ekb, LXGroup kb) {
        final LXLayer ekbl = ekb.layer();
        final int i = ekbl.indexOfShape(ekb);
        final Point2D ekbcpt = GraphicUtil.centerOfRectangle(ekb.bounds());
        final Point2D kbcpt = GraphicUtil.centerOfRectangle(kb.bounds());
        kb.offsetLocation((float) (ekbcpt.getX() - kbcpt.getX()), (float) (ekbcpt.getY() - kbcpt.getY()));
        ekbl.removeObject(ekb);
        ekbl.addObject(kb, i);
    }

    /**
     * existingTitleKeyBlock(false) yields the key block. A fresh block is positioned for the
     * outline. A replacement is scaled into the old bounds and left there when
     * title_keyblock_update_keeps_size is "y". Otherwise it is repositioned only if an outline
     * layer exists, else it keeps the old centre.
     */
    public void createKeyBlock() {
        final LXGroup ekb = layers().existingTitleKeyBlock(false);
        final LXGroup kb = LXKeyBlock.keyBlockWithLXDocument(this, (LXKeyBlock) ekb);
        boolean shouldPosition = false;
        if (kb != null) {
            shouldPosition = true;
            kb.createPath();
            if (ekb != null) {
                if (getBooleanPreference("title_keyblock_update_keeps_size")) {
                    kb.scaleObjectFromRectToRect(kb.bounds(), ekb.bounds());
                    shouldPosition = false;
                } else {
                    final LXLayer ol = layers().outlineLayer();
                    if (ol == null) {
                        shouldPosition = false;
                    }
                }
                replaceCurrentBlockWithBlock(ekb, kb);
            } else {
                layers().currentLayer().addObject(kb);
            }
        }
        if (shouldPosition) {
            positionKeyBlockForOutline((LXKeyBlock) kb);
        }
    }

    ////////////////////////////
    // title block
    ////////////////////////////

    public void createTitleBlock() {
        _creatingTitleBlock = true;
        boolean shouldPosition = true;
        final LXGroup ekb = layers().existingTitleKeyBlock(true);
        final LXGroup kb = LXTitleBlock.titleBlockWithLXDocument(this, (LXTitleBlock) ekb);
        if (kb != null) {
            kb.createPath();
            if (ekb != null) {
                if (getBooleanPreference("title_keyblock_update_keeps_size")) {
                    kb.scaleObjectFromRectToRect(kb.bounds(), ekb.bounds());
                    shouldPosition = false;
                }
                replaceCurrentBlockWithBlock(ekb, kb);
            } else {
                layers().currentLayer().addObject(kb);
            }
        }
        if (shouldPosition && kb != null) {
            positionTitleBlockForOutline((LXTitleBlock) kb);
        }
        _creatingTitleBlock = false;
    }

    public void positionTitleBlockForOutline(LXTitleBlock tb) {
        final Point2D.Float vcr = new Point2D.Float(0, 0);
        // The static helper fills vcr with an offset when it can place the block by the outline.
        // Otherwise the offset centres the block in the view bounds; for example, block centre
        // (100,50) and view centre (400,300) give (300,250).
        final boolean placedByOutline = LXTitleBlock.positionTitleBlockAccordingToOutline(tb, this, vcr);
        if (!placedByOutline) {
            final Point2D ocr = GraphicUtil.centerOfRectangle(tb.bounds());
            final Point2D pvcr = GraphicUtil.centerOfRectangle(view().getBounds());
            vcr.x = (float) (pvcr.getX() - ocr.getX());
            vcr.y = (float) (pvcr.getY() - ocr.getY());
        }
        tb.offsetLocation(vcr.x, vcr.y);
    }

    public void positionExistingTitleBlockForOutline() {
        final LXGroup etb = layers().existingTitleKeyBlock(true);
        if (etb != null) {
            positionTitleBlockForOutline((LXTitleBlock) etb);
        }
    }

    /**
     * Only rebuilds an existing title block and never creates one. It is skipped entirely while
     * createTitleBlock is running.
     */
    public void updateTitleBlock() {
        if (!_creatingTitleBlock) {
            final LXGroup ekb = layers().existingTitleKeyBlock(true);
            if (ekb != null) {
                final LXGroup kb = LXTitleBlock.titleBlockWithLXDocument(this, (LXTitleBlock) ekb);
                if (kb != null) {
                    kb.createPath();
                    if (ekb != null) {
                        if (getBooleanPreference("title_keyblock_update_keeps_size")) {
                            kb.scaleObjectFromRectToRect(kb.bounds(), ekb.bounds());
                        }
                        replaceCurrentBlockWithBlock(ekb, kb);
                    }
                }
            }
        }
    }

    /////////////////////////////
    // key block
    /////////////////////////////

    public void positionKeyBlockForOutline(LXKeyBlock kb) {
        final Point2D.Float vcr = new Point2D.Float(0, 0);
        // When outline placement fails, the block is centred on the page middle (half the world
        // width and height), not on the view.
        final boolean placedByOutline = LXKeyBlock.positionKeyBlockAccordingToOutlineInDocument(kb, this, vcr);
        if (placedByOutline) {
            kb.offsetLocation(vcr.x, vcr.y);
        } else {
            final float cx = world().getWidth() / 2f;
            final float cy = world().getHeight() / 2f;
            kb.centerOnPoint(new Point2D.Float(cx, cy));
        }
    }

    public void positionExistingKeyBlockForOutline() {
        final LXGroup ekb = layers().existingTitleKeyBlock(false);
        if (ekb != null) {
            positionKeyBlockForOutline((LXKeyBlock) ekb);
        }
    }

    /**
     * Measures the sidebar from the outline layer's divider. A vertical line gives the border's
     * right edge minus the line x, and a horizontal one gives the bottom edge minus the line y.
     * For example, a border ending at x=995 and a line at x=795 give 200.
     */
    public float lengthOfSidebarInOutlineLayer() {
        final LXLayer ol = layers().outlineLayer();
        if (ol != null && ol.objects().size() > 1) {
            final LXLineShape sidebarLine = (LXLineShape) ol.objects().elementAt(1);
            // An exact class match is required, so subclasses of LXLineShape fall through to the
            // 200 fallback, as do diagonal lines.
            if (sidebarLine.getClass() == LXLineShape.class) {
                final Rectangle outlineBounds = ol.objects().elementAt(0).bounds();
                if (sidebarLine.end().x == sidebarLine.start().x) {
                    return ((GraphicUtil.RectMaxX(outlineBounds) - sidebarLine.end().x));
                } else if (sidebarLine.end().y == sidebarLine.start().y) {
                    return ((GraphicUtil.RectMaxY(outlineBounds) - sidebarLine.end().y));
                }
            }
        }
        return (LXLAYOUT_MIN_SIDEBAR);
    }

    ////////////////////////////
    // ruler block
    ////////////////////////////

    public void createRulerBlock() {
        final LXGroup rb = LXRulerBlock.rulerBlockWithLXDocument(this);
        if (rb != null) {
            layers().currentLayer().addObject(rb);
        }
    }

    public LXDocumentInfo documentInfo() {
        return (_docinfo);
    }

    public LXDocumentViewSettingsManager viewSettings() {
        return (_viewsettings);
    }

    public LXViewSettingsModel lxviewSettings() {
        return (viewSettings().lxviewSettings());
    }

    public void setOverrideColor(boolean bw) {
        // The view is repainted at once so the colour override shows without waiting for another
        // change.
        viewSettings().setOverrideColor(bw);
        view().repaint();
    }

    public boolean reshapePathsMode() {
        return (view().reshapePaths());
    }

    public void copyToClipboard() {
        final LXSelectionManager sm = view().selectionManager();
        if (sm.selectionCount() > 0) {
            // Does nothing with an empty selection. The serialized selection goes to the system
            // clipboard, and the view's last click is set to (-1,-1).
            final XMLObject sroot = sm.copySelection();
            if (sroot != null) {
                sroot.copyToSystemClipboard("");
                view().setLastClick(-1.0f, -1.0f);
            }
        }
    }

    public void copyToComponent() {
        LXSelectionManager sm = view().selectionManager();
        if (sm.selectionCount() > 0) {
            XMLObject sroot = sm.copySelection();
            if (sroot != null) {
                // The same selection XML as the clipboard copy is stored through the frame's
                // default component manager.
                LXComponentManager.defaultComponentManager(frame()).saveComponent(sroot);
            }
        }
    }

    /**
     * Expects an lx_clip root with optional key and shapes children. Key entries are merged
     * straight into the key before shapes are pasted. That skips the layer updates and selection
     * reset done by addEntriesFromKeyVector, but the symbols panel is refreshed.
     */
    public void pasteFromXML(XMLObject xr, LXView view) {
        if (xr != null) {
            XMLObject kroot = xr.queryOne("<lx_clip><key>");
            if (kroot != null) {
                LXKey pkey = new LXKey(kroot);
                key().addEntriesFromKey(pkey);
                frame().inspector().symbolsPanel().updateSymbolPanel(key());
            }
            XMLObject sroot = xr.queryOne("<lx_clip><shapes>");
            if (sroot != null) {
                view.pasteObjectsFromXML(sroot);
            }
        }
    }

    public void pasteFromXML(XMLObject xr) {
        pasteFromXML(xr, view());
    }

    /**
     * Tries three sources in order: a file list, then lx XML text, then an image or path string. A
     * non-null file list ends the paste even if it is empty. UnsupportedFlavorException means the
     * flavor is absent and is not logged.
     */
    public void pasteFromClipboard(LXView view) {
        final Clipboard pb = Toolkit.getDefaultToolkit().getSystemClipboard();
        List<File> l;
        if (pb != null) {
            try {
                l = (List<File>) pb.getContents(this).getTransferData(DataFlavor.javaFileListFlavor);
                if (addGraphicsFromFileList(l, new Point2D.Float(0, 0), view)) {
                    return;
                }
            } catch (Exception ex) {
                if (!(ex instanceof UnsupportedFlavorException)) {
                    System.out.print("Clipboard exception\n" + ex + "\n");
                }
            }
            XMLObject xr = XMLObject.rootFromSystemClipboard(null);
            if (xr != null) {
                pasteFromXML(xr, view);
            } else {
                pasteImageFromClipboard(view);
            }
        }
    }

    public void pasteFromClipboard(LXTabContext context) {
        pasteFromClipboard(context.view());
    }

    /**
     * Each file is placed 10 units down and right of the last, so from (0,0) the third file lands
     * at (20,20). Returns true for any non-null list.
     */
    public boolean addGraphicsFromFileList(List<File> l, Point2D.Float loc, LXView view) {
        ListIterator<File> li;
        final Point2D.Float lpt = new Point2D.Float((float) loc.getX(), (float) loc.getY());
        if (l != null) {
            li = l.listIterator();
            while (li.hasNext()) {
                final File cf = li.next();
                addGraphicFromFile(cf, lpt, view);
                lpt.setLocation(lpt.getX() + 10, lpt.getY() + 10);
            }
            return (true);
        }
        return (false);
    }

    /**
     * An image on the clipboard is added at (0,0) to the view's current layer. Otherwise the text
     * is split on whitespace: tokens naming existing files are collected and added as a batch, and
     * other tokens are tried as URLs one by one.
     */
    public void pasteImageFromClipboard(LXView view) {
        final Clipboard pb = Toolkit.getDefaultToolkit().getSystemClipboard();
        boolean didimport = false;
        if (pb != null) {
            Image pbdata;
            try {
                pbdata = (Image) pb.getContents(this).getTransferData(DataFlavor.imageFlavor);
                if (pbdata != null) {
                    view.currentLayer().addGraphicFromImage(pbdata, new Point2D.Float(0, 0));
                    didimport = true;
                }
            } catch (Exception ex) {
                if (!(ex instanceof UnsupportedFlavorException)) {
                    System.out.print("Clipboard exception\n" + ex + "\n");
                }
            }
        }

        if (!didimport) {
            try {
                final String str = (String) pb.getContents(this).getTransferData(DataFlavor.stringFlavor);
                if (str != null) {
                    final Vector<File> files = new Vector<>();
                    final StringTokenizer tokens = new StringTokenizer(str);
                    while (tokens.hasMoreTokens()) {
                        final String fileString = tokens.nextToken();
                        final File newfile = new File(fileString);

                        if (newfile.exists()) {
                            files.add(newfile);
                        } else {
                            System.out.print("file does not exist " + fileString + "\n");
                            final URL fileURL = new URL(fileString);
                            if (fileURL != null) {
                                addGraphicFromUrl(fileURL.toExternalForm(), new Point2D.Float(0, 0), view);
                            }
                        }
                    }
                    if (files.size() > 0) {
                        addGraphicsFromFileList(files, new Point2D.Float(0, 0), view);
                    }
                    return;
                }
            } catch (Exception ex) {
                if (!(ex instanceof UnsupportedFlavorException)) {
                    System.out.print("Clipboard exception\n" + ex + "\n");
                }
            }
        }
    }

    public Vector<LXLight> lights() {
        final Vector<LXLight> v = new Vector<>();
        // Gathers lights through the layer manager with flags false, null and false; compare
        // eosConsoleData, which passes the named constants.
        layers().addLightsToVector(v, false, null, false);
        return (v);
    }

    public Vector<LXShape> selection() {
        final Vector<LXShape> v = view().selectionManager().selection();
        return (v);
    }

    /**
     * Filters the main view's current selection down to LXLight instances; selectedLines does the
     * same for lines.
     */
    public Vector<LXLight> selectedLights() {
        final Vector<LXLight> v = LXLayer.objectsWithClassFromVector(LXLight.class,
                view().selectionManager().selection());
        return (v);
    }

    public Vector<LXLineShape> selectedLines() {
        final Vector<LXLineShape> v = LXLayer.objectsWithClassFromVector(LXLineShape.class,
                view().selectionManager().selection());
        return (v);
    }

    public Vector<LXShape> shapes() {
        return (layers().objectsWithClass(LXShape.class));
    }

    public Vector<LXShape> positions() {
        return (layers().objectsWithClass(LXPosition.class));
    }

    public void deleteEmptyObjects() {
        // The selection is cleared, with a change notice, before empty objects are deleted from
        // the layers.
        view().selectionManager().deselectAllSendChange(true);
        layers().deleteEmptyObjects();
    }

    /**
     * The key's selected symbol sets the ID, so this list follows the symbols panel, not the
     * on-screen selection.
     */
    public Vector<LXLight> lightsForSelectedKeyID() {
        Vector<LXLight> v = new Vector<>();
        String skid = key().keyIDOfSelectedSymbol();
        layers().addLightsToVectorForKeyID(v, true, skid);
        return (v);
    }

    /////////////////////

    public String getUniverseSeparator() {
        // The frame property is used first. Otherwise the global resource value is copied into the
        // frame property and returned.
        String usep;
        usep = frame().getProperty("universeSeparator");
        if (usep == null) {
            usep = GlobalResource.getResource("universeSeparator");
            frame().setProperty("universeSeparator", usep);
        }
        return (usep);
    }

    ///////////////////
    // export to EOS //
    ///////////////////

    /**
     * returns tab separated channel data for the EOS console
     */
    public String eosConsoleData() {
        // The header row is written first with CRLF endings, then each light appends its own
        // tab-separated row. Lights come from visible layers only, with any key ID, including
        // empty ones.
        final StringBuffer sb = new StringBuffer("Channel\tAddress\tDevice Type\tInstrument Type\tPurpose\tColor\r\n");
        final Vector<LXLight> tl = new Vector<>();
        layers().addLightsToVector(tl, LXLayerManager.VISIBLE_LAYERS_ONLY, LXLayerManager.MATCH_ANY_KEY_ID,
                LXLayerManager.INCLUDE_EMPTY);
        final Enumeration<LXLight> en = tl.elements();
        while (en.hasMoreElements()) {
            final LXLight cl = en.nextElement();
            cl.addToEOSConsoleData(sb);
        }
        return (sb.toString());
    }

    public XMLObject eosMagicSheet(int symbolMode, String symdirpath) {
        // The viewport, background and version attributes are fixed values; only the ITEMLIST
        // contents depend on the document's layers, symbol mode and symbol directory path.
        final XMLObject root = new XMLObject("MAGICSHEET");
        root.addAttributeChild("SHOWFILE_VERSION", "89");
        final XMLObject viewx = root.addChild("VIEW");
        final XMLObject vportx = viewx.addChild("VIEWPORT");
        vportx.addAttributeChild("POSY", "-1000");
        vportx.addAttributeChild("POSX", "-1000");
        vportx.addAttributeChild("WIDTH", "2000");
        vportx.addAttributeChild("HEIGHT", "2000");
        vportx.addAttributeChild("SCALE", "1.0");

        final XMLObject bgndx = viewx.addChild("BACKGROUND");
        bgndx.addAttributeChild("MODE", "0");
        bgndx.addAttributeChild("STARTCOLOR", "4278190080");

        final XMLObject etcscnx = root.addChild("ETCGRAPHICSSCENE");
        final XMLObject itemsx = etcscnx.addChild("ITEMLIST");
        layers().addToEOSMagicSheetItems(itemsx, symbolMode, symdirpath);
        return (root);
    }

    ///////////////

    // skipped while _suspendAuxBeamUpdates is set

    public void updateBeamsInAuxWindows() {
        // The 3D model is only marked for a deferred update here, while the section frames are
        // repainted at once.
        if (!_suspendAuxBeamUpdates) {
            updateModel();
            layers().repaintAllSectionFrames();
        }
    }

    public LXPoint3d originForBeamExport() {
        // The export origin is derived by the view settings from the world origin, so every beam
        // and face export below shares one reference point.
        return (viewSettings().originForBeamExportWithWorldOrigin(world().originX(), world().originY()));
    }

    public void addBeamsToColladaExporter(LXColladaExporter exporter) {
        // Because the local flag is constant true, options is always 2 when passed to the layers.
        int options = 0;
        final boolean fcollada_targets = true;
        if (fcollada_targets) {
            options += 2;
        }
        layers().addBeamsToColladaExporter(exporter, originForBeamExport(), options);
    }

    public void writeBeamsToDAEFile(String file) {
        // The exporter's asset, lights library, visual scene and scene are created in that order
        // before beams are added and the file is written.
        final LXColladaExporter exporter = new LXColladaExporter();
        exporter.createTopAsset();
        exporter.createLightsLibrary();
        exporter.createVisualScene();
        exporter.createScene();
        addBeamsToColladaExporter(exporter);
        exporter.writeToFile(file);
    }

    public LXGLFaces lxglfaces() {
        final LXGLFaces faces = new LXGLFaces();
        final LXPoint3d pt = originForBeamExport();
        // This call passes an extra 0 to writeToGLFaces, while writeObjectsToLXGLFaces uses the
        // two-argument form.
        layers().writeToGLFaces(faces.faces(), pt, 0);
        return (faces);
    }

    public void writeFacesToColladaFile(String fn, LXColladaExporterFrame cef) {
        final LXGLFaces faces = lxglfaces();
        LXColladaExporter exporter;
        // With beams, the exporter gets this document as an extra argument. Without them, the
        // scene is created here explicitly before writing.
        if (layers().hasBeams()) {
            exporter = LXColladaExporter.exporterWithFaces(cef, faces, null, this);
        } else {
            exporter = LXColladaExporter.exporterWithFaces(cef, faces, null);
            exporter.createScene();
        }
        exporter.writeToFile(fn);
    }

    public LXGLModelFrame modelFrame() {
        return (_modelFrame);
    }

    public void setModelFrame(LXGLModelFrame mf) {
        _modelFrame = mf;
        // The frame is told whether the beam pane now shows a model, based only on whether mf is
        // null.
        frame().beamPaneShowingModel(_modelFrame != null);
    }

    public void closeModelFrame() {
        if (_modelFrame != null) {
            // Only asks the frame to close; _modelFrame itself is not cleared here.
            _modelFrame.close();
        }
    }

    public void updateModel() {
        _modelNeedsUpdate = true;
    }

    public void doModelUpdate() {
        // With no model frame, the flag stays set, so modelNeedsUpdate keeps reporting true.
        if (_modelFrame != null) {
            _modelNeedsUpdate = false;
            _modelFrame.updateLights();
        }
    }

    public boolean modelNeedsUpdate() {
        return (_modelNeedsUpdate);
    }

    @Override
    public void updateLXGLLights(LXGLLights lights) {
        layers().updateLXGLLights(lights, originForBeamExport());
    }

    // LXGLStudioDataProvider protocol

    @Override
    public void writeObjectsToLXGLFaces(LXGLFaces faces) {
        final LXPoint3d opt = originForBeamExport();
        layers().writeToGLFaces(faces.faces(), opt);
    }

    @Override
    public Hashtable<String, String> modelStudioDictionary() {
        // Returns null, so callers get no studio dictionary from this document.
        return (null);
    }

    /*
     * end lxgl interface
     */

    public static float weightWithString(String ws) {
        // kilograms are converted to pounds
        int ur = ws.indexOf("kg");
        // Text before "kg" is parsed and multiplied by 2.2, so "10kg" gives 22.0. Text before "lb"
        // is parsed as is. With no unit, the whole string is parsed. A unit at index 0 is not
        // counted as found.
        if (ur > 0) {
            String mws = ws.substring(0, ur);
            return (XMLObject.safeParseFloat(mws) * 2.2f);
        } else {
            ur = ws.indexOf("lb");
            if (ur > 0) {
                String mws = ws.substring(0, ur);
                return (XMLObject.safeParseFloat(mws));
            } else {
                ur = ws.indexOf("lbs");
                if (ur > 0) {
                    String mws = ws.substring(0, ur);
                    return (XMLObject.safeParseFloat(mws));
                } else {
                    return (XMLObject.safeParseFloat(ws));
                }
            }
        }
    }

    /**
     * Weights are held in pounds. Metric documents divide by 2.2 and label "kg"; others keep the
     * value and label "lb". The result is rounded to one decimal, so 22 becomes "10.0kg" and 12.34
     * becomes "12.3lb".
     */
    public String weightString(float w) {
        float cw = w;
        String us = "";
        if (!world().usesMetricSystem()) {
            us = "lb";
        } else {
            cw = w / 2.2f;
            us = "kg";
        }
        cw = Math.round(cw * 10f) / 10f;
        return (Float.toString(cw) + us);
    }

    // lxosc delegate method

    @Override
    public void velvedexReceived(Hashtable<String, Float> dict) {
        // Each OSC callback only forwards its levels to the layer manager, which finds the
        // matching lights.
        layers().setChannelLevelsFromDictionary(dict);
    }

    @Override
    public void lxchannelReceived(String chstr, float level) {
        layers().setLevelForChannel(level, chstr);
    }

    @Override
    public void lxOSCdmxReceived(LXIndexedLevelRef dref) {
        layers().setLevelFromDimmerRef(dref);
    }

    // imports from eos

    @Override
    public void processEOSPatchList(LXEOSPatchSyncList pslist) {
        /**
         * parts are lights with the same "chan" value and a "chpt" part number
         */

        final Vector<LXLight> tl = new Vector<>();
        // tl holds candidate lights, and matchingLights holds the matches for the current item.
        // Matched lights are taken out of tl so a later item cannot patch them again.
        final Vector<LXLight> matchingLights = new Vector<>();
        layers().addLightsToVector(tl, false, "chan", true);
        boolean matched;
        boolean assumedPart;
        boolean unableToPatch;
        final Enumeration<LXEOSPatchSyncItem> en = pslist.list.elements();
        while (en.hasMoreElements()) {
            final LXEOSPatchSyncItem citem = en.nextElement();
            matched = false;
            assumedPart = false;
            unableToPatch = false;
            Enumeration<LXLight> enlts = tl.elements();
            while (enlts.hasMoreElements()) {
                final LXLight cl = enlts.nextElement();
                // Lights match on an integer "chan" equal to the item's channel. A "chpt" equal to
                // the item's part matches. For a one-part item, a light with no part number (0) is
                // assumed to match. For a multi-part item, such a light is marked unable to patch.
                final int clch = XMLObject.safeParseInt(cl.infoForKey("chan"));
                if (clch == citem.channel) {
                    final String ptstr = cl.infoForKey("chpt");
                    final int cpart = XMLObject.safeParseInt(ptstr);
                    if (cpart == citem.part) {
                        matched = true;
                        matchingLights.add(cl);
                    } else if (citem.partCount == 1) {
                        if (cpart == 0) {
                            // light has no part number, treat it as matching the single part
                            matched = true;
                            matchingLights.add(cl);
                            assumedPart = true;
                        }
                    } else {
                        if (cpart == 0) {
                            unableToPatch = true;
                        }
                    }
                }
            }
            // For example, item channel 5 part 2 of 2 with a chan-5 light lacking chpt logs "Can't
            // resolve", yet any chan-5 light with chpt 2 is still patched.
            if (unableToPatch) {
                System.out.println("Can't resolve part " + citem.part + " of " + citem.partCount + ", channel "
                        + citem.channel + " -> " + citem.address);
            } else if (!matched) {
                if (citem.partCount > 1) {
                    System.out.println("Didn't find match for channel " + citem.channel + " part " + citem.part + " -> "
                            + citem.address);
                } else {
                    System.out.println("Didn't find match for channel " + citem.channel + " -> " + citem.address);
                }
            }
            if (assumedPart && (matchingLights.size() > 1)) {
                System.out.println("Multiple lights for channel " + citem.channel + " patched to -> " + citem.address);
            }
            String astr;
            // A positive address is written as the light's "dim" value; zero or less writes an
            // empty string, clearing the address.
            if (citem.address > 0) {
                astr = Integer.toString(citem.address);
            } else {
                astr = "";
            }
            enlts = matchingLights.elements();
            while (enlts.hasMoreElements()) {
                final LXLight cl = enlts.nextElement();
                cl.setInfoForKey(astr, "dim");
                tl.remove(cl);
            }
            // The match list is emptied so the next item starts fresh.
            matchingLights.removeAllElements();
        }
        System.out.println("EOS patch import complete.");
        JOptionPane.showMessageDialog(frame(), "EOS patch import complete.\nSee Help->Console Log for details.");
    }
}
