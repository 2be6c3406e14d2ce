package jlx;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.SwingConstants;

/**
 * Renders icon items centred and text items as plain labels (action combo boxes).
 */
public class LXIconListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// Called first so the default renderer sets the colours, border, text or icon.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Alignment is reset on every call because one renderer component is reused for all items.
		setHorizontalAlignment(value instanceof Icon ? SwingConstants.CENTER : SwingConstants.LEADING);
		return this;
	}
}
