package jlx;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

/**
 * Modal colour picker. One chooser is kept between calls, so its panel and recent colours survive;
 * resetColorChooser discards it.
 */
public class LXColorChooser
{
	static JColorChooser _chooser;

	/** Returns the chosen colour, or null when the dialog is cancelled or closed. */
	public static Color chooseColor(Component parent, String title, Color initial)
	{
		if (_chooser == null) _chooser = new JColorChooser();
		// With a null initial colour the kept chooser still shows the colour from the previous
		// call.
		if (initial != null) _chooser.setColor(initial);
		final JColorChooser chooser = _chooser;
		final Color[] result = new Color[1];
		// Only the OK listener sets result, so cancel or close leaves it null.
		JDialog dialog = JColorChooser.createDialog(parent, title, true, chooser, new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { result[0] = chooser.getColor(); }
		}, null);
		// The dialog is modal, so this blocks until it closes.
		dialog.setVisible(true);
		// Only the dialog is disposed; the chooser is kept for the next call.
		dialog.dispose();
		return result[0];
	}

	public static void resetColorChooser()
	{
		_chooser = null;
	}
}
