/*
 * Builds a side panel that shows the current selection's properties in an editable table, with
 * controls placed at fixed positions for position numbering, position layout, point mapping and an
 * auto-fill numbering tool. Changes to numbering and layout go onto the selection through the
 * view's selection manager, or into the frame properties "n_o" and "l_o" when nothing is selected.
 * The auto-fill fields are saved in "autofill_*" frame properties. The setNumberOptions,
 * setLayoutOptions and setMapPoints methods push state back into the controls, and raise insetup
 * so the resulting action events don't write it out again. initComponents must run before anything
 * else, because it creates the model and nearly every control.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Acts as the popup-menu source for its own table and receives the value returned by the
 * device-parameters dialog.
 */
public class LXInfoPanel extends JPanel implements LXPopupListenerDelegate, LXParameterDialogDelegate
{
	LXTable					_jtableInfo = new LXTable();
	LXInfoTableModel		_infotablemodel;
	JScrollPane				_infoScrollPane;
	JComboBox<Object>		_jcmbnumberoptions;
	JLabel					_numberingLabel;
	JComboBox<Object>		_jcmblayoutoptions;
	JLabel					_layoutLabel;
	JPopupMenu				_jpmpositionactions;
	JButton					_jbPositionActions;
	JCheckBox				_jcbmappoints;
	JLabel					_maplabel;
	JTextField				_jtfstartwith;
	JTextField				_jtfchangeby;
	JTextField				_jtfchangeevery;
	JCheckBox				_jcbappendalpha;
	JComboBox<Object>		_jcmbautofillfield;
	JLXFrame				_frame;
	/**
	 * Re-entry guard: while true, numberOptionsChanged, layoutOptionsChanged and mapPointsChanged
	 * return at once, so setting a combo or checkbox from code does not re-apply that value.
	 */
	boolean					insetup;

/**
 * Only records the frame; all child components and the table model are built later in
 * initComponents.
 */
public LXInfoPanel(JLXFrame jf)
{
	super();
	_frame = jf;
	insetup = false;
}

public void initComponents(LXSelectionInfoProperties infoProperties, LXInspectorPanel clouseau)
{
	// With a null layout, each child must be placed by its own setSize and setLocation, and
	// nothing reflows when the panel resizes.
	setLayout(null);
	setMinimumSize(new Dimension(180, 100));
	setPreferredSize(new Dimension(180, 500));
	_jtableInfo.setEnabled(true);
	_jtableInfo.setCellSelectionEnabled(true);
	_jtableInfo.setColumnSelectionAllowed(false);
	_jtableInfo.setRowSelectionAllowed(false);
	_jtableInfo.setFont(GraphicUtil.dialogFontWithSize(11));
	_jtableInfo.setBorder(new LineBorder(Color.black, 1));
	// The value is committed or dropped when the table loses focus, so clicking another control
	// never leaves an editor open.
	_jtableInfo.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	_jtableInfo.setDefaultEditor(Object.class, new LXDefaultCellEditor(_jtableInfo.getFont()));
	_jtableInfo.addMouseListener(new LXPopupListener(this));
	_infoScrollPane = new JScrollPane(_jtableInfo);
	_infoScrollPane.setSize(new Dimension(175, 300));

	_infotablemodel = new LXInfoTableModel(infoProperties, clouseau);
	_jtableInfo.setModel(_infotablemodel);

	TableColumnModel tcm = _jtableInfo.getColumnModel();
	// The model must expose at least three columns or getColumn(2) throws; column 1 is the value
	// column that every edit path below targets.
	TableColumn tc = tcm.getColumn(2);
	tc.setPreferredWidth(20);
	tc = tcm.getColumn(1);
	LXTableCellRenderer tcre = new LXTableCellRenderer("Dialog", 10f, Font.PLAIN);
	tc.setCellRenderer(tcre);
	// The editor wraps the same renderer instance, so edited and displayed values use one font and
	// style.
	LXTableCellEditor tce = new LXTableCellEditor(tcre, frame());
	tc.setCellEditor(tce);
	// Tab moves to the next row's value cell. The target row is read before stopCellEditing
	// commits the edit, and editing restarts later through invokeLater so the commit finishes
	// first. Editing row 2 of 5 schedules row 3; on row 4 of 5 the target 5 is not below 5, so
	// editing just stops.
	tce.getComponent().addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent event)
			{
				if (event.getKeyCode() == KeyEvent.VK_TAB)
				{
					if (_jtableInfo.isEditing())
					{
						int sr = _jtableInfo.getSelectedRow() + 1;
						_jtableInfo.getCellEditor().stopCellEditing();
						if (sr < _jtableInfo.getRowCount())
						{
							SwingUtilities.invokeLater(new TabTask(sr));
						}
					}
				}
			}

			// Carries the row to open once the event queue reaches it.
			class TabTask implements Runnable
			{
				int position;

				TabTask(int position)
				{
					this.position = position;
				}

				public void run()
				{
					beginEditingInfoAtIndex(position);
				}
			}
		});

	Font font = GraphicUtil.sansFontWithSize(9);

	_numberingLabel = new JLabel();
	_numberingLabel.setSize(new Dimension(150, 20));
	_numberingLabel.setLocation(new Point(5, 420));
	_numberingLabel.setFont(font);
	_numberingLabel.setHorizontalAlignment(SwingConstants.LEFT);
	add(_numberingLabel);
	_jcmbnumberoptions = new JComboBox<Object>();
	_jcmbnumberoptions.setSize(new Dimension(165, 20));
	_jcmbnumberoptions.setLocation(new Point(5, 443));
	// Item order is part of the contract: index 1 through 8 maps to codes rt, rb, lt, lb, tr, tl,
	// br, bl in numberOptionsChanged and setNumberOptions.
	_jcmbnumberoptions.addItem("Don't Number");
	_jcmbnumberoptions.addItem("Right, Top");
	_jcmbnumberoptions.addItem("Right, Bottom");
	_jcmbnumberoptions.addItem("Left, Top");
	_jcmbnumberoptions.addItem("Left, Bottom");
	_jcmbnumberoptions.addItem("Top, Right");
	_jcmbnumberoptions.addItem("Top, Left");
	_jcmbnumberoptions.addItem("Bottom, Right");
	_jcmbnumberoptions.addItem("Bottom, Left");
	_jcmbnumberoptions.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { numberOptionsChanged(); } });
	add(_jcmbnumberoptions);

	_layoutLabel = new JLabel();
	_layoutLabel.setSize(new Dimension(150, 20));
	_layoutLabel.setLocation(new Point(5, 465));
	_layoutLabel.setFont(font);
	_layoutLabel.setHorizontalAlignment(SwingConstants.LEFT);
	add(_layoutLabel);
	_jcmblayoutoptions = new JComboBox<Object>();
	_jcmblayoutoptions.setSize(new Dimension(165, 20));
	_jcmblayoutoptions.setLocation(new Point(5, 488));
	// Indexes 0, 1 and 2 map to codes c, s and e in layoutOptionsChanged and setLayoutOptions.
	_jcmblayoutoptions.addItem("Center");
	_jcmblayoutoptions.addItem("Start");
	_jcmblayoutoptions.addItem("End");
	_jcmblayoutoptions.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { layoutOptionsChanged(); } });
	add(_jcmblayoutoptions);

	_maplabel = new JLabel();
	_maplabel.setSize(new Dimension(150, 20));
	_maplabel.setLocation(new Point(5, 508));
	_maplabel.setFont(font);
	_maplabel.setHorizontalAlignment(SwingConstants.LEFT);
	add(_maplabel);
	_jcbmappoints = new JCheckBox("Map Points");
	_jcbmappoints.setSize(new Dimension(90, 20));
	_jcbmappoints.setLocation(new Point(0, 526));
	_jcbmappoints.setFont(font);
	_jcbmappoints.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { mapPointsChanged(); } });
	add(_jcbmappoints);

	_jpmpositionactions = new JPopupMenu();
	// The first two actions remap positions on the current selection straight away; the third only
	// puts the view into next-click mode 3.
	_jpmpositionactions.add(new JMenuItem(new AbstractAction("Map to Vertical")
		{
			public void actionPerformed(ActionEvent e)
			{
				frame().document().view().selectionManager().mapPositionsToVertical();
			}
		}));

	_jpmpositionactions.add(new JMenuItem(new AbstractAction("Map To As Drawn")
		{
			public void actionPerformed(ActionEvent e)
			{
				frame().document().view().selectionManager().mapPositionsToAsDrawn();
			}
		}));

	_jpmpositionactions.add(new JMenuItem(new AbstractAction("Map To Next Click")
		{
			public void actionPerformed(ActionEvent e)
			{
				frame().document().view().setNextClickSets(3);
			}
		}));

	_jbPositionActions = new JButton("");
	_jbPositionActions.setIcon(new ImageIcon(getClass().getResource("/images/action_mini.jpg")));
	_jbPositionActions.setSize(new Dimension(30, 20));
	_jbPositionActions.setLocation(new Point(100, 520));
	// The menu opens on mouse press at the pointer's position instead of on button action. Focus
	// is kept off the button, so a click does not pull focus from the table or fields.
	_jbPositionActions.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				_jpmpositionactions.show(e.getComponent(), e.getX(), e.getY());
			}
		});
	_jbPositionActions.setRequestFocusEnabled(false);
	add(_jbPositionActions);

	JLabel startwithLabel = new JLabel();
	startwithLabel.setSize(new Dimension(70, 20));
	startwithLabel.setLocation(new Point(5, 310));
	startwithLabel.setFont(font);
	startwithLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	startwithLabel.setText("Start With:");
	add(startwithLabel);
	_jtfstartwith = new JTextField();
	_jtfstartwith.setSize(new Dimension(35, 20));
	_jtfstartwith.setLocation(new Point(80, 310));
	_jtfstartwith.setFont(font);
	// Each auto-fill field reads its frame property; when the property is absent, "1" is used and
	// also saved, so the property exists from then on.
	String value = frame().getProperty("autofill_start");
	if (value == null)
	{
		value = "1";
		frame().setProperty("autofill_start", value);
	}
	_jtfstartwith.setText(value);
	_jtfstartwith.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { startWithChanged(); } });
	// Both Enter and focus loss save the raw text. It is parsed and clamped only when auto-fill
	// runs.
	_jtfstartwith.addFocusListener(new FocusAdapter() { public void focusLost(FocusEvent e) { startWithChanged(); } });
	add(_jtfstartwith);

	JLabel changebyLabel = new JLabel();
	changebyLabel.setSize(new Dimension(70, 20));
	changebyLabel.setLocation(new Point(5, 335));
	changebyLabel.setFont(font);
	changebyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	changebyLabel.setText("Change By:");
	add(changebyLabel);
	JLabel changeeveryLabel = new JLabel();
	changeeveryLabel.setSize(new Dimension(70, 20));
	changeeveryLabel.setLocation(new Point(5, 360));
	changeeveryLabel.setFont(font);
	changeeveryLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	changeeveryLabel.setText("Change Every:");
	add(changeeveryLabel);

	_jtfchangeby = new JTextField();
	_jtfchangeby.setSize(new Dimension(35, 20));
	_jtfchangeby.setLocation(new Point(80, 335));
	_jtfchangeby.setFont(font);
	value = frame().getProperty("autofill_delta");
	if (value == null)
	{
		value = "1";
		frame().setProperty("autofill_delta", value);
	}
	_jtfchangeby.setText(value);
	_jtfchangeby.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { changeByChanged(); } });
	_jtfchangeby.addFocusListener(new FocusAdapter() { public void focusLost(FocusEvent e) { changeByChanged(); } });
	add(_jtfchangeby);

	_jtfchangeevery = new JTextField();
	_jtfchangeevery.setSize(new Dimension(35, 20));
	_jtfchangeevery.setLocation(new Point(80, 360));
	_jtfchangeevery.setFont(font);
	value = frame().getProperty("autofill_change");
	if (value == null)
	{
		value = "1";
		frame().setProperty("autofill_change", value);
	}
	_jtfchangeevery.setText(value);
	_jtfchangeevery.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { changeEveryChanged(); } });
	_jtfchangeevery.addFocusListener(new FocusAdapter() { public void focusLost(FocusEvent e) { changeEveryChanged(); } });
	add(_jtfchangeevery);

	_jcbappendalpha = new JCheckBox("1a, 1b...");
	_jcbappendalpha.setSize(new Dimension(83, 20));
	_jcbappendalpha.setLocation(new Point(117, 360));
	_jcbappendalpha.setFont(font);
	value = frame().getProperty("autofill_addSuffix");
	// Only the exact value "y" selects the box; a missing or other value leaves it clear, and
	// nothing is written back here.
	if (value != null) _jcbappendalpha.setSelected(value.equals("y"));
	_jcbappendalpha.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { appendAlphaChanged(); }});
	add(_jcbappendalpha);

	JButton _jbautofill = new JButton("Auto Fill");
	_jbautofill.setSize(new Dimension(75, 20));
	_jbautofill.setLocation(new Point(5, 390));
	_jbautofill.setFont(font);
	_jbautofill.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { doAutoFill(); } });
	add(_jbautofill);
	_jcmbautofillfield = new JComboBox<Object>();
	_jcmbautofillfield.setSize(new Dimension(90, 20));
	_jcmbautofillfield.setLocation(new Point(85, 390));
	_jcmbautofillfield.setFont(font);
	_jcmbautofillfield.addItem("Channel");
	_jcmbautofillfield.addItem("Address");
	_jcmbautofillfield.addItem("Circuit");
	_jcmbautofillfield.addItem("Group");
	_jcmbautofillfield.addItem("#");
	// The stored field code defaults to "chan"; an unknown code also maps to index 0, the Channel
	// item.
	value = frame().getProperty("autofill_field");
	if (value == null)
	{
		value = "chan";
		frame().setProperty("autofill_field", value);
	}
	_jcmbautofillfield.setSelectedIndex(indexForAutofillField(value));
	_jcmbautofillfield.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { autoFillFieldChanged(); } });
	add(_jcmbautofillfield);

	// The scroll pane keeps its default location at the origin, so its 300-pixel height ends just
	// above the "Start With" row at y 310.
	add(_infoScrollPane);
}

/* LXPopupListenerDelegate interface */
public JPopupMenu menuForPopup()
{
	// A new menu is built for each popup. Its items appear only when a table row is selected,
	// since every action reads the selected row; otherwise the menu is empty.
	JPopupMenu jpm = new JPopupMenu();
	if (_jtableInfo.getSelectedRow() >= 0)
	{
		JMenuItem anItem = new JMenuItem("Edit");
		anItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { editFieldAction(); } });
		jpm.add(anItem);
		jpm.add(new JSeparator());
		anItem = new JMenuItem("Select Field");
		anItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { selectAction(); } });
		jpm.add(anItem);
		anItem = new JMenuItem("Select All Fields");
		anItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { selectAllAction(); } });
		jpm.add(anItem);
		anItem = new JMenuItem("Reset Location");
		anItem.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { resetFieldLocationAction(); } });
		jpm.add(anItem);
	}
	return jpm;
}

public JLXFrame frame()
{
	return _frame;
}

public LXInfoTableModel infoTableModel()
{
	return _infotablemodel;
}

public JTable table()
{
	return _jtableInfo;
}

/***
	Sizes each row to the tallest rendered cell in it.
	***/
public void updateRowHeights()
{
	// Each row starts from the table's default row height, so no row shrinks below it. The row
	// then grows to the tallest preferred size among its rendered cells. A ClassCastException
	// aborts the loop silently, leaving the remaining rows at their current heights.
	try{
		for (int row=0; row<table().getRowCount(); row++)
		{
			int rowHeight = table().getRowHeight();

			for (int column=0; column<table().getColumnCount(); column++)
			{
				Component comp = table().prepareRenderer(table().getCellRenderer(row, column), row, column);
				rowHeight = Math.max(rowHeight, comp.getPreferredSize().height);
			}

			table().setRowHeight(row, rowHeight);
		}
		} catch(ClassCastException e) {}
}

public void numberOptionsChanged()
{
	if (insetup) return;
	// Index 0, "Don't Number", keeps the empty string, which is the code setNumberOptions maps
	// back to index 0.
	String value = "";
	int ls = _jcmbnumberoptions.getSelectedIndex();
	switch (ls)
	{
	case 1:
	{
		value = "rt";
	}
	break;

	case 2:
	{
		value = "rb";
	}
	break;

	case 3:
	{
		value = "lt";
	}
	break;

	case 4:
	{
		value = "lb";
	}
	break;

	case 5:
	{
		value = "tr";
	}
	break;

	case 6:
	{
		value = "tl";
	}
	break;

	case 7:
	{
		value = "br";
	}
	break;

	case 8:
	{
		value = "bl";
	}
	break;
	}
	// With items selected, the code is applied to them as an info property; otherwise it becomes
	// the frame-wide default for later items.
	if (frame().document().view().selectionManager().selectionCount() > 0)
	{
		LXSelectionInfoProperty sip = new LXSelectionInfoProperty("n_o", value);
		frame().document().view().selectionManager().setWithInfoProperty(sip);
	}
	else
	{
		frame().setProperty("n_o", value);
	}
}

public void layoutOptionsChanged()
{
	if (insetup) return;
	// Starts at "c" so index 0 and any unexpected index mean Center.
	String value = "c";
	int ls = _jcmblayoutoptions.getSelectedIndex();
	switch (ls)
	{
	case 1:
	{
		value = "s";
	}
	break;

	case 2:
	{
		value = "e";
	}
	break;
	}
	if (frame().document().view().selectionManager().selectionCount() > 0)
	{
		LXSelectionInfoProperty sip = new LXSelectionInfoProperty("l_o", value);
		frame().document().view().selectionManager().setWithInfoProperty(sip);
	}
	else
		frame().setProperty("l_o", value);
}

public void mapPointsChanged()
{
	if (insetup) return;
	String mpv;
	// Written as a selection property without checking the selection count. selectionChange and
	// reloadSectionLayers then run so the panel and the section layers refresh with the new
	// mapping.
	if (_jcbmappoints.isSelected()) mpv = "y"; else mpv = "n";
	LXSelectionProperty sp = new LXSelectionProperty("map_pts", mpv);
	frame().document().view().selectionManager().setWithSelectionProperty(sp);
	frame().document().view().selectionManager().selectionChange();
	frame().document().layers().reloadSectionLayers();
}

public void setInfoPanelOptions(LXSelectionProperty sp)
{
	setNumberOptions();
	setLayoutOptions();
	setMapPoints(sp);
}

public void setNumberOptions()
{
	String value = null;
	LXSelectionProperty prop = null;

	// The value comes from any selected item that has "n_o". A null value means no selected item
	// carries it, so the frame default is shown instead.
	prop = frame().document().view().selectionManager().getAnySelectionInfoPropertyForKey("n_o");
	if (prop != null) value = prop.value();
	if (value == null)
	{
		_numberingLabel.setText("Position Numbering:");

		// insetup is raised before the combo changes and lowered only after both branches, so
		// neither setSelectedIndex writes back.
		insetup = true;
		value = frame().getProperty("n_o");
		insetup = true;
		// Only with tool 4 does the combo show and allow editing of the frame default. A null
		// default picks index 1, and so does "rt", since it matches no test; "" picks 0. Any other
		// tool forces index 0 and disables the combo.
		if (frame().toolbar().currentTool() == 4)
		{
			int indexToSelect = 1;
			if (value != null)
			{
				if (value.equals(""))
				{
					indexToSelect = 0;
				}
				else if (value.equals("rb"))
					indexToSelect = 2;
				else if (value.equals("lt"))
					indexToSelect = 3;
				else if (value.equals("lb"))
					indexToSelect = 4;
				else if (value.equals("tr"))
					indexToSelect = 5;
				else if (value.equals("tl"))
					indexToSelect = 6;
				else if (value.equals("br"))
					indexToSelect = 7;
				else if (value.equals("bl"))
					indexToSelect = 8;
			}
			_jcmbnumberoptions.setSelectedIndex(indexToSelect);
			_jcmbnumberoptions.setEnabled(true);
		}
		else
		{
			_jcmbnumberoptions.setSelectedIndex(0);
			_jcmbnumberoptions.setEnabled(false);

		}
		insetup = false;
	}
	else
	{
		_jcmbnumberoptions.setEnabled(true);
		// The label text is built by the property itself, so it can differ from the plain caption
		// used when nothing is selected.
		_numberingLabel.setText(prop.textForLabel("Position Numbering", ":"));

		// A code that is not recognised falls back to index 0, "Don't Number".
		int indexToSelect = 0;
		if (value.equals("rt"))
		{
			indexToSelect = 1;
		}
		else if (value.equals("rb"))
			indexToSelect = 2;
		else if (value.equals("lt"))
			indexToSelect = 3;
		else if (value.equals("lb"))
			indexToSelect = 4;
		else if (value.equals("tr"))
			indexToSelect = 5;
		else if (value.equals("tl"))
			indexToSelect = 6;
		else if (value.equals("br"))
			indexToSelect = 7;
		else if (value.equals("bl"))
			indexToSelect = 8;
		insetup = true;
		_jcmbnumberoptions.setSelectedIndex(indexToSelect);
		insetup = false;
	}
}

public void setLayoutOptions()
{
	String value = null;
	LXSelectionProperty prop = null;

	prop = frame().document().view().selectionManager().getAnySelectionInfoPropertyForKey("l_o");
	if (prop != null) value = prop.value();
	if (value == null)
	{
		_layoutLabel.setText("Position Layout:");
		// Same scheme as numbering: with tool 4, a null or unknown frame default shows Center;
		// other tools force Center and disable the combo.
		value = frame().getProperty("l_o");

		insetup = true;
		if (frame().toolbar().currentTool() == 4)
		{
			int indexToSelect = 0;
			if (value != null)
			{
				if (value.equals("s"))
					indexToSelect = 1;
				else if (value.equals("e"))
					indexToSelect = 2;
			}
			_jcmblayoutoptions.setSelectedIndex(indexToSelect);
			_jcmblayoutoptions.setEnabled(true);
		}
		else
		{
			_jcmblayoutoptions.setSelectedIndex(0);
			_jcmblayoutoptions.setEnabled(false);
		}
		insetup = false;
	}
	else
	{
		_jcmblayoutoptions.setEnabled(true);
		_layoutLabel.setText(prop.textForLabel("Position Layout", ":"));
		int indexToSelect = 0;
		if (value.equals("s"))
			indexToSelect = 1;
		else if (value.equals("e")) indexToSelect = 2;
		insetup = true;
		_jcmblayoutoptions.setSelectedIndex(indexToSelect);
		insetup = false;
	}
}

public void setMapPoints(LXSelectionProperty sp)
{
	String mapptsstr = null;
	if (sp != null) mapptsstr = sp.value();
	// A null property or null value disables both the checkbox and the position-actions button,
	// and leaves the checkbox's checked state unchanged.
	if (mapptsstr != null)
	{
		_jcbmappoints.setEnabled(true);
		_jbPositionActions.setEnabled(true);
		insetup = true;
		_jcbmappoints.setSelected(mapptsstr.equals("y"));
		_maplabel.setText(sp.textForLabel("Position Mapping", ":"));
		insetup = false;
	}
	else
	{
		_maplabel.setText("Position Mapping:");
		_jcbmappoints.setEnabled(false);
		_jbPositionActions.setEnabled(false);
	}
}

/**
 * These three setters save the text exactly as typed; validation happens in the autofill getters
 * below.
 */
public void startWithChanged()
{
	frame().setProperty("autofill_start", _jtfstartwith.getText());
}
public void changeByChanged()
{
	frame().setProperty("autofill_delta", _jtfchangeby.getText());
}
public void changeEveryChanged()
{
	frame().setProperty("autofill_change", _jtfchangeevery.getText());
}
public void appendAlphaChanged()
{
	if (_jcbappendalpha.isSelected())
		frame().setProperty("autofill_addSuffix", "y");
	else
		frame().setProperty("autofill_addSuffix", "n");
}
public int autofillStartIndex()
{
	int i;
	// The "dim" field is parsed as dimmer notation and every other field as a plain integer. Any
	// result below 1 becomes 1, so "0" or "-3" start at 1.
	if (autofillField().equals("dim"))
		i = CTStringUtil.decodeDimmerString(_jtfstartwith.getText());
	else
		i = XMLObject.safeParseInt(_jtfstartwith.getText());
	if (i < 1) i = 1;
	return i;
}
public int autofillDelta()
{
	// A step below 1 is raised to 1.
	int i = XMLObject.safeParseInt(_jtfchangeby.getText());
	if (i < 1) i = 1;
	return i;
}
public int autofillChangeIndex()
{
	// The run length, meaning how many items share a value before it changes, is also kept at 1 or
	// more.
	int i = XMLObject.safeParseInt(_jtfchangeevery.getText());
	if (i < 1) i = 1;
	return i;
}
public int indexForAutofillField(String f)
{
	// Codes map in the same order as the combo items; null or unknown codes give 0.
	if (f != null)
	{
		if (f.equals("chan")) return 0;
		if (f.equals("dim")) return 1;
		if (f.equals("cir")) return 2;
		if (f.equals("grp")) return 3;
		if (f.equals("num")) return 4;
	}
	return 0;
}
public String autofillField()
{
	// Index 4, and also -1 when nothing is selected, both fall to the default and return "num".
	int si = _jcmbautofillfield.getSelectedIndex();
	switch (si)
	{
	case 0: return "chan";
	case 1: return "dim";
	case 2: return "cir";
	case 3: return "grp";
	default:
		return "num";
	}
}
public void doAutoFill()
{
	// autofill returns the value to continue from, which is written back into the start field so
	// the next click carries on the sequence. For "dim" it is re-encoded in universe notation
	// using the frame's use_one_dot setting. startWithChanged then saves it.
	int swi = frame().selectionManager().autofill(autofillStartIndex(), autofillDelta(), autofillChangeIndex(), _jcbappendalpha.isSelected(), autofillField());
	if (autofillField().equals("dim"))
	{
		boolean use_one_dot = frame().getBooleanProperty("use_one_dot");
		_jtfstartwith.setText(CTStringUtil.encodeUniverseNotation(swi, use_one_dot));
	}
	else
		_jtfstartwith.setText(Integer.toString(swi));
	startWithChanged();
}
public void autoFillFieldChanged()
{
	frame().setProperty("autofill_field", autofillField());
}

public void dividerLocationChanged(int newloc)
{
	// newloc is ignored; the scroll pane follows the panel width less 2 pixels, and its height
	// stays at 300.
	_infoScrollPane.setSize(new Dimension(getWidth()-2, 300));
}

public void beginEditingInfoAtIndex(int i)
{
	// The cast relies on column 1 using the LXTableCellEditor set in initComponents. Focus is
	// moved into its component so typing goes straight into the cell.
	table().editCellAt(i, 1, null);
	((LXTableCellEditor)table().getCellEditor()).getComponent().requestFocusInWindow();
}

public void editFieldAction()
{
	// Relies on a selected row, which the popup guarantees by offering Edit only when one exists.
	int sr = _jtableInfo.getSelectedRow();
	LXInfoTableModel itm = (LXInfoTableModel)_jtableInfo.getModel();
	String k = itm.keyForRow(sr);
	// "glr" and "dtable" open windows that are given this panel and the row index, and the result
	// is written back by row index through the setEditField methods below. "note" uses a
	// text-entry dialog; every other key uses a one-line input dialog. A null result means cancel
	// and leaves the value unchanged.
	if (k.equals("glr"))
	{
		String mstr = (String)itm.getValueAt(sr, 1);
		LXModelDataFrame mdf = new LXModelDataFrame(frame(), this, sr, mstr);
		mdf.setVisible(true);
	}
	else if (k.equals("dtable"))
	{
		String mstr = (String)itm.getValueAt(sr, 1);
		LXParametersDialog mdf = new LXParametersDialog(frame(), this, sr, mstr);
		mdf.setVisible(true);
	}
	else if (k.equals("note"))
	{
		String newValue = CTTextEntryDialog.showTextEntryDialog(frame(), "Enter " + itm.getValueAt(sr, 0), (String)itm.getValueAt(sr, 1));
		if (newValue != null) itm.setPropertyForRow(newValue, sr);
	}
	else
	{
		String newValue = JOptionPane.showInputDialog(this, itm.getValueAt(sr, 0), itm.getValueAt(sr, 1));
		if (newValue != null) itm.setPropertyForRow(newValue, sr);
	}
}
// callback
void setEditFieldPropertyModelData(int sr, String mdstr)
{
	// The row index is the one captured when the dialog opened. If the table's rows change in the
	// meantime, the value goes to whichever row now has that index.
	LXInfoTableModel itm = (LXInfoTableModel)_jtableInfo.getModel();
	itm.setPropertyForRow(mdstr, sr);
}
// LXParameterDialogDelegate interface
public void setEditFieldPropertyDeviceParameters(int sr, String pstr)
{
	LXInfoTableModel itm = (LXInfoTableModel)_jtableInfo.getModel();
	itm.setPropertyForRow(pstr, sr);
}

public void selectAction()
{
	int sr = _jtableInfo.getSelectedRow();
	// Selection works by the row's property key, not the row position, so it reaches every
	// selected item carrying that key.
	String k = ((LXInfoTableModel)_jtableInfo.getModel()).keyForRow(sr);

	frame().document().view().selectionManager().selectInfoFieldsForKey(k);
}
public void selectAllAction()
{
	int sr = _jtableInfo.getSelectedRow();
	String k = ((LXInfoTableModel)_jtableInfo.getModel()).keyForRow(sr);
	frame().document().view().selectionManager().selectAllInfoFieldsForKey(k);
}
public void resetFieldLocationAction()
{
	int sr = _jtableInfo.getSelectedRow();
	// Acts only on the currently selected items that have this key.
	String k = ((LXInfoTableModel)_jtableInfo.getModel()).keyForRow(sr);
	frame().document().view().selectionManager().resetInfoFieldLocationOfSelectedForKey(k);
}

}
