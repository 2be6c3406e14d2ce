/*
 * Captures a document's display state as a named, reusable view and writes it back to the document
 * later. The captured state is the view's rulers, grid, snap and zoom, the beam and display flags
 * of the view settings manager, the main scroll pane's visible rectangle, and per-layer visibility
 * and selectability. Views round-trip through XMLObject, where layers are stored by index rather
 * than by reference. Before writing XML, call synchForArchivingWithDocument to turn layer
 * references into indices. After reading XML, call resolveAfterUnarchivingWithDocument to turn the
 * indices back into LXLayer objects.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * <p>Description: LXUserView
 *	A LXUserView is a set of layer states and view options for a document.
 *	Note: this is not like an LXView or its controllers.  It is just a set of
 *	options that can be applied to a document.</p>
 */
public class LXUserView implements Comparable<LXUserView> {

  String _name;
  boolean _showingRulers;
  boolean	_showGrid;
  boolean _snapToGrid;
  float	_zoom;
  /**
   * Scroll origin and size of the visible rectangle. The y value is stored after flipYIfNeeded, so
   * it is in world orientation rather than viewport orientation.
   */
  float _scrlocx;
  float _scrlocy;
  float _scrollrw;
  float _scrollrh;
  boolean _overrideColor = false;
  boolean _fullPDFQuality = false;
  boolean _disablefieldselection = false;
  boolean _connectBeams = false;
  boolean _showpointbypoint = false;
  boolean _showbeampaths = true;
  boolean _showaltbeampaths = false;
  boolean _showbeamshutters = false;
  boolean _showchannellevels = false;
  float _beamPlane = 0;
  float _beamTransparency = 0.75f;
  int _luxnormaloption = 0;
  /**
   * One entry per captured layer. It must be non-null before setOptionsWithDocument runs, because
   * that method either appends to it or clears it.
   */
  Vector<LXUserLayerState> _layerstates;
  /**
   * Live layer reference, kept in step with the index in _current by the synch and resolve
   * methods. After XML loading it stays null until resolveLayerStateIndicesWithLayerManager runs.
   */
  LXLayer _currentlayer;
	int _current;

	/**
	 * When true, setOptionsForDocument applies only the layer states and leaves view, settings and
	 * scroll untouched. It is written to XML only when true, and reading leaves it false when the
	 * element is absent.
	 */
	boolean layersOnly = false;
	/**
	 * Values for the options argument of setOptionsWithDocument. Any value above OPTION_NO_LAYERS
	 * captures layer states, and only OPTION_LAYERS_ONLY sets layersOnly.
	 */
	public static int OPTION_NO_LAYERS = 0;
	public static int OPTION_ALL = 1;
	public static int OPTION_LAYERS_ONLY = 2;

  public LXUserView(String name,LXDocument doc,int options) {
    super();
    setName(name);
    // The vector is created before capture so setOptionsWithDocument has a list to fill or clear.
    setUserLayerStates(new Vector<LXUserLayerState>());
    setOptionsWithDocument(doc,options);
  }

  /**
   * Every element is optional, and a missing one leaves the field at its declared default. For
   * example, with no bmtrans element the transparency stays 0.75, and with no showbeams element
   * beam paths stay shown.
   */
  public LXUserView(XMLObject xr) {
    XMLObject xo;
    Vector<XMLObject> lsxv;
    Enumeration<XMLObject> en;
    xo = xr.queryOne("<userview><uvname>");
    if (xo != null) {
      setName(xo.getData());
    }
    xo = xr.queryOne("<userview><shorule>");
    if (xo != null) {
      setShowingRulers(xo.getBooleanData());
    }
    xo = xr.queryOne("<userview><shogrid>");
    if (xo != null) {
      setShowingGrid(xo.getBooleanData());
    }
    xo = xr.queryOne("<userview><snap>");
    if (xo != null) {
			setSnapToGrid(xo.getBooleanData());
		}
    xo = xr.queryOne("<userview><zoom>");
    if (xo != null) {
      setZoom(xo.getFloatData());
    }
    xo = xr.queryOne("<userview><scrlocx>");
    // Scroll values go straight into the fields because the class has no setters for them.
    if (xo != null) {
      _scrlocx = xo.getFloatData();
    }
    xo = xr.queryOne("<userview><scrlocy>");
    if (xo != null) {
      _scrlocy = xo.getFloatData();
    }
    xo = xr.queryOne("<userview><scrollrw>");
    if (xo != null) {
      _scrollrw = xo.getFloatData();
    }
    xo = xr.queryOne("<userview><scrollrh>");
    if (xo != null) {
      _scrollrh = xo.getFloatData();
    }
    xo = xr.queryOne("<userview><whtfl>");
    if (xo != null) {
      setOverrideColor(xo.getBooleanData());
    }
    xo = xr.queryOne("<userview><fullpdf>");
    if (xo != null) {
      setFullPDFQuality(xo.getBooleanData());
    }
    xo = xr.queryOne("<userview><disableFields>");
    if (xo != null) {
      setDisableFieldSelection(xo.getBooleanData());
    }
    xo = xr.queryOne("<userview><conbms>");
    if (xo != null) {
      setConnectBeams(xo.getBooleanData());
    }
    xo = xr.queryOne("<userview><conbms>");
    if (xo != null) {
      setConnectBeams(xo.getBooleanData());
    }
    xo = xr.queryOne("<userview><showptbypt>");
    if (xo != null) {
			setShowPointByPoint(xo.getBooleanData());
		}
    xo = xr.queryOne("<userview><showbeams>");
    if (xo != null) {
      setShouldShowBeamPaths(xo.getBooleanData());
    }
    xo = xr.queryOne("<userview><showaltbeams>");
    if (xo != null) {
      setShouldShowAltBeamPaths(xo.getBooleanData());
    }
    xo = xr.queryOne("<userview><shutters>");
    if (xo != null) {
      setShouldShowBeamShutters(xo.getBooleanData());
    }
    xo = xr.queryOne("<userview><showchanlevels>");
    if (xo != null) {
      setShowChannelLevels(xo.getBooleanData());
    }
    xo = xr.queryOne("<userview><bplane>");
    if (xo != null) {
      setBeamPlane(xo.getFloatData());
    }
    xo = xr.queryOne("<userview><bmtrans>");
    if (xo != null) {
      setBeamTransparency(xo.getFloatData());
    }
    xo = xr.queryOne("<userview><luxnormaloption>");
    if (xo != null) {
      setIlluminationNormalOption(xo.getIntData());
    }
    xo = xr.queryOne("<userview><currlay>");
    if (xo != null) {
      setIndexOfCurrentLayer(xo.getIntData());
    } else {
			setIndexOfCurrentLayer(-1);
		}
		xo = xr.queryOne("<userview><layers_only>");
		if (xo != null) {
			layersOnly = xo.getBooleanData();
		}
		// Each layerstate element builds one LXUserLayerState. The LXLayer references are attached
		// later by resolveLayerStateIndicesWithLayerManager, which drops states whose index is out
		// of range.
		setUserLayerStates(new Vector<LXUserLayerState>());
    lsxv = xr.query("<userview><laystates><layerstate>");
    if (lsxv.size() > 0) {
      en = lsxv.elements();
      while (en.hasMoreElements()) {
        XMLObject clsx = en.nextElement();
        userLayerStates().addElement(new LXUserLayerState(clsx));
      }
    }
  }

  /**
   * Tag names must match the queries in the XML constructor. currlay is written from the stored
   * index, so it is only accurate after synchLayerStateIndicesWithLayerManager has run. The
   * laystates element is omitted when there are no layer states.
   */
  public XMLObject xmlobject() {
    XMLObject root;
    XMLObject lsr;
    Enumeration<LXUserLayerState> en;

    root = new XMLObject("userview");
    root.addChild("uvname",name());
    root.addChild("shorule",showingRulers());
    root.addChild("shogrid",showingGrid());
    root.addChild("snap",snapToGrid());
    root.addChild("zoom",zoom());
    root.addChild("scrlocx",_scrlocx);
    root.addChild("scrlocy",_scrlocy);
    root.addChild("scrollrw",_scrollrw);
    root.addChild("scrollrh",_scrollrh);
    root.addChild("whtfl",overrideColor());
    root.addChild("fullpdf",fullPDFQuality());
    root.addChild("disableFields",disableFieldSelection());
    root.addChild("conbms",connectBeams());
    root.addChild("showptbypt",showPointByPoint());
    root.addChild("showbeams",shouldShowBeamPaths());
    root.addChild("showaltbeams",shouldShowAltBeamPaths());
    root.addChild("shutters",shouldShowBeamShutters());
    root.addChild("showchanlevels",showChannelLevels());
    root.addChild("bplane",beamPlane());
    root.addChild("bmtrans",beamTransparency());
    root.addChild("luxnormaloption",illuminationNormalOption());
    root.addChild("currlay",indexOfCurrentLayer());
    if (userLayerStates().size() > 0) {
      en = userLayerStates().elements();
      lsr = root.addChild("laystates");
      while (en.hasMoreElements()) {
        LXUserLayerState cls = en.nextElement();
        lsr.adoptChild(cls.xmlobject());
      }
    }
		if (layersOnly) {
			root.addChild("layers_only",layersOnly);
		}
		return root;
  }

  /**
   * Recaptures everything except layers. OPTION_NO_LAYERS also resets layersOnly to false, so the
   * resulting view carries no layer states and applies the full set of options.
   */
  public void prepareForSave(LXDocument doc) {
    setUserLayerStates(new Vector<LXUserLayerState>());
    setOptionsWithDocument(doc,OPTION_NO_LAYERS);
  }

  /**
   * Orders views by name, which the manager relies on when it sorts its list for the combo box.
   */
  public int compareTo(LXUserView other) {
    return name().compareTo(other.name());
  }

  public String toString() {
    return this.name() + " " + super.toString();
  }

  public String name() {
    return _name;
  }

  public void setName(String n) {
    _name = n;
  }

  public boolean showingRulers() {
    return _showingRulers;
  }

  public void setShowingRulers(boolean b) {
    _showingRulers = b;
  }

  public boolean showingGrid() {
    return _showGrid;
  }

  public void setShowingGrid(boolean b) {
    _showGrid = b;
  }

	public boolean snapToGrid() {
		return _snapToGrid;
	}

	public void setSnapToGrid(boolean b) {
		_snapToGrid = b;
	}

  public float zoom() {
    return _zoom;
  }

  public void setZoom(float f) {
    _zoom = f;
  }

   public boolean overrideColor() {
    return _overrideColor;
  }

  public void setOverrideColor(boolean b) {
    _overrideColor = b;
  }

  public boolean fullPDFQuality() {
    return _fullPDFQuality;
  }

  public void setFullPDFQuality(boolean bw) {
    _fullPDFQuality = bw;
  }

  public boolean disableFieldSelection() {
    return _disablefieldselection;
  }

  public void setDisableFieldSelection(boolean df) {
    _disablefieldselection = df;
  }

  public boolean connectBeams() {
    return _connectBeams;
  }

  public void setConnectBeams(boolean b) {
    _connectBeams = b;
  }

	public boolean showPointByPoint() {
	  return _showpointbypoint;
	}

	public void setShowPointByPoint(boolean b) {
	  _showpointbypoint = b;
	}

  public boolean shouldShowBeamPaths() {
    return _showbeampaths;
  }

  public void setShouldShowBeamPaths(boolean b) {
    _showbeampaths = b;
  }

  public boolean shouldShowAltBeamPaths() {
    return _showaltbeampaths;
  }

  public void setShouldShowAltBeamPaths(boolean b) {
    _showaltbeampaths = b;
  }

  public boolean shouldShowBeamShutters() {
    return _showbeamshutters;
  }

  public void setShouldShowBeamShutters(boolean b) {
    _showbeamshutters = b;
  }

  public boolean showChannelLevels() {
    return _showchannellevels;
  }

  public void setShowChannelLevels(boolean b) {
    _showchannellevels = b;
  }

  public float beamPlane() {
    return _beamPlane;
  }

  public void setBeamPlane(float f) {
    _beamPlane = f;
  }

  public float beamTransparency() {
    return _beamTransparency;
  }

  public void setBeamTransparency(float f) {
    _beamTransparency = f;
  }

  public int illuminationNormalOption() {
    return _luxnormaloption;
  }

  public void setIlluminationNormalOption(int o) {
    _luxnormaloption = o;
  }

  public int indexOfCurrentLayer() {
    return _current;
  }

  public void setIndexOfCurrentLayer(int ci) {
    _current = ci;
  }

  public LXLayer currentLayer() {
    return _currentlayer;
  }

  public void setCurrentLayer(LXLayer cl) {
    _currentlayer = cl;
  }

  public Vector<LXUserLayerState> userLayerStates() {
	  return _layerstates;
  }

  public void setUserLayerStates(Vector<LXUserLayerState> lsv) {
    _layerstates = lsv;
  }

  /**
   * The order of steps is view, view settings, layersOnly, frame scroll, then layers. For example,
   * options 2 sets layersOnly and captures one state per layer. Options 1 captures layers with
   * layersOnly false. Options 0 clears the layer states.
   */
  public void setOptionsWithDocument(LXDocument doc,int options) {
    setOptionsWithView(doc.view());
    LXDocumentViewSettingsManager vs = doc.viewSettings();
    setOverrideColor(vs.overrideColor());
    setFullPDFQuality(vs.fullPDFQuality());
    setDisableFieldSelection(vs.disableFieldSelection());
    setConnectBeams(vs.connectBeams());
		setShowPointByPoint(vs.showPointByPoint());
    setShouldShowBeamPaths(vs.shouldShowBeamPaths());
    setShouldShowAltBeamPaths(vs.shouldShowAltBeamPaths());
    setShouldShowBeamShutters(vs.shouldShowBeamShutters());
    setShowChannelLevels(vs.showChannelLevels());
    setBeamPlane(vs.beamPlane());
    setBeamTransparency(vs.beamTransparency());
    setIlluminationNormalOption(vs.illuminationNormalOption());
		layersOnly = (options == OPTION_LAYERS_ONLY) ? true : false;
    // The scroll rectangle is captured even for a layers-only view, although setOptionsForDocument
    // will not apply it.
    setOptionsWithFrame(doc,doc.frame());
		if (options > OPTION_NO_LAYERS) {
			setLayerStatesWithLayerManager(doc.layers());
		} else {
			userLayerStates().removeAllElements();
		}
	}

  /**
   * Mirror of setOptionsWithDocument. A layers-only view skips everything but the final layer
   * step, while a full view restores view settings, flags and scroll first. The layer step always
   * runs and also notifies the toolbar.
   */
  public void setOptionsForDocument(LXDocument doc) {
    if (!layersOnly) {
      setOptionsForView(doc.view(),doc.lxviewSettings());
      LXDocumentViewSettingsManager vs = doc.viewSettings();
      vs.setOverrideColor(overrideColor());
      vs.setFullPDFQuality(fullPDFQuality());
      vs.setDisableFieldSelection(disableFieldSelection());
      vs.setConnectBeams(connectBeams());
			vs.setShowPointByPoint(showPointByPoint());
      vs.setShouldShowBeamPaths(shouldShowBeamPaths());
      vs.setShouldShowAltBeamPaths(shouldShowAltBeamPaths());
      vs.setShouldShowBeamShutters(shouldShowBeamShutters());
      vs.setShowChannelLevels(showChannelLevels());
      vs.setBeamPlane(beamPlane());
      vs.setBeamTransparency(beamTransparency());
      vs.setIlluminationNormalOption(illuminationNormalOption());
      setOptionsForFrame(doc,doc.frame());
    }
    setLayersStatesForLayerManager(doc.layers());
  }


  public void setOptionsWithFrame(LXDocument doc,JLXFrame f) {
    Rectangle fr;

    // Reads the visible part of the main scroll pane in view coordinates.
    fr = f.mainScrollPane().getViewport().getViewRect();
    _scrlocx = (float)fr.getX();
    _scrlocy = (float)fr.getY();
    _scrollrw = (float)fr.getWidth();
    _scrollrh = (float)fr.getHeight();
    // stored y is kept in the world's orientation
    _scrlocy = doc.world().flipYIfNeeded(_scrlocy, _scrollrh);
  }

  public void setOptionsForFrame(LXDocument doc,JLXFrame f) {
    JLXFrame ff = f;
    float sy;
    Rectangle fr;

    // Applies the same flipYIfNeeded that setOptionsWithFrame used, which returns the stored world
    // y to view orientation. Float values are truncated to int for the Rectangle.
    sy = doc.world().flipYIfNeeded(_scrlocy, _scrollrh);
    fr = new Rectangle((int)_scrlocx, (int)sy, (int)_scrollrw, (int)_scrollrh);
    doc.view().scrollRectToVisible(fr);
    // With no frame, the scroll is still applied but the ruler setting is not.
    if (ff == null) {
      ff = JLXFrame.masterFrame;
      return;
    }
    // The rulers flag is applied by toggling the frame's coordinate display.
    if (showingRulers()) {
      ff.showCoordinates();
    } else {
      ff.dontShowCoordinates();
    }
  }

  public void setOptionsWithView(LXView v) {
    setShowingRulers(v.lxviewSettings().showRulers());
    setShowingGrid(v.lxviewSettings().drawGrid());
    setSnapToGrid(v.lxviewSettings().snapToGrid());
    setZoom(v.zoom());
  }

  public void setOptionsForView(LXView v,LXViewSettingsModel vsm) {
    vsm.setShowRulers(showingRulers());
    vsm.setDrawGrid(showingGrid());
    vsm.setSnapToGrid(snapToGrid());
    // Zoom is applied only when positive, so a view read without a zoom element (0) leaves the
    // current zoom alone. doLayout then relays out the view.
    if (zoom() > 0) {
      v.setZoom(zoom());
    }
    v.doLayout();
  }

  public void synchForArchivingWithDocument(LXDocument doc) {
    synchLayerStateIndicesWithLayerManager(doc.layers());
  }

  public void resolveAfterUnarchivingWithDocument(LXDocument doc) {
    resolveLayerStateIndicesWithLayerManager(doc.layers());
  }

  /**
   * Adds one state per layer in the manager's order and remembers the current layer by reference.
   * The index is filled in later by synchLayerStateIndicesWithLayerManager.
   */
  public void setLayerStatesWithLayerManager(LXLayerManager lmgr) {
    Enumeration<LXLayer> en;
    en = lmgr.layers().elements();
    while (en.hasMoreElements()) {
      LXLayer cl = en.nextElement();
      LXUserLayerState nuls = new LXUserLayerState(cl);
      userLayerStates().addElement(nuls);
    }
		setCurrentLayer(lmgr.currentLayer());
  }

  public void synchLayerStateIndicesWithLayerManager(LXLayerManager lmgr) {
    int cli;
    Enumeration<LXUserLayerState> en;
    // Iterates a copy so that removing states from the live vector does not disturb the
    // enumeration.
    Vector<LXUserLayerState> ulsc = (Vector<LXUserLayerState>)userLayerStates().clone();
    en = ulsc.elements();
    while (en.hasMoreElements()) {
      LXUserLayerState cls = en.nextElement();
      cli = lmgr.indexOfLayer(cls.layer());
			// States whose layer is no longer in the manager are dropped rather than saved with an
			// invalid index.
			if (cli >= 0) {
				cls.setLayerIndex(cli);
			} else {
				userLayerStates().removeElement(cls);
			}
    }
		// A current layer that has left the manager gets index -1 and its reference is cleared.
		// Without a current layer the index is also -1.
		if (currentLayer() != null) {
			cli = lmgr.indexOfLayer(currentLayer());
			setIndexOfCurrentLayer(cli);
			if (cli < 0) {
				setCurrentLayer(null);
			}
		} else {
			setIndexOfCurrentLayer(-1);
		}
  }

  public void resolveLayerStateIndicesWithLayerManager(LXLayerManager lmgr) {
    int cli;
    Enumeration en;
    Vector ulsc = (Vector)userLayerStates().clone();
    en = ulsc.elements();
    while (en.hasMoreElements()) {
      LXUserLayerState cls = (LXUserLayerState)en.nextElement();
      cli = cls.layerIndex();
      LXLayer cl = null;
      // Bounds check against the manager's layer count. For example, with 3 layers a stored index
      // of 3 or -1 yields no layer, and that state is removed.
      if ((cli >= 0) && (cli < lmgr.layers().size())) {
        cl = lmgr.layerAtIndex(cli);
      }
      if (cl != null) {
        cls.setLayer(cl);
      } else {
        userLayerStates().removeElement(cls);
      }
    }
		// The current layer is resolved the same way, and an out-of-range index leaves it null.
		cli = indexOfCurrentLayer();
		if ((cli >= 0) && (cli < lmgr.layers().size())) {
			setCurrentLayer(lmgr.layerAtIndex(cli));
		} else {
			setCurrentLayer(null);
		}
	}

  public void setLayersStatesForLayerManager(LXLayerManager lmgr) {
    int cli;
    Enumeration en;
    // Layer flags and the manager's current index are changed only when this view has layer
    // states. A view saved with OPTION_NO_LAYERS therefore leaves layers as they are.
    if (userLayerStates().size() > 0) {
      Vector ulsc = (Vector)userLayerStates().clone();
      en = ulsc.elements();
      while (en.hasMoreElements()) {
        LXUserLayerState cls = (LXUserLayerState)en.nextElement();
        if (lmgr.containsLayer(cls.layer())) {
          // Copies the saved visibility and selectability onto the live layer.
          cls.layer().setShow(cls.showLayer());
          cls.layer().setSelectable(cls.selectableLayer());
        } else {
          userLayerStates().removeElement(cls);
        }
      }
			// missing is set when the view has no current layer or its layer has left the manager.
			// Only then is the manager's current index left unchanged and the message printed.
			boolean missing = false;
			if (currentLayer() != null) {
				cli = lmgr.indexOfLayer(currentLayer());
				setIndexOfCurrentLayer(cli);
				if (cli < 0) {
					setCurrentLayer(null);
					missing = true;
				} else {
					lmgr.setCurrentIndex(cli);
				}
			} else {
				setIndexOfCurrentLayer(-1);
				missing = true;
			}
			if (missing) {
				System.out.println("Missing current layer for saved view: " + name());
			}
    }
    // Runs whether or not layer states were applied, so the toolbar's layer display is refreshed
    // after every application.
    lmgr.document().frame().toolbar().layersChanged(lmgr);
  }
}
