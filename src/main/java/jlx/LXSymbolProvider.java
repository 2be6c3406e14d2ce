/*
 * Contract between a symbol palette and its symbol source: the source lays out drawables on a grid
 * from an origin, column count and cell spacing, and receives selection, double-click and tooltip
 * requests by flat cell index, row * cols + column.
 */
package jlx;

import java.awt.geom.Point2D;
import java.util.Vector;

public interface LXSymbolProvider
{
	Vector<Object> pathArray(Point2D origin,int cols,double space,double scale);
	int indexOfSelectedSymbol();
	void symbolSelectionChanged(int index);
	void symbolDoubleClicked();
	String toolTipTextForIndex(int index);
}
