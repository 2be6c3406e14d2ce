/*
 * Holds an ordered list of symbols built from the <symbols><symbol> elements of XML trees and
 * serves them by position or by ident string. It also acts as an LXSymbolProvider, laying out one
 * drawable per symbol on a grid for a palette.
 */
package jlx;

import ALVIDOR.XMLObject;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.Vector;

public class LXSymbolLibrary implements LXSymbolProvider
{
	/**
	 * Order matters: symbolAtIndex, the grid position in pathArray and tooltip indexes all use
	 * positions in this list.
	 */
	Vector<LXSymbol> _symbols;
	
	public LXSymbolLibrary()
	{
		_symbols = new Vector<LXSymbol>();
	}
	
	public LXSymbolLibrary(XMLObject xo)
	{
		Vector<XMLObject> lx = xo.query("<symbols><symbol>");
		Vector<LXSymbol> nv = new Vector<LXSymbol>();
		
		for (int i=0;i<lx.size();++i)
		{
			XMLObject px = lx.elementAt(i);
			
			LXSymbol ls = new LXSymbol(px);
			
			nv.addElement(ls);
		}
		
		setSymbols(nv);
	}
	
	/**
	 * Appends rather than replaces, so repeated calls accumulate symbols; duplicate idents are
	 * kept and the lookups return the first match.
	 */
	public void addSymbolsWithXMLRoot(XMLObject xo)
	{
		Vector<XMLObject> lx = xo.query("<symbols><symbol>");
		Vector<LXSymbol> nv = new Vector<LXSymbol>();
		
		for (int i=0;i<lx.size();++i)
		{
			XMLObject px = lx.elementAt(i);
			
			LXSymbol ls = new LXSymbol(px);
			
			nv.addElement(ls);
		}
		
		addSymbolsFromVector(nv);
	}
	
	public Vector<LXSymbol> symbols()					{ return _symbols; }
	public void setSymbols(Vector<LXSymbol> v)			{ _symbols = v; }
	
	public void addSymbolsFromVector(Vector<LXSymbol> sv)
	{ 
		symbols().addAll(sv); 
	}

	public LXSymbol symbolAtIndex(int i)	{ return symbols().elementAt(i); }
	
	/**
	 * Linear search calling sid.equals, so sid must not be null; returns -1 when no symbol has
	 * that ident.
	 */
	public int indexOfSymbolWithID(String sid)
	{
		int n = symbols().size();

		for (int i=0;i<n;++i)
		{
			LXSymbol s = symbols().elementAt(i);

			if (sid.equals(s.ident())) return i;
		}
		
		return -1;
	}

	public LXSymbol symbolForID(String sid)
	{
		int n = symbols().size();

		for (int i=0;i<n;++i)
		{
			LXSymbol s = symbols().elementAt(i);

			if (sid.equals(s.ident())) return s;
		}
		
		return null;
	}
	
	/**
	 * Each symbol is placed centred on cp in a box of space-2 on each side, moving right by space
	 * and wrapping to ip's x on the next row after width symbols. Example: ip (17.5,17.5), width
	 * 4, space 25 puts symbols 0–3 at x 17.5, 42.5, 67.5, 92.5 and symbol 4 at (17.5,42.5), each
	 * sized 23×23.
	 */
	public Vector<Object> pathArray(Point2D ip,int width,double space,double scale)
	{
		Vector<Object> pa = new Vector<Object>();
		
		Point2D.Float cp = new Point2D.Float();
		cp.setLocation(ip.getX(),ip.getY());
		
		Dimension dm = new Dimension((int)space - 2,(int)space - 2);
		
		int cc = 0;
		
		for (int i=0;i<_symbols.size();++i)
		{
			LXSymbol ps = _symbols.elementAt(i);

			pa.addElement(ps.pathAtPointWithSize(cp,dm));
			
			if (++cc == width)
			{
				cp.setLocation(ip.getX(),cp.getY() + space);
				cc = 0;
			}
			else cp.setLocation(cp.getX() + space,cp.getY());
		}
		
		return pa;
	}
	
	public int indexOfSelectedSymbol()						{ return 0; }
	public void symbolSelectionChanged(int index)			{ }
	public void symbolDoubleClicked()						{ }
	
	public String toolTipTextForIndex(int index)
	{ 
		// Out-of-range indexes, such as a hover below the last row, return null, which Swing
		// treats as no tooltip.
		if (index >= 0 && index < symbols().size())
		{
			return symbolAtIndex(index).ident(); 
		}
		
		return null;
	}
}
