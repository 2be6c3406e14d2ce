/*
 * Builds the drawing toolbar: eight mutually exclusive tool radio buttons, a layer combo box, a
 * user-view combo box and a coordinate readout. Each tool button's action command is its tool
 * index; actionPerformed parses it, stores it in _selectedtool and reports it to the frame through
 * toolChange. A double click on a tool other than the arrow sets _locktool, so mouseUp keeps that
 * tool instead of falling back to the arrow. The managers refill the combo boxes while a guard
 * flag is set, so only the user's own choices reach the document.
 */
package jlx;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;

public class LXToolbar extends JToolBar implements ActionListener {
	JLXFrame _frame;
	ButtonGroup _tools;

	/**
	 * Index of the active tool, 0 to 7, matching the buttons' action commands; 0 is the arrow.
	 */
	int _selectedtool = 0;
	/**
	 * When true, mouseUp leaves the current tool active. Only a double click sets it, and any tool
	 * press clears it.
	 */
	boolean _locktool = false;

	JRadioButton arrowbutton;
	JRadioButton symbolbutton;
	JRadioButton rectanglebutton;
	JRadioButton ovalbutton;
	JRadioButton positionbutton;
	JRadioButton linebutton;
	JRadioButton curvebutton;
	JRadioButton textbutton;

	LXToolbarCoordinatePanel _coordpanel = new LXToolbarCoordinatePanel();

	JComboBox<Object> jcbLayers;
	JComboBox<Object> jcbViews;

	/**
	 * Each flag is true only while a manager refills its combo box, so the action events fired by
	 * the refill are ignored.
	 */
	boolean _inlayercomboinit = false;
	boolean _inviewscomboinit = false;


	public LXToolbar(JLXFrame frame) {
		_frame = frame;
		setPreferredSize(new Dimension(720,28));

		_tools = new ButtonGroup();

		// Every tool button except the arrow gets this adapter, so double-clicking the arrow never
		// locks it.
		MouseAdapter _clickadapter = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				buttonClicked(e);
			}
		};

		arrowbutton = new JRadioButton(new ImageIcon(getClass().getResource("/images/arrow24.jpg")));
		arrowbutton.setSelectedIcon(new ImageIcon(getClass().getResource("/images/arrow24_alt.jpg")));
		// The action command is the tool index that actionPerformed parses; it must agree with the
		// case numbers in selectToolAtIndex.
		arrowbutton.setActionCommand("0");
		arrowbutton.addActionListener(this);
		symbolbutton = new JRadioButton(new ImageIcon(getClass().getResource("/images/leko24b.jpg")));
		symbolbutton.setSelectedIcon(new ImageIcon(getClass().getResource("/images/leko24_alt.jpg")));
		symbolbutton.setActionCommand("1");
		symbolbutton.addActionListener(this);
		symbolbutton.addMouseListener(_clickadapter);
		// The 3D setting at construction picks the rectangle and line icons; setToolsTo2D and
		// setToolsTo3D swap them later.
		if (frame().shouldDraw3DObjects()) {
			rectanglebutton = new JRadioButton(new ImageIcon(getClass().getResource("/images/rectangle324.jpg")));
			rectanglebutton.setSelectedIcon(new ImageIcon(getClass().getResource("/images/rectangle324_alt.jpg")));		
		}
		else {
			rectanglebutton = new JRadioButton(new ImageIcon(getClass().getResource("/images/rectangle24.jpg")));
			rectanglebutton.setSelectedIcon(new ImageIcon(getClass().getResource("/images/rectangle24_alt.jpg")));		
		}
		rectanglebutton.setActionCommand("2");
		rectanglebutton.addActionListener(this);
		rectanglebutton.addMouseListener(_clickadapter);
		ovalbutton = new JRadioButton(new ImageIcon(getClass().getResource("/images/oval24.jpg")));
		ovalbutton.setSelectedIcon(new ImageIcon(getClass().getResource("/images/oval24_alt.jpg")));
		ovalbutton.setActionCommand("3");
		ovalbutton.addActionListener(this);
		ovalbutton.addMouseListener(_clickadapter);
		positionbutton = new JRadioButton(new ImageIcon(getClass().getResource("/images/position24.jpg")));
		positionbutton.setSelectedIcon(new ImageIcon(getClass().getResource("/images/position24_alt.jpg")));
		positionbutton.setActionCommand("4");
		positionbutton.addActionListener(this);
		positionbutton.addMouseListener(_clickadapter);
		if (frame().shouldDraw3DObjects()) {
			linebutton = new JRadioButton(new ImageIcon(getClass().getResource("/images/line324.jpg")));
			linebutton.setSelectedIcon(new ImageIcon(getClass().getResource("/images/line324_alt.jpg")));		
		}
		else {
			linebutton = new JRadioButton(new ImageIcon(getClass().getResource("/images/line24.jpg")));
			linebutton.setSelectedIcon(new ImageIcon(getClass().getResource("/images/line24_alt.jpg")));		
		}
		linebutton.setActionCommand("5");
		linebutton.addActionListener(this);
		linebutton.addMouseListener(_clickadapter);
		curvebutton = new JRadioButton(new ImageIcon(getClass().getResource("/images/curve24.jpg")));
		curvebutton.setSelectedIcon(new ImageIcon(getClass().getResource("/images/curve24_alt.jpg")));
		curvebutton.setActionCommand("6");
		curvebutton.addActionListener(this);
		curvebutton.addMouseListener(_clickadapter);
		textbutton = new JRadioButton(new ImageIcon(getClass().getResource("/images/text24.jpg")));
		textbutton.setSelectedIcon(new ImageIcon(getClass().getResource("/images/text24_alt.jpg")));
		textbutton.setActionCommand("7");
		textbutton.addActionListener(this);
		textbutton.addMouseListener(_clickadapter);

		jcbLayers = new JComboBox<Object>();
		jcbLayers.setMinimumSize(new Dimension(100,30));
		jcbLayers.setVisible(true);
		jcbLayers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				layerSelectionChangedByComboBox();
			}
		});

		jcbViews = new JComboBox<Object>();
		jcbViews.setMinimumSize(new Dimension(100,30));
		jcbViews.setVisible(true);
		jcbViews.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				userViewSelectedByComboBox();
			}
		});

		// The ButtonGroup keeps at most one tool selected, and the toolbar order below follows the
		// index order 0 to 7.
		_tools.add(arrowbutton);
		_tools.add(symbolbutton);
		_tools.add(rectanglebutton);
		_tools.add(ovalbutton);
		_tools.add(positionbutton);
		_tools.add(linebutton);
		_tools.add(curvebutton);
		_tools.add(textbutton);

		add(arrowbutton);
		add(symbolbutton);
		add(rectanglebutton);
		add(ovalbutton);
		add(positionbutton);
		add(linebutton);
		add(curvebutton);
		add(textbutton);

		addSeparator();

		add(jcbLayers);

		addSeparator();

		add(jcbViews);

		addSeparator();

		add(_coordpanel);
	}

	public JLXFrame frame() { return _frame; }

	public int currentTool() { 
		return _selectedtool; 
	}

	/**
	 * Every press clears the lock first, so a single click always makes a one-use tool. For
	 * example, pressing the oval button gives command "3", so _selectedtool becomes 3 and
	 * toolChange(3, true) is called. The mouse-click event for a second click comes after this and
	 * sets the lock again through buttonClicked.
	 */
	public void actionPerformed(ActionEvent e) {
		_locktool = false;

		_selectedtool = Integer.parseInt(e.getActionCommand()); 
		frame().toolChange(_selectedtool,true);
	}

	/**
	 * Returns to the arrow tool unless a double click locked the current tool.
	 */
	public void mouseUp() {
		if (!_locktool) {
			selectArrowTool();
		}
	}

	/**
	 * Unlike a user's pick, this passes false as toolChange's second argument, and it leaves
	 * _locktool unchanged.
	 */
	public void selectArrowTool() {
		arrowbutton.setSelected(true);
		_selectedtool = 0;
		frame().toolChange(0,false);		
	}

	/**
	 * An index outside 0 to 7 selects no button but is still stored and passed to the frame. The
	 * lock flag is not touched.
	 */
	public void selectToolAtIndex(int i) {
		_selectedtool = i;

		switch(i) {
		case 0:
			arrowbutton.setSelected(true);
			break;
		case 1:
			symbolbutton.setSelected(true);
			break;
		case 2:
			rectanglebutton.setSelected(true);
			break;
		case 3:
			ovalbutton.setSelected(true);
			break;
		case 4:
			positionbutton.setSelected(true);
			break;
		case 5:
			linebutton.setSelected(true);
			break;
		case 6:
			curvebutton.setSelected(true);
			break;
		case 7:
			textbutton.setSelected(true);
			break;
		}

		frame().toolChange(i,true);			
	}

	/**
	 * Only a click count of exactly 2 sets the lock; single clicks leave it as actionPerformed set
	 * it.
	 */
	public void buttonClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			_locktool = true;
		}
	}

	/**
	 * The guard must wrap the whole setup call, because refilling the box fires action events that
	 * would otherwise change the current layer.
	 */
	public void layersChanged(LXLayerManager lm) {
		_inlayercomboinit = true;

		lm.setupLayerComboBox(jcbLayers);

		_inlayercomboinit = false;
	}

	/**
	 * The combo index is used directly as the layer index, so the manager must fill the box in
	 * layer order.
	 */
	public void layerSelectionChangedByComboBox() {
		if (!_inlayercomboinit) {
			frame().document().layers().setCurrentIndexAndShow(jcbLayers.getSelectedIndex());
			frame().inspector().layersChanged();
		}
	}

	public void userViewsChanged(LXUserViewManager uvm) {
		_inviewscomboinit = true;

		uvm.setupUserViewsComboBox(jcbViews);

		_inviewscomboinit = false;
	}

	/**
	 * Item 0 is a fixed entry that selects nothing, and item n selects user view n-1; for example,
	 * item 3 selects view 2. The box is then reset to item 0. That reset fires this listener once
	 * more, but with index 0 the test fails, so nothing else happens.
	 */
	public void userViewSelectedByComboBox() {
		if (!_inviewscomboinit) {
			int si = jcbViews.getSelectedIndex();

			if (si > 0) frame().document().userViewManager().selectUserViewWithIndex(si-1);

			jcbViews.setSelectedIndex(0);
		}
	}

	public void setXCoordinate(String x) {
		_coordpanel.setXCoordinate(x);
	}

	public void setYCoordinate(String y) {
		_coordpanel.setYCoordinate(y);
	}

	/**
	 * Only the icons change; the selected tool and its index stay the same.
	 */
	public void setToolsTo2D() {
		linebutton.setIcon(new ImageIcon(getClass().getResource("/images/line24.jpg")));
		linebutton.setSelectedIcon(new ImageIcon(getClass().getResource("/images/line24_alt.jpg")));

		rectanglebutton.setIcon(new ImageIcon(getClass().getResource("/images/rectangle24.jpg")));
		rectanglebutton.setSelectedIcon(new ImageIcon(getClass().getResource("/images/rectangle24_alt.jpg")));		
	}

	public void setToolsTo3D() {
		linebutton.setIcon(new ImageIcon(getClass().getResource("/images/line324.jpg")));
		linebutton.setSelectedIcon(new ImageIcon(getClass().getResource("/images/line324_alt.jpg")));

		rectanglebutton.setIcon(new ImageIcon(getClass().getResource("/images/rectangle324.jpg")));
		rectanglebutton.setSelectedIcon(new ImageIcon(getClass().getResource("/images/rectangle324_alt.jpg")));
	}

}
