/*
 * Renders each table cell as word-wrapped text, and one instance serves every cell. Each call
 * therefore resets the text, colours and border, so nothing from the previous cell is carried
 * over. An optional delegate picks, row by row, an alternate background and a black top rule.
 * Setting the width to the column's lets the preferred height follow the wrapped lines.
 */
package jlx;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Multi-line table cell renderer; its preferred height follows the wrapped text.
 */
public class LXTableCellRenderer extends JTextArea implements TableCellRenderer {

	private static final long serialVersionUID = 1L;
	static final Color ALTERNATE_BACKGROUND = new Color(232, 238, 247);

	LXTableCellRendererDelegate _delegate;

	public LXTableCellRenderer(String fontName, float size, int style)
	{
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(true);
		// The size is rounded to whole points: 10.5 becomes 11.
		setFont(new Font(fontName, style, Math.round(size)));
	}

	public void setDelegate(LXTableCellRendererDelegate d)
	{
		_delegate = d;
	}

	public void setCustomFont(Font f)
	{
		setFont(f);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// A null value shows as an empty cell.
		setText(value == null ? "" : value.toString());
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			if (_delegate != null && _delegate.backgroundForRow(row))
				setBackground(ALTERNATE_BACKGROUND);
			else
				setBackground(table.getBackground());
		}
		// The border follows the delegate whether or not the row is selected; setBorder(null)
		// clears the rule left by an earlier row.
		if (_delegate != null && _delegate.borderForRow(row))
			setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black));
		else
			setBorder(null);
		// the width must be known for the preferred height to wrap
		setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
		return this;
	}
}
