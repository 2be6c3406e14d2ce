/*
 * Records a layer's show and selectable flags for a user view, and writes them as a "layerstate"
 * XML element with children lix, lshow and lsel. It is built either from a live layer, leaving the
 * index unset, or from XML, leaving the layer null for setLayer to fill.
 */
package jlx;

import ALVIDOR.XMLObject;

public class LXUserLayerState {
	LXLayer _layer;
	int _lindex;
	boolean _lshow;
	boolean _lselectable;

/**
 * _lindex is not set here and stays 0 until setLayerIndex is called.
 */
public LXUserLayerState(LXLayer l) {
	_layer = l;
	_lshow = l.show();
	_lselectable = l.selectable();
}

public LXUserLayerState(XMLObject xr) {
	_layer = null;
	
	// A missing lix gives index -1. A missing lshow or lsel leaves that flag false.
	XMLObject x = xr.queryOne("<layerstate><lix>");
	if (x != null) setLayerIndex(x.getIntData());
	else setLayerIndex(-1);

	x = xr.queryOne("<layerstate><lshow>");
	if (x != null) setShowLayer(x.getBooleanData());

	x = xr.queryOne("<layerstate><lsel>");
	if (x != null) setSelectableLayer(x.getBooleanData());
}

public XMLObject xmlobject() {
	XMLObject root = new XMLObject("layerstate");

	root.addChild("lix", layerIndex());
	root.addChild("lshow",showLayer());
	root.addChild("lsel",selectableLayer());

	return root;
}

public LXLayer layer() { return _layer; }
public void setLayer(LXLayer l) { _layer = l; }

public int layerIndex()  { return _lindex; }
public void setLayerIndex(int li) { _lindex = li; }

public boolean showLayer() { return _lshow; }
public void setShowLayer(boolean sl) { _lshow = sl; }

public boolean selectableLayer() { return _lselectable; }
public void setSelectableLayer(boolean sl) { _lselectable = sl; }

}
