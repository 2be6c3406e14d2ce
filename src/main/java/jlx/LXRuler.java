/*
 * Draws a horizontal or vertical ruler strip with tick marks, numbered labels and a caret line at
 * the cursor position. setupRulerUnits sets the tick spacing, grid offset, origin, how many ticks
 * fall between labels and the divisor that turns tick counts into label values. paintComponent
 * then draws only the ticks inside the clip rectangle. Labels are scaled by distance_multiplier
 * and, on horizontal rulers only, negated when reversed is set.
 */
package jlx;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class LXRuler extends JComponent
{
	public static final int HORIZONTAL  = 0;
	public static final int VERTICAL    = 1;

	/**
	 * Thickness across the ruler in pixels; setPreferredHeight and setPreferredWidth keep it as
	 * the short side.
	 */
	public static final int SIZE = 20;
	public int orientation;
	
	public boolean reversed = false;
	public int distance_multiplier = 1;

	private float _spacing = 18;
	private float _gridoffset = 0;
	private float _origin = 0;
	private int _divisions = 4;
	private int _increment = 4;
	
	/**
	 * -1 puts the caret line just outside the drawn area until setCaret gives a position.
	 */
	private int _caret = -1;

	public LXRuler(int o)
	{
		orientation = o;
	}
	
	public void setupRulerUnits(float spacing, float offset, float origin, int divisions, int increment)
	{
		_spacing = spacing;
		_gridoffset = offset;
		_origin = origin;
		_divisions = divisions;
		_increment = increment;
	}

	public void setPreferredHeight(int ph)
	{
		Dimension d = new Dimension(SIZE, ph);
		setPreferredSize(d);
		setSize(d);
	}

	public void setPreferredWidth(int pw)
	{
		Dimension d = new Dimension(pw, SIZE);
		setPreferredSize(d);
	}

	public void setCaret(int cursorPosition)
	{
		_caret = cursorPosition;
		repaint();
	}

	protected void paintComponent(Graphics g)
	{
		Rectangle drawHere = g.getClipBounds();

		// Fill clipping area with light gray.
		g.setColor(new Color(231, 231, 231));
		g.fillRect(drawHere.x, drawHere.y, drawHere.width, drawHere.height);

		// Do the ruler labels in a small font that's black.
		g.setFont(GraphicUtil.sansFontWithSize(8));
		g.setColor(Color.black);
		
		if (orientation == HORIZONTAL)
			paintHorizontalGrid(g, drawHere);
		else
			paintVerticalGrid(g, drawHere);
		
		// draw caret
		g.setColor(Color.gray);
		if (orientation == HORIZONTAL)
			g.drawLine(_caret, 3, _caret, getHeight());
		else
			g.drawLine(3, _caret, getWidth(), _caret);
	}
	
	void paintHorizontalGrid(Graphics g, Rectangle inRect)
	{
		//draw the vertical lines
		double cmin = inRect.getX();
		double cmax = cmin + inRect.getWidth();
		// Ticks sit at now*_spacing + _gridoffset, and ceil and floor keep only those inside the
		// clip. With spacing 18, offset 0 and clip x 0 to 100, now runs 0 to 5, giving ticks at 0,
		// 18 … 90.
		int now = (int)Math.ceil((cmin - _gridoffset) / _spacing);
		int end = (int)Math.floor((cmax - _gridoffset) / _spacing);
		
		cmax = inRect.getY() + inRect.getHeight();
		// Ticks rise from the clip's bottom edge: plain ones 7 pixels, labelled ones 10.
		cmin = cmax - 7;
		
		int y2 = (int)cmax;
		
		for (; now<=end; now++) 
		{
		      float cx = (now*_spacing) + _gridoffset;
		      
		      int x1 = (int)cx;
		      
		      int y1;
		      
		      // di counts ticks from the origin, and every _divisions-th tick gets a label of
		      // di/_increment. With origin 0, divisions 4 and increment 4, the tick at 72 has di 4
		      // and is labelled 1. Since -4 % 4 is 0, ticks before the origin are labelled too.
		      int di = Math.round((cx-_origin)/_spacing);
		      if (di % _divisions == 0)
		      {
		    	  int d4str = di / _increment;
		    	  if (reversed)
		    		  d4str = -d4str;
		    	  g.drawString(Integer.toString(d4str*distance_multiplier), ((int)cx)-2, 8);
		    	  y1 = (int)cmax-10;
		      }
		      else
		    	  y1 = (int)cmin;
		      
		      g.drawLine (x1, y1, x1, y2);
		}
	}
	
	void paintVerticalGrid(Graphics g, Rectangle inRect)
	{
		//draw the horizontal lines
		double cmin = inRect.getY();
		double cmax = cmin + inRect.getHeight();
		int now = (int)Math.ceil((cmin - _gridoffset) / _spacing);
		int end = (int)Math.floor((cmax - _gridoffset) / _spacing);
		
		cmax = inRect.getX() + inRect.getWidth();
		cmin = cmax - 7;
		
		int x2 = (int)cmax;
		
		for (; now<=end; now++) 
		{
		      float cy = (now*_spacing) + _gridoffset;
		      
		      int y1 = (int)cy;
		      
		      int x1;
		      
		      // Counted as origin minus position, so label values grow upward, against screen y.
		      int di = Math.round((_origin-cy)/_spacing);
		      if (di % _divisions == 0)
		      {
		    	  g.drawString(Integer.toString((di/_increment)*distance_multiplier), 1, ((int)cy)+2);
		    	  // Labelled lines start 4 pixels in from the right edge, the others 7.
		    	  x1 = (int)cmax-4;
		      }
		      else
		    	  x1 = (int)cmin;
		      
		      g.drawLine (x1, y1, x2, y1);
		}
	}
}
