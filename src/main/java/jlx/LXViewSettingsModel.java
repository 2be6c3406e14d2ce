/*
 * Holds four boolean view options, all false by default. Only grid drawing and grid snapping are
 * read from and written to XML; the ruler and tooltip coordinate flags live in memory only.
 */
package jlx;

import ALVIDOR.XMLObject;

public class LXViewSettingsModel {
    boolean _showrulers = false;
    boolean _drawgrid = false;
    boolean _snaptogrid = false;
    boolean _showcoords = false;
    
    public LXViewSettingsModel() {
	
    }

    
    public void setupWithXMLRoot(XMLObject xr) {
	    // A missing element leaves the current value unchanged; both are read under the lxplot
	    // element.
	    XMLObject xo = xr.queryOne("<lxplot><show_grid>");
	    if (xo != null) {
			setDrawGrid(xo.getBooleanData());
	    }
	    xo = xr.queryOne("<lxplot><snap2grid>");
	    if (xo != null) {
			setSnapToGrid(xo.getBooleanData());
	    }
    }


    public void addToXMLRoot(XMLObject xr) {
	// Writes the two values as direct children of whatever object it is given.
	xr.addChild("show_grid", this.drawGrid());
	xr.addChild("snap2grid", this.snapToGrid());
    }

    
    public boolean showRulers() {
	return _showrulers;
    }


    public void setShowRulers(boolean sr) {
	_showrulers = sr;
    }


    public boolean drawGrid() {
	return _drawgrid;
    }


    public void setDrawGrid(boolean dg) {
	_drawgrid = dg;
    }


    public boolean snapToGrid() {
	return _snaptogrid;
    }


    public void setSnapToGrid(boolean stg) {
	_snaptogrid = stg;
    }


    public void setShowToolTipCoordinates(boolean show) {
	_showcoords = show;
    }

    
    public boolean showingToolTipCoords() {
	return _showcoords;
    }

}
