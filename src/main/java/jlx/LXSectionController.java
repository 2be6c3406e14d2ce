package jlx;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JFrame;

import CJT.GlobalResource;

/**
 * Section tab controller: shows a section layer in a tab of the main frame and moves it to an
 * LXSectionFrame and back. Build it, add initComponents() as the tab's component, and the layer
 * then draws and edits through this controller's view until the tab closes.
 */
public class LXSectionController implements LXTabContext
{
	JLXFrame _myowner;
	LXSectionLayer _slayer;
	LXSectionView _sview;
	LXViewScrollPane _scrollPane;

	public LXSectionController(JLXFrame pf, LXSectionLayer sl)
	{
		_myowner = pf;
		_slayer = sl;
	}

	/**
	 * Builds the view in a scroll pane, as LXSectionFrame does, and returns the scroll pane as the
	 * tab's component. Rulers are shown when the layer has them on.
	 */
	public Component initComponents()
	{
		// The view exists only from here on; sectionView() and scrollPane() return null before
		// initComponents runs.
		_sview = new LXSectionView(_myowner, _slayer);
		_scrollPane = new LXViewScrollPane(_sview);
		_scrollPane.getViewport().setBackground(Color.gray);
		// Lets drag and drop and clipboard transfers reach the section view.
		_sview.setTransferHandler(new JLXTransferHandler(_sview));
		if (_slayer.showRulers())
			_scrollPane.setShowingRulers(true);
		// Needs the scroll pane already built, since reloading refreshes its rulers.
		reloadSection();
		return _scrollPane;
	}

	public JLXFrame frame() { return _myowner; }
	public LXSectionLayer sectionLayer() { return _slayer; }
	public LXSectionView sectionView() { return _sview; }
	public LXViewScrollPane scrollPane() { return _scrollPane; }

	/** Recomputes the section's size (which resizes the view) and refreshes the rulers. */
	public void reloadSection()
	{
		// False lets the origin move so the contents start at the margin.
		_slayer.findSectionSize(false);
		_scrollPane.updateRulers();
		_sview.repaint();
	}

	/////////////////////////////////////////////////////////////////
	//	Tab Context

	public void tabSelected()
	{
		// Plan changes made while another tab was shown are picked up when this one comes back.
		reloadSection();
	}

	/** Drops the tab view's selection, so nothing stays selected in a view about to go. */
	public void tabWillClose()
	{
		_sview.selectionManager().deselectAllSendChange(false);
	}

	/**
	 * Detaches from the layer, unless a frame or another tab has taken the layer over meanwhile
	 * (moveTabToFrame builds the frame before the tab is closed).
	 */
	public void tabWasClosed()
	{
		if (_slayer.sectionView() == _sview)
			_slayer.setSectionView(null);
	}

	public LXLayer layerForActions()
	{
		return _slayer;
	}

	public LXView view()
	{
		return _sview;
	}

	public JFrame moveTabToFrame()
	{
		// The frame is built for the same layer, and its title follows front or side.
		JFrame f = new LXSectionFrame(_myowner, _slayer);
		f.setTitle(GlobalResource.getResource(_slayer.isFront() ? "frontSectionTitle" : "sideSectionTitle"));
		return f;
	}
}
