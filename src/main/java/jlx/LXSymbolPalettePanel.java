/*
 * Draws a grid of symbol drawables supplied by an LXSymbolProvider and turns clicks and hovers
 * into flat cell indexes reported back to it. Layout depends on margin, cell space and column
 * count; the origin is the centre of the first cell. Setting a provider asks it for drawables laid
 * out at the current origin, sizes the panel from their count, then repaints.
 */
package jlx;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JPanel;

public class LXSymbolPalettePanel extends JPanel
{
	Vector<Object> _paths;
	Point2D _origin;
	int _cols;
	double _margin;
	double _space;
	double _scale;
	/**
	 * -1 means nothing is selected, so no highlight rectangle is drawn.
	 */
	int _selectindex = -1;
	
	LXSymbolProvider _delegate;
	
	public LXSymbolPalettePanel()
	{
		// A null layout manager and double buffering.
		super(null,true);
		
		_paths = null;
		_origin = new Point2D.Double();
		_cols = 4;
		_space = 25;
		_margin = 5;
		_scale = 0.5;
		
		// adjustSize is not called yet because it reads _paths.size() and _paths is still null.
		adjustOrigin();
		
		addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e) { paletteMouseClicked(e); } });
		
		// A non-null tooltip text registers the panel with Swing's tooltip manager so
		// getToolTipText(MouseEvent) is consulted per position.
		setToolTipText("");
	}
	
	public LXSymbolProvider delegate()					{ return _delegate; }
	
	/**
	 * These setters call adjustSize, so they need paths already set by a provider; they do not
	 * re-fetch paths, so drawables keep their old positions until the provider is set again.
	 */
	public void setColumns(int r)						{ _cols = r; adjustSize(); }
	public int space()									{ return (int)_space; }
	public void setSpace(double d)						{ _space = d; adjustOrigin(); adjustSize(); }
	public void setMargin(double d)						{ _margin = d; adjustOrigin(); adjustSize(); }
	public void setScale(double d)						{ _scale = d; }
	
	public int selectedIndex()							{ return _selectindex; }
	public void setSelectedIndex(int i)					{ _selectindex = i; }
	
	/**
	 * With margin 5 and space 25 the origin is (17.5,17.5), the centre of cell 0.
	 */
	public void adjustOrigin()							{ _origin.setLocation(_margin + (_space / 2),_margin + (_space / 2)); }

	public void adjustSize()
	{
		// Example: margin 5, 4 columns, space 25 gives w 110; 9 paths need 2 full rows plus 1
		// partial, so h is 2*5 + 3*25 = 85.
		int w = (int)(2 * _margin + _cols * _space);

		int rows = _paths.size() / _cols;
		if (_paths.size() % _cols != 0) ++rows;

		int h = (int)(2 * _margin + rows * _space);
		
		Dimension ds = new Dimension(w,h);
		
		setSize(ds);
		setPreferredSize(ds);
	}

	public void setLXSymbolProvider(LXSymbolProvider sp)
	{
		setPathsWithSymbolProvider(sp);

		_delegate = sp;
		
		repaint();
	}
	
	public void setPathsWithSymbolProvider(LXSymbolProvider sp)
	{
		_paths = sp.pathArray(_origin,_cols,_space,_scale);
		adjustSize();
	}
	
	/**
	 * Columns become the whole number of cells fitting inside the margins: width 200 leaves 190,
	 * giving 7 columns; the delegate must already be set, since it is set again to lay the paths
	 * out anew.
	 */
	public void adjustSpaceForWidth(int wd)
	{
		int w = wd - (int)(2 * _margin);
		
		_cols = (int)(w / _space);
		
		setLXSymbolProvider(_delegate);
	}
	
	public Rectangle rectangleForIndex(int index)
	{
		// Example with 4 columns, margin 5, space 25: index 6 is row 1, column 2, giving a cell at
		// (55,30).
		int row = index / _cols;
		int column = index - row * _cols;

		int x = (int)Math.round(_margin + column * _space);
		int y = (int)Math.round(_margin + row * _space);
		
		return new Rectangle(x,y,(int)_space,(int)_space);
	}
	
	public void paletteMouseClicked(MouseEvent e)
	{
		Point cp = e.getPoint();
		
		// A click at (60,35) gives column floor(55/25)=2 and row floor(30/25)=1, so index 6;
		// indexes are not clamped, so clicks in the margin or right of the last column reach the
		// delegate as out-of-grid values.
		int column = (int)Math.round(Math.floor((cp.getX() - _margin) / _space));
		int row = (int)Math.round(Math.floor((cp.getY() - _margin) / _space));
		int index = row * _cols + column;
		
		delegate().symbolSelectionChanged(index);
		
		repaint();
	
		// The selection is reported on every click, including the first click of a double click;
		// the double-click callback fires only for the left button.
		if (e.getClickCount() == 2  && e.getButton() == MouseEvent.BUTTON1) 
		{
			delegate().symbolDoubleClicked();
		}
	}
	
	public void paint(Graphics g)
	{
		g.setColor(Color.white);
		// The background is cleared first; GeneralPath items are filled white and outlined black,
		// LXGroup items draw themselves and other types are skipped.
		g.fillRect(0,0,getWidth(),getHeight());
		
		if (_paths != null)
		{
			Stroke sk = new BasicStroke(1.0F,BasicStroke.CAP_SQUARE,BasicStroke.JOIN_MITER);
			
			for (int i=0;i<_paths.size();++i)
			{
				Object p = _paths.elementAt(i);
				
				if (p instanceof GeneralPath)
				{
					GeneralPath gp = (GeneralPath)p;

					g.setColor(Color.white);
					((Graphics2D)g).fill(gp);
					g.setColor(Color.black);
					((Graphics2D)g).setStroke(sk);
					((Graphics2D)g).draw(gp);
				}
				else if (p instanceof LXGroup)
				{
					LXGroup pg = (LXGroup)p;
					
					pg.draw(g);
				} 
			}
			
			// Drawn after all symbols so the highlight sits on top of them.
			if (selectedIndex() >= 0) ((Graphics2D)g).draw(rectangleForIndex(selectedIndex()));
		}
    }
	
	public String getToolTipText(MouseEvent evt)			
	{ 
		int column = (int)Math.round(Math.floor((evt.getX() - _margin) / _space));
		// Unlike the click handler, the column is clamped to the last one; the row is not, so the
		// provider must range-check the index.
		if (column > _cols - 1) column = _cols - 1;

		int row = (int)Math.round(Math.floor((evt.getY() - _margin) / _space));
		int index = row * _cols + column;
		
		return _delegate.toolTipTextForIndex(index);
	}
}
