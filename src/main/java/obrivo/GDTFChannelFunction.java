/*
 * Keeps one channel function's PhysicalFrom and PhysicalTo text and its ChannelSet children, and
 * writes those sets as dmxentry rows under a dmxtable XML node. Callers pass back the table from
 * an earlier call so that several functions can share one table.
 */
package obrivo;

import ALVIDOR.XMLObject;

import java.util.Enumeration;
import java.util.Vector;

/**
 * configuration of channel functions
 */
public class GDTFChannelFunction {

	public String physicalFrom = null;
	public String physicalTo = null;
	public Vector<GDTFChannelSet> channelsets;
	
	public GDTFChannelFunction(XMLObject xr) {
		channelsets = new Vector<GDTFChannelSet>();	
		XMLObject xo = xr.oneChildWithIdent("PhysicalFrom");	
		if (xo!=null) physicalFrom = xo.getData();
		xo = xr.oneChildWithIdent("PhysicalTo");	
		if (xo!=null) physicalTo = xo.getData();
		Vector<XMLObject> xarr = xr.allChildrenWithIdent("ChannelSet");
		Enumeration<XMLObject> en = xarr.elements();
		while(en.hasMoreElements()) {
			XMLObject xoa = en.nextElement();
			GDTFChannelSet chset = new GDTFChannelSet(xoa);
			channelsets.add(chset);
		}
	}
	
	/**
	 * A dmxtable is created under root only when tr is null and at least one set exists. With no
	 * sets, tr is returned unchanged, so null stays null and no empty table appears.
	 */
	public XMLObject addDMXTableXMLTo(XMLObject root,XMLObject tr) {
		if (channelsets.size()>0) {
			XMLObject troot = tr;
			if (troot==null) troot = root.addChild("dmxtable");
			addChannelSetsToDMXTableXML(troot);
			return troot;
		}
		return tr;
	}
	
	public void addChannelSetsToDMXTableXML(XMLObject troot) {
		Enumeration<GDTFChannelSet> en = channelsets.elements();
		while (en.hasMoreElements()) {
			GDTFChannelSet cs = en.nextElement();
			XMLObject entryxo = troot.addChild("dmxentry");
			entryxo.addChild("lv",cs.dmxFrom);
			entryxo.addChild("v",cs.name);
		}
	}

}
