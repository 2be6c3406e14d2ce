package jlx;

import java.awt.Font;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Text field cell editor using a given font; starts editing on a single click.
 */
public class LXDefaultCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;

	public LXDefaultCellEditor(Font f)
	{
		super(new JTextField());
		getComponent().setFont(f);
		// Editing starts on one click instead of the default two.
		setClickCountToStart(1);
	}
}
