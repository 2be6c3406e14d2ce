/*
 * A Swing side panel that shows the current key's symbols in a "Palette" tab and a "List" tab,
 * with a rotation editor, a popup of key actions and, when extended features are on, sliders and
 * combo boxes for the selected lights. The constructor only stores the owner, so initComponents
 * must run before any other method. User edits flow from listeners to the owner or the selection
 * manager, usually followed by frame().selectionChange(true). selectionChange pulls values back
 * from the selection into the controls and raises inSelectionSetup so those programmatic changes
 * are not written back. Layout is absolute, with every position derived from palette_height.
 */
package jlx;

import CJT.StdFileMenuHandler;

import ALVIDOR.XMLObject;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.DefaultListSelectionModel;
import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Registers itself as the ChangeListener of every slider, so stateChanged tells them apart by
 * source.
 */
public class LXSymbolsPanel extends JPanel implements ChangeListener
{
	LXInspectorPanel		_owner;
	
	/**
	 * Height of the tab pane and the base y for all controls placed below it.
	 */
	int						palette_height = 300;
	JTabbedPane				_symboltabs;
	LXSymbolPalettePanel	_symbolPanel;
	JTable					_jtablesymbols;
	LXSymbolsTableModel		_symbolsTableModel;
	JScrollPane				_symbolTableScrollPane;
	JScrollPane				_symbolScrollPane;
	JLabel					_symbolnamelabel;
	JPopupMenu				_jpmKeyAction;
	/**
	 * Recomputed by initKeyActionPopup and reused by dividerLocationChanged when the button is
	 * moved.
	 */
	int						key_action_popup_y = 165;
	JButton					_jbKeyActionsPopup;
	JCheckBoxMenuItem		_jmiKeepInKey;
	JTextField				_symbolrotationfield;
	JLabel					_rotationLabel;
	JSlider					_symbolrotationslider = new JSlider();
	
	/**
	 * Pre-fills both Find dialogs, so a repeated search starts from the last text entered.
	 */
	String					lastSearch = "";
	/**
	 * True while selectionChange pushes selection values into the controls; stateChanged and
	 * definedValueSelectionActionPerformed then ignore the resulting events.
	 */
	boolean					inSelectionSetup = false;
	/**
	 * Makes initBeamComponents build its controls once; later calls do nothing.
	 */
	boolean					beamsComponentsAdded = false;
	
	JPopupMenu				_jpmBeamAction;
	/**
	 * Stays null until the beam controls are built, which is why dividerLocationChanged checks it.
	 */
	JButton					_jbBeamActionsPopup = null;
	JSlider 				_intensityslider;
	JSlider 				_beamslider;
	JComboBox<String>		_jcbAddress;
	JSlider 				_addressslider;
	JComboBox<String>		_jcbDefinedValue;
	
	public LXSymbolsPanel(LXInspectorPanel op)
	{
		super();
		_owner = op;
	}
	
	public void initComponents()
	{
		// With a null layout, each child below needs an explicit size and location to be visible.
		setLayout(null);
		setMinimumSize(new Dimension(180,100));
		setPreferredSize(new Dimension(180,500));
		Font dfont = GraphicUtil.dialogFontWithSize(11);
		
		_symboltabs = new JTabbedPane();
		_symboltabs.setSize(new Dimension(150,palette_height));
		_symboltabs.setLocation(new Point(5,0));
		_symboltabs.setFont(dfont);
		
		_symbolPanel = new LXSymbolPalettePanel();
		
		_symbolScrollPane = new JScrollPane(_symbolPanel);
		// Scrolling the palette by one unit moves it by the palette panel's own spacing.
		_symbolScrollPane.getVerticalScrollBar().setUnitIncrement(_symbolPanel.space());
		_symboltabs.addTab("Palette",_symbolScrollPane);
		
		_jtablesymbols = new JTable();
		_jtablesymbols.setFont(dfont);
		_jtablesymbols.setRowHeight(18);
		initTableDragAndDrop();
		
		_symbolsTableModel = new LXSymbolsTableModel(this);
		_jtablesymbols.setModel(_symbolsTableModel);
		_symbolTableScrollPane = new JScrollPane(_jtablesymbols);
		_symboltabs.addTab("List", _symbolTableScrollPane);
		
		add(_symboltabs);
		
		// Ignores events while the selection is still adjusting. With single selection,
		// getMinSelectionIndex is the selected row, or -1 when the selection is cleared, and that
		// value goes straight to the palette delegate.
		ListSelectionModel rowSelectionModel = _jtablesymbols.getSelectionModel();
		rowSelectionModel.addListSelectionListener(new ListSelectionListener() 
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if (e.getValueIsAdjusting())
					return;
		
				// The cast relies on the table keeping its default selection model.
				DefaultListSelectionModel dlsm = (DefaultListSelectionModel)e.getSource();
				int si = dlsm.getMinSelectionIndex();
				_symbolPanel.delegate().symbolSelectionChanged(si);
			}
		});

		// Rotation controls start at palette_height (300), just below the tab pane.
		initRotationSectionComponents(dfont,palette_height);
		initKeyActionPopup(palette_height);
		// The beam controls exist only with extended features; selectionChange tests the same flag
		// before it touches them.
		if (JLXFrame.hasExtendedFeatures())
			initBeamComponents();
	}
		
	/**
	 * Places the name label at base_y - 3, the rotation row at base_y + 20 and the slider at
	 * base_y + 45, so for 300 the slider spans y 345 to 375.
	 */
	public void initRotationSectionComponents(Font dfont,int base_y)
	{
		_symbolnamelabel = new JLabel();
		_symbolnamelabel.setSize(new Dimension(140,20));
		_symbolnamelabel.setLocation(new Point(15,base_y - 3));
		_symbolnamelabel.setFont(dfont);
		_symbolnamelabel.setHorizontalAlignment(JLabel.LEADING);
		add(_symbolnamelabel);
		
		_rotationLabel = new JLabel();
		_rotationLabel.setSize(new Dimension(60,20));
		_rotationLabel.setLocation(new Point(5,base_y + 22));
		_rotationLabel.setFont(dfont);
		_rotationLabel.setHorizontalAlignment(JLabel.RIGHT);
		_rotationLabel.setText("Rotation:");
		add(_rotationLabel);
		
		_symbolrotationfield = new JTextField();
		_symbolrotationfield.setSize(new Dimension(45,25));
		_symbolrotationfield.setLocation(new Point(67,base_y + 20));
		_symbolrotationfield.setFont(dfont);
		_symbolrotationfield.setHorizontalAlignment(JTextField.LEADING);
		// The text is committed both on Enter and on focus loss, and is passed unparsed to the
		// owner.
		_symbolrotationfield.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { owner().rotationChanged(_symbolrotationfield.getText()); }
		});
		_symbolrotationfield.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e) { owner().rotationChanged(_symbolrotationfield.getText()); }
		});
		add(_symbolrotationfield);
		
		_symbolrotationslider.setUI(new BasicSliderUI(_symbolrotationslider));
		_symbolrotationslider.setSize(new Dimension(150,30));
		_symbolrotationslider.setLocation(new Point(5,base_y + 45));
		// Range 0 to 360 with snapping to the 45-degree minor ticks, so a drag ends on a multiple
		// of 45.
		_symbolrotationslider.setMaximum(360);
		_symbolrotationslider.setValue(0);
		_symbolrotationslider.setMinorTickSpacing(45);
		_symbolrotationslider.setMajorTickSpacing(90);
		_symbolrotationslider.setPaintTicks(true);
		_symbolrotationslider.setSnapToTicks(true);
		_symbolrotationslider.addChangeListener(this);
		add(_symbolrotationslider);		
	}
	
	/**
	 * The parameter shadows the field of the same name. Each menu action reads
	 * owner().document().key() when it is clicked, so it acts on whatever key the document holds
	 * at that moment.
	 */
	public void initKeyActionPopup(int palette_height)
	{
		_jpmKeyAction = new JPopupMenu();
		_jpmKeyAction.add(new JMenuItem(new AbstractAction("Type Properties...") { public void actionPerformed(ActionEvent e) { editKeyEntry(owner().document().key()); } }));
		_jpmKeyAction.add(new JSeparator());			
		_jpmKeyAction.add(new JMenuItem(new AbstractAction("Load Key...") { public void actionPerformed(ActionEvent e) { changeKey(owner().document().key()); } }));
		_jpmKeyAction.add(new JMenuItem(new AbstractAction("Save Key...") { public void actionPerformed(ActionEvent e) { saveKey(owner().document().key()); } }));
		_jpmKeyAction.add(new JSeparator());			
		_jpmKeyAction.add(new JMenuItem(new AbstractAction("Find Key Entry") { public void actionPerformed(ActionEvent e) { findKeyEntry(owner().document().key()); } }));
		_jpmKeyAction.add(new JMenuItem(new AbstractAction("Find All Entries") { public void actionPerformed(ActionEvent e) { findAllKeyEntries(owner().document().key()); } }));
		_jpmKeyAction.add(new JSeparator());	
		// Creating, duplicating and keeping entries run only when checkForFeaturesAndNotify
		// returns true.
		_jpmKeyAction.add(new JMenuItem(new AbstractAction("New Key Entry") { public void actionPerformed(ActionEvent e) { if (frame().checkForFeaturesAndNotify(JLXFrame.masterFrame,0)) { addNewKeyEntry(owner().document().key()); } } }));
		_jpmKeyAction.add(new JMenuItem(new AbstractAction("Duplicate Key Entry") { public void actionPerformed(ActionEvent e) { if (frame().checkForFeaturesAndNotify(JLXFrame.masterFrame,0)) { duplicateKeyEntry(owner().document().key()); }; } }));
		_jpmKeyAction.add(new JMenuItem(new AbstractAction("Remove Unused Entries") { public void actionPerformed(ActionEvent e) { removeUnused(owner().document().key()); } }));
		_jpmKeyAction.add(new JSeparator());
		_jmiKeepInKey = new JCheckBoxMenuItem(new AbstractAction("Keep Entry in Key")
		{
			public void actionPerformed(ActionEvent e) 
			{
				if (frame().checkForFeaturesAndNotify(JLXFrame.masterFrame,0))
				{
					owner().document().key().toggleKeepInKeyForSelectedSymbol();
					// Re-reads the flag from the key after toggling, so the check mark shows the
					// key's state rather than Swing's own toggle.
					_jmiKeepInKey.setSelected(owner().document().key().keepSelectedSymbolInKey());
				}
			} 
		});
		_jpmKeyAction.add(_jmiKeepInKey);
		
		_jbKeyActionsPopup = new JButton("");
		_jbKeyActionsPopup.setIcon(new ImageIcon(getClass().getResource("/images/action_mini.jpg")));
		_jbKeyActionsPopup.setSize(new Dimension(30, 20));
		// For a height of 300 this gives y = 120.
		key_action_popup_y = palette_height/2 - 30;
		_jbKeyActionsPopup.setLocation(new Point(150, key_action_popup_y));
		_jbKeyActionsPopup.addMouseListener(new MouseAdapter()
		{
			// The popup opens on mouse press at the press point, not on a button action.
			public void mousePressed(MouseEvent e) { _jpmKeyAction.show(e.getComponent(), e.getX(), e.getY()); }
		});
		// Clicking the button does not pull keyboard focus from other controls such as the
		// rotation field.
		_jbKeyActionsPopup.setRequestFocusEnabled(false);
		add(_jbKeyActionsPopup);	
	}
	
	public void initBeamActionPopup(int base_y)
	{
		_jpmBeamAction = new JPopupMenu();
		// After the beams are created, selectionChange refreshes the sliders to the new state.
		_jpmBeamAction.add(new JMenuItem(new AbstractAction("Create Beam") { public void actionPerformed(ActionEvent e) { frame().selectionManager().createBeams();selectionChange(); }}));
		_jpmBeamAction.add(new JMenuItem(new AbstractAction("Clear Beams") { public void actionPerformed(ActionEvent e) { frame().document().layers().clearBeams();frame().document().updateBeamsInAuxWindows(); } }));
		_jpmBeamAction.add(new JSeparator());			
		_jpmBeamAction.add(new JMenuItem(new AbstractAction("More Beam Controls...") { public void actionPerformed(ActionEvent e) { frame().showBeamFrame(); } }));
		_jpmBeamAction.add(new JSeparator());			
		_jpmBeamAction.add(new JMenuItem(new AbstractAction("Model") { public void actionPerformed(ActionEvent e) { frame().createModelFrame(); } }));
		_jbBeamActionsPopup = new JButton("");
		_jbBeamActionsPopup.setIcon(new ImageIcon(getClass().getResource("/images/action_mini.jpg")));
		_jbBeamActionsPopup.setSize(new Dimension(30, 20));
		// dividerLocationChanged later moves this button to y = palette_height + 105, which is 15
		// below base_y when base_y is palette_height + 90.
		_jbBeamActionsPopup.setLocation(new Point(155, base_y + 12));
		_jbBeamActionsPopup.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e) { _jpmBeamAction.show(e.getComponent(), e.getX(), e.getY()); }
		});
		_jbBeamActionsPopup.setRequestFocusEnabled(false);
		add(_jbBeamActionsPopup);	
	}
	
	/**
	 * For a height of 300 the beam section starts at y 390, below the rotation slider.
	 */
	public void initBeamComponents() { initBeamComponents(palette_height + 90); }
	
	public void initBeamComponents(int base_y)
	{
		if (!beamsComponentsAdded)
		{
			initBeamActionPopup(base_y);
			
			Font ssfont = GraphicUtil.sansFontWithSize(10);
			JLabel intensityLabel = new JLabel();
			intensityLabel.setSize(new Dimension(100,20));
			intensityLabel.setLocation(new Point(5,base_y));
			intensityLabel.setFont(ssfont);
			intensityLabel.setText("Intensity:");
			add(intensityLabel);
		
			_intensityslider = new JSlider();
			_intensityslider.setLocation(new Point(5,base_y + 17));
			_intensityslider.setSize(new Dimension(150,25));
			_intensityslider.setMaximum(100);
			_intensityslider.setMinorTickSpacing(10);
			_intensityslider.setMajorTickSpacing(50);
			_intensityslider.setPaintTicks(true);
			_intensityslider.setUI(new BasicSliderUI(_intensityslider));
			_intensityslider.addChangeListener(this);
			add(_intensityslider);
	
			JLabel spotfloodLabel = new JLabel();
			spotfloodLabel.setSize(new Dimension(100,20));
			spotfloodLabel.setLocation(new Point(5,base_y + 47));
			spotfloodLabel.setFont(ssfont);
			spotfloodLabel.setText("Spot/Flood:");
			add(spotfloodLabel);
		
			_beamslider = new JSlider();
			_beamslider.setLocation(new Point(5,base_y + 64));
			_beamslider.setSize(new Dimension(150,25));
			_beamslider.setMaximum(100);
			_beamslider.setMinorTickSpacing(10);
			_beamslider.setMajorTickSpacing(50);
			_beamslider.setPaintTicks(true);
			_beamslider.setUI(new BasicSliderUI(_beamslider));
			_beamslider.addChangeListener(this);
			add(_beamslider);
			
			Font cbfont = GraphicUtil.sansFontWithSize(9);
			JLabel deviceLabel = new JLabel();
			deviceLabel.setSize(new Dimension(100,20));
			deviceLabel.setLocation(new Point(5,base_y + 94));
			deviceLabel.setFont(ssfont);
			deviceLabel.setText("Device: (by channel)");
			add(deviceLabel);
			
			_jcbAddress = new JComboBox<String>();
			_jcbAddress.setFont(cbfont);
			// The single placeholder item is replaced by the device's channel names in
			// selectionChange.
			_jcbAddress.addItem("Intensity");
			_jcbAddress.setSize(new Dimension(150,20));
			_jcbAddress.setLocation(new Point(5,base_y + 114));
			_jcbAddress.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) { addressSelectionActionPerformed(e); }
			});
			add(_jcbAddress);		
	
			_addressslider = new JSlider();
			_addressslider.setLocation(new Point(5,base_y + 138));
			_addressslider.setSize(new Dimension(150,25));
			_addressslider.setMaximum(100);
			_addressslider.setMinorTickSpacing(10);
			_addressslider.setMajorTickSpacing(50);
			_addressslider.setPaintTicks(true);
			_addressslider.setUI(new BasicSliderUI(_addressslider));
			_addressslider.addChangeListener(this);
			add(_addressslider);
			
			// Stays empty until setupDefinedValuePopup fills it for the chosen channel.
			_jcbDefinedValue = new JComboBox<String>();
			_jcbDefinedValue.setFont(cbfont);
			_jcbDefinedValue.setSize(new Dimension(150,20));
			_jcbDefinedValue.setLocation(new Point(5,base_y + 170));
			_jcbDefinedValue.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e) { definedValueSelectionActionPerformed(e); }
			});
			add(_jcbDefinedValue);				
			
			beamsComponentsAdded = true;
		}
	}
	
	public void initTableDragAndDrop()
	{
		_jtablesymbols.setRowSelectionAllowed(true);
		// Mode 0 is ListSelectionModel.SINGLE_SELECTION. Rows can be dragged and dropped onto or
		// between rows through the custom transfer handler.
		_jtablesymbols.getSelectionModel().setSelectionMode(0);
		_jtablesymbols.setDragEnabled(true);
		_jtablesymbols.setDropMode(DropMode.ON_OR_INSERT);
		_jtablesymbols.setTransferHandler(new LXSymbolsListTransferHandler(_jtablesymbols));
	}
	
	public LXInspectorPanel owner()
	{
		return _owner;
	}
	
	public JLXFrame frame()
	{
		return owner().frame();
	}
	/**
	 * Reaches the selection manager through the frame's main view on every call, so no reference
	 * is cached.
	 */
	public LXSelectionManager selectionManager()
    {
    	return frame().mainView().selectionManager();
    }

	/**
	 * The slider gets the truncated value while the field shows the exact one, so 45.7 puts the
	 * slider at 45 and the field at "45.7". A changed slider value also fires stateChanged, which
	 * passes the integer to owner().rotationChanged.
	 */
	public void setRotation(float r,String rlabel)
	{
		_symbolrotationslider.setValue((int)r);
		_symbolrotationfield.setText(Float.toString(r));	
		_rotationLabel.setText(rlabel);
	}
	
	public void setLXSymbolProvider(LXKey k)
	{
		symbolPanel().setLXSymbolProvider(k);
		_symbolsTableModel.setKey(k);
	}
	
	/**
	 * Same as setLXSymbolProvider, plus a repaint of the palette.
	 */
	public void updateSymbolPanel(LXKey k)
	{
		symbolPanel().setLXSymbolProvider(k);
		_symbolsTableModel.setKey(k);
		symbolPanel().repaint();
	}
	
	/**
	 * Does nothing without a selected entry. A null dialog result leaves the key untouched.
	 * Otherwise the entry is replaced, and the key is told either that its ID changed (with the
	 * old ID) or only that its symbol changed, before the panel refreshes.
	 */
	public void editKeyEntry(LXKey k)
	{	
		if (k.selectedEntry() == null)
			return;
		String oldKeyID = k.selectedEntry().keyID();
		LXKeyEntry ke = LXKeyEntryDialog.showKeyEntryDialog(owner().frame(),k.selectedEntry(),"");
		if (ke != null)
		{
			ke.checkSubindexes();
			k.replaceSelectedEntry(ke);
			if (!ke.keyID().equals(oldKeyID))
				k.keyIDChanged(ke,oldKeyID);
			else
				k.symbolChanged(ke);
			
			keyHasChanged(k);
		}
	}
	
	/**
	 * Deselects everything, sending a change, before loading, and then rebinds both tabs to the
	 * key.
	 */
	public void changeKey(LXKey k)
	{
		selectionManager().deselectAllSendChange(true);
		k.loadKey();
		updateSymbolPanel(k);
	}
	
	/**
	 * Order matters: deselect, rebind the palette and table, then recheck subindexes.
	 */
	public void keyHasChanged(LXKey k)
	{
		selectionManager().deselectAllSendChange(true);
		updateSymbolPanel(k);
		k.checkSubindexes();
	}
	
	/**
	 * Proposes keys/untitled.lxkey in the user directory. If that folder is missing and cannot be
	 * created, the chooser gets a null default.
	 */
	public void saveKey(LXKey k)
	{
		String keyPath = frame().userDirectoryPath(true) + 
						 System.getProperty("file.separator") + "keys" + 
						 System.getProperty("file.separator") + "untitled.lxkey";
		File defaultFile = new File(keyPath);
		File keyDir = defaultFile.getParentFile();
		if (!keyDir.exists())
			if (!keyDir.mkdirs())
				defaultFile = null;
		
		File sfile = StdFileMenuHandler.Choose_File_To_Save(defaultFile, frame());
		if (sfile != null)
		{
			// The format follows the chosen name's ending, tested without a dot, so
			// "stage.lxcolors" writes the colour table. A name that is exactly "symbols" also
			// exports SVG, and any other name writes nothing.
			String fn = sfile.getName();
			if (fn.endsWith("lxkey"))
			{
				XMLObject kroot = k.xmlobject(false,true);			
				kroot.writeXML(sfile,null);
			}
			else if (fn.endsWith("lxcolors"))
			{
				XMLObject kroot = k.colors().xmlObject();
				kroot.writeXML(sfile,null);
			}
			else if (fn.endsWith("lxframes"))
			{
				XMLObject kroot = k.frames().xmlobject();
				kroot.writeXML(sfile,null);
			}
			else if (fn.endsWith("lxlamps"))
			{
				XMLObject kroot = k.lamps().xmlobject();
				kroot.writeXML(sfile,null);
			}
			else if (fn.endsWith("svg"))
			{
				k.exportSymbolsSVG(sfile);
			}
			else if (fn.equals("symbols"))
			{
				k.exportSymbolsSVG(sfile);
			}
		}
	}
	
	/**
	 * Cancel returns null and does nothing. The search starts at the selected index. If the first
	 * hit is the selected entry itself, it searches again from the next index, so with the
	 * selection at 3 and matches at 3 and 7, the selection moves to 7. With a match only at 3, it
	 * stays at 3.
	 */
	public void findKeyEntry(LXKey k)
	{
	    String fstr = JOptionPane.showInputDialog(
                _owner.frame(),
                "Find",
                lastSearch);
	    
	    if (fstr != null)
	    {
	    	lastSearch = fstr;
	    	int currentIndex = k.indexOfSelectedSymbol();		    
	    	int index = k.indexOfEntryWith(fstr,currentIndex);
			if (index >= 0)
			{
				if (index == currentIndex)
				{
					index = k.indexOfEntryWith(fstr, currentIndex + 1);
					if (index < 0)
						index = currentIndex;
				}
					
				k.setIndexOfSelectedSymbol(index);
				keySelectionChanged(index,k.entryAtIndex(index),false);
			}
	    }
	}
	
	/**
	 * Collects matches from the open key under the frame title, then from every key listed by
	 * LXKey.allKeys, and shows them all in one message dialog.
	 */
	public void findAllKeyEntries(LXKey k)
	{
	    String fstr = JOptionPane.showInputDialog(
                _owner.frame(),
                "Find",
                lastSearch);
	    
	    if (fstr != null)
	    {
	    	lastSearch = fstr;
	    	
	    	StringBuffer results = new StringBuffer("Search resuts for " + fstr + "\n");
	    	k.listEntriesWith(fstr, frame().getTitle(), results);
	    	
	    	String slist[] = LXKey.allKeys(frame());
			if (slist != null)
			{
				String userKeysPath = frame().userDirectoryPath(true) + 
									  System.getProperty("file.separator") + "keys";
				int scount = slist.length;
				for (int j = 0;j < scount;++j)
				{
					// A leading "~" marks a key file in the user's keys folder; the prefix is
					// stripped to build the path. Other names are read as resources under /keys/
					// through the frame's class.
					if (slist[j].startsWith("~"))
					{
						String kipath = userKeysPath + System.getProperty("file.separator") + slist[j].substring(1);
						XMLObject kroot = XMLObject.readXML(kipath,null);
						// Keys that fail to parse are skipped without a message.
						if (kroot != null)
						{
							LXKey testKey = new LXKey(kroot);
							testKey.listEntriesWith(fstr, slist[j], results);
						}
					}
					else
					{
						String kipath = "/keys/" + slist[j];
						XMLObject kroot = XMLObject.readXML(frame().getClass().getResourceAsStream(kipath),null);
						if (kroot != null)
						{
							LXKey testKey = new LXKey(kroot);
							testKey.listEntriesWith(fstr, slist[j], results);
						}
					}
				}
				
				// Shown only when allKeys returns a list, so when it is null the open key's
				// matches are not displayed.
				JOptionPane.showMessageDialog(frame(),results.toString(),"Results",JOptionPane.INFORMATION_MESSAGE);
			}
	    }
	}
	
	/**
	 * On success, selects the last index of entries() and refreshes the panel; on failure, nothing
	 * changes.
	 */
	public void addNewKeyEntry(LXKey k)
	{
		if (k.addNewKeyEntry())
		{
			k.setIndexOfSelectedSymbol(k.entries().size() - 1);
			keyHasChanged(k);
		}
	}
	
	public void duplicateKeyEntry(LXKey k)
	{
		if (k.duplicateKeyEntry())
		{
			k.setIndexOfSelectedSymbol(k.entries().size() - 1);
			keyHasChanged(k);
		}
	}
	
	/**
	 * Deselects first, then deletes the entries the document does not use, then refreshes.
	 */
	public void removeUnused(LXKey k)
	{
		selectionManager().deselectAllSendChange(true);
		k.deleteEntriesNotInUseByLXDocument(owner().document());
		keyHasChanged(k);
	}
	
	/**
	 * The rotation slider is forwarded only after a drag ends, whatever inSelectionSetup is. The
	 * other sliders apply on every step of a drag, but only outside selection setup.
	 */
	public void stateChanged(ChangeEvent e)
	{
		Object source = e.getSource();
		if (source == _symbolrotationslider)
		{
			if (!_symbolrotationslider.getValueIsAdjusting())
			{
				owner().rotationChanged(((JSlider)source).getValue());
			}
		}
		else if (!inSelectionSetup)
		{
			if (source == _intensityslider)
			{
				intensityChanged(((JSlider)source).getValue());
			}
			else if (source == _beamslider)
			{
				beamChanged(((JSlider)source).getValue());
			}
			if (source == _addressslider)
			{
				parameterSliderChanged(((JSlider)source).getValue());
			}
		}
	}
	
	/**
	 * Syncs both tabs to one index. The table row is selected and scrolled to only when the index
	 * is below the row count.
	 */
	public void keySelectionChanged(int index,LXKeyEntry ke,boolean multiple)
	{
		_symbolPanel.setSelectedIndex(index);
		_symbolPanel.repaint();

		if (_symbolsTableModel.getRowCount() > index)
		{
			_jtablesymbols.setRowSelectionInterval(index,index);
			Rectangle rect = _jtablesymbols.getCellRect(index,0,true);
			_jtablesymbols.scrollRectToVisible(rect);
		}
			
		// With no entry, the keep-in-key item is disabled and unchecked; otherwise it mirrors the
		// entry, and the palette scrolls to the entry's cell.
		if (ke != null)
		{
			selectedSymbolLabel().setText(ke.labelText(multiple));
			_jmiKeepInKey.setEnabled(true);
			_jmiKeepInKey.setSelected(ke.keepInKey());
			_symbolPanel.scrollRectToVisible(_symbolPanel.rectangleForIndex(index));
		}
		else
		{
			_jmiKeepInKey.setEnabled(false);
			_jmiKeepInKey.setSelected(false);
		}
	}
	
	public JLabel selectedSymbolLabel()
	{
		return _symbolnamelabel;
	}
	
	public LXSymbolPalettePanel symbolPanel()
	{
		return _symbolPanel;
	}
	
	/**
	 * Sizes from the current panel width. For a width of 220, the tabs become 180 wide, both popup
	 * buttons move to x 190, and the palette adjusts its spacing for 150.
	 */
	public void dividerLocationChanged(int newloc)
	{
		_symboltabs.setSize(getWidth() - 40, _symboltabs.getHeight());
		_jbKeyActionsPopup.setLocation(new Point(getWidth() - 30, key_action_popup_y));
		_symbolPanel.adjustSpaceForWidth(getWidth() - 70);
		if (_jbBeamActionsPopup != null)
			_jbBeamActionsPopup.setLocation(new Point(getWidth() - 30, palette_height + 105));
	}
	
	/**
	 * Runs only with extended features. With nothing selected, it disables the sliders and the
	 * address combo.
	 */
	public void selectionChange()
	{
		if (JLXFrame.hasExtendedFeatures())
		{		
			if (selectionManager().selectionCount() > 0)
			{
				inSelectionSetup = true;
				// A null property value disables the slider. Otherwise the value is parsed as a
				// float and truncated, and it is kept for the address slider further down.
				LXSelectionProperty sp = selectionManager().getSelectionPropertyForKey("intensity");
				int intensityValue = 0;
				if (sp.value() != null)
				{
					_intensityslider.setEnabled(true);
					intensityValue = (int)XMLObject.safeParseFloat(sp.value());
					_intensityslider.setValue(intensityValue);
				}
				else
					_intensityslider.setEnabled(false);
				// The slider is set to the truncated parsed value as it stands; beamChanged writes
				// slider/100 back.
				sp = selectionManager().getSelectionPropertyForKey("vbm_per");
				if (sp.value() != null)
				{
					_beamslider.setEnabled(true);
					_beamslider.setValue((int)XMLObject.safeParseFloat(sp.value()));
				}
				else
					_beamslider.setEnabled(false);
				
				LXKeyEntry ske = frame().document().key().selectedEntry();
				if (ske != null)
				{
					LXDeviceInfo di = ske.deviceInfo();
					if (di != null)
					{
						// The previous channel name is remembered so the same channel can be
						// reselected after the list is rebuilt from the device's channels, in
						// vector order.
						String prevSelection = (String)_jcbAddress.getSelectedItem();
						
						
						// Clearing and adding items can fire addressSelectionActionPerformed. Its
						// slider updates are ignored by stateChanged because inSelectionSetup is
						// still true.
						_jcbAddress.setSelectedIndex(-1);
						_jcbAddress.removeAllItems();
						
						Enumeration<LXDeviceChannel> en = di.deviceChannelVector().elements();
						int i = 0;
						int si = -1;
						while (en.hasMoreElements())
						{
							LXDeviceChannel dc = en.nextElement();
							String cstr = di.humanKeyForDeviceChannel(dc);
							_jcbAddress.addItem(cstr);

							if (cstr.equals(prevSelection))
								si = i;
							++i;
						}
						
						// When the old channel is gone, the first item is selected and the address
						// slider shows the intensity value. When it is found, it is reselected and
						// addressSelectionActionPerformed loads that channel's level and defined
						// values.
						if (si < 0)
						{
							if (_jcbAddress.getItemAt(0) != null)
								_jcbAddress.setSelectedIndex(0);
							
							_addressslider.setValue(intensityValue);
						}
						else
						{
							if (_jcbAddress.getItemAt(si) != null)
								_jcbAddress.setSelectedIndex(si);		
							else
								if (_jcbAddress.getItemAt(0) != null)
								_jcbAddress.setSelectedIndex(0);							
							addressSelectionActionPerformed(null);
						}
						_jcbAddress.setEnabled(true);
						_addressslider.setEnabled(true);
					}
					// Cleared on both paths, so it is also reset when no key entry is selected.
					inSelectionSetup = false;
				}	
				inSelectionSetup = false;
			}
			else
			{
				_intensityslider.setEnabled(false);
				_beamslider.setEnabled(false);
				_jcbAddress.setEnabled(false);
				_addressslider.setEnabled(false);
			}
		}
	}
	
	/**
	 * Sets the level of the selected lights, then has the frame refresh; nothing happens with an
	 * empty selection.
	 */
	public void intensityChanged(int v)
	{
		if (selectionManager().selectionCount() != 0)
		{
			selectionManager().setLevelOfSelectedLights(v);
			frame().selectionChange(true);
		}
	}
	
	
	
	
	
	public void beamChanged(int v)
	{
		if (selectionManager().selectionCount() != 0)
		{
			// Stored as a fraction, so slider value 40 becomes "0.4".
			LXSelectionProperty sp = new LXSelectionProperty("vbm_per",Float.toString((float)v/100.0f));
			selectionManager().setWithSelectionProperty(sp);
			frame().selectionChange(true);
		}
	}
	
	public void parameterSliderChanged(int v)
	{
		if (selectionManager().selectionCount() != 0)
		{
			LXKeyEntry ske = frame().document().key().selectedEntry();									
			if (ske != null)
			{
				LXDeviceInfo di = ske.deviceInfo();
				if (di != null)
				{
					// The combo items were added in deviceChannelVector order, so the combo index
					// also indexes the channel.
					LXDeviceChannel dc = di.deviceChannelAtIndex(_jcbAddress.getSelectedIndex()); 
					if (dc != null)
					{
						selectionManager().setDeviceLevelForKey(v, dc.key());
						frame().selectionChange(true);
					}
				}
			}
		}
	}

	/**
	 * Nothing selected gives index -1 and leaves dvsi at 0. Otherwise the slider shows the
	 * channel's current level, and dvsi is the defined value matching that level. Outside
	 * selection setup, these control changes can reach their listeners and be written back to the
	 * selection.
	 */
	public void addressSelectionActionPerformed(ActionEvent e)
	{
		int si = _jcbAddress.getSelectedIndex();
		int dvsi = 0;
		if (si >= 0)
		{
			LXKeyEntry ske = frame().document().key().selectedEntry();									
			if (ske != null)
			{
				LXDeviceInfo di = ske.deviceInfo();
				if (di != null)
				{
					LXDeviceChannel dc = di.deviceChannelAtIndex(si);
					if (dc != null)
					{
						float clevel = selectionManager().getLevelForDeviceKey(dc.key());
						_addressslider.setValue((int)clevel);
						dvsi = dc.dmxTable().indexForDefinedValueAtLevel(clevel);
					}
				}
			}
		}
		
		setupDefinedValuePopup();
			
		// Selects dvsi only when it exists in the rebuilt list.
		if (dvsi < _jcbDefinedValue.getItemCount())
			_jcbDefinedValue.setSelectedIndex(dvsi);
	}
	
	/**
	 * Finds the channel by comparing display names with the address combo's selected text, then
	 * fills the list from its DMX table, telling it whether the channel key is "color". The combo
	 * is enabled whenever a channel matches, even if no values were added.
	 */
	public void setupDefinedValuePopup()
	{
		_jcbDefinedValue.removeAllItems();
		boolean enable = false;
		LXKeyEntry ske = frame().document().key().selectedEntry();
		if(ske != null)
		{
			LXDeviceInfo di = ske.deviceInfo();
			if (di != null)
			{
				String addrSelection = (String)_jcbAddress.getSelectedItem();
				Enumeration<LXDeviceChannel> en = di.deviceChannelVector().elements();
				LXDeviceChannel sdc = null;
				int i = 0;
				int si = -1;
				while (en.hasMoreElements())
				{
					LXDeviceChannel dc = en.nextElement();
					String cstr = di.humanKeyForDeviceChannel(dc);
					if (cstr.equals(addrSelection))
					{
						si = i;
						sdc = dc;
						break;
					}
					++i;
				}
				
				if (si >= 0)
				{
					enable = true;
					if (sdc.dmxTable().addValuesToComboBox(_jcbDefinedValue, sdc.key().equals("color"), ske) > 0)
						enable = true;
				}
			}
		}
		_jcbDefinedValue.setEnabled(enable);
	}
	
	/**
	 * Ignored during selection setup. A negative level from the DMX table means no level applies,
	 * so nothing is set.
	 */
	public void definedValueSelectionActionPerformed(ActionEvent e)
	{
		if (!inSelectionSetup)
		{
			LXKeyEntry ske = frame().document().key().selectedEntry();
			if (ske != null)
			{
				LXDeviceInfo di = ske.deviceInfo();
				if (di != null)
				{
					LXDeviceChannel dc = di.deviceChannelAtIndex(_jcbAddress.getSelectedIndex());
					if (dc != null)
					{
						float v = dc.dmxTable().levelForDefinedValueAtIndex(_jcbDefinedValue.getSelectedIndex());
						if (v >= 0)
						{
							selectionManager().setDeviceLevelForKey(v, dc.key());
							frame().selectionChange(true);
						}
					}
				}
			}
		}
	}
}
