/*
 * Shows a modal dialog that asks for horizontal and vertical scale percentages and turns them into
 * scale factors. showScaleDialog builds the dialog, centers it and fills both fields with 100. It
 * then blocks in setVisible until OK or Cancel hides the dialog, and returns the factors or null.
 * OK parses both fields and divides by 100, so 150 becomes 1.5. Cancel and the window's close
 * button both leave _ok false.
 */
package jlx;

import CJT.StdMainFrame;

import ALVIDOR.XMLObject;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class LXScaleDialog extends JDialog {

    JTextField _xfield = new JTextField();
    JTextField _yfield = new JTextField();
    JCheckBox jcbConstrain;
    
    /**
     * Holds the factors after OK; it is null before any OK and after Cancel.
     */
    Point2D.Float scaleFactors = null;

    /**
     * Set to true only by dismissWithOK, so closing the window leaves it false and showScaleDialog
     * returns null.
     */
    boolean _ok = false;

    public LXScaleDialog( JFrame parent, String title ) {

        // The true argument makes the dialog modal, which lets showScaleDialog read the result as
        // soon as setVisible returns.
        super( parent, title, true );
        
        initComponents();

    }

    public LXScaleDialog( JFrame parent ) {

    	this( parent, "Scale" );
    	
    }

    public static Point2D.Float showScaleDialog( JFrame parent, String title ) {
    	
    	LXScaleDialog sd = new LXScaleDialog( parent, title );
    	StdMainFrame.centerDialogOnScreen( sd );
    	sd.setupScaleTextFields( 100.0f, 100.0f );
        sd.setVisible( true );

    	if ( sd.OK() ) {
    		return sd.result();
    	} else {
    		return null;
    	}
    }
    
    public void initComponents() {

	    // With a null layout, each component needs an explicit size and location, or it has zero
	    // size and does not show.
	    setLayout( null );
	    setSize( new Dimension( 300, 200 ) );

	    _xfield.setSize( new Dimension( 75, 25 ) );
	    _xfield.setLocation( new Point( 150, 30 ) );
	    getContentPane().add( _xfield );

	    // Fires only when Enter is pressed, not while typing; with Constrain checked, it copies
	    // this field's text into the other field. jcbConstrain is assigned further down, before
	    // the dialog can be shown, so it is set whenever this runs.
	    _xfield.addActionListener( new ActionListener() {
	        public void actionPerformed( ActionEvent e ) {
	        	if ( jcbConstrain.isSelected() ) {
	        		_yfield.setText( _xfield.getText() );
	        	}
	        }
	    });

	    _yfield.setSize( new Dimension( 75, 25 ) );
	    _yfield.setLocation( new Point( 150, 60 ) );
	    getContentPane().add( _yfield );

	    _yfield.addActionListener( new ActionListener() {
	        public void actionPerformed( ActionEvent e ) {
	        	if ( jcbConstrain.isSelected() ) {
	        		_xfield.setText( _yfield.getText() );
	        	}
	        }
	    });

	    jcbConstrain = new JCheckBox( "Constrain" );
	    jcbConstrain.setSize( new Dimension( 100, 10 ) );
	    jcbConstrain.setLocation( new Point( 150, 90 ) );
	    jcbConstrain.setSelected( true );
	    jcbConstrain.setFont( new Font( "Dialog", Font.PLAIN, 10 ) );
	    getContentPane().add( jcbConstrain );

	 	JLabel label = new JLabel();
      	label.setText( "Horizontal:" );
    	label.setHorizontalAlignment( SwingConstants.RIGHT );
	 	label.setSize( new Dimension( 100, 25 ) );
	 	label.setLocation( new Point( 50, 30 ) );
	 	getContentPane().add( label );

		label = new JLabel();
   	 	label.setText( "Vertical:" );
	 	label.setHorizontalAlignment( SwingConstants.RIGHT );
	 	label.setSize( new Dimension( 100, 25 ) );
		label.setLocation( new Point( 50, 60 ) );
		getContentPane().add( label );

	    JButton okbutton = new JButton( "OK" );
		okbutton.addActionListener( new ActionListener() {
		    public void actionPerformed( ActionEvent e ) {
				dismissWithOK();
			}
		});

	    okbutton.setSize( new Dimension( 100, 20 ) );
	    okbutton.setLocation( new Point( 175, 130 ) );
		getContentPane().add( okbutton );

	    JButton cancelbutton = new JButton( "Cancel" );
		cancelbutton.addActionListener( new ActionListener() {
		    public void actionPerformed( ActionEvent e ) {
				dismissWithCancel();
			}
		});

	    cancelbutton.setSize( new Dimension( 100, 20 ) );
	    cancelbutton.setLocation( new Point( 50, 130 ) );
		getContentPane().add( cancelbutton );
   }

    public boolean OK() {
    	return _ok;
    }
 
    public void setScaleFactors( float hx, float vy ) {
    	scaleFactors = new Point2D.Float( hx, vy );
    }
    
    /**
     * Percentages become factors: 150 and 50 give 1.5 and 0.5.
     */
    public void setScalePercentages( float px, float py ) {
    	setScaleFactors( px/100.0f, py/100.0f );
    }
    
    public void setupScaleTextFields( float px, float py ) {
    	// Float.toString renders 100.0f as "100.0".
    	String s = Float.toString( px );
    	_xfield.setText( s );
    	s = Float.toString( py );
    	_yfield.setText( s );
    }

    public Point2D.Float result() {
    	return scaleFactors;
    }
    
    public void dismissWithOK() {
    	
    	_ok = true;
    	
    	// The fields are read at OK time, so edits made without pressing Enter are kept. Constrain
    	// copying, however, happens only on Enter, so the two fields can differ.
    	String s = _xfield.getText();
    	float px = XMLObject.safeParseFloat( s );

    	s = _yfield.getText();
    	float py = XMLObject.safeParseFloat( s );

    	setScalePercentages( px, py );
    	
    	setVisible( false );
    }
  
    public void dismissWithCancel() {
    	_ok = false;
    	scaleFactors = null;
    	setVisible( false );
    }
  }
