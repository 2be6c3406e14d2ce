/*
 * Builds and runs a three-tab Swing window that edits the beam-related properties of the owner's
 * selected lights, the document's beam-drawing view settings, and DMX and OSC network input. Every
 * slider reports to this frame's stateChanged, which passes the value to a per-slider handler.
 * Those handlers write through the owner's selection manager and then call the owner's
 * selectionChange(true); combo boxes and text fields call their own handlers instead.
 * selectionChange() runs the other way, loading the selection's values back into the controls.
 * While it does so, inSelectionSetup keeps those programmatic updates from being written back.
 * Window geometry and network settings are kept as string properties on the owning frame, and
 * doClose saves the geometry and stops DMX listening.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.SliderUI;

/**
 * Implements ChangeListener so that every slider can register this frame itself; stateChanged
 * tells the sliders apart by comparing the event source with each field.
 */
public class LXBeamFrame extends javax.swing.JFrame implements javax.swing.event.ChangeListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Owning frame that supplies the document, the selection manager and the string property store
	 * behind every persisted setting. initComponents dereferences it without a null check.
	 */
	JLXFrame _myowner;
	/**
	 * Created the first time DMX In is checked and then kept for reuse. It stays null until then,
	 * which is why the close and stop paths test it before use.
	 */
	LXDMXEthernetInterface artnet_interface;
	LXDMXEthernetInterface sacn_interface;

	JTabbedPane _tabs;
	JPanel _controlspanel;
	JPanel _optionspanel;
	JPanel _networkpanel;

	/**
	 * Holds an icon at index 0 followed by two action strings, hence the Object element type. The
	 * icon entry is the resting selection the combo returns to after each action.
	 */
	JComboBox<Object> _jcbBeamAction;
	JButton jbShowModel;
	
	JSlider _intensityslider;
	JSlider _beamslider;
	JSlider _axisslider;
	/**
	 * Its items follow the order of the selected key entry's deviceChannelVector. A selected index
	 * therefore doubles as a device channel index in parameterSliderChanged and
	 * definedValueSelectionActionPerformed.
	 */
	JComboBox<String> _jcbAddress;
	JSlider _addressslider;
	JComboBox<String> _jcbDefinedValue;
	
	JCheckBox _jcbDMXin;
	JComboBox<Object> _jcbNetIfaceChoice;
	JLabel _jlDMXInfo;
	JCheckBox _jcbOSCEnable;
	JComboBox<Object> _jcbOSCOutOptions;
	JTextField _jtfBeamPlane;
	JTextField _jtfBounceDistance;
	JCheckBox _jcbShowBeamPaths;
	JCheckBox _jcbShowAltBeamPaths;
	JCheckBox _jcbShowBeamShutters;
	JCheckBox _jcbShowPointByPoint;
	JComboBox<String> _jcbPointByPointOption;
	JSlider _beamtransparencyslider;
	
	JTextField _jtfOSCsendAddress;
	JTextField _jtfOSCsendPort;
	JTextField _jtfOSCrecvPort;
	
	/**
	 * True while selectionChange loads model values into the controls. stateChanged and
	 * definedValueSelectionActionPerformed skip writing while it is set, so programmatic setValue
	 * and selection calls don't feed back into the selection.
	 */
	boolean inSelectionSetup = false;
	
/**
 * Constructor
 */
	public LXBeamFrame(JLXFrame jlxf)
	{
		super();
		// The owner must be stored before initComponents, because building the panels reads the
		// owner's document, view settings and properties.
		_myowner = jlxf;
		
		initComponents();
	}

/**
 * initComponents
 */
	public void initComponents()
	{
		// The size is set before adjPosition runs, so when no geometry is saved this 400 by 320
		// size is what adjPosition keeps.
		setSize(new Dimension(400, 320));
		
		_tabs = new JTabbedPane();
			_controlspanel = new JPanel();
			_optionspanel = new JPanel();
			_networkpanel = new JPanel();
		_tabs.addTab("Controls", null, _controlspanel);
		_tabs.addTab("Options", null, _optionspanel);
		_tabs.addTab("Network", null, _networkpanel);
		this.getContentPane().add(_tabs);
		
		// With null layouts, every child below is placed by explicit setLocation and setSize calls
		// in pixel coordinates.
		_controlspanel.setLayout(null);
		_optionspanel.setLayout(null);
		_networkpanel.setLayout(null);
		
		this.setTitle("Beam Controls");
	
		_jcbBeamAction = new JComboBox<>();
			// The icon at index 0 is drawn by the custom renderer and acts as a title entry.
			// Indexes 1 and 2 are the two actions that beamActionPerformed switches on.
			_jcbBeamAction.addItem(new ImageIcon(getClass().getResource("/images/action_mini.jpg")));
			_jcbBeamAction.setRenderer(new LXIconListCellRenderer());
			_jcbBeamAction.addItem("Create Beam");
			_jcbBeamAction.addItem("Clear Beams");
			_jcbBeamAction.setSize(new Dimension(100, 25));
			_jcbBeamAction.setLocation(new Point(250, 30));
			_jcbBeamAction.addActionListener(new java.awt.event.ActionListener() 
			{ 
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					beamActionPerformed(e); 
				}
			});
		_controlspanel.add(_jcbBeamAction);
		
		jbShowModel = new JButton("Show Model");
			jbShowModel.setSize(new Dimension(120, 30));
			jbShowModel.setLocation(new Point(240, 205));
			jbShowModel.addActionListener(new java.awt.event.ActionListener()
			{ 
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Always asks the owner to create the model frame; setShowingModel only
					// changes this button's label.
					frame().createModelFrame();
				}
			});
		_controlspanel.add(jbShowModel);
		
		Font ssfont = GraphicUtil.sansFontWithSize(10);
		
		JLabel ll = new JLabel();
			ll.setSize(new Dimension(100, 20));
			ll.setLocation(new Point(10, 10));
			ll.setFont(ssfont);
			ll.setText("Intensity:");
		_controlspanel.add(ll);
		
		_intensityslider = new JSlider();
			_intensityslider.setLocation(new Point(20, 35));
			_intensityslider.setSize(new Dimension(200, 25));
			// Runs from 0 to 100, and intensityChanged passes the value through unchanged as the
			// selected lights' level.
			_intensityslider.setMaximum(100);
			_intensityslider.setMinorTickSpacing(10);
			_intensityslider.setMajorTickSpacing(50);
			_intensityslider.setPaintTicks(true);
			_intensityslider.setUI(new javax.swing.plaf.basic.BasicSliderUI(_intensityslider));
			_intensityslider.addChangeListener(this);
		_controlspanel.add(_intensityslider);
		
		ll = new JLabel();
			ll.setSize(new Dimension(100, 20));
			ll.setLocation(new Point(10, 70));
			ll.setFont(ssfont);
			ll.setText("Spot/Flood:");
		_controlspanel.add(ll);
		
		_beamslider = new JSlider();
			_beamslider.setLocation(new Point(20, 95));
			_beamslider.setSize(new Dimension(200, 25));
			// Runs from 0 to 100; beamChanged turns the value into a fraction between 0 and 1.
			_beamslider.setMaximum(100);
			_beamslider.setMinorTickSpacing(10);
			_beamslider.setMajorTickSpacing(50);
			_beamslider.setPaintTicks(true);
			_beamslider.setUI(new javax.swing.plaf.basic.BasicSliderUI(_beamslider));
			_beamslider.addChangeListener(this);
		_controlspanel.add(_beamslider);
		
		ll = new JLabel();
			ll.setSize(new Dimension(100, 20));
			ll.setLocation(new Point(250, 70));
			ll.setFont(ssfont);
			ll.setText("Axis:");
		_controlspanel.add(ll);

		_axisslider = new JSlider();
			_axisslider.setLocation(new Point(250, 95));
			_axisslider.setSize(new Dimension(100, 25));
			// Runs from 0 to 100; axisChanged scales the value to degrees between 0 and 360.
			_axisslider.setMaximum(100);
			_axisslider.setMinorTickSpacing(10);
			_axisslider.setMajorTickSpacing(50);
			_axisslider.setPaintTicks(true);
			_axisslider.setUI(new javax.swing.plaf.basic.BasicSliderUI(_axisslider));
			_axisslider.addChangeListener(this);
		_controlspanel.add(_axisslider);
		
		_jcbAddress = new JComboBox<>();
			_jcbAddress.setFont(GraphicUtil.sansFontWithSize(9));
			// Placeholder entry until selectionChange refills the list with the selected key
			// entry's device channel names.
			_jcbAddress.addItem("Intensity");
			_jcbAddress.setSize(new Dimension(150, 20));
			_jcbAddress.setLocation(new Point(10, 140));
			_jcbAddress.addActionListener(new java.awt.event.ActionListener() 
			{ 
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					addressSelectionActionPerformed(e);
				}
			});
		_controlspanel.add(_jcbAddress);

		_jcbDefinedValue = new JComboBox<>();
			_jcbDefinedValue.setFont(GraphicUtil.sansFontWithSize(9));
			_jcbDefinedValue.setSize(new Dimension(150, 20));
			_jcbDefinedValue.setLocation(new Point(30, 210));
			_jcbDefinedValue.addActionListener(new java.awt.event.ActionListener() 
			{ 
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					definedValueSelectionActionPerformed(e);
				}
			});
		_controlspanel.add(_jcbDefinedValue);
		
		// Edits whichever device channel _jcbAddress has selected, over the same 0 to 100 range as
		// the other sliders.
		_addressslider = new JSlider();
		_addressslider.setLocation(new Point(20, 170));
		_addressslider.setSize(new Dimension(200, 25));
		_addressslider.setMaximum(100);
		_addressslider.setMinorTickSpacing(10);
		_addressslider.setMajorTickSpacing(50);
		_addressslider.setPaintTicks(true);
		_addressslider.setUI(new javax.swing.plaf.basic.BasicSliderUI(_addressslider));
		_addressslider.addChangeListener(this);
		_controlspanel.add(_addressslider);

		
		// Restores saved geometry before the control state is loaded; the window-closing listener
		// added below saves it back.
		adjPosition();
		
/* Add a window listener to watch for closing so we can
save the window position and size. */
		addWindowListener(new WindowAdapter() 
			{
				public void windowClosing(WindowEvent e) 
				{
					doClose();
				}
			});
		// Runs before the Options and Network tabs exist, which is why DocumentChanged checks
		// _jtfBeamPlane for null.
		selectionChange();
		
		LXDocumentViewSettingsManager dvsm = _myowner.document().viewSettings();
		
		JLabel jLabel1 = new JLabel();
		jLabel1.setSize(new Dimension(100, 20));
		jLabel1.setVisible(true);
		jLabel1.setText("Beam Plane:");
		jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel1.setLocation(new Point(10, 150));
		_optionspanel.add(jLabel1);
		_jtfBeamPlane = new JTextField();
		_jtfBeamPlane.setSize(new Dimension(80, 25));
		_jtfBeamPlane.setVisible(true);
		// Shows the value as the world's ruler-formatted text; beamPlaneChanged parses edits back
		// with floatFromRulerString.
		_jtfBeamPlane.setText(_myowner.document().world().rulerStringFromFloat(dvsm.beamPlane()));
		_jtfBeamPlane.setLocation(new Point(120, 150));
		// A JTextField's action listener fires when Enter is pressed, so this field and the other
		// text fields commit only then, not on every keystroke.
		_jtfBeamPlane.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
				beamPlaneChanged();
			}
		});
		_optionspanel.add(_jtfBeamPlane);

		
		JLabel jLabel3 = new JLabel();
		jLabel3.setSize(new Dimension(100, 20));
		jLabel3.setVisible(true);
		jLabel3.setText("Bounce Height:");
		jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel3.setLocation(new Point(10, 190));
		_optionspanel.add(jLabel3);
		_jtfBounceDistance = new JTextField();
		_jtfBounceDistance.setSize(new Dimension(80, 25));
		_jtfBounceDistance.setVisible(true);
		_jtfBounceDistance.setText(_myowner.document().world().rulerStringFromFloat(dvsm.bounceDistance()));
		_jtfBounceDistance.setLocation(new Point(120, 190));
		_jtfBounceDistance.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
				bounceDistanceChanged();
			}
		});
		_optionspanel.add(_jtfBounceDistance);
		
		_jcbShowBeamPaths = new JCheckBox("Show Field Angle");
		_jcbShowBeamPaths.setLocation(new Point(25, 20));
		_jcbShowBeamPaths.setSize(new Dimension(160, 20));
		_jcbShowBeamPaths.setSelected(dvsm.shouldShowBeamPaths());
		_jcbShowBeamPaths.addActionListener(new java.awt.event.ActionListener() 
		{ 
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
				showBeamPathsChanged();
			}
		});
		_optionspanel.add(_jcbShowBeamPaths);
		
		_jcbShowAltBeamPaths = new JCheckBox("Show Beam Angle");
		_jcbShowAltBeamPaths.setLocation(new Point(25, 50));
		_jcbShowAltBeamPaths.setSize(new Dimension(160, 20));
		_jcbShowAltBeamPaths.setSelected(dvsm.shouldShowAltBeamPaths());
		_jcbShowAltBeamPaths.addActionListener(new java.awt.event.ActionListener() 
		{ 
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
				showAltBeamPathsChanged();
			}
		});
		_optionspanel.add(_jcbShowAltBeamPaths);
		
		_jcbShowBeamShutters = new JCheckBox("Shutters");
		_jcbShowBeamShutters.setLocation(new Point(25, 80));
		_jcbShowBeamShutters.setSize(new Dimension(160, 20));
		_jcbShowBeamShutters.setSelected(dvsm.shouldShowBeamShutters());
		_jcbShowBeamShutters.addActionListener(new java.awt.event.ActionListener() 
		{ 
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
				showBeamShuttersChanged();
			}
		});
		_optionspanel.add(_jcbShowBeamShutters);

		_jcbShowPointByPoint = new JCheckBox("Point by Point");
		_jcbShowPointByPoint.setLocation(new Point(25, 110));
		_jcbShowPointByPoint.setSize(new Dimension(160, 20));
		_jcbShowPointByPoint.setSelected(dvsm.showPointByPoint());
		_jcbShowPointByPoint.addActionListener(new java.awt.event.ActionListener() 
		{ 
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
				pointByPointChanged();
			}
		});
		_optionspanel.add(_jcbShowPointByPoint);

		_jcbPointByPointOption = new JComboBox<>();
			_jcbPointByPointOption.setFont(GraphicUtil.sansFontWithSize(9));
			// The item indexes are the illumination normal option values held in view settings.
			// This list order must match that numbering, since the index is stored and restored
			// directly.
			_jcbPointByPointOption.addItem("All");
			_jcbPointByPointOption.addItem("Up");
			_jcbPointByPointOption.addItem("Top");
			_jcbPointByPointOption.addItem("Bottom");
			_jcbPointByPointOption.addItem("Left");
			_jcbPointByPointOption.addItem("Right");
			_jcbPointByPointOption.addItem("Down");
			_jcbPointByPointOption.setSize(new Dimension(100, 20));
			_jcbPointByPointOption.setLocation(new Point(190, 110));
			_jcbPointByPointOption.addActionListener(new java.awt.event.ActionListener() 
			{ 
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					pointByPointOptionSelectionActionPerformed(e);
				}
			});
		_optionspanel.add(_jcbPointByPointOption);
		_jcbPointByPointOption.setSelectedIndex(frame().document().viewSettings().illuminationNormalOption());
		
		JLabel jLabel2 = new JLabel();
		jLabel2.setSize(new Dimension(90, 20));
		jLabel2.setVisible(true);
		jLabel2.setText("Transparency:");
		jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel2.setLocation(new Point(190, 20));
		_optionspanel.add(jLabel2);
		_beamtransparencyslider = new JSlider();
		SliderUI sui;
		sui = (javax.swing.plaf.SliderUI)javax.swing.plaf.basic.BasicSliderUI.createUI(_beamtransparencyslider);
		_beamtransparencyslider.setUI(sui);
		_beamtransparencyslider.setLocation(new Point(285, 20));
		_beamtransparencyslider.setSize(new Dimension(75, 25));
		_beamtransparencyslider.setMaximum(255);
		// View settings hold transparency as a 0 to 1 fraction, and the 0 to 255 slider scales it;
		// for example, 0.5 gives (int)127.5 = 127.
		_beamtransparencyslider.setValue((int)(dvsm.beamTransparency() * 255.0));
		_beamtransparencyslider.setMinorTickSpacing(64);
		_beamtransparencyslider.setMajorTickSpacing(128);
		_beamtransparencyslider.setPaintTicks(true);
		_beamtransparencyslider.addChangeListener(this);
		_optionspanel.add(_beamtransparencyslider);

		ll = new JLabel();
			ll.setSize(new Dimension(140, 10));
			ll.setFont(GraphicUtil.sansFontWithSize(9));
			ll.setVisible(true);
			ll.setText("Network Interface");
			ll.setHorizontalAlignment(SwingConstants.LEFT);
			ll.setLocation(new Point(140, 20));
		_networkpanel.add(ll);
		
		_jcbDMXin = new JCheckBox("DMX In");
		_jcbDMXin.setLocation(new Point(35, 30));
		_jcbDMXin.setSize(new Dimension(100, 20));
		_jcbDMXin.setSelected(false);
		_jcbDMXin.addActionListener(new java.awt.event.ActionListener() 
		{ 
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
				dmxInChanged();
			}
		});
		_networkpanel.add(_jcbDMXin);

		// If listing interfaces throws, en stays null. The interface combo is then never created,
		// and only the message is printed.
		Enumeration<NetworkInterface> en = null;
		try
		{
			en = NetworkInterface.getNetworkInterfaces();
		}
		catch(Exception ex)
		{
			System.out.println("Can't get list of network interfaces. Must have at least one configured network interface.");
		}
		if(en != null)
		{
			_jcbNetIfaceChoice = new JComboBox<>();
			_jcbNetIfaceChoice.setFont(GraphicUtil.sansFontWithSize(9));
			
			// The saved name is compared with NetworkInterface.getName(), and "en0" is used when
			// no name is stored. If no interface matches, the combo keeps the selection it took
			// while being filled.
			String desiredniname = _myowner.getProperty("LXDMX_NETWORK_INTERFACE_NAME");
			if(desiredniname == null) desiredniname = "en0";
			String foundnititle = null;
			while(en.hasMoreElements())
			{
				NetworkInterface ni = en.nextElement();
				String niname = ni.getName();
				// Items take the form "name,displayName", so networkInterfaceChoiceActionPerformed
				// can recover the name as the text before the comma.
				String nititle = niname + "," + ni.getDisplayName();
				_jcbNetIfaceChoice.addItem(nititle);
				if(niname.equals(desiredniname)) foundnititle = nititle;
			}
			_jcbNetIfaceChoice.setSize(new Dimension(200, 25));
			_jcbNetIfaceChoice.setLocation(new Point(140, 30));
			_jcbNetIfaceChoice.addActionListener(new java.awt.event.ActionListener() 
			{ 
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					networkInterfaceChoiceActionPerformed(e);
				}
			});
			_networkpanel.add(_jcbNetIfaceChoice);
			if(foundnititle != null) _jcbNetIfaceChoice.setSelectedItem(foundnititle);
		}
		
		// Status line for DMX input; dmxInChanged sets its text and clears it.
		_jlDMXInfo = new JLabel("");
		_jlDMXInfo.setFont(GraphicUtil.sansFontWithSize(10));
		_jlDMXInfo.setLocation(new Point(80, 60));
		_jlDMXInfo.setSize(new Dimension(250, 20));
		_networkpanel.add(_jlDMXInfo);
		
		_jcbOSCEnable = new JCheckBox("OSC");
		_jcbOSCEnable.setLocation(new Point(35, 90));
		_jcbOSCEnable.setSize(new Dimension(70, 20));
		_jcbOSCEnable.setSelected(false);
		_jcbOSCEnable.addActionListener(new java.awt.event.ActionListener() 
		{ 
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
				oscEnableChanged();
			}
		});
		_networkpanel.add(_jcbOSCEnable);
		
		_jcbOSCOutOptions = new JComboBox<>();
		_jcbOSCOutOptions.setFont(GraphicUtil.sansFontWithSize(9));
		// The selected index, not the text, is what gets stored under LXOSC_OUT_CMD_TYPE and
		// passed to setSharedOSCOutputTarget, so this order must stay fixed.
		_jcbOSCOutOptions.addItem("LXConsole");
		_jcbOSCOutOptions.addItem("EOS Family");
		_jcbOSCOutOptions.addItem("Generic DMX");
		_jcbOSCOutOptions.setSize(new Dimension(120, 25));
		_jcbOSCOutOptions.setLocation(new Point(140, 150));
		_jcbOSCOutOptions.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				oscOptionsActionPerformed(e);
			}
		});
		_networkpanel.add(_jcbOSCOutOptions);
		_jcbOSCOutOptions.setSelectedIndex(XMLObject.safeParseInt(_myowner.getProperty("LXOSC_OUT_CMD_TYPE")));

		JLabel jLabel4 = new JLabel();
		jLabel4.setSize(new Dimension(100, 20));
		jLabel4.setVisible(true);
		jLabel4.setText("TX Target:");
		jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel4.setLocation(new Point(35, 152));
		_networkpanel.add(jLabel4);
		
		_jtfOSCsendAddress = new JTextField();
		_jtfOSCsendAddress.setSize(new Dimension(140, 25));
		_jtfOSCsendAddress.setVisible(true);
		// oscTargetAddress, oscTargetPort and oscReceivePort store their defaults on first read,
		// so building this tab writes any missing OSC properties.
		_jtfOSCsendAddress.setText(oscTargetAddress());
		_jtfOSCsendAddress.setLocation(new Point(140, 180));
		_jtfOSCsendAddress.enableInputMethods(true);
		_jtfOSCsendAddress.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
				oscTargetAddressChanged();
			}
		});
		_networkpanel.add(_jtfOSCsendAddress);

		_jtfOSCsendPort = new JTextField();
		_jtfOSCsendPort.setSize(new Dimension(140, 25));
		_jtfOSCsendPort.setVisible(true);
		_jtfOSCsendPort.setText(Integer.toString(oscTargetPort()));
		_jtfOSCsendPort.setLocation(new Point(140, 210));
		_jtfOSCsendPort.enableInputMethods(true);
		_jtfOSCsendPort.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
				oscTargetPortChanged();
			}
		});
		_networkpanel.add(_jtfOSCsendPort);

		_jtfOSCrecvPort = new JTextField();
		_jtfOSCrecvPort.setSize(new Dimension(140, 25));
		_jtfOSCrecvPort.setVisible(true);
		_jtfOSCrecvPort.setText(Integer.toString(oscReceivePort()));
		_jtfOSCrecvPort.setLocation(new Point(140, 120));
		_jtfOSCrecvPort.enableInputMethods(true);
		_jtfOSCrecvPort.addActionListener(new java.awt.event.ActionListener() 
		{
			public void actionPerformed(java.awt.event.ActionEvent e) 
			{
				oscReceivePortChanged();
			}
		});
		_networkpanel.add(_jtfOSCrecvPort);

		JLabel jLabel5 = new JLabel();
		jLabel5.setSize(new Dimension(70, 20));
		jLabel5.setVisible(true);
		jLabel5.setText("RX Port:");
		jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel5.setLocation(new Point(65, 122));
		_networkpanel.add(jLabel5);
	}

/**
 * stateChanged
 */	
	public void stateChanged(javax.swing.event.ChangeEvent e)
	{
		// ChangeEvents also fire on programmatic setValue calls made while loading a selection,
		// and this test keeps those calls from writing back.
		if(inSelectionSetup != true)
		{
			Object source = e.getSource();
			// Each source is a distinct slider, so at most one branch matches; the intensity
			// branch simply returns early.
			if(source == _intensityslider) 
			{
				intensityChanged(((JSlider)source).getValue()); return;
			}
			if(source == _beamslider) 
			{
				beamChanged(((JSlider)source).getValue());
			}
			if(source == _axisslider) 
			{
				axisChanged(((JSlider)source).getValue());
			}
			if(source == _addressslider) 
			{
				parameterSliderChanged(((JSlider)source).getValue());
			}
			if(source == _beamtransparencyslider)
			{
				beamTransparencySliderChanged(((JSlider)source).getValue());
			}
		}
	}

/**
 * doClose
 */
	public void doClose()
	{
		// Each interface stops listening before its socket is closed, the same sequence
		// stopDMXInterfaces uses.
		if(artnet_interface != null) 
		{
			artnet_interface.stopListening();
			artnet_interface.closeListenSocket();
		}
		if(sacn_interface != null) 
		{
			sacn_interface.stopListening();
			sacn_interface.closeListenSocket();
		}
		if(_myowner != null)
		{
			// Extended state 0 is Frame.NORMAL. Bounds are saved only in that state, so a
			// maximized or iconified window keeps the last normal position and size.
			int ws = getExtendedState();
			frame().setProperty("beamframe_window.state", Integer.toString(ws));
			if(ws == 0)
			{
				frame().setProperty("beamframe_location.x", Integer.toString(getX()));
				frame().setProperty("beamframe_location.y", Integer.toString(getY()));
				frame().setProperty("beamframe_size.width", Integer.toString(getWidth()));
				frame().setProperty("beamframe_size.height", Integer.toString(getHeight()));
			}
			// Clears the owner's reference to this frame as the last step of closing.
			_myowner.setBeamFrame(null);
		}
	}

/**
 * adjPosition
 */
	public void adjPosition()
	{
		if(_myowner != null)
		{
			// Each property falls back to the window's current value as text. Integer.parseInt
			// throws NumberFormatException if a stored value is not a plain integer.
			int x = Integer.parseInt(_myowner.getProperty("beamframe_location.x", Integer.toString(getX())));
			int y = Integer.parseInt(_myowner.getProperty("beamframe_location.y", Integer.toString(getY())));
			int w  = Integer.parseInt(_myowner.getProperty("beamframe_size.width",  Integer.toString(getWidth())));
			int h = Integer.parseInt(_myowner.getProperty("beamframe_size.height", Integer.toString(getHeight())));
			int ws = Integer.parseInt(_myowner.getProperty("beamframe_window.state", Integer.toString(getExtendedState())));
			// Width falls back to the 400 set in initComponents, so the centering branch runs only
			// when a stored width is 10 or less.
			if(w > 10)
			{
				// The rectangle returned by CJT.StdMainFrame.insureFrameOnScreen is applied in
				// place of the raw saved values, and the saved window state is restored after it.
				Rectangle nfr = CJT.StdMainFrame.insureFrameOnScreen(this, x, y, w, h);
				setLocation((int)nfr.getX(), (int)nfr.getY());
				setSize((int)nfr.getWidth(), (int)nfr.getHeight());
				setExtendedState(ws);
			}
			else //center on doc window
			{
				Dimension dc = _myowner.getSize();
				Point pc = _myowner.getLocation();
				Dimension d = getSize();
				// Centers this window over the owner. Example: owner at (100, 100) sized 800 by
				// 600 and this window 400 by 320 gives x = 100 + 400 - 200 = 300 and y = 100 + 300
				// - 160 = 240.
				x = pc.x + dc.width / 2 - d.width / 2;
				y = pc.y + dc.height / 2 - d.height / 2;
				setLocation(new Point(x, y));
			}
		}
	}

/**
 * frame
 */
	public JLXFrame frame()
	{
		return _myowner;
	}

/**
 * beamActionPerformed
 */
	public void beamActionPerformed(ActionEvent e)
	{
		// Index 0 is the icon entry and matches no case. Resetting to 0 below fires this listener
		// again with index 0, which falls through the switch and does nothing.
		int si = _jcbBeamAction.getSelectedIndex();
		switch(si)
		{
			case 1:
				createBeams();
				break;
			case 2:
				clearBeams();
				break;
		}
		_jcbBeamAction.setSelectedIndex(0);
	}

/**
 * createBeams
 */
	public void createBeams()
	{
		frame().selectionManager().createBeams();
	}

/**
 * clearBeams
 */
	public void clearBeams()
	{
		// Beams are cleared in the document's layers first, and then the auxiliary windows are
		// told to update their beams.
		frame().document().layers().clearBeams();
		frame().document().updateBeamsInAuxWindows();
	}

/**
 * intensityChanged
 */
	public void intensityChanged(int v)
	{
		// With no selection, nothing is written. Otherwise the 0 to 100 value becomes the float
		// level, and the owner's selectionChange(true) is called afterwards.
		if(_myowner.selectionManager().selectionCount() != 0) 
		{
			_myowner.selectionManager().setLevelOfSelectedLights((float)v);
			_myowner.selectionChange(true);
		}
	}

/**
 * beamChanged
 */
	public void beamChanged(int v)
	{
		if(_myowner.selectionManager().selectionCount() != 0) 
		{
			// The slider value becomes a fraction string for vbm_per; for example, 50 gives 50 /
			// 100 = "0.5".
			LXSelectionProperty sp =
				new LXSelectionProperty("vbm_per", Float.toString(((float)v) / 100.0f));
			_myowner.selectionManager().setWithSelectionProperty(sp);
			_myowner.selectionChange(true);
		}
	}

/**
 * axisChanged
 */
	public void axisChanged(int v)
	{
		if(_myowner.selectionManager().selectionCount() != 0) 
		{
			// The slider value is scaled to degrees for foc_a; for example, 25 gives 0.25 * 360 =
			// "90.0". It is sent as an info property rather than a selection property.
			LXSelectionInfoProperty sp =
				new LXSelectionInfoProperty("foc_a", Float.toString(((float)v) / 100.0f * 360.0f));
			_myowner.selectionManager().setWithInfoProperty(sp);
			_myowner.selectionChange(true);
		}
	}

/**
 * parameterSliderChanged
 */
	public void parameterSliderChanged(int v)
	{
		if(_myowner.selectionManager().selectionCount() != 0) 
		{
			// Uses the address combo's index as the channel index, which relies on selectionChange
			// filling the combo in deviceChannelVector order. A null at any step leaves the
			// selection untouched.
			LXKeyEntry ske = _myowner.document().key().selectedEntry();
			if(ske != null) 
			{
				LXDeviceInfo di = ske.deviceInfo();
				if(di != null) 
				{
					LXDeviceChannel dc = di.deviceChannelAtIndex(_jcbAddress.getSelectedIndex());
					if(dc != null) 
					{
						_myowner.selectionManager().setDeviceLevelForKey((float)v, dc.key());
						_myowner.selectionChange(true);
					}
				}
			}
		}
	}

/**
 * addressSelectionActionPerformed
 */
	public void addressSelectionActionPerformed(ActionEvent e)
	{
		// Called by the combo listener and directly by selectionChange with a null event, which is
		// never read. dvsi stays 0 when no channel resolves, so the first defined value gets
		// selected.
		int si = _jcbAddress.getSelectedIndex();
		int dvsi = 0;
		if(si >= 0) 
		{
			LXKeyEntry ske = _myowner.document().key().selectedEntry();
			if(ske != null) 
			{
				LXDeviceInfo di = ske.deviceInfo();
				if(di != null) 
				{
					LXDeviceChannel dc = di.deviceChannelAtIndex(si);
					if(dc != null) 
					{
						float clevel = _myowner.selectionManager().getLevelForDeviceKey(dc.key());
						// The slider shows the channel's current level cut to an int, and the same
						// float level picks the matching defined value index.
						_addressslider.setValue((int)clevel);
						dvsi = dc.dmxTable().indexForDefinedValueAtLevel(clevel);
					}
				}
			}
		}
		// The popup is rebuilt once dvsi is known. The bound check keeps setSelectedIndex from
		// throwing when the table yields fewer items than dvsi, including when it yields none.
		setupDefinedValuePopup();
		if(dvsi < _jcbDefinedValue.getItemCount()) _jcbDefinedValue.setSelectedIndex(dvsi);
	}

/**
 * setupDefinedValuePopup
 */
	public void setupDefinedValuePopup()
	{
		// Finds the channel by matching the address combo's text against each channel's human key,
		// not by index. The popup stays disabled unless some channel matches.
		_jcbDefinedValue.removeAllItems();
		boolean enable = false;
		LXKeyEntry ske = _myowner.document().key().selectedEntry();
		if(ske != null) 
		{
			LXDeviceInfo di = ske.deviceInfo();
			if(di != null) 
			{
				String addrSelection = (String)_jcbAddress.getSelectedItem();
				Enumeration<LXDeviceChannel> en = di.deviceChannelVector().elements();
				LXDeviceChannel sdc = null;
				int i = 0, si = -1;
			 	String cstr;
				LXDeviceChannel dc;
			 	while(en.hasMoreElements() == true) 
			 	{
					dc = en.nextElement();
				 	cstr = di.humanKeyForDeviceChannel(dc);
				 	if(cstr.equals(addrSelection)) 
				 	{
					 	si = i;
					 	sdc = dc;
					 	break;
				 	 }
				 	i++;
			 	}
			 	if(si >= 0) 
			 	{
				 	enable = true;
				 	// The boolean is true only for a channel whose key is "color"; the key entry
				 	// is passed along so the table can build its items.
				 	if(sdc.dmxTable().addValuesToComboBox(_jcbDefinedValue, sdc.key().equals("color"), ske) > 0) enable = true;
			 	}
			}
		}
		_jcbDefinedValue.setEnabled(enable);
	}

/**
 * definedValueSelectionActionPerformed
 */
	public void definedValueSelectionActionPerformed(ActionEvent e)
	{
		// Acts only outside selection setup. A negative level from levelForDefinedValueAtIndex
		// means there is no value at that index, and nothing is written.
		if(inSelectionSetup != true) 
		{
			LXKeyEntry ske = _myowner.document().key().selectedEntry();
			if(ske != null) 
			{
				LXDeviceInfo di = ske.deviceInfo();
				if(di != null) 
				{
					LXDeviceChannel dc = di.deviceChannelAtIndex(_jcbAddress.getSelectedIndex());
					if(dc != null) 
					{
						float v = dc.dmxTable().levelForDefinedValueAtIndex(_jcbDefinedValue.getSelectedIndex());
						if(v >= 0.0f) 
						{
							_myowner.selectionManager().setDeviceLevelForKey(v, dc.key());
							_myowner.selectionChange(true);
						}
					}
				}
			}
		}
	}

/**
 * selectionChange
 */
	public void selectionChange()
	{
		// Loads each control from the selection while inSelectionSetup suppresses write-back. A
		// null property value disables the matching slider instead of moving it.
		if(_myowner.selectionManager().selectionCount() > 0) 
		{
		 	inSelectionSetup = true;
			LXSelectionProperty sp =
			 	_myowner.selectionManager().getSelectionPropertyForKey("intensity");
			// Kept so the parameter slider can show intensity when the previously chosen address
			// is not among the new channels.
			int intensityValue = 0;
			if(sp.value() != null)
			{
				_intensityslider.setEnabled(true);
				intensityValue = (int)XMLObject.safeParseFloat(sp.value());
				_intensityslider.setValue(intensityValue);
			}
			else _intensityslider.setEnabled(false);
	
			sp = _myowner.selectionManager().getSelectionPropertyForKey("vbm_per");
			if(sp.value() != null) 
			{
				_beamslider.setEnabled(true);
				_beamslider.setValue((int)XMLObject.safeParseFloat(sp.value()));
			}
			else _beamslider.setEnabled(false);

			sp = _myowner.selectionManager().getSelectionPropertyForKey("foc_a");
	
			if(sp.value() != null) 
			{
				_axisslider.setEnabled(true);
				_axisslider.setValue((int)XMLObject.safeParseFloat(sp.value()));
			}
			else _axisslider.setEnabled(false);
			
			LXKeyEntry ske = _myowner.document().key().selectedEntry();
			if(ske != null) 
			{
				LXDeviceInfo di = ske.deviceInfo();
				if(di != null) 
				{
					// The previous address name is captured before the list is cleared, so the
					// same channel can be reselected by name when the new device has it.
					String prevSelection = (String)_jcbAddress.getSelectedItem();
					_jcbAddress.setSelectedIndex(-1);
					_jcbAddress.removeAllItems();
					Enumeration<LXDeviceChannel> en = di.deviceChannelVector().elements();
					int i = 0, si = -1;
					String cstr;
					LXDeviceChannel dc;
					while(en.hasMoreElements() == true) 
					{
						dc = en.nextElement();
						cstr = di.humanKeyForDeviceChannel(dc);
						_jcbAddress.addItem(cstr);
						if(cstr.equals(prevSelection)) si = i;
						i++;
					}
					// With no match, the first channel is selected and the parameter slider is
					// seeded with the intensity value. With a match, that channel's level and
					// defined values are reloaded.
					if(si < 0) 
					{
						_jcbAddress.setSelectedIndex(0); 
						_addressslider.setValue(intensityValue);
					}
					else 
					{
						_jcbAddress.setSelectedIndex(si);
						addressSelectionActionPerformed(null);
					}
					_jcbAddress.setEnabled(true);
					_addressslider.setEnabled(true);
				}
			}
			// The flag is set and cleared only on this branch; the branch without a selection
			// never touches it.
			inSelectionSetup = false;
		}
		else
		{
			// With no selection, the beam and parameter controls are disabled; the defined value
			// combo is left as it is.
			_intensityslider.setEnabled(false);
			_beamslider.setEnabled(false);
			_axisslider.setEnabled(false);
			_jcbAddress.setEnabled(false);
			_addressslider.setEnabled(false);
		}
		// Runs on both branches, so the Options controls always reflect the current view settings.
		DocumentChanged();
	}

/**
 * DocumentChanged
 */
	public void DocumentChanged()
	{
		LXDocumentViewSettingsManager dvsm = _myowner.document().viewSettings();
		// Null during the early selectionChange call in initComponents. The path checkboxes and
		// the transparency slider are built after this field, so this single test covers them too.
		// Only the beam plane, the two path checkboxes and transparency are refreshed here.
		if(_jtfBeamPlane != null)
		{
		 	_jtfBeamPlane.setText(_myowner.document().world().rulerStringFromFloat(dvsm.beamPlane()));
			_jcbShowBeamPaths.setSelected(dvsm.shouldShowBeamPaths());
			_jcbShowAltBeamPaths.setSelected(dvsm.shouldShowAltBeamPaths());
			_beamtransparencyslider.setValue((int)(dvsm.beamTransparency() * 255.0));
		}
	}

/**
 * stopDMXInterfaces
 */
	public void stopDMXInterfaces()
	{
		// The interface objects are kept after stopping, so re-enabling DMX In reuses them.
		if(artnet_interface != null) 
		{
			artnet_interface.stopListening();
			artnet_interface.closeListenSocket();
		}
		if(sacn_interface != null) 
		{
			sacn_interface.stopListening();
			sacn_interface.closeListenSocket();
		}
	}
	
/**
 * dmxInChanged
 */
	public void dmxInChanged()
	{
		if(_jcbDMXin.isSelected())
		{
			// Both interfaces are created on first use and reconfigured every time. 6454 and 5568
			// are the standard Art-Net and E1.31 sACN UDP ports, matching the status text set
			// below.
			if(artnet_interface == null) { artnet_interface = new LXDMXEthernetInterface(_myowner); }
			if(sacn_interface == null) { sacn_interface = new LXDMXEthernetInterface(_myowner); }
			artnet_interface.changeSettingsLive(6454);
			sacn_interface.changeSettingsLive(5568);
			// Settings are applied to both interfaces before either starts listening.
			artnet_interface.startListening();
			sacn_interface.startListening();
			_jlDMXInfo.setText("Receiving e1.31 sACN and Art-Net.");
		}
		else
		{
			stopDMXInterfaces();
			_jlDMXInfo.setText("");
		}
	}

	/**
	 * Switching OSC on builds the shared interface from the stored target address, target port and
	 * receive port, applies the output type index and starts listening against the document.
	 * Switching it off releases the interface. The import menu item is enabled only when the
	 * shared interface reports targetEOS().
	 */
	public void oscEnableChanged()
	{
		if(_jcbOSCEnable.isSelected())
		{
			LXOSCInterface.initSharedOSCInterface(oscTargetAddress(), oscTargetPort(), oscReceivePort());
			LXOSCInterface.setSharedOSCOutputTarget(_jcbOSCOutOptions.getSelectedIndex());
			LXOSCInterface.startSharedListening(frame().document());
			if(LXOSCInterface.sharedOSCInterface().targetEOS() == true)
			{
				LXOSCInterface.sharedOSCInterface().sendEOSPing();
				frame().jmiImportOSCEOSPatch.setEnabled(true);
			}
			else frame().jmiImportOSCEOSPatch.setEnabled(false);

		}
		else
		{
			LXOSCInterface.releaseSharedOSCInterface();
			frame().jmiImportOSCEOSPatch.setEnabled(false);
		}
	}

	/**
	 * Persists the output type index only; oscEnableChanged applies the combo's index the next
	 * time OSC is switched on.
	 */
	public void oscOptionsActionPerformed(ActionEvent e)
	{
		_myowner.setProperty("LXOSC_OUT_CMD_TYPE", Integer.toString(_jcbOSCOutOptions.getSelectedIndex()));
	}
	
/**
 * networkInterfaceChoiceActionPerformed
 */
	public void networkInterfaceChoiceActionPerformed(ActionEvent e)
	{
		// For example, "en0,Ethernet" stores "en0". The property is written before any live
		// reconfiguration, and the existing interfaces are reconfigured only while DMX In is
		// checked.
		String title = (String)_jcbNetIfaceChoice.getSelectedItem();
		String niname = CTStringUtil.substringBeforeSeperator(title, ",");
		_myowner.setProperty("LXDMX_NETWORK_INTERFACE_NAME", niname);
		
		if(_jcbDMXin.isSelected())
		{
			if(artnet_interface != null) { artnet_interface.changeSettingsLive(6454); }
			if(sacn_interface != null) { sacn_interface.changeSettingsLive(5568); }
		}
	}
	
/**
 * beamPlaneChanged
 */
	public void beamPlaneChanged()
	{
		// The text is parsed in ruler units and stored, then rewritten from the stored value so
		// the field shows what was accepted. Beams are rebuilt afterwards.
		float nbp = _myowner.document().world().floatFromRulerString(_jtfBeamPlane.getText());
		LXDocumentViewSettingsManager dvsm = _myowner.document().viewSettings();
		dvsm.setBeamPlane(nbp);
		_jtfBeamPlane.setText(_myowner.document().world().rulerStringFromFloat(dvsm.beamPlane()));
		_myowner.document().layers().updateBeams();
	}

/**
 * bounceDistanceChanged
 */
	public void bounceDistanceChanged()
	{
		// Follows the same parse, store and redisplay sequence as the beam plane, but does not
		// rebuild beams.
		float nbp = _myowner.document().world().floatFromRulerString(_jtfBounceDistance.getText());
		LXDocumentViewSettingsManager dvsm = _myowner.document().viewSettings();
		dvsm.setBounceDistance(nbp);
		_jtfBounceDistance.setText(_myowner.document().world().rulerStringFromFloat(dvsm.bounceDistance()));
	}
	
/**
 * showBeamPathsChanged
 */
	public void showBeamPathsChanged()
	{
		// Each view toggle here and below writes its flag into view settings and then rebuilds the
		// beams in the document's layers.
		_myowner.document().viewSettings().setShouldShowBeamPaths(_jcbShowBeamPaths.isSelected());
		_myowner.document().layers().updateBeams();
	}

/**
 * showAltBeamPathsChanged
 */
	public void showAltBeamPathsChanged()
	{
		_myowner.document().viewSettings().setShouldShowAltBeamPaths(_jcbShowAltBeamPaths.isSelected());
		_myowner.document().layers().updateBeams();
	}

/**
 * showBeamShuttersChanged
 */
	public void showBeamShuttersChanged()
	{
		_myowner.document().viewSettings().setShouldShowBeamShutters(_jcbShowBeamShutters.isSelected());
		_myowner.document().layers().updateBeams();
	}

/**
 * pointByPointChanged
 */
	public void pointByPointChanged()
	{
		_myowner.document().viewSettings().setShowPointByPoint(_jcbShowPointByPoint.isSelected());
		_myowner.document().layers().updateBeams();
	}

/**
 * pointByPointOptionSelectionActionPerformed
 */
	public void pointByPointOptionSelectionActionPerformed(ActionEvent e)
	{
		// A negative index means the combo has no selection, and nothing changes.
		int si = _jcbPointByPointOption.getSelectedIndex();
		if(si >= 0) 
		{
			frame().document().viewSettings().setIlluminationNormalOption(si);
			frame().document().layers().updateBeams();
		}
	}
	
/**
 * beamTransparencySliderChanged
 */
	public void beamTransparencySliderChanged(int v)
	{
		// The 0 to 255 slider becomes a fraction; for example, 255 gives 1.0 and 64 gives about
		// 0.251.
		frame().document().viewSettings().setBeamTransparency((float)v / 255.0f);
		frame().document().layers().updateBeams();
	}

/**
 * artnetAddress
 */
	public String artnetAddress()
	{
		String address = _myowner.getProperty("dmx_artnet_address");
		if(address == null)
		{
			address = "0.0.0.0";
			_myowner.setProperty("dmx_artnet_address", address);
		}
		return address;
	}
	
	public String sacnAddress()
	{
		// Same create-on-first-read pattern, with the text "multicast" as the default.
		String address = _myowner.getProperty("dmx_sacn_address");
		if(address == null)
		{
			address = "multicast";
			_myowner.setProperty("dmx_sacn_address", address);
		}
		return address;
	}

/**
 * oscTargetAddress
 */
	public String oscTargetAddress()
	{
		// Defaults to "localhost" and stores it on first read.
		String address = _myowner.getProperty("osc_target_address");
		if(address == null)
		{
			address = "localhost";
			_myowner.setProperty("osc_target_address", address);
		}
		return address;
	}

/**
 * oscTargetPort
 */
	public int oscTargetPort()
	{
		// The default "17688" is stored as text, and the returned int comes from
		// XMLObject.safeParseInt.
		String port = _myowner.getProperty("osc_target_port");
		if(port == null)
		{
			port = "17688";
			_myowner.setProperty("osc_target_port", port);
		}
		return XMLObject.safeParseInt(port);
	}
	
/**
 * oscReceivePort
 */
	public int oscReceivePort()
	{
		String port = _myowner.getProperty("osc_recv_port");
		if(port == null)
		{
			// The receive port defaults to "7688", stored on first read and parsed like the target
			// port.
			port = "7688";
			_myowner.setProperty("osc_recv_port", port);
		}
		return XMLObject.safeParseInt(port);
	}

/**
 * oscTargetAddressChanged
 */
	public void oscTargetAddressChanged()
	{
		// The text is stored as typed, and selecting it all lets the next entry replace it. A
		// running shared interface is released and the checkbox cleared. setSelected fires no
		// ActionEvent, so oscEnableChanged does not run, and OSC must be switched on again to use
		// the new target.
		String address = _jtfOSCsendAddress.getText();
		_jtfOSCsendAddress.selectAll();
		_myowner.setProperty("osc_target_address", address);
		if(LXOSCInterface.hasSharedInterface() == true)
		{
			LXOSCInterface.releaseSharedOSCInterface();
			_jcbOSCEnable.setSelected(false);
		}
	}
	
/**
 * oscTargetPortChanged
 */
	public void oscTargetPortChanged()
	{
		String pstr = _jtfOSCsendPort.getText();
		_jtfOSCsendPort.selectAll();
		// Stored as raw text; oscTargetPort parses it on the next read.
		_myowner.setProperty("osc_target_port", pstr);
		if(LXOSCInterface.hasSharedInterface() == true)
		{
			LXOSCInterface.releaseSharedOSCInterface();
			_jcbOSCEnable.setSelected(false);
		}
	}

/**
 * oscReceivePortChanged
 */
	public void oscReceivePortChanged()
	{
		String pstr = _jtfOSCrecvPort.getText();
		_jtfOSCrecvPort.selectAll();
		// Same store-and-release sequence, applied to the receive port.
		_myowner.setProperty("osc_recv_port", pstr);
		if(LXOSCInterface.hasSharedInterface() == true)
		{
			LXOSCInterface.releaseSharedOSCInterface();
			_jcbOSCEnable.setSelected(false);
		}
	}

	public void setShowingModel(boolean modelShowing)
	{
		// Only the label changes; the button's action always calls createModelFrame.
		if(modelShowing == true) jbShowModel.setText("Refresh Model");
		else jbShowModel.setText("Show Model");
	}
	
}
