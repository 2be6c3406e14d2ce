/*
 * A modal Swing dialog for choosing a font family, size, bold and italic, kept as one shared
 * instance. chooseFont fills the controls from a starting font and shows the dialog; because the
 * dialog is modal, that call returns only after OK, Cancel or a window close hides it.
 * getChosenFont then builds a font from the controls after OK, or otherwise returns the starting
 * font.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class LXFontChooserDialog extends JDialog {
	/**
	 * Created by the first sharedFontChooser call with that call's parent; parents passed in later
	 * calls are ignored.
	 */
	static LXFontChooserDialog _sharedFontChooser = null;
	JComboBox<Object> _jcmbfontnames = new JComboBox<Object>();
	JTextField _sizefield = new JTextField();
	JCheckBox _jcbbold = new JCheckBox("Bold");
	JCheckBox _jcbitalic = new JCheckBox("Italic");
	Font _initialFont;
	boolean _ok = false;

	public LXFontChooserDialog(JFrame parent) {
		super(parent,"Choose Font",true);
		initComponents();
	}
	
	public static LXFontChooserDialog sharedFontChooser(JFrame parent) {
		if (_sharedFontChooser == null) {
			_sharedFontChooser = new LXFontChooserDialog(parent);
		}
		return _sharedFontChooser;		
	}

	public void initComponents() {		
		// With a null layout, each control below needs an explicit size and location inside the
		// 300 by 200 window.
		this.setLayout(null);
		this.setSize(new Dimension(300, 200));
		
		// The family list is filled once, at construction, from the fonts installed at that
		// moment.
		String[] ffnames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (int fi=0;fi<ffnames.length;fi++) {
			_jcmbfontnames.addItem(ffnames[fi]);
		}
		_jcmbfontnames.setSize(new Dimension(280, 25));
		_jcmbfontnames.setLocation(new Point(10, 30));
		this.getContentPane().add(_jcmbfontnames);

		_sizefield.setSize(new Dimension(50,20));
		_sizefield.setLocation(new Point(200,80));
		this.getContentPane().add(_sizefield);

		JLabel sizelabel = new JLabel("Size:");
		sizelabel.setSize(new Dimension(40,20));
		sizelabel.setLocation(new Point(160,80));
		this.getContentPane().add(sizelabel);
		
		_jcbbold.setSize(new Dimension(100, 20));
		_jcbbold.setLocation(new Point(10, 55));
		this.getContentPane().add(_jcbbold);

		_jcbitalic.setSize(new Dimension(100, 20));
		_jcbitalic.setLocation(new Point(10, 80));
		this.getContentPane().add(_jcbitalic);
		
		JButton okbutton = new JButton("OK");
		okbutton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dismissWithOK();
				}
			}
		);
		okbutton.setSize(new Dimension(100, 20));
		okbutton.setLocation(new Point(175, 130));
		this.getContentPane().add(okbutton);

		JButton cancelbutton = new JButton("Cancel");
		cancelbutton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dismissWithCancel();
				}
			}
		);
		cancelbutton.setSize(new Dimension(100, 20));
		cancelbutton.setLocation(new Point(50, 130));
		this.getContentPane().add(cancelbutton);
	}
	
	public void dismissWithOK() {
		_ok = true;
		setVisible(false);
	}

	public void dismissWithCancel() {
		_ok = false;
		setVisible(false);
	}
	
	public void chooseFont(Font initialFont) {
		_initialFont = initialFont;
		_jcmbfontnames.setSelectedItem(initialFont.getFamily());
		_sizefield.setText(Integer.toString(initialFont.getSize()));
		int style = initialFont.getStyle();
		_jcbbold.setSelected((style&Font.BOLD)!=0);
		_jcbitalic.setSelected((style&Font.ITALIC)!=0);
		// _ok is reset before showing, so closing the window without a button reads as a cancel.
		_ok = false;
		this.setVisible(true);		
	}

	public void chooseFont(String fontproperty) {
		chooseFont(GraphicUtil.fontFromStringProperty(fontproperty));
	}

	public Font getChosenFont() {
		if (_ok) {
			String _chosenname = (String)_jcmbfontnames.getSelectedItem();
			// Bold adds 1 and italic adds 2, matching Font.BOLD and Font.ITALIC; both together
			// give 3.
			int _chosenstyle = 0;
			if (_jcbbold.isSelected()) {
				_chosenstyle++;
			}
			if (_jcbitalic.isSelected()) {
				_chosenstyle+=2;
			}
			int _chosensize = XMLObject.safeParseInt(_sizefield.getText());
			// A size that parses as 0 falls back to 12.
			if (_chosensize == 0) {
				_chosensize = 12;
			}
			return new Font(_chosenname,_chosenstyle,_chosensize);
		}
		return _initialFont;
	}

	
	public boolean dismissedWithOK() {
		return _ok;
	}
 	
	public String getChosenFontPropertyString() {
		return GraphicUtil.fontToStringProperty(getChosenFont());
	}

}
