/*
 * Holds one document's view flags, beam geometry values and a string dictionary of 3D model
 * parameters, and moves part of that state to and from the document's XML. The constructor fills
 * the dictionary with defaults. setupWithXMLRoot then overlays only the tags present in the file,
 * so missing tags keep their defaults. addToXMLRoot writes the bounce distance and a model_data
 * block. Building that block first copies the open model window's geometry into the dictionary
 * through updateModelFrame. The display flags are not read or written by the XML methods here; the
 * tab list is only read.
 */
package jlx;

import CJT.StdMainFrame;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Hashtable;

import lxgl.LXGLModelFrame;

//	This model tracks view state values that need to persist to/from the file stream for a given document.

public class LXDocumentViewSettingsManager {
	//	state
	LXViewSettingsModel _viewsettings;
	//	model dictionary: saved parameters about the model need to persist from xml file
	Hashtable<String, String> _modelparams;
	
	/**
	 * Raw text of the tablist tag, kept so the tabs can be rebuilt later; null until a file
	 * supplies it.
	 */
	String _restoreTabList;		//	document tab list
	
	/**
	 * Set only from the restore_model tag read by setupModelDictionaryWithXMLObject, not from the
	 * dictionary.
	 */
	boolean _restoreModel;		//	restore model from XML file
	boolean _restoreBeamFrame;		//	restore beam panel from XML file
	
	/**
	 * Exposed through overrideColor and setOverrideColor rather than under its own name.
	 */
	boolean _bwsymbols;		//	disregard chan color preferences
	boolean _fullPDFQuality;		//	use full quality on PDF print
	boolean _disablefieldselection;		//	disable field selection to unclutter work area
	boolean _connectBeams;		//	single beam for selected positions
	
	boolean _showpointbypoint;		//	show points point-by-point
	
	boolean _showbeampaths;		//	show preview beam lines
	boolean _showaltbeampaths;		//	show alternate beam lines
	boolean _showbeamshutters;		//	show beam shutters
	boolean _showchannellevels;		//	show channel levels
	
	/**
	 * Used as the z value by beamPointWithPointUsingBeamPlane when the caller asks for the beam
	 * plane.
	 */
	float _beamPlane;		//	beam plane height
	/**
	 * A value of -1 means unset; initBounceDistanceWithRulerUnits only replaces it while it still
	 * equals -1.
	 */
	float _bounceDistance;		//	distance from target for 3d beam bounce

	float _beamTransparency;		//	transparency level for beam rendering

	int _luxnormaloption;		//	illumination normal option
	
	
	/**
	 * Beam paths are the only display flag on by default. Bounce distance starts at the -1 unset
	 * marker, and transparency starts at 0.75.
	 */
	public LXDocumentViewSettingsManager() {
		_viewsettings = new LXViewSettingsModel();
		_restoreModel = false;
		_restoreBeamFrame = false;
		
		_bwsymbols = false;
		_fullPDFQuality = false;
		_disablefieldselection = false;
		_connectBeams = false;
		
		_showpointbypoint = false;
		_showbeampaths = true;
		_showaltbeampaths = false;
		_showbeamshutters = false;
		_showchannellevels = false;
		
		
		_beamPlane = 0;
		_bounceDistance = -1;
		_beamTransparency = 0.75f;
		_luxnormaloption = 0;
		// Nulled here but replaced at once by initModelDictionary below, so after construction the
		// dictionary is non-null unless setModelDictionary is later given null.
		_modelparams = null;
		_restoreTabList = null;
		
		initModelDictionary();
	}
	
	
	//	public
	public void setupWithXMLRoot(XMLObject xr) {
		// queryOne returns null when the tag is absent, and each block then leaves the current
		// value untouched.
		XMLObject xo = xr.queryOne("<lxplot><bounced>");
		if (xo != null) {
			setBounceDistance(xo.getFloatData());
		}
		
		xo = xr.queryOne("<lxplot><model_data>");
		if (xo != null) {
			// Passes the model_data node itself; the reader queries it with paths that start at
			// that node's own tag, the same form used here from the root.
			setupModelDictionaryWithXMLObject(xo);
		}
		
		xo = xr.queryOne("<lxplot><tablist>");		//	add restore object for later
		if (xo != null) {
			setRestoreTabList(xo.getData());
		}
	}
	
	/**
	 * The bounce distance is written even while it is still the -1 marker, so an unset value
	 * round-trips as -1.
	 */
	public void addToXMLRoot(JLXFrame jf, XMLObject xr) {
		xr.addChild("bounced",bounceDistance());

		// Building this object has a side effect: if the model window is open, its current
		// geometry is stored into the dictionary first.
		xr.adoptChild(modelDictionaryXMLObject(jf));
	}

	//	accessors: view settings
	public LXViewSettingsModel lxviewSettings() { return _viewsettings; }
	
	public String restoreTabList() { return _restoreTabList; }
	public void setRestoreTabList(String rx) { _restoreTabList = rx; }
	
	public boolean restoreModel() { return _restoreModel; }
	public void setRestoreModel(boolean b) { _restoreModel = b; }
	
	public boolean restoreBeamFrame()
		{ return _restoreBeamFrame; }
	public void setRestoreBeamFrame(boolean b)
		{ _restoreBeamFrame = b; }	
	
	public boolean overrideColor() { return _bwsymbols; }
	public void setOverrideColor(boolean bw) { _bwsymbols = bw; }

	public boolean fullPDFQuality() { return _fullPDFQuality; }
	public void setFullPDFQuality(boolean bw) { _fullPDFQuality = bw; }
	
	public boolean disableFieldSelection()
		{ return _disablefieldselection; }
	public void setDisableFieldSelection(boolean df)
		{ _disablefieldselection = df; }
	

	public boolean connectBeams()
		{ return _connectBeams; }
	public void setConnectBeams(boolean b)
		{ _connectBeams = b; }	
	
	
	public boolean showPointByPoint()
		{ return  _showpointbypoint; }
	public void setShowPointByPoint(boolean b)
		{ _showpointbypoint = b; }	


	
	public boolean shouldShowBeamPaths()
		{ return _showbeampaths; }
	public void setShouldShowBeamPaths(boolean b)
		{ _showbeampaths = b; }

	public boolean shouldShowAltBeamPaths()
		{ return _showaltbeampaths; }
	public void setShouldShowAltBeamPaths(boolean b)
		{ _showaltbeampaths = b; }

	public boolean shouldShowBeamShutters()
		{ return _showbeamshutters; }
	public void setShouldShowBeamShutters(boolean b)
		{ _showbeamshutters = b; }


	public boolean showChannelLevels() { return _showchannellevels; }
	public void setShowChannelLevels(boolean b) { _showchannellevels = b; }
	
	
		
	public float beamPlane()
		{ return _beamPlane; }
	public void setBeamPlane(float f)
		{ _beamPlane = f; }
	
	public float bounceDistance()
		{ return _bounceDistance; }
	public void setBounceDistance(float f)
		{ _bounceDistance = f; }
	
	public float beamTransparency()
		{ return _beamTransparency; }
	public void setBeamTransparency(float f)
		{ _beamTransparency = f; }	

	
	/**
	 * Builds a point with z taken from the beam plane or set to 0; e.g. (3, 4, true) with a beam
	 * plane of 2.5 gives (3, 4, 2.5), while (3, 4, false) gives (3, 4, 0).
	 */
	public LXPoint3d beamPointWithPointUsingBeamPlane(float x,float y,boolean useBeamPlane) {
		if (useBeamPlane) {
			return new LXPoint3d(x,y,beamPlane());
		}
		
		return new LXPoint3d(x,y,0);
	}
	
	//	originForBeamExportWithWorldOrigin
	//	use this to get the beam plane origin where appropriate
	//	note: If use_beam_plane_for_beam_export is FALSE,
	//	then we want to ignore the beam plane set in the document
	//	and decide on the origin based on other criteria.
	//	This is set to FALSE to force it to ignore the document beam origin.
	//	To allow document origin override, set to TRUE.
	public LXPoint3d originForBeamExportWithWorldOrigin(float ox, float oy) {
		// Because this flag is fixed at false, the returned origin always has z equal to 0,
		// whatever beam plane the document holds.
		boolean use_beam_plane_for_beam_export = false;
		
		return beamPointWithPointUsingBeamPlane(ox, oy, use_beam_plane_for_beam_export);
	}

	//	initBounceDistanceWithRulerUnits
	//	sets a default bounce distance if none has been set yet
	public void initBounceDistanceWithRulerUnits(String ru) {
		// Only the exact -1 marker triggers a default, so a distance read from a file is kept. ru
		// must be non-null because equals is called on it. Inches and Scale Feet give 9 × 12 =
		// 108. Centimeters and any other unit give 3 × 37.8 = 113.4.
		if (bounceDistance() == -1) {
			if (ru.equals("Inches"))
				setBounceDistance(9.00f*12.0f);		//	9 feet in inches
			else if (ru.equals("Centimeters"))
				setBounceDistance(3.0f*37.8f);
			else if (ru.equals("Scale Feet"))
				setBounceDistance(9.00f*12.0f);		//	9 feet in inches
			else {
				setBounceDistance(3.0f*37.8f);
			}
		}		
	}
	
	
	//	LUX: Normal option
	public int illuminationNormalOption()
		{ return _luxnormaloption; }
	public void setIlluminationNormalOption(int o)
		{ _luxnormaloption = o; }
	
	
	//	accessors: model dictionary
	public Hashtable<String, String> modelDictionary() {	return _modelparams; }
	
	public void setModelDictionary(Hashtable<String, String> d)
		{ _modelparams = d; }
	
	//	initModelDictionary
	public void initModelDictionary() {
		// All values are strings: numbers as decimal text, switches as "y" or "n", and colors in
		// LXColorEntry's string form. Readers must parse them back.
		Hashtable<String, String> dict = new Hashtable<String, String>();
		
		dict.put("camera_x","0");		//	3D camera
		dict.put("camera_y","-25");
		dict.put("camera_z","6");
		dict.put("lookat_x","0");
		dict.put("lookat_y","0");
		dict.put("lookat_z","4");
		dict.put("camera_ap","45");
		
		dict.put("threshold", "75");	//	3D beam threshold
		dict.put("clamp_iris","n");		//	Clamp the iris size
		dict.put("sl_edge", "15");		//	Stage left edge for intensity
		dict.put("sr_edge","-15");		//	Stage right edge for intensity
		dict.put("us_edge","20");		//	Upstage edge
		dict.put("ds_edge","5");		//	Downstage edge
		dict.put("back_ht","20");		//	Height of the back of the 3D box
		
		dict.put("show_floor","y");		//	3D show/hide
		dict.put("show_cyc","y");
		dict.put("show_model","y");
		dict.put("show_doc_objects","y");
		
		dict.put("model_x","0");		//	3D model parameters
		dict.put("model_y","0");
		dict.put("model_z","0");
		dict.put("model_r","0");
		dict.put("stage_r","0");
		
		dict.put("LXGLmodel_name","figures");
		
		// Colors are stored through LXColorEntry.stringWithColor, so whatever reads them must use
		// the matching LXColorEntry decoding.
		dict.put("model_color",LXColorEntry.stringWithColor(Color.WHITE));
		dict.put("floor_color",LXColorEntry.stringWithColor(new Color(191,191,191)));
		dict.put("cyc_color",LXColorEntry.stringWithColor(new Color(230,230,230)));
		
		setModelDictionary(dict);
	}
	
	/**
	 * Each dictionary key is written under a tag of the same name, except camera_y and camera_z,
	 * which go out as cam_y and cam_z. The reader maps those tags back, so the two methods must
	 * change together.
	 */
	public XMLObject modelDictionaryXMLObject(JLXFrame jf) {
		XMLObject root = new XMLObject("model_data");
		
		root.addChild("camera_x",_modelparams.get("camera_x"));
		root.addChild("cam_y",_modelparams.get("camera_y"));
		root.addChild("cam_z",_modelparams.get("camera_z"));
		root.addChild("lookat_x",_modelparams.get("lookat_x"));
		root.addChild("lookat_y",_modelparams.get("lookat_y"));
		root.addChild("lookat_z",_modelparams.get("lookat_z"));
		root.addChild("camera_ap",_modelparams.get("camera_ap"));
		
		root.addChild("threshold",_modelparams.get("threshold"));
		root.addChild("clamp_iris",_modelparams.get("clamp_iris"));
		root.addChild("sl_edge",_modelparams.get("sl_edge"));
		root.addChild("sr_edge",_modelparams.get("sr_edge"));
		root.addChild("us_edge",_modelparams.get("us_edge"));
		root.addChild("ds_edge",_modelparams.get("ds_edge"));
		root.addChild("back_ht",_modelparams.get("back_ht"));
		
		root.addChild("show_floor",_modelparams.get("show_floor"));
		root.addChild("show_cyc",_modelparams.get("show_cyc"));
		root.addChild("show_model",_modelparams.get("show_model"));
		root.addChild("show_doc_objects",_modelparams.get("show_doc_objects"));
		
		
		root.addChild("model_x",_modelparams.get("model_x"));
		root.addChild("model_y",_modelparams.get("model_y"));
		root.addChild("model_z",_modelparams.get("model_z"));
		root.addChild("model_r",_modelparams.get("model_r"));
		root.addChild("stage_r",_modelparams.get("stage_r"));
		
		root.addChild("LXGLmodel_name",_modelparams.get("LXGLmodel_name"));
		root.addChild("model_color",_modelparams.get("model_color"));
		root.addChild("floor_color",_modelparams.get("floor_color"));
		root.addChild("cyc_color",_modelparams.get("cyc_color"));
		
		// updateModelFrame runs here for its side effect of refreshing the modelFrame_ keys before
		// they are written below. The else-if means restore_beam_controls is written at most once.
		if (updateModelFrame(jf)) {
			//	model controller is open, so its settings should be restored
			root.addChild("restore_model",true);
			root.addChild("restore_beam_controls",true);
		} else if (updateBeamFrame(jf)) {
			//	beam controller is open, so its settings should be restored
			root.addChild("restore_beam_controls",true);
		}
		
		String str;
		// The modelFrame_ keys exist only after updateModelFrame has run or a file supplied them,
		// so each is written only when present.
		str = _modelparams.get("modelFrame_x");
		if (str != null)
			root.addChild("modelFrame_x",_modelparams.get("modelFrame_x"));
		
		str = _modelparams.get("modelFrame_y");
		// The y value needs the height to pass through flipWindowYForScreen. If modelFrame_h is
		// missing, neither y nor h is written, though x and w still can be.
		if (str != null) {
			int 	fy,
				fh;
			
			fy = XMLObject.safeParseInt(str);
			str = _modelparams.get("modelFrame_h");
			if (str != null) {
				fh = XMLObject.safeParseInt(str);
				fy = StdMainFrame.flipWindowYForScreen(jf, fy, fh);
				root.addChild("modelFrame_y",Integer.toString(fy));
				root.addChild("modelFrame_h",_modelparams.get("modelFrame_h"));
			}
		}
		str = _modelparams.get("modelFrame_w");
		if (str != null)
			root.addChild("modelFrame_w",_modelparams.get("modelFrame_w"));
		
		return root;
	}
	
	/**
	 * Merges into the current dictionary, or a new one if it is null. Each key is overwritten only
	 * when its tag exists, so defaults set by initModelDictionary survive for absent tags.
	 */
	public void setupModelDictionaryWithXMLObject(XMLObject root) {
		Hashtable<String, String> dict;
		XMLObject xo;
		//camera
		dict = _modelparams;
		if (dict == null)
			dict = new Hashtable<String, String>();
		
		xo = root.queryOne("<model_data><camera_x>");
		if (xo != null)
			dict.put("camera_x",xo.getData());
		
		// The file tag cam_y fills the dictionary key camera_y, matching how
		// modelDictionaryXMLObject writes it; cam_z below works the same way.
		xo = root.queryOne("<model_data><cam_y>");
		if (xo != null)
			dict.put("camera_y",xo.getData());
		
		xo = root.queryOne("<model_data><cam_z>");
		if (xo != null)
			dict.put("camera_z",xo.getData());
		
		xo = root.queryOne("<model_data><lookat_x>");
		if (xo != null)
			dict.put("lookat_x",xo.getData());
		
		xo = root.queryOne("<model_data><lookat_y>");
		if (xo != null)
			dict.put("lookat_y",xo.getData());
		
		xo = root.queryOne("<model_data><lookat_z>");
		if (xo != null)
			dict.put("lookat_z",xo.getData());
		
		xo = root.queryOne("<model_data><camera_ap>");
		if (xo != null)
			dict.put("camera_ap",xo.getData());
		
		//	beam
		xo = root.queryOne("<model_data><threshold>");
		if (xo != null)
			dict.put("threshold",xo.getData());
		
		xo = root.queryOne("<model_data><clamp_iris>");
		if (xo != null)
			dict.put("clamp_iris",xo.getData());
		
		xo = root.queryOne("<model_data><sl_edge>");
		if (xo != null)
			dict.put("sl_edge",xo.getData());
		
		xo = root.queryOne("<model_data><sr_edge>");
		if (xo != null)
			dict.put("sr_edge",xo.getData());
		
		xo = root.queryOne("<model_data><us_edge>");
		if (xo != null)
			dict.put("us_edge",xo.getData());
		
		xo = root.queryOne("<model_data><ds_edge>");
		if (xo != null)
			dict.put("ds_edge",xo.getData());
		
		xo = root.queryOne("<model_data><back_ht>");
		if (xo != null)
			dict.put("back_ht",xo.getData());
		
		//	flags
		xo = root.queryOne("<model_data><show_floor>");
		if (xo != null)
			dict.put("show_floor",xo.getData());
		
		xo = root.queryOne("<model_data><show_cyc>");
		if (xo != null)
			dict.put("show_cyc",xo.getData());
		
		xo = root.queryOne("<model_data><show_model>");
		if (xo != null)
			dict.put("show_model",xo.getData());
		
		xo = root.queryOne("<model_data><show_doc_objects>");
		if (xo != null)
			dict.put("show_doc_objects",xo.getData());
		
		//	model data
		xo = root.queryOne("<model_data><model_x>");
		if (xo != null)
			dict.put("model_x",xo.getData());
		
		xo = root.queryOne("<model_data><model_y>");
		if (xo != null)
			dict.put("model_y",xo.getData());
		
		xo = root.queryOne("<model_data><model_z>");
		if (xo != null)
			dict.put("model_z",xo.getData());
		
		xo = root.queryOne("<model_data><model_r>");
		if (xo != null)
			dict.put("model_r",xo.getData());
		
		xo = root.queryOne("<model_data><stage_r>");
		if (xo != null)
			dict.put("stage_r",xo.getData());
		
		
		xo = root.queryOne("<model_data><LXGLmodel_name>");
		if (xo != null)
			dict.put("LXGLmodel_name",xo.getData());
		
		xo = root.queryOne("<model_data><model_color>");
		if (xo != null)
			dict.put("model_color",xo.getData());
		
		xo = root.queryOne("<model_data><floor_color>");
		if (xo != null)
			dict.put("floor_color",xo.getData());
		
		xo = root.queryOne("<model_data><cyc_color>");
		if (xo != null)
			dict.put("cyc_color",xo.getData());
		
		//	model frame
		xo = root.queryOne("<model_data><modelFrame_x>");
		if (xo != null)
			dict.put("modelFrame_x",xo.getData());
		xo = root.queryOne("<model_data><modelFrame_y>");
		if (xo != null)
			dict.put("modelFrame_y",xo.getData());
		xo = root.queryOne("<model_data><modelFrame_w>");
		if (xo != null)
			dict.put("modelFrame_w",xo.getData());
		xo = root.queryOne("<model_data><modelFrame_h>");
		if (xo != null)
			dict.put("modelFrame_h",xo.getData());
		xo = root.queryOne("<model_data><modelFrame_h>");
		if (xo != null)
			dict.put("modelFrame_h",xo.getData());
		
		
		// The two restore flags go to the manager's fields rather than the dictionary, and keep
		// their previous values when the tags are absent.
		xo = root.queryOne("<model_data><restore_model>");
		if (xo != null)
			setRestoreModel(xo.getBooleanData());
		
		xo = root.queryOne("<model_data><restore_beam_controls>");
		if (xo != null)
			setRestoreBeamFrame(xo.getBooleanData());
		
		// Reassigning is needed only when the dictionary was null and a new one was created;
		// otherwise it is the same object already updated in place.
		setModelDictionary(dict);
	}
	
	/**
	 * Returns whether the document's model window is open. When it is, the window's x, width,
	 * height and the y from flipWindowYForScreen are stored as strings in the dictionary. The
	 * dictionary must be non-null, since it is written to directly.
	 */
	public boolean updateModelFrame(JLXFrame jf) {
		LXGLModelFrame mf = jf.document().modelFrame();
		if (mf !=  null) {
			Point lp = mf.getLocation();
			Dimension sd = mf.getSize();
			Hashtable<String, String> dict;
			int 		fy;
			
			fy = lp.y;
			fy = StdMainFrame.flipWindowYForScreen(jf, fy, sd.height);
			
			dict = _modelparams;
			dict.put("modelFrame_x",Integer.toString(lp.x));
			dict.put("modelFrame_y",Integer.toString(fy));
			dict.put("modelFrame_w",Integer.toString(sd.width));
			dict.put("modelFrame_h",Integer.toString(sd.height));
			
			return true;
		}
		return false;
	}
	
	/**
	 * Reports only whether the frame's beam panel exists; unlike updateModelFrame it stores
	 * nothing.
	 */
	public boolean updateBeamFrame(JLXFrame jf) {
		LXBeamFrame bf = jf._beampanel;
		
		if (bf !=  null)
			return true;
		
		return false;
	}
}
