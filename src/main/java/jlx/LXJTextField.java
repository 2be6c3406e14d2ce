package jlx;

import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class LXJTextField
extends JTextField
{
	public static String NEWLINE_REPRESENTATION = Character.toString( (char)172 );  // '¬'
	Font shape_font = null;
	
	private static final long serialVersionUID = 1L;


	LXJTextField()
	{
		super();
	}
	
	
	public void setShapeFont( Font fnt, float z )
	{
		shape_font = fnt;
		setZoom( z );
	}
	
	
	/**
	 * Set my current zoom value.
	 * 
	 * @param z zoom factor
	 */
	public void setZoom( float z )
	{
		// A shape font must have been set first; otherwise this fails on null.
		String fname = shape_font.getFontName();
		float fsize = shape_font.getSize2D() * z;
		int fstyle = shape_font.getStyle();
		// The scaled size is cut down to an int, so a 10pt font at zoom 1.25 becomes 12, not 12.5.
		setFont( new Font( fname, fstyle, (int)fsize ) );
	}
	
	
	@Override
	protected void processComponentKeyEvent( KeyEvent e )
	{
		// On release of Alt-Return, insert the newline representation at the caret.
		if ( e.getKeyCode() == KeyEvent.VK_ENTER && e.isAltDown() && e.getID() == KeyEvent.KEY_RELEASED ) {
			// Only the release of Alt-Enter inserts the marker. The event is still passed on to
			// the superclass afterwards.
			int p = getCaretPosition();
			try {
				getDocument().insertString( p, NEWLINE_REPRESENTATION, null );
			}
			catch ( Exception ex ) {
				//
			}
		}
		super.processComponentKeyEvent( e );
	}
	
	
	@Override
	public String getText()
	{
		String text = super.getText();
		// Callers get real newlines back; getEditingText returns the raw marker form.
		text = CTStringUtil.replaceAllInStringAtString( text, NEWLINE_REPRESENTATION, "\n" );
		return text;
	}
	
	
	/**
	 * Returns the real guts of our content field (i.e., without newline changes)
	 */
	public String getEditingText()
	{
		return super.getText();
	}
	
	
	@Override
	public void setText( String t )
	{
		// Newlines become the marker so they survive in the single-line field; a null t would
		// reach the replace helper unchecked.
		String tr = CTStringUtil.replaceAllInStringAtString( t, "\n", NEWLINE_REPRESENTATION );
		super.setText( tr );
	}

}
