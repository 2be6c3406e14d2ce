/*
 * Holds the inspector's tabs and the defaults for new shapes. When something is selected, control
 * listeners push a changed value to the selection manager; otherwise they store it as a default.
 * The _insetup flag is raised whenever code fills controls, so listeners fired by that filling
 * return early instead of writing values back. selectionChange and documentChange pull state from
 * the selection manager and the document into the controls, and worldFieldChanged ends by calling
 * documentChange so every field is refilled from the world. Plot tab rows are placed by a running
 * row counter that addHeading and addRow share.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.geom.Point2D;

import javax.swing.DefaultCellEditor;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.UIResource;

/**
 * The right-hand inspector of the main window. It hosts the symbols panel, the selection info
 * panel, the layers table and a "Plot" tab with the drawing defaults for new shapes (which are
 * applied to the selection instead when something is selected), the multiple-copy offset and the
 * document fields. Build it after the frame's view, scroll pane and toolbar exist; it reads the
 * document only when documentChange() or selectionChange() is called.
 */
public class LXInspectorPanel extends JPanel implements LXColorChangeListener {

	private static final long serialVersionUID = 1L;
	/**
	 * A style's position in this array is used directly as the line style value, kept in
	 * _lineStyle and written as ln_style, so reordering it changes what stored values mean.
	 */
	static final String[] LINE_STYLES = { "Plain", "Dashed", "Arrow End", "Arrow Start", "Arrow Both", "Dimension",
			"Dimension Arrows", "Curtain", "Deep Curtain", "Double", "Center", "Short Dashed", "Hidden", "Section" };
	/**
	 * The index is the alignment value (0 left, 1 right, 2 center), matching alignment().
	 */
	static final String[] ALIGNMENTS = { "Left", "Right", "Center" };
	/**
	 * documentChange selects the world's current units by equality with these items, and the
	 * selected string goes to setRulerUnits.
	 */
	static final String[] UNITS = { LXDocumentWorldSpace.LXScaleFtUnits, LXDocumentWorldSpace.LXInchUnits,
			LXDocumentWorldSpace.LXCmUnits, LXDocumentWorldSpace.LXScaleMUnits };

	JLXFrame _frame;

	// defaults for new shapes
	float _rotation;
	float _strokeWidth;
	int _lineStyle;
	boolean _drawFill;
	boolean _drawStroke;
	Color _fillColor;
	Color _strokeColor;
	Font _shapeFont;
	int _alignment;

	/** Set while controls are filled in by code, so their listeners do not apply the values. */
	boolean _insetup;
	/** The rotation last shown in the symbols panel; an unchanged value is not applied again. */
	float _shownRotation;

	JTabbedPane _tabs;
	LXSymbolsPanel _symbolsPanel;
	LXInfoPanel _infoPanel;
	/**
	 * Shared with _infoPanel. selectionChange points it at the current selection manager before
	 * the info table is refreshed.
	 */
	LXSelectionInfoProperties _infoProperties;
	JTable _layersTable;
	LXLayersTableModel _layersTableModel;

	LXColorPanel _strokeColorPanel;
	LXColorPanel _fillColorPanel;
	JCheckBox _jcbDrawStroke;
	JCheckBox _jcbDrawFill;
	JTextField _jtfStrokeWidth;
	JComboBox<String> _jcmbLineStyle;
	JButton _jbFont;
	JComboBox<String> _jcmbAlignment;
	JTextField _jtfMultiDistance;
	JTextField _jtfMultiDirection;
	JTextField _jtfMultiCopies;
	JTextField _jtfShow;
	JTextField _jtfVenue;
	JTextField _jtfLD;
	JTextField _jtfWidth;
	JTextField _jtfHeight;
	JTextField _jtfOriginX;
	JTextField _jtfOriginY;
	JComboBox<String> _jcmbUnits;
	/**
	 * setupForSingleClickMode sets these toggles to match the view's single-click mode.
	 */
	JToggleButton _jtbOriginByClick;
	JToggleButton _jtbFocusByClick;
	/**
	 * The next free GridBag row of the Plot panel. addHeading and addRow each take one row and
	 * advance it, and the filler panel takes the row after the last.
	 */
	int _plotRow;

	public LXInspectorPanel(JLXFrame jf)
	{
		super(new BorderLayout());
		_frame = jf;
		_rotation = 0;
		_strokeWidth = 1;
		_lineStyle = LXShape.LXLineStylePlain;
		_drawFill = false;
		_drawStroke = true;
		_fillColor = Color.white;
		_strokeColor = Color.black;
		_shapeFont = new Font("SansSerif", Font.PLAIN, 12);
		_alignment = 0;
		// The defaults must be set first: plotPanel ends with setupWithDefaults, which copies them
		// into the controls.
		initComponents();
	}

	void initComponents()
	{
		setMinimumSize(new Dimension(180, 100));
		setPreferredSize(new Dimension(200, 600));
		Font dfont = GraphicUtil.dialogFontWithSize(11);
		_tabs = new JTabbedPane();
		_tabs.setFont(dfont);

		_symbolsPanel = new LXSymbolsPanel(this);
		_symbolsPanel.initComponents();
		// Each resize passes the new width on, so the symbols panel can keep its divider in step
		// with the tab's size.
		_symbolsPanel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) { _symbolsPanel.dividerLocationChanged(_symbolsPanel.getWidth()); }
		});
		_tabs.addTab("Symbols", _symbolsPanel);

		_infoProperties = new LXSelectionInfoProperties();
		_infoPanel = new LXInfoPanel(frame());
		_infoPanel.initComponents(_infoProperties, this);
		_infoPanel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) { _infoPanel.dividerLocationChanged(_infoPanel.getWidth()); }
		});
		_tabs.addTab("Info", _infoPanel);

		_layersTableModel = new LXLayersTableModel(this);
		_layersTable = new JTable(_layersTableModel);
		_layersTable.setFont(dfont);
		_layersTable.setTableHeader(null);
		_layersTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Columns 0 and 3 are capped at 24 pixels. Column 2, edited through an On/Dim/Off combo,
		// is capped at 50.
		_layersTable.getColumnModel().getColumn(0).setMaxWidth(24);
		_layersTable.getColumnModel().getColumn(2).setMaxWidth(50);
		_layersTable.getColumnModel().getColumn(3).setMaxWidth(24);
		_layersTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox<String>(new String[] { "On", "Dim", "Off" })));
		// With this Swing client property, the table stops editing a cell when focus leaves the
		// table, so an edit is not left half open.
		_layersTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		// Rows are dropped between rows (INSERT_ROWS). The transfer handler is given the table and
		// handles both ends of the drag.
		_layersTable.setDragEnabled(true);
		_layersTable.setDropMode(DropMode.INSERT_ROWS);
		_layersTable.setTransferHandler(new LXLayersListTransferHandler(_layersTable));
		_tabs.addTab("Layers", new JScrollPane(_layersTable));

		_tabs.addTab("Plot", new JScrollPane(plotPanel(dfont)));
		add(_tabs, BorderLayout.CENTER);
	}

	/** The drawing defaults, multiple copy offset and document fields. */
	JPanel plotPanel(Font dfont)
	{
		JPanel p = new JPanel(new GridBagLayout());
		// One listener serves the four style controls; styleControlChanged tells them apart by
		// event source.
		ActionListener styleAction = new ActionListener() { public void actionPerformed(ActionEvent e) { styleControlChanged(e.getSource()); } };

		addHeading(p, "Style", dfont);
		_strokeColorPanel = new LXColorPanel(this);
		_strokeColorPanel.setDialogString("Stroke Color");
		_strokeColorPanel.setPreferredSize(new Dimension(40, 18));
		_jcbDrawStroke = new JCheckBox("Stroke");
		_jcbDrawStroke.addActionListener(styleAction);
		addRow(p, _jcbDrawStroke, _strokeColorPanel, dfont);
		_fillColorPanel = new LXColorPanel(this);
		_fillColorPanel.setDialogString("Fill Color");
		_fillColorPanel.setPreferredSize(new Dimension(40, 18));
		_jcbDrawFill = new JCheckBox("Fill");
		_jcbDrawFill.addActionListener(styleAction);
		addRow(p, _jcbDrawFill, _fillColorPanel, dfont);
		_jtfStrokeWidth = textField(styleAction);
		addRow(p, new JLabel("Line Width:"), _jtfStrokeWidth, dfont);
		_jcmbLineStyle = new JComboBox<String>(LINE_STYLES);
		_jcmbLineStyle.addActionListener(styleAction);
		addRow(p, new JLabel("Line Style:"), _jcmbLineStyle, dfont);
		_jbFont = new JButton();
		// Choosing a font is left to the selection manager. setFont and setupWithDefaults keep
		// this button's label in step.
		_jbFont.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { selectionManager().chooseFont(); } });
		addRow(p, new JLabel("Font:"), _jbFont, dfont);
		_jcmbAlignment = new JComboBox<String>(ALIGNMENTS);
		// Alignment only ever changes the default for new text, never the selection, and it is
		// ignored while code sets the combo.
		_jcmbAlignment.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { if (!_insetup) _alignment = _jcmbAlignment.getSelectedIndex(); } });
		addRow(p, new JLabel("Text Align:"), _jcmbAlignment, dfont);

		addHeading(p, "Multiple Copies / Offset", dfont);
		// The multiple-copy fields have no listener. Their text is read each time multiDistance,
		// multiDirection or multiCopies is called.
		_jtfMultiDistance = textField(null);
		_jtfMultiDistance.setText("2");
		addRow(p, new JLabel("Distance:"), _jtfMultiDistance, dfont);
		_jtfMultiDirection = textField(null);
		_jtfMultiDirection.setText("90");
		addRow(p, new JLabel("Direction:"), _jtfMultiDirection, dfont);
		_jtfMultiCopies = textField(null);
		_jtfMultiCopies.setText("1");
		addRow(p, new JLabel("Copies:"), _jtfMultiCopies, dfont);

		addHeading(p, "Document", dfont);
		// Show, Venue and LD share one listener; documentInfoFieldChanged picks the info key from
		// whichever field fired.
		ActionListener infoAction = new ActionListener() { public void actionPerformed(ActionEvent e) { documentInfoFieldChanged((JTextField)e.getSource()); } };
		_jtfShow = textField(infoAction);
		addRow(p, new JLabel("Show:"), _jtfShow, dfont);
		_jtfVenue = textField(infoAction);
		addRow(p, new JLabel("Venue:"), _jtfVenue, dfont);
		_jtfLD = textField(infoAction);
		addRow(p, new JLabel("LD:"), _jtfLD, dfont);
		// Width, height, origin and the units combo all go through worldFieldChanged, which uses
		// the source to decide what to set.
		ActionListener worldAction = new ActionListener() { public void actionPerformed(ActionEvent e) { worldFieldChanged(e.getSource()); } };
		_jtfWidth = textField(worldAction);
		addRow(p, new JLabel("Width:"), _jtfWidth, dfont);
		_jtfHeight = textField(worldAction);
		addRow(p, new JLabel("Height:"), _jtfHeight, dfont);
		_jtfOriginX = textField(worldAction);
		addRow(p, new JLabel("Origin X:"), _jtfOriginX, dfont);
		_jtfOriginY = textField(worldAction);
		addRow(p, new JLabel("Origin Y:"), _jtfOriginY, dfont);
		_jcmbUnits = new JComboBox<String>(UNITS);
		_jcmbUnits.addActionListener(worldAction);
		addRow(p, new JLabel("Units:"), _jcmbUnits, dfont);
		_jtbOriginByClick = new JToggleButton("Set Origin by Click");
		// The toggles only flip the view's click mode; setupForSingleClickMode can later set their
		// state to match a mode.
		_jtbOriginByClick.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { frame().mainView().toggleNextClickSetsOrigin(); } });
		addRow(p, null, _jtbOriginByClick, dfont);
		_jtbFocusByClick = new JToggleButton("Set Focus by Click");
		_jtbFocusByClick.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { frame().mainView().toggleNextClickSetsFocus(); } });
		addRow(p, null, _jtbFocusByClick, dfont);

		// An empty panel with weighty 1 below the last row takes the spare height, so the rows
		// stay packed at the top instead of spreading out.
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0; c.gridy = _plotRow; c.weighty = 1;
		p.add(new JPanel(), c);
		// Every style control above must already exist, since this fills them all.
		setupWithDefaults();
		return p;
	}

	JTextField textField(final ActionListener al)
	{
		final JTextField tf = new JTextField(8);
		// A field with a listener fires it on Enter and again when it loses focus, so an edit
		// counts when the user tabs or clicks away. Listeners therefore see repeats with unchanged
		// text; documentInfoFieldChanged and worldFieldChanged drop these by comparing with the
		// stored value.
		if (al != null) {
			tf.addActionListener(al);
			tf.addFocusListener(new FocusAdapter() {
				// The synthetic event carries the field as its source, which the shared listeners
				// use to tell the fields apart.
				public void focusLost(FocusEvent e) { al.actionPerformed(new ActionEvent(tf, ActionEvent.ACTION_PERFORMED, tf.getText())); }
			});
		}
		return tf;
	}

	void addHeading(JPanel p, String title, Font dfont)
	{
		JLabel l = new JLabel(title);
		l.setFont(dfont.deriveFont(Font.BOLD));
		GridBagConstraints c = new GridBagConstraints();
		// Headings span both columns and get 8 pixels above them to separate the sections.
		c.gridx = 0; c.gridy = _plotRow++; c.gridwidth = 2; c.anchor = GridBagConstraints.WEST; c.insets = new Insets(8, 4, 2, 4);
		p.add(l, c);
	}

	void addRow(JPanel p, JComponent label, JComponent control, Font dfont)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(1, 4, 1, 4);
		// The label sits in column 0, aligned right. The control in column 1 takes all extra
		// width, and a null label leaves column 0 empty on that row.
		c.gridy = _plotRow++;
		if (label != null) {
			label.setFont(dfont);
			c.gridx = 0; c.anchor = GridBagConstraints.EAST;
			p.add(label, c);
		}
		control.setFont(dfont);
		c.gridx = 1; c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL; c.anchor = GridBagConstraints.WEST;
		p.add(control, c);
	}

	// ACCESSORS

	public JLXFrame frame() { return _frame; }

	/**
	 * These go through the frame on each call, so they follow whichever document and view the
	 * frame currently has.
	 */
	public LXDocument document() { return frame().document(); }

	public LXSelectionManager selectionManager() { return frame().mainView().selectionManager(); }

	public LXSymbolsPanel symbolsPanel() { return _symbolsPanel; }

	// DEFAULTS FOR NEW SHAPES

	public float rotation() { return _rotation; }
	public float strokeWidth() { return _strokeWidth; }
	public int lineStyle() { return _lineStyle; }
	public boolean drawFill() { return _drawFill; }
	public boolean drawStroke() { return _drawStroke; }
	public Color fillColor() { return _fillColor; }
	public Color strokeColor() { return _strokeColor; }
	public void setFillColor(Color c) { _fillColor = c; }
	public void setStrokeColor(Color c) { _strokeColor = c; }
	/** 0 left, 1 right, 2 center. */
	public int alignment() { return _alignment; }

	/** The default text font for new shapes (not the panel's own font). */
	public Font font() { return _shapeFont; }

	/**
	 * Look-and-feel fonts (UIResource, also set by Swing during construction) go to the component;
	 * any other font becomes the default text font for new shapes.
	 */
	public void setFont(Font f)
	{
		if ((f == null) || (f instanceof UIResource)) {
			super.setFont(f);
		} else {
			_shapeFont = f;
			// The button may not exist yet when this is called early. The default is then only
			// stored, and setupWithDefaults labels the button later.
			if (_jbFont != null) _jbFont.setText(fontLabel(f));
		}
	}

	static String fontLabel(Font f)
	{
		// For example, the initial default gives "SansSerif 12".
		return f.getName() + " " + f.getSize();
	}

	/** Shows the defaults in the style controls. */
	public void setupWithDefaults()
	{
		showStyle(strokeColor(), fillColor(), drawStroke(), drawFill(), strokeWidth(), lineStyle());
		_jbFont.setText(fontLabel(font()));
		// The flag stops the alignment combo's listener from storing the index as if the user had
		// chosen it.
		_insetup = true;
		_jcmbAlignment.setSelectedIndex(alignment());
		_insetup = false;
	}

	void showStyle(Color sc, Color fc, boolean ds, boolean df, float sw, int ls)
	{
		// Nothing set here is applied, since styleControlChanged and the other listeners return
		// while the flag is up.
		_insetup = true;
		_strokeColorPanel.setColor(sc);
		_fillColorPanel.setColor(fc);
		_jcbDrawStroke.setSelected(ds);
		_jcbDrawFill.setSelected(df);
		_jtfStrokeWidth.setText(Float.toString(sw));
		// Out-of-range styles leave the combo as it was. One example is the -1 that
		// selectionChange passes when the selection reports no ln_style.
		if ((ls >= 0) && (ls < LINE_STYLES.length)) _jcmbLineStyle.setSelectedIndex(ls);
		_insetup = false;
	}

	/** Applies a style control to the selection, or makes it the default with nothing selected. */
	void styleControlChanged(Object source)
	{
		if (_insetup) return;
		String key, value;
		if (source == _jcbDrawStroke) {
			key = "draw_st"; value = _jcbDrawStroke.isSelected() ? "y" : "n";
		} else if (source == _jcbDrawFill) {
			key = "draw_fl"; value = _jcbDrawFill.isSelected() ? "y" : "n";
		} else if (source == _jtfStrokeWidth) {
			key = "st_w"; value = _jtfStrokeWidth.getText();
		} else {
			key = "ln_style"; value = Integer.toString(_jcmbLineStyle.getSelectedIndex());
		}
		LXSelectionManager sm = selectionManager();
		if (sm.selectionCount() > 0) {
			LXSelectionProperty sp = sm.getSelectionPropertyForKey(key);
			// A value equal to the selection's current one is skipped, so the focus-loss repeat
			// after Enter does not apply the same change twice.
			if (value.equals(sp.value())) return;
			sm.setWithSelectionProperty(new LXSelectionProperty(key, value));
		} else {
			// With nothing selected, all four defaults are re-read from the controls, not only the
			// one that fired.
			_drawStroke = _jcbDrawStroke.isSelected();
			_drawFill = _jcbDrawFill.isSelected();
			_strokeWidth = XMLObject.safeParseFloat(_jtfStrokeWidth.getText());
			_lineStyle = _jcmbLineStyle.getSelectedIndex();
		}
	}

	public void ColorChanged(LXColorPanel panel, Color c)
	{
		// Any panel other than the stroke panel is taken to be the fill panel.
		if (panel == _strokeColorPanel)
			selectionManager().useStrokeColor(c);
		else
			selectionManager().useFillColor(c);
	}

	// ROTATION

	public void rotationChanged(String s)
	{
		applyRotation(XMLObject.safeParseFloat(s));
	}

	public void rotationChanged(int r)
	{
		applyRotation(r);
	}

	void applyRotation(float r)
	{
		// Skipped while code is filling controls, and when r equals the rotation last shown. After
		// 45 is shown, a further call with 45 does nothing.
		if (_insetup || (r == _shownRotation)) return;
		LXSelectionManager sm = selectionManager();
		if (sm.selectionCount() > 0)
			sm.setWithSelectionProperty(new LXSelectionProperty("rotate", Float.toString(r)));
		else
			_rotation = r;
		// Showing the value also records it as _shownRotation. The label reads "Rotation:" with a
		// selection and "Default:" without.
		showRotation(r, sm.selectionCount() > 0);
	}

	void showRotation(float r, boolean selected)
	{
		// Raised so that any rotationChanged call made while the symbols panel updates is ignored.
		_insetup = true;
		_shownRotation = r;
		symbolsPanel().setRotation(r, selected ? "Rotation:" : "Default:");
		_insetup = false;
	}

	// MULTIPLE COPIES

	public float multiDistance()
	{
		// Read fresh from the field on each call and converted through the document's world.
		return document().world().floatFromDocUnitsString(_jtfMultiDistance.getText());
	}

	/** In degrees, 0 = +y. */
	public float multiDirection()
	{
		return XMLObject.safeParseFloat(_jtfMultiDirection.getText());
	}

	public int multiCopies()
	{
		// Never below 1; "0" or "-3" both give 1 copy.
		return Math.max(1, XMLObject.safeParseInt(_jtfMultiCopies.getText()));
	}

	public Point2D.Float multiOffset()
	{
		return multiOffset(0);
	}

	/** The offset with its distance lengthened by d (shortened when d is negative). */
	public Point2D.Float multiOffset(float d)
	{
		// Built from the origin, so the result is a pure offset vector. For example, distance 2
		// with d = 1 gives a point 3 units away in multiDirection.
		return GraphicUtil.pointFromStartWithLengthDirection(new Point2D.Float(0, 0), multiDistance() + d, multiDirection());
	}

	// SELECTION

	/** Refreshes the info table, symbols panel, rotation and style controls from the selection. */
	public void selectionChange()
	{
		LXSelectionManager sm = selectionManager();
		// The properties must point at the current selection manager before the info table is told
		// its data changed, or the table would show the previous selection.
		_infoProperties.setSelectionManager(sm);
		_infoPanel.infoTableModel().fireTableDataChanged();
		_infoPanel.updateRowHeights();
		_infoPanel.setInfoPanelOptions(sm.getSelectionPropertyForKey("map_pts"));
		_symbolsPanel.selectionChange();
		if (sm.selectionCount() > 0) {
			// A null colour or width falls back to the default, and a null line style becomes -1
			// so showStyle leaves the combo alone. The draw flags read as off unless the value is
			// exactly "y".
			String sc = sm.getSelectionPropertyForKey("st_color").value();
			String fc = sm.getSelectionPropertyForKey("fl_color").value();
			String sw = sm.getSelectionPropertyForKey("st_w").value();
			String ls = sm.getSelectionPropertyForKey("ln_style").value();
			showStyle((sc == null) ? strokeColor() : LXColorEntry.colorWithString(sc),
					(fc == null) ? fillColor() : LXColorEntry.colorWithString(fc),
					"y".equals(sm.getSelectionPropertyForKey("draw_st").value()),
					"y".equals(sm.getSelectionPropertyForKey("draw_fl").value()),
					(sw == null) ? strokeWidth() : XMLObject.safeParseFloat(sw),
					(ls == null) ? -1 : XMLObject.safeParseInt(ls));
			showRotation(XMLObject.safeParseFloat(sm.getSelectionPropertyForKey("rotate").value()), true);
		} else {
			// With nothing selected the controls show the defaults, and the rotation label
			// switches to "Default:".
			setupWithDefaults();
			showRotation(rotation(), false);
		}
	}

	public void editInfoForKey(String key)
	{
		int row = _infoProperties.indexOfPropertyForKey(key);
		// A key not among the info properties (index < 0) is ignored. Otherwise the Info tab is
		// brought forward before editing starts, so the editor is visible.
		if (row >= 0) {
			_tabs.setSelectedComponent(_infoPanel);
			_infoPanel.beginEditingInfoAtIndex(row);
		}
	}

	public void toggleTextFieldForKey(String key)
	{
		int row = _infoProperties.indexOfPropertyForKey(key);
		if (row >= 0) {
			LXInfoTableModel m = _infoPanel.infoTableModel();
			// Column 2 holds a Boolean. It is flipped through the model's setValueAt, so the
			// model's own handling of the change runs.
			m.setValueAt(!((Boolean)m.getValueAt(row, 2)).booleanValue(), row, 2);
		}
	}

	/** Commits any cell being edited in the inspector tables. */
	public void endEditing()
	{
		// stopCellEditing commits the editor's value where the editor accepts it, so a pending
		// edit reaches its model.
		if (_infoPanel.table().isEditing()) _infoPanel.table().getCellEditor().stopCellEditing();
		if (_layersTable.isEditing()) _layersTable.getCellEditor().stopCellEditing();
	}

	// LAYERS

	public void layersChanged()
	{
		// The model is re-pointed on each call so it never keeps a previous document's layers; the
		// toolbar's layer list is refreshed too.
		_layersTableModel.setLayers(document().layers());
		_layersTableModel.fireTableDataChanged();
		frame().toolbar().layersChanged(document().layers());
	}

	public void layerWasAdded()
	{
		layersChanged();
		int row = document().layers().current();
		// The current layer is selected and scrolled to only when its index is a valid row; -1 or
		// a stale index leaves the selection as it was.
		if ((row >= 0) && (row < _layersTable.getRowCount())) {
			_layersTable.setRowSelectionInterval(row, row);
			_layersTable.scrollRectToVisible(_layersTable.getCellRect(row, 0, true));
		}
	}

	// DOCUMENT

	/** Refreshes the layers and the document fields after a new document or a change to its world. */
	public void documentChange()
	{
		LXDocument doc = document();
		LXDocumentWorldSpace w = doc.world();
		layersChanged();
		updateDocumentInfo(doc, false);
		_jtfWidth.setText(w.rulerStringFromFloat(w.getWidth()));
		_jtfHeight.setText(w.rulerStringFromFloat(w.getHeight()));
		_jtfOriginX.setText(w.originXString());
		_jtfOriginY.setText(w.originYString());
		// Calling setText on the text fields fires no action events, so only the units combo needs
		// the flag. Without it, the combo's listener would run worldFieldChanged and call
		// documentChange again.
		_insetup = true;
		_jcmbUnits.setSelectedItem(w.rulerUnits());
		_insetup = false;
	}

	/**
	 * Shows the document info (show, venue, LD); with repaint set the plan is redrawn too, so every
	 * document info text field shows the new value.
	 */
	public void updateDocumentInfo(LXDocument doc, boolean repaint)
	{
		LXDocumentInfo di = doc.documentInfo();
		_jtfShow.setText(di.infoForKey("docinfo_show"));
		_jtfVenue.setText(di.infoForKey("docinfo_venue"));
		_jtfLD.setText(di.infoForKey("docinfo_ld"));
		if (repaint) doc.view().repaint();
	}

	void documentInfoFieldChanged(JTextField tf)
	{
		// Any field other than Show and Venue is taken to be the LD field.
		String key = (tf == _jtfShow) ? "docinfo_show" : (tf == _jtfVenue) ? "docinfo_venue" : "docinfo_ld";
		LXDocumentInfo di = document().documentInfo();
		// Unchanged text, such as the focus-loss repeat after Enter, returns before the document
		// is marked as wanting a save.
		if (tf.getText().equals(di.infoForKey(key))) return;
		di.setInfoForKey(tf.getText(), key);
		frame().setWantsSave(true);
		document().view().repaint();
	}

	void worldFieldChanged(Object source)
	{
		// This returns while documentChange fills the units combo.
		if (_insetup) return;
		LXDocumentWorldSpace w = document().world();
		// A text field whose text still equals the world's formatted value has not been edited, so
		// nothing is set. This also absorbs the focus-loss repeat.
		if (((source == _jtfWidth) && _jtfWidth.getText().equals(w.rulerStringFromFloat(w.getWidth())))
				|| ((source == _jtfHeight) && _jtfHeight.getText().equals(w.rulerStringFromFloat(w.getHeight())))
				|| ((source == _jtfOriginX) && _jtfOriginX.getText().equals(w.originXString()))
				|| ((source == _jtfOriginY) && _jtfOriginY.getText().equals(w.originYString())))
			return;
		if (source == _jtfWidth)
			w.setWidth(_jtfWidth.getText(), document().layers());
		else if (source == _jtfHeight)
			w.setHeight(_jtfHeight.getText(), document().layers());
		else if (source == _jtfOriginX)
			w.setOriginX(w.floatFromRulerString(_jtfOriginX.getText()));
		else if (source == _jtfOriginY)
			w.setOriginY(w.floatFromRulerString(_jtfOriginY.getText()));
		else
			w.setRulerUnits((String)_jcmbUnits.getSelectedItem());
		// The frame is updated from the world first. documentChange then refills every field from
		// the world, so entries show the world's formatting of what was stored, and the plan is
		// redrawn last.
		frame().setWantsSave(true);
		frame().updateWithWorld();
		documentChange();
		document().view().repaint();
	}

	/** Shows which point, if any, the next click in the plan sets (LXView.CLICK_SETS_*). */
	public void setupForSingleClickMode(int mode)
	{
		// Any mode other than these two constants leaves both toggles off.
		_jtbOriginByClick.setSelected(mode == LXView.CLICK_SETS_ORIGIN);
		_jtbFocusByClick.setSelected(mode == LXView.CLICK_SETS_FOCUS_POINT);
	}
}
