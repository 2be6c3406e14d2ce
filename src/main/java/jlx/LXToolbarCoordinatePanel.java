/*
 * Shows two text readouts labelled X and Y in a fixed 125×20 panel. LXToolbar forwards its
 * coordinate strings to the two setters.
 */
package jlx;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class LXToolbarCoordinatePanel extends JPanel {
	JLabel _xcoordlabel;
	JLabel _ycoordlabel;

	public LXToolbarCoordinatePanel() {
		// With a null layout, each label keeps the absolute size and position set below. The
		// labels sit at "X:" 5, its value 15 to 65, "Y:" 65 and its value 75 to 125.
		setLayout(null);
		setMinimumSize(new Dimension(125,20));
		setPreferredSize(new Dimension(125,20));
		setSize(new Dimension(125,20));

		Font dfont = GraphicUtil.dialogFontWithSize(9);

		JLabel _xlabel = new JLabel();
		_xlabel.setSize(new Dimension(10,15));
		_xlabel.setLocation(new Point(5,5));
		_xlabel.setFont(dfont);
		_xlabel.setText("X:");

		_xcoordlabel = new JLabel();
		_xcoordlabel.setSize(new Dimension(50,15)); 
		_xcoordlabel.setLocation(new Point(15,5));
		_xcoordlabel.setFont(dfont);

		JLabel _ylabel = new JLabel();
		_ylabel.setSize(new Dimension(10,15));
		_ylabel.setLocation(new Point(65,5));
		_ylabel.setFont(dfont);
		_ylabel.setText("Y:");

		_ycoordlabel = new JLabel();
		_ycoordlabel.setSize(new Dimension(50,15)); 
		_ycoordlabel.setLocation(new Point(75,5));
		_ycoordlabel.setFont(dfont);

		add(_xlabel);
		add(_xcoordlabel);
		add(_ylabel);
		add(_ycoordlabel);		
	}

	/**
	 * The string is shown exactly as given; the caller does any formatting.
	 */
	public void setXCoordinate(String x) {
		_xcoordlabel.setText(x);
	}

	public void setYCoordinate(String y) {
		_ycoordlabel.setText(y);
	}

}
