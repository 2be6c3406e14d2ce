/*
 * Builds a tabbed Swing preferences window whose controls are backed by string properties held by
 * the owning JLXFrame. Each panel builder reads one property per control, writes a default back
 * when the property is missing, and sets the control from it; checkboxes count as on only for the
 * exact value "y". Most listeners write the new value straight into the owner's property store,
 * but the property store is saved only in doClose. Construction stores the owner, builds all tabs,
 * then registers the window with the owner via setPrefs; doClose saves the properties, clears that
 * registration with setPrefs(null) and disposes the window.
 */
package jlx;

import CJT.GlobalResource;

import java.awt.Button;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Top-level window that edits the owner's preferences. Each field below is the control for one
 * property key, so every handler can read its control's state directly.
 */
public class LXPreferencesFrame extends JFrame {

	//-------------------------------------------------------------
	// variables
	//-------------------------------------------------------------

	JLXFrame _myowner;	// the Window that created me

	JCheckBox _jcbWheelZooms;
	JCheckBox _jcbCheckForUpdates;
	JButton _jbuttonCheckNow;
	JButton _jbuttonDefaultKey;
	JButton _jbuttonLicenseInfo;
	JLabel jLabelFeatures;
	JCheckBox _jcbAutoColorFill;
	JCheckBox _jcbAutoColorStroke;
	JCheckBox _jcbAutoStrokeColorTextFields;
	JCheckBox _jcbDisableAutonumber;
	JCheckBox _jcbDisableInfoFieldLocationUpdates;
	JCheckBox _jcbDisableLightsMoveAccessories;
	JCheckBox _jcbTextfieldResizeFont;
	JCheckBox _jcbFocusMovesWithLights;
	JCheckBox _jcbLXXPNGImageFormat;
	JCheckBox _jcbIncludePlainTextFormat;
	JCheckBox _jcbSkipXMLProlog;
	JCheckBox _jcbCompatiblePDF;
	JCheckBox _jcbPrerenderStyledText;
	/**
	 * Filled with the image writer format names reported by ImageIO in the running JVM; the
	 * selected name is stored under "imageFileFormat".
	 */
	JComboBox<Object> _jcbImageFormat;
	JCheckBox _jcbUseOneDot;
	/**
	 * Holds the port as free text. Its value reaches the property store only when its action event
	 * fires, which for a JTextField is when Enter is pressed.
	 */
	JTextField _jtfNetworkPort;
	/**
	 * Free text like the port field, committed on Enter; titleBlockVerticalChanged also rewrites
	 * it when the title block orientation changes.
	 */
	JTextField _jtfKeyBlockRows;
	JCheckBox _jcbTitleBlockVertical;
	JCheckBox _jcbKeyTitleBlockKeepSize;
	JCheckBox _jcbCreateOutlineLayer;
	/**
	 * Edited path is committed only by the Library tab's Apply button; the field itself has no
	 * listener.
	 */
	JTextField _jtfUserLibraryPath;
	/**
	 * Takes the value passed to the two-argument constructor, or 0 from the one-argument
	 * constructor.
	 */
	int _featuresReason;
	
	/**
	 * Property keys shared with the owner's store. Flag keys hold "y" or "n"; KEYBLOCK_ROWS holds
	 * the row count as decimal text.
	 */
	public final static String TITLEKEYBLOCKS_KEEP_SIZE = "title_keyblock_update_keeps_size";
	public final static String TITLEBLOCK_VERTICAL_ASPECT = "title_block_vertical_aspect";
	public final static String CREATE_OUTLINE_LAYER = "create_outline_layer";
	public final static String KEYBLOCK_ROWS = "key_block_rows";
	public final static String KEYBLOCK_SPACING = "key_block_spacing";
	public final static String UNIVERSE_USES_ONE_DOT = "use_one_dot";
	public final static String SCROLL_WHEEL_ZOOMS = "wheel_zooms";
	public final static String CHECK_UPDATE_ON_STARTUP = "update_check";
	public final static String AUTOSET_INFO_FIELD_COLOR = "auto_info_field_color";
	//-------------------------------------------------------------
	// constructor
	//-------------------------------------------------------------

	public LXPreferencesFrame(JLXFrame pf) {
		super();

		// The owner must be non-null: every panel builder called from initComponents reads
		// properties from it before adjPosition's null check is ever reached.
		_featuresReason = 0;
		
		_myowner = pf;

		// Components are built before the window is handed to the owner, so the owner is given a
		// fully populated window.
		initComponents();
		_myowner.setPrefs(this);
	}

	/**
	 * Same sequence as the one-argument constructor, except that the caller supplies
	 * _featuresReason.
	 */
	public LXPreferencesFrame(JLXFrame pf, int fr) {
		super();

		_myowner = pf;
		_featuresReason = fr;

		initComponents();
		_myowner.setPrefs(this);
	}
    
	//-------------------------------------------------------------
	// component initialization
	//-------------------------------------------------------------

	public void initComponents() {

		// The size must be set before adjPosition runs, because the centering math uses getSize.
		setSize(new Dimension(500, 400));

		// Tab order here is the order shown to the user. Each builder also creates the fields its
		// handlers read, so all builders must run before any handler can fire.
		JTabbedPane tabby = new JTabbedPane();
		tabby.addTab("General", initGeneralPanel());			//General
		tabby.addTab("Automatic", initAutomaticPanel());		//Automatic
		tabby.addTab("Format", initFormatPanel());			//Format
		tabby.addTab("File", initFilePanel());			// File
		tabby.addTab("Key/Title", initKeyTitlePanel());		// Key Title
		tabby.addTab("Library", initLibraryPanel());		// Library
		tabby.addTab("Export", initExportPanel());			// Export
		getContentPane().add(tabby);

		// Routes a close from the window frame through doClose, so closing with the title bar
		// still saves properties and unregisters the window from the owner.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				thisWindowClosing(e);
			}
		});

		setTitle(GlobalResource.getResource("optionsTitle"));
		// Runs last so it sees the final size set above.
		adjPosition();
	}


	/**
	 * Centers this window over the owner. For example, an owner at (100, 50) sized 1000x800 and
	 * this 500x400 window give x = 100 + 500 - 250 = 350 and y = 50 + 400 - 200 = 250.
	 */
	public void adjPosition() {
		if (_myowner == null) {
			return;
		}

		Dimension dc = _myowner.getSize();
		Point pc = _myowner.getLocation();
		Dimension d = getSize();

		int x = pc.x + (dc.width / 2) - (d.width / 2);
		int y = pc.y + (dc.height / 2) - (d.height / 2);

		setLocation(new Point(x, y));
	}


	/**
	 * Panels use a null layout, so every control needs an explicit location and size or it will
	 * not appear. This tab defaults wheel zoom to "n" and the startup update check to "y".
	 */
	public JPanel initGeneralPanel() {
		JPanel ap = new JPanel();
		ap.setLayout(null);

		// add check boxes

		_jcbWheelZooms = new JCheckBox("Mouse wheel always zooms");
		_jcbWheelZooms.setLocation(new Point(130, 30));
		_jcbWheelZooms.setSize(new Dimension(250, 20));

		// Read-or-default step: a missing key is written back with its default, so after the
		// window opens, later readers of the store find a value.
		String pstr = _myowner.getProperty(SCROLL_WHEEL_ZOOMS);
		if (pstr == null) {
			_myowner.setProperty(SCROLL_WHEEL_ZOOMS, "n");
			pstr = "n";
		}

		// Only the exact string "y" checks the box; any other stored text, such as "Y", shows it
		// unchecked without being rewritten.
		_jcbWheelZooms.setSelected(pstr.equals("y"));
		_jcbWheelZooms.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						wheelZoomsChanged();
					}
				}
				);
		ap.add(_jcbWheelZooms);
		
		_jcbCheckForUpdates = new JCheckBox("Check for updates on startup");
		_jcbCheckForUpdates.setLocation(new Point(130, 120));
		_jcbCheckForUpdates.setSize(new Dimension(250, 20));

		pstr = _myowner.getProperty(CHECK_UPDATE_ON_STARTUP);
		if (pstr == null) {
			_myowner.setProperty(CHECK_UPDATE_ON_STARTUP, "y");
			pstr = "y";
		}

		_jcbCheckForUpdates.setSelected(pstr.equals("y"));
		_jcbCheckForUpdates.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						updateCheckChanged();
					}
				}
				);
		ap.add(_jcbCheckForUpdates);

		// Starts an update check immediately; the setting saved by the checkbox above is not
		// consulted.
		_jbuttonCheckNow = new JButton("Check Now");
		_jbuttonCheckNow.setLocation(new Point(225, 150));
		_jbuttonCheckNow.setSize(new Dimension(100, 25));
		_jbuttonCheckNow.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						checkUpdateNow();
					}
				}
				);

		ap.add(_jbuttonCheckNow);
		
		JLabel jLabel1;
		jLabel1 = new JLabel();
		jLabel1.setSize(new Dimension(250, 20));
		jLabel1.setVisible(true);
		jLabel1.setText("( Otherwise, use alt key to toggle zooming. )");
		jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
		jLabel1.setLocation(new Point(150, 55));
		jLabel1.setFont(new Font("Dialog", Font.PLAIN, 9));
		ap.add(jLabel1);

		// Pressing this closes the preferences window before the owner shows the license, see
		// showLicenseInfo.
		_jbuttonLicenseInfo = new JButton("License Info...");
		_jbuttonLicenseInfo.setLocation(new Point(130, 260));
		_jbuttonLicenseInfo.setSize(new Dimension(200, 25));
		_jbuttonLicenseInfo.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						showLicenseInfo();
					}
				}
				);
		ap.add(_jbuttonLicenseInfo);

		return ap;
	}

	/**
	 * The library path falls back to the "userSupportPath" resource when the property is missing
	 * or empty, and that fallback is written into the store at once.
	 */
	public JPanel initLibraryPanel() {
		JPanel ap = new JPanel();
		ap.setLayout(null);

		JLabel jLabel1;
		jLabel1 = new JLabel();
		jLabel1.setSize(new Dimension(250, 20));
		jLabel1.setVisible(true);
		jLabel1.setText("User Library Path:");
		jLabel1.setLocation(new Point(60, 50));
		ap.add(jLabel1);

		JLabel jLabel3;
		jLabel3 = new JLabel();
		jLabel3.setSize(new Dimension(250, 20));
		jLabel3.setVisible(true);
		jLabel3.setText("(relative to user home)");
		jLabel3.setLocation(new Point(60, 105));
		ap.add(jLabel3);

		String userLibraryPath = _myowner.getProperty("userSupportPath"); 
		if (userLibraryPath == null || userLibraryPath.equals("")) {
			userLibraryPath = GlobalResource.getResource("userSupportPath");
			_myowner.setProperty("userSupportPath", userLibraryPath);
		}

		_jtfUserLibraryPath = new JTextField();
		_jtfUserLibraryPath.setSize(new Dimension(350, 20));
		_jtfUserLibraryPath.setVisible(true);
		_jtfUserLibraryPath.setText(userLibraryPath);
		_jtfUserLibraryPath.setLocation(new Point(60, 85));
		ap.add(_jtfUserLibraryPath);
		
		// AWT Buttons are used on this tab, unlike the JButtons on the other tabs; both deliver
		// the same ActionEvent to the listener.
		Button _jbApply = new Button();
		_jbApply.setSize(new Dimension(100, 20));
		_jbApply.setVisible(true);
		_jbApply.setLabel("Apply");
		_jbApply.setLocation(new Point(305, 185));
		_jbApply.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
				{ applyLibraryPathChanges(); }
			}
			);
		ap.add(_jbApply);
		
		// Show Folder opens the folder the owner reports through userDirectoryPath, not the text
		// in the field, so an edited path has no effect here until Apply stores it, and even then
		// only through whatever the owner derives from the property.
		Button _jbOpenLibFolder = new Button();
		_jbOpenLibFolder.setSize(new Dimension(150, 20));
		_jbOpenLibFolder.setVisible(true);
		_jbOpenLibFolder.setLabel("Show Folder");
		_jbOpenLibFolder.setLocation(new Point(75, 185));
		_jbOpenLibFolder.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e)
				{ showLibraryFolder(); }
			}
			);
		ap.add(_jbOpenLibFolder);
		
		return ap;
	}

	/**
	 * Automatic tab: the Fill and Stroke boxes sit beside the "Set symbol:" and "using Color
	 * Library." labels to read as one sentence, followed by independent flags for info fields,
	 * unit numbers, info field locations and focus movement.
	 */
	public JPanel initAutomaticPanel() {
		JPanel ap = new JPanel();
		ap.setLayout(null);

		JLabel jLabel1;
		jLabel1 = new JLabel();
		jLabel1.setSize(new Dimension(85, 20));
		jLabel1.setVisible(true);
		jLabel1.setText("Set symbol:");
		jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel1.setLocation(new Point(95, 30));
		ap.add(jLabel1);

		JLabel jLabel2;
		jLabel2 = new JLabel();
		jLabel2.setSize(new Dimension(150, 20));
		jLabel2.setVisible(true);
		jLabel2.setText("using Color Library.");
		jLabel2.setLocation(new Point(260, 30));
		ap.add(jLabel2);

		// add check boxes

		_jcbAutoColorFill = new JCheckBox("Fill");
		_jcbAutoColorFill.setLocation(new Point(195, 20));
		_jcbAutoColorFill.setSize(new Dimension(75, 20));

		// When "autocolorFill" is missing, both fill ("y") and stroke ("n") are seeded together.
		// This is the only place that gives "autocolorStroke" a default.
		String pstr = _myowner.getProperty("autocolorFill");
		if (pstr == null) {
			_myowner.setProperty("autocolorFill", "y");
			_myowner.setProperty("autocolorStroke", "n");
			pstr = "y";
		}

		_jcbAutoColorFill.setSelected(pstr.equals("y"));
		_jcbAutoColorFill.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						autoColorFillChanged();
					}
				}
				);
		ap.add(_jcbAutoColorFill);

		_jcbAutoColorStroke = new JCheckBox("Stroke");
		_jcbAutoColorStroke.setLocation(new Point(195, 40));
		_jcbAutoColorStroke.setSize(new Dimension(75, 20));

		// Stroke is not defaulted on its own. If fill already existed but stroke did not, pstr can
		// be null here.
		pstr = _myowner.getProperty("autocolorStroke");
		// The reversed equals handles that null: a missing stroke key shows unchecked and nothing
		// is written to the store.
		_jcbAutoColorStroke.setSelected("y".equals(pstr));
		_jcbAutoColorStroke.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						autoColorStrokeChanged();
					}
				}
				);
		ap.add(_jcbAutoColorStroke);
		
		_jcbAutoStrokeColorTextFields = new JCheckBox("Set stroke/fill color of info fields");
		_jcbAutoStrokeColorTextFields.setLocation(new Point(110, 80));
		_jcbAutoStrokeColorTextFields.setSize(new Dimension(250, 20));

		// Info-field coloring defaults to off.
		pstr = _myowner.getProperty(AUTOSET_INFO_FIELD_COLOR);
		if (pstr == null) {
			_myowner.setProperty(AUTOSET_INFO_FIELD_COLOR, "n");
			pstr = "n";
		}

		_jcbAutoStrokeColorTextFields.setSelected(pstr.equals("y"));
		_jcbAutoStrokeColorTextFields.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						autoStrokeColorTextFieldsChanged();
					}
				}
				);
		ap.add(_jcbAutoStrokeColorTextFields);
		
		_jcbDisableAutonumber = new JCheckBox("Disable Automatic Unit Number Display");
		_jcbDisableAutonumber.setLocation(new Point(110, 120));
		_jcbDisableAutonumber.setSize(new Dimension(300, 20));

		// The property stores "disabled", so a checked box means the automatic number display is
		// turned off.
		pstr = _myowner.getProperty("disable_number_display");
		if (pstr == null) {
			_myowner.setProperty("disable_number_display", "n");
			pstr = "n";
		}

		_jcbDisableAutonumber.setSelected(pstr.equals("y"));
		_jcbDisableAutonumber.addActionListener(
			new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{ disableNumberDisplayChanged(); }
		}
		);
		ap.add(_jcbDisableAutonumber);
		
		_jcbDisableInfoFieldLocationUpdates = new JCheckBox("Disable Info Field Location Updates");
		_jcbDisableInfoFieldLocationUpdates.setLocation(new Point(110, 160));
		_jcbDisableInfoFieldLocationUpdates.setSize(new Dimension(300, 20));

		pstr = _myowner.getProperty("disable_infofield_loc_updates");
		if (pstr == null) {
			_myowner.setProperty("disable_infofield_loc_updates", "n");
			pstr = "n";
		}

		_jcbDisableInfoFieldLocationUpdates.setSelected(pstr.equals("y"));
		_jcbDisableInfoFieldLocationUpdates.addActionListener(
			new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{ disableInfoFieldLocationUpdatesChanged(); }
		}
		);
		ap.add(_jcbDisableInfoFieldLocationUpdates);

		_jcbFocusMovesWithLights = new JCheckBox("Focus Moves with Light");
		_jcbFocusMovesWithLights.setLocation(new Point(110, 200));
		_jcbFocusMovesWithLights.setSize(new Dimension(300, 20));

		// The key is "light_moves_focus" while the label says focus moves with the light; the box
		// maps directly to that key.
		pstr = _myowner.getProperty("light_moves_focus");
		if (pstr == null) {
			_myowner.setProperty("light_moves_focus", "n");
			pstr = "n";
		}

		_jcbFocusMovesWithLights.setSelected(pstr.equals("y"));
		_jcbFocusMovesWithLights.addActionListener(
			new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{ focusMovesWithLightChanged(); }
		}
		);
		ap.add(_jcbFocusMovesWithLights);
		return ap;
	}

	/**
	 * Format tab: universe display, text field font scaling and the accessory-movement flag, all
	 * defaulting to "n".
	 */
	public JPanel initFormatPanel() {
		JPanel ap = new JPanel();
		ap.setLayout(null);
		
		// Unlike the other tabs, the property is read before the checkbox is created; the result
		// is the same.
		String pstr = _myowner.getProperty(UNIVERSE_USES_ONE_DOT);
		if (pstr == null) {
			_myowner.setProperty(UNIVERSE_USES_ONE_DOT, "n");
			pstr = "n";
		}

		_jcbUseOneDot = new JCheckBox("Show first universe as 1.n");
		_jcbUseOneDot.setLocation(new Point(110, 40));
		_jcbUseOneDot.setSize(new Dimension(320, 20));
		_jcbUseOneDot.setSelected(pstr.equals("y"));
		_jcbUseOneDot.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					useOneDotChanged();
				}
			}
		);
		ap.add(_jcbUseOneDot);
				
		//SCALE TEXTFIELDS

		_jcbTextfieldResizeFont = new JCheckBox("Scale Textfield fonts when resizing");
		_jcbTextfieldResizeFont.setLocation(new Point(110, 90));
		_jcbTextfieldResizeFont.setSize(new Dimension(300, 20));

		pstr = _myowner.getProperty("scale_fonts_when_resizing");
		if (pstr == null) {
			_myowner.setProperty("scale_fonts_when_resizing", "n");
			pstr = "n";
		}

		_jcbTextfieldResizeFont.setSelected(pstr.equals("y"));
		_jcbTextfieldResizeFont.addActionListener(
			new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{ textfieldResizeFontChanged(); }
		}
		);
		ap.add(_jcbTextfieldResizeFont);
		
		_jcbDisableLightsMoveAccessories = new JCheckBox("Disable Lights Move Accessories");
		_jcbDisableLightsMoveAccessories.setLocation(new Point(110, 140));
		_jcbDisableLightsMoveAccessories.setSize(new Dimension(300, 20));

		// The stored key uses "devices" while the label says accessories. The handler for this box
		// also refreshes the owner's menus.
		pstr = _myowner.getProperty("disable_lights_move_devices");
		if (pstr == null) {
			_myowner.setProperty("disable_lights_move_devices", "n");
			pstr = "n";
		}

		_jcbDisableLightsMoveAccessories.setSelected(pstr.equals("y"));
		_jcbDisableLightsMoveAccessories.addActionListener(
			new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{ disableLightsMoveAccessoriesChanged(); }
		}
		);
		ap.add(_jcbDisableLightsMoveAccessories);
		
		return ap;
	}

	/**
	 * File tab defaults: plain-text alternative off ("n"), PNG images on ("y") and XML prolog
	 * skipping on ("y").
	 */
	public JPanel initFilePanel() {
		JPanel ap = new JPanel();
		ap.setLayout(null);

		_jcbIncludePlainTextFormat = new JCheckBox("Include alternative to RTF when saving.");
		_jcbIncludePlainTextFormat.setLocation(new Point(110, 40));
		_jcbIncludePlainTextFormat.setSize(new Dimension(290, 20));

		String pstr = _myowner.getProperty("lxxIncludePlainText");
		if (pstr == null) {
			_myowner.setProperty("lxxIncludePlainText", "n");
			pstr = "n";
		}

		_jcbIncludePlainTextFormat.setSelected(pstr.equals("y"));
		_jcbIncludePlainTextFormat.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						includePlainTextFormatChanged();
					}
				}
				);
		ap.add(_jcbIncludePlainTextFormat);

		_jcbLXXPNGImageFormat = new JCheckBox("Use PNG instead of JPEG for images.");
		_jcbLXXPNGImageFormat.setLocation(new Point(110, 90));
		_jcbLXXPNGImageFormat.setSize(new Dimension(290, 20));

		pstr = _myowner.getProperty("lxxPNGImageFormat");
		if (pstr == null) {
			_myowner.setProperty("lxxPNGImageFormat", "y");
			pstr = "y";
		}

		_jcbLXXPNGImageFormat.setSelected(pstr.equals("y"));
		_jcbLXXPNGImageFormat.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						lxxPNGFormatChanged();
					}
				}
				);
		ap.add(_jcbLXXPNGImageFormat);

		_jcbSkipXMLProlog = new JCheckBox("Skip XML prolog when saving plot files.");
		_jcbSkipXMLProlog.setLocation(new Point(110, 140));
		_jcbSkipXMLProlog.setSize(new Dimension(290, 20));

		pstr = _myowner.getProperty("lxxSkipXMLProlog");
		if (pstr == null) {
			_myowner.setProperty("lxxSkipXMLProlog", "y");
			pstr = "y";
		}

		_jcbSkipXMLProlog.setSelected(pstr.equals("y"));
		_jcbSkipXMLProlog.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						skipXMLPrologChanged();
					}
				}
				);
		ap.add(_jcbSkipXMLProlog);

		return ap;
	}

	/**
	 * Key/Title tab: the key block row count defaults to "0", vertical title block defaults to
	 * "y", and keep-size and outline layer default to "n".
	 */
	public JPanel initKeyTitlePanel() {
		JPanel ap = new JPanel();
		ap.setLayout(null);
		
		JLabel jLabel2;
		jLabel2 = new JLabel();
		jLabel2.setSize(new Dimension(130, 20));
		jLabel2.setVisible(true);
		jLabel2.setText("Rows in Key Block:");
		jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel2.setLocation(new Point(100, 50));
		ap.add(jLabel2);
		
		// keyblock_rows

		String keyBlockRows = _myowner.getProperty(KEYBLOCK_ROWS);
		if (keyBlockRows == null) {
			keyBlockRows = "0";
			_myowner.setProperty(KEYBLOCK_ROWS, keyBlockRows);
		}

		_jtfKeyBlockRows = new JTextField();
		_jtfKeyBlockRows.setSize(new Dimension(50, 24));
		_jtfKeyBlockRows.setVisible(true);
		_jtfKeyBlockRows.setText(keyBlockRows);
		_jtfKeyBlockRows.setLocation(new Point(235, 50));
		// The row count is saved only when Enter is pressed in this field. The text is stored
		// unchecked, so a non-numeric entry goes into the store as typed.
		_jtfKeyBlockRows.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						keyBlockRowsChanged();
					}
				}
				);
		ap.add(_jtfKeyBlockRows);

		_jcbTitleBlockVertical = new JCheckBox("Vertical Title Block & Sidebar.");
		_jcbTitleBlockVertical.setLocation(new Point(100, 90));
		_jcbTitleBlockVertical.setSize(new Dimension(320, 20));
		
		
		// A vertical title block pairs with 0 key block rows; titleBlockVerticalChanged keeps the
		// two consistent when the box is toggled, but not on load.
		String pstr = _myowner.getProperty(TITLEBLOCK_VERTICAL_ASPECT);
		if (pstr == null) {
			_myowner.setProperty(TITLEBLOCK_VERTICAL_ASPECT, "y");
			pstr = "y";
		}
		_jcbTitleBlockVertical.setSelected(pstr.equals("y"));
		_jcbTitleBlockVertical.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						titleBlockVerticalChanged();
					}
				}
				);
		ap.add(_jcbTitleBlockVertical);

		_jcbKeyTitleBlockKeepSize = new JCheckBox("Keep size when updating key/title blocks.");
		_jcbKeyTitleBlockKeepSize.setLocation(new Point(100, 120));
		_jcbKeyTitleBlockKeepSize.setSize(new Dimension(320, 20));

		pstr = _myowner.getProperty(TITLEKEYBLOCKS_KEEP_SIZE);
		if (pstr == null) {
			_myowner.setProperty(TITLEKEYBLOCKS_KEEP_SIZE, "n");
			pstr = "n";
		}

		_jcbKeyTitleBlockKeepSize.setSelected(pstr.equals("y"));
		_jcbKeyTitleBlockKeepSize.addActionListener(
			new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{ keyTitleBlockKeepSizeChanged(); }
		}
		);
		ap.add(_jcbKeyTitleBlockKeepSize);
		
		_jcbCreateOutlineLayer = new JCheckBox("Create outline layer for preset size.");
		_jcbCreateOutlineLayer.setLocation(new Point(100, 180));
		_jcbCreateOutlineLayer.setSize(new Dimension(320, 20));

		pstr = _myowner.getProperty(CREATE_OUTLINE_LAYER);
		if (pstr == null) {
			_myowner.setProperty(CREATE_OUTLINE_LAYER, "n");
			pstr = "n";
		}

		_jcbCreateOutlineLayer.setSelected(pstr.equals("y"));
		_jcbCreateOutlineLayer.addActionListener(
			new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{ createOutlineLayerChangedChanged(); }
		}
		);
		ap.add(_jcbCreateOutlineLayer);
		
		_jbuttonDefaultKey = new JButton(GlobalResource.getResource("defaultKeyButtonTitle"));
		_jbuttonDefaultKey.setLocation(new Point(225, 250));
		_jbuttonDefaultKey.setSize(new Dimension(150, 25));
		_jbuttonDefaultKey.addActionListener(
			new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// A null result, such as a cancelled selection, leaves "defaultKeyFile"
					// unchanged.
					String defaultKeyFile = LXKey.selectKeyFile(_myowner, false);
					if (defaultKeyFile != null) {
						// The ".lxkey" extension is appended unconditionally to whatever name
						// selectKeyFile returns.
						defaultKeyFile += ".lxkey";
						_myowner.setProperty("defaultKeyFile", defaultKeyFile);
					}
				}
			}
			);
		ap.add(_jbuttonDefaultKey);

		return ap;
	}
	
	public JPanel initExportPanel() {
		JPanel ap = new JPanel();
		ap.setLayout(null);

		// image format

		JLabel jLabel1;
		jLabel1 = new JLabel();
		jLabel1.setSize(new Dimension(150, 20));
		jLabel1.setVisible(true);
		jLabel1.setText("Image Export Format:");
		jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel1.setLocation(new Point(65, 70));
		ap.add(jLabel1);

		// The current format comes from the owner's imageFileFormat, not from a direct property
		// read, so no default is written on this tab.
		String format = _myowner.imageFileFormat();

		// The list depends on the installed ImageIO writers and can hold the same format in
		// different letter case, such as "png" and "PNG".
		String[] formats = ImageIO.getWriterFormatNames();

		_jcbImageFormat = new JComboBox<Object>(formats);
		_jcbImageFormat.setSize(new Dimension(100, 25));
		_jcbImageFormat.setVisible(true);
		_jcbImageFormat.setLocation(new Point(225, 70));
		_jcbImageFormat.addActionListener(
			new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{ imageFormatChanged(); }
		}
		);
		// Runs after the listener is attached. If format matches a listed name the combo fires an
		// action event, and imageFormatChanged writes that name back to "imageFileFormat". If it
		// matches none, the combo keeps showing its first item and nothing is written.
		_jcbImageFormat.setSelectedItem(format);
		ap.add(_jcbImageFormat);

		
		// network port

		JLabel jLabel2;
		jLabel2 = new JLabel();
		jLabel2.setSize(new Dimension(150, 20));
		jLabel2.setVisible(true);
		jLabel2.setText("Network Sharing Port:");
		jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel2.setLocation(new Point(65, 110));
		ap.add(jLabel2);


		// "0" is the default and, per the label, means the system picks the port. Like the row
		// count, the text is committed on Enter without validation.
		String port = _myowner.getProperty("netSharingPort");
		if (port == null) {
			port = "0";
			_myowner.setProperty("netSharingPort", port);
		}

		_jtfNetworkPort = new JTextField();
		_jtfNetworkPort.setSize(new Dimension(50, 25));
		_jtfNetworkPort.setVisible(true);
		_jtfNetworkPort.setText(port);
		_jtfNetworkPort.setLocation(new Point(225, 110));
		_jtfNetworkPort.addActionListener(
			new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{ networkPortChanged(); }
		}
		);
		ap.add(_jtfNetworkPort);


		JLabel jLabel3;
		jLabel3 = new JLabel();
		jLabel3.setSize(new Dimension(150, 20));
		jLabel3.setVisible(true);
		jLabel3.setText("(0 = System's Choice)");
		jLabel3.setLocation(new Point(280, 110));
		ap.add(jLabel3);

		_jcbCompatiblePDF = new JCheckBox("More compatible PDF Export.");
		_jcbCompatiblePDF.setLocation(new Point(80, 170));
		_jcbCompatiblePDF.setSize(new Dimension(290, 20));

		// The property is stored inverted: the checkbox means "more compatible", the key means
		// "less compatible". For example, a stored "n" checks the box and a stored "y" clears it.
		String pstr = _myowner.getProperty("lessCompatiblePDFExport");
		if (pstr == null) {
			_myowner.setProperty("lessCompatiblePDFExport", "n");
			pstr = "n";
		}
		boolean moreCompatibleSelected = !(pstr.equals("y"));

		_jcbCompatiblePDF.setSelected(moreCompatibleSelected);
		_jcbCompatiblePDF.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						compatiblePDFExportChanged();
					}
				}
				);
		ap.add(_jcbCompatiblePDF);

		_jcbPrerenderStyledText = new JCheckBox("Pre-render styled text when exporting PDF.");
		_jcbPrerenderStyledText.setLocation(new Point(80, 200));
		_jcbPrerenderStyledText.setSize(new Dimension(320, 20));

		pstr = _myowner.getProperty("prerenderStyledText");
		if (pstr == null) {
			_myowner.setProperty("prerenderStyledText", "n");
			pstr = "n";
		}

		_jcbPrerenderStyledText.setSelected(pstr.equals("y"));
		_jcbPrerenderStyledText.addActionListener(
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						prerenderStyledTextChanged();
					}
				}
				);
		ap.add(_jcbPrerenderStyledText);
		// Pre-rendering is offered only in the more-compatible mode. compatiblePDFExportChanged
		// toggles this enabled state whenever the box changes, so load and change stay in step.
		_jcbPrerenderStyledText.setEnabled(moreCompatibleSelected);
		
		return ap;
	}
	//-------------------------------------------------------------
	// event handlers (perform action on close)
	//-------------------------------------------------------------


	void thisWindowClosing(WindowEvent e) {
		doClose();
	}

	//-------------------------------------------------------------
	// event handlers (perform action on close)
	//-------------------------------------------------------------



	public void doClose() {

		// Order matters: the window is hidden first, then the owner saves its properties, so
		// values changed by the handlers persist. Next the owner drops its reference, and only
		// then are the native resources released. doClose is also called from showLicenseInfo.
		setVisible(false);
		_myowner.saveProperties();
		_myowner.setPrefs(null);
		dispose();
	}

	
	public void applyLibraryPathChanges() {
		// Stores the field text as typed, including an empty string. An empty value is replaced by
		// the resource default the next time the Library tab is built.
		_myowner.setProperty("userSupportPath", _jtfUserLibraryPath.getText());
	}
	
	public void showLibraryFolder()
		{
		 // Desktop.getDesktop is called outside the try block, so only failures from building the
		 // File or opening it are caught and printed to standard output.
		 Desktop desktop = Desktop.getDesktop();
		File dirToOpen = null;
		try 
			{
			// The argument false is passed through to the owner's userDirectoryPath; the path it
			// returns, not _jtfUserLibraryPath, decides which folder opens.
			dirToOpen = new File(_myowner.userDirectoryPath(false));
			desktop.open(dirToOpen);
			}
		catch (Exception ex)
			{
			System.out.println("Failed to open library folder " + ex);
			}
    	}

	
	public void autoColorFillChanged() {
		// Pattern shared by the flag handlers below: the box state is written as "y" or "n" into
		// the owner's store immediately and reaches disk when doClose saves.
		if (_jcbAutoColorFill.isSelected()) {
			_myowner.setProperty("autocolorFill", "y");
		}
		else {
			_myowner.setProperty("autocolorFill", "n");
		}
	}


	public void autoColorStrokeChanged() {

		if (_jcbAutoColorStroke.isSelected()) {
			_myowner.setProperty("autocolorStroke", "y");
		}
		else {
			_myowner.setProperty("autocolorStroke", "n");
		}
	}

	public void autoStrokeColorTextFieldsChanged() {

		if (_jcbAutoStrokeColorTextFields.isSelected()) {

			_myowner.setProperty(AUTOSET_INFO_FIELD_COLOR, "y");
		}
		else {
			_myowner.setProperty(AUTOSET_INFO_FIELD_COLOR, "n");
		}
	}

	public void disableNumberDisplayChanged() {
		if (_jcbDisableAutonumber.isSelected()) {
			_myowner.setProperty("disable_number_display", "y");
		}
		else {
			_myowner.setProperty("disable_number_display", "n");
		}
	}

	public void disableInfoFieldLocationUpdatesChanged() {
		if (_jcbDisableInfoFieldLocationUpdates.isSelected()) {
			_myowner.setProperty("disable_infofield_loc_updates", "y");
		}
		else {
			_myowner.setProperty("disable_infofield_loc_updates", "n");
		}
	}

	public void focusMovesWithLightChanged() {

		if (_jcbFocusMovesWithLights.isSelected()) {

			_myowner.setProperty("light_moves_focus", "y");
		}
		else {
			_myowner.setProperty("light_moves_focus", "n");
		}
	}

	public void disableLightsMoveAccessoriesChanged() {
		if (_jcbDisableLightsMoveAccessories.isSelected()) {
			_myowner.setProperty("disable_lights_move_devices", "y");
		}
		else {
			_myowner.setProperty("disable_lights_move_devices", "n");
		}

		// The only flag handler that also asks the owner to refresh its menus, so menu state can
		// follow this preference without reopening anything.
		_myowner.updateMenusForPreferences();

	}
	
	public void textfieldResizeFontChanged() {

		if (_jcbTextfieldResizeFont.isSelected()) {

			_myowner.setProperty("scale_fonts_when_resizing", "y");
		}
		else {
			_myowner.setProperty("scale_fonts_when_resizing", "n");
		}
	}

	
	public void wheelZoomsChanged() {
		if (_jcbWheelZooms.isSelected()) {
			_myowner.setProperty(SCROLL_WHEEL_ZOOMS, "y");
		}
		else {
			_myowner.setProperty(SCROLL_WHEEL_ZOOMS, "n");
		}
	}
	
	public void updateCheckChanged() {
		if (_jcbCheckForUpdates.isSelected()) {
			_myowner.setProperty(CHECK_UPDATE_ON_STARTUP, "y");
		}
		else {
			_myowner.setProperty(CHECK_UPDATE_ON_STARTUP, "n");
		}
	}
	
	public void checkUpdateNow() {
		// Passes true and this window to the owner's update check.
		_myowner.checkForUpdate(true, this);
	}
	
	public void showLicenseInfo() {
		// Closing first saves properties and clears the owner's reference to this window before
		// the owner shows the license, so this window is gone by then.
		doClose();
		_myowner.showProLicense();
	}
	
	public void lxxPNGFormatChanged() {
		if (_jcbLXXPNGImageFormat.isSelected()) {
			_myowner.setProperty("lxxPNGImageFormat", "y");
		}
		else {
			_myowner.setProperty("lxxPNGImageFormat", "n");
		}
	}
	
	public void includePlainTextFormatChanged() {

		if (_jcbIncludePlainTextFormat.isSelected()) {
			_myowner.setProperty("lxxIncludePlainText", "y");
		}
		else {
			_myowner.setProperty("lxxIncludePlainText", "n");
		}
	}
	
	public void skipXMLPrologChanged() {

		if (_jcbSkipXMLProlog.isSelected()) {
			_myowner.setProperty("lxxSkipXMLProlog", "y");
		}
		else {
			_myowner.setProperty("lxxSkipXMLProlog", "n");
		}
	}
	
	public void compatiblePDFExportChanged() {

		// Checked means "more compatible", which is stored as "lessCompatiblePDFExport" = "n". The
		// prerender box is enabled only in that mode; its own stored value is left unchanged while
		// it is disabled.
		if (_jcbCompatiblePDF.isSelected()) {
			_myowner.setProperty("lessCompatiblePDFExport", "n");
			_jcbPrerenderStyledText.setEnabled(true);
		}
		else {
			_myowner.setProperty("lessCompatiblePDFExport", "y");
			_jcbPrerenderStyledText.setEnabled(false);
		}
	}
	
	public void prerenderStyledTextChanged() {

		if (_jcbPrerenderStyledText.isSelected()) {
			_myowner.setProperty("prerenderStyledText", "y");
		}
		else {
			_myowner.setProperty("prerenderStyledText", "n");
		}
	}
	


	//UNIVERSE_USES_ONE_DOT
	public void useOneDotChanged() {
		if (_jcbUseOneDot.isSelected()) {
			_myowner.setProperty(UNIVERSE_USES_ONE_DOT, "y");
		}
		else {
			_myowner.setProperty(UNIVERSE_USES_ONE_DOT, "n");
		}
	}
	
	public void keyBlockRowsChanged() {
		// Stores the raw text, as the network port handler does.
		_myowner.setProperty(KEYBLOCK_ROWS, _jtfKeyBlockRows.getText());
	}
	
	public void titleBlockVerticalChanged() {
		
		// Vertical forces 0 key block rows. Horizontal replaces a 0 with 4 but keeps any other
		// count. For example, "6" stays 6, while "0" becomes 4.
		if (_jcbTitleBlockVertical.isSelected()) {
			_myowner.setProperty(TITLEBLOCK_VERTICAL_ASPECT, "y");
			_myowner.setProperty(KEYBLOCK_ROWS, "0");
			// setText does not fire the field's action event, so keyBlockRowsChanged is not
			// called; the property is written directly on the line above instead.
			_jtfKeyBlockRows.setText("0");
		}
		else {
			_myowner.setProperty(TITLEBLOCK_VERTICAL_ASPECT, "n");
			// The test is on the exact text "0", so an entry such as "00" or " 0" keeps its value.
			if (_jtfKeyBlockRows.getText().equals("0")) {
				_myowner.setProperty(KEYBLOCK_ROWS, "4");
				_jtfKeyBlockRows.setText("4");
			}
		}
		
		
	}
	
	public void keyTitleBlockKeepSizeChanged() {
		if (_jcbKeyTitleBlockKeepSize.isSelected()) {
			_myowner.setProperty(TITLEKEYBLOCKS_KEEP_SIZE, "y");
		}
		else {
			_myowner.setProperty(TITLEKEYBLOCKS_KEEP_SIZE, "n");
		}
	}
	
	public void createOutlineLayerChangedChanged() {
		if (_jcbCreateOutlineLayer.isSelected()) {
			_myowner.setProperty(CREATE_OUTLINE_LAYER, "y");
		}
		else {
			_myowner.setProperty(CREATE_OUTLINE_LAYER, "n");
		}
	}
	
	public void imageFormatChanged() {
		// Items come from the String array of writer names, so the selected item is a String. This
		// also runs once during initExportPanel when the saved format is found in the list.
		_myowner.setProperty("imageFileFormat", (String) _jcbImageFormat.getSelectedItem());
	}
	
	public void networkPortChanged() {
		// Stored as typed; a value is saved only when Enter is pressed in the port field.
		_myowner.setProperty("netSharingPort", _jtfNetworkPort.getText());
	}
}
