/*
 * Shows a borderless window centered on the screen with a label counting data read; initComponents
 * must run before the label is shown, and each updateCount adds 10 kb and repaints the label at
 * once instead of waiting for the event queue.
 */
package CJT;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JWindow;

public class CTReadProgressFrame extends JWindow {
	private static final long serialVersionUID = 1L;

	JLabel jltext = new JLabel();
	int _count;
	public CTReadProgressFrame(Frame owner) {
		super(owner);
	}
	
	public void initComponents() {
		jltext.setSize(new Dimension(240,20));
		jltext.setVisible(true);
		jltext.setText("");
		this.getContentPane().setLayout(null);
		this.setLocation(new Point(0,0));
		this.setSize(new Dimension(300,100));
		this.getContentPane().add(jltext);
		jltext.setLocation(new Point(30,40));
		Dimension d = this.getSize();
		Dimension dp = this.getToolkit().getScreenSize();
		// For a 1920 by 1080 screen the 300 by 100 window goes to 810, 490.
		int x = (int)((dp.getWidth()/2.0) - (d.getWidth()/2.0));
		int y=  (int)((dp.getHeight()/2.0) - (d.getHeight()/2.0));
		
		this.setLocation(x,y);
		
	}
	public void resetCount() {
		_count = 0;
	}
	
	public void updateCount() {
		_count++;
		long kb = _count * 10;
		jltext.setText(kb + " kb read");
		Rectangle r = new Rectangle(0,0,300,100);
		jltext.paintImmediately(r);
	}
	
	public void finishing() {
		jltext.setText("Finishing");
		Rectangle r = new Rectangle(0,0,300,100);
		jltext.paintImmediately(r);
	}

}
