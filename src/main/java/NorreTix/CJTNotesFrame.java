/*
 * A Swing window that shows and edits the owner's notes one at a time. Text notes appear in an RTF
 * editor pane and image notes in an image panel, and a CardLayout switches between the two. The
 * frame gets its CJTNotes collection from the owner and calls the owner's notesChanged after
 * edits, additions and deletions. While a text note is shown, the frame listens to its document
 * and writes the re-serialized RTF, with paragraph alignment codes spliced in, back into the
 * current note on every edit. It also saves the current note to a file, prints the visible card,
 * and stores its own position and size in the notes when saving or closing.
 */
package NorreTix;

import CJT.CTImagePanel;
import CJT.GlobalResource;
import CJT.PrintRunner;
import CJT.PrintRunnerPrinter;
import CJT.StdFileMenuHandler;
import CJT.StdMainFrame;

import ALVIDOR.XMLObject;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.RepaintManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import jlx.CTBase64Codec;
import jlx.CTStringUtil;
import jlx.GraphicUtil;
import jlx.ICEImageImporter;
import jlx.LXFontChooserDialog;

/**
 * Implements Printable so doPrint can hand the frame itself to a PrinterJob, and DocumentListener
 * so edits in the text pane reach updateCurrentNote.
 */
public class CJTNotesFrame extends JFrame implements PrintRunnerPrinter , Printable , DocumentListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Source of every notes() call and target of the notesChanged and notesFrameClosed callbacks;
	 * the frame keeps no note data of its own.
	 */
	CJTNotesOwner         _owner;
	/**
	 * The first card is the text scroll pane and the last is the image scroll pane, as fixed by
	 * the add order in initComponents.
	 */
	CardLayout            cardlayout;
	/**
	 * Created once; setTextForCurrentNote reloads its content type and text for each text note
	 * shown.
	 */
	JEditorPane           mpane          = null;
	JScrollPane           mscrollpane    = null;
	JScrollPane           imgscrollpane  = null;
	CTImagePanel          imgpanel       = null;

	JMenuBar      jMenuBar1       = new JMenuBar();
	JMenu         jMenuFile = new JMenu();
	JMenuItem     jmiFilePrint   = new JMenuItem();
	JMenuItem     jmiFileSave    = new JMenuItem();
	JMenuItem     jmiFileClose   = new JMenuItem();
	JMenu         jMenuEdit = new JMenu();
	JMenuItem     jmiEditCut     = new JMenuItem();
	JMenuItem     jmiEditCopy    = new JMenuItem();
	JMenuItem     jmiEditPaste   = new JMenuItem();
	JMenuItem     jmiEditFont    = new JMenuItem();
	JMenu         jMenuNote      = new JMenu();
	JMenuItem     jmiAddNote          = new JMenuItem();
	JMenuItem     jmiAddGraphicNote   = new JMenuItem();
	JMenuItem     jmiDeleteNote       = new JMenuItem();
	JMenuItem     jmiNextNote         = new JMenuItem();
	JMenuItem     jmiPrevNote         = new JMenuItem();
	
	/**
	 * Double-buffering setting captured by startPrinting so endPrinting can restore it.
	 */
	boolean        saveDoubleBuffered;
	
	boolean        _doc_listen_enabled = false;

	/**
	 * The order matters: initComponents must create mpane and imgpanel before
	 * setTextForCurrentNote fills one of them, and the frame is shown only once content is loaded.
	 */
	public CJTNotesFrame( CJTNotesOwner owner )
	{
		_owner = owner;
		initComponents();
		this.setTextForCurrentNote();
		setVisible( true );
	}

	public void initComponents()
	{
		// Reads stored geometry through notes(), so _owner must already be set when initComponents
		// runs.
		this.setInitialFrameRectangle();
		this.setTitle( "Notes" );

		cardlayout = new CardLayout();
		// Because CardLayout keeps cards in add order, switchToTextMode's first() and
		// switchToImageMode's last() depend on the text pane being added before the image pane.
		getContentPane().setLayout( cardlayout );
		getContentPane().add( this.createMPane() );
		getContentPane().add( this.createIPane() );

		jMenuBar1.setVisible( true );
		setJMenuBar(jMenuBar1);
		jMenuFile.setVisible( true );
		jMenuFile.setText( GlobalResource.getResource( "fileMenuItem" ) );
		jmiFileSave.setVisible(true);
		jmiFileSave.setText(GlobalResource.getResource("saveItem"));
		// KeyStroke.getKeyStroke returns null for a string it cannot parse, which leaves the item
		// with no accelerator.
		jmiFileSave.setAccelerator( KeyStroke.getKeyStroke(GlobalResource.getResource( "saveItem_acc" )));
		jmiFilePrint.setVisible(true);
		jmiFilePrint.setText(GlobalResource.getResource("printItem"));
		jmiFilePrint.setAccelerator( KeyStroke.getKeyStroke(GlobalResource.getResource( "printItem_acc" )));
		jmiFileClose.setVisible(true);
		jmiFileClose.setText(GlobalResource.getResource("closeItem"));
		jmiFileClose.setAccelerator( KeyStroke.getKeyStroke(GlobalResource.getResource( "closeItem_acc" )));
		jMenuEdit.setVisible(true);
		jMenuEdit.setText( GlobalResource.getResource( "editMenuItem" ) );
		jmiEditCut.setVisible(true);
		jmiEditCut.setText(GlobalResource.getResource("cutItem"));
		jmiEditCut.setAccelerator( KeyStroke.getKeyStroke(GlobalResource.getResource( "cutItem_acc" )));
		jmiEditCopy.setVisible(true);
		jmiEditCopy.setText(GlobalResource.getResource("copyItem"));
		jmiEditCopy.setAccelerator( KeyStroke.getKeyStroke(GlobalResource.getResource( "copyItem_acc" )));
		jmiEditPaste.setVisible(true);
		jmiEditPaste.setText(GlobalResource.getResource("pasteItem"));
		jmiEditPaste.setAccelerator( KeyStroke.getKeyStroke(GlobalResource.getResource( "pasteItem_acc" )));
		jmiEditFont.setVisible(true);
		jmiEditFont.setText(GlobalResource.getResource("fontItem"));
		jMenuNote.setVisible(true);
		jMenuNote.setText( GlobalResource.getResource( "noteMenuItem" ) );
		jmiAddNote.setVisible(true);
		jmiAddNote.setText(GlobalResource.getResource("addNoteItem"));
		jmiAddGraphicNote.setVisible(true);
		jmiAddGraphicNote.setText(GlobalResource.getResource("addGraphicNoteItem"));
		jmiDeleteNote.setVisible(true);
		jmiDeleteNote.setText(GlobalResource.getResource("deleteNoteItem"));
		jmiNextNote.setVisible(true);
		jmiNextNote.setText(GlobalResource.getResource("nextNoteItem"));
		jmiNextNote.setAccelerator( KeyStroke.getKeyStroke(GlobalResource.getResource( "nextNoteItem_acc" )));
		jmiPrevNote.setVisible(true);
		jmiPrevNote.setText(GlobalResource.getResource("prevNoteItem"));
		jmiPrevNote.setAccelerator( KeyStroke.getKeyStroke(GlobalResource.getResource( "prevNoteItem_acc" )));

		jMenuBar1.add( jMenuFile );
		jMenuFile.add( jmiFileSave );
		jMenuFile.add( jmiFilePrint );
		jMenuFile.add( jmiFileClose );
		jMenuBar1.add( jMenuEdit );
		jMenuEdit.add( jmiEditCut );
		jMenuEdit.add( jmiEditCopy );
		jMenuEdit.add( jmiEditPaste );
		jMenuEdit.add( new JSeparator() );
		jMenuEdit.add( jmiEditFont );
		jMenuBar1.add( jMenuNote );
		jMenuNote.add( jmiAddNote );
		jMenuNote.add( jmiDeleteNote );
		jMenuNote.add( new JSeparator() );
		jMenuNote.add( jmiAddGraphicNote );
		jMenuNote.add( new JSeparator() );
		jMenuNote.add( jmiNextNote );
		jMenuNote.add( jmiPrevNote );

		jmiFileSave.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { jMenuFileSaveActionPerformed( e ); } } );
		jmiFilePrint.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { jMenuFilePrintActionPerformed( e ); } } );
		jmiFileClose.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { jMenuFileCloseActionPerformed( e ); } } );

		// The Edit items always act on mpane, even while the image card is showing.
		jmiEditCopy.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { mpane.copy(); } } );
		jmiEditCut.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { mpane.cut(); } } );
		jmiEditPaste.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { mpane.paste(); } } );
		jmiEditFont.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { chooseFont(); } } );

		jmiAddNote.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { addNote(); } } );
		jmiDeleteNote.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { deleteNote(); } } );
		jmiAddGraphicNote.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { addGraphicNote(); } } );
		jmiNextNote.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { nextNote(); } } );
		jmiPrevNote.addActionListener( new ActionListener() { public void actionPerformed( ActionEvent e ) { prevNote(); } } );

		// Closing from the title bar goes through doClose, just like the Close menu item, so
		// geometry is saved either way.
		this.addWindowListener( new WindowAdapter() { public void windowClosing(WindowEvent e) { doClose(); } } );
	}

	/**
	 * Uses the stored rectangle only when all four values are positive; a stored x of 0 (flush
	 * with the left edge) falls back to a centered 720x480 window.
	 */
	public void setInitialFrameRectangle()
	{
		int x = this.notes().frameX();
		int y = this.notes().frameY();
		int w = this.notes().frameW();
		int h = this.notes().frameH();
		if( x > 0 && y > 0 && w > 0 && h > 0 )
		{
			// Passes the stored rectangle through insureFrameOnScreen and applies the adjusted
			// result rather than the raw values.
			Rectangle nfr = StdMainFrame.insureFrameOnScreen( this,x,y,w,h );
			this.setLocation( (int) nfr.getX(),(int) nfr.getY() );
			this.setSize( (int) nfr.getWidth(),(int) nfr.getHeight() );
		}
		else
		{
			setSizeAndCenter(720,480);
		}
	}

	/**
	 * Copies the frame's current size and location into the notes.
	 */
	public void updateFrameRectangle()
	{
		Dimension sd = this.getSize();
		this.notes().setFrameW( (int) sd.getWidth() );
		this.notes().setFrameH( (int) sd.getHeight() );

		Point lp = this.getLocation();
		this.notes().setFrameX( (int) lp.getX() );
		this.notes().setFrameY( (int) lp.getY() );
	}

	/**
	 * Records geometry and flags the window as showing, so the saved notes describe an open
	 * window.
	 */
	public void updateBeforeSave()
	{
		this.updateFrameRectangle();
		this.notes().setWindowShowing( true );
	}

	/**
	 * The size is set first because the centering uses getWidth and getHeight. For example, on a
	 * 1920x1080 screen a 720x480 frame lands at x = 960 - 360 = 600 and y = 540 - 240 = 300.
	 */
	public void setSizeAndCenter(int w,int h)
	{
		setSize(new Dimension(w,h));
		Dimension sc = this.getToolkit().getScreenSize();
		int x = (int) ((sc.getWidth()/2.0) - (this.getWidth()/2));
		int y = (int) ((sc.getHeight()/2.0) - (this.getHeight()/2));
		setLocation(new Point(x,y));
	}

	public JScrollPane createMPane()
	{
		mpane = new JEditorPane();
		mscrollpane = new JScrollPane( mpane );
		return mscrollpane;
	}

	public JScrollPane createIPane()
	{
		imgpanel = new CTImagePanel();
		imgscrollpane = new JScrollPane( imgpanel );
		return imgscrollpane;
	}

	/**
	 * A non-null RTF string marks the current note as a text note; otherwise its image is shown.
	 */
	public void setTextForCurrentNote()
	{
		CJTNote cnote = this.notes().currentNote();
		String   rs  = cnote.RTFString();

		if( rs != null )
		{
			// Detaches the listener from the old document first, so that loading the new note's
			// text cannot overwrite any note through updateCurrentNote.
			this.switchToTextMode();
			mpane.setContentType( "text/rtf" );
			mpane.setText( rs );

			Document doc = mpane.getDocument();
			// Attached only after setText, because setContentType and setText may install a new
			// document, and so that loading itself fires no edit callbacks.
			doc.addDocumentListener( this );
		}
		else
		{
			// The listener is already detached by switchToImageMode, so the hidden editor writes
			// nothing back while an image note is shown.
			this.switchToImageMode();

			Image img = cnote.image();
			imgpanel.setImage( img );
			// Re-lays out the scroll pane so its scroll range matches the new image.
			imgscrollpane.doLayout();
		}
	}

	/**
	 * Each mode switch detaches the frame from the current document; only setTextForCurrentNote
	 * re-attaches it, and only for text notes.
	 */
	public void switchToTextMode()
	{
		if( mpane != null )
		{
			Document doc = mpane.getDocument();
			doc.removeDocumentListener( this );
		}
		cardlayout.first( getContentPane() );
	}

	public void switchToImageMode()
	{
		if( mpane != null )
		{
			Document doc = mpane.getDocument();
			doc.removeDocumentListener( this );
		}
		cardlayout.last( getContentPane() );
	}

	/**
	 * Every kind of document change re-serializes the whole document into the current note, so the
	 * cost of each keystroke grows with the note's length.
	 */
	public void changedUpdate( DocumentEvent e )
	{
		this.updateCurrentNote();
	}

	public void insertUpdate( DocumentEvent e )
	{
		this.updateCurrentNote();
	}

	public void removeUpdate( DocumentEvent e )
	{
		this.updateCurrentNote();
	}

	/**
	 * Seeds the dialog with the font at the selection start and applies the choice only when the
	 * dialog was dismissed with OK.
	 */
	public void chooseFont()
	{
		LXFontChooserDialog chooser = LXFontChooserDialog.sharedFontChooser( this );
		chooser.chooseFont( getValueForKey( "font" ) );
		if( chooser.dismissedWithOK() == true )
		{
			this.setValueForKey( "font",chooser.getChosenFontPropertyString() );
		}
	}

	/**
	 * Handles only "font" and "align" and returns true for them; null or any other key changes
	 * nothing and returns false.
	 */
	public boolean setValueForKey( String key,String value )
	{
		if( key != null )
		{
			if( key.equals( "font" ) )
			{
				Font font = GraphicUtil.fontFromStringProperty( value );// get the font attributes of the selected text
				StyledDocument doc = (StyledDocument) mpane.getDocument();
				Element        elem;
				// The attribute template is taken from the character at the selection start, or
				// from offset 0 when the pane is not editable.
				if( mpane.isEditable() == true ) elem = doc.getCharacterElement( mpane.getSelectionStart() );
				else                             elem = doc.getCharacterElement( 0 );

				SimpleAttributeSet atts;
				atts = new SimpleAttributeSet( elem.getAttributes() );
				StyleConstants.setFontFamily( atts,font.getFamily() );
				StyleConstants.setFontSize( atts,font.getSize() );
				StyleConstants.setBold( atts,font.isBold() );
				StyleConstants.setItalic( atts,font.isItalic() );
				// With replace set to true, the whole range takes the template's attributes plus
				// the new font. An empty selection gives a length of 0 and changes nothing; when
				// not editable, the range runs from the document's start offset to its end offset.
				if( mpane.isEditable() == true ) doc.setCharacterAttributes( mpane.getSelectionStart(),mpane.getSelectionEnd() - mpane.getSelectionStart(),atts,true );
				else                             doc.setCharacterAttributes( doc.getStartPosition().getOffset(),doc.getEndPosition().getOffset(),atts,true );
				repaint();
				return true;
			}
			else if( key.equals( "align" ) )
			{
				StyledDocument doc = (StyledDocument) mpane.getDocument();
				Element        elem;
				if( mpane.isEditable() == true ) elem = doc.getCharacterElement( mpane.getSelectionStart() );
				else                             elem = doc.getCharacterElement( 0 );
				SimpleAttributeSet atts = new SimpleAttributeSet( elem.getAttributes() );
				
				// note alignment codes: 0 = left, 1 = right, 2 = center
				int a = XMLObject.safeParseInt(value);
				// Maps the note codes to StyleConstants values: 0 to ALIGN_LEFT (0), 1 to
				// ALIGN_RIGHT (2) and 2 to ALIGN_CENTER (1). Any other number is passed through
				// unchanged as a raw StyleConstants value.
				switch( a )
				{
    				case 0  : a = StyleConstants.ALIGN_LEFT;    break;
    				case 1  : a = StyleConstants.ALIGN_RIGHT;   break;
    				case 2  : a = StyleConstants.ALIGN_CENTER;  break;
                    default : break;
				}
				StyleConstants.setAlignment( atts , a );
				// Applies the alignment as paragraph attributes over the same range rules used for
				// the font.
				if( mpane.isEditable() == true ) doc.setParagraphAttributes( mpane.getSelectionStart(),mpane.getSelectionEnd() - mpane.getSelectionStart(),atts,true );
				else                             doc.setParagraphAttributes( doc.getStartPosition().getOffset(),doc.getEndPosition().getOffset(),atts,true );
				repaint();
				return true;
			}
		}
		return false;
	}

	/**
	 * For "font", reports the family and size of the character at the selection start (offset 0
	 * when not editable). The font is built as PLAIN, so bold and italic are not reported. Every
	 * other key, including "align", returns "".
	 */
	public String getValueForKey( String key )
	{
		if( key != null )
		{
			if( key.equals( "font" ) )
			{
				StyledDocument doc = (StyledDocument) mpane.getDocument();
				Element        elem;
				if( mpane.isEditable() == true ) elem = doc.getCharacterElement( mpane.getSelectionStart() );
				else                             elem = doc.getCharacterElement( 0 );

				Font font = new Font( StyleConstants.getFontFamily( elem.getAttributes() ),Font.PLAIN,StyleConstants.getFontSize( elem.getAttributes() ) );
				return GraphicUtil.fontToStringProperty( font );
			}

			else if( key.equals( "align" ) )
			{
			}
		}
		return "";
	}

	/**
	 * Walks the RTF header tables in a fixed order, starting each search after the previous match.
	 * The result is the index of the first '}' after the last table found, or 0 when none is
	 * found.
	 */
	public int indexOfRTFDocumentSection( StringBuffer sb )
	{
		int lp = 0;
		int ip = sb.indexOf( "{\\fonttbl" );
		if( ip > 0 ) { lp = sb.indexOf( "}",ip ); }

		ip = sb.indexOf( "{\\filetbl",lp );
		if( ip > 0 ) { lp = sb.indexOf( "}",ip ); }

		ip = sb.indexOf( "{\\colortbl",lp );
		if( ip > 0 ) { lp = sb.indexOf( "}",ip ); }

		ip = sb.indexOf( "{\\stylesheet",lp );
		if( ip > 0 ) { lp = sb.indexOf( "}",ip ); }

		ip = sb.indexOf( "{\\listtable",lp );
		if( ip > 0 ) { lp = sb.indexOf( "}",ip ); }

		ip = sb.indexOf( "{\\listoverridetable",lp );
		if( ip > 0 ) { lp = sb.indexOf( "}",ip ); }

		ip = sb.indexOf( "{\\revtbl",lp );
		if( ip > 0 ) { lp = sb.indexOf( "}",ip ); }

		return lp;
	}

	/**
	 * Scans forward from si + 1, skipping line ends and white space. A "\pard" control word is
	 * passed over, and the index just after its 'd' is returned; any other control word returns
	 * the index of its backslash, such as "\plain" failing at the 'l'. Any other character returns
	 * its own index. Text must follow si, since charAt past the end throws
	 * StringIndexOutOfBoundsException.
	 */
	public int nextRTFIndexWithoutReturnOrPard( StringBuffer sb,int si )
	{
		boolean done = false;
		int ci = si;
		while( !done )
		{
			char c;
			ci++;
			c = sb.charAt( ci );
			if(      CTStringUtil.isEOL( c )         ) continue;
			else if( CTStringUtil.isWhiteSpace( c )  ) continue;
			else if( c == '\\' )
			{
				ci++;
				c = sb.charAt( ci );
				if( c != 'p' ) return ci - 1;

				ci++;
				c = sb.charAt( ci );
				if( c != 'a' ) return ci - 2;

				ci++;
				c = sb.charAt( ci );
				if( c != 'r' ) return ci - 3;

				ci++;
				c = sb.charAt( ci );
				if( c == 'd' ) { return ci + 1; }
				return ci - 4;
			}
			done = true;
		}
		return ci;
	}

	/**
	 * Finds the next plain "\par" and returns -1 when there is none. A "\pard" match restarts the
	 * search after it, so only real paragraph breaks count. For "\par\pard x", the scan starting
	 * at the 'r' passes over the following "\pard" and returns the index of the space after it.
	 */
	public int nextRTFIndexAfterParagraphBreak( StringBuffer sb,int si )
	{
		int ip = sb.indexOf( "\\par",si );
		if( ip < 0 ) return ip;

		if( sb.charAt( ip + 4 ) == 'd' ) return nextRTFIndexAfterParagraphBreak( sb,ip + 5 );
		return nextRTFIndexWithoutReturnOrPard( sb,ip + 3 );
	}

	/**
	 * Inserts a four-character alignment code at si for paragraph ci and returns ci + 1, or
	 * returns -1 once every paragraph is used. Justified or other alignments are written as left.
	 */
	public int insertNextParagraphAlignment( StringBuffer sb,int si, Vector<Element> v,int ci)
	{
		if( ci >= v.size() ) return -1;

		int i = StyleConstants.getAlignment( v.elementAt(ci).getAttributes() );
		switch( i )
		{
    		case StyleConstants.ALIGN_LEFT    : sb.insert( si,"\\ql " );  break;
    		case StyleConstants.ALIGN_CENTER  : sb.insert( si,"\\qc " );  break;
    		case StyleConstants.ALIGN_RIGHT   : sb.insert( si,"\\qr " );  break;
    		default           : sb.insert( si,"\\ql " );  break;
		}
		return ci + 1;
	}

	/**
	 * Re-inserts each paragraph's alignment into RTF produced by the editor kit. The first code
	 * goes after the header tables, then one follows each paragraph break. An empty document
	 * returns the input unchanged.
	 */
	public String addParagraphAlignmentToRTF( String rstr )
	{
		StyledDocument doc = (StyledDocument) mpane.getDocument();

		Vector<Element> v = new Vector<Element>();
		StringBuffer sb = new StringBuffer(rstr);
		Element le = null;
		Element ce = null;
		// Probes every offset and keeps a paragraph element only when it differs from the previous
		// one. For "ab\ncd" (length 5), offsets 0 to 2 and 3 to 4 give two elements.
		for( int i = 0; i < doc.getLength(); i++ )
		{
			ce = doc.getParagraphElement( i );
			if( le == null || le.equals(ce) == false )
			{
				le = ce;
				v.add( ce );
			}
		}
		if( v.size() < 1 ) return rstr;

		int ci = 0;
		int lp = this.indexOfRTFDocumentSection( sb );

		lp = this.nextRTFIndexWithoutReturnOrPard( sb,lp );
		ci = this.insertNextParagraphAlignment( sb,lp,v,ci );

		// Skipping 3 characters moves the next search past the code just inserted.
		lp = lp + 3;
		// Stops when no break is left or when insertNextParagraphAlignment returns -1 after the
		// last paragraph.
		while( (lp = this.nextRTFIndexAfterParagraphBreak( sb,lp )) > 0 && ci > 0)
		{
			ci = this.insertNextParagraphAlignment( sb,lp,v,ci );
			lp = lp + 3;
		}

		return sb.toString();
	}

	/**
	 * Serializes the whole document through the pane's editor kit, decodes the bytes with the
	 * platform default charset, and splices in alignment. Any exception gives null.
	 */
	public String RTFString()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		EditorKit ek = mpane.getEditorKit();
		Document edoc = mpane.getDocument();

		try
		{
			ek.write( baos , edoc , 0 , edoc.getLength() );
			String dat = new String( baos.toByteArray() );
			return this.addParagraphAlignmentToRTF( dat );
		}
		catch( Exception e ) { return null; }
	}

	/**
	 * Stores the fresh serialization in the current note, then tells the owner.
	 */
	public void updateCurrentNote()
	{
		this.notes().currentNote().setRTFString( this.RTFString() );
		_owner.notesChanged();
	}

	public CJTNotes  notes()
	{
		return _owner.notes();
	}

	/**
	 * Reloads the display from whatever note notes() reports as current after adding, then tells
	 * the owner.
	 */
	public void addNote()
	{
		this.notes().addNote();
		this.setTextForCurrentNote();
		_owner.notesChanged();
	}

	public void deleteNote()
	{
		// The note is removed only after the user answers Yes.
		int r = JOptionPane.showConfirmDialog( this,"Are you sure you want to delete this note?","Delete Note",JOptionPane.YES_NO_OPTION );
		if( r == JOptionPane.YES_OPTION )
		{
			this.notes().deleteNote();
			this.setTextForCurrentNote();
			_owner.notesChanged();
		}
	}

	public void addGraphicNote()
	{
		File gf = StdFileMenuHandler.Choose_File_To_Open( null,this );
		if( gf != null ) this.addGraphicFromFile( gf );
	}

	public void nextNote()
	{
		// Only moves the current position and reloads the display; notesChanged is not called.
		this.notes().setNextNote();
		this.setTextForCurrentNote();
	}

	public void prevNote()
	{
		this.notes().setPrevNote();
		this.setTextForCurrentNote();
	}

	public void jMenuFilePrintActionPerformed( ActionEvent e )
	{
		this.doPrint();
	}

	public void jMenuFileSaveActionPerformed( ActionEvent e )
	{
		this.saveContent();
	}

	public void jMenuFileCloseActionPerformed( ActionEvent e )
	{
		this.doClose();
	}
	
	// save file types: 0 = rtf, 1 = pdf, 2 = png
	public File defaultFileForSave( int type )
	{
		// Relative file names, offered as the chooser's default; an unknown type gives null.
		if(      type == 0  ) return new File("note.rtf");
		else if( type == 1  ) return new File("note.pdf");
		else if( type == 2  ) return new File("note.png");
		
		return null;
	}
	
	/**
	 * RTF takes precedence over an image. An image note with stored PDF data gives 1, so the
	 * original PDF bytes are saved rather than the rendered image. A note with neither gives -1,
	 * and saveContent then does nothing.
	 */
	public int saveFileType()
	{
		CJTNote cnote = this.notes().currentNote();
		if( cnote.RTFString() != null )
		{
			return 0;
		}
		else if( cnote.image() != null )
		{
			if( cnote.pdfData() != null ) return 1;
			return 2;
		}
		return -1;
	}

	public void saveContent()
	{
		int type = this.saveFileType();
		if( type >= 0 )
		{
			File ff = StdFileMenuHandler.Choose_File_To_Save( this.defaultFileForSave( type ),this );
			if( ff != null )
			{
				if( type == 0 )
				{
					String tts = null;
					try
					{
						// Text is re-serialized from the editor rather than read from the note's
						// stored string.
						tts= this.RTFString();
					}
					catch( Exception ex )
					{
						tts = null;
					}
					if( tts != null )
					{
						try
						{
							// Writes to a new file or to an existing one only if it is writable;
							// otherwise the user is told.
							if( !ff.exists() || ff.canWrite() )
							{
								PrintWriter pout = new PrintWriter( new BufferedWriter( new FileWriter(ff)) );
								pout.print(tts);
									pout.flush();
								pout.close();
							}
							else JOptionPane.showMessageDialog( this,"Can't Write to that Location" );
						}
						catch(IOException ex)
						{
							JOptionPane.showMessageDialog( this,"An Error Occured" );
						}
					}
				}
				else
				{
					if( !ff.exists() || ff.canWrite() )
					{
						byte[] bytes;
						if( type == 1  )
						{
							// The stored PDF is base64 text and is decoded back to the original
							// bytes.
							bytes = CTBase64Codec.decodeStringFromBase64( notes().currentNote().pdfData() );
						}
						else
						{
							bytes = notes().currentNote().imageData( true );
						}
						try
						{
							FileOutputStream outputStream = new FileOutputStream(ff);
							outputStream.write( bytes );
							outputStream.flush();
							outputStream.close(); 
						}
						catch( Exception e ) {}
					}
					else JOptionPane.showMessageDialog( this,"Can't Write to that Location" );
				}
			}
		}
	}

	public void addGraphicFromFile( File gf )
	{
		if( gf != null )
		{
			String fp = gf.getPath();
			// The check is case-sensitive and only looks at the ending, so "x.Pdf" takes the image
			// path below.
			if( fp.endsWith( "pdf" ) || fp.endsWith( "PDF" ) )
			{
				Image image = ICEImageImporter.importPDF( gf.getAbsolutePath() );
				if( image != null )
				{
					// addNote returns the new note, which lets the original file be attached to it
					// as base64 PDF data.
					CJTNote nnote = this.notes().addNote( image );
					nnote.setEncodedPDFData( CTBase64Codec.base64FromContentsOfFile( gf ) );
					this.setTextForCurrentNote();
					_owner.notesChanged();
				}
				// After a PDF, the method returns whether or not rendering succeeded, so a PDF is
				// never read as a plain image.
				return;
			}
			
			FileInputStream fis;
			// A file that cannot be opened adds nothing.
			try { fis = new FileInputStream( gf.getPath() ); } catch( FileNotFoundException ex ) { return; }

			Image image = CJTNote.imageWithInputStream( fis );
			if( image != null )
			{
				this.notes().addNote( image );
				this.setTextForCurrentNote();
				_owner.notesChanged();
			}
		}
	}

	public void printFile()
	{
		// Hands the frame to a PrintRunner and runs it on a new thread, leaving the calling thread
		// free.
		PrintRunner pr = new PrintRunner( this );
		Thread runner = new Thread( pr );
		runner.start();
	}

	/**
	 * Prints the visible component as horizontal slices, with 36 points of each page's imageable
	 * height left unused. With an imageable height of 684, pageHeight is 648, and a 1500-pixel
	 * component gives ceil(1500 / 648) = 3 pages. Page 1 is shifted up 648 and clipped to rows 648
	 * through 1296. Content wider than the page is clipped, not scaled.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex)
	throws PrinterException
	{
		double pageHeight = pf.getImageableHeight() - 36;
		double pageWidth  = pf.getImageableWidth();
		// CardLayout shows one card at a time, so the visible image scroll pane means the image
		// card is the one showing.
		Component pc = this.imgscrollpane.isVisible() ? (Component) this.imgpanel : (Component) this.mpane;
		int    totalNumberofPages = (int) Math.ceil(pc.getHeight() / pageHeight);
		if(pageIndex >= totalNumberofPages) return (Printable.NO_SUCH_PAGE);

		g.translate((int) pf.getImageableX(),(int) pf.getImageableY());
		g.translate(0,-(int) pageHeight * pageIndex);
		g.setClip(0,(int) pageHeight * pageIndex,(int) pageWidth,(int) pageHeight);

		pc.paint(g);

		return(Printable.PAGE_EXISTS);
	}

	public void doPrint()
	{
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this);
		// Cancelling the dialog returns before any state changes.
		if(job.printDialog() == false) return;
		try
		{
			// The pane is made non-editable while printing, and the finally block restores
			// editability even when printing fails.
			this.mpane.setEditable(false);
			this.startPrinting();
			job.print();
		}
		catch(PrinterException e)
		{
			int r = JOptionPane.showConfirmDialog( this,"An error occured.  Log Details?" );
			if( r == JOptionPane.YES_OPTION ) e.printStackTrace();
		}
		finally
		{
			this.mpane.setEditable(true);
		}
	}

	/**
	 * Saves the current setting before turning double buffering off so endPrinting can restore it;
	 * calling this twice in a row would save false.
	 */
	public void     startPrinting()
	{
		saveDoubleBuffered = RepaintManager.currentManager(this).isDoubleBufferingEnabled();
		RepaintManager.currentManager(this).setDoubleBufferingEnabled(false);
	}

	public void     endPrinting()
	{
		RepaintManager.currentManager(this).setDoubleBufferingEnabled(saveDoubleBuffered);
	}

	public void doClose()
	{
		// Geometry is saved and the window flagged as not showing before teardown, so the notes
		// record how it closed.
		this.updateFrameRectangle();
		this.notes().setWindowShowing( false );

		Document doc = mpane.getDocument();
		// Detached before hiding so that nothing done to the editor during disposal writes back
		// into a note.
		doc.removeDocumentListener( this );
		setVisible(false);

		// The owner is told before dispose releases the frame's resources.
		_owner.notesFrameClosed();
		this.dispose();
	}
}
