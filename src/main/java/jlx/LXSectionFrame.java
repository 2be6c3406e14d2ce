/*
 * A detached window that shows one section layer in a scrollable view and gives it its own File,
 * Edit, Format and Options menus. The constructor stores the owning frame and layer, builds the
 * view, scroll pane and menus, then links the layer back to this frame and sizes the view. Edit
 * commands go through one inner action class that picks the operation by comparing the event's
 * action command with each shared action's name, sending undo and redo to the owner's selection
 * manager and clipboard work to the owner's document. Option items change flags on the layer, then
 * re-measure the section, refresh the rulers and repaint. Closing hides the window, unlinks it
 * from the layer and disposes it.
 */
package jlx;

import CJT.GlobalResource;
import CJT.StdMainFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class LXSectionFrame extends JFrame {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The layer whose section is shown here; the menus read and change its display flags, and it
	 * gets a reference back to this frame while the window is open.
	 */
	LXSectionLayer _slayer;
	LXSectionView _sview;
	LXViewScrollPane _scrollPane;

	JLXFrame	_myowner;
	JLXTransferHandler handler;

	JMenuBar jMenuBar1 = new JMenuBar();
	JMenu jMenuFile = new JMenu();

	JMenuItem jmiFilePrint = new JMenuItem();
	JMenuItem jmiFileSave = new JMenuItem();
	JMenuItem jmiFileClose;
	JMenuItem jmiFileMoveToTab = new JMenuItem();
	
	
	/**
	 * One close action is shared by the File menu item and needs no listener of its own, because
	 * it calls doClose directly.
	 */
	Action closeAction = new sfCloseActionClass();

	JMenu jmenuEdit = new JMenu();

	JMenuItem undoItem;
	JMenuItem redoItem;
	 
	/**
	 * The edit actions are fields, not locals, because actionPerformed compares the incoming
	 * command with each one's Name value to decide what to do.
	 */
	jlxSectionEditCommandAction undoAction = new jlxSectionEditCommandAction("undoItem");
	jlxSectionEditCommandAction redoAction = new jlxSectionEditCommandAction("redoItem");
	jlxSectionEditCommandAction cutAction = new jlxSectionEditCommandAction("cutItem");
	jlxSectionEditCommandAction copyAction = new jlxSectionEditCommandAction("copyItem");
	jlxSectionEditCommandAction pasteAction = new jlxSectionEditCommandAction("pasteItem");
	jlxSectionEditCommandAction deleteAction = new jlxSectionEditCommandAction("deleteItem");

	JMenu jmenuFormat = new JMenu();
	
	JMenu jMenuOptions = new JMenu();
	JCheckBoxMenuItem jmiReverseSection = new JCheckBoxMenuItem();
	JCheckBoxMenuItem jmiAllowNamesInSection = new JCheckBoxMenuItem();
	JCheckBoxMenuItem jmiShowSymbolsForSection = new JCheckBoxMenuItem();
	JMenuItem jmiRulers = new JMenuItem();
	JMenuItem jmiGrid = new JMenuItem();
	
	PageFormat _pageformat = null;
	int _pages = 1;
	
	/** Creates new form SectionFrame */
	public LXSectionFrame(JLXFrame pf, LXSectionLayer sl) {
		// Both references must be set before initComponents, because building the view and the
		// Edit menu reads the owner and the layer.
		_myowner = pf;
		_slayer = sl;
        initComponents();
		// The layer is linked to this frame only after the components exist; the section is then
		// measured and the view resized to fit.
		sl.setSectionFrame(this);
		sl.findSectionSize(false);
		updateViewSize();
    }

	// create the view and add it to the scroll panel
	public void initComponents() {
		_sview = new LXSectionView(_myowner,_slayer);
		_scrollPane = new LXViewScrollPane(_sview);
		_scrollPane.setVisible(true);
		_scrollPane.setSize(new Dimension(200,200));
		_scrollPane.setLocation(new Point(0,0));
		
        getContentPane().add(_scrollPane);
   
		_scrollPane.getViewport().setBackground(Color.gray);
		
		// The frame size must be set before adjPosition runs near the end of this method, because
		// the centring uses getSize.
		setSize(new Dimension(480,500));

        jMenuBar1.setVisible(true);
        setJMenuBar(jMenuBar1);
        
        initFileMenu();
		jMenuBar1.add(jMenuFile);
	
        initEditMenu();
        jMenuBar1.add(jmenuEdit);
        
        initFormatMenu();
        jMenuBar1.add(jmenuFormat);
        
        initOptionsMenu();
        jMenuBar1.add(jMenuOptions);
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				thisWindowClosing(e);
			}
			public void windowActivated(WindowEvent e) {
				// Each time the window gains focus, the section size and rulers are recalculated,
				// so changes made in other windows show up here.
				reloadSection();
			}
		});
		initTransferHandler();
		adjPosition();
		
		// Rulers are turned on at startup only when the layer already asks for them; otherwise the
		// scroll pane keeps its default.
		if (sectionLayer().showRulers() == true)
		{
			sectionScrollPane().setShowingRulers(true);
	        sectionScrollPane().updateRulers();
		}
    }

    public void initFileMenu() {
    	// initialize the file menu
		jMenuFile.setVisible(true);
		jMenuFile.setText(GlobalResource.getResource("fileMenuItem"));
	
		jmiFileSave.setVisible(true);
		jmiFileSave.setText(GlobalResource.getResource("saveItem"));
		jmiFileSave.setAccelerator(KeyStroke.getKeyStroke(GlobalResource.getResource("saveItem_acc")));
		
		jmiFilePrint.setVisible(true);
		jmiFilePrint.setText(GlobalResource.getResource("printItem"));
		jmiFilePrint.setAccelerator(KeyStroke.getKeyStroke(GlobalResource.getResource("printItem_acc")));

		jmiFileClose = StdMainFrame.menuItemFromAction(closeAction, "closeItem");
		jmiFileClose.setVisible(true);
		
		jmiFileMoveToTab.setVisible(true);
		jmiFileMoveToTab.setText(GlobalResource.getResource("moveFrameToTabItem"));
		
        jMenuFile.add(jmiFileSave);
        jMenuFile.add(jmiFilePrint);
        jMenuFile.add(jmiFileMoveToTab);
        jMenuFile.add(jmiFileClose);

		jmiFileSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				jMenuFileSaveActionPerformed(e);
			}
		});
		jmiFilePrint.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				jMenuFilePrintActionPerformed(e);
			}
		});
		jmiFileMoveToTab.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				jMenuFileMoveToTabActionPerformed(e);
			}});
	
	}

	public void initEditMenu() {
		jmenuEdit.setVisible(true);
		jmenuEdit.setText(GlobalResource.getResource("editMenuItem"));

		undoItem = StdMainFrame.menuItemFromAction(undoAction, "undoItem");
		jmenuEdit.add(undoItem);
		redoItem = StdMainFrame.menuItemFromAction(redoAction, "redoItem");
		jmenuEdit.add(redoItem);
		
		// The undo and redo items start in the state of the owner's undo manager, because this
		// window edits the same undo history as the main view.
		setUndoStatus(_myowner.mainView().selectionManager().undoManager().canUndo(), _myowner.mainView().selectionManager().undoManager().canRedo());
		
		jmenuEdit.add(new JSeparator());
		jmenuEdit.add(StdMainFrame.menuItemFromAction(cutAction, "cutItem"));
		jmenuEdit.add(StdMainFrame.menuItemFromAction(copyAction, "copyItem"));
		jmenuEdit.add(StdMainFrame.menuItemFromAction(pasteAction, "pasteItem"));
		jmenuEdit.add(StdMainFrame.menuItemFromAction(deleteAction, "deleteItem"));
	}

	public void initFormatMenu()
	{
		JMenuItem _jmiMoveForward;
		JMenuItem _jmiMoveBackward;
		JMenuItem _jmiSendToLayer;

		jmenuFormat.setVisible(true);
		jmenuFormat.setText(GlobalResource.getResource("formatMenuItem"));
		
		JLXFrame.jlxFormatCommandAction moveForwardAction = _myowner.new jlxFormatCommandAction("moveForwardItem");
		_jmiMoveForward = StdMainFrame.menuItemFromAction(moveForwardAction, "moveForwardItem");
		jmenuFormat.add(_jmiMoveForward);

		JLXFrame.jlxFormatCommandAction moveBackwardAction = _myowner.new jlxFormatCommandAction("moveBackwardItem");
		_jmiMoveBackward = StdMainFrame.menuItemFromAction(moveBackwardAction, "moveBackwardItem");
		jmenuFormat.add(_jmiMoveBackward);

		JLXFrame.jlxFormatCommandAction sendToLayerAction = _myowner.new jlxFormatCommandAction("sendToLayerItem");
		// This item is built without a resource key and gets its label set afterwards, so its text
		// is assignToLayerItem rather than the action's own name.
		_jmiSendToLayer = StdMainFrame.menuItemFromAction(sendToLayerAction);
		_jmiSendToLayer.setText(GlobalResource.getResource("assignToLayerItem"));
		jmenuFormat.add(_jmiSendToLayer);
	}

	public void initOptionsMenu()
	{
		jMenuOptions.setVisible(true);
		jMenuOptions.setText(GlobalResource.getResource("sectionOptionsMenuTitle"));

		jmiReverseSection.setVisible(true);
		jmiReverseSection.setText(GlobalResource.getResource("reverseSectionItem"));
		jmiReverseSection.setSelected(sectionLayer().isReversed());
		jMenuOptions.add(jmiReverseSection);
		
		jmiReverseSection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Each option flips the layer's flag, then sets the checkbox from the layer's
            	// value instead of trusting the checkbox's own toggle, so the menu always matches
            	// the layer.
            	sectionLayer().setIsReversed(!sectionLayer().isReversed());
            	jmiReverseSection.setSelected(sectionLayer().isReversed());
            	reloadSection();
            	sectionScrollPane().updateRulers();
		        sectionLayer().sectionView().repaint();
            }
        });
		
		jmiAllowNamesInSection.setVisible(true);
		jmiAllowNamesInSection.setText(GlobalResource.getResource("allowNamesInSectionItem"));
		jmiAllowNamesInSection.setSelected(sectionLayer().showNames());
		jMenuOptions.add(jmiAllowNamesInSection);

		jmiAllowNamesInSection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	sectionLayer().setShowNames(!sectionLayer().showNames());
            	jmiAllowNamesInSection.setSelected(sectionLayer().showNames());
            	reloadSection();
            	sectionScrollPane().updateRulers();
		        sectionLayer().sectionView().repaint();
            }
        });
		
		jmiShowSymbolsForSection.setVisible(true);
		jmiShowSymbolsForSection.setText(GlobalResource.getResource("showSymbolsInSectionItem"));
		jmiShowSymbolsForSection.setSelected(sectionLayer().usePlanSymbols());
		jMenuOptions.add(jmiShowSymbolsForSection);

		jmiShowSymbolsForSection.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Plan symbols and plotted locations are two layer styles; the item switches to
            	// whichever one is not in use now.
            	if (sectionLayer().usePlanSymbols())
            		sectionLayer().setStyleToPlotLocations();
            	else
            		sectionLayer().setStyleToUsePlanSymbols();
            		
            	jmiShowSymbolsForSection.setSelected(sectionLayer().usePlanSymbols());
            	reloadSection();
            	sectionScrollPane().updateRulers();
		        sectionLayer().sectionView().repaint();
            }
        });
		
		jmiRulers.setVisible(true);
		if (sectionLayer().showRulers())
			jmiRulers.setText(GlobalResource.getResource("hideRulersItem"));
		else
			jmiRulers.setText(GlobalResource.getResource("showRulersItem"));

		jmiRulers.setSelected(sectionLayer().isReversed());
		jMenuOptions.add(jmiRulers);

        jmiRulers.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Ruler state is read from the item's current label: if the label is the show
            	// text, rulers are turned on and the label becomes the hide text. Otherwise they
            	// are turned off. Hiding does not refresh the rulers.
            	if (jmiRulers.getText().equals(GlobalResource.getResource("showRulersItem")))
            	{
            		sectionLayer().setShowRulers(true);
            		sectionScrollPane().setShowingRulers(true);
            		sectionScrollPane().updateRulers();
            		jmiRulers.setText(GlobalResource.getResource("hideRulersItem"));
            	}
            	else
            	{
            		sectionLayer().setShowRulers(false);
            		sectionScrollPane().setShowingRulers(false);
            		jmiRulers.setText(GlobalResource.getResource("showRulersItem"));
            	}
            }
        });
        
		jmiGrid.setVisible(true);
		if (sectionLayer().showGrid())
			jmiGrid.setText(GlobalResource.getResource("hideGridItem"));
		else
			jmiGrid.setText(GlobalResource.getResource("showGridItem"));
		jmiGrid.setSelected(sectionLayer().isReversed());
		jMenuOptions.add(jmiGrid);

		jmiGrid.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Like the rulers item, this item uses its label as the on/off state; each branch
            	// sets the layer flag and repaints the view so the grid appears or disappears.
            	if (jmiGrid.getText().equals(GlobalResource.getResource("showGridItem")))
            	{
            		sectionLayer().setShowGrid(true);
            		sectionView().repaint();
            		jmiGrid.setText(GlobalResource.getResource("hideGridItem"));
            	}
            	else
            	{
            		sectionLayer().setShowGrid(false);
            		sectionView().repaint();
            		jmiGrid.setText(GlobalResource.getResource("showGridItem"));
            	}
            }
        });

	}

	// install the transfer handler on the section view
	public void initTransferHandler()
	{
		// The handler is bound to this frame's section view, so drag and drop and clipboard
		// transfers act on that view.
		handler = new JLXTransferHandler(sectionView());
		sectionView().setTransferHandler(handler);

	}

	/**
	 * Centres this frame over its owner. For example, an owner at (100,50) sized 800x600 with this
	 * frame at 480x500 gives x = 100+400-240 = 260 and y = 50+300-250 = 100. The frame is left
	 * where it is when there is no owner.
	 */
	public void adjPosition() {
		if (_myowner != null)
		{
			Dimension dc = _myowner.getSize();
			Point pc = _myowner.getLocation();
			Dimension d = getSize();
			int x = pc.x + (dc.width / 2) - (d.width / 2);
			int y = pc.y + (dc.height / 2) - (d.height / 2);
			setLocation(new Point(x, y));
		}
    }

	public LXSectionView sectionView() { return _sview;}
	public LXViewScrollPane sectionScrollPane() { return _scrollPane;}
	public LXSectionLayer sectionLayer() { return _slayer; }
	
	public void updateViewSize() {
		
		// The layer resizes the view first; the viewport is then emptied and given the view again,
		// so the scroll pane takes up the new size.
		if ( _sview != null) {
			sectionLayer().updateSectionViewSize(sectionView());
			_scrollPane.setViewportView(null);	// clear the previous view
			_scrollPane.setViewportView(_sview);
			
		}
	}
	public void doClose() {
		// The window is unlinked from the layer before dispose, so the layer keeps no reference to
		// a frame that has been disposed.
		setVisible(false);
		sectionLayer().setSectionFrame(null);
		dispose();
	}
	public void doSaveAs(){}
	public void doPrint(){ _myowner.printPlot(sectionView()); }
	public void reloadSection()
	{
		// Passing false to findSectionSize is the same call the constructor makes; rulers are
		// refreshed afterwards so they match the new size.
		sectionLayer().findSectionSize(false);
        sectionScrollPane().updateRulers();
	}

	void thisWindowClosing(WindowEvent e) {
		doClose();
	}
    @SuppressWarnings("serial")
	public class sfCloseActionClass extends AbstractAction {
		public sfCloseActionClass() { super(GlobalResource.getResource("closeItem")); }
		public void actionPerformed(ActionEvent e) {
			doClose();
		}
	}
	
	public void jMenuFileMoveToTabActionPerformed(ActionEvent e) {

		// The layer is unlinked, the owner shows the section controller in its tab using the
		// layer's front flag negated, and then this window closes. doClose clears the link a
		// second time.
		sectionLayer().setSectionFrame(null);
		_myowner.showSectionController(!_slayer.isFront());
		doClose();
		
	}
	public void jMenuFilePrintActionPerformed(ActionEvent e) {

		doPrint();

	}

	/**
	 *  Called when File|Save is clicked
	 */
	public void jMenuFileSaveActionPerformed(ActionEvent e) {
		_myowner.saveFile();
	}

	@SuppressWarnings("serial")
	public class jlxSectionEditCommandAction extends AbstractAction {

    	public jlxSectionEditCommandAction(String command) {
    		super(GlobalResource.getResource(command));
    	}
    	public void actionPerformed(ActionEvent e) {

    		String cmd = e.getActionCommand();

    		// Matching uses the event's action command against each action's resource name, so the
    		// menu item's command must equal that name. The first match wins, and a command that
    		// matches nothing does nothing.
    		if (cmd.equals(undoAction.getValue("Name"))) {
    			_myowner.mainView().selectionManager().undo();
    			return;
    		} else if (cmd.equals(redoAction.getValue("Name"))) {
    			_myowner.mainView().selectionManager().redo();
    			return;
    		} else if (cmd.equals(cutAction.getValue("Name"))) {
    			// Cut is a copy to the owner's document clipboard followed by deleting the
    			// selection in this section view.
    			_myowner.document().copyToClipboard();
    			sectionView().deleteSelection(null);
    			return;
    		} else if (cmd.equals(copyAction.getValue("Name"))) {
    			_myowner.document().copyToClipboard();
    			return;
    		} else if (cmd.equals(pasteAction.getValue("Name"))) {
    			// Paste goes through the owner's document, with this section view as the target.
    			_myowner.document().pasteFromClipboard(sectionView());
    			return;
    		} else if (cmd.equals(deleteAction.getValue("Name"))) {
    			sectionView().deleteSelection(null);
    			return;
    		}

    	}
    }

    /**
     * Sets whether the undo and redo items are enabled. It needs initEditMenu to have created both
     * items first; the constructor uses it to set their starting state from the shared undo
     * manager.
     */
    public void setUndoStatus(boolean undoable, boolean redoable)
    {
    	undoItem.setEnabled(undoable);
    	redoItem.setEnabled(redoable);
    }
}
