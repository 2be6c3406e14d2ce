/*
 * A modal dialog that lets the user edit a string in a text area and hands the edited text back.
 * The static showTextEntryDialog helpers build the dialog, center it and show it. Because the
 * dialog is modal, setVisible(true) blocks until OK or Cancel hides it. The helpers then read OK()
 * and resultString(), returning the edited text on OK and null otherwise. _string keeps the
 * initial text until dismissWithOK replaces it with the area's contents.
 */
package jlx;

import CJT.StdMainFrame;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;

public class CTTextEntryDialog extends JDialog
{
	/**
	 * initComponents assigns a new area to this field; that area is the one placed in the dialog,
	 * filled by setText and read on OK.
	 */
	JTextArea _textArea = new JTextArea();		// text area
	/**
	 * Starts as the text passed in and is replaced only by dismissWithOK, so a cancelled dialog
	 * still reports the original text here.
	 */
	String _string;								// save string
	
	/**
	 * Stays false on Cancel and when the window is closed from its frame, since closing only hides
	 * a JDialog by default.
	 */
	boolean _ok = false;						// whether OK or not
	
	public CTTextEntryDialog(JFrame parent,String title,String text)
		{
		// The final argument true makes the dialog modal, which is what lets the static helpers
		// read the result right after setVisible returns.
		super(parent,title,true);
		_string = text;
		// Must come before setText, because setText writes into the text area this call creates.
		initComponents();
		setText(text);
		}

	public CTTextEntryDialog(JFrame parent,String title,String text,int pos)
		{
		super(parent,title,true);
		_string = text;
		initComponents();
		setText(text);
		// pos must lie between 0 and the text length, or JTextArea throws
		// IllegalArgumentException.
		_textArea.setCaretPosition(pos);
		}

	// dialog with Enter Text as title
	public CTTextEntryDialog(JFrame parent,String text)
		{ this(parent,"Enter Text",text); }


	// static method
	public static String showTextEntryDialog(JFrame parent,String title,String text)
		{
		CTTextEntryDialog ted = new CTTextEntryDialog(parent,title,text);
		StdMainFrame.centerDialogOnScreen(ted);
		// Blocks here until dismissWithOK or dismissWithCancel hides the dialog.
		ted.setVisible(true);
		if (ted.OK())
			return(ted.resultString());
		else
			return(null);
		}

	// static method with cursor position
	public static String showTextEntryDialog(JFrame parent,String title,String text,int pos)
		{
		CTTextEntryDialog ted = new CTTextEntryDialog(parent,title,text,pos);
		StdMainFrame.centerDialogOnScreen(ted);
		ted.setVisible(true);
		if (ted.OK())
			return(ted.resultString());
		else
			return(null);
		}


	// create a default prompt with Enter Text as title
	public static String showTextEntryDialog(JFrame parent,String text)
		{ return(showTextEntryDialog(parent,"Enter Text",text)); }


	// init my GUI components
	public void initComponents()
		{
		// With no layout manager, each component below is placed by its absolute size and location
		// inside the 300x200 window.
		setLayout(null);
		setSize(new Dimension(300,200));
		
		_textArea = new JTextArea();
		_textArea.setSize(new Dimension(280,75));
		_textArea.setLocation(new Point(10,30));
		getContentPane().add(_textArea);
		
		JButton okbutton = new JButton("OK");
		okbutton.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e) { dismissWithOK(); } });
		okbutton.setSize(new Dimension(100,20));
		okbutton.setLocation(new Point(175,130));
		getContentPane().add(okbutton);
		
		JButton cancelbutton = new JButton("Cancel");
		cancelbutton.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e) { dismissWithCancel(); } });
		cancelbutton.setSize(new Dimension(100,20));
		cancelbutton.setLocation(new Point(50,130));
		getContentPane().add(cancelbutton);
		}


	// query
	public boolean OK() { return(_ok); }
	public String resultString() { return(_string); }
	public void setText(String str) { _textArea.setText(str); }


	// Action
	public void dismissWithOK()
		{
		_ok = true;
		_string = _textArea.getText();
		// Hiding the modal dialog releases the caller blocked in setVisible(true).
		setVisible(false);
		}

	public void dismissWithCancel()
		{
		_ok = false;
		setVisible(false);
		}

}
