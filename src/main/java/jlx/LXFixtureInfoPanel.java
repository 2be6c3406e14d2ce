/*
 * Shows one key entry and its device info as up to three icon tabs: entry properties, the device's
 * addresses with their control profiles, and the defined DMX values of the selected address. The
 * channel and DMX tabs exist only when the entry has device info at construction time, so `_info`
 * must be set before `initComponents` runs. Selecting a row in the address table swaps the DMX
 * table's content through `addressSelected`. Popup menu items, the DMX combo box and
 * `LXFixtureInfoPanelAction` objects all change the shared `_info` model and then refresh the
 * table models or the profiles button.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obrivo.GDTFFixture;
import obrivo.GDTFSubindexList;

public class LXFixtureInfoPanel extends JPanel implements LXPopupListenerDelegate, LXParameterDialogDelegate {

  // Non-UI members

  JLXFrame			jlxframe;
  
  /**
   * Dialog that owns this panel; it is passed on to the parameters dialog opened for "scroll"
   * entries.
   */
  LXKeyEntryDialog	keDialog;
  
  LXKeyEntry			_keyentry;
  LXDeviceInfo		_info;
  
  LXDeviceInfoTableModel _infomodel;
  LXKeyEntryTableModel	_keyentrymodel;
  
  // Non-model members we use.
  
  JTabbedPane		_jtptabs;
  JSplitPane		_splitPane;
 
  JPanel			_keyentrypanel;
  JPanel			_channelpanel;
  JPanel			_dmxpanel;
 
  JTable			_keyentrytable;
  JScrollPane  	_keyentryscrollpane;
  JTable        _channeltable;
  JScrollPane  	_channelscrollpane;
  
  // Device action popup
  
  JPopupMenu		_jdevicepopup;
  JPopupMenu		_jprofilespopup;
  JButton			_jbDeviceActionsPopup;
  JButton			_jbProfilesActionsPopup;
  
  // DMX table
  
  JTable			_dmxtable;
  JScrollPane  	_dmxscrollpane;
  LXDMXTableModel 	_dmxmodel;
  JComboBox<Object> 	_jcbdmxvalue;

  // Constructor
  
  public	LXFixtureInfoPanel(JLXFrame lxframe, LXKeyEntryDialog ked, int width, int height) {
    super();
    jlxframe=lxframe;
    keDialog = ked;
    // Set before `initComponents` because that method tests `deviceInfo()` to decide whether to
    // build the channel and DMX tabs.
    _info = ked.keyEntry.deviceInfo();
    initComponents(width,height);
    // Runs after the components exist: `setInfo` calls `profilesChanged`, which needs the profiles
    // popup and button made by `initChannelPanel`.
    setKeyEntry(ked.keyEntry);
  }

  public void initComponents(int width, int height) {
	// The panel is 20 pixels narrower than requested; for example, width 400 gives a 380-wide
	// panel holding a 378-wide tab pane.
	width -= 20;

	setSize(new Dimension(width,height));
    setLocation(new Point(5,0));
	
    // With a null layout, children are placed only by their own size and location, so the tab
    // pane's size below is what makes it visible.
    setLayout(null);
    
    // Create key entry panel.
    
    initKeyEntryPanel();

    // Create channel info table panel and DMX level table panel if we have device info.
   
    if (deviceInfo() != null) {
    	initChannelPanel();
    	initDMXPanel();
    }
    
    // Create main tab panel.
    
    _jtptabs = new JTabbedPane();
    _jtptabs.setSize(new Dimension(width-2,height-2));
    _jtptabs.setLocation(new Point(1,1));   
    // Tabs have icons but no titles; their order is key entry, channels, then DMX values.
    _jtptabs.addTab(null, new ImageIcon(getClass().getResource("/images/info24.jpg")),_keyentrypanel);
    if (deviceInfo() != null) {
        _jtptabs.addTab(null, new ImageIcon(getClass().getResource("/images/dmx.jpg")),_channelpanel);
        _jtptabs.addTab(null, new ImageIcon(getClass().getResource("/images/List.jpg")),_dmxpanel);       
    }

    add(_jtptabs);
  }
  
  public void initKeyEntryPanel() {
      _keyentrypanel = new JPanel();
      _keyentrypanel.setMinimumSize(new Dimension(200,100));
      _keyentrypanel.setLayout(new GridBagLayout());

      GridBagConstraints c = new GridBagConstraints();
    
      JLabel addrlabel = new JLabel("Entry Properties:");
      addrlabel.setFont(GraphicUtil.sansFontWithSizeAndStyle(Font.BOLD,9));

      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 1.0;
      
      _keyentrypanel.add(addrlabel,c);
      // Creates `_keyentryscrollpane`, so it must run before the scroll pane is added below.
      initKeyEntryTable();
      
      c.fill = GridBagConstraints.BOTH;
      c.gridy = 1;
      // Only the table row gets vertical weight, so it takes all extra height and the label stays
      // at its natural height.
      c.weighty = 1.0;

      _keyentrypanel.add(_keyentryscrollpane,c);
  }
  
  public void initChannelPanel() {
      _channelpanel = new JPanel();
      _channelpanel.setMinimumSize(new Dimension(200,100));
      _channelpanel.setLayout(new GridBagLayout());

      GridBagConstraints c = new GridBagConstraints();
    
      _jprofilespopup = new JPopupMenu();
      // Left empty here; `profilesChanged` fills it with one item per control profile.
      _jprofilespopup.setFont(GraphicUtil.sansFontWithSize(9));

      _jbProfilesActionsPopup = new JButton("");
      _jbProfilesActionsPopup.setFont(GraphicUtil.sansFontWithSize(10));
      _jbProfilesActionsPopup.addMouseListener(new MouseAdapter() {
          // The popup opens at the press point inside the button rather than on a click, so it
          // appears when the mouse button goes down.
          public void mousePressed(MouseEvent e) { _jprofilespopup.show(e.getComponent(), e.getX(), e.getY()); }
        } );
      _jbProfilesActionsPopup.setRequestFocusEnabled(false);
    
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 1.0;
      _channelpanel.add(_jbProfilesActionsPopup,c);

      JLabel addrlabel = new JLabel("Addresses:");
      addrlabel.setFont(GraphicUtil.sansFontWithSizeAndStyle(Font.BOLD,9));

      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridx = 0;
      c.gridy = 1;
      c.weightx = 1.0;
      
      _channelpanel.add(addrlabel,c);
      initChannelTable();
      
      c.fill = GridBagConstraints.BOTH;
      c.gridy = 2;
      c.weighty = 1.0;
      _channelpanel.add(_channelscrollpane,c);
    
      _jdevicepopup = new JPopupMenu();
      _jdevicepopup.setFont(GraphicUtil.sansFontWithSize(9));
      _jdevicepopup.add(new JMenuItem(new AbstractAction("Add Address") {
          public void actionPerformed(ActionEvent e) {
        	  // Unlike the other items, this one does not check for -1, so the current index,
        	  // including -1 when nothing is selected, goes straight to `addNewDeviceChannel`.
        	  int selectedIndex = getChannelTableSelectedIndex();
        	  deviceInfo().addNewDeviceChannel(selectedIndex,jlxframe);
        	  // Each edit fires a full data change so the address table redraws the reordered or
        	  // resized channel list.
        	  _infomodel.fireTableDataChanged();
          }
        }) );
      _jdevicepopup.add( new JMenuItem(new AbstractAction("Remove Address") {
          public void actionPerformed(ActionEvent e) {
        	  int selectedIndex = getChannelTableSelectedIndex();
        	  if (selectedIndex != -1) {
        		  deviceInfo().removeDeviceChannelAtIndex(selectedIndex);
        		  _infomodel.fireTableDataChanged();
        	  }
          }
        }) );  
      _jdevicepopup.add( new JMenuItem(new AbstractAction("Move Up") {
          public void actionPerformed(ActionEvent e) {
        	  int selectedIndex = getChannelTableSelectedIndex();
        	  if (selectedIndex != -1) {
        		  deviceInfo().moveUpDeviceChannelAtIndex(selectedIndex);
        		  _infomodel.fireTableDataChanged();
        	  }
          }
        }) );    
      _jdevicepopup.add( new JMenuItem(new AbstractAction("Move Down") {
          public void actionPerformed(ActionEvent e) {
        	  int selectedIndex = getChannelTableSelectedIndex();
        	  if (selectedIndex != -1) {
        		  deviceInfo().moveDownDeviceChannelAtIndex(selectedIndex);
        		  _infomodel.fireTableDataChanged();
        	  }
          }
        }) );  
      
      _jbDeviceActionsPopup = new JButton("");
      _jbDeviceActionsPopup.setIcon(new ImageIcon(getClass().getResource("/images/action_mini.jpg")));
      _jbDeviceActionsPopup.setMaximumSize(new Dimension(30,20));
      _jbDeviceActionsPopup.addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent e) { _jdevicepopup.show(e.getComponent(), e.getX(), e.getY()); }
        } );
      _jbDeviceActionsPopup.setRequestFocusEnabled(false);
      
      c.fill = GridBagConstraints.HORIZONTAL;
      c.gridy = 3;
      // Resets the weight of 1.0 left over from the table row, so the action button does not share
      // the extra height.
      c.weighty = 0.0;
      _channelpanel.add(_jbDeviceActionsPopup,c);
  }
  
  public void		initKeyEntryTable()  {

    _keyentrytable = new JTable();
    
    Font tableFont = GraphicUtil.dialogFontWithSize(11);
    _keyentrytable.setFont(tableFont);
    _keyentrytable.getTableHeader().setFont(tableFont);
    
    _keyentrymodel = new LXKeyEntryTableModel();
    _keyentrytable.setModel(_keyentrymodel);
    
    // Right-clicks are handled by `LXPopupListener`, which asks this panel for its menu through
    // `menuForPopup`.
    _keyentrytable.addMouseListener(new LXPopupListener(this) );
    
    TableColumnModel tcm = _keyentrytable.getColumnModel();
    TableColumn tc = tcm.getColumn(0);
    tc.setPreferredWidth(75);
    tc.setMinWidth(75);
    // Column 0 keeps at least 75 pixels; column 1 only has a preferred width and so takes most of
    // any extra space.
    tc = tcm.getColumn(1);
    tc.setPreferredWidth(250);
    
    _keyentryscrollpane = new JScrollPane(_keyentrytable);	
    _keyentryscrollpane.setPreferredSize(new Dimension(250,50));
  }
  
  public void		initChannelTable()  {

	  _channeltable = new JTable();
	    
	    Font tableFont = GraphicUtil.sansFontWithSize(9);
	    _channeltable.setFont(tableFont);
	    _channeltable.setDefaultEditor(Object.class, new LXDefaultCellEditor(_channeltable.getFont()));
	    // A cell edit in progress is ended when the table loses focus, instead of being left open.
	    _channeltable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	    _channeltable.getTableHeader().setFont(tableFont);
	    
	    _infomodel = new LXDeviceInfoTableModel();
	    _channeltable.setModel(_infomodel);
    
	    // Columns 0, 1, 2, 4 and 5 are capped at their preferred widths; column 3 has no cap and
	    // absorbs the remaining width.
	    TableColumnModel tcm = _channeltable.getColumnModel();
	    TableColumn tc = tcm.getColumn(0);
	    tc.setPreferredWidth(30);
	    tc.setMaxWidth(30);
	    tc = tcm.getColumn(1);
	    tc.setPreferredWidth(35);
	    tc.setMaxWidth(35);
	    tc = tcm.getColumn(2);
	    tc.setPreferredWidth(30);
	    tc.setMaxWidth(30);
	    tc = tcm.getColumn(4);
	    tc.setPreferredWidth(40);
	    tc.setMaxWidth(40); 
	    tc = tcm.getColumn(5);
	    tc.setPreferredWidth(40);
	    tc.setMaxWidth(40); 
	 
	    ListSelectionModel rowSM = _channeltable.getSelectionModel();
	    rowSM.addListSelectionListener(new ListSelectionListener() {
	    		public void valueChanged(ListSelectionEvent e) {
	    			//Ignore extra messages.
	    			if (e.getValueIsAdjusting()) return;

	    			DefaultListSelectionModel dlsm = (DefaultListSelectionModel)e.getSource();
	    			
	    			// The lowest selected row is used, or -1 when the selection is empty.
	    			int selectedIndex = dlsm.getMinSelectionIndex();
	    			addressSelected(selectedIndex);
	    		}
	    	}   );
	    
	    _channelscrollpane = new JScrollPane(_channeltable);	
	    _channelscrollpane.setPreferredSize(new Dimension(250,50));
  }
  
  public void initDMXPanel() {

	  _dmxpanel = new JPanel();
	  
	  _dmxpanel.setPreferredSize(new Dimension(180,90));
	  _dmxpanel.setLayout(new GridBagLayout());
	  
	  GridBagConstraints c = new GridBagConstraints();
	  
	  // The table beneath lists the values of whichever address is selected in the channel tab.
	  JLabel label = new JLabel("Defined Values for Selected Address:");
	  label.setFont(GraphicUtil.sansFontWithSizeAndStyle(Font.BOLD,9));
	  
	  c.fill = GridBagConstraints.HORIZONTAL;
	  c.gridx = 0;
	  c.gridy = 0;
	  c.weightx = 1.0;
	  
	  _dmxpanel.add(label, c);
	  initDMXTable();
	  
	  c.fill = GridBagConstraints.BOTH;
	  c.gridy = 1;
	  c.weighty = 1.0;

	  _dmxpanel.add(_dmxscrollpane, c);
	  
	    
      // Create levels value combo box
	    
      _jcbdmxvalue = new JComboBox<Object>(); 
      _jcbdmxvalue.setFont(GraphicUtil.sansFontWithSize(9));
      // Item 0 is an icon that acts as the combo box's face; the six text items after it are
      // commands whose positions 1 to 6 are the case numbers in `dmxValueComboBoxActionPerformed`.
      _jcbdmxvalue.addItem(new ImageIcon(getClass().getResource("/images/action_mini.jpg")));
      _jcbdmxvalue.setRenderer(new LXIconListCellRenderer());

      _jcbdmxvalue.addItem("Add Value");
      _jcbdmxvalue.addItem("Remove Value");
      _jcbdmxvalue.addItem("Move Up");
      _jcbdmxvalue.addItem("Move Down");
      _jcbdmxvalue.addItem("Broadcast Value");
      _jcbdmxvalue.addItem("Toggle Level Display");
      
      c.fill = GridBagConstraints.HORIZONTAL;
	  c.gridy = 2;
	  c.weighty = 0.0;
      _dmxpanel.add(_jcbdmxvalue, c);

      _jcbdmxvalue.addActionListener(new	ActionListener() {
   	  	   public void actionPerformed(ActionEvent e) {
   	  		 dmxValueComboBoxActionPerformed(e);
   	  		}
   	  	});
  }
  
  public void initDMXTable()  {

	  _dmxtable = new JTable();
	    
	  Font tableFont = GraphicUtil.sansFontWithSize(9);
	  _dmxtable.setFont(tableFont);
	  // Takes its editor font from `_channeltable`, so `initChannelPanel` must run before
	  // `initDMXPanel`, as `initComponents` does.
	  _dmxtable.setDefaultEditor(Object.class, new LXDefaultCellEditor(_channeltable.getFont()));
	  _dmxtable.getTableHeader().setFont(tableFont);
	  _dmxtable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	    	    
	  _dmxmodel = new LXDMXTableModel();
	  _dmxtable.setModel(_dmxmodel);
	    
	  TableColumnModel tcm = _dmxtable.getColumnModel();
	  TableColumn tc = tcm.getColumn(0);
	  tc.setPreferredWidth(30);
	    
	  _dmxscrollpane = new JScrollPane(_dmxtable);	
	  _dmxscrollpane.setPreferredSize(new Dimension(180,50));
  }
  
  // The keyEntry model object.
  
  public LXKeyEntry ketEntry() {
	  return _keyentry;
  }
  
  public void	setKeyEntry(LXKeyEntry ke)  {
	  // Updates the properties table first; a null entry clears the device info but leaves the
	  // address and DMX tables showing their last data.
	  _keyentrymodel.setKeyEntry(ke);
	  if (ke != null) {
		  setInfo(ke.deviceInfo());
	  } else {
		  setInfo(null);
	  }
  }
  
  // Return the deviceInfo model object.
  
  public LXDeviceInfo deviceInfo() { return _info; }
  
  // Set the deviceInfo model object.
  
  public void setInfo(LXDeviceInfo di) {
	  _info = di;
	  // With null info, nothing is refreshed, because `profilesChanged` reads the info directly.
	  if (_info != null) {
		  profilesChanged();
	  }
  }
  
  // Get the table model for the info.
  
  public LXDeviceInfoTableModel infoTableModel() {
	  return _infomodel;
  }
  
  //Handling for popup menu.
  //protocol LXPopupListenerDelegate
  
  public JPopupMenu	menuForPopup()
  {
	  JPopupMenu	jpm;
	
	  jpm = new JPopupMenu();
	  
	  // Edit menu item.
	
	  if (_keyentrytable.getSelectedRow() >= 0)	{
		  JMenuItem anItem = new JMenuItem("Edit");
		  anItem.addActionListener(
				  new ActionListener() {
					  public void actionPerformed(ActionEvent e) {
						  editFieldAction();
					  }
				  });
		  jpm.add(anItem);
	  }
    	  
	  return jpm;
  }
  
  public void	resizeWidth(int w) {
	  // Keeps the current height and changes only the width.
	  setSize(w, getHeight());
  }
  
  public int getChannelTableSelectedIndex() {
	  DefaultListSelectionModel dlsm = (DefaultListSelectionModel)_channeltable.getSelectionModel();
	  // Returns the lowest selected address row, or -1 when none is selected; the cast assumes the
	  // table keeps its default selection model.
	  return dlsm.getMinSelectionIndex();
  }
  
  public LXDeviceChannel selectedDeviceChannel() {
	  int si = getChannelTableSelectedIndex();
	  // Gives null when no address is selected.
	  if (si != -1) return deviceInfo().deviceChannelAtIndex(si);
	  return null;
  }
  
  public int getDMXTableSelectedIndex() {
	  DefaultListSelectionModel dlsm = (DefaultListSelectionModel)_dmxtable.getSelectionModel();
	  return dlsm.getMinSelectionIndex();
  }
  
  public LXDMXTableEntry selectedDMXTableEntry() {
	  int si = getDMXTableSelectedIndex();
	  // Reads from the table currently loaded in the DMX model, which belongs to the selected
	  // address.
	  if (si != -1) return _dmxmodel.dmxTable().dmxTableEntryAtIndex(si);
	  return null;
  }
  
  //Protocol ActionListener - DMX Value Combo box
  
  public void dmxValueComboBoxActionPerformed(ActionEvent e) {
	  
	  // Obtain current selected device channel.
	  
	  LXDeviceChannel dc = selectedDeviceChannel();
	  // Without a selected address none of the commands run, but the combo box is still reset
	  // below.
	  if (dc != null) {
		  
		  // Index of selected combo box item.
		  
		int ci = _jcbdmxvalue.getSelectedIndex();
		
		int si = getDMXTableSelectedIndex();
		switch(ci) {
		// "Add Value"
		case 1:
			// Passes the selected value row, which may be -1, to `addNewTableEntry`.
			dc.addNewTableEntry(si);
			_dmxmodel.fireTableDataChanged();
			break;
		// "Remove Value"
		case 2:
			if (si != -1) {
				dc.removeTableEntryAtIndex(si);
				_dmxmodel.fireTableDataChanged();
			}
			break;
			
		// "Move Up"
		case 3:
			if (si != -1) {
				dc.moveUpTableEntryAtIndex(si);
				_dmxmodel.fireTableDataChanged();
			}
			break;
			
		// "Move Down"
		case 4:
			if (si != -1) {
				dc.moveDownTableEntryAtIndex(si);
				_dmxmodel.fireTableDataChanged();
			}
			break;
			
		// "Broadcast Value"
		case 5:
			if (si != -1) {
				String value = _dmxmodel.dmxTable().dmxTableEntryAtIndex(si).value();
				// Sends the selected row's value string together with the address key to the
				// document, which applies it to the selected key IDs.
				jlxframe.document().broadcastValueForKeyToSelectedKeyID(value, dc.key());
			}
			break;
			
		// "Toggle Level Display"
		case 6:
			// Flips between modes 0 and 1; any other starting value becomes 1.
			if (_dmxmodel.level_display_mode == 1) {
				_dmxmodel.level_display_mode = 0;
			} else {
				_dmxmodel.level_display_mode = 1;
			}
			_dmxmodel.fireTableDataChanged();
			break;
     }
	  	}
	  	
	  	// Reset combo box.
	  	
	  	_jcbdmxvalue.setSelectedIndex(0);
  }
  
  // Invoked with the newly selected address index (0 based).
  
  public void addressSelected(int si) {
	  // Clears the DMX table both when nothing is selected and when the index has no channel.
	  if (si == -1) { 
		  _dmxmodel.setDMXTable(null); 
	  } else {
		  LXDeviceChannel dc = deviceInfo().deviceChannelAtIndex(si);
		  if (dc != null) {
			  _dmxmodel.setDMXTable(dc.dmxTable());
		  } else {
			  _dmxmodel.setDMXTable(null);
		  }
	  }
  }
  
  // Edit selected field.
  
  public void	editFieldAction()
  {
	  int i;
	
	  // Called from the "Edit" menu item, which only exists when a row is selected, so `i` is at
	  // least 0.
	  i = _keyentrytable.getSelectedRow();
	  
	  // Get value of selected field, use as default in input dialog
	  
	  LXKeyEntryTableModel ktm = (LXKeyEntryTableModel)_keyentrytable.getModel();
	  String k = ktm.keyForRow(i);
	  // A "scroll" entry opens the parameters dialog, seeded with the current value in column 1.
	  // The dialog reports the edited text back through `setEditFieldPropertyDeviceParameters`
	  // along with row `i`.
	  if (k.equals("scroll")) {		  
		  String mstr=(String)(ktm.getValueAt(i,1));
		  LXParametersDialog mdf=new LXParametersDialog(jlxframe, keDialog, this, i, mstr);
		  mdf.setVisible(true);
	  } else {
		  // Column 0 is the prompt and column 1 the default text; Cancel returns null and leaves
		  // the value unchanged.
		  String newValue = JOptionPane.showInputDialog(this, ktm.getValueAt(i, 0), ktm.getValueAt(i, 1));
		  
		  // Save edited value.
		  
		  if (newValue != null)	{
			  ktm.setValueAt(newValue, i, 1);
		  }
		  
	  }
  }
  
  // From LXParameterDialogDelegate
  // Update value of selected cell in keyentry table.
  // called after user edit of device parameters.
  
  public void setEditFieldPropertyDeviceParameters(int sr, String pstr) {
	  LXKeyEntryTableModel ktm = (LXKeyEntryTableModel)_keyentrytable.getModel();
		  
      // Writes the dialog's result into the value column of the row that was being edited.
      ktm.setValueAt(pstr,sr,1);
  }
  
  public void profilesChanged() {
	  // Requires non-null `_info` and a built channel panel. It rebinds the address table,
	  // rebuilds the profiles popup with this panel as the callback target, and shows the current
	  // profile's title on the button.
	  infoTableModel().setDeviceInfo(_info);
	  _info.addTitlesToPopupMenu(_jprofilespopup,this);
      _jbProfilesActionsPopup.setText(deviceInfo().titleForDeviceChannels());
  }
  
  public void deviceInfoSelectDeviceChannels(LXDeviceChannels dchannels) {
	  if (_info != null) {
		  _info.selectDeviceChannels(dchannels);
		  profilesChanged();
		  // `profilesChanged` has already rebound the model; this extra fire makes sure the table
		  // redraws with the newly selected profile's channels.
		  _infomodel.fireTableDataChanged();
	  }
  }
    
  public void addNewDeviceControlProfile() {
	  _info.addNewDeviceControlProfile();
	  profilesChanged();
  }
  
  public void removeDeviceControlProfile() {
	  _info.deleteSelectedDeviceControlProfile();
	  profilesChanged();
  }
  
  public void renameSelectedDeviceControlProfile() {
	  // The current profile title is offered as the default; Cancel keeps the old name.
	  String name = _info.titleForDeviceChannels(_info.deviceChannels);
	  name = JOptionPane.showInputDialog(jlxframe, "Rename Control Profile", name);
	  if (name != null) {
		  _info.deviceChannels.profileName = name;
		  profilesChanged();
	  }
  }
  
  public void keepOnlySelectedDeviceControlProfile() {
	  _info.keepOnlySelectedDeviceControlProfile();
	  profilesChanged();
  }
  
  public void replaceControlProfiles() {
	  // Does nothing if the file chooser returns null.
	  File tfile = JLXFrame.Choose_File_To_Open(null, jlxframe);
	  if (tfile == null) {
		  return;
	  }
	  String tpath = tfile.getAbsolutePath();
	  // The subindex provider is shared only while the GDTF file is parsed, and the sharing is
	  // stopped below whether or not the parse gave a fixture.
	  GDTFSubindexList.shareSubindexProvider(_info.owner().databaseManager());
	  GDTFFixture fixture = GDTFFixture.fixtureWithGDTFFile(tpath);
	  if (fixture != null) {
		  XMLObject txml = fixture.dmxModes.deviceProfilesXML();
		  if (txml != null) {
			  // Existing profiles are removed only once the file has yielded profile XML, so a
			  // file that cannot be parsed leaves them untouched.
			  _info.removeAllProfiles();
			  _info.importProfilesFromXMLObject(txml);
			  profilesChanged();
		  }
	  }
	  GDTFSubindexList.stopSharingSubindexProvider();
  }
}
