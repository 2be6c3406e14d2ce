/*
 * Builds a Swing window with three tabs whose fields describe extra scene content for a Collada
 * export: a model loaded from bundled resources, a floor and backdrop, and a camera. Each control
 * is seeded from the owning JLXFrame's properties, and a default is written back when a key is
 * missing. Its listener stores later changes under the same key, so the settings carry over to the
 * next time the window opens. Export All passes this frame to the owner's doExportCollada, while
 * addModelFacesToFaces and addCamera read the live field text, scale metric entries by 3.3 and
 * build geometry or a camera. Every close path runs doClose so the owner drops its reference to
 * this window.
 */
package jlx;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import lxgl.LXColladaExporter;
import lxgl.LXGLFaceColor;
import lxgl.LXGLFaces;
import lxgl.LXGLQuadFace;

/**
 * Implements LXColorChangeListener because each of the three color panels is built with this frame
 * passed in, and their reports arrive at ColorChanged.
 */
public class LXColladaExporterFrame extends JFrame implements LXColorChangeListener {
	private static final long serialVersionUID = 1L;


	/**
	 * Owning application frame. It is where every persisted setting is read and stored through
	 * getProperty and setProperty, it is the target of both export actions and of doClose, and it
	 * gives access to the document whose world decides metric handling.
	 */
	JLXFrame _myowner;
	/**
	 * Root panel with a null layout, holding the tab pane plus the export buttons and close
	 * checkbox placed below the tabs.
	 */
	JPanel _exporterpanel;
	JTabbedPane _tabs;
	/**
	 * One panel per tab, each with a null layout, so every child is placed by explicit location
	 * and size; identical coordinates on different tabs never overlap.
	 */
	JPanel _modelpanel;
	JPanel _stagepanel;
	JPanel _camerapanel;

	/**
	 * Camera position and look-at coordinates kept as typed text; they are parsed only when
	 * cameraLocation and cameraLookAt run, so any string can sit here until export.
	 */
	JTextField _jtfCameraX;
	JTextField _jtfCameraY;
	JTextField _jtfCameraZ;
	JTextField _jtfCameraLookatX;
	JTextField _jtfCameraLookatY;
	JTextField _jtfCameraLookatZ;
	JCheckBox _jcbIncludeCamera;
	
	/**
	 * Model settings: include flag, offset text for X, Y and Z, the chosen resource name and its
	 * color.
	 */
	JCheckBox _jcbIncludeModel;
	JTextField _jtfModelX;
	JTextField _jtfModelY;
	JTextField _jtfModelZ;
	/**
	 * Holds resource names from the models folder; the selected name is both persisted and used to
	 * open the model stream at export.
	 */
	JComboBox<String> _jcbModels;
	LXColorPanel _jbModelColor;

	/**
	 * Stage settings: floor width and DS extent, backdrop height and US distance, each with an
	 * include flag and color panel; addModelFacesToFaces reads all of them at export time.
	 */
	JCheckBox _jcbIncludeFloor;
	LXColorPanel _jbFloorColor;
	JTextField _jtfFloorW;
	JTextField _jtfFloorDS;
	JCheckBox _jcbIncludeBackdrop;
	LXColorPanel _jbBackdropColor;
	JTextField _jtfBackdropH;
	JTextField _jtfBackdropUS;


	/**
	 * Two export paths: Export All hands this frame to the owner, Export Beams does not; both
	 * honor the close-on-export checkbox.
	 */
	JButton _jbExport;
	JButton _jbExportBeams;
	JCheckBox _jcbCloseAfterExport;

	/**
	 * Lets the anonymous listeners below pass this frame to the owner; inside them a bare this
	 * would refer to the listener object.
	 */
	LXColladaExporterFrame _exporter = this;
	boolean inSelectionSetup = false;

	/**
	 * Property keys under which the owner stores each setting: checkbox keys hold "y" or "n",
	 * field keys hold the raw field text, color keys hold the string form from
	 * LXColorEntry.stringWithColor.
	 */
	public static String PREF_CLOSE_ON_EXPORT = "daeexport_close_on_export";
	public static String PREF_INCLUDE_MODEL = "daeexport_include_model";
	public static String PREF_INCLUDE_FLOOR = "daeexport_include_floor";
	public static String PREF_INCLUDE_BACKDROP = "daeexport_include_backdrop";
	public static String PREF_INCLUDE_CAMERA = "daeexport_include_camera";
	public static String PREF_MODEL_X = "daeexport_model_x";
	public static String PREF_MODEL_Y = "daeexport_model_y";
	public static String PREF_MODEL_Z = "daeexport_model_z";
	public static String PREF_MODEL_NAME = "daeexport_model_name";
	public static String PREF_MODEL_COLOR = "daeexport_model_color";
	public static String PREF_FLOOR_DS = "daeexport_floor_ds";
	public static String PREF_FLOOR_W = "daeexport_floor_w";
	public static String PREF_FLOOR_COLOR = "daeexport_floor_color";
	public static String PREF_BACKDROP_US = "daeexport_backdrop_us";
	public static String PREF_BACKDROP_H = "daeexport_backdrop_h";
	public static String PREF_BACKDROP_COLOR = "daeexport_backdrop_color";
	public static String PREF_CAMERA_X = "daeexport_camera_x";
	public static String PREF_CAMERA_Y = "daeexport_camera_y";
	public static String PREF_CAMERA_Z = "daeexport_camera_z";
	public static String PREF_CAMERA_LOOKAT_X = "daeexport_camera_lookat_x";
	public static String PREF_CAMERA_LOOKAT_Y = "daeexport_camera_lookat_y";
	public static String PREF_CAMERA_LOOKAT_Z = "daeexport_camera_lookat_z";
	
	/**
	 * Stores the owner before initComponents, which reads properties from it and, through
	 * usesMetricSystem, from its document; the owner must be non-null with a document whose world
	 * is reachable.
	 */
	public LXColladaExporterFrame(JLXFrame jlxf) {
		super();
		_myowner = jlxf;
		initComponents();
	} // LXColladaExporterFrame
	
	
	/**
	 * Builds every control on null layouts, so each component needs an explicit location and size.
	 * The 400x200 tab pane leaves a strip at y=205 inside the 410x270 frame for the two export
	 * buttons and the close checkbox.
	 */
	public void initComponents() {
		setSize(new Dimension(410,270));
		setTitle("Collada Export");


		_exporterpanel = new JPanel();
		_exporterpanel.setLayout(null);

		_tabs = new JTabbedPane();
		
		_modelpanel = new JPanel();
		_modelpanel.setLayout(null);

		_stagepanel = new JPanel();
		_stagepanel.setLayout(null);

		_camerapanel = new JPanel();
		_camerapanel.setLayout(null);

		// Tab order is Model, Stage, Camera; the three panels are filled further down.
		_tabs.addTab("Model", null, _modelpanel);
		_tabs.addTab("Stage", null, _stagepanel);
		_tabs.addTab("Camera", null, _camerapanel);

		_tabs.setSize(new Dimension(400,200));
		_exporterpanel.add(_tabs);
		
		getContentPane().add(_exporterpanel);
		
		// Shared 10-point sans font for the small labels and the close checkbox.
		Font ssfont = GraphicUtil.sansFontWithSize(10);
		_jbExport = new JButton();
		_jbExport.setSize(new Dimension(100,20));
		_jbExport.setVisible(true);
		_jbExport.setText("Export All");
		_jbExport.setLocation(new Point(280,205));
		_exporterpanel.add(_jbExport);
		
		// The close checkbox is assigned further down but only read at click time, so its state
		// when pressed decides whether the window hides, releases the owner's reference through
		// doClose, then disposes.
		_jbExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame().doExportCollada(_exporter);
				if (_jcbCloseAfterExport.isSelected()) {
					setVisible(false);
					doClose();
					dispose();
				} // close on export
			}
		});

		_jbExportBeams = new JButton();
		_jbExportBeams.setSize(new Dimension(100,20));
		_jbExportBeams.setVisible(true);
		_jbExportBeams.setText("Export Beams");
		_jbExportBeams.setLocation(new Point(20,205));
		_exporterpanel.add(_jbExportBeams);
		
		// Calls a different owner method that receives no reference to this frame, then follows
		// the same close-on-export sequence.
		_jbExportBeams.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame().doExportBeamsToCollada();
				if (_jcbCloseAfterExport.isSelected()) {
					setVisible(false);
					doClose();
					dispose();
				} // close on export
			}
		});

		_jcbCloseAfterExport = new JCheckBox("Close on Export");
		_jcbCloseAfterExport.setLocation(new Point(145,205));
		_jcbCloseAfterExport.setSize(new Dimension(110,20));
		// When the key is missing, the default is both written back and used, so the property
		// exists after the first opening; only the exact string "y" ticks the box, and any other
		// stored value leaves it clear.
		String pstr = _myowner.getProperty(PREF_CLOSE_ON_EXPORT);
		if (pstr == null) {
			_myowner.setProperty(PREF_CLOSE_ON_EXPORT,"y");
			pstr = "y";
		} // closeonexport defaults to marked
		_jcbCloseAfterExport.setSelected(pstr.equals("y"));
		_jcbCloseAfterExport.setFont(ssfont);
		_jcbCloseAfterExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (_jcbCloseAfterExport.isSelected()) _myowner.setProperty(PREF_CLOSE_ON_EXPORT, "y");
				else _myowner.setProperty(PREF_CLOSE_ON_EXPORT, "n");
			}
		});
		_exporterpanel.add(_jcbCloseAfterExport);

		
		
		_jcbIncludeModel = new JCheckBox("Include Model");
		_jcbIncludeModel.setLocation(new Point(20,20));
		_jcbIncludeModel.setSize(new Dimension(150,20));
		// Same seeding pattern as the close checkbox but defaulting to "n"; the listener keeps the
		// property in step with every toggle.
		pstr = _myowner.getProperty(PREF_INCLUDE_MODEL);
		if (pstr == null) {
			_myowner.setProperty(PREF_INCLUDE_MODEL,"n");
			pstr = "n";
		} // include model defaults to unmarked
		_jcbIncludeModel.setSelected(pstr.equals("y"));
		_jcbIncludeModel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (_jcbIncludeModel.isSelected()) _myowner.setProperty(PREF_INCLUDE_MODEL, "y");
				else _myowner.setProperty(PREF_INCLUDE_MODEL, "n");
			}
		});
		_modelpanel.add(_jcbIncludeModel);
		
		JLabel modelXLabel = new JLabel();
		modelXLabel.setSize(new Dimension(40,20));
		modelXLabel.setLocation(new Point(30,50));
		modelXLabel.setFont(ssfont);
		modelXLabel.setText("X:");
		modelXLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_modelpanel.add(modelXLabel);
		
		JLabel modelYLabel = new JLabel();
		modelYLabel.setSize(new Dimension(40,20));
		modelYLabel.setLocation(new Point(30,80));
		modelYLabel.setFont(ssfont);
		modelYLabel.setText("Y:");
		modelYLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_modelpanel.add(modelYLabel);
		
		JLabel modelZLabel = new JLabel();
		modelZLabel.setSize(new Dimension(40,20));
		modelZLabel.setLocation(new Point(30,110));
		modelZLabel.setFont(ssfont);
		modelZLabel.setText("Z:");
		modelZLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_modelpanel.add(modelZLabel);
		
		_jtfModelX = new JTextField();
		_jtfModelX.setSize(new Dimension(80,25));
		_jtfModelX.setVisible(true);
		// Coordinate fields default to zero in the unit style the world uses: a plain number when
		// metric, a feet-and-inches string otherwise. The default is stored at once so later
		// openings read it back.
		pstr = _myowner.getProperty(PREF_MODEL_X);
		if (pstr == null) {
			if (usesMetricSystem()) pstr = "0";
			else pstr = "0'-0\"";
			_myowner.setProperty(PREF_MODEL_X, pstr);
		}
		_jtfModelX.setText(pstr);
		_jtfModelX.setLocation(new Point(75,50));
		// A JTextField fires its action only when Enter is pressed, so the property is stored on
		// Enter alone; export still reads the live text through getText whether or not Enter was
		// pressed.
		_jtfModelX.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_myowner.setProperty(PREF_MODEL_X, _jtfModelX.getText());
			} // actionPerformed
		}); // modelx text field listener
		_modelpanel.add(_jtfModelX);

		_jtfModelY = new JTextField();
		_jtfModelY.setSize(new Dimension(80,25));
		_jtfModelY.setVisible(true);
		pstr = _myowner.getProperty(PREF_MODEL_Y);
		if (pstr == null) {
			if (usesMetricSystem()) pstr = "0";
			else pstr = "0'-0\"";
			_myowner.setProperty(PREF_MODEL_Y, pstr);
		}
		_jtfModelY.setText(pstr);
		_jtfModelY.setLocation(new Point(75,80));
		_jtfModelY.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_myowner.setProperty(PREF_MODEL_Y, _jtfModelY.getText());
			} // actionPerformed
		}); // modely text field listener
		_modelpanel.add(_jtfModelY);

		_jtfModelZ = new JTextField();
		_jtfModelZ.setSize(new Dimension(80,25));
		_jtfModelZ.setVisible(true);
		pstr = _myowner.getProperty(PREF_MODEL_Z);
		if (pstr == null) {
			if (usesMetricSystem()) pstr = "0";
			else pstr = "0'-0\"";
			_myowner.setProperty(PREF_MODEL_Z, pstr);
		}
		_jtfModelZ.setText(pstr);
		_jtfModelZ.setLocation(new Point(75,110));
		_jtfModelZ.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_myowner.setProperty(PREF_MODEL_Z, _jtfModelZ.getText());
			} // actionPerformed
		}); // modelz text field listener
		_modelpanel.add(_jtfModelZ);

		_jcbModels = new JComboBox<String>();
		_jcbModels.setFont(GraphicUtil.sansFontWithSize(9));
		_jcbModels.setSize(new Dimension(150,20));
		_jcbModels.setLocation(new Point(200,65));
		// Each selection change stores the chosen resource name under PREF_MODEL_NAME.
		_jcbModels.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_myowner.setProperty(PREF_MODEL_NAME, (String)_jcbModels.getSelectedItem());
			}
		});
		_modelpanel.add(_jcbModels);
		// Fills the list before restoring the saved name. For a non-editable combo box,
		// setSelectedItem with a name not in the list leaves the selection as it was, so a
		// vanished resource falls back to the first name that DefaultComboBoxModel selected.
		addModelsToComboBox();
		pstr = _myowner.getProperty(PREF_MODEL_NAME);
		if (pstr != null) _jcbModels.setSelectedItem(pstr);
		
		_jbModelColor = new LXColorPanel(this);
		_jbModelColor.setLocation(new Point(205,100));
		_jbModelColor.setSize(new Dimension(70,20));
		// Colors are persisted as strings; when none is saved, light gray is stored and used for
		// the model.
		pstr = _myowner.getProperty(PREF_MODEL_COLOR);
		if (pstr == null) {
			pstr = LXColorEntry.stringWithColor(Color.LIGHT_GRAY);
			_myowner.setProperty(PREF_MODEL_COLOR, pstr);
		} // color is new
		_jbModelColor.setColor(LXColorEntry.colorWithString(pstr));
		_modelpanel.add(_jbModelColor);
		
		// Sits at the same (20,20) spot as the model checkbox but on the Stage panel, so they do
		// not collide.
		_jcbIncludeFloor = new JCheckBox("Include Floor");
		_jcbIncludeFloor.setLocation(new Point(20,20));
		_jcbIncludeFloor.setSize(new Dimension(150,20));
		pstr = _myowner.getProperty(PREF_INCLUDE_FLOOR);
		if (pstr == null) {
			_myowner.setProperty(PREF_INCLUDE_FLOOR,"n");
			pstr = "n";
		} // include floor defaults to unmarked
		_jcbIncludeFloor.setSelected(pstr.equals("y"));
		_jcbIncludeFloor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (_jcbIncludeFloor.isSelected()) _myowner.setProperty(PREF_INCLUDE_FLOOR, "y");
				else _myowner.setProperty(PREF_INCLUDE_FLOOR, "n");
			}
		});
		_stagepanel.add(_jcbIncludeFloor);
		
		JLabel floorWidthLabel = new JLabel();
		floorWidthLabel.setSize(new Dimension(40,20));
		floorWidthLabel.setLocation(new Point(30,50));
		floorWidthLabel.setFont(ssfont);
		floorWidthLabel.setText("Width:");
		floorWidthLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_stagepanel.add(floorWidthLabel);
		
		JLabel floorDSLabel = new JLabel();
		floorDSLabel.setSize(new Dimension(40,20));
		floorDSLabel.setLocation(new Point(30,80));
		floorDSLabel.setFont(ssfont);
		floorDSLabel.setText("DS:");
		floorDSLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_stagepanel.add(floorDSLabel);
		
		// Floor color panel, defaulting to gray when no color string is stored.
		_jbFloorColor = new LXColorPanel(this);
		_jbFloorColor.setLocation(new Point(80,115));
		_jbFloorColor.setSize(new Dimension(70,20));
		pstr = _myowner.getProperty(PREF_FLOOR_COLOR);
		if (pstr == null) {
			pstr = LXColorEntry.stringWithColor(Color.GRAY);
			_myowner.setProperty(PREF_FLOOR_COLOR, pstr);
		} // color is new
		_jbFloorColor.setColor(LXColorEntry.colorWithString(pstr));
		_stagepanel.add(_jbFloorColor);
		
		_jtfFloorW = new JTextField();
		_jtfFloorW.setSize(new Dimension(80,25));
		_jtfFloorW.setVisible(true);
		// Floor defaults: width 15 and DS 1 when metric, otherwise 45'-0" and 3'-0".
		pstr = _myowner.getProperty(PREF_FLOOR_W);
		if (pstr == null) {
			if (usesMetricSystem()) pstr = "15";
			else pstr = "45'-0\"";
			_myowner.setProperty(PREF_FLOOR_W, pstr);
		}
		_jtfFloorW.setText(pstr);
		_jtfFloorW.setLocation(new Point(75,50));
		_jtfFloorW.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_myowner.setProperty(PREF_FLOOR_W, _jtfFloorW.getText());
			} // actionPerformed
		}); // floor width text field listener
		_stagepanel.add(_jtfFloorW);

		_jtfFloorDS = new JTextField();
		_jtfFloorDS.setSize(new Dimension(80,25));
		_jtfFloorDS.setVisible(true);
		pstr = _myowner.getProperty(PREF_FLOOR_DS);
		if (pstr == null) {
			if (usesMetricSystem()) pstr = "1";
			else pstr = "3'-0\"";
			_myowner.setProperty(PREF_FLOOR_DS, pstr);
		}
		_jtfFloorDS.setText(pstr);
		_jtfFloorDS.setLocation(new Point(75,80));
		_jtfFloorDS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_myowner.setProperty(PREF_FLOOR_DS, _jtfFloorDS.getText());
			} // actionPerformed
		}); // floor ds text field listener
		_stagepanel.add(_jtfFloorDS);

		// Backdrop controls occupy the right half of the Stage tab, from x=200 on.
		_jcbIncludeBackdrop = new JCheckBox("Include Backdrop");
		_jcbIncludeBackdrop.setLocation(new Point(200,20));
		_jcbIncludeBackdrop.setSize(new Dimension(150,20));
		pstr = _myowner.getProperty(PREF_INCLUDE_BACKDROP);
		if (pstr == null) {
			_myowner.setProperty(PREF_INCLUDE_BACKDROP,"n");
			pstr = "n";
		} // include backdrop defaults to unmarked
		_jcbIncludeBackdrop.setSelected(pstr.equals("y"));
		_jcbIncludeBackdrop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (_jcbIncludeBackdrop.isSelected()) _myowner.setProperty(PREF_INCLUDE_BACKDROP, "y");
				else _myowner.setProperty(PREF_INCLUDE_BACKDROP, "n");
			}
		});
		_stagepanel.add(_jcbIncludeBackdrop);
		
		JLabel BackdropHeightLabel = new JLabel();
		BackdropHeightLabel.setSize(new Dimension(40,20));
		BackdropHeightLabel.setLocation(new Point(200,50));
		BackdropHeightLabel.setFont(ssfont);
		BackdropHeightLabel.setText("Height:");
		BackdropHeightLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_stagepanel.add(BackdropHeightLabel);
		
		JLabel backdropUSLabel = new JLabel();
		backdropUSLabel.setSize(new Dimension(40,20));
		backdropUSLabel.setLocation(new Point(200,80));
		backdropUSLabel.setFont(ssfont);
		backdropUSLabel.setText("US:");
		backdropUSLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_stagepanel.add(backdropUSLabel);
		
		// Backdrop color panel, defaulting to white when no color string is stored.
		_jbBackdropColor = new LXColorPanel(this);
		_jbBackdropColor.setLocation(new Point(250,115));
		_jbBackdropColor.setSize(new Dimension(70,20));
		pstr = _myowner.getProperty(PREF_BACKDROP_COLOR);
		if (pstr == null) {
			pstr = LXColorEntry.stringWithColor(Color.WHITE);
			_myowner.setProperty(PREF_BACKDROP_COLOR, pstr);
		} // color is new
		_jbBackdropColor.setColor(LXColorEntry.colorWithString(pstr));
		_stagepanel.add(_jbBackdropColor);
		
		_jtfBackdropH = new JTextField();
		_jtfBackdropH.setSize(new Dimension(80,25));
		_jtfBackdropH.setVisible(true);
		// Backdrop defaults: height 8 and US 10 when metric, otherwise 24'-0" and 30'-0".
		pstr = _myowner.getProperty(PREF_BACKDROP_H);
		if (pstr == null) {
			if (usesMetricSystem()) pstr = "8";
			else pstr = "24'-0\"";
			_myowner.setProperty(PREF_BACKDROP_H, pstr);
		}
		_jtfBackdropH.setText(pstr);
		_jtfBackdropH.setLocation(new Point(245,50));
		_jtfBackdropH.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_myowner.setProperty(PREF_BACKDROP_H, _jtfBackdropH.getText());
			} // actionPerformed
		}); // backdrop height text field listener
		_stagepanel.add(_jtfBackdropH);

		_jtfBackdropUS = new JTextField();
		_jtfBackdropUS.setSize(new Dimension(80,25));
		_jtfBackdropUS.setVisible(true);
		pstr = _myowner.getProperty(PREF_BACKDROP_US);
		if (pstr == null) {
			if (usesMetricSystem()) pstr = "10";
			else pstr = "30'-0\"";
			_myowner.setProperty(PREF_BACKDROP_US, pstr);
		}
		_jtfBackdropUS.setText(pstr);
		_jtfBackdropUS.setLocation(new Point(245,80));
		_jtfBackdropUS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_myowner.setProperty(PREF_BACKDROP_US, _jtfBackdropUS.getText());
			} // actionPerformed
		}); // backdrop us text field listener
		_stagepanel.add(_jtfBackdropUS);

		// Camera controls are seeded the same way; only includeCamera, cameraLocation and
		// cameraLookAt read them at export.
		_jcbIncludeCamera = new JCheckBox("Include Camera");
		_jcbIncludeCamera.setLocation(new Point(20,20));
		_jcbIncludeCamera.setSize(new Dimension(150,20));
		pstr = _myowner.getProperty(PREF_INCLUDE_CAMERA);
		if (pstr == null) {
			_myowner.setProperty(PREF_INCLUDE_CAMERA,"n");
			pstr = "n";
		} // include camera defaults to unmarked
		_jcbIncludeCamera.setSelected(pstr.equals("y"));
		_jcbIncludeCamera.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (_jcbIncludeCamera.isSelected()) _myowner.setProperty(PREF_INCLUDE_CAMERA, "y");
				else _myowner.setProperty(PREF_INCLUDE_CAMERA, "n");
			}
		});
		_camerapanel.add(_jcbIncludeCamera);
		
		JLabel cameraXLabel = new JLabel();
		cameraXLabel.setSize(new Dimension(40,20));
		cameraXLabel.setLocation(new Point(20,50));
		cameraXLabel.setFont(ssfont);
		cameraXLabel.setText("X:");
		cameraXLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_camerapanel.add(cameraXLabel);
		
		JLabel cameraYLabel = new JLabel();
		cameraYLabel.setSize(new Dimension(40,20));
		cameraYLabel.setLocation(new Point(20,80));
		cameraYLabel.setFont(ssfont);
		cameraYLabel.setText("Y:");
		cameraYLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_camerapanel.add(cameraYLabel);
		
		JLabel cameraZLabel = new JLabel();
		cameraZLabel.setSize(new Dimension(40,20));
		cameraZLabel.setLocation(new Point(20,110));
		cameraZLabel.setFont(ssfont);
		cameraZLabel.setText("Z:");
		cameraZLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_camerapanel.add(cameraZLabel);
		
		_jtfCameraX = new JTextField();
		_jtfCameraX.setSize(new Dimension(80,25));
		_jtfCameraX.setVisible(true);
		pstr = _myowner.getProperty(PREF_CAMERA_X);
		if (pstr == null) {
			if (usesMetricSystem()) pstr = "0";
			else pstr = "0'-0\"";
			_myowner.setProperty(PREF_CAMERA_X, pstr);
		}
		_jtfCameraX.setText(pstr);
		_jtfCameraX.setLocation(new Point(65,50));
		_jtfCameraX.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_myowner.setProperty(PREF_CAMERA_X, _jtfCameraX.getText());
			} // actionPerformed
		}); // cameraX text field listener
		_camerapanel.add(_jtfCameraX);

		_jtfCameraY = new JTextField();
		_jtfCameraY.setSize(new Dimension(80,25));
		_jtfCameraY.setVisible(true);
		pstr = _myowner.getProperty(PREF_CAMERA_Y);
		if (pstr == null) {
			// Default camera Y is negative, on the DS side of the origin, since the floor spans y
			// from -DS to US; the metric -9 becomes -29.7 after scaling.
			if (usesMetricSystem()) pstr = "-9";
			else pstr = "-30'-0\"";
			_myowner.setProperty(PREF_CAMERA_Y, pstr);
		}
		_jtfCameraY.setText(pstr);
		_jtfCameraY.setLocation(new Point(65,80));
		_jtfCameraY.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_myowner.setProperty(PREF_CAMERA_Y, _jtfCameraY.getText());
			} // actionPerformed
		}); // cameray text field listener
		_camerapanel.add(_jtfCameraY);

		_jtfCameraZ = new JTextField();
		_jtfCameraZ.setSize(new Dimension(80,25));
		_jtfCameraZ.setVisible(true);
		pstr = _myowner.getProperty(PREF_CAMERA_Z);
		if (pstr == null) {
			// Default camera height is 3 when metric, otherwise 10'-0"; Z is the vertical axis, as
			// the backdrop rises along Z in addModelFacesToFaces.
			if (usesMetricSystem()) pstr = "3";
			else pstr = "10'-0\"";
			_myowner.setProperty(PREF_CAMERA_Z, pstr);
		}
		_jtfCameraZ.setText(pstr);
		_jtfCameraZ.setLocation(new Point(65,110));
		_jtfCameraZ.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_myowner.setProperty(PREF_CAMERA_Z, _jtfCameraZ.getText());
			} // actionPerformed
		}); // cameraz text field listener
		_camerapanel.add(_jtfCameraZ);
		

		JLabel cameraLookatLabel = new JLabel();
		cameraLookatLabel.setSize(new Dimension(100,20));
		cameraLookatLabel.setLocation(new Point(200,20));
		cameraLookatLabel.setText("Look at:");
		_camerapanel.add(cameraLookatLabel);

		JLabel cameraLookatXLabel = new JLabel();
		cameraLookatXLabel.setSize(new Dimension(40,20));
		cameraLookatXLabel.setLocation(new Point(200,50));
		cameraLookatXLabel.setFont(ssfont);
		cameraLookatXLabel.setText("X:");
		cameraLookatXLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_camerapanel.add(cameraLookatXLabel);
		
		JLabel cameraLookatYLabel = new JLabel();
		cameraLookatYLabel.setSize(new Dimension(40,20));
		cameraLookatYLabel.setLocation(new Point(200,80));
		cameraLookatYLabel.setFont(ssfont);
		cameraLookatYLabel.setText("Y:");
		cameraLookatYLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_camerapanel.add(cameraLookatYLabel);
		
		JLabel cameraLookatZLabel = new JLabel();
		cameraLookatZLabel.setSize(new Dimension(40,20));
		cameraLookatZLabel.setLocation(new Point(200,110));
		cameraLookatZLabel.setFont(ssfont);
		cameraLookatZLabel.setText("Z:");
		cameraLookatZLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		_camerapanel.add(cameraLookatZLabel);
		
		_jtfCameraLookatX = new JTextField();
		_jtfCameraLookatX.setSize(new Dimension(80,25));
		_jtfCameraLookatX.setVisible(true);
		pstr = _myowner.getProperty(PREF_CAMERA_LOOKAT_X);
		if (pstr == null) {
			if (usesMetricSystem()) pstr = "0";
			else pstr = "0'-0\"";
			_myowner.setProperty(PREF_CAMERA_LOOKAT_X, pstr);
		}
		_jtfCameraLookatX.setText(pstr);
		_jtfCameraLookatX.setLocation(new Point(245,50));
		_jtfCameraLookatX.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_myowner.setProperty(PREF_CAMERA_LOOKAT_X, _jtfCameraLookatX.getText());
			} // actionPerformed
		}); // camera lookat x text field listener
		_camerapanel.add(_jtfCameraLookatX);

		_jtfCameraLookatY = new JTextField();
		_jtfCameraLookatY.setSize(new Dimension(80,25));
		_jtfCameraLookatY.setVisible(true);
		pstr = _myowner.getProperty(PREF_CAMERA_LOOKAT_Y);
		if (pstr == null) {
			if (usesMetricSystem()) pstr = "0";
			else pstr = "0'-0\"";
			_myowner.setProperty(PREF_CAMERA_LOOKAT_Y, pstr);
		}
		_jtfCameraLookatY.setText(pstr);
		_jtfCameraLookatY.setLocation(new Point(245,80));
		_jtfCameraLookatY.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_myowner.setProperty(PREF_CAMERA_LOOKAT_Y, _jtfCameraLookatY.getText());
			} // actionPerformed
		}); // camera lookat y text field listener
		_camerapanel.add(_jtfCameraLookatY);

		_jtfCameraLookatZ = new JTextField();
		_jtfCameraLookatZ.setSize(new Dimension(80,25));
		_jtfCameraLookatZ.setVisible(true);
		pstr = _myowner.getProperty(PREF_CAMERA_LOOKAT_Z);
		if (pstr == null) {
			// The look-at target defaults to 1.5 above the origin when metric, otherwise 4'-6",
			// lower than the default camera height.
			if (usesMetricSystem()) pstr = "1.5";
			else pstr = "4'-6\"";
			_myowner.setProperty(PREF_CAMERA_LOOKAT_Z, pstr);
		}
		_jtfCameraLookatZ.setText(pstr);
		_jtfCameraLookatZ.setLocation(new Point(245,110));
		_jtfCameraLookatZ.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_myowner.setProperty(PREF_CAMERA_LOOKAT_Z, _jtfCameraLookatZ.getText());
			} // actionPerformed
		}); // camera lookat z text field listener
		_camerapanel.add(_jtfCameraLookatZ);
		
		// Closing from the title bar also clears the owner's reference; DISPOSE_ON_CLOSE then
		// releases the window.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				doClose();
			} // window closing
		}); // window listener
		
		// Centering must come after setSize at the top of this method, because adjPosition uses
		// this frame's current size.
		adjPosition();
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	} // initComponents

	
	/**
	 * Tells the owner it has no open Collada window. It runs on title-bar close and on close after
	 * export, and it does not hide or dispose the frame itself.
	 */
	public void doClose() {
		_myowner.setColladaFrame(null);
	} // doClose

	
	/**
	 * Centers this frame over the owner. For example, an owner at (100,50) sized 1000x800 and this
	 * frame at 410x270 give x = 100+500-205 = 395 and y = 50+400-135 = 315.
	 */
	public void adjPosition() {
		if (_myowner != null) {
			Dimension dc = _myowner.getSize();
			Point pc = _myowner.getLocation();
			Dimension d = getSize();
			int x = pc.x + (dc.width/2)-(d.width/2);
			int y = pc.y + (dc.height/2)-(d.height/2);
			setLocation(new Point(x,y));
		} // position
	} // adjPosition

	
	public JLXFrame frame() {
		return _myowner;
	} // frame

	
	/**
	 * Reaches the world space through the owner's current document; the metric flag is fetched on
	 * each call, so defaults and scaling follow whatever document is open at that moment.
	 */
	public LXDocumentWorldSpace world() {
		return frame().document().world();
	} // world
	

	public boolean usesMetricSystem() {
		return world().usesMetricSystem();
	} // usesMetricSystem
	
	
	/**
	 * Lists resource names in the models folder relative to the owner's class; with an empty list
	 * the combo box keeps its current model, which on first build is empty.
	 */
	public void addModelsToComboBox() {
		String jrlist[] = JLXFrame.resourceNamesInFolder(frame().getClass(), "models", false);
		int ll = jrlist.length;
		if (ll > 0) {
			_jcbModels.setModel(new DefaultComboBoxModel<String>(jrlist));
		} // has models
	} // addModelsToComboBox
	
	
	/**
	 * Collects the optional floor, backdrop and model into a temporary group, each as a
	 * LXGLFaceColor entry followed by its geometry, and appends the group to faces only if
	 * something was added. Stage dimensions are parsed even when neither floor nor backdrop is
	 * included.
	 */
	public void addModelFacesToFaces(LXGLFaces faces) {
		LXGLFaces mfaces = new LXGLFaces();
		float sw = LXDocumentWorldSpace.floatWithAnnotatedString(_jtfFloorW.getText(),false);
		float sds = LXDocumentWorldSpace.floatWithAnnotatedString(_jtfFloorDS.getText(),false);
		float bh = LXDocumentWorldSpace.floatWithAnnotatedString(_jtfBackdropH.getText(),false);
		float bus = LXDocumentWorldSpace.floatWithAnnotatedString(_jtfBackdropUS.getText(),false);
		// Metric entries are multiplied by 3.3 to reach the geometry's scale: the default width 15
		// becomes 49.5, DS 1 becomes 3.3, US 10 becomes 33 and height 8 becomes 26.4.
		if (usesMetricSystem()) {
			sw *= 3.3;
			sds *= 3.3;
			bh *= 3.3;
			bus *= 3.3;
		} // metric system
		// The floor lies in the z=0 plane, centered on x=0, running from y=-DS to y=US with its
		// normal along +Z; with the metric defaults its corners run x from -24.75 to 24.75 and y
		// from -3.3 to 33.
		if (_jcbIncludeFloor.isSelected()) {
			mfaces.addFace(new LXGLFaceColor(_jbFloorColor.color()));
			LXPoint3d pta = new LXPoint3d(-(sw/2.0f),-sds,0.0f);
			LXPoint3d ptb = new LXPoint3d(sw/2.0f,-sds,0.0f);
			LXPoint3d ptc = new LXPoint3d(sw/2.0f,bus,0.0f);
			LXPoint3d ptd = new LXPoint3d(-(sw/2.0f),bus,0.0f);
			LXPoint3d ptn = new LXPoint3d(0.0f,0.0f,1.0f);
			LXGLQuadFace qf = LXGLQuadFace.quadFaceWithPoints(pta,ptb,ptc,ptd,ptn);
			mfaces.addFace(qf);
		} // include floor
		// The backdrop stands on the floor's far edge at y=US with the same width, rising from z=0
		// to the height, normal along -Y toward the floor; with the metric defaults its top edge
		// is at z=26.4 and y=33.
		if (_jcbIncludeBackdrop.isSelected()) {
			mfaces.addFace(new LXGLFaceColor(_jbBackdropColor.color()));
			LXPoint3d pta = new LXPoint3d(-(sw/2.0f),bus,0.0f);
			LXPoint3d ptb = new LXPoint3d(sw/2.0f,bus,0.0f);
			LXPoint3d ptc = new LXPoint3d(sw/2.0f,bus,bh);
			LXPoint3d ptd = new LXPoint3d(-(sw/2.0f),bus,bh);
			LXPoint3d ptn = new LXPoint3d(0.0f,-1.0f,0.0f);
			LXGLQuadFace qf = LXGLQuadFace.quadFaceWithPoints(pta,ptb,ptc,ptd,ptn);
			mfaces.addFace(qf);
		} // include backdrop
		// The model is loaded from the /models/ resource named by the current combo selection. Its
		// offsets get the same metric 3.3 scale as the stage, so a metric X of 2 moves it 6.6.
		if (_jcbIncludeModel.isSelected()) {
			mfaces.addFace(new LXGLFaceColor(_jbModelColor.color()));
			LXGLFaces modelfaces = new LXGLFaces();
			modelfaces.addFacesFromStream(getClass().getResourceAsStream("/models/"+_jcbModels.getSelectedItem()));
			float tx = LXDocumentWorldSpace.floatWithAnnotatedString(_jtfModelX.getText(),false);
			float ty = LXDocumentWorldSpace.floatWithAnnotatedString(_jtfModelY.getText(),false);
			float tz = LXDocumentWorldSpace.floatWithAnnotatedString(_jtfModelZ.getText(),false);
			if (usesMetricSystem()) {
				tx *= 3.3;
				ty *= 3.3;
				tz *= 3.3;
			} // metric system
			// Only the model faces are translated, then they are added to mfaces.
			modelfaces.translateBy(tx, ty, tz);
			mfaces.addFaces(modelfaces);
		} // include model
		// An empty group is never appended, so faces is left unchanged when all three boxes are
		// clear.
		if (mfaces.faces().size() > 0) faces.addFaces(mfaces);
	} // addModelFacesToFaces

	
	/**
	 * Adds a camera library and one camera to the exporter only when the camera box is ticked;
	 * otherwise the exporter is left unchanged. Position and target are parsed from the fields at
	 * the moment of the call.
	 */
	public void addCamera(LXColladaExporter cex) {
		if (includeCamera()) {
			cex.createCameraLibrary();
			cex.createAndInstantiateDefaultCameraWithLocation(cameraLocation(),cameraLookAt(),cameraZFar());
		}
	} // addCamera
	
	
	public boolean includeCamera() {
		return _jcbIncludeCamera.isSelected();
	} // includeCamera
	
	
	/**
	 * Parses the current camera field text and applies the metric 3.3 scale; the metric defaults
	 * (0,-9,3) become about (0,-29.7,9.9).
	 */
	public LXPoint3d cameraLocation() {
		float tx = LXDocumentWorldSpace.floatWithAnnotatedString(_jtfCameraX.getText(),false);
		float ty = LXDocumentWorldSpace.floatWithAnnotatedString(_jtfCameraY.getText(),false);
		float tz = LXDocumentWorldSpace.floatWithAnnotatedString(_jtfCameraZ.getText(),false);
		if (usesMetricSystem()) {
			tx *= 3.3;
			ty *= 3.3;
			tz *= 3.3;
		} // metric system
		return new LXPoint3d(tx, ty, tz);
	} // cameraLocation


	/**
	 * Same parsing and scaling for the target point; the metric default (0,0,1.5) becomes about
	 * (0,0,4.95).
	 */
	public LXPoint3d cameraLookAt() {
		float tx = LXDocumentWorldSpace.floatWithAnnotatedString(_jtfCameraLookatX.getText(),false);
		float ty = LXDocumentWorldSpace.floatWithAnnotatedString(_jtfCameraLookatY.getText(),false);
		float tz = LXDocumentWorldSpace.floatWithAnnotatedString(_jtfCameraLookatZ.getText(),false);
		if (usesMetricSystem()) {
			tx *= 3.3;
			ty *= 3.3;
			tz *= 3.3;
		} // metric system
		return new LXPoint3d(tx, ty, tz);
	} // cameraLookAt

	
	/**
	 * Fixed far clip distance that is not scaled for metric documents, so it stays 100 whatever
	 * the unit setting.
	 */
	public float cameraZFar() {
		return 100.0f;
	} // cameraZFar
	
	
	/**
	 * Matches the reporting panel by identity and persists its new color under the matching key; a
	 * panel that is none of the three is ignored.
	 */
	public void ColorChanged(LXColorPanel panel, Color color) {
		if (panel == _jbModelColor) {
			_myowner.setProperty(PREF_MODEL_COLOR,LXColorEntry.stringWithColor(color));
		} else if (panel == _jbFloorColor) {
			_myowner.setProperty(PREF_FLOOR_COLOR,LXColorEntry.stringWithColor(color));
		} else if (panel == _jbBackdropColor) {
			_myowner.setProperty(PREF_BACKDROP_COLOR,LXColorEntry.stringWithColor(color));
		} // panel picker
	} // ColorChanged


} // LXColladaExporterFrame
