/*
 * Modal dialog that edits a copy of a key entry, made by round-tripping the entry through XML,
 * inside a fixture info panel with OK and Cancel buttons. Because the dialog is modal,
 * setVisible(true) blocks until a button hides it. showKeyEntryDialog then reads the OK flag and
 * returns the edited copy or null. The caller's entry is never changed, so applying the result is
 * the caller's job.
 */
package jlx;

import CJT.StdMainFrame;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class LXKeyEntryDialog extends JDialog {

	JLXFrame jlxframe;
	LXKeyEntry keyEntry;
	LXFixtureInfoPanel _devicepanel;
	boolean _ok = false;


	public LXKeyEntryDialog(JLXFrame parent, LXKeyEntry ke, String title) {
		super(parent, title, true); // dialog is modal
		jlxframe = parent;
		// edit a copy of the entry
		keyEntry = new LXKeyEntry( ke.xmlobject(), jlxframe.document().databaseManager() );
		keyEntry.setOwner(ke.owner());
		initComponents();
	}

	/**
	 * Closing the window without a button leaves _ok false, so that case also returns null.
	 */
	public static LXKeyEntry showKeyEntryDialog(JLXFrame parent, LXKeyEntry ke, String title) {
		LXKeyEntryDialog dialog = new LXKeyEntryDialog(parent, ke, title);
		StdMainFrame.centerDialogOnScreen(dialog);
		dialog.setVisible(true);
		if (dialog.OK()){
			return dialog.keyEntry;
		} else {
			return null;
		}
	}

	public void initComponents() {
		// With no layout manager, everything is placed absolutely: the panel takes the height
		// minus 75, and both buttons sit 65 pixels above the bottom edge.
		setLayout(null);
		setSize(new Dimension(350,400));
		_devicepanel = new LXFixtureInfoPanel(jlxframe, this, getWidth(), getHeight()-75);
		getContentPane().add(_devicepanel );
		JButton okbutton = new JButton("OK");
		okbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dismissWithOK();
			}
		}); // end addActionListener
		okbutton.setSize(new Dimension(100,20));
		okbutton.setLocation(new Point((getWidth()-120),(getHeight()-65)));
		getContentPane().add(okbutton);
		JButton cancelbutton = new JButton("Cancel");
		cancelbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dismissWithCancel();
			}
		}); // end addActionListener
		cancelbutton.setSize(new Dimension(100,20));
		cancelbutton.setLocation(new Point((getWidth()-240),(getHeight()-65)));
		getContentPane().add(cancelbutton);
	}

	public boolean OK() { return _ok; }

	public void dismissWithOK() {
		_ok = true;
		setVisible(false);
	}

	public void dismissWithCancel() {
		_ok = false;
		setVisible(false);
	}

}
