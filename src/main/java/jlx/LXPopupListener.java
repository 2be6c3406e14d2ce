/*
 * Listens on both press and release because Swing platforms differ in which event is the popup
 * trigger. On a table it selects the clicked cell before asking the delegate for a menu, and it
 * shows the menu only when the menu has items.
 */
package jlx;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * Shows the delegate's popup menu on the platform popup trigger, selecting the clicked table row first.
 */
public class LXPopupListener extends MouseAdapter {

	LXPopupListenerDelegate _delegate;

	public LXPopupListener(LXPopupListenerDelegate d)
	{
		_delegate = d;
	}

	public void mousePressed(MouseEvent e)
	{
		maybeShowPopup(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		maybeShowPopup(e);
	}

	void maybeShowPopup(MouseEvent e)
	{
		if (!e.isPopupTrigger())
			return;
		if (e.getSource() instanceof JTable) {
			JTable t = (JTable)e.getSource();
			int row = t.rowAtPoint(e.getPoint());
			int col = t.columnAtPoint(e.getPoint());
			// A click outside any row or column leaves the selection unchanged.
			if (row >= 0 && col >= 0)
				t.changeSelection(row, col, false, false);
		}
		JPopupMenu m = _delegate.menuForPopup();
		if (m != null && m.getComponentCount() > 0)
			m.show(e.getComponent(), e.getX(), e.getY());
	}
}
